/*
 * Stores, for each gateway serial, the set of ids chosen to appear on the home screen, in a named
 * preferences store reached through the inherited helper. The ids are written as one
 * space-separated string of decimal byte values and read back into a new list by takeDevAtHomeIds.
 * The other methods query, rewrite or delete that entry.
 */
package com.galmevo.mcbgw.cben.ui.helper;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>涉及配置相关的帮助类</p>
 */
public class CbenConfigHelper extends AbsConfigHelper {
    /**
     * volatile makes the double-checked lazy creation in getInstance publish a fully built
     * instance.
     */
    private static volatile CbenConfigHelper sInstance;

    private static final String CONFIG_CBEN_GW_NAME = "config_cben_gw";
    private static final String KEY_DEV_AT_HOME_IDS = "cben_gw.dev_show_at_home_ids_";


    private CbenConfigHelper() {
        super(CONFIG_CBEN_GW_NAME);
    }

    /**
     * 单例获取方法
     */
    public static CbenConfigHelper getInstance() {
        // Fails before creating the store when the shared app context is missing.
        if (ShareData.sAppContext == null) {
            throw new IllegalArgumentException("the app context is null,in create AppConfigHelper");
        }
        if (sInstance == null) {
            synchronized (CbenConfigHelper.class) {
                if (sInstance == null) {
                    sInstance = new CbenConfigHelper();
                }
            }
        }

        return sInstance;
    }


    public boolean getCbZkIsShow(long gwSn, byte zkId){
        List<Byte> ids = takeDevAtHomeIds(gwSn);
        // contains boxes zkId, and Byte equality compares values.
        if (ids != null && ids.contains(zkId)) {
            return true;
        }
        return false;
    }

    /**
     * 不再需要的网关，需要移除配置
     */
    public boolean removeDevAtHomeIds(long gwSn) {
        String key = KEY_DEV_AT_HOME_IDS + gwSn;
        return mSharedPrfHelper.remove(key);
    }


    /**
     * For example, ids [3, -1] are saved as " 3 -1" under the key prefix plus the serial. A null
     * list saves an empty string, which reads back as an empty list.
     */
    public boolean saveDevAtHomeIds(long gwSn, List<Byte> ids) {
        String str = "";
        if (ids != null) {
            for (Byte zk : ids) {
                str += " " + zk.byteValue();
            }
        }
        String key = KEY_DEV_AT_HOME_IDS + gwSn;
        return mSharedPrfHelper.save(key, str);
    }

    public boolean setCbZkNotShow(long gwSn, byte zkId){
        List<Byte> byteList = takeDevAtHomeIds(gwSn);
        List<Byte> newByteList = new ArrayList<>();
        if (byteList != null) {
            for (Byte byteId : byteList) {
                // Comparing a Byte with a byte unboxes it, so every stored copy of zkId is
                // dropped, not just one.
                if (byteId != zkId) {
                    newByteList.add(byteId);
                }
            }
        }
        return saveDevAtHomeIds(gwSn, newByteList);
    }


    public List<Byte> takeDevAtHomeIds(long gwSn){
        String key = KEY_DEV_AT_HOME_IDS + gwSn;
        String devIds = mSharedPrfHelper.take(key, "");
        List<Byte> ids = new ArrayList<>();
        if (devIds != null) {
            // Trim drops the leading space that saveDevAtHomeIds writes, and splitting on single
            // spaces can yield empty pieces, which are skipped. A piece that is not a number in
            // byte range makes Byte.valueOf throw NumberFormatException.
            String[] strArray = devIds.trim().split(" ");
            if (strArray != null) {
                for (String zk : strArray) {
                    if (zk == null || "".equals(zk)) {
                        continue;
                    }
                    Byte byteId = Byte.valueOf(zk);
                    ids.add(byteId);
                }
            }
        }
        return ids;
    }

}
