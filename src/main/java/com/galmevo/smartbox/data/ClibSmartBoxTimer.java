/*
 * Adds a line count and a state word to the shared timer, and lists the inherited fields before
 * its own in memberSequence.
 */
package com.galmevo.smartbox.data;

import com.galmevo.timer.data.ClibTimer;

public class ClibSmartBoxTimer extends ClibTimer {
	public int mOnOffStat;
	public byte mLineNum;

	public static String[] memberSequence(){
		return new String[]{
			"mId",
			"mEnable",
			"mType",
			"mHour",
			"mMin",
			"mWeek",
			"mDuration",
			"mOnOffStat",
			"mLineNum"
		};
	}

	@Override
	public ClibSmartBoxTimer clone() throws CloneNotSupportedException {
		return (ClibSmartBoxTimer) super.clone();
	}

	@Override
	public boolean isPeriod() {
		// Any positive duration counts as a period timer; zero or negative does not.
		return mDuration > 0;
	}
}
