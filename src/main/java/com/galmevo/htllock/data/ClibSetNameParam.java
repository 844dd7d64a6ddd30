/*
 * Name parameter that adds a user name string to the base operation type and user index.
 */
package com.galmevo.htllock.data;

/**
 * 智能门锁用于平台设置用户名字的参数
 * <p>
 * memberSequence 为字段顺序协议
 * </p>
 * */
public class ClibSetNameParam extends ClibBaseParam {
    // 用户名字
    public String mUserName;

    public void setUserName(String userName) {
        this.mUserName = userName;
    }

    public ClibSetNameParam() {
    }

    /**
     * The clone shares the same name String reference as the original.
     */
    @Override
    protected ClibSetNameParam clone() throws CloneNotSupportedException {
        return (ClibSetNameParam) super.clone();
    }

    /**
     * Base fields first, then the name.
     */
    public static String[] memberSequence() {
        return new String[] {"mParamOp", "mIndex", "mUserName"};
    }

}
