/*
 * Serves a plug's electricity readings through ElecApi. The statistics getters return null unless
 * is_support_elec_stat is set, so an unsupported plug shows nothing. Price, period, refresh and
 * clear requests go straight to CLib with the caller's handle. gotoElecMonthPage opens the monthly
 * page only when valid daily data exists.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.galmevo.eplug.JnbInterElecMonthActivity;
import com.ixnezo.typeapis.ElecApi;

/**
 * The plug's electricity: its present load (current_power, watts) and its statistics.
 */
public class CommElecInfo implements ElecApi {
	public boolean is_support_elec_info;
	public float current_power;
	public boolean is_support_elec_stat;
	public ElecStatInfo elec_stat_info;
	public ElecDaysStatInfo elec_days_info;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public ElectItemInfo last_on_elec;

	@Override
	public int getCurPower() {
		// Scales current_power by 1000 and truncates toward zero, so 0.5 gives 500.
		return (int) (current_power * 1000);
	}

	@Override
	public int getElecValueByMonth(int timeslot, int month) {
		// Absent statistics, or a month outside 0 to 12, return 0 instead of indexing the arrays.
		if (elec_stat_info == null || month < 0 || month > 12) {
			return 0;
		}
		// Timeslot 1 reads the peak array, 2 the valley array, and any other value the normal
		// array.
		if (timeslot == 1) {
			return elec_stat_info.month_peak[month];
		} else if (timeslot == 2) {
			return elec_stat_info.month_valley[month];
		}
		return elec_stat_info.month_normal[month];
	}

	@Override
	public ElecStatInfo getElecStatInfo() {
		return is_support_elec_stat ? elec_stat_info : null;
	}

	@Override
	public ElecDaysStatInfo getElecDaysInfo() {
		// Daily data also needs is_info_valid, so a record that is present but invalid still
		// returns null.
		return is_support_elec_stat && elec_days_info != null && elec_days_info.is_info_valid ? elec_days_info : null;
	}

	@Override
	public ElectItemInfo getTotalElec() {
		return is_support_elec_stat ? total_elec : null;
	}

	@Override
	public ElectItemInfo getPeriodElec() {
		return is_support_elec_stat ? period_elec : null;
	}

	@Override
	public ElectItemInfo getLastOnElec() {
		return is_support_elec_stat ? last_on_elec : null;
	}

	@Override
	public void gotoElecMonthPage(Activity act, int handle, int year, int month) {
		// Reuses getElecDaysInfo, so the page opens only with statistics support and valid daily
		// data.
		if (getElecDaysInfo() != null) {
			Intent it = new Intent();
			Bundle bd = new Bundle();
			bd.putInt("handle", handle);
			bd.putInt("month", month);
			bd.putInt("year", year);
			it.putExtras(bd);
			it.setClass(act, JnbInterElecMonthActivity.class);
			act.startActivity(it);
		}
	}

	@Override
	public int refreshElecInfo(int hand) {
		return CLib.ClCommUdpRefreshElecInfo(hand);
	}

	@Override
	public int setFlatPrice(int hand, int value) {
		return CLib.ClCommUdpSetFlatPrice(hand, value);
	}

	@Override
	public int setPeakPrice(int hand, int value) {
		return CLib.ClCommUdpSetPeakPrice(hand, value);
	}

	@Override
	public int setValleyPrice(int hand, int value) {
		return CLib.ClCommUdpSetValleyPrice(hand, value);
	}

	@Override
	public int setPeakTime(int hand, int start, int offset) {
		return CLib.ClCommUdpSetPeakTime(hand, start, offset);
	}

	@Override
	public int setValleyTime(int hand, int start, int offset) {
		return CLib.ClCommUdpSetValleyTimer(hand, start, offset);
	}

	@Override
	public int clearElecInfo(int hand, int category) {
		return CLib.ClCommUdpClearElecStatInfo(hand, category);
	}
}
