/*
 * Holds the timer table of one control box and drives its native timer calls. generateTimer builds
 * timers only for type 5. timerSet and timerDel send a timer or an id to the native layer for the
 * current device handle and map the result through KitRs. getTimer and getTimers read the mTimers
 * array. clone copies that array element by element so the copy can be edited on its own. Period
 * and advance timers are reported as unsupported.
 */
package com.galmevo.mcbctrlbox.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 控制盒定时器
 *
 */
public class ClibCtrlBoxTimerInfo extends BaseTimerInfo {

    /**
     * May be null; the lookups here treat null as an empty table.
     */
    public ClibCtrlBoxTimer []mTimers;

    public static String[] memberSequence() {
        String[] sequence = {
                "mMaxCount", "mValid", "mExecTimePoint", "mTimers",
        };

        return sequence;
    }

    @Override
    public ClibCtrlBoxTimerInfo clone() throws CloneNotSupportedException {
        // The array and each timer are cloned, so changing a timer in the copy does not change the
        // original.
        ClibCtrlBoxTimerInfo copy = (ClibCtrlBoxTimerInfo)super.clone();
        if (mTimers != null) {
            copy.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                copy.mTimers[i] = mTimers[i].clone();
            }
        }

        return copy;
    }

    @Override
    public boolean isSupportPeriod() {
        return false;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    @Override
    protected boolean isSupportType(short type) {
        // This check decides which types generateTimer will build.
        return type == 5;
    }

    @Override
    public int timerDel(short id) {
        // The native result code is passed through KitRs.clibRsMap before it is returned.
        return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), id));
    }

    @Override
    public ClibCtrlBoxTimer generateTimer(short type) {
        // Returns null for any type other than 5, so callers must check the result.
        if (isSupportType(type)) {
            ClibCtrlBoxTimer timer = new ClibCtrlBoxTimer();
            timer.setType(type);
            return timer;
        }
        return null;
    }

    @Override
    public int timerSet(ClibTimer clibTimer) {
        if (!(clibTimer instanceof ClibCtrlBoxTimer)) {
            // A timer of any other class is rejected with -15, and no native call is made.
            return -15;
        }
        ClibCtrlBoxTimer timer = (ClibCtrlBoxTimer)clibTimer;
        // The timer's class name is turned into JNI form and passed with the timer, so the native
        // side knows which class it receives.
        String classType = JniUtil.toJniClassName(timer.getClass().getName());

        return KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(), classType, timer));
    }

    @Override
    public ClibCtrlBoxTimer getTimer(short timerId) {
        // Linear search that returns the first timer with a matching id, or null when there is
        // none or the table is null.
        if (mTimers != null) {
            for (int i = 0; i < mTimers.length; i++) {
                if (mTimers[i].mId == timerId) {
                    return mTimers[i];
                }
            }
        }
        return null;
    }

    @Override
    public List<ClibCtrlBoxTimer> getTimers() {
        // A new list is built on every call, so adding or removing items in it leaves mTimers
        // alone, though the timer objects are shared.
        List<ClibCtrlBoxTimer> lstTimers = new ArrayList<>();
        if (mTimers != null) {
            Collections.addAll(lstTimers, mTimers);
        }
        return lstTimers;
    }

    @Override
    public short convertTimerType(int action) {
        // Action 1 maps to timer type 5; any other action gives 0, which isSupportType rejects.
        switch (action){
            case 1:
                return 5;
            default:
                break;
        }
        return 0;
    }
}
