/*
 * Manages Android notification channels: it creates or updates channels, deletes them, looks them
 * up, and counts the notifications currently shown on a channel. Every channel call runs only on
 * API 26 and above; on older systems those calls do nothing or return false, null or 0. The
 * constructor always creates the SDK default channel, named after the app label and muted.
 * Subclasses supply the empty notification and its click handling. buildDefaultChannelManager
 * lazily builds one shared built-in subclass whose empty notification, when tapped, starts
 * ClibService as a foreground service.
 */
package com.galmevo.wukit.protocol.notify;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.wukit.ClibService;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

/**
 * 消息通道创建和管理封装类，该类用于创建、维护和删除消息通道。<br>
 *     <br>
 * 在有多个消息通道的情况下，可以继承该类实现自己的消息通知管理子类。<br>
 * <b>SDK已经定义了一些消息通道的ID和默认重要程度，但具体的管理实现应由应用自己实现，SDK仅提供一些便利的工具/默认方法</b> 。
 */
public abstract class NotifyChannelManager {

	/** SDK内部默认的消息通道id，名称为应用程序名称，不会被 {@link #clearInvalidChannelId(List)} 清除 */
	public static final String NOTIFY_CID_DEFAULT = "gwcd.channel_id.default";
	/** 设备告警的消息通道id，不会被 {@link #clearInvalidChannelId(List)} 清除 */
	public static final String NOTIFY_CID_DEV_ALARM = "gwcd.channel_id.alarm";
	/** 联动场景的消息通道id，不会被 {@link #clearInvalidChannelId(List)} 清除 */
	public static final String NOTIFY_CID_LNKG_SCENE = "gwcd.channel_id.scene";

	/** 通知重要程度：无 */
	public static int IMPORTANCE_NONE;
	/** 通知重要程度：低 */
	public static int IMPORTANCE_LOW;
	/** 通知重要程度：默认，SDK 24及以上与 {@link #IMPORTANCE_LOW} 相同 */
	public static int IMPORTANCE_DEFAULT;
	/** 通知重要程度：高 */
	public static int IMPORTANCE_HIGH;

	static {
		// The importance values are picked once at class load. On API 24 and above they come from
		// NotificationManager, and "default" is mapped to the LOW constant, so a channel created
		// with IMPORTANCE_DEFAULT gets low importance there. Below API 24 the literal values 0, 2
		// and 3 are used.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			IMPORTANCE_NONE = NotificationManager.IMPORTANCE_NONE;
			IMPORTANCE_LOW = NotificationManager.IMPORTANCE_LOW;
			IMPORTANCE_DEFAULT = NotificationManager.IMPORTANCE_LOW;
		} else {
			IMPORTANCE_NONE = 0;
			IMPORTANCE_LOW = 2;
			IMPORTANCE_DEFAULT = 3;
		}
		// HIGH is the literal 4 on every API level and is not read from NotificationManager.
		IMPORTANCE_HIGH = 4;
	}

	protected Context mContext;
	protected NotificationManager mNotifyManager;

	/**
	 * 消息通道管理初始化。
	 *
	 * @param context 上下文
	 */
	public NotifyChannelManager(Context context) {
		// The application context is kept, so the manager does not hold a reference to whatever
		// Activity or Service was passed in.
		mContext = context.getApplicationContext();
		mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// SDK内部默认的消息通道id，应用名称，不可被去除
		createOrUpdateChannelId(NOTIFY_CID_DEFAULT, BsLogicUtils.Apk.getAppLabelName(), IMPORTANCE_NONE);
	}

	// ================================ 基础变量和构造 ================================

	private static NotifyChannelManager sDefChannelManager = null;
	/**
	 * The first call creates the built-in manager and caches it in a static field. Every later
	 * call returns that same instance.
	 */
	public static NotifyChannelManager buildDefaultChannelManager() {
		if (sDefChannelManager == null) {
			sDefChannelManager = new LocalDefaultChannelManager();
		}
		return sDefChannelManager;
	}

	private static final class LocalDefaultChannelManager extends NotifyChannelManager {

		LocalDefaultChannelManager() {
			// Takes its context from ShareData.sAppContext instead of a parameter, so that field
			// must already be set before the first buildDefaultChannelManager call.
			super(ShareData.sAppContext);
		}

		/**
		 * Tapping the built-in empty notification triggers no extra handling here.
		 */
		@Override
		public void clickEmptyNotify(@NonNull Context context, @Nullable Bundle extras) {
		}

		@NonNull
		@Override
		public Notification createEmptyNotify(Bundle extras) {
			Notification notify;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// On API 26 and above, tapping the notification starts ClibService as a foreground
				// service. The intent's action is the default channel id, and it carries any
				// extras given. Because request code 0 and FLAG_UPDATE_CURRENT are used, repeated
				// calls share one PendingIntent, and only the most recent extras are kept.
				Intent intent = new Intent(mContext, ClibService.class);
				intent.setAction(NOTIFY_CID_DEFAULT);
				if (extras != null) {
					intent.putExtras(extras);
				}
				PendingIntent pIntent = PendingIntent.getForegroundService(mContext, 0/*requestCode*/, intent, PendingIntent.FLAG_UPDATE_CURRENT);
				// The notification is posted on the muted default channel. A small icon is set
				// because Android rejects a notification built without one.
				Notification.Builder builder = new Notification.Builder(mContext, NOTIFY_CID_DEFAULT);
				builder.setAutoCancel(true).setContentIntent(pIntent);
				// 创建一个空的消息即可
				builder.setSmallIcon(android.R.drawable.ic_dialog_info);
				notify = builder.build();
			} else {
				// Below API 26 a bare Notification with no content or intent is returned.
				notify = new Notification();
			}
			return notify;
		}
	}


	// ================================ 消息通道管理 ================================

	protected void clearInvalidChannelId(@NonNull List<String> validIds) {
		// Adds the three reserved ids to the caller's own list, then deletes every existing
		// channel whose id is not in that list. On API levels below 26 nothing is changed, not
		// even the list.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// 默认的消息通道id需要一直存在
			validIds.add(NOTIFY_CID_DEFAULT);
			validIds.add(NOTIFY_CID_DEV_ALARM);
			validIds.add(NOTIFY_CID_LNKG_SCENE);
			List<NotificationChannel> originNotifies = mNotifyManager.getNotificationChannels();
			// When the app has no channels yet, there is nothing to delete.
			if (SysUtils.Arrays.isEmpty(originNotifies)) {
				return;
			}
			for (NotificationChannel notificationChannel : originNotifies) {
				// List.contains compares ids with equals. Channels whose id appears in validIds
				// are left untouched.
				if (notificationChannel != null
						&& !validIds.contains(notificationChannel.getId())) {
					mNotifyManager.deleteNotificationChannel(notificationChannel.getId());
				}
			}
		}
	}

	/**
	 * 创建或更新一个指定id、指定重要程度的消息通道。<br>
	 * <b>SDK内部在构造时使用该方法创建默认的消息通道</b>。
	 *
	 * @param id 消息通道id
	 * @param name 消息通道名称，会在系统设置中显示
	 * @param importance 消息通道重要程度，有4个枚举值可用，分别为：
	 *                       none: NotifyChannelManager.IMPORTANCE_NONE；
	 *                       low: NotifyChannelManager.IMPORTANCE_LOW；
	 *                       default: NotifyChannelManager.IMPORTANCE_DEFAULT；
	 *                       high：NotifyChannelManager.IMPORTANCE_HIGH。
	 */
	protected void createOrUpdateChannelId(String id, String name, int importance) {
		// Below API 26 this is a no-op. For the default channel id, the sound and vibration
		// pattern are cleared before the channel is registered, so that channel stays silent
		// whatever importance is passed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
			// 特殊属性设置，默认的消息通道是没有声音和振动的
			if (SysUtils.Text.equals(id, NOTIFY_CID_DEFAULT)) {
				notificationChannel.setSound(null, null);
				notificationChannel.setVibrationPattern(null);
			}
			createOrUpdateChannelId(notificationChannel);
		}
	}

	@TargetApi(Build.VERSION_CODES.O)
	protected void createOrUpdateChannelId(@NonNull NotificationChannel channel) {
		// Hands the channel straight to NotificationManager. Subclasses can override this to
		// adjust every channel before it is registered.
		mNotifyManager.createNotificationChannel(channel);
	}

	/**
	 * 删除id为 channelId 的消息通道，如果存在。
	 *
	 * @param channelId 需要删除的消息通道的id
	 * @return 是否执行了删除，当前SDK版本为26以下则返回 false
	 */
	public boolean delNotifyChannel(String channelId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Returns true whenever the delete call was made, even if no channel with that id
			// existed.
			mNotifyManager.deleteNotificationChannel(channelId);
			return true;
		}
		return false;
	}

	/**
	 * 从id获取一个 {@link NotificationChannel} 消息通道
	 * @param channelId 消息通道id
	 * @return 如果存在，则返回对应的消息通道，不存在或当前SDK版本为26以下则返回 null。
	 */
	@Nullable
	public NotificationChannel getNotifyChannel(String channelId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Returns null when no channel with this id is registered.
			return mNotifyManager.getNotificationChannel(channelId);
		}
		return null;
	}

	/**
	 * 创建一个空的消息通知。
	 *
	 * @param extras 外界传递过来的附加参数，可为null
	 */
	@NonNull
	public abstract Notification createEmptyNotify(@Nullable Bundle extras);

	/**
	 * 生成一个空的消息通知。
	 *
	 * <p>注：这里以 null 附加参数调用 {@link #createEmptyNotify(Bundle)} 方法
	 */
	public final Notification createEmptyNotify() {
		return createEmptyNotify(null);
	}

	/**
	 * 空消息通知被点击时的处理。
	 *
	 * @param context 上下文
	 * @param extras 附加参数，来自于 PendingIntent > Intent > putExtras()
	 */
	public abstract void clickEmptyNotify(@NonNull Context context, @Nullable Bundle extras);

	/**
	 * 获取对应channelId的消息通道上当前显示的通知数量。
	 *
	 * @param channelId 消息id
	 * @return 对应消息通道上的提示消息数量
	 */
	public int getNotifyNumbers(String channelId) {
		// Returns 0 right away when the channel cannot be found, which also covers every API level
		// below 26. Otherwise it walks the app's active status-bar notifications and counts those
		// whose channel id equals channelId. For example, three shown notifications, two of them
		// on the alarm channel, give 2 for NOTIFY_CID_DEV_ALARM.
		NotificationChannel notifyChannel = getNotifyChannel(channelId);
		if (notifyChannel == null) {
			return 0;
		}

		int count = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			StatusBarNotification[] activityNotifies = mNotifyManager.getActiveNotifications();
			for (StatusBarNotification statusBarNotification : activityNotifies) {
				Notification notify = statusBarNotification.getNotification();
				if (notify != null && SysUtils.Text.equals(notify.getChannelId(), channelId)) {
					++count;
				}
			}
		}
		return count;
	}

}
