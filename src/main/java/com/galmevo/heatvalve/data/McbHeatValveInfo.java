/*
 * Slave device state for a heat valve: valve readings, period settings, timers and shortcut power
 * data, all held in public fields. clone deep-copies each of these. createDevInterface hands the
 * object to a replaceable static generator, which by default wraps it in McbHeatValveSlave. The
 * appliance type is fixed, while the working flag and the low battery warning are derived from
 * mHeatValve.
 */
package com.galmevo.heatvalve.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbHeatValveInfo  extends McbSlaveInfo {
    /**温控阀信息*/
    public ClibMcbHeatValve     mHeatValve;
    /**时令*/
    public ClibHeatValvePeriod[]     mPeriods;
    /**定时信息*/
    public ClibHeatValveTimerInfo mTimerInfo;
    /**设备是否支持快捷开关功能 true支持 false不支持*/
    public boolean mIsSupportShortcutPower;
    /**快捷开关定时信息*/
    public ClibShortcutPower mShortcutPower;

    /**
     * Shared by all instances; the default builds a McbHeatValveSlave around the info passed in,
     * which must be a McbHeatValveInfo or the cast fails.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new McbHeatValveSlave((McbHeatValveInfo) info);
        }
    };

    /**
     * Replaces the generator for every later createDevInterface call on any instance; passing null
     * makes those calls throw NullPointerException.
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        McbHeatValveInfo.sDevGenerator = devGenerator;
    }

    /**
     * These names are plain strings the compiler does not check, so they must match the declared
     * field names, including the inherited mDigest and mCommonInfo.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest", "mCommonInfo", "mHeatValve", "mPeriods", "mTimerInfo", "mIsSupportShortcutPower", "mShortcutPower"
        };
    }

    @Override
    public McbHeatValveInfo clone() {
        McbHeatValveInfo devInfo = (McbHeatValveInfo) super.clone();
        try {
            devInfo.mHeatValve = mHeatValve == null ? null : mHeatValve.clone();
            devInfo.mShortcutPower = mShortcutPower == null ? null : mShortcutPower.clone();
            devInfo.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
            if (mPeriods != null) {
                devInfo.mPeriods = mPeriods.clone();
                for (int i = 0; i < mPeriods.length; i++) {
                    devInfo.mPeriods[i] = mPeriods[i].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            // The exception is only printed: the copy is still returned, and fields not yet
            // replaced keep whatever super.clone() left in them.
            e.printStackTrace();
        }
        return devInfo;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData devAppliTypeData) {
        // Unbound devices leave devAppliTypeData untouched.
        if (isUnbindStat()) {
            return;
        }
        // Working means online with a setting temperature that is not manual off; a missing
        // mHeatValve or mHeatValveTemp counts as not working.
        boolean isWorking = isOnline() && mHeatValve != null && mHeatValve.mHeatValveTemp != null
                && !mHeatValve.mHeatValveTemp.isManualOff();
        devAppliTypeData.setData(isWorking);
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // With no valve data, the battery level is taken as 0 before the low power check.
        return UiUtils.Dev.isLowPowerAlarm(mHeatValve != null ? mHeatValve.mBattery : (byte)0);
    }
}
