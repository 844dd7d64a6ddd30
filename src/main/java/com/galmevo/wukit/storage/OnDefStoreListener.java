/*
 * Supplies default IStoreListener callbacks that only report the progress of a store task through
 * Log.Tools, so a subclass overrides just the callbacks it needs. onError also prints the stack
 * trace of the failure.
 */
package com.galmevo.wukit.storage;

import com.galmevo.wukit.tools.Log;

public abstract class OnDefStoreListener<T> implements IStoreListener<T> {
    @Override
    public void onError(Throwable throwable) {
        throwable.printStackTrace();
        Log.Tools.e("Store execute the task happened exception,e = " + throwable.getMessage());
    }

    @Override
    public void onFinish() {
        Log.Tools.i("Store finish to execute the task.");
    }

    @Override
    public void onProgress(int cur, int max) {
        Log.Tools.i("Store publish the progress in (%d/%d).", cur, max);
    }

    @Override
    public void onStart() {
        Log.Tools.i("Store prepare to execute the task.");
    }
}
