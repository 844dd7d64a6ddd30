/*
 * Debounces repeated events such as taps, keeping one RepeatBuilder per Context or Fragment class
 * in a static cache. with() fetches or creates the builder, whose onHappen(key) returns a
 * RepeatItem that the caller configures and then start()s on every press. Each start() posts a
 * WHAT_CLICK message carrying the key in arg1. The handler fires the first callback on the first
 * press and keeps rescheduling a delayed message whose what is the key, so the last callback fires
 * once presses stop for the item's interval. without() drops the builder and cancels its pending
 * messages.
 */
package com.galmevo.wukit.tools.common.repeat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * 重复事件封装, 主要用于处理点击事件等, <br/>
 * 注: 该类是完全独立的, 不需要和其它事件一起处理<br/>
 */
public final class RepeatEvents {
    /**
     * CACHE
     */
    private static Map<String, RepeatBuilder> mCacheEventMaps = new HashMap<String, RepeatEvents.RepeatBuilder>();
    // 默认键值
    private static final String DEF_UNIQUE_KEY = RepeatEvents.class.getName();

    public static RepeatBuilder with(Context context) {
        // Keys are class names, so every instance of the same class shares one builder; a null
        // argument falls back to the shared default key.
        return with(context != null ? context.getClass().getName() : DEF_UNIQUE_KEY);
    }

    public static RepeatBuilder with(Fragment fragment) {
        return with(fragment != null ? fragment.getClass().getName() : DEF_UNIQUE_KEY);
    }

    /**
     * Returns the cached builder or creates and caches one; a new builder's Handler binds to the
     * Looper of the thread that creates it.
     */
    private static RepeatBuilder with(String key) {
        RepeatBuilder builder = mCacheEventMaps.get(key);
        if (builder == null) {
            builder = new RepeatBuilder();
            mCacheEventMaps.put(key, builder);
        }
        return builder;
    }

    public static boolean without(Context context) {
        if (context != null) {
            return without(context.getClass().getName());
        }
        return false;
    }

    public static boolean without(Fragment fragment) {
        if (fragment != null) {
            return without(fragment.getClass().getName());
        }
        return false;
    }

    /**
     * Returns false when no builder was cached for the key; otherwise the removed builder drops
     * its messages and loses its handler.
     */
    private static boolean without(String key) {
        RepeatBuilder builder = mCacheEventMaps.remove(key);
        if (builder != null) {
            return builder.clearAllMsg();
        }
        return false;
    }


    /**
     * 重复事件构造器, 用于处理重复事件<br/>
     */
    public static class RepeatBuilder {

        private SparseArray<RepeatItem> mEventsMaps = new SparseArray<RepeatItem>();

        private Handler mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // WHAT_CLICK messages come from start(); any other what is an item key whose quiet
                // interval has elapsed.
                if (msg.what != WHAT_CLICK) {
                    RepeatItem mi = mEventsMaps.get(msg.what);
                    if (mi == null) {
                        return false;
                    }
                    // 触发过才进行回调
                    if (mi.happenCount() >= 1) {
                        mi.callBack(false);
                    }
                    // Removing the item resets its press count and settings, so the next
                    // onHappen(key) starts a new series with a fresh RepeatItem.
                    mEventsMaps.remove(msg.what);
                } else {
                    RepeatItem mi = mEventsMaps.get(msg.arg1);
                    if (mi == null) {
                        return false;
                    }
                    // 第一次触发点击事件时候进行回调
                    if (mi.happenCount() == 1) {
                        mi.callBack(true);
                    }
                    // 间隔后处理最后一次点击事件
                    mHandler.removeMessages(msg.arg1);
                    mHandler.sendEmptyMessageDelayed(msg.arg1, mi.interval());
                }
                return false;
            }
        });

        /**
         * Press messages use this what, while delayed messages use the item key as what.
         */
        public static final int WHAT_CLICK = Integer.MAX_VALUE;

        /**
         * 释放事件
         */
        private boolean clearAllMsg() {
            synchronized (this) {
                if (mHandler == null) {
                    return false;
                }
                mHandler.removeMessages(WHAT_CLICK);
                for (int i = 0; i < mEventsMaps.size(); i++) {
                    RepeatItem mi = mEventsMaps.valueAt(i);
                    if (mi != null) {
                        mHandler.removeMessages(mi.uniqueKey());
                    }
                }
                mEventsMaps.clear();
                // With the handler nulled, a second clear returns false, and items created
                // afterwards get a null handler, so their start() returns false.
                mHandler = null;
            }
            return true;
        }

        /**
         * 设置键值进行参数设置, 相关参数(参数,监听,回调方式,间隔)优先于默认
         *
         * @param unique 每一个事件必须拥有唯一键值
         */
        public RepeatItem onHappen(int unique) {
            RepeatItem item = mEventsMaps.get(unique);
            if (item == null) {
                // The item captures the current handler; storing it by key lets the handler find
                // it again through arg1 or what.
                item = new RepeatItem(mHandler);
                mEventsMaps.put(unique, item);
            }
            return item.onHappen(unique);
        }

        /**
         * 设置键值进行参数设置, 相关参数(参数,监听,回调方式,间隔)优先于默认
         *
         * @param unique 每一个事件必须拥有唯一键值
         * @param params 相关数据
         */
        public RepeatItem onHappen(int unique, Object params) {
            return onHappen(unique).onParams(params);
        }
    }

}
