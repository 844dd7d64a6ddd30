/*
 * Holds one device entry of a linkage template as read from JSON: its device id, select type,
 * fixed configs and user-editable configs. mergeManifestInfo fills these in from a manifest. For
 * non-global devices it also fills in the display name and the subtype and ext-type lists. isMyDev
 * relies on those lists, so it returns false until a merge has run. The chosen serials mix plain
 * Long values with LnkgMcbSn master/slave groups, and the add, contain, remove and copy methods
 * keep that mixed form. copyRuleExecInfo and copyRuleTrigInfo copy serials, user config values and
 * rule groups from an existing rule device onto this template.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.exception.LnkgTemplateException;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Description: Json解析类
 */
public class LnkgTemplateDev implements LnkgDevFilter, Serializable {
    public final static String KEY_DEVICE = "device";
    public final static String KEY_FIXED_CONFIG = "fixed_config";
    public final static String KEY_USER_CONFIG = "for_user_config";
    public final static String KEY_SELECT_TYPE = "select_type";
    public final static String KEY_TIMER_DEV = "link_server";

    private static final String DEVICE_ID_LAMP = "rflamp";
    private static final String DEVICE_ID_BELT = "rflamp_belt";
    private static final int SELECT_TYPE_SINGLE = 1;
    private static final int SELECT_TYPE_MULTI = 2;
    /**
     * One shared checker instance serves every checkJson call; it carries no per-call state beyond
     * its fixed key set.
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    private Integer mSelectedType;
    private String mDevId;
    private ArrayList<LnkgCfgItemBase> mFixedConfigs;
    private ArrayList<LnkgCfgItemBase> mUserConfigs;
    /** 根据devid 从manifest中获取 */
    private String mName;

    /**
     * Each entry is either a Long serial for a plain device or an LnkgMcbSn holding a master
     * serial with its slave serials.
     */
    private ArrayList<Object> mDevSns;
    private ArrayList<LnkgRuleGroup> mMcbGroup;
    private ArrayList<Integer> mSubTypes;
    /**
     * Matched to mSubTypes by index: the list at index i holds the ext types accepted for the
     * subtype at index i.
     */
    private ArrayList<ArrayList<Integer>> mExtTypes;

    static JsonCompatibleChecker.Result checkJson(JSONObject json) {
        return sJsonChecker.check(json, null);
    }

    public LnkgTemplateDev() {}

    /**
     * Lists are deep-copied through serialization, so the new object shares no config, serial or
     * group objects with src. Strings and the Integer are immutable, so they are copied by
     * reference.
     */
    public LnkgTemplateDev(LnkgTemplateDev src) {
        this.mDevId = src.mDevId;
        this.mSelectedType = src.mSelectedType;
        this.mName = src.mName;
        if (src.mUserConfigs != null) {
            this.mUserConfigs = SysUtils.Clone.serializeDeepCopy(src.mUserConfigs);
        }
        if (src.mFixedConfigs != null) {
            this.mFixedConfigs = SysUtils.Clone.serializeDeepCopy(src.mFixedConfigs);
        }
        if (src.mDevSns != null) {
            this.mDevSns = SysUtils.Clone.serializeDeepCopy(src.mDevSns);
        }
        if (src.mMcbGroup != null) {
            this.mMcbGroup = SysUtils.Clone.serializeDeepCopy(src.mMcbGroup);
        }
        if (src.mSubTypes != null) {
            this.mSubTypes = SysUtils.Clone.serializeDeepCopy(src.mSubTypes);
        }
        if (src.mExtTypes != null) {
            this.mExtTypes = SysUtils.Clone.serializeDeepCopy(src.mExtTypes);
        }
    }

    public static boolean isSupportGroupDeviceId(String deviceId) {
        return DEVICE_ID_LAMP.equals(deviceId) || DEVICE_ID_BELT.equals(deviceId);
    }

    @JSONField(name = "device")
    public void setDevId(String devId) {
        mDevId = devId;
    }

    @JSONField(serialize = false)
    public void addDevSn(long sn, long subSn) {
        if (mDevSns == null) {
            mDevSns = new ArrayList<>();
        }

        // A subSn of zero marks a plain device. contains boxes sn to Long, so a duplicate serial
        // is ignored.
        if (subSn == 0) {
            if (!mDevSns.contains(sn)) {
                mDevSns.add(sn);
            }
            return;
        }

        // Slaves are appended to the first group whose master matches; otherwise a new group is
        // created. For example, addDevSn(5,0) then addDevSn(5,7) leaves [5L, {master 5, slave 7}],
        // because a Long entry is never treated as a group.
        for (Object item : mDevSns) {
            if (item instanceof LnkgMcbSn) {
                LnkgMcbSn mcbSn = (LnkgMcbSn) item;
                if (mcbSn.getMasterSn() == sn) {
                    mcbSn.addSlaveSn(subSn);
                    return;
                }
            }
        }

        LnkgMcbSn mcbSn = new LnkgMcbSn();
        mcbSn.setMasterSn(sn);
        mcbSn.addSlaveSn(subSn);
        mDevSns.add(mcbSn);
    }

    @JSONField(serialize = false)
    public boolean containSn(long sn, long subSn) {
        if (mDevSns != null) {
            for (Object item : mDevSns) {
                if (subSn == 0) {
                    // With subSn zero only Long entries are compared; groups are ignored even if
                    // their master equals sn.
                    if (item instanceof Long && sn == (Long) item) {
                        return true;
                    }
                } else {
                    if (item instanceof LnkgMcbSn) {
                        if (((LnkgMcbSn) item).containSn(sn, subSn)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The serials and user config values are taken first, then the rule groups are deep-copied.
     * The delay is written only when the source delay is positive and this template has a config
     * named "delay"; otherwise the template's own delay value is kept.
     */
    void copyRuleExecInfo(LnkgTemplateRuleExecDev src) {
        copyRuleSn(src);
        copyRuleCfgVaule(src);
        List<LnkgRuleGroup> srcMcbGroups = src.getRuleGroup();
        if (srcMcbGroups != null) {
            // Existing groups are replaced only when the source has a group list; a null list
            // leaves the current groups in place.
            this.mMcbGroup = new ArrayList<>();
            for (LnkgRuleGroup group : srcMcbGroups) {
                mMcbGroup.add(SysUtils.Clone.serializeDeepCopy(group));
            }
        }
        if (src.getDelay() > 0) {
            LnkgCfgItemBase delayItem = findCfgItem("delay");
            if (delayItem != null) {
                delayItem.setIntValue(src.getDelay());
            }
        }
    }

    @JSONField(serialize = false)
    void copyRuleTrigInfo(LnkgTemplateRuleTrigDev src) {
        copyRuleSn(src);
        copyRuleCfgVaule(src);
        // Same as the exec path, but with no delay handling.
        List<LnkgRuleGroup> srcMcbGroups = src.getRuleGroup();
        if (srcMcbGroups != null) {
            this.mMcbGroup = new ArrayList<>();
            for (LnkgRuleGroup group : srcMcbGroups) {
                mMcbGroup.add(SysUtils.Clone.serializeDeepCopy(group));
            }
        }
    }

    /**
     * Values are applied only to configs this template already has, matched by name; source items
     * with other names are dropped.
     */
    private void copyRuleCfgVaule(LnkgTemplateDev src) {
        ArrayList<LnkgCfgItemBase> configs = src.mUserConfigs;
        if (configs != null) {
            for (LnkgCfgItemBase refCfg : configs) {
                LnkgCfgItemBase cfg = findCfgItem(refCfg.getName());
                if (cfg != null) {
                    cfg.replaceSetValue(refCfg);
                }
            }
        }
    }

    /**
     * Long entries are added as they are, since they are immutable, while groups are deep-copied.
     * Entries of any other type are dropped. A null source list leaves this object's serials
     * unchanged.
     */
    private void copyRuleSn(LnkgTemplateDev src) {
        List<Object> sns = src.getSn();
        if (sns != null) {
            this.mDevSns = new ArrayList<>(sns.size());
            for (int i = 0; i < sns.size(); i++) {
                Object object = sns.get(i);
                if (object instanceof Long) {
                    this.mDevSns.add(object);
                } else if (object instanceof LnkgMcbSn) {
                    LnkgMcbSn mcbSn = (LnkgMcbSn) object;
                    this.mDevSns.add(SysUtils.Clone.serializeDeepCopy(mcbSn));
                }
            }
        }
    }

    @JSONField(name = "fixed_config")
    public void setFixedConfigs(ArrayList<LnkgCfgItemBase> fixedConfigs) {
        // A fresh list holds the given items, so later changes to the caller's list do not reach
        // this object.
        mFixedConfigs = new ArrayList<>();
        mFixedConfigs.addAll(fixedConfigs);
    }

    @JSONField(name = "for_user_config")
    public void setUserConfigs(ArrayList<LnkgCfgItemBase> userConfigs) {
        mUserConfigs = new ArrayList<>();
        mUserConfigs.addAll(userConfigs);
    }

    @JSONField(name = "select_type")
    public void setSelectType(Integer selectType) {
        mSelectedType = selectType;
    }

    @JSONField(serialize = false)
    public void setRuleGroup(ArrayList<LnkgRuleGroup> mcbGroup) {
        mMcbGroup = new ArrayList<>();
        mMcbGroup.addAll(mcbGroup);
    }

    @JSONField(serialize = false)
    public String getShowName() {
        return mName;
    }

    @JSONField(serialize = false)
    public Integer getSelectType() {
        return mSelectedType;
    }

    @JSONField(serialize = false)
    @Override
    public boolean isMyDev(ClibDevDigest digest) {
        // Before mergeManifestInfo fills mSubTypes, no digest matches.
        if (mSubTypes == null || digest == null) {
            return false;
        }

        // The first matching subtype decides the result. Example: subtypes [10,20] and ext types
        // [[1,2]]. A digest with subtype 20 and ext type 5 hits index 1, which has no ext list, so
        // the result is true. Subtype 10 with ext type 5 checks [1,2] and returns false.
        for (int i = 0; i < mSubTypes.size(); i++) {
            int subtype = mSubTypes.get(i);
            if (subtype == digest.getSubtype()) {
                return mExtTypes == null
                        || mExtTypes.size() - 1 < i
                        || mExtTypes.get(i).contains(digest.getExttype());
            }
        }
        return false;
    }

    @JSONField(serialize = false)
    public void removeDevSn(long sn, long subSn) {
        if (mDevSns == null) {
            return;
        }

        if (subSn == 0) {
            // A long cannot widen to int, so this boxes sn and calls remove(Object), removing the
            // Long entry rather than an index.
            mDevSns.remove(sn);
            return;
        }

        // Returning right after the removal keeps the for-each from iterating over the changed
        // list. A group whose last slave is removed is dropped entirely.
        for (Object object : mDevSns) {
            if (object instanceof LnkgMcbSn) {
                LnkgMcbSn mcbSn = (LnkgMcbSn) object;
                if (mcbSn.containSn(sn, subSn)) {
                    mcbSn.removeSlaveSn(subSn);
                    if (mcbSn.getSlaveNum() == 0) {
                        mDevSns.remove(object);
                    }
                    return;
                }
            }
        }
    }

    @JSONField(serialize = false)
    List<LnkgRuleGroup> getRuleGroup() {
        return mMcbGroup;
    }

    @JSONField(serialize = false)
    protected ArrayList<Object> getSn() {
        return mDevSns;
    }

    @JSONField(serialize = false)
    protected ArrayList<LnkgCfgItemBase> getFixedConfigs() {
        return mFixedConfigs;
    }

    @JSONField(serialize = false)
    protected ArrayList<LnkgCfgItemBase> getUserConfigs() {
        return mUserConfigs;
    }

    @JSONField(serialize = false)
    public String getDevId() {
        return mDevId;
    }

    /**
     * 合并设备信息
     */
    @JSONField(serialize = false)
    void mergeManifestInfo(LnkgManifestV1 manifest) throws LnkgTemplateException {
        // For a global device every config name must be in the manifest's global section, or a
        // LnkgTemplateException stops the merge. Items already replaced stay replaced. Name and
        // type lists are left unset on this path.
        if (LnkgManifestV1.isGlobalDev(mDevId)) {
            if (mFixedConfigs != null) {
                for (int i = 0; i < mFixedConfigs.size(); i++) {
                    LnkgCfgItemBase refItem = mFixedConfigs.get(i);
                    LnkgManifestCfgItemV1 globalCfgItem = manifest.findCfgInGlobal(refItem.getName());
                    if (globalCfgItem == null) {
                        throw new LnkgTemplateException("cannot find config in manifest globalconfig, name = " + refItem.getName());
                    }
                    // Fixed items are updated in place with the manifest's values.
                    refItem.replaceSetValue(globalCfgItem);
                }
            }

            if (mUserConfigs != null) {
                for (int i = 0; i < mUserConfigs.size(); i++) {
                    LnkgCfgItemBase refItem = mUserConfigs.get(i);
                    LnkgManifestCfgItemV1 globalCfgItem = manifest.findCfgInGlobal(refItem.getName());
                    if (globalCfgItem == null) {
                        throw new LnkgTemplateException("cannot find config in manifest globalconfig, name = " + refItem.getName());
                    }

                    // User items become a copy of the manifest item. Any value the template
                    // already set is laid back over the copy, so template values win over manifest
                    // defaults.
                    LnkgManifestCfgItemV1 newCfgItem = SysUtils.Clone.serializeDeepCopy(globalCfgItem);
                    if (refItem.getValue() != null) {
                        newCfgItem.replaceSetValue(refItem);
                    }

                    mUserConfigs.set(i, newCfgItem);
                }
            }
        } else {
            // 先获取设备的配置信息
            LnkgManifestDevV1 manifestDevice = manifest.findLnkgDev(mDevId);
            if (manifestDevice == null) {
                throw new LnkgTemplateException("cannot find device in manifest , name = " + mDevId);
            }
            mName = manifestDevice.getName();
            mSubTypes = manifestDevice.getSubTypes();
            mExtTypes = manifestDevice.getExtTypes();

            if (mFixedConfigs != null) {
                for (int i = 0; i < mFixedConfigs.size(); i++) {
                    LnkgCfgItemBase refItem = mFixedConfigs.get(i);
                    LnkgManifestCfgItemV1 globalCfgItem = manifestDevice.findCfg(refItem.getName());
                    if (globalCfgItem == null) {
                        globalCfgItem = manifest.findCfgInComm(refItem.getName());
                    }
                    if (globalCfgItem == null) {
                        throw new LnkgTemplateException("cannot find fix config in dev, name = " + refItem.getName());
                    }
                    refItem.replaceSetValue(globalCfgItem);
                }
            }

            if (mUserConfigs != null) {
                for (int i = 0; i < mUserConfigs.size(); i++) {
                    LnkgCfgItemBase refItem = mUserConfigs.get(i);
                    LnkgManifestCfgItemV1 newCfgItem = manifestDevice.findCfg(refItem.getName());
                    if (newCfgItem == null) {
                        newCfgItem = manifest.findCfgInComm(refItem.getName());
                    }
                    if (newCfgItem == null) {
                        throw new LnkgTemplateException("cannot find user config in dev " + mDevId +
                                ", cfg name = " + refItem.getName());
                    }

                    // The copy keeps replaceSetValue and later user edits from changing the
                    // manifest's shared item.
                    newCfgItem = SysUtils.Clone.serializeDeepCopy(newCfgItem);
                    if (refItem.getValue() != null) {
                        newCfgItem.replaceSetValue(refItem);
                    }
                    mUserConfigs.set(i, newCfgItem);
                }
            }
        }
    }

    @JSONField(serialize = false)
    protected LnkgCfgItemBase findCfgItem(String name) {
        if (mFixedConfigs != null) {
            for (LnkgCfgItemBase item : mFixedConfigs) {
                if (name.equals(item.getName())) {
                    return item;
                }
            }
        }

        if (mUserConfigs != null) {
            for (LnkgCfgItemBase item : mUserConfigs) {
                if (name.equals(item.getName())) {
                    return item;
                }
            }
        }

        return null;
    }

    @JSONField(serialize = false)
    boolean hasDeviceChoozen() {
        // True when at least one serial or at least one rule group is present.
        return !SysUtils.Arrays.isEmpty(mDevSns) || !SysUtils.Arrays.isEmpty(mMcbGroup);
    }

    @JSONField(serialize = false)
    void removeInvalidSn() {
        // Serials come from the native library, which reports devices that failed authentication.
        long[] invalidSn = Clib.jniGetAuthFailedDev();
        if (SysUtils.Arrays.isEmpty(invalidSn)) {
            return;
        }

        List<Long> invalidDevList = SysUtils.Arrays.asList(invalidSn);
        if (!SysUtils.Arrays.isEmpty(mDevSns)) {
            for (int i = 0; i < mDevSns.size(); i++) {
                Object value = mDevSns.get(i);
                // A group is removed when its master is invalid, or when removeInvalidSlave
                // returns true. A Long entry is removed when it is in the invalid list.
                if (value instanceof LnkgMcbSn) {
                    LnkgMcbSn mcbSn = (LnkgMcbSn) value;
                    if (!invalidDevList.contains(mcbSn.getMasterSn())) {
                        if (!mcbSn.removeInvalidSlave(invalidDevList)) {
                            continue;
                        }
                    }
                } else if (!invalidDevList.contains((Long) value)) {
                    continue;
                }

                // Stepping i back after a removal keeps the next entry from being skipped.
                // Example: [3L, 4L] with 3 invalid removes index 0, then checks 4 at index 0
                // again.
                mDevSns.remove(i);
                i--;
            }
        }
    }

    @JSONField(serialize = false)
    protected void doSetDevSn(JSONArray snArray) {
        // Integer values are widened to long, so every plain entry is a Long. An Integer would
        // never equal a Long in the contains and remove calls above.
        mDevSns = new ArrayList<>();
        for (int i = 0; i < snArray.size(); i++) {
            Object object = snArray.get(i);
            // Array elements that are neither Long, Integer nor JSONObject are skipped.
            if (object instanceof Long || object instanceof Integer) {
                mDevSns.add(((Number) object).longValue());
            } else if (object instanceof JSONObject) {
                // Object elements are converted by fastjson into master/slave groups.
                LnkgMcbSn value = JSONObject.toJavaObject((JSONObject) object, LnkgMcbSn.class);
                mDevSns.add(value);
            }
        }
    }

    /**
     * 检查json合法性
     */
    private static class JsonChecker extends JsonCompatibleChecker {

        /**
         * These four keys are the only ones accepted; anything else makes check fail unless it is
         * in ignoreKeys.
         */
        JsonChecker() {
            Collections.addAll(mKeys, KEY_DEVICE, KEY_SELECT_TYPE, KEY_USER_CONFIG, KEY_FIXED_CONFIG);
        }

        /**
         * A missing array passes, but a single config item that is not PERFECT fails the whole
         * array.
         */
        private Result checkCfgs(JSONArray array) {
            if (array == null) {
                return Result.PERFECT;
            }

            for (int i = 0; i < array.size(); i++) {
                if (LnkgCfgItemBase.check(array.getJSONObject(i), null) != Result.PERFECT) {
                    return Result.FAILED;
                }
            }
            return Result.PERFECT;
        }

        @Override
        protected Result check(JSONObject json, Set<String> ignoreKeys) {
            if (hasUnknownKey(json, ignoreKeys)) {
                return Result.FAILED;
            }

            if (checkCfgs(json.getJSONArray(LnkgTemplateDev.KEY_USER_CONFIG)) != Result.PERFECT) {
                return Result.FAILED;
            }

            if (checkCfgs(json.getJSONArray(LnkgTemplateDev.KEY_FIXED_CONFIG)) != Result.PERFECT) {
                return Result.FAILED;
            }

            return Result.PERFECT;
        }
    }
}
