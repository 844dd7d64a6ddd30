/*
 * Holds a single time-point timer item; a click opens CmtyLnkgUiTypeTimerFragment in mode 1, and
 * the summary shows the formatted time and the week text.
 */
package com.galmevo.lnkg.ui.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeTimerFragment;
import com.galmevo.wukit.tools.system.SysUtils;

public class CmtyUiTypePointTimerData extends CmtyUiTypeTimerData {

	public int time;
	public int week;
	public int requestCode;

	CmtyUiTypePointTimerData(@NonNull BaseFragment fragment) {
		super(fragment);
	}

	@Override
	public void onClickItem(View v) {
		super.onClickItem(v);
		// 1：时间点
		CmtyLnkgUiTypeTimerFragment.TimerPageParam bundle = CmtyLnkgUiTypeTimerFragment.buildPageParam(time, 0,
				week, 1);
		// The timer param was built with end time 0, because a point uses only the start slot.
		CmtyLnkgUiTypeTimerFragment.showThisPage(mFragment, bundle, configName, requestCode);
	}

	@Override
	protected void updateViewData() {
		super.updateViewData();
		desc = SysUtils.Time.getFormatTime(time);
		// The week text is always produced, unlike the period item, which can omit it.
		rightDesc = UiUtils.TimeEnh.getLongWeek(week);
	}
}
