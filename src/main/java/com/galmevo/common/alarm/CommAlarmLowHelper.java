/*
 * Decides when to post a low-battery notification for a device or its Slave children, and keeps
 * one record per sn in low_alarm.db. Callers use the singleton's checkLowAlarm, which is limited
 * by the allowCheck time window, or checkForceLowAlarm. Both end in the synchronized
 * checkLowAlarm(DevInfo, boolean), which asks the device's WuDev whether it is low, then creates
 * or updates a LowAlarmItem. A notification is sent at most once per process per sn, only on a
 * different day and more than 8 hours after the last one, and up to three times per record.
 * mCacheLowSn mirrors the stored sns and is kept in step by saveItem and deleteItem;
 * mCacheNotifiedSn holds the sns notified since the process started.
 */
package com.galmevo.common.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.xutils.DbUtils;
import com.ixnezo.xutils.exception.DbException;
import com.ixnezo.xutils.sqlite.Selector;
import com.ixnezo.xutils.sqlite.WhereBuilder;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommRingHelper;
import com.galmevo.base.entity.RingItem;
import com.galmevo.linkage.label.LabelHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * [低电报警检测类]
 */
public final class CommAlarmLowHelper {
	/**
	 * Together with DEF_ALLOW_CHECK_TIME, this shapes the window in allowCheck: unforced checks
	 * pass during the first 5 s after a window opens, are refused from 5 s to 60 s, and a gap of
	 * more than 60 s opens a new window.
	 */
	private static final int DEF_CHECK_TIME_MAX = 1 * 60 * 1000;		// 一分钟
	// 两次检测的时间间隔
	private static final int DEF_ALLOW_CHECK_TIME = 5 * 1000;
	// 一天8个小时
	private static final int DEF_TIME_DEX_VALID = 3600 * 8;
	// 未理会次数
	private static final int DEF_COUNT_DEX_VALID = 3;
	
	private static final String DB_NAME = "low_alarm.db";
	private static final int DB_VERSION = 1;
	
	private static volatile CommAlarmLowHelper sInstance = null;
	
	private DbUtils mDbUtils = null;
	private Context mContext = null;
	// 记录低电的Sn号，如果已经处于低电状态，那么重启后也是低电状态，如果开机时没低电，那么
	// 后续低电就不会走缓存
	private Set<Long> mCacheLowSn = new HashSet<Long>();
	// 缓存某次低电已经通知提醒的sn号，比如一次零时的低电，只需要通知一次，这一次没有就下一次
	// 进来不发送了，更不应该走数据库
	private Set<Long> mCacheNotifiedSn = new HashSet<Long>();
	/**
	 * Start of the current allowCheck window in milliseconds; the initial 0 makes the first
	 * unforced check open a window.
	 */
	private long mLastCheckTime = 0;
	
	private CommAlarmLowHelper(Context context) {
		// The application context is kept, so the singleton does not hold an Activity.
		mContext = context.getApplicationContext();
		mDbUtils = DbUtils.create(mContext, DB_NAME, DB_VERSION, new DbUtils.DbUpgradeListener() {
			
			@Override
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
				// now nothing
			}
		});
		
		mCacheLowSn.clear();
		mCacheNotifiedSn.clear();
		// Seeding mCacheLowSn from the database makes a device stored as low count as low while it
		// is offline after a restart. mCacheNotifiedSn starts empty, so each sn may be notified
		// again once per process.
		List<LowAlarmItem> items = queryAll();
		if (items!=null && !items.isEmpty()) {
			for (LowAlarmItem item : items) {
				mCacheLowSn.add(item.sn);
			}
		}
	}
	
	private boolean allowCheck(boolean isForce) {
		if (isForce) return true;
		long curTime = System.currentTimeMillis();
		// 时间可能被修改
		if ((curTime - mLastCheckTime) > DEF_CHECK_TIME_MAX) {
			mLastCheckTime = curTime;
		} else { //时间在正常校验
			if ((curTime - mLastCheckTime) >= DEF_ALLOW_CHECK_TIME) {
				return false;
			}
		}
		return true;
	}
	
	private synchronized boolean checkLowAlarm(DevInfo dev, boolean isForce) {
		if (dev == null) {
			return false;
		}
		
		if (!allowCheck(isForce)) {
			return false;
		}
		
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if(wuDev!=null){
			// The device counts as low when WuDev reports an alarm, or when it is offline but
			// already stored as low.
			if ((!dev.isDevOnline() && mCacheLowSn.contains(dev.sn)) || wuDev.hasAlarm(dev) == 1) {
				Log.Comm.i("zzzccc check exist low power : online = "+dev.isDevOnline());
				// 首先看这次低电是否已经通知了
				if (mCacheNotifiedSn.contains(dev.sn)) {
					return false;
				}
				// 存在低电
				LowAlarmItem lowItem = queryItem(dev.sn);
				int curStamp = (int)(System.currentTimeMillis() / 1000);
				// A new record has recent_timestamp 0, so the 8-hour gap below is met at once.
				if (lowItem==null) {//不存在
					lowItem = new LowAlarmItem();
					lowItem.sn = dev.sn;
					lowItem.first_timestamp = curStamp;
					lowItem.show_timestamp = curStamp;
					saveItem(lowItem);
				}
				
				// 不是同一天
				if(!TimeUtils.isSameDay(curStamp,lowItem.recent_timestamp)&& ((curStamp-lowItem.recent_timestamp) > DEF_TIME_DEX_VALID)) {// 大于8小时才发送一次
					// 超过次数，不再提示
					if (lowItem.alarm_count >= DEF_COUNT_DEX_VALID) {
						Log.Comm.i("zzzccc check over times : sn = " + dev.sn);
						return false;
					}
					/**时间戳修改,将在线的第一次低电时间显示*/
					if (dev.isDevOnline()) {
						// Offline devices keep the earlier show_timestamp, so the date shown stays
						// at the last online detection or the first record.
						lowItem.show_timestamp = curStamp;
					}
					// 发送通知
					sendLowAlarmNotification(dev,lowItem.show_timestamp);
					lowItem.recent_timestamp = curStamp;
					lowItem.alarm_count ++;
					saveItem(lowItem);
					mCacheNotifiedSn.add(dev.sn);
					Log.Comm.i("zzzccc check send broadcast : sn = " + dev.sn+",online = "+dev.isDevOnline());
				}
				// Returns true for any low device not yet notified in this process, even when the
				// day or gap check skipped the notification.
				return true;
			} else if (mCacheLowSn.contains(dev.sn) && wuDev.statValid(dev)) {// 已经存在于缓存本地数据库，但是电量不再低电
				deleteItem(dev.sn);
				Log.Comm.i("zzzccc check not exist low power : sn = " + dev.sn);
			}
        }
 	return false;
	}
	
	private boolean deleteItem(long sn) {
		try {
			// Deleting also drops the sn from both caches, so a later low state starts a fresh
			// count and may notify again.
			mDbUtils.delete(LowAlarmItem.class, WhereBuilder.b("sn", "=", sn));
			mCacheLowSn.remove(sn);
			mCacheNotifiedSn.remove(sn);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 获取单利
	 * @return
	 */
	public static CommAlarmLowHelper getInstance() {
		return getInstance(CLibApplication.getAppContext());
	}
	
	/**
	 * 获取单利
	 * @param context
	 * @return
	 */
	public static CommAlarmLowHelper getInstance(Context context) {
		// Double-checked locking on the volatile sInstance. Only the context of the first call is
		// used; later contexts are ignored.
		if ( sInstance==null) {
			synchronized (CommAlarmLowHelper.class) {
				if ( sInstance==null) {
					sInstance = new CommAlarmLowHelper(context);
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * 获取所有低电报警的设备
	 * @return
	 */
	private List<LowAlarmItem> queryAll() {
		try {
			return mDbUtils.findAll(Selector.from(LowAlarmItem.class));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Returns null on a database error, and the constructor then starts with an empty cache.
		return null;
	}
	
	/**
	 * 查询低电报警一条
	 * @param sn
	 * @return
	 */
	private LowAlarmItem queryItem(long sn) {
		try {
			return mDbUtils.findFirst(Selector.from(LowAlarmItem.class).expr("sn", "=", sn));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 保存一条记录到数据库
	 * @param item
	 * @return
	 */
	private boolean saveItem(LowAlarmItem item) {
		try {
			mDbUtils.saveOrUpdate(item);
			// The sn is added to mCacheLowSn only after a successful write, which keeps the cache
			// matching the database.
			mCacheLowSn.add(item.sn);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 发送警告通知栏通知
	 * @param dev
	 * @param showTimestamp
	 */
	private void sendLowAlarmNotification(DevInfo dev, int showTimestamp) {
		int iconRes = R.drawable.ic_launcher;
		String title =  mContext.getString(R.string.rf_alarm);
		// Multiplying by 1000L keeps the math in long; 1700000000 × 1000 would overflow an int.
		long timeStamp = showTimestamp * 1000L;
		String alertTips = WuDev.getWuDevName(dev);//别名
		String time = TimeUtils.getFormatTimeStr("yyyy/MM/dd", timeStamp);
		String contentText = String.format(Locale.getDefault(),
				mContext.getString(R.string.low_alarm_tips), alertTips, time);

		long when = System.currentTimeMillis();
		Notification notification;
		// API 15 and below use the old Notification constructor. Newer builds use
		// NotificationCompat with the custom layout, and bigContentView is set unless
		// MyUtils.isFlyme returns true.
		if(Build.VERSION.SDK_INT <= 15){
			notification = new Notification(iconRes, title, when);
			notification.setLatestEventInfo(mContext, title, contentText,
					null);
		} else {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
			RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notification_item);
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			Date nd = new Date();
			String now = sdf.format(nd);

			remoteViews.setTextViewText(R.id.text_list_defualt_num, "1");
			remoteViews.setTextViewText(R.id.txt_list_defualt_desp1, title);
			remoteViews.setTextViewText(R.id.txt_list_defualt_desp2, contentText);
			remoteViews.setTextViewText(R.id.txt_list_defualt_state,  now);
			mBuilder.setSmallIcon(iconRes)
				.setTicker(title).setContentTitle(title)
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentText(contentText)
				.setAutoCancel(true)
				.setOnlyAlertOnce(true)
				.setWhen(when);
			notification = mBuilder.build();
			if(!MyUtils.isFlyme()){
				notification.bigContentView = remoteViews;
			}
			notification.contentView = remoteViews;
		}
		// Replaces DEFAULT_ALL with vibrate only, so the sound chosen next plays instead of the
		// default sound.
		notification.defaults = Notification.DEFAULT_VIBRATE;
		// The ring saved for this sn supplies the sound, and an empty uri falls back to the
		// helper's default uri.
		RingItem ringItem = CommRingHelper.getHelper(mContext).getRingItemBySn(dev.sn);
		if (TextUtils.isEmpty(ringItem.uri)) {
			notification.sound = CommRingHelper.getHelper(mContext).getDefaultUri();
		} else {
			notification.sound = Uri.parse(ringItem.uri);
		}
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is dev.handle, so a newer notification for the same handle replaces
		// the one shown.
		manager.notify(dev.handle, notification);
	}
	
	/**
	 * 报警检查，强制
	 * @param dev
	 * @return
	 */
	public boolean checkForceLowAlarm(DevInfo dev) {
		return checkLowAlarm(dev, true);
	}
	
	/**
	 * 报警检查强制，子设备
	 * @param slave
	 * @return
	 */
	public boolean checkForceLowAlarm(Slave slave) {
		if (slave==null) {
			return false;
		}
		// A Slave is checked as a virtual DevInfo built by LabelHelper, and a null result skips
		// the check.
		DevInfo dev = LabelHelper.getInstance().buildVirturalRFSlave(slave);
		if (dev==null) {
			return false;
		}
		return checkForceLowAlarm(dev);
	}
	
	/**
	 * 用于设备及其子设备集合统一检查
	 * @param devs
	 */
	public void checkLowAlarm(List<DevInfo> devs) {
		// Every device, and each Slave among its objects, is checked forced, so allowCheck is
		// bypassed; devs must not be null.
		for (int i = 0; i < devs.size(); i++){
            DevInfo dev = devs.get(i);
            checkForceLowAlarm(dev);
			Obj[] objs = dev.getObjs();
			if (objs != null && objs.length > 0) {
				for (Obj obj : objs) {
					if (obj instanceof Slave) {
						checkForceLowAlarm((Slave) obj);
					}
				}
			}
		}
	}
	
	/**
	 * 报警检测
	 * @param dev
	 * @return
	 */
	public boolean checkLowAlarm(DevInfo dev) {
        // Unforced, so the check is subject to the allowCheck time window.
        return checkLowAlarm(dev, false);
    }
	
	/**
	 * 报警检测
	 * @param slave
	 * @return
	 */
	public boolean checkLowAlarm(Slave slave) {
 		if (slave==null) {
			return false;
		}
		DevInfo dev = LabelHelper.getInstance().buildVirturalRFSlave(slave);
		if (dev==null) {
			return false;
		}
		return checkLowAlarm(dev);
	}

    
}
