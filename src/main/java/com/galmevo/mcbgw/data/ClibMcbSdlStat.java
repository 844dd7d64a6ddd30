/*
 * Holds a device's SDL support flags, home id, master or slave role and time-sync flag; all are
 * primitives, so the shallow clone yields an independent copy.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbSdlStat implements Cloneable {
    /**
     * Values for mStat; getStat returns the raw byte, so any other value passes through unchecked.
     */
    public static final byte STAT_SLAVE = 0x0;
    public static final byte STAT_MASTER = 0x1;

    public static String[] memberSequence() {
        return new String[] { "mSupportSDL", "mSupportMaster", "mHomeId", "mStat", "mIsSyncTime" };
    }

    @Override
    protected ClibMcbSdlStat clone() throws CloneNotSupportedException {
        return (ClibMcbSdlStat) super.clone();
    }

    public boolean mSupportSDL;
    public boolean mSupportMaster;
    public int mHomeId;
    public byte mStat;
    public boolean mIsSyncTime;

    public boolean isSupportSDL() {
        return mSupportSDL;
    }

    public boolean isSupportMaster() {
        return mSupportMaster;
    }

    public int getHomeId() {
        return mHomeId;
    }

    public byte getStat() {
        return mStat;
    }

    public boolean isSyncTime() {
        return mIsSyncTime;
    }

}
