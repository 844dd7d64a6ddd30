/*
 * Holds a door magnet slave's data on top of McbSlaveInfo: the status, the guard-on and guard-off
 * plans, two alarm settings and two capability flags. clone copies the nested objects as well as
 * the outer object. createDevInterface goes through a static generator that can be swapped out and
 * by default wraps the info in a DoorMagnetSlave. The security appliance data reports guarded only
 * when the device is online and its status says it is guarded, and the emergency warning comes
 * from the battery level.
 */
package com.galmevo.mcbdoormagnet.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * <p> 门磁设备信息 </p>
 */
public class DoorMagnetInfo extends McbSlaveInfo {
    /** 是否支持历史索引 */
    public boolean mSupportHisIndex;
    /** 是否支持macbee2.0 */
    public boolean mSupportMacbeeV2;

    /** 门磁状态 */
    public ClibDoorMagnet mDoorMagnet;
    /** 布防计划 */
    public ClibAutoGuard mAutoGuardOn;
    /** 撤防计划 */
    public ClibAutoGuard mAutoGuardOff;
    /** 门磁告警设置 */
    public ClibMcbAlarmInfo mAlarmInfo;
    /** 门磁异常告警设置 */
    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    /**
     * Names are strings and must match the field names exactly.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mDoorMagnet",
                "mAutoGuardOn",
                "mAutoGuardOff",
                "mAlarmInfo",
                "mCommAlarmInfo",
                "mSupportHisIndex",
                "mSupportMacbeeV2" };
    }

    @Override
    public DoorMagnetInfo clone() {
        DoorMagnetInfo info = null;
        try {
            // super.clone copies references only, so each nested object is replaced with its own
            // clone; nested nulls stay null.
            info = (DoorMagnetInfo) super.clone();
            info.mDoorMagnet = mDoorMagnet == null ? null : mDoorMagnet.clone();
            info.mAutoGuardOn = mAutoGuardOn == null ? null : mAutoGuardOn.clone();
            info.mAutoGuardOff = mAutoGuardOff == null ? null : mAutoGuardOff.clone();
            info.mAlarmInfo = mAlarmInfo == null ? null : mAlarmInfo.clone();
            info.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }


    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }


    // -------------------------------------------------------------------------
    // -------------------------- DevInfoInterface -----------------------------

    private static DevGenerator sDevGenerator = new DevGenerator() {
        // The cast requires that the info passed in is a DoorMagnetInfo.
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new DoorMagnetSlave((DoorMagnetInfo) devInfoInterface);
        }
    };

    /**
     * The generator is static, so replacing it changes createDevInterface for every instance.
     * Passing null makes later calls throw NullPointerException.
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        DoorMagnetInfo.sDevGenerator = devGenerator;
    }


    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData devAppliTypeData) {
        // For an unbound device the data object is left untouched.
        if (isUnbindStat()) {
            return;
        }
        // For example, online with guard true gives true; offline gives false even when guarded;
        // null status gives false.
        boolean isGuard = isOnline() && (mDoorMagnet != null && mDoorMagnet.isGuard());
        devAppliTypeData.setData(isGuard);
    }

    @Override
    public boolean hasEmergencyInfo() {
        // Always true, so the emergency check below is consulted for every door magnet.
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // With no status, a battery value of 0 is passed to the low-power check.
        return UiUtils.Dev.isLowPowerAlarm(mDoorMagnet != null ? mDoorMagnet.mBattery : 0);
    }
}
