/*
 * Parses, holds and queries a custom linkage manifest. parseManifest reads a JSON string, and
 * checkJson records its compatibility keys in a static set. If every top-level key is known,
 * checkJson also prunes bad entries from the config, category and device arrays in place, before
 * fastjson binds the object. The manifest is then marked supported or not, checked against the
 * minimum Android version, and, if supported, its icon zip is fetched and unzipped. Icon progress
 * is shared through Config: the stored icon version and an unzipped flag, which isComplete and
 * downloadImage read. The lookup methods search the config lists by name and wrap results in
 * Export objects, printing and swallowing LnkgEditException.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.detect.ZipHelper;
import com.galmevo.linkage.datas.LinkageCache;
import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgManifest;
import com.galmevo.lnkg.parse.JsonCompatibleChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LnkgCustomManifest extends LnkgManifest implements LinkageCache.CacheRegister {

    /**
     * Each constant, lowercased, is a top-level JSON key name, for example GLOBAL_CONFIG becomes
     * "global_config". getKeyString indexes the key list by ordinal, so it depends on this order.
     */
    enum JsonKey {
        FILE_VERSION,
        MIN_ANDROID_VERSION,
        MIN_IPHONE_VERSION,

        ICON_URL,
        ICON_VERSION,

        COMPATIBILITY_KEYS,

        GLOBAL_CONFIG,
        THEN_EXTRA_ACTIONS,
        DEV_COMM_CONFIG,

        DEV_CATEGORY,
        DEV_CTRL_LIST
    }

    public Integer icon_version;
    public String icon_url;
    public ArrayList<String> compatibility_keys;
    public ArrayList<LnkgCustomConfigItem> global_config;
    public ArrayList<LnkgCustomConfigItem> dev_comm_config;
    public ArrayList<LnkgCustomCategory> dev_category;
    public ArrayList<LnkgCustomManifestDevice> dev_ctrl_list;
    public ArrayList<LnkgCustomConfigItem> then_extra_actions;

    /**
     * Static and only ever added to here, so compatibility keys from every manifest parsed so far
     * stay accepted as known keys by later checks.
     */
    private static Set<String> sCompatibilityKeys = new HashSet<>();
    /**
     * Built once at class load, in enum declaration order, so that the index equals
     * JsonKey.ordinal().
     */
    private static ArrayList<String> jsonkeys = initKeys();
    /**
     * Makes sure the old icons are cleared at most once for each manifest instance, even if
     * downloadImage runs again.
     */
    private boolean handleIcon = false;

    /**
     * Returns the first common config whose sameConfig matches, or null when there is no list or
     * no match.
     */
    protected LnkgCustomConfigItem findCommConfig(String configName) {
        if (dev_comm_config != null) {
            for (LnkgCustomConfigItem configItem : dev_comm_config) {
                if (configItem.sameConfig(configName)) {
                    return configItem;
                }
            }
        }
        return null;
    }

    /**
     * Stops at the first device that corresponds to devType and returns that device's config,
     * which may be null. Later devices of the same type are not searched.
     */
    protected LnkgCustomConfigItem findDeviceConfig(String devType, String configName) {
        if (!LnkgCustomUtils.isEmpty(dev_ctrl_list)) {
            for (LnkgCustomManifestDevice ctrlDevice : dev_ctrl_list) {
                if (ctrlDevice.isCorrespondDeviceConfig(devType)) {
                    return ctrlDevice.findConfig(configName);
                }
            }
        }
        return null;
    }

    protected LnkgCustomManifestDevice findDeviceConfig(String devType) {
        if (dev_ctrl_list != null && !TextUtils.isEmpty(devType)) {
            for (LnkgCustomManifestDevice ctrlDevice : dev_ctrl_list) {
                if (ctrlDevice.isCorrespondDeviceConfig(devType)) {
                    return ctrlDevice;
                }
            }
        }
        return null;
    }

    @Override
    protected LnkgCustomConfigItem findGlobalConfig(String configName) {
        if (global_config != null) {
            for (LnkgCustomConfigItem configItem : global_config) {
                if (configItem.sameConfig(configName)) {
                    return configItem;
                }
            }
        }
        return null;
    }

    protected LnkgCustomConfigItem findThenExtraConfig(String configName) {
        if (then_extra_actions != null) {
            for (LnkgCustomConfigItem configItem : then_extra_actions) {
                if (configItem.sameConfig(configName)) {
                    return configItem;
                }
            }
        }
        return null;
    }

    /**
     * A device-specific config wins over a common one of the same name. If the device has none, or
     * devType is null, the common configs are searched.
     */
    protected LnkgCustomConfigItem findUnionConfig(String devType, String configName) {
        LnkgCustomConfigItem configItem;
        if (devType != null) {
            configItem = findDeviceConfig(devType, configName);
            if (configItem == null) {
                configItem = findCommConfig(configName);
            }
        } else {
            configItem = findCommConfig(configName);
        }
        return configItem;
    }

    /**
     * Locale.ENGLISH keeps lowercasing independent of the device locale, so the names match the
     * ASCII keys in the JSON.
     */
    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<>();
        JsonKey[] values = JsonKey.values();
        for (JsonKey v : values) {
            keys.add(v.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    /**
     * Mutates jo. Compatibility keys are recorded before the unknown-key test, so a manifest's own
     * compatibility keys count as known for its top-level keys. Returns false for null or for any
     * unknown key, and in that case nothing is pruned.
     */
    public static boolean checkJson(JSONObject jo) {
        boolean isValid = false;
        if (jo != null) {
            JSONArray compatibility = jo.getJSONArray(getKeyString(JsonKey.COMPATIBILITY_KEYS));
            if (compatibility != null && compatibility.size() > 0) {
                for (int i = 0; i < compatibility.size(); i++) {
                    sCompatibilityKeys.add(compatibility.getString(i));
                }
            }

            if (!containUnknownKey(jo)) {
                isValid = true;
                discardUnkownMember(jo);
            }
        }
        return isValid;
    }

    public static boolean isCompatibilityKey(String key) {
        return sCompatibilityKeys.contains(key);
    }

    public static boolean isUnknownKey(String key) {
        // A key is unknown when it is neither an enum-derived name nor a compatibility key
        // recorded by any earlier checkJson call.
        return !jsonkeys.contains(key) && !sCompatibilityKeys.contains(key);
    }

    private static boolean containUnknownKey(JSONObject jo) {
        if (jo != null) {
            Set<String> keys = jo.keySet();
            if (keys != null) {
                for (String key : keys) {
                    if (isUnknownKey(key)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Each array is filtered in place. After a removal, i-- makes the loop look at index i again,
     * because the next element has shifted into that slot. For example, removing index 1 from
     * [a,b,c] moves c to index 1, and the next pass checks it instead of skipping it.
     */
    private static void discardUnkownMember(JSONObject jo) {
        if (jo != null) {
            JSONArray global_configs = jo.getJSONArray(getKeyString(JsonKey.GLOBAL_CONFIG));
            if (global_configs != null) {
                for (int i = 0; i < global_configs.size(); i++) {
                    JSONObject config = global_configs.getJSONObject(i);
                    // Config items are dropped if they have an unknown key or a UI type that is
                    // not supported. Categories below are checked only for unknown keys, and
                    // devices use their own checkJson.
                    if (LnkgCustomConfigItem.containUnknownKey(config)
                        || !LnkgCustomConfigItem.supportUiType(config)) {
                        global_configs.remove(i);
                        i--;
                    }
                }
            }

            JSONArray then_extra_actions = jo.getJSONArray(getKeyString(JsonKey.THEN_EXTRA_ACTIONS));
            if (then_extra_actions != null) {
                for (int i = 0; i < then_extra_actions.size(); i++) {
                    JSONObject config = then_extra_actions.getJSONObject(i);
                    if (LnkgCustomConfigItem.containUnknownKey(config)
                        || !LnkgCustomConfigItem.supportUiType(config)) {
                        then_extra_actions.remove(i);
                        i--;
                    }
                }
            }

            JSONArray dev_comm_configs = jo.getJSONArray(getKeyString(JsonKey.DEV_COMM_CONFIG));
            if (dev_comm_configs != null) {
                for (int i = 0; i < dev_comm_configs.size(); i++) {
                    JSONObject config = dev_comm_configs.getJSONObject(i);
                    if (LnkgCustomConfigItem.containUnknownKey(config)
                        || !LnkgCustomConfigItem.supportUiType(config)) {
                        dev_comm_configs.remove(i);
                        i--;
                    }
                }
            }

            JSONArray dev_categorys = jo.getJSONArray(getKeyString(JsonKey.DEV_CATEGORY));
            if (dev_categorys != null) {
                for (int i = 0; i < dev_categorys.size(); i++) {
                    JSONObject category = dev_categorys.getJSONObject(i);
                    if (LnkgCustomCategory.containUnknownKey(category)) {
                        dev_categorys.remove(i);
                        i--;
                    }
                }
            }

            JSONArray dev_ctrl_lists = jo.getJSONArray(getKeyString(JsonKey.DEV_CTRL_LIST));
            if (dev_ctrl_lists != null) {
                for (int i = 0; i < dev_ctrl_lists.size(); i++) {
                    JSONObject ctrlDevice = dev_ctrl_lists.getJSONObject(i);
                    if (!LnkgCustomManifestDevice.checkJson(ctrlDevice)) {
                        dev_ctrl_lists.remove(i);
                        i--;
                    }
                }
            }
        }
    }

    /**
     * Works only because jsonkeys was filled in ordinal order by initKeys.
     */
    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    /**
     * Returns null, not an empty list, when there are no devices. A device whose export cannot be
     * built is skipped, so the result can be shorter than dev_ctrl_list.
     */
    public List<LnkgCustomManifestDeviceExport> findAllManifestDevice() {
        List<LnkgCustomManifestDeviceExport> customManifestDeviceDatas = null;
        if (!LnkgCustomUtils.isEmpty(dev_ctrl_list)) {
            customManifestDeviceDatas = new ArrayList<>(dev_ctrl_list.size());
            for (LnkgCustomManifestDevice ctrlDevice : dev_ctrl_list) {
                try {
                    customManifestDeviceDatas.add(new LnkgCustomManifestDeviceExport(ctrlDevice, this));
                } catch (LnkgEditException e) {
                    e.printStackTrace();
                }
            }
        }
        return customManifestDeviceDatas;
    }

    public List<LnkgCustomConfigItemExport> findAllThenExtraConfigs() {
        List<LnkgCustomConfigItemExport> extraConfigExports = null;
        if (!LnkgCustomUtils.isEmpty(then_extra_actions)) {
            extraConfigExports = new ArrayList<>(then_extra_actions.size());
            for (LnkgCustomConfigItem extraConfig : then_extra_actions) {
                try {
                    extraConfigExports.add(new LnkgCustomConfigItemExport(extraConfig, this));
                } catch (LnkgEditException e) {
                    e.printStackTrace();
                }
            }
        }

        return extraConfigExports;
    }

    /**
     * Returns null both when no common config matches and when building the export throws.
     */
    protected LnkgCustomConfigItemExport findCommConfigExport(String configName) {
        try {
            LnkgCustomConfigItem configItem = findCommConfig(configName);
            if (configItem != null) {
                return new LnkgCustomConfigItemExport(configItem, this);
            }
        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Worked example with three categories: null gives index 2, 0 to 2 are returned as is, and 3
     * or -1 give null. An empty list also gives null, because null becomes -1.
     */
    public LnkgCustomCategory findDeviceCategory(Integer index) {
        if (dev_category != null) {
            int size = dev_category.size();
            // no index selects the last category
            if (index == null) {
                index = size - 1;
            }
            if (index >= 0 && index < size) {
                return dev_category.get(index);
            }
        }
        return null;
    }

    public LnkgCustomConfigItemExport findDeviceConfigExport(String devType, String configName) {
        try {
            LnkgCustomConfigItem configItem = findDeviceConfig(devType, configName);
            if (configItem != null) {
                return new LnkgCustomConfigItemExport(configItem, this);
            }
        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    public LnkgCustomManifestDeviceExport findDeviceConfigExport(String devType) {
        try {
            LnkgCustomManifestDevice manifestDevice = findDeviceConfig(devType);
            if (manifestDevice != null) {
                return new LnkgCustomManifestDeviceExport(manifestDevice, this);
            }
        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Keeps devices whose custom_linkage flag is 2 or 3. Devices without custom_linkage are
     * skipped, and a flag of 3 also puts a device in findTriggerManifestDevice's list.
     */
    public List<LnkgCustomManifestDeviceExport> findExecuteManifestDevice() {
        List<LnkgCustomManifestDeviceExport> customManifestDeviceDatas = null;
        if (!LnkgCustomUtils.isEmpty(dev_ctrl_list)) {
            customManifestDeviceDatas = new ArrayList<>(dev_ctrl_list.size());
            for (LnkgCustomManifestDevice ctrlDevice : dev_ctrl_list) {
                try {
                    if (ctrlDevice.custom_linkage == null) {
                        continue;
                    }
                    int ctrlFlag = ctrlDevice.custom_linkage.getDeviceFlag();
                    if (ctrlFlag == 2 || ctrlFlag == 3) {
                        customManifestDeviceDatas.add(new LnkgCustomManifestDeviceExport(ctrlDevice, this));
                    }
                } catch (LnkgEditException e) {
                    e.printStackTrace();
                }
            }
        }
        return customManifestDeviceDatas;
    }

    public LnkgCustomConfigItemExport findGlobalConfigExport(String configName) {
        try {
            LnkgCustomConfigItem configItem = findGlobalConfig(configName);
            if (configItem != null) {
                return new LnkgCustomConfigItemExport(configItem, this);
            }
        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected LnkgCustomConfigItemExport findThenExtraConfigExport(String configName) {
        try {
            LnkgCustomConfigItem configItem = findThenExtraConfig(configName);
            if (configItem != null) {
                return new LnkgCustomConfigItemExport(configItem, this);
            }
        } catch (LnkgEditException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same as findExecuteManifestDevice but for flags 1 or 3, so the two lists overlap on flag 3.
     */
    public List<LnkgCustomManifestDeviceExport> findTriggerManifestDevice() {
        List<LnkgCustomManifestDeviceExport> customManifestDeviceDatas = null;
        if (!LnkgCustomUtils.isEmpty(dev_ctrl_list)) {
            customManifestDeviceDatas = new ArrayList<>(dev_ctrl_list.size());
            for (LnkgCustomManifestDevice ctrlDevice : dev_ctrl_list) {
                try {
                    if (ctrlDevice.custom_linkage == null) {
                        continue;
                    }
                    int ctrlFlag = ctrlDevice.custom_linkage.getDeviceFlag();
                    if (ctrlFlag == 1 || ctrlFlag == 3) {
                        customManifestDeviceDatas.add(new LnkgCustomManifestDeviceExport(ctrlDevice, this));
                    }
                } catch (LnkgEditException e) {
                    e.printStackTrace();
                }
            }
        }
        return customManifestDeviceDatas;
    }

    /**
     * Checks only this manifest's own compatibility_keys list, unlike the static
     * isCompatibilityKey, which checks keys gathered from all parsed manifests.
     */
    protected boolean compatibilityKey(String key) {
        if (compatibility_keys != null && compatibility_keys.contains(key)) {
            return true;
        }
        return false;
    }

    public ArrayList<LnkgCustomManifestDevice> getDev_ctrl_list() {
        return dev_ctrl_list;
    }

    public ArrayList<LnkgCustomConfigItem> getGlobal_config() {
        return global_config;
    }

    /**
     * True only when the icons were unzipped successfully and the stored icon version is at least
     * icon_version. A manifest with no icon_version is never complete. serialize = false keeps
     * this out of fastjson output.
     */
    @Override
    @JSONField(serialize = false)
    public boolean isComplete() {
        return Config.getInstance().getLnkgCustomIconUnZip() &&
                icon_version != null && Config.getInstance().getLnkgCustomIconVersion() >= icon_version;
    }

    public void setDev_ctrl_list(ArrayList<LnkgCustomManifestDevice> dev_ctrl_list) {
        this.dev_ctrl_list = dev_ctrl_list;
    }

    public void setGlobal_config(ArrayList<LnkgCustomConfigItem> global_config) {
        this.global_config = global_config;
    }

    /**
     * Does nothing without both an icon URL and a version. A version newer than the stored one
     * clears the unzipped flag and deletes the old icons first. This manifest is passed to
     * LinkageCache as the CacheRegister, and when a path comes back at once and the icons are not
     * yet unzipped, they are unzipped here. Otherwise update, the callback, handles a file
     * delivered to it.
     */
    @Override
    protected void downloadImage() {
        if (!TextUtils.isEmpty(icon_url) && icon_version != null) {
            if (!handleIcon && icon_version > Config.getInstance().getLnkgCustomIconVersion()) {
                Config.getInstance().setLnkgCustomIconUnZip(false);
                LnkgCustomUtils.deleteAllLnkgCustomIcon();
                handleIcon = true;
            }
            String imagePath = LinkageCache.getInstance(CLibApplication.getAppContext())
                    .getRegularFile(icon_url, icon_version, this);
            if (!TextUtils.isEmpty(imagePath) && !Config.getInstance().getLnkgCustomIconUnZip()) {
                doUnZip(imagePath);
            }
        }
    }

    /**
     * The version is stored before unzipping starts, and only onSuccess sets the flag that
     * isComplete needs. After a failed unzip, a later downloadImage call with the same version
     * deletes nothing, but still unzips again, because the flag stays false.
     */
    private void doUnZip(String zipPath) {
        Config.getInstance().setLnkgCustomIconVersion(icon_version);
        ZipHelper.unzip(zipPath, LnkgCustomUtils.getLnkgCustomIconRootPath().getAbsolutePath(), new ZipHelper.Callback() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ZipHelper.ZipParams params) {
                Config.getInstance().setLnkgCustomIconUnZip(true);
            }

            @Override
            public void onError(int error, String msg) {
                Config.getInstance().setLnkgCustomIconUnZip(false);
            }
        });
    }

    /**
     * Reacts only to file results for this manifest's icon URL with a non-empty path. The ver
     * argument is not checked.
     */
    @Override
    public void update(String url, int ver, LinkageCache.TYPE type, String imageFile) {
        Log.Activity.i("zzzccc update image,url : " + url + ",imagePath = " + imageFile);
        if (type == LinkageCache.TYPE.TYPE_FILE && this.icon_url.equals(url) && !TextUtils.isEmpty(imageFile)) {
            Log.Activity.i("zzzccc update image,url : to do unzip");
            doUnZip(imageFile);
        }
    }

    /**
     * Returns null when the string cannot be parsed or bound, because the exception is logged and
     * swallowed.
     */
    public static LnkgCustomManifest parseManifest(String manifestStr) {
        LnkgCustomManifest manifest = null;
        String androidVer = MyUtils.getAppVersionName();
        try {
            JSONObject jo = JSONObject.parseObject(manifestStr);
            boolean checkJson = checkJson(jo);
            // Binding happens after checkJson has pruned jo, so removed entries never reach the
            // fields. App support first comes from the key check alone.
            manifest = JSON.toJavaObject(jo, LnkgCustomManifest.class);
            manifest.setAppSupport(checkJson);
        } catch (Exception e) {
            Log.CLibService.e("parse custom manifest error, manifest = " + manifestStr);
            e.printStackTrace();
        }
        if (manifest != null) {
            // Versions compare by numeric dot-separated parts. A manifest needing a newer app is
            // kept but marked unsupported, and its icons are not fetched.
            if (manifest.min_android_version != null && JsonCompatibleChecker.compareVersion(androidVer, manifest.min_android_version) < 0) {
                manifest.setAppSupport(false);
            }
            // Unsupported manifests are still returned, but their icons are never fetched.
            if (manifest.isAppSupport()) {
                manifest.downloadImage();
            }
        }
        return manifest;
    }
}
