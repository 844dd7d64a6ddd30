/*
 * Parses and validates the first manifest format, which describes linkage devices and their
 * configuration items. parseManifest reads the text into a JSON tree and runs the shared static
 * checker over it. The checker rejects the whole document on an unknown top-level key or an unmet
 * minimum app version, and otherwise prunes config and device entries it cannot accept. Only then
 * is the pruned tree bound to this class through the JSONField setters, and the lookup methods
 * search the lists those setters built. getCategory instead reads categories from the
 * second-format manifest held in the shared memory cache, after renaming two old device ids.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class LnkgManifestV1 {
    /** 类别：不支持 */
    public static final int CATEGORY_INVALID = -1;
    /** 类别：安防 */
    public static final int CATEGORY_SECURITY = 0;
    /** 类别：环境 */
    public static final int CATEGORY_ENVIRONMENT = 1;
    /** 类别：定时 */
    public static final int CATEGORY_TIMER = 2;
    /** 类别：其他 */
    public static final int CATEGORY_OTHER = 3;

    private String mFileVersion;
    public static final String KEY_FILE_VERSION = "file_version";
    private String mMinVersion;
    public static final String KEY_MIN_VERSION  = "min_android_version";
    public static final String KEY_IOS_MIN_VERSION = "min_iphone_version";
    /**
     * Filled by setGlobalCfgs when the manifest is bound. The subclass overrides that setter to
     * store its own item type, and its casts depend on that.
     */
    protected ArrayList<LnkgManifestCfgItemV1> mGlobalCfgs;
    public static final String KEY_GLOBAL_CONFIG  = "global_config";
    /**
     * The subclass declares a constant with this name but a different value, which hides this one
     * inside it.
     */
    public static final String KEY_DEV_COMM_CONFIG = "dev_comm_ctrl_list";
    protected ArrayList<LnkgManifestCfgItemV1> mDevCommCfgs;
    protected ArrayList<LnkgManifestDevV1> mLnkgDevs;
    public static final String KEY_DEV_CONFIGS    = "dev_ctrl_list";
    /** V1 的震动感应版本 */
    private static final String V1_DEVICE_VIBRATE_MAGNETOMETER = "magnetometer_d2";
    /* V2 兼容版支持 start */
    /** V1 的悟空版本 */
    private static final String V1_DEVICE_EH_WUKONG = "eh_wukong";
    /** V2 磁力感应版号 */
    private static final String V2_DEVICE_MAGNETOMETER = "magnetometer";
    /** V2 悟空版号 */
    private static final String V2_WUKONG = "wukong";
    /* V2 兼容版支持 end */

    /**
     * 校验并解析json字符串成 LnkgManifestV1 数据
     * @param json json字符串
     * @return LnkgManifestV1 数据
     */
    public static LnkgManifestV1 parseManifest(String json) {
        try {
            // The checker edits this tree in place, so the binding below sees only the entries it
            // kept.
            JSONObject jobj = JSONObject.parseObject(json);
            if (sJsonChecker.check(jobj, null) == JsonCompatibleChecker.Result.FAILED) {
                Log.Community.e("check manifestV1 json failed!");
                return null;
            }
            return JSONObject.toJavaObject(jobj, LnkgManifestV1.class);
        } catch (Exception e) {
            Log.Community.e("parse manifest failed!");
        }
        return null;
    }

    /**
     * 一些设备是不需要展示图标等信息的,
     * 包括定时器设备,全局设置这种不应该出现在图标列表里的设备
     * @param devId 设备 id
     * @return true - 定时器设备,全局设置
     */
    public static boolean isFakeDev(String devId) {
        return isGlobalDev(devId) || isTimerDev(devId);
    }

    /**
     * @param devId 设备 id
     * @return true - 全局设置
     */
    public static boolean isGlobalDev(String devId) {
        String gloDevName = "global_config";

        // devId must not be null, since equals is called on it. The literal is the same text as
        // KEY_GLOBAL_CONFIG.
        return devId.equals(gloDevName);
    }

    /**
     * @param devId 设备 id
     * @return true - 定时器设备
     */
    public static boolean isTimerDev(String devId) {
        // The same id is what the subclass looks up to find the timer device.
        String timerDevName = "link_server";

        return devId.equals(timerDevName);
    }

    /**
     * Returns CATEGORY_INVALID when no second-format manifest is cached or when it has no device
     * with the id. For example, "magnetometer_d2" is looked up there as "magnetometer".
     */
    static int getCategory(String devId) {
        LnkgManifestV2 v2 = LnkgShareData.sLnkgMemCache.getManifestV2();

        // 返回不支持类别
        if (v2 == null) {
            return CATEGORY_INVALID;
        }

        // 兼容 V1 的感应版和 V2 的磁力感应版号
        if (devId.equals(V1_DEVICE_VIBRATE_MAGNETOMETER)) {
            devId = V2_DEVICE_MAGNETOMETER;
        } else if (devId.equals(V1_DEVICE_EH_WUKONG)) {
            // 兼容 V1 的悟空版本到 V2 的悟空版号
            devId = V2_WUKONG;
        }

        LnkgManifestDevV2 dev = v2.findLnkgDev(devId);
        if (dev == null) {
            // 返回不支持类别
            return CATEGORY_INVALID;
        }
        return dev.getCategory();
    }

    /** 检测版本兼容的 Json 检查器 */
    private static JsonChecker sJsonChecker = new JsonChecker();

    private static class JsonChecker extends JsonCompatibleChecker {

        JsonChecker() {
            // Registers the six top-level keys of this format in the inherited mKeys collection.
            Collections.addAll(mKeys, KEY_FILE_VERSION, KEY_MIN_VERSION, KEY_IOS_MIN_VERSION,
                    KEY_GLOBAL_CONFIG, KEY_DEV_COMM_CONFIG, KEY_DEV_CONFIGS);
        }

        /**
         * A manifest without min_android_version is rejected. The minimum is compared by numeric
         * parts against the running app's version name, and passes when it is at or below it.
         */
        private boolean checkAppVersion(JSONObject jobj) {
            String minVersion = jobj.getString(KEY_MIN_VERSION);
            if (minVersion == null) {
                return false;
            }
            String curVersion = BsLogicUtils.Apk.getAppVersionName();
            return compareVersion(minVersion, curVersion) <= 0;
        }

        /**
         * 该检查对于 global_config dev_comm_ctrl_list 都适用
         * @param item 配置项
         * @return 全部被丢弃时返回 FAILED
         */
        private JsonCompatibleChecker.Result discardUnknownItems(JSONArray item) {
            // An absent array counts as PERFECT, because there is nothing to prune.
            if (item == null) {
                return JsonCompatibleChecker.Result.PERFECT;
            }
            JsonCompatibleChecker.Result best = JsonCompatibleChecker.Result.PERFECT;

            for (int i =0; i < item.size(); ++i) {
                JSONObject itemObj = item.getJSONObject(i);
                // A config item stays only when its own check is PERFECT; any lesser result drops
                // it.
                if (LnkgManifestCfgItemV1.checkJson(itemObj) != JsonCompatibleChecker.Result.PERFECT) {
                    // Stepping i back re-examines the slot the next element shifted into. For
                    // example, with items [a, b, c] and b rejected, i goes back to 1, which now
                    // holds c.
                    item.remove(i--);
                    best = JsonCompatibleChecker.Result.OK_BUT_PARTIAL_DISCARD;
                }
            }

            // Both an array emptied by pruning and one that arrived empty give FAILED, and the
            // caller then removes the key.
            if (item.size() == 0) {
                return JsonCompatibleChecker.Result.FAILED;
            }

            return best;
        }

        /**
         * Unlike config items, a device is dropped only when its check is FAILED. This method
         * never returns FAILED itself, so an emptied device array stays in the tree.
         */
        private JsonCompatibleChecker.Result checkDevice(JSONObject rootObj) {
            JSONArray devArray = rootObj.getJSONArray(KEY_DEV_CONFIGS);
            if (devArray == null) {
                return JsonCompatibleChecker.Result.PERFECT;
            }
            JsonCompatibleChecker.Result best = JsonCompatibleChecker.Result.PERFECT;
            for (int i = 0; i < devArray.size(); ++i) {
                JSONObject devObj = devArray.getJSONObject(i);
                if (LnkgManifestDevV1.checkJson(devObj) == JsonCompatibleChecker.Result.FAILED) {
                    devArray.remove(i--);
                    best = JsonCompatibleChecker.Result.OK_BUT_PARTIAL_DISCARD;
                }
            }

            return best;
        }

        @Override
        protected JsonCompatibleChecker.Result check(JSONObject rootObj, Set<String> compatibleKeys) {
            // The order matters: whole-document rejections come first, and pruning, which changes
            // rootObj, runs only on a document that will be bound.
            if (hasUnknownKey(rootObj, null)) {
                return JsonCompatibleChecker.Result.FAILED;
            }

            if (!checkAppVersion(rootObj)) {
                return JsonCompatibleChecker.Result.FAILED;
            }

            JsonCompatibleChecker.Result globalResult = discardUnknownItems(rootObj.getJSONArray(KEY_GLOBAL_CONFIG));
            if (globalResult == JsonCompatibleChecker.Result.FAILED) {
                // With the key gone, fastjson never calls setGlobalCfgs, so mGlobalCfgs stays null
                // and the lookups return null.
                rootObj.remove(KEY_GLOBAL_CONFIG);
            }

            JsonCompatibleChecker.Result commResult = discardUnknownItems(rootObj.getJSONArray(KEY_DEV_COMM_CONFIG));
            if (commResult == JsonCompatibleChecker.Result.FAILED) {
                rootObj.remove(KEY_DEV_COMM_CONFIG);
            }

            JsonCompatibleChecker.Result devResult = checkDevice(rootObj);
            return JsonCompatibleChecker.mergeResult(globalResult, commResult, devResult);
        }
    }

    @JSONField(serialize = false)
    public List<LnkgManifestDevV1> getLnkgDevs() {
        // Null means the device key was never bound. The result is a new list holding the same
        // device objects, so reordering it leaves mLnkgDevs unchanged.
        if (mLnkgDevs == null) {
            return null;
        }

        List<LnkgManifestDevV1> res = new ArrayList<>();
        res.addAll(mLnkgDevs);

        return res;
    }

    @JSONField(serialize = false)
    public LnkgManifestDevV1 findLnkgDev(String devId) {
        // Linear search; the first device whose id equals devId wins.
        if (devId == null || mLnkgDevs == null) {
            return null;
        }
        for (LnkgManifestDevV1 dev : mLnkgDevs) {
            if (devId.equals(dev.getDevId())) {
                return dev;
            }
        }
        return null;
    }

    @JSONField(name = KEY_FILE_VERSION)
    public void setFileVersion(String version) {
        mFileVersion = version;
    }

    @JSONField(name = KEY_MIN_VERSION)
    public void setMinVersion(String version) {
        mMinVersion = version;
    }

    @JSONField(name = KEY_GLOBAL_CONFIG)
    public void setGlobalCfgs(JSONArray cfgs) {
        // fastjson calls this during toJavaObject. Each element is bound here so that this method
        // picks the item class, and the list is replaced rather than appended to.
        mGlobalCfgs = new ArrayList<>();
        for (int i = 0; i < cfgs.size(); i++) {
            JSONObject cfgObj = cfgs.getJSONObject(i);
            LnkgManifestCfgItemV1 cfg = JSONObject.toJavaObject(cfgObj,LnkgManifestCfgItemV1.class);
            mGlobalCfgs.add(cfg);
        }
    }

    @JSONField(name = KEY_DEV_COMM_CONFIG)
    public void setDevCommCfgs(JSONArray cfgs) {
        mDevCommCfgs = new ArrayList<>();
        for (int i = 0; i < cfgs.size(); i++) {
            JSONObject cfgObj = cfgs.getJSONObject(i);
            LnkgManifestCfgItemV1 cfg = JSONObject.toJavaObject(cfgObj,LnkgManifestCfgItemV1.class);
            mDevCommCfgs.add(cfg);
        }
    }

    @JSONField(name = KEY_DEV_CONFIGS)
    public void setLnkgDevs(JSONArray devs) {
        mLnkgDevs = new ArrayList<>();
        for (int i = 0; i < devs.size(); i++) {
            JSONObject devObj = devs.getJSONObject(i);
            LnkgManifestDevV1 dev = JSONObject.toJavaObject(devObj,LnkgManifestDevV1.class);
            mLnkgDevs.add(dev);
        }
    }

    @JSONField(serialize = false)
    protected LnkgManifestCfgItemV1 findCfgInGlobal(String cfgId) {
        // cfgId must not be null. The first item whose name matches is returned, or null when the
        // list is unbound or has no match.
        if (mGlobalCfgs == null) {
            return null;
        }
        for (LnkgManifestCfgItemV1 cfg : mGlobalCfgs) {
            if (cfgId.equals(cfg.getName())) {
                return cfg;
            }
        }
        return null;
    }

    @JSONField(serialize = false)
    protected LnkgManifestCfgItemV1 findCfgInComm(String cfgId) {
        // Same search as findCfgInGlobal, over the device-common list.
        if (mDevCommCfgs == null) {
            return null;
        }

        for (LnkgManifestCfgItemV1 cfg : mDevCommCfgs) {
            if (cfgId.equals(cfg.getName())) {
                return cfg;
            }
        }

        return null;
    }
}
