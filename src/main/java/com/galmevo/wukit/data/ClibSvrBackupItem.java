/*
 * Describes one backup stored on a server: its id, export time, device nickname, slave count and
 * SSID, read through getters.
 */
package com.galmevo.wukit.data;

/**
 * 服务器配置信息
 */
public class ClibSvrBackupItem implements Cloneable {
    /** 服务器备份ID */
    public long mSvrItemId;
    /** 导出时间 */
    public int mExportTime;
    /** 导出设备昵称 */
    public String mDevNickname;
    /** 子设备数量 */
    public int mSlaveCount;
    /** 导出设备SSID */
    public String mSsid;


    public ClibSvrBackupItem() {}

	/**
	 * Lists the five field names by hand, in declaration order.
	 */
	public static String[] memberSequence() {
		return new String[]{
				"mSvrItemId", "mExportTime", "mDevNickname",
				"mSlaveCount", "mSsid"
		};
	}

    public long getSvrItemId() {
        return mSvrItemId;
    }

    public int getExportTime() {
        return mExportTime;
    }

    public String getDevNickname() {
        return mDevNickname;
    }

    public int getSlaveCount() {
        return mSlaveCount;
    }

    public String getSsid() {
        return mSsid;
    }

    @Override
    protected ClibSvrBackupItem clone() throws CloneNotSupportedException {
        // All fields are primitives or Strings, so the field-by-field copy shares nothing mutable.
        // It is protected, so only this package and subclasses can call it.
        return (ClibSvrBackupItem) super.clone();
    }
}
