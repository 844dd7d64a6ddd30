/*
 * Alarm level codes; code here treats anything but ALARM_NONE as alarming.
 */
package com.galmevo.base.api;

public interface AlarmDev {
    int ALARM_NONE = 0;
    int ALARM_NORMAL = 1;
    int ALARM_POWER = 2;
    int ALARM_PAUSE = 3;
    int ALARM_WARN = 4;

    int hasAlarm();
}
