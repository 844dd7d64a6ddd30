/*
 * SOS state block that adds an alarm mode byte to the inherited sensor state and gives the JNI
 * copy order.
 */
package com.galmevo.sos.data;

import com.galmevo.hmsensor.data.CLibHmSensor;

public class CLibSosState extends CLibHmSensor  {
    public static final byte ALARM_MODE_ALWAYS = 0x00;
    public static final byte ALARM_MODE_ONCE = 0x01;      //按一次报一次警

    /**
     * Meant to hold one of the ALARM_MODE constants, but any byte is accepted.
     */
    public byte    mAlarmMode;

    public static String[] memberSequence() {
        // mAlarmMode comes last, after the three names that are not declared in this class.
        return new String[]{"mIsAlarm", "mIsPauseAlarm", "mBattery", "mAlarmMode" };
    }

    @Override
    public CLibSosState clone() throws CloneNotSupportedException {
        // Narrows the return type so callers need no cast.
        return (CLibSosState) super.clone();
    }
}
