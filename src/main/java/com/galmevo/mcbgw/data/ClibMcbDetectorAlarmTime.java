/*
 * Holds a start stamp, an end stamp and an interval as ints; all three are primitives, so the
 * inherited field-by-field clone gives a full independent copy.
 */
package com.galmevo.mcbgw.data;

public class ClibMcbDetectorAlarmTime implements Cloneable{
    public static String[] memberSequence() {
        return new String[] {"mStartTimeStamp", "mEndTimeStamp" ,"mTimeInterval"};
    }
    @Override
    public ClibMcbDetectorAlarmTime clone() throws CloneNotSupportedException {
        return (ClibMcbDetectorAlarmTime) super.clone();
    }
    public int mStartTimeStamp;
    public int mEndTimeStamp;
    public int mTimeInterval;
}
