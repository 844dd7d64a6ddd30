/*
 * Plain holder of the SDK version number and the maximum lengths of user names, user passwords,
 * mode names, Wi-Fi SSIDs and Wi-Fi passwords, all as ints.
 */
package com.galmevo.wukit.data;

/**
 * SDK版本信息
 */
public class ClibInfo {
	/**
	 * SDK库版本号
	 */
	public int mSvn;
	/**
	 * 用户名称最大长度
	 */
	public int mMaxUserNameLen;
	/**
	 * 用户密码最大长度
	 */
	public int mMaxUserPwdLen;
	/**
	 * 模式名称最大长度
	 */
	public int mMaxModeNameLen;
	/**
	 * SSID名称最大长度
	 */
	public int mMaxWifiSsidLen;
	/**
	 * WIFI连接时,密码最大长度
	 */
	public int mMaxWifiPwdLen;


    public ClibInfo() {}

	/**
	 * Names of the six fields, written out by hand in declaration order.
	 */
	public static String[] memberSequence() {
		return new String[]{
				"mSvn", "mMaxUserNameLen", "mMaxUserPwdLen",
				"mMaxModeNameLen", "mMaxWifiSsidLen", "mMaxWifiPwdLen"
		};
	}
}
