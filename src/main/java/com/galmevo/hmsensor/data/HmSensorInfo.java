/*
 * Holds the state of one human-sensor slave device, extending the base slave info with sensor,
 * alarm-time, alarm and common-alarm parts plus two capability flags. It reports itself as a
 * security device, always claims emergency info, and flags an emergency warning when the battery
 * level counts as low.
 */
package com.galmevo.hmsensor.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.tools.Log;

public abstract class HmSensorInfo extends McbSlaveInfo {
    // 人体传感器状态
    public CLibHmSensor mSensor;
    // 报警时间信息
    public ClibMcbDetectorAlarmTime mAlarmTime;
    // 警告状态
    public ClibMcbAlarmInfo mAlarmInfo;
    // 消音、延时检测等信息
    public ClibMcbCommAlarmInfo mCommAlarmInfo;
    // 是否支持历史记录索引
    public boolean mSupportHisIndex;
    // 是否使用MacbeeV2连接协议
    public boolean mSupportMacbeeV2;

    /**
     * Lists the inherited mDigest and mCommonInfo first, then this class's fields in declaration
     * order.
     */
    public static String[] memberSequence() {
        return new String[] { //
                "mDigest",//
                "mCommonInfo",//
                "mSensor",//
                "mAlarmTime",//
                "mAlarmInfo",//
                "mCommAlarmInfo",//
                "mSupportHisIndex",//
                "mSupportMacbeeV2",//
        };
    }

    @Override
    public HmSensorInfo clone() {
        HmSensorInfo info = null;
        try {
            // The superclass copy is shallow, so the four nested objects below are cloned
            // separately; a null field stays null.
            info = (HmSensorInfo) super.clone();

            info.mSensor = null == mSensor ? null : mSensor.clone();
            info.mAlarmTime = null == mAlarmTime ? null : mAlarmTime.clone();
            info.mAlarmInfo = null == mAlarmInfo ? null : mAlarmInfo.clone();
            info.mCommAlarmInfo = null == mCommAlarmInfo ? null : mCommAlarmInfo.clone();

        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone HumanSensorInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return info;
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // An unbound device leaves data untouched; otherwise only the online flag is written.
        if (isUnbindStat()) {
            return;
        }
        data.setData(isOnline());
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // With no sensor data the battery is treated as 0 for the low-power check.
        return UiUtils.Dev.isLowPowerAlarm(
                null != mSensor ? mSensor.mBattery : 0);
    }

    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }

}
