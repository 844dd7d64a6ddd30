/*
 * Notice parameter that adds a notice flag to the base operation type.
 */
package com.galmevo.htllock.data;

/**
 * 智能门锁提醒参数
 * <p>
 * memberSequence 为字段顺序协议
 * </p>
 * */
public class ClibNoticeParam extends ClibBaseParam {
    // 提醒标志
    public byte mNoticeFlag;

    public ClibNoticeParam() {
    }

    @Override
    protected ClibNoticeParam clone() throws CloneNotSupportedException {
        return (ClibNoticeParam) super.clone();
    }

    public void setNoticeFlag(byte noticeFlag) {
        this.mNoticeFlag = noticeFlag;
    }

    /**
     * Lists only mParamOp and mNoticeFlag, so the inherited mIndex is left out of the sequence.
     */
    public static String[] memberSequence() {
        return new String[] {"mParamOp", "mNoticeFlag"};
    }

}
