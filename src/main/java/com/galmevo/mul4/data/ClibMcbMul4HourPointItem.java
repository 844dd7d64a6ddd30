/*
 * Pairs a time with a value for one hourly point. clone is shallow, which copies both fields
 * completely because they are primitive ints, and memberSequence names the fields in order.
 */
package com.galmevo.mul4.data;

public class ClibMcbMul4HourPointItem implements Cloneable{

	public int mTime;
	public int mValue;

	@Override
	public ClibMcbMul4HourPointItem clone() throws CloneNotSupportedException {
		return (ClibMcbMul4HourPointItem) super.clone();
	}
	public int getTime() {
		return mTime;
	}
	public int getValue() {
		return mValue;
	}
	public void setTime(int time) {
		this.mTime = time;
	}
	public void setValue(int value) {
		this.mValue = value;
	}


	public static String[] memberSequence() {
		String[] sequence = { "mTime", "mValue" };
		return sequence;
	}


}
