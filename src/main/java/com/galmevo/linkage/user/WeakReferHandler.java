/*
 * A Handler that keeps its Activity only through a weak reference, so queued messages never keep a
 * finished Activity reachable.
 */
package com.galmevo.linkage.user;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakReferHandler<T extends Activity> extends Handler {

    private WeakReference<T> mWeakReference;

    public WeakReferHandler(T activity) {
        mWeakReference = new WeakReference<T>(activity);
    }

    public T getActivity(){
        return mWeakReference.get();
    }
}
