/*
 * Sends an empty message (what 0) to a target Handler at a fixed interval, using a Runnable that
 * reposts itself on a main-thread Handler. start, stop and reset switch the running flag and add
 * or remove the pending post.
 */
package com.ixnezo.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 周期触发器: 启动后每隔一个周期(默认1秒)向处理器发送一个空消息, 直到停止。
 */
public class TimeTriggerUtils {
    private static final long DEF_INTERVAL_MS = 1000;

    private final Handler mTarget;
    private final long mInterval;
    /**
     * Bound to the main looper, so ticks run on the main thread whichever thread creates the
     * trigger.
     */
    private final Handler mTimer = new Handler(Looper.getMainLooper());
    private boolean mRunning = false;
    /** 已触发的次数 */
    private int mCount = 0;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Stops a tick that was already dequeued when stop ran from sending or reposting.
            if (!mRunning) {
                return;
            }
            mCount++;
            if (mTarget != null) {
                mTarget.sendEmptyMessage(0);
            }
            // Reposting after each send keeps the chain going until stop.
            mTimer.postDelayed(this, mInterval);
        }
    };

    public TimeTriggerUtils(Handler handler) {
        this(handler, DEF_INTERVAL_MS);
    }

    public TimeTriggerUtils(Handler handler, long intervalMs) {
        mTarget = handler;
        // Zero or negative intervals fall back to 1000 ms.
        mInterval = intervalMs > 0 ? intervalMs : DEF_INTERVAL_MS;
    }

    /** 开始触发, 已在运行时不重复启动 */
    public void startSecondTimer() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        // The first message arrives one interval after start, not at once.
        mTimer.postDelayed(mTick, mInterval);
    }

    public void stop() {
        mRunning = false;
        // Removing the pending post ends the chain, so a later start begins a new one.
        mTimer.removeCallbacks(mTick);
    }

    public boolean isRunning() {
        return mRunning;
    }

    /** 停止并清零触发次数 */
    public void reset() {
        stop();
        mCount = 0;
    }

}
