/*
 * Groups three-in-one slaves under one branch, reading state from the prime device and stopping
 * alarms on all of them.
 */
package com.galmevo.multisensor3.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.multisensor3.R;
import com.galmevo.multisensor3.data.Clib3In1Sensor;

/**
 * 三合一多传感器 -- 三合一传感器层叠设备接口实现
 */
public class Mcb3In1BranchDev extends BranchDev<Mcb3In1SensorSlave> implements IMulSensor3Ctrl {

    public static final String sBranchId = "branch.Mcb3In1Slave";

    @Override
    public int getIconRid() {
        return R.drawable.mul3_group_dev_icon;
    }

    @Override
    public Clib3In1Sensor getSensorInfo() {
        Mcb3In1SensorSlave dev = getPrimeDev();
        return dev == null ? null : dev.getSensorInfo();
    }

    @Override
    public boolean stopAlarm() {
        boolean result = false;
        // Every slave is asked, with no short-circuit. The result is true when at least one
        // succeeded, and false for an empty list.
        for (Mcb3In1SensorSlave sensor : mDevList) {
            result = sensor.stopAlarm() ? true : result;
        }
        return result;
    }
}
