/*
 * Control operations for a heat valve, each returning an int status: mode with an altert value,
 * temperature, and period settings.
 */
package com.galmevo.heatvalve.dev;

import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;

public interface IHeatValveCtrl {
    int ctrlHeatValve(int altert, byte mode);
    int ctrlTemp(ClibHeatValveTemp heatValveTemp);
    int ctrlPeriod(ClibHeatValvePeriodParam param);
}
