/*
 * Describes one bolt lock attached as a slave device, combining its status, WiFi windows,
 * controller list and alarm records. A static generator turns the info into a device object, by
 * default a McbBoltSlave, and it can be swapped for all instances at once. The class reports
 * itself as a security appliance whose summary value is true only when the device is online and in
 * guard mode, and it raises an emergency from the battery level. clone deep-copies the nested
 * data.
 */
package com.galmevo.bolt.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbBoltInfo extends McbSlaveInfo {
    /**
     * The field is static, so one generator serves every instance, and setDevGenerator replaces it
     * for all later createDevInterface calls.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // The cast holds for the default path because createDevInterface passes this.
            return new McbBoltSlave((McbBoltInfo) devInfo);
        }
    };

    /**
     * 门锁状态
     */
    public ClibBoltStat mStat;
    /**
     * WiFi参数
     */
    public ClibBoltWiFi mWiFi;
    /**
     * 遥控器列表
     */
    public ClibBoltController[] mControllers;
    /**
     * 告警信息
     */
    public ClibMcbAlarmInfo mAlarmInfo;
    /**
     * 通用告警信息
     */
    public ClibMcbCommAlarmInfo mCommAlarmInfo;
    /**
     * 是否支持历史记录索引
     */
    public boolean mSupportHisIndex;
    /**
     * 是否支持MacbeeV2
     */
    public boolean mSupportMacbeeV2;

    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mStat",
                "mWiFi",
                "mControllers",
                "mAlarmInfo",
                "mCommAlarmInfo",
                "mSupportHisIndex",
                "mSupportMacbeeV2"
        };
    }

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    @Override
    public McbBoltInfo clone() {
        McbBoltInfo info = (McbBoltInfo) super.clone();
        // super.clone shares the nested objects, so each one is cloned in turn. The controllers
        // array is copied first, and then each slot is replaced by a clone of its element.
        try {
            info.mStat = mStat == null ? null : mStat.clone();
            info.mWiFi = mWiFi == null ? null : mWiFi.clone();
            if (mControllers != null) {
                info.mControllers = mControllers.clone();
                for (int i = 0; i < mControllers.length; i++) {
                    info.mControllers[i] = mControllers[i].clone();
                }
            }
            info.mAlarmInfo = mAlarmInfo == null ? null : mAlarmInfo.clone();
            info.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public @NonNull
    DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // An unbound device leaves data untouched. Otherwise data is set true only when the device
        // is online and mStat reports guard mode.
        if (isUnbindStat()) {
            return;
        }
        data.setData(isOnline() && isGuardState());
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // With no status yet, battery 0 is passed to the low-power check.
        byte battery = mStat != null ? mStat.mBattery : 0;
        return UiUtils.Dev.isLowPowerAlarm(battery);
    }

    public boolean isGuardState() {
        return mStat != null && mStat.mIsGuard;
    }

    // 获取是否支持历史记录索引
    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    // 获取是否支持MacbeeV2
    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }
}
