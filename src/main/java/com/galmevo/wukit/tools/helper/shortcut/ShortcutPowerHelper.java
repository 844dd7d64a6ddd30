/*
 * Drives a power-timer shortcut: each press asks the device for a timer toward the state opposite
 * to isOn and lengthens it step by step, while the UI gets a per-second countdown.
 * updateShortcutPower() syncs the remaining time from the device and starts the TimeCounter, whose
 * timeCallBack() decrements mLastRefreshRemainTime every tick. onHappendShortcutPower() sizes an
 * increment from the device's remaining time, sends the new total through ShortcutPowerImpl and,
 * on success, animates the shown value from the old total to the new one. mActionPower and
 * mLastRefreshRemainTime are shared by all these paths; release() stops the animator and the
 * counter.
 */
package com.galmevo.wukit.tools.helper.shortcut;

import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.view.animation.DecelerateInterpolator;

import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;

/**
 * 单路开关快捷键电源管理<br/>
 *
 * <b>定时时长增加规则</b> <br/>
 * 1. 剩余时间低于1.5h的, 每一次加0.5小时<br/>
 * 2. 剩余时间不低于1.5h且不超过7h的, 每一次加1小时<br/>
 * 3. 剩余时间超过7h的, 补足到8小时; 不低于7h59m的不再增加<br/>
 *
 * 增加时长时以动画过渡显示剩余时间<br/>
 */
public final class ShortcutPowerHelper implements TimeCounter.ITimeCallBack {
    /**
     * 动画执行时间
     */
    private static final int ADD_TIMER_ANIM_DURATION = 800;

    /** 计算结束区间 */
    private static final int SHORT_TIME_DICOMP_CALCULATE_END = 7 * 3600 + 59 * 60;
    /** 预处理中部 */
    private static final int SHORT_TIME_DICOMP_CENTER = 1 * 3600 + 30 * 60;
    /** 结束区间 */
    private static final int SHORT_TIME_DICOMP_END = 8 * 3600;
    /** 预处理顶部 */
    private static final int SHORT_TIME_DICOMP_TOP = 7 * 3600;

    /** 短时间大幅间隔 */
    private static final int SHORT_TIME_INTERVAL_LARG = 1 * 3600;
    /** 短时间小幅间隔 */
    private static final int SHORT_TIME_INTERVAL_LIT = 30 * 60;

    /**
     * 回调接口
     */
    public interface ShortcutPowerUiCallBack {
        /**
         * 更新UI
         *
         * @param isOn       定时器状态
         * @param remainTime 定时器时间
         */
        void updateShortcutTimerUi(boolean isOn, int remainTime);
    }

    /** 时间格式化 */
    private static final DecimalFormat df = new DecimalFormat("00");

    /** 计时器, 每秒刷新一次剩余时间 */
    private TimeCounter mTimeCounter = new TimeCounter();
    /** 电源管理 */
    private ShortcutPowerImpl mShortcutPowerImpl;
    /** UI回调接口 */
    private ShortcutPowerUiCallBack mUiCallBack;

    /** 动画 */
    private ValueAnimator mValueAnim;
    /** 新设置的定时器状态 */
    private boolean mActionPower;
    /** 上次刷新的剩余时间 */
    private int mLastRefreshRemainTime;

    /**
     * 构造函数，初始化计时器
     */
    public ShortcutPowerHelper() {
        mTimeCounter.setTimeCallBack(this);
    }

    /**
     * 时间秒数转换为 时:分:秒 格式.
     */
    public static String buildTimeString(int time) {
        // 计算出时、分、秒
        int second = time % 60;
        // Example: 3725 s gives second 5, minute 62, hour 1, then minute 2, so "01:02:05"; hours
        // above 99 print with more digits.
        int minute = time / 60;
        int hour = minute / 60;
        minute = minute % 60;
        return df.format(hour) + ":" + df.format(minute) + ":" + df.format(second);
    }

    /**
     * 计算增加时长单位 <br/>
     * 1. 剩余时间低于1.5h的, 每一次加0.5小时<br/>
     * 2. 剩余时间不低于1.5h且不超过7h的, 每一次加1小时<br/>
     * 3. 剩余时间超过7h的, 补足到8小时; 不低于7h59m的不再增加<br/>
     *
     * @param isOn 是否打开状态
     * @param power 电源结构体
     * @return 需要加的时长
     */
    private int calculateAddTime(boolean isOn, @NonNull ClibShortcutPower power) {
        // 获取剩余时间
        int remainTime = getRemainTime(power);

        int addTime = 0;
        // 默认+=30分钟
        addTime = SHORT_TIME_INTERVAL_LIT;
        // Steps apply only while an enabled timer targets the state opposite to isOn; otherwise a
        // press adds 30 minutes. Example: 1 h left adds 30 min, 2 h adds 1 h, 7 h 30 m adds 30 min
        // to reach 8 h, and 7 h 59 m or more adds 0.
        if (power.mEnable && power.mOnOff != isOn) {
            // 定时器有效
            if (remainTime >= SHORT_TIME_DICOMP_CALCULATE_END) {
                // 不需要修改
                addTime = 0;
            } else if (remainTime > SHORT_TIME_DICOMP_TOP) {
                // 设置为上限
                addTime = SHORT_TIME_DICOMP_END - remainTime;
            } else if (remainTime >= SHORT_TIME_DICOMP_CENTER) {
                // + 1h
                addTime = SHORT_TIME_INTERVAL_LARG;
            }
        }
        return addTime;
    }

    /**
     * 获取剩余时长. 可能是倒计时，可能是绝对时间
     * @param power 电源结构体
     * @return 剩余时长, 不小于0
     */
    private int getRemainTime(@NonNull ClibShortcutPower power) {
        // 默认是相对值
        int remainTime = power.mRemainTime;
        // 绝对值进行剩余时间计算
        if (power.mTime != 0) {
            // = "设备剩余时间" + "上次更新时间" - "当前时间"
            remainTime = power.mRemainTime + power.mTime - SysUtils.Time.getLocalTime();
        }
        // A non-zero mTime marks mRemainTime as the value at that local time, so both must use the
        // clock's unit. Example: mRemainTime 3600, mTime 1000 and local time 1600 give 3000;
        // results at or below zero give 0.
        return remainTime <= 0 ? 0 : remainTime;
    }

    /**
     * 调用UI回调函数
     * @param isOn 是否开启
     * @param remainTime 剩余时间
     */
    private void invokeCallBack(boolean isOn, int remainTime) {
        if (mUiCallBack != null) {
            mUiCallBack.updateShortcutTimerUi(isOn, remainTime);
        }
    }

    /**
     * 动画是否在执行
     */
    private boolean isAnimRunning() {
        return mValueAnim != null && mValueAnim.isRunning();
    }

    /**
     * 开始动画
     */
    private void startAnim(int from, int to) {
        // The animator is built once and reused; each frame reports the animated value with
        // mActionPower, which the caller sets before starting it.
        if (mValueAnim == null) {
            mValueAnim = new ValueAnimator();
            mValueAnim.setDuration(ADD_TIMER_ANIM_DURATION);
            mValueAnim.setInterpolator(new DecelerateInterpolator());
            mValueAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    invokeCallBack(mActionPower, value);
                }
            });
        }
        // Cancelling first lets a new range replace any range still running.
        mValueAnim.cancel();
        mValueAnim.setIntValues(from, to);
        mValueAnim.start();
    }

    /**
     * 停止动画
     */
    private void stopAnim() {
        if (mValueAnim != null) {
            mValueAnim.cancel();
        }
    }

    /**
     * 快捷键单路开关电源接口
     *
     * @param isOn 当前开关状态
     */
    public void onHappendShortcutPower(boolean isOn) {
        // 判断电源接口是否有效
        if (mShortcutPowerImpl == null
                || !mShortcutPowerImpl.isSupportShortcutPower()
                || isAnimRunning()) {
            // 不支持定时器功能
            return;
        }

        // 获取远程定时器
        ClibShortcutPower power = mShortcutPowerImpl.getShortcutPower();
        // A missing record is replaced by one targeting the opposite of isOn and stamped with the
        // local time, so the success branch below has an object to update.
        if (power == null) {
            // 没有获取到定时器时, 按当前状态构造一个
            power = new ClibShortcutPower();
            power.mOnOff = !isOn;
            power.mTime = SysUtils.Time.getLocalTime();
        }

        // 计算需要添加的时长
        int addTime = calculateAddTime(isOn, power);
        // 最终的发送时长
        int remainTime = 0;
        // The increment comes from the device's remaining time, but the new total adds it to the
        // locally counted mLastRefreshRemainTime. An increment of 0, at 7 h 59 m or more, sends
        // isEnable false with time 0.
        boolean isEnable = addTime != 0;
        // 计算最终的远程定时时长
        if (isEnable) {
            remainTime = mLastRefreshRemainTime + addTime;
        }
        // 发送到远端
        if(mShortcutPowerImpl.sendShortcutPowerCmd(addTime != 0, !isOn, remainTime) == 0) {
            // 记录发送信息
            power.mEnable = isEnable;
            // This block runs only when the command returned 0; any other result leaves the record
            // and the helper's state unchanged.
            power.mOnOff = !isOn;
            power.mTime = SysUtils.Time.getLocalTime();
            power.mRemainTime = remainTime;
            // 设置开启状态
            mActionPower = power.mOnOff;
            if (isEnable) {
                // mLastRefreshRemainTime still holds the old total here and serves as the start
                // value; it is overwritten just after. Example: 3600 left plus 1800 animates from
                // 3600 to 5400 over 800 ms.
                startAnim(mLastRefreshRemainTime, remainTime);
            } else {
                // With no timer enabled the UI jumps straight to 0.
                invokeCallBack(mActionPower, remainTime);
            }

            // 记录本次发送的剩余时间
            mLastRefreshRemainTime = remainTime;
            // 开启计时器
            if(!mTimeCounter.isRunning()){
                // Once started, the counter keeps ticking, and each tick decrements the new total.
                mTimeCounter.start();
            }
        }
    }

    /**
     * 销毁接口
     */
    public void release(){
        // 释放动画
        stopAnim();
        // 停止计时器
        mTimeCounter.stop();
    }

    /**
     * 设置UI回调
     * @param callBack UI回调
     */
    public void setUiCallBack(ShortcutPowerUiCallBack callBack) {
        this.mUiCallBack = callBack;
    }

    /**
     * 定时器单次回调，1s执行一次 <br/>
     */
    @Override
    public void timeCallBack(int time) {
        // Counts down the local copy only: it never rereads the device and stops at 0 instead of
        // going negative.
        mLastRefreshRemainTime--;
        if (mLastRefreshRemainTime < 0) {
            mLastRefreshRemainTime = 0;
        }

        // 非动画时间才进行刷新UI
        if (!isAnimRunning()) {
            // While the animation runs its frames drive the UI, so ticks still decrement the value
            // but are not shown.
            invokeCallBack(mActionPower, mLastRefreshRemainTime);
        }
    }

    /**
     * 更新定时器信息.将相关信息同步到UI界面
     *
     * @param isOn 是否开启
     * @param impl 单路开关定时器接口
     */
    public void updateShortcutPower(boolean isOn, ShortcutPowerImpl impl) {
        // Passing null clears the interface, so later presses return early.
        mShortcutPowerImpl = impl;
        ClibShortcutPower power = null;

        if (mShortcutPowerImpl != null) {
            if (mShortcutPowerImpl.isSupportShortcutPower()) {
                power = mShortcutPowerImpl.getShortcutPower();
            }
        }

        // 保存剩余时长
        int remainTime = 0;
        // The remaining time is taken only when an enabled timer targets the state opposite to
        // isOn; otherwise it stays 0 and mActionPower keeps its previous value.
        if (power != null && power.mEnable) {
            // 状态不相同，以设备为准
            if (isOn != power.mOnOff) {
                // 以设备的定时器状态为准
                mActionPower = power.mOnOff;
                // 获取剩余时间
                remainTime = getRemainTime(power);
            }
        }

        mLastRefreshRemainTime = remainTime;
        // 更新UI
        invokeCallBack(mActionPower, mLastRefreshRemainTime);
        // 有定时器任务才开启定时器
        if (mLastRefreshRemainTime != 0 && !mTimeCounter.isRunning()) {
            // A counter that is already running keeps running, even when the remaining time drops
            // to 0.
            mTimeCounter.start();
        }
    }

}
