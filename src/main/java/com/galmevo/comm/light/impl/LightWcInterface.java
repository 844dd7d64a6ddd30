package com.galmevo.comm.light.impl;

/**
 * 渐变灯相关接口
 * 
 * 
 */
public interface LightWcInterface extends LightModeInterface, LightNightInterface {
    /**
     * 获取灯色温值
     * 
     * @return <br>0xff 夜灯模式
     * <br>范围0-100
     */
    public byte getCold();
    
    /**
     * 获取灯亮度
     * @return <br>0xff 夜灯模式
     * <br>范围0-100
     */
    public byte getColdLight();
    
    /**
     * 设置渐变灯色温
     * @param newCold 要设置的色温[0-100]
     * @return 发送操作成功
     */
    public int setCold(byte newCold);
    
    /**
     * 设置渐变灯亮度
     * @param newLight 要设置的亮度[0,100]
     * @return 非0表示 发送操作成功
     */
    public int setColdLight(byte newLight);
    
    /**
     * 同时设置渐变灯色温和亮度
     * @param newCold 要设置的色温[0-100]
     * @param newLight 要设置的亮度[0,100]
     * @return 非0表示 发送操作成功
     */
    public int setColdAndLight(byte newCold,byte newLight);
    
    /**
     * 是否开启动态效果
     * @param enable true 开启
     * @return 非0表示 发送操作成功
     */
    public int setDaEnable(boolean enable);
    
    /**
     * 查询渐变灯是否开启动态效果
     * @return 查询结果
     */
    public boolean isDaEnabled();
    
    /**
     * 当前是否为渐变灯的色温控制模式
     * @return true 渐变灯的色温控制模式
     * <br>false 渐变灯的非色温控制模式
     */
    public boolean isWcCtrlMode();
}
