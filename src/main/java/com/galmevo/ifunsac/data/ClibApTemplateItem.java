/*
 * Describes one template for an access point the unit can broadcast: whether it is on, its name,
 * SSID and password, an encryption flag, a mode and channel settings. Setters store values as
 * given, without checking them against the ranges below.
 */
package com.galmevo.ifunsac.data;

/**
 * 无风系列空调 wifi信号资源模板项
 */

public class ClibApTemplateItem implements Cloneable {

	//[1, 13]
	public static final int CHANNEL_MIN = 1;
	public static final int CHANNEL_MAX = 13;

	/**
	 * Values meant for mChannelMode.
	 */
	public static final byte CHANEL_MODE_AUTO = 0;
	public static final byte CHANEL_MODE_HANDLE = 1;

	/**
	 * Values meant for mMode; 0 is not among them, so a freshly constructed item's default mode
	 * matches none.
	 */
	public static final byte MODE_ENV_PRO = 1; // 仅环保
	public static final byte MODE_NORMAL = 2; // 常规
	public static final byte MODE_NOCLIP = 3; // 一直优

	/**
	 * Field names as strings in declaration order, including the password; keep in step with the
	 * fields.
	 */
	public static String[] memberSequence() {
		return new String[]{"mIndex", "mEnable", "mName", "mSsid",
				"mPwd", "mEnc", "mMode", "mChannelMode", "mChannel"};
	}

	public byte mIndex; // 项index
	public boolean mEnable; //是否启用
	public String mName; //信号资源名字
	public String mSsid; //Ap ssid
	public String mPwd; // Ap 密码
	public boolean mEnc; //是否加密
	public byte mMode; //模式信号
	public byte mChannelMode; //信号通道模式
	public byte mChannel; //信号的通道

	/**
	 * A field copy is a full copy here, since every field is a primitive or an immutable String.
	 */
	@Override
	protected ClibApTemplateItem clone() throws CloneNotSupportedException {
		return (ClibApTemplateItem) super.clone();
	}

	public byte getChannel() {
		return mChannel;
	}

	public byte getChannelMode() {
		return mChannelMode;
	}

	public byte getIndex() {
		return mIndex;
	}

	public byte getMode() {
		return mMode;
	}

	public String getName() {
		return mName;
	}

	public String getPwd() {
		return mPwd;
	}

	public String getSsid() {
		return mSsid;
	}

	public boolean isEnable() {
		return mEnable;
	}

	public boolean isEnc() {
		return mEnc;
	}

	public void setChannel(byte channel) {
		mChannel = channel;
	}

	public void setChannelMode(byte channelMode) {
		mChannelMode = channelMode;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}

	public void setEnc(boolean enc) {
		mEnc = enc;
	}

	public void setIndex(byte index) {
		mIndex = index;
	}

	public void setMode(byte mode) {
		mMode = mode;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setPwd(String pwd) {
		mPwd = pwd;
	}

	public void setSsid(String ssid) {
		mSsid = ssid;
	}


}
