package com.galmevo.comm.light.impl;

/**
 * 彩色灯相关接口
 * 
 *
 */
public interface LightRgbInterface extends LightModeInterface{
    /**
     * @return 获取灯亮度
     * <br>0 未知
     * <br>范围0-100
     * 
     */
    public byte getRgbLight();

    /**
     * 获取彩灯 颜色值
     * @return 颜色值
     */
    public int getRgb();
    
    /**
     * 设置彩灯值
     * @param newColor 要设置的颜色值
     * @return 非0表示 发送操作成功
     */
    public int setRgb(int newColor);
    
    /**
     * 设置彩灯亮度
     * @param newLight 要设置的亮度[0,100]
     * @return 非0表示 发送操作成功
     */
    public int setRgbLight(byte newLight);
    
    /**
     * 设置RGB模式亮度颜色值同时发送
     * @param newLight 要设置的亮度[0,100]
     * @param newColor 要设置的颜色值
     * @return 非0表示 发送操作成功
     */
    public int setRgbAndLight(int newColor, byte newLight);
    
    /**
     * 当前是否为彩光灯的rgb控制模式
     * @return true 彩光灯的rgb控制模式
     * <br>false 彩光灯的其他模式等
     */
    public boolean isRgbCtrlMode();
    
    /**
     * 当前灯彩光灯是否为场景模式
     * @return true 场景模式
     * false 非场景模式
     */
    public boolean isRgbSceneMode();

    /**
     * 当前彩色灯圆盘是否显示
     * @return 结果
     */
    public boolean isRgbModeShowing();
}
