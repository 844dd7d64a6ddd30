/*
 * Edits one device timer. onCreate reads handle, id and style from the intent extras, and
 * initTimer either takes the matching timer from the device type's TimerApi or generates a new
 * one. initUi loads the timer into the time pickers and weekday boxes, and save writes the
 * controls back and calls modify. Style 3 selects the period variant, which adds an off-time
 * picker. Weekdays are a bit mask in which bit i matches cbWeeks[i] and WEEK_NAMES[i], from Sunday
 * at bit 0 to Saturday at bit 6.
 */
package com.galmevo.thermost;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 温控器的定时编辑界面, 参数"handle"、"id"(新建为0)、"style"(1定时开, 2定时关, 3周期)
 */
public class VRVTimerEditActivity extends BaseActivity {

	/**
	 * The order is load-bearing, because index i labels checkbox i and bit i of timer.week.
	 */
	private static final int[] WEEK_NAMES = { R.string.week_sun, R.string.week_mon, R.string.week_tues,
			R.string.week_wedn, R.string.week_thur, R.string.week_fri, R.string.week_sat };

	private int handle;
	private int style;
	private DevTimer timer;

	private TimePicker tpOn;
	private TimePicker tpOff;
	private CheckBox[] cbWeeks = new CheckBox[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		int id = 0;
		if (b != null) {
			handle = b.getInt("handle", 0);
			id = b.getInt("id", 0);
			style = b.getInt("style", 0);
		}
		setContentView(R.layout.page_vrv_timer_edit);
		setTitle(R.string.air_timer);
		// If no TimerApi or timer can be obtained, the screen closes with the offline alert, so
		// initUi and save never see a null timer.
		if (!initTimer(id)) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		initUi();
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		tpOn = (TimePicker) findViewById(R.id.tp_timer_on);
		tpOff = (TimePicker) findViewById(R.id.tp_timer_off);
		LinearLayout llWeek = (LinearLayout) findViewById(R.id.ll_timer_week);
		for (int i = 0; i < cbWeeks.length; i++) {
			cbWeeks[i] = new CheckBox(this);
			cbWeeks[i].setText(WEEK_NAMES[i]);
			llWeek.addView(cbWeeks[i]);
		}
	}

	/** 找到要编辑的定时器, 或新建一个 */
	private boolean initTimer(int id) {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
		TimerApi api = devType != null && dev != null ? devType.getTimerApi(dev) : null;
		if (api == null) {
			return false;
		}
		// Devices that report period timers list PeriodTimer entries, and the others list plain
		// ones.
		DevTimer[] timers = api.isPeriodTimer() ? api.getPeriodTimers() : api.getTimers();
		// An id of 0 means a new timer, and a nonzero id that is not in the list also falls
		// through to creating one.
		if (id != 0 && timers != null) {
			for (DevTimer t : timers) {
				if (t != null && t.id == id) {
					timer = t.clone();
					// A found period timer with a nonzero duration forces style 3 whatever the
					// extra said, while a zero duration keeps the passed style.
					if (timer instanceof PeriodTimer && ((PeriodTimer) timer).duration != 0) {
						style = 3;
					}
					return true;
				}
			}
		}
		// A new timer is a period timer only for style 3, and onoff is true for every style except
		// 2.
		timer = style == 3 ? api.generatePeriodTimer() : api.generateTimer();
		if (timer != null) {
			timer.id = 0;
			timer.enable = true;
			timer.onoff = style != 2;
		}
		return timer != null;
	}

	private void initUi() {
		// The off picker appears only when style is 3 and the timer really is a PeriodTimer, so
		// otherwise only the start time is edited.
		boolean period = style == 3 && timer instanceof PeriodTimer;
		tpOn.setIs24HourView(true);
		tpOn.setCurrentHour(timer.hour);
		tpOn.setCurrentMinute(timer.minute);
		findViewById(R.id.tv_timer_off).setVisibility(period ? View.VISIBLE : View.GONE);
		tpOff.setVisibility(period ? View.VISIBLE : View.GONE);
		if (period) {
			// The off time is the start time plus the duration, wrapped at 1440 minutes: 22:30
			// (1350) plus 120 gives 1470 % 1440 = 30, which is 00:30.
			int off = (timer.hour * 60 + timer.minute + ((PeriodTimer) timer).duration) % (24 * 60);
			tpOff.setIs24HourView(true);
			tpOff.setCurrentHour(off / 60);
			tpOff.setCurrentMinute(off % 60);
		}
		for (int i = 0; i < cbWeeks.length; i++) {
			cbWeeks[i].setChecked((timer.week & (1 << i)) != 0);
		}
	}

	private void save() {
		timer.hour = tpOn.getCurrentHour();
		timer.minute = tpOn.getCurrentMinute();
		if (style == 3 && timer instanceof PeriodTimer) {
			// This is the inverse of initUi. Adding 1440 keeps an off time earlier than the on
			// time positive: on 1350 and off 30 give (30 − 1350 + 1440) % 1440 = 120, and equal
			// times give 0.
			int on = timer.hour * 60 + timer.minute;
			int off = tpOff.getCurrentHour() * 60 + tpOff.getCurrentMinute();
			((PeriodTimer) timer).duration = (off - on + 24 * 60) % (24 * 60);
		}
		int week = 0;
		for (int i = 0; i < cbWeeks.length; i++) {
			if (cbWeeks[i].isChecked()) {
				week |= 1 << i;
			}
		}
		timer.week = week;
		// A nonzero result from modify is treated as failure, and the screen stays open so the
		// user can retry.
		if (timer.modify(handle) != 0) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
			return;
		}
		setResult(RESULT_OK, getIntent());
		finish();
	}
}
