/*
 * Edits one timer of an RF smart box slave device and writes it back through the timer's modify
 * call. onCreate resolves the device and the timer (an existing one by id or a new default), and
 * onStart fills two list adapters whose rows show times, a repeat-day picker, a road picker and an
 * on/off checkbox. Row widgets and dialogs write into shared working state: tmpWeek, tmpRoad, mLow
 * and the timer's hour, minute and duration. The title-bar save packs that state into week and
 * on_off_stat. After a successful modify, a one-second delayed runnable finishes the page with
 * result code 9527 unless a clash callback arrives first.
 */
package com.galmevo.rf.smartbox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTimerSmartboxAttacher;
import com.galmevo.common.CommTimerWeekSetAttacher;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmartboxTimerEditActivity extends BaseActivity {

	/**
	 * Time-dialog kinds passed to showTimeSelecDialog: TYPE_ONOFF and TYPE_PERIOD_START both edit
	 * hour and min, while TYPE_PERIOD_END edits the duration instead.
	 */
	private static final int TYPE_ONOFF = 0;
	private static final int TYPE_PERIOD_START = 1;
	private static final int TYPE_PERIOD_END = 2;
	public static final int LEDECOLOR_ACTIVITY_REQUEST = 0xef;

	private ListView listTime;
	private ListView listDetail;

	/**
	 * Row data for the two lists; each refresh clears and refills these same objects, which the
	 * adapters hold by reference.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();

	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();

	/**
	 * The timer being edited: either an entry of the device's timer list or a fresh default built
	 * in refreshData.
	 */
	private MlDHXTimer MlTimer;
	private CommTimerInfo timerInfo;
	private ArrayList<CommTimer> commTimers;
	private int handle;
	private DevInfo devInfo;
	private int timerId;
	/**
	 * Timer type chosen by the caller: 4 shows begin, end and repeat rows, 5 shows a set time and
	 * repeat, and other values show no time rows.
	 */
	private int style;
	/**
	 * Pending week bitmask from the repeat picker; it is copied into MlTimer.week only on save.
	 */
	private int tmpWeek = 0;
	/**
	 * Bitmask of selected roads, decoded from the inverted upper half of on_off_stat; zero blocks
	 * saving.
	 */
	private int tmpRoad = 0;
	private boolean styleWhite = true;

	private KndSmartBoxInfo mrfBoxInfo;
	private Intent mIntent;
	
	/**
	 * Mask with one bit per road of the box, set from group_num in getDetailListItem (1, 3, 7 or
	 * 15 for 1 to 4 roads); the checkbox copies it into mLow.
	 */
	private int mAllStatus = 7;
	
	/**
	 * Per-road on/off action bits, the low 16 bits of on_off_stat; only the bits of selected roads
	 * survive the save.
	 */
	private int mLow = 0;

	/**
	 * 保存结果: 默认成功
	 */
	private boolean saveOk = true;
	
	// 防止重复保存
	boolean isClicked = false;

	private enum WeekBtTags {
		WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT, WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer_edit_page);
		// handle, id and style from the intent feed refreshData, which must set MlTimer before
		// onStart builds the rows from it.
		getIntentData();

		refreshData();

		initUi();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Rebuilds the rows from the working state each time the page starts. This also runs
		// getDetailListItem, which forces tmpRoad to 1 on boxes without a road picker.
		refreshUi();
		checkStatus(0, handle, devInfo);
	}

	private void getIntentData() {
		Bundle extras = getIntent().getExtras();
		// Missing extras default to handle 0, id -1 (a new timer) and style 0.
		handle = extras.getInt("handle", 0);
		timerId = extras.getInt("id", -1);
		style = extras.getInt("style", 0);
		mIntent = getIntent();
	}

	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_save),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Guards against double taps; every failing branch resets it, and the
						// delayed runnable resets it after success.
						if (isClicked) {
							return;
						}
						isClicked = true;

						// A zero road mask means nothing was picked, so the save is refused with a
						// toast.
						if (tmpRoad > 0) {
							// 先判断权限
							if (!PermissionManager.checkPermission(704)) {
								isClicked = false;
								return;
							}
							MlTimer.week = (byte) tmpWeek;

							int roads = tmpRoad;
							// Action bits are masked to the selected roads, so unselected roads
							// carry no action.
							int low  = mLow & roads; 
							
							// The upper half stores the selection inverted: a cleared bit marks a
							// selected road, and set bits fill the rest of the 15 positions.
							int high = (~roads & 0x7FFF) << 16; 
							
							// Example: tmpRoad 3 and mLow 7 give low 3 and high (~3 & 0x7FFF) <<
							// 16 = 0x7FFC0000, so on_off_stat is 0x7FFC0003; refreshData decodes
							// that back to tmpRoad 3.
							MlTimer.on_off_stat = high | low;

							// Every save stores the timer enabled and as type 5, whatever style
							// opened the page.
							MlTimer.enable  = true;
							//开关类型
							MlTimer.type = 5; 
							Log.d("DEBUG", MlTimer.toString());
							// A non-zero return from modify is treated as failure; the flag is
							// released so the user can retry.
							if (MlTimer.modify(handle, 0) != 0) {
								isClicked = false;
								AlertToast.showAlert(
										SmartboxTimerEditActivity.this,
										getString(R.string.common_fail));
								return;
							}
							// 设置成功，延迟1秒后回退
							handler.removeCallbacks(runnableRef);
							// Finishing waits one second so that a clash callback (message 2004)
							// arriving in the meantime can clear saveOk and keep the page open.
							// Removing the runnable first keeps repeated posts from stacking.
							handler.postDelayed(runnableRef, 1000);

						} else {
							isClicked = false;
							AlertToast
									.showAlert(
											SmartboxTimerEditActivity.this,
											getString(R.string.rf_switch_no_road_choose));
						}
					}
				});
	}

	/**
	 * When styleWhite is set, paints the view white and recolours each id. The ok and cancel
	 * containers get main-colour text and dialog selectors; any other id is cast to Button and
	 * given black text on a grey background.
	 */
	private void checkStyle(View view, int[] ids) {
		if (styleWhite) {
			view.setBackgroundColor(Color.WHITE);
			for (int i = 0; i < ids.length; i++) {
				if (R.id.ok_container == ids[i]) {
					View container = view.findViewById(ids[i]);
					((TextView) container.findViewById(R.id.bt_ok))
							.setTextColor(main_color);
					container.setBackgroundResource(R.drawable.selector_dialog_ok);
				} else if (R.id.cancel_container == ids[i]) {
					View container = view.findViewById(ids[i]);
					((TextView) container.findViewById(R.id.bt_cancel))
							.setTextColor(main_color);
					container.setBackgroundResource(R.drawable.selector_dialog_centor);
				} else {
					Button button = (Button) view.findViewById(ids[i]);
					button.setTextColor(Color.BLACK);
					button.setBackgroundResource(R.drawable.week_bt_bg_gray);
				}
			}
		}
	}

	private void refreshDev() {
		// Looks up the slave by handle. If it is absent, timerInfo, mrfBoxInfo and devInfo keep
		// their previous values, which are null on first use, so refreshData then builds a default
		// timer.
		Slave slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		if (slave != null) {
			timerInfo = slave.comm_timer;
			// Box info is read only when the RF private data is a KndSmartBoxInfo; otherwise
			// mrfBoxInfo stays null and the detail list treats the box as having one road.
			if (slave.rfdev != null
					&& slave.rfdev.dev_priv_data instanceof KndSmartBoxInfo) {
				mrfBoxInfo = (KndSmartBoxInfo) slave.rfdev.dev_priv_data;
			}
			devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
		}
	}

	private boolean isTimerNull() {
		if (timerInfo == null) {
			return true;
		}
		// Caches the list in commTimers for the id lookup in refreshData.
		commTimers = timerInfo.getTimerList();
		if (commTimers == null || commTimers.size() == 0) {
			return true;
		}
		return false;
	}

	private void refreshData() {
		refreshDev();
		// An id of -1, a device with no timers, or an id not in the list makes a new default
		// timer. Otherwise the timer is looked up by id in the device's list.
		if (-1 != timerId && !isTimerNull()) {
			for (CommTimer timer : commTimers) {
				if (timerId == timer.id) {
					// The cast throws ClassCastException if the matching entry is not an
					// MlDHXTimer.
					MlTimer = (MlDHXTimer) timer;
					break;
				}
			}
		}
		// Default timer: enabled, type taken from style, no roads selected (upper bits all set),
		// starting at the current hour and minute, with a 30-minute duration only for style 4.
		if (MlTimer == null) {
			MlTimer = new MlDHXTimer();
			MlTimer.id = 0;
			MlTimer.enable = true;
			// 定时类型
			MlTimer.type = (byte) style;
			MlTimer.on_off_stat = 0x7FFF0000;
			MlTimer.hour = (byte) Calendar.getInstance().get(
					Calendar.HOUR_OF_DAY);
			MlTimer.min = (byte) Calendar.getInstance().get(Calendar.MINUTE);
			// 时长默认30分钟
			MlTimer.duration = (short) (4 == style ? 30 : 0);
		}

		tmpWeek = MlTimer.week;

		// Decodes the selected roads by inverting the upper half and shifting it down, so the
		// default 0x7FFF0000 gives 0.
		tmpRoad = (~MlTimer.on_off_stat & 0x7FFF0000) >> 16;
		
		// For style 4 all action bits start set, so every selected road gets its action bit on
		// save; other styles keep the stored low half.
		if (style == 4) {
			mLow = 0xFFFF;
		}else {
			mLow = MlTimer.on_off_stat & 0xFFFF;
		}
	}

	private void refreshUi() {
		getListItems();
		// The separator is only ever hidden here, never shown again.
		if (detailItems.size() == 0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	private void initUi() {
		setTitleVisibility(true);
		setTimerPageStyle();
		addTitleBtn();
		String temp  = getString(R.string.timer_edit_one_way);
		// Removes every occurrence of the character U+5668 from the title text.
		temp = temp.replace("\u5668", "");
		setTitle(temp);
		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
	}

	private void getListItems() {
		// Both lists are cleared before refilling, so repeated refreshes do not duplicate rows.
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	/**
	 * Hour labels 00 to 23 for a wheel; the minute adapter below gives 00 to 59.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}

	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			list.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(list, 0);
	}

	private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach l,
			View.OnClickListener listener, String title) {
		// The white style uses the default dialog; otherwise the wheel dialog is used.
		if (styleWhite) {
			UIHelper.showDefualtDialog(this, l, listener, title);
		} else {
			UIHelper.showWheelDialog(this, l, listener, title);
		}
	}

	/**
	 * 设置上部时间列表的数据，包括： 时间、重复
	 */
	private void getTimeListItems() {
		// listTime
		if (MlTimer != null) {
			if (style == 4) {
				TimerEditItem item = new TimerEditItem();
				item.title = getString(R.string.v3_electric_begin_time);
				item.time = MlTimer.getTimerDesc(this);
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				timeItems.add(item);
				item = new TimerEditItem();
				item.title = getString(R.string.v3_electric_end_time);
				item.time = MlTimer.getOffTimeDesc(this);
				// The end row gets the next-day label when isCrossDay reports that the end falls
				// after midnight.
				if (MlTimer.isCrossDay()) {
					item.week = getString(R.string.intell_temp_nextday);
				} else {
					item.week = null;
				}
				item.colorVisible = false;
				item.checkBox = false;
				timeItems.add(item);
				item = new TimerEditItem();
				item.title = getString(R.string.time_repeat);
				// The repeat text is built from the pending tmpWeek by swapping it into the timer
				// and restoring the stored week right after, so nothing is stored before save.
				byte week = MlTimer.week;
				MlTimer.week = (byte) tmpWeek;
				item.time = MlTimer.getRepeatDescV2(this);
				MlTimer.week = week;
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				timeItems.add(item);
			} else if (style == 5) {
				TimerEditItem item = new TimerEditItem();
				item.title = getString(R.string.record_set_time);
				item.time = MlTimer.getTimerDesc(this);
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				timeItems.add(item);
				item = new TimerEditItem();
				item.title = getString(R.string.time_repeat);
				byte week = MlTimer.week;
				MlTimer.week = (byte) tmpWeek;
				item.time = MlTimer.getRepeatDescV2(this);
				MlTimer.week = week;
				item.week = null;
				item.colorVisible = false;
				item.checkBox = false;
				timeItems.add(item);
			}
		}
	}

	private void getDetailListItem() {
		// listDetail
		if (MlTimer == null) {
			
		}else {
			// The road picker row appears only for boxes with more than one road. With no box info
			// or a single road, tmpRoad is fixed at 1, so saving selects the first road.
			if (mrfBoxInfo != null && mrfBoxInfo.group_num > 1) {
				TimerEditItem item = new TimerEditItem();
				item.title = getString(R.string.rf_smartbox_exce);
				item.time = null;
				item.week = null;
				item.onoffRoad = MlTimer.on_off_stat;
				item.colorVisible = false;
				item.checkBox = true;
				item.power = MlTimer.type;
				detailItems.add(item);
			} else {
				tmpRoad = 1;
			}

			// On/off timers add a checkbox row whose state is drawn from mLow.
			if (style == 5) {
				TimerEditItem item = new TimerEditItem();
				item.title = getString(R.string.rf_smartbox_timer_onoff);
				item.time = null;
				item.week = null;
				item.onoffRoad = mLow;
				item.colorVisible = false;
				item.checkBox = true;
				item.power = MlTimer.type;
				detailItems.add(item);
			}

			// Sets mAllStatus to a mask of group_num low bits; other road counts keep the current
			// value, initially 7.
			if (mrfBoxInfo != null && mrfBoxInfo.group_num == 1) {
				mAllStatus = 1;
			} else if (mrfBoxInfo != null && mrfBoxInfo.group_num == 2) {
				mAllStatus = 3;
			} else if (mrfBoxInfo != null && mrfBoxInfo.group_num == 3) {
				mAllStatus = 7;
			} else if (mrfBoxInfo != null && mrfBoxInfo.group_num == 4) {
				mAllStatus = 15;
			}
		}
	}

	/**
	 * Row model; getView and the row click handler pick a row's behaviour by comparing title with
	 * string resources, so the title also serves as the row kind.
	 */
	class TimerEditItem {
		String title;
		String time;
		String week;

		int power;
		
		int color;
		int onoffRoad;
		boolean colorVisible;
		boolean checkBox;
	}

	class TimerEditAdapter extends BaseAdapter {
		private ArrayList<TimerEditItem> listData;

		@Override
		public int getCount() {
			// A null list counts as empty, so the list can be shown before setListData runs.
			return ((null == listData) ? 0 : listData.size());
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}

		public void setListData(ArrayList<TimerEditItem> data) {
			listData = data;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is never reused, so the
			// attachers and listeners below are always bound to a new view.
			convertView = getLayoutInflater().inflate(
					R.layout.list_style_mldhx_timer_edit, null);

			final TimerEditItem item = getItem(position);

			TextView title = (TextView) convertView
					.findViewById(R.id.timer_edit_title);
			
			TextView time = (TextView) convertView
					.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) convertView
					.findViewById(R.id.timer_edit_week);
			ImageView color = (ImageView) convertView
					.findViewById(R.id.timer_edit_color);
			CheckBox cb = (CheckBox) convertView
					.findViewById(R.id.timer_edit_enable);
			ImageView ivRight = (ImageView) convertView
					.findViewById(R.id.timer_edit_right_arrow);
			
			TextView tvLight = (TextView) convertView
					.findViewById(R.id.timer_edit_light);

			if (styleWhite) {
				convertView.findViewById(R.id.rl_timer_edit_bar)
						.setBackgroundColor(Color.WHITE);
				title.setTextColor(0xDA000000);
				time.setTextColor(0x9A000000);
				week.setTextColor(0x9A000000);
				ivRight.setColorFilter(0x9A000000);
			}

			if (styleWhite) {
				cb.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
			}

			title.setText(item.title);

			if (item.time != null) {
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			} else {
				time.setVisibility(View.GONE);
			}

			// Repeat row: hides the normal layout and shows a week picker seeded with tmpWeek;
			// taps write the new bitmask straight into tmpWeek.
			if (getString(R.string.time_repeat).equals(item.title)) {
				if (styleWhite) {
					((TextView) convertView.findViewById(R.id.timer_week_title))
							.setTextColor(getResources().getColor(
									R.color.black));
				}
				convertView.findViewById(R.id.rel_normal_style).setVisibility(
						View.GONE);
				ViewGroup parentLayout = (ViewGroup)convertView.findViewById(
						R.id.rel_week_style);
				parentLayout.setVisibility(
						View.VISIBLE);
				((ViewStub)convertView.findViewById(
						R.id.vs_week)).setVisibility(View.VISIBLE);
				
				ViewGroup kitLayout = (ViewGroup) convertView
						.findViewById(R.id.lil_week_kit_layout);
				CommTimerWeekSetAttacher attacher = new CommTimerWeekSetAttacher(
						kitLayout);
				attacher.setWeek(tmpWeek);
				attacher.setStyle(styleWhite ? CommTimerWeekSetAttacher.WeekLayoutStyle.WHITE
						: CommTimerWeekSetAttacher.WeekLayoutStyle.BLACK);
				attacher.setWeekItemClickListener(new CommTimerWeekSetAttacher.WeekItemClickListener() {
					
					@Override
					public void itemClick(int weekData) {
						tmpWeek = weekData;
					}
				});
				attacher.buildAttacer();
			} else if (getString(R.string.rf_smartbox_exce).equals(item.title)) {

				// Road row: the picker is seeded with tmpRoad and sized for group_num, and taps
				// replace tmpRoad. mrfBoxInfo is non-null here because this row is only added when
				// it is.
				if (styleWhite) {
					((TextView) convertView
							.findViewById(R.id.timer_smartbox_title))
							.setTextColor(getResources().getColor(
									R.color.black));
				}

				convertView.findViewById(R.id.rel_normal_style).setVisibility(
						View.GONE);
				ViewGroup parentLayout = (ViewGroup) convertView.findViewById(
						R.id.rel_smartbox_style);
				parentLayout.setVisibility(View.VISIBLE);
				((ViewStub)convertView.findViewById(
						R.id.vs_smartbox)).setVisibility(View.VISIBLE);
				
				// 按路数调整高度
				ViewGroup.LayoutParams params = parentLayout.getLayoutParams();
				// Boxes with more than two roads get the taller container height.
				if (mrfBoxInfo != null && mrfBoxInfo.group_num > 2) {
					params.height = (int) getResources().getDimension(
							R.dimen.week_kit_layout_container_height);
				} else {
					params.height = (int) getResources().getDimension(
							R.dimen.road_kit_layout_conteainer_height);
				}
				parentLayout.setLayoutParams(params);
				
				ViewGroup kitLayout = (ViewGroup) convertView
						.findViewById(R.id.lil_smartbox_kit_layout);
				CommTimerSmartboxAttacher attacher = new CommTimerSmartboxAttacher(
						kitLayout, tmpRoad);
				attacher.setOnOffRoad(tmpRoad, mrfBoxInfo.group_num);
				attacher.setStyle(styleWhite ? CommTimerSmartboxAttacher.SmartboxLayoutStyle.WHITE
						: CommTimerSmartboxAttacher.SmartboxLayoutStyle.BLACK);
				attacher.setSmartboxItemClickListener(new CommTimerSmartboxAttacher.SmartboxItemClickListener() {
					
					@Override
					public void itemClick(int power) {
						tmpRoad = power;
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

			// Every checkbox row reads and writes the same mLow. It shows checked when any bit
			// within mAllStatus is set; ticking sets all of them and unticking clears mLow.
			// Example: with group_num 3, ticking gives mLow 7.
			if (item.checkBox) {
				cb.setVisibility(View.VISIBLE);
				ivRight.setVisibility(View.GONE);

				if ((mLow & mAllStatus) == 0) {
					cb.setChecked(false);
				} else {
					cb.setChecked(true);
				}

				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mLow = mAllStatus;
						} else {
							mLow = 0;
						}
					}
				});
			} else {
				cb.setVisibility(View.GONE);
				ivRight.setVisibility(View.VISIBLE);
			}

			convertView.findViewById(R.id.rl_timer_edit_bar)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Row taps are dispatched by title; the repeat row does nothing here
							// because its picker handles its own taps.
							TimerEditItem item = getItem(position);
							String title = item.title;
							if (title
									.equals(getString(R.string.v3_electric_begin_time))) {
								SmartboxTimerEditActivity.this
										.showTimeSelecDialog(TYPE_PERIOD_START);
							} else if (title
									.equals(getString(R.string.v3_electric_end_time))) {
								SmartboxTimerEditActivity.this
										.showTimeSelecDialog(TYPE_PERIOD_END);
							} else if (title
									.equals(getString(R.string.record_set_time))) {
								SmartboxTimerEditActivity.this
										.showTimeSelecDialog(TYPE_ONOFF);
							} else if (title
									.equals(getString(R.string.time_repeat))) {
							}
						}
					});

			judgeViewVisible(convertView, item);

			return convertView;
		}

		/**
		 * 处理view的显隐
		 * 
		 * @param convertView
		 *            视图
		 * @param item
		 *            数据源
		 */
		private void judgeViewVisible(View convertView, TimerEditItem item) {
			// Type 5 timers show every row; other types hide only a row titled with the
			// choose-colour string.
			if (5 == MlTimer.type)// 开关
			{
				convertView.setVisibility(View.VISIBLE);
			} else if (getString(R.string.timer_edit_choose_color).equals(
					item.title)) {
				convertView.setVisibility(View.GONE);
			} else {
				convertView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 根据传入的时间类型, 弹出对应的WheelView dialog
	 * 
	 * @param timeType
	 *            TYPE_ONOFF 开关时间 || TYPE_PERIOD_START 开始时间|| TYPE_PERIOD_END
	 *            结束时间
	 */
	private void showTimeSelecDialog(final int timeType) {
		String title = "";
		CustomWheelViewHelper.CustomWheelItem hour = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(TimeUtils.getHourDescs())
				.label(getString(R.string.timeformat_hour));

		CustomWheelViewHelper.CustomWheelItem minute = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(TimeUtils.getMinDescs())
				.label(getString(R.string.timeformat_min));

		// The end dialog is seeded from the timer's off hour and minute, and the other two from
		// hour and min.
		switch (timeType) {
		case TYPE_ONOFF:
			title = getString(R.string.lock_time);
			hour.currentValue(MlTimer.hour);
			minute.currentValue(MlTimer.min);
			break;
		case TYPE_PERIOD_START:
			title = getString(R.string.v3_electric_begin_time);
			hour.currentValue(MlTimer.hour);
			minute.currentValue(MlTimer.min);
			break;
		case TYPE_PERIOD_END:
			title = getString(R.string.v3_electric_end_time);
			hour.currentValue(MlTimer.getOffHour());
			minute.currentValue(MlTimer.getOffMin());
			break;
		default:
			break;
		}
		
		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		items.add(hour);
		items.add(minute);
		CustomWheelViewHelper.showCustomWheelDialog(this, title, items,
				new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			
			@Override
			public void onSure(String... values) {
				switch (timeType) {
				case TYPE_ONOFF:
				case TYPE_PERIOD_START:
					// Both the plain set time and the period start write hour and min; the
					// duration is left as it is.
					MlTimer.hour = (byte) LnkgCustomUtils.parseInt(values[0]);
					MlTimer.min = (byte) LnkgCustomUtils.parseInt(values[1]);
					
					break;
				case TYPE_PERIOD_END:
					// The end time is stored as a duration from the start, wrapped past midnight.
					// Example: start 22:30 (1350) and end 01:15 (75) give -1275, plus 1440 = 165
					// minutes.
					int off = LnkgCustomUtils.parseInt(values[0]) * 60
							+ LnkgCustomUtils.parseInt(values[1]);
					int period = MlTimer.hour * 60 + MlTimer.min;
					MlTimer.duration = (short) (off - period);
					if (MlTimer.duration < 0) {
						MlTimer.duration +=24 * 60;
					}
					break;
				default:
					break;
				}
				// Rebuilds the rows so the new times and the next-day label show.
				refreshUi();
			}

		});
	}

	/**
	 * The white style tints the page background and divider views with translucent black;
	 * otherwise only the title bar is set to the dark colour.
	 */
	private void setTimerPageStyle() {
		if (styleWhite) {
			((LinearLayout) findViewById(R.id.ll_timer_edit_page))
					.setBackgroundColor(0x0c000000);
			listTime.setBackgroundColor(Color.WHITE);
			listDetail.setBackgroundColor(Color.WHITE);
			findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(
					0x1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(
					0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(
					0x1a000000);

		}else {
			//夜间模式更改
			setTitleBackgroudColor(getResources().getColor(R.color.dark));
		}
	}

	@Override
	protected void CallbackHandler(int msg, int param, int addr) {
		super.CallbackHandler(msg, param, addr);
		// Message 4 rechecks device status and 2002 shows a failure toast. 2004 clears saveOk, so
		// the pending delayed finish is skipped and the clash is shown.
		switch (msg) {
		case 4:
			checkStatus(msg, handle, devInfo);
			break;
		case 2002:
			AlertToast.showAlert(
					getApplicationContext(),
					getString(R.string.phone_adddevice_fail));
			break;
		case 2004:
			saveOk = false;
			AlertToast.showAlert(getApplicationContext(),
					getString(R.string.v3_timer_exist_clash));
			break;
		}
	}

	private Handler handler = new Handler();
	private Runnable runnableRef = new Runnable() {
		@Override
		public void run() {
			// Finishes with result code 9527 and the starting intent only if no clash arrived; the
			// flags are reset either way so a later save can run.
			if (saveOk) {
				setResult(9527, mIntent);
				finish();
			}
			isClicked = false;
			saveOk = true;
		}
	};
	
}
