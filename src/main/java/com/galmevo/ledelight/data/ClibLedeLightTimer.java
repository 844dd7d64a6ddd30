/*
 * Extends the generic ClibTimer so a timer also carries a full LedeLightStat to apply when it
 * fires. The owning LedeLightTimerInfo creates or looks up timers, stamps them with the device's
 * warm/cold-white support flag, and calls checkTimerStatLight and, on one send path, compatWcMode
 * before passing the timer to native code. The on/off state in mTimerStat drives the inherited
 * timer type, isOpen() and the display colour.
 */
package com.galmevo.ledelight.data;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.timer.data.ClibTimer;

public class ClibLedeLightTimer extends ClibTimer {
    /**
     * May be null until setType or setTimerStat runs. Most methods here check for that and fall
     * back to the base-class behaviour.
     */
    public LedeLightStat mTimerStat;
    /** 是否支持冷暖白 */
    private boolean supportWc;

    public void setOnOff(boolean onOff) {
        if (null != mTimerStat) {
            mTimerStat.setOnoff(onOff);
            if (!isPeriod()) {
                // Non-periodic timers keep their type in step with the switch state: 1 when
                // turning on, 2 when turning off.
                mType = onOff ? (short) 1 : (short) 2;
            }
        }
    }

    // 兼容暖白色
    void compatWcMode() {
        // Only rewrites the action when the device supports warm/cold white and the timer is
        // already in white or warm mode. In that case it forces ACTION_WARN; any other combination
        // is left untouched.
        if (!isSupportWc() || mTimerStat == null || !mTimerStat.isWcMode()) {
            return;
        }
        mTimerStat.setAction(LedeLightStat.ACTION_WARN);
    }

    /**
     * 开灯时把亮度限制在1-100之间，关灯时沿用当前灯的模式
     */
    void checkTimerStatLight(int devHandle) {
        if (null != mTimerStat) {
            if (mTimerStat.isOnoff()) {
                // 灯开着，把亮度限制在1-100之间
                mTimerStat.setColdL(Math.max(mTimerStat.getColdL(), 1));
                // Clamps each value with max then min. For example, coldL 0 becomes 1, and 150
                // becomes 100.
                mTimerStat.setColdL(Math.min(mTimerStat.getColdL(), 100));
                mTimerStat.setColorL(Math.max(mTimerStat.getColorL(), 1));
                mTimerStat.setColorL(Math.min(mTimerStat.getColorL(), 100));
            } else {
                // For an "off" timer the brightness is left alone, but the mode id is copied from
                // the device's live state. This only happens if the handle resolves to a
                // LedeLightDev with a non-null stat.
                BaseDev dev = UiShareData.sApiFactory.getDev(devHandle);
                if (dev instanceof LedeLightDev) {
                    // 灯关着，尝试获取当前灯的模式
                    ClibLedeLight ledeLight = ((LedeLightDev) dev).getLedeLight();
                    if (null != ledeLight && null != ledeLight.getStat()) {
                        mTimerStat.setModeId(ledeLight.getStat().getModeId());
                    }
                }
            }
        }
    }

    /** 获取定时时要使用的参数 */
    public int getTimerLight() {
        int light = 0;
        if (null != mTimerStat) {
            light = mTimerStat.isWcMode() ? mTimerStat.getColdL() : mTimerStat.getColorL();
        }
        // Never below 1. A null stat, or a stored 0, yields 1.
        return Math.max(light, 1);
    }

    /**
     * 获取定时器状态
     * @return 定时器状态实体，可判断是否为空
     */
    public LedeLightStat getTimerStat() {
        return mTimerStat;
    }

    public void setTimerStat(@NonNull LedeLightStat timerStat) {
        this.mTimerStat = timerStat;
        // Routes through setOnOff, so the timer type is updated to match the new stat.
        setOnOff(timerStat.isOnoff());
    }

    // 灯是否处于打开状态
    @Override
    public boolean isOpen() {
        boolean isOpen = super.isOpen();
        if (mTimerStat != null) {
            isOpen = mTimerStat.isOnoff();
        }
        return isOpen;
    }

    @Override
    public void setType(short type) {
        super.setType(type);
        if (null == mTimerStat) {
            mTimerStat = new LedeLightStat();
            // Only creates a stat if none exists. The new stat is on only when the type is 1 after
            // super.setType.
            mTimerStat.setOnoff(mType == 1);
        }
    }

    @Override
    public int getColor() {
        // 冷暖白模式使用色温映射到颜色
        if (mTimerStat != null && mTimerStat.isOnoff()) {
            if (mTimerStat.isWcMode()) {
                // Cold level is scaled into the blue channel. For example, cold 50 gives
                // 50/100×255 = 127.5, truncated to 127, so the colour is rgb(255, 255, 127).
                // Without warm/cold-white support the colour is plain opaque white.
                return supportWc ? Color.rgb(255, 255, (int)(mTimerStat.getCold() / 100.0f * 255.0f)) : 0xffffffff;
            } else {
                return mTimerStat.getColor();
            }
        }
        // Off timers, or timers without a stat, use the base timer colour.
        return super.getColor();
    }
    @Override
    public ClibLedeLightTimer clone() throws CloneNotSupportedException {
        ClibLedeLightTimer timer = (ClibLedeLightTimer) super.clone();
        // Deep-copies the stat, so editing the clone's light settings leaves the original timer
        // unchanged.
        timer.mTimerStat = mTimerStat == null ? null : mTimerStat.clone();
        return timer;
    }

    /** 是否支持冷暖白 */
    public boolean isSupportWc() {
        return supportWc;
    }
    public void setSupportWc(boolean supportWc) {
        this.supportWc = supportWc;
    }

    public static String[] memberSequence() {
        // Includes the inherited timer fields ahead of mTimerStat. supportWc is absent from the
        // list.
        return new String[] { "mId", "mEnable", "mType", "mHour", "mMin",
                "mWeek", "mDuration", "mTimerStat" };
    }
}
