/*
 * Stand-in for Xiaomi push's com.xiaomi.mipush.sdk, which no registry serves: called members only.
 * The push service and its servers are not rebuilt. The client keeps the registration, aliases,
 * accounts, topics, accept time and notification settings of this app on the device, and reports
 * each command's result to the app's PushMessageReceiver by broadcast, as the service does; the
 * messages that a server pushes are delivered by SimPushService.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * The registration, settings and click count live in the app's private preferences file
 * mipush_client. SimPushService reads reg_id, paused and notify_type straight from that file, so
 * those key names must match in both files.
 */
public abstract class MiPushClient {
    private static final String PREFS = "mipush_client";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_TOPIC = "topic";
    private static final String KEY_PAUSED = "paused";
    private static final String KEY_NOTIFY_TYPE = "notify_type";

    /**
     * Thrown by checkManifest when the app's manifest lacks what the push service needs.
     */
    public static class a extends Exception {
        public a(String message) {
            super(message);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The app must declare a receiver for the push service's messages.
     */
    public static void checkManifest(Context context) throws a {
        // Only the receiver for the push action is checked here, while the real checkManifest also
        // rejects a manifest that lacks the SDK's permissions and services.
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            throw new a("no receiver for " + PushMessageReceiver.ACTION_RECEIVE_MESSAGE + " in the manifest");
        }
    }

    /**
     * Registers the app; the result (with the registration id) goes to onReceiveRegisterResult.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            send(context, PushMessageReceiver.KIND_REGISTER,
                    new MiPushCommandMessage("register", null, 70000001L, "invalid app id or key"));
            return;
        }
        String regId = sp.getString(KEY_REG_ID, null);
        if (regId == null || !appId.equals(sp.getString(KEY_APP_ID, null))) {
            // The real registration id is issued by the push servers. Here it is a random UUID
            // without dashes, and the same id is reused until the app id changes or unregisterPush
            // clears the file.
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_APP_ID, appId).putString(KEY_REG_ID, regId).apply();
        }
        send(context, PushMessageReceiver.KIND_REGISTER,
                new MiPushCommandMessage("register", Arrays.asList(regId), 0L, null));
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().apply();
    }

    /**
     * The registration id, null before registering.
     */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    public static void setAlias(Context context, String alias, String category) {
        changeSet(context, KEY_ALIAS, alias, true, "set-alias");
    }

    public static void unsetAlias(Context context, String alias, String category) {
        changeSet(context, KEY_ALIAS, alias, false, "unset-alias");
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_ALIAS, new HashSet<String>()));
    }

    public static void setUserAccount(Context context, String account, String category) {
        changeSet(context, KEY_ACCOUNT, account, true, "set-account");
    }

    public static void unsetUserAccount(Context context, String account, String category) {
        changeSet(context, KEY_ACCOUNT, account, false, "unset-account");
    }

    public static void subscribe(Context context, String topic, String category) {
        changeSet(context, KEY_TOPIC, topic, true, "subscribe-topic");
    }

    public static void unsubscribe(Context context, String topic, String category) {
        changeSet(context, KEY_TOPIC, topic, false, "unsubscibe-topic");
    }

    public static List<String> getAllTopic(Context context) {
        return new ArrayList<>(prefs(context).getStringSet(KEY_TOPIC, new HashSet<String>()));
    }

    /**
     * Messages are shown only between the start and the end time of each day.
     */
    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour,
                                     int endMin, String category) {
        if (startHour < 0 || startHour > 23 || endHour < 0 || endHour > 23
                || startMin < 0 || startMin > 59 || endMin < 0 || endMin > 59) {
            throw new IllegalArgumentException("the time is invalid");
        }
        String start = String.format(Locale.US, "%02d:%02d", startHour, startMin);
        String end = String.format(Locale.US, "%02d:%02d", endHour, endMin);
        prefs(context).edit().putString("accept_time", start + "-" + end).apply();
        command(context, "accept-time", Arrays.asList(start, end));
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, true).apply();
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, false).apply();
    }

    public static void setLocalNotificationType(Context context, int notifyType) {
        prefs(context).edit().putInt(KEY_NOTIFY_TYPE, notifyType).apply();
    }

    public static void clearLocalNotificationType(Context context) {
        prefs(context).edit().remove(KEY_NOTIFY_TYPE).apply();
    }

    public static void clearNotification(Context context) {
        notifications(context).cancelAll();
    }

    public static void clearNotification(Context context, int notifyId) {
        notifications(context).cancel(notifyId);
    }

    /**
     * Tells the service that the user opened a message; the service only counts it.
     */
    public static void reportMessageClicked(Context context, String messageId) {
        SharedPreferences sp = prefs(context);
        sp.edit().putInt("clicked", sp.getInt("clicked", 0) + 1).apply();
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void changeSet(Context context, String key, String value, boolean add, String cmd) {
        if (value == null || value.isEmpty()) {
            return;
        }
        if (getRegId(context) == null) {
            // the service takes no command before the app is registered
            send(context, PushMessageReceiver.KIND_COMMAND,
                    new MiPushCommandMessage(cmd, Arrays.asList(value), 70000002L, "not registered"));
            return;
        }
        SharedPreferences sp = prefs(context);
        Set<String> set = new HashSet<>(sp.getStringSet(key, new HashSet<String>()));
        if (add) {
            set.add(value);
        } else {
            set.remove(value);
        }
        sp.edit().putStringSet(key, set).apply();
        command(context, cmd, Arrays.asList(value));
    }

    private static void command(Context context, String cmd, List<String> args) {
        send(context, PushMessageReceiver.KIND_COMMAND, new MiPushCommandMessage(cmd, args, 0L, null));
    }

    private static void send(Context context, int kind, Serializable payload) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }
}
