/*
 * Edits a timer value list passed in by the calling screen and hands it back as the activity
 * result. The list holds either one on/off time or a start and end time, all in minutes of the
 * day, and its last element is a weekly repeat bitmask. onCreate reads the extras and builds the
 * lists. onStart and every confirmed edit call refreshUi, which rebuilds the row items from value
 * and notifies both adapters. Tapping a row opens a time wheel or a week dialog; these change
 * value in place, and Save returns it via setResult.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class SetTimeActivity extends BaseActivity
{
	/**
	 * Style codes read from the "style" extra; they decide which rows appear, the page title and
	 * whether Save requires a repeat day.
	 */
	public static final int STYLE_ONOFF = 0;
	public static final int STYLE_PERIOD = 1;
	public static final int STYLE_PERIOD_NOREPEAT = 2;

	private ListView listTime;
	private ListView listDetail;

	/**
	 * Keeps its default of 0 (STYLE_ONOFF) when the intent carries no "style" extra.
	 */
	private int style;
	// value中可多值
	// 例：value.get(0)-设置时间或开始时间；value.get(1)-结束时间
	// 周重复周期：index = value.size-1
	private ArrayList<Integer> value;
	/**
	 * Rebuilt from value on every refresh; the adapters keep references to these same list
	 * objects.
	 */
	private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
	private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
	private TimerEditAdapter timeAdpater = new TimerEditAdapter();
	private TimerEditAdapter detailAdpater = new TimerEditAdapter();
	/**
	 * The whole incoming bundle is kept so the result carries every original extra, with only
	 * "value" replaced.
	 */
	private Bundle Extras;

	/**
	 * Result code that the caller receives through onActivityResult.
	 */
	public static final int SETTIME_ACTIVITY_RESULT = 0x11;

	/**
	 * Last confirmed weekly mask; Save checks it, and the week dialog's Cancel restores value from
	 * it.
	 */
	private int curWeek;

	private static final int TYPE_ONOFF = 0; // 开关模式
	private static final int TYPE_PERIOD_START = 1; // 周期时间的开始时间
	private static final int TYPE_PERIOD_END = 2; // 周期时间的结束时间

	/**
	 * Only ever true in this class, so the white branches always run and the dark else branch of
	 * setTimerPageStyle does not.
	 */
	private boolean styleWhite = true;

	@Override
	protected void initSubView() {
		super.initSubView();
		listTime = (ListView) findViewById(R.id.timer_edit_time_list);
		listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
		// The base activity's own top bar is hidden on this page.
		findViewById(R.id.view_top_bar).setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the views exist; it needs a non-empty "value" list, otherwise reading its
		// last element throws.
		getIntentData();
		setContentView(R.layout.timer_edit_page);
		initUi();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rows are rebuilt each time the activity becomes visible, not only once in onCreate.
		refreshUi();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		Extras = intent.getExtras();
		style = Extras.getInt("style", style);
		value = Extras.getIntegerArrayList("value");
		// The weekly mask is always the last element, whatever the style, so period values put it
		// at index 2 and on/off values at index 1.
		curWeek = value.get(value.size() - 1);
	}

	private void initUi() {
		setTitleVisibility(true);

		setTimerPageStyle();
		addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Styles that repeat weekly may not be saved with no day chosen (mask 0);
				// STYLE_PERIOD_NOREPEAT saves with any mask.
				if ((style == STYLE_ONOFF || style == STYLE_PERIOD) && curWeek == 0)
				{
					AlertToast.showAlert(SetTimeActivity.this, getString(R.string.linkage_set_week));
				}
				else
				{
					Intent data = new Intent();
					// Overwrites the "value" key in the kept bundle, so keys such as "style" go
					// back to the caller unchanged.
					Extras.putIntegerArrayList("value", value);
					data.putExtras(Extras);
					SetTimeActivity.this.setResult(SETTIME_ACTIVITY_RESULT, data);
					finish();
				}
			}
		});

		if (style == STYLE_PERIOD || style == STYLE_PERIOD_NOREPEAT) {
			setTitle(R.string.timer_edit_period);
		} else {
			setTitle(R.string.time_edit_set);
		}

		listTime.setAdapter(timeAdpater);
		listDetail.setAdapter(detailAdpater);
	}

	private void refreshUi() {
		getListItems();
		// The separator is only hidden, never shown again; since style is fixed for the activity,
		// whether the detail list is empty never changes.
		if (detailItems.size() == 0) {
			findViewById(R.id.block1_seperator).setVisibility(View.GONE);
		}
		timeAdpater.notifyDataSetChanged();
		detailAdpater.notifyDataSetChanged();
	}

	/**
	 * Turns a 7-bit mask (bit 0 Sunday through bit 6 Saturday) into text. 127 is every day, 62
	 * (bits 1 to 5) is Monday to Friday, 65 (bits 0 and 6) is Sunday and Saturday, and 0 means no
	 * repeat.
	 */
	private String getRepeatDescV2(int weekRepMode)
	{
		String repStr = null;
		String weekday[] = new String[7];
		weekday[0] = getString(R.string.week_sun);
		weekday[1] = getString(R.string.week_mon);
		weekday[2] = getString(R.string.week_tues);
		weekday[3] = getString(R.string.week_wedn);
		weekday[4] = getString(R.string.week_thur);
		weekday[5] = getString(R.string.week_fri);
		weekday[6] = getString(R.string.week_sat);

		if (weekRepMode == 0) {
			repStr = getString(R.string.timer_desp_no_repeat);
		} else if (weekRepMode == 127) {
			repStr = getString(R.string.timer_week_every_day);
		} else if (weekRepMode == 62) {
			repStr = getString(R.string.timer_week_workday);
		} else if (weekRepMode == 65) {
			repStr = getString(R.string.timer_week_weekend);
		} else {
			repStr = getString(R.string.week);
			int offset = 0;
			// Lists the days Monday first and Sunday last, because offset i+1 wraps 7 back to 0.
			// For example, mask 5 (bits 0 and 2) gives the week label, then Tuesday, then Sunday.
			for (int i = 0; i < 7; i++) {
				offset = i + 1;
				if (offset == 7) {
					offset = 0;
				}
				if (((1 << offset) & weekRepMode) > 0) {
					repStr += weekday[offset] + " ";
				}
			}
			// Trims the trailing space left after the last day name.
			repStr = repStr.substring(0, repStr.length() - 1);
		}

		return repStr;
	}

	/**
	 * Only STYLE_PERIOD gets a separate repeat row; STYLE_ONOFF keeps its repeat row in the time
	 * list, and STYLE_PERIOD_NOREPEAT has none.
	 */
	private void getDetailListItem() {
		if (style == STYLE_PERIOD) {
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.time_repeat);
			item.time = null;
			item.week = getRepeatDescV2(value.get(value.size() - 1));
			detailItems.add(item);
		}
	}

	private void getTimeListItems() {
		// The titles set here are later compared in the row click handler to decide which dialog
		// opens, so they must match those resource strings.
		if (style == STYLE_PERIOD || style == STYLE_PERIOD_NOREPEAT) {
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.v3_electric_begin_time);
			item.time = getTimeDesc(value.get(0));
			item.week = null;
			timeItems.add(item);
			
			TimerEditItem timerEditItem = new TimerEditItem();
			timerEditItem.title = getString(R.string.v3_electric_end_time);
			timerEditItem.time = getTimeDesc(value.get(1));
			timerEditItem.week = null;
			timeItems.add(timerEditItem);
		} else if (style == STYLE_ONOFF) {
			TimerEditItem item = new TimerEditItem();
			item.title = getString(R.string.time_set);
			item.time = getTimeDesc(value.get(0));
			item.week = null;
			timeItems.add(item);
			TimerEditItem item1 = new TimerEditItem();
			item1.title = getString(R.string.time_repeat);
			item1.time = null;
			item1.week = getRepeatDescV2(value.get(value.size() - 1));
			timeItems.add(item1);
		}
	}

	private void getListItems() {
		// Both lists are cleared first so repeated refreshes don't append duplicate rows.
		timeItems.clear();
		detailItems.clear();
		getTimeListItems();
		getDetailListItem();
		timeAdpater.setListData(timeItems);
		detailAdpater.setListData(detailItems);
	}

	class TimerEditAdapter extends BaseAdapter {

		private ArrayList<TimerEditItem> listData;

		@Override
		public int getCount() {
			// Reports zero rows until setListData has been called.
			return listData == null ? 0 : listData.size();
		}

		public void setListData(ArrayList<TimerEditItem> listData) {
			this.listData = listData;
		}

		@Override
		public TimerEditItem getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Recycled rows are reused, so every field below is set again on each bind.
				convertView = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
			}
			RelativeLayout rel_normal_style = ((RelativeLayout) convertView.findViewById(R.id.rel_normal_style));
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rel_normal_style.getLayoutParams();
			// Forces the fixed row height whether the row was inflated or recycled.
			lp.height = parent.getContext().getResources().getDimensionPixelSize(R.dimen.height_60);
			rel_normal_style.setLayoutParams(lp);

			TimerEditItem item = getItem(position);

			TextView title = (TextView) convertView.findViewById(R.id.timer_edit_title);
			TextView time = (TextView) convertView.findViewById(R.id.timer_edit_time);
			TextView week = (TextView) convertView.findViewById(R.id.timer_edit_week);
			ImageView color = (ImageView) convertView.findViewById(R.id.timer_edit_color);
			CheckBox enable = (CheckBox) convertView.findViewById(R.id.timer_edit_enable);
			ImageView rightArrow = (ImageView) convertView.findViewById(R.id.timer_edit_right_arrow);

			TextView light = (TextView) convertView.findViewById(R.id.timer_edit_light);
			if (styleWhite) {
				// Colors are ARGB: opaque white background, and black text at alpha 0xda for the
				// title and 0x9a for secondary text and the arrow.
				convertView.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(0xffffffff);
				title.setTextColor(0xda000000);
				time.setTextColor(0x9a000000);
				week.setTextColor(0x9a000000);
				rightArrow.setColorFilter(0x9a000000, PorterDuff.Mode.MULTIPLY);

			}
			// The light, color and checkbox views in the shared row layout play no part on this
			// page and are always hidden.
			light.setVisibility(View.GONE);
			title.setText(item.title);
			if (item.time != null) {
				time.setVisibility(View.VISIBLE);
				time.setText(item.time);
			} else {
				time.setVisibility(View.GONE);
			}

			if (item.week != null) {
				week.setVisibility(View.VISIBLE);
				week.setText(item.week);
			} else {
				week.setVisibility(View.GONE);
			}

			color.setVisibility(View.GONE);
			enable.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);

			// The listener is replaced on each bind, so a recycled row always acts for its current
			// position.
			convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dispatch is by the localized title text; a title matching none of the four
					// strings does nothing.
					String title = getItem(position).title;
					if (title.equals(getString(R.string.v3_electric_begin_time))) {
						showTimeSelecDialog(TYPE_PERIOD_START);
					} else if (title.equals(getString(R.string.v3_electric_end_time))) {
						showTimeSelecDialog(TYPE_PERIOD_END);
					} else if (title.equals(getString(R.string.time_set))) {
						showTimeSelecDialog(TYPE_ONOFF);
					} else if (title.equals(getString(R.string.time_repeat))) {
						showWeekDialog();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * A null time or week hides that text view in the row.
	 */
	class TimerEditItem {
		String title;
		String time;
		String week;
	}

	/**
	 * Minutes of the day divided by 60; for example, 605 gives 10.
	 */
	public int getHour(int min) {
		int hour = min / 60;
		return hour;
	}

	/**
	 * Remainder within the hour; for example, 605 gives 5.
	 */
	public int getMin(int min) {
		min = min % 60;
		return min;
	}

	/**
	 * Zero-padded hour and minute; for example, 605 gives "10:05". Hours don't wrap, so 1500 gives
	 * "25:00".
	 */
	public String getTimeDesc(int min) {
		int hour = min / 60;
		min = min % 60;

		return String.format("%02d", hour) + ":" + String.format("%02d", min);
	}

	/**
	 * Presets both wheels from value index 0 (on/off or start time) or index 1 (end time), picked
	 * by timeType.
	 */
	private void showTimeSelecDialog(final int timeType) {
		CustomWheelViewHelper.CustomWheelItem wheelHour = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(TimeUtils.getHourDescs())
				.label(getString(R.string.timeformat_hour));
		CustomWheelViewHelper.CustomWheelItem wheelMin = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(TimeUtils.getMinDescs())
				.label(getString(R.string.timeformat_min));
		String tip = "";
		switch (timeType) {
			case TYPE_ONOFF:
				tip = getString(R.string.time_set);
				wheelHour.currentValue(getHour(value.get(0)));
				wheelMin.currentValue(getMin(value.get(0)));
				break;
			case TYPE_PERIOD_START:
				tip = getString(R.string.v3_electric_begin_time);
				wheelHour.currentValue(getHour(value.get(0)));
				wheelMin.currentValue(getMin(value.get(0)));
				break;
			case TYPE_PERIOD_END:
				tip = getString(R.string.v3_electric_end_time);
				wheelHour.currentValue(getHour(value.get(1)));
				wheelMin.currentValue(getMin(value.get(1)));
				break;
		}
		List<CustomWheelViewHelper.CustomWheelItem> data = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		data.add(wheelHour);
		data.add(wheelMin);
		CustomWheelViewHelper.showCustomWheelDialog(this, tip, data,
				new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onSure(String... dataResult) {
				// Ignores the result unless exactly three strings arrive; only the first two, hour
				// and minute, are used.
				if (dataResult == null || dataResult.length != 3) {
					return;
				}
				// Converts back to minutes of the day; for example, "08" and "30" give 510.
				int t = LnkgCustomUtils.parseInt(dataResult[0]) * 60 + LnkgCustomUtils.parseInt(dataResult[1]);
				switch(timeType) {
					case TYPE_ONOFF:
						value.set(0, t);
						break;
					case TYPE_PERIOD_END:
						// Only STYLE_PERIOD_NOREPEAT rejects a start equal to the end; the early
						// return leaves value and the rows unchanged.
						if(style == STYLE_PERIOD_NOREPEAT && value.get(0) == t) {
							AlertToast.showAlert(SetTimeActivity.this, getString(R.string.cuslink_period_start_end_different));
							return;
						}
						value.set(1, t);
						break;
					case TYPE_PERIOD_START:
						if(style == STYLE_PERIOD_NOREPEAT && value.get(1) == t) {
							AlertToast.showAlert(SetTimeActivity.this, getString(R.string.cuslink_period_start_end_different));
							return;
						}
						value.set(0, t);
						break;
				}

				// Rebuilds the rows so the new time text appears at once.
				refreshUi();
			}
		});

	}

	/**
	 * Builds the labels "00" through "23", starting at index 0.
	 */
	private StringWheelAdapter getHourAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	/**
	 * Builds the labels "00" through "59", starting at index 0.
	 */
	private StringWheelAdapter getMinAdapter() {
		ArrayList<String> data = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			data.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(data, 0);
	}

	/**
	 * Has to run after setContentView and initSubView, because it styles listTime and listDetail.
	 * 0x1a000000 is a faint translucent black for the separator lines.
	 */
	private void setTimerPageStyle() {
		if (styleWhite) {

			((LinearLayout) this.findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(0xffffffff);
			listTime.setBackgroundColor(0xffffffff);
			listTime.setDivider(new ColorDrawable(getResources().getColor(R.color.grey)));
			listTime.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.timer_edit_top_line));

			listDetail.setBackgroundColor(0xffffffff);
			listDetail.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
			listDetail.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.timer_edit_top_line));

			findViewById(R.id.view_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1a000000);
			findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1a000000);
		}
		else {
			setTitleBackgroudColor(this.getResources().getColor(R.color.dark));
		}
	}

	/**
	 * Day taps change value's last element directly. OK copies that element into curWeek and
	 * refreshes the rows; Cancel restores the element from curWeek.
	 */
	private void showWeekDialog() {

		CustomSlidDialog dialog = CustomSlidDialog.weekSelectDialog(this);
		dialog.setTitleTextColor(this.getResources().getColor(R.color.main_color));
		dialog.setTitleLineColor(this.getResources().getColor(R.color.main_color));
		dialog.setTitleBackgroundColor(this.getResources().getColor(R.color.background_light_10));
		View rootV = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
		setWeekSelectorWhiteStyle(rootV);

		dialog.setContentViewOnly(rootV);

		// 点击事件
		int[] resIds = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat,
				R.id.bt_all_day, R.id.ok_container, R.id.cancel_container };

		// Kept in resIds order, so the first seven entries are the day buttons that the all-day
		// handler walks.
		final ArrayList<View> weekDialogViews = new ArrayList<View>();
		for (int i = 0; i < resIds.length; i++) {
			final View bt = rootV.findViewById(resIds[i]);
			weekDialogViews.add(bt);

			// Pairs resIds[i] with the enum constant of the same ordinal, so both sequences must
			// stay in the same order.
			bt.setTag(WeekBtTags.values()[i]);
			// When the app language is LANG_PL, the all-day label is shrunk to 8sp.
			if (resIds[i] == R.id.bt_all_day
					&& LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
				((Button) bt).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
			}

			// 仅星期按钮按当前重复周期设置选中状态
			if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
				// Bit i of the mask marks day i as selected, using the same Sunday-at-bit-0 layout
				// as getRepeatDescV2.
				if ((value.get(value.size() - 1) & (1 << i)) > 0) {
					bt.setSelected(true);
				} else {
					bt.setSelected(false);
				}
			}

			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WeekBtTags type = (WeekBtTags) v.getTag();
					switch (type) {
						case WEEK_BT_OK:
							curWeek = value.get(value.size() - 1);
							dialog.dismiss();
							refreshUi();
							break;
						case WEEK_BT_CANCEL:
							value.set(value.size() - 1, curWeek);
							dialog.dismiss();
							break;
						case WEEK_BT_ALL_DAY:
							for (int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++) {
								// Reads the mask before it changes: when every day is set (127),
								// all buttons are deselected, otherwise all are selected.
								weekDialogViews.get(i).setSelected(value.get(value.size() - 1) == 127 ? false : true);
							}
							int week3 = value.get(value.size() - 1);
							// Toggles between all days and none; for example, 62 becomes 127, and
							// 127 becomes 0.
							week3 = week3 == 127 ? 0 : 127;
							value.set(value.size() - 1, week3);
							break;
						default:
							// Day buttons toggle their own selection, and the enum ordinal gives
							// the bit to change.
							v.setSelected(!v.isSelected() ? true : false);
							if (v.isSelected()) {
								value.set(value.size() - 1, value.get(value.size() - 1) | (1 << type.ordinal()));
							} else {
								// 127 minus the bit gives a mask with only that day cleared; for
								// Wednesday (ordinal 3), 127 - 8 = 119. Any bits above 6 are
								// dropped as well.
								value.set(value.size() - 1, value
										.get(value.size() - 1)
										& (127 - (1 << type.ordinal())));
							}
							break;
					}
				}

			});
		}

		dialog.show();
	}

	private void setWeekSelectorWhiteStyle(View view) {
		// Styles the grid white with gray pressed backgrounds and main-color OK and Cancel text.
		// The Polish all-day text size is applied here too.
		view.setBackgroundColor(getResources().getColor(R.color.white));
		((RelativeLayout) view.findViewById(R.id.cancel_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
		((TextView) view.findViewById(R.id.bt_cancel)).setTextColor(getResources().getColor(R.color.main_color));
		((RelativeLayout) view.findViewById(R.id.ok_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
		((TextView) view.findViewById(R.id.bt_ok)).setTextColor(getResources().getColor(R.color.main_color));

		int[] idArr =
				new int[] { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat,
						R.id.bt_all_day };
		for (int id : idArr) {
			((Button) view.findViewById(id)).setBackgroundResource(R.drawable.week_bt_bg_gray);
			((Button) view.findViewById(id)).setTextColor(getResources().getColor(R.color.black));

			if (id == R.id.bt_all_day
					&& LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
				((Button) view.findViewById(id)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
			}
		}
	}

	/**
	 * Declaration order matches resIds in showWeekDialog. The first seven ordinals double as mask
	 * bit positions, and WEEK_BT_ALL_DAY's ordinal is where the day buttons end.
	 */
	private enum WeekBtTags {
		WEEK_BT_SUN, WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT,
		WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL;
	}

}
