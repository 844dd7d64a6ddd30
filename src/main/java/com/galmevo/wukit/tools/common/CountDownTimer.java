/*
 * Counts down in fixed intervals by calling the subclass's onTick and finally onFinish, driven by
 * a message that the Handler keeps re-posting to itself. With runUiThread true, it subtracts the
 * interval from a counter on each message and can be paused. Otherwise, it measures the time left
 * against an elapsedRealtime deadline and aligns each tick to the interval. start resets this
 * state and sends the first message at once, and cancel stops the chain.
 */
package com.galmevo.wukit.tools.common;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时器
 */
public abstract class CountDownTimer {
    /**
     * 定时的总时长
     */
    private final long mMillisInFuture;

    /**
     * 倒计时的间隔（毫秒）
     */
    private final long mCountdownInterval;

    /**
     * 剩余的时间
     */
    private long mCountDownIntervalCount;

    /**
     * 结束时的系统时间
     */
    private long mStopTimeInFuture;

    /**
     * 标志是否已完成
     */
    private boolean mCancelled = false;

    /**
     * 倒计时的类型，UI/非UI
     */
    private boolean mRunUiThread = false;

    /**
     * 是否暂停
     */
    private boolean mPause = false;


    private static final int MSG = 1;

    /**
     * 创建一个计时器，使用非UI线程
     *
     * @param millisInFuture    总的毫秒数
     * @param countDownInterval 间隔毫秒数
     */
    public CountDownTimer(long millisInFuture, long countDownInterval) {
        // This constructor leaves mCountDownIntervalCount at 0 and selects deadline mode.
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    /**
     * 创建一个计时器
     *
     * @param millisInFuture    总的毫秒数
     * @param countDownInterval 间隔毫秒数
     * @param runUiThread       true 为使用UI线程，反之使用非UI线程
     */
    public CountDownTimer(long millisInFuture, long countDownInterval, boolean runUiThread) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mRunUiThread = runUiThread;
        mCountDownIntervalCount = millisInFuture;
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (mRunUiThread) {
                // While paused, the message is re-sent without subtracting anything, so the
                // counter holds until pause(false).
                if (mPause && !mCancelled) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG), mCountdownInterval);
                    return false;
                }
                mCountDownIntervalCount -= mCountdownInterval;
                long timeLeft = mCountDownIntervalCount;
                // Example: a total of 3000 with an interval of 1000 ticks with 2000, 1000 and 0,
                // and the fourth message, at -1000, calls onFinish.
                if (timeLeft < 0L) {
                    mCancelled = true;
                    onFinish();
                } else {
                    onTick(timeLeft);
                    if (!mCancelled) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG),
                                mCountdownInterval);
                    }
                }
            } else {
                synchronized (CountDownTimer.this) {
                    final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0L) {
                        onFinish();
                    } else if (millisLeft < mCountdownInterval) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG), millisLeft);
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);
                        long delay;
                        // Skips whole intervals when onTick overran; for example, an interval of
                        // 1000 and a 2300 ms tick give -1300, then -300, then 700.
                        for (delay = lastTickStart + mCountdownInterval - SystemClock
                                .elapsedRealtime(); delay < 0L; delay += mCountdownInterval) { }
                        // Checked after onTick, so a cancel called from inside onTick ends the
                        // chain.
                        if (!mCancelled) {
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG), delay);
                        }
                    }
                }
            }
            return true;
        }
    });

    /**
     * 开始倒计时
     */
    public final synchronized CountDownTimer start() {
        // A zero or negative duration finishes at once without posting any message.
        if (mMillisInFuture <= 0L) {
            onFinish();
            return this;
        }
        if (mRunUiThread) {
            mPause = false;
            mCountDownIntervalCount = mMillisInFuture;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        mCancelled = false;
        return this;
    }

    /**
     * 开始倒计时
     *
     * @param millisInFuture 倒计时时长
     */
    public final synchronized void start(long millisInFuture) {
        if (mRunUiThread) {
            mPause = false;
            mCountDownIntervalCount = millisInFuture;
        }
        mStopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        mCancelled = false;
        // Removing pending messages first keeps a restart from running two chains at once.
        mHandler.removeMessages(MSG);
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
    }

    /**
     * 取消倒计时
     */
    public final void cancel() {
        mHandler.removeMessages(MSG);
        // The flag also stops rescheduling in a message that is already being handled.
        mCancelled = true;
    }

    /**
     * 每间隔一定时间时执行的任务
     *
     * @param millisUntilFinished 剩余的毫秒
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * 倒计时完成时执行的任务
     */

    public abstract void onFinish();

    /**
     * 暂停/继续
     *
     * @param Pause 暂停flag
     */
    public final void pause(boolean Pause) {
        // Only the runUiThread mode checks this flag.
        mPause = Pause;
    }

    public int getRemainTime() {
        // Whole seconds of the total minus the counter; for example, a total of 10000 and a
        // counter of 7000 give 3.
        return (int) ((mMillisInFuture - mCountDownIntervalCount) / 1000);
    }
}
