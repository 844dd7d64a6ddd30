/*
 * Keeps smart box timers for one device handle, reports a limit of ten, and passes set and delete
 * requests to native calls, mapping their results through KitRs. A new timer takes its line count
 * from the device when that device is a SmartBoxSlave, and its starting state word is derived from
 * that count. Lookups return the stored timer objects themselves, not copies.
 */
package com.galmevo.smartbox.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ClibSmartBoxTimerInfo extends BaseTimerInfo{

	public static final int MAX_TIMER_COUNT = 10;

	public ClibSmartBoxTimer[] mTimers;

  	private int getDefulteState(byte lineNum){
		// Starts with the upper 16 bits set and clears bit 16+i for each line. For lineNum 2 that
		// is 0xFFFF0000 with bits 16 and 17 cleared, giving 0xFFFC0000. A zero or negative count
		// leaves 0xFFFF0000, and the low 16 bits are always zero.
		int defulteStat = 0xFFFF <<16;
		if (lineNum > 0) {
			for (int i = 0; i < lineNum; i++) {
				defulteStat &= (~(0x10000 << i));
			}
		}
		return defulteStat;
	}

	public static String[] memberSequence(){
		return new String[]{
			"mMaxCount",
			"mValid",
			"mExecTimePoint",
			"mTimers",
		};
	}

	@Override
	public ClibSmartBoxTimerInfo clone() throws CloneNotSupportedException {
		ClibSmartBoxTimerInfo timerInfo = (ClibSmartBoxTimerInfo) super.clone();
		if (mTimers == null){
			return timerInfo;
		}

		timerInfo.mTimers = mTimers.clone();
		for (int i = 0; i < mTimers.length; i++) {
			timerInfo.mTimers[i] = mTimers[i].clone();
		}

		return timerInfo;
	}

	@Override
	public int maxTimerNum() {
		return MAX_TIMER_COUNT;
	}

	@Override
	public boolean isSupportPeriod() {
		return false;
	}

	@Override
	public boolean isSupportAdvance() {
		return false;
	}

	@Override
	public ClibTimer generateTimer(short data_type) {
		// Unsupported types give null. When the handle does not resolve to a SmartBoxSlave, the
		// timer keeps a zero line count and a zero state.
		if (!isSupportType(data_type)){
			return null;
		}

		ClibSmartBoxTimer ret = new ClibSmartBoxTimer();
		ret.setType(data_type);
		BaseDev dev = UiShareData.sApiFactory.getDev(getDevHandle());
		if (dev instanceof SmartBoxSlave){
			SmartBoxSlave smartBoxSlave = (SmartBoxSlave) dev;
			ret.mLineNum = smartBoxSlave.getLineNum();
			ret.mOnOffStat = getDefulteState(ret.mLineNum);
		}
		return ret;
	}

	@Override
	public List<? extends ClibTimer> getTimers() {
		List<ClibSmartBoxTimer> timers = new ArrayList<ClibSmartBoxTimer>();
		if (!SysUtils.Arrays.isEmpty(mTimers)){
			for (ClibSmartBoxTimer clibTimerInner : mTimers){
				timers.add(clibTimerInner);
			}
		}
		return timers;
	}

	@Override
	public ClibTimer getTimer(short timer_id) {
		if (!SysUtils.Arrays.isEmpty(mTimers)){
			for (ClibSmartBoxTimer clibTimerInner : mTimers){
				if (clibTimerInner.mId == timer_id){
					return clibTimerInner;
				}
			}
		}
		return null;
	}

	@Override
	public int timerSet(ClibTimer timer){
		if (!(timer instanceof ClibSmartBoxTimer)){
			return -15;
		}
		ClibSmartBoxTimer temp = (ClibSmartBoxTimer)timer;
		// The type is forced to 0x4 on the caller's own object before the native call, whatever it
		// held before.
		temp.mType= (byte) 0x4;
		return KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(), JniUtil.toJniClassName(ClibSmartBoxTimer.class), temp));
	}

	@Override
	public int timerDel(short timer_id) {
		return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), timer_id));
	}
}
