/*
 * Runs the app's long-lived background service: it sets up the native CLib SDK, takes in the SDK's
 * event messages and turns some of them into data updates and status-bar alarms. SDK events arrive
 * on CLibHandler and pass through up to three stages, which are set by Message.what: per-handle
 * merging in eventMerge, the JniDataPool worker stage, and CallbackHandler, which ends by
 * re-sending the event with CLib.sendEvent. onCreate must run before onStartCommand, because the
 * SDK setup there reads ConfigUtils and the other helpers that onCreate creates. Notifications are
 * grouped per device serial number in the static notificationDevGroups list, and two static
 * handlers and the notification receiver read and reset those groups. In non-debuggable builds the
 * service also runs in the foreground and binds a daemon service, and onDestroy asks for itself to
 * be started again before it ends the process.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.coolerfall.daemon.Daemon;
import com.coolerfall.daemon.DaemonHelper;
import com.coolerfall.daemon.DaemonReceiver;
import com.coolerfall.daemon.DaemonService;
import com.coolerfall.daemon.FastIntentHandler;
import com.coolerfall.daemon.ForegroundService;
import com.coolerfall.daemon.IDaemonInterface;
import com.ixnezo.clib.AppStatInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.NotificationDevGroup;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.SdkInitParam;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS9Dev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.devtype.WunengDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.mipush.XMPushManager;
import com.galmevo.airplug.service.GlobalServiceManager;
import com.galmevo.airplug.wukong.WukongTabActivity;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.JniDataPool;
import com.galmevo.base.entity.RingItem;
import com.galmevo.common.SdkEvent;
import com.galmevo.common.SdkEventMerge;
import com.galmevo.common.alarm.CommAlarmLowHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.FamilyDialogHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CLibService extends Service {

	private static final String TAG = "CLibService ";

	// 通知的sn
	public static final String NOTIFICATION_SN = "com.galmevo.ClibService.Notify.sn";
	// 通知的类型
	public static final String NOTIFICATION_TYPE = "com.galmevo.ClibService.Notify.type";
	// 通知的数据
	public static final String NOTIFICATION_BUNDLE = "com.galmevo.ClibService.Notify.bundle";

	/**
	 * One group per device serial number, holding that device's notification id and unread count.
	 * Entries are only added, in WhetherAddToNotiList; the click, delete and unbind paths set
	 * count to 0 but keep the entry, so a device keeps the same notification id for the life of
	 * the process.
	 */
	private static ArrayList<NotificationDevGroup> notificationDevGroups = new ArrayList<>();
	private static CLibService _instance = null;

	// 进入监听中的数据传递
	public static final String SHORTCUT_MASTER_SN_KEY = "sc_master_sn";
	public static final String SHORTCUT_SLAVE_SN_KEY = "sc_slave_sn";

	public CLibService() {
	}

	/**
	 * Double-checked lookup. It first asks GlobalServiceManager for the instance that onCreate
	 * registered. Only if none is registered does it construct a plain object, which has not gone
	 * through onCreate, so every field that onCreate sets stays null on it.
	 */
	public static CLibService getInstance() {
		if (_instance == null) {
			synchronized (CLibService.class) {
				if (_instance == null) {
					_instance = (CLibService)GlobalServiceManager.getInstance().getService(CLibService.class);
					if (_instance == null) {
						_instance = new CLibService();
					}
				}
			}
		}
		return _instance;
	}

	/**
	 * Used as the id of the foreground notification, and also handed to ForegroundService as
	 * "notify_id" so that both use the same id.
	 */
	private static final int GRAY_NOTIFY_ID = 16;
	private static final String DATA_THREAD = "data_update_thread";
	/**
	 * Milliseconds after the shortcut prior-login during which the shortcut serial numbers and
	 * handles stay set; after this delay CLibHandler clears all four.
	 */
	private static final long INTERVAL_SC_ENTER_RESTORE = 10000;
	private DevLocalInfoUtil devLocalInfoUtil;
	private Config ConfigUtils;
	private boolean isPushAppInfo = false; // app信息只需要上报一次
	/**
	 * Incremented before each new group is created, so the first device group gets id 2.
	 * showNotification falls back to id 1 when a device has no group.
	 */
	private int showNotificationId = 1; // 为每个设备标示一个id

	private Notification mNotification; // 最新版本的Notification对象
	/**
	 * Static so that DelDevHandler and UnBindDevHandler can cancel notifications. onDestroy sets
	 * it to null, and the receiver and both handlers check for null before they cancel.
	 */
	private static NotificationManager mNotificationManager; // 通知
	private Notification.Builder NewBuilder; // 构造者
	private PowerManager.WakeLock mWakeLock = null;
	private SystemInfoBroadcast infoBroadcast;
	private CommRingHelper mRingHelper = null;

	private DaemonServiceConnection mServiceConn = null;
	private DaemonBinder mDaemonBinder = null;
	private FastIntentHandler mIntentHandler = null;
	private IDaemonInterface mDaemonProcess = null;

	// 进入监听的主设备SN
	private long mScMasterSn = 0;
	// 进入监听的从设备SN (如果是子设备进入查询)
	private long mScSlaveSn = 0;

	/**
	 * Receives network-state messages from SystemInfoBroadcast, which is wired up in
	 * netWorkListenHandler. It only acts on what 65537 and reads the "net_state" int from the
	 * message's Bundle.
	 */
	private Handler NetStatusHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if(msg.what == 65537) {
				Bundle b = msg.getData();
				if(b != null) {
					int net_state = b.getInt("net_state");
					// Maps the broadcast's state code to the SDK's code; see networkStateMapToClib
					// for the table.
					int clib_net_state = networkStateMapToClib(net_state);
					int ret =  CLib.ClSetNettype(clib_net_state, SystemInfo.getInstance().wifiSSID);
					Log.CLibService.d("clibnetwork state=" + clib_net_state + "  ret=" + ret);
					// 将网络状态事件转发给SDK消息处理
					Message message = Message.obtain();
					message.what = msg.what;
					message.setData(b);
					CLib.sendMsg(message);
				}
			}
			return true;
		}
	});

	/**
	 * The handle set through setUnFilterHandle. In linkage mode filterEvent always lets events for
	 * this handle through; 0 means that no handle is exempt.
	 */
	private int mNoFilterHandle; // 不需要过滤的community句柄

	// 通知栏点击事件的Intent指定的Action
	String NOTIFICATION_CLICK_ACTION = "com.galmevo.ClibService.Notify.click";
	// 通知栏删除事件的Intent指定的Action
	String NOTIFICATION_DELETED_ACTION = "com.galmevo.ClibService.Notify.delete";

	/**
	 * Plain holder for one SDK event code, its object handle and its error number.
	 */
	class ClibEvent {
		int event;
		int handle;
		int error;

		ClibEvent(int e, int h, int ee) {
			event = e;
			handle = h;
			error = ee;
		}
	}


	/**
	 * Links this service to the daemon's AIDL interface. A successful connection stores the proxy
	 * in mDaemonProcess so that setAllowDaemon can reach it.
	 */
	class DaemonServiceConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				mDaemonProcess = IDaemonInterface.Stub.asInterface(service);
				Log.Comm.i("DaemonServiceConnection连接" + mDaemonProcess.getName() + "服务成功");
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// mIntentHandler is created in doOnDaemonStart before the bind, so it is already set
			// when a disconnect can be reported.
			DaemonHelper.startFastService(mIntentHandler);
			Log.Comm.i("DaemonServiceConnection检查到守护进程挂掉了,守护进程服务被杀死");
		}
	}

	/**
	 * Returned from onBind. It lets the bound daemon read this class's name and switch
	 * DaemonHelper's allow flag in this process.
	 */
	class DaemonBinder extends IDaemonInterface.Stub {
		@Override
		public String getName() throws RemoteException {
			return CLibService.class.getName();
		}

		@Override
		public void setAllow(boolean allow) throws RemoteException {
			DaemonHelper.setAllowDaemon(allow);
		}
	}

	/**
	 * Finds this process's name by matching its own pid in the running-process list. Returns null
	 * when the list is unavailable or has no matching entry.
	 */
	public static String getRunningProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : list) {
				if (processInfo.pid == pid) {
					return processInfo.processName;
				}
			}
		}

		return null;
	}

	/**
	 * Puts the service in the foreground under GRAY_NOTIFY_ID. On API 18 and later it first starts
	 * ForegroundService with the same id. The connection object and the daemon-service start
	 * happen only on the first call, but the bind is repeated on every call.
	 */
	@SuppressLint("InlinedApi")
	private void doOnDaemonStart() {
		Log.Comm.i("ClibService:onCreate 启动服务");
		if (Build.VERSION.SDK_INT < 18) {
			startForeground(GRAY_NOTIFY_ID, new Notification());
		} else {
			Intent intent = new Intent(this, ForegroundService.class);
			intent.putExtra("notify_id", GRAY_NOTIFY_ID);
			startService(intent);
			startForeground(GRAY_NOTIFY_ID, new Notification());
		}
		Daemon.run(this, CLibService.class, 20);
		if (Build.VERSION.SDK_INT > 22) {
			mIntentHandler = new FastIntentHandler(this, DaemonReceiver.class);
		} else {
			mIntentHandler = new FastIntentHandler(this, DaemonService.class);
		}

		if (mDaemonBinder == null) {
			mDaemonBinder = new DaemonBinder();
		}
		if (mServiceConn == null) {
			mServiceConn = new DaemonServiceConnection();
			DaemonHelper.startService(this, DaemonService.class);
		}
		bindService(new Intent(this, DaemonService.class), mServiceConn, BIND_IMPORTANT);
		Log.Comm.i("ClibService:onCreate 启动完成服务");
	}

	/**
	 * Setting the field to null afterwards keeps a second call from unbinding the same connection
	 * twice.
	 */
	public void unbindDaemonService() {
		if (mServiceConn != null) {
			unbindService(mServiceConn);
			mServiceConn = null;
		}
	}

	/**
	 * The order matters. The service registers itself first so that getInstance can find it, the
	 * daemon is joined only in non-debuggable builds, and ConfigUtils, devLocalInfoUtil and
	 * mRingHelper must exist before onStartCommand and the event stages use them.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		Log.CLibService.d("CLibService onCreate...");
		GlobalServiceManager.getInstance().add(this);

		// app不是debug版本时，才加入守护进程
		DaemonHelper.setAllowDaemon(! MyUtils.isApkDebugable(this));
		if(!MyUtils.isApkDebugable(this)) {
			doOnDaemonStart();//加入守护进程
		}

		// 获取配置工具类
		ConfigUtils = Config.getInstance(this);
		// 获取设备本地信息管理
		devLocalInfoUtil = DevLocalInfoUtil.getInstance(this);

		mRingHelper = CommRingHelper.getHelper(this);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		System.out.println("启动网络状态监听功能...");
		netWorkListenHandler( true);

		// 将CLibService里的界面跳转动作添加到自己的intentfilter
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galmevo.ClibService.Notify.remote");
		filter.addAction(NOTIFICATION_CLICK_ACTION);
		filter.addAction(NOTIFICATION_DELETED_ACTION);
		// Receives the remote-control, notification-click and notification-delete broadcasts; it
		// is unregistered in onDestroy.
		registerReceiver(mBroadcastReceiver, filter);

		// Cell tracking starts only when both the isWujia and is_support_gohome settings are true.
		if(ConfigUtils.isWujia() && ConfigUtils.is_support_gohome) {
			CellIdInfoService.startCellIfNecessary(this, ConfigUtils.getAirPlugIsPhoneUser());
		}
		// Starts the JniDataPool worker, which serves the CLIB_HANDLER_WHAT_JNI_THREAD stage.
		jniDataThread.start();
	}

	/**
	 * Releases any earlier lock first, so at most one partial wake lock is held. The lock stays
	 * held until releaseCpuLock or onDestroy is called.
	 */
	public void keepCpuOn() {
		releaseCpuLock();
		PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CLibService");
		mWakeLock.acquire();
	}

	public void releaseCpuLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

    /**
     * Does nothing until DaemonServiceConnection has stored the daemon proxy, which means it is
     * also a no-op in debuggable builds.
     */
    public void setAllowDaemon(boolean allow) {
        //设置服务进程是否支持互撸
        try {
            if (mDaemonProcess != null) {
                mDaemonProcess.setAllow(allow);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

	/*
	 * 清理掉通知栏，停止探测与网络监听
	 */
	@Override
	public void onDestroy() {
		// 清除通知栏上面的数据
		if (mNotificationManager != null) {
			// Setting the static manager to null also stops the static delete and unbind handlers
			// from cancelling notifications after the service is gone.
			mNotificationManager.cancelAll();
			mNotificationManager = null;
		}

		GlobalServiceManager.getInstance().remove(this);
		mRingHelper.releaseAll();
		releaseCpuLock();

		CLib.ClStopProbeDevices();
		CellIdInfoService.stopCellTrackService();
		netWorkListenHandler( false);
		unregisterReceiver(mBroadcastReceiver);

		Log.CLibService.d("CLibService onDestroy...");
		// Stops the SDK from delivering further messages to CLibHandler; the singleton reference
		// is cleared next, so getInstance looks the service up again.
		CLib.setHandler(null);
		_instance = null;
		super.onDestroy();
		// In non-debuggable builds the service leaves the foreground, unbinds the daemon, asks for
		// CLibService to be started again, and then ends the whole process with System.exit.
		if(!MyUtils.isApkDebugable(this)) {
			stopForeground(true);
			unbindDaemonService();
			Log.Comm.i("onDestroy stop clibservice....");
			DaemonHelper.startService(this, CLibService.class);
			System.exit(0);
		}
	}

	/*
	 * SDK未初始化时进行初始化
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Reads the shortcut serial numbers on every start. A start without those extras sets both
		// to 0, which ends shortcut mode.
		Log.CLibService.d("CLibService onStartCommand...");
		getScEnterSn(intent);

		// 初始化SDK
		if (CLib.ClGetInfo() == null) {
			// Runs only when ClGetInfo returns null, which is the first start in a process. The
			// handler is installed after ClInitV2. Without linkage, local users are restored and
			// made to log in again; when the SDK is already up, only the isClibInit flag is set.
			System.out.println("start initclib");
			initCLib();
			CLib.setHandler(CLibHandler);
			checkLikelyCommunity();
			if(!ConfigUtils.is_support_linkage) {
				// 初始化本地用户信息
				UserManager um = UserManager.sharedUserManager();
				um.initFormLocalSaveInfo(this);
				um.allUserForceRelogin();
			}
		} else {
			ConfigUtils.isClibInit = true;
		}
		// START_NOT_STICKY: the system does not recreate the service after it kills it. In
		// non-debuggable builds, restarting is left to the daemon.
		super.onStartCommand(intent, flags, startId);

		// 服务不自动重启
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.CLibService.d("CLibService onUnbind...");
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.Comm.i("ClibService:onBind 绑定服务");
		// mDaemonBinder is created only in doOnDaemonStart, so in debuggable builds this returns
		// null.
		return mDaemonBinder;
	}

	/**
	 * Registers SystemInfoBroadcast for connectivity, Wi-Fi, hotspot and screen actions at filter
	 * priority 1000, and only when none is registered yet. Disabling clears its callback before
	 * unregistering.
	 */
	private void netWorkListenHandler(boolean enable) {
		if (enable) {
			if (infoBroadcast == null) {
				infoBroadcast = new SystemInfoBroadcast();
				infoBroadcast.setCallback(NetStatusHandler);
				IntentFilter filter = new IntentFilter();
				filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
				filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
				filter.addAction("android.net.wifi.STATE_CHANGE");
				filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
				filter.addAction("android.intent.action.SCREEN_ON");
				filter.addAction("android.intent.action.SCREEN_OFF");
				filter.addAction("android.intent.action.USER_PRESENT");
				filter.setPriority(1000);
				registerReceiver(infoBroadcast, filter);
			}
		} else if (infoBroadcast != null) {
			infoBroadcast.resetCallback();
			unregisterReceiver(infoBroadcast);
		}
	}

	/**
	 * Only event 901 counts here. For that event, the SDK's LAN probe list is read and each
	 * entry's type and ext type are stored locally under its serial number.
	 */
	private void saveLanDevTypeToLocal(int event) {
		if(event == 901) {
			LanDevInfo[] infos = CLib.ClGetProbeList();
			if(infos != null && infos.length > 0) {
				for (LanDevInfo info : infos) {
					devLocalInfoUtil.setDevType(info.dev_sn, info.dev_type, info.ext_type);
				}
			}
		}
	}

	private JniDataPool jniDataThread = JniDataPool.getInstance();
	// 统计接收到无家用户登录事件(2101) 消息的条数
	private int count2101 = 0;
	// 处理SDK库接口层事件的消息
	public static final int CLIB_HANDLER_WHAT_MERGE = 1;
	/**
	 * Sent by passEventToMap, but CLibHandler's switch has no case for it, so such messages only
	 * run through the shortcut and filter checks.
	 */
	public static final int CLIB_HANDLER_WHAT_MAP = 2;
	public static final int CLIB_HANDLER_WHAT_JNI_THREAD = 3;
	public static final int CLIB_HANDLER_WHAT_DATA_UPDATE = 4;

	/**
	 * Every pipeline stage runs on this handler. Each Message carries the event, obj_handle and
	 * err_no ints and, for batches, a branch_id long; a missing branch_id reads as 0. Stage 1
	 * merges, stage 3 is JniDataPool and stage 4 is CallbackHandler. The chosen stage is written
	 * back into msg.what.
	 */
	private Handler CLibHandler =  new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			Bundle b = msg.getData();
			int event, obj_handle, err_no;
			long branchId;
            event = b.getInt("event");
            obj_handle = b.getInt("obj_handle");
            err_no = b.getInt("err_no");
            branchId = b.getLong("branch_id");

			// 第一条无家用户登录事件直接转发到JNI数据处理线程
			if (event == 2101) {
				count2101++;
				if (count2101 == 1) {
					what = CLIB_HANDLER_WHAT_JNI_THREAD;
					msg.what = what;
				}
			}
			Log.CLib.i(String.format("launcher Recv message, what = %d, event=%d, obj_handle=0x%08x, err_no=%d", what, event, obj_handle, err_no));

			// 用户请求监听中时作特殊处理
			if(isScEnter() && what == CLIB_HANDLER_WHAT_MERGE) {
				if(event == 2189) {
					mScMasterHandle = CLib.ClPriorLogin(mScMasterSn);
					Log.CLib.i("launcher Recv message, masterHandle=" + mScMasterHandle);
					if(mScSlaveSn != 0) {
						mScSlaveHandle = CLib.ClPriorLogin(mScSlaveSn);
						Log.CLib.i("launcher Recv message, slaveHandle=" + mScSlaveHandle);
					}
					UserManager.sharedUserManager().addPaddingUser(mScMasterHandle);

					CLibHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mScMasterHandle = 0;
							mScMasterSn = 0;
							mScSlaveHandle = 0;
							mScSlaveSn = 0;
						}
					}, INTERVAL_SC_ENTER_RESTORE);
				} else if((mScSlaveHandle > 0 && mScSlaveHandle == obj_handle) ||
                        mScMasterHandle == obj_handle) {
					what = CLIB_HANDLER_WHAT_JNI_THREAD;
					msg.what = CLIB_HANDLER_WHAT_JNI_THREAD;
				}
			}

			// 配置界面是否屏蔽当前事件
			if (filterEvent(event, obj_handle, err_no))
				return true;

			switch (what) {
			case CLIB_HANDLER_WHAT_MERGE:
				// Events the merger does not track go on to stage 3 with branch 0. Tracked events
				// are pooled per handle until eventMerge.dispatchEvent releases them.
				if (!eventMerge.isCareEvent(event, obj_handle, err_no)) {
					passEventToJniThread(0, event, obj_handle, err_no);
				} else {
					eventMerge.mergeEvent(event, obj_handle, err_no);
				}
				break;
			case CLIB_HANDLER_WHAT_JNI_THREAD:
				// JniDataPool either takes the event with its branch id or, when it does not track
				// it, the event goes straight to stage 4 as a single event with branch 0.
				if (!jniDataThread.isCareEvent(branchId, event, obj_handle, err_no)) {
					passEventToDataUpdate(0, event, obj_handle, err_no);
				} else {
					jniDataThread.update(branchId, event, obj_handle, err_no);
				}
				break;
			case CLIB_HANDLER_WHAT_DATA_UPDATE:
				CallbackHandler(event, obj_handle, err_no);
				break;
			}

			return true;
		}
	});

	public void passEventToMap(int event, int objhandle, int errno) {
		doPassEvent(CLIB_HANDLER_WHAT_MAP, event, objhandle, errno);
	}
	/**
	 * Stage 3 entry. A non-zero branchId marks a representative event whose original batch is
	 * waiting in branchEvents.
	 */
	public void passEventToJniThread(long branchId, int event, int objhandle, int errno) {
		doPassBranchEvent(CLIB_HANDLER_WHAT_JNI_THREAD, branchId, event, objhandle, errno);
	}
	/**
	 * With branch 0 it posts the given event to stage 4. With a non-zero id it removes the batch
	 * saved under that id and posts each saved event instead, ignoring the event arguments. For
	 * example, if events A and B were saved under id 7, a call with id 7 posts A and then B, and a
	 * second call with id 7 posts nothing.
	 */
	public void passEventToDataUpdate(long branchId, int event, int objhandle, int errno) {
		if(branchId == 0) {
			doPassEvent(CLIB_HANDLER_WHAT_DATA_UPDATE, event, objhandle, errno);
		} else {
			ArrayList<SdkEvent> events;
			// branchEvents is guarded by its own monitor both here and in dispatchEvent.
			synchronized (branchEvents) {
				events = branchEvents.remove(branchId);
			}
			if(events != null && !events.isEmpty()) {
				Iterator<SdkEvent> itr = events.iterator();
				while(itr.hasNext()) {
					SdkEvent item = itr.next();
					doPassEvent(CLIB_HANDLER_WHAT_DATA_UPDATE, item.event, item.handle, item.error);
				}
			}
		}
	}

	/**
	 * Same message as doPassEvent, plus the branch_id that ties a representative event to its
	 * saved batch.
	 */
	private void doPassBranchEvent(int what, long branchId, int event, int objhandle, int errno) {
		Message msg = CLibHandler.obtainMessage();
		msg.what = what;
		Bundle b = new Bundle();
		b.putInt("event", event);
		b.putInt("obj_handle", objhandle);
		b.putInt("err_no", errno);
		b.putLong("branch_id", branchId);
		msg.setData(b);
		CLibHandler.sendMessage(msg);
	}

	/**
	 * Leaves branch_id out of the bundle, so CLibHandler reads it as 0 and treats the event as a
	 * single one.
	 */
	private void doPassEvent(int what, int event, int objhandle, int errno) {
		Message msg = CLibHandler.obtainMessage();
		msg.what = what;
		Bundle b = new Bundle();
		b.putInt("event", event);
		b.putInt("obj_handle", objhandle);
		b.putInt("err_no", errno);
		msg.setData(b);
		CLibHandler.sendMessage(msg);
	}

	/**
	 * Returns true to drop an event, and filters only in linkage mode. Linkage-user events, alarm
	 * events, 2107, 2111 and the unfiltered handle always pass. A community handle is dropped
	 * unless it is 0 or the current community, a slave handle is dropped when no user owns it, a
	 * Wi-Fi device handle is dropped when it has no user, and any other handle type passes.
	 */
	private boolean filterEvent(int event, int objhandle, int errno) {
		boolean result = false;

		if (Config.getInstance().is_support_linkage) {
			if (MyUtils.isLaUserEvent(event) || CLib.isAlarmEvent(event) || event == 2107 || event == 2111
					|| (mNoFilterHandle != 0 && mNoFilterHandle == objhandle))
				return result;
			else {
				MyUtils.HANDLE_TYPE type = MyUtils.getHandleType(objhandle);
				switch (type) {
				case TYPE_COMMUNITY:
					if (objhandle == 0 || objhandle == LinkageManager.getInstance()
							.getCurrentCommunityHandle())
						result = false;
					else
						result = true;
					break;
				case TYPE_MACBEE_SLAVE:
					if (UserManager.sharedUserManager().findUserInfoByObjectHandle(
							objhandle) != null)
						result = false;
					else
						result = true;
					break;
				case TYPE_WIFI_DEV:
					if (UserManager.sharedUserManager().findUserByHandle(objhandle) != null)
						result = false;
					else
						result = true;
					break;
				default:
					break;
				}
			}
		}
		return result;
	}

	// 放在消息队列中处理，可以避免多线程操作引起的问题，但分发机制不一样，所以单独实现一个分发方式
	private HashMap<Integer, ArrayList<SdkEvent>> mergePenddingEvents = new HashMap<Integer, ArrayList<SdkEvent>>();
	/**
	 * Increased before each use, so the first batch gets id 1 and 0 stays free to mean "no batch".
	 */
	private long eventBranchId = 0;
	private Map<Long, ArrayList<SdkEvent>> branchEvents = new HashMap<>();
	/**
	 * doMerge appends each event to its handle's pool. dispatchEvent drains the pool. When
	 * pickDataEvent finds no representative, each pooled event goes to stage 4 on its own.
	 * Otherwise the pool is copied into branchEvents under a new id and only the representative
	 * goes through stage 3 carrying that id.
	 */
	private SdkEventMerge eventMerge = new SdkEventMerge() {
		@Override
		public void doMerge(int event, int handle, int errNo) {
			ArrayList<SdkEvent> eventPool = mergePenddingEvents.get(handle);
			if (eventPool == null) {
				eventPool = new ArrayList<SdkEvent>();
				mergePenddingEvents.put(handle, eventPool);
			}
			eventPool.add(new SdkEvent(event, handle, errNo));
		}

		@Override
		public void dispatchEvent(int handle) {
			ArrayList<SdkEvent> eventPool = mergePenddingEvents.get(handle);
			if (eventPool == null || eventPool.isEmpty())
				return;
			SdkEvent mergeEvt = pickDataEvent(handle, eventPool);
			// 存在不能合并的事件，逐一处理并清除
			if (mergeEvt == null) {
				Iterator<SdkEvent> itr = eventPool.iterator();
				while (itr.hasNext()) {
					SdkEvent item = itr.next();
					passEventToDataUpdate(0, item.event, item.handle, item.error);
				}
				eventPool.clear();
			} else {
				// 缓存该批次的所有事件，处理完成后一起发送
				ArrayList<SdkEvent> es = new ArrayList<>();
				// The pool is copied before it is cleared because the same pool list keeps
				// collecting new events for this handle.
				es.addAll(eventPool);
				eventPool.clear();
				long branchId = getEventBranchId();
				synchronized (branchEvents) {
					branchEvents.put(branchId, es);
				}
				passEventToJniThread(branchId, mergeEvt.event, mergeEvt.handle, mergeEvt.error);
			}
		}
	};

	private long getEventBranchId() {
		eventBranchId++;
		return eventBranchId;
	}

	/**
	 * Picks one event that stands for a whole pool; its error is always 0. For a community handle,
	 * any linkage-user event wins with 2101, otherwise a home-and-device event gives 2102,
	 * otherwise a home event gives 2163. For a slave or Wi-Fi device handle, any device-info
	 * refresh event gives 4. Every other case returns null. Example: a pool holding a home event
	 * and a home-and-device event for handle h yields (2102, h, 0).
	 */
	private SdkEvent pickDataEvent(int handle, ArrayList<SdkEvent> events) {
		MyUtils.HANDLE_TYPE type = MyUtils.getHandleType(handle);
		SdkEvent result = new SdkEvent(0, 0, 0);
		boolean willBreak = false;
		switch (type) {
		case TYPE_COMMUNITY:
			{
				Iterator<SdkEvent> itr = events.iterator();
				boolean isNeedPostHome = false;
				boolean isNeedPostHomeAndDev = false;
				while (itr.hasNext()) {
					SdkEvent event = itr.next();
					// 根据事件类型进行判断
					// 1、如果存在用户事件，则以用户事件为准
					// 2、如果存在家代表事件，则请求家和设备事件
					// 3、否则，只请求家事件
					if (MyUtils.isLaUserEvent(event.event)) {
						// 需要请求该用户
						willBreak = true;
						// Stops scanning, because a user event outranks every other kind in the
						// pool.
						break;
					} else if (MyUtils.isLaHomeEvent(event.event)) {
						isNeedPostHome = true;
					} else if (MyUtils.isLaHomeAndDevEvent(event.event)) {
						isNeedPostHomeAndDev = true;
					}
				}
				if (willBreak) {
					result.setValue(2101, handle, 0);
				} else if (isNeedPostHomeAndDev) {
					result.setValue(2102, handle, 0);
				} else if (isNeedPostHome) {
					result.setValue(2163, handle, 0);
				} else {
					// 默认返回，存在不能合并的事件
					result = null;
				}
			}
			break;
		case TYPE_MACBEE_SLAVE:
		case TYPE_WIFI_DEV:
			{
				Iterator<SdkEvent> itr = events.iterator();
				while (itr.hasNext()) {
					SdkEvent event = itr.next();
					// 存在设备信息刷新事件时，合并为获取设备信息事件
					if (MyUtils.isDevInfoRefreshEvent(event.event)) {
						willBreak = true;
						break;
					}
				}
				if (willBreak) {
					result.setValue(4, handle, 0);
				} else {
					// 默认返回，存在不能合并的事件
					result = null;
				}
			}
			break;
		default:
			result = null;
			break;
		}
		return result;
	}

	/**
	 * Only for upgrade-related events. It finds the owning user's master device and runs its
	 * update check, then lets its upgrade info and RF slave upgrade helper see the event when they
	 * exist.
	 */
	private void procUpgradeEvent(int event, int obj_handle, int err_no) {
		if (MyUtils.isUpgradeCareEvent(event)) {
			DevInfo devInfo = null;
			UserInfo userInfo = UserManager.sharedUserManager().findUserInfoByObjectHandle(
					obj_handle);
			if (null != userInfo) {
				devInfo = userInfo.getMasterDeviceInfo();
			}
			if (devInfo != null) {
				Log.CLibService.d("aaabbb checkUpdate, sn = " + devInfo.sn + " event = " + event
						+ " handle = " + obj_handle);
				devInfo.checkUpdate();
				if(devInfo.upInfo != null) {
					devInfo.upInfo.filterEvent(event, obj_handle, err_no, devInfo.vendor_id);
				}
				if(devInfo.rfSlaveUpgrade != null) {
					devInfo.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, devInfo);
				}
			}
		}
	}

	/**
	 * Returns whether CallbackHandler should re-send the event through CLib.sendEvent. Events that
	 * are neither device-info refreshes nor linkage events, and handles of any other type, give
	 * true.
	 */
	private boolean postUpdateData(int event, int obj_handle, int errno) {
		boolean result = true;
		if (MyUtils.isDevInfoRefreshEvent(event) || MyUtils.isLaEvent(event)) {
			// 更新相应的数据
			MyUtils.HANDLE_TYPE type = MyUtils.getHandleType(obj_handle);
			switch (type) {
			case TYPE_COMMUNITY:
				result = postUpdateLnkgData(event, obj_handle, errno);
				break;
			case TYPE_MACBEE_SLAVE:
				result = postUpdateSlaveInfo(event, obj_handle, errno);
				break;
			case TYPE_WIFI_DEV:
				result = postUpdateUserInfo(event, obj_handle, errno);
				break;
			default:
				break;
			}
		}
		return result;
	}

	/**
	 * Gives true unless linkage mode is on and LinkageManager tracks the event, in which case its
	 * callback result decides.
	 */
	private boolean postUpdateLnkgData(int event, int oHandle, int error) {
		boolean result = true;
		if (ConfigUtils.is_support_linkage) {
			if (LinkageManager.getInstance().isCareEvent(event)) {
				result = LinkageManager.getInstance().clibEventCallback(event, oHandle, error);
			}
		}
		return result;
	}

	/**
	 * Swaps the user held by UserManager for the copy in the data pool. Gives false when no old
	 * user exists. When the pool has no copy, the user is deleted and the result is still false.
	 * When the pool holds the same object, nothing is replaced and the result is true.
	 */
	private boolean postUpdateUserInfo(int event, int oHandle, int error) {
		boolean result = false;
		UserInfo oUserInfo = UserManager.sharedUserManager().findUserByHandle(oHandle);
		if (oUserInfo == null) {
			Log.CLibService.e("cannot find old user, handle = " + oHandle);
		} else {
			UserInfo nUserInfo = jniDataThread.getUserInfo(oHandle);
			if (nUserInfo == null) {
				Log.CLibService.e("cannot find wifidev in data pool, handle = " + oHandle);
				UserManager.sharedUserManager().doDeleteByHandle(oHandle);
			} else {
				if (nUserInfo == oUserInfo) {
					result = true;
				} else {
					UserManager.sharedUserManager().replaceUserInfoByNewUser(event, nUserInfo);
					// 将新的数据强制转发到告警界面
					CommAlarmLowHelper.getInstance().checkForceLowAlarm(nUserInfo.getMasterDeviceInfo());
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Gives true only when the owning user exists, the pool has the slave, and replaceSlave
	 * reports a change; only then is the forced alarm check run.
	 */
	private boolean postUpdateSlaveInfo(int event, int oHandle, int error) {
		boolean result = false;
		UserInfo userInfo = UserManager.sharedUserManager().findUserInfoByObjectHandle(oHandle);
		if (userInfo != null) {
			Slave slave = jniDataThread.getSlaveInfo(oHandle);
			if (slave != null) {
				result = userInfo.replaceSlave(slave);
				// 检查是否强制弹出子设备警报
				if (result) {
					CommAlarmLowHelper.getInstance().checkForceLowAlarm(slave);
				}
			}
		}
		return result;
	}

	private int getMasterHandle(int handle) {
		return ConfigUtils.is_support_linkage ? LinkageManager.getInstance().getMasterHandle(handle)
				: UserManager.sharedUserManager().getMasterHandle(handle);
	}

	/**
	 * Always returns true, so CallbackHandler never skips alarm handling because of this check.
	 */
	private boolean needLocalPush(int obj_handle) {
		return true;
	}

	/**
	 * NEW_TASK is needed because this starts an activity from a receiver or service context;
	 * CLEAR_TOP reuses an existing history activity.
	 */
	protected void gotoHistoryPage(Context context, Intent intent, Bundle b, Class<?> hisClass) {
		if (hisClass != null) {
			intent.setClass(context, hisClass);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtras(b);
			context.startActivity(intent);
		}

	}

	// 应用运行时将点击事件转发给服务，否则打开启动页
	public static void notifyClickEvent(Context ctx, int msgType, String extra) {
		// Inside the app's main process it broadcasts the remote action; otherwise it opens the
		// splash page. The extra is parsed as a serial number only when msgType is 1. Example:
		// "123" gives sn 123, while "abc" is logged and leaves sn at 0, and the receiver then
		// finds no bundle and only restores the main page if needed.
		Log.CLibService.d("notifyClickEvent msgType = " + msgType);
		if (isAppRunning(ctx, ctx.getPackageName())) {
			long sn = 0;
			if (msgType == 1) {
				try {
					sn = Long.parseLong(extra);
					Log.CLibService.d("notifyClickEvent sn = " + extra);
				} catch (NumberFormatException e) {
					Log.CLibService.e("notifyClickEvent error param format, extra = " + extra);
				}
			}
			Intent realIntent = new Intent();
			realIntent.setAction("com.galmevo.ClibService.Notify.remote");
			realIntent.setPackage(ctx.getPackageName());
			realIntent.putExtra("com.galmevo.ClibService.Notify.sn", sn);
			realIntent.putExtra("com.galmevo.ClibService.Notify.type", msgType);
			ctx.sendBroadcast(realIntent);
		} else {
			UIHelper.showSplashPage(ctx);
		}
	}

	// 处理上层消息 从界面跳转回的命令
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The remote action builds a bundle only when the serial number resolves to a Slave.
			// The click action reuses the bundle attached by showNotification. The delete action
			// resets the count, cancels the notification and stops. Any other action is ignored.
			if(intent != null && context != null) {
				String action = intent.getAction();
				Bundle b = null;
				long sn = intent.getLongExtra(NOTIFICATION_SN, 0);
				if ("com.galmevo.ClibService.Notify.remote".equals(action)) {
					// 远程控制
					if (sn != 0) {
						Obj ob = UserManager.getObjBySn(sn, false);
						if (null == ob && ConfigUtils.is_support_linkage) {
							ob = LinkageManager.getInstance().findObjBySn(sn);
						}
						if (null != ob && ob instanceof Slave) {
							Slave slave = (Slave) ob;
							b = new Bundle();
							b.putInt("handle", slave.handle);
							b.putInt("dev_type", slave.dev_type);
							b.putInt("ext_type", slave.ext_type);
						} else {
							Log.CLibService.e("mBroadcastReceiver can not find obj, sn = " + sn);
						}
					}
				} else if (NOTIFICATION_CLICK_ACTION.equals(action)) {
					// 点击通知栏
					b = intent.getBundleExtra(NOTIFICATION_BUNDLE);
					NotificationDevGroup notifyDevGroup = getNotiDevBySn(sn);
					if (notifyDevGroup != null) {
						notifyDevGroup.count = 0; // 清空点击的这个组记录的消息个数
					}
				} else if (NOTIFICATION_DELETED_ACTION.equals(action)) {
					// 通知被删除,例如用户清理通知栏时
					b = intent.getBundleExtra(NOTIFICATION_BUNDLE);
					NotificationDevGroup notifyDevGroup = getNotiDevBySn(sn);
					if (notifyDevGroup != null && mNotificationManager != null) {
						notifyDevGroup.count = 0;
						// 用户手动清理通知栏时，在这里取消NotificationManager
						mNotificationManager.cancel(notifyDevGroup.notifyId);
					}
					return;
				} else {
					return;
				}

				// The history page opens only when both a bundle and a serial number exist. In
				// linkage mode the device's community is selected first, so the page opens within
				// the right family.
				if (b != null && (sn != 0)) {
					if (ConfigUtils.is_support_linkage) {
						// 切换家庭
						LinkageManager.getInstance().switchToDevCommunity(sn);
					}
					Intent real_intent = new Intent();
					int type = b.getInt("dev_type", 0);
					int ext = b.getInt("ext_type", 0);
					Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(type,
							ext);
					gotoHistoryPage(context, real_intent, b, hisClass);
				} else {
					Log.CLibService.e("mBroadcastReceiver error action = " + action);
					if (!ActivityManagement.isAppOnForeground(context)) {
						// 点击之后打开时，需要恢复界面
						showAppMainPage(getApplicationContext(), 0);
					}
				}
			}
		}
	};

	protected void showAppMainPage(@NonNull Context context, int devNum) {
		UIHelper.showWujiaListPage(context, devNum, false);
	}

	/**
	 * Maps codes 1→1, 2, 3 and 4→2, and 5→4; every other code becomes 0.
	 */
	private int networkStateMapToClib(int netState) {
		int result = 0;
		switch (netState) {
		case 1:
			result = 1;
			break;
		case 2:
		case 3:
		case 4:
			result = 2;
			break;
		case 5:
			result = 4;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}

	/**
	 * Only in linkage mode with the isWujia setting. Ten seconds after the SDK is set up, if the
	 * user's login is healthy and the likely community is non-zero and differs from the current
	 * one, a switch dialog is shown on the top activity. Confirming it switches the community and
	 * broadcasts the device-list and family refreshes.
	 */
	private void checkLikelyCommunity() {
		//检查家庭归属
		if(ConfigUtils.isWujia() && ConfigUtils.is_support_linkage) {
			Runnable likelycheck = new Runnable() {
				@Override
				public void run() {
					LinkageManager lm = LinkageManager.getInstance();
					if(lm.isUserPwdErr() || lm.isUserLoginFailed()) {
						return;
					}
					final int cur = lm.getCurrentCommunityId();
					final int likely = lm.likelyCommunityId();
					Log.CLibService.d("likelycheck curId=" + cur);
					Log.CLibService.d("likelycheck likelyId=" + likely);
					if(likely != 0 && likely != cur) {
						Activity top = ActivityManagement.getInstance().getLastActivity();
						if(top != null) {
							FamilyDialogHelper.showSwitchLikelyComDialog(top, likely, new FamilyDialogHelper.OnPositiveClickListener() {
								@Override
								public void onPositiveClick() {
									LinkageManager.getInstance().setCurrentCommunity(likely);
									Intent intent = new Intent("broadcast_intent_action_update_dev_list");
									sendBroadcast(intent);
									Intent intent2 = new Intent("broadcast_intent_action_update_family");
									sendBroadcast(intent2);
								}
							});
						}
					}
				}
			};
			CLibHandler.postDelayed(likelycheck, 10000);
		}
	}

	/**
	 * @des_如需支持新增设备通用报警类型，在此处实现逻辑
	 */
	private void RFDevCommAlarmNotification(int obj_handle) {


		// The loop starts at index 1, so the first ext-type list is never used. The first list
		// containing the slave's ext type drives the notification. Each missing piece returns
		// early: no alarm data, an unsupported dev_type, a zero record time, an empty message, an
		// empty name or no history class.
		boolean is_from_limit_list = ConfigUtils.getAirPlugIsPhoneUser();
		List<WuDev> rfDevs = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
		List<List<Integer>> rfDevExtType = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfDevs);
		Obj obj = UserManager.getObjByHandle(obj_handle, is_from_limit_list);
		if(obj == null && ConfigUtils.is_support_linkage) {
			obj = LinkageManager.getInstance().findObjByHandle(obj_handle);
		}

		if (null != obj && obj instanceof Slave) {

			for (int i = 1; i < rfDevExtType.size(); i++) {
				if (-1 != rfDevExtType.get(i).indexOf(Integer.valueOf(((Slave) obj).ext_type))) {
					RFDevStatu rfDevStatu = ((Slave) obj).rfdev;
					if(rfDevStatu.cai == null) {
						Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle=" + obj_handle);
						return;
					}

					RfCommAlarmInfo alarmInfo = null;
					// Alarm data is used only for dev_type codes listed in supportCommAlarmDev.
					if (supportCommAlarmDev(rfDevStatu.dev_type)) {
						alarmInfo = rfDevStatu.cai;
					}
					if (null == alarmInfo) {
						Log.CLibService.e("RF alarm error alarmInfo is null");
						return;
					}
					if (alarmInfo.record_time == 0) {
						Log.CLibService.e("RF alarm error alarmInfo.record_time is zero ,type = " + (int) alarmInfo.type
								+ " , value = " + alarmInfo.value);
						return;
					}
					Log.CLibService.d("receive alarm info_type = " + (int) alarmInfo.type + ",value = " + alarmInfo.value
							+ ",timestamp = " + alarmInfo.record_time);

					String msg;
					if (rfDevStatu.dev_type == RFDevStatu.D_T_HTLLOCK) {
						msg = RFSlaveDev.getHutlonAlarmMsg(getBaseContext(), alarmInfo, (Slave) obj);
					} else if (rfDevStatu.dev_type == RFDevStatu.D_T_YT_DOOR_LOCK) {
						msg = RFSlaveDev.getYTLockAlarmMsg(getBaseContext(), alarmInfo);
					} else if (rfDevStatu.dev_type == RFDevStatu.D_T_JD_3IN1) {
						msg = RFSlaveDev.getJd3in1AlarmMsg(getBaseContext(), alarmInfo, (Slave) obj);
					} else if (rfDevStatu.dev_type == RFDevStatu.D_T_JD_4IN1) {
						msg = RFSlaveDev.getJd4in1AlarmMsg(getBaseContext(), alarmInfo, (Slave) obj);
					} else if (rfDevStatu.dev_type == RFDevStatu.D_T_6IN1) {
						msg = RFSlaveDev.get6in1AlarmMsg(getBaseContext(), alarmInfo);
					} else if (rfDevStatu.dev_type == RFDevStatu.D_T_S6_2IN1) {
						msg = RFSlaveDev.get2in1AlarmMsg(getBaseContext(), alarmInfo);
					} else if (rfDevStatu.dev_type == RFDevStatu.D_T_HM_TEMP_HM) {
						msg = RFSlaveDev.getTempHumAlarmMsg(getBaseContext(), alarmInfo);
					} else {
						msg = RFSlaveDev.getRFDevCommAlarmMsg(getBaseContext(), alarmInfo);
					}

					if (TextUtils.isEmpty(msg)) {
						Log.CLibService.e("RF alarm error " + alarmInfo.toString());
						return;
					}

					String tempName = RFSlaveDev.getCommAlarmName(getBaseContext(),(Slave) obj);
					// Outside Chinese, a space is added after the name so that it reads as a
					// separate word once it replaces "XX".
					if (!TextUtils.isEmpty(tempName) && !ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
						tempName = tempName + " ";
					}
					if (TextUtils.isEmpty(tempName)) {
						Log.CLibService.e("RF alarm error name is null, dev_type=" + ((Slave) obj).dev_type + ",ext_type=" + ((Slave) obj).ext_type);
						return;
					}
					Log.CLibService.d("alarm message :" + msg + ",alarm name : " + tempName);
					int iconRid = R.drawable.ic_notify;
					String title = getString(R.string.rf_alarm);
					// Only the first "XX" in the message template is replaced by the device name.
					msg = msg.replaceFirst("XX", tempName);

					// Counts the alarm before the notification is built, so showNotification reads
					// the updated count and this device's id.
					WhetherAddToNotiList(((Slave) obj).sn);
					Intent realIntent = new Intent();

					Bundle b = new Bundle();
					b.putInt("handle", obj_handle);
					b.putBoolean("is_show_history", true);
					b.putBoolean("isShowTitle", true);
					realIntent.putExtras(b);
					Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(((Slave) obj).dev_type, ((Slave) obj).ext_type);
					if(hisClass == null){
						Log.CLibService.e("hisClass is null!");
						return;
					}
					Log.CLibService.d("---hisClass: " + hisClass);
					realIntent.setClass(this, hisClass);
					realIntent.setAction(NOTIFICATION_CLICK_ACTION);
					// Uses the object handle as the request code, so each device gets its own
					// PendingIntent. On API 16 and later, showNotification replaces it with its
					// own click intent.
					PendingIntent pi = PendingIntent.getBroadcast(this, obj_handle, realIntent, 0);
					if(((Slave)obj).dev_info != null) {
						showNotification(((Slave)obj).dev_info.buildRFSlaveVirtualLkDev((Slave)obj), iconRid, title, msg, pi);
					}
				}
			}
		}else
			Log.CLibService.e("RF alarm can't find obj, handle=" + obj_handle);
	}

	/**
	 * RF报警通知-- 从设备发生报警，由主机转发报警事件, 显示到用户手机Notification上
	 *
	 */
	private void RFDevAlarmNotification(int obj_handle) {


		// Gas, water-leak, CO and smoke detector types read the CommDetector alarm. Door-lock,
		// magnet and body-sensor types read their own alarm info, while D_T_DOOR_LOCK returns
		// without a notification. It returns after the first matching ext-type list whether or not
		// a notification was shown.
		boolean is_from_limit_list = ConfigUtils.getAirPlugIsPhoneUser();
		List<WuDev> rfDevs = ShareData.getDevTypeCallback().getRFDevTypeFromWudevs();
		List<List<Integer>> rfDevExtType = ShareData.getDevTypeCallback().getRFDevExtTypeIds(rfDevs);
		Obj obj = UserManager.getObjByHandle(obj_handle, is_from_limit_list);
		if(obj == null && ConfigUtils.is_support_linkage) {
			obj = LinkageManager.getInstance().findObjByHandle(obj_handle);
		}

		if (null != obj && obj instanceof Slave) {

			for (int i = 1; i < rfDevExtType.size(); i++) {
				if (-1 != rfDevExtType.get(i).indexOf(Integer.valueOf(((Slave) obj).ext_type))) {
					RFDevStatu rfDevStatu = ((Slave) obj).rfdev;

					if(rfDevStatu.dev_priv_data == null) {
						Log.CLibService.e("RF alarm error RFDevStatu.dev_priv_data is null, slave_handle=" + obj_handle);
						return;
					}

					String msg = null;
					RFDoorAlarmInfo alarmInfo = null;
					if(rfDevStatu.dev_type == RFDevStatu.D_T_GAS || rfDevStatu.dev_type == RFDevStatu.D_T_QSJC ||
							rfDevStatu.dev_type == RFDevStatu.D_T_HMCO || rfDevStatu.dev_type == RFDevStatu.D_T_HMYW) {
						CommDetectorAlarm detectorAlarmInfo = ((CommDetector) rfDevStatu.dev_priv_data).alarm_info;
						System.out.println("--detectorAlarmInfo.info_type： " + (int) detectorAlarmInfo.info_type + ", detectorAlarmInfo.value：" + detectorAlarmInfo.value);
						msg = RFSlaveDev.getDevAlarmMsg(getBaseContext(), detectorAlarmInfo);
					} else {
						boolean isLock = false;
						if(rfDevStatu.dev_type == RFDevStatu.D_T_YT_DOOR_LOCK) {
							alarmInfo = ((RFDoorLockInfo)rfDevStatu.dev_priv_data).alarm_info;
							isLock = true;
						} else if(rfDevStatu.dev_type == RFDevStatu.D_T_DOOR_LOCK) {
							return;
						} else if(rfDevStatu.dev_type == 3 || rfDevStatu.dev_type == 6 ||
								rfDevStatu.dev_type == 27) {
							alarmInfo = ((RFDoorMagnetInfo)rfDevStatu.dev_priv_data).alarm_info;
						} else if(rfDevStatu.dev_type == RFDevStatu.D_T_HM_BODY_DETECT || rfDevStatu.dev_type == RFDevStatu.D_T_WUAN_S6) {
							alarmInfo = ((HmBodyInfo)rfDevStatu.dev_priv_data).alarm_info;
						}

						if (null == alarmInfo) {
							Log.CLibService.e("RF alarm error alarmInfo is null");
							return;
						}
						// A zero timestamp means no recorded alarm, so nothing is shown.
						if (alarmInfo.time_stamp == 0) {
							Log.CLibService.e("alarm info timestamp is zero ,type = " + (int) alarmInfo.info_type
									+ ",value = " + alarmInfo.value);
							return;
						}
						msg = RFSlaveDev.getDevAlarmMsg(getBaseContext(), alarmInfo, isLock);

						// A lock with no alarm message still gets a power message when its battary
						// field equals 103.
						if(msg == null && isLock) {
							RFDoorLockInfo lockInfo = (RFDoorLockInfo) rfDevStatu.dev_priv_data;
							if(lockInfo != null && lockInfo.stat != null
									&& lockInfo.stat.battary == 103) {
								msg = "XX" + getString(R.string.rf_alarm_info_power);
							}
						}
					}

					if (msg == null) {
						Log.CLibService.e("RF alarm error " + alarmInfo);
						return;
					}
					Log.CLibService.w("alarmMsg  : " + msg);

					String name = RFSlaveDev.getCommAlarmName(getBaseContext(),(Slave) obj);
					if (null == name) {
						Log.CLibService.e("RF alarm error name is null, dev_type=" + ((Slave)obj).dev_type
								+ ",ext_type=" + ((Slave)obj).ext_type);
						return;
					}
					// Only for English is a space added after the name; other languages keep the
					// name as it is.
					if (ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)) {
						name += " ";
					}
					int iconRid = R.drawable.ic_notify;
					String title = getString(R.string.rf_alarm);
					msg = msg.replaceFirst("XX", name);

					WhetherAddToNotiList(((Slave)obj).sn);
					Intent realIntent = new Intent();

					Bundle b = new Bundle();
					b.putInt("handle", obj_handle);
					b.putBoolean("is_show_history", true);
					b.putBoolean("isShowTitle", true);
					Class<?> hisClass = ShareData.getDevTypeCallback().getHistoryActivity(((Slave)obj).dev_type,
							((Slave)obj).ext_type);
					if(hisClass != null){
						System.out.println("---hisClass: " + hisClass);
						realIntent.setClass(this, hisClass);
						realIntent.setAction(NOTIFICATION_CLICK_ACTION);
						PendingIntent pi = PendingIntent.getBroadcast(this, obj_handle, realIntent, 0);
						if(((Slave)obj).dev_info != null) {
							showNotification(((Slave) obj).dev_info.buildRFSlaveVirtualLkDev((Slave)obj), iconRid, title, msg, pi);
						}
					}
					return;
				}
			}
		}else
			Log.CLibService.e("RF alarm can't find obj, handle=" + obj_handle);
	}


	/**
	 * Linear search by serial number; returns null when the device has no group yet.
	 */
	private static NotificationDevGroup getNotiDevBySn(long sn) {
		NotificationDevGroup result = null;
		for (int i = 0; i < notificationDevGroups.size(); i++) {
			NotificationDevGroup temp = notificationDevGroups.get(i);
			if (temp.dev_sn == sn) {
				result = temp;
				break;
			}
		}
		return result;
	}

	/**
	 * Bumps the count of an existing group, or creates one with count 1 and the next id. Example:
	 * the first alarming device gets id 2 and the second id 3; a second alarm from the first
	 * device leaves its id at 2 and raises its count to 2.
	 */
	private void WhetherAddToNotiList(long sn) {
		boolean tag = false;
		for (int i = 0; i < notificationDevGroups.size(); i++) {
			NotificationDevGroup temp = notificationDevGroups.get(i);
			if (temp.dev_sn == sn) {
				temp.count++;
				tag = true;
				break;
			}
		}
		if (!tag) {
			showNotificationId++;
			NotificationDevGroup notificationDevGroup = new NotificationDevGroup();
			notificationDevGroup.dev_sn = sn;
			notificationDevGroup.count = 1;
			notificationDevGroup.notifyId = showNotificationId;
			notificationDevGroups.add(notificationDevGroup);
		}
	}


	// 告警信息由SDK提供，有的话直接使用，没有则丢弃
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void dev_err_msg_notification(@NonNull DevInfo dev) {
		// Uses only the first entry of push_err_items, and notifies only for an online device
		// whose type passes allowPushAlarm.
		DevErrItem errItem = null;
		WuDev wd = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		if (null != wd && null != wd.getErrApi(dev)) {
			DevErrItem[] items = wd.getErrApi(dev).push_err_items;
			if (items != null && items.length > 0) {
				errItem = items[0];
			}
		}
		if (errItem != null && allowPushAlarm(dev) && dev.is_online)
			DevCommAlarmNotification(dev, errItem);
	}

	/**
	 * @des_如需支持新增通用报警类型，在此处实现Notification显示
	 */
	private void DevCommAlarmNotification(@NonNull DevInfo dev, DevErrItem errItem) {
		// Unlike the RF paths, the device name is put in front of the message instead of replacing
		// "XX".
		if (null == dev || errItem == null)
			return;

		String alarmMsg = ShareData.getDevTypeCallback().getDevTypeClass(dev).getDevCommAlarmMsg(getBaseContext(), errItem);
		if (TextUtils.isEmpty(alarmMsg)) {
			Log.CLibService.e("RF alarm error " + errItem.toString());
			return;
		}

		String name = WuDev.getWuDevName(dev);
		if (!TextUtils.isEmpty(name) && !ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
			name = name + " ";
		if (TextUtils.isEmpty(name)) {
			Log.CLibService.e("RF alarm error name is null, dev_type=" + dev.sub_type+",ext_type="+dev.ext_type);
			return;
		}

		Log.CLibService.d("alarm message :" + alarmMsg + ",alarm name : " + name);
		final int iconRid = R.drawable.ic_notify;
		String title = getString(R.string.rf_alarm);
		alarmMsg = name + alarmMsg;

		WhetherAddToNotiList(dev.sn);
		Intent realIntent = new Intent();
		Bundle b = new Bundle();
		b.putInt("handle", dev.handle);
		b.putBoolean("is_show_history", true);
		b.putBoolean("isShowTitle", true);
		realIntent.setAction(NOTIFICATION_CLICK_ACTION);
		PendingIntent pi = PendingIntent.getBroadcast(this, dev.handle, realIntent,0);
		showNotification(dev, iconRid, title, alarmMsg, pi);
	}

	/**
	 * Alarms are allowed only when the device's type class is a WukongDev, WunengDev or RFGWS9Dev.
	 */
	private boolean allowPushAlarm(@NonNull DevInfo powerDev) {
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(powerDev);
		if (null == dev) {
			return false;
		}

		return dev instanceof WukongDev ||  dev instanceof WunengDev || dev instanceof RFGWS9Dev;
	}

	/**
	 * Takes the first two dot-separated parts of versionName as bytes; for example "3.7.12" gives
	 * {3, 7}. Returns null when there is no PackageManager or the package is not found.
	 */
	private byte[] getAppVersion() {
		byte[] vers = null;
		PackageManager pm = getBaseContext().getPackageManager();
		if (pm != null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = pm.getPackageInfo(this.getBaseContext().getPackageName(), 0);
				vers = new byte[2];
				String s = packageInfo.versionName;
				String split[] = s.split("\\.");
				vers[0] = Byte.valueOf(split[0]);
				vers[1] = Byte.valueOf(split[1]);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return vers;

	}

	/**
	 * Fills SdkInitParam from the configuration, the file paths, the UUID, the app version and the
	 * language, then calls ClInitV2 and configures the developer id, the supported types and
	 * optional debugging. After that it stores the SDK info, starts LAN probing and, for the two
	 * app names checked, either connects to the app server or sends the app info.
	 */
	private void initCLib() {
		try {
			System.out.println("Clib 服务初始化...");
			// ---------------------初始化CLib库
			String UUid = "";
			FileUtils fu = new FileUtils(getBaseContext());
			String clibResPath = fu.initClibDir();
			UUid = DevInfo.getUUID(getApplicationContext());

			Log.CLib.d("app uuid:" + UUid);
			String serverName = "公网";
			fu.createNoMediaFile();
			SdkInitParam param = new SdkInitParam();
			param.app_type = Config.getInstance(this).clib_app_type;// 此处改为应用类型
			param.dir = clibResPath;
			param.priv_dir = fu.getFILESPATH() + File.separator + fu.dirForApp();
			FileUtils.createDir(param.priv_dir);
			String phoneDesc = DevUtils.getPhoneDesc();
			// A description longer than 64 characters is cut to its first 63.
			if (phoneDesc.length() > 64) {
				phoneDesc = phoneDesc.substring(0, 64 - 1);
			}
			param.phone_desc = phoneDesc;
			param.server_ip = "";
			param.timezone = Timer.getZone();
			param.uuid = UUid.getBytes("utf-8");
			param.app_ver = getAppVersion();
			param.vvid = 0;
			param.app_id =  ConfigUtils.appId;
			param.lang = LinkageManager.langMap(LanguageManager
					.getInstance().getCurrentLanguageId());
			CLib.ClInitV2(param);
			initDeveloperId();
			// 设置支持设备类型
			CLib.ClSetSupportDevType(Config.getInstance().is_copy_no_support_dev,
					ShareData.getDevTypeCallback().getSubTypes(), ShareData.getDevTypeCallback().getExtTypes());
			if(ConfigUtils.getDetectEnable()) {
				Log.Activity.d("DEBUG ClDevndDebugSet status = true");
				// When the SDK rejects the debug setting with a non-zero result, the saved detect
				// option is turned off, so the next start does not try again.
				int ret = CLib.ClDevndDebugSet(true, 1 << 21);
				if(ret != 0) {
					ConfigUtils.setDetectEnable(false);
				}
			}
			// 标示CLib初始化完成
			ConfigUtils.isClibInit = true;
			System.out.println("初始化clib库...");
			System.out.println("时区 = " + Timer.getZone() + ";UUID = " + UUid + ";服务器="
					+ serverName);
			System.out.println("Config.SERVER_IP： ");
			System.out.println("Config.CLINIT_APP_TYPE： " + param.app_type);
			System.out.println("APP_ID： " + param.app_id);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure skips the rest of the setup above, isClibInit included, but the
			// SDK info, probing and server steps below still run.
			e.printStackTrace();
		}

		ConfigUtils.setCLibInfo(CLib.ClGetInfo());

		// 启动局域网探测功能
		System.out.println("启动局域网扫描功能...");
		CLib.ClStartProbeDevices();
		if("悟家".equals(getString(R.string.app_name)) || "iWUHome".equals(getString(R.string.app_name))) {
			if (!CLib.ClGetAppServerInfo()) {
				int ret = CLib.ClStartConnectAppServer();
				Log.CLibService.d("push appInfo startConnectServer ret=" + ret);
			} else {
				pushAppInfoToServer();
			}
		}
	}

	/**
	 * Reads the developer id from the application's manifest meta-data and passes it to the SDK
	 * only when it is non-empty.
	 */
	private void initDeveloperId() {
		PackageManager pm = getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			String devid = null;
			if (ai.metaData != null) {
				devid = ai.metaData.getString("com.ixnezo.developerid");
			}
			if (!TextUtils.isEmpty(devid))
				CLib.ClSetDeveloperId(devid);
			Log.CLibService.d("developer id is " + devid);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 处理数据更新阶段的SDK事件
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		// Stage 4, the last step for every event that gets this far. The steps run in order: LAN
		// types are saved, the data is updated, the upgrade and push-config hooks run, then alarms
		// and other notices are handled. The event is re-sent through CLib.sendEvent only when the
		// data update allowed it.
		Log.CLibService.d("optimization update update event = " + event + " handle = " + obj_handle + " error = " + err_no);
		saveLanDevTypeToLocal(event);

		// 根据事件，进行相应地数据更新
		boolean isNotifyMap = postUpdateData(event, obj_handle, err_no);

		//进行复杂事件过滤
		procUpgradeEvent(event, obj_handle, err_no);
		filterApnsEvent(event, obj_handle);

		if (CLib.isAlarmEvent(event) && needLocalPush(obj_handle)) { //2001 设备故障 1275 RF 1284 通用
			if (event == 2001) { // 设备故障 本地报警
				DevInfo dev = MyUtils.getDevByHandle(obj_handle, false);
				// A device not found among users is looked up in the linkage data before the alarm
				// is dropped.
				if (dev == null && ConfigUtils.is_support_linkage) {
					dev = LinkageManager.getInstance().findDevByHandle(obj_handle);
				}
				if (null != dev) {
					dev_err_msg_notification(dev);
				}
			} else if (event == 1275) {
				Log.CLibService.i("---收到rf alarm : handle = " + obj_handle);
				RFDevAlarmNotification(obj_handle);
			} else if (event == 1284) {
				Log.CLibService.i("---收到通用报警消息:" + "handle = " + obj_handle);
				RFDevCommAlarmNotification(obj_handle);
			}
		} else if (event == 1263) {
			// 回家提醒
			smart_home_notification(obj_handle);
		} else if (event == 2502) {
			pushAppInfoToServer();
		}

		// 发送消息
		if (isNotifyMap)
			CLib.sendEvent(0, event, obj_handle, err_no);
	}

	// 设备的推送注册: 其事件交给小米推送管理
	private void filterApnsEvent(int event, int obj_handle) {
		// Handles only the three push-config events. It catches the MiPush exception type so that
		// an unregistered push client only logs an error.
		if (event != XMPushManager.EVENT_APNS_CONFIG_CHECK && event != XMPushManager.EVENT_APNS_CONFIG_SUCCESS
				&& event != XMPushManager.EVENT_APNS_CONFIG_FAIL) {
			return;
		}
		DevInfo dev = MyUtils.getDevByHandle(obj_handle, false);
		if (dev == null && ConfigUtils.is_support_linkage) {
			dev = LinkageManager.getInstance().findDevByHandle(obj_handle);
		}
		try {
			if (dev != null) {
				XMPushManager.getInstance().filterApnsEvent(event, obj_handle, dev);
			}
		} catch (com.xiaomi.mipush.sdk.MiPushClient.a e) {
			Log.CLibService.e("xiaomi push not registered: " + e.getMessage());
		}
	}

	// 设备在线且开启时弹出回家提醒通知
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void smart_home_notification(int obj_handle) {
		// Phone users look the device up directly in the SDK; others use the master device of the
		// handle's user. Only an online device whose airPlug state is on gets the notice. Its
		// fixed id, 123, makes each new notice replace the previous one.
		DevInfo dev = null;
		if (ConfigUtils.getAirPlugIsPhoneUser()) {
			dev = CLib.DevLookup(obj_handle);
		} else {
			UserInfo u = UserManager.sharedUserManager().findUserByHandle(obj_handle);
			if (u != null) {
				dev = u.getMasterDeviceInfo();
			}
		}

		if (null != dev && dev.is_online && null != dev.airPlug) {
			if (dev.airPlug.onoff) {
				long sn = dev.sn;
				String title = getResources().getString(R.string.smart_home_tips);
				String content = getResources().getString(R.string.smart_home_tips_click) + "("
						+ sn + ")";
				int iconRid = R.drawable.ic_notify;
				Bundle b = new Bundle();

				Intent realIntent = new Intent();
				b.putBoolean("is_from_list", ConfigUtils.getAirPlugIsPhoneUser());
				b.putInt("handle", obj_handle);
				realIntent.setClass(this, WukongTabActivity.class);
				realIntent.putExtras(b);
				realIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pi = PendingIntent.getActivity(this, 0, realIntent,
						PendingIntent.FLAG_CANCEL_CURRENT);
				if (Build.VERSION.SDK_INT <= 15) {// 版本
					long when = System.currentTimeMillis();
					mNotification = new Notification(iconRid, title, when);
					mNotification.setLatestEventInfo(getApplicationContext(), title, content, pi);
				} else {
					 NewBuilder = new Notification.Builder(this);
					 NewBuilder.setSmallIcon(iconRid)
					 .setTicker(title)
					 .setContentTitle(title)
					 .setContentText(content)
					 .setWhen(System.currentTimeMillis())
					 .setAutoCancel(true)
					 .setContentIntent(pi);
					 mNotification = NewBuilder.build();
				}


				mNotification.defaults |= Notification.DEFAULT_SOUND;
				mNotification.defaults |= Notification.DEFAULT_VIBRATE;

				mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(123, mNotification);
			}
		}
	}



	/**
	 * 在此处设备通用报警类型
	 */
	private boolean supportCommAlarmDev(int dev_type) {
		// The set of dev_type codes whose alarms RFDevCommAlarmNotification reads; every other
		// code gives false.
		boolean ret = false;
		switch (dev_type) {
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 17:
		case 18:
		case 21:
		case 27:
		case 36:
		case 56:
		case 60:
		case 61:
		case 64:
		case 69:
		case 76:
			ret = true;
			break;
		default:
			ret = false;
		}
		return ret;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showNotification(@NonNull DevInfo dev, int iconRid, String title, String content, PendingIntent pi) {
		int notifyId = 1;
		int count = 1;

		NotificationDevGroup group = getNotiDevBySn(dev.sn);
		if (group != null) {
			count = group.count;
			notifyId = group.notifyId;
		}
		if (Build.VERSION.SDK_INT <= 15) {
			long when = System.currentTimeMillis();
			mNotification = new Notification(iconRid, title, when);
			mNotification.setLatestEventInfo(getApplicationContext(), title, content, pi);
		} else {
			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
			SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
			Date date = new Date();
			String timeStr = format.format(date);
			// The count shown is capped: for example, 150 pending alarms are shown as "99".
			if (count < 100) {
				contentView.setTextViewText(R.id.text_list_defualt_num, String.valueOf(count));
			} else {
				contentView.setTextViewText(R.id.text_list_defualt_num, "99");
			}
			contentView.setTextViewText(R.id.txt_list_defualt_desp1, title);
			contentView.setTextViewText(R.id.txt_list_defualt_desp2, content);
			contentView.setTextViewText(R.id.txt_list_defualt_state, timeStr);
			Bundle b = new Bundle();
			b.putInt("handle", dev.handle);
			b.putInt("dev_type", dev.sub_type);
			b.putInt("ext_type", dev.ext_type);
			b.putBoolean("is_show_history", true);
			if(dev.ext_type == 49){
				b.putBoolean("isShowTitle", true);
			}
			boolean isFlyme = MyUtils.isFlyme();

			NewBuilder = new Notification.Builder(this);
			NewBuilder.setSmallIcon(iconRid)
					.setTicker(title)
					.setContentTitle(title)
					.setDefaults(Notification.DEFAULT_ALL)
					.setContentText(content)
					.setWhen(System.currentTimeMillis())
					.setDeleteIntent(PendingIntent.getBroadcast(this, dev.handle,
							new Intent(NOTIFICATION_DELETED_ACTION).putExtra(NOTIFICATION_SN, dev.sn),
							PendingIntent.FLAG_UPDATE_CURRENT));
			NewBuilder.setContentIntent(PendingIntent.getBroadcast(this, dev.handle,
					new Intent(NOTIFICATION_CLICK_ACTION).putExtra(NOTIFICATION_SN, dev.sn).putExtra(NOTIFICATION_BUNDLE, b),
					PendingIntent.FLAG_UPDATE_CURRENT));
			// On Flyme the custom view is set through the builder; elsewhere it is assigned to the
			// built notification as both its normal and expanded view.
			if (isFlyme) {
				NewBuilder.setContent(contentView);
			}
			mNotification = NewBuilder.build();
			if (!isFlyme) {
				mNotification.bigContentView = contentView;
				mNotification.contentView = contentView;
			}

		}
		// Replaces the builder's DEFAULT_ALL with vibrate only, because the sound is set just
		// below from the ring chosen for this device, or from the default ring when that ring has
		// no uri.
		mNotification.defaults = Notification.DEFAULT_VIBRATE;
		RingItem selectRingItem = mRingHelper.getRingItemBySn(dev.sn);
		if (TextUtils.isEmpty(selectRingItem.uri)) {
			mNotification.sound = mRingHelper.getDefaultUri();
		} else {
			mNotification.sound = Uri.parse(selectRingItem.uri);
		}
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(notifyId, mNotification);
	}

	/**
	 * Missing extras read as 0, so a start without shortcut data turns shortcut mode off.
	 */
	private void getScEnterSn(Intent intent) {
		mScMasterSn = intent.getLongExtra(SHORTCUT_MASTER_SN_KEY, 0);
		mScSlaveSn = intent.getLongExtra(SHORTCUT_SLAVE_SN_KEY, 0);
	}

	public boolean isScEnter() {
		return mScMasterSn != 0;
	}

	private int mScMasterHandle = 0;
	private int mScSlaveHandle = 0;
	/**
	 * True when the handle equals the master or slave handle from the last shortcut prior login;
	 * both are 0 outside that window.
	 */
	public boolean isScHandle(int handle) {
		boolean result = handle == mScMasterHandle
				|| handle == mScSlaveHandle;
		return result;
	}

	/**
	 * Runs only when the vendor id ends with "ixnezo", and stops after the first success for this
	 * service instance; a failed push leaves the flag clear so that a later call tries again.
	 */
	private void pushAppInfoToServer() {
		if (ConfigUtils.airplug_vendorid.endsWith("ixnezo")
				&& ! isPushAppInfo) { //只在galaxywind上启用
			Log.CLibService.d("push appinfo start");
			AppStatInfo info = new AppStatInfo();
			int ret = CLib.ClPushAppStatInfo(info);
			if (ret != 0) {
				Log.CLibService.e("push appinfo 失败!");
			} else {
				isPushAppInfo = true;
			}
		}
	}

	/**
	 * Checks only the calling process: it is true when that process's name equals packageName,
	 * that is, when called from the app's main process.
	 */
	public static boolean isAppRunning(final Context context, String packageName) {
		if (context == null || packageName == null) {
			Log.CLibService.e("isAppRunning error params");
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		int pid = android.os.Process.myPid();

		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo pInfo : processes) {
				if (pInfo.pid == pid) {
					if (packageName.equals(pInfo.processName)) {
						return true;
					}
				}

			}
		}

		return false;
	}

	/**
	 * Looks at no more than 100 running services and compares their class names with className.
	 */
	public static boolean isServiceRunning(Context context,String className) {
		ActivityManager localActivityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList  = localActivityManager.getRunningServices(100);
		if (serviceList.size()<=0){
			return false;
		}
		for (Iterator<ActivityManager.RunningServiceInfo> iterator = serviceList.iterator(); iterator.hasNext();) {
			ActivityManager.RunningServiceInfo serviceInfo = iterator.next();
			ComponentName serviceName = serviceInfo.service;
			if (serviceName.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	public void setUnFilterHandle(int handle) {
		mNoFilterHandle = handle;
	}

	/**
	 * Clears the exemption only when it still belongs to this id, so a newer setUnFilterHandle
	 * value is kept.
	 */
	public void cancleUnFilterCommunity(int commId) {
		if (mNoFilterHandle == commId) {
			mNoFilterHandle = 0;
		}
	}

	public static final int DEL_HANDLER_WHAT_DEL_DEV = 123;
	// 删除设备时清空相应的设备组，以取消相应的notification提示。
	public static Handler DelDevHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {
			// Created when the class loads, on that thread's Looper. It handles a device deletion
			// only when both the handle and the serial number are non-zero: it resets that
			// device's count and cancels its notification.
			if (msg.what == DEL_HANDLER_WHAT_DEL_DEV) {
				System.out.println("----------删除设备----------");
				Bundle b = msg.getData();
				if (b == null)
					return true;
				int delDevHandle = b.getInt("handle");
				long dev_sn = b.getLong("sn");
				if (dev_sn == 0 || delDevHandle == 0)
					return true;
				if (null != mNotificationManager) {
					NotificationDevGroup delDev = getNotiDevBySn(dev_sn);
					if (delDev != null) {
						delDev.count = 0; // 清空消息个数
						mNotificationManager.cancel(delDev.notifyId);
					}
				}
			}
			return true;
		}
	});

	// 解绑RF从设备时清空相应的设备组，以取消相应的notification提示。
	public static Handler UnBindDevHandler = new Handler(new Handler.Callback() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {
			// Uses the same what, 123, as DEL_HANDLER_WHAT_DEL_DEV, but needs only a non-zero
			// serial number. It resets the unbound RF slave's count and cancels its notification.
			if (msg.what == 123){
				System.out.println("----------解绑定RF从设备----------");

				Bundle b = msg.getData();
				if (b == null)
					return true;
				long dev_sn = b.getLong("sn");
				System.out.println("---dev_sn: " + dev_sn);
				if (dev_sn == 0)
					return true;
				if (null != mNotificationManager) {
					NotificationDevGroup slave = getNotiDevBySn(dev_sn);
					System.out.println("---devGroup: " + slave);
					if (slave != null) {
						slave.count = 0; // 清空这个设备消息个数
						mNotificationManager.cancel(slave.notifyId);
					}
				}
			}
			return true;
		}
	});
}
