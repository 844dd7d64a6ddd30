/*
 * Groups several human-sensor slaves and applies each control call to every member in list order.
 */
package com.galmevo.hmsensor.dev;

import com.galmevo.base.api.BranchDev;

/**
 * <p>人体传感器分路从设备接口。</p>
 *
 */
public abstract class HmSensorBranchSlave extends BranchDev<HmSensorSlave> implements IHmSensorCtrl {


    @Override
    public int setAlarmStop() {
        // 暂不考虑同时消音时返回值问题
        for (HmSensorSlave sensor : mDevList) {
            sensor.setAlarmStop();
        }
        return 0;
    }

    @Override
    public int setPauseTime(int sec) {
        // 暂不考虑同时消音时返回值问题
        for (HmSensorSlave sensor : mDevList) {
            sensor.setPauseTime(sec);
        }
        return 0;
    }
}
