/*
 * Describes a switch panel's circuits for the linkage UI: a line limit and a switch count set at
 * construction, plus optional counts and a mutex style set through chained setters that each
 * return this.
 */
package com.galmevo.decouple.lnkg.data;

import com.galmevo.decouple.lnkg.LnkgUiDataBase;

public class CircuitCount extends LnkgUiDataBase {
	public static final int UT_SWITCH_PANEL_CONTROL = 13;
	public static final int STYLE_MUTEX_YS = 1;

	private int mMaxLine;
	private int mSwitchCount;
	private int mLHXCount;
	private int mFanLampCount;
	/**
	 * Stays -1 until mutexStyle is called.
	 */
	private int mMutexStyle = -1;
	private int mSingleSwitchCount;

	public CircuitCount(int maxLine, int switchCount) {
		mMaxLine = maxLine;
		mSwitchCount = switchCount;
	}

	public CircuitCount LHXCount(int count) {
		mLHXCount = count;
		return this;
	}

	public CircuitCount fanLampCount(int count) {
		mFanLampCount = count;
		return this;
	}

	public CircuitCount mutexStyle(int style) {
		mMutexStyle = style;
		return this;
	}

	public int getMaxLine() {
		return mMaxLine;
	}

	public int getSwitchCount() {
		return mSwitchCount;
	}

	public int getLHXCount() {
		return mLHXCount;
	}

	public int getMutexStyle() {
		return mMutexStyle;
	}

	public CircuitCount singleSwitchCount(int singleSwitchCount){
		mSingleSwitchCount = singleSwitchCount;
		return this;
	}

	public boolean isAllSingleSwitch(){
		// Both counts default to 0, so with zero switches and no setter called this reports true;
		// with 3 switches and singleSwitchCount(2) it reports false.
		return (mSingleSwitchCount == mSwitchCount);
	}

	public boolean isAllFanLamp(){
		return (mFanLampCount == mSwitchCount);
	}
}
