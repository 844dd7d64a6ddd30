/*
 * Device record for one door-sensor slave, adding the sensor state and the last common alarm to
 * McbSlaveInfo. Device objects come from a static DevGenerator that can be replaced; by default it
 * wraps the record in an InfrMagnetSlave. The record reports the security appliance type. Its
 * extra flag is true only when it is online, has sensor data and is guarded. An emergency warning
 * is raised when the battery level counts as low.
 */
package com.galmevo.ifmt.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ifmt.dev.InfrMagnetSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;

public class InfrMagnetInfo extends McbSlaveInfo {
    public ClibInfrMagnet mInfrMagnet;
    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    /**
     * Shared by all records, so setDevGenerator changes what createDevInterface builds for
     * existing records too.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new InfrMagnetSlave((InfrMagnetInfo) devInfo);
        }
    };
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /**
     * mDigest and mCommonInfo come from the parent class and are listed ahead of this class's two
     * fields.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mInfrMagnet",
                "mCommAlarmInfo",
        };
    }

    @Override
    public InfrMagnetInfo clone() {
        // Both nested objects are cloned, so the copy can change without touching this record; if
        // the parent clone throws, the error is logged and null is returned.
        InfrMagnetInfo info = null;
        try {
            info = (InfrMagnetInfo)super.clone();
            info.mInfrMagnet = mInfrMagnet == null ? null : mInfrMagnet.clone();
            info.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone InfrMagnetInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return info;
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
        // An unbound slave leaves the data object untouched.
        if (isUnbindStat()) {
            return;
        }
        boolean extBool = isOnline() && mInfrMagnet != null && mInfrMagnet.isDefence();
        devAppliTypeData.setData(extBool);
    }

    /**
     * 触发紧急提示信息（需要紧急处理，但不是告警）
     */
    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

    /**
     * 是否触发紧急提示的相关消息
     */
    @Override
    public boolean isEmergencyWarning() {
        return UiUtils.Dev.isLowPowerAlarm(mInfrMagnet != null ? mInfrMagnet.mBattery : 0);
    }
}
