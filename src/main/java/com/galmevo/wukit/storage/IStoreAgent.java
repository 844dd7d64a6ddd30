package com.galmevo.wukit.storage;

/**
 * 存储代理类，使存储任务重复利用
 * @param <T>
 */
public interface IStoreAgent<T> {
    /**
     * Wraps one synchronous store call so StoreThreadHelper can run it later.
     */
    T doStoreTask();
}
