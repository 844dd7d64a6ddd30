/*
 * Holds firmware image details: the compile date and times, kernel and user version strings with
 * their svn numbers, the protocol stack versions and the hardware version. clone gives a full copy
 * because every field is a primitive or an immutable String.
 */
package com.galmevo.wukit.data;

public class ClibDevStateImage implements Cloneable {

    // region 变量

    /*! 编译日期 */
    public String mCompileData;

    /*! 编译时间 */
    public String mCompileTime;

    /*! stm编译时间 */
    public String mStmCompileTime;

    /*! 内核软件版本 */
    public String mKernelVersion;

    /*! 内核软件svn */
    public int mKernelSvn;

    /*! 用户软件版本 */
    public String mUserVersion;

    /*! 用户软件svn */
    public int mUserSvn;

    /*! 协议栈软件版本 */
    public int mSmtSoftVer;

    /*! 协议栈硬件版本 */
    public int mSmtHardVer;

    /*! 硬件版本 */
    public String mHardwareVersion;

    // endregion


    //region 公共方法

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        // Ten entries matching the declaration order; "mCompileData" must keep the field's
        // spelling.
        return new String[]{"mCompileData", "mCompileTime", "mStmCompileTime",
                "mKernelVersion", "mKernelSvn", "mUserVersion", "mUserSvn",
                "mSmtSoftVer", "mSmtHardVer", "mHardwareVersion"};
    }

    @Override
    public ClibDevStateImage clone() throws CloneNotSupportedException {
        return (ClibDevStateImage) super.clone();
    }

    //endregion

}
