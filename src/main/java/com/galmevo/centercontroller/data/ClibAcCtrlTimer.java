/*
 * Branch timer that adds a target branch id, mode and temperature to ClibTimer. The inherited
 * fields come first in memberSequence. setType fixes the duration for types 4 and 5.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.timer.data.ClibTimer;

/**
 * 支路定时器数据信息
 */
public class ClibAcCtrlTimer extends ClibTimer {
	public byte mDevId;
	public byte mMode;
	public byte mTemp;

	public static String[] memberSequence() {
		String[] memberList = {"mId", "mEnable", "mType", "mHour", "mMin",
				"mWeek", "mDuration", "mDevId", "mMode", "mTemp"};
		return memberList;
	}

	public byte getDevId() {
		return mDevId;
	}
	public void setDevId(byte devId) {
		mDevId = devId;
	}

	public byte getMode() {
		return mMode;
	}
	public void setMode(byte mode) {
		mMode = mode;
	}

	public byte getTemp() {
		return mTemp;
	}
	public void setTemp(byte temp) {
		mTemp = temp;
	}

	@Override
	public void setType(short type) {
		super.setType(type);
		// 按类型设置持续时间
		switch (mType) {
			case 4:
				mDuration = 60;
				break;
			case 5:
				mDuration = 0;
				break;
			default:
		}
	}

	@Override
	public ClibAcCtrlTimer clone() throws CloneNotSupportedException {
		// A shallow copy is enough because the added fields are bytes.
		return (ClibAcCtrlTimer) super.clone();
	}
}
