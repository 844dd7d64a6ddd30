/*
 * Carries one alarm report as a value byte, a type byte and an int timestamp, with named byte
 * codes for both bytes and a one-line text form.
 */
package com.galmevo.alarm.data;

public class ClibMcbAlarmInfo implements Cloneable{
	/**
     * 关闭
     */
	public static final byte ALARM_INFO_VALUE_CLOSE 	= 0;
    /**
     * 打开
     */
	public static final byte ALARM_INFO_VALUE_OPEN 		= 1;

    /**
     * 开关门事件
     */
	public static final byte ALARM_INFO_TYPE_DOOR_ONOFF 		= 0;
    /**
     * 拆除事件
     */
	public static final byte ALARM_INFO_TYPE_DESTROY			= 1;
    /**
     * 关门时拆除
     */
	public static final byte ALARM_INFO_TYPE_DESTROY_LOCK		= 2;
    /**
     * 本体拆除
     */
	public static final byte ALARM_INFO_TYPE_BODY				= 3;
    /**
     * 低电量
     */
    public static final byte ALARM_INFO_TYPE_LOWPOWER           = 4;

    public byte mValue;
    public byte mInfoType;
    public int mTimeStamp;
	/**
	 * The names follow the declared field order and must stay in step with the fields.
	 */
	public static String[] memberSequence(){
		String[] sequences = {
				"mValue",
				"mInfoType",
				"mTimeStamp",
				};
		return sequences;
	}
	@Override
	public ClibMcbAlarmInfo clone() throws CloneNotSupportedException {
		// Every field is a primitive, so the shallow copy from super.clone is complete.
		return (ClibMcbAlarmInfo) super.clone();
	}
	/**
	 * Example: mValue 1, mInfoType 4 and mTimeStamp 0 give "value=1 info_type=4 time_stamp=0".
	 */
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
