/*
 * Describes one group by id, type, name, a queried flag and an array of slave serial numbers, with
 * getters and setters for all but the flag. clone copies the serial array, so the two groups never
 * share it.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbGwGroup implements Cloneable {
    /**
     * Values meant for mType; setType stores any byte without checking it against these.
     */
    public static final byte MCB_GPT_KNOWN = 0x00;
    public static final byte MCB_GPT_LAMP = 0x01;

    public static final int SF_MAX_GROUP_NUM = 31;
    
    public static String[] memberSequence() {
        return new String[] {"mId", "mType", "mName", "mQueryed", "mSlaveSn"};
    }

    @Override
    public ClibMcbGwGroup clone() throws CloneNotSupportedException {
        ClibMcbGwGroup cloneObj = (ClibMcbGwGroup) super.clone();
        cloneObj.mSlaveSn = (mSlaveSn != null) ? mSlaveSn.clone() : null;
        return cloneObj;
    }

    public byte mId;
    public byte mType;
    public String mName;
    public boolean mQueryed;
    public long[] mSlaveSn;

    public byte getId() {
        return mId;
    }

    public byte getType() {
        return mType;
    }

    public String getName() {
        return mName;
    }

    public long[] getSlaveSn() {
        return mSlaveSn;
    }


    public void setId(byte id) {
        this.mId = id;
    }

    public void setType(byte type) {
        this.mType = type;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Keeps the caller's array itself, so later writes to it show through this group.
     */
    public void setSlaveSn(long[] slaveSn) {
        this.mSlaveSn = slaveSn;
    }

}
