/*
 * Extends the L5 light parameters with what a live or scheduled state needs on top: on/off, colour
 * brightness and a mode id. ClibLedeLight, ClibLedeLightTimer and LedeLightOnStat all hold this
 * type. Its fields are primitives, so the inherited shallow clone gives an independent copy.
 */
package com.galmevo.ledelight.data;

/** 灯的当前状态 */
public class LedeLightStat extends LedeL5Stat {

    /** 灯是否打开了 */
    public boolean mOnoff;
    /** 当前彩光亮度 */
    public int mColorL = 0;

    /** 当前模式id */
    public int mModeId = 0;

    /** 模式id */
    public int getModeId() { return mModeId; }
    public void setModeId(int modeId) { this.mModeId = modeId; }
    /** 设置灯是否打开 */
    public void setOnoff(boolean onoff) {
        this.mOnoff = onoff;
    }
    /** 灯是否打开 */
    public boolean isOnoff() {
        return mOnoff;
    }
    /** 设置当前彩光亮度 */
    public void setColorL(int colorL) {
        this.mColorL = colorL;
    }
    /** 获取彩光亮度 */
    public int getColorL() {
        return mColorL;
    }
    public static String[] memberSequence() {
        // Interleaves own and inherited fields in an order that differs from the declarations;
        // keep this exact order when editing.
        return new String[] { "mOnoff", "mColorR", "mColorG", "mColorB", "mColorL", "mCold", "mColdL", "mModeId", "mAction"};
    }
    @Override
    public LedeLightStat clone() throws CloneNotSupportedException {
        return (LedeLightStat) super.clone();
    }
}
