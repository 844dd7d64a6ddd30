/*
 * Shows a dialog with four wheels, start and end hour and minute, for editing a device's peak or
 * valley electricity period, chosen by action. The constructor inflates the layout, sizes the
 * wheels from screen density and builds the dialog. initData then finds the device and its
 * ElecApi, and getAirplugTime turns the stored begin minute and duration into the start and end
 * fields that preset the wheels. Scrolling a wheel updates those fields and the two time labels
 * through scrollListener. OK saves through setTimeInBackEvent, which writes the chosen period and
 * gives the rest of the day to the opposite period.
 */
package com.ixnezo.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ElecSetUtils
{
	private BaseActivity activity;
	private View parentView;
	private WheelView hourWheelStart;
	private WheelView hourWheelEnd;
	private WheelView minuWheelStart;
	private WheelView minuWheelEnd;
	private TextView txtvBegin;
	private TextView txtvEnd;
	
	/**
	 * Hours run 0–23 and minutes 0–59, the ranges of the wheel adapters; they stay 0 when no
	 * ElecApi is found.
	 */
	private int startHour = 0;
	private int startMinu = 0;
	private int endHour = 0;
	private int endMinu = 0;
	private int dev_type;
	private int handle;
	private OnWheelScrollListener scrollListener;
	private DevInfo devInfo;
	private ElecApi elecObj;
	private LayoutInflater inflater;
	private int txtSize;
	private int itemHeight;
	/**
	 * SETTING_PEAK edits the peak period; any other value takes the valley branches.
	 */
	private int action;
	private boolean isAdjusted = false;
	
	public static final int SETTING_PEAK = 1;
	public static final int SETTING_VALLEY = 2;
	
	private CustomSlidDialog customSlidDialog;
	
	public ElecSetUtils(BaseActivity activity, int handle, int dev_type, int action)
	{
		this.activity = activity;
		this.handle = handle;
		this.action = action;
		
		inflater = activity.getLayoutInflater();
		parentView = inflater.inflate(R.layout.activity_airplug_elec_set, null);

		// Must run before the wheel setup below, because it finds the wheels and creates the
		// scrollListener they register.
		initSubView();
		
		txtSize = this.activity.getResources().getDimensionPixelSize(R.dimen.font_defualt);
		itemHeight = this.activity.getResources().getDimensionPixelSize(R.dimen.wheel_height);

		float density = SystemInfo.getInstance().density;

		// Text size and item height are adjusted before the wheels use them: at density 2.0,
		// txtSize gains 5 and itemHeight loses 34; unlisted densities use the same values as 2.5.
		if( density == 2.5f) {
			txtSize += 4;
			itemHeight -= 50;
		} else if( density == 2.0f) {
			txtSize += 5;
			itemHeight -= 34;
		} else if( density == 1.5f) {
			txtSize += 10;
			itemHeight -= 21;
		} else if( density == 4.0f) {
			txtSize += 4;
			itemHeight -= 46;
		} else {
			txtSize += 4;
			itemHeight -= 50;
		}

		txtvBegin.setTextColor(activity.main_color);
		txtvEnd.setTextColor(activity.main_color);
		
		initTimeHourWheels(hourWheelStart);
		initTimeHourWheels(hourWheelEnd);
		initTimeMinuWheels(minuWheelStart);
		initTimeMinuWheels(minuWheelEnd);
		
		customSlidDialog = CustomSlidDialog.customLayoutDialog(this.activity, parentView);
		
		customSlidDialog.setTitle("set");
		int dialogTextColor =  this.activity.getResources().getColor(R.color.dialog_text_gray);
		customSlidDialog.setTitleTextColor(dialogTextColor);
		customSlidDialog.setTitleBackground(this.activity.getResources().getDrawable(R.drawable.rect_topcorner_strok_white));
		customSlidDialog.setButtonTextColor(dialogTextColor);
		customSlidDialog.setLineColor(dialogTextColor);
		customSlidDialog.setCanceledOnTouchOutside(true);
		customSlidDialog.setCancelable(true);
		customSlidDialog.setDialogBackgound(this.activity.getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li));
		customSlidDialog.setPositiveButtonTextColor(this.activity.getResources().getColorStateList(R.color.selector_text_black_to_white));
		customSlidDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
		customSlidDialog.setNegativeButtonTextColor(this.activity.getResources().getColorStateList(R.color.selector_text_gray_or_dark));
		customSlidDialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);
		customSlidDialog.setNegativeButton(activity.getString(R.string.common_cancle), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customSlidDialog.dismiss();
			}
		});
		customSlidDialog.setPositiveButton(activity.getString(R.string.common_ok), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				customSlidDialog.dismiss();
				// The dialog closes either way; the save only runs when this permission check
				// passes.
				if(PermissionManager.checkPermission(807))
				{
					setTimeInBackEvent();
				}
			}
		});
		customSlidDialog.setNegativeButtonTextColor(activity.getResources().getColor(R.color.black_60));
		customSlidDialog.setPositiveButtonTextColor(activity.getResources().getColor(R.color.main_color));
		
		// Runs after the dialog exists because it resets the dialog title, and before the wheel
		// positions below so they show the loaded times.
		initData();
		
		hourWheelStart.setCurrentItem(startHour);
		hourWheelEnd.setCurrentItem(endHour);
		minuWheelStart.setCurrentItem(startMinu);
		minuWheelEnd.setCurrentItem(endMinu);
	}
	
	private View findViewById(int id)
	{
		return parentView.findViewById(id);
	}

	/**
	 * Converts the stored begin minute and duration into wall-clock times: begin 1320 with last
	 * 480 gives end 1800, so start is 22:00 and end is 30:00, wrapped to 06:00.
	 */
	private void getAirplugTime()
	{
		int hour_begin = 0;
		int hour_end = 0;
		int min_begin = 0;
		int min_end = 0;
		int total_minu_begin = 0;
		int total_minu_end = 0;
		
		if(action == SETTING_PEAK)
		{
			total_minu_begin = elecObj.getElecStatInfo().peak_time.begin_minute;
			total_minu_end = total_minu_begin + elecObj.getElecStatInfo().peak_time.last_minute;
		}
		else
		{
			total_minu_begin = elecObj.getElecStatInfo().valley_time.begin_minute;
			total_minu_end = total_minu_begin + elecObj.getElecStatInfo().valley_time.last_minute;
		}
		
		hour_begin = total_minu_begin / 60;
		hour_end = total_minu_end / 60;
		min_begin = total_minu_begin % 60;
		min_end = total_minu_end % 60;
		
		// Wraps past midnight by subtracting one day of hours.
		if(hour_begin >=  24)
			hour_begin -= 24;
		
		if(hour_end >= 24)
			hour_end -= 24;
		
		startHour = hour_begin;
		startMinu = min_begin;
		endHour = hour_end;
		endMinu = min_end;
	}
	
	private void initData()
	{
		if(action == SETTING_PEAK)
			customSlidDialog.setTitle("峰电设置");
		else
			customSlidDialog.setTitle("谷电设置");

		// Phone users look the device up by handle; other users take the master device of the user
		// with this handle.
		if(activity.isPhoneUser) {
			devInfo = CLib.DevLookup(handle);
		}else{
			UserInfo info = UserManager.sharedUserManager().findUserByHandle(handle);
			if(null != info)
				devInfo = info.getMasterDeviceInfo();
		}
		WuDev tmpdev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (null != tmpdev)
			elecObj = tmpdev.getElecApi(devInfo);
		
		// Without an ElecApi the times stay at 00:00.
		if(elecObj != null)
		{
			getAirplugTime();
		}
	}
	
	private void initTimeHourWheels(WheelView wheelView)
	{
		wheelView.SetTimerWheel(-1);

		// Cyclic 0–23 wheel formatted with "%02d", so 5 shows as "05" and scrolling past 23
		// returns to 0.
		wheelView.setAdapter(new NumericWheelAdapter(0, 23,"%02d"));
		wheelView.setCyclic(true);
		wheelView.addScrollingListener(scrollListener);
		wheelView.setTextSize(txtSize);
		wheelView.setItemHeight(itemHeight);
	}

	private void initTimeMinuWheels(WheelView wheelView)
	{
		wheelView.SetTimerWheel(-1);

		wheelView.setAdapter(new NumericWheelAdapter(0, 59,"%02d"));
		wheelView.setCyclic(true);
		wheelView.addScrollingListener(scrollListener);
		wheelView.setTextSize(txtSize);
		wheelView.setItemHeight(itemHeight);
	}
	
	/**
	 * A negative argument means "unchanged" and takes the stored field, which the scroll listener
	 * uses when only one wheel moved. The result is zero-padded HH:MM.
	 */
	private void setEndTime(int hour, int minu)
	{
		StringBuffer badTime = new StringBuffer();

		if(hour < 0)
			hour = endHour;
		
		if(hour < 10)
		{
			badTime.append("0").append(hour);
		}
		else
		{
			badTime.append(hour);
		}
		
		badTime.append(":");
		
		if(minu < 0)
			minu = endMinu;
		
		if(minu < 10)
		{
			badTime.append("0").append(minu);
		}
		else
		{
			badTime.append(minu);
		}
		
		// Equal start and end would make setTimeInBackEvent treat the period as a full day, so the
		// start minute wheel is moved back one step.
		if( startHour == endHour && startMinu == endMinu )
		{
			// 强制往前拨一分钟
			minuWheelStart.scroll(-1, 1000);
		}
		
		txtvEnd.setText(badTime);
	}
	
	/**
	 * Mirrors setEndTime for the start label, with the same negative-means-stored rule.
	 */
	private void setStartTime(int hour, int minu)
	{
		StringBuffer badTime = new StringBuffer();
		
		if(hour < 0)
			hour = startHour;
		if(hour < 10)
		{
			badTime.append("0").append(hour);
		}
		else
		{
			badTime.append(hour);
		}
		
		badTime.append(":");
		
		if(minu < 0)
			minu = startMinu;
		
		if(minu < 10)
		{
			badTime.append("0").append(minu);
		}
		else
		{
			badTime.append(minu);
		}

		// On a clash the end minute wheel moves forward one step, the opposite direction to
		// setEndTime.
		if( startHour == endHour && startMinu == endMinu )
		{
			// 强制往前拨一分钟
			minuWheelEnd.scroll(1, 1000);
		}
		
		
		txtvBegin.setText(badTime);		
	}
	
	/**
	 * Saves only when an ElecApi exists and the device is online. For the edited period it updates
	 * the cached stat info and sends the new time, then sends the rest of the day as the other
	 * period.
	 */
	private void setTimeInBackEvent()
	{
		System.out.println("处理返回保存问题");
		
		if(elecObj == null)
		{
			return;
		}
		
		if(!devInfo.is_online)
			return;
		
		int total_begin = startHour * 60 + startMinu;
		int total_end = endHour * 60 + endMinu;
		
		int total_last;
		// An end at or before the start wraps past midnight: 22:00 (1320) to 06:00 (360) gives 360
		// + 1440 - 1320 = 480 minutes.
		if(total_end > total_begin) {
			total_last = total_end - total_begin;
		} else {
			total_last = total_end + 24 * 60 - total_begin;
		}
		if(action == SETTING_PEAK)
		{
			elecObj.getElecStatInfo().peak_time.begin_minute = total_begin;
			elecObj.getElecStatInfo().peak_time.last_minute = total_last;
			elecObj.setPeakTime(handle, (short)total_begin, (short)total_last);
			// The other period begins where this one ends and fills the rest of the day: with 1320
			// for 480, it begins at 360 and lasts 960. All values are at most 1440, so the short
			// casts hold.
			elecObj.setValleyTime(handle, (short)total_end, (short)(24 * 60 - total_last));
		}
		else
		{
			elecObj.getElecStatInfo().valley_time.begin_minute = total_begin;
			elecObj.getElecStatInfo().valley_time.last_minute = total_last;
			elecObj.setValleyTime(handle, (short)total_begin, (short)total_last);
			elecObj.setPeakTime(handle, (short)total_end, (short)(24 * 60 - total_last));
		}
	}
	
	/**
	 * Finds the views in the inflated dialog layout and builds the one listener shared by all four
	 * wheels.
	 */
	protected void initSubView()
	{
		hourWheelStart = (WheelView) findViewById(R.id.hour_selector_start);
		hourWheelEnd = (WheelView) findViewById(R.id.hour_selector_end);
		minuWheelStart = (WheelView) findViewById(R.id.min_selector_start);
		minuWheelEnd = (WheelView) findViewById(R.id.min_selector_end);
		
		txtvBegin = (TextView) findViewById(R.id.txtv_begin_time);
		txtvEnd = (TextView) findViewById(R.id.txtv_end_time);
		
		scrollListener = new OnWheelScrollListener()
		{

			@Override
			public void onScrollingStarted(WheelView wheel)
			{
			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				// The listener tells the wheels apart by identity and stores the new value before
				// refreshing the matching label.
				if(wheel.equals(hourWheelStart))
				{
					startHour = wheel.getCurrentItems();
					setStartTime(startHour, -1);
				}
				else if(wheel.equals(hourWheelEnd))
				{
					endHour = wheel.getCurrentItems();
					setEndTime(endHour, -1);
				}
				else if(wheel.equals(minuWheelStart))
				{
					startMinu = wheel.getCurrentItems();
					setStartTime(-1, startMinu);
				}
				else if(wheel.equals(minuWheelEnd))
				{
					endMinu = wheel.getCurrentItems();
					setEndTime(-1, endMinu);
				}
			}
		};
	}
	
	/**
	 * The zero-distance scrolls run once per instance, 100 ms after the first show, because
	 * isAdjusted is then set.
	 */
	public void show()
	{
		customSlidDialog.show();
		if(!isAdjusted)
		{
			hourWheelStart.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					isAdjusted = true;
					hourWheelStart.scroll(0, 1000);
					hourWheelEnd.scroll(0, 1000);
					minuWheelStart.scroll(0, 1000);
					minuWheelEnd.scroll(0, 1000);
				}
			}, 100);
		}
	}
}
