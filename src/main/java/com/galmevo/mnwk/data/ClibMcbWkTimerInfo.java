/*
 * Adapts the device's timer array to the base timer API. It lists and finds timers, creates new
 * ones seeded from the device's current work state, limits types to 2, 4 and 5, and sends sets and
 * deletes to native code for the device handle. The result codes of those native calls go through
 * KitRs.clibRsMap. clone copies the timer array deeply, so edits to a clone do not reach the
 * source.
 */
package com.galmevo.mnwk.data;

import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

public class ClibMcbWkTimerInfo extends BaseTimerInfo {
    private static final int DEF_MAX_TIMER = 16;

    public ClibMcbWkTimer[] mTimers;
    
    @Override
    public List<? extends ClibTimer> getTimers() {
        // Builds a new list on each call, empty when mTimers is null. It holds the same timer
        // objects, not copies.
        List<ClibMcbWkTimer> timers = new ArrayList<>();
        if (mTimers == null) {
            return timers;
        }

        for (ClibMcbWkTimer timer : mTimers) {
            timers.add(timer);
        }

        return timers;
    }
    
    @Override
    public ClibTimer getTimer(short id) {
        if (mTimers == null) {
            return null;
        }

        // A linear scan that returns the first timer with a matching id, or null. It assumes no
        // array entry is null.
        for (ClibMcbWkTimer t : mTimers) {
            if (t.getId() == id) {
                return t;
            }
        }

        return null;
    }
    
    @Override
    public ClibTimer generateTimer(short type) {
        // An unsupported type returns null before any device lookup.
        if (!isSupportType(type)) {
            return null;
        }

        ClibMcbWkTimer timer = new ClibMcbWkTimer();
        timer.setType(type);

        // 新定时器沿用设备当前的模式和温度
        McbWukongSlave dev = McbWukongSlave.getMcbWukongSlave(getDevHandle());
        // When the device or its work state is missing, the timer keeps mode and temperature at 0.
        if (dev == null || dev.getWorkStat() == null) {
            return timer;
        }

        ClibMcbWkWorkStat wkWorkStat = dev.getWorkStat();
        if (wkWorkStat != null) {
            timer.setMode(wkWorkStat.getMode());
            timer.setTemp(wkWorkStat.getTemp());
        }

        return timer;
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
        // Only these three types are accepted by generateTimer.
        return type == 2
                || type == 5
                || type == 4;
    }

    @Override
    public short convertTimerType(int timerType) {
        // The fallback of 0 is rejected by isSupportType. For example, 1 maps to 5, 2 and 3 both
        // map to 4, and 7 maps to 0.
        short result = 0;
        switch (timerType) {
            case 1:
                result = 5;
                break;
            case 2:
            case 3:
                result = 4;
                break;
        }

        return result;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibMcbWkTimer)) {
            // Any other timer subclass gets -2 without a native call.
            return -2;
        } else {
            int rs = KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(),
                    JniUtil.toJniClassName(timer.getClass()), timer));
            return rs;
        }
    }
    
    @Override
    public int timerDel(short timerId) {
        return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), timerId));
    }
    
    @Override
    public int maxTimerNum() {
        int max = super.maxTimerNum();
        // A base value of 0 or below falls back to 16. For example, -1 gives 16 and 8 gives 8.
        return max <= 0 ? DEF_MAX_TIMER : max;
    }

    public static String[] memberSequence() {
        return new String[]{
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mTimers",
        };
    }
    
    @Override
    public ClibMcbWkTimerInfo clone() throws CloneNotSupportedException {
        ClibMcbWkTimerInfo obj = (ClibMcbWkTimerInfo) super.clone();
        if (mTimers != null) {
            // Each timer is cloned into a new array. This assumes no entry is null.
            obj.mTimers = new ClibMcbWkTimer[mTimers.length];
            for (int i = 0; i < mTimers.length; ++i) {
                obj.mTimers[i] = mTimers[i].clone();
            }
        }
        return obj;
    }
}
