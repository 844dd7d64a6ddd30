/*
 * Holds a recorded alarm as a time, a short type code and an int value, with int constants for the
 * type codes and a text form.
 */
package com.galmevo.alarm.data;

public class ClibMcbCommAlarmInfo implements Cloneable {

	public int mRecordTime;
	public short mType;
	public int mValue;
	public static final int COM_ALARM_OPEN_DOOR		=  11;
	public static final int COM_ALARM_CLOSE_DOOR		=  12;
	public static final int COM_ALARM_PUSH				=  14;
	public static final int COM_ALERM_FORCE_OPEN_LOCK = 9;
	public static final int COM_ALERM_LOWER_BATTERY = 10;
	public static final int COM_ALERM_UNEXPECT_VIBRATE = 8;
	public static String[] memberSequence(){

		String[] sequences = {
				"mRecordTime",
				"mType",
				"mValue",
				};
		return sequences;

	}

	@Override
	public ClibMcbCommAlarmInfo clone() throws CloneNotSupportedException {
		return (ClibMcbCommAlarmInfo) super.clone();
	}
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		buf.append("recordTime=");
		buf.append(mRecordTime);
		buf.append(", mType="+mType+",");
		buf.append("mValue="+mValue);
		return buf.toString();
	}
}
