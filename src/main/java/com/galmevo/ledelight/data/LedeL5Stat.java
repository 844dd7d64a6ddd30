/*
 * Holds one set of light parameters: an RGB colour, a colour temperature (cold), cold-light
 * brightness and an action code. The action selects between colour mode and the two white modes.
 * getColor/setColor convert between the three components and a packed Android colour int. Every
 * field is a primitive, so the inherited shallow clone() already gives an independent copy.
 */
package com.galmevo.ledelight.data;

import android.graphics.Color;

/** 一组灯光参数：色彩、色温、亮度和动作 */
public class LedeL5Stat implements Cloneable {
    public static final int ACTION_COLOR = 0;
    public static final int ACTION_WHITE = 1;
    public static final int ACTION_WARN  = 2;

    /**
     * Reference values on the 0–100 cold scale: 0 is warm, 50 neutral, 100 white.
     */
    public static final int LIGHT_COLD_MODE_LIGHT = 100;	// 白光模式
    public static final int LIGHT_COLD_WHITE = 100;			// 白色
    public static final int LIGHT_COLD_NEUTER = 50;			// 中性白
    public static final int LIGHT_COLD_WARM = 0;			// 暖色

    public static final int READ_MODE_RGB = 0xff90ff9f;
    public static final int MIN_LIGHT_OFFSET = 1;

    /** 三原色分量 */
    public int mColorR = 0;
    public int mColorG = 0;
    public int mColorB = 0;
    /** 当前色温 */
    public int mCold = 0;
    /** 当前冷光亮度 */
    public int mColdL = 0;
    /** 灯的动作,ACTION_COLOR-彩模式/ACTION_WHITE-白模式/ACTION_WARN-报警模式 */
    public int mAction = 0;

    /** 设置色彩R分量 */
    public void setColorR(int colorR) {
        this.mColorR = colorR;
    }
    /** 设置色彩G分量 */
    public void setColorG(int colorG) {
        this.mColorG = colorG;
    }
    /** 设置色彩B分量 */
    public void setColorB(int colorB) {
        this.mColorB = colorB;
    }
    /** 获取色彩R分量 */
    public int getColorR() {
        return mColorR;
    }
    /** 获取色彩G分量 */
    public int getColorG() {
        return mColorG;
    }
    /** 获取色彩B分量 */
    public int getColorB() {
        return mColorB;
    }

    /** 设置色温 */
    public void setCold(int cold) {
        this.mCold = cold;
    }
    /** 设置冷光亮度 */
    public void setColdL(int coldL) {
        this.mColdL = coldL;
    }
    /** 获取色温 */
    public int getCold() {
        return mCold;
    }
    /** 获取冷光亮度 */
    public int getColdL() {
        return mColdL;
    }
    /** 获取彩模式下的色彩 */
    public int getColor(){
        // Alpha is always 255, so the stored colour reads back fully opaque.
        return Color.argb(255, mColorR, mColorG, mColorB);
    }
    /** 设置彩模式下的色彩  */
    public void setColor(int color){
        // Only red, green and blue are kept; alpha is dropped. For example, setColor(0x80FF0000)
        // stores 255, 0, 0, and getColor then returns 0xFFFF0000.
        this.setColorR(Color.red(color));
        this.setColorG(Color.green(color));
        this.setColorB(Color.blue(color));
    }
    /** 设置灯的动作 */
    public void setAction(int action) {
        this.mAction = action;
    }
    /** 获取当前设置的动作ACTION_COLOR-彩模式/ACTION_WHITE-白模式/ACTION_WARN-报警模式 */
    public int getAction() {
        return mAction;
    }
    /** 判断当前是否为RGB模式 */
    public boolean isRgbMode() {
        return mAction == ACTION_COLOR;
    }
    /** 判断当前是否为冷暖白模式 */
    public boolean isWcMode() {
        // Both ACTION_WHITE and ACTION_WARN count as warm/cold-white mode. Callers then read
        // mColdL instead of colour brightness.
        return mAction == ACTION_WARN
                || mAction == ACTION_WHITE;
    }

    @Override
    public LedeL5Stat clone() throws CloneNotSupportedException {
        return (LedeL5Stat) super.clone();
    }

    public static String[] memberSequence() {
        // Field names in a fixed order as strings; they must match the declared field names
        // exactly.
        return new String[] { "mColorR", "mColorG", "mColorB", "mCold",
                "mColdL", "mAction"};
    }
}
