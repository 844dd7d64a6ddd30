/*
 * Sub-device list for a gateway, with a clone that deep-copies the array and each entry so edits
 * to a copy never reach the original's ClibScmCb2Dev objects.
 */
package com.galmevo.mcbgw.cben.data;

/**
 * Cben子设备详细信息
 *
 */

public class ClibScmCb2Info extends ClibBaseScmInfo{
    public ClibScmCb2Dev[] mDevs;

    public static final int ACT_LAMP_ON = 0x01;
    public static final int ACT_LAMP_OFF = 0x02;
    public static final int ACT_LAMP_RGB_START = 0x03;
    public static final int ACT_LAMP_RGB_END = 0x04;
    public static final int ACT_LAMP_SCAN = 0x05;
    public static final int ACT_LAMP_BIND = 0x06;

    public static String[] memberSequence() {
        return new String[] { "mVaild", "mDevs" };
    }

    @Override
    protected ClibScmCb2Info clone() throws CloneNotSupportedException {
        // super.clone() copies mVaild; the loop then replaces every shared entry, so each element
        // must be non-null.
        ClibScmCb2Info info = (ClibScmCb2Info) super.clone();
        if (mDevs != null) {
            info.mDevs = mDevs.clone();
            for (int i = 0; i < mDevs.length; i++) {
                info.mDevs[i] = mDevs[i].clone();
            }
        }
        return info;
    }
}
