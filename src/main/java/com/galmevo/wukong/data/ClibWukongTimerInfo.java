/*
 * Describes a timer table for this device family and the rules for building and sending its
 * timers. When the state-timer flag is set, generic timer types are mapped to type 5 or 4, and
 * only those two types can be generated or sent. Otherwise each decision falls back to the base
 * timer info. New timers start from the device's current work state when one is available. Deletes
 * and updates go to native calls keyed by the device handle, and their raw results are mapped
 * through KitRs.
 */
package com.galmevo.wukong.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukong.dev.WukongDev;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClibWukongTimerInfo extends BaseTimerInfo {
    /**
     * 悟空默认最大16个定时器
     */
    private static final int DEF_MAX_TIMER = 16;

    /**
     * Chooses between the state-timer rules and the base rules in convertTimerType, isSupportType
     * and timerSet.
     */
    public boolean mIsSupportStateTimer;

    /**
     * May be null, which getTimer and getTimers treat as an empty table. Every element must be
     * non-null, because clone and getTimer dereference each one.
     */
    public ClibWukongTimer[] mTimers;

    @Override
    public int maxTimerNum() {
        // For example, a base value of 0 gives 16, while a base value of 8 is kept as is.
        int maxTimerNum = super.maxTimerNum();
        return maxTimerNum > 0 ? maxTimerNum : DEF_MAX_TIMER;
    }

    @Override
    public ClibWukongTimerInfo clone() throws CloneNotSupportedException {
        // super.clone copies the array reference only, so the array and each timer are copied
        // below to keep the two objects independent.
        ClibWukongTimerInfo clibTimerInfo = (ClibWukongTimerInfo) super.clone();
        if (null != mTimers) {
            clibTimerInfo.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                clibTimerInfo.mTimers[i] = mTimers[i].clone();
            }
        }
        return clibTimerInfo;
    }

    @Override
    public short convertTimerType(int timerType) {
        // Any type not matched below stays 0.
        short destType = 0;
        if (mIsSupportStateTimer) {
            // 支持状态定时器时转换为状态定时器类型
            switch (timerType) {
                // With state timers on, type 1 becomes 5, types 2 and 3 become 4, and anything
                // else becomes 0.
                case 1:
                    destType = 5;
                    break;
                case 2:
                case 3:
                    destType = 4;
                    break;
                default:
                    break;
            }
            return destType;
        } else {
            return super.convertTimerType(timerType);
        }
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
    protected boolean isSupportType(short type) {
        // Type 5 is always accepted. Type 4 depends on isSupportPeriod, which is true in this
        // class, so both state types are accepted and every other type is rejected.
        if (mIsSupportStateTimer) {
            if (type == 5) {
                return true;
            }

            if (type == 4) {
                return isSupportPeriod();
            }
            return false;

        } else {
            return super.isSupportType(type);
        }
    }

    @Override
    public ClibWukongTimer generateTimer(short type) {
        // Returns null for an unsupported type, so callers must check the result.
        if (isSupportType(type)) {
            ClibWukongTimer timer = new ClibWukongTimer();
            timer.setType(type);
            WukongDev wukongDev = WukongDev.getWukongDev(getDevHandle());
            // Falls back to a default work state when no device is found for the handle or its
            // work state is not marked OK.
            ClibWukongWorkState workState = (wukongDev == null || !wukongDev.isWorkStateOk()
                    ? null : wukongDev.getWorkState());
            if (workState == null) {
                workState = new ClibWukongWorkState();
            }
            timer.setWorkState(workState);
            return timer;
        }
        return null;
    }

    @Override
    public ClibWukongTimer getTimer(short id) {
        if (mTimers != null) {
            // Linear scan that returns the first timer with a matching id, or null if none
            // matches.
            for (ClibWukongTimer timer : mTimers) {
                if (timer.mId == id) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public List<ClibWukongTimer> getTimers() {
        List<ClibWukongTimer> timers = new ArrayList<>();
        if (mTimers != null) {
            // Returns a new list each time, so adding to or removing from it does not change
            // mTimers.
            Collections.addAll(timers, mTimers);
        }
        return timers;
    }

    @Override
    public int timerDel(short id) {
        return KitRs.clibRsMap(jniWifiTimerDelV1(getDevHandle(), id));
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibWukongTimer)) {
            // This code is returned directly and is not passed through KitRs.clibRsMap like the
            // native results.
            return -2;
        }
        ClibWukongTimer wukongTimer = (ClibWukongTimer) timer;
        // Runs before the timer is handed to native code.
        wukongTimer.checkTimerData();
        String className = JniUtil.toJniClassName(wukongTimer.getClass().getName());
        // State-timer devices use the device-level advance timer call, and all others use the V1
        // Wi-Fi timer call.
        return KitRs.clibRsMap(mIsSupportStateTimer
                ? WukongDev.jniAdvanceTimerSet(getDevHandle(), className, wukongTimer)
                : jniWifiTimerSetV1(getDevHandle(), className, wukongTimer));
    }

    /**
     * Returns a new array of field names in a fixed order on each call.
     */
    public static String[] memberSequence() {
        return new String[]
                {
                        "mMaxCount",
                        "mValid",
                        "mExecTimePoint",
                        "mIsSupportStateTimer",
                        "mTimers",
                };
    }
}
