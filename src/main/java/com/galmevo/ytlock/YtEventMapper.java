/*
 * Translates lock event codes in the range given to the constructor into the shared door-lock
 * codes 1301 to 1306 declared here. The module builds it over 1276 to 1282. doMapEvent switches
 * only on the configured code and ignores the real one.
 */
package com.galmevo.ytlock;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * 迅腾锁的事件映射类，将迅腾锁的事件映射为通用门锁的事件
 */
public class YtEventMapper extends BaseClibEventMapper {

    public static final String DEF_MAPPER_NAME = "yt_lock_event_mapper";

    /** 门锁控制指令下发成功 */
    public static final int YT_LOCK_CTRL_OK = 1301;
    /** 门锁设置密码成功事件 */
    public static final int YT_LOCK_SET_PASSWD_OK = 1302;
    /** 门锁修改密码成功事件 */
    public static final int YT_LOCK_CHANGE_PASSWD_OK = 1303;
    /** 门锁控制密码错误 */
    public static final int YT_LOCK_CTRL_PASSWD_ERR = 1304;
    /** 门锁密码错误 */
    public static final int YT_LOCK_PASSWD_ERR = 1305;
    /** 门锁控制未设置密码 */
    public static final int YT_LOCK_CTRL_NO_PASSWD = 1306;

    public YtEventMapper(int start, int stop) {
        super(DEF_MAPPER_NAME, start, stop);
    }

    @Override
    public int doMapEvent(int cfgEvt, int realEvt) {
        // Each of 1276 to 1281 maps to one shared code, e.g. 1277 becomes 1302 (set password) and
        // 1278 becomes 1303 (change password), so the order differs from the numeric order.
        switch (cfgEvt) {
            case 1276:
                return YT_LOCK_CTRL_OK;
            case 1278:
                return YT_LOCK_CHANGE_PASSWD_OK;
            case 1277:
                return YT_LOCK_SET_PASSWD_OK;
            case 1279:
                return YT_LOCK_CTRL_PASSWD_ERR;
            case 1280:
                return YT_LOCK_PASSWD_ERR;
            case 1281:
                return YT_LOCK_CTRL_NO_PASSWD;
            // Unlisted codes, such as 1282 from the module's range, map to -2.
            default:
                return -2;
        }
    }
}
