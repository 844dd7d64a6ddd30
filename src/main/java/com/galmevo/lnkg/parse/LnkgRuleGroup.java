/*
 * Pairs one breaker gateway SN with the group IDs bound to it, mapped by fastjson to gwsn and gid.
 * addGroupId keeps the IDs unique and removeGroupId deletes them by value. The varargs constructor
 * creates the list only when at least one ID is given; with no IDs the list stays null, and
 * containGroupId and hasGroupId treat that as empty.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.CloneUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class LnkgRuleGroup implements Serializable {

    static final long serialVersionUID = CloneUtil.serialVersionUID();

    /** 断路器网关SN */
    public static final String KEY_GW_SN = "gwsn";
    private long mMcbGwSn;
    @JSONField(name = KEY_GW_SN)
    public Long getMcbGwSn() {
        return mMcbGwSn;
    }
    @JSONField(name = KEY_GW_SN)
    public void setMcbGwSn(Long mcbGwSn) {
        mMcbGwSn = mcbGwSn;
    }

    /** 断路器分组ID */
    public static final String KEY_GROUP_ID = "gid";
    private ArrayList<Integer> mGroupId;
    @JSONField(name = KEY_GROUP_ID)
    public ArrayList<Integer> getGroupId() {
        return mGroupId;
    }
    @JSONField(name = KEY_GROUP_ID)
    public void setGroupId(ArrayList<Integer> groupIds) {
        // Copies into a new list rather than sharing the caller's; duplicates in the input are
        // kept, because only addGroupId checks for them.
        mGroupId = new ArrayList<>();
        mGroupId.addAll(groupIds);
    }

    /**
     * 是否包含某个分组
     *
     * @param groupId
     * @return true说明包含
     */
    @JSONField(serialize = false)
    public boolean containGroupId(int groupId) {
        return mGroupId != null && mGroupId.contains(groupId);
    }

    /**
     * 是否包含分组
     *
     * @return true说明包含分组
     */
    @JSONField(serialize = false)
    public boolean hasGroupId() {
        return mGroupId != null && mGroupId.size() > 0;
    }

    /**
     * 添加分组id
     *
     * @param groupId
     */
    @JSONField(serialize = false)
    public void addGroupId(int groupId) {
        if (mGroupId == null) {
            mGroupId = new ArrayList<>();
        }
        // Skipping an ID that is already present keeps IDs unique when added here, e.g. adding 3
        // to [3, 5] leaves [3, 5].
        if (!mGroupId.contains(groupId)) {
            mGroupId.add(groupId);
        }
    }

    /**
     * 移除分组id
     *
     * @param groupId
     */
    @JSONField(serialize = false)
    public void removeGroupId(int groupId) {
        if (mGroupId != null) {
            // The cast picks remove(Object), which deletes the matching value; passing the int
            // directly would call remove(int index) and delete by position instead.
            mGroupId.remove((Integer) groupId);
        }
    }

    public LnkgRuleGroup() {}

    public LnkgRuleGroup(long sn, int... groupIds) {
        mMcbGwSn = sn;
        if (groupIds != null && groupIds.length > 0) {
            mGroupId = new ArrayList<>();
            mGroupId.addAll(SysUtils.Arrays.asList(groupIds));
        }
    }
}
