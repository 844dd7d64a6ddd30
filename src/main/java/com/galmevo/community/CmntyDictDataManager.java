/*
 * Keeps a cache of community dictionary values in a concurrent map, mirrors it to shared
 * preferences, and sends reads, writes, deletes and queries to the native layer through
 * CmntyUserInfo. The singleton loads persisted entries when it is built. updateDict replaces the
 * whole cache from the native dictionary and persists it, while setDictValue and delDictValue
 * change single entries. queryDict throttles native queries per community and key. It also forces
 * a delete when the caller reports a larger valid count than the one stored in the cached JSON.
 * Values are read and built by a DictValueParser, with NameDictParser as the default.
 */
package com.galmevo.community;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galmevo.community.data.ClibCmntyDict;
import com.galmevo.community.data.ClibCmntyDictItem;
import com.galmevo.community.data.CmntyUserInfo;
import com.galmevo.community.dict.impl.NameDictParser;
import com.galmevo.community.event.CmntyDataManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.protocol.dict.DictIndex;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictValueParser;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>社区服务器字典数据管理</p>
 *
 * @see DictIndex
 */
public class CmntyDictDataManager extends AbsConfigHelper implements DictIndex {

    //==================================================================================================
    // Listed below are the private member field definitions of the class
    //==================================================================================================

    private static final String DICT_CONFIG_NAME = "config_lnkg_dict";

    /**
     * Preference key that holds every cached dictionary key joined with '|'; loadLocalData splits
     * it to know which per-key entries to read back.
     */
    private static final String KEY_KET_SET     = "sp_dict.key.key_set";
    /**
     * JSON field read from a cached value and compared with the caller's valid count in queryDict.
     */
    private static final String KEY_VALID_NUM   = "valid_number";

    /**
     * A stored valid count of 0, which is also the result when the field is missing, turns off the
     * delete path in queryDict.
     */
    private static final int DEFAULT_VALID_NUM = 0;
    private static final int DEFAULT_ID = 0;
    /**
     * Minimum gap in milliseconds (10 s) between two non-forced native queries for the same
     * community and key.
     */
    private static final int DEX_QUERY_TIME = 10 * 1000;


    /**
     * Last native query time per "cmntyId_key", e.g. "7_name"; a missing entry counts as 0, so the
     * first query for a key passes unless the clock reads 10 s or less.
     */
    private Map<String, Long> mCacheQueryTime = new HashMap<>();
    /**
     * Filled in place by the native call in updateDict, then read back into mDictMap.
     */
    private ClibCmntyDict mCmntyDict = new ClibCmntyDict();
    private ConcurrentHashMap<String, String> mDictMap;
    /**
     * Null when the shared data manager is not a CmntyDataManager; the current handle and id then
     * both fall back to 0.
     */
    private @Nullable CmntyDataManager mCmntyDataManager;

    private static volatile CmntyDictDataManager mInstance = null;

    //------------------------------------------------------------------------------------------------
    // Discription: Constructor
    //------------------------------------------------------------------------------------------------
    private CmntyDictDataManager() {
        super(DICT_CONFIG_NAME);
        mDictMap = new ConcurrentHashMap<>();

        if (ShareData.sDataManager instanceof CmntyDataManager) {
            mCmntyDataManager = (CmntyDataManager) ShareData.sDataManager;
        }

        // Runs after the map is created, so persisted entries are restored into it.
        loadLocalData();
    }

    /**
     * Returns true and records the current time when the query may go ahead: always when
     * immediately is set, otherwise only if more than DEX_QUERY_TIME has passed. Example: last
     * query at 1000 ms and now 8000 ms gives a gap of 7000, so it returns false and keeps the old
     * time; at 12000 ms the gap is 11000, so it returns true and stores 12000.
     */
    private boolean checkQueryKeyOverTime(int cmntyId, String key, boolean immediately) {
        String fullKey = cmntyId + "_" + key;
        Long lastQueryTime = mCacheQueryTime.get(fullKey);
        if (lastQueryTime == null) {
            lastQueryTime = 0L;
        }
        long nowTime = System.currentTimeMillis();

        if(!immediately) {
            if (nowTime - lastQueryTime <= DEX_QUERY_TIME) {
                return false;
            }
        }

        mCacheQueryTime.put(fullKey, nowTime);
        return true;

    }

    /**
     * Asks the native layer to delete the key for the community and maps the result through KitRs;
     * an empty key returns -1 without a native call.
     */
    private int deleteDict(int cmntyId, String key) {
        if (TextUtils.isEmpty(key)) {
            return -1;
        }
        return KitRs.clibRsMap(CmntyUserInfo.jniDictDel(cmntyId, key.getBytes()));
    }

    private int getCurCmntyHandle() {
        if (mCmntyDataManager != null) {
            return mCmntyDataManager.getCurCmntyHandle();
        }
        return 0;
    }

    private int getCurCmntyId() {
        if (mCmntyDataManager != null) {
            return mCmntyDataManager.getCmntyId(getCurCmntyHandle());
        }
        return 0;
    }


    /**
     * Parses the cached raw value as JSON and returns its valid_number field; an empty or absent
     * value, a missing field or a parse exception all yield DEFAULT_VALID_NUM.
     */
    private int getDictValidNum(String key) {
        String orgDictValue = getOrgDictValue(key);
        if (TextUtils.isEmpty(orgDictValue)) {
            return DEFAULT_VALID_NUM;
        }

        try {
            JSONObject jsonObject = JSON.parseObject(orgDictValue);
            if (jsonObject.containsKey(KEY_VALID_NUM)) {
                return jsonObject.getIntValue(KEY_VALID_NUM);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return DEFAULT_VALID_NUM;
    }

    /**
     * Double-checked locking; the volatile field lets other threads see the instance once it is
     * assigned.
     */
    public static CmntyDictDataManager getInstance() {
        if (mInstance == null) {
            synchronized (CmntyDictDataManager.class) {
                if (mInstance == null) {
                    mInstance = new CmntyDictDataManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns "" for an empty key, otherwise the cached raw value, which is null when the key is
     * not cached.
     */
    private String getOrgDictValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }

        return mDictMap.get(key);
    }

    //------------------------------------------------------------------------------------------------
    // Discription: 加载本地字典数据
    //------------------------------------------------------------------------------------------------
    private void loadLocalData() {
        // The key list and each value default to "" when nothing is stored.
        String keySetStr = mSharedPrfHelper.take(KEY_KET_SET, "");
        if (TextUtils.isEmpty(keySetStr)) {
            return;
        }

        // The pipe is escaped because split takes a regular expression; "a|b" becomes a and b.
        String[] keys = keySetStr.split("\\|");
        if (SysUtils.Arrays.isEmpty(keys)) {
            return;
        }

        for (String key : keys) {
            mDictMap.put(key, mSharedPrfHelper.take(key, ""));
        }
    }


    /**
     * Returns -5 without a native call when the key is not cached; otherwise drops it from memory
     * and from its own preference entry, then returns the native delete result.
     */
    int delDictValue(int cmntyId, String key) {
        if (!mDictMap.containsKey(key)) {
            return -5;
        }
        mDictMap.remove(key);

        mSharedPrfHelper.remove(key);

        return deleteDict(cmntyId, key);
    }

    /**
     * The parser first checks params against the raw value and then extracts from it; a null
     * parser, an empty key or a failed check gives "".
     */
    String getDictValue(DictValueParser parser, String key, Object... params) {
        if (parser == null || TextUtils.isEmpty(key)) {
            return "";
        }

        String orgDictValue = getOrgDictValue(key);
        if (!parser.checkGetValueParams(orgDictValue, params)) {
            return "";
        }
        return parser.getValue(orgDictValue, params);
    }

    String getDictValue(String key) {
        return getDictValue(key, 0);
    }

    /**
     * Reads with NameDictParser at the given index; the one-argument form uses index 0.
     */
    String getDictValue(String key, int index) {
        return getDictValue(NameDictParser.getInstance(), key, index);
    }

    int queryDict(int cmntyId, DictInterface ifDict) {
        return queryDict(cmntyId, ifDict, false);
    }

    /**
     * Returns -1 if the callback gives no keys, otherwise 0 whatever the native calls return. For
     * each key the delete branch and the query branch are exclusive, so a deleted key is not
     * queried in the same pass.
     */
    int queryDict(int cmntyId, DictInterface ifDict, boolean immediately) {
        String[] keyArray = ifDict.getDictKeys();
        if (SysUtils.Arrays.isEmpty(keyArray)) {
            return -1;
        }

        for (String key : keyArray) {
            int lastValidNum = getDictValidNum(key);
            int nowValidNum = ifDict.getDictValidNum();

            //有效个数 增加了，说明 数据可能会有问题，需要从服务器 更新一下
            if (lastValidNum != DEFAULT_VALID_NUM && nowValidNum > lastValidNum) {
                // Example: cached valid_number 3 and the callback reports 5, so the native entry
                // is deleted and the local one dropped; with a cached 0 this branch never runs.
                int ret = deleteDict(cmntyId, key);
                Log.Dict.d("validNum increased, deleteDict cmntyId=%d, key=%s, ret=%d.", cmntyId, key, ret);
                mDictMap.remove(key);
            } else {
                // Non-forced queries for the same community and key within 10 s are skipped and
                // only logged.
                if (checkQueryKeyOverTime(cmntyId, key, immediately)) {
                    int ret = KitRs.clibRsMap(CmntyUserInfo.jniDictQuery(cmntyId, key.getBytes()));
                    Log.Dict.d("jniDictQuery cmntyId=%d, key=%s, ret=%d.", cmntyId, key, ret);
                } else {
                    Log.Dict.v("jniDictQuery too fast, cmntyId=%d, key=%s.", cmntyId, key);
                }
            }
        }

        return 0;
    }

    void release() {
        // Persists before clearing so the in-memory entries come back on the next loadLocalData.
        saveToLocal();
        mDictMap.clear();
    }

    void saveToLocal() {
        // Wipes all stored entries first, so keys no longer in the map are not left behind; an
        // empty map leaves storage empty.
        mSharedPrfHelper.clearAll();

        if (mDictMap.isEmpty()) {
            return;
        }

        StringBuilder keySetBuilder = new StringBuilder();

        Set<String> keys = mDictMap.keySet();
        boolean isFirst = true;
        // Keys are joined with '|' and each value is saved under its own key; keys a and b give
        // the key set "a|b".
        for (String key : keys) {
            if (!isFirst) {
                keySetBuilder.append("|");
            }
            isFirst = false;

            keySetBuilder.append(key);

            mSharedPrfHelper.save(key, mDictMap.get(key));
        }

        mSharedPrfHelper.save(KEY_KET_SET, keySetBuilder.toString());
    }

    /**
     * The parser checks params against the current raw value and builds the new one. The result is
     * cached only in memory until the next saveToLocal, and it is sent to the native layer under
     * the current community id. Returns -1 for a null parser, an empty key or rejected params.
     */
    int setDictValue(DictValueParser parser, String key, Object... params) {
        if (parser == null || TextUtils.isEmpty(key)) {
            return -1;
        }

        String value = getOrgDictValue(key);
        if (!parser.checkSetValueParams(value, params)) {
            return -1;
        }

        value = parser.setValue(value, params);
        mDictMap.put(key, value);

        return KitRs.clibRsMap(CmntyUserInfo.jniDictSet(getCurCmntyId(), key.getBytes(), value.getBytes()));
    }

    /**
     * NameDictParser takes params in the order id, index, name; this form uses DEFAULT_ID as the
     * id.
     */
    int setDictValue(String key, int index, String name) {
        return setDictValue(NameDictParser.getInstance(),
                key, DEFAULT_ID, index, name);
    }

    int setDictValue(String key, int index, String name, int id) {
        return setDictValue(NameDictParser.getInstance(),
                key, id, index, name);
    }

    /**
     * Passes id 0, index 0 and the value as name.
     */
    int setDictValue(String key, String value) {
        return setDictValue(key, DEFAULT_ID, value, DEFAULT_ID);
    }

    //------------------------------------------------------------------------------------------------
    // Discription: 设置字典值(多个包括特定的字典ID)
    // @key         字典key
    // @value       值
    // @id          特定的 字典ID
    //------------------------------------------------------------------------------------------------
    int setDictValue(String key, String value, int id) {
        // Passes the given id with the index fixed at DEFAULT_ID, which is 0.
        return setDictValue(NameDictParser.getInstance(),
                key, id, DEFAULT_ID, value);
    }

    /**
     * An event for any handle other than the current community's returns -22 and leaves the cache
     * untouched.
     */
    public int updateDict(int infoHandle) {
        if (infoHandle != getCurCmntyHandle()) {
            Log.Dict.e("the event is not belong to current community,ignore it. handle = %d.", infoHandle);
            return -22;
        }

        //更新社区服务器字典
        int rc = KitRs.clibRsMap(CmntyUserInfo.jniUpdateDictInfo(JniUtil.toJniClassName(ClibCmntyDict.class), mCmntyDict, infoHandle));

        // The cache is rebuilt from scratch whatever rc is, keeping only items that report valid
        // data, then written to preferences before rc is returned.
        mDictMap.clear();

        if (!SysUtils.Arrays.isEmpty(mCmntyDict.mDictItems)) {
            for (ClibCmntyDictItem item : mCmntyDict.mDictItems) {
                if (item.isDataValid()) {
                    String key = item.getKey();
                    String value = item.getValue();
                    Log.Dict.d("Update Dict key=%s, value=%s", key, value);
                    mDictMap.put(key, value);
                }

            }
        }
        saveToLocal();
        return rc;
    }


}
