/*
 * Models one executed device of a linkage rule, adding breaker groups and a line-count limit to
 * LnkgRuleDev, with fastjson mapping them to the key names declared here. Groups are kept per
 * gateway SN: addMcbGroup either merges a group ID into the entry for an existing SN or appends a
 * new entry. The group getter turns an empty list into null, so that key is left out of the JSON.
 * checkJson runs one shared static checker, whose accepted keys are filled in its constructor.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LnkgRuleExecDev extends LnkgRuleDev {

    /** 断路器小漏保标识ID */
    private static final String SLF_DEVICE_ID = "single_line_fire";

    public static final String KEY_TRIGGER_RELATION = "trigger_relation";

    /**
     * One checker instance serves every checkJson call; its key set is filled once, when the class
     * loads.
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    static JsonCompatibleChecker.Result checkJson(JSONObject jsonObj, Set<String> compatibleKeys) {
        return sJsonChecker.check(jsonObj, compatibleKeys);
    }

    /** 断路器分组 */
    public static final String KEY_GROUP = "group";
    private ArrayList<LnkgRuleGroup> mMcbGroup;
    @JSONField(name = KEY_GROUP)
    public ArrayList<LnkgRuleGroup> getMcbGroup() {
        return mMcbGroup == null || mMcbGroup.isEmpty() ? null : mMcbGroup;
    }
    @JSONField(name = KEY_GROUP)
    public void setMcbGroup(ArrayList<LnkgRuleGroup> mcbGroups) {
        // Always starts from a fresh list, so later changes to the caller's list do not reach this
        // object; input that SysUtils.Arrays.isEmpty reports as empty leaves an empty list.
        mMcbGroup = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mcbGroups)) {
            mMcbGroup.addAll(mcbGroups);
        }
    }

    /**
     * 添加断路器分组
     *
     * @param mcbGwSn   断路器网关SN
     * @param groupId   分组ID
     */
    @JSONField(serialize = false)
    public void addMcbGroup(long mcbGwSn, int groupId) {
        if (mMcbGroup == null) {
            mMcbGroup = new ArrayList<>();
        }
        // Keeps at most one entry per gateway SN: adding (100, 3) then (100, 5) gives one entry
        // for 100 holding 3 and 5, while (200, 3) appends a second entry.
        boolean areadyExist = false;
        for (LnkgRuleGroup mcbGroup : mMcbGroup) {
            if (mcbGroup.getMcbGwSn() == mcbGwSn) {
                areadyExist = true;
                mcbGroup.addGroupId(groupId);
                break;
            }
        }
        if (!areadyExist) {
            mMcbGroup.add(new LnkgRuleGroup(mcbGwSn, groupId));
        }
    }

    /** 小漏保回路总数 */
    public static final String KEY_SLF_LINE_MAX_COUNT = "line_count_max";
    private int mSlfLineCountMax;
    @JSONField(name = KEY_SLF_LINE_MAX_COUNT)
    public Integer getSlfLineCountMax() {
        // The setter stores any value, but the getter returns null unless the device ID matches
        // SLF_DEVICE_ID, so the limit is serialized only for that device.
        return isSlfDevice() ? mSlfLineCountMax : null;
    }
    @JSONField(name = KEY_SLF_LINE_MAX_COUNT)
    public void setSlfLineCountMax(int lineCountMax) {
        mSlfLineCountMax = lineCountMax;
    }

    /**
     * 是否是小漏保
     *
     * @return true说明是小漏保
     */
    @JSONField(serialize = false)
    public boolean isSlfDevice() {
        return SLF_DEVICE_ID.equals(getDevId());
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            // LnkgSceneRule's checker uses this same key list to validate each element of its
            // "then" array.
            Collections.addAll(mKeys, "device", "configs", "sn", KEY_GROUP,
                    KEY_SLF_LINE_MAX_COUNT, KEY_TRIGGER_RELATION);
        }
    }
}
