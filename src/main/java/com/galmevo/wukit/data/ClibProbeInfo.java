/*
 * Plain holder of a configured server time, an upgrading flag, a home id and whether changing the
 * Wi-Fi SSID is supported, with memberSequence listing the four field names in order.
 */
package com.galmevo.wukit.data;

/**
 * 广域网的线程信息
 */
public class ClibProbeInfo {
	/**
	 * 配置总线的服务器时间
	 */
	public int mConfigedTime;
	/**
	 * 是否处于正在升级中
	 */
	public boolean mIsUpgrading;
	/**
	 * 当前所处的homeid
	 */
	public int mHomeId;
	/**
	 * 是否支持修改wifi ssid
	 */
	public boolean mSupportWifiSsidSet;


    public ClibProbeInfo() {}

	public static String[] memberSequence() {
		return new String[]{
				"mConfigedTime", "mIsUpgrading", "mHomeId",
				"mSupportWifiSsidSet"
		};
	}
}
