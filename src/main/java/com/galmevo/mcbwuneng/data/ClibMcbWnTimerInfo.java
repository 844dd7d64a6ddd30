/*
 * Timer list for a wuneng device, filled through JNI and exposed through the BaseTimerInfo
 * interface. Reads work on the local mTimers array. timerSet and timerDel pass changes to native
 * code with the device handle and map the native result through KitRs.clibRsMap. New timers come
 * from generateTimer, which builds only types that isSupportType accepts.
 */
package com.galmevo.mcbwuneng.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClibMcbWnTimerInfo extends BaseTimerInfo {
    public ClibMcbWnTimer[] mTimers;

    /**
     * The first three names are inherited fields; mTimers comes last.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mTimers",
        };
    }

    @Override
    public ClibMcbWnTimerInfo clone() throws CloneNotSupportedException {
        // Deep copy: the array and each timer in it are cloned, so edits to a copy's timers leave
        // the original untouched.
        ClibMcbWnTimerInfo copy = (ClibMcbWnTimerInfo) super.clone();
        if (null != mTimers) {
            copy.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                copy.mTimers[i] = mTimers[i].clone();
            }
        }
        return copy;
    }

    @Override
    public List<ClibMcbWnTimer> getTimers() {
        // Returns a new list on each call, empty when mTimers is null or empty. Adding or removing
        // entries leaves mTimers unchanged, but the timer objects themselves are shared.
        List<ClibMcbWnTimer> timers = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            Collections.addAll(timers, mTimers);
        }
        return timers;
    }

    @Override
    public ClibTimer getTimer(short id) {
        // Linear search by id: the first match wins if ids repeat, and null means no timer has
        // that id.
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            for (ClibMcbWnTimer timer : mTimers) {
                if (timer.mId == id) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isSupportPeriod() {
        return true;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    @Override
    public ClibTimer generateTimer(short type) {
        // Returns null for unsupported types; otherwise setType sets the switch bits to channel 0,
        // on unless the type is 2.
        if (isSupportType(type)) {
            ClibMcbWnTimer result = new ClibMcbWnTimer();
            result.setType(type);
            return result;
        }

        return null;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        // The timer is sent under the JNI name of ClibMcbWnTimer, whatever ClibTimer subclass is
        // passed in.
        int ret = jniMcbTimerSet(getDevHandle(), JniUtil.toJniClassName(ClibMcbWnTimer.class),
                timer);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int timerDel(short timerId) {
        // Deletes by id on the native side only; the local mTimers array is not changed here.
        int ret = jniMcbTimerDel(getDevHandle(), timerId);
        return KitRs.clibRsMap(ret);
    }
}
