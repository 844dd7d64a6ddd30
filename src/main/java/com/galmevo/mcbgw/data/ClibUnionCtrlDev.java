/*
 * Pairs a device serial number with a one-byte key behind getters; both are primitives, so the
 * protected shallow clone copies them fully.
 */
package com.galmevo.mcbgw.data;

public class ClibUnionCtrlDev implements Cloneable {
    public static String[] memberSequence() {
        return new String[] { "mDevSn", "mKey" };
    }

    @Override
    protected ClibUnionCtrlDev clone() throws CloneNotSupportedException {
        return (ClibUnionCtrlDev) super.clone();
    }

    public long mDevSn;
    public byte mKey;

    public long getDevSn() {
        return mDevSn;
    }

    public byte getKey() {
        return mKey;
    }
}
