/*
 * Holds one entry of the community list that getCmntyList returns: name, handle, community id and
 * a new-member flag. Name, handle and flag can be changed after construction, but the id stays
 * fixed.
 */
package com.galmevo.community.api;

public class CmntyUiInfo {
    private String mName;
    private int mHandle;
    /** 此处指安防圈 ID，非安防圈句柄 */
    private int mId;
    private boolean mNewMember;

    public CmntyUiInfo(String name, int handle, int id, boolean newMember) {
        this.mName = name;
        this.mHandle = handle;
        this.mId = id;
        this.mNewMember = newMember;
    }

    public String getName() {
        return mName;
    }

    public int getId() {
        return mId;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public void setNewMember(boolean newMember) {
        mNewMember = newMember;
    }

    public int getHandle() {
        return mHandle;
    }

    public void setHandle(int handle) {
        this.mHandle = handle;
    }

    public boolean hasNewMember() {
        return mNewMember;
    }
}
