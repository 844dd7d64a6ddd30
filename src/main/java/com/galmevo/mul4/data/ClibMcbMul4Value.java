/*
 * Holds the current reading for one measurement type and whether it is valid, with a getter and
 * setter for each field. clone copies the three primitive fields, and memberSequence lists them by
 * name in declaration order.
 */
package com.galmevo.mul4.data;

public class ClibMcbMul4Value implements Cloneable {

	public int mType;
	// 是否有效
	public boolean mValid;
	public int mCurValue;

	@Override
	public ClibMcbMul4Value clone() throws CloneNotSupportedException {
		return (ClibMcbMul4Value) super.clone();
	}

	public int getType() {
		return mType;
	}
	public boolean isValid() {
		return mValid;
	}
	public int getCurValue() {
		return mCurValue;
	}
	public void setType(int type) {
		this.mType = type;
	}
	public void setValid(boolean valid) {
		this.mValid = valid;
	}
	public void setCurValue(int curValue) {
		this.mCurValue = curValue;
	}



	public static String[] memberSequence() {
		String[] sequence = { "mType", "mValid", "mCurValue" };
		return sequence;
	}


}
