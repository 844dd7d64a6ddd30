/*
 * Translates integer parameter codes into ParamType constants and turns spoken Chinese color and
 * color-temperature names into int values. valueOf maps the PT_ codes. getColorByName and
 * getColorTempByName each fill their own static map the first time they get a non-empty name, and
 * they share no other state.
 */
package com.galmevo.speech.semantic.types;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <> 参数type类型 </>
 */
public enum ParamType {
    /**无参数*/
    PARAM_NONE,
    /** 参数-温度*/
    PARAM_TEMP,
    /** 参数-模式*/
    PARAM_AC_MODE,
    /** 颜色*/
    PARAM_COLOR,
    /**照明-亮度*/
    PARAM_BRIGHT,
    /**色温*/
    PARAM_COLOR_TEMP,
    /**风速*/
    PARAM_FAN_SPEED;

    /**
     * These are the codes that valueOf accepts; any value outside 1 to 6 becomes PARAM_NONE.
     */
    public static final int PT_TEMP = 1;
    public static final int PT_AC_MODE = 2;
    public static final int PT_LIGHT_COLOR = 3;
    public static final int PT_BRIGHT = 4;
    public static final int PT_COLOR_TEMP = 5;
    public static final int PT_FAN_SPEED = 6;

    //冷暖光
    public static final int RF_LIGHT_COLD_WARM = 0;
    /**
     * getColorTempByName returns these values: 0 for warm, 50 for neutral and 100 for the white or
     * cold names.
     */
    public static final int RF_LIGHT_COLD_WHITE = 100;
    public static final int RF_LIGHT_COLD_NEUTER = 50;

    private static final int COLOR_RED = Color.RED;    //红色
    /**
     * These are packed ARGB ints; argb takes alpha, red, green and blue in that order, so an alpha
     * of 255 makes the color fully opaque.
     */
    private static final int COLOR_ORANGE = Color.argb(255, 255, 156, 0);   //橙色
    private static final int COLOR_YELLOW = Color.YELLOW;   //黄色
    private static final int COLOR_GREEN = Color.GREEN;    //绿色
    private static final int COLOR_CYAN = Color.argb(255, 0, 255, 255);    //青色
    private static final int COLOR_BLUE = Color.BLUE;   //蓝色
    private static final int COLOR_WHITE = Color.WHITE; //白色
    private static final int COLOR_PURPLE = Color.argb(255, 255, 0, 255); //紫色

    /**
     * Both maps stay null until the first lookup with a non-empty name builds them.
     */
    private static Map<String, Integer> mParamColors = null;
    private static Map<String, Integer> mParamColorTemp = null;

    public static ParamType valueOf(int n) {
        ParamType type;
        switch (n) {
            case PT_TEMP:
                type = PARAM_TEMP;
                break;
            case PT_AC_MODE:
                type = PARAM_AC_MODE;
                break;
            case PT_LIGHT_COLOR:
                type = PARAM_COLOR;
                break;
            case PT_BRIGHT:
                type = PARAM_BRIGHT;
                break;
            case PT_COLOR_TEMP:
                type = PARAM_COLOR_TEMP;
                break;
            case PT_FAN_SPEED:
                type = PARAM_FAN_SPEED;
                break;
            // For example, valueOf(3) returns PARAM_COLOR, while valueOf(0) or valueOf(7) returns
            // PARAM_NONE.
            default:
                type = PARAM_NONE;
                break;
        }
        return type;
    }

    public static int getColorByName(String name) {
        int color = 0;
        // A null or empty name skips the map and returns 0, which as a packed color is fully
        // transparent black.
        if (!TextUtils.isEmpty(name)) {
            if (mParamColors == null) {
                initColors();
            }
            color = mParamColors.get(name);
        }
        return color;
    }

    public static int getColorTempByName(String name) {
        int result = 0;
        // A null or empty name returns 0, the same value as RF_LIGHT_COLD_WARM.
        if (!TextUtils.isEmpty(name)) {
            if (mParamColorTemp == null) {
                initColorTemp();
            }
            result = mParamColorTemp.get(name);
        }
        return result;
    }

    private static void initColorTemp() {
        mParamColorTemp = new HashMap<String, Integer>();
        mParamColorTemp.put("暖光", RF_LIGHT_COLD_WARM);
        mParamColorTemp.put("白光", RF_LIGHT_COLD_WHITE);
        // Both 白光 and 冷光 resolve to 100.
        mParamColorTemp.put("冷光", RF_LIGHT_COLD_WHITE);
        mParamColorTemp.put("中性光", RF_LIGHT_COLD_NEUTER);
    }

    private static void initColors() {
        // Only the seven names put below resolve through this map.
        mParamColors = new HashMap<String, Integer>();
        mParamColors.put("红色", COLOR_RED);
        mParamColors.put("橙色", COLOR_ORANGE);
        mParamColors.put("黄色", COLOR_YELLOW);
        mParamColors.put("绿色", COLOR_GREEN);
        mParamColors.put("青色", COLOR_CYAN);
        mParamColors.put("蓝色", COLOR_BLUE);
        mParamColors.put("紫色", COLOR_PURPLE);
    }
}
