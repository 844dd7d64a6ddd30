/*
 * Backs the key-value part of IStoreInterface with one Android SharedPreferences file, opened in
 * the constructor through the application context. Every database and directory method throws
 * UnsupportedOperationException. save maps each value to the nearest SharedPreferences type:
 * Short, Byte and Character as int, Double as its decimal string, and anything else as fastjson
 * JSON. take reverses that mapping, choosing the getter from the runtime type of the default
 * value. All writes share one Editor created in the constructor.
 */
package com.galmevo.wukit.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.io.File;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @hide
 */
public class SharedPrfStoreImpl extends IStoreInterface {
    /**
     * Preference file name used when the constructor gets a null or empty store name, as it does
     * for the default config store that StoreManager creates.
     */
    private static final String DEF_CONFIG_NAME = "config_def_app";

    private SharedPreferences mSharedPf = null;
    /**
     * Obtained once and reused by every write, so apply or commit on it flushes whatever edits
     * have been put on it so far.
     */
    private SharedPreferences.Editor mEditor = null;
    private boolean mDebug = false;

    /**
     * Package-private, so code outside this package obtains instances through StoreManager.
     */
    SharedPrfStoreImpl(@NonNull Context context, String storeName){
        super();
        mSharedPf = context.getApplicationContext().getSharedPreferences(TextUtils.isEmpty(storeName)?DEF_CONFIG_NAME:storeName, Context.MODE_PRIVATE);
        mEditor = mSharedPf.edit();
    }

    /** 下面方法需要对数据库进行操作的功能 **/
    @Override
    public <T extends Serializable> boolean addColumn(@NonNull Class<T> tableClass, @NonNull String column, @NonNull Object defVal) {
        // SharedPreferences holds no tables, so this and each of the other database methods throw
        // instead of returning false.
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> long count(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean delete(@NonNull T table) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean deleteAll(@NonNull Class<T> tableClass, @NonNull WhereBuilder whereBuilder) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean dropTable(@NonNull Class<T> tableClass) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> List<T> findAll(@NonNull Class<T> tableClass) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> T findFirst(@NonNull Selector selector) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean save(@NonNull T bean) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean saveAll(@NonNull List<T> beans) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdate(@NonNull T entity) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> entities) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    /** 下面方法是对文件夹进行操作的功能 **/
    @Override
    public boolean changeDir(@NonNull String... dir) {
        // Directory operations also throw, because the location of the preference file is chosen
        // by Android.
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public boolean setRootDir(@NonNull StoreDir dir) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public boolean setAbsDir(@NonNull String... dir) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public boolean setRelDir(@NonNull String... dir) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public File getCurrentFile() {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    @Override
    public boolean existFile(@NonNull String key) {
        throw new UnsupportedOperationException("The SharedPreference not support the method.");
    }

    /** 下面的方法是细粒度到每个key的实现 **/
    @Override
    public boolean remove(@NonNull String key) {
        // An empty or null key returns false without touching the editor. Otherwise the removal is
        // applied asynchronously, so true only means it was queued, not that it reached disk.
        if (!TextUtils.isEmpty(key)) {
            mEditor.remove(key).apply();
            return true;
        } else
            return false;
    }
    @Override
    public <T extends Serializable> boolean save(@NonNull String key, @NonNull T value) {
        if (TextUtils.isEmpty(key) || value == null)
            return false;
        // Set by the typed branches, which end with the synchronous commit below. The String and
        // JSON branches apply and return true directly instead.
        SharedPreferences.Editor tmpEditor = null;
        if (value instanceof Integer) {
            tmpEditor = mEditor.putInt(key, (Integer)value);
        } else if (value instanceof Long) {
            tmpEditor = mEditor.putLong(key, (Long) value);
        } else if (value instanceof Short) {
            // Short, Byte and Character are widened to int, so 'A' is stored as 65. take needs a
            // default of the same boxed type to narrow it back.
            tmpEditor = mEditor.putInt(key, (Short)value);
        } else if (value instanceof Byte) {
            tmpEditor = mEditor.putInt(key, (Byte)value);
        } else if (value instanceof Character) {
            tmpEditor = mEditor.putInt(key, (Character)value);
        } else if (value instanceof Boolean) {
            tmpEditor = mEditor.putBoolean(key, (Boolean)value);
        } else if (value instanceof Float) {
            tmpEditor = mEditor.putFloat(key, (Float)value);
        } else if (value instanceof Double) {
            // SharedPreference存储不起Double，所以此处转换为string存储
            tmpEditor = mEditor.putString(key, String.valueOf((Double)value));
        } else if (value instanceof String) {
            mEditor.putString(key, (String)value).apply();
            return true;
        } else {
            // Any other Serializable is stored as its fastjson JSON text, which take parses back
            // using the class of the default value.
            mEditor.putString(key, JSON.toJSONString(value)).apply();
            return true;
        }
        if (null != tmpEditor) {
            // commit writes synchronously and returns whether the write succeeded, so for these
            // types the result reflects persistence.
            return tmpEditor.commit();
        }

        return false;
    }
    @NonNull
    @Override
    public <T extends Serializable> T take(@NonNull String key, @NonNull T defVal) {
        // The default's runtime type selects the getter, so it must match the type used when
        // saving. For example, reading an int key with a Long default makes getLong throw
        // ClassCastException, and the catch then returns the caller's default.
        try {

            if (TextUtils.isEmpty(key) || defVal == null)
                return defVal;
            if (defVal instanceof Integer) {
                defVal = (T) Integer.valueOf(mSharedPf.getInt(key, ((Integer)defVal).intValue()));
            } else if (defVal instanceof Long) {
                defVal = (T) Long.valueOf(mSharedPf.getLong(key, ((Long)defVal).longValue()));
            } else if (defVal instanceof Short) {
                // Read as int, then narrowed by parsing its decimal text. A stored 300 read with a
                // Byte default fails in Byte.valueOf, and the default is returned.
                defVal = (T) Short.valueOf(String.valueOf(mSharedPf.getInt(key, ((Short)defVal).intValue())));
            } else if (defVal instanceof Byte) {
                defVal = (T) Byte.valueOf(String.valueOf(mSharedPf.getInt(key, ((Byte)defVal).intValue())));
            } else if (defVal instanceof Character) {
                // The cast keeps the low 16 bits of the stored int, so 65 reads back as 'A'.
                defVal = (T) Character.valueOf((char)mSharedPf.getInt(key, ((Character)defVal).charValue()));
            } else if (defVal instanceof Boolean) {
                defVal = (T) Boolean.valueOf(mSharedPf.getBoolean(key, ((Boolean)defVal).booleanValue()));
            } else if (defVal instanceof Float) {
                defVal = (T) Float.valueOf(mSharedPf.getFloat(key, ((Float)defVal).floatValue()));
            } else if (defVal instanceof Double) {
                // SharedPreference存储不起Double,所以此处转换为string存储,取出时需要特殊处理
                defVal = (T) Double.valueOf(mSharedPf.getString(key, String.valueOf(defVal)));
            } else if (defVal instanceof String) {
                defVal = (T) String.valueOf(mSharedPf.getString(key, (String)defVal));
            } else if (defVal instanceof Serializable) {
                // The default is serialized as the fallback text, so a missing key still parses
                // into an object of the default's class.
                defVal = (T) JSON.parseObject(mSharedPf.getString(key, JSON.toJSONString(defVal)), defVal.getClass());
            }
        } catch (Exception e) {
            // An exception leaves defVal unchanged, because the failing assignment never
            // completed, so the caller gets back its own default.
            e.printStackTrace();
        }
        return defVal;
    }
    @NonNull
    @Override
    public Set<String> takeAllKeys() {
        // Returns a new set filled from getAll, so the caller may change it. It is empty when the
        // file holds no entries.
        Set<String> keys = new HashSet<>();
        Map<String, ?> vals = mSharedPf.getAll();
        if (null != vals && !vals.isEmpty()) {
            keys.addAll(vals.keySet());
        }
        return keys;
    }
    @NonNull
    @Override
    public boolean saveBytes(@NonNull String key, @NonNull byte[] bytes) {
        if (TextUtils.isEmpty(key) || bytes == null)
            return false;
        // Bytes are stored as text decoded with DEF_BYTE_ARRAY_CHARSET. takeBytes encodes with the
        // same constant, so both methods must keep using it for the bytes to round-trip.
        String keyVal = new String(bytes, DEF_BYTE_ARRAY_CHARSET);
        mEditor.putString(key, keyVal).apply();
        return true;
    }
    @NonNull
    @Override
    public byte[] takeBytes(@NonNull String key) {
        if (TextUtils.isEmpty(key))
            return new byte[0];
        // An absent key and a stored empty value both give an empty array, never null.
        String keyVal = mSharedPf.getString(key, "");
        if (TextUtils.isEmpty(keyVal))
            return new byte[0];
        return keyVal.getBytes(DEF_BYTE_ARRAY_CHARSET);
    }
    @Override
    public boolean clearAll() {
        // Removes every key in this preference file. The removal is applied asynchronously, so
        // true only means the clear was queued.
        mEditor.clear().apply();
        return true;
    }

    @Override
    public boolean configDebug(boolean debug) {
        // Only records the flag and always reports success.
        mDebug = debug;
        return true;
    }
}
