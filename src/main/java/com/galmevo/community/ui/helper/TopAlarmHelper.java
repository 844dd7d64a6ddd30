/*
 * Keeps a rotating queue of device handles taken from each list passed to tryToCheckDev, and shows
 * them one at a time to a single listener every three seconds on the main thread. This happens
 * only while the top page is visible and alarms are not ignored. tryToCheckDev rebuilds the
 * handle-to-device cache and trims the queue, setPageVisible starts or stops the cycling, and
 * setAlarmIgnore hides it until a new handle arrives. mRefreshTask re-queues each shown handle at
 * the tail and posts itself again, with mHasAddTask marking a pending post so
 * tryToStartRefreshTask does not start a second chain. showChangeCommunityDialog separately offers
 * to switch to the community that owns an alarm device and then open its control page.
 */
package com.galmevo.community.ui.helper;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.community.api.CmntyUiInfo;
import com.galmevo.community.api.CmntyUserInterface;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 顶部告警帮助类.
 * <ul>
 *  	<h5>功能概述:</h5>
 *  	<ol>
 *  		<li> 维护电量告警设备任务队列. </li>
 *  		<li> 页面可见时，每间隔三秒钟，循环显示电量告警的设备. </li>
 *  		<li> 用户可以设置告警忽略，有新的告警设备加入时取消忽略. </li>
 *  	</ol>
 * </ul>
 * @see #tryToCheckDev
 * @see #showChangeCommunityDialog
 */
public final class TopAlarmHelper {
    /**
     * Delay between showing one queued device and the next, used for every re-post of
     * mRefreshTask.
     */
    private static final int DELAY_SHOW_ALARM_MS = 3000;
    /**
     * Volatile so the double-checked locking in getHelper sees a fully constructed instance.
     */
    private static volatile TopAlarmHelper sHelper = null;
    private Handler mHandler;
    /** 顶部告警设备任务队列 */
    private ConcurrentLinkedQueue<Integer> mRefreshTaskQueue;
    /**
     * Rebuilt on every tryToCheckDev; the queue holds only handles, and mRefreshTask looks each
     * one up here.
     */
    private ConcurrentHashMap<Integer, BaseDev> mCacheDevMaps;
    private OnTopAlarmChangeListener mOnAlarmChangeListener;
    private boolean mHasIgnoreAlarm = false; /* 是否设置忽略告警 */
    private boolean mHasNotifyUser = false; /* 是否提醒过用户 */
    /**
     * True while a chain of mRefreshTask posts is pending; cleared when the task finds nothing to
     * show or the page is hidden.
     */
    private boolean mHasAddTask = false;
    private boolean mPageVisible = false; /* 页面是否可见，防止在非顶部页面显示顶部页面的低压提示 */

    /**
     * Each run either shows the queue head and schedules itself again, or tells the listener to
     * hide the alarm and ends the chain.
     */
    private Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            Log.Tools.d("TopLowAlarm mRefreshTaskQueue.isEmpty() : %s, mHasIgnoreAlarm : %s, mPageVisible : %s.", mRefreshTaskQueue.isEmpty(), mHasIgnoreAlarm, mPageVisible);
            /* 任务队列为空、忽略告警或者顶部页面不可见时，取消提示 */
            if (!mRefreshTaskQueue.isEmpty() && !mHasIgnoreAlarm && mPageVisible) {
                // 取出队首设备handle
                Integer nextHandle = mRefreshTaskQueue.poll();
                // If the queue was emptied after the isEmpty check, the chain ends here without
                // re-posting or notifying the listener.
                if (nextHandle == null) {
                    Log.Tools.e("TopLowAlarm mRefreshTaskQueue poll is empty.");
                    return;
                }

                // A handle with no cached device is not offered back, so it drops out of the
                // rotation while the remaining handles keep cycling.
                BaseDev dev = mCacheDevMaps.get(nextHandle);
                if (dev != null) {
                    // 告知监听者显示低压告警
                    if (mOnAlarmChangeListener != null) {
                        mOnAlarmChangeListener.onAlarmChanged(dev, true);
                    }
                    // 重新入队尾，实现循环显示
                    mRefreshTaskQueue.offer(nextHandle);
                    // 提醒一次，触发响铃
                    if (!mHasNotifyUser) {
                        // 限制提示音间隔
                        if (!BsLogicUtils.IntervalTime.spaceInTime(6000L)) {
                            CommSoundHelper.getInstance().playSound(13);
                            Log.Tools.w("TopLowAlarm play sound and vibrate.");
                        }
                        // Set even when spaceInTime suppresses the sound, so a suppressed ring is
                        // not retried until tryToCheckDev queues a new handle and resets the flag.
                        mHasNotifyUser = true;
                    }
                }
                // Posted even when the device was missing, so the other handles are still shown.
                mHandler.postDelayed(mRefreshTask, DELAY_SHOW_ALARM_MS);
                mHasAddTask = true;
            } else {
                // 取消顶部告警显示
                if (mOnAlarmChangeListener != null) {
                    // A null device with false tells the listener to hide the top alarm.
                    mOnAlarmChangeListener.onAlarmChanged(null, false);
                }
                mHasAddTask = false;
            }
        }
    };

    private TopAlarmHelper() {
        // Bound to the main looper so every listener callback from mRefreshTask runs on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        mRefreshTaskQueue = new ConcurrentLinkedQueue<>();
        mCacheDevMaps = new ConcurrentHashMap<>();
    }

    public static TopAlarmHelper getHelper() {
        if (sHelper == null) {
            synchronized (TopAlarmHelper.class) {
                if (sHelper == null) {
                    sHelper = new TopAlarmHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * 是否有低电量设备.
     */
    private boolean hasLowPowerDevs() {
        // 忽略告警，不处理
        if (mHasIgnoreAlarm) {
            return false;
        }
        // True means the queue is non-empty, but the head handle may still lack a cached device.
        return !mRefreshTaskQueue.isEmpty();
    }

    /**
     * 尝试往队列中添加设备.
     * @param handle 设备句柄
     * @return true 添加，false 队列中已经存在
     */
    private boolean tryToAddTaskQueue(int handle) {
        // The Integer is unboxed for ==, so handles are compared by value; the scan is linear in
        // queue length.
        for (Integer frontHandle : mRefreshTaskQueue) {
            if (frontHandle == handle) {
                return false;
            }
        }
        mRefreshTaskQueue.offer(handle);
        return true;
    }

    /**
     * 尝试开启刷新任务.
     */
    private void tryToStartRefreshTask() {
        // 其余情况都不应该开启
        if (!mHasAddTask && !mHasIgnoreAlarm && mPageVisible && hasLowPowerDevs()) {
            // Runs mRefreshTask on the next main-loop turn, which shows the queue head and starts
            // the three-second cycle.
            mHandler.post(mRefreshTask);
            mHasAddTask = true;
        }
    }

    /**
     * 是否存在多个设备.
     * @return {@code true}存在，{@code false}不存在.
     */
    public boolean hasExistMulDevs() {
        // Counts devices cached by the last tryToCheckDev, not handles still queued.
        return mCacheDevMaps.size() > 1;
    }

    /**
     * 设置电量告警监听器.
     * @param listener 设置监听器，多次设置会进行覆盖.
     */
    public void setAlarmChangeListener(OnTopAlarmChangeListener listener) {
        mOnAlarmChangeListener = listener;
    }

    /**
     * 设置顶部告警忽略标志.
     */
    public void setAlarmIgnore() {
        // Stays set until tryToCheckDev adds a handle not already queued; a pending mRefreshTask
        // sees the flag on its next run and ends the chain.
        mHasIgnoreAlarm = true;
        if (mOnAlarmChangeListener != null) {
            mOnAlarmChangeListener.onAlarmChanged(null, false);
        }
    }

    /**
     * 设置顶部页面可见状态.
     * @param visible 可见状态.{@code true } 可见
     */
    public void setPageVisible(boolean visible) {
        mPageVisible = visible;
        boolean needShowAlarm = false;
        BaseDev alarmDev = null;

        if (mPageVisible) { // 可见时
            // 是否存在报警设备
            needShowAlarm = hasLowPowerDevs();

            if (needShowAlarm) {
                Integer topHandle = mRefreshTaskQueue.peek();
                // Reports the head immediately on becoming visible, so the listener need not wait
                // for mRefreshTask; this can be null if the head has no cached device.
                alarmDev = mCacheDevMaps.get(topHandle);
            }
            tryToStartRefreshTask();
        } else { // 不可见
            // Removing the pending post stops the alarm from cycling on other pages; becoming
            // visible again restarts it from the current queue head.
            mHandler.removeCallbacks(mRefreshTask);
            mHasAddTask = false;
        }
        if (mOnAlarmChangeListener != null) {
            // 通知监听者电量告警状态
            mOnAlarmChangeListener.onAlarmChanged(alarmDev, needShowAlarm);
        }
    }

    /**
     * 显示切换小区对话框.
     * @param fragment 当前页面
     * @param alarmDev 告警设备
     * @param finishPage {@code true}切换后结束当前页面
     */
    public void showChangeCommunityDialog(@NonNull final BaseFragment fragment, @NonNull final BaseDev alarmDev, final boolean finishPage) {
        // Returns without a dialog when the shared factory is not the community type, when its
        // user interface is null, or when no community name is found.
        if (!(UiShareData.sApiFactory instanceof CmntyApiFactory)) {
            return;
        }

        CmntyUserInterface userApi = ((CmntyApiFactory)UiShareData.sApiFactory).getLnkgInterface();
        if (userApi == null) {
            return;
        }

        final int toCmntyHandle = userApi.getCmntyHandleByDev(alarmDev.getHandle());
        // 获得告警设备所在小区
        String toCmntyName = null;
        List<CmntyUiInfo> cmntyList = userApi.getCmntyList();
        if (!SysUtils.Arrays.isEmpty(cmntyList)) {
            for (CmntyUiInfo cmntyInfo : cmntyList) {
                if (cmntyInfo.getHandle() == toCmntyHandle) {
                    toCmntyName = cmntyInfo.getName();
                    if (SysUtils.Text.isEmpty(toCmntyName)) {
                        // A matched community with an empty name falls back to the default name,
                        // so the dialog is still shown.
                        toCmntyName = ThemeManager.getString(R.string.cmty_default_name);
                    }

                    break;
                }
            }
        }

        if (SysUtils.Text.isEmpty(toCmntyName)) {
            return;
        }

        // 构建一个弹窗，告诉用户该告警设备属于哪一个小区，询问是否切换
        String msg = ThemeManager.getString(R.string.cmty_low_power_change_desc, UiUtils.Dev.getDevName(alarmDev), toCmntyName);
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(msg, 0);
        String title = ThemeManager.getString(R.string.cmty_low_power_change_title);
        dialog.setTitle(title);
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.setNegativeTextColorRid(R.color.bsvw_color_state_gray_or_white);

        dialog.setPositiveMsg(R.string.cmty_low_power_change, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
                    CmntyApiFactory cmntyFactory = (CmntyApiFactory) UiShareData.sApiFactory;
                    // 切换小区
                    int err = cmntyFactory.setCurCmnty(toCmntyHandle);
                    // Only a zero result leads on; after 500 ms the control page of the alarm
                    // device opens, and the current fragment then finishes if finishPage was set.
                    // Any other result leaves the dialog's effect at that.
                    if (err == 0) { // 切换成功，跳转调控页面
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                alarmDev.gotoControlPage(fragment, true);
                                if (finishPage) {
                                    fragment.finish();
                                }
                            }
                        }, 500);
                    }
                }
            }
        });
        dialog.setPositiveTextColorRid(R.color.bsvw_color_state_white_or_main);

        // Both calls stop the dialog from being cancelled by the back key or an outside touch.
        dialog.setCancelable(false);
        dialog.setTouchCancelEnable(false);
        dialog.show(fragment);
    }

    /**
     * 检查传入的设备数据.
     * 更新设备告警队列.
     * @param offlineDevs 需要检查的设备列表
     */
    public void tryToCheckDev(@NonNull List<BaseDev> offlineDevs) {
        Integer handle;
        // 每次重新缓存设备
        mCacheDevMaps.clear();
        // For an empty list the queue is cleared and the task is re-posted at once; it then finds
        // the queue empty, hides the alarm and clears mHasAddTask.
        if (SysUtils.Arrays.isEmpty(offlineDevs)) {
            mRefreshTaskQueue.clear();
            mHandler.removeCallbacks(mRefreshTask);
            mHandler.post(mRefreshTask);
            return;
        }

        // 已在队列中的设备不重复添加
        List<Integer> offlineHandles = new ArrayList<>();
        for (BaseDev offlineDev : offlineDevs) {
            handle = offlineDev.getHandle();
            offlineHandles.add(handle);
            // 新加入队列的设备，取消忽略并重新提醒
            if (tryToAddTaskQueue(handle)) {
                mHasIgnoreAlarm = false;
                mHasNotifyUser = false;
                Log.Tools.w("TopLowAlarm add new handle to task queue, handle = %d", handle);
            }
            mCacheDevMaps.put(handle, offlineDev);
        }

        // 数量不一致时，移除队列中已不在列表里的设备
        if (offlineHandles.size() != mRefreshTaskQueue.size()) {
            Iterator<Integer> queueIterator = mRefreshTaskQueue.iterator();
            while (queueIterator.hasNext()) {
                Integer queueHandle = queueIterator.next();
                if (!offlineHandles.contains(queueHandle)) {
                    queueIterator.remove();
                }
            }
        }

        // Starts the chain only when none is pending, such as when the first alarm device arrives
        // on a visible page.
        tryToStartRefreshTask();
    }

    /**
     * 顶部告警监听器.
     */
    public interface OnTopAlarmChangeListener {
        /**
         * 顶部告警变化.
         * @param alarmDev 低电量提醒的设备. 若该设备为空，则不需要显示电量告警.
         */
        void onAlarmChanged(@Nullable BaseDev alarmDev, boolean needShowAlarm);
    }
}
