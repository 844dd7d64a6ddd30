/*
 * Starts and stops the native device library through one shared helper. Callers set the app id,
 * server addresses and develop id first. startLocalClibSdk then runs the one-time native init with
 * those values plus the phone's time zone, app version, directories and language, and afterwards
 * registers the network and debug receivers. Network changes come back through mNetWorkHandler as
 * kit events; stopClib removes the receivers, and the alive job is scheduled and cancelled under
 * one fixed ID.
 */
package com.galmevo.wukit;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibInitParam;
import com.galmevo.wukit.receiver.DebugAdbReceiver;
import com.galmevo.wukit.receiver.NetWorkReceiver;
import com.galmevo.wukit.storage.FileHelper;
import com.galmevo.wukit.storage.StoreDir;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.File;

/**
 * 初始化助手类
 *
 */
public final class ClibInitHelper {
    /**
     * Volatile so the double-checked lock in getHelper publishes a fully built helper.
     */
    private static volatile ClibInitHelper sHelper;
    private static final String CLIB_NAME = "clib_jni";
    private static final int APP_TYPE_DEFAULT = 3;
    private static final int APP_TYPE_LNKG = 7;
    private static final String CLIB_DIR = "smart_home";
    /**
     * The same ID is used in startJob and stopAliveJobService, so the cancel reaches the scheduled
     * job.
     */
    private static final int sAliveJobID = 0xAAAA;
    /**
     * SDK 配置参数
     */
    private static int sAppId;
    /**
     * These statics are read only once, by initClib, so they must be set before the first
     * startLocalClibSdk.
     */
    private static int[] sDeviceServerIp;
    private static int sLaServerIp;
    private static String sDevelopId;
    /**
     * Static, so native init is tried at most once per process.
     */
    private static boolean initialized = false;
    private String mClibDir;
    private NetWorkReceiver mNetWorkReceiver = null;
    private DebugAdbReceiver mAdbDebugReceiver = null;
    //是否添加了保活Job
    private boolean mHasAddAliveJob = false;
    private String getClibWorkPath(Context context) {
        return FileHelper.getAutoDir(context) + File.separator + CLIB_DIR;
    }

    private ClibInitHelper() {
        // Needs ShareData.sAppContext already set; the work directory is created here, before
        // native init is handed its path.
        mClibDir = getClibWorkPath(ShareData.sAppContext) + File.separator;
        FileHelper.makeDirExist(new File(mClibDir));

    }

    public static ClibInitHelper getHelper() {
        if (sHelper == null) {
            synchronized (ClibInitHelper.class) {
                if (sHelper == null)
                    sHelper = new ClibInitHelper();
            }
        }
        return sHelper;
    }

    private void initClib(Context context) {
        if (initialized) {
            return;
        }
        int appType = APP_TYPE_DEFAULT;
        if (ShareData.sAppConfigHelper.isLnkgApp()) {
            appType = APP_TYPE_LNKG;
        }
        // Set before any step that can throw, so a failed attempt is not retried.
        initialized = true;
        ClibInitParam param = new ClibInitParam();
        try {
            param.mTimezone = SysUtils.Time.getTimeZone();
            param.mAppId = sAppId;
            param.mVvid = 0;
            param.mUuid = SysUtils.Phone.getPhoneUUID();
            param.mAppVer = new byte[2];
            // Takes the first two dot-separated parts: "3.12.5" gives bytes 3 and 12. A
            // non-numeric part, a part above 127 or a name without a dot throws into the catch
            // below before jniInit is called.
            String[] ver = BsLogicUtils.Apk.getAppVersionName().split("\\.");
            param.mAppVer[0] = Byte.valueOf(ver[0]);
            param.mAppVer[1] = Byte.valueOf(ver[1]);
            param.mWorkDir = mClibDir;
            param.mPrivDir = FileHelper.getRootDir(context, StoreDir.INNER).getAbsolutePath();
            param.mAppType = appType;
            param.mPhoneDesc = SysUtils.Phone.getPhoneDesc();
            param.mDeviceServerIp = sDeviceServerIp;
            param.mLaServerIp = sLaServerIp;
            param.mLanguage = LanguageManager.mapClibLanguage(ShareData.sLanguageManager.getCurLanguage());
            // A non-zero result ends the whole process.
            if (Clib.jniInit(param) != 0) {
                Log.Clib.e("init clib failed, quit!!");
                System.exit(0);
            } else {
                if (sDevelopId != null) {
                    Clib.jniSetDevelopId(sDevelopId);
                }
                if (!BsLogicUtils.Business.checkAppAuth(context)) {
                    ShareData.sKitEventDispatcher.dispatchEvent(10003, 0, 0);
                }
                Clib.jniStartProbeDevice();
                // If the native side rejects the stored detect setting, the setting is switched
                // off.
                if (Clib.jniSetDevDebug(ShareData.sUserConfigHelper.getDetectEnable()) != 0) {
                    ShareData.sUserConfigHelper.setDetectEnable(false);
                }
                ShareData.sLocalDBManager.restoreLocalUser();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadClib() {
        System.loadLibrary(CLIB_NAME);
    }

    private void startClib(Context context) {
        // Receivers are created and registered only while ShareData.sClibInfo is null; the handler
        // is attached after the network receiver is registered.
        if (ShareData.sClibInfo == null) {
            ShareData.jniInit();
            mNetWorkReceiver = new NetWorkReceiver();
            mAdbDebugReceiver = new DebugAdbReceiver();
            mNetWorkReceiver.register(context);
            mNetWorkReceiver.setNetHandler(mNetWorkHandler);
            mAdbDebugReceiver.register(context);
        }
    }

    private void startJob() {
        if (ShareData.sAppContext == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobService = ((JobScheduler) ShareData.sAppContext.getSystemService(Context.JOB_SCHEDULER_SERVICE));
            if (jobService != null) {
                // Cancelling the same ID first makes the new schedule replace any earlier one.
                jobService.cancel(sAliveJobID);
                JobInfo.Builder builder = new JobInfo.Builder(sAliveJobID, new ComponentName(ShareData.sAppContext, AliveJobService.class));
                // From Android N this is a one-shot job with 30 s latency and deadline; earlier
                // versions get a 30 s periodic job.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMinimumLatency(30 * 1000);
                    builder.setOverrideDeadline(30 * 1000);
                    builder.setBackoffCriteria(30 * 1000, JobInfo.BACKOFF_POLICY_LINEAR);
                } else {
                    builder.setPeriodic(30 * 1000);
                }
                // Kept across reboots, and runs only while charging with some network.
                builder.setPersisted(true);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setRequiresCharging(true);
                jobService.schedule(builder.build());
                Log.Tools.i("Keep Alive on schedule job.");
            }
        }
        // Set even on versions where no job was scheduled.
        mHasAddAliveJob = true;
    }

    public void startLocalClibSdk(Context context) {
        if (context != null) {
            initClib(context);
            startClib(context);
        }
    }

    void startSdkService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O the start goes through the job queue; earlier versions start the
            // background service directly.
            ClibJobService.start();
        } else {
            ClibService.start();
        }
    }

    public String getClibWorkPath() {
        return getClibWorkPath(ShareData.sAppContext);
    }

    public void setAppId(int appId) {
        sAppId = appId;
    }

    public void setDevServerIp(int[] ip) {
        sDeviceServerIp = ip;
    }

    public void setDevelopId(String develop) {
        ClibInitHelper.sDevelopId = develop;
    }

    public void setLaServerIp(int laServerIp) {
        ClibInitHelper.sLaServerIp = laServerIp;
    }

    public void stopAliveJobService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobService = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE));
            if (jobService != null) {
                jobService.cancel(sAliveJobID);
            }
        }
    }

    /**
     * Must follow startClib, which creates both receivers; before it they are null.
     */
    public void stopClib(Context context) {
        Clib.jniStopProbeDevice();
        mNetWorkReceiver.setNetHandler(null);
        mNetWorkReceiver.unRegister(context);
        mAdbDebugReceiver.unRegister(context);
    }

    private Handler mNetWorkHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only message code 65537 is handled. Wi-Fi sends event 10001 with 1, mobile data
            // sends it with 2, and no network sends 10002. Other states send nothing but still
            // count as handled.
            if (msg.what == 65537) {
                NetUtil.NetState state = SysUtils.Net.getNetState();
                switch (state) {
                    case WIFI:
                        ShareData.sKitEventDispatcher.dispatchEvent(10001, 0, 1);
                        break;
                    case M_2G:
                    case M_3G:
                    case M_4G:
                        ShareData.sKitEventDispatcher.dispatchEvent(10001, 0, 2);
                        break;
                    case DISABLE:
                        ShareData.sKitEventDispatcher.dispatchEvent(10002, 0, 0);
                        break;
                }
                return true;
            }
            return false;
        }
    });
}
