/*
 * Result codes for provisioning steps, 0 for success and a separate negative value for each
 * failure. The callback receives the code that BaseSmartConfig.notifyState() passes on.
 */
package com.galmevo.airplug.smartconfig.way.impl;

public interface IConfigState {
    // 配置状态
    public static final int STATE_ERR = -1;
    // ssid密码错误
    public static final int STATE_ERR_SSID = -2;
    // 在切换到局域网时，关闭wifi失败
    public static final int STATE_FAILED_CLOSE_WIFI = -3;
    // 启动热点失败
    public static final int STATE_FAILED_START_AP = -4;
    // 关闭热点失败
    public static final int STATE_FAILED_CLOSE_AP = -5;
    // 启动wifi失败
    public static final int STATE_FAILED_START_WIFI = -6;
    // 超时
    public static final int STATE_TIME_OVER = -7;
    // 正常
    public static final int STATE_OK = 0;

    public void configStateCallBack(int state);
}
