/*
 * Turns native linkage events into the result codes 701 to 710 defined here and chooses which
 * error code goes with each. doMapEvent picks the code. mapError keeps the raw error for events
 * 2159 and 2212 and defers everything else to BaseClibEventMapper.
 */
package com.galmevo.lnkg.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

public class LnkgEventMapper extends BaseClibEventMapper {
    /* 场景操作结果, 事件码转换用, 按顺序依次为添加、删除、编辑 */
    public static final int LKE_CMNTY_ADD_SCENE_OK = 701;
    public static final int LKE_CMNTY_ADD_SCENE_FAIL = 702;
    public static final int LKE_CMNTY_DEL_SCENE_OK = 703;
    public static final int LKE_CMNTY_DEL_SCENE_FAIL = 704;
    public static final int LKE_CMNTY_EDIT_SCENE_OK = 705;
    public static final int LKE_CMNTY_EDIT_SCENE_FAIL = 706;

    /* 规则执行结果, 事件码转换用 */
    public static final int LKE_CMNTY_RULE_EXEC_OK =  707;
    public static final int LKE_CMNTY_RULE_EXEC_FAIL =  708;

    /* 规则预分配结果, 事件码转换用 */
    public static final int LKE_CMNTY_RULE_PREALLOCK_OK =  709;
    public static final int LKE_CMNTY_RULE_PREALLOCK_FAIL =  710;

    /**
     * className, min and max are passed unchanged to BaseClibEventMapper.
     */
    public LnkgEventMapper(String className, int min, int max) {
        super(className, min, max);
    }

    @Override
    public int doMapEvent(int event, int handle) {
        // Any event not in the switch, for example 2174, maps to -2, and handle is never read.
        int eventId = -2;
        switch (event) {
            case 2159:
                eventId = LKE_CMNTY_ADD_SCENE_OK;
                break;
            case 2160:
                eventId = LKE_CMNTY_ADD_SCENE_FAIL;
                break;
            case 2161:
                eventId = LKE_CMNTY_DEL_SCENE_OK;
                break;
            case 2162:
                eventId = LKE_CMNTY_DEL_SCENE_FAIL;
                break;
            case 2167:
                eventId = LKE_CMNTY_EDIT_SCENE_OK;
                break;
            case 2168:
                eventId = LKE_CMNTY_EDIT_SCENE_FAIL;
                break;
            // Here the OK code comes from 2115 and the FAIL code from the lower event 2112.
            case 2115:
                eventId = LKE_CMNTY_RULE_EXEC_OK;
                break;
            case 2112:
                eventId = LKE_CMNTY_RULE_EXEC_FAIL;
                break;
            case 2212:
                eventId = LKE_CMNTY_RULE_PREALLOCK_OK;
                break;
            case 2213:
                eventId = LKE_CMNTY_RULE_PREALLOCK_FAIL;
                break;
        }
        return eventId;
    }

    @Override
    public int mapError(int event, int error) {
        // 添加场景和规则预分配事件直接使用原错误码，其余交给父类处理
        int ret;
        switch (event) {
            case 2159:
            case 2212:
                ret = error;
                break;
            default:
                ret = 0;
                break;
        }
        // A raw error of 0 also falls through to the parent. Event 2159 with error 7 returns 7,
        // while 2159 with error 0, or 2160 with any error, returns super.mapError(event, error).
        return (0 == ret) ? super.mapError(event, error) : ret;
    }
}
