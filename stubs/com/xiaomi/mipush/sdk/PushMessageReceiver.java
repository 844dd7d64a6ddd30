/*
 * Stand-in for Xiaomi push's com.xiaomi.mipush.sdk, which no registry serves: called members only.
 * The app's receiver of push events. MiPushClient broadcasts them to this package with the action
 * below (the manifest registers the app's subclass for it); onReceive hands each to its callback.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Events reach this receiver as broadcasts that MiPushClient and SimPushService send inside this
 * app, with a kind number and a serialized payload in the extras. An intent whose kind is missing
 * or unknown calls no callback.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_KIND = "mipush_kind";
    static final String EXTRA_PAYLOAD = "mipush_payload";
    static final int KIND_REGISTER = 1;
    static final int KIND_COMMAND = 2;
    static final int KIND_PASS_THROUGH = 3;
    static final int KIND_ARRIVED = 4;
    static final int KIND_CLICKED = 5;

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra(EXTRA_PAYLOAD);
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case KIND_REGISTER:
                onReceiveRegisterResult(context, (MiPushCommandMessage) payload);
                onCommandResult(context, (MiPushCommandMessage) payload);
                break;
            case KIND_COMMAND:
                onCommandResult(context, (MiPushCommandMessage) payload);
                break;
            case KIND_PASS_THROUGH:
                onReceivePassThroughMessage(context, (MiPushMessage) payload);
                break;
            case KIND_ARRIVED:
                onNotificationMessageArrived(context, (MiPushMessage) payload);
                break;
            case KIND_CLICKED:
                onNotificationMessageClicked(context, (MiPushMessage) payload);
                break;
            default:
                break;
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
