/*
 * Holds the result of a device upgrade query: the current and offered firmware versions, whether
 * an update or an automatic update is allowed, release notes, and the same facts for the STM
 * firmware. Callers read it through plain getters. toString prints every field, and clone gives a
 * copy that shares nothing mutable.
 */
package com.galmevo.wukit.data;

/**
 * 升级信息
 */
public class ClibDevStateUpgrade implements Cloneable {
	public String mSoftVersion;
	public String mUpgradeVersion;
	/** 查询升级时返回的固件信息 */
	public String mNewVersion;
	/** 是否能升级 */
	public boolean mCanUpdate;
	public boolean mCanAutoUpdate;
	// 发布信息
	public String mReleaseDesc;
	public String mReleaseUrl;
	public String mReleaseDate;
	// STM升级信息
	/**
	 * STM固件是否支持升级
	 */
	public boolean mStmCanUpdate;
	/** STM固件当前版本 */
	public String mStmCurVersion;
	/** STM固件最新版本 */
	public String mStmNewestVersion;
	/** STM固件下载地址 */
	public String mStmReleaseUrl;


    public ClibDevStateUpgrade() {}

	/**
	 * Returns the twelve field names, spelled as declared and in declaration order. The list is
	 * written out by hand, so keep it in step with the fields when one is added or renamed.
	 */
	public static String[] memberSequence() {
		return new String[]{
				"mSoftVersion", "mUpgradeVersion", "mNewVersion",
				"mCanUpdate", "mCanAutoUpdate", "mReleaseDesc",
				"mReleaseUrl", "mReleaseDate", "mStmCanUpdate",
				"mStmCurVersion", "mStmNewestVersion", "mStmReleaseUrl"
		};
	}

	public String getSoftVersion() {
		return mSoftVersion;
	}

	public String getUpgradeVersion() {
		return mUpgradeVersion;
	}

	public String getNewVersion() {
		return mNewVersion;
	}

    public boolean canUpdate() {
        return mCanUpdate;
    }

    public boolean canAutoUpdate() {
        return mCanAutoUpdate;
    }

	public String getReleaseDesc() {
		return mReleaseDesc;
	}

	public String getReleaseUrl() {
		return mReleaseUrl;
	}

	public String getReleaseDate() {
		return mReleaseDate;
	}

	public boolean isStmCanUpdate() {
		return mStmCanUpdate;
	}

	public String getStmCurVersion() {
		return mStmCurVersion;
	}

	public String getStmNewestVersion() {
		return mStmNewestVersion;
	}

	public String getStmReleaseUrl() {
		return mStmReleaseUrl;
	}

    @Override
    public String toString() {
		// Strings are printed inside single quotes and booleans bare, so a null string shows as
		// 'null', with the quotes.
		return "ClibDevStateUpgrade{" +
						   "mSoftVersion='" + mSoftVersion + '\'' +
						   ", mUpgradeVersion='" + mUpgradeVersion + '\'' +
						   ", mNewVersion='" + mNewVersion + '\'' +
						   ", mCanUpdate=" + mCanUpdate +
						   ", mCanAutoUpdate=" + mCanAutoUpdate +
						   ", mReleaseDesc='" + mReleaseDesc + '\'' +
						   ", mReleaseUrl='" + mReleaseUrl + '\'' +
						   ", mReleaseDate='" + mReleaseDate + '\'' +
						   ", mStmCanUpdate=" + mStmCanUpdate +
						   ", mStmCurVersion='" + mStmCurVersion + '\'' +
						   ", mStmNewestVersion='" + mStmNewestVersion + '\'' +
						   ", mStmReleaseUrl='" + mStmReleaseUrl + '\'' +
						   '}';
    }

    @Override
    public ClibDevStateUpgrade clone() throws CloneNotSupportedException {
        // Object.clone copies field by field. Every field here is a String or a boolean, so the
        // copy shares nothing that can change.
        return (ClibDevStateUpgrade) super.clone();
    }
}
