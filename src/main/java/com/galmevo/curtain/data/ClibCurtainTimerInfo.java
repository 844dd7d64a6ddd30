/*
 * Holds a curtain device's timer list and sends timer edits and deletions to native code. The
 * native call is chosen by the kind of device handle: WiFi or Macbee slave. Timers are found by id
 * in mTimers. getTimers and clone copy the array so callers and copies are kept apart from it. The
 * timer kind supports neither advance nor period timers, and maxTimerNum falls back to a fixed
 * limit when the base class gives no positive count.
 */
package com.galmevo.curtain.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 窗帘定时信息
 *
 */
public class ClibCurtainTimerInfo extends BaseTimerInfo {
    /**
     * Fallback limit returned by maxTimerNum when the base class reports zero or a negative count.
     */
    private static final int DEF_MAX_TIMER = 5;

    public ClibCurtainTimer[] mTimers;

    public static String[] memberSequence() {
        // Field names in a fixed order; only mTimers is declared in this class, the other names
        // are not.
        return new String[]{"mMaxCount", "mValid", "mExecTimePoint", "mTimers"};
    }

    @Override
    public ClibCurtainTimerInfo clone() throws CloneNotSupportedException {
        ClibCurtainTimerInfo info = (ClibCurtainTimerInfo) super.clone();
        if (mTimers == null) {
            return info;
        }

        // The array is copied and each element cloned, so the copy shares no timer objects with
        // the original; every element must be non-null here.
        info.mTimers = mTimers.clone();
        for (int i = 0; i < mTimers.length; i++) {
            info.mTimers[i] = mTimers[i].clone();
        }
        return info;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    @Override
    public boolean isSupportPeriod() {
        return false;
    }

    @Override
    public ClibTimer generateTimer(short type) {
        // Returns null for a type the base class rejects; otherwise a new timer with only its type
        // set, not yet sent to the device.
        if (!isSupportType(type)) {
            return null;
        }
        ClibCurtainTimer curtainTimer = new ClibCurtainTimer();
        curtainTimer.setType(type);
        return curtainTimer;
    }

    @Override
    public ClibTimer getTimer(short id) {
        if (SysUtils.Arrays.isEmpty(mTimers)) {
            return null;
        }
        // Linear search on mId; if ids repeat the first match wins, and null means no match or a
        // null or empty array.
        for (ClibCurtainTimer timer : mTimers) {
            if (timer.mId == id) {
                return timer;
            }
        }
        return null;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        // Always a new list, empty when mTimers is null or empty, so callers never get null and
        // adding to or removing from it leaves mTimers unchanged.
        List<ClibCurtainTimer> timers = new ArrayList<ClibCurtainTimer>();
        if (SysUtils.Arrays.isEmpty(mTimers)) {
            return timers;
        }
        for (ClibCurtainTimer timer : mTimers) {
            timers.add(timer);
        }
        return timers;
    }

    @Override
    public int timerDel(short timerId) {
        int rs;
        // WiFi handles are tested before Macbee slave handles; any other handle returns -2 without
        // a native call, while native results go through KitRs.clibRsMap.
        if (BsLogicUtils.Business.isWiFiDevHandle(getDevHandle())) {
        	rs = jniWifiTimerDelV2(getDevHandle(), timerId);
        } else if (BsLogicUtils.Business.isMacbeeSlaveHandle(getDevHandle())) {
            rs = jniMcbTimerDel(getDevHandle(), timerId);
        } else {
            return -2;
        }
        return KitRs.clibRsMap(rs);
    }

    @Override
    public int timerSet(ClibTimer timer) {
        int rs;
        if (BsLogicUtils.Business.isWiFiDevHandle(getDevHandle())) {
        	// The native side gets the JNI class name of ClibCurtainTimer together with the timer
        	// object.
        	rs = jniWifiTimerSetV2(getDevHandle(), JniUtil.toJniClassName(ClibCurtainTimer.class),
					timer);
        } else if (BsLogicUtils.Business.isMacbeeSlaveHandle(getDevHandle())) {
            rs = jniMcbTimerSet(getDevHandle(), JniUtil.toJniClassName(ClibCurtainTimer.class),
					timer);
        } else {
            return -2;
        }
        return KitRs.clibRsMap(rs);
    }

    @Override
    public int maxTimerNum() {
        int maxNum = super.maxTimerNum();
        // Example: a base value of 0 or -1 gives 5, a base value of 8 gives 8.
        return maxNum <= 0 ? DEF_MAX_TIMER : maxNum;
    }
}
