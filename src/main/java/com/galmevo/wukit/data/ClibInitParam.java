/*
 * Plain holder of start-up parameters: time zone, the two IDs that together identify the app,
 * brand and UUID bytes, working and private directories, app type and version, phone description,
 * server addresses and language setting.
 */
package com.galmevo.wukit.data;

public class ClibInitParam {
	/**
	 * 时区信息
	 */
	public int mTimezone;
	/**
	 * 机构ID:与APPID一起用于标识APP
	 */
	public int mVvid;
	/**
	 * 应用ID:与VVID一起用于标识APP
	 */
	public int mAppId;
	/**
	 * 机构品牌信息:用于标识品牌
	 */
	public byte[] mOemVender;
	/**
	 * 生成的随机UUID
	 */
	public byte[] mUuid;
	/**
	 * 工作目录:用于保存配置文件等信息
	 */
	public String mWorkDir;
	/**
	 * 私有目录:扩展用
	 */
	public String mPrivDir;
	/**
	 * 应用程序类型
	 */
	public int mAppType;
	/**
	 * 手机描述信息
	 */
	public String mPhoneDesc;
	/**
	 * 应用当前版本号
	 */
	public byte[] mAppVer;
	/**
	 * 指定的Device服务器IP地址
	 */
	public int[] mDeviceServerIp;
	/**
	 * 指定的LA服务器IP地址
	 */
	public int mLaServerIp;
	/**
	 * 语言设置信息
	 */
	public byte mLanguage;


    public ClibInitParam() {}

	/**
	 * Lists all thirteen field names by hand, in declaration order.
	 */
	public static String[] memberSequence() {
		return new String[]{
				"mTimezone", "mVvid", "mAppId",
				"mOemVender", "mUuid", "mWorkDir",
				"mPrivDir", "mAppType", "mPhoneDesc",
				"mAppVer", "mDeviceServerIp", "mLaServerIp",
				"mLanguage"
		};
	}
}
