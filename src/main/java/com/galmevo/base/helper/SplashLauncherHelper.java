/*
 * Turns a launcher shortcut that carries a device serial into opening that device's control page,
 * or shows a failure toast. shortcutEnterance reads the serials from the attached fragment's
 * arguments and, when the app already has activities, checks right away; if that check finds no
 * online launcher device, or the app has no activities, it posts a 6-second timeout check.
 * Meanwhile onKitEventReceived retries the login when init finishes and rechecks on login or info
 * events for the logged-in handle. The paths that close the page go through finish, which cancels
 * the timeout, closes the fragment and clears the static isInTask flag shared by every instance.
 */
package com.galmevo.base.helper;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.LauncherInterface;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgSplashLauncherFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.event.UserEventMapper;
import com.galmevo.wukit.tools.Log;

/**
 * 引导界面启动器的帮助类，启动器以 sn 为参数，首先需要查询到该sn对应的设备（若app未运行），设备在线才能启动设备对应的界面
 * <p>
 * 在限定时间内（6秒以内）找到该设备：若找到则启动对应的页面，若找不到则判断设备是否在线或者信息是否有效
 * </p>
 */
public final class SplashLauncherHelper {
    /**
     * Delay before the runnable posted by lookupDevice makes its final check.
     */
    private static final int CHECK_TOTAL_TIME = 6000; // 查询设备的超时时间 ms
    private static int INVAILD_HANDLE = -1;
    /**
     * Static, so it is shared by all helpers; while set, a second shortcutEnterance call returns
     * true without starting another lookup.
     */
    private static boolean isInTask; // 标识启动器是否正在启动设备

    private Long mDevSn; // 长按启动器传递过来的参数中的sn
    /**
     * Positive after a successful login; getDevHandle reuses it instead of logging in again.
     */
    private int mHandle; // 已经登录的设备的登录句柄

    private Handler mLookupDevHandler; // 启动找设备超时任务的handler
    private Runnable mLookupRunnable; // handler启动的任务

    private CmpgSplashLauncherFragment mAttachPage; // 关联的页面

    private long mSlaveSn;
    private long mMasterSn;
    private BaseDev mBasedev; // 目前在寻找的设备

    public SplashLauncherHelper(@NonNull CmpgSplashLauncherFragment attachPage) {
        mDevSn = 0L;
        mHandle = 0;
        mAttachPage = attachPage;
    }

    /**
     * Prefers the slave serial; the master serial is used only when no slave serial was passed.
     */
    private long getDevSn() {
        if (mSlaveSn == 0) {
            return mMasterSn;
        }
        return mSlaveSn;
    }

    /**
     * The app counts as running when the activity manager holds at least one activity.
     */
    private boolean isAppRunning() {
        ActivityManager actManager = ActivityManager.getInstance();
        return actManager != null && actManager.getAllActivity().size() > 0;
    }

    /**
     * Returns false when there are no arguments or both serials are 0; missing keys read as 0.
     */
    private boolean restore() {
        Bundle args = mAttachPage.getArguments();
        if (args == null) {
            return false;
        }
        mSlaveSn = args.getLong("lh.sn", 0);
        mMasterSn = args.getLong("lh.m.sn", 0);
        Log.Tools.d("launcher mSlaveSn = " + mSlaveSn + " mMasterSn = " + mMasterSn);
        return mSlaveSn != 0 || mMasterSn != 0;
    }

    /**
     * 启动器入口，首先会查询sn对应的设备
     *
     * @return true表示启动器参数有效或者正在处理中
     */
    public boolean shortcutEnterance() {
        if (isInTask) {
            Log.Tools.d("splash helper is still in working");
            return true;
        }
        Log.Tools.d("launcher start shortcutEntrance");
        if (!restore()) {
            Log.Tools.d("launcher shortcutEntrance invalid");
            return false;
        }
        mDevSn = getDevSn();
        if (mDevSn == 0) {
            Log.Tools.d("launcher shortcutEntrance invalid");
            return false;
        }
        // Set before any check, so events or repeated entrance calls arriving meanwhile see a task
        // in progress.
        isInTask = true;
        // App进程已经启动，查询设备，有可能正在登录了
        if (!isAppRunning() || !checkAndJumpPage(true)) {
            // 若查询不到设备则开启一个定时任务，超时后判断设备是否登录成功，设备是否在线
            lookupDevice();
        }
        return true;
    }

    /**
     * 启动定时器
     */
    private void lookupDevice() {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one.
        mLookupDevHandler = new Handler();
        mLookupRunnable = new Runnable() {
            @Override
            public void run() {
                Log.Tools.e("check launcher overtime : sn " + String.valueOf(mDevSn));
                // If this last check still finds no online launcher device, overTime chooses the
                // toast; finish closes the page in either case.
                if (!checkAndJumpPage(true)) {
                    overTime();
                }
                finish();
            }
        };
        Log.Tools.d("check launcher start : sn " + mDevSn);
        mLookupDevHandler.postDelayed(mLookupRunnable, CHECK_TOTAL_TIME);
    }

    /**
     * 接收设备事件
     */
    public void onKitEventReceived(int eventType, int objHandle, int errCode) {
        if (mDevSn == 0) {
            // 未收到消息的时或者收到了无效消息
            return;
        }
        Log.Tools.d("launcher valid event " + eventType + ", obj_handle=" + objHandle);
        // 是否是需要关注的消息类型和对应的handle
        switch (eventType) {
            case UserEventMapper.UE_DEV_LOGIN_OFFLINE:
            case UserEventMapper.UE_DEV_LOGIN_ONLINE:
            case UserEventMapper.UE_INFO_NOTIFY: {
                // 当前正在执行登录，判断状态
                if (mHandle != 0 && mHandle == objHandle) {
                    // Rechecks by the stored handle only, since this login's device may have
                    // changed state.
                    checkAndJumpPage(false);
                }
                break;
            }
            case UserEventMapper.UE_INIT_FINISH: {
                // 重新尝试登录，仍然无效则结束
                if (fastLoginDev() == INVAILD_HANDLE) {
                    invalidShortcut();
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Logs in with the master serial and then the slave serial, so when both are set the slave's
     * handle is kept. A positive handle is stored as the shortcut device and its events go to the
     * attached fragment; otherwise -1 is returned, while mHandle keeps the raw login result.
     */
    private int fastLoginDev() {
        if (mMasterSn != 0) {
            mHandle = Clib.jniPriorLogin(mMasterSn);
        }
        if (mSlaveSn != 0) {
            mHandle = Clib.jniPriorLogin(mSlaveSn);
        }
        Log.Tools.d("launcher get mHandle=" + mHandle);
        if (mHandle > 0) {
            ShareData.sDataManager.setShortcutDev(mHandle, mDevSn);
            // 注册该设备的事件
            ShareData.sKitEventDispatcher.registerEvent(mAttachPage, mHandle, 2, 4);
            return mHandle;
        }
        return INVAILD_HANDLE;
    }

    /**
     * 开始检查是否符合跳转到对应的设备控制界面，该步逻辑可能触发多次，还可能再次登录设备
     *
     * @return false表示设备不在线或者不支持启动器，此时不会结束页面
     */
    private boolean checkAndJumpPage(boolean withSn) {
        // Returns false, leaving the page open, only when a device is found with a valid handle
        // but is offline or does not implement LauncherInterface; every other outcome opens the
        // launcher or shows the failure toast, then finishes and returns true.
        mHandle = getDevHandle(withSn);
        if (mHandle != INVAILD_HANDLE && mBasedev != null) {
            Log.Tools.d("check launcher finish : sn " + mDevSn + ",dev = " + mBasedev);
            if (!mBasedev.isOnline() || !(mBasedev instanceof LauncherInterface)) {
                return false;
            }
            Log.Tools.d("check launcher finish : sn " + mDevSn);
            isInTask = false;
            // 设备适配器 LauncherInterface 接口
            LauncherInterface adapter = (LauncherInterface) mBasedev;
            adapter.loadLauncher(mAttachPage.getContext());
        } else {
            invalidShortcut();
            Log.Tools.e("check launcher finish : invalid sn " + mDevSn);
        }
        finish();
        return true;
    }

    /**
     * @param withSn true使用Sn进行设备查找，false使用 Handle 进行设备查找
     * @return 该Sn对应的设备Handle
     */
    private int getDevHandle(boolean withSn) {
        // With a serial, a device already known by serial gives its handle directly; otherwise an
        // earlier positive handle is reused or a fresh login is tried, and the device is then
        // looked up by that handle. Without a serial only the stored handle is used. After a
        // failed login mBasedev stays null from the serial lookup.
        int handle;
        if (withSn) {
            mBasedev = UiShareData.sApiFactory.getDev(mDevSn.longValue());
            if (mBasedev != null) {
                return mBasedev.getHandle();
            }
            handle = mHandle > 0 ? mHandle : fastLoginDev();
            if (handle == INVAILD_HANDLE) {
                // sn 已经是无效的设备，登录失败
                return handle;
            }
        } else {
            handle = mHandle;
        }
        mBasedev = UiShareData.sApiFactory.getDev(handle);
        return handle;
    }

    /**
     * 查找设备超时后的提示处理
     */
    private void overTime() {
        // A null device means the serial never resolved; an online device that is not a launcher
        // gets no toast, only the page close done by the caller.
        if (mBasedev == null) {
            invalidShortcut();
        } else {
            if (!mBasedev.isOnline()) {
                devOfflineShortcut();
            }
        }
    }

    /**
     * 开始跳转设备无效
     */
    private void invalidShortcut() {
        AlertToast.showAlert(mAttachPage, mAttachPage.getString(R.string.bsvw_launcher_start_failed));
        isInTask = false;
    }

    /**
     * 准备进入的设备不在线
     */
    private void devOfflineShortcut() {
        AlertToast.showAlert(mAttachPage, mAttachPage.getString(R.string.bsvw_comm_device_offline));
        isInTask = false;
    }

    /**
     * Cancels a pending timeout check; the flag is cleared here only when a lookup was started.
     */
    public void release() {
        if (mLookupDevHandler != null) {
            mLookupDevHandler.removeCallbacks(mLookupRunnable);
            isInTask = false;
        }
    }

    /**
     * 停止所有的引导操作，关闭关联页面
     */
    private void finish() {
        // The timer is cancelled first so a pending timeout check does not fire after the page is
        // closed.
        release();
        mAttachPage.finish();
        isInTask = false;
    }
}
