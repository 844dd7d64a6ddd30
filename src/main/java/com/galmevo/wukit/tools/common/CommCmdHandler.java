/*
 * Debounces repeated events per integer key and coordinates page refreshes after the commands they
 * trigger. onHappened runs the subclass's doAction at once on a key's first event, and each later
 * event restarts a mDelayMs timer for that key. When that timer's message arrives after two or
 * more events, doAction runs again with the latest params. Every doAction is counted in
 * mCmdSendCountMap, and doCmdResult counts replies down, posting refreshRunnable when a count
 * reaches zero. A fallback timer and doCmdRefresh keep refreshes at least mRefreshDexDelayMs
 * apart, and all timers share one Handler bound to the Looper of the constructing thread.
 */
package com.galmevo.wukit.tools.common;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.galmevo.wukit.tools.Log;

public abstract class CommCmdHandler {
    /**
     * Events seen per key in the current debounce window, reset to 0 when that key's delayed
     * message is handled.
     */
    private SparseIntArray mClickMap = new SparseIntArray();
    private int mDelayMs = 600;
    /**
     * Commands sent but not yet answered, per key, or in a single shared Integer.MIN_VALUE bucket
     * in WiFi mode.
     */
    private SparseIntArray mCmdSendCountMap = new SparseIntArray();
    /**
     * Fallback delay before refreshRunnable runs after a command is sent; 0 turns this timer off.
     */
    private int mRefreshDelayMs = 5 * 1000;
    private int mRefreshDexDelayMs = 1 * 1000;
    private SparseArray<Object> mClickParamsMap = new SparseArray<>();
    private boolean isWiFiModel = false;
    /**
     * Set when a command is sent and cleared by doFinishRefresh; while it is set and
     * mNextDoRefreshTimeMs has not passed, doCmdRefresh does nothing.
     */
    private boolean isWaitRefresh = false;
    private long mLastRefreshTimeMs = 0L;
    private boolean hasDelayRefreshTask = false;
    private long mNextDoRefreshTimeMs = 0L;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int key = msg.what;
            int clickCount = mClickMap.get(key, -1);
            Log.Activity.d("===Recv Message -- key = %d, clickTime = %d.", key, clickCount);
            // A single event was already acted on in onHappened, so only a burst of two or more
            // gets the final doAction with isSingle false and the latest params.
            if (clickCount > 1) {
                Log.Activity.i("===Prepare to invoke doLast method===");
                isWaitRefresh = true;
                doAction(key, false, mClickParamsMap.get(key));
                doCmdCount(key);
                // 重新开始刷新计时
                if (mRefreshDelayMs > 0) {
                    mHandler.removeCallbacks(refreshRunnable);
                    mHandler.postDelayed(refreshRunnable, mRefreshDelayMs);
                    mNextDoRefreshTimeMs = System.currentTimeMillis() + mRefreshDelayMs;
                    Log.Activity.d("===Start  the time ,mRefreshDelayMs = %d.", mRefreshDelayMs);
                }
            }
            // Resetting to 0 makes the next onHappened for this key count as a new first event.
            mClickMap.put(key, 0);
            return true;
        }
    });

    /**
     * 延时刷新页面
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            Log.Activity.e("======Prepare to doRefresh Method======");
            doRefresh();
            doFinishRefresh();
        }
    };

    /**
     * 设置命令回调的延时
     *
     * @param ms 单位：ms
     */
    public void setCmdDelayMs(int ms) {
        if (ms > 0) {
            this.mDelayMs = ms;
        }
    }

    /**
     * 设置刷新页面延时
     *
     * @param ms (0 - n) 单位：ms
     */
    public void setRefreshDelayMs(int ms) {
        if (ms >= 0) {
            this.mRefreshDelayMs = ms;
        }
    }

    /**
     * 设置两次刷新页面之间的最小间隔
     *
     * @param ms 单位：ms
     */
    public void setRefreshDexDelayMs(int ms) {
        if (ms >= 0) {
            this.mRefreshDexDelayMs = ms;
        }
    }

    /**
     * 设置是否为WiFi模式
     */
    public void setWiFiModel(boolean isWiFiModel) {
        this.isWiFiModel = isWiFiModel;
    }

    protected abstract void doAction(int key, boolean isSingle, Object params);

    protected void doFinishRefresh() {
        isWaitRefresh = false;
        mLastRefreshTimeMs = System.currentTimeMillis();
        hasDelayRefreshTask = false;
    }

    /**
     * 执行页面的刷新
     */
    protected abstract void doRefresh();

    /**
     * 执行命令之后计数
     *
     * @param cmdType 命令类型
     */
    private void doCmdCount(int cmdType) {
        // WiFi mode pools all keys into one counter, so a reply for any key counts down the same
        // total.
        if (isWiFiModel) {
            cmdType = Integer.MIN_VALUE;
        }
        int count = mCmdSendCountMap.get(cmdType, 0);
        mCmdSendCountMap.put(cmdType, ++count);
    }

    /**
     * 执行完命令之后是否执行刷新页面
     */
    public void doCmdRefresh() {
        Log.Activity.d("===Current Waiting State = %s, hasDelayRefreshTask = %s.",
                isWaitRefresh, hasDelayRefreshTask);
        long now = System.currentTimeMillis();
        // Acts only when no timed refresh is due: the timer is disabled, no command is awaiting a
        // refresh, or the scheduled time has already passed.
        if (mRefreshDelayMs == 0 || !isWaitRefresh || now > mNextDoRefreshTimeMs) {
            if ((now - mLastRefreshTimeMs) < mRefreshDexDelayMs) {
                if (!hasDelayRefreshTask) {
                    // 距离上次刷新太近，延时到最小间隔之后再刷新
                    mHandler.removeCallbacks(refreshRunnable);
                    // Example: last refresh at 10000, minimum gap 1000 and now 10400 give a delay
                    // of 600, so the refresh lands at 11000; hasDelayRefreshTask stops later calls
                    // from rescheduling it.
                    long delayTime = mLastRefreshTimeMs + mRefreshDexDelayMs - now;
                    mHandler.postDelayed(refreshRunnable, delayTime);
                    mNextDoRefreshTimeMs = now + delayTime;
                    hasDelayRefreshTask = true;
                    Log.Activity.w("=== Double Refresh event is too fast, delay to refresh it, " +
                                    "delayTimeMs = %d.",
                            delayTime);
                }
            } else {
                doRefreshNow();
            }
        }
    }

    /**
     * 执行命令之后计数结果，只有执行命令之后且回调时为最后一个计数的时候，刷新页面
     *
     * @param cmdType 命令类型
     */
    public void doCmdResult(int cmdType) {
        if (isWiFiModel) {
            cmdType = Integer.MIN_VALUE;
        }
        int count = mCmdSendCountMap.get(cmdType, 0);
        // With no outstanding command in this bucket, a result is ignored.
        if (count == 0) {
            return;
        }
        count--;
        // Only the reply that brings the count to zero triggers a refresh, so two sends followed
        // by two results refresh once.
        if (count == 0) {
            mHandler.post(refreshRunnable);
        } else if (count < 0) {
            count = 0;
        }
        mCmdSendCountMap.put(cmdType, count);
        Log.Activity.d("===Recv Cmd Result ,key = %d ,curCount = %d.", cmdType, count);
    }

    /**
     * 立即执行刷新，会取消当前定时刷新
     */
    public void doRefreshNow() {
        // Removing first drops any timed refresh, so the page refreshes once rather than again
        // when the timer fires.
        mHandler.removeCallbacks(refreshRunnable);
        mHandler.post(refreshRunnable);
        Log.Activity.w("===Invoke doRefresh at now===");
    }

    /**
     * 单/双次Onclick回调事件，需要延时操作时，用次接口
     *
     * @param key    控件的 Key
     * @param params 参数，从此参数取值
     */
    public void onHappened(int key, Object params) {
        int clickCount = mClickMap.get(key, 0) + 1;
        mClickMap.put(key, clickCount);
        mClickParamsMap.put(key, params);
        Log.Activity.d("===Cmd Happened\uff1akey = %d ,Count = %d.", key, clickCount);
        if (mClickMap.get(key) == 1) {
            Log.Activity.i("===Prepare to invoke doFirst method===");
            isWaitRefresh = true;
            doAction(key, true, params);
            doCmdCount(key);
            // Drops any earlier delayed message, so only one final-action message is pending per
            // key.
            mHandler.removeMessages(key);
            Message msg = mHandler.obtainMessage(key, params);
            mHandler.sendMessageDelayed(msg, mDelayMs);
            if (mRefreshDelayMs <= 0) {
                return;
            }
            mHandler.removeCallbacks(refreshRunnable);
            mHandler.postDelayed(refreshRunnable, mRefreshDelayMs);
            mNextDoRefreshTimeMs = System.currentTimeMillis() + mRefreshDelayMs;
            Log.Activity.d("===Start  the time ,mRefreshDelayMs = %d.", mRefreshDelayMs);
        } else {
            // Later events in a burst cancel the fallback refresh; handleMessage restarts it after
            // the final action.
            if (mRefreshDelayMs > 0) {
                mHandler.removeCallbacks(refreshRunnable);
            }
            mHandler.removeMessages(key);
            Message msg = mHandler.obtainMessage(key, params);
            mHandler.sendMessageDelayed(msg, mDelayMs);
            Log.Activity.d("===Delay to send Cmd ,mDelayMs = %d.", mDelayMs);
        }
    }

    public void postAtTimeTask(Runnable runnable, long uptimeMillis) {
        mHandler.postAtTime(runnable, uptimeMillis);
    }

    public void postDelayTask(Runnable runnable, long delayMs) {
        mHandler.postDelayed(runnable, delayMs);
    }

    /**
     * Clears all counters and removes every queued message and runnable on the shared Handler,
     * including those posted through postAtTimeTask and postDelayTask.
     */
    public void releaseAll() {
        mClickMap.clear();
        mClickParamsMap.clear();
        mCmdSendCountMap.clear();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void removeTask(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }
}
