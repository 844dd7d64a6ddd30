/*
 * Manages the timer list of one light device and routes timer commands to native code. It creates
 * timers pre-filled with the device's current light state, and hands out existing timers with the
 * warm/cold-white flag refreshed. Set and delete go through either the generic WiFi timer calls or
 * the light's own calls, depending on devCommTimer. Both flags must be set by the owner before
 * timers are created or sent, since they start false.
 */
package com.galmevo.ledelight.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

public class LedeLightTimerInfo extends BaseTimerInfo {
    public ClibLedeLightTimer[] mTimers;

    /** 是否走通用定时器指令，默认false */
    private boolean devCommTimer = false;

    /** 设备是否支持冷暖白 */
    private boolean devSupportWc = false;

    @Override
    protected boolean isSupportType(short type) {
        // Only types 1, 2 and 5 are accepted; generateTimer returns null for anything else.
        return type == 1
                || type == 5
                || type == 2;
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
    public ClibLedeLightTimer generateTimer(short type) {
        if (isSupportType(type)) {
            ClibLedeLightTimer timer = new ClibLedeLightTimer();
            // setType runs first and creates a default stat. setTimerStat then replaces it with
            // the device's current state when one is available.
            timer.setType(type);
            timer.setSupportWc(devSupportWc);
            // 为新定时填充当前灯的参数状态
            BaseDev dev = UiShareData.sApiFactory.getDev(getDevHandle());
            if (dev instanceof LedeLightDev) {
                ClibLedeLight ledeLight = ((LedeLightDev) dev).getLedeLight();
                if (null != ledeLight && null != ledeLight.getStat()) {
                    timer.setTimerStat(ledeLight.getStat());
                }
            }

            return timer;
        } else {
            return null;
        }
    }
    @Override
    public ClibLedeLightTimer getTimer(short timerId) {
        ClibLedeLightTimer timer = null;
        if (mTimers != null) {
            for (ClibLedeLightTimer t : mTimers) {
                // Returns the first timer whose mId matches, or null when there is none or the
                // array is null.
                if (t.mId == timerId) {
                    timer = t;
                    break;
                }
            }

        }
        if (null != timer) {
            // The flag is re-stamped on every lookup, so timers filled by native code pick up the
            // current device setting.
            timer.setSupportWc(devSupportWc);
        }
        return timer;
    }
    @Override
    public List<ClibLedeLightTimer> getTimers() {
        // A new list on each call, but it holds the same timer objects as mTimers, so edits to
        // them affect this info.
        List<ClibLedeLightTimer> timers = new ArrayList<ClibLedeLightTimer>();
        if (mTimers != null) {
            for (ClibLedeLightTimer t : mTimers) {
                t.setSupportWc(devSupportWc);
                timers.add(t);
            }

        }
        return timers;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibLedeLightTimer)) {
            // Returns -2 directly, without passing it through clibRsMap, when the timer is not a
            // light timer.
            return -2;
        }
        ClibLedeLightTimer ledeTimer = (ClibLedeLightTimer)timer;
        // Runs first on both paths, so brightness is clamped or the mode id refreshed before the
        // timer is sent.
        ledeTimer.checkTimerStatLight(getDevHandle());
        int rs;
        String className = JniUtil.toJniClassName(ledeTimer.getClass().getName());
        if (devCommTimer) {
            if (ledeTimer.isOpen()) {
                // On the generic path, an "on" timer is switched to type 5 before sending. Off
                // timers keep their type.
                ledeTimer.modifyType((short) 5);
            }
            rs = BaseTimerInfo.jniWifiTimerSetV2(getDevHandle(), className, ledeTimer);
        } else {
            // Only the light-specific path adjusts the white action. The generic path sends the
            // stat unchanged.
            ledeTimer.compatWcMode();
            rs = LedeLightDev.jniTimerSet(getDevHandle(), className, ledeTimer);
        }
        // The raw native code is mapped to the kit's result codes before returning.
        return KitRs.clibRsMap(rs);
    }
    @Override
    public int timerDel(short id) {
        int rs;
        if (devCommTimer) {
            // Picks the same route as timerSet, so a timer is deleted through the path that
            // created it.
            rs = BaseTimerInfo.jniWifiTimerDelV2(getDevHandle(), id);
        } else {
            rs = LedeLightDev.jniTimerDel(getDevHandle(), id);
        }
        return  KitRs.clibRsMap(rs);
    }

    public static String[] memberSequence() {
        return new String[] { "mMaxCount", "mValid", "mExecTimePoint",
                "mTimers", };
    }

    /** 设置是否走通用定时器指令 */
    public void setDevCommTimer(boolean devCommTimer) {
        this.devCommTimer = devCommTimer;
    }

    /** 设置设备是否支持冷暖白 */
    public void setDevSupportWc(boolean devSupportWc) {
        this.devSupportWc = devSupportWc;
    }

    @Override
    public LedeLightTimerInfo clone() throws CloneNotSupportedException {
        LedeLightTimerInfo timerInfo = (LedeLightTimerInfo) super.clone();
        if (mTimers != null) {
            // Copies the array and then each timer, so the clone shares no timer objects with the
            // original. Every element must be non-null here.
            timerInfo.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                timerInfo.mTimers[i] = mTimers[i].clone();
            }
        }
        return timerInfo;
    }
}
