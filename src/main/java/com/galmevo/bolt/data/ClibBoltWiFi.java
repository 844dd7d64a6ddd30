/*
 * Holds two daily WiFi windows, one for turning WiFi on and one for turning it off, each with an
 * enable flag and start and end hours, exposed through plain getters and setters.
 */
package com.galmevo.bolt.data;

public class ClibBoltWiFi implements Cloneable {
    public static final byte RDL_CTRL_UNLOCK = 1;
    /**
     * This has the same name as ClibBoltStat.RDL_CTRL_LOCK but a different value, 2 rather than 1,
     * so the two are not interchangeable.
     */
    public static final byte RDL_CTRL_LOCK = 2;

    /** WiFi开启时段使能 */
    public boolean mWiFiOnEnable;
    /** WiFi开启时段开始时间（小时） */
    public byte mWiFiOnStartHour;
    /** WiFi开启时段结束时间（小时） */
    public byte mWiFiOnEndHour;
    /** WiFi关闭时段使能 */
    public boolean mWiFiOffEnable;
    /** WiFi关闭时段开始时间（小时） */
    public byte mWiFiOffStartHour;
    /** WiFi关闭时段结束时间（小时） */
    public byte mWiFiOffEndHour;

    /**
     * Lists all six fields in declaration order: the on window's flag and hours, then the off
     * window's.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mWiFiOnEnable",
                "mWiFiOnStartHour",
                "mWiFiOnEndHour",
                "mWiFiOffEnable",
                "mWiFiOffStartHour",
                "mWiFiOffEndHour"
        };
    }

    @Override
    protected ClibBoltWiFi clone() throws CloneNotSupportedException {
        // All fields are primitives, so the shallow copy shares nothing with the original.
        return (ClibBoltWiFi) super.clone();
    }

    public byte getWiFiOffEndHour() {
        return mWiFiOffEndHour;
    }

    public byte getWiFiOffStartHour() {
        return mWiFiOffStartHour;
    }

    public byte getWiFiOnEndHour() {
        return mWiFiOnEndHour;
    }

    public byte getWiFiOnStartHour() {
        return mWiFiOnStartHour;
    }

    public boolean isWiFiOffEnable() {
        return mWiFiOffEnable;
    }

    public boolean isWiFiOnEnable() {
        return mWiFiOnEnable;
    }

    public void setWiFiOffEnable(boolean WiFiOffEnable) {
        mWiFiOffEnable = WiFiOffEnable;
    }

    /**
     * The setters store the given byte as it is, and nothing here checks that an hour lies in 0 to
     * 23 or that start comes before end.
     */
    public void setWiFiOffEndHour(byte WiFiOffEndHour) {
        mWiFiOffEndHour = WiFiOffEndHour;
    }

    public void setWiFiOffStartHour(byte WiFiOffStartHour) {
        mWiFiOffStartHour = WiFiOffStartHour;
    }

    public void setWiFiOnEnable(boolean WiFiOnEnable) {
        mWiFiOnEnable = WiFiOnEnable;
    }

    public void setWiFiOnEndHour(byte WiFiOnEndHour) {
        mWiFiOnEndHour = WiFiOnEndHour;
    }

    public void setWiFiOnStartHour(byte WiFiOnStartHour) {
        mWiFiOnStartHour = WiFiOnStartHour;
    }
}
