/*
 * Callbacks for asynchronous store tasks: start, result, error, finish and progress.
 */
package com.galmevo.wukit.storage;

public interface IStoreListener<T> {
    void onStart();
    void onSuccess(T t);
    void onError(Throwable e);
    void onFinish();
    void onProgress(int progress, int max);
}
