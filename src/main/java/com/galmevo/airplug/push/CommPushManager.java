/*
 * Holds one process-wide Push whose methods forward to the XMPushHelper calls for register,
 * unregister and clearing notifications, using the fixed id and key from XMPushManager.
 * getInstance creates the single manager lazily under the class lock and does not use its Context
 * argument.
 */
package com.galmevo.airplug.push;

import android.content.Context;

import com.galmevo.airplug.mipush.XMPushHelper;
import com.galmevo.airplug.mipush.XMPushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 推送管理：持有当前使用的推送实现，推送回调由此找到它。
 * 目前的实现是小米推送，向推送服务器注册与取消注册，详见{@link Push}
 */
public class CommPushManager {
    private static CommPushManager sInstance;
    private final Push mPush;

    private CommPushManager() {
        mPush = new Push() {
            @Override
            public void register(Context ctx) throws MiPushClient.a {
                // register passes on the MiPushClient.a exception declared for this call to its
                // caller.
                XMPushHelper.registerPush(ctx, XMPushManager.SF_XMPUSH_ID, XMPushManager.SF_XMPUSH_KEY);
            }

            @Override
            public void unregister(Context ctx) {
                XMPushHelper.unregisterPush(ctx);
                setToken(null);
            }

            @Override
            public void clearNotification(Context ctx) {
                XMPushHelper.clearNotification(ctx);
            }

            @Override
            public void clearNotification(Context ctx, int id) {
                XMPushHelper.clearNotification(ctx, id);
            }
        };
    }

    /**
     * The same instance and the same Push object are returned on every later call.
     */
    public static synchronized CommPushManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommPushManager();
        }
        return sInstance;
    }

    public Push getPush() {
        return mPush;
    }
}
