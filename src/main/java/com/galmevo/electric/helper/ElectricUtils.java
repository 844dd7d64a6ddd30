/*
 * Builds the display text for a device's peak or valley time range from its electricity info,
 * falling back to 08:30–18:30 when the device has no info or no such period.
 */
package com.galmevo.electric.helper;

import android.support.annotation.NonNull;

import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.data.ClibElecDayPeriod;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class ElectricUtils {

    public static String getPeakValleyDesc(@NonNull ElectricDev dev, boolean isPeak) {
        int starHour = 8;
        int startMin = 30;
        int endHour = 18;
        int endMin = 30;

        ElectricInfo electricInterface = dev.getElectricInterface();
        if (electricInterface != null) {
            ClibElecDayPeriod peak;
            if (isPeak) {
                peak = electricInterface.getPeak();
            } else {
                peak = electricInterface.getValley();
            }
            if (peak != null) {
                short begin = peak.getBeginMinute();
                short finish = peak.getFinishMinute();

                // Period ends are minutes from midnight: begin 1290 gives hour 1290/60 = 21 and
                // minute 1290%60 = 30, and the %24 folds a value of 1440 or more back into one
                // day.
                starHour = (begin/60)%24;
                startMin = begin%60;

                endHour = (finish/60)%24;
                endMin = finish%60;
            }
        }

        return BsLogicUtils.Business.formatPeriodTime(starHour, startMin, endHour, endMin);
    }

}
