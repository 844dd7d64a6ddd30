/*
 * Keeps small menu values in a named config store, currently the last name typed when creating a
 * community. One lazily built instance is shared by all callers. Reads and writes go through the
 * helper inherited from AbsConfigHelper, under the file name cmty_menu_cache.
 */
package com.galmevo.community.ui.menu.utils;

import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

public class CmtyMenuCacheUtils extends AbsConfigHelper {
    private static final String FILE_NAME = "cmty_menu_cache";

    /*
     * ============|==========|===========================================
     *      key    |   value  |                      description
     * ============|==========|===========================================
     *  KEY_CMTY_CREATE_LAST_INPUT_NAME  |  String | see at #getCmtyCreateLastInputName()
     * ============|==========|===========================================
     */
    private static final String KEY_CMTY_CREATE_LAST_INPUT_NAME = "cmty_create_last_input_name";//创建家庭/门店 上次输入的名字

    private static volatile CmtyMenuCacheUtils sInstance = null;

    private CmtyMenuCacheUtils() {
        super(FILE_NAME);
    }

    public static CmtyMenuCacheUtils getInstance() {
        // Checked on every call, even after the instance exists, so any call made before the app
        // context is set throws.
        if (ShareData.sAppContext == null) {
            throw new IllegalArgumentException("the app context is null, in create CmtyMenuCacheUtils");
        }
        if (sInstance == null) {
            synchronized (CmtyMenuCacheUtils.class) {
                if (sInstance == null) {
                    sInstance = new CmtyMenuCacheUtils();
                }
            }
        }
        return sInstance;
    }


    public @NonNull String getCmtyCreateLastInputName() {
        // Returns "" when nothing has been saved yet.
        return mSharedPrfHelper.take(KEY_CMTY_CREATE_LAST_INPUT_NAME,  "");
    }

    public boolean setCmtyCreateLastInputName(String cmtyName) {
        // Returns whatever result the inherited helper's save reports.
        return mSharedPrfHelper.save(KEY_CMTY_CREATE_LAST_INPUT_NAME, cmtyName);
    }
}
