package com.galmevo.rf.watersensor;

import com.galmevo.rf.sc.SensorHistoryActivity;

/**
 * The water sensor's history tab: the RF alarm sensors' history page, which reads the water
 * sensor's records (type 30, ext type 51) like those of the gas, smoke and CO sensors.
 */
public class WaterSensorHistoryActivity extends SensorHistoryActivity {
}
