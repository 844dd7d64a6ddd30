/*
 * Holds the device's on/off timers and sends timer changes to native code. timerSet and timerDel
 * pass the device handle to native calls and map their status through KitRs.clibRsMap, while the
 * other methods only read or copy mTimers locally.
 */
package com.galmevo.mcbwnf1pdx.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClibWnF1PdxTimerInfo extends BaseTimerInfo {

    /** 定时器数组 */
    public ClibOnoffTimer[] mTimers;

    /**
     * Gives field names in a fixed order, and three of them are not declared in this class.
     */
    public static String[] memberSequence() {
        String seq[] = new String[]{
                "mMaxCount", "mValid", "mExecTimePoint", "mTimers"
        };
        return seq;
    }

    @Override
    public ClibWnF1PdxTimerInfo clone() throws CloneNotSupportedException{
        ClibWnF1PdxTimerInfo mcbTimerInfo = (ClibWnF1PdxTimerInfo) super.clone();
        if (mTimers != null) {
            // Cloning the array copies only references, so each element is cloned as well, and a
            // null element throws NullPointerException.
            mcbTimerInfo.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                mcbTimerInfo.mTimers[i] = mTimers[i].clone();
            }
        }
        return mcbTimerInfo;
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
    public ClibOnoffTimer generateTimer(short type) {
        // Unsupported types give null, so callers must check the result.
        if(isSupportType(type)) {
            ClibOnoffTimer timer = new ClibOnoffTimer();
            timer.setType(type);
            return timer;
        }
        return null;
    }

    @Override
    public ClibOnoffTimer getTimer(short id) {
        if(mTimers != null) {
            for (ClibOnoffTimer timer: mTimers) {
                if(timer.mId == id) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public List<ClibOnoffTimer> getTimers() {
        // Returns a new list, so changes to it do not alter mTimers.
        List<ClibOnoffTimer> list = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            Collections.addAll(list, mTimers);
        }
        return list;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if(!(timer instanceof ClibOnoffTimer)) {
            // A timer that is not an on/off timer returns -15 directly, with no native call and no
            // clibRsMap mapping.
            return -15;
        }
        ClibOnoffTimer timerTemp = (ClibOnoffTimer) timer;
        // The JNI name comes from the runtime class, so a subclass of ClibOnoffTimer sends its own
        // name.
        String jniName = JniUtil.toJniClassName(timerTemp.getClass().getName());
        return KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(), jniName, timerTemp));
    }

    @Override
    public int timerDel(short id) {
        return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), id));
    }
}
