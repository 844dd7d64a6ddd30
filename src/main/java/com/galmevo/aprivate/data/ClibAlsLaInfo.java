package com.galmevo.aprivate.data;

/**
 * 局域网连接状态信息.
 */
public class ClibAlsLaInfo implements Cloneable {

    /**
     * 数据状态: 空闲.
     */
    public static final int UCLAS_IDLE        = 0;
    /**
     * 数据状态: 侦测中.
     */
    public static final int UCLAS_DIS_PROBE   = 1;
    /**
     * 数据状态: 区域调度中.
     */
    public static final int UCLAS_DISPATCH    = 2;
    /**
     * 数据状态: 服务器认证中.
     */
    public static final int UCLAS_SERVER_AUTH = 3;
    /**
     * 数据状态: 用户注册中.
     */
    public static final int UCLAS_USER_REGISTER  = 4;
    /**
     * 数据状态: 用户认证问询.
     */
    public static final int UCLAS_AUTH_REQ    = 5;
    /**
     * 数据状态: 用户已向服务器上传密码.
     */
    public static final int UCLAS_AUTH_ANSWER = 6;
    /**
     * 数据状态: 连接已建立.
     */
    public static final int UCLAS_ESTABLISH   = 7;
    /**
     * 数据状态: 错误状态.
     */
    public static final int UCLAS_ERROR       = 8;
    /**
     * 数据状态: 休眠模式.
     */
    public static final int UCLAS_SLEEP       = 9;

    /**
     * 当前状态.
     */
    public int                     mCurrentStatus;
    /**
     * 在线时间.
     */
    public int                     mOnlineTime;
    /**
     * 最后一次侦测的域名.
     */
    public String                  mProbeDoName;
    /**
     * 侦测服务器IP.
     */
    public int                     mProbeIp;
    /**
     * 链接服务器IP.
     */
    public int                     mLinkServerIp;
    /**
     * 报文状态.
     */
    public int                     mPktFlag;
    /**
     * 各状态总响应时间.
     */
    public int[]                   mStatusTimes;

    /**
     * 获取成员顺序.
     *
     * @return 成员名数组
     */
    public static String[] memberSequence() {
        // Names must match the field names exactly and stay in step with any field change.
        return new String[] {
                "mCurrentStatus", "mOnlineTime", "mProbeDoName", "mProbeIp", "mLinkServerIp", "mPktFlag", "mStatusTimes"
        };
    }

    @Override
    protected ClibAlsLaInfo clone() throws CloneNotSupportedException {
        // This is a shallow copy, so mStatusTimes is shared with the copy. The String field is
        // immutable, so sharing it has no effect.
        return (ClibAlsLaInfo) super.clone();
    }

    /**
     * 获取当前状态.
     *
     * @return 当前状态
     */
    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    /**
     * 获取链接服务器IP.
     *
     * @return 链接服务器IP
     */
    public int getLinkServerIp() {
        return mLinkServerIp;
    }

    /**
     * 获取在线时间.
     *
     * @return 在线时间
     */
    public int getOnlineTime() {
        return mOnlineTime;
    }

    /**
     * 获取报文状态.
     *
     * @return 报文状态
     */
    public int getPktFlag() {
        return mPktFlag;
    }

    /**
     * 获取最后一次侦测的域名.
     *
     * @return 最后一次侦测的域名
     */
    public String getProbeDoName() {
        return mProbeDoName;
    }

    /**
     * 获取侦测服务器IP.
     *
     * @return 侦测服务器IP
     */
    public int getProbeIp() {
        return mProbeIp;
    }

    /**
     * 获取各状态总响应时间.
     *
     * @return 各状态总响应时间
     */
    public int[] getStatusTimes() {
        // This returns the internal array itself, so writes by the caller change this object.
        return mStatusTimes;
    }

    /**
     * 是否错误或休眠状态.
     *
     * @return 是否
     */
    public boolean isErrorStat() {
        // Sleep counts as an error state here. Every other value, including unknown ones, returns
        // false.
        return mCurrentStatus == UCLAS_ERROR || mCurrentStatus == UCLAS_SLEEP;
    }
}
