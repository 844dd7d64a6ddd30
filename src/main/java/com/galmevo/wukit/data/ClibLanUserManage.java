/*
 * Holds LAN time-sharing user data: whether the data is valid, whether time-sharing is enabled,
 * the latest record and the queried records. clone makes a deep copy, so the result shares no
 * record objects with the source.
 */
package com.galmevo.wukit.data;

/**
 * Lan网分时用户信息
 */
public class ClibLanUserManage implements Cloneable {
    public static final byte ACTON_FALSE = 0;
    public static final byte ACTON_TRUE = 1;
    public static final byte ACTION_CTRL_ENABLE = 1;

    //当前数据是否有效
    public boolean mDataValid;
    //当前是否启用分时管理
    public boolean mEnable;
    //最新一条数据
    public ClibLanUserRecord mLastRecord;
    //查询到的数据
    public ClibLanUserRecord[] mRecords;


    public ClibLanUserManage() {}

	public static String[] memberSequence() {
		return new String[]{
				"mDataValid", "mEnable", "mLastRecord",
				"mRecords"
		};
	}

    public boolean isDataValid() {
        return mDataValid;
    }

    public boolean isEnable() {
        return mEnable;
    }

    @Override
    public ClibLanUserManage clone() throws CloneNotSupportedException {
        // After the field-by-field copy, both record fields still point at the source's objects,
        // so each one is replaced below.
        ClibLanUserManage newObj = (ClibLanUserManage) super.clone();
        newObj.mLastRecord = mLastRecord == null ? null : mLastRecord.clone();
        // A null array stays null in the copy. Every entry must be non-null, or the loop throws
        // NullPointerException.
        if (mRecords != null) {
            newObj.mRecords = mRecords.clone();
            for (int i = 0; i < mRecords.length; i++) {
                newObj.mRecords[i] = mRecords[i].clone();
            }
        }
        return newObj;
    }
}
