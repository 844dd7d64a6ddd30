/*
 * Holds two lists of device error items, each with its own count field, along with the field-name
 * order that memberSequence returns.
 */
package com.galmevo.alarm.data;

public class ClibDevErrInfo implements Cloneable {
	public int mErrCount;
	public ClibDevErrItem[] mErrItems;
	public int mPushErrCount;
	public ClibDevErrItem[] mPushErrItems;
	public static String[] memberSequence(){
		String[] sequences = {
				"mErrCount",
				"mErrItems",
				"mPushErrCount",
				"mPushErrItems",
				};
		return sequences;
	}

	@Override
	public ClibDevErrInfo clone() throws CloneNotSupportedException {
		// super.clone copies only the array references, so each array and each item is cloned to
		// keep the copy separate; a null array stays null, while a null element throws
		// NullPointerException.
		ClibDevErrInfo obj = (ClibDevErrInfo) super.clone();
		if (mErrItems != null) {
			obj.mErrItems = mErrItems.clone();
			for (int i = 0; i < mErrItems.length; i++) {
				obj.mErrItems[i] = mErrItems[i].clone();
			}
		}
		if (mPushErrItems != null) {
			obj.mPushErrItems = mPushErrItems.clone();
			for (int i = 0; i < mPushErrItems.length; i++) {
				obj.mPushErrItems[i] = mPushErrItems[i].clone();
			}
		}
		return obj;
	}

}
