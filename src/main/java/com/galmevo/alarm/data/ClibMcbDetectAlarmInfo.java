/*
 * Carries a detection alarm report as a value byte, a type byte and an int timestamp, along with a
 * field-name list, a complete shallow clone and a text form.
 */
package com.galmevo.alarm.data;

public class ClibMcbDetectAlarmInfo implements Cloneable{
	/**
	 * The value constants come in pairs named after the three type constants below, and each pair
	 * reuses 1 and 0, so mValue is read according to mInfoType.
	 */
	public static final byte ALARM_INFO_VALUE_ALARM   = 1;
	public static final byte ALARM_INFO_VALUE_REALARM = 0;

	public static final byte ALARM_INFO_VALUE_BATERRAY_LOW = 1;
	public static final byte ALARM_INFO_VALUE_ERBATERRAY   = 0;

	public static final byte ALARM_INFO_VALUE_PAUSE   = 1;
	public static final byte ALARM_INFO_VALUE_RESTART = 0;

	public static final byte ALARM_INFO_TYPE_ALARM   = 0;
	public static final byte ALARM_INFO_TYPE_BATERRAY= 1;
	public static final byte ALARM_INFO_TYPE_PAUSE   = 2;

    public byte mValue;
    public byte mInfoType;
    public int mTimeStamp;
	public static String[] memberSequence() {

		String[] sequences = { "mValue",
							   "mInfoType",
							   "mTimeStamp", };
		return sequences;

	}

	@Override
	public ClibMcbDetectAlarmInfo clone() throws CloneNotSupportedException {
		return (ClibMcbDetectAlarmInfo) super.clone();
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("value=");
		buf.append(mValue);
		buf.append(" info_type=");
		buf.append(mInfoType);
		buf.append(" time_stamp=");
		buf.append(mTimeStamp);
		return buf.toString();
	}

}
