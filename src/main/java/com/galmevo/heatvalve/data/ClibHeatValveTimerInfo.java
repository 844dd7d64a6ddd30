/*
 * Timer rule set for a heat valve: it keeps the device's timers in mTimers and sends deletions and
 * settings through the static JNI calls inherited from BaseTimerInfo, passing the device handle
 * and mapping each result with KitRs.clibRsMap. generateTimer builds disabled timers for types 1,
 * 3, 4 and 6, storing type 4 as type 6. getTimers hides type 6 entries and maxTimerNum holds back
 * one slot from callers. clone copies the array and each timer, so a copy can be edited apart from
 * the original.
 */
package com.galmevo.heatvalve.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 温控阀的定时规则信息
 */
public class ClibHeatValveTimerInfo extends BaseTimerInfo {
    public ClibHeatValveTimer[] mTimers;

    public static String[] memberSequence() {
        return new String[] {
                "mMaxCount", "mValid", "mExecTimePoint", "mTimers"
        };
    }

    @Override
    public ClibHeatValveTimerInfo clone() throws CloneNotSupportedException {
        ClibHeatValveTimerInfo obj = (ClibHeatValveTimerInfo) super.clone();
        if (mTimers != null) {
            obj.mTimers = mTimers.clone();
            // Each element is cloned too, so mTimers must hold no null entries; a null one would
            // throw NullPointerException here.
            for (int i = 0; i < mTimers.length; i++) {
                obj.mTimers[i] = mTimers[i].clone();
            }
        }
        return obj;
    }

    @Override
    public ClibTimer generateTimer(short type) {
        if (!isSupportType(type)) {
            // Types other than 1, 3, 4 and 6 yield null instead of a timer.
            return null;
        }

        ClibHeatValveTimer timer = new ClibHeatValveTimer();
        // 类型4的定时以类型6下发
        timer.setType(type == 4 ? (short) 6 : type);
        // New timers start disabled; for example generateTimer(4) returns a disabled timer of type
        // 6, which getTimers then leaves out.
        timer.setEnable(false);
        return timer;
    }

    /**
     * 是否支持该定时规则
     */
    @Override
    protected boolean isSupportType(short type) {
        return type == 6
                || type == 1
                || type == 3
                || type == 4;
    }

    /**
     * 是否支持单次的倒计时提前关机定时
     */
    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    /**
     * 是否支持循环
     */
    @Override
    public boolean isSupportPeriod() {
        return true;
    }

    /**
     * 返回定时个数，为除去轮询定时后的最大个数。
     */
    @Override
    public int maxTimerNum() {
        int num = super.maxTimerNum();
        // Only a positive count loses the reserved slot: a base of 8 gives 7, while 0 stays 0
        // rather than becoming -1.
        if (num > 0) {
            num -= 1;
        }
        return num;
    }

    /**
     * 根据ID删除定时
     * @param id 定时id
     * @return 0 删除成功<br/>
     *         <0 error code
     */
    @Override
    public int timerDel(short id) {
        int rs = BaseTimerInfo.jniMcbTimerDel(getDevHandle(), id);
        return KitRs.clibRsMap(rs);
    }

    /**
     * 添加或修改定时
     *
     * @param timer 待设置定时
     */
    @Override
    public int timerSet(ClibTimer timer) {
        // The JNI call is given the class name of ClibHeatValveTimer along with the timer object.
        int rs = BaseTimerInfo.jniMcbTimerSet(getDevHandle(),
                JniUtil.toJniClassName(ClibHeatValveTimer.class), timer);
        return KitRs.clibRsMap(rs);
    }

    /**
     * 根据定时ID获取定时
     *
     * @param id 定时id
     * @return 定时信息
     */
    @Override
    public ClibTimer getTimer(short id) {
        if (SysUtils.Arrays.isEmpty(mTimers)) {
            return null;
        }

        // Returns the first timer whose mId matches, and it is the stored instance itself rather
        // than a copy, so changes to it alter mTimers.
        for (ClibHeatValveTimer timer : mTimers) {
            if (timer.mId == id) {
                return timer;
            }
        }
        return null;
    }

    /**
     * 获取定时
     *
     * @return 除开轮询定时之外的定时数组
     */
    @Override
    public List<? extends ClibTimer> getTimers() {
        // A new list is built on each call; an empty array gives an empty list, never null.
        List<ClibHeatValveTimer> timers = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            for (ClibHeatValveTimer timer : mTimers) {
                if (timer.getType() != 6) {
                    timers.add(timer);
                }
            }
        }
        return timers;
    }
}
