/*
 * Describes one device entry in a manifest. It holds the device id, display name, accepted
 * subtypes, per-subtype exttype lists and the list of supported config items. fastjson fills these
 * through the annotated setters; subtype and exttype accept either a scalar-or-array form or a
 * one- or two-level array form. isMyDev uses the subtype and exttype lists to decide whether a
 * ClibDevDigest matches this entry. The static checkJson validates raw JSON beforehand and prunes
 * support_config items whose own check fails.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.exception.LnkgManifestException;
import com.galmevo.wukit.data.ClibDevDigest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class LnkgManifestDevV1 implements LnkgDevFilter {
    public static final String KEY_DEVICE = "device";
    public static final String KEY_SHOW_NAME = "show_name";
    public static final String KEY_SUB_TYPE = "subtype";
    public static final String KEY_EXT_TYPE = "exttype";
    public static final String KEY_SUPPORT_CONFIG = "support_config";

    private static final int SUB_TYPE_ARRAY_DIMENTION_1 = 1;
    private static final int SUB_TYPE_ARRAY_DIMENTION_2 = 2;

    /**
     * A single instance is shared by every checkJson call; its only state is the key list filled
     * once in its constructor.
     */
    private static JsonChecker sJsonChecker = new JsonChecker();

    private String mDevId;              // 配置项支持的设备ID
    private String mName;               // 设备的名字（用于界面显示）
    /**
     * Row i of mExtTypes constrains the subtype at index i of this list.
     */
    private ArrayList<Integer> mSubTypes;
    private ArrayList<ArrayList<Integer>> mExtTypes;
    protected ArrayList<LnkgManifestCfgItemV1> mSupportCfgs;

    /**
     * Measures nesting depth by following only the first element at each level. For example,
     * [[1,2],[3]] gives 2, [] gives 1, [[]] gives 2, and a plain number or null gives 0.
     */
    public static int ArrayDimention(Object obj) {
        int count = 0;
        while (obj instanceof JSONArray) {
            ++count;
            JSONArray arr = (JSONArray) obj;
            if (arr.size() > 0) {
                obj = arr.get(0);
            } else {
                obj = null;
            }
        }
        return count;
    }

    static JsonCompatibleChecker.Result checkJson(JSONObject json) {
        return sJsonChecker.check(json, null);
    }

    @JSONField(serialize = false)
    LnkgManifestCfgItemV1 findCfg(String cfg) {
        if (mSupportCfgs == null) {
            return null;
        }
        for (LnkgManifestCfgItemV1 item : mSupportCfgs) {
            if (cfg.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    @JSONField(serialize = false)
    public String getDevId() { return mDevId; }
    @JSONField(serialize = false)
    String getName() { return mName; }
    @JSONField(serialize = false)
    public ArrayList<ArrayList<Integer>> getExtTypes() {
        if (mExtTypes == null) {
            return null;
        }
        // Deep copy of the rows; null rows are dropped, so row indexes in the copy can shift
        // relative to the subtypes.
        ArrayList<ArrayList<Integer>> mirror = new ArrayList<>();
        for (ArrayList<Integer> exttypes : mExtTypes) {
            if (exttypes != null) {
                ArrayList<Integer> exttypesMirror = new ArrayList<>();
                exttypesMirror.addAll(exttypes);
                mirror.add(exttypesMirror);
            }
        }
        return mirror;
    }
    @JSONField(serialize = false)
    public ArrayList<Integer> getSubTypes() {
        if (mSubTypes == null) {
            return null;
        }
        ArrayList<Integer> subtypes = new ArrayList<>();
        subtypes.addAll(mSubTypes);
        return subtypes;
    }

    @Override
    @JSONField(serialize = false)
    public boolean isMyDev(ClibDevDigest uDev) {
        // Without subtypes nothing matches, including when setSubTypes received neither an Integer
        // nor an array.
        if (mSubTypes == null || uDev == null) {
            return false;
        }

        // Only the first index whose subtype equals the device's subtype decides the result; later
        // duplicates are never consulted. Example: subtypes [3,5] and exttypes [[1,2]]. A device
        // with subtype 5 matches because no exttype row exists for index 1. A device with subtype
        // 3 and exttype 4 is rejected because row [1,2] lacks 4.
        for (int i = 0; i < mSubTypes.size(); ++i) {
            if (mSubTypes.get(i).intValue() == uDev.getSubtype()) {
                if (mExtTypes == null || mExtTypes.size() - 1 < i
                        || mExtTypes.get(i).contains(uDev.getExttype())) {
                    return true;
                }

                return false;
            }
        }

        return false;
    }

    @JSONField(name = KEY_DEVICE)
    public void setDevId(String devId) { this.mDevId = devId; }

    @JSONField(name = KEY_EXT_TYPE)
    public void setExtTypes(Object extTypes) {
        int dimention = ArrayDimention(extTypes);

        // Any shape other than one or two array levels, such as a bare number, aborts parsing with
        // LnkgManifestException.
        if (dimention != SUB_TYPE_ARRAY_DIMENTION_1 && dimention != SUB_TYPE_ARRAY_DIMENTION_2) {
            throw new LnkgManifestException("parse manifest device ext_type failed, array dimention = " + dimention);
        }

        if (dimention == SUB_TYPE_ARRAY_DIMENTION_1) {
            // A flat list becomes a single row, so it constrains only the subtype at index 0.
            mExtTypes = new ArrayList<>();

            ArrayList<Integer> exttypes = new ArrayList<>();
            mExtTypes.add(exttypes);

            JSONArray _extTypes = (JSONArray) extTypes;
            for (int i = 0; i < _extTypes.size(); ++i) {
                exttypes.add(_extTypes.getIntValue(i));
            }
        } else if (dimention == SUB_TYPE_ARRAY_DIMENTION_2) {
            mExtTypes = new ArrayList<>();

            // Each inner array becomes one row, matched by position to mSubTypes.
            JSONArray _extTypes = (JSONArray) extTypes;
            for (int i = 0; i < _extTypes.size(); ++i) {
                ArrayList<Integer> exttypes = new ArrayList<>();

                JSONArray _exttypes = _extTypes.getJSONArray(i);
                for (int j = 0; j < _exttypes.size(); ++j) {
                    exttypes.add(_exttypes.getIntValue(j));
                }

                mExtTypes.add(exttypes);
            }
        }
    }

    @JSONField(name = KEY_SHOW_NAME)
    public void setName(String name) { this.mName = name; }

    @JSONField(name = KEY_SUB_TYPE)
    public void setSubTypes(Object subTypes) {
        // A single integer and an array of integers are both normalised into a list.
        if (subTypes instanceof Integer) {
            mSubTypes = new ArrayList<>();
            mSubTypes.add((Integer) subTypes);
        } else if (subTypes instanceof JSONArray) {
            mSubTypes = new ArrayList<>();

            JSONArray _subtypes = (JSONArray) subTypes;
            for (int i = 0; i < _subtypes.size(); ++i) {
                mSubTypes.add(_subtypes.getIntValue(i));
            }
        }
    }

    @JSONField(name = KEY_SUPPORT_CONFIG)
    public void setSupportCfgs(JSONArray arr) {
        // Replaces any earlier list and converts each JSON object into LnkgManifestCfgItemV1
        // through fastjson.
        mSupportCfgs = new ArrayList<>();
        for (int i = 0; i < arr.size(); ++i) {
            JSONObject obj = arr.getJSONObject(i);
            mSupportCfgs.add(JSONObject.toJavaObject(obj, LnkgManifestCfgItemV1.class));
        }
    }

    private static class JsonChecker extends JsonCompatibleChecker {
        JsonChecker() {
            Collections.addAll(mKeys, KEY_DEVICE, KEY_SHOW_NAME, KEY_SUB_TYPE, KEY_EXT_TYPE, KEY_SUPPORT_CONFIG);
        }

        private Result discardUnknownItems(JSONArray items) {
            Result overallRet = Result.PERFECT;

            for (int i = 0; i < items.size(); ++i) {
                JSONObject item = items.getJSONObject(i);
                Result ret = LnkgManifestCfgItemV1.checkJson(item);
                if (ret == Result.FAILED) {
                    // 移除该项
                    items.remove(i--);
                    overallRet = Result.OK_BUT_PARTIAL_DISCARD;
                }
            }

            // Every item was discarded, or the array was empty; unlike the custom-cfgs checker,
            // the emptied array stays in the JSON.
            if (items.size() == 0) {
                return Result.FAILED;
            } else {
                return overallRet;
            }
        }

        @Override
        protected Result check(JSONObject json, Set<String> keys) {
            Result ret = super.check(json, keys);
            if (ret == Result.FAILED) {
                return Result.FAILED;
            }

            // Runs only after the base check has not failed; the outcome then depends solely on
            // pruning support_config.
            return discardUnknownItems(json.getJSONArray(KEY_SUPPORT_CONFIG));
        }
    }
}
