/*
 * Binds a timer entry whose setValue holds a time of day in minutes at index 0 and a weekday
 * repeat mask at index 1. The row shows each value in two text views. Tapping the time bar opens a
 * two-wheel hour and minute dialog, and tapping the week bar opens a grid of day toggles. Both
 * dialogs write their result back into setValue and refresh the matching text views. The week
 * dialog keeps its working mask in curWeek, which is seeded from setValue each time the dialog
 * opens and saved only by OK.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.CustomWheelViewHelper.CustomWheelItem;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.LanguageManager.LanguageId;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderTimer extends CommViewHolder{
	public TextView txvDate;
	public TextView txvTime;
	public RelativeLayout bar;
	public RelativeLayout timeBar;
	public TextView txvTimeDesc;
	public RelativeLayout weekBar;
	public TextView txvWeekDesc;
	/**
	 * Working weekday mask while the week dialog is open. Bit i matches WeekBtTags ordinal i.
	 */
	private int curWeek;
	/**
	 * Order matters here. The first seven ordinals double as the bit positions for Sunday through
	 * Saturday, and all ten constants line up index by index with the button ids in
	 * showWeekDialog.
	 */
	private enum WeekBtTags {WEEK_BT_SUN,WEEK_BT_MON,WEEK_BT_TUES,WEEK_BT_WED,WEEK_BT_THUR,WEEK_BT_FRI,WEEK_BT_SAT,WEEK_BT_ALL_DAY,WEEK_BT_OK,WEEK_BT_CANCEL};

	public ViewHolderTimer(LayoutInflater mInflater) {
		itemRoot = mInflater.inflate(R.layout.list_item_timer, null);
		bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvTime = (TextView) itemRoot.findViewById(R.id.txv_time);
		txvDate = (TextView) itemRoot.findViewById(R.id.txv_date);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
		timeBar = (RelativeLayout) itemRoot.findViewById(R.id.time_bar);
		txvTimeDesc = (TextView) itemRoot.findViewById(R.id.txv_time_desc);
		weekBar = (RelativeLayout) itemRoot.findViewById(R.id.week_bar);
		txvWeekDesc = (TextView) itemRoot.findViewById(R.id.txv_week_desc);
	}
	
	
	@Override
	public void setViewHolder(final Object data, final Context ctx , int position, int imvIsShow) {
		final LnkgConfigItemExport msg = (LnkgConfigItemExport) data;
		if(msg != null){
			setCommHolderTitle(msg.title);
			setImvIsShow(imvIsShow);
			if(msg.range == null || msg.setValue == null || msg.setValue.size() <= 0 ){
				return;
			}
			// Index 1 is read below, so with fewer than two values both texts keep their earlier
			// content.
			if(msg.setValue.size()<2){
				return;
			}
			txvTime.setText(getTimeDesc(msg.setValue.get(0)));
			txvTimeDesc.setText(getTimeDesc(msg.setValue.get(0)));
			txvDate.setVisibility(View.VISIBLE);
			txvDate.setText(getWeekRepeatDesc(ctx, msg.setValue.get(1)));
			txvWeekDesc.setText(getWeekRepeatDesc(ctx, msg.setValue.get(1)));
			// The listeners capture msg, so each dialog edits the item that was bound last.
			timeBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTimeSelecDialog(ctx, msg);
				}
			});
			weekBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showWeekDialog(ctx, msg);
				}
			});
		}
	}

	private void showTimeSelecDialog(Context ctx, final LnkgConfigItemExport msg) {
		String dialogTitle = ctx.getString(R.string.time_set);
		CustomWheelItem hour = CustomWheelViewHelper.buildWheelItem().addDataSource(TimeUtils.getHourDescs()).
				currentValue(getHour(msg.setValue.get(0))).label(ctx.getString(R.string.timeformat_hour));
		CustomWheelItem min = CustomWheelViewHelper.buildWheelItem().addDataSource(TimeUtils.getMinDescs()).
				currentValue(getMin(msg.setValue.get(0))).label(ctx.getString(R.string.timeformat_min));
		List<CustomWheelItem> customWheelItems = new ArrayList<CustomWheelItem>();
		customWheelItems.add(hour);
		customWheelItems.add(min);
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener defaultListener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onSure(String... value) {
				// A result that is not exactly three strings is ignored. Only the first two are
				// read, as hour and minute.
				if (value == null || value.length != 3) {
					return;
				}
				// The result is stored as minutes since midnight. For example, 7 and 30 give 450,
				// shown as 07:30.
				msg.setValue.set(0, LnkgCustomUtils.parseInt(value[0])*60+
						LnkgCustomUtils.parseInt(value[1]));
				txvTime.setText(getTimeDesc( msg.setValue.get(0)));
				txvTimeDesc.setText(getTimeDesc( msg.setValue.get(0)));
			}
		};
		CustomWheelViewHelper.showCustomWheelDialog((BaseActivity)ctx, dialogTitle, customWheelItems, defaultListener);
	}
	
	/**
	 * This splits a minutes value for the wheels: 450 gives hour 7 here and minute 30 in getMin.
	 */
	public int getHour(int timeInt){
		int hour = timeInt/60;
		return hour;
	}
	
	public int getMin(int timeInt){
		int min = timeInt%60;
		return min;
	}
	
	/**
	 * Builds wheel adapters with the labels "00" to "23" for hours and "00" to "59" for minutes,
	 * both starting at index 0.
	 */
	private StringWheelAdapter getHourAdapter(){
		ArrayList<String> hours = new ArrayList<String>();
		for(int i = 0; i < 24; i++){
			hours.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(hours, 0);
	}
	
	private StringWheelAdapter getMinAdapter(){
		ArrayList<String> mins = new ArrayList<String>();
		for(int i = 0; i < 60; i++){
			mins.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(mins, 0);
	}
	
	public String getTimeDesc(int time){
		int hour = time/60;
		int min = time%60;
		String hourDesc = String.format("%02d", hour);
		String minDesc = String.format("%02d", min);
		return hourDesc + ":" + minDesc;
	}

	private String getWeekRepeatDesc(Context ctx, int repeat) { 
		// bit 0 is Sunday, bits 1..6 are Monday..Saturday
		String[] weekDesc = new String[]{ctx.getString(R.string.week_sun),
				ctx.getString(R.string.week_mon),
				ctx.getString(R.string.week_tues),
				ctx.getString(R.string.week_wedn),
				ctx.getString(R.string.week_thur),
				ctx.getString(R.string.week_fri),
				ctx.getString(R.string.week_sat)};
		
		String desc = "";
		// Four masks get a single label: 0 has no bits set, 127 has all seven, 62 has bits 1 to 5
		// (Monday to Friday), and 65 has bits 0 and 6 (Sunday and Saturday).
		if(repeat == 0){
			desc = ctx.getString(R.string.timer_week_no_day);
		}else if(repeat == 127){
			desc = ctx.getString(R.string.timer_week_every_day);
		}else if(repeat == 62){
			desc = ctx.getString(R.string.timer_week_workday);
		}else if(repeat == 65){
			desc = ctx.getString(R.string.timer_week_weekend);
		}else{
			desc = ctx.getString(R.string.week);
			// Days are listed Monday first and Sunday last, because i maps to i+1 and 7 wraps to
			// 0. For example, repeat 5 (bits 0 and 2) gives the week label followed by Tuesday and
			// then Sunday.
			for(int i = 0; i < 7; i++){
				boolean needDesc = false;
				int index = i+1;
				if(index == 7){
					index = 0;
				}
				if(((1<<index)&repeat)>0){
					needDesc = true;
				}
				if(needDesc){
					desc += weekDesc[index] + " ";
				}
			}
			// Removes the space left after the last day name.
			desc = desc.substring(0, desc.length()-1);
		}
		return desc;
	}
	
	/**
	 * Restyles the week grid for a white background. OK and Cancel get gray pressed backgrounds,
	 * the day buttons get black text, and the all-day label shrinks to 8 sp when Polish is the
	 * active language.
	 */
	private void setWeekSelectorWhiteStyle(View gridSelectorView){
		gridSelectorView.setBackgroundColor(gridSelectorView.getResources().getColor(R.color.white));
		RelativeLayout btCancelContainer = (RelativeLayout) gridSelectorView.findViewById(R.id.cancel_container);
		btCancelContainer.setBackgroundResource(R.drawable.selector_rect_press_gray);
		TextView btCancel = (TextView) gridSelectorView.findViewById(R.id.bt_cancel);
		btCancel.setTextColor(gridSelectorView.getResources().getColor(R.color.main_color));
		RelativeLayout btOkContainer = (RelativeLayout) gridSelectorView.findViewById(R.id.ok_container);
		btOkContainer.setBackgroundResource(R.drawable.selector_rect_press_gray);
		TextView btOk = (TextView) gridSelectorView.findViewById(R.id.bt_ok);
		btOk.setTextColor(gridSelectorView.getResources().getColor(R.color.main_color));
		
		int[] btIds = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed,
				R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day };
		for (int btId : btIds) {
			Button bt = (Button) gridSelectorView.findViewById(btId);
			bt.setBackgroundResource(R.drawable.week_bt_bg_gray);
			bt.setTextColor(gridSelectorView.getResources().getColor(R.color.black));
			if(btId == R.id.bt_all_day){
				if (LanguageManager.getInstance().isLanguage(LanguageId.LANG_PL)) {
					Button btAllDay = ((Button) gridSelectorView.findViewById(R.id.bt_all_day));
					btAllDay.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
				}
			}
		}
	}
	
	private void showWeekDialog(Context ctx, final LnkgConfigItemExport msg) {
		final CustomSlidDialog weekDialog = CustomSlidDialog.weekSelectDialog((BaseActivity) ctx);
		weekDialog.setTitleTextColor(ctx.getResources().getColor(R.color.main_color));
		weekDialog.setTitleLineColor(ctx.getResources().getColor(R.color.main_color));
		weekDialog.setTitleBackgroundColor(ctx.getResources().getColor(R.color.background_light_10));
		LayoutInflater inflater = LayoutInflater.from((BaseActivity)ctx);
		View gridSelectorView = inflater.inflate(R.layout.timer_week_grid_selector, null);
		setWeekSelectorWhiteStyle(gridSelectorView);
		weekDialog.setContentViewOnly(gridSelectorView);
		// The tag at position i is WeekBtTags.values()[i], so these ten ids must stay in the same
		// order as the ten constants.
		int[] btIds = { R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed,
				R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day,
				R.id.ok_container, R.id.cancel_container };
		final List<View> weekDialogViews = new ArrayList<View>();
		// The mask is reseeded from the item on every opening, so edits from a cancelled dialog do
		// not carry over.
		curWeek = msg.setValue.get(1);
		for(int i = 0; i < btIds.length; i++){
			View btWeek = gridSelectorView.findViewById(btIds[i]);
			weekDialogViews.add(btWeek);
			btWeek.setTag(WeekBtTags.values()[i]);
			if(btIds[i] == R.id.bt_all_day){
				if (LanguageManager.getInstance().isLanguage(LanguageId.LANG_PL)) {
					((Button)btWeek).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
				}
			}
			// Only the seven day buttons mirror mask bits; all-day, OK and Cancel get no selected
			// state here.
			if(i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()){
				if(((1<<i)&curWeek)>0){
					btWeek.setSelected(true);
				}else{
					btWeek.setSelected(false);
				}
			}
			btWeek.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WeekBtTags tag = (WeekBtTags) v.getTag();
					switch (tag) {
					case WEEK_BT_ALL_DAY:
						// All-day toggles between full and empty. If every day was set, all day
						// buttons are deselected and the mask becomes 0; otherwise all are
						// selected and the mask becomes 127.
						for(int i = 0; i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); i++){
							weekDialogViews.get(i).setSelected(!(curWeek == 127));
						}
						curWeek = curWeek == 127 ? 0 : 127;
						break;
					case WEEK_BT_OK:
						msg.setValue.set(1, curWeek);
						txvDate.setText(getWeekRepeatDesc(ctx, msg.setValue.get(1)));
						txvWeekDesc.setText(getWeekRepeatDesc(ctx, msg.setValue.get(1)));
						weekDialog.dismiss();
						break;
					// Cancel leaves the mask in setValue as it was.
					case WEEK_BT_CANCEL:
						weekDialog.dismiss();
						break;
					default:
						// A day button flips its own selected state, and its ordinal is used as
						// the bit to set or clear.
						v.setSelected(!v.isSelected());
						if(v.isSelected()){
							curWeek = curWeek | (1 << tag.ordinal());
						}else{
							// Subtracting the bit from 127 clears that day and also any bit above
							// 6. For example, clearing bit 2 from 69 gives 65.
							curWeek = curWeek & (127 - (1 << tag.ordinal()));
						}
						break;
					}
				}
			});
		}
		weekDialog.show();
	}
}
