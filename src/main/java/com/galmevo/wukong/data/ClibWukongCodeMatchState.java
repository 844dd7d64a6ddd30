/*
 * Describes the progress of a remote code match: the action, whether matching runs in the cloud,
 * the current and total step, an error code and a flag byte. The ERR_CM_ constants are the error
 * values named by their heading, and MATCH_SAME_CODE is a flag value. clone is a field copy
 * because every field is primitive.
 */
package com.galmevo.wukong.data;

/**
 * 遥控码匹配状态
 */
public class ClibWukongCodeMatchState implements Cloneable {

    /*获取匹配结果时的错误类型*/
    /**等待红外学习*/
    public static final byte ERR_CM_WAIT_IR_SINGLE = 1;
    /**云端匹配中*/
    public static final byte ERR_CM_PROCESS_MATCHING = 2;
    /**等待云端码下发*/
    public static final byte ERR_CM_WAIT_SERVER_CODE = 3;
    /**云端未匹配到结果*/
    public static final byte ERR_CM_NO_RESULT = 4;
    /**设备与网络通讯错误*/
    public static final byte ERR_CM_DEV_NET_ERROR = 5;
    /**对设备通讯超时*/
    public static final byte ERR_CM_TO_DEV_TIME_OUT = 0x10;

    /**匹配到同一码*/
    public static final byte MATCH_SAME_CODE = 0x01;

    /**操作ID*/
    public byte action;
    /**是否在云端匹配*/
    public boolean isCloudMatching;
    /**当前步骤*/
    public byte currentStep;
    /**步骤总数*/
    public byte maxStep;
    /**错误码*/
    public byte error;
    /**进行遥控码匹配时的特殊标志位*/
    public byte flag;

    /**
     * Lists the six instance field names in declaration order, leaving out the constants.
     */
    public static String[] memberSequence() {
        return new String[] {"action", "isCloudMatching", "currentStep", "maxStep", "error", "flag"};
    }

    @Override
    public ClibWukongCodeMatchState clone() throws CloneNotSupportedException {
        return (ClibWukongCodeMatchState) super.clone();
    }
}
