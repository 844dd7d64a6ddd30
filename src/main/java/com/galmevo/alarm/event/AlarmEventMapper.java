/*
 * Translates SDK events 1275, 1284 and 2001 into this module's codes 1001, 1002 and 1003 on the
 * shared event pump. The constructor registers one range per source event, passing the code and
 * code+1 as bounds (for example 1275 and 1276). doMapEvent switches on the source code and returns
 * -2 for anything else.
 */
package com.galmevo.alarm.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

public final class AlarmEventMapper extends BaseClibEventMapper {
    /**
     * 将SDK事件1275映射为该事件
     * */
    public static final int ALARM_EVENT_MCB = 1001;
    /**
     * 将SDK事件1284映射为该事件
     * */
    public static final int ALARM_EVENT_MCB_COMM = 1002;

    /**
     * 将SDK事件2001映射为该事件
     */
     public static final int ALARM_EVENT_DEV_ERR = 1003;

    public AlarmEventMapper(String name) {
        super(name);
        // 报警事件键
        this.addEventRange(1275,
                1275+1);
        this.addEventRange(1284,
                1284+1);
        this.addEventRange(2001,
                2001+1);
    }

    @Override
    public int doMapEvent(int srcEvent, int errCode) {
        int ret = -2;
        switch (srcEvent) {
            case 1275:
                ret = ALARM_EVENT_MCB;
                break;
            case 1284:
                ret = ALARM_EVENT_MCB_COMM;
                break;
            case 2001:
                ret = ALARM_EVENT_DEV_ERR;
                break;
        }
        return ret;
    }
}
