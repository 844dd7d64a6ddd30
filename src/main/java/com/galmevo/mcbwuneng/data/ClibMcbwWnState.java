/*
 * On/off state of a plain wuneng switch: two booleans filled through JNI in memberSequence order.
 * Since both are primitives, the shallow clone copies them fully.
 */
package com.galmevo.mcbwuneng.data;

public class ClibMcbwWnState implements Cloneable {
    /**
     * Holds the byte 67, the character code of 'C'.
     */
    public static final byte ACT_CTRL_ONOFF = 'C';
    public static final byte POWER_OFF = 0;
    public static final byte POWER_ON = 1;

    public boolean mSupportPeriodTimer;
    public boolean mOnoff;

    public static String[] memberSequence() {
        return new String[] {
                "mSupportPeriodTimer",
                "mOnoff",
        };
    }

    @Override
    protected ClibMcbwWnState clone() throws CloneNotSupportedException {
        return (ClibMcbwWnState) super.clone();
    }

    public boolean isSupportPeriodTimer() {
        return mSupportPeriodTimer;
    }

    public boolean isOnoff() {
        return mOnoff;
    }
}
