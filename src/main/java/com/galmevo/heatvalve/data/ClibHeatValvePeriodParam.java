/*
 * Adds a day byte ahead of the inherited period fields and can take its eight times from another
 * period.
 */
package com.galmevo.heatvalve.data;

public class ClibHeatValvePeriodParam extends ClibHeatValvePeriod {

    public byte mDay;

    /**
     * Same order as the parent with mDay first; both lists must change together if the shared
     * fields change.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDay",
                "mHeatHour1",
                "mHeatMinute1",
                "mEconomyHour1",
                "mEconomyMinute1",
                "mHeatHour2",
                "mHeatMinute2",
                "mEconomyHour2",
                "mEconomyMinute2"
        };
    }

    @Override
    protected ClibHeatValvePeriodParam clone() throws CloneNotSupportedException {
        return (ClibHeatValvePeriodParam) super.clone();
    }

    public void setDay(byte day) {
        this.mDay = day;
    }

    public void updateHeatValvePeriod(ClibHeatValvePeriod param) {
        // Copies through the source's getters, so hours arrive bounded to 0–23 and minutes to
        // 0–59; mDay is left unchanged.
        this.mHeatHour1 = param.getHeatHour1();
        this.mHeatMinute1 = param.getHeatMinute1();
        this.mEconomyHour1 = param.getEconomyHour1();
        this.mEconomyMinute1 = param.getEconomyMinute1();
        this.mHeatHour2 = param.getHeatHour2();
        this.mHeatMinute2 = param.getHeatMinute2();
        this.mEconomyHour2 = param.getEconomyHour2();
        this.mEconomyMinute2 = param.getEconomyMinute2();
    }
}
