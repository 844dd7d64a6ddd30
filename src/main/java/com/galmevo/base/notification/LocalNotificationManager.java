/*
 * Posts local alarm notifications grouped by device serial number. pushNotify runs the optional
 * DecorateMessage hook, bumps that device's NotificationGroup counter, builds a RemoteViews layout
 * and posts it under the group's fixed id, so each new alarm replaces the device's previous one
 * with a larger count. Tapping sends an ACTION_LOCAL_NOTIFY broadcast carrying the serialized
 * message to the receiver registered in the constructor. That receiver opens the target page and
 * resets the counter through clearNotificationBySn. One lazily created instance, built on the
 * application context, holds the group list.
 */
package com.galmevo.base.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.entity.RingItem;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ClibService;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.notify.NotifyChannelManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class LocalNotificationManager extends NotifyChannelManager {
	/**
	 * 用于生成通知id
	 */
	private static int sNotificationId = 0;
	/**
	 * Double-checked locking in getInstance relies on this being volatile. unregister sets it back
	 * to null, so the next getInstance builds a fresh instance and registers a new receiver.
	 */
	private static volatile LocalNotificationManager sInstance = null;

	/**
	 * 每个设备独立通知栏
	 */
	private List<NotificationGroup> mNotifyList;
	private NotificationBroadcastReceiver mReceiver;
	private String mPackageName;
	/**
	 * Optional hook set by setMessageDecoration; pushNotify lets it alter each message before
	 * anything is built from it.
	 */
	private DecorateMessage mDecoration;

	public interface DecorateMessage {
		void onDecorate(NotificationMessage msg);
	}

	/**
	 * Registers the receiver and creates the alarm and scene channels. It then passes every ring
	 * URI to clearInvalidChannelId, because compatBuilder uses ring URIs as channel ids.
	 */
	private LocalNotificationManager(Context context) {
		super(context);
		mNotifyList = new LinkedList<>();
		mReceiver = new NotificationBroadcastReceiver();
		register();
		mPackageName = mContext.getPackageName();

		//警报通知
		createOrUpdateChannelId("gwcd.channel_id.alarm",
				mContext.getString(R.string.bsvw_comm_dev_alarm), IMPORTANCE_HIGH);
		//场景通知
		createOrUpdateChannelId("gwcd.channel_id.scene",
				mContext.getString(R.string.bsvw_comm_scene), IMPORTANCE_DEFAULT);

		//清理无效的铃声通道
		clearInvalidChannelId(CommRingHelper.getInstance().getAllRingUri());
	}

	private RemoteViews buildCustomView(int count, int iconRes, String title, String msg) {
		RemoteViews remoteViews = new RemoteViews(mPackageName, R.layout.bsvw_notification_layout_item);

		String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());

		// 设置文字和时间
		if (count < 100) {
			// The badge shows the count as is below 100 and "99" from 100 upward: count 7 shows 7,
			// count 150 shows 99.
			remoteViews.setTextViewText(R.id.bsvw_text_list_defualt_num, String.valueOf(count));
		} else {
			remoteViews.setTextViewText(R.id.bsvw_text_list_defualt_num, "99");
		}

		// 图标
		Drawable drawable = BsLogicUtils.Apk.getAppLauncherIcon();
		Bitmap bitmap = null;
		if (drawable != null) {
			bitmap = SysUtils.BitmapTrs.drawableToBitmap(drawable);
		}
		if (bitmap != null) {
			remoteViews.setImageViewBitmap(R.id.bsvw_img_list_defualt, bitmap);
		} else {
			remoteViews.setImageViewResource(R.id.bsvw_img_list_defualt, iconRes);
		}

		remoteViews.setTextViewText(R.id.bsvw_txt_list_defualt_desp1, title);
		remoteViews.setTextViewText(R.id.bsvw_txt_list_defualt_desp2, msg);
		remoteViews.setTextViewText(R.id.bsvw_txt_list_defualt_state, time);

		return remoteViews;
	}

	/**
	 * On Android O and later, the alarm channel is used unless the device has a ring item with a
	 * non-empty URI. In that case the URI itself is the channel id, and a high-importance channel
	 * with that sound is created only if none exists yet. Before O the channel-less builder is
	 * used.
	 */
	private NotificationCompat.Builder compatBuilder(long deviceSn) {
		NotificationCompat.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "gwcd.channel_id.alarm";

			RingItem ringItem = CommRingHelper.getInstance().getRingItemBySn(deviceSn);
			if (ringItem == null || SysUtils.Text.isEmpty(ringItem.uri)) {
				builder = new NotificationCompat.Builder(mContext, channelId);
			} else {
				channelId = ringItem.uri;
				if (getNotifyChannel(channelId) == null) {
					NotificationChannel channel = new NotificationChannel(channelId, ringItem.name, IMPORTANCE_HIGH);
					channel.setSound(Uri.parse(channelId), Notification.AUDIO_ATTRIBUTES_DEFAULT);
					channel.enableLights(true);
					channel.setVibrationPattern(new long[] { 20, 20, 50, 50});
					// Vibration follows the user setting at the moment the channel is first
					// created; an existing channel is reused unchanged.
					channel.enableVibration(ShareData.sUserConfigHelper.getVibrateEnable());
					createOrUpdateChannelId(channel);
				}
				builder = new NotificationCompat.Builder(mContext, channelId);
			}
		} else {
			builder = new NotificationCompat.Builder(mContext);
		}
		return builder;
	}

	/**
	 * Ids start at 1 and grow by one per new group; if the increment overflows to a negative
	 * value, the counter restarts at 0.
	 */
	private static int generateNotificationId() {
		sNotificationId++;
		if (sNotificationId < 0) {
			sNotificationId = 0;
		}
		return sNotificationId;
	}

	/**
	 * Never returns null: an unknown sn gets a new group with a fresh id appended to the list, so
	 * even clearNotificationBySn on an unseen device adds a group.
	 */
	@NonNull
	private NotificationGroup getGroupBySn(long sn) {
		for (NotificationGroup group : mNotifyList) {
			if (group.mSn == sn) {
				return group;
			}
		}

		NotificationGroup group = new NotificationGroup(sn);
		mNotifyList.add(group);
		return group;
	}

	public static LocalNotificationManager getInstance() {
		if (sInstance == null) {
			synchronized (LocalNotificationManager.class) {
				if (sInstance == null) {
					sInstance = new LocalNotificationManager(ShareData.sAppContext);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns null for sn 0 or when the device has no ring item or ring URI, which makes
	 * showCustomNotification fall back to the default sound.
	 */
	private Uri getRingUri(long sn) {
		if (sn == 0) {
			return null;
		}

		RingItem ringItem = CommRingHelper.getInstance().getRingItemBySn(sn);
		if (ringItem == null || ringItem.uri == null) {
			return null;
		}

		return Uri.parse(ringItem.uri);
	}

	private void showCustomNotification(int id, RemoteViews remoteViews, Bundle bundle,
										String ticker, int icon, String msg, long sn) {
		Uri ring = getRingUri(sn);
		NotificationCompat.Builder build = compatBuilder(sn);
		build.setContent(remoteViews);
		build.setSmallIcon(icon);
		build.setTicker(ticker);

		build.setContentTitle(ticker);
		build.setContentText(msg);
		Intent intent = new Intent(NotificationBroadcastReceiver.ACTION_LOCAL_NOTIFY);
		intent.putExtras(bundle);
		// The group id serves as both request code and notification id. Each device therefore
		// keeps its own PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest
		// message.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
				id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		build.setContentIntent(pendingIntent);

		// Vibration defaults are always on. With no ring URI, all defaults including sound are
		// added; otherwise the ring URI is set as the sound.
		int defaultVal = Notification.DEFAULT_VIBRATE;
		build.setDefaults(defaultVal);
		build.setAutoCancel(true);
		// 设置声音
		if (ring == null) {
			defaultVal |= Notification.DEFAULT_ALL;
			build.setDefaults(defaultVal);
		} else {
			build.setSound(ring, -1);
		}
		mNotifyManager.notify(id, build.build());
	}

	public void clearNotificationBySn(long sn) {
		NotificationGroup group = getGroupBySn(sn);
		group.clear();
	}

	@Override
	public void clickEmptyNotify(@NonNull Context context, @Nullable Bundle extras) {
		// Tries to bring the app's own top page forward, and only if that fails opens the start
		// page with the given extras.
		if (!ActivityManager.getInstance().startTopSelfPage(context)) {
			Log.Activity.i("start top activity failed, prepare to start app.");
			UiShareData.sCmpgManager.gotoStartPage(context, extras);
		}
	}

	@Override
	@NonNull
	public Notification createEmptyNotify(@Nullable Bundle extras) {
		// 构建默认通知
		Notification errorNotification;
		// On O and later, the fallback notification uses the default channel and, when tapped,
		// starts ClibService in the foreground with the extras. Earlier versions get a bare
		// Notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Intent intent = new Intent(mContext, ClibService.class);
			intent.setAction("gwcd.channel_id.default");
			if (extras != null) {
				intent.putExtras(extras);
			}
			PendingIntent errorIntent = PendingIntent.getForegroundService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification.Builder builder = new Notification.Builder(mContext, "gwcd.channel_id.default");
			builder.setAutoCancel(true)
					.setContentIntent(errorIntent);
			builder.setSmallIcon(R.drawable.bsvw_notification_com_ic);
			builder.setContentTitle(ThemeManager.getString(R.string.bsvw_comm_notify_desc,
					ThemeManager.getString(R.string.app_name)));
			errorNotification = builder.build();
		} else {
			errorNotification = new Notification();
		}
		return errorNotification;
	}

	public void pushNotify(@NonNull NotificationMessage msg) {
		if (mDecoration != null) {
			mDecoration.onDecorate(msg);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable(NotificationBroadcastReceiver.SF_DATA_LOCAL_MESSAGE, msg);
		NotificationGroup group = getGroupBySn(msg.mSn);
		// The counter is bumped before the view is built, so the first alarm after a reset shows
		// 1.
		group.nextCount();
		RemoteViews remoteViews = buildCustomView(group.mCount, msg.mIconRes, msg.mTitle, msg.mMsg);
		showCustomNotification(group.mNotifyId, remoteViews, bundle, msg.mTitle, msg.mIconRes, msg.mMsg, msg.mSn);
	}

	public void register() {
		IntentFilter intentFilter = new IntentFilter(NotificationBroadcastReceiver.ACTION_LOCAL_NOTIFY);
		mContext.registerReceiver(mReceiver, intentFilter);
	}

	public void setMessageDecoration(DecorateMessage decoration) {
		mDecoration = decoration;
	}

	public void unregister() {
		if (mReceiver != null) {
			ShareData.sAppContext.unregisterReceiver(mReceiver);
			mReceiver = null;
			// Clearing the instance together with the receiver means a later getInstance registers
			// again; a second unregister call does nothing.
			sInstance = null;
		}
	}

	/**
	 * Per-device state: mSn identifies the device, mNotifyId is fixed at creation, and mCount
	 * counts alarms since the last clear.
	 */
	private static class NotificationGroup {
		long mSn;
		int mNotifyId;
		int mCount;

		NotificationGroup(long sn) {
			mSn = sn;
			mNotifyId = generateNotificationId();
		}

		void clear() {
			mCount = 0;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof NotificationGroup && ((NotificationGroup) o).mSn == mSn;
		}

		void nextCount() {
			++mCount;
		}
	}
}
