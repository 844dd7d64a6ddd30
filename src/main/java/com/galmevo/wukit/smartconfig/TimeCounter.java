package com.galmevo.wukit.smartconfig;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts seconds on the main thread. While running, the callback gets the seconds counted since
 * start or the last resetTimer, once a second: 1, 2, 3...
 */
public class TimeCounter {
    private static final long TICK_MILLIS = 1000;

    public interface ITimeCallBack {
        void timeCallBack(int second);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITimeCallBack mCallBack;
    private int mSecond;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSecond++;
            mHandler.postDelayed(this, TICK_MILLIS);
            if (mCallBack != null) {
                mCallBack.timeCallBack(mSecond);
            }
        }
    };

    public void setTimeCallBack(ITimeCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Starts counting from 0; a running counter starts over.
     */
    public void start() {
        mHandler.removeCallbacks(mTick);
        mSecond = 0;
        mRunning = true;
        mHandler.postDelayed(mTick, TICK_MILLIS);
    }

    public void stop() {
        mHandler.removeCallbacks(mTick);
        mRunning = false;
    }

    /**
     * Counts again from 0 without stopping; the next tick reports 1.
     */
    public void resetTimer() {
        mSecond = 0;
    }

    public boolean isRunning() {
        return mRunning;
    }
}
