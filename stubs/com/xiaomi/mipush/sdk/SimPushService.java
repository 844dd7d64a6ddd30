/*
 * STAND-IN for the side of Xiaomi push that the SDK only talks to: the push servers and the push
 * service on the phone, which no registry serves and which are not rebuilt. Not part of the SDK's
 * API: a test hands it a message as the app's server sends it to a registration id. It delivers
 * the message to the app registered under that id (see MiPushClient) while its push is not
 * paused: a notification message is shown in the notification bar, with the arrival reported to
 * the app's PushMessageReceiver, and its tap reports the click to it.
 */
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public final class SimPushService {
    private static final String CHANNEL = "mipush";

    private SimPushService() {
    }

    private static boolean accepts(Context context, String regId) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("mipush_client", Context.MODE_PRIVATE);
        return regId != null && regId.equals(sp.getString("reg_id", null)) && !sp.getBoolean("paused", false);
    }

    private static Intent toReceiver(Context context, int kind, MiPushMessage message) {
        return new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, message);
    }

    /**
     * Shows a notification message with its title and description; its tap reports the click to
     * the app. False when no app is registered under regId or its push is paused.
     */
    public static boolean sendNotification(Context context, String regId, String title, String description,
                                           MiPushMessage message) {
        if (!accepts(context, regId)) {
            return false;
        }
        int id = message.getMessageId().hashCode();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent click = PendingIntent.getBroadcast(context, id, toReceiver(context, PushMessageReceiver.KIND_CLICKED, message),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int defaults = context.getApplicationContext().getSharedPreferences("mipush_client", Context.MODE_PRIVATE)
                .getInt("notify_type", Notification.DEFAULT_ALL);
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(description)
                .setDefaults(defaults)
                .setContentIntent(click)
                .setAutoCancel(true)
                .build();
        manager.notify(id, notification);
        context.sendBroadcast(toReceiver(context, PushMessageReceiver.KIND_ARRIVED, message));
        return true;
    }
}
