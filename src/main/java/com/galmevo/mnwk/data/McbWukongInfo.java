/*
 * Device info for a mini wukong slave. It extends the slave base with normal, work, calibration,
 * shortcut power and timer state. It reports itself as a temperature control appliance, whose on
 * state requires being online with the work state on. createDevInterface delegates to a
 * replaceable static generator that picks the slave class from the digest's ext type. clone copies
 * each present nested object, so the copy shares no mutable state with the source.
 */
package com.galmevo.mnwk.data;

import android.support.annotation.NonNull;

import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mnwk.dev.McbGlWukongSlave;
import com.galmevo.mnwk.dev.McbWukongDevType;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbWukongInfo extends McbSlaveInfo {

    public ClibMcbWkNormalStat mMcbWkNormalStat;
    public ClibMcbWkWorkStat mMcbWkWorkStat;
    public ClibMcbWkAdjust mMcbWkAdjust;
    public boolean mIsSupportShortcutPower;
    public ClibShortcutPower mShortcutPower;        // 快捷能耗设置信息
    public ClibMcbWkTimerInfo mTimerInfo;

    public static String[] memberSequence() {
        // The inherited names mDigest and mCommonInfo come first, then this class's fields in
        // declaration order.
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mMcbWkNormalStat",
                "mMcbWkWorkStat",
                "mMcbWkAdjust",
                "mIsSupportShortcutPower",
                "mShortcutPower",
                "mTimerInfo",
        };
    }

    @Override
    @NonNull
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData devData) {
        // An unbound device returns without writing, leaving devData as it was.
        if (isUnbindStat()) {
            return;
        }
        // Offline, or a null work state, reports off even if the last known state was on.
        boolean isOn = isOnline() && mMcbWkWorkStat != null && mMcbWkWorkStat.getOnoff();
        devData.setData(isOn);
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            McbWukongInfo mcbWukongInfo = (McbWukongInfo) devInfo;
            // The GL ext type gets McbGlWukongSlave. Every other value, including
            // ETYPE_MCB_MINI_WK, gets McbWukongSlave.
            switch (mcbWukongInfo.getDigest().getExttype()) {
                case McbWukongDevType.ETYPE_MCB_MINI_WK_GL: {
                    return new McbGlWukongSlave(mcbWukongInfo);
                }
                case McbWukongDevType.ETYPE_MCB_MINI_WK: {
                    return new McbWukongSlave(mcbWukongInfo);
                }
                default: {
                    return new McbWukongSlave(mcbWukongInfo);
                }
            }
        }
    };

    /**
     * Replaces the generator for every McbWukongInfo instance. Passing null makes later
     * createDevInterface calls throw NullPointerException.
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    @Override
    public McbWukongInfo clone(){
        try {
            // Null nested fields stay null in the copy, and each non-null one is cloned
            // separately.
            McbWukongInfo devInfo = (McbWukongInfo) super.clone();
            if (mMcbWkNormalStat != null) {
                devInfo.mMcbWkNormalStat = mMcbWkNormalStat.clone();
            }
            if (mMcbWkWorkStat != null) {
                devInfo.mMcbWkWorkStat = mMcbWkWorkStat.clone();
            }
            if (mMcbWkAdjust != null) {
                devInfo.mMcbWkAdjust = mMcbWkAdjust.clone();
            }
            if (mShortcutPower != null) {
                devInfo.mShortcutPower = mShortcutPower.clone();
            }
            if (mTimerInfo != null) {
                devInfo.mTimerInfo = mTimerInfo.clone();
            }
            return devInfo;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only when a clone throws CloneNotSupportedException, after printing the stack
        // trace.
        return null;
    }
}
