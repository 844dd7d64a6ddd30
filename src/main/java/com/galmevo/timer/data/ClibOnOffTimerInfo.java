/*
 * Implements timer info for devices whose timers are ClibOnoffTimer entries, backed by the mTimers
 * array. Lookups read that array, generateTimer creates a typed timer only for supported types,
 * and set/delete go through the Mcb native calls with the stored device handle, mapping their
 * codes through KitRs. Advance timers are never supported here, and period timers only while
 * mSupportPeriodTimer stays true.
 */
package com.galmevo.timer.data;

import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 简单的开/关定时器数据，用来实现单灯开/关定时器
 */
public class ClibOnOffTimerInfo extends BaseTimerInfo {
    public ClibOnoffTimer[] mTimers;

    public static String[] memberSequence() {
        return new String[]{"mMaxCount", "mValid", "mExecTimePoint", "mTimers" };
    }

    /**
     * Defaults to true and is changed only through setSupportPeriodTimer; clone copies it with the
     * other fields.
     */
    private boolean mSupportPeriodTimer = true;

    @Override
    public ClibOnOffTimerInfo clone() throws CloneNotSupportedException {
        ClibOnOffTimerInfo timerInfo = (ClibOnOffTimerInfo) super.clone();

        if (mTimers != null) {
            timerInfo.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; ++i) {
                timerInfo.mTimers[i] = mTimers[i].clone();
            }
        }
        return timerInfo;
    }

    public void setSupportPeriodTimer(boolean support) {
        mSupportPeriodTimer = support;
    }

    @Override
    public List<ClibOnoffTimer> getTimers() {
        // Returns a fresh list each call, empty when mTimers is null; the list is separate but
        // holds the same timer objects, so edits to them change this info.
        List<ClibOnoffTimer> timers = new ArrayList<>();
        if (mTimers != null) {
            Collections.addAll(timers, mTimers);
        }
        return timers;
    }

    @Override
    public boolean isSupportPeriod() {
        return mSupportPeriodTimer;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    @Override
    public ClibOnoffTimer getTimer(short id) {
        if (mTimers != null) {
            for (ClibOnoffTimer timer : mTimers) {
                if (timer.mId == id) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public ClibOnoffTimer generateTimer(short type) {
        if (isSupportType(type)) {
            ClibOnoffTimer timer = new ClibOnoffTimer();
            timer.setType(type);
            return timer;
        }
        return null;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibOnoffTimer)) {
            // Only ClibOnoffTimer is accepted; any other subclass returns -15 without reaching
            // native code.
            return -15;
        }

        ClibOnoffTimer onoffTimer = (ClibOnoffTimer) timer;

        String clsName = JniUtil.toJniClassName(onoffTimer.getClass().getName());
        int ret = jniMcbTimerSet(getDevHandle(), clsName, onoffTimer);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int timerDel(short id) {
        int ret = jniMcbTimerDel(getDevHandle(), id);
        return KitRs.clibRsMap(ret);
    }
}
