/*
 * Holds the lower and upper threshold for one measurement type, together with a validity flag,
 * read through getters only. clone is a plain field copy, and memberSequence gives the four field
 * names in declaration order.
 */
package com.galmevo.mul4.data;

public class ClibMcbMul4Threshold implements Cloneable {

	public int mType;
	// 是否有效
	public boolean mValid;
	public int mThresholdMin;
	public int mThresholdMax;

	@Override
	public ClibMcbMul4Threshold clone() throws CloneNotSupportedException {
		return (ClibMcbMul4Threshold) super.clone();
	}

	public int getType() {
		return mType;
	}
	public boolean isValid() {
		return mValid;
	}
	public int getThresholdMin() {
		return mThresholdMin;
	}
	public int getThresholdMax() {
		return mThresholdMax;
	}



	public static String[] memberSequence() {
		String[] sequence = { "mType", "mValid", "mThresholdMin", "mThresholdMax" };
		return sequence;
	}

}
