/*
 * Handles an app launch from a shortcut by restoring the target from the launching intent's
 * extras. It then either opens a device's control page or runs a linkage rule through
 * WidgetHelper, whose result comes back in callBack. For a device it tries once at once; if no
 * handle is known yet, it keeps the page open while SDK events passed to eventCallBack resolve
 * handles and retry, and a six-second delayed runnable makes a last attempt. The static isInTask
 * flag is shared by all instances, so a second entrance returns early while one is busy; finish
 * clears it and closes the attached page. With DEBUG on, progress lines are appended to a file on
 * external storage.
 */
package com.galmevo.airplug.pagehelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * 将app启动页面的信息提取处理，便于恢复app带出现快捷启动的逻辑
 *
 */
public final class SplashHelper implements WidgetHelper.resultCallBack {

    /**
     * When false, initDebugFileWriter is never called, mFileWriter stays null and both append
     * methods do nothing.
     */
    private static final boolean DEBUG = false;
    // 等待查找设备的超时时间，暂定6秒
    private static final int CHECK_TOTAL_TIME = 6 * 1000;

    /**
     * Non-null only while a timeout is pending; release treats it as the sign that a lookup is
     * active.
     */
    private Handler mLookupDevHandler;
    private Runnable mLookupRunnable;

    // 插排sn或者主机sn
    private long mMasterSn, mSlaveSn;
    /**
     * Cached SDK handles for the master and slave serials; 0 means not yet resolved.
     */
    private int mSubType, mExtType, mScMasterHandle = 0, mScSlaveHandle = 0;
    // key, doname, userId, homeId, ruleId
    private String mKey, mDoname, mUserId, mHomeId, mRuleId;

    // 不同SplashHelper实例之间共享的标志位，指定是否有实例正在工作
    private static boolean isInTask = false;

    /**
     * Device type resolved by getDeviceHandle; it selects the control page class and names the
     * device in debug text.
     */
    private WuDev mWudev;

    private BaseActivity mAttachPage;
    private WidgetHelper mWidgetHelper;
    // 调试时，在sdcard下维护一个调试文件，记录一些信息输出
    private FileWriter mFileWriter;

    /**
     * WidgetHelper exists only when the config holds a non-empty key and domain, so without them
     * linkage shortcuts end as invalid in shortcutEntrance.
     */
    public SplashHelper(@NonNull BaseActivity attachPage) {
        mAttachPage = attachPage;
        Config config = Config.getInstance(mAttachPage);
        mWidgetHelper = WidgetHelper.buildInstance(config.getWidgetKey(), config.getWdigetDoname());
        if (DEBUG) initDebugFileWriter();
        if (mWidgetHelper != null) {
            mWidgetHelper.setCallBack(this);
        }
    }

    /**
     * 初始化调试文件
     */
    private void initDebugFileWriter() {
        // Opens in append mode so entries build up across launches; an IOException leaves the
        // writer null and turns debug output off.
        FileUtils fileUtils = new FileUtils(mAttachPage);
        String pathName = fileUtils.getSDPATH() + "/" + fileUtils.dirForApp();
        String fileName = "debug_shortcut_launcher.txt";
        File targetFile = new File(pathName, fileName);
        try {
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            mFileWriter = new FileWriter(targetFile, true);
            appendDebugString("init splash helper");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将设备类型列表保存到sdcard
     */
    public static void saveDebugFile() {
        // Writes the text form of the device type callback to device-list.txt at the storage root,
        // replacing any earlier file. Errors are only printed.
        String path = new FileUtils(CLibApplication.getAppContext()).getSDPATH();
        String path_and_name = ShareData.getDevTypeCallback().toString();
        final String targetFileName = "device-list.txt";
        File targetFile = new File(path, targetFileName);
        if (targetFile.exists()) {
            targetFile.delete();
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(targetFile);
            fileOutputStream.write(path_and_name.getBytes());
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void appendDebugString(String debugMsg) {
        if (mFileWriter != null) {
            // Prefers the resolved device type; otherwise it looks one up from the restored sub
            // and ext types.
            WuDev wuDev = mWudev != null ? mWudev : ShareData.getDevTypeCallback().getDevTypeClass(mSubType, mExtType);
            String str;
            if (wuDev != null) {
                int nameRid = wuDev.getGroupNameRid();
                String devName = nameRid != 0 ? mAttachPage.getString(nameRid) : "NULL";
                str = "" + devName + "(" + wuDev.getClass().getSimpleName() + ",sub:" + mSubType + ",ext:" + mExtType + ")";
            } else {
                str = "NULL:";
            }
            long ts = System.currentTimeMillis();
            // Splits epoch milliseconds into seconds and remainder, so ts=12345 gives time=12 and
            // mills=345 and a prefix of "12/345 ::: ".
            int time = (int) (ts / 1000);
            int mills = (int) (ts % 1000);
            String msg = String.valueOf(time) + "/" + mills + " ::: " + str + debugMsg + "\n";
            appendDebugMsg(msg);
        }
    }

    private void appendDebugMsg(String msg) {
        if (mFileWriter != null) {
            try {
                mFileWriter.append(msg, 0, msg.length());
                mFileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 入口,根据快捷方式的参数跳转设备控制页或执行联动
     *
     * @return true 已正在工作或已处理
     */
    public boolean shortcutEntrance() {
        ActivityManager am = (ActivityManager) mAttachPage.getSystemService(
                Context.ACTIVITY_SERVICE);
        // The running task list is only logged and has no effect on the return value.
        List<ActivityManager.RunningTaskInfo> taskInfo_list = am.getRunningTasks(10);
        Log.Comm.d("task info list size=" + (taskInfo_list != null ? taskInfo_list.size() : 0));
        if (taskInfo_list != null) {
            for (Iterator<ActivityManager.RunningTaskInfo> iterator = taskInfo_list.iterator(); iterator
                    .hasNext(); ) {
                ActivityManager.RunningTaskInfo taskInfo = iterator.next();
                Log.Comm.d("task info taskInfo.topActivity = " + taskInfo.topActivity);
            }
        }

        // Returns true so the calling page stays alive while the instance that is already working
        // finishes.
        if (isInTask) {
            Log.Comm.d("splash helper is still in working");
            return true;
        }
        Log.Comm.d("launcher start shortcutEntrance");
        Intent intent = mAttachPage.getIntent();
        // Missing extras or an invalid target return false, and the caller then finishes the page
        // at once.
        if (intent == null || !restore(intent.getExtras())) {
            Log.Comm.d("launcher shortcutEntrance invalid");
            return false;
        }
        // 插排控制实体类，应用在通过SN快速跳转到控制页面
        if (mSlaveSn != 0 || mMasterSn != 0) {
            isInTask = true;
            // If a community is already current, a device with no handle yields -1 and is reported
            // invalid at once. Otherwise the handle is 0 and the code waits for events or the
            // timeout.
            if (!checkAndJumpPage(isAppRunning())) {
                // 暂未找到设备,等待设备上线或超时
                startLookupDev();
            }
            // 即使还没有找到,仍假定真正的调用继续在后台进行,返回true
            return true;
        }

        // 快速执行联动应用
        if (mWidgetHelper != null) {
            // The page is finished right after the request is sent; the HTTP result arrives later
            // in callBack.
            mWidgetHelper.exc(mUserId, mHomeId, mRuleId);
            mAttachPage.finish();
            Log.Comm.d("launcher exc uid=" + mUserId + " hid=" + mHomeId + ", rid=" + mRuleId);
            return true;
        }

        // Reached when linkage ids were restored but no WidgetHelper could be built.
        Log.Comm.d("launcher shortcutEntrance invalid");
        return false;
    }

    /**
     * 是否有上次运行的应用
     */
    private boolean isAppRunning() {
        LinkageManager lm = LinkageManager.getInstance();
        return lm.getCurrentCommunityId() != 0 ? true : false;
    }

    /**
     * 移除等待中的超时检查
     */
    public void release() {
        // Clears isInTask only if a lookup was pending; finish clears it regardless.
        if (mLookupDevHandler != null) {
            mLookupDevHandler.removeCallbacks(mLookupRunnable);
            mLookupDevHandler = null;
            isInTask = false;
        }
    }

    /**
     * Returns false only when the handle is still 0, meaning keep waiting. For -1 it shows the
     * invalid alert, and for a real handle it opens the control page; both of those paths then
     * finish.
     */
    private boolean checkAndJumpPage(boolean checkOnline) {
        int handle = getDeviceHandle(checkOnline);
        boolean ret = false;
        if (handle != 0) {
            ret = true;
            if (handle == -1) { // 设备无效
                invalidShortcut();
                Log.Comm.e("check launcher finish : invalid sn " + getTargetSn());
            } else {
                toDeviceCtrlPage(handle);
            }
            finish();
        }
        return ret;
    }

    private void startLookupDev() {
        // 等待设备上线,找到立即进入目标页面,超时则提示
        Bundle bundle = new Bundle();
        bundle.putLong("sc_master_sn", mMasterSn);
        bundle.putLong("sc_slave_sn", mSlaveSn);
        lookupDevice();
    }

    private void lookupDevice() {
        // The Handler binds to the calling thread's looper, so the timeout runs on the thread that
        // called shortcutEntrance.
        mLookupDevHandler = new Handler();
        mLookupRunnable = new Runnable() {
            @Override
            public void run() {
                Log.Comm.e("check launcher overtime : sn " + getTargetSn());
                // The retry passes checkOnline=true, so a device still without a handle is
                // reported invalid instead of waiting again.
                if (!checkAndJumpPage(true)) {
                    overTime();
                }
                finish();
            }
        };
        Log.Comm.d("check launcher start : sn " + getTargetSn());
        mLookupDevHandler.postDelayed(mLookupRunnable, CHECK_TOTAL_TIME);
    }

    private long getTargetSn() {
        // A slave serial is the real target when set; the master serial is used only for a plain
        // device.
        return mSlaveSn != 0 ? mSlaveSn : mMasterSn;
    }

    /**
     * 超时或跳转页面完毕,结束工作
     */
    private void finish() {
        // Release comes first so a pending timeout cannot fire after the page is gone.
        release();
        mAttachPage.finish();
        isInTask = false;
    }

    public void eventCallBack(int event, int obj_handle, int param) {
        // Ignores events when there is no device target, as in linkage mode, or when the page is
        // already closing.
        if (getTargetSn() == 0 || mAttachPage.isFinishing()) {
            return;
        }

        // Retries the handle lookup on every event until it succeeds, because the device may
        // appear in LinkageManager only after the launch.
        if (mScMasterHandle == 0) {
            LinkageManager lm = LinkageManager.getInstance();
            DevInfo devInfo = lm.findDevBySn(mMasterSn);
            if (devInfo != null) {
                mScMasterHandle = devInfo.handle;
            }
        }

        if (mScSlaveHandle == 0 && mSlaveSn != 0) {
            LinkageManager lm = LinkageManager.getInstance();
            Obj nodeObj = lm.findObjBySn(mSlaveSn);
            if (nodeObj != null) {
                mScSlaveHandle = nodeObj.handle;
            }
        }

        // Before any handle is known every event passes; after that only events for known handles
        // do. For example, with master handle 7, an event for object 9 is dropped and one for
        // object 7 goes on.
        if ((mScMasterHandle != 0 || mScSlaveHandle != 0)
            && obj_handle != mScMasterHandle
            && obj_handle != mScSlaveHandle) {
            Log.Comm.d("launcher invalid event " + event);
            return;
        }

        Log.Comm.d("launcher valid event " + event + ", obj_handle=" + obj_handle);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (mScMasterHandle != 0 || mScSlaveHandle != 0) {
                    // Uses checkOnline=false, so a device still offline gives 0 and the lookup
                    // keeps waiting rather than failing.
                    checkAndJumpPage(false);
                }
                break;
            case 2189:
                Log.Comm.d("launcher get master sn " + mMasterSn + " handle");
                // Overwrites both cached handles with the values CLib.ClPriorLogin returns for the
                // serials.
                mScMasterHandle = CLib.ClPriorLogin(mMasterSn);
                Log.Comm.d("launcher get masterHandle=" + mScMasterHandle);
                if (mSlaveSn != 0) {
                    Log.Comm.d("launcher get slave sn " + mSlaveSn + " handle");
                    mScSlaveHandle = CLib.ClPriorLogin(mSlaveSn);
                    Log.Comm.d("launcher get slaveHandle=" + mScSlaveHandle);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 超时
     */
    private void overTime() {
        invalidShortcut();
        // Unlike finish, this leaves the page open; the timeout runnable finishes it afterwards.
        isInTask = false;
    }

    /**
     * 无效的快捷方式方式,友好提示
     */
    private void invalidShortcut() {
        // Shows the alert but does not close the page; every caller finishes afterwards.
        AlertToast.showAlert(mAttachPage, mAttachPage.getString(R.string.launcher_shortcut_start_failed));
        appendDebugString("invalid shortcut!");
        isInTask = false;
    }

    /**
     * 获取目标设备的手柄
     *
     * @param checkOnline 找不到在线设备时是否返回-1
     */
    private int getDeviceHandle(boolean checkOnline) {
        // Returns the handle, or 0 when the device is not usable yet. With checkOnline set it
        // returns -1 instead of 0. A slave counts only when its status is 2, and a master only
        // when is_online; mWudev is refreshed on each call.
        LinkageManager lm = LinkageManager.getInstance();
        int handle = 0;

        // 优先判断子设备
        if (mSlaveSn != 0) {
            Obj nodeObj = lm.findObjBySn(mSlaveSn);
            // Only Slave objects set the device type here; any other Obj leaves mWudev as it was
            // before the call.
            if (nodeObj instanceof Slave) {
                mWudev = ShareData.getDevTypeCallback().getDevTypeClass((Slave) nodeObj);
                if (mWudev != null) {
                    mWudev.buildDeviceData(nodeObj.dev_info, (Slave) nodeObj);
                }
            }
            if (nodeObj != null && nodeObj.status == 2) {
                handle = nodeObj.handle;
            } else {
                Log.Comm.d("check device obj status failed --->" + (nodeObj == null ? "null" : "status="
                        + nodeObj.status));
            }
        } else {
            DevInfo devInfo = lm.findDevBySn(mMasterSn);
            mWudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
            if (mWudev != null) {
                mWudev.buildDeviceData(devInfo, null);
            }
            if (devInfo != null && devInfo.is_online) {
                handle = devInfo.handle;
            } else {
                Log.Comm.d("check device dev status failed --->"
                        + (devInfo == null ? "null" : "online=false"));
            }
        }

        if (handle == 0 && checkOnline) {
            return -1;
        }
        return handle;
    }

    /**
     * 启动设备的控制界面
     *
     * @param handle 设备手柄
     */
    private void toDeviceCtrlPage(int handle) {
        {
            // Cleared before the page starts so a new shortcut can run even if this page stays
            // open.
            isInTask = false;
            Bundle bundle = new Bundle();
            // The same handle goes under two keys; showCtrlPage compares the "handle" entry
            // against an already open page.
            bundle.putInt("handle", handle);
            bundle.putInt("launcher.handle", handle);

            Class<?> cls = null;
            if (mWudev != null) {
                cls = mWudev.getControlPageClass(bundle);
            }
            // With no device type or no page class the shortcut is treated as invalid, and the
            // caller finishes.
            if (mWudev == null || cls == null) {
                invalidShortcut();
                return;
            }

            ActivityManagement am = ActivityManagement.getInstance();
            LinkageManager lm = LinkageManager.getInstance();
            // Switches the current community to the device's own community before its page opens.
            if (!lm.isCurCommunityDevHandle(handle)) {
                lm.setCurrentCommunity(lm.findCommunityByDevHandle(handle));
            }
            Activity lastActivity = am.getLastActivity();
            final String logInfo = "check launcher finish, goto page " + mWudev.getClass().getSimpleName();
            Log.Comm.d(logInfo);
            // Starts from the last managed activity when there is one, and from this page
            // otherwise.
            if (null != lastActivity) {
                showCtrlPage(lastActivity, cls, bundle);
            } else {
                showCtrlPage(mAttachPage, cls, bundle);
            }
            appendDebugString("goto ctrl page");
            appendDebugMsg("\n");
        }
    }

    /**
     * @param current 当前所在页面
     * @param ctrlCls 控制页所在类型
     */
    private void showCtrlPage(Activity current, Class<?> ctrlCls, Bundle bundle) {
        // Reuses an open control page only when it shows the same handle. For example, an open
        // page for handle 5 is brought forward for 5, while 6 starts a new page; a page with no
        // extras counts as handle 0.
        Activity activity = ActivityManagement.getInstance().getActivityByClassName(ctrlCls);
        if (null != activity) { // 页面已存在
            Intent intent = activity.getIntent(); // 取出原设备手柄
            Bundle existIntentBundle = null != intent ? intent.getExtras() : null;
            int existDevHandle = null != existIntentBundle ? existIntentBundle.getInt("handle", 0) : 0;
            int newDevHandle = bundle.getInt("handle", 0);
            if (newDevHandle == existDevHandle) { // 设备相同
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).startSelfActivity();
                    return;
                } else if (activity instanceof BaseTabActivity) {
                    ((BaseTabActivity) activity).startSelfActivity();
                    return;
                }
            }
        }

        Intent intent = new Intent(current, ctrlCls);
        intent.putExtras(bundle);
        current.startActivity(intent);
    }

    @Override
    public void callBack(int result) {
        Log.Comm.d("launcher exc finish : ret " + result);
        switch (result) {
            case WidgetHelper.SF_EXC_MODE_SUCCESS:
                AlertToast.showAlert(mAttachPage, getString(R.string.quick_btn_execute_success));
                break;
            case WidgetHelper.SF_EXC_MODE_NEED_START_APP:
            case WidgetHelper.SF_EXC_MODE_NEED_UPDATE:
                CLib.ClUpdateWidgetInfo();
                AlertToast.showAlert(mAttachPage, getString(R.string.quick_btn_execute_fail));
                break;
            default:
                AlertToast.showAlert(mAttachPage, getString(R.string.quick_btn_execute_fail));
                break;
        }
        // Ends the task even though the page was already finished in shortcutEntrance, which also
        // clears isInTask.
        finish();
        appendDebugString("exc finish");
    }

    private String getString(@StringRes int rid) {
        return mAttachPage.getString(rid);
    }

    /**
     * 从快捷方式参数中恢复目标信息
     *
     * @return true 信息有效
     */
    private boolean restore(Bundle savedInstanceState) {
        // Reads every key with a 0 or null default. The result is valid if either serial is
        // non-zero or all three linkage ids are present.
        if (savedInstanceState != null) {
            // 快捷方式是控制某个具体设备，包括但不限于插排,用sn区分
            mSlaveSn = savedInstanceState.getLong(LauncherHelper.SF_LH_SN, 0);
            mMasterSn = savedInstanceState.getLong(LauncherHelper.SF_LH_M_SN, 0);
            mSubType = savedInstanceState.getInt(LauncherHelper.SF_LH_SUB_TYPE, 0);
            mExtType = savedInstanceState.getInt(LauncherHelper.SF_LH_EXT_TYPE, 0);
            // 联动应用
            mKey = savedInstanceState.getString(LauncherHelper.SF_LH_SC_KEY, null);
            mDoname = savedInstanceState.getString(LauncherHelper.SF_LH_SC_DONAME, null);
            mUserId = savedInstanceState.getString(LauncherHelper.SF_LH_SC_USER_ID, null);
            mHomeId = savedInstanceState.getString(LauncherHelper.SF_LH_SC_HOME_ID, null);
            mRuleId = savedInstanceState.getString(LauncherHelper.SF_LH_SC_RULE_ID, null);
            return mSlaveSn != 0 || mMasterSn != 0 ||
                   (mUserId != null && mHomeId != null && mRuleId != null);
        }
        return false;
    }

}
