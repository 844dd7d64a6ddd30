package com.galmevo.switchpanel.data.hk;

public class ClibSwitchHkKey implements Cloneable {
    public boolean mValid;         // 该遥控钥匙是否有效。
    public byte mKeyId;            // 遥控钥匙的ID
    public long[] mDevSn;          // 远程控制设备SN
    public byte[] mDevKeyId;       // 远程控制设备的KeyId
    /**
     * 成员变量序列化的顺序
     */
    public static String[] memberSequence(){
        return new String[]{
                "mValid",
                "mKeyId",
                "mDevSn",
                "mDevKeyId",
        };
    }

    @Override
    protected ClibSwitchHkKey clone() throws CloneNotSupportedException {
        // Object.clone copies references, so the mDevSn and mDevKeyId arrays are copied separately
        // to keep the original and the copy independent.
        ClibSwitchHkKey copy = (ClibSwitchHkKey) super.clone();
        copy.mDevSn = mDevSn == null ? null : mDevSn.clone();
        copy.mDevKeyId = mDevKeyId == null ? null : mDevKeyId.clone();
        return copy;
    }
}
