/*
 * Holds one community's state as public fields, with getters and a deep clone. clone copies the
 * member, label and WiFi digest arrays element by element so the copy can be changed without
 * touching the source. hasMemberToApprove and getLabels read the member and label arrays.
 * memberSequence lists the field names in declaration order.
 */
package com.galmevo.community.data;

import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClibCmnty implements Cloneable {
    public int mHandle;
    public int mId;
    public boolean mIsOnline;
    public String mName;
    public String mShareCode;
    public boolean mNeedApproval;
    public ClibCmntyMember[] mMembers;
    public ClibCmntyHomeHis[] mHomeHis;
    public ClibCmntyLabel[] mLabels;
    public ClibDevDigest[] mWifiDevDigests;

    /**
     * Returns a new array on each call, naming the fields in the order they are declared; keep it
     * in step when a field is added or reordered.
     */
    public static String[] memberSequence() {
        return new String[] {
            "mHandle",
            "mId",
            "mIsOnline",
            "mName",
            "mShareCode",
            "mNeedApproval",
            "mMembers",
            "mHomeHis",
            "mLabels",
            "mWifiDevDigests",
        };
    }

    @Override
    public ClibCmnty clone() {
        // Stays null only if super.clone throws. If an element clone throws later, the partly
        // copied object is returned, and the slots not yet reached still share objects with this
        // one.
        ClibCmnty cmnty = null;
        try {
            cmnty = (ClibCmnty) super.clone();
            if (mMembers != null) {
                // Cloning the array alone would share the member objects, so each slot is replaced
                // with its own clone.
                cmnty.mMembers = mMembers.clone();
                for (int i = 0; i < mMembers.length; i++) {
                    cmnty.mMembers[i] = mMembers[i].clone();
                }
            }
            cmnty.mHomeHis = SysUtils.Arrays.copy(mHomeHis);
            if (mLabels != null) {
                cmnty.mLabels = mLabels.clone();
                for (int i = 0; i < mLabels.length; i++) {
                    cmnty.mLabels[i] = mLabels[i].clone();
                }
            }
            if (mWifiDevDigests != null) {
                cmnty.mWifiDevDigests = mWifiDevDigests.clone();
                for (int i = 0; i < mWifiDevDigests.length; i++) {
                    cmnty.mWifiDevDigests[i] = mWifiDevDigests[i].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone ClibCmnty fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return cmnty;
    }

    public int getHandle() {
        return mHandle;
    }

    public int getId() {
        return mId;
    }

    public boolean isOnline() {
        return mIsOnline;
    }

    public String getName() {
        return mName;
    }

    public String getShareCode() {
        return mShareCode;
    }

    public boolean hasMemberToApprove() {
        if (!SysUtils.Arrays.isEmpty(mMembers)) {
            for (ClibCmntyMember member : mMembers) {
                // mLevel is an int compared with the byte constant 0; with levels {1, 0, 2}, the
                // second member makes the result true.
                if (member.mLevel == ClibCmntyMember.LEVEL_NONE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取该小区所有的标签
     * @return 返回所有的标签列表
     */
    public List<ClibCmntyLabel> getLabels() {
        // A fresh list is built on each call, so adding or removing entries leaves mLabels alone,
        // though the label objects themselves are shared.
        List<ClibCmntyLabel> labels = new ArrayList<>();
        if (null == mLabels) {
            return labels;
        }
        Collections.addAll(labels, mLabels);
        return labels;
    }

    /**
     * 获取该小区的WiFi设备摘要列表
     * @return 返回WiFi设备摘要数组
     */
    public ClibDevDigest[] getWifiDevDigests() {
        // Returns the field itself, possibly null, so writes into the array change this community.
        return mWifiDevDigests;
    }
}
