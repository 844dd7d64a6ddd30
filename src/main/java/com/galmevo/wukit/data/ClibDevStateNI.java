/*
 * Holds one network interface's name, its up and IP-valid flags, int IP, MTU and byte counters.
 * clone gives a full copy because all fields are primitives or Strings.
 */
package com.galmevo.wukit.data;

public class ClibDevStateNI implements Cloneable {

    /*! 网卡名称 */
    public String mName;

    /*! 网卡是否是工作状态 true=启用，false=未启用 */
    public boolean mIsUp;

    /*! IP地址是否有效，true有效，false无效 */
    public boolean mIsIpValid;

    /*! IP地址 */
    public int mIp;

    /*! 最大传输单元 */
    public int mMtu;

    /*! 从主机接收的字节数 */
    public long mRxBytes;

    /*! 发往主机的字节数 */
    public long mTxBytes;


    // region 公共方法

    @Override
    public ClibDevStateNI clone() throws CloneNotSupportedException {
        return (ClibDevStateNI) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        // Seven entries in declaration order for the copier to walk.
        return new String[]{"mName", "mIsUp", "mIsIpValid", "mIp", "mMtu",
                "mRxBytes","mTxBytes"
        };
    }

    // endregion
}
