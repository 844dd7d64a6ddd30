/*
 * Stores each device's names as JSON in the private SharedPreferences file "lnkg_dict", one entry
 * per serial under "<serial>_key_name". Writes and deletes are mirrored to the current community
 * through LinkageManager. setName loads or builds the JSON, merges the name through DictJsonUtils,
 * saves it, pushes it to the community and re-queries the key one second later. Sync code writes
 * remote values straight in through updateLocal(key, value) and prunes them with clearOutOfDate.
 */
package com.ixnezo.utils.dict;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @ClassName NameDict
 * @Description 管理名称的漫游字典
 */
class NameDict {
    /**
     * Index used by the single-name overloads, so a device with one name keeps it at index 0.
     */
    private static final int SINGLE_NAME_ID = 0;
    private static final String SHARED_PREF_NAME = "lnkg_dict";
    private static final String KEY_NAME = "key_name";
    private SharedPreferences mSpDict;
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile NameDict mInstance = null;

    private NameDict() {
        mSpDict = CLibApplication.getAppContext().getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
    }

    public static NameDict getInstance() {
        if (null == mInstance) {
            synchronized (NameDict.class) {
                if (null == mInstance) {
                    mInstance = new NameDict();
                }
            }
        }

        return mInstance;
    }

    private String getNameValue(@NonNull String key, int id, String name, int validNumber) {
        // A stored value wins; the freshly built JSON is only used for a key with no entry yet.
        String value = mSpDict.getString(key, "");
        if (TextUtils.isEmpty(value)) {
            // 还未创建, 直接返回俺们创建好的键值
            value = DictJsonUtils.buildNameValue(id, name, validNumber);
        }
        return value;
    }

    private String updateLocal(String key, String value, int id, String name, int validNumber) {
        if (!TextUtils.isEmpty(value)) {
            // For a freshly built value the id is already present, so updateName just rewrites the
            // same content.
            if (DictJsonUtils.containsId(value, id)) {
                value = DictJsonUtils.updateName(value, id, name, validNumber);
            } else {
                value = DictJsonUtils.insertName(value, id, name, validNumber);
            }
            // Saved asynchronously with apply; an empty value is neither merged nor saved, and
            // comes back empty so setName fails.
            mSpDict.edit().putString(key, value).apply();
        }
        return value;
    }

    void clearOutOfDate(List<String> currentKeys) {
        if (null != currentKeys) {
            Map<String, ?> keysValues = mSpDict.getAll();
            if (null != keysValues && !keysValues.isEmpty()) {
                Set<String> keys = keysValues.keySet();
                List<String> willDeleted = new ArrayList<>();
                for (String key : keys) {
                    // currentKeys is the full set to keep: an empty list deletes every entry,
                    // while null deletes nothing.
                    if (currentKeys.indexOf(key) == -1) {
                        willDeleted.add(key);
                    }
                }
                if (!willDeleted.isEmpty()) {
                    SharedPreferences.Editor editor = mSpDict.edit();
                    for (String deleteKey : willDeleted) {
                        editor.remove(deleteKey);
                    }
                    editor.apply();
                }
            }
        }

    }

    int deleteName(long union) {
        int ret = -1;
        String key = getNameKey(union);
        // Returns -1 and skips the community call when no local entry exists for the serial.
        if (mSpDict.contains(key)) {
            mSpDict.edit().remove(key).apply();
            int comId = LinkageManager.getInstance().getCurrentCommunityId();
            ret = LinkageManager.getInstance().delDictOfCommunity(comId, key.getBytes());
        }
        return ret;
    }

    List<String> getAllKeys() {
        List<String> keys = new ArrayList<>();
        keys.addAll(mSpDict.getAll().keySet());
        return keys;
    }

    List<NameInfo> getAllName(long union) {
        List<NameInfo> names = new ArrayList<>();
        String key = getNameKey(union);
        String value = mSpDict.getString(key, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                NameDictValue nameDictValue = JSONObject.parseObject(value, NameDictValue.class);
                if (nameDictValue.mNames != null) {
                    names.addAll(nameDictValue.mNames);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Empty when the key is missing or the JSON cannot be parsed.
        return names;
    }

    String getName(long union) {
        return getName(union, SINGLE_NAME_ID);
    }

    String getName(long union, int id) {
        String name = null;
        List<NameInfo> infos = getAllName(union);

        for (NameInfo info : infos) {
            if (info.id == id) {
                name = info.name;
                break;
            }
        }
        // null when no entry carries the requested index.
        return name;
    }

    String getNameKey(long union) {
        // Example: serial 12345 gives "12345_key_name".
        StringBuilder sb = new StringBuilder(Long.toString(union));
        sb.append('_').append(KEY_NAME);
        return sb.toString();
    }

    int setName(long union, int id, String name, int validNumber) {
        // Returns -1 before any storage access when the name is null or linkage support is off in
        // Config.
        if (null == name || !Config.getInstance().is_support_linkage) {
            return -1;
        }

        String key = getNameKey(union);
        String value = getNameValue(key, id, name, validNumber);
        value = updateLocal(key, value, id, name, validNumber);
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        Log.Dict.d("--debug finalValue : " + value);
        int comId = LinkageManager.getInstance().getCurrentCommunityId();
        // The caller gets the result of this community write, not of the delayed query.
        final int ret = LinkageManager.getInstance().setDictOfCommunity(comId, key.getBytes(),
                value.getBytes());
        final int finalComId = comId;
        final String finalKey = key;
        // The Handler attaches to the calling thread's Looper, so setName must run on a thread
        // that has one. The re-query fires 1000 ms later with the captured community id and key.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LinkageManager.getInstance().queryDictOfCommunity(finalComId, finalKey.getBytes());
            }
        }, 1000);
        return ret;
    }

    int setName(long union, String name, int validNumber) {
        return setName(union, SINGLE_NAME_ID, name, validNumber);
    }

    void updateLocal(String key, String value) {
        // An empty value is still stored, but a null value or empty key is ignored.
        if (!TextUtils.isEmpty(key) && null != value) {
            Log.Dict.d("updateDict key=" + key + ", value=" + value);
            mSpDict.edit().putString(key, value).apply();
        }
    }

}
