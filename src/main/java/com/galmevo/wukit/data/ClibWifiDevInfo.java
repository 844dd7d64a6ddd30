/*
 * Holds a Wi-Fi device's state: nickname, bind and online flags, last error, network type, vendor
 * id, display status, self-upgrade support, and whether the library version is lower than the
 * device's, with a flag saying whether that last value is valid. The constants give the display
 * status and network type codes.
 */
package com.galmevo.wukit.data;

/**
 * WIFI设备信息
 */
public class ClibWifiDevInfo implements Cloneable {
	/**
	 * Display status codes 0 to 5 are stored in mDisplayStat, which starts at this first code, 0.
	 */
	public static final byte DISPLAY_STAT_NOT_INITED = 0;
	/**
	 * 虚拟在线
	 */
	public static final byte DISPLAY_STAT_VIRTUAL_ONLINE = 1;
	/**
	 * 真实在线
	 */
	public static final byte DISPLAY_STAT_REAL_ONLINE = 2;
	/**
	 * 离线
	 */
	public static final byte DISPLAY_STAT_OFF_LINE = 3;
	/**
	 * 显示连接中状态
	 */
	public static final byte DISPLAY_STAT_CONNECTING = 4;
	/**
	 * 显示真实状态
	 */
	public static final byte DISPLAY_STAT_REAL_STAT = 5;
	
	public static final int NT_UNKOWN = 0;
	public static final int NT_LAN = 1;
	public static final int NT_WAN = 2;

	/**
	 * 昵称
	 */
	public String mNickName;
	/**
	 * 是否已经绑定
	 */
	public boolean mIsLogin;
	/**
	 * 是否在线
	 */
	public boolean mIsOnline;
	/**
	 * 最近一次错误
	 */
	public int mLastError;
	/**
	 * 网络类型(0未知 1局域网 2广域网)
	 */
	public byte mNetType;
	/**
	 * 商家标识
	 */
	public String mVerdorId;
	/**
	 * 状态显示(客户端显示时,可以按此显示)
	 */
	public byte mDisplayStat;
	/**
	 * 是否支持自升级
	 */
	public boolean mSupportUpgradeSelf;
	/**
	 * mVersionLow是否有效
	 */
	public boolean mVersionLowIsValid;
	/**
	 * 库版本是否比设备版本低
	 */
	public boolean mVersionLow;


    public ClibWifiDevInfo() {}

	public static String[] memberSequence() {
		return new String[]{
				"mNickName", "mIsLogin", "mIsOnline",
				"mLastError", "mNetType", "mVerdorId",
				"mDisplayStat",	"mSupportUpgradeSelf", "mVersionLowIsValid",
				"mVersionLow"
		};
	}

    public String getNickName() {
        return mNickName;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

	public boolean isOnline() {
		return mIsOnline;
	}

    public int getLastError() {
        return mLastError;
    }

	/**
	 * Widens the byte to an int, so the result compares directly with the NT_ constants.
	 */
	public int getNetType() {
		return mNetType;
	}

	/**
	 * True only for network type 1 (NT_LAN); both 0 (unknown) and 2 (WAN) give false.
	 */
	public boolean isLanConnect() {
		return mNetType == NT_LAN;
	}

    public String getVerdorId() {
        return mVerdorId;
    }

	public byte getDisplayStat() {
		return mDisplayStat;
	}

	public boolean isSupportUpgradeSelf() {
		return mSupportUpgradeSelf;
	}

    @Override
    public ClibWifiDevInfo clone() throws CloneNotSupportedException {
        // Field-by-field copy. The fields are primitives and Strings, so nothing mutable is
        // shared.
        return (ClibWifiDevInfo) super.clone();
    }
}
