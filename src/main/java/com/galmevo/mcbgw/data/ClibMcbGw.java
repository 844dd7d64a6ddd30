/*
 * Carries a gateway's settings, feature flags, Wi-Fi state and nested lists of remotes, groups,
 * lamp remotes and type items, plus upgrade and virtual-remote data, as public fields. clone gives
 * the copy new arrays filled with cloned elements, while fields inside those elements follow each
 * element's own clone. getGroup(int) searches the group list by id, and the other getters return
 * stored fields as they are.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbGw implements Cloneable {

    public static final String DEFAULT_IP_ADDRESS = "0.0.0.0";

    /**
     * Codes for mWiFiState; nothing in this class checks them, and getWiFiState returns the raw
     * byte.
     */
    public static final byte STATE_WIFI_NO_CONFIG = 0;
    public static final byte STATE_WIFI_CONNECTED = 1;
    public static final byte STATE_WIFI_CONNECTING = 2;
    public static final byte STATE_WIFI_GETTING_IP = 3;
    public static final byte STATE_WIFI_UP_LINK_ERR = 4;
    public static final byte STATE_WIFI_CONNECT_FAIL = 5;

    /**
     * Each string matches a field below, in declaration order, so a renamed or added field needs
     * the same change here.
     */
    public static String[] memberSequence() {
        return new String[] { "mCompatLevel", "mChannel", "mUnionValid", "mUnionOnOff", "mSupportWiFiState", "mWiFiState", "mSupportDomainName", "mSupportUpgradeMacbee", "mSupportGwRc",
                            "mSearchRmts", "mGroup", "mUpgrade", "mLampRemote", "mVirtualRmt", "mTypeItems" };
    }

    @Override
    public ClibMcbGw clone() throws CloneNotSupportedException {
        // super.clone copies only primitives and references, so each array field is replaced by a
        // fresh array holding each element's clone; a null element in any of these arrays makes
        // clone throw NullPointerException.
        ClibMcbGw cloneObj = (ClibMcbGw) super.clone();
        cloneObj.mSearchRmts = (mSearchRmts != null) ? mSearchRmts.clone() : null;
        if (cloneObj.mSearchRmts != null) {
            for (int i = 0; i < mSearchRmts.length; ++i) {
                cloneObj.mSearchRmts[i] = mSearchRmts[i].clone();
            }
        }
        cloneObj.mGroup = (mGroup != null) ? mGroup.clone() : null;
        if (cloneObj.mGroup != null) {
            for (int i = 0; i < mGroup.length; ++i) {
                cloneObj.mGroup[i] = mGroup[i].clone();
            }
        }
        cloneObj.mLampRemote = (mLampRemote != null) ? mLampRemote.clone() : null;
        if (cloneObj.mLampRemote != null) {
            for (int i = 0; i < mLampRemote.length; ++i) {
                cloneObj.mLampRemote[i] = mLampRemote[i].clone();
            }
        }
        // Single objects get one clone call each and no loop; how deep the copy goes depends on
        // that class's clone.
        cloneObj.mUpgrade = (mUpgrade != null) ? mUpgrade.clone() : null;
        cloneObj.mVirtualRmt = (mVirtualRmt != null) ? mVirtualRmt.clone() : null;
        cloneObj.mTypeItems = (mTypeItems != null) ? mTypeItems.clone() : null;
        if (cloneObj.mTypeItems != null) {
            for (int i = 0; i < mTypeItems.length; ++i) {
                cloneObj.mTypeItems[i] = mTypeItems[i].clone();
            }
        }
        return cloneObj;
    }

    public short mCompatLevel;
    public short mChannel;
    public boolean mUnionValid;
    public boolean mUnionOnOff;
    public boolean mSupportWiFiState;
    public byte mWiFiState;
    public boolean mSupportDomainName;
    public boolean mSupportUpgradeMacbee; // 支持升级macbee设备
    public boolean mSupportGwRc; // 支持联动
    public ClibMcbSearchRmt[] mSearchRmts;
    public ClibMcbGwGroup[] mGroup;
    public ClibMcbGwUpgrade mUpgrade;
    public ClibLampRemote[] mLampRemote;
    public ClibGwVirtualRmt mVirtualRmt;
    public ClibMcbTypeItem[] mTypeItems;

    public short getCompatLevel() {
        return mCompatLevel;
    }

    public short getChannel() {
        return mChannel;
    }

    public boolean isUnionValid() {
        return mUnionValid;
    }

    public boolean isUnionOnOff() {
        return mUnionOnOff;
    }

    public boolean isSupportWiFiState() {
        return mSupportWiFiState;
    }

    public byte getWiFiState() {
        return mWiFiState;
    }

    public boolean isSupportDomainName() {
        return mSupportDomainName;
    }

    public boolean isSupportUpgradeMacbee() {
        return mSupportUpgradeMacbee;
    }

    /**
     * Returns the live array, not a copy, so writing into it changes this gateway.
     */
    public ClibMcbGwGroup[] getGroup() {
        return mGroup;
    }

    public ClibMcbGwUpgrade getUpgrade() {
        return mUpgrade;
    }

    public ClibGwVirtualRmt getVirtualRmt() {
        return mVirtualRmt;
    }

    public ClibLampRemote[] getLampRemote() {
        return mLampRemote;
    }

    /**
     * Linear search that returns null when mGroup is null or nothing matches. getId returns a
     * byte, which widens to int with its sign, so a group stored as 0x80 reads as -128 and is
     * found by getGroup(-128) but not getGroup(128).
     */
    public ClibMcbGwGroup getGroup(int groupId) {
        if (mGroup == null) {
            return null;
        }
        for (ClibMcbGwGroup group : mGroup) {
            if (group.getId() == groupId) {
                return group;
            }
        }
        return null;
    }
}
