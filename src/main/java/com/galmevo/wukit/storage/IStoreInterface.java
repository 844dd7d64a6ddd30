/*
 * Supplies the listener-based asynchronous variants for the file, shared-preference and database
 * store interfaces. Each method checks its arguments and listener, then wraps the matching
 * synchronous method in an IStoreAgent. It hands that agent and the listener to the
 * StoreThreadHelper singleton and returns what doAsynTask reports. When a check fails, the method
 * returns false before scheduling, so the listener is never passed on. Subclasses supply the
 * synchronous methods, and the agent calls them only when the worker executes it. Store state,
 * such as FileStoreImpl's current directory, is therefore read at run time, not at scheduling
 * time.
 */
package com.galmevo.wukit.storage;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Set;

public abstract class IStoreInterface implements IDBStore, IFileStore, ISharedPrf {

    /**
     * 默认的byte数据编码格式
     */
    protected static final Charset DEF_BYTE_ARRAY_CHARSET = Charset.forName("ISO-8859-1");


    /**
     * 清除所有存储的虚拟文件
     * @param listener 处理的监听器
     * @return 该任务是否已经运行
     */
    @Override
    public boolean clearAll(IStoreListener<Boolean> listener) {
        // A null listener means there is no way to deliver a result, so the task is not scheduled.
        if (null == listener) {
            return false;
        }

        IStoreAgent<Boolean> agent = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                // The synchronous clearAll reads store state when the worker runs, so a directory
                // change made after scheduling still affects what is cleared.
                return IStoreInterface.this.clearAll();
            }
        };

        // The returned flag is whatever doAsynTask reports for starting the task. It is not the
        // result of clearAll, which goes to the listener.
        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 删除指定条件内的数据
     * @param clazz 待删除的数据类，可以通过 clazz 获取数据表名
     * @param where 待删除数据的范围
     * @param listener 处理的回调
     * @param <T>
     * @return
     */
    @Override
    public <T extends Serializable> boolean deleteAll(@NonNull Class<T> clazz
            , @NonNull WhereBuilder where, IStoreListener<Boolean> listener) {
        // Only where is checked for emptiness, through StoreUtils. clazz is passed through
        // unchecked.
        if (null == listener || StoreUtils.isEmpty(where)) {
            return false;
        }

        IStoreAgent<Boolean> agent = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                // On FileStoreImpl this synchronous call throws UnsupportedOperationException on
                // the worker. How that reaches the listener is decided by StoreThreadHelper.
                return IStoreInterface.this.deleteAll(clazz, where);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 找到所有符合条件的数据
     * @param selector 查找的范围限定
     * @param listener 处理的回调
     * @param <T>
     * @return
     */
    @Override
    public <T extends Serializable> boolean findAll(@NonNull Selector selector
            , IStoreListener<List<T>> listener) {
        if (null == listener || StoreUtils.isEmpty(selector)) {
            return false;
        }

        IStoreAgent<List<T>> agent = new IStoreAgent<List<T>>() {
            @Override
            public List<T> doStoreTask() {
                return IStoreInterface.this.findAll(selector);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 找到所有符合条件的数据
     * @param clazz 待查找的数据类，可以通过 clazz 获取数据表名
     * @param listener 处理的回调
     * @param <T>
     * @return
     */
    @Override
    public <T extends Serializable> boolean findAll(@NonNull Class<T> clazz
            , IStoreListener<List<T>> listener) {
        // This overload checks only the listener, unlike the Selector overloads, which also reject
        // an empty selector.
        if (null == listener) {
            return false;
        }

        IStoreAgent<List<T>> agent = new IStoreAgent<List<T>>() {
            @Override
            public List<T> doStoreTask() {
                return IStoreInterface.this.findAll(clazz);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 查找第一个符合条件的数据
     * @param selector 查找的范围限定
     * @param listener 处理的回调
     * @param <T>
     * @return
     */
    @Override
    public <T extends Serializable> boolean findFirst(@NonNull Selector selector
            , IStoreListener<T> listener) {
        if (null == listener || StoreUtils.isEmpty(selector)) {
            return false;
        }

        IStoreAgent<T> agent = new IStoreAgent<T>() {
            @Override
            public T doStoreTask() {
                return IStoreInterface.this.findFirst(selector);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 删除指定的数据
     * @param fileNameOrKey 待删除的虚拟文件名/存储的键
     * @param listener 处理的监听器
     * @return
     */
    @Override
    public boolean remove(@NonNull String fileNameOrKey, IStoreListener<Boolean> listener) {
        // An empty key is rejected here, which matches the synchronous remove returning false for
        // it.
        if (null == listener || TextUtils.isEmpty(fileNameOrKey)) {
            return false;
        }

        IStoreAgent<Boolean> agent = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return IStoreInterface.this.remove(fileNameOrKey);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 保存一个新的数据到仓库中
     * @param value 待保存的数据
     * @param listener 处理的回调
     * @param <T>
     * @return
     */
    @Override
    public <T extends Serializable> boolean save(@NonNull String fileNameOrKey, @NonNull T value
            , IStoreListener<Boolean> listener) {
        // The listener is tested with StoreUtils.isEmpty, not a plain null check, as in take
        // below.
        if (TextUtils.isEmpty(fileNameOrKey) || null == value || StoreUtils.isEmpty(listener)) {
            return false;
        }

        IStoreAgent<Boolean> agent = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                // The two-argument save is resolved by arity, so the task calls the key-based
                // synchronous save, not the value-only one.
                return IStoreInterface.this.save(fileNameOrKey, value);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 保存所有数据到仓库中
     * @param valueList 待保存的数据
     * @param listener 处理的回调
     * @param <T>
     * @return
     */
    @Override
    public <T extends Serializable> boolean saveAll(@NonNull List<T> valueList
            , IStoreListener<Boolean> listener) {
        // An empty list is rejected before scheduling, so saveAll never runs for it.
        if (null == listener || StoreUtils.isEmpty(valueList)) {
            return false;
        }

        IStoreAgent<Boolean> agent = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return IStoreInterface.this.saveAll(valueList);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    @Override
    public boolean saveBytes(@NonNull String fileNameOrKey, @NonNull byte[] buff
            , IStoreListener<Boolean> listener) {
        // A null buffer is rejected here as well as in the synchronous saveBytes, so no task is
        // queued for it.
        if (null == listener || TextUtils.isEmpty(fileNameOrKey) || null == buff) {
            return false;
        }

        IStoreAgent<Boolean> agent = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return IStoreInterface.this.saveBytes(fileNameOrKey, buff);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 批量插入或更新数据
     * @param value 待保存的数据
     * @param listener 处理的回调
     * @param <T>
     * @return
     */
    @Override
    public <T extends Serializable> boolean saveOrUpdateAll(@NonNull List<T> value
            , IStoreListener<Boolean> listener) {
        // The same emptiness check as saveAll applies, with value being the list to write.
        if (null == listener || StoreUtils.isEmpty(value)) {
            return false;
        }

        IStoreAgent<Boolean> agent = new IStoreAgent<Boolean>() {
            @Override
            public Boolean doStoreTask() {
                return IStoreInterface.this.saveOrUpdateAll(value);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 通过键获取一个值，如果没有获取到，使用默认值，
     * @param fileNameOrKey 保存的文件名，或者存储的键，不能为空
     * @param defaultValue 默认数据，对于 {@link SharedStoreImpl}, 只会用来推断数据类型，对于 {@link FileStoreImpl} 还用来比对
     * @param listener 处理的监听器，不能为null
     * @param <T>
     * @return
     */
    @NonNull
    @Override
    public <T extends Serializable> boolean take(@NonNull final String fileNameOrKey
            , @NonNull final T defaultValue, IStoreListener<T> listener) {
        // A null defaultValue is rejected before scheduling, because the synchronous take uses it
        // both as the fallback and for the class comparison.
        if (TextUtils.isEmpty(fileNameOrKey) || null == defaultValue || StoreUtils.isEmpty(listener)) {
            return false;
        }

        IStoreAgent<T> agent = new IStoreAgent<T>() {
            @Override
            public T doStoreTask() {
                // The unqualified call resolves to the outer two-argument take, because
                // IStoreAgent declares no take method.
                return take(fileNameOrKey, defaultValue);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    /**
     * 获取所有的键
     * @param listener 处理的监听器
     * @return 该任务是否已经运行
     */
    @Override
    public boolean takeAllKeys(IStoreListener<Set<String>> listener) {
        // Only the listener is checked, because listing keys takes no other input.
        if (null == listener) {
            return false;
        }

        IStoreAgent<Set<String>> agent = new IStoreAgent<Set<String>>() {
            @Override
            public Set<String> doStoreTask() {
                return IStoreInterface.this.takeAllKeys();
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

    @Override
    public boolean takeBytes(@NonNull String fileNameOrKey, IStoreListener<byte[]> listener) {
        // An empty key is rejected up front. The synchronous takeBytes would only return an empty
        // array for it.
        if (null == listener || TextUtils.isEmpty(fileNameOrKey)) {
            return false;
        }

        IStoreAgent<byte[]> agent = new IStoreAgent<byte[]>() {
            @Override
            public byte[] doStoreTask() {
                return IStoreInterface.this.takeBytes(fileNameOrKey);
            }
        };

        return StoreThreadHelper.getInstance().doAsynTask(agent, listener);
    }

}
