/*
 * Timer list for the aircon device. It exposes the mTimers array as a list and through lookup by
 * id. It builds new timers only for the supported types 2, 4 and 5. Set and delete go to native
 * calls on getDevHandle, with their results mapped through KitRs.clibRsMap. convertTimerType maps
 * list type codes to these device types.
 */
package com.galmevo.lkaircon.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LkAirconTimerInfo extends BaseTimerInfo {
    public static String[] memberSequence() {
        return new String[] {
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mTimers",
        };
    }

    public ClibLkAirconTimer[] mTimers;

    @Override
    public LkAirconTimerInfo clone() throws CloneNotSupportedException {
        LkAirconTimerInfo info = (LkAirconTimerInfo) super.clone();
        if(null != mTimers) {
            // Copies the array first and then replaces each slot with a clone of its element. A
            // null element would throw NullPointerException here.
            info.mTimers = mTimers.clone();
            for(int i = 0; i < mTimers.length; i++) {
                info.mTimers[i] = mTimers[i].clone();
            }
        }
        return info;
    }

    @Override
    protected boolean isSupportType(short type) {
        switch (type) {
            case 2:
            case 4:
            case 5:
                return true;
            default:
                return false;
        }
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        ArrayList<ClibTimer> timers = new ArrayList<>();
        if (null != mTimers) {
            // A new list is built on each call, so changing the list does not change mTimers,
            // although the timer objects themselves are shared.
            Collections.addAll(timers, mTimers);
        }
        return timers;
    }

    @Override
    public ClibTimer generateTimer(short type) {
        if (isSupportType(type)) {
            ClibLkAirconTimer timer = new ClibLkAirconTimer();
            // setType also sets the duration (60 for type 4, otherwise 0). The default temperature
            // of 20 is then stored as 200.
            timer.setType(type);

            timer.setTemp(20);
            return timer;
        }
        return null;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibLkAirconTimer)) {
            // This error code is returned as is, without passing through clibRsMap.
            return -15;
        }

        ClibLkAirconTimer lkTimer = (ClibLkAirconTimer) timer;
        String timerClz = JniUtil.toJniClassName(lkTimer.getClass());
        return KitRs.clibRsMap(jniWifiTimerSetV2(getDevHandle(), timerClz, lkTimer));
    }

    @Override
    public ClibTimer getTimer(short timerId) {
        if (null == mTimers) {
            return null;
        }
        // Returns the first timer with a matching id. A duplicate id later in the array is never
        // reached.
        for (ClibLkAirconTimer timer : mTimers) {
            if (timer.mId == timerId) {
                return timer;
            }
        }
        return null;
    }

    @Override
    public int timerDel(short timerId) {
        return KitRs.clibRsMap(jniWifiTimerDelV2(getDevHandle(), timerId));
    }

    @Override
    public boolean isSupportPeriod() {
        return true;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    /**
     * 将列表中的定时类型转换为设备定时类型，不支持的返回0
     */
    @Override
    public short convertTimerType(int type) {
        // Example: list type 1 becomes device type 5, and types 2 and 3 both become 4. Any other
        // type gives 0, which isSupportType rejects.
        switch (type) {
            case 1:
                return 5;
            case 2:
            case 3:
                return 4;
            default:
                return 0;
        }
    }
}
