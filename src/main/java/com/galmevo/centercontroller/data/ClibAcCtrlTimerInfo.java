/*
 * Timer list for the controller. It turns a strategy into a timer type, creates ClibAcCtrlTimer
 * objects only for supported types, and looks timers up in mTimers. Set and delete go through
 * native calls on getDevHandle(), and KitRs.clibRsMap maps their results.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 中控的定时器信息
 */
public class ClibAcCtrlTimerInfo extends BaseTimerInfo {
	public static String[] memberSequence() {
		String[] memberList = {"mMaxCount", "mValid", "mExecTimePoint", "mTimers"};
		return memberList;
	}

	public ClibAcCtrlTimer[] mTimers;

	@Override
	public ClibAcCtrlTimerInfo clone() throws CloneNotSupportedException {
		ClibAcCtrlTimerInfo timerInfo = (ClibAcCtrlTimerInfo) super.clone();
		if (mTimers != null) {
			// The array and each timer are copied, so edits to the clone's timers do not reach the
			// original.
			timerInfo.mTimers = mTimers.clone();
			for (int i = 0; i < mTimers.length; ++i) {
				timerInfo.mTimers[i] = mTimers[i].clone();
			}
		}
		return timerInfo;
	}

	@Override
	public short convertTimerType(int timerStrategy) {
		// 将定时策略转换为支路定时器类型
		switch (timerStrategy) {
			// Strategy 2 maps to type 4 (duration 60) and strategy 1 to type 5 (duration 0).
			// Anything else gives 0, which isSupportType rejects.
			case 2:
				return 4;
			case 1:
				return 5;
			default:
				return 0;
		}
	}

	@Override
	public ClibTimer generateTimer(short type) {
		// For type 0 this returns null. A new timer has only its type and the duration from
		// setType set.
		if (isSupportType(type)) {
			ClibAcCtrlTimer timer = new ClibAcCtrlTimer();
			timer.setType(type);
			return timer;
		}
		return null;
	}

	@Override
	protected boolean isSupportType(short type) {
		// Only types 2, 4 and 5 are accepted.
		return type == 2 || type == 5 || type == 4;
	}

	@Override
	public int timerDel(short id) {
		return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), id));
	}

	@Override
	public ClibTimer getTimer(short timerId) {
		if (!SysUtils.Arrays.isEmpty(mTimers)) {
			// Linear search that returns the first timer whose mId matches. A null or empty array
			// gives null.
			for (ClibAcCtrlTimer timer : mTimers) {
				if (timer.mId == timerId) {
					return timer;
				}
			}
		}
		return null;
	}

	@Override
	public List<? extends ClibTimer> getTimers() {
		// A new list is built on each call, so adding to it leaves mTimers alone, but its elements
		// are the same timer objects.
		List<ClibAcCtrlTimer> timerList = new ArrayList<>();
		if (!SysUtils.Arrays.isEmpty(mTimers)) {
			Collections.addAll(timerList, mTimers);
		}
		return timerList;
	}

	@Override
	public int timerSet(ClibTimer timer) {
		// The JNI name of ClibAcCtrlTimer is passed along with the timer object.
		return KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(),
				JniUtil.toJniClassName(ClibAcCtrlTimer.class), timer));
	}

	@Override
	public boolean isSupportAdvance() {
		return false;
	}

	@Override
	public boolean isSupportPeriod() {
		return true;
	}
}
