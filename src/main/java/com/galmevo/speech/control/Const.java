/*
 * Shared constants for the controllers: Bundle key names read and written by the packing code and
 * setters, on/off and arm/disarm flag values, fan speed and mode bytes, and result codes.
 */
package com.galmevo.speech.control;

public final class Const {
    /**
     * The generic result of control methods, which start at CTRL_FAIL and keep it when no setter
     * runs.
     */
    public static final int CTRL_FAIL = -1;
    public static final int CTRL_OK = 0;

    /**
     * Key under which packetBaseData stores the tag name list as a String ArrayList.
     */
    public static final String DATA_TAGS = "tags";

    public static final String DATA_HANDLE = "dev_handle";

    public static final String DATA_SN = "dev_sn";

    /**
     * Holds ON (1) or OFF (0) as an int; the arm key holds ARM (1) or DISARM (0).
     */
    public static final String DATA_ONOFF = "on_off";
    public static final String DATA_ARM_DISARM = "arm_disarm";

    /**
     * packetParam stores the temperature as a float in Celsius, the mode as a byte, and the mode's
     * original name as a String.
     */
    public static final String DATA_PARAM_TEMP = "param_temp";
    public static final String DATA_PARAM_MODE = "param_mode";
    public static final String DATA_PARAM_MODE_STR = "param_mode_str";

    public static final String DATA_PARAM_BRIGHT = "param_bright";

    /**
     * Holds one of the FAN_SPEED bytes: 0, 1, 2 or 3.
     */
    public static final String DATA_FAN_SPEED = "fan_speed";

    public static final String DATA_COLOR = "color";
    public static final String DATA_COLOR_TEMP = "color_temp";

    public static final String DATA_SCENE_IDS = "scene_ids";
    public static final String DATA_SCENE_NAMES = "scene_names";

    public static final String DATA_LIGHT_GROUP = "light_group";

    public static final String DATA_IS_CP_SCENE = "is_cp_scene";

    public static final String DATA_IS_SMART_SOCKET_TYPE = "is_smart_socket";

    public static final String DATA_WK_RC = "is_wukong_rc";

    /**
     * RC_OK_BEGIN and RC_OK share the value 0, and the success codes count up from there.
     */
    public static final int RC_OK_BEGIN = 0, RC_OK = 0, RC_POWER_ON_CTRL_OK = 1, RC_POWER_OFF_CTRL_OK = 2;
    public static final int RC_ARM_CTRL_OK = 3, RC_DISARM_CTRL_OK = 4, RC_SCENE_CTRL_OK = 5;
    public static final int RC_PARAM_CTRL_OK = 11, RC_PARAM_CTRL_FAIL = 12;

    /**
     * 0x80000000 is Integer.MIN_VALUE, so every 0x8000xxxx failure code below is a negative int.
     * For example 0x80000001 is -2147483647, distinct from the small negatives RC_ERROR, RC_NO_DEV
     * and RC_INVALID_ITEMS.
     */
    public static final int RC_FAIL_BEGIN = 0x80000000;
    public static final int RC_ERROR = -1, RC_NO_DEV = -2, RC_INVALID_ITEMS = -3;
    public static final int RC_POWER_ON_CTRL_FAIL = 0x80000001, RC_POWER_OFF_CTRL_FAIL = 0x80000002;
    public static final int RC_ARM_CTRL_FAIL = 0x80000003, RC_DISARM_CTRL_FAIL = 0x80000004, RC_SCENE_CTRL_FAIL = 0x80000005;
    public static final int RC_DEV_OFFLINE = 0x80000006, RC_ALL_DEV_OFFLINE = 0x80000007, RC_FIND_MULTIPLE_DEVS = 0x80000008;
    public static final int RC_WK_RC_TV_NOT_MATCH = 0x80000009, RC_WK_RC_STB_NOT_MATCH = 0x8000000A;

    /** 风扇风速 低 */
    static final byte FAN_SPEED_LOW = 1;
    /** 风扇风速 中 */
    static final byte FAN_SPEED_MID = 2;
    /** 风扇风速 高 */
    static final byte FAN_SPEED_HIGH = 3;
    /** 风扇风速 无风风速 */
    public static final byte FAN_SPEED_0 = 0;

    /** 空调降温模式 */
    public static final byte AIR_MODE_COLD = 1;
    /** 空调制热模式 */
    public static final byte AIR_MODE_HOT = 4;
    /** 空调除湿模式 */
    public static final byte AIR_MODE_DEHUM = 2;
    /** 空调送风模式 */
    public static final byte AIR_MODE_WIND = 3;
    /** 空调自动模式 */
    public static final byte AIR_MODE_AUTO = 0;

    /** 通联控制模式 换气 */
    public static final byte LINKON_MODE_AERATION = 2;

    /** 开 */
    public static final int ON = 1;
    /** 关 */
    public static final int OFF = 0;

    /** 布防 */
    public static final int ARM = 1;
    /** 撤防 */
    public static final int DISARM = 0;

}
