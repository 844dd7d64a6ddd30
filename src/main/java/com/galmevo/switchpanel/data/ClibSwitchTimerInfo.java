/*
 * Holds the timer list of a switch panel and implements BaseTimerInfo over it. Lookups read
 * mTimers, and generateTimer builds a new timer seeded from the device found by getDevHandle().
 * timerSet and timerDel send changes to native code and map the result through KitRs.clibRsMap. Up
 * to MAX_TIMER timers are reported, periods are supported and advanced timers are not.
 */
package com.galmevo.switchpanel.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

public class ClibSwitchTimerInfo extends BaseTimerInfo {
    /** 最大定时器数 **/
    private static final int MAX_TIMER = 10;
    public ClibSwitchTimer[] mTimers;

    public static String[] memberSequence() {
        return new String[] {
                "mMaxCount", "mValid", "mExecTimePoint", "mTimers"
        };
    }

    @Override
    public ClibSwitchTimerInfo clone() throws CloneNotSupportedException {
        final ClibSwitchTimerInfo info = (ClibSwitchTimerInfo) super.clone();
        // Copies the array and each timer, so changes to the clone's timers do not touch this
        // object's timers.
        if (mTimers != null) {
            info.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                info.mTimers[i] = mTimers[i].clone();
            }
        }
        return info;
    }

    @Override
    public boolean isSupportAdvance() {
        // 暂不支持长时段
        return false;
    }

    @Override
    public boolean isSupportPeriod() {
        return true;
    }

    @Override
    public int maxTimerNum() {
        return MAX_TIMER;
    }

    @Override
    public List<ClibSwitchTimer> getTimers() {
        // The list is new, but its timers are the same objects held in mTimers, so edits to them
        // show up here.
        List<ClibSwitchTimer> timers = new ArrayList<>();
        if (mTimers != null) {
            for (ClibSwitchTimer timer : mTimers) {
                timers.add(timer);
            }
        }
        return timers;
    }

    @Override
    public ClibTimer getTimer(short timerId) {
        if (mTimers != null) {
            for (ClibSwitchTimer timer : mTimers) {
                if (timer.mId == timerId) {
                    return timer;
                }
            }
        }
        // Returns null when mTimers is null or no timer has that id; with duplicate ids the first
        // one wins.
        return null;
    }

    @Override
    public ClibTimer generateTimer(short type) {
        if (!isSupportType(type)) {
            return null;
        }

        ClibSwitchTimer newTimer = new ClibSwitchTimer();
        newTimer.setType(type);
        BaseDev dev = UiShareData.sApiFactory.getDev(getDevHandle());
        // If the handle does not resolve to a SwitchPanelSlave, mLineNum and mOnOffStat keep their
        // default 0.
        if (dev instanceof SwitchPanelSlave) {
            newTimer.mLineNum = ((SwitchPanelSlave) dev).getLineNum();
            newTimer.mOnOffStat = getDefulteState(newTimer.mLineNum);
        }
        return newTimer;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibSwitchTimer)) {
            return -15;
        }

        ClibSwitchTimer switchTimer = (ClibSwitchTimer) timer;
        // Sets the type on the caller's own timer object before it is sent.
        switchTimer.mType = 5;
        String typeName = JniUtil.toJniClassName(switchTimer.getClass().getName());
        return KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(), typeName, switchTimer));
    }

    @Override
    public int timerDel(short timerId) {
        return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), timerId));
    }

    /**
     * 生成默认的回路状态：高16位全置1，
     * 再清除前lineNum路在高16位中对应的位
     * @param lineNum 回路数 1， 2， 3， 4
     * @return 返回默认的回路状态
     */
    @SuppressWarnings("IntLongMath")
    private int getDefulteState(byte lineNum) {
        int onoffStat = 0xffff0000;
        if (lineNum > 0) {
            // Example: lineNum 2 clears bits 16 and 17, giving 0xfffc0000. A lineNum of 0 or less
            // returns 0xffff0000 unchanged, and the low 16 bits are always 0.
            for (int index = 0; index < lineNum; index++) {
                onoffStat &= ~(1 << (16 + index));
            }
        }

        return onoffStat;
    }
}
