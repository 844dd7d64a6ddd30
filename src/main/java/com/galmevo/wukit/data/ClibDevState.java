package com.galmevo.wukit.data;

/**
 *    功能：     设备运行状态
 */
public class ClibDevState implements Cloneable{

    // region 常量

    /**
     * 已激活
     */
    public static final int ACTIVE_STATUS_ACTIVE = 1;

    /**
     * 未激活
     */
    public static final int ACTIVE_STATUS_NOACTIVE = 0;

    // endregion

    // region 变量

    /*! 设备在线控制句柄 */
    public int mHandle;

    /*! 设备在线唯一识别号 */
    public long mSn;

    /*	! CPU Usage 1-100 % */
    public short mCpuUsage;

    /*	! Memory Usage1-100 % */
    public short mMemUsage;

    /*!	开机后连续运行时长 单位s */
    public int mUptime;

    /*!	设备状态 bit0：0=外网 1=本地； bit1：0=正常 1=异常，*/
    public byte mStatus;

    /*! 设备时间戳 */
    public int mDevTime;

    /*!	激活标志 1：已激活， 0：未激活 */
    public int mActivateState;

    /*!	激活返回的sn */
    public long mActivateSn;

    // endregion

    //region 公共方法

    @Override
    public ClibDevState clone() throws CloneNotSupportedException {
        // All fields are primitives, so the shallow copy is independent.
        return (ClibDevState) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        // Follows declaration order. mStatus is a bit field: per its bit comment, a value of 3
        // means local and abnormal.
        return new String[]{"mHandle", "mSn", "mCpuUsage", "mMemUsage",
                "mUptime", "mStatus", "mDevTime", "mActivateState", "mActivateSn"};
    }

    //endregion


}
