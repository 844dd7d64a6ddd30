/*
 * Timer info for a single branch. generateTimer stamps the branch id set through setDevId and
 * copies mode and temperature from the live branch device, or uses cold at 16 when that branch
 * cannot be found.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.timer.data.ClibTimer;

/**
 * 支路定时信息
 */
public class ClibAcDevTimerInfo extends ClibAcCtrlTimerInfo {

	public static String[] memberSequence() {
		String[] memberList = {"mMaxCount", "mValid", "mExecTimePoint", "mTimers"};
		return memberList;
	}

	/**
	 * Stays 0 until setDevId is called.
	 */
	private byte mDevId;

	@Override
	public ClibAcDevTimerInfo clone() throws CloneNotSupportedException {
		return (ClibAcDevTimerInfo) super.clone();
	}

	public void setDevId(byte devId) {
		mDevId = devId;
	}

	@Override
	public ClibTimer generateTimer(short type) {
		ClibTimer timer = super.generateTimer(type);
		// Null when the parent rejects the type.
		if (timer == null || !(timer instanceof ClibAcCtrlTimer)) {
			return null;
		}

		ClibAcCtrlTimer acTimer = ((ClibAcCtrlTimer) timer);
		acTimer.setDevId(mDevId);

		// The branch lookup runs only when the handle resolves to an AbsAcCtrlDev.
		BaseDev baseDev = UiShareData.sApiFactory.getDev(getDevHandle());
		AbsSubCtrlDev dev = null;
		if (baseDev != null && baseDev instanceof AbsAcCtrlDev) {
			// 获取对应的中控支路设备
			dev = (AbsSubCtrlDev) ((AbsAcCtrlDev) baseDev).getSubCtrlDevById(mDevId);
		}
		if (dev != null) {
			acTimer.setMode(dev.getMode());
			acTimer.setTemp(dev.getTemp());
		} else {
			// Fallback is MODE_COLD at TEMP_MIN, which is 16.
			acTimer.setMode(ClibAcCtrlDev.MODE_COLD);
			acTimer.setTemp(ClibAcCtrlDev.TEMP_MIN);
		}
		return timer;
	}
}
