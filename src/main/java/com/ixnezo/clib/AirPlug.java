/*
 * Holds the state the native library reports for an air plug and turns the pages' control calls
 * into CLib calls through the stored handle. The TimerApi methods choose between simple
 * AirplugTimer and AirplugPeriodTimer objects by is_support_period_timer. The ElectItemInfo and
 * statistics getters return null unless is_support_elec_stat is set. The month page opens only
 * when the day statistics are marked valid.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.galmevo.airplug.AirPlugPeriodExtTimerEditActivity;
import com.galmevo.eplug.JnbInterElecMonthActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.TimerEditActivity;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;

/**
 * 空调伴侣 (air plug): the air conditioner it drives through IR (onoff, mode, temp, wind), the
 * room it measures, its smart settings, timers and electricity statistics. handle is the
 * device's handle, through which the control calls go.
 */
public class AirPlug implements TimerApi, ElecApi {
	/**
	 * Values of mode, passed to SaAirCtrlMode and turned into display strings by modeToString.
	 */
	public static final byte MODE_AUTO = 0;
	public static final byte MODE_COLD = 1;
	public static final byte MODE_HUMIDITY = 2;
	public static final byte MODE_WIND = 3;
	public static final byte MODE_HOT = 4;
	/**
	 * Used by the control wrappers except setTempCtrl and AcCtrTempCurve, which take a handle
	 * argument; the TimerApi and ElecApi calls also take their handle as an argument.
	 */
	public int handle;
	public boolean onoff;
	public byte mode;
	public byte temp;
	public byte wind;
	public byte wind_direct;
	public byte room_temp;
	public byte temp_humidity;
	public Line24Hour room_temp_line;
	public Line24Hour humi_line;

	public boolean is_support_child_lock;
	public byte child_lock_value;
	public byte air_led_smart_on_off;
	public boolean is_support_led_color;
	public byte led_color_on;
	public byte led_color_off;
	public boolean smart_on_enable;
	public boolean smart_sleep_enable;
	public boolean is_support_msg_config;
	public AirPlugMsgConfig msg_config;

	public boolean is_support_switch_pan;
	public byte current_pan_type;
	public AirPlugNoScreenKeyInfo[] keys;
	public AirPlugMatchCodeInfo[] code_infos;
	public int current_code_id;
	public PairRcInfo priv_rc;

	public boolean is_support_param_ajust;
	public WkParamAdjust ajust_info;
	public boolean is_support_room_temp_ajust;
	public short env_room_temp_low;
	public short env_room_temp_high;
	public boolean is_support_elec_ajust;
	public short elec_ajust_value;

	public boolean is_support_temp_curve;
	public AcTempCurve[] tempCurve;
	public AcTempCtrl tempCtrl;

	/**
	 * Gates getElecStatInfo, getElecDaysInfo and the three ElectItemInfo getters;
	 * getElecValueByMonth and getCurPower do not check it.
	 */
	public boolean is_support_elec_stat;
	public int current_power;
	public int cur_milli_power;
	public ElecStatInfo elec_stat_info;
	public ElecDaysStatInfo elec_days_info;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public ElectItemInfo last_on_elec;

	public boolean is_support_period_timer;
	public AirplugTimer[] timers;
	public AirplugPeriodTimer[] period_timers;
	/**
	 * on_effect and off_effect say whether a timer switch on or off is pending; the next_* fields
	 * give its day, hour and minute for getTimerNextAction.
	 */
	public boolean on_effect;
	public boolean off_effect;
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;

	/** The name of an air conditioner mode (MODE_*). */
	public static String modeToString(Context ctx, int mode) {
		// The int is narrowed to byte before the string id is looked up, so only the low 8 bits
		// count.
		return ctx.getString(CommTimerExtRfwk.getStringIdByMode((byte) mode));
	}

	// region control

	public int SaAirCtrlPower(Context ctx, boolean on) {
		// Returns the SDK code unchanged; CLib.showRSErro turns a non-zero code into a toast.
		return CLib.ClSaAirCtrlPower(handle, on);
	}

	public int SaAirCtrlMode(Context ctx, byte mode) {
		return CLib.ClSaAirCtrlMode(handle, mode);
	}

	public int SaAirCtrlTemp(Context ctx, byte temp) {
		return CLib.ClSaAirCtrlTemp(handle, temp);
	}

	public int SaAirCtrlLedPower(int onoff) {
		return CLib.ClSaAirCtrlLedPower(handle, onoff);
	}

	public int SaAirSetLedColor(int onColor, int offColor) {
		return CLib.ClSaAirSetLedColor(handle, onColor, offColor);
	}

	public int SaAirSetSmartSleep(boolean enable) {
		return CLib.ClSaAirSetSmartSleep(handle, enable);
	}

	public int SaAirSetSmartPowerON(boolean enable) {
		return CLib.ClSaAirSetSmartPowerOn(handle, enable);
	}

	public int SetChildLockStat(byte stat) {
		return CLib.ClSaSetChildLock(handle, stat);
	}

	public int AcSetPanelType(byte type) {
		return CLib.ClSaSetPanelType(handle, type);
	}

	public int AcRefreshKeyInfo() {
		return CLib.ClSaRefreshKeyInfo(handle);
	}

	/** Starts matching the IR codes, by the air conditioner's answers (local) or in the cloud. */
	public int StartCodeMatch(boolean local, int timeout) {
		return CLib.ClSaStartCodeMatch(handle, local, timeout);
	}

	public int StopCodeMatch() {
		return CLib.ClSaStopCodeMatch(handle);
	}

	public CodeMatchState GetCodeMatchState() {
		return CLib.ClGetCodeMatchState(handle);
	}

	/** Makes the matched code set code_id the one in use. */
	public int SaAirResetMatchCode(int codeId) {
		return CLib.ClSaSetMatchCode(handle, codeId);
	}

	/**
	 * Sends through the handle argument, not the handle field.
	 */
	public int setTempCtrl(int handle, AcTempCtrl ctrl) {
		return CLib.ClCommSetTempCtrl(handle, ctrl);
	}

	/**
	 * Static, so it needs the device handle passed in.
	 */
	public static int AcCtrTempCurve(int handle, AcTempCurve curve) {
		return CLib.ClCommSetTempCurv(handle, curve);
	}

	// endregion

	// region TimerApi

	@Override
	public DevTimer[] getTimers() {
		// AirplugPeriodTimer objects go out as DevTimer[] when period timers are supported;
		// otherwise the simple timers do.
		return is_support_period_timer ? period_timers : timers;
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		return is_support_period_timer ? period_timers : null;
	}

	@Override
	public int[] getSupportTimerSytle() {
		// Two timer styles, 0 and 1, with period support; otherwise style 0 alone.
		return isPeriodTimer() ? new int[]{0, 1} : new int[]{0};
	}

	@Override
	public int refreshTimer(int handle) {
		return CLib.ClCommUdpRefreshTimer(handle);
	}

	@Override
	public DevTimer generateTimer() {
		// Gives a new timer of the same kind that getTimers lists, so an edited timer matches its
		// list.
		return isPeriodTimer() ? new AirplugPeriodTimer() : new AirplugTimer();
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		return isPeriodTimer() ? new AirplugPeriodTimer() : null;
	}

	@Override
	public boolean isPeriodTimer() {
		return is_support_period_timer;
	}

	@Override
	public boolean isLedTimer() {
		return false;
	}

	@Override
	public void gotoTimerEditPage(Activity activity, int handle, int id, int style) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("id", id);
		bundle.putInt("style", style);
		intent.putExtras(bundle);
		intent.setClass(activity, isPeriodTimer() ? AirPlugPeriodExtTimerEditActivity.class : TimerEditActivity.class);
		// Request code 255, so the result comes back to the calling activity's onActivityResult.
		activity.startActivityForResult(intent, 255);
	}

	/** The next action of the timers that changes the present state, "07:05 off" or "". */
	@Override
	public String getTimerNextAction(Context context, DevInfo dev) {
		String action;
		String time;
		int day;
		// Only a pending switch that changes the present state counts: while on, only a pending
		// off; while off, only a pending on.
		if (onoff && off_effect) {
			action = context.getString(R.string.state_off);
			time = String.format("%02d:%02d", next_off_hour, next_off_min);
			day = next_off_day;
		} else if (!onoff && on_effect) {
			action = context.getString(R.string.state_on);
			time = String.format("%02d:%02d", next_on_hour, next_on_min);
			day = next_on_day;
		} else {
			return "";
		}
		// Day 0 adds no prefix, day 1 adds the tomorrow text, and any other day goes through
		// TimeUtils.getWeekDay. For example, on with off_effect, day 1 at 7:05 gives "tomorrow
		// 07:05  off" outside Chinese.
		String dayStr = day == 0 ? "" : day == 1 ? context.getString(R.string.e_plug_task_tomorrow)
				: TimeUtils.getWeekDay(context, day);
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			// In Chinese the three parts are joined without spaces.
			return dayStr + time + action;
		}
		return dayStr + "  " + time + "  " + action;
	}

	// endregion

	// region ElecApi

	@Override
	public int getCurPower() {
		// A non-zero cur_milli_power wins; otherwise current_power is multiplied by 1000, so 15
		// becomes 15000.
		return cur_milli_power != 0 ? cur_milli_power : current_power * 1000;
	}

	@Override
	public int getElecValueByMonth(int timeslot, int month) {
		// Returns 0 when the statistics are missing or month lies outside 0 to 12, without
		// checking is_support_elec_stat.
		if (elec_stat_info == null || month < 0 || month > 12) {
			return 0;
		}
		// Timeslot 1 reads peak, 2 reads valley, and any other value reads normal.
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
		// Also requires the day info to be present and flagged valid; otherwise null.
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
		// Does nothing when getElecDaysInfo gives null.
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
		// The valley time goes through ClCommUdpSetValleyTimer, with start and offset unchanged.
		return CLib.ClCommUdpSetValleyTimer(hand, start, offset);
	}

	@Override
	public int clearElecInfo(int hand, int category) {
		// category is passed to the library unchanged.
		return CLib.ClCommUdpClearElecStatInfo(hand, category);
	}

	// endregion
}
