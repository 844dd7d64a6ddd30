/*
 * Timer list for one air conditioner, with lookup, native set and delete calls, and creation of
 * new timers. Only timer types 2, 4 and 5 are accepted. generateTimer builds a timer, stamps the
 * time through setType and copies the device's current temperature. timerSet derives the on/off
 * mode from the type before passing the timer to native code, and native results are mapped
 * through KitRs.clibRsMap.
 */
package com.galmevo.lhaircon.data;

import com.galmevo.lhaircon.dev.McbLHAirconSlave;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClibLHAirconTimerInfo extends BaseTimerInfo {

    /** 定时列表 */
    public ClibLHAirconTimer[] mTimers;


    /**
     * 成员顺序, 按数据结构顺序
     * @return 成员顺序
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
    protected boolean isSupportType(short type) {
        if (type != 2 && type != 5 && type != 4) {
            return false;
        }
        return true;
    }

    @Override
    public short convertTimerType(int kitDevTimerType) {
        short clibTimerType;
        // Maps kit timer types to this device's types: 1 becomes 5, 2 becomes 4, and any other
        // value becomes 0, which isSupportType rejects.
        switch (kitDevTimerType) {
            case 1:
                clibTimerType = 5;
                break;
            case 2:
                clibTimerType = 4;
                break;
            default:
                clibTimerType = 0;
        }
        return clibTimerType;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        // Returns a new list, so a null array gives an empty list and changes to the list do not
        // touch mTimers.
        List<ClibLHAirconTimer> timers = new ArrayList<>();
        if (mTimers != null) {
            Collections.addAll(timers, mTimers);
        }
        return timers;
    }

    @Override
    public ClibTimer getTimer(short id) {
        if (mTimers != null) {
            for (ClibLHAirconTimer timer : mTimers) {
                if (timer.mId == id) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public int timerDel(short id) {
        return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), id));
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibLHAirconTimer)) {
            // Any other timer class is refused with -15 before reaching native code.
            return -15;
        }

        ClibLHAirconTimer lhTimer = (ClibLHAirconTimer) timer;
        // Type 2 gives TYPE_MODE_OFF; any other type gives TYPE_MODE_ON, overwriting whatever mode
        // the caller set.
        lhTimer.setMode(lhTimer.getType() == 2 ? ClibLHAirconTimer.TYPE_MODE_OFF : ClibLHAirconTimer.TYPE_MODE_ON);

        String memberSequence = JniUtil.toJniClassName(lhTimer.getClass());
        return KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(), memberSequence, lhTimer));
    }

    @Override
    public ClibTimer generateTimer(short type) {

        if (isSupportType(type)) {
            ClibLHAirconTimer timer = new ClibLHAirconTimer();
            // 先设置类型, 其他内容在设置类型时完成
            timer.setType(type);

            McbLHAirconSlave dev = McbLHAirconSlave.getMcbLHAirconSlave(getDevHandle());
            // Without a matching device the timer keeps its default temperature of 0.
            if (dev != null) {
                timer.setTemp(dev.getTemp());
            }
            return timer;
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
    public ClibLHAirconTimerInfo clone() throws CloneNotSupportedException {
        ClibLHAirconTimerInfo copy = (ClibLHAirconTimerInfo)super.clone();
        if (mTimers != null) {
            // Copies the array and then clones each timer, so the copy shares no timer objects
            // with the original.
            copy.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; ++i) {
                copy.mTimers[i] = copy.mTimers[i].clone();
            }
        }
        return copy;
    }
}
