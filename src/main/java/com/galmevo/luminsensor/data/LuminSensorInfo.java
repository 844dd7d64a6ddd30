/*
 * Device info record for one light sensor, adding its reading to the common slave info. It builds
 * its dev-layer object through a static generator that can be swapped. It reports the lighting
 * appliance type and its online state, and raises an emergency warning on low battery. Cloning
 * also copies the reading, so the copy does not share it.
 */
package com.galmevo.luminsensor.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.luminsensor.dev.LuminSensorSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class LuminSensorInfo extends McbSlaveInfo {
    public ClibLuminSensor mLuminSensor;

    /**
     * By default the generator wraps this info in a `LuminSensorSlave`. `setDevGenerator` replaces
     * it for every instance, because the field is static.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new LuminSensorSlave((LuminSensorInfo) info);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /**
     * Lists the inherited `mDigest` and `mCommonInfo` before this class's own reading field.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mLuminSensor",
        };
    }

    @Override
    public DevInterface createDevInterface() {
        // 将创建过程代理给dev 层的类
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.LIGHTING;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData devAppliTypeData) {
        // 设置设备显示状态
        if (isUnbindStat()) {
            return;
        }
        // Unbound devices return early, leaving the passed data object untouched.
        devAppliTypeData.setData(isOnline());
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }


    /**
     * A missing reading is passed on as battery 0, and whether that warns is left to
     * `isLowPowerAlarm`.
     */
    @Override
    public boolean isEmergencyWarning() {
        // 低电量告警
        return UiUtils.Dev.isLowPowerAlarm(mLuminSensor != null ? mLuminSensor.mBattery : 0);
    }

    @Override
    public LuminSensorInfo clone() {
        LuminSensorInfo info = (LuminSensorInfo) super.clone();
        try {
            // A null reading stays null; otherwise the clone gets its own reading, so changing one
            // object's values does not alter the other's.
            info.mLuminSensor = this.mLuminSensor == null ? null : this.mLuminSensor.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }
}
