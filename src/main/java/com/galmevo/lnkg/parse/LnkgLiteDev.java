/*
 * Models one device entry of a lite template, filled by fastjson from the device, config_items and
 * extra_type keys. Before binding, checkJson validates the raw object: unknown keys fail, and each
 * config_items element must pass LnkgLiteCfgItem.checkJson. After binding, mergeManifestInfo must
 * be called with the manifest. It copies the device's name, sub types and ext types from the
 * manifest and then merges each config item in turn. Getters are kept out of serialization, so the
 * JSON keys only feed the setters.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.exception.LnkgTemplateException;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LnkgLiteDev implements Serializable {
    public static final String KEY_CONFIG_ITEMS = "config_items";
    public static final String KEY_DEVICE = "device";
    private static final String KEY_EXTRA_TYPE = "extra_type";

    private ArrayList<LnkgLiteCfgItem> mConfigItems;
    private String mDevice;
    private ArrayList<Integer> mExtraType;

    //region merge info
    private String mName;
    /**
     * Filled only by mergeManifestInfo from the matching manifest device, like the name above and
     * the ext types below; these stay null until that merge runs.
     */
    private ArrayList<Integer> mSubTypes;
    private ArrayList<ArrayList<Integer>> mExtTypes;
    //endregion

    @JSONField(serialize = false)
    public ArrayList<LnkgLiteCfgItem> getConfigItems() {
        return mConfigItems;
    }

    @JSONField(serialize = false)
    public String getDevice() {
        return mDevice;
    }

    @JSONField(serialize = false)
    public ArrayList<Integer> getExtraType() {
        return mExtraType;
    }

    @JSONField(serialize = false)
    void mergeManifestInfo(LnkgManifestV2 manifestV2) throws LnkgTemplateException {
        // The lookup uses the device key read from JSON. A device the manifest lacks aborts the
        // whole merge with LnkgTemplateException.
        LnkgManifestDevV2 findDev = manifestV2.findLnkgDev(mDevice);
        if (findDev == null) throw new LnkgTemplateException("cannot find device in manifest , name = " + mDevice);

        mName = findDev.getName();
        mSubTypes = findDev.getSubTypes();
        mExtTypes = findDev.getExtTypes();

        // Config items are optional, so a null or empty list skips the nested merge.
        if (!SysUtils.Arrays.isEmpty(mConfigItems)) {
            for (LnkgLiteCfgItem item : mConfigItems) {
                item.mergeManifestInfo(manifestV2);
            }
        }
    }

    @JSONField(name = KEY_CONFIG_ITEMS)
    public void setConfigItems(ArrayList<LnkgLiteCfgItem> items) {
        mConfigItems = items;
    }

    @JSONField(name = KEY_DEVICE)
    public void setDevice(String device) {
        mDevice = device;
    }

    @JSONField(name = KEY_EXTRA_TYPE)
    public void setExtraType(ArrayList<Integer> extraType) {
        mExtraType = extraType;
    }

    //region json check
    //region lite json checker
    private static JsonChecker sJsonChecker = new JsonChecker();

    /**
     * 检查json值
     */
    static JsonCompatibleChecker.Result checkJson(JSONObject json, Set<String> ignoreKeySet) {
        return sJsonChecker.check(json, ignoreKeySet);
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            // Accepted top-level keys for a device entry. A key outside these and the ignore set
            // makes check fail.
            Collections.addAll(mKeys, KEY_EXTRA_TYPE, KEY_DEVICE, KEY_CONFIG_ITEMS);
        }

        private Result checkConfigItems(JSONArray arr, Set<String> ignoreKeySet) {
            // An absent config_items array counts as valid.
            if (arr == null) return Result.PERFECT;
            for (int idx = 0; idx < arr.size(); idx++) {
                JSONObject json = arr.getJSONObject(idx);
                Result result = LnkgLiteCfgItem.checkJson(json, ignoreKeySet);
                // The first element that is not PERFECT, a partial-discard result included, fails
                // the whole device and ends the loop.
                if (result != Result.PERFECT) return Result.FAILED;
            }
            return Result.PERFECT;
        }

        @Override
        protected Result check(JSONObject json, Set<String> ignoreKeySet) {
            if (hasUnknownKey(json, ignoreKeySet)) return Result.FAILED;
            if (checkConfigItems(json.getJSONArray(KEY_CONFIG_ITEMS), ignoreKeySet) != Result.PERFECT) {return Result.FAILED;}
            return Result.PERFECT;
        }
    }
    //endregion
    //endregion
}
