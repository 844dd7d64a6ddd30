/*
 * Holds a light's state: on/off, R, G and B channels, an L value, a cold/warm value, a mode id and
 * a cold-light brightness, plus mode, color and range constants. setRgb and getRgb convert between
 * a packed Android color int and the three channel fields. getColdValueByModeId maps preset mode
 * ids to cold/warm values. Because every field is primitive, the shallow clone is a complete copy.
 */
package com.galmevo.acoustoopticalarm.data;

import android.graphics.Color;

public class CLibAtpLightStat implements Cloneable {

    // 定义提前设置下来的mode ID
    public static final byte MCB_LIGHT_MODE_NIGHT_MODEID = 8;// 喂奶模式
    public static final byte MCB_LIGHT_MODE_ZHONGXING_MODEID = 9;// 中性模式
    public static final byte MCB_LIGHT_MODE_BRIGHT_MODEID = 10;// 高亮模式
    public static final byte MCB_LIGHT_MODE_WARM_MODEID = 11;// 暖色模式
    /**
     * This id is not a case in getColdValueByModeId, so it falls to the default there.
     */
    public static final byte MCB_LIGHT_MODE_RGB_MODEID = 7;// 七彩模式

    /** 普通照明 */
    public static final byte MCB_LIGHT_MODE_LIGHT = 0x01;
    /** 月光照明 */
    public static final byte MCB_LIGHT_MODE_MOONLIGHT = 0x02;
    /** 阅读照明 */
    public static final byte MCB_LIGHT_MODE_READ = 0x03;
    /** 冷色照明 */
    public static final byte MCB_LIGHT_MODE_COLD = 0x04;
    /** 魅力照明 */
    public static final byte MCB_LIGHT_MODE_CHARM = 0x06;
    /** 暖色照明 */
    public static final byte MCB_LIGHT_MODE_WARM = 0x05;
    /** 思考照明 */
    public static final byte MCB_LIGHT_MODE_THINK = 0x42;

    /** 定时照明 */
    public static final byte MCB_LIGHT_MODE_TIME = 0x45;
    /** 夜灯照明 */
    public static final byte MCB_LIGHT_MODE_NEON = 0x46;
    /** 自动照明 */
    public static final byte MCB_LIGHT_MODE_AUTO = 0x47;
    /** 分时段照明 */
    public static final byte MCB_LIGHT_MODE_PART = 0x43;
    /** 多色渐变模式 */
    public static final byte MCB_LIGHT_MODE_PROFUSION = 0x44;
    /** 户外烟花模式 */
    public static final byte MCB_LIGHT_MODE_COSPLA = 0x41;

    /** 冷色模式的颜色 */
    public static final int MCB_LIGHT_MODE_COLOR_COLD = 0x1DE9B6;
    /** 暖色模式的颜色 */
    public static final int MCB_LIGHT_MODE_COLOR_WARM = 0xF29311;
    /** 阅读模式的颜色 */
    public static final int MCB_LIGHT_MODE_COLOR_READ = 0xFFCD40;

    /** 魅力模式的颜色 */
    public static final int MCB_LIGHT_MODE_COLOR_CUTE = 0xF06292;
    /** 高亮模式的颜色 */
    public static final int MCB_LIGHT_MODE_COLOR_BRIGHT = 0xFFFFFF;

    /** 七彩模式中月光灯的颜色 */
    public static final int MCB_LIGHT_MODE_COLOR_MOONLIGHT = 0x3949AB;

    /** 照明值最大100 */
    public static final byte LIGHT_MAX_VALUE = 100;
    /** 照明值最小1 */
    public static final byte LIGHT_MIN_VALUE = 1;

    /** 照明中性 */
    public static final byte MCB_LIGHT_MODECOLD_NEUTER = 100;
    /** 照明最暖 */
    public static final byte MCB_LIGHT_MODECOLD_WARM = 0;
    /** 照明白光 */
    public static final byte MCB_LIGHT_MODECOLD_WHITE = 50;

    /** 光源是否开关 */
    public boolean mOnoff; // 照明控制
    /** 彩灯的颜色R值 */
    public int mColorR = 0;
    /** 彩灯的颜色G值 */
    public int mColorG = 0;
    /** 彩灯的颜色B值 */
    public int mColorB = 0;
    /** 彩灯的颜色L值 */
    public int mColorL = 0;
    /** 彩灯的冷暖值 */
    public int mCold = 0;

    /** mode ID */
    public int mModeId = 0;
    /** 冷暖灯的亮度值 */
    public int mAction = 0;

    /**
     * Example: modeId 11 gives 0 (warm), 10 gives 50 (white), 8 and 9 give 100 (neutral).
     */
    public static byte getColdValueByModeId(byte modeId) {
        byte coldToUpdate;
        switch (modeId) {
        case MCB_LIGHT_MODE_NIGHT_MODEID:
            coldToUpdate = MCB_LIGHT_MODECOLD_NEUTER;
            break;
        case MCB_LIGHT_MODE_ZHONGXING_MODEID:
            coldToUpdate = MCB_LIGHT_MODECOLD_NEUTER;
            break;
        case MCB_LIGHT_MODE_BRIGHT_MODEID:
            coldToUpdate = MCB_LIGHT_MODECOLD_WHITE;
            break;
        case MCB_LIGHT_MODE_WARM_MODEID:
            coldToUpdate = MCB_LIGHT_MODECOLD_WARM;
            break;
        // Any other id, including 7 and the 0x01 to 0x47 lighting modes, gives 100.
        default:
            coldToUpdate = MCB_LIGHT_MODECOLD_NEUTER;
            break;
        }
        return coldToUpdate;
    }
    

    
    /**
     * Alpha is forced to 0xff and the channels are not masked, so each field must stay in 0 to
     * 255. Example: R=0x1D, G=0xE9, B=0xB6 gives 0xFF1DE9B6.
     */
    public int getRgb() {
        return Color.argb(0xff, mColorR, mColorG, mColorB);
    }
    
    public int getRgbLightValue() {
        return mColorL;
    }

    public int getModeId() {
        return mModeId;
    }
    
    public boolean getPower() {
        return mOnoff;
    }
    
    /**
     * Returns mAction, the cold-light brightness, while getCold below returns mCold.
     */
    public int getColdLight() {
        return mAction;
    }
    
    public int getCold() {
        return mCold;
    }
    
    /**
     * Takes the low three bytes and ignores alpha; mColorL is untouched. Example: 0xF29311 gives
     * R=242, G=147, B=17. The 0xRRGGBB color constants above work here without an alpha byte.
     */
    public void setRgb(int rgb) {
        mColorR = Color.red(rgb);
        mColorG = Color.green(rgb);
        mColorB = Color.blue(rgb);
    }
    
    /**
     * The byte is sign-extended to int with no clamping; the 1 to 100 range in LIGHT_MIN_VALUE and
     * LIGHT_MAX_VALUE fits in a byte.
     */
    public void setRgbLightValue(byte lightValue) {
        mColorL = lightValue;
    }
    
    public void setModeId(int modeId) {
        mModeId = modeId;
    }
    
    public void setPower(boolean on) {
        mOnoff = on;
    }
    
    /**
     * Writes mAction, which getColdLight reads back, not mCold.
     */
    public void setColdLight(byte cold) {
        mAction = cold;
    }
    
    /**
     * Values from getColdValueByModeId (0, 50 or 100) can be passed straight in.
     */
    public void setCold(byte cold) {
        mCold = cold;
    }
    
    /**
     * Lists all eight instance fields in the order they are declared.
     */
    public static String[] memberSequence() {
        return new String[] { "mOnoff", "mColorR", "mColorG", "mColorB", "mColorL", "mCold", "mModeId",
                "mAction" };
    }

    /**
     * Returns null only on CloneNotSupportedException, which cannot occur while the class
     * implements Cloneable.
     */
    @Override
    public CLibAtpLightStat clone() {
        try {
            return (CLibAtpLightStat) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "CLibAtpLightStat{" + "mOnoff=" + mOnoff + ", mColorR=" + mColorR + ", mColorG=" + mColorG
                + ", mColorB=" + mColorB + ", mColorL=" + mColorL + ", mCold=" + mCold + ", mModeId=" + mModeId
                + ", mAction=" + mAction + '}';
    }
}
