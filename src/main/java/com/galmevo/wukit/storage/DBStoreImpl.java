/*
 * Persists data in an SQLite database through the xUtils DbUtils helper, in two styles: whole
 * entity objects go into their own tables, and single values go under a string key as StoreDBItem
 * rows. For the key style, save(key, value) writes a row keyed by the string, take reads it back
 * by that key, and remove deletes it by that key. saveBytes and takeBytes route through the same
 * string path. Every database call is wrapped so that failures are printed and turned into false,
 * 0, null or a default value instead of being thrown. The directory and file methods of the
 * interface throw UnsupportedOperationException.
 */
package com.galmevo.wukit.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.xutils.DbUtils;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * <p>Description  : 数据库存储实现类.</p>
 */
public class DBStoreImpl extends IStoreInterface{
    // 默认数据库名称
    private static final String DEF_DB_NAME = "app_database.db";
    // 默认数据库版本号
    private static final int DEF_DB_VERSION = 1;

    // 数据库帮助类
    private DbUtils mDbHelper = null;
    // 数据库更新监听实例
    private DbUtils.DbUpgradeListener mDbUpgradeListener = new DbUtils.DbUpgradeListener() {
        // The upgrade hook is empty, so a change of schema version runs no migration.
        @Override
        public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
            // 更新版本时需要做的动作
        }
    };

    /**
     * A null or empty name falls back to the default file name, and the version is fixed at the
     * default. The helper is built from the application context rather than the context passed in.
     */
    DBStoreImpl(@NonNull Context context, String name) {
        mDbHelper = DbUtils.create(context.getApplicationContext(), TextUtils.isEmpty(name) ? DEF_DB_NAME : name, DEF_DB_VERSION, mDbUpgradeListener);
        // Lets the helper wrap its operations, such as the batch saves, in transactions.
        mDbHelper.configAllowTransaction(true);
    }

    @Override
    public <T extends Serializable> boolean addColumn(@NonNull Class<T> type, @NonNull String name, @NonNull Object value) {
        try {
            // Returns false without touching the database when the type is empty, the column name
            // is empty, or there is no value.
            if (StoreUtils.isEmpty(type) || TextUtils.isEmpty(name) || value == null){
                return false;
            }

            mDbHelper.addTableColumn(type, name, value);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * File-store method; calling it on the database store always throws.
     */
    @Override
    public boolean changeDir(@NonNull String... dirNames) {
        throw new UnsupportedOperationException("The Database not support the method(changeDir).");
    }

    @Override
    public boolean clearAll() {
        try {
            // Drops the whole database, which removes both the entity tables and every keyed
            // StoreDBItem row.
            mDbHelper.dropDb();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean configDebug(boolean isDebug) {
        mDbHelper.configDebug(isDebug);
        // Always reports success; nothing here can fail.
        return true;
    }

    @Override
    public <T extends Serializable> long count(@NonNull Selector selector) {
        try {
            // An empty selector and a failed query both yield 0, so a caller cannot tell them
            // apart from a real count of zero.
            if (StoreUtils.isEmpty(selector))return 0;
            return mDbHelper.count(selector);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public <T extends Serializable> boolean delete(@NonNull T t) {
        try {
            if (StoreUtils.isEmpty(t)) {
                return false;
            }

            mDbHelper.delete(t);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public <T extends Serializable> boolean deleteAll(@NonNull Class<T> type, @NonNull WhereBuilder whereBuilder) {
        try {
            if (StoreUtils.isEmpty(type) || StoreUtils.isEmpty(whereBuilder)){
                return false;
            }

            // Deletes every row of the type's table that matches the where clause. An empty clause
            // is refused here rather than treated as "delete all".
            mDbHelper.delete(type, whereBuilder);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public <T extends Serializable> boolean dropTable(@NonNull Class<T> type) {
        try {
            if (StoreUtils.isEmpty(type)) {
                return false;
            }

            mDbHelper.dropTable(type);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean existFile(@NonNull String name) {
        throw new UnsupportedOperationException("The Database not support the method(existFile).");
    }

    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Selector selector) {
        try {
            if (StoreUtils.isEmpty(selector)) {
                // Null means either an empty selector or a failed query, not an empty result.
                return null;
            }

            return mDbHelper.findAll(selector);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Class<T> type) {
        try {
            if (StoreUtils.isEmpty(type)) {
                return null;
            }

            return mDbHelper.findAll(type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public <T extends Serializable> T findFirst(@NonNull Selector selector) {
        try {
            if (StoreUtils.isEmpty(selector)) {
                return null;
            }

            // The cast is unchecked, so a caller that asks for the wrong T gets a
            // ClassCastException at its own assignment, outside this catch.
            return (T) mDbHelper.findFirst(selector);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public File getCurrentFile() {
        // Yields null when the helper has no open database or the database reports no path.
        SQLiteDatabase database = mDbHelper.getDatabase();
        if (database != null){
            String path = database.getPath();
            if (!TextUtils.isEmpty(path)){
                return new File(path);
            }
        }

        return null;
    }

    @Override
    public boolean remove(@NonNull String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return false;
            }

            // The key is used as the row id of StoreDBItem, matching how save(key, t) writes and
            // take reads. Success is reported even when no row had that key.
            mDbHelper.deleteById(StoreDBItem.class, key);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public <T extends Serializable> boolean save(@NonNull T t) {
        try {
            if (StoreUtils.isEmpty(t)) {
                return false;
            }

            mDbHelper.save(t);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public <T extends Serializable> boolean save(@NonNull String key, @NonNull T t) {
        try {
            if (TextUtils.isEmpty(key) || t == null) {
                return false;
            }

            StoreDBItem dbItem = new StoreDBItem();
            dbItem.key = key;
            // Basic types are stored as their String.valueOf text, and anything else as fastjson
            // JSON. For example, 42 is stored as "42", while a bean is stored as a JSON object
            // string.
            dbItem.value = StoreUtils.checkBasicType(t) ? String.valueOf(t) : JSON.toJSONString(t);
            // saveOrUpdate replaces an existing row with the same key, so saving a key twice keeps
            // only the latest value.
            mDbHelper.saveOrUpdate(dbItem);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public <T extends Serializable> boolean saveAll(@NonNull List<T> list) {
        try {
            if (StoreUtils.isEmpty(list)){
                return false;
            }

            mDbHelper.saveAll(list);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @NonNull
    @Override
    public boolean saveBytes(@NonNull String key, @NonNull byte[] value) {
        if (TextUtils.isEmpty(key) || value == null){
            return false;
        }

        // Bytes are stored as text decoded with DEF_BYTE_ARRAY_CHARSET, which takeBytes re-encodes
        // with the same charset. Errors inside save are caught there and come back as false.
        return save(key, new String(value, DEF_BYTE_ARRAY_CHARSET));
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdate(@NonNull T t) {
        try {
            if (StoreUtils.isEmpty(t)) {
                return false;
            }

            mDbHelper.saveOrUpdate(t);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> list) {
        try {
            if (StoreUtils.isEmpty(list)){
                return false;
            }

            mDbHelper.saveOrUpdateAll(list);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setAbsDir(@NonNull String... absDirNames) {
        throw new UnsupportedOperationException("The Database not support the method(setAbsDir).");
    }

    @Override
    public boolean setRelDir(@NonNull String... relDirNames) {
        throw new UnsupportedOperationException("The Database not support the method(setRelDir).");
    }

    @Override
    public boolean setRootDir(@NonNull StoreDir storeDir) {
        throw new UnsupportedOperationException("The Database not support the method(setRootDir).");
    }

    /**
     * The default value does two jobs: it is the fallback result, and it tells getTypeValue which
     * type to convert the stored text into.
     */
    @NonNull
    @Override
    public <T extends Serializable> T take(@NonNull String key, @NonNull T defValue) {
        try {
            if (TextUtils.isEmpty(key) || defValue == null) {
                // An empty key or a null default returns the default at once, with no lookup.
                return defValue;
            }

            StoreDBItem dbItem = mDbHelper.findById(StoreDBItem.class, key);
            if (dbItem != null){
                // A missing row, or an exception during lookup or conversion, falls through to
                // return the default.
                return dbItem.getTypeValue(defValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defValue;
    }

    @NonNull
    @Override
    public Set<String> takeAllKeys() {
        // Keyed rows are not enumerated in this store; the method always throws.
        throw new UnsupportedOperationException("The Database not support the method(takeAllKeys).");
    }

    @NonNull
    @Override
    public byte[] takeBytes(@NonNull String key) {
        if (TextUtils.isEmpty(key)){
            return new byte[0];
        }

        // The empty-string default means a missing key, a failed read, and a stored empty value
        // all end up as an empty array rather than null.
        String ret = take(key, "");
        if (!TextUtils.isEmpty(ret)){
            return ret.getBytes(DEF_BYTE_ARRAY_CHARSET);
        } else {
            return new byte[0];
        }
    }
}
