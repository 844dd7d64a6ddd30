package com.galmevo.comm.light;

/**
 * 灯光分类
 *
 */
public final class LightDevType {
    /** 错色灯 */
    public static final int LIGHT_TYPE_WC_WITH_RGB = 1;
    /** 双层调光 */
    public static final int LIGHT_TYPE_WC = 2;
    /** 五路灯 */
    public static final int LIGHT_TYPE_WC_AND_RGB = 3;
    /** 双层情景 */
    public static final int LIGHT_TYPE_WC_LAYER = 4;
    /** 智能开关 */
    public static final int LIGHT_TYPE_SMART_SWITCH = 5;
    /** C调光灯 */
    public static final int LIGHT_TYPE_C_ONLY = 6;
    /** monkey 王 */
    public static final int LIGHT_TYPE_C_OR_RGB = 7;
    /** 六面灯/四面灯 */
    public static final int LIGHT_TYPE_RGB_ONLY = 8;
    /** 灯带类 */
    public static final int LIGHT_TYPE_RGB_BELT = 9;

}
