/*
 * Timer list for the KXM air conditioner. It keeps the device's timers in an array and builds new
 * timers prefilled from the current device status. Set and delete requests go to native calls
 * keyed by the device handle. Only timer types 2, 4 and 5 can be generated, and UI types 1 and 2
 * map to 5 and 4.
 */
package com.galmevo.kxmaircon.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KxmAirconTimerInfo extends BaseTimerInfo {
    public ClibKxmAirconTimer[] mTimers;

    public static String[] memberSequence() {
        return new String[] {"mMaxCount" , "mValid", "mExecTimePoint", "mTimers" };
    }

    @Override
    public KxmAirconTimerInfo clone() throws CloneNotSupportedException {
        KxmAirconTimerInfo clone = (KxmAirconTimerInfo) super.clone();

        if(mTimers != null) {
            // The array is cloned first, then each slot is replaced by its element's clone, so the
            // copy holds its own timer objects.
            clone.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                clone.mTimers[i] = mTimers[i].clone();
            }
        }
        return clone;
    }

    @Override
    public short convertTimerType(int uiType) {
        int type = 0;
        // Any UI type other than 1 or 2 yields 0, which isSupportType rejects, so generateTimer
        // returns null for it.
        switch (uiType) {
            case 1:
                // 打开
                type = 5;
                break;
            case 2:
                // 间隔,打开
                type = 4;
                break;
        }
        return (short) type;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        // Builds a fresh list on each call, empty when mTimers is null; the entries are the same
        // timer instances held in the array.
        List<ClibTimer> timers = new ArrayList<ClibTimer>();
        if (mTimers != null) {
            Collections.addAll(timers, mTimers);
        }
        return timers;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    @Override
    public boolean isSupportPeriod() {
        return true;
    }

    @Override
    public ClibTimer generateTimer(short clibTimerType) {
        if (isSupportType(clibTimerType)) {
            ClibKxmAirconTimer timer = new ClibKxmAirconTimer();
            // The type is set before mode and temperature because setType resets both to 0.
            timer.setType(clibTimerType);
            // 模式和温度取当前设备状态的模式和设定温度
            BaseDev baseDev = UiShareData.sApiFactory.getDev(getDevHandle());
            if (baseDev instanceof KxmAirconDev) {
                KxmAirconDev kxmAirconDev = (KxmAirconDev) baseDev;
                ClibKxmAirconStat stat = kxmAirconDev.getAirconStat();
                if(stat != null) {
                    timer.setMode(stat.getWorkMode());
                    // setTemp clamps the device's set temperature into 5..35, and setMode turns
                    // any mode outside 1..4 into cold.
                    timer.setTemp((short)stat.getSetTemp());
                }
            }
            return timer;
        }
        return null;
    }

    @Override
    protected boolean isSupportType(short clibTimerType) {
        return clibTimerType == 2
                || clibTimerType == 5
                || clibTimerType == 4;
    }

    @Override
    public ClibTimer getTimer(short timerId) {
        if (mTimers != null) {
            // Linear search that returns the first timer with a matching id, or null when none
            // matches or the array is null.
            for (ClibKxmAirconTimer t : mTimers) {
                if (t.mId == timerId) {
                    return t;
                }
            }
        }
        return null;
    }

    @Override
    public int timerDel(short timerId) {
        int ret = jniWifiTimerDelV2(getDevHandle(), timerId);
        return KitRs.clibRsMap(ret);
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibKxmAirconTimer)) {
            // Rejects any other timer class, null included, before the native call is made.
            return -15;
        }
        ClibKxmAirconTimer airTimer = (ClibKxmAirconTimer) timer;
        String jniClassName = JniUtil.toJniClassName(airTimer.getClass());
        int ret = jniWifiTimerSetV2(getDevHandle(), jniClassName, airTimer);
        return KitRs.clibRsMap(ret);
    }

}
