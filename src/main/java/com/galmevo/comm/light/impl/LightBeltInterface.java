package com.galmevo.comm.light.impl;

/**
 * 灯带相关接口
 * 
 *
 */
public interface LightBeltInterface extends LightRgbInterface {
    /**
     * 获取炫彩灯带闪烁频率
     * @return 返回频率
     */
    public abstract int getFlickInterval();

    /**
     * 是否颜色闪烁停止
     * @return true 颜色闪烁停止，false 颜色持续闪烁
     */
    public abstract boolean getFlickPause();

    /**
     * 设置炫彩灯带新的颜色切换频率
     * @param newBlinkFrq 新的频率
     * @return 非0表示 发送操作成功
     */
    public abstract int setFlickInterval(int newBlinkFrq);

    /**
     * 设置联动灯带颜色是否停留
     * @param isPause true 颜色闪烁停止，false 颜色持续闪烁
     * @return 非0表示 发送操作成功
     */
    public abstract int setFlickPause(boolean isPause);
}
