/*
 * Keeps user-chosen names for remotes and their keys in a shared-preferences file, as one JSON
 * string per device serial number. Every read and write goes through getCurJson, which parses the
 * stored string. When the stored reset count differs from the one given at construction,
 * getCurJson replaces the record with one holding only the new count. Setters put the name, stamp
 * the current count and write the whole string back; getters return null for names that are not
 * stored.
 */
package com.galmevo.smartbox.ui.data;

import com.galmevo.wukit.storage.helper.AbsConfigHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SboxLocalNameHepler extends AbsConfigHelper {
    /** 文件名 */
    private static final String FILE_NAME = "sbox_local_name";
    private static final String KEYID = "key_id";
    private static final String REMOTEID = "remote_id";
    private static final String RESETCOUNT = "resetcount";
    /**
     * Serial number used as the prefix of the storage key, giving one record per device.
     */
    private String mCurSn;
    /**
     * Reset count that a stored record must match to be kept.
     */
    private int mCurCount;

    public SboxLocalNameHepler(String sn, int nowResetCount) {
        super(FILE_NAME);
        this.mCurSn = sn;
        this.mCurCount = nowResetCount;
    }

    private void SetCurJson(JSONObject data) {
        mSharedPrfHelper.save(mCurSn + "_Name", data.toString());
    }

    private JSONObject getCurJson() {
        JSONObject data = new JSONObject();
        //获取库名
        String sn = mCurSn + "_Name";
        //库位不可获取 或取操作时生成空Json对象
        if (mSharedPrfHelper == null) {
            return data;
        }
        // Missing data comes back as an empty string, which the JSONObject constructor rejects;
        // the exception is caught and the empty object from above is returned.
        String strData = mSharedPrfHelper.take(sn, "");
        //将获取到库名信息json化
        try {
            data = new JSONObject(strData);
            //即检查是否有记录，也检查是否设备恢复出厂设置
            if (data.has(RESETCOUNT) && mCurCount != data.getInt(RESETCOUNT)) {
                //如果恢复出厂设置直接重新添写可重置数据
                data = new JSONObject();
                data.put(RESETCOUNT, mCurCount);
                mSharedPrfHelper.save(mCurSn + "_Name", data.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getKeyName(int remoteId, int KeyId, int addId) {
        JSONObject json_0 = getCurJson();
        if (json_0 != null) {
            try {
                // Key is the prefix followed by the three numbers, split by "_" so that remote 1
                // key 12 and remote 11 key 2 differ; returns null when no name is stored.
                String key_0 = KEYID + remoteId + "_" + KeyId + "_" + addId;
                if (json_0.has(key_0)) {
                    return json_0.getString(key_0);
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }

    public String getRemoteName(int remoteId, int addId) {
        JSONObject json_0 = getCurJson();
        if (json_0 != null) {
            try {
                // Example: remote 3 with addId 0 gives the key remote_id30.
                String key_0 = REMOTEID + remoteId + addId;
                if (json_0.has(key_0)) {
                    return json_0.getString(key_0);
                }
            } catch (JSONException e) {
            }
        }
        return null;

    }

    public boolean setKeyName(int remoteId, int KeyId, int addId, String KeyName) {
        // 添加KeyId的名字，如果已存在则先移除旧值
        JSONObject json = getCurJson();
        // Same key format as getKeyName; for example, remote 1, key 12 and addId 0 give
        // key_id1_12_0.
        String key = KEYID + remoteId + "_" + KeyId + "_" + addId;
        try {
            if (json != null && json.has(key)) {
                json.remove(key);
            }
            json.put(key, KeyName);
            // Stamping the current count keeps the next read under the same reset count from
            // wiping the record.
            json.put(RESETCOUNT, mCurCount);
            //json 数据写入文件
            SetCurJson(json);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public boolean setRemoteName(int remoteId, int addId, String KeyName) {
        JSONObject json = getCurJson();
        // 添加RemoteId的名字，如果已存在则先移除旧值
        String key = REMOTEID + remoteId + addId;
        try {

            if (json != null && json.has(key)) {
                json.remove(key);
            }
            json.put(key, KeyName);
            // Stamping the current count keeps the next read under the same reset count from
            // wiping the record.
            json.put(RESETCOUNT, mCurCount);
            //json 数据写入文件
            SetCurJson(json);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }
}
