/*
 * Maps the probe event 901 to PE_INFO_NOTIFY, which is 201, and ignores param; every other id
 * gives -2. name, start and end go unchanged to BaseClibEventMapper.
 */
package com.galmevo.wukit.event;

/**
 * <p>
 * 探测事件的映射和转换处理
 *
 */
public class ProbeEventMapper extends BaseClibEventMapper {
    public ProbeEventMapper(String name, int start, int end) {
        super(name, start, end);
    }

    @Override
    public int doMapEvent(int event, int param) {
        switch (event) {
            case 901:
                return ProbeEventMapper.PE_INFO_NOTIFY;
            default:
                break;
        }
        return -2;
    }

    public static final int PE_INFO_NOTIFY = 201; // 探测结果回调数据
}
