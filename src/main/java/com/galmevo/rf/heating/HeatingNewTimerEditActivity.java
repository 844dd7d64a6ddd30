/*
 * Edits one heating-valve timer of an RF slave device and saves it with the timer's modify call.
 * The timer is either found by id in the device's timer list or created fresh from the current
 * time. onCreate builds the temperature table, reads the handle, id and style extras, resolves the
 * timer and attaches the two list adapters; onStart rebuilds the rows from the timer. Style 3
 * shows start, end and repeat rows plus start and end temperatures, while style 1 shows one time,
 * repeat, an on/off switch and a temperature. Every dialog and checkbox writes straight into the
 * shared commTimerExtHv and then redraws through refreshUi.
 */
package com.galmevo.rf.heating;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerWeekSetAttacher;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 实现新版定时器编辑页面
 */
@SuppressLint("NewApi")
public class HeatingNewTimerEditActivity extends BaseActivity {

	/** 时段类型，开始时间 */
	private static final int TYPE_PERIOD_START = 1;
	/** 时段类型，结束时间 */
	private static final int TYPE_PERIOD_END = 2;
	/** 恒温任务,开始时段温度 */
	private static final int ACTION_START_TEMP = 3;
	/** 恒温任务,结束时段温度 */
	private static final int ACTION_END_TEMP = 4;
	/** 恒温任务,定时器温 */
	private static final int ACTION_SET_TEMP = 5;

	/**
	 * Default duration of a new period timer, in minutes, since showTimeSelecDialog counts
	 * duration as end minutes minus start minutes.
	 */
	private static final int DEF_OFF_INTERVAL = 30;

	/**
	 * Dialog type for the single time row of style 1; it shares the value space with
	 * TYPE_PERIOD_START and TYPE_PERIOD_END in showTimeSelecDialog.
	 */
	private static final int TYPE_ONOFF = 0;

	private ListView listTime;
	private ListView listDetail;

	/**
	 * Stays null when an id is given but no matching extended timer is found; the list builders
	 * then return early and show no rows.
	 */
	private CommTimerExtHv commTimerExtHv; // 定时信息
	private int style; // 风格
	private int handle; // 设备句柄
	private int timerId; // 定时器ID
	private DevInfo devInfo; // 设备信息
	/**
	 * Filled by refreshDev from the slave's timer list; stays null when the handle resolves to no
	 * device, and findTimerById then returns null.
	 */
	private ArrayList<CommTimer> commTimers; // 原始定时器列表
	/**
	 * Both row lists are cleared and rebuilt on each refreshUi, and the adapters keep references
	 * to these same list objects.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>(); // 定时器第一个区域时间列表数据
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>(); // 定时器第一个区域详细列表数据
	private TimerEditAdapter timeAdpater = new TimerEditAdapter(); // 第一个区域时间列表adapter
	private TimerEditAdapter detailAdpater = new TimerEditAdapter(); // 第一个区域详细列表adapter
	/**
	 * Never reassigned here, so the white branches in setTimerPageStyle, getView and
	 * showWheelDialog are the ones taken.
	 */
	private boolean styleWhite = true; // 是否是白色风格
	/**
	 * Index into tempValues for the open temperature wheel: seeded from the timer when the dialog
	 * opens, updated when scrolling stops, read on confirm.
	 */
	private int mSelIndex;

	/**
	 * Built in onCreate before refreshData, which already reads it when it creates a new period
	 * timer.
	 */
	private float[] tempValues;

	/**
	 * Row model for both lists. Its title also decides, in getView, which dialog a click opens and
	 * whether the week picker appears. A null time or week hides that text.
	 */
	class TimerEditItem {
		String title;
		String time;
		String week;
		int color;
		boolean colorVisible;
		boolean checkBox;
		
		/** 功率 */
		int power;
		int onoffRoad;
		
	}

	/**
	 * 添加标题栏保存按钮
	 */
	private void addTitleBtn() {
		// The save button: stamps type and enable onto the timer, then sends it for the device
		// handle.
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saving runs only when this permission check passes; otherwise the click does
				// nothing.
				if (PermissionManager.checkPermission(704)) {
					// 保存当前定时器信息
					setCommTimer();
					// A nonzero result from modify counts as failure: a toast is shown and the
					// page stays open. Zero sets result code 1 and closes the page.
					if (commTimerExtHv.modify(handle, 0) != 0) {
						AlertToast.showAlert(HeatingNewTimerEditActivity.this,
								getString(R.string.common_fail));
					} else {
						setResult(1);
						finish();
					}
				}
			}
		});
	}

	/**
	 * 根据定时器id查找定时器
	 * 
	 * @param id
	 * @return
	 */
	private CommTimer findTimerById(int id) {
		// Linear search by id. It returns null when the list is missing or nothing matches, and
		// refreshData handles both cases.
		if (commTimers == null)
			return null;

		for (CommTimer timer : commTimers) {
			if (id == timer.id) {
				return timer;
			}
		}
		return null;
	}

	/**
	 * 获得第二个区域的列表信息
	 */
	private void getDetailListItem() {
		// The detail rows depend on style. Any style other than 1 or 3 adds none, and refreshUi
		// then hides the separator.
		if (commTimerExtHv == null)
			return;
		if (style == 3) { // 风格为时段类型
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.heating_start_temp);
			item.time = commTimerExtHv.getPeridStartTemp(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			detailItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.heating_end_temp);
			item.time = commTimerExtHv.getPeridEndTemp(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			detailItems.add(item);
		} else if (style == 1) { // 风格为独立型
			TimerEditItem item = new TimerEditItem();
			// The switch row carries no text; getView draws its checked state from isTimerOff and
			// hides the arrow because checkBox is true.
			item.title = getString(R.string.linkon_switch);
			item.time = null;
			item.week = null;
			item.colorVisible = false;
			item.checkBox = true;
			detailItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.heating_temp);
			item.time = commTimerExtHv.getTempStr(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			detailItems.add(item);
		}
	}

	/**
	 * Tenths digit of the temperature at the given index. An index past the table yields 0.
	 */
	private byte getHeatTempDec(int mSelIndex) {
		if (tempValues == null || mSelIndex >= tempValues.length)
			return 0;
		
		// Scaling by ten before the modulo isolates the tenths: 7.5 becomes 75.0, and 75.0 % 10
		// gives 5.
		return (byte) ((tempValues[mSelIndex] * 10) % 10);
	}

	/**
	 * Inverse of initTempValue. Entry i holds MIN + (i+1)·STEP, so the index is (value − MIN −
	 * STEP) / STEP, truncated by the int cast. If MIN were 5 and STEP 0.5, then 7.5 gives (7.5 − 5
	 * − 0.5) / 0.5 = 4. A value equal to MIN gives 0, the lowest entry, since MIN has no wheel entry.
	 */
	private int getHeatTempId(int tmp_int, int tmp_dec) {
		return Math.max(0, (int)((tmp_int + tmp_dec / 10f - HeatingValveStat.HEATING_TEMP_MIN 
				- HeatingValveStat.HEATING_TEMP_STUP) / HeatingValveStat.HEATING_TEMP_STUP));
	}

	/**
	 * Whole part by truncating the cast, so 7.5 gives 7. An index past the table falls back to 5.
	 */
	private byte getHeatTempInt(int mSelIndex) {
		if (tempValues == null || mSelIndex >= tempValues.length)
			return 5;
		
		return (byte) tempValues[mSelIndex];
	}

	/**
	 * Wheel labels 00 to 23, zero-padded, starting at position 0; getMinAdapter builds 00 to 59
	 * the same way.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	/**
	 * 获得Intent传递的数据
	 */
	private void getIntentData() {
		// Missing keys default to handle 0, id -1 and style 0; id -1 makes refreshData create a
		// new timer, and style 0 fills neither list.
		Bundle bundle = getIntent().getExtras();
		handle = bundle.getInt("handle", 0);
		timerId = bundle.getInt("id", -1);
		style = bundle.getInt("style", 0);
	}

	/**
	 * 获得列表数据
	 */
	private void getListItems() {

		// Clearing first keeps repeated refreshUi calls from appending duplicate rows.
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		
		getDetailListItem();

		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	/**
	 * Label i is tempValues[i] formatted for display, so wheel positions line up with table
	 * indices; getTempDescs returns the same labels as a plain list.
	 */
	private StringWheelAdapter getTempAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < tempValues.length; i++) {
			data.add(MyUtils.getDisplayTemp(this, tempValues[i]) + "");
		}
		return new StringWheelAdapter(data, 0);
	}
	
	private ArrayList<String> getTempDescs() {
		ArrayList<String> descs = new ArrayList<String>();
		for (int i = 0; i < tempValues.length; i++) {
			descs.add(MyUtils.getDisplayTemp(this, tempValues[i]) + "");
		}
		return descs;
	}

	/**
	 * 设置第一个区域列表数据
	 */
	private void getTimeListItems() {
		if (commTimerExtHv == null)
			return;
		// Period style rows: start time, then end time marked next day when isCrossDay is true,
		// then repeat.
		if (style == 3) {
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_begin_time);
			item.time = commTimerExtHv.getTimerDesc(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);

			item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_end_time);
			item.time = commTimerExtHv.getOffTimeDesc(this);
			if (commTimerExtHv.isCrossDay()) {
				item.week = getString(R.string.intell_temp_nextday);
			}
			else {
				item.week = null;
			}
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);

			item = new TimerEditItem();
			// getView matches this exact title to swap the row for the weekday picker.
			item.title = getString(R.string.time_repeat);
			item.time = commTimerExtHv.getRepeatDescV2(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);
		} else if (style == 1) {

			// Style 1 rows: a single set time and the repeat row.
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.record_set_time);
			item.time = commTimerExtHv.getTimerDesc(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);


			item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			item.time = commTimerExtHv.getRepeatDescV2(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			timeItems.add(item);


		}
	}

	/**
	 * Entry count is (MAX - MIN) / STEP truncated, and entry i is MIN + (i+1)·STEP rounded to one
	 * decimal. If MIN were 5, MAX 30 and STEP 0.5, this gives 50 entries from 5.5 to 30.0, with
	 * MIN itself absent.
	 */
	private float[] initTempValue() {
		float[] temps = new float[(int)((HeatingValveStat.HEATING_TEMP_MAX 
				- HeatingValveStat.HEATING_TEMP_MIN) / HeatingValveStat.HEATING_TEMP_STUP)];
		for (int i = 0; i < temps.length; i++) {
			temps[i] = MyUtils.getFormat(HeatingValveStat.HEATING_TEMP_MIN + (i+1) * HeatingValveStat.HEATING_TEMP_STUP, 1).floatValue();
		}
		return temps;
	}

	/**
	 * 定时器编辑界面初始化
	 */
	private void initUi() {
		// Uses listTime and listDetail, so they must already have been looked up by initSubView.
		setTitleVisibility(true);// 显示标题栏
		setTimerPageStyle(); // 设置定时器页面的风格
		addTitleBtn(); // 添加标题栏的保存按钮
		// Only style 3 gets the period title; every other style gets the on/off title.
		if (style == 3) {
			setTitle(R.string.timer_style_period); // 设置标题栏名称
		}
		else {
			setTitle(R.string.timer_style_onoff);
		}
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	/**
	 * 刷新界面需要的数据
	 */
	private void refreshData() {
		// refreshDev runs first so commTimers is filled before the lookup by id.
		refreshDev();
		// A positive id edits an existing timer, but only one whose runtime type is
		// CommTimerExtHv. Zero or a negative id creates a new one.
		if (timerId > 0) {
			CommTimer commTimer = findTimerById(timerId);
			if (commTimer instanceof CommTimerExtHv) {
				commTimerExtHv = (CommTimerExtHv) commTimer;
			}
			if (commTimerExtHv == null) {
				return;
			}
		} else { // 独立定时器新建
			// A new timer starts at the current hour and minute with temperature MIN. That is the
			// same value the switch writes when it is turned off.
			commTimerExtHv = new CommTimerExtHv();
			Calendar cal = Calendar.getInstance();
			commTimerExtHv.hour = (byte) cal.get(Calendar.HOUR_OF_DAY); // 设置小时
			commTimerExtHv.min = (byte) cal.get(Calendar.MINUTE); // 设置分钟
	
			commTimerExtHv.tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
			commTimerExtHv.tmp_dec = (byte)((HeatingValveStat.HEATING_TEMP_MIN * 10) % 10);
			// A new period timer also gets the default duration and start and end temperatures
			// from tempValues[0], which is MIN + STEP.
			if (style == 3) { // 设置时段完全程序
				commTimerExtHv.duration = DEF_OFF_INTERVAL;	
				commTimerExtHv.start_tmp_int = getHeatTempInt(0);
				commTimerExtHv.start_tmp_dec = getHeatTempDec(0);
				commTimerExtHv.end_tmp_int = getHeatTempInt(0);
				commTimerExtHv.end_tmp_dec = getHeatTempDec(0);
			}
			
		}
	}

	/**
	 * 刷新设备信息
	 */
	private void refreshDev() {
		// When the handle resolves to no device, devInfo and commTimers keep their previous
		// values.
		Slave dev = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (dev != null) {
			// devInfo is later passed to checkStatus in onStart and CallbackHandler.
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, dev.dev_info);
			commTimers = dev.comm_timer.timers;
		}
	}

	/**
	 * 刷新界面
	 */
	private void refreshUi() {
		getListItems();

		// Hides the separator between the two lists when style produced no detail rows.
		if (detailItems.size() == 0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}

		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
		
	}

	/**
	 * 设置定时器类型并启用
	 */
	private void setCommTimer() {
		// The page style doubles as the timer type byte, and a saved timer is always sent enabled.
		commTimerExtHv.type = (byte) style;
		commTimerExtHv.enable = true;
	}

	/**
	 * 设置标题栏为白色风格
	 */
	private void setTimerPageStyle() {
		// Colours are packed ARGB ints, in the form Android's setBackgroundColor takes.
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page))
					.setBackgroundColor(0x0c000000);
			listTime.setBackgroundColor(0xffffffff);
			listDetail.setBackgroundColor(0xffffffff);
			findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_bottom)
					.setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_top)
					.setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(
					0x1a000000);
		} else {
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}

	/**
	 * Opens one wheel of display temperatures, preselected from the timer field chosen by action
	 * through getHeatTempId. Only confirm writes the pick back, as integer and tenths parts.
	 */
	private void showTempDialog(final int action, String title) {
		CustomWheelViewHelper.CustomWheelItem hourWheel = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(getTempDescs())
				.label(MyUtils.getTempUintString(this));
		if (action == ACTION_SET_TEMP) {
			mSelIndex = getHeatTempId(commTimerExtHv.tmp_int, commTimerExtHv.tmp_dec);
			hourWheel.currentValue(mSelIndex);
		} else if (action == ACTION_START_TEMP) {
			mSelIndex = getHeatTempId(commTimerExtHv.start_tmp_int, commTimerExtHv.start_tmp_dec);
			hourWheel.currentValue(mSelIndex);
		} else if (action == ACTION_END_TEMP) {
			mSelIndex = getHeatTempId(commTimerExtHv.end_tmp_int, commTimerExtHv.end_tmp_dec);
			hourWheel.currentValue(mSelIndex);
		}
		List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelItems.add(hourWheel);

		CustomWheelViewHelper.showCustomWheelDialog(this, title, wheelItems,
				new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

					@Override
					public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach wheelViewDialogAttach,
							int wheelResId, String currentStr, int selectedId) {
						// Tracks the wheel position as scrolling stops; onSure reads this index
						// rather than the returned label.
						mSelIndex = selectedId;
					}
					
					@Override
					public void onSure(String... currentStr) {
						// An empty confirm leaves the timer untouched.
						if (currentStr != null && currentStr.length > 0) {
							if (action == ACTION_SET_TEMP) { // 恒温任务设置温度
								// If index 4 held 7.5, tmp_int becomes 7 and tmp_dec becomes 5.
								commTimerExtHv.tmp_int = getHeatTempInt(mSelIndex);
								commTimerExtHv.tmp_dec = getHeatTempDec(mSelIndex);
								
							} else if (action == ACTION_START_TEMP) {
								commTimerExtHv.start_tmp_int = getHeatTempInt(mSelIndex);
								commTimerExtHv.start_tmp_dec = getHeatTempDec(mSelIndex);
								
							} else if (action == ACTION_END_TEMP) {
								commTimerExtHv.end_tmp_int = getHeatTempInt(mSelIndex);
								commTimerExtHv.end_tmp_dec = getHeatTempDec(mSelIndex);
								
							}
							refreshUi();
						}
					}
				});
	}

	/**
	 * 时间选择dialog
	 */
	private void showTimeSelecDialog(final int timeType) {
		// Two wheels, hour at index 0 and minute at index 1, preselected from the timer according
		// to timeType.
		String hourTitle = getString(R.string.timeformat_hour);
		CustomWheelViewHelper.CustomWheelItem hourWheel = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(TimeUtils.getHourDescs())
				.label(hourTitle).wheelIndex(0);

		String minTitle = getString(R.string.timeformat_min);
		CustomWheelViewHelper.CustomWheelItem minWheel = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(TimeUtils.getMinDescs())
				.label(minTitle).wheelIndex(1);

		String title = "";
		switch (timeType) {
		case TYPE_ONOFF: // 开关时间
			// The on/off row's title follows isTimerOff; its wheels show the timer's own hour and
			// minute.
			title = commTimerExtHv.isTimerOff() ? getString(R.string.airplug_off_time) : getString(R.string.airplug_on_time);
			hourWheel.currentValue(commTimerExtHv.hour);
			minWheel.currentValue(commTimerExtHv.min);
			break;
		case TYPE_PERIOD_START: // 周期开始时间
			title = getString(R.string.v3_electric_begin_time);
			hourWheel.currentValue(commTimerExtHv.hour);
			minWheel.currentValue(commTimerExtHv.min);
			break;
		case TYPE_PERIOD_END: // 周期结束时间
			title = getString(R.string.v3_electric_end_time);
			// The end time is not stored; it is shown from getOffHour and getOffMin.
			hourWheel.currentValue(commTimerExtHv.getOffHour());
			minWheel.currentValue(commTimerExtHv.getOffMin());
			break;
		default:
			break;
		}
		List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelItems.add(hourWheel);
		wheelItems.add(minWheel);

		CustomWheelViewHelper.showCustomWheelDialog(this, title, wheelItems, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onSure(String... currentStr) {
				// The confirm is acted on only when exactly three strings arrive; just the first
				// two are read.
				if (currentStr != null && currentStr.length == 3) {
					int hour = 0, min = 0;
					switch (timeType) {
					case TYPE_ONOFF:
					case TYPE_PERIOD_START: // 程序开始时间
						// Setting the start changes only hour and min and keeps duration, so the
						// end time moves along with the start.
						commTimerExtHv.hour = (byte) LnkgCustomUtils.parseInt(currentStr[0]);
						commTimerExtHv.min = (byte) LnkgCustomUtils.parseInt(currentStr[1]);
						break;
					case TYPE_PERIOD_END: // 程序结束时间，换算为持续分钟数
						hour = LnkgCustomUtils.parseInt(currentStr[0]);
						min = LnkgCustomUtils.parseInt(currentStr[1]);
						// The end is kept as a duration: start 22:30 (1350) and end 06:15 (375)
						// give 375 - 1350 = -975, plus 1440 = 465 minutes. Equal times give 0.
						hour = hour * 60 + min;
						min = commTimerExtHv.hour * 60 + commTimerExtHv.min; 
						commTimerExtHv.duration = (short) (hour - min);
						if (commTimerExtHv.duration < 0) {
							commTimerExtHv.duration += 24 * 60;
						}
						break;
					default:
						break;
					}
					refreshUi();
				}
			}
		});
	}

	/**
	 * 以dialog形式显示出滑动控件，如时间控件，比例控件等
	 * 
	 * @param dialog
	 */
	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach dialog,
			View.OnClickListener sureListener, String title) {
		// Picks the dialog helper matching the page colour scheme.
		if (styleWhite) {
			UIHelper.showDefualtDialog(this, dialog,
					sureListener, title);
		} else {
			UIHelper.showWheelDialog(this, dialog, sureListener,
					title);
		}
	}

	@Override
	protected void CallbackHandler(int type, int param, int err) {
		// The base handler runs first. Type 4 repeats the status check for this device, and types
		// 2002 and 2004 each show their own failure string.
		super.CallbackHandler(type, param, err);
		switch (type) {
		case 4:
			checkStatus(type, handle, devInfo);
			break;
		case 2002:
			AlertToast.showAlert(getApplicationContext(),
					getString(R.string.phone_adddevice_fail));
			break;
		case 2004:
			AlertToast.showAlert(getApplicationContext(),
					getString(R.string.v3_timer_exist_clash));
			break;
		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Looks up both lists; initUi and setTimerPageStyle rely on these being set.
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// tempValues must exist before refreshData, and getIntentData must run before it so
		// handle, id and style are known.
		tempValues = initTempValue();
		setContentView(R.layout.timer_edit_page);
		getIntentData(); // 获得Inent传递的数据
		refreshData(); // 刷新界面数据
		initUi(); // 初始化界面
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the rows from the timer's current state each time the page becomes visible,
		// then runs a status check with type 0.
		refreshUi(); // 刷新UI
		checkStatus(0, handle, devInfo);
	}

	/**
	 * Lists the given rows and routes each row's click by its title to the matching time or
	 * temperature dialog.
	 */
	class TimerEditAdapter extends BaseAdapter {

		private ArrayList<TimerEditItem> listData;

		/**
		 * 设置当前adapter的数据集
		 * 
		 * @param itemArrList
		 */
		public void setListData(ArrayList<TimerEditItem> itemArrList) {
			listData = itemArrList;
		}

		@Override
		public int getCount() {
			// Reports no rows until setListData has been called.
			return listData == null ? 0 : listData.size();
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, so listeners and
			// the week picker are built afresh each time.
			convertView = getLayoutInflater().inflate(
					R.layout.list_style_timer_edit, null);
			TimerEditItem item = getItem(position);

			TextView title = (TextView) convertView
					.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) convertView
					.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) convertView
					.findViewById(R.id.timer_edit_week);
			ImageView color = (ImageView) convertView
					.findViewById(R.id.timer_edit_color);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.timer_edit_enable);
			ImageView jumpArrow = (ImageView) convertView
					.findViewById(R.id.timer_edit_right_arrow);

			if (styleWhite) {
				convertView.findViewById(R.id.rl_timer_edit_bar)
						.setBackgroundColor(0xffffffff);
				title.setTextColor(0xda000000);
				time.setTextColor(0x9a000000);
				week.setTextColor(0x9a000000);
				jumpArrow.setColorFilter(0x9a000000);
			}

			if (styleWhite) {
				checkBox.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}

			title.setText(item.title);
			if (item.time != null) {
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			} else {
				time.setVisibility(View.GONE);
			}
			
			// For the repeat row, the normal layout is hidden and the week stub is inflated by
			// making it visible. The picker is then bound to the timer's week byte, and each click
			// writes the new week value straight into the timer.
			if (getString(R.string.time_repeat).equals(item.title)) {
				if (styleWhite) {
					((TextView)convertView.findViewById(R.id.timer_week_title))
					.setTextColor(getResources().getColor(R.color.black));
				}
				convertView.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				((ViewGroup)convertView.findViewById(R.id.rel_week_style)).setVisibility(View.VISIBLE);
				((ViewStub)convertView.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);
				ViewGroup kitLayout = (ViewGroup)convertView.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher attacher = new CommTimerWeekSetAttacher(kitLayout);
				attacher.setWeek(commTimerExtHv.week);
				attacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				attacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {
					
					@Override
					public void itemClick(int week) {
						commTimerExtHv.week = (byte) (week);
					}
				});
				attacher.buildAttacer();
			}
			
			if (item.week != null) {
				week.setVisibility(View.VISIBLE);
				week.setText(item.week);
			} else {
				week.setVisibility(View.GONE);
			}
			if (item.colorVisible) {
				color.setVisibility(View.VISIBLE);
				color.setColorFilter(item.color);
			} else {
				color.setVisibility(View.GONE);
			}
			// The switch shows checked unless isTimerOff. Checking it writes MIN + STEP, and
			// unchecking writes MIN; if MIN were 5 and STEP 0.5, checking stores 5 and 5.
			if (item.checkBox) {
				checkBox.setVisibility(View.VISIBLE);
				jumpArrow.setVisibility(View.GONE);
				if (commTimerExtHv.isTimerOff()) {
					checkBox.setChecked(false);
				} else {
					checkBox.setChecked(true);
				}
				// The listener is attached after setChecked, so setting the initial state does not
				// trigger it.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							commTimerExtHv.tmp_int = (byte) (HeatingValveStat.HEATING_TEMP_MIN 
									+ HeatingValveStat.HEATING_TEMP_STUP);
							commTimerExtHv.tmp_dec = (byte)(((HeatingValveStat.HEATING_TEMP_MIN 
									+ HeatingValveStat.HEATING_TEMP_STUP) * 10) % 10); 
						} else {
							commTimerExtHv.tmp_int = (byte) HeatingValveStat.HEATING_TEMP_MIN;
							commTimerExtHv.tmp_dec = (byte)((HeatingValveStat.HEATING_TEMP_MIN * 10) % 10);
						}
					}
				});
			} else {
				checkBox.setVisibility(View.GONE);
				jumpArrow.setVisibility(View.VISIBLE);
			}

			// Clicks go by title string. The repeat and switch rows match none of these titles, so
			// tapping their bar opens no dialog.
			convertView.findViewById(R.id.rl_timer_edit_bar)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reads the row again by position when clicked, so the title checked
							// is the one currently at that position.
							TimerEditItem item = getItem(position);
							String title = item.title;
							if (title
									.equals(getString(R.string.v3_electric_begin_time))) {
								showTimeSelecDialog(TYPE_PERIOD_START);
							} else if (title
									.equals(getString(R.string.v3_electric_end_time))) {
								showTimeSelecDialog(TYPE_PERIOD_END);
							} else if (title.equals(getString(R.string.record_set_time))) {
								showTimeSelecDialog(TYPE_ONOFF);
							} else if (title
									.equals(getString(R.string.heating_start_temp))) {
								showTempDialog(ACTION_START_TEMP,
										getString(R.string.heating_start_temp));
							} else if (title
									.equals(getString(R.string.heating_end_temp))) {
								showTempDialog(ACTION_END_TEMP,
										getString(R.string.heating_end_temp));
							} else if (title
									.equals(getString(R.string.heating_temp))) {
								showTempDialog(ACTION_SET_TEMP,
										getString(R.string.heating_temp));
							}
						}
					});
			return convertView;
		}

	}
}
