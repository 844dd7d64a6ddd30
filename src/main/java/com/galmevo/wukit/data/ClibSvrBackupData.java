/*
 * Plain holder of one backup block: an id, its MD5 bytes and the data bytes.
 */
package com.galmevo.wukit.data;

/**
 * 备份数据
 */
public class ClibSvrBackupData implements Cloneable {
    /** 代表本次导出时间戳为唯一标识 */
    public long mId;
    /** 当前数据块MD5 值 */
    public byte[] mMd5;
    /** 数据块 */
    public byte[] mDatas;


    public ClibSvrBackupData() {}

	public static String[] memberSequence() {
		return new String[]{
				"mId", "mMd5", "mDatas"
		};
	}

    @Override
    protected ClibSvrBackupData clone() throws CloneNotSupportedException {
        // Shallow copy: the mMd5 and mDatas arrays are shared with the source, not duplicated.
        return (ClibSvrBackupData) super.clone();
    }
}
