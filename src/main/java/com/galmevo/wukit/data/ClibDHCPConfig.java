/*
 * Holds DHCP server settings: a validity flag, the gateway, start and end addresses and mask as
 * strings, and an int time value, with plain accessors. clone gives a fully independent copy
 * because every field is a primitive or an immutable String. memberSequence lists the fields in
 * declaration order for the copier.
 */
package com.galmevo.wukit.data;

/**
 *    功能：     dhcp 服务器配置
 */
public class ClibDHCPConfig implements Cloneable{

    public boolean mDataValid;

    public String mGatewayIp;

    public String mStartIp;

    public String mEndIp;

    public String mMask;

    public int mTime;


    // region get/set接口

    public boolean isDataValid() {
        return mDataValid;
    }

    public void setDataValid(boolean dataValid) {
        mDataValid = dataValid;
    }

    public String getGatewayIp() {
        return mGatewayIp;
    }

    public void setGatewayIp(String gatewayIp) {
        mGatewayIp = gatewayIp;
    }

    public String getStartIp() {
        return mStartIp;
    }

    public void setStartIp(String startIp) {
        mStartIp = startIp;
    }

    public String getEndIp() {
        return mEndIp;
    }

    public void setEndIp(String endIp) {
        mEndIp = endIp;
    }

    public String getMask() {
        return mMask;
    }

    public void setMask(String mask) {
        mMask = mask;
    }

    public int getTime() {
        return mTime;
    }

    public void setTime(int time) {
        mTime = time;
    }

    // endregion


    // region 公共方法

    @Override
    public ClibDHCPConfig clone() throws CloneNotSupportedException {
        return (ClibDHCPConfig) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        // Entry order must stay in step with the copier's layout. A new field needs its name added
        // here at the matching position.
        return new String[]{"mDataValid", "mGatewayIp", "mStartIp", "mEndIp", "mMask", "mTime"};
    }

    // endregion
}
