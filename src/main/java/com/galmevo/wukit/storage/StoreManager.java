/*
 * Central access point for the storage backends. A lazily created singleton hands out either
 * shared default config, file and database stores, or new custom instances set up by the caller.
 * Every store is built from ShareData.sAppContext, which has to be initialized before the first
 * request. Default stores are cached in static fields and created on first request inside a
 * synchronized method, so repeated calls return the same object.
 */
package com.galmevo.wukit.storage;

import com.galmevo.wukit.ShareData;

/**
 * StoreManager, 存储管理
 * @hide
 */
public final class StoreManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile StoreManager sInstance = null;
    private static IStoreInterface sDefaultConfigObject = null;
    private static IStoreInterface sDefaultFileObject = null;
    private static IStoreInterface sDefaultDataBaseObject = null;

    private StoreManager() {
        super();
    }

    public static StoreManager getInstance() {
        if (null == sInstance) {
            synchronized (StoreManager.class) {
                if (null == sInstance) {
                    sInstance = new StoreManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取文件操作接口.
     * <p>可动态设置文件夹.
     */
    public IFileStore getDefaultFileInterface() {
        return getDefaultStoreInterface(StoreType.FILE);
    }

    /**
     * 获取默认的配置操作接口
     */
    public ISharedPrf getDefaultSharedPrfInterface() {
        return getDefaultStoreInterface(StoreType.CONFIG);
    }

    /**
     * 获取默认的数据库操作接口
     */
    public IDBStore getDefaultDataBaseInterface() {
        return getDefaultStoreInterface(StoreType.DATABASE);
    }

    /**
     * 自定义实现文件操作
     * @param root 文件存储的根目录
     */
    public IFileStore getCustomFileInterface(StoreDir root) {
        // Each custom call builds a new store that is never cached, so the caller must keep its
        // own reference.
        return new FileStoreImpl(ShareData.sAppContext, root);
    }

    /**
     * 自定义实现配置操作
     */
    public ISharedPrf getCustomSharedPrfInterface(String storeName) {
        return new SharedPrfStoreImpl(ShareData.sAppContext, storeName);
    }

    /**
     * 自定义实现数据库操作
     */
    public IDBStore getCustomDataBaseInterface(String dbName) {
        return new DBStoreImpl(ShareData.sAppContext, dbName);
    }

    /**
     * Synchronized so that concurrent first calls create each default store only once. It returns
     * null for any type the switch does not handle.
     */
    public synchronized IStoreInterface getDefaultStoreInterface(StoreType type) {
        switch (type) {
            case CONFIG:
                if (null == sDefaultConfigObject) {
                    sDefaultConfigObject = new SharedPrfStoreImpl(ShareData.sAppContext, null);
                }
                return sDefaultConfigObject;
            case FILE:
                if (null == sDefaultFileObject) {
                    sDefaultFileObject = new FileStoreImpl(ShareData.sAppContext);
                }
                return sDefaultFileObject;
            case DATABASE:
                if (null == sDefaultDataBaseObject) {
                    sDefaultDataBaseObject = new DBStoreImpl(ShareData.sAppContext, null);
                }
                return sDefaultDataBaseObject;
            default:
                break;
        }
        return null;
    }
}
