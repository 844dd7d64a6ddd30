/*
 * Screen for adding or editing one period timer of a plug device. The intent supplies a device
 * handle, a timer id (0 means add) and a page style. initData copies the timer into separate on
 * and off hour/minute fields, where 24 and 60 mark a side as unused. The list rows and wheel
 * dialogs edit those fields and the timer's week and temperatures. On save the fields are folded
 * back into the timer's onoff, hour, minute and duration before it is sent with modify.
 */
package com.galmevo.eplug.saudi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EplugOEMInfo;
import com.ixnezo.clib.UdpPeriodTimer;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.EPlugQLDev;
import com.ixnezo.devtype.HtchpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One activity instance edits a single timer; mCurTimer is shared by the list adapter, the dialogs
 * and the save path, so it must be set before any row is shown.
 */
public class SaudiEplugTimerEditActivity extends BaseActivity {
	// 动作
	public static final int			ACTION_SET_TEMP			= 4;
	/**
	 * Request code matched in onActivityResult, where the result code itself is taken as the new
	 * week value.
	 */
	public static final int			REPEAT_ACTIVITY_REQUEST	= 238;
	/**
	 * Written into ext_data_type on save, only when the device info is an EplugOEMInfo.
	 */
	public static final short		PT_EXT_DT_101_OEM		= 0x03;

	private int						mHandle					= 0;
	private int						mTimerId				= 0;
	private int						mStyle					= 0;
	private UdpPeriodTimer[]		mPeriodTimers			= null;
	private UdpPeriodTimer			mCurTimer				= null;

	/**
	 * Stored in duration to mark a timer that fires one action only; also the start value of the
	 * off fields until initData sets them.
	 */
	private static final int		TIME_INVALID			= 0xFFFF;
	public  static final int		DEF_OFF_INTERVAL		=  30;
	/**
	 * 24 and 60 are one past the largest real hour and minute, so they mark an unused on or off
	 * side without clashing with a real time.
	 */
	private static final int		OFF_HOUR_DISABLE		=  24;
	private static final int		OFF_MIN_DISABLE			=  60;
	/**
	 * The on and off wheel fields; each pair is either a real time or 24/60.
	 */
	private int						mOffHour				= TIME_INVALID;
	private int						mOffMin					= TIME_INVALID;
	private int						mOnHour					= 0;
	private int						mOnMin					= 0;
	/**
	 * Display strings for the on and off rows, built by refreshView and read by initListItemData.
	 */
	private String					mOffTime;
	private String					mOnTime;
	private String					offhourStr;
	private String					offminStr;
	private String					onhourStr;
	private String					onminStr;
	
	/**
	 * Device kind flags set in initData and used on save and when building rows.
	 */
	private boolean					isHtchp					= false;
	private boolean 				isQLDev					= false;	
	private boolean 				isEplugOem				= false;

	/**
	 * Page styles: single open hides the off time, single close hides the on time, any other value
	 * shows both.
	 */
	public static final int			PERIODTIMER_PAGE_STYLE_NA			= 0;
	public static final int 		PERIODTIMER_PAGE_STYLE_SIGLE_OPEN	= 1;
	public static final int 		PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE	= 2;
	public static final int 		PERIODTIMER_PAGE_STYLE_PERIOD		= 3;


	/**
	 * Range handed to the temperature wheels as their data source.
	 */
	private static final int 		TEMPER_BEFORE_MIN	= 0;
	private static final int 		TEMPER_BEFORE_MAX	= 40;
	private int temperMin = 0;
	private int temperMax = 0;
	
	/**
	 * Timer access object for the device; supplies the timer list and new timers.
	 */
	private TimerApi timerObj;
	private Button		btnSave;
	private ListView	sigleList;

	/**
	 * One Bundle per list row; the keys written in setItemData are read back in getView.
	 */
	private List<Bundle> dataList;

	private TimeEditItemAdapter adapter;

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int viewID = v.getId();
		if (viewID == R.id.btn_save_timer) {
			onClickSaveBtn(v);
		}
	}

	/**
	 * Wires the save button and attaches the row adapter; the adapter reads dataList, which
	 * initListItemData fills.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		btnSave = (Button) findViewById(R.id.btn_save_timer);
		setSubViewOnClickListener(btnSave);
		sigleList = (ListView) findViewById(R.id.listview_timer);
		adapter = new TimeEditItemAdapter();
		sigleList.setAdapter(adapter);
	}

	/**
	 * The result code is stored straight into mCurTimer.week, so the other screen must return the
	 * week as its result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REPEAT_ACTIVITY_REQUEST) {
			mCurTimer.week = resultCode;
			refreshView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the extras are missing, getIntentData has already called doParamError, so nothing
		// more is done here.
		if (this.getIntentData() == true) {
			if (initData() == true) {
				// refreshView must run before initListItemData, because the rows copy mOnTime and
				// mOffTime as they are at that moment.
				this.refreshView();
			} else {
				// doParamError has usually shown its own message already; this adds the offline
				// notice before leaving.
				AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
				Log.Activity.e("error param!");
				finish();
				return;
			}
			initListItemData();
			setContentView(R.layout.page_saudi_eplug_timer_edit);
			this.initTitle();
		}
	}


	/**
	 * Returns false and closes the screen when there are no extras at all.
	 */
	private boolean getIntentData() {
		boolean bChk = false;
		Bundle bl = this.getIntent().getExtras();
		if (bl == null) {
			this.doParamError();
			bChk = false;
		} else {
			mHandle = bl.getInt("handle", 0);
			mTimerId = bl.getInt("id", 0);
			// With no "style" key the Bundle returns 0, the NA style, which shows both the on and
			// off rows.
			mStyle = bl.getInt("style");
			bChk = true;
		}

		return bChk;
	}

	/**
	 * Finds the device, sets the kind flags, loads or creates mCurTimer and fills the on/off
	 * fields; any lookup that yields null ends in doParamError and false.
	 */
	@SuppressWarnings("deprecation")
	private boolean initData() {
		DevInfo devInfo = null;
		// Phone users look the device up directly; account users go through their user record's
		// master device.
		if (isPhoneUser == true) {
			devInfo = CLib.DevLookup(mHandle);
		} else {
			UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(mHandle);
			if (userInfo != null) {
				devInfo = userInfo.getMasterDeviceInfo();
			}
		}

		if (devInfo == null) {
			doParamError();
			return false;
		}
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (dev == null) {
			doParamError();
			return false;
		}

		if (dev instanceof HtchpDev) {
			isHtchp = true;
		}else if(dev instanceof EPlugQLDev) {
			// 定制的插座版本
			isQLDev = true;
		}
		
		if (devInfo.com_udp_info.device_info != null && devInfo.com_udp_info.device_info instanceof EplugOEMInfo) {
			// 是eplug OEM设置
			isEplugOem = true;
		}
		
		timerObj = dev.getTimerApi(devInfo);
		if(timerObj == null) {
			doParamError();
			return false;
		}
		// Kept so findTimerById can search the device's existing timers.
		mPeriodTimers = (UdpPeriodTimer[]) timerObj.getPeriodTimers();

		//初始化最新数据
		if (mTimerId != 0) {
			mCurTimer = this.findTimerById(mTimerId);
			if (mCurTimer == null) {
				doParamError();
				return false;
			}
			Log.Activity.d("xxxddd onoff = "+ mCurTimer.onoff);
			
			// A single-action timer fills only the side given by onoff and marks the other side
			// 24/60.
			if (mCurTimer.duration == TIME_INVALID) {
				if (mCurTimer.onoff == true) {
					mOnHour = mCurTimer.hour;
					mOnMin = mCurTimer.minute;
					mOffHour = OFF_HOUR_DISABLE;
					mOffMin = OFF_MIN_DISABLE;
				} else {
					mOnHour = OFF_HOUR_DISABLE;
					mOnMin = OFF_MIN_DISABLE;
					mOffHour = mCurTimer.hour;
					mOffMin = mCurTimer.minute;
				}
			} else {
				mOnHour = mCurTimer.hour;
				mOnMin = mCurTimer.minute;
				// Off time is start plus duration, wrapped over midnight: start 23:50 with
				// duration 30 gives (23 + 80/60) % 24 = 0 and 80 % 60 = 20, so 00:20.
				mOffHour = (mCurTimer.hour + (mCurTimer.minute + mCurTimer.duration) / 60) % 24;
				mOffMin = (mCurTimer.minute + mCurTimer.duration) % 60;
			}
		} else {
			// 添加定时器时，生成新的定时器
			mCurTimer = (UdpPeriodTimer)timerObj.generatePeriodTimer();
			// 初始化定时器
			Calendar calendar = Calendar.getInstance();
			// A new timer starts at the current time with the off time DEF_OFF_INTERVAL minutes
			// later: 10:45 gives (10 + 75/60) % 24 = 11 and 75 % 60 = 15, so 11:15.
			mCurTimer.hour = calendar.get(Calendar.HOUR_OF_DAY);
			mCurTimer.minute = calendar.get(Calendar.MINUTE);
			mCurTimer.enable = true;
			mCurTimer.onoff =true;
			
			mOnHour = mCurTimer.hour;
			mOnMin = mCurTimer.minute;
			mOffHour = (mCurTimer.hour + (mCurTimer.minute + DEF_OFF_INTERVAL) / 60) % 24;
			mOffMin = (mCurTimer.minute + DEF_OFF_INTERVAL) % 60;
		}
		// The page style overrides the loaded values, so a single-open page always saves an
		// on-only timer even if the stored one had a duration.
		if (this.mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
			mOffHour = OFF_HOUR_DISABLE;
			mOffMin = OFF_MIN_DISABLE;
			mCurTimer.duration = TIME_INVALID;
		} else if (this.mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE){
			mOnHour = OFF_HOUR_DISABLE;
			mOnMin = OFF_MIN_DISABLE;
			mCurTimer.duration = TIME_INVALID;
		}
		// Copied for the temperature row text; the dialog edits mCurTimer.min_temp and max_temp
		// directly.
		temperMin = mCurTimer.min_temp;
		temperMax = mCurTimer.max_temp;
		
		return true;
	}
	
	/**
	 * Reports bad input, cancels the result and closes the screen; callers still return false
	 * themselves.
	 */
	private void doParamError() {
		AlertToast.showAlert(SaudiEplugTimerEditActivity.this, getString(R.string.error_param));
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Linear scan returning the first timer with a matching id, or null when the list is null or
	 * has no match.
	 */
	private UdpPeriodTimer findTimerById(int id) {
		UdpPeriodTimer timer = null;
		if (this.mPeriodTimers != null) {
			for (UdpPeriodTimer t : mPeriodTimers) {
				if (id == t.id) {
					timer = t;
					break;
				}
			}
		}

		return timer;
	}

	/**
	 * Aborts silently if the login type check fails, and shows a message naming the on and off
	 * descriptions when the fields are an invalid mix.
	 */
	@SuppressWarnings("deprecation")
	private void onClickSaveBtn(View v) {
		if (DevInfo.checkLoginType(mHandle, this, getBaseContext()) == false) {
			return;
		}
		
		if (checkTimeWheelIsInvalide() == true) {
			String onString = mCurTimer.getOnDesc(this).trim();
			String offString = mCurTimer.getOffDesc(this).trim();
			// The resource text holds X and Y placeholders that are replaced with the timer's on
			// and off descriptions.
			String ErrorString = getString(R.string.select_on_or_off_time).replace("X",onString).replace("Y", offString);			
			AlertToast.showAlert(this, ErrorString);
			return;
		}

		// Off unused gives an on-only timer with duration TIME_INVALID.
		if (mOffHour == OFF_HOUR_DISABLE || mOffMin == OFF_MIN_DISABLE) {
			mCurTimer.onoff = true;
			mCurTimer.hour = mOnHour;
			mCurTimer.minute = mOnMin;
			mCurTimer.duration = TIME_INVALID;
		} else if (mOnHour == OFF_HOUR_DISABLE || mOnMin == OFF_MIN_DISABLE) {
			mCurTimer.onoff = false;
			mCurTimer.hour = mOffHour;
			mCurTimer.minute = mOffMin;
			mCurTimer.duration = TIME_INVALID;
		} else {
			mCurTimer.onoff = true;
			mCurTimer.hour = mOnHour;
			mCurTimer.minute = mOnMin;
			// Both sides set: duration is the minutes from on to off, wrapped across midnight. On
			// 23:50 and off 00:20 give 20 - 1430 = -1410, plus 1440 is 30.
			int onTimeMin = mOnHour * 60 + mOnMin;
			int offTimeMin = mOffHour * 60 + mOffMin;
			mCurTimer.duration = offTimeMin - onTimeMin;
			if (mCurTimer.duration < 0) {
				mCurTimer.duration += 24 * 60;
			}
		}
		// Sets the low seven bits of week, whatever the user picked.
		if (isHtchp == true) {
			mCurTimer.week = 0x7F;
		}
		
		if (isEplugOem == true) {
			mCurTimer.ext_data_type = PT_EXT_DT_101_OEM;
		}
		
		mCurTimer.enable = true;
		// A return of 0 means success; the caller then gets RESULT_FIRST_USER, and on failure the
		// screen stays open.
		int res = mCurTimer.modify(mHandle);
		if (res == 0) {
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		} else {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
	}

	/**
	 * True when both sides are unused, or when either side has only one of its hour and minute set
	 * to the unused value, such as hour 24 with minute 15.
	 */
	private boolean checkTimeWheelIsInvalide() {
		boolean merror = false;
		boolean onTwoInvalide = false;
		boolean offTwoInvalide = false;
		boolean onTwoInvalideError = false;
		boolean offTwoInvalideError = false;
		if (mOnHour == OFF_HOUR_DISABLE) {
			if (mOnMin == OFF_MIN_DISABLE) {
				onTwoInvalide = true;
			} else {
				onTwoInvalideError = true;
			}
		} else {
			if (mOnMin == OFF_MIN_DISABLE) {
				onTwoInvalideError = true;
			}
		}
		if (mOffHour == OFF_HOUR_DISABLE) {
			if (mOffMin == OFF_MIN_DISABLE) {
				offTwoInvalide = true;
			} else {
				offTwoInvalideError = true;
			}
		} else {
			if (mOffMin == OFF_MIN_DISABLE) {
				offTwoInvalideError = true;
			}
		}

		if (onTwoInvalide == true && offTwoInvalide == true) {
			merror = true;
		} else if (onTwoInvalideError == true) {
			merror = true;
		} else if (offTwoInvalideError == true) {
			merror = true;
		}

		return merror;
	}

	/**
	 * Rebuilds the on and off strings, showing the "none" text for any field holding 24 or 60, and
	 * a trailing space after each time.
	 */
	private void refreshView() {
		String disble = getString(R.string.plug_timer_none) + " ";
		if (mOffHour == OFF_HOUR_DISABLE) {
			offhourStr = disble;
		}else {
			offhourStr = String.format("%02d", mOffHour);
		}
		if (mOffMin == OFF_MIN_DISABLE) {
			offminStr = disble;
		}else {
			offminStr = String.format("%02d", mOffMin);
		}
		mOffTime = offhourStr + ":" + offminStr + " ";

		if (mOnHour == OFF_HOUR_DISABLE) {
			onhourStr = disble;
		}else {
			onhourStr = String.format("%02d", mOnHour);
		}
		if (mOnMin == OFF_MIN_DISABLE) {
			onminStr = disble;
		}else {
			onminStr = String.format("%02d", mOnMin);
		}
		mOnTime = onhourStr + ":" + onminStr + " ";
	}

	/**
	 * A zero timer id selects the add title; any other id selects the edit title.
	 */
	private void initTitle() {
		setTitleVisibility(true);
		if (mTimerId == 0) {
			setTitle(getString(R.string.plug_time_add));
		} else {
			setTitle(getString(R.string.plug_time_edit));
		}
	}

	/**
	 * Rows are added in a fixed order: the optional temperature row, then the on and/or off rows
	 * by style, then the repeat row with the week selector.
	 */
	private void initListItemData(){
		dataList = new ArrayList<Bundle>();
		// 只有该定制设备才会显示温度范围
		if (isQLDev && mStyle == PERIODTIMER_PAGE_STYLE_PERIOD) {
			// Only QL devices on the period style get the temperature range row.
			String curTemper = getString(R.string.appli_aircleaner_temper_desp);
			int tMin = temperMin + 0;
			int tMax = temperMax + 0;
			String time = MyUtils.getDisplayTemp(this, tMin)+"-"+MyUtils.getDisplayTemp(this, tMax)+MyUtils.getTempUintString(this);
			dataList.add(setItemData(curTemper, time, true, false));
		}
		if (mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
			dataList.add(setItemData(getString(R.string.airplug_on_time), mOnTime, true, false));
		} else if (mStyle == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE){
			dataList.add(setItemData(getString(R.string.airplug_off_time), mOffTime, true, false));
		} else {
			dataList.add(setItemData(getString(R.string.airplug_on_time), mOnTime, true, false));
			dataList.add(setItemData(getString(R.string.airplug_off_time), mOffTime, true, false));
		}
		// The repeat row has no description and no icon; its Bundle carries mCurTimer.week as
		// ext_data.
		dataList.add(setItemData(getString(R.string.date_repeate),  "", false, true));
	}


	/**
	 * ext_data is stored only for rows that show the extra view.
	 */
	private Bundle setItemData(String title, String desc, boolean showIcon, boolean showExt) {
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("desc", desc);
		data.putBoolean("show_right_ic", showIcon);
		data.putBoolean("show_ext", showExt);
		if (showExt) {
			data.putInt("ext_data", mCurTimer.week);
		}
		return data;
	}

	/**
	 * Moves the second wheel one minute past min; at minute 59 it steps the first wheel to hour +
	 * 1 and the minute wheel to 0.
	 */
	private void setWheel12Diff(CustomSlidDialog.WheelViewDialogAttach attach, int hour, int min){
		if(min + 1 >= 60){
			attach.wheel1.setCurrentItem(hour + 1);
			attach.wheel2.setCurrentItem(0);
		}else{
			attach.wheel2.setCurrentItem(min + 1);
		}
	}

	/**
	 * Two wheels over the same 0 to 40 range for minimum and maximum, both starting from the
	 * timer's current values.
	 */
	private void showTempDialog(final TextView tex) {
		CustomWheelViewHelper.CustomWheelItem item1 = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(MyUtils.getTempDescs(this, TEMPER_BEFORE_MIN, TEMPER_BEFORE_MAX))
				.label(MyUtils.getTempUintString(this)).currentValue(mCurTimer.min_temp + 0).wheelIndex(0);
		CustomWheelViewHelper.CustomWheelItem item2 = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(MyUtils.getTempDescs(this, TEMPER_BEFORE_MIN, TEMPER_BEFORE_MAX))
				.label(MyUtils.getTempUintString(this)).currentValue(mCurTimer.max_temp + 0).wheelIndex(1);
		List<CustomWheelViewHelper.CustomWheelItem> wheelData = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelData.add(item1);
		wheelData.add(item2);
		
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener defaultListener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			
			@Override
			public void onSure(String... values) {
				// The dialog hands back three values; only the first two are read as the minimum
				// and maximum, then cast to byte.
				if (values != null && values.length == 3) {
					mCurTimer.min_temp = (byte) LnkgCustomUtils.parseIntTemp(values[0]);
					mCurTimer.max_temp = (byte) LnkgCustomUtils.parseIntTemp(values[1]);
					
					tex.setText(mCurTimer.getTempStr(getBaseContext()));
				}
			}
			
			@Override
			public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach atach, int wheelIndex, String wheelValue,
					int wheelPostion) {
				// Keeps the minimum at or below the maximum by setting wheel 0 to the second
				// wheel's value whenever the first is higher.
				if (atach.wheel1.getValue() > atach.wheel2.getValue()) {
					atach.notifyDataChanged(0, atach.wheel2.getValue());
				}
			}
		};
		String title = getString(R.string.appli_aircleaner_temper_desp);
		CustomWheelViewHelper.showCustomWheelDialog(SaudiEplugTimerEditActivity.this, title, wheelData, defaultListener);
	}

	/**
	 * Edits either the on or the off time and writes the picked hour and minute back into the
	 * matching fields.
	 */
	private void showTimeDialog(final TextView tex, final boolean isOnTime) {
		CustomWheelViewHelper.CustomWheelItem item1 = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(TimeUtils.getHourDescs()).wheelIndex(0);
		CustomWheelViewHelper.CustomWheelItem item2 = CustomWheelViewHelper.buildWheelItem()
				.addDataSource(TimeUtils.getMinDescs()).wheelIndex(1);
		if (isOnTime) {
			// The wheels start from the stored values. A disabled side (24/60) starts at 0.
			item1 = item1.currentValue(mOnHour % 24);
			item2 = item2.currentValue(mOnMin % 60);
		}else {
			item1 = item1.currentValue(mOffHour % 24);
			item2 = item2.currentValue(mOffMin % 60);
		}
		List<CustomWheelViewHelper.CustomWheelItem> wheelData = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelData.add(item1);
		wheelData.add(item2);
		
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener defaultListener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			
			@Override
			public void onSure(String... values) {
				if (values != null && values.length == 3) {
					
					if (isOnTime) {
						mOnHour = LnkgCustomUtils.parseInt(values[0]);
						mOnMin = LnkgCustomUtils.parseInt(values[1]);
						// The parsed number is used as an index into a 00..23 or 00..59 list, so
						// hour 7 is shown as "07".
						onhourStr = getHourAdapter().getItem(mOnHour);
						onminStr = getMinAdapter().getItem(mOnMin);
						tex.setText(onhourStr + ":" + onminStr);
					}else {
						mOffHour = LnkgCustomUtils.parseInt(values[0]);
						mOffMin = LnkgCustomUtils.parseInt(values[1]);
						offhourStr = getHourAdapter().getItem(mOffHour);
						offminStr = getMinAdapter().getItem(mOffMin);
						tex.setText(offhourStr + ":" + offminStr);
					}
					
				}
			}
			
			@Override
			public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach atach, int wheelIndex, String wheelValue,
					int wheelPostion) {
				// If the picked time equals the other side's stored time, the wheels move one
				// minute later; 23:59 becomes hour (23 + 1) % 24 = 0 and minute 0. A side stored
				// as 24/60 never matches.
				int hour = atach.wheel1.getValue();
				int min = atach.wheel2.getValue();
				
				// 开关时间相同时，自动后移一分钟
				if (isOnTime) {
					if (hour == mOffHour && min == mOffMin) {
						if (min + 1 >= 60) {
							hour = (hour + 1) % 24;
							atach.notifyDataChanged(0, hour);
							atach.notifyDataChanged(1, 0);
						}else {
							atach.notifyDataChanged(1, min + 1);
						}
					}
				}else {
					if (hour == mOnHour && min == mOnMin) {
						if (min + 1 >= 60) {
							hour = (hour + 1) % 24;
							atach.notifyDataChanged(0, hour);
							atach.notifyDataChanged(1, 0);
						}else {
							atach.notifyDataChanged(1, min + 1);
						}
					}
				}
				
			}
		};
		String title = getString(isOnTime ? R.string.airplug_on_time : R.string.airplug_off_time);
		CustomWheelViewHelper.showCustomWheelDialog(SaudiEplugTimerEditActivity.this, title, wheelData, defaultListener);
	}

	/**
	 * Action 4 opens the temperature dialog, and the style values 1 and 2 open the on and off time
	 * dialogs; action 0, as on the repeat row, opens nothing.
	 */
	private void showWheelDialog(int mAction, TextView tex) {
		if (mAction == ACTION_SET_TEMP) {
			showTempDialog(tex);
		}
		if (mAction == PERIODTIMER_PAGE_STYLE_SIGLE_OPEN) {
			showTimeDialog(tex, true);
		}else if (mAction == PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE) {
			showTimeDialog(tex, false);
		}
	}
	
	/**
	 * Builds a fresh list of two-digit hours 00 to 23 on each call.
	 */
	StringWheelAdapter getHourAdapter(){
		ArrayList<String> strList = new ArrayList<String>();
		for(int i = 0; i < 24; i++){
			strList.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(strList, 0);
	}

	/**
	 * Builds a fresh list of two-digit minutes 00 to 59 on each call.
	 */
	StringWheelAdapter getMinAdapter(){
		ArrayList<String> strList = new ArrayList<String>();
		for(int i = 0; i < 60; i++){
			strList.add(String.format("%02d", i));
		}
		return new StringWheelAdapter(strList, 0);
	}


	/**
	 * Shows the rows of dataList, reusing row views through the holder stored in each view's tag.
	 */
	private class TimeEditItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TimeItemHodler itemHodler;
			if (convertView != null) {
				itemHodler = (TimeItemHodler) convertView.getTag();
			}else {
				itemHodler = new TimeItemHodler(parent);
				convertView = itemHodler.itemRoot;
				convertView.setTag(itemHodler);
			}
			
			Bundle data = dataList.get(position);
			itemHodler.title.setText(data.getString("title"));
			itemHodler.desc.setText(data.getString("desc"));
			// Rows with the icon flag get the main color tint; the others have their image
			// cleared.
			if (data.getBoolean("show_right_ic")) {
				itemHodler.itemIc.setColorFilter(main_color);
			}else {
				itemHodler.itemIc.setImageDrawable(null);
			}
			// A new week selector is made on each bind, but addExtraContent only adds one when the
			// holder's container is empty, so a recycled row keeps its first selector.
			if (data.getBoolean("show_ext")) {
				WeekSelectView weekSeter = new WeekSelectView(parent.getContext());
				weekSeter.setStrokeColor(main_color);
				weekSeter.setWeek(data.getInt("ext_data"));
				weekSeter.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
					
					@Override
					public void weekChangeLister(WeekSelectView view, int week) {
						// Week changes go straight into mCurTimer, so they are saved on the next
						// save without any other step.
						mCurTimer.week = week;
					}
				});
				itemHodler.addExtraContent(weekSeter);
			}
			setOnItemClickListener(itemHodler, data.getString("title"));
			return convertView;
		}

		/**
		 * Rows are told apart by comparing their title with the resource strings; a title matching
		 * none leaves action 0.
		 */
		private void setOnItemClickListener(final TimeItemHodler hodler, String title){
			int action1 = 0;
			if (getString(R.string.appli_aircleaner_temper_desp).equals(title)) {
				action1 = ACTION_SET_TEMP ;
			}
			if (getString(R.string.airplug_on_time).equals(title)) {
				action1 = PERIODTIMER_PAGE_STYLE_SIGLE_OPEN;
			}else if (getString(R.string.airplug_off_time).equals(title)) {
				action1 = PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE;
			}
			final int finalAction = action1;
			hodler.bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showWheelDialog(finalAction, hodler.desc);
				}
			});
		}
	}

	/**
	 * Holds the views of one inflated row so getView can rebind them without looking them up
	 * again.
	 */
	private class TimeItemHodler {
		private View itemRoot;
		
		private View bar;
		private TextView title;
		private TextView desc;
		private ImageView itemIc;
		private FrameLayout itemExt;
		
		
		public TimeItemHodler(ViewGroup parent) {
			itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			desc = (TextView) itemRoot.findViewById(R.id.item_desc);
			itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
			// All row descriptions use the main color.
			desc.setTextColor(main_color);
		}
		
		/**
		 * When the container has a fixed positive height, it is moved down by that height and
		 * given the bar's height instead.
		 */
		public void addExtraContent(View extView) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
			if (lp.height > 0) {
				lp.topMargin = lp.height;
				lp.height = bar.getLayoutParams().height;
				itemExt.setLayoutParams(lp);
			}
			// Only the first view passed to an empty container is added; later calls leave it
			// unchanged.
			if (itemExt.getChildCount() == 0) {
				itemExt.addView(extView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			}
		}
	}

}
