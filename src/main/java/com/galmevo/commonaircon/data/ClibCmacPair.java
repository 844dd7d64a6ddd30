/*
 * Tracks a pairing run: the current and total step counts, an error code from the MS_WK_ERR
 * constants, the currently locked key id, and the list of matched key ids with its count.
 * MS_WK_ERR_NONE (0) means no error, and the failure codes run from 1 to 0xa.
 */
package com.galmevo.commonaircon.data;

/**
 * @ingroup ClibCmac
 * @defgroup ClibCmacPair
 * @ brief 配对状态数据类，记录了配对的状态和匹配的按键id列表 \n
 *         对应公共数据类 #ClibThacPair
 * @{ */
public class ClibCmacPair implements Cloneable {

    /** 无错误 */
    public static final byte MS_WK_ERR_NONE = 0;
    /** 错误，设备网络故障 */
    public static final byte MS_WK_ERR_DEV_NETWORK = 1;
    /** 错误，设备忙 */
    public static final byte MS_WK_ERR_DEV_BUSY = 2;
    /** 错误，等待设备返回 */
    public static final byte MS_WK_ERR_WAIT_DEV_RESP = 3;
    /** 错误，等待设备返回红外超时 */
    public static final byte MS_WK_ERR_DEV_WAIT_IR_TIME_OUT = 4;
    /** 错误，设备发射不出随机码，或者接收红外失败 */
    public static final byte MS_WK_ERR_DEV_TRANS_IR = 5;
    /** 错误，服务器网络故障 */
    public static final byte MS_WK_ERR_SERVER_NETWORK = 6;
    /** 错误，服务器返回nak */
    public static final byte MS_WK_ERR_SERVER_RESP = 7;
    /** 错误，服务器返回unknow */
    public static final byte MS_WK_ERR_SERVER_IR = 8;
    /** 错误，下载不到红外码库 */
    public static final byte MS_WK_ERR_SERVER_DOWNLOAD_CODE = 9;
    /** 红外转发给设备超时 */
    public static final byte MS_WK_ERR_IR_TO_DEVICE_TIMEOUT = 0xa;

    /** 当前动作 */
    public byte mCurStep;
    /** 最大动作，总共有多少个动作 */
    public byte mMaxStep;
    /** 错误描述 */
    public byte mError;

    /** 当前锁定的按键id */
    public short mMatchedId;
    /** 匹配按键个数 */
    public short mNum;
    /** 匹配按键id数组 */
    public short[] mMatchedIds;

    /**
     * Declares no checked exception, so callers need no try block. If super.clone throws, the
     * stack trace is printed and a new instance with every field at its default is returned
     * instead.
     */
    @Override
    public ClibCmacPair clone() {
        ClibCmacPair cloned = null;
        try {
            cloned = (ClibCmacPair)super.clone();
        } catch( CloneNotSupportedException e ) {
            e.printStackTrace();
            cloned = new ClibCmacPair();
        }
        return cloned;
    }

    public static String[] memberSequence() {
        // Lists the step and error fields first, then the matched id fields in their declaration
        // order.
        return new String[] {"mCurStep", "mMaxStep", "mError",
                "mMatchedId", "mNum", "mMatchedIds",};
    }
}
/**@}*/
