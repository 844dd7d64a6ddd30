/*
 * Carries a remote match status as nine primitive fields, whose names memberSequence lists in
 * declaration order. clone is a shallow field copy, which is already a full copy because no field
 * is a reference.
 */
package com.galmevo.wukong.data;

/**
 * 遥控器匹配状态
 *
 */
public class ClibPairRcMatchStat implements Cloneable {

    /**类型*/
    public byte mType;
    /**遥控器ID*/
    public byte mRcId;
    /**操作ID*/
    public byte mAction;
    /**是否在云端匹配*/
    public boolean mIsCloudMatching;
    /**当前步骤*/
    public byte mCurStep;
    /**最大步骤*/
    public byte mMaxStep;
    /**错误信息*/
    public byte mError;
    /**标志位*/
    public byte mFlag;
    /**推荐键值（扫描模式才有）*/
    public byte mRecommonKeyId;

    public static String[] memberSequence() {
        return new String[] {"mType", "mRcId", "mAction", "mIsCloudMatching", "mCurStep", "mMaxStep", "mError", "mFlag", "mRecommonKeyId"};
    }

    @Override
    public ClibPairRcMatchStat clone() {
        try {
            return (ClibPairRcMatchStat) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }
}
