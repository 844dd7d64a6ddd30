/*
 * Holds LED settings: a work mode, whether colors can be set, and the colors shown when on and
 * when off. The MODE_ constants are the mode values 0 to 2, and the COLOR_ constants are the
 * colors 0 to 7, with 0 as the default. clone is a plain field copy because every field is
 * primitive.
 */
package com.galmevo.wukong.data;

/**
 * 悟空LED控制器
 *
 */
public class ClibWukongLed implements Cloneable {

    /**关闭模式*/
    public static final int MODE_OFF   = 0x00000000;
    /**打开模式*/
    public static final int MODE_ON    = 0x00000001;
    /**自动模式*/
    public static final int MODE_SMART = 0x00000002;
    
    /*颜色列表*/
    public static final byte COLOR_DEF  = 0x00;
    /**红色*/
    public static final byte COLOR_RED  = 0x01;
    /**绿色*/
    public static final byte COLOR_GREEN = 0x02;
    /**蓝色*/
    public static final byte COLOR_BLUE  = 0x03;
    /**黄色*/
    public static final byte COLOR_YELLOW = 0x04;
    /**紫色*/
    public static final byte COLOR_PURPLE = 0x05;
    /**淡蓝色*/
    public static final byte COLOR_LIGHT_BLUE = 0x06;
    /**白色*/
    public static final byte COLOR_WHITE = 0x07;
    
    /**工作模式*/
    public byte mMode;
    /**是否支持彩色调节*/
    public boolean mIsSupportColorCtrl;
    /**开时颜色*/
    public byte mOnColor;
    /**关时颜色*/
    public byte mOffColor;
    
    public static String[] memberSequence() {
        return new String[] {"mMode", "mIsSupportColorCtrl", "mOnColor", "mOffColor"};
    }
    
    @Override
    public ClibWukongLed clone() throws CloneNotSupportedException {
        return (ClibWukongLed) super.clone();
    }

    public byte getMode() {
        return mMode;
    }
    /**
     * The value is stored as given; for example, passing (byte) MODE_SMART sets mMode to 2.
     */
    public void setMode(byte mOnOff) {
        this.mMode = mOnOff;
    }
    public boolean isSupportColorCtrl() {
        return mIsSupportColorCtrl;
    }
    public byte getOnColor() {
        return mOnColor;
    }
    public byte getOffColor() {
        return mOffColor;
    }
}
