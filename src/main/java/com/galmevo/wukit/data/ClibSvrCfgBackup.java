/*
 * Pairs one backup data block with a list of server backup entries. clone copies the block and
 * each entry into new objects.
 */
package com.galmevo.wukit.data;

/**
 * 服务器备份配置
 */
public class ClibSvrCfgBackup implements Cloneable{
    /** 备份数据 */
    public ClibSvrBackupData mBackupData;
    /** 服务器配置信息列表 */
    public ClibSvrBackupItem[] mItems;


    public ClibSvrCfgBackup() {}

	public static String[] memberSequence() {
		return new String[]{
				"mBackupData", "mItems"
		};
	}

    public ClibSvrBackupData getBackupData() {
        return mBackupData;
    }

    public ClibSvrBackupItem[] getItems() {
        return mItems;
    }

    @Override
    protected ClibSvrCfgBackup clone() throws CloneNotSupportedException {
        ClibSvrCfgBackup newObj = (ClibSvrCfgBackup) super.clone();
        // The block's own clone is shallow, so the copy's mMd5 and mDatas arrays are still shared
        // with the source.
        newObj.mBackupData = mBackupData == null ? null : mBackupData.clone();
        // A null array stays null; a null entry makes the loop throw NullPointerException.
        if (mItems != null) {
            newObj.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                newObj.mItems[i] = mItems[i].clone();
            }
        }
        return newObj;
    }
}
