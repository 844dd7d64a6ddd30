/*
 * Handles taps on local alarm notifications by reading the NotificationMessage that
 * LocalNotificationManager serialized into the ACTION_LOCAL_NOTIFY extras. Other actions, missing
 * extras or a missing message are ignored.
 */
package com.galmevo.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.base.ui.activity.SimpleActivity;

public final class NotificationBroadcastReceiver extends BroadcastReceiver {
	public static final String ACTION_LOCAL_NOTIFY = "action.local.notify";
	public static final String SF_DATA_LOCAL_MESSAGE = "data.local.message";
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!ACTION_LOCAL_NOTIFY.equals(action)) {
			return;
		}

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}

		NotificationMessage message = (NotificationMessage)bundle.getSerializable(SF_DATA_LOCAL_MESSAGE);
		if (message == null) {
			return;
		}

		// Copies routing fields into the same extras bundle under fixed keys and passes the whole
		// bundle to the opened page. When mGotoPage is null, nothing opens and the count is not
		// reset.
		bundle.putInt("bf.k.handle", message.mHandle);
		bundle.putString("ba.k.fn", message.mGotoPage);
		bundle.putString("key.tab.idx.name", message.mGotoChildPage);
		bundle.putString("key.tab.idx.item.name", message.mGotoTabItemName);
		if (message.mGotoPage != null) {
			SimpleActivity.startFragmentSingleTop(context, message.mGotoPage, bundle);
			LocalNotificationManager.getInstance().clearNotificationBySn(message.mSn);
		}
	}
}
