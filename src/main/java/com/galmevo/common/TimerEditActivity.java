/*
 * Lets the user edit one device timer, either a single switch time (style 0) or a period with
 * start and end times (style 1). onCreate reads the handle, timer id and style from the intent.
 * refreshData then looks up the device and takes a DevTimer from its TimerApi, or else a CommTimer
 * from its common timer list, creating a new one when the id is 0; if neither exists the page
 * shows a toast and closes. Time picks write straight into that timer object, while repeat days
 * and lamp colour wait in the tmp fields until the save button copies them in and calls modify.
 * getListItems rebuilds the row lists from this state, and refreshUi hands them to the two
 * adapters.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AirplugTimer;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExt86Box;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.EPlugTimer;
import com.ixnezo.clib.EplugPeriodTimer;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UdpTimer;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFWuneng86BoxDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeTimerColorSetActivity;
import com.galmevo.ledelight.MagicLightTimerSetActivity;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 设备定时编辑界面
 */
public class TimerEditActivity extends BaseActivity {
	/** 调色板页面的请求码 */
	public static final int LEDECOLOR_ACTIVITY_REQUEST = 0xef;

	/** 时间选择类型：开关时刻 */
	private static final int TYPE_ONOFF = 0;
	/** 时间选择类型：周期开始时刻 */
	private static final int TYPE_PERIOD_START = 1;
	/** 时间选择类型：周期结束时刻 */
	private static final int TYPE_PERIOD_END = 2;

	/** 当前页面的样式，周期定时还是普通定时 */
	private int style;
	/** 定时器对应的handle，可以是设备handle，可以是RF子设备handle */
	private int handle;
	/** 定时器对应id，非0定时为编辑模式，为0定时为添加模式 */
	private int timerId;

	/** 设备信息 */
	private DevInfo devInfo;
	/** 设备命令Api，用于拿取设备的所有定时 */
	private TimerApi timerObj;
	/** 编辑的定时器，可能为空 */
	private DevTimer timer;
	/** 编辑的通用定时器，可以为空 */
	private CommTimer commTimer;
	/** 用于存放所有的通用定时器 */
	private CommTimerInfo commTimerInfo;

	/** 定时时刻列表控件 */
	private ListView listTime;
	/** 定时时刻adapter */
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	/** 定时时刻列表item */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditActivity.TimerEditItem>();

	/** 其他选项控件 */
	private ListView listDetail;
	/** 其他选项adapter */
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();
	/** 其他选项item */
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditActivity.TimerEditItem>();

	/** 定时器临时重复信息 */
	private int tmpWeek;
	/** 定时器临时颜色红色分量 */
	private int tmpR;
	/** 定时器临时颜色绿色分量 */
	private int tmpG;
	/** 定时器临时颜色蓝色分量 */
	private int tmpB;
	/** 定时器临时颜色亮度分量 */
	private int tmpL;
	/** 定时器临时调光模式 */
	private int tmpAction;
	/** 定时器临时颜色冷光分 */
	private int tmpCold;
	/** 定时器临时冷光亮度 */
	private int tmpColdLight;

	/** 是否为白色页面，默认是白色页面 */
	private boolean styleWhite=true;

	/**
	 * 定义周的tag
	 */
	private static enum WeekBtTags {
		/** 周天 */
		WEEK_BT_SUN(),
		/** 周一 */
		WEEK_BT_MON(),
		/** 周二 */
		WEEK_BT_TUES(),
		/** 周三 */
		WEEK_BT_WED(),
		/** 周四 */
		WEEK_BT_THUR(),
		/** 周五 */
		WEEK_BT_FRI(),
		/** 周六 */
		WEEK_BT_SAT(),
		/** 每天 */
		WEEK_BT_ALL_DAY(),
		/** 周选择确定 */
		WEEK_BT_OK(),
		/** 周选择取消 */
		WEEK_BT_CANCEL();
	}

	/**
	 * Compares only the low 8 bits of each timer's id with timerId, so an id of 0x105 matches
	 * timerId 5. Returns null when there is no common timer list or no entry matches. The returned
	 * object is the list entry itself, so later field writes change that entry in place.
	 */
	private CommTimer findCommTimer(int timerId) {
		if (commTimerInfo != null) {
			for (CommTimer timer : commTimerInfo.timers) {
				if ((timer.id & 0xFF) == timerId) {
					return timer;
				}
			}
		}

		return null;
	}

	/**
	 * Fetches the full timer array from timerObj on each call and matches the whole id. Returns
	 * null when there is no api, the array is null or empty, or nothing matches.
	 */
	private DevTimer findDevTimer(int timerId) {
		if (timerObj != null) {
			DevTimer[] timers = timerObj.getTimers();
			if (timers != null && timers.length > 0) {
				for (DevTimer timer : timers) {
					if (timer.id == timerId) {
						// The page edits the result of clone() rather than the array element.
						return timer.clone();
					}
				}
			}
		}

		return null;
	}

	/**
	 * The 86-box device type gets the subclass whose extra data is refreshed by updateExtData just
	 * before saving. The rest of the page reads type 1 as switched on: the switch row, the dialog
	 * title and the checkbox toggle all use it.
	 */
	private CommTimer generateCommTimer() {
		// 周期定时使用类型3，其余使用类型1
		if (ShareData.getDevTypeCallback().getDevTypeClass(handle) instanceof RFWuneng86BoxDev) {
			return new CommTimerExt86Box(style == 1 ? 3 : 1);
		}

		return new CommTimer(style == 1 ? 3 : 1);
	}

	/**
	 * Only style 0 gets a row here, a switch row with a checkbox. Style 1 leaves the list empty,
	 * and refreshUi then hides the separator.
	 */
	private void getDetailListItem() {
		if (style == 0) {
			// 单时定时
			TimerEditItem onItem = new TimerEditItem();
			onItem.title = getString(R.string.eq_light_switch);
			onItem.time = null;
			onItem.week = null;
			onItem.colorVisible = false;
			onItem.checkBox = true;
			// The checkbox starts from timer.onoff, or for a common timer from type == 1; with
			// neither it starts unchecked.
			boolean power = false;
			if (timer != null) {
				power = timer.onoff;
			} else if (commTimer != null && commTimer.type == 1) {
				power = true;
			}
			onItem.power = power;

			detailItems.add(onItem);
		}
	}

	/**
	 * When extras are absent, handle and id fall back to 0, and an id of 0 puts the page in add
	 * mode. style keeps its field value, which is 0 unless it was set earlier.
	 */
	private void getIntentData() {
		Bundle from = getIntent().getExtras();
		handle = from.getInt("handle", 0);
		timerId = from.getInt("id", 0);
		style = from.getInt("style", style);
	}

	/**
	 * Both lists are cleared first, so repeated calls after each dialog or colour result rebuild
	 * the rows instead of appending duplicates. The adapters are given the same list objects, so a
	 * later notifyDataSetChanged shows the new rows.
	 */
	private void getListItems() {
		timeItems.clear();
		detailItems.clear();

		getTimeListItems();
		getDetailListItem();

		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	/**
	 * Builds start, end and repeat rows for period style (from a PeriodTimer or a common timer),
	 * or time and repeat rows plus a colour row for lamp timers in style 0. In style 1 with a
	 * timer that is not a PeriodTimer and no common timer, no rows are added.
	 */
	private void getTimeListItems() {
		if (style == 1 && timer instanceof PeriodTimer) {
			PeriodTimer pTimer = (PeriodTimer) timer;

			TimerEditItem startItem = new TimerEditItem();
			startItem.title = getString(R.string.v3_electric_begin_time);
			startItem.time = pTimer.getEditOnDesc(this);
			startItem.week = null;
			startItem.colorVisible = false;
			startItem.checkBox = false;
			timeItems.add(startItem);

			TimerEditItem endItem = new TimerEditItem();
			endItem.title = getString(R.string.v3_electric_end_time);
			endItem.time = pTimer.getEditOffDesc(this);
			// isCrossDay adds a next-day tag beside the end time. For example, 22:00 to 06:00
			// shows the end as 06:00 with the tag.
			if (pTimer.isCrossDay()) {
				endItem.week = getString(R.string.intell_temp_nextday);
			} else {
				endItem.week = null;
			}
			endItem.colorVisible = false;
			endItem.checkBox = false;
			timeItems.add(endItem);

			TimerEditItem weekItem = new TimerEditItem();
			weekItem.title = getString(R.string.time_repeat);
			// 保存原来的重复信息防止数据被篡改
			int tmpW = pTimer.week;
			// The description uses tmpWeek, so days picked but not yet saved show up. The timer's
			// own week changes only when the user saves.
			pTimer.week = tmpWeek;
			weekItem.time = pTimer.getRepeatDescV2(this);
			// 重复信息改回来
			pTimer.week = tmpW;
			weekItem.week = null;
			weekItem.colorVisible = false;
			weekItem.checkBox = false;
			timeItems.add(weekItem);
		} else if (style == 1 && commTimer != null) {
			TimerEditItem startItem = new TimerEditItem();
			startItem.title = getString(R.string.v3_electric_begin_time);
			startItem.time = commTimer.getTimerDesc(this);
			startItem.week = null;
			startItem.colorVisible = false;
			startItem.checkBox = false;
			timeItems.add(startItem);

			TimerEditItem endItem = new TimerEditItem();
			endItem.title = getString(R.string.v3_electric_end_time);
			endItem.time = commTimer.getOffTimeDesc(this);
			if (commTimer.isCrossDay()) {
				endItem.week = getString(R.string.intell_temp_nextday);
			} else {
				endItem.week = null;
			}
			endItem.colorVisible = false;
			endItem.checkBox = false;
			timeItems.add(endItem);

			TimerEditItem weekItem = new TimerEditItem();
			weekItem.title = getString(R.string.time_repeat);
			// 保存原来的重复信息防止数据被篡改
			byte tmpW = commTimer.week;
			commTimer.week = (byte) tmpWeek;
			weekItem.time = commTimer.getRepeatDescV2(this);
			// 重复信息改回来
			commTimer.week = tmpW;
			weekItem.week = null;
			weekItem.colorVisible = false;
			weekItem.checkBox = false;
			timeItems.add(weekItem);
		} else if (style == 0) {
			TimerEditItem timeItem = new TimerEditItem();
			timeItem.title = getString(R.string.record_set_time);
			if (timer != null) {
				timeItem.time = timer.getTimerDesc(this);
			} else {
				// commTimer is set here, because refreshData closes the page when both timer and
				// commTimer are null.
				timeItem.time = commTimer.getTimerDesc(this);
			}
			timeItem.week = null;
			timeItem.colorVisible = false;
			timeItem.checkBox = false;
			timeItems.add(timeItem);

			TimerEditItem weekItem = new TimerEditItem();
			weekItem.title = getString(R.string.time_repeat);
			if (timer != null) {
				// 保存原来的重复信息防止数据被篡改
				int tmpW = timer.week;
				timer.week = tmpWeek;
				weekItem.time = timer.getRepeatDescV2(this);
				// 重复信息改回来
				timer.week = tmpW;
			} else if (commTimer != null) {
				// 保存原来的重复信息防止数据被篡改
				byte tmpW = commTimer.week;
				commTimer.week = (byte) tmpWeek;
				weekItem.time = commTimer.getRepeatDescV2(this);
				// 重复信息改回来
				commTimer.week = tmpW;
			}
			weekItem.week = null;
			weekItem.colorVisible = false;
			weekItem.checkBox = false;
			timeItems.add(weekItem);

			if (timer instanceof LedeLampTimerInfo) {
				LedeLampTimerInfo info = (LedeLampTimerInfo) timer;
				TimerEditItem colorItem = new TimerEditItem();
				colorItem.title = getString(R.string.timer_edit_choose_color);
				colorItem.time = null;
				colorItem.week = null;
				colorItem.colorVisible = true;
				// The swatch colour and the percentage come from the tmp values, so a colour
				// picked on the colour page shows before saving. Warm/cold-light lamps show
				// tmpColdLight and others show tmpL; for example, tmpColdLight 40 shows "40%".
				// Outside that mode no percentage is shown.
				colorItem.color = getTimerTempColorColor(info.isSupportWc);
				colorItem.checkBox = false;
				if (LedeLampInfo.isWcMode(tmpAction)) {
					colorItem.light = (info.isSupportWc ? tmpColdLight : tmpL) + "%";
				} else {
					colorItem.light = null;
				}

				timeItems.add(colorItem);
			}
		}
	}

	/**
	 * Must run after refreshData, because the save handler and the title read timer, commTimer,
	 * timerObj and commTimerInfo.
	 */
	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 鉴权认证
				if (!PermissionManager.checkPermission(704)) {
					return;
				}
				if (timer != null) {
					// tmpWeek is copied in and enable is forced on, so saving always enables the
					// timer.
					timer.week = tmpWeek;
					timer.enable = true;
					if (timer instanceof LedeLampTimerInfo) {
						LedeLampTimerInfo info = (LedeLampTimerInfo) timer;
						// Lamp colour is copied in only when the timer switches the lamp on, and
						// modeId is cleared. A timer that switches it off keeps its stored colour.
						if (info.onoff) {
							info.r = tmpR;
							info.g = tmpG;
							info.b = tmpB;
							info.l = tmpL;
							info.action = tmpAction;
							info.cold = tmpCold;
							info.cold_l = tmpColdLight;
							info.modeId = 0;
						}
					} else if (timer instanceof EplugPeriodTimer && style == 0) {
						((EplugPeriodTimer) timer).duration = 0xFFFF;
					}
					// A non-zero return from modify shows a failure toast. The page still closes
					// afterwards in both cases.
					if (0 != timer.modify(handle)) {
						AlertToast.showAlert(TimerEditActivity.this, getString(R.string.common_fail));
					}
				} else if (commTimer != null) {
					commTimer.week = (byte) tmpWeek;
					commTimer.enable = true;
					if (commTimer instanceof CommTimerExt86Box) {
						((CommTimerExt86Box) commTimer).updateExtData();
					}
					// The second argument is 0 for slave handles and 1 otherwise.
					if (0 != commTimer.modify(handle, (MyUtils.isSlaveHandle(handle)) ? 0 : 1)) {
						AlertToast.showAlert(TimerEditActivity.this, getString(R.string.common_fail));
					}
				}

				finish();
			}
		});

		// The title is set only when a timer source was found; otherwise the layout's default
		// title stays.
		if (timerObj != null || commTimerInfo != null) {
			if (style == 1) {
				setTitle(R.string.timer_edit_period);
			} else {
				setTitle(R.string.timer_edit_one_way);
			}
		}

		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	/**
	 * refreshDev must run first, because it fills devInfo and commTimerInfo. A TimerApi takes
	 * priority over the common timer list, so commTimer is used only when the device type provides
	 * no TimerApi.
	 */
	private void refreshData() {
		refreshDev();
		if (devInfo != null) {
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
			if (wuDev != null) {
				timerObj = wuDev.getTimerApi(devInfo);
				// Lamp timers get this page's handle, which can be an RF sub-device handle rather
				// than the device's own.
				if (null != timerObj && timerObj instanceof LedeLampInfo) {
					((LedeLampInfo) timerObj).handle = handle;
				}
				if (timerObj != null) {
					if (timerId == 0) {
						timer = timerObj.generateTimer();
						// A new timer starts at the current hour and minute. A new PeriodTimer
						// lasts 60 minutes, so one created at 21:30 runs until 22:30.
						Calendar c = Calendar.getInstance();
						timer.hour = c.get(Calendar.HOUR_OF_DAY);
						timer.minute = c.get(Calendar.MINUTE);
						if (timer instanceof PeriodTimer) {
							((PeriodTimer) timer).duration = 60;
						}
					} else {
						timer = findDevTimer(timerId);
					}
				} else if (commTimerInfo != null) {
					if (timerId == 0) {
						commTimer = generateCommTimer();
					} else {
						commTimer = findCommTimer(timerId);
					}
				}
			}
		}

		// With no timer found or created (also when the device or its type is not found), the
		// page reports it and closes.
		if (timer == null && commTimer == null) {
			AlertToast.showAlert(this, getString(R.string.timer_edit_timer_null));
			finish();
		} else {
			// Seeds the tmp editing state from the timer so that the rows, the week picker and the
			// colour page start from the stored values.
			tmpWeek = (timer != null) ? timer.week : commTimer.week;
			if (timer instanceof LedeLampTimerInfo) {
				LedeLampTimerInfo info = (LedeLampTimerInfo) timer;
				tmpR = info.r;
				tmpG = info.g;
				tmpB = info.b;
				tmpL = info.l;
				tmpAction = info.action;
				tmpCold = info.cold;
				tmpColdLight = info.cold_l;
			}
		}
	}

	/**
	 * Object handles are treated as RF sub-devices and wrapped in a virtual DevInfo; any other
	 * handle is looked up as a device. Returns whether a device was found. this.devInfo and
	 * commTimerInfo are only overwritten on success, so a failed lookup keeps the earlier values.
	 * Both refreshData and setTimerPageStyle call this.
	 */
	private boolean refreshDev() {
		DevInfo devInfo = null;
		// 当前页面的handle是一个rf子设备handle
		if (MyUtils.isObjHandle(handle)) {
			// 取此rf子设备
			Slave rfSubDev = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
			if (rfSubDev != null) {
				devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, rfSubDev.dev_info);
				// 取出此设备的通用定时器列表信息
				commTimerInfo = rfSubDev.comm_timer;
			}
		} else {
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (devInfo != null && devInfo.com_udp_info != null) {
				// 取出此设备的通用定时器列表信息
				commTimerInfo = devInfo.com_udp_info.comm_timer;
			}
		}
		if (devInfo != null) {
			this.devInfo = devInfo;
		}
		return devInfo != null;
	}

	/**
	 * Called after every edit that changes a row. The separator is only ever hidden here, never
	 * shown again.
	 */
	private void refreshUi() {
		getListItems();

		// 当其他选项列表为空时，隐藏分割条
		if (detailItems.size() == 0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}

		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	/**
	 * 设置页面样式
	 */
	private void setTimerPageStyle() {
		// The dark style is used only for the IJ_LEDE sub-type. The && skips the devInfo read when
		// the lookup fails, which keeps the default white style.
		if (refreshDev() && devInfo.sub_type == Slave.IJ_LEDE) {
			styleWhite = false;
		}
		if (styleWhite) {
			findViewById(R.id.ll_timer_edit_page).setBackgroundColor(Color.argb(0x0c, 0x00, 0x00, 0x00));
			listTime.setBackgroundColor(Color.WHITE);
			listTime.setDivider(new ColorDrawable(getResources().getColor(R.color.black_20)));
			listTime.setDividerHeight(ScreenUtil.dp2px(this, 0.5f));
			
			listDetail.setBackgroundColor(Color.WHITE);
			listDetail.setDivider(new ColorDrawable(getResources().getColor(R.color.black_20)));
			listDetail.setDividerHeight(ScreenUtil.dp2px(this, 0.5f));
			
			findViewById(R.id.view_top).setBackgroundColor(Color.argb(0x1a, 0x00, 0x00, 0x00));
			findViewById(R.id.view_time_list_top).setBackgroundColor(Color.argb(0x1a, 0x00, 0x00, 0x00));
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(Color.argb(0x1a, 0x00, 0x00, 0x00));
			findViewById(R.id.view_detail_list_top).setBackgroundColor(Color.argb(0x1a, 0x00, 0x00, 0x00));
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(Color.argb(0x1a, 0x00, 0x00, 0x00));
			
		}else {
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}

	/**
	 * Does nothing unless the timer is a lamp timer. Warm/cold-capable lamps open
	 * MagicLightTimerSetActivity and others open LedeTimerColorSetActivity. Both receive the tmp
	 * colour values, and the result returns through onActivityResult.
	 */
	private void showColorSelectPage() {
		if (timer == null || !(timer instanceof LedeLampTimerInfo)) {
			return;
		}
		Class<?> clazz = ((LedeLampTimerInfo) timer).isSupportWc ? MagicLightTimerSetActivity.class : LedeTimerColorSetActivity.class;
		Intent it = new Intent(TimerEditActivity.this, clazz);
		Bundle bd = new Bundle();
		bd.putInt("r", tmpR);
		bd.putInt("g", tmpG);
		bd.putInt("b", tmpB);
		bd.putInt("l", tmpL);
		bd.putInt("action", tmpAction);
		bd.putInt("cold", tmpCold);
		bd.putInt("coldLight", tmpColdLight);
		it.putExtras(bd);
		startActivityForResult(it, LEDECOLOR_ACTIVITY_REQUEST);
	}

	/**
	 * Builds an hour wheel and a minute wheel. Their start values come from the timer, or from
	 * commTimer when there is no timer, and the end-time case uses getOffHour/getOffMin.
	 */
	private void showTimeSelecDialog(final int timeType) {
		CustomWheelViewHelper.CustomWheelItem hourWheel = CustomWheelViewHelper.buildWheelItem().addDataSource(TimeUtils.getHourDescs())
				.label(getString(R.string.timeformat_hour)).wheelIndex(0);
		CustomWheelViewHelper.CustomWheelItem minWheel = CustomWheelViewHelper.buildWheelItem().addDataSource(TimeUtils.getMinDescs())
				.label(getString(R.string.timeformat_min)).wheelIndex(1);

		ArrayList<CustomWheelViewHelper.CustomWheelItem> list = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		list.add(hourWheel);
		list.add(minWheel);

		String title = "";
		// 设置滚轮默认定时时刻（开，关，或其它）
		int hour = (timer != null) ? timer.hour : commTimer.hour;
		int minute = (timer != null) ? timer.minute : commTimer.min;
		switch (timeType) {
		case TYPE_ONOFF:
			// 设置对话框标题
			if (timer != null && timer.onoff || commTimer != null && commTimer.type == 1) {
				title = getString(R.string.airplug_on_time);
			} else {
				title = getString(R.string.airplug_off_time);
			}

			hourWheel.currentValue(hour);
			minWheel.currentValue(minute);
			break;

		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);

			hourWheel.currentValue(hour);
			minWheel.currentValue(minute);
			break;

		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);

			if (timer instanceof PeriodTimer) {
				PeriodTimer pTimer = (PeriodTimer) timer;
				hourWheel.currentValue(pTimer.getOffHour());
				minWheel.currentValue(pTimer.getOffMin());
			} else if (commTimer != null) {
				hourWheel.currentValue(commTimer.getOffHour());
				minWheel.currentValue(commTimer.getOffMin());
			}
			break;

		default:
			break;
		}

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener l = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onSure(String... sures) {
				// sures大小必须为3
				if (sures != null && sures.length == 3) {
					switch (timeType) {
					case TYPE_ONOFF:
						if (timer != null) {
							timer.hour = LnkgCustomUtils.parseInt(sures[0]);
							timer.minute = LnkgCustomUtils.parseInt(sures[1]);
						} else if (commTimer != null) {
							commTimer.hour = (byte) LnkgCustomUtils.parseInt(sures[0]);
							commTimer.min = (byte) LnkgCustomUtils.parseInt(sures[1]);
						}
						break;

					case TYPE_PERIOD_START:
						if (timer instanceof PeriodTimer) {
							PeriodTimer pTimer = (PeriodTimer) timer;
							// 保存结束时刻
							int totalMin = pTimer.getOffHour() * 60 + pTimer.getOffMin();
							// 如果是纯粹的隔天模式，需要记录
							int totalMin2 = pTimer.isCrossDay() ? totalMin + 1440 : totalMin;
							timer.hour = LnkgCustomUtils.parseInt(sures[0]);
							timer.minute = LnkgCustomUtils.parseInt(sures[1]);
							// 使用结束时刻更新时长
							pTimer.duration = totalMin2 - (timer.hour * 60 + timer.minute);
							if (pTimer.duration < 0) {
								pTimer.duration += 1440;
							}
						} else if (commTimer != null) {
							// 保存结束时刻
							int totalMin = commTimer.getOffHour() * 60 + commTimer.getOffMin();
							// 如果是纯粹的隔天模式，需要记录
							int totalMin2 = commTimer.isCrossDay() ? totalMin + 1440 : totalMin;
							commTimer.hour = (byte) LnkgCustomUtils.parseInt(sures[0]);
							commTimer.min = (byte) LnkgCustomUtils.parseInt(sures[1]);
							// 使用结束时刻更新时长
							int duration = totalMin2 - (commTimer.hour * 60 + commTimer.min);
							// The value ranges from -1439 to 2879, so the short cast keeps it
							// before the negative check.
							commTimer.duration = (short) duration;
							if (commTimer.duration < 0) {
								commTimer.duration += 1440;
							}
						}
						break;

					case TYPE_PERIOD_END:
						if (timer instanceof PeriodTimer) {
							PeriodTimer pTimer = (PeriodTimer) timer;
							// 更新时长和隔天数，隔天通过分钟数是否超过1440分钟来计算
							pTimer.duration = LnkgCustomUtils.parseInt(sures[0]) * 60 + LnkgCustomUtils.parseInt(sures[1])
									- (timer.hour * 60 + timer.minute);
							if (pTimer.duration < 0) {
								pTimer.duration += 1440;
							}
						} else if (commTimer != null) {
							int totalMin = LnkgCustomUtils.parseInt(sures[0]) * 60 + LnkgCustomUtils.parseInt(sures[1]);
							int duration = totalMin - (commTimer.hour * 60 + commTimer.min);
							commTimer.duration = (short) duration;
							if (commTimer.duration < 0) {
								commTimer.duration += 1440;
							}
						}
						break;
					}

					// Rebuilds the rows so the new times and the next-day tag appear.
					refreshUi();
				}
			}
		};

		if (styleWhite) {
			CustomWheelViewHelper.showCustomWheelDialog(this, title, list, CustomWheelViewHelper.WheelDialogStyle.WHITE, l);
		} else {
			CustomWheelViewHelper.showCustomWheelDialog(this, title, list, CustomWheelViewHelper.WheelDialogStyle.BLACK, l);
		}
	}

	@Override
	protected void CallbackHandler(int event_type, int arg1, int arg2) {
		super.CallbackHandler(event_type, arg1, arg2);
		switch (event_type) {
		case 4:
			checkStatus(event_type, handle, devInfo);
			break;
		}
	}

	/**
	 * 获取定时器里显示的调色板颜色
	 */
	public int getTimerTempColorColor(boolean isWcMode) {
		int color;
		if (LedeLampInfo.isWcMode(tmpAction)) {
			color = isWcMode ? Color.rgb(0xff, 0xff, (int) (tmpCold / 100f * 255)) : Color.WHITE;
		} else {
			color = Color.rgb(tmpR, tmpG, tmpB);
		}
		return color;
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Takes the returned colour whenever data is present, whatever the resultCode. A missing
		// extra becomes 0, and the values stay in the tmp fields until saved.
		if (requestCode == LEDECOLOR_ACTIVITY_REQUEST && data != null) {
			tmpR = data.getIntExtra("r", 0);
			tmpG = data.getIntExtra("g", 0);
			tmpB = data.getIntExtra("b", 0);
			tmpL = data.getIntExtra("l", 0);
			tmpAction = data.getIntExtra("action", 0);
			tmpCold = data.getIntExtra("cold", 0);
			tmpColdLight = data.getIntExtra("coldLight", 0);
			refreshUi();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page_v1);

		// The intent data must be read first, because refreshData needs handle and timerId.
		// refreshData must finish before initUi for the reasons given there.
		getIntentData();
		refreshData();
		initUi();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilds the rows each time the page becomes visible again.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}

	/**
	 * Serves both lists. Each row reads the activity's timer, commTimer and tmp fields directly
	 * instead of copying them into the item.
	 */
	class TimerEditAdapter extends BaseAdapter {
		private ArrayList<TimerEditItem> listData;

		/**
		 * 判断颜色是否可见
		 */
		private void judgeViewVisible(View v, TimerEditItem item) {
			if (timer != null && timer.onoff) {
				v.setVisibility(View.VISIBLE);
			} else if (getString(R.string.timer_edit_choose_color).equals(item.title)) {
				v.setVisibility(View.GONE);
			} else {
				v.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public int getCount() {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so the week picker
			// and visibility changes from one row never carry over to another.
			View v = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);

			final TimerEditItem item = getItem(position);
			TextView title = (TextView) v.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) v.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) v.findViewById(R.id.timer_edit_week);
			ImageView colorImg = (ImageView) v.findViewById(R.id.timer_edit_color);
			CheckBox enableBox = (CheckBox) v.findViewById(R.id.timer_edit_enable);
			ImageView rightArrow = (ImageView) v.findViewById(R.id.timer_edit_right_arrow);
			TextView light = (TextView) v.findViewById(R.id.timer_edit_light);

			if (styleWhite) {
				v.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(Color.WHITE);
				title.setTextColor(Color.argb(0xda, 0x00, 0x00, 0x00));
				time.setTextColor(Color.argb(0x9a, 0x00, 0x00, 0x00));
				week.setTextColor(Color.argb(0x9a, 0x00, 0x00, 0x00));
				rightArrow.setColorFilter(Color.argb(0x9a, 0x00, 0x00, 0x00));
				enableBox.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			
			}
			if (item.light != null) {
				light.setText(item.light);
				light.setVisibility(View.VISIBLE);
			} else {
				light.setVisibility(View.GONE);
			}

			title.setText(item.title);
			if (item.time != null) {
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			} else {
				time.setVisibility(View.GONE);
			}
			// The repeat row's own tap does nothing: these timer kinds take their days from the inline
			// week picker, which replaces the row's text.
			if (timer instanceof AirplugTimer || timer instanceof UdpTimer || commTimer != null || timer instanceof EplugPeriodTimer || timer instanceof EPlugTimer) {
				if (getString(R.string.time_repeat).equals(item.title)) {
					View view = v.findViewById(R.id.rel_normal_style);
					view.setVisibility(View.GONE);
					if (styleWhite) {
						TextView tv_timer_week_title = (TextView) v.findViewById(R.id.timer_week_title);
						tv_timer_week_title.setTextColor(Color.argb(0xda, 0x00, 0x00, 0x00));
					}
					// 使用小组件定时重复
					ViewGroup vg = (ViewGroup) v.findViewById(R.id.rel_week_style);
					vg.setVisibility(View.VISIBLE);
					ViewStub viewStub = (ViewStub) v.findViewById(R.id.vs_week);
					viewStub.setVisibility(View.VISIBLE);
					ViewGroup weekLayout = (ViewGroup) v.findViewById(R.id.lil_week_kit_layout);
					// The picker writes each change only to tmpWeek; the timer gets it when the
					// user saves.
					CommTimerWeekSetAttacher attacher = new CommTimerWeekSetAttacher(weekLayout);
					attacher.setWeek(tmpWeek);
					attacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
					attacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {

						@Override
						public void itemClick(int week) {
							tmpWeek = week;
						}
					});
					attacher.buildAttacer();
				}
			}
			if (item.week != null) {
				week.setVisibility(View.VISIBLE);
				week.setText(item.week);
			} else {
				week.setVisibility(View.GONE);
			}

			// 判断颜色项可不可见
			if (item.colorVisible) {
				colorImg.setVisibility(View.VISIBLE);
				colorImg.setColorFilter(item.color);
			} else {
				colorImg.setVisibility(View.GONE);
			}

			// Checkbox rows hide the arrow, and arrow rows hide the checkbox, so each row has
			// exactly one of the two.
			if (item.checkBox) {
				enableBox.setVisibility(View.VISIBLE);
				rightArrow.setVisibility(View.GONE);

				enableBox.setChecked(item.power);
			} else {
				enableBox.setVisibility(View.GONE);
				rightArrow.setVisibility(View.VISIBLE);
			}

			v.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Row actions are chosen by comparing title strings, so each row title must
					// stay different from the others.
					String itemTitle = getItem(position).title;

					if (itemTitle.equals(getString(R.string.v3_electric_begin_time))) {
						showTimeSelecDialog(TYPE_PERIOD_START);
					} else if (itemTitle.equals(getString(R.string.v3_electric_end_time))) {
						showTimeSelecDialog(TYPE_PERIOD_END);
					} else if (itemTitle.equals(getString(R.string.record_set_time))) {
						showTimeSelecDialog(TYPE_ONOFF);
					} else if (itemTitle.equals(getString(R.string.time_repeat))) {
						// 重复项由周选择组件处理
					} else if (itemTitle.equals(getString(R.string.timer_edit_choose_color))) {
						showColorSelectPage();
					}
				}
			});

			enableBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (timer != null) {
						timer.onoff = !timer.onoff;
					} else if (commTimer != null) {
						// Flips the common timer type between 1 and 2; any other value becomes 1.
						commTimer.type = commTimer.type == 1 ? (byte) 2 : (byte) 1;
					}

					// The time list is refreshed because judgeViewVisible shows or hides its
					// colour row based on timer.onoff.
					timeAdpater.notifyDataSetChanged();
				}
			});

			judgeViewVisible(v, item);
			return v;
		}

		public void setListData(ArrayList<TimerEditItem> listData) {
			this.listData = listData;
		}
	}

	/**
	 * A null time, week or light hides that view in the row. color is used only when colorVisible
	 * is true, and power only when checkBox is true.
	 */
	class TimerEditItem {
		String title;
		String time;
		String week;
		String light;
		boolean colorVisible;
		int color;
		boolean checkBox;
		boolean power;
	}
}
