/*
 * Static front door to the name dictionary: reads, writes and deletes forward to the NameDict
 * singleton keyed by device serial. The package-internal update and clearOutOfDate hooks are what
 * the community sync calls to mirror remote entries locally. Deletion is first checked against the
 * registered care types.
 */
package com.ixnezo.utils.dict;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommStatInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.dict.LampDict.LampDict;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称键值空间规划(1000~1999)：
 * 1000到1099为默认空间
 * 1100到1999为自定义空间
 */
public class CommonDict {
    public static final int NAME_DICT_EPLUG_ID_MAX = 1999;
    public static final int NAME_DICT_EPLUG_ID_START = 1000;
    public static final int NAME_DICT_EPLUG_ID_DEFULAT_END = 1099;
    public static final int NAME_DICT_EPLUG_ID_DIY_START = 1100;

    public static int deleteDict(int type, int subType, long sn) {
        boolean isSupportDev = DictCareTypeHelper.getmInstance().isSupportDev(type, subType);
        // Returns -1 without touching storage when the type pair is not registered in
        // DictCareTypeHelper; otherwise it returns the result of the local and community delete.
        return isSupportDev ? NameDict.getInstance().deleteName(sn) : -1;
    }

    public static List<String> getAllKeys() {
        List<String> keys = new ArrayList<>();
        keys.addAll(NameDict.getInstance().getAllKeys());
        return keys;
    }

    public static List<NameInfo> getAllName(long sn) {
        return NameDict.getInstance().getAllName(sn);
    }

    public static String getName(long sn) {
        return NameDict.getInstance().getName(sn);
    }

    public static String getName(long sn, int id) {
        return NameDict.getInstance().getName(sn, id);
    }

    public static int getValidNum(int dev_handle) {
        int ret = 0;

        CommStatInfo commInfo = CLib.ClGetCommStatInfo(dev_handle);
        // Falls back to 0 when no stats come back or reset_num is not flagged valid; the count is
        // cast to int.
        if (commInfo != null && commInfo.reset_num_valid) {
            ret = (int) commInfo.reset_num;
        }

        return ret;
    }

    public static void printDict(byte[] key, byte[] value) {
        // Both byte arrays decode with the platform default charset and are only used for log
        // output.
        String keyStr = new String(key);
        String valueStr = new String(value);
        Log.Dict.d("printDict key=" + keyStr + ", value=" + valueStr);
    }

    public static int setName(long sn, int id, String name, int validNum) {
        return NameDict.getInstance().setName(sn, id, name, validNum);
    }

    public static int setName(long sn, String name, int validNum) {
        return NameDict.getInstance().setName(sn, name, validNum);
    }

    protected static void update(String key, String value) {
        // Keys containing "_cb_list" go to the lamp dictionary; any other key, for example
        // "12345_key_name", is stored in the name dictionary.
        if (key.contains("_cb_list")) {
            LampDict.getInstance().updateLocal(key, value);
        } else {
            NameDict.getInstance().updateLocal(key, value);
        }
    }

    protected static void clearOutOfDate(List<String> currentKeys) {
        // Only the name dictionary is pruned here; lamp entries are left as they are.
        NameDict.getInstance().clearOutOfDate(currentKeys);
    }
}
