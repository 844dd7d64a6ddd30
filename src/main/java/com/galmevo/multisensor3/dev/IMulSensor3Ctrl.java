/*
 * Lets a single slave or a whole branch be read and silenced in the same way.
 */
package com.galmevo.multisensor3.dev;

import com.galmevo.multisensor3.data.Clib3In1Sensor;

/**
 * 三合一控制接口
 */
public interface IMulSensor3Ctrl {

    Clib3In1Sensor getSensorInfo();

    boolean stopAlarm();
}
