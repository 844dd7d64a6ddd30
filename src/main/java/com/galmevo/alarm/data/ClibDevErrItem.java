/*
 * Plain record of one device error stored as five int fields, with getters, setters and the field
 * names in declaration order.
 */
package com.galmevo.alarm.data;

public class ClibDevErrItem implements Cloneable {
	public int mErrId;
	public int mErrTime;
	public int mErrObjType;
	public int mErrType;
	public int mErrData;
	/**
	 * The strings must match the field names exactly, so renaming or adding a field means updating
	 * this list; each call returns a new array.
	 */
	public static String[] memberSequence(){
		String[] sequences = {
				"mErrId",
				"mErrTime",
				"mErrObjType",
				"mErrType",
				"mErrData",
				};
		return sequences;
	}

	@Override
	protected ClibDevErrItem clone() throws CloneNotSupportedException {
		return (ClibDevErrItem) super.clone();
	}

	public int getErrData() {
		return mErrData;
	}

	public int getErrId() {
		return mErrId;
	}

	public int getErrObjType() {
		return mErrObjType;
	}

	public int getErrTime() {
		return mErrTime;
	}

	public int getErrType() {
		return mErrType;
	}

	public void setErrData(int mErrData) {
		this.mErrData = mErrData;
	}

	public void setErrId(int mErrId) {
		this.mErrId = mErrId;
	}

	public void setErrObjType(int mErrObjType) {
		this.mErrObjType = mErrObjType;
	}

	public void setErrTime(int mErrTime) {
		this.mErrTime = mErrTime;
	}

	public void setErrType(int mErrType) {
		this.mErrType = mErrType;
	}

}
