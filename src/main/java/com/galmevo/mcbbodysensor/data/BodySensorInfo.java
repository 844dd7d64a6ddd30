/*
 * Holds the state of one body sensor slave and turns it into a device object. memberSequence lists
 * the field order used for copying, clone deep-copies the four nested records, and
 * createDevInterface delegates to a replaceable static generator. By default the generator picks
 * an S6 or a plain slave from the digest's exttype, and other overrides report the security
 * category, the guard state and a low battery warning.
 */
package com.galmevo.mcbbodysensor.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbbodysensor.dev.BodySensorDevType;
import com.galmevo.mcbbodysensor.dev.BodySensorHmSlave;
import com.galmevo.mcbbodysensor.dev.BodySensorS6Slave;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;

public class BodySensorInfo extends McbSlaveInfo {
    public ClibBodySensor mSensor;
    public ClibMcbDetectorAlarmTime mAlarmTime;
    public ClibMcbAlarmInfo mAlarmInfo;
    public ClibMcbCommAlarmInfo mCommAlarmInfo;
    // 是否支持按照索引查询（默认false）
    public boolean mSupportHisIndex;
    // 是否拥有macbee v2版本的历史记录协议
    public boolean mSupportMacbeeV2;

    public static String[] memberSequence() {
        // The names must match field names exactly, and the first two, not declared here, come
        // from the parent class.
        return new String[] {"mDigest", "mCommonInfo", "mSensor", "mAlarmTime", "mAlarmInfo",
                             "mCommAlarmInfo", "mSupportHisIndex", "mSupportMacbeeV2"};
    }

    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            BodySensorInfo info = (BodySensorInfo) devInfo;
            ClibDevDigest digest = info.getDigest();
            // An exttype of EXTTYPE_HUMAN_SENSOR_S6 gives a BodySensorS6Slave; a null digest or
            // any other exttype, such as EXTTYPE_HUMAN_SENSOR, falls back to BodySensorHmSlave.
            if (digest != null && digest.getExttype() == BodySensorDevType.EXTTYPE_HUMAN_SENSOR_S6) {
                return new BodySensorS6Slave(info);
            } else {
                return new BodySensorHmSlave(info);
            }
        }
    };

    /**
     * The field is static, so the new generator applies to every BodySensorInfo created
     * afterwards.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public BodySensorInfo clone() {
        BodySensorInfo info = null;
        try {
            // super.clone copies fields shallowly, so each nested record is cloned to keep the
            // copy independent; if cloning throws, the error is logged and null is returned.
            info = (BodySensorInfo) super.clone();
            info.mSensor = mSensor != null ? mSensor.clone() : null;
            info.mAlarmTime = mAlarmTime != null ? mAlarmTime.clone() : null;
            info.mAlarmInfo = mAlarmInfo != null ? mAlarmInfo.clone() : null;
            info.mCommAlarmInfo = mCommAlarmInfo != null ? mCommAlarmInfo.clone() : null;
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone BodySensorInfo fail, e = " + e.getMessage());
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
        // An unbound device leaves data untouched; otherwise guard reads as on only when the
        // device is online, sensor data is present and guard is enabled.
        if (isUnbindStat()) {
            return;
        }
        data.setData(isOnline() && mSensor != null && mSensor.mGuardEnable);
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // Without sensor data the low power check is given a battery value of 0.
        return UiUtils.Dev.isLowPowerAlarm(mSensor != null ? mSensor.mBattary : 0);
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    /**
     * 获取是否支持按照索引查询
     * @return 支持则返回true
     */
    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    /**
     * 获取是否拥有macbee v2版本的历史记录协议。
     * @return 拥有则返回true
     */
    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }
}
