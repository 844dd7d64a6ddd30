/*
 * Holds a time-period timer item that has a start time, an end time and a week value. A click
 * opens CmtyLnkgUiTypeTimerFragment in page mode 2 when showRepeat is true and mode 3 when it is
 * false. The summary shows "start-end", and the week text only when showRepeat is true.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeTimerFragment;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyUiTypePeriodTimerData extends CmtyUiTypeTimerData {

	/**
	 * Fixed at construction; it picks both the page mode and whether a week text is produced.
	 */
	private boolean showRepeat;
	public int startTime;
	public int endTime;
	public int week;
	public int requestCode;

	CmtyUiTypePeriodTimerData(@NonNull BaseFragment fragment, boolean showRepeat) {
		super(fragment);
		this.showRepeat = showRepeat;
	}

	@Override
	public void onClickItem(View v) {
		super.onClickItem(v);
		// 2：带重复的时间段，3：不带重复的时间段
		int uiType = showRepeat ? 2 : 3;

		CmtyLnkgUiTypeTimerFragment.TimerPageParam bundle = CmtyLnkgUiTypeTimerFragment.buildPageParam(startTime, endTime, week, uiType);
		CmtyLnkgUiTypeTimerFragment.showThisPage(mFragment, bundle, configName, requestCode);
	}

	@Override
	protected void updateViewData() {
		super.updateViewData();
		// Both ends go through SysUtils.Time.getFormatTime and are joined with a hyphen.
		desc = SysUtils.Time.getFormatTime(startTime) + "-" + SysUtils.Time.getFormatTime(endTime);
		// Without repeat, rightDesc is null, so no week text is supplied.
		rightDesc = showRepeat ? UiUtils.TimeEnh.getLongWeek(week) : null;
	}
}
