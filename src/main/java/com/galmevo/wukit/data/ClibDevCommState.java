/*
 * Holds device counters and timestamps; the reboot and reset counts each have their own validity
 * flag. clone gives a full copy because all fields are primitives. memberSequence lists the fields
 * in declaration order for the copier.
 */
package com.galmevo.wukit.data;

public class ClibDevCommState implements Cloneable{

    /*! 重启次数是否有效 */
    public boolean mRebootNumValid;

    /*! 重启次数 */
    public int mRebootNum;

    /*! 总的恢复出厂设置次数是否有效 */
    public boolean mResetNumValid;

    /*! 总的恢复出厂设置次数 */
    public int mResetNum;

    /*! 绑定时间 1970年到现在的秒数 */
    public int mBindTime;

    /*! 最后一次正常在线的时间 1970年到现在的秒数 */
    public int mLastOnlineTime;

    /*! 最后一次正常运行的时间 1970年到现在的秒数 */
    public int mLastRunTime;


    public int getRebootNum() {
        // Reports 0 whenever the flag is false, so mRebootNumValid false with mRebootNum 5 yields
        // 0. getResetNum follows the same rule with its own flag.
        return mRebootNumValid ? mRebootNum : 0;
    }

    public int getResetNum() {
        return mResetNumValid ? mResetNum : 0;
    }

    public int getBindTime() {
        return mBindTime;
    }

    public int getLastOnlineTime() {
        return mLastOnlineTime;
    }

    public int getLastRunTime() {
        return mLastRunTime;
    }

    @Override
    public ClibDevCommState clone() throws CloneNotSupportedException {
        return (ClibDevCommState) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        return new String[]{"mRebootNumValid", "mRebootNum", "mResetNumValid",
                "mResetNum", "mBindTime", "mLastOnlineTime", "mLastRunTime"};
    }
}
