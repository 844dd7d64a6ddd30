/*
 * Describes one configuration backup entry that extends ClibSvrBackupItem. It adds a state code
 * from the STATE_ constants, an id, a name, comments and the last import time in UTC seconds. It
 * exposes read-only getters and a protected clone, which ClibDevCfgBackup in the same package
 * calls for deep copies. memberSequence gives the field order for the copier.
 */
package com.galmevo.wukit.data;

public class ClibCfgBackupItem extends ClibSvrBackupItem{


    // region 常量

    /*! 备份状态 */
    public static final int STATE_INVALID              = 0;
    public static final int STATE_CREATE               = 1;
    public static final int STATE_EXPORT               = 2;
    public static final int STATE_IMPORT               = 3;

    // endregion


    // region 变量

    /*! 配置状态 */
    public int mConfigState;

    /*! 配置ID */
    public int mConfigId;

    /*! 配置名字 */
    public String mConfigName;

    /*! 配置信息 */
    public String mConfigComments;

    /*! 最后一次恢复的时间戳，UTC时间，单位：秒 */
    public int mImportTime;

    // endregion


    // region get/set接口

    public int getConfigId() {
        return mConfigId;
    }

    public int getConfigState() {
        return mConfigState;
    }

    public String getConfigName() {
        return mConfigName;
    }

    public String getConfigComments() {
        return mConfigComments;
    }

    public int getImportTime() {
        return mImportTime;
    }

    // endregion


    // region 公共方法

    @Override
    protected ClibCfgBackupItem clone() throws CloneNotSupportedException {
        return (ClibCfgBackupItem) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        // The list also names fields that are not declared in this class, such as mExportTime, and
        // places them among this class's own fields. So it is not simply this class's fields in
        // declaration order.
        return new String[]{
                "mConfigState", "mConfigId", "mConfigName",
                "mConfigComments","mExportTime", "mImportTime",
                "mDevNickname","mSlaveCount", "mSsid",
        };
    }

    // endregion
}
