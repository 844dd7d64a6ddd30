/*
 * A plug's timer list that passes timer changes to native functions on WunengDev, using this
 * object's device handle, and converts native result codes with KitRs.clibRsMap. timerSet accepts
 * only ClibOnoffTimer instances, and isSupportPeriod always returns true.
 */
package com.galmevo.wuneng.data;

import com.galmevo.timer.data.ClibOnOffTimerInfo;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wuneng.dev.WunengDev;

public class ClibWunengTimerInfo extends ClibOnOffTimerInfo {

    @Override
    public ClibWunengTimerInfo clone() throws CloneNotSupportedException {
        return (ClibWunengTimerInfo) super.clone();
    }

    public static String[] memberSequence() {
        return new String[] {
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mTimers"
        };
    }

    @Override
    public int timerDel(short id) {
        // The native delete result is converted to the kit's result code.
        return KitRs.clibRsMap(WunengDev.jniTimerDel(getDevHandle(), id));
    }

    @Override
    public int timerSet(ClibTimer timer) {
        ClibOnoffTimer ctSet = null;
        String timerType = null;

        //如果不是ClibOnoffTimer的子类，无效
        if(!(timer instanceof ClibOnoffTimer)) {
            return -15;
        }

        ctSet = (ClibOnoffTimer) timer;
        // The native call receives the concrete timer's class name in JNI form together with the
        // timer object.
        timerType = JniUtil.toJniClassName(ctSet.getClass().getName());
        return KitRs.clibRsMap(WunengDev.jniTimerSet(getDevHandle(), timerType, ctSet));
    }

    @Override
    public boolean isSupportPeriod() {
        return true;
    }
}
