/*
 * Wraps a device's configuration-backup capability bits and its array of backup entries. The
 * isSupport helpers each read one bit of mSupportBit, and getItemCount counts the entries in use.
 * clone copies the array and then each entry, so the copy shares no entry objects with the
 * original.
 */
package com.galmevo.wukit.data;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibDevCfgBackup implements Cloneable{


    // region 常量

    // --- mSupportBit 取值 ---
    private static final byte SUPPORT_BIT_DEVICE_IMPORT     = 0;
    private static final byte SUPPORT_BIT_DEVICE_EXPORT     = 1;

    public static final int MAX_DEV_CONF_BACKUP_NUM         = 8;

    // endregion


    // region 变量

    /*! 支持状态(bit0为1（true）表示支持自动导入配置，bit0为0（false）表示不支持,bit1为1（true）表示支持配置备份导出，bit1为0（false）表示不支持) */
    public int mSupportBit;

    /*! 配置项列表 */
    public ClibCfgBackupItem[] mItems;

    // endregion


    // region 私有方法

    private boolean isSupport(byte bit) {
        // Shifts the chosen bit down to bit 0 and masks it off. For mSupportBit = 2, bit 0 gives 0
        // (no import) and bit 1 gives 1 (export supported).
        return ((mSupportBit >> bit) & 0x01) > 0;
    }

    // endregion


    // region 公共方法

    /**
     * 是否支持备份（支持导入或导出）
     */
    public boolean isSupportBackup(){
        return isSupport(SUPPORT_BIT_DEVICE_IMPORT) || isSupport(SUPPORT_BIT_DEVICE_EXPORT);
    }

    /**
     * 是否支持导入
     */
    public boolean isSupportImport(){
        return isSupport(SUPPORT_BIT_DEVICE_IMPORT);
    }

    /**
     * 是否支持导出
     */
    public boolean isSupportExport(){
        return isSupport(SUPPORT_BIT_DEVICE_EXPORT);
    }


    public ClibCfgBackupItem[] getItems() {
        return mItems;
    }

    public int getItemCount(){
        if (SysUtils.Arrays.isEmpty(mItems)){
            return 0;
        }
        int count = 0;
        for (ClibCfgBackupItem item : mItems) {
            // An entry counts when its state is not 0, the STATE_INVALID value. Every element must
            // be non-null, or this loop throws NullPointerException.
            if (item.getConfigState() != 0){
                count++;
            }
        }
        return count;
    }

    @Override
    public ClibDevCfgBackup clone() throws CloneNotSupportedException {
        ClibDevCfgBackup clone = (ClibDevCfgBackup) super.clone();
        if (mItems != null){
            clone.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                clone.mItems[i] = mItems[i].clone();
            }
        }
        return clone;
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        return new String[]{"mSupportBit", "mItems"};
    }

    // endregion
}
