/*
 * Device info record for the six-in-one sensor slave. It extends the gateway slave info with
 * detail state, IR state, IR keys and common alarm info. A static, replaceable generator turns an
 * info object into its device interface, and clone deep-copies the nested objects. The remaining
 * overrides classify the device as a security appliance whose emergency warning comes from low
 * battery.
 */
package com.galmevo.multisensor6.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.data.ClibCmacIrKey;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 多功能六合一探测器灯
 *
 */
public class McbMul6Info extends McbSlaveInfo {

    public McbMul6Stat mDevStat;        // 详细状态
    public McbMul6IrStat mIrStat;       // 红外状态
    public ClibCmacIrKey[] mIrKeys;     // 红外按键
    public ClibMcbCommAlarmInfo mCommAlarmInfo;     // 公共告警信息

    /**
     * The first two names are not declared in this class and come from McbSlaveInfo; the other
     * four are this class's fields in declaration order.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest", "mCommonInfo", "mDevStat", "mIrStat", "mIrKeys", "mCommAlarmInfo"
        };
    }

    /**
     * Static and shared by every instance, so after setDevGenerator all later createDevInterface
     * calls on any McbMul6Info use the replacement; the default wraps the info in a McbMul6Slave.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new McbMul6Slave((McbMul6Info) devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        McbMul6Info.sDevGenerator = devGenerator;
    }

    @Override
    public McbMul6Info clone() {
        McbMul6Info clone = (McbMul6Info) super.clone();
        try {
            clone.mDevStat = mDevStat == null ? null : mDevStat.clone();
            clone.mIrStat = mIrStat == null ? null : mIrStat.clone();
            // With a null array the clone keeps whatever super.clone set; otherwise the array is
            // copied and each element is cloned, so every entry must be non-null.
            if (mIrKeys != null) {
                clone.mIrKeys = mIrKeys.clone();
                for (int i = 0; i < mIrKeys.length; i++) {
                    clone.mIrKeys[i] = mIrKeys[i].clone();
                }
            }
            clone.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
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
    public void getDevAppliTypeData(@NonNull DevAppliTypeData devTypeData) {
        // Unbound devices leave devTypeData unchanged; bound ones receive only the online flag.
        if (isUnbindStat()) {
            return;
        }
        devTypeData.setData(isOnline());
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // With no detail state the battery is taken as 0 before the low-power check.
        return UiUtils.Dev.isLowPowerAlarm(mDevStat != null ? mDevStat.mBattery : 0);
    }

    public McbMul6Stat getDevStat() {
        return mDevStat;
    }
}
