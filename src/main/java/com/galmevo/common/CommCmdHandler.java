/*
 * Groups repeated clicks per control key: onHappened runs doFirst on the first click, keeps the
 * latest params, and re-arms a delayed Handler message for that key; when the message arrives
 * after mDelayMs without another click, doLast runs if more than one click came in. Each command
 * sets isWaitRefresh and schedules refreshRunnable after mRefreshDelayMs, and while the flag is
 * set doCmdRefresh ignores device updates; the runnable clears it and calls doRefresh. Everything
 * runs on the Looper thread that built mHandler, and releaseAll drops whatever is pending.
 */
package com.galmevo.common;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.ixnezo.utils.Log;

/**
 * <h3>定义</h3>
 * 控制命令的连击处理：同一控件连续点击时，第一次点击立即执行{@link #doFirst(int, Object)}，
 * 点击停止{@link #setCmdDelayMs(int)}毫秒后若还有点击，以最后一次的参数执行{@link #doLast(int, Object)}。
 * 命令发出后等待设备返回，期间设备的状态事件不刷新页面，
 * {@link #setRefreshDelayMs(int)}毫秒后再执行{@link #doRefresh()}，避免界面来回跳动
 */
public abstract class CommCmdHandler {
    private SparseIntArray mClickMap = new SparseIntArray();         // 控件Key对应的点击次数
    private SparseArray<Object> mClickParamsMap = new SparseArray<>(); // 控件Key对应的最后参数
    private int mDelayMs = 600;                                      // 连击判定间隔
    private int mRefreshDelayMs = 5 * 1000;                          // 命令发出后延时刷新的时间
    private boolean isWaitRefresh = false;                           // 是否在等待命令结果
    protected int mSlaveHandle;                                      // 控制的设备句柄

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what is the control key, so each control runs its own timer.
            int key = msg.what;
            // A count of 1 means doFirst already sent the only value; for three clicks, doFirst
            // gets the first params and doLast the third.
            if (mClickMap.get(key, 0) > 1) {
                Log.Activity.i("===Prepare to invoke doLast method===");
                isWaitRefresh = true;
                doLast(key, mClickParamsMap.get(key));
                startRefreshTimer();
            }
            // Resetting the count lets the next click start a new series with doFirst.
            mClickMap.put(key, 0);
            return true;
        }
    });

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing the flag before doRefresh lets later device events refresh at once again.
            isWaitRefresh = false;
            doRefresh();
        }
    };

    /**
     * 第一次点击时立即执行
     */
    public abstract void doFirst(int key, Object params);

    /**
     * 连击结束时以最后一次点击的参数执行
     */
    public abstract void doLast(int key, Object params);

    /**
     * 执行页面的刷新
     */
    public void doRefresh() {
    }

    /**
     * 设置所控制设备的句柄，子类发命令时使用
     */
    public void setSlaveHandle(int handle) {
        mSlaveHandle = handle;
    }

    public void setCmdDelayMs(int ms) {
        // Values of zero or below are ignored, keeping the previous interval.
        if (ms > 0) {
            mDelayMs = ms;
        }
    }

    public void setRefreshDelayMs(int ms) {
        // Zero is accepted and means no waiting after a command; negative values are ignored.
        if (ms >= 0) {
            mRefreshDelayMs = ms;
        }
    }

    private void startRefreshTimer() {
        // Only one refresh is pending at a time; a new command pushes it back by the full delay.
        mHandler.removeCallbacks(refreshRunnable);
        if (mRefreshDelayMs > 0) {
            mHandler.postDelayed(refreshRunnable, mRefreshDelayMs);
        } else {
            // With a zero delay there is nothing to wait for, so device events refresh straight
            // away again.
            isWaitRefresh = false;
        }
    }

    /**
     * 设备状态变化时调用，不在等待命令结果时立即刷新页面
     */
    public void doCmdRefresh() {
        // While waiting, the device event is dropped and the scheduled refresh picks up the state
        // later.
        if (!isWaitRefresh) {
            doRefreshNow();
        }
    }

    /**
     * 立即执行刷新，会取消当前定时刷新
     */
    public void doRefreshNow() {
        // Removing first keeps a single run: a pending delayed refresh is replaced by an immediate
        // one, which also clears isWaitRefresh.
        mHandler.removeCallbacks(refreshRunnable);
        mHandler.post(refreshRunnable);
    }

    /**
     * 控件点击事件
     *
     * @param key    控件的 Key
     * @param params 参数
     */
    public void onHappened(int key, Object params) {
        // Counts clicks per key since the last quiet period; three taps inside 600 ms give counts
        // 1, 2 and 3.
        int clickCount = mClickMap.get(key, 0) + 1;
        mClickMap.put(key, clickCount);
        mClickParamsMap.put(key, params);
        // Only the first click of a series sends a command at once and starts the refresh timer.
        if (clickCount == 1) {
            isWaitRefresh = true;
            doFirst(key, params);
            startRefreshTimer();
        } else {
            // 连击期间不刷新，等连击结束后重新计时
            mHandler.removeCallbacks(refreshRunnable);
        }
        // Re-arming the key's message makes doLast wait mDelayMs after the last click rather than
        // the first; a tap every 500 ms with the default 600 keeps putting it off.
        mHandler.removeMessages(key);
        mHandler.sendEmptyMessageDelayed(key, mDelayMs);
    }

    /**
     * 页面退出时调用，清除所有未执行的命令与刷新
     */
    public void releaseAll() {
        mClickMap.clear();
        mClickParamsMap.clear();
        isWaitRefresh = false;
        // A null token removes every message and callback on this Handler, so no queued doLast or
        // refresh runs after this.
        mHandler.removeCallbacksAndMessages(null);
    }
}
