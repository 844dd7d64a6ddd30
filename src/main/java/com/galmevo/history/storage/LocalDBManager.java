/*
 * Gives lazy, process-wide access to the store behind app_history.db, built once through
 * StoreManager with debug output turned off. getDbPath reports the store's current file, falling
 * back to app_history.db under the app's private databases directory, and returns null when the
 * store does not implement IStoreInterface.
 */
package com.galmevo.history.storage;

import android.content.Context;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.IDBStore;
import com.galmevo.wukit.storage.IStoreInterface;
import com.galmevo.wukit.storage.StoreManager;

import java.io.File;

public final class LocalDBManager {
    private static final String DB_NAME = "app_history.db";

    private static volatile LocalDBManager sLDBManager = null;

    private IDBStore mDBStoreInterface = null;

    private LocalDBManager() {
        mDBStoreInterface = StoreManager.getInstance().getCustomDataBaseInterface(DB_NAME);
        mDBStoreInterface.configDebug(false);
    }

    public static LocalDBManager getManager() {
        // The field is volatile and rechecked inside the lock, so concurrent first callers create
        // only one instance.
        if (sLDBManager == null) {
            synchronized (LocalDBManager.class) {
                if (sLDBManager == null) {
                    sLDBManager = new LocalDBManager();
                }
            }
        }
        return sLDBManager;
    }

    public IDBStore getDbInterface() {
        return mDBStoreInterface;
    }

    public File getDbPath() {
        if (mDBStoreInterface instanceof IStoreInterface) {
            File file = ((IStoreInterface)mDBStoreInterface).getCurrentFile();
            if (file == null) {
                File dir = ShareData.sAppContext.getDir("databases", Context.MODE_PRIVATE);
                file = new File(dir, DB_NAME);
            }
            return file;
        }
        return null;
    }
}
