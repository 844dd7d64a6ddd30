package com.galmevo.aprivate.data;

/**
 * 设备连接信息条目.
 */
public class ClibAlsDevItem implements Cloneable {

    /**
     * 状态: 空闲.
     */
    public static final int CS_IDLE         = 0;
    /**
     * 状态: 调度.
     */
    public static final int CS_DISP         = 1;
    /**
     * 状态: 设备连接中.
     */
    public static final int CS_DEV_CONNECTING = 2;
    /**
     * 状态: 设备认证中.
     */
    public static final int CS_AUTH         = 3;
    /**
     * 状态: 登录错误.
     */
    public static final int CS_LOGIN_ERR    = 4;
    /**
     * 状态: 已建立连接.
     */
    public static final int CS_ESTABLISH    = 5;

    /**
     * 设备sn.
     */
    public long                    mSn;
    /**
     * 设备订阅状态.
     */
    public byte                    mStatus;
    /**
     * 是否UDP连接.
     */
    public boolean                 mIsUdpCtrl;
    /**
     * 设备子类型.
     */
    public byte                    mSubType;
    /**
     * 设备拓展类型.
     */
    public byte                    mExtType;
    /**
     * 最后在线的调度服务器IP.
     */
    public int                     mLastOnlineDispIp;
    /**
     * 设备授权IP.
     */
    public int                     mDevIp;
    /**
     * 设备直连IP, 非udp连接方式下有效.
     */
    public int                     mDirectIp;
    /**
     * 设备回复代理服IP列表.
     */
    public int[]                   mReplyIp;

    /**
     * 获取成员顺序.
     *
     * @return 成员名数组
     */
    public static String[] memberSequence() {
        // Names must match the field names exactly. Keep this list in step when a field is added,
        // renamed or reordered.
        return new String[] {
                "mSn", "mStatus", "mIsUdpCtrl", "mSubType", "mExtType", "mLastOnlineDispIp",
                "mDevIp", "mDirectIp", "mReplyIp"
        };
    }

    @Override
    protected ClibAlsDevItem clone() throws CloneNotSupportedException {
        // This is a shallow copy, so the original and the copy share the same mReplyIp array.
        return (ClibAlsDevItem) super.clone();
    }

    /**
     * 获取设备授权IP.
     *
     * @return 设备授权IP
     */
    public int getDevIp() {
        return mDevIp;
    }

    /**
     * 获取设备直连IP, 非udp连接方式下有效.
     *
     * @return int 设备直连IP
     */
    public int getDirectIp() {
        return mDirectIp;
    }

    /**
     * 获取设备拓展类型.
     *
     * @return 设备拓展类型
     */
    public int getExtType() {
        // The mask reads the byte as unsigned (0..255), so a stored byte of -1 returns 255.
        return mExtType & 0xFF;
    }

    /**
     * 获取最后在线的调度服务器IP.
     *
     * @return 最后在线的调度服务器IP
     */
    public int getLastOnlineDispIp() {
        return mLastOnlineDispIp;
    }

    /**
     * 获取设备回复代理服IP列表.
     *
     * @return 代理服IP列表
     */
    public int[] getReplyIp() {
        return mReplyIp;
    }

    /**
     * 获取设备sn.
     *
     * @return 设备sn
     */
    public long getSn() {
        return mSn;
    }

    /**
     * 获取设备订阅状态.
     *
     * @return 设备订阅状态
     */
    public byte getStatus() {
        // Unlike the type getters, this returns the raw signed byte without masking.
        return mStatus;
    }

    /**
     * 获取设备子类型.
     *
     * @return 设备子类型
     */
    public int getSubType() {
        // The mask reads the byte as unsigned, so a stored byte of -128 returns 128.
        return mSubType & 0xFF;
    }

    /**
     * 判断是否UDP连接方式.
     *
     * @return 是否UDP连接方式
     */
    public boolean isUdpCtrl() {
        return mIsUdpCtrl;
    }
}
