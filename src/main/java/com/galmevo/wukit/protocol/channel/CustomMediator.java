/*
 * Process-wide registry that links string keys to event callbacks and data generators, so that
 * code which knows only a key can notify or query whatever registered under it. Registration keeps
 * the first entry for a key and refuses later ones until that key is unregistered. Parcels passed
 * in are recycled by the mediator whenever it does not hand them on to a callback.
 * getGeneratedData also recycles the condition after using it.
 */
package com.galmevo.wukit.protocol.channel;

import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

/**
 * 自定义的Mediator
 * @see IEventCallBack
 * @see IDataGenerator
 */
public final class CustomMediator {
    private HashMap<String, IEventCallBack> mEventCallBackMaps;
    private HashMap<String, IDataGenerator> mDataGeneratorMaps;
    /**
     * Volatile so that the double-checked locking in getMediator publishes a fully built instance
     * to other threads.
     */
    private static volatile CustomMediator sMediator;

    private CustomMediator() {
        mEventCallBackMaps = new HashMap<>();
        mDataGeneratorMaps = new HashMap<>();
    }

    public static CustomMediator getMediator() {
        // The unlocked check avoids locking once the instance exists. The second check inside the
        // lock stops two threads from each creating one.
        if (sMediator == null) {
            synchronized (CustomMediator.class) {
                if (sMediator == null) {
                    sMediator = new CustomMediator();
                }
            }
        }
        return sMediator;
    }

    public boolean callbackEvent(@NonNull String by, int eventId, @Nullable Parcel data) {
        // With a callback present, the parcel is passed on and not recycled here, and the
        // callback's return value becomes the result.
        IEventCallBack callBack = mEventCallBackMaps.get(by);
        if (callBack != null) {
            return callBack.onCallBackEvent(eventId, data);
        }
        // 没有回调时回收数据
        if (data != null) {
            // With no callback for the key the parcel is recycled and false is returned, so the
            // caller must not use data after this call.
            data.recycle();
        }
        return false;
    }

    @Nullable
    public Parcel getGeneratedData(@NonNull String by, @Nullable Parcel condition) {
        IDataGenerator generator = mDataGeneratorMaps.get(by);
        if (generator != null) {
            // Rewinds the condition so the generator reads it from the start, even if the caller
            // has just written it.
            if (condition != null) {
                condition.setDataPosition(0);
            }
            Parcel result = generator.getGeneraData(condition);
            if (result != null) {
                // The result is rewound so the caller can read it right away without resetting the
                // position.
                result.setDataPosition(0);
            }
            // 回收参数
            if (condition != null) {
                // The condition is recycled only after the generator has returned, so a generator
                // must not keep it.
                condition.recycle();
            }
            return result;
        }
        // With no generator, null is returned and the condition is neither read nor recycled.
        return null;
    }

    public boolean register(@NonNull String by, @NonNull IDataGenerator generator) {
        // The first registration for a key wins. A second one returns false and leaves the
        // existing generator in place.
        if (mDataGeneratorMaps.containsKey(by)) {
            return false;
        }
        mDataGeneratorMaps.put(by, generator);
        return true;
    }

    public boolean register(@NonNull String by, @NonNull IEventCallBack callback) {
        if (mEventCallBackMaps.containsKey(by)) {
            return false;
        }
        mEventCallBackMaps.put(by, callback);
        return true;
    }

    /**
     * Frees the key so that a later register call for it can succeed.
     */
    public void unregisterCallBack(String by) {
        mEventCallBackMaps.remove(by);
    }

    public void unregisterGenerator(String by) {
        mDataGeneratorMaps.remove(by);
    }
}
