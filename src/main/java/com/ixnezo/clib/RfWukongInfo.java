/*
 * Bundles an RF device's IR state, deprecated pairing data and status, plus byte codes 0 to 6 for
 * control commands: on/off, mode, temperature, wind speed, wind direction, and start or stop
 * matching.
 */
package com.ixnezo.clib;

public class RfWukongInfo {
	
	public static final byte CT_WK_ONOFF = 0;//开关
	public static final byte CT_WK_MODE = 1;//模式
	public static final byte CT_WK_TEMP 	= 2;//温度
	public static final byte CT_WK_WIND = 3; //风速
	public static final byte CT_WK_WIND_DIR = 4;//风向
	public static final byte CT_WK_START_MATCH = 5;//开始匹配
	public static final byte CT_WK_STOP_MATCH 	= 6;//停止匹配
	
	public RFIrtState irt_state;
	@Deprecated
	public RfWukongPair match_stat;
	public RfWukongStat stat;
}
