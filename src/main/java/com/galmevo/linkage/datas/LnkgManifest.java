/*
 * Holds the parsed linkage manifest: version limits, global config items, common device items and
 * per-device entries. parseManifest first screens the raw JSON with checkJson. That marks the
 * manifest unsupported when the top level has an unknown key, and otherwise strips list entries
 * whose own keys are unknown. The JSON is then mapped to this class, the minimum Android version
 * is applied, and images are downloaded only if the manifest is still supported. setDefValues
 * copies defaults from matching manifest items into a module's condition and result digests whose
 * set_value is null, and the find methods return the first matching item or null.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.lnkg.parse.JsonCompatibleChecker;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * 联动配置清单文件， 记录了联动app支持的设备及配置
 *
 */
public class LnkgManifest {
    /**
     * Lower-cased constant names become the accepted top-level keys, for example DEV_CTRL_LIST
     * becomes "dev_ctrl_list", matching the field names.
     */
    static enum JsonKey {FILE_VERSION, MIN_ANDROID_VERSION, MIN_IPHONE_VERSION, GLOBAL_CONFIG, DEV_COMM_CTRL_LIST, DEV_CTRL_LIST}

    public String file_version;
    public String min_android_version;
    public String min_iphone_version;

    public ArrayList<LnkgConfigItem> global_config;
    public ArrayList<LnkgConfigItem> dev_comm_ctrl_list;
    public ArrayList<LnkgManifestDevice> dev_ctrl_list;

    /**
     * Built at class initialisation in enum order, so index k holds the key for ordinal k, which
     * getKeyString relies on.
     */
    private static ArrayList<String> jsonkeys = initKeys();

    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        for (JsonKey key : JsonKey.values()) {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    public static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    // 记录app是否支持该清单
    protected boolean isSupport = true;

    /**
     * Only entries in if_config and then are filled, and a null list is skipped.
     */
    void setDefValues(LnkgModule module) {
        if (module.if_config != null) {
            for (LnkgModuleDeviceConfig condition: module.if_config) {
                setDefValues(condition);
            }
        }

        if (module.then != null) {
            for (LnkgModuleDeviceConfig result: module.then) {
                setDefValues(result);
            }
        }
    }

    private void setDefValues(LnkgModuleDeviceConfig condition) {
        // 全局设备
        if (condition.isGlobalConfig()) {
            // Global conditions take defaults only from global_config.
            setDefValues(global_config, condition.fixed_config);
            setDefValues(global_config, condition.for_user_config);
        }
        // 真实设备
        else {
            LnkgManifestDevice manDev = findDeviceConfig(condition.primeKey());
            // A device absent from dev_ctrl_list keeps its values unset.
            if (manDev != null) {
                // 把公共配置项和设备配置合并
                ArrayList<LnkgConfigItem> devConfig = new ArrayList<LnkgConfigItem>();
                // Device-specific items are added before the common list. When both hold the same
                // prime key, the first match, and so the device's own item, supplies the default.
                if (manDev.support_config != null) {
                    devConfig.addAll(manDev.support_config);
                }
                if (dev_comm_ctrl_list != null) {
                    devConfig.addAll(dev_comm_ctrl_list);
                }
                setDefValues(devConfig, condition.fixed_config);
                setDefValues(devConfig, condition.for_user_config);
            }
        }
    }

    private void setDefValues(ArrayList<LnkgConfigItem> config, ArrayList<LnkgConfigItemDigest> items) {
        if (items == null || config == null) {
            return;
        }

        for (LnkgConfigItemDigest item: items) {
            for (LnkgConfigItem manConf: config) {
                // Only unset values are filled: a digest that already has set_value keeps it. Each
                // digest copies from the first item with an equal primeKey.
                if (item.set_value == null && item.primeKey().equals(manConf.primeKey())) {
                    item.copySetValue(manConf);
                    break;
                }
            }
        }
    }

    /**
     * 解析清单文件数据对象
     * @return 返回NULL表示解析出错
     */
    static LnkgManifest parseManifest(String json) {
        String version = MyUtils.getAppVersionName();
        LnkgManifest manifest = null;
        try {
            // An unknown top-level key still lets the manifest parse, but marks it unsupported.
            // checkJson also removes rejected list entries from manObj before mapping.
            JSONObject manObj = JSONObject.parseObject(json);
            boolean support = checkJson(manObj);
            manifest = JSON.toJavaObject(manObj, LnkgManifest.class);
            manifest.setAppSupport(support);
        } catch (Exception e) {
            Log.CLibService.e("parse manifest error, manifest = " + json);
            e.printStackTrace();
        }

        if (manifest == null) {
            return manifest;
        }

        // Versions are compared by numeric dot-separated parts. A null
        // min_android_version imposes no limit.
        if (manifest.min_android_version != null && JsonCompatibleChecker.compareVersion(version, manifest.min_android_version) < 0) {
            // 最低版本要求比当前版本高，该清单无效
            manifest.setAppSupport(false);
        }
        // Images are fetched only for a manifest that passed both the key check and the version
        // check.
        if (manifest.isAppSupport()) {
            manifest.downloadImage();
        }

        return manifest;
    }

    public void printDevice() {
        Log.CLibService.d("lnkg manifest devices");
        if (dev_ctrl_list == null) {
            Log.CLibService.d("lnkg manifest device empty");
        } else {
            for (LnkgManifestDevice dev : dev_ctrl_list) {
                dev.print();
            }
        }
    }

    /**
     * Returns false as soon as the top level has an unknown key, and in that case strips nothing.
     * Otherwise it removes unknown entries from the three lists and returns true.
     */
    public static boolean checkJson(JSONObject json) {
        if (containUnknownKey(json)) {
            return false;
        }
        discardUnkownMember(json);
        return true;
    }

    private static boolean containUnknownKey(JSONObject json) {
        if (json == null) {
            return false;
        }
        Set<String> keys = json.keySet();
        if (keys == null) {
            return false;
        }
        for (String key : keys) {
            if (isUnknownKey(key)) {
                return true;
            }
        }
        return false;
    }

    private static void discardUnkownMember(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray array = json.getJSONArray(getKeyString(JsonKey.GLOBAL_CONFIG));
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (LnkgConfigItem.containUnknownKey(array.getJSONObject(i))) {
                    // i-- offsets the loop increment, so the element that shifts into slot i after
                    // removal is checked next. For example, removing index 2 makes the old index 3
                    // the next one checked.
                    array.remove(i--);
                }
            }
        }
        array = json.getJSONArray(getKeyString(JsonKey.DEV_COMM_CTRL_LIST));
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                if (LnkgConfigItem.containUnknownKey(array.getJSONObject(i))) {
                    array.remove(i--);
                }
            }
        }
        array = json.getJSONArray(getKeyString(JsonKey.DEV_CTRL_LIST));
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                // A device entry is dropped when its own keys include an unknown one. A kept
                // device also has its support_config screened.
                if (!LnkgManifestDevice.checkJson(array.getJSONObject(i))) {
                    array.remove(i--);
                }
            }
        }
    }


    /**
     * serialize = false keeps these accessors out of JSON written from a manifest.
     */
    @JSONField(serialize = false)
    public boolean isComplete() {
        return true;
    }

    @JSONField(serialize = false)
    public boolean isAppSupport() {
        return isSupport;
    }

    @JSONField(serialize = false)
    protected void setAppSupport(boolean isSupport) {
        this.isSupport = isSupport;
    }

    /**
     * Returns the first item whose sameConfig accepts modClass, or null when none does or the list
     * is absent.
     */
    protected LnkgConfigItem findGlobalConfig(String modClass) {
        if (global_config != null) {
            for (LnkgConfigItem item: global_config) {
                if (item.sameConfig(modClass)) {
                    return item;
                }
            }
        }

        return null;
    }

    LnkgConfigItem findCommConfig(String modClass) {
        if (dev_comm_ctrl_list != null) {
            for (LnkgConfigItem item: dev_comm_ctrl_list) {
                if (item.sameConfig(modClass)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Matches by device name through isCorrespondDeviceConfig, and the first hit wins.
     */
    LnkgManifestDevice findDeviceConfig(String devName) {
        if (dev_ctrl_list != null) {
            for (LnkgManifestDevice item: dev_ctrl_list) {
                if (item.isCorrespondDeviceConfig(devName)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Walks all three lists and skips any that are null.
     */
    protected void downloadImage() {
        if (global_config != null) {
            for (LnkgConfigItem item: global_config) {
                item.downloadImage();
            }
        }

        if (dev_comm_ctrl_list != null) {
            for (LnkgConfigItem item: dev_comm_ctrl_list) {
                item.downloadImage();
            }
        }

        if (dev_ctrl_list != null) {
            for (LnkgManifestDevice dev : dev_ctrl_list) {
                dev.downloadImage();
            }
        }
    }

}
