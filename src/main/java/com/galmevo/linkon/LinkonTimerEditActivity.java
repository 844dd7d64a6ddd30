/*
 * Edits one thermostat timer for the device found by the intent's handle. When the intent's id
 * matches a timer in the device's timer list, that object is edited in place. Otherwise a new
 * timer is built from the clock and the thermostat's current status. Two list views show rows
 * built from lkTimer, and tapping a row opens a wheel dialog whose confirm handler writes into
 * lkTimer and calls refreshUi to rebuild every row. The week choice stays in tmpWeek until Save
 * copies it into lkTimer and calls modify. A successful save closes the page after a delay unless
 * a clash callback arrives first.
 */
package com.galmevo.linkon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.clib.LkThermostatTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.LanguageManager;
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

public class LinkonTimerEditActivity extends BaseActivity {
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;

	private DevInfo devInfo;
	private CommTimerInfo timerInfo;
	/**
	 * Device handle from the intent. It is used both to find the DevInfo or Slave and as the
	 * target of lkTimer.modify.
	 */
	private int handle;
	/**
	 * Id of the timer to edit; -1 (the default) means a new timer is created.
	 */
	private int timerId;
	/**
	 * Timer style from the intent. 4 builds start/end/repeat rows, 5 builds time/repeat rows plus
	 * a switch row, and any other value builds no time rows.
	 */
	private int style;
	/**
	 * Filled as a side effect of isTimerNull and then searched by findTimer.
	 */
	private ArrayList<CommTimer> commTimers;

	/**
	 * The timer being edited. Every dialog writes into it, and Save sends it as a whole.
	 */
	private LkThermostatTimer lkTimer;
	private LinkonThermostatInfo thermostInfo;

	private ListView listTime;
	private ListView listDetail;
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();

	private Intent mIntent;

	/**
	 * Pending week bitmask shown and edited by the repeat row. In showWeekDialog bit n matches
	 * WeekBtTags ordinal n, so Sunday is bit 0 and 0x7f is every day. It reaches lkTimer.week only
	 * when Save is tapped.
	 */
	private int tmpWeek = 0;
	/**
	 * Picks the light color scheme for rows, page, wheel dialogs and the week dialog. Nothing in
	 * this class assigns it after its declaration.
	 */
	private boolean styleWhite = true;

	/**
	 * Cleared by callback flag 2004. The delayed close reads it, so a clash reported within the
	 * delay keeps the page open.
	 */
	private boolean saveOk = true;
	private Handler handler = new Handler();
	// 保存成功后延时关闭页面，若期间收到定时冲突消息则不关闭
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			if (saveOk) {
				setResult(9527, mIntent);
				LinkonTimerEditActivity.this.finish();
			}
			// Reset after each run so the next save starts from success again, even if this
			// attempt was blocked by a clash.
			saveOk = true;
		}
	};

	/**
	 * Wheel index, not the stored value. It is seeded before the dialog opens, updated on every
	 * scroll stop, and converted back to a timer field in onSure.
	 */
	private int mSelIndex = 0;

	/**
	 * Order must match buttonIds in showWeekDialog, because each button is tagged by array index.
	 * The first seven ordinals also serve as week bit positions.
	 */
	private enum WeekBtTags
	{
		WEEK_BT_SUN,
		WEEK_BT_MON,
		WEEK_BT_TUES,
		WEEK_BT_WED,
		WEEK_BT_THUR,
		WEEK_BT_FRI,
		WEEK_BT_SAT,
		WEEK_BT_ALL_DAY,
		WEEK_BT_OK,
		WEEK_BT_CANCEL,
	}

	public static final int LEDECOLOR_ACTIVITY_REQUEST = 0xef;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);
		// Intent data must be read first, because refreshData needs handle, timerId and style, and
		// initUi needs style for the title.
		getIntentData();
		refreshData();
		initUi();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rows are rebuilt from lkTimer each time the page becomes visible.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void CallbackHandler(int flag, int param1, int param2) {
		super.CallbackHandler(flag, param1, param2);
		switch (flag) {
		case 4:
			checkStatus(flag, handle, devInfo);
			break;
		case 2002:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
			break;
		// Clearing saveOk here makes a pending runnableRef skip setResult and finish.
		case 2004: {
			saveOk = false;
			AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listTime = (ListView) this.findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) this.findViewById(R.id.timer_edit_detail_list);
	}

	// 添加Title上的按钮
	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without permission 704 the tap does nothing, and the timer is neither changed
				// nor sent.
				if (PermissionManager.checkPermission(704) == false) {
					return;
				}

				// The pending week is applied only now, so week taps before Save do not touch
				// lkTimer.week.
				lkTimer.week = (byte) tmpWeek;
				Log.d("DEBUG", lkTimer.toString());
				// A nonzero return shows a failure toast and keeps the page open. Zero schedules
				// the delayed close.
				int ret = lkTimer.modify(handle, 1);
				if (ret != 0) {
					AlertToast.showAlert(LinkonTimerEditActivity.this, getString(R.string.common_fail));
				} else {
					// Removing first means repeated taps leave a single close scheduled, 300 ms
					// after the last successful save.
					handler.removeCallbacks(runnableRef);
					handler.postDelayed(runnableRef, 300);
				}
			}
		});
	}

	// 读取intent中的数据
	private void getIntentData() {
		// Requires the launching intent to carry extras, since getInt is called on the returned
		// bundle directly.
		Bundle b = getIntent().getExtras();
		handle = b.getInt("handle", 0);
		timerId = b.getInt("id", -1);
		style = b.getInt("style", 0);
		mIntent = getIntent();
	}

	private void refreshData() {
		refreshDev();

		if (devInfo != null && devInfo.com_udp_info != null) {
			if (devInfo.com_udp_info.device_info != null)
			{
				// The device's info object is expected to be a LinkonThermostatInfo. Its status
				// seeds new timers and is logged.
				thermostInfo = (LinkonThermostatInfo) devInfo.com_udp_info.device_info;
				Log.d("DEBUG", thermostInfo.toString());
			}

			if (devInfo.com_udp_info.comm_timer != null)
				timerInfo = devInfo.com_udp_info.comm_timer;
		}

		// 如果id不等于-1，说明是修改操作
		CommTimer oldTimer = (-1 == timerId || isTimerNull()) ? null : findTimer();
		if (oldTimer == null) {
			// 初始化lkTimer
			lkTimer = new LkThermostatTimer();
			lkTimer.id = 0;
			lkTimer.enable = true;
			// A new timer takes the page style as its type. With style 5, type then doubles as the
			// on/off switch state that the checkbox toggles between 5 and 2.
			lkTimer.type = (byte) style;

			lkTimer.hour = (byte) Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			lkTimer.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
			// Period timers (style 4) start with a 30-minute duration, so the default end is the
			// current time plus 30 minutes. Other styles start at 0.
			lkTimer.duration = (short) (4 == style ? 30 : 0);

			if (thermostInfo != null) {
				// New timers copy fan speed, temperature, scene and run mode from the thermostat's
				// live status. Without thermostat info these fields keep LkThermostatTimer's
				// defaults.
				lkTimer.wind_speed = thermostInfo.stat.wind_speed;
				lkTimer.tmp = (short) thermostInfo.getIntTemp();
				lkTimer.scene_mode = thermostInfo.stat.work_mode;
				lkTimer.run_mode = thermostInfo.stat.running_mode;
			}
		} else {
			// 修改操作
			lkTimer = (LkThermostatTimer) oldTimer;
		}
		// The byte week is widened to int here and narrowed back to byte on Save.
		tmpWeek = lkTimer.week;
	}

	private void refreshDev() {
		// 总的devInfo
		devInfo = MyUtils.getDevByHandle(handle, this.isPhoneUser);

		// 子设备的devinfo
		if (devInfo == null) {
			// When the handle is not a top-level device, it is looked up as a slave. A virtual
			// DevInfo is then built from the slave's own device info.
			Slave slave = (Slave) UserManager.getObjByHandle(handle, this.isPhoneUser);
			if (slave != null) {
				devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
			}
		}
	}

	/**
	 * Returns true when there is no timer info or its list is null or empty. Otherwise it keeps
	 * the list in commTimers for findTimer.
	 */
	private boolean isTimerNull() {
		if (timerInfo != null) {
			commTimers = timerInfo.getTimerList();
			if (commTimers != null && commTimers.size() != 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Linear search by id. It returns null when no timer has timerId, and refreshData then treats
	 * the edit as a new timer.
	 */
	private CommTimer findTimer() {
		for (CommTimer commTimer : commTimers) {
			if (timerId == commTimer.id) {
				return commTimer;
			}
		}
		return null;
	}

	private void refreshUi() {
		getListItems();
		// With no detail rows (for example style 5 with the switch set to type 2 and no thermostat
		// sub-type), the separator above the detail block is hidden.
		if (detailItems.size() == 0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		System.out.println("xxxaaa detailAdpater.getCount()---->" + detailAdpater.getCount());
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	/**
	 * Both lists are cleared and refilled in place, and the same list objects are handed back to
	 * the adapters before notifyDataSetChanged.
	 */
	private void getListItems() {
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	// 得到时间部分的数据
	private void getTimeListItems() {
		if (lkTimer == null)
			return;

		if (style == 4) {
			// 开始时间
			TimerEditItem itemTimeStart = new TimerEditItem();
			itemTimeStart.title = getString(R.string.v3_electric_begin_time);
			itemTimeStart.time = lkTimer.getTimerDesc(this);
			itemTimeStart.week = null;
			itemTimeStart.colorVisible = false;
			itemTimeStart.checkBox = false;
			timeItems.add(itemTimeStart);

			// 结束时间
			TimerEditItem itemTimeEnd = new TimerEditItem();
			itemTimeEnd.title = getString(R.string.v3_electric_end_time);
			itemTimeEnd.time = lkTimer.getOffTimeDesc(this);
			// When the end falls on the following day, the end row also shows a next-day label,
			// for example start 22:00 with a 210-minute duration.
			if (lkTimer.isCrossDay()) {
				itemTimeEnd.week = getString(R.string.intell_temp_nextday);
			} else {
				itemTimeEnd.week = null;
			}
			itemTimeEnd.colorVisible = false;
			itemTimeEnd.checkBox = false;
			timeItems.add(itemTimeEnd);

			// 循环
			TimerEditItem itemRepeat = new TimerEditItem();
			itemRepeat.title = getString(R.string.time_repeat);
			byte orgWeek = lkTimer.week;
			// lkTimer.week is swapped to tmpWeek only for building the description and then
			// restored. The row shows the pending choice while the saved week stays unchanged
			// until Save.
			lkTimer.week = (byte) tmpWeek;
			itemRepeat.time = lkTimer.getRepeatDescV2(this);
			lkTimer.week = orgWeek;
			itemRepeat.week = null;
			itemRepeat.colorVisible = false;
			itemRepeat.checkBox = false;
			timeItems.add(itemRepeat);
		} else if (style == 5) {
			// 时间开关
			TimerEditItem itemTimeStart = new TimerEditItem();
			itemTimeStart.title = getString(R.string.record_set_time);
			itemTimeStart.time = lkTimer.getTimerDesc(this);
			itemTimeStart.week = null;
			itemTimeStart.colorVisible = false;
			itemTimeStart.checkBox = false;
			timeItems.add(itemTimeStart);

			// 循环
			TimerEditItem itemRepeat = new TimerEditItem();
			itemRepeat.title = getString(R.string.time_repeat);
			byte orgWeek = lkTimer.week;
			lkTimer.week = (byte) tmpWeek;
			itemRepeat.time = lkTimer.getRepeatDescV2(this);
			lkTimer.week = orgWeek;
			itemRepeat.week = null;
			itemRepeat.colorVisible = false;
			itemRepeat.checkBox = false;
			timeItems.add(itemRepeat);
		}

	}

	// 返回detail list 数据
	private void getDetailListItem() {
		if (lkTimer == null)
			return;

		// 开关
		if (style == 5) {
			TimerEditItem itemOnOff = new TimerEditItem();
			itemOnOff.title = getString(R.string.linkon_switch);
			itemOnOff.time = null;
			itemOnOff.week = null;
			itemOnOff.colorVisible = false;
			itemOnOff.checkBox = true;
			itemOnOff.power = lkTimer.type;
			detailItems.add(itemOnOff);
		}

		// 温控器定时的详细设置项
		if (devInfo != null && devInfo.sub_type == 96 && devInfo.ext_type == 9) {
			addLinkonTimerData();

		}
	}

	private void addLinkonTimerData() {
		System.out.println("xxxaaa current type--->" + lkTimer.type);
		// 时间开关设为关时，不显示详细设置项
		if (style == 5 && 2 == lkTimer.type) {
			return;
		}
		// 设定的温度
		TimerEditItem item = new TimerEditItem();
		// Run mode 2 omits the temperature row, while wind, mode and scene are still listed.
		if (2 != lkTimer.run_mode) {
			item.title = getString(R.string.timer_edit_choose_temp);
			item.time = lkTimer.getTemp(this);
			item.week = null;
			item.colorVisible = false;
			item.checkBox = false;
			detailItems.add(item);
		}

		// 空调风速
		TimerEditItem itemWind = new TimerEditItem();
		itemWind.title = getString(R.string.timer_edit_choose_wind);
		itemWind.time = lkTimer.getWindSpeed(this);
		itemWind.week = null;
		itemWind.colorVisible = false;
		itemWind.checkBox = false;
		detailItems.add(itemWind);

		// 设置运行模式
		TimerEditItem itemMode = new TimerEditItem();
		itemMode.title = getString(R.string.timer_edit_choose_mode);
		itemMode.time = lkTimer.getRunningMode(this);
		itemMode.week = null;
		itemMode.colorVisible = false;
		itemMode.checkBox = false;
		detailItems.add(itemMode);

		// 设置场景
		TimerEditItem itemScene = new TimerEditItem();
		itemScene.title = getString(R.string.timer_edit_choose_scene);
		itemScene.time = lkTimer.getWorkMode(this);
		itemScene.week = null;
		itemScene.colorVisible = false;
		itemScene.checkBox = false;
		detailItems.add(itemScene);
	}
	
	/**
	 * One list row. title doubles as the key that the click handler and getView compare against
	 * string resources, so two rows must not share a title. A null time, week or light hides that
	 * view.
	 */
	class TimerEditItem {
		String title;
		String week;
		String time;
		int power;
		String light;
		int color;
		boolean colorVisible;
		boolean checkBox;
	}

	/**
	 * Serves both lists from whichever ArrayList setListData last received. getCount treats a null
	 * list as empty.
	 */
	class TimerEditAdapter extends BaseAdapter {
		private ArrayList<TimerEditItem> listData;

		@Override
		public int getCount() {
			return (listData == null) ? 0 : listData.size();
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
			LayoutInflater inflate = getLayoutInflater();
			// A fresh row is inflated on every call instead of reusing convertView. The repeat row
			// swaps its layout, so a recycled view could carry the wrong sub-layout.
			convertView = inflate.inflate(R.layout.list_style_timer_edit, null);

			final TimerEditItem item = getItem(position);

			TextView titleView = (TextView) convertView.findViewById(R.id.timer_edit_title);
			TextView timeView = (TextView) convertView.findViewById(R.id.timer_edit_time);
			TextView weekView = (TextView) convertView.findViewById(R.id.timer_edit_week);
			ImageView imgColor = (ImageView) convertView.findViewById(R.id.timer_edit_color);
			CheckBox ckBoxOnOff = (CheckBox) convertView.findViewById(R.id.timer_edit_enable);
			ImageView imgLeftArrow = (ImageView) convertView.findViewById(R.id.timer_edit_right_arrow);

			TextView tvLight = (TextView) convertView.findViewById(R.id.timer_edit_light);

			if (styleWhite) {
				convertView.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(0xFFffffff);
				titleView.setTextColor(0xDA000000);
				timeView.setTextColor(0x9A000000);
				weekView.setTextColor(0x9A000000);
				imgLeftArrow.setColorFilter(0x9A000000);
			}
			if (styleWhite) {
				ckBoxOnOff.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}

			if (item.light != null) {
				tvLight.setText(item.light);
				tvLight.setVisibility(View.VISIBLE);
			} else {
				tvLight.setVisibility(View.GONE);
			}
			titleView.setText(item.title);
			if (item.time != null) {
				timeView.setVisibility(View.VISIBLE);
				timeView.setText(item.time);
			} else {
				timeView.setVisibility(View.GONE);
			}

			// The repeat row is detected by its title text. It hides the normal layout, inflates
			// the week stub and attaches a week picker seeded from tmpWeek.
			if (getString(R.string.time_repeat).equals(item.title)) {
				if (styleWhite) {
					TextView weekTitle = (TextView) convertView.findViewById(R.id.timer_week_title);
					weekTitle.setTextColor(getResources().getColor(R.color.black));
				}

				convertView.findViewById(R.id.rel_normal_style).setVisibility(View.GONE);
				convertView.findViewById(R.id.rel_week_style).setVisibility(View.VISIBLE);
				((ViewStub) convertView.findViewById(R.id.vs_week)).setVisibility(View.VISIBLE);

				ViewGroup weekGroup = (ViewGroup) convertView.findViewById(R.id.lil_week_kit_layout);

				CommTimerWeekSetAttacher weekSetAttacher = new CommTimerWeekSetAttacher(weekGroup);
				weekSetAttacher.setWeek(LinkonTimerEditActivity.this.tmpWeek);
				weekSetAttacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE : CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				weekSetAttacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {

					@Override
					public void itemClick(int week) {
						// Day taps write tmpWeek directly without calling refreshUi. The picker
						// shows the change itself, and the repeat text updates on the next
						// rebuild.
						LinkonTimerEditActivity.this.tmpWeek = week;
					}
				});
				weekSetAttacher.buildAttacer();
			}

			if (item.week != null) {
				weekView.setVisibility(View.VISIBLE);
				weekView.setText(item.week);
			} else {
				weekView.setVisibility(View.GONE);
			}
			if (item.colorVisible) {
				imgColor.setVisibility(View.VISIBLE);
				imgColor.setColorFilter(item.color);
			} else {
				imgColor.setVisibility(View.GONE);
			}
			if (item.checkBox) {
				ckBoxOnOff.setVisibility(View.VISIBLE);
				imgLeftArrow.setVisibility(View.GONE);
				// Checked means type 5. Any other power value shows unchecked.
				ckBoxOnOff.setChecked(item.power == 5);
			} else {
				ckBoxOnOff.setVisibility(View.GONE);
				imgLeftArrow.setVisibility(View.VISIBLE);
			}

			convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The title is read again from the current list when the row is tapped, so the
					// row's latest title picks the dialog. A row whose title matches none of the
					// checks does nothing.
					String title = getItem(position).title;
					if (title.equals(getString(R.string.v3_electric_begin_time))) {
						// 点击time的dialog
						showTimeSelecDialog(TYPE_PERIOD_START);
					} else if (title.equals(getString(R.string.v3_electric_end_time))) {
						// 点击time的dialog
						showTimeSelecDialog(TYPE_PERIOD_END);
					} else if (title.equals(getString(R.string.record_set_time))) {
						// 点击time的dialog
						showTimeSelecDialog(TYPE_ONOFF);
					} else if (title.equals(getString(R.string.time_repeat))) {
						// 星期在列表项内直接选择
					} else if (title.equals(getString(R.string.timer_edit_choose_temp)) || title.equals(getString(R.string.timer_edit_choose_wind))
							|| title.equals(getString(R.string.timer_edit_choose_mode)) || title.equals(getString(R.string.timer_edit_choose_scene))) {
						// 选择温度、风速、模式或场景的dialog
						showLinkonSelecDialog(title);

					}
				}
			});

			ckBoxOnOff.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Flips between 5 and 2. Any other type becomes 5. refreshUi then adds or
					// drops the detail rows through addLinkonTimerData.
					lkTimer.type = (5 == lkTimer.type) ? (byte) 2 : (byte) 5;
					refreshUi();

				}
			});

			judgeViewVisible(convertView, item);

			return convertView;
		}

		/**
		 * Hides a row only when type is not 5 and the row's title equals the choose-color string.
		 * Every other row is made visible.
		 */
		private void judgeViewVisible(View v, TimerEditItem item) {
			System.out.println("xxxaaa judgeViewVisible : get item title" + item.title);
			if (5 == lkTimer.type) {
				v.setVisibility(View.VISIBLE);
			} else {
				if (getString(R.string.timer_edit_choose_color).equals(item.title)) {
					v.setVisibility(View.GONE);
				} else {
					v.setVisibility(View.VISIBLE);
				}
			}
		}

		public void setListData(ArrayList<TimerEditItem> listData) {
			this.listData = listData;
		}
	}

	private void setTimerPageStyle() {
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0x0C000000);
			listTime.setBackgroundColor(0xffffffff);
			listDetail.setBackgroundColor(0xffffffff);
			findViewById(R.id.view_top).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1A000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1A000000);
		} else {
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}

	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleBtn();
		// Style 4 gets the period title, and every other style the one-way title.
		if (style == 4) {
			setTitle(R.string.timer_edit_period);
		} else {
			setTitle(R.string.timer_edit_one_way);
		}

		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	// 显示选择温度、风速、模式或场景的Dialog
	private void showLinkonSelecDialog(final String title) {
		CustomWheelViewHelper.CustomWheelItem wheelItem = CustomWheelViewHelper.buildWheelItem().addDataSource(getWheelData(title));
		if (title.equals(getString(R.string.timer_edit_choose_temp))) {
			wheelItem.label(MyUtils.getTempUintString(this));
			// Converts tenths of a degree to a wheel index over 5.0 to 35.0 in 0.5 steps. For
			// example, tmp 225 gives (22.5 - 5) / 0.5 = 35, and onSure maps 35 back to (5 + 17.5)
			// * 10 = 225. The cast truncates, so a value between steps lands on the lower entry.
			mSelIndex = (int) ((lkTimer.tmp / 10f - 5.0f) / 0.5f);
			wheelItem.currentValue(mSelIndex);
		} else if (title.equals(getString(R.string.timer_edit_choose_wind))) {
			// Wind, run mode and scene use the stored value as the wheel index, so entry n of each
			// string array must describe value n.
			mSelIndex = lkTimer.wind_speed;
			wheelItem.currentValue(mSelIndex);
		} else if (title.equals(getString(R.string.timer_edit_choose_mode))) {
			mSelIndex = lkTimer.run_mode;
			wheelItem.currentValue(mSelIndex);
		} else if (title.equals(getString(R.string.timer_edit_choose_scene))) {
			mSelIndex = lkTimer.scene_mode;
			wheelItem.currentValue(mSelIndex);
		}
		List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelItems.add(wheelItem);

		CustomWheelViewHelper.showCustomWheelDialog(this, title, wheelItems, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelCount, String value, int index) {
				mSelIndex = index;
			}

			@Override
			public void onSure(String... values) {
				// An empty or missing result leaves lkTimer unchanged.
				if (values == null || values.length <= 0) {
					return;
				}
				if (title.equals(getString(R.string.timer_edit_choose_temp))) {
					lkTimer.tmp = (short) ((5 + 0.5 * mSelIndex) * 10);
					Log.d("DEBUG", "onClick lkTimer.tmp = " + lkTimer.tmp);
				} else if (title.equals(getString(R.string.timer_edit_choose_wind))) {
					// Byte casts rely on the wheel index staying within each array's length.
					lkTimer.wind_speed = (byte) mSelIndex;
				} else if (title.equals(getString(R.string.timer_edit_choose_mode))) {
					lkTimer.run_mode = (byte) mSelIndex;
				} else if (title.equals(getString(R.string.timer_edit_choose_scene))) {
					lkTimer.scene_mode = (byte) mSelIndex;
				}
				refreshUi();
			}
		});
	}

	// 显示选择时间的dialog
	private void showTimeSelecDialog(final int type) {
		// 选中的时间在点击确定后才写入定时器并刷新界面
		CustomWheelViewHelper.CustomWheelItem wheel1 = CustomWheelViewHelper.buildWheelItem().addDataSource(TimeUtils.getHourDescs()).label(this.getString(R.string.timeformat_hour)).wheelIndex(0);
		CustomWheelViewHelper.CustomWheelItem wheel2 = CustomWheelViewHelper.buildWheelItem().addDataSource(TimeUtils.getMinDescs()).label(this.getString(R.string.timeformat_min)).wheelIndex(1);
		String title = "";

		switch (type) {
		case TYPE_ONOFF:
			// The on/off time dialog is titled "on time" only when the type is 5.
			title = (5 == lkTimer.type) ? getString(R.string.airplug_on_time) : getString(R.string.airplug_off_time);
			wheel1.currentValue(lkTimer.hour);
			wheel2.currentValue(lkTimer.min);
			break;
		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);
			wheel1.currentValue(lkTimer.hour);
			wheel2.currentValue(lkTimer.min);
			break;
		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);
			// The end wheels are seeded from getOffHour and getOffMin, because an end time is not
			// stored and is derived from start plus duration.
			wheel1.currentValue(lkTimer.getOffHour());
			wheel2.currentValue(lkTimer.getOffMin());
			break;
		default:
			break;
		}

		List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelItems.add(wheel1);
		wheelItems.add(wheel2);

		CustomWheelViewHelper.showCustomWheelDialog(this, title, wheelItems, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onSure(String... values) {
				// The result is applied only when exactly three values arrive. The first two are
				// parsed as hour and minute.
				if (values == null || values.length != 3) {
					return;
				}

				switch (type) {
				case TYPE_ONOFF:
				case TYPE_PERIOD_START:
					// On/off and period-start share the start fields. For a period timer, moving
					// the start keeps the duration, so the end shifts with it.
					lkTimer.hour = (byte) LnkgCustomUtils.parseInt(values[0]);
					lkTimer.min = (byte) LnkgCustomUtils.parseInt(values[1]);

					break;
				case TYPE_PERIOD_END:
					int hour2 = LnkgCustomUtils.parseInt(values[0]);
					int min2 = LnkgCustomUtils.parseInt(values[1]);
					// The end time is stored as minutes after the start. For example, end 01:30
					// and start 22:00 give 90 - 1320 = -1230, and adding 1440 gives 210. An end
					// equal to the start gives 0.
					int newDura = hour2 * 60 + min2;
					int newTmpTime = lkTimer.hour * 60 + lkTimer.min;
					lkTimer.duration = (short) (newDura - newTmpTime);
					if (lkTimer.duration < 0) {
						lkTimer.duration += 1440;
					}
					break;
				default:
					break;
				}
				refreshUi();
			}
		});
	}

	/**
	 * The temperature list has 61 entries, from 5.0 to 35.0 in 0.5 steps, matching the index
	 * formula in showLinkonSelecDialog. Other known titles load a string array. An unmatched title
	 * falls back to the one-entry list.
	 */
	private ArrayList<String> getWheelData(String title) {
		ArrayList<String> listData = new ArrayList<String>();
		if (title.equals(getString(R.string.timer_edit_choose_temp))) {
			for (int i = 0; i < 61; i++) {
				listData.add("" + MyUtils.getDisplayTemp(this, 5.0f + i * 0.5f));
			}
		} else {
			String[] rawData = { "null" };
			if (title.equals(getString(R.string.timer_edit_choose_wind))) {
				rawData = getResources().getStringArray(R.array.linkon_wind);
			} else if (title.equals(getString(R.string.timer_edit_choose_mode))) {
				rawData = getResources().getStringArray(R.array.linkon_mode);
			} else if (title.equals(getString(R.string.timer_edit_choose_scene))) {
				rawData = getResources().getStringArray(R.array.linkon_scene);
			}
			for (int i = 0; i < rawData.length; i++) {
				listData.add(rawData[i]);
			}
		}
		return listData;
	}

	/**
	 * Builds the same entries as getWheelData and wraps them in a StringWheelAdapter that starts
	 * at index 0.
	 */
	private StringWheelAdapter getLinkonDataAdapter(String title) {
		ArrayList<String> listData = new ArrayList<String>();
		if (title.equals(getString(R.string.timer_edit_choose_temp))) {
			for (int i = 0; i < 61; i++) {
				listData.add("" + MyUtils.getDisplayTemp(this, 5.0f + i * 0.5f));
			}
		} else {
			String[] rawData = { "null" };
			if (title.equals(getString(R.string.timer_edit_choose_wind))) {
				rawData = getResources().getStringArray(R.array.linkon_wind);
			} else if (title.equals(getString(R.string.timer_edit_choose_mode))) {
				rawData = getResources().getStringArray(R.array.linkon_mode);
			} else if (title.equals(getString(R.string.timer_edit_choose_scene))) {
				rawData = getResources().getStringArray(R.array.linkon_scene);
			}
			for (int i = 0; i < rawData.length; i++) {
				listData.add(rawData[i]);
			}
		}
		return new StringWheelAdapter(listData, 0);
	}

	/**
	 * Two-digit labels 00 to 23. The list index equals the hour.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> hours = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			hours.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(hours, 0);
	}

	/**
	 * Two-digit labels 00 to 59. The list index equals the minute.
	 */
	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> hours = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			hours.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(hours, 0);
	}

	/**
	 * The same wheel content is shown in the default dialog for the light scheme and in the wheel
	 * dialog otherwise. sureClick and title are passed through unchanged.
	 */
	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach wheelViewDialogs, View.OnClickListener sureClick, String title) {
		if (styleWhite) {
			UIHelper.showDefualtDialog(this, wheelViewDialogs, sureClick, title);
		} else {
			UIHelper.showWheelDialog(this, wheelViewDialogs, sureClick, title);
		}
	}

	// 显示选择星期的DIALOG
	private void showWeekDialog() {
		// 设定dialog的背景颜色
		CustomSlidDialog dialog = styleWhite ? CustomSlidDialog.weekDefaultSelectDialog(this) : CustomSlidDialog.weekSelectDialog(this);
		View customView = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
		dialog.setContentViewOnly(customView);

		final int[] buttonIds = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container };
		checkStyle(customView, buttonIds);

		final CustomSlidDialog weekDialog = dialog;
		final ArrayList<View> weekDialogViews = new ArrayList<View>();
		for (int index = 0; index < buttonIds.length; index++) {
			View view = customView.findViewById(buttonIds[index]);
			weekDialogViews.add(view);
			// Each button is tagged with the enum at the same index, which is why buttonIds and
			// WeekBtTags must keep the same order.
			view.setTag(WeekBtTags.values()[index]);
			// 当按钮为“全部天”时，如果是波兰语，则需要调整字号，否则会显示不下
			if (buttonIds[index] == R.id.bt_all_day && LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
				((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
			}
			// Only the seven day buttons reflect tmpWeek. All-day, OK and cancel keep their
			// default selection state.
			if (index < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
				if ((tmpWeek & (1 << index)) > 0) {
					view.setSelected(true);
				} else {
					view.setSelected(false);
				}
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WeekBtTags tag = (WeekBtTags) v.getTag();

					switch (tag) {
					case WEEK_BT_ALL_DAY:
						// 选择“全部天”
						for (int jndex = 0; jndex < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); jndex++) {
							// If not every day is set, all seven buttons are selected and tmpWeek
							// becomes 0x7f. If every day is set, all are cleared and tmpWeek
							// becomes 0. For example, 0x05 becomes 0x7f, and a second tap gives 0.
							weekDialogViews.get(jndex).setSelected(tmpWeek != 0x7f);
						}
						tmpWeek = tmpWeek != 0x7f ? 0x7f : 0x00;
						break;
					case WEEK_BT_OK:
						// 点击了确定按钮
						weekDialog.dismiss();
						refreshUi();
						break;
					case WEEK_BT_CANCEL:
						// 点击了取消按钮
						weekDialog.dismiss();
						refreshUi();
						break;
					default:
						// 选择或者取消其他某天
						v.setSelected(!v.isSelected());
						if (v.isSelected()) {
							// A day's bit is its ordinal. For example, Monday and Wednesday
							// together give 0x02 | 0x08 = 0x0A.
							tmpWeek |= (0x01 << tag.ordinal());
						} else {
							// Subtracting the bit from 0x7f gives a mask without that bit. For
							// example, clearing Tuesday (ordinal 2) from 0x7f gives 0x7f & 0x7b =
							// 0x7b. Any bits above 0x7f are dropped as well.
							tmpWeek = tmpWeek & (0x7f - (0x01 << (tag.ordinal())));
						}
						break;
					}

				}
			});
		}

		dialog.show();
	}

	/**
	 * Only the light scheme restyles the view. OK and cancel containers get main_color text with
	 * their selectors, and every other id is treated as a Button with black text on gray.
	 */
	private void checkStyle(View spinner, int[] ids) {

		if (styleWhite) {
			spinner.setBackgroundColor(Color.WHITE);
			for (int i = 0; i < ids.length; i++) {
				if (R.id.ok_container == ids[i]) {
					View okView = spinner.findViewById(ids[i]);
					TextView okBtn = (TextView) okView.findViewById(R.id.bt_ok);
					okBtn.setTextColor(main_color);
					okView.setBackgroundResource(R.drawable.selector_dialog_ok);
				} else if (R.id.cancel_container == ids[i]) {
					View ccView = spinner.findViewById(ids[i]);
					TextView cancelBtn = (TextView) ccView.findViewById(R.id.bt_cancel);
					cancelBtn.setTextColor(main_color);
					ccView.setBackgroundResource(R.drawable.selector_dialog_centor);
				} else {
					Button child = (Button) spinner.findViewById(ids[i]);
					child.setTextColor(Color.BLACK);
					child.setBackgroundResource(R.drawable.week_bt_bg_gray);

				}

			}
		}

	}
}
