/*
 * Holds plain constants with no logic. The custom event ids are offsets from a private base of
 * 10000: connected is 10001, disconnected 10002 and app auth failure 10003. Two network-type bit
 * flags follow, 1 for Wi-Fi and 2 for mobile.
 */
package com.galmevo.wukit.event;

public class CusEventMapper {
    /** 事件id开始值 */
    private static final int CUS_EVENT_BEGIN                = 10000;
    /** 联网失败 */
    public static final int CUS_EVENT_NET_DISCONNECTED     = CUS_EVENT_BEGIN+2;
    /** 切换wifi\移动网络\有线网络 */
    public static final int CUS_EVENT_NET_CONNECTED        = CUS_EVENT_BEGIN+1;
    /** App认证失败 */
	public final static int CUS_EVENT_APP_AUTH_FAIL		    = CUS_EVENT_BEGIN+3;

    /**
     * 表示wifi连接
     */
    public static final int CUS_NET_WIFI					= 0x01 << 0;
    /**
     * 表示移动网络连接
     */
    public static final int CUS_NET_MOB					    = 0x01 << 1;
}
