/*
 * Holds one work state for this device: power, mode, temperature, fan speed and fan direction,
 * with named byte constants for the mode, fan and direction values. The fields are public and also
 * reached through plain getters and setters, and no setter checks its range.
 */
package com.galmevo.wukong.data;

public class ClibWukongWorkState implements Cloneable {

    /**
     * Mode values that can be stored in mMode.
     */
    public static final byte MODE_AUTO = 0;
    public static final byte MODE_COLD = 1;
    public static final byte MODE_AREF = 2;
    public static final byte MODE_WIND = 3;
    public static final byte MODE_HOT  = 4;

    /**
     * Fan speed values that can be stored in mWind.
     */
    public static final byte WIND_AUTO = 0;
    public static final byte WIND_HIGH = 1;
    public static final byte WIND_MIDD = 2;
    public static final byte WIND_LOW  = 3;

    /**
     * Fan direction values that can be stored in mWindDirection.
     */
    public static final byte WIND_DIR_AUTO = 0;
    public static final byte WIND_DIR_1    = 1;
    public static final byte WIND_DIR_2    = 2;
    public static final byte WIND_DIR_3    = 3;

    public boolean mOnoff;
    public byte mMode;
    public byte mTemp;
    public byte mWind;
    public byte mWindDirection;

    public byte getMode() {
        return mMode;
    }

    public boolean isOnoff() {
        return mOnoff;
    }

    public byte getTemp() {
        return mTemp;
    }

    public byte getWind() {
        return mWind;
    }

    public byte getWindDirection() {
        return mWindDirection;
    }

    public void setMode(byte mode) {
        mMode = mode;
    }

    public void setOnoff(boolean onoff) {
        mOnoff = onoff;
    }

    public void setTemp(byte temp) {
        mTemp = temp;
    }

    public void setWind(byte wind) {
        mWind = wind;
    }
    public void setWindDirection(byte direction) {
        mWindDirection = direction;
    }

    /**
     * Returns a new array of field names in a fixed order on each call.
     */
    public static String[] memberSequence() {
        return new String[]
                {
                        "mOnoff",
                        "mMode",
                        "mTemp",
                        "mWind",
                        "mWindDirection",
                };
    }

    @Override
    public ClibWukongWorkState clone() throws CloneNotSupportedException {
        // A shallow copy is a full copy here, because every instance field is a primitive.
        return (ClibWukongWorkState) super.clone();
    }
}
