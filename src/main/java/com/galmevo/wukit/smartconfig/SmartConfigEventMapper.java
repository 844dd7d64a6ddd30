package com.galmevo.wukit.smartconfig;

/**
 * 配网模块事件映射表
 *
 */
public final class SmartConfigEventMapper {
    /** 配网成功 */
    public static final int SC_EVENT_SUCCESS = 301;
    /** 配网失败 */
    public static final int SC_EVENT_FAILED = 302;
    /** 开始登录 */
    public static final int SC_EVENT_START_LOGIN = 303;
    /** 定时事件 */
    public static final int SC_EVENT_TIMER = 304;
    /** 配网超时 */
    public static final int SC_EVENT_TIME_OUT = 305;
    /** 登录开始 */
    public static final int SC_EVENT_LOGIN_BEGIN = 310;
    /** 登录成功 */
    public static final int SC_EVENT_LOGIN_SUCCESS = 311;
    /** 登录失败 */
    public static final int SC_EVENT_LOGIN_FAILED = 312;
    /** 登录超时 */
    public static final int SC_EVENT_LOGIN_OVERTIME = 313;
    /** 搜索 */
    public static final int SC_EVENT_SEARCH = 320;
    /** 配网事件起始*/
    public static final int SC_EVENT_CONFIG = 330;
    /** 配网ssid编码错误, 需要重新进入WiFi才能正确配网  */
    public static final int SC_EVENT_CONFIG_ERR_SSID = SC_EVENT_CONFIG + 1;
    /** 打开简印AP失败  */
    public static final int SC_EVENT_CONFIG_FAILED_OPEN_AP = SC_EVENT_CONFIG + 2;
    /** 关闭简印AP失败  */
    public static final int SC_EVENT_CONFIG_FAILED_CLOSE_AP = SC_EVENT_CONFIG + 3;
    /** 打开手机wifi失败  */
    public static final int SC_EVENT_CONFIG_FAILED_OPEN_WIFI = SC_EVENT_CONFIG + 4;
    /** 判断手机WIFI不可用*/
    public static final int SC_EVENT_CONFIG_WIFI_UNABLE = SC_EVENT_CONFIG + 5;
    /** 配网种子搜索已就绪[一键配网]*/
    public static final int SC_EVENT_CONFIG_SEARCH_READY = SC_EVENT_CONFIG + 6;
}
