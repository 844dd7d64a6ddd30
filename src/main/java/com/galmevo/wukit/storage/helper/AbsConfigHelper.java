/*
 * Base for configuration helpers: construction needs the shared app context and binds a named
 * preference store, which subclasses then read and write through mSharedPrfHelper.
 */
package com.galmevo.wukit.storage.helper;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;

/**
 * SharedPrfs的抽象帮助类
 *
 */
public abstract class AbsConfigHelper {
    // config client
    protected ISharedPrf mSharedPrfHelper = null;

    /**
     * Throws before looking up any store if ShareData.sAppContext is still null.
     */
    protected AbsConfigHelper(String configName) {
        if (ShareData.sAppContext == null) {
            throw new IllegalArgumentException("the app context is null,in create ConfigHelper");
        }

        mSharedPrfHelper = StoreManager.getInstance().getCustomSharedPrfInterface(configName);
    }

    /**
     * 释放资源
     */
    public void releaseAll() {
        mSharedPrfHelper.clearAll();
    }
}
