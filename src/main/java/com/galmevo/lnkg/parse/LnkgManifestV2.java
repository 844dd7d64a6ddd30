/*
 * Handles the second manifest format. It reuses the first format's device and config lists but
 * binds their entries as second-version types, and adds device categories, extra then-actions,
 * compatibility keys and an icon resource location. parseManifest runs a dedicated checker, which
 * reads the compatibility keys from the document first and passes them to every item and device
 * check, then binds the pruned tree. Once both the icon URL and the icon version are bound, the
 * icon directory is requested from the shared memory cache with this object as the callback, and
 * later callback results replace mIconPath. getDelayCfg, getEnablePeriodCfg and getTimerCfg hand
 * out deep copies; the first two also prefix icon names with that directory.
 */
package com.galmevo.lnkg.parse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.lnkg.CacheCallback;
import com.galmevo.lnkg.LnkgFileManager;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.lnkg.api.LnkgDevUiInfo;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LnkgManifestV2 extends LnkgManifestV1 implements CacheCallback {

    private static final String KEY_DEV_LINK_SERVER  = "link_server";

    public static final String KEY_DEV_CATEGORY       = "dev_category";

    public static final String KEY_THEN_EXTRA_ACTIONS      = "then_extra_actions";

    public static final String KEY_COMPATIBILITY_KEYS = "compatibility_keys";

    /**
     * This hides the parent's constant. In this class and its nested checker, common device
     * configs are read from "dev_comm_config", not from the first format's key.
     */
    public static final String KEY_DEV_COMM_CONFIG = "dev_comm_config";

    private static final String KEY_LINK_SERVER_TIMER_CFG = "timer";

    /** 图标更新地址 */
    public static final String KEY_ICON_URL = "icon_url";

    /** 图标版本号 */
    public static final String KEY_ICON_VERSION = "icon_version";

    /**
     * Bound from compatibility_keys. getCompatibleKeys hands out copies.
     */
    private ArrayList<String> mCompatibleKeys;

    /**
     * Zero means the version has not been bound yet. The icon setters use this to wait for each
     * other.
     */
    private int mIconVersion;
    private String mIconUrl;
    /**
     * Set from getResourceDir's return value, then overwritten by onSucess or cleared by onFail.
     */
    private String mIconPath;
    private ArrayList<LnkgDevCategoryItem> mDevCategoryItems;
    private ArrayList<LnkgManifestCfgItemV2> mThenExtras;

    /**
     * @see LnkgManifestV1#parseManifest(String)
     * @param json json字符串
     * @return LnkgManifestV2 数据
     */
    public static LnkgManifestV2 parseManifest(String json) {
        try {
            JSONObject jobj = JSONObject.parseObject(json);
            // The checker prunes jobj in place before it is bound.
            if (sJsonChecker.check(jobj, null) == JsonCompatibleChecker.Result.FAILED) {
                Log.Community.e("check manifestV2 json failed!");
                return null;
            }
            return JSONObject.toJavaObject(jobj, LnkgManifestV2.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.Community.e("parse manifestV2 failed!");
        }
        return null;
    }

    /** 检测版本兼容的 Json 检查器 */
    private static ManifestJsonChecker sJsonChecker = new ManifestJsonChecker();

    private static class ManifestJsonChecker extends JsonCompatibleChecker {
        /**
         * Per-call state held in the one shared instance. check refills it, and
         * discardUnknownItems and checkDevice read it.
         */
        private Set<String> mCompatibleKeys;

        ManifestJsonChecker() {
            mCompatibleKeys = new HashSet<>();
            // Registers eleven top-level keys. KEY_DEV_COMM_CONFIG here resolves to this class's
            // "dev_comm_config", so the first format's "dev_comm_ctrl_list" is not among them.
            Collections.addAll(mKeys, KEY_FILE_VERSION, KEY_MIN_VERSION, KEY_IOS_MIN_VERSION,
                    KEY_ICON_URL, KEY_ICON_VERSION, KEY_COMPATIBILITY_KEYS,
                    KEY_GLOBAL_CONFIG, KEY_THEN_EXTRA_ACTIONS, KEY_DEV_COMM_CONFIG,
                    KEY_DEV_CATEGORY, KEY_DEV_CONFIGS);
        }

        /**
         * Same rule as the first-format checker: a missing min_android_version fails, and
         * otherwise the result of compareVersion against the running app's version name must be at
         * most zero.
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
         * 该检查对于 global_config dev_comm_config then_extra_actions 都适用
         * @param item 配置项
         * @return 全部被丢弃时返回 FAILED
         */
        private JsonCompatibleChecker.Result discardUnknownItems(JSONArray item) {
            if (item == null) {
                return JsonCompatibleChecker.Result.PERFECT;
            }
            JsonCompatibleChecker.Result best = JsonCompatibleChecker.Result.PERFECT;

            for (int i =0; i < item.size(); ++i) {
                JSONObject itemObj = item.getJSONObject(i);
                // A config item must be PERFECT under the document's compatibility keys to stay.
                if (LnkgManifestCfgItemV2.checkJson(itemObj, mCompatibleKeys) != JsonCompatibleChecker.Result.PERFECT) {
                    // Steps i back so the element that shifted into this slot is checked too.
                    item.remove(i--);
                    best = JsonCompatibleChecker.Result.OK_BUT_PARTIAL_DISCARD;
                }
            }

            // An array that is empty after pruning, or that arrived empty, gives FAILED.
            if (item.size() == 0) {
                return JsonCompatibleChecker.Result.FAILED;
            }

            return best;
        }

        private JsonCompatibleChecker.Result checkDevice(JSONObject rootObj) {
            JSONArray devArray = rootObj.getJSONArray(KEY_DEV_CONFIGS);
            if (devArray == null) {
                return JsonCompatibleChecker.Result.PERFECT;
            }
            JsonCompatibleChecker.Result best = JsonCompatibleChecker.Result.PERFECT;
            for (int i = 0; i < devArray.size(); ++i) {
                JSONObject devObj = devArray.getJSONObject(i);
                // A device is dropped only on FAILED, and this method never returns FAILED itself.
                if (LnkgManifestDevV2.checkJson(devObj, mCompatibleKeys) == JsonCompatibleChecker.Result.FAILED) {
                    devArray.remove(i--);
                    best = JsonCompatibleChecker.Result.OK_BUT_PARTIAL_DISCARD;
                }
            }

            return best;
        }

        @Override
        protected synchronized JsonCompatibleChecker.Result check(JSONObject rootObj, Set<String> compatibleKeys) {
            // The previous document's keys are cleared so they cannot leak into this check.
            mCompatibleKeys.clear();
            JSONArray keyArray = rootObj.getJSONArray(KEY_COMPATIBILITY_KEYS);
            if (keyArray != null) {
                for (int i = 0; i < keyArray.size(); ++i) {
                    mCompatibleKeys.add(keyArray.getString(i));
                }
            }

            // Must run after the compatibility keys are read, since they are passed in here.
            if (hasUnknownKey(rootObj, mCompatibleKeys)) {
                return JsonCompatibleChecker.Result.FAILED;
            }

            if (!checkAppVersion(rootObj)) {
                return JsonCompatibleChecker.Result.FAILED;
            }

            JsonCompatibleChecker.Result globalResult = discardUnknownItems(rootObj.getJSONArray(KEY_GLOBAL_CONFIG));
            if (globalResult == JsonCompatibleChecker.Result.FAILED) {
                // Removing an emptied array's key keeps fastjson from calling its setter, so the
                // field stays null. The same applies to the two arrays below.
                rootObj.remove(KEY_GLOBAL_CONFIG);
            }

            JsonCompatibleChecker.Result thenResult = discardUnknownItems(rootObj.getJSONArray(KEY_THEN_EXTRA_ACTIONS));
            if (thenResult == JsonCompatibleChecker.Result.FAILED) {
                rootObj.remove(KEY_THEN_EXTRA_ACTIONS);
            }

            JsonCompatibleChecker.Result commResult = discardUnknownItems(rootObj.getJSONArray(KEY_DEV_COMM_CONFIG));
            if (commResult == JsonCompatibleChecker.Result.FAILED) {
                rootObj.remove(KEY_DEV_COMM_CONFIG);
            }

            JsonCompatibleChecker.Result devResult = checkDevice(rootObj);
            // Device pruning never removes the device key.
            return JsonCompatibleChecker.mergeResult(globalResult, thenResult, commResult, devResult);
        }
    }

    @Override
    @JSONField(serialize = false)
    public LnkgManifestDevV2 findLnkgDev(String devId) {
        // The cast holds because the setLnkgDevs override stores only LnkgManifestDevV2 objects.
        return (LnkgManifestDevV2)super.findLnkgDev(devId);
    }

    @JSONField(name = KEY_COMPATIBILITY_KEYS)
    public void setCompatibleKeys(ArrayList<String> keys) {
        // The list is copied, so later changes to the caller's list do not reach this manifest.
        mCompatibleKeys = new ArrayList<>();
        mCompatibleKeys.addAll(keys);
    }

    @JSONField(name = KEY_THEN_EXTRA_ACTIONS)
    public void setThenExtras(ArrayList<LnkgManifestCfgItemV2> cfgs) {
        mThenExtras = new ArrayList<>();
        mThenExtras.addAll(cfgs);
    }

    @JSONField(name = KEY_DEV_CATEGORY)
    public void setDevCategoryItems(ArrayList<LnkgDevCategoryItem> items) {
        mDevCategoryItems = new ArrayList<>();
        mDevCategoryItems.addAll(items);
    }

    @Override
    @JSONField(name = KEY_DEV_COMM_CONFIG)
    public void setDevCommCfgs(JSONArray configs) {
        // The annotation's name resolves to this class's "dev_comm_config". The stored items are
        // LnkgManifestCfgItemV2 objects.
        mDevCommCfgs = new ArrayList<>();
        for (int i = 0; i < configs.size(); i++) {
            JSONObject cfgObj = configs.getJSONObject(i);
            LnkgManifestCfgItemV2 cfg = JSONObject.toJavaObject(cfgObj,LnkgManifestCfgItemV2.class);
            mDevCommCfgs.add(cfg);
        }
    }

    @Override
    @JSONField(name = KEY_GLOBAL_CONFIG)
    public void setGlobalCfgs(JSONArray configs) {
        // Storing LnkgManifestCfgItemV2 items here is what lets getEnablePeriodCfg cast the result
        // of findCfgInGlobal.
        mGlobalCfgs = new ArrayList<>();
        for (int i = 0; i < configs.size(); i++) {
            JSONObject cfgObj = configs.getJSONObject(i);
            LnkgManifestCfgItemV2 cfg = JSONObject.toJavaObject(cfgObj,LnkgManifestCfgItemV2.class);
            mGlobalCfgs.add(cfg);
        }
    }

    @Override
    @JSONField(name = KEY_DEV_CONFIGS)
    public void setLnkgDevs(JSONArray devs) {
        mLnkgDevs = new ArrayList<>();
        for (int i = 0; i < devs.size(); i++) {
            JSONObject devObj = devs.getJSONObject(i);
            LnkgManifestDevV2 dev = JSONObject.toJavaObject(devObj,LnkgManifestDevV2.class);
            mLnkgDevs.add(dev);
        }
    }

    @JSONField(name = KEY_ICON_URL)
    public void setIconUrl(String url) {
        // Either icon setter may run first. The second one to run, finding both values present,
        // resolves the path.
        mIconUrl = url;

        // 版本未初始化好之前先不要进来
        if (mIconVersion == 0) {
            return;
        }

        // Passing this registers the manifest for onSucess and onFail, which may replace the
        // returned path later. For example, if the URL is bound and then version 3, the request is
        // made from setIconVersion.
        mIconPath = LnkgShareData.sLnkgMemCache.getResourceDir(mIconUrl, mIconVersion, this);
    }

    @JSONField(name = KEY_ICON_VERSION)
    public void setIconVersion(int version) {
        mIconVersion = version;

        // 路径未初始化好之前先不要进来
        if (mIconUrl == null) {
            return;
        }

        // This runs even when the version bound is zero, as long as the URL is already set.
        mIconPath = LnkgShareData.sLnkgMemCache.getResourceDir(mIconUrl, mIconVersion, this);
    }

    @JSONField(serialize = false)
    String getIconPath() {
        return mIconPath;
    }

    /**
     * Every item in mThenExtras must have a non-null name, since equals is called on it.
     */
    private LnkgManifestCfgItemV2 findCfgInThenExtraAction(String cfgId) {
        if (mThenExtras == null) {
            return null;
        }

        for (LnkgManifestCfgItemV2 cfg : mThenExtras) {
            if (cfg.getName().equals(cfgId)) {
                return cfg;
            }
        }

        return null;
    }

    @JSONField(serialize = false)
    public List<LnkgManifestDevV2> getLnkgDevsV2() {
        // The parent already returns a copy, so this only retypes its elements. The cast holds
        // because of the setLnkgDevs override.
        List<LnkgManifestDevV1> v1s = super.getLnkgDevs();

        if (v1s == null) {
            return null;
        }

        List<LnkgManifestDevV2> res = new ArrayList<>();
        for (LnkgManifestDevV1 v1 : v1s) {
            res.add((LnkgManifestDevV2) v1);
        }

        return res;
    }

    @JSONField(serialize = false)
    public LnkgManifestCfgItemV2 getDelayCfg() {
        // Looks up the item named "delay" among the extra then-actions.
        LnkgManifestCfgItemV2 delayItem = findCfgInThenExtraAction("delay");

        if (delayItem == null) {
            return null;
        }

        // The item is deep-copied so that rewriting its icon does not change the manifest's own
        // item.
        LnkgManifestCfgItemV2 res = SysUtils.Clone.serializeDeepCopy(delayItem);
        String icon = res.getIcon();

        if (icon != null && mIconPath != null) {
            // For example, with an icon directory "/data/icons", the icon "delay.png" becomes
            // "/data/icons/delay.png" on a system using "/". When no directory is known, the bare
            // name is left as it is.
            res.setIcon(mIconPath + File.separator + icon);
        }

        return res;
    }

    @JSONField(serialize = false)
    public LnkgManifestCfgItemV2 getEnablePeriodCfg() {
        // The cast holds because the setGlobalCfgs override stores LnkgManifestCfgItemV2 items.
        LnkgManifestCfgItemV2 enablePeriodItem = (LnkgManifestCfgItemV2) findCfgInGlobal("enable_period");

        if (enablePeriodItem == null) {
            return null;
        }

        // The copy keeps the icon rewrite below from changing the cached item.
        LnkgManifestCfgItemV2 res = SysUtils.Clone.serializeDeepCopy(enablePeriodItem);
        String icon = res.getIcon();

        if (icon != null && mIconPath != null) {
            res.setIcon(mIconPath + File.separator + icon);
        }

        return res;
    }

    @Override
    @JSONField(serialize = false)
    public void onSucess(String url, String path, LnkgFileManager.FileType type) {
        // The directory delivered by the cache replaces whatever getResourceDir returned.
        mIconPath = path;
    }

    @Override
    public void onFail(String url, LnkgFileManager.FileType type) {
        // Clearing the path makes getDelayCfg and getEnablePeriodCfg leave icon names unprefixed.
        mIconPath = null;
    }

    @JSONField(serialize = false)
    public LnkgDevUiInfo createTimerDevUiInfo() {
        // The timer is the device with id "link_server". Without it, no UI info is built.
        LnkgManifestDevV2 dev = findLnkgDev(KEY_DEV_LINK_SERVER);
        if (dev == null) {
            return null;
        }

        return dev.createUiInfo(this);
    }

    /**
     * 获取定时器配置项
     *
     * @return LnkgManifestCfgItemV2 配置项对象
     */
    @JSONField(serialize = false)
    public LnkgManifestCfgItemV2 getTimerCfg() {
        // Returns null when either the "link_server" device or its "timer" config is missing.
        LnkgManifestDevV2 dev = findLnkgDev(KEY_DEV_LINK_SERVER);
        if (dev == null) {
            return null;
        }

        LnkgManifestCfgItemV1 cfg = dev.findCfg(KEY_LINK_SERVER_TIMER_CFG);
        if (cfg == null) {
            return null;
        }
        LnkgManifestCfgItemV2 cfgv2 = (LnkgManifestCfgItemV2) cfg;
        // The caller gets a deep copy and may change it freely.
        return SysUtils.Clone.serializeDeepCopy(cfgv2);
    }

    @JSONField(serialize = false)
    Set<String> getCompatibleKeys() {
        // Always returns a new set, which is empty when no compatibility keys were bound.
        Set<String> ret = new HashSet<>();
        if (mCompatibleKeys != null) {
            ret.addAll(mCompatibleKeys);
        }
        return ret;
    }
}
