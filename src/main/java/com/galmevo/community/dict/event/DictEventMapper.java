/*
 * Maps native event codes to module event codes: 2163, the code DictDataHook reacts to, becomes 4,
 * and every other code yields -2.
 */
package com.galmevo.community.dict.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class DictEventMapper extends BaseClibEventMapper {
    public static final int KIT_DICT_CHANGE = 1201;

    public DictEventMapper(String name) {
        super(name);
    }

    public DictEventMapper(String name, int msgStart, int msgEnd) {
        super(name, msgStart, msgEnd);
    }

    @Override
    public int doMapEvent(int event, int handle) {
        switch (event) {
            case 2163:
                return 4;
            default:
                break;
        }
        return -2;
    }
}
