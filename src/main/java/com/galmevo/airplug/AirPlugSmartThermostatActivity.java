/*
 * Edits an air-conditioner plug's automatic temperature control: a temperature band, a daily hour
 * window, a weekday mask and a heat or cool mode. onCreate reads the device handle and calls
 * refreshData to load the stored AcTempCtrl into plain fields before the layout is set.
 * initSubView shows those fields and wires the views. The wheel dialogs and the toggle change only
 * the fields. Save copies the fields back into the same AcTempCtrl object, sends it with
 * setTempCtrl and closes the screen.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class AirPlugSmartThermostatActivity extends BaseActivity {

	/**
	 * Comes from the "handle" intent extra and defaults to 0; save skips the device call when it
	 * is 0.
	 */
	private	int  handle;
	private	DevInfo	dev;
	private	AirPlug	airPlug;
	private	AcTempCtrl	acTempCtrl;

	private View temperatureRl;
	private View periodRl;
	private int minTemp=23;
	private int maxTemp=26;
	private int startTime=9;
	private int endTime=18;
	private TextView minTempTv;
	private TextView maxTempTv;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private	ToggleButton modeSwich;
	private	Button	saveBtn;
	/**
	 * HEAT (true) or COOL (false); the toggle's checked state mirrors it.
	 */
	private boolean mode;
	private	static	final	boolean	HEAT = true;
	private	static	final	boolean	COOL = false;
	private WeekSelectView weekSelectView;
	/**
	 * Weekday bitmask passed to WeekSelectView; this default is also restored when stored values
	 * are rejected.
	 */
	private int week=0x3E;

	private void	refreshData()
	{
		// Phone users look the device up directly; otherwise the handle names a user and that
		// user's master device is used.
		if(isPhoneUser)
		{
			dev = CLib.DevLookup(handle);
		}else
		{
			UserInfo	user = UserManager.sharedUserManager().findUserByHandle(handle);
			if(user != null)
				this.dev = user.getMasterDeviceInfo();
		}
		if( dev == null )
		{
			this.finish();
			return;
		}
		airPlug = dev.airPlug;
		if( airPlug == null )
		{
			this.finish();
			return;
		}
		acTempCtrl = airPlug.tempCtrl;
		if( acTempCtrl == null )
		{
			this.finish();
			return;
		}
		// A stored minimum outside 16..30 counts as unset, so defaults are used. The mode is
		// chosen from room temperature: 22 gives COOL, 18 gives HEAT.
		if(acTempCtrl.temp_min < 16 || acTempCtrl.temp_min > 30){
			minTemp = 23;
			maxTemp = 26;
			startTime = 9;
			endTime = 18;
			week = 0x3E;
			int temp; // 当前室温
			temp = airPlug.room_temp ;
			if(airPlug.room_temp >= 20) mode = COOL;
			else mode = HEAT;
		}else
		{
			minTemp = acTempCtrl.temp_min;
			maxTemp = acTempCtrl.temp_max;
			startTime = acTempCtrl.begin_hour;
			endTime = acTempCtrl.end_hour;
			week = acTempCtrl.week;
			// Only mode 1 means heat; any other stored value shows as cool, and save writes 1 or
			// 0.
			if(acTempCtrl.mode == 1) mode = HEAT;
			else mode = COOL;
		}
	}

	private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener listener, String title) {
		UIHelper.showDefualtDialog(this, attach, listener, title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		refreshData();

		setContentView(R.layout.activity_smart_thermostate);
		setTitleVisibility(true);
		setTitle(R.string.smart_tempe);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Copies the stored values back over the edited fields after leaving, which drops unsaved
		// band and hour edits; mode and weekday mask are not reset.
		minTemp = acTempCtrl.temp_min;
		maxTemp = acTempCtrl.temp_max;
		startTime = acTempCtrl.begin_hour;
		endTime = acTempCtrl.end_hour;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.temperatureRl) {
			showTempDialog();
		} else if (id == R.id.periodRl) {
			showTimeDialog();
		} else if (id == R.id.modeSwich) {
			mode = !mode;
			// Sets the toggle from the flipped field so the view and mode stay in step; checked
			// means HEAT.
			modeSwich.setChecked(mode);
		} else if (id == R.id.saveBtn) {
			// Saving happens only when this permission check passes; otherwise the click does
			// nothing.
			if(PermissionManager.checkPermission(804)){
				if(acTempCtrl == null )
				{
					this.finish();
					return;
				}
				// Overwrites the shared AcTempCtrl in place and always enables it. Temperatures
				// 16..30 and hours 0..23 fit in a byte unchanged.
				if(mode == HEAT) acTempCtrl.mode = 1;
				else  acTempCtrl.mode = 0;
				acTempCtrl.enable = true;
				acTempCtrl.temp_min = (byte) minTemp;
				acTempCtrl.temp_max = (byte) maxTemp;
				acTempCtrl.week = (byte) week;
				acTempCtrl.begin_hour = (byte) startTime;
				acTempCtrl.end_hour = (byte) endTime;
				if(handle != 0){
					int	rs;
					rs = airPlug.setTempCtrl(handle, acTempCtrl);
					// A nonzero result is an error code shown to the user; the screen closes
					// whether or not the call succeeded.
					if( rs != 0 )
					{
						CLib.showRSErro(this.getBaseContext(), rs);
					}
					this.finish();
				}
				else{
					this.finish();
				}
			}
		}
	}

	private void showTempDialog(){
		// The wheels list the 15 temperatures from 16 to 30, so the index is temperature minus 16:
		// 23 selects index 7, and 30 is index 14.
		CustomWheelViewHelper.CustomWheelItem wheelItem0 = CustomWheelViewHelper.buildWheelItem().addDataSource(MyUtils.getTempDescs(this, 16, 30)).
				label(MyUtils.getTempUintString(this)).wheelIndex(0).currentValue(minTemp-16);
		CustomWheelViewHelper.CustomWheelItem wheelItem1 = CustomWheelViewHelper.buildWheelItem().addDataSource(MyUtils.getTempDescs(this, 16, 30)).
				label(MyUtils.getTempUintString(this)).wheelIndex(1).currentValue(maxTemp-16);
		List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelItems.add(wheelItem0);
		wheelItems.add(wheelItem1);

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener =
				new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener(){
					@Override
					public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach dialogAttach,
											   int index, String newSelectedText, int newSelectedIndex) {
						// 当操作最小温度时会影响到温度范围的最大值
						if(index == 0){
							// Keeps maximum above minimum. Moving min to 25 while max is 24 sets
							// max to 26 and moves wheel 1 one step past the new min index. Min 30
							// pins max to 30 at index 14.
							minTemp = LnkgCustomUtils.parseIntTemp(newSelectedText);
							if(minTemp < 30){
								if(maxTemp < minTemp){
									maxTemp = minTemp + 1;
									dialogAttach.notifyDataChanged(1, newSelectedIndex+1);
								}
							}else {
								maxTemp = 30;
								dialogAttach.notifyDataChanged(1, 14);
							}
						}
						// 当操作最大温度时会影响到温度范围的最小值
						else if(index == 1){
							// Mirror rule for the maximum wheel: max 20 with min 22 sets min to
							// 19. Max 16 pins min to 16 at index 0.
							maxTemp =  LnkgCustomUtils.parseIntTemp(newSelectedText);
							if(maxTemp > 16){
								if(minTemp >  maxTemp){
									minTemp = maxTemp - 1;
									dialogAttach.notifyDataChanged(0, newSelectedIndex-1);
								}
							}else{
								minTemp = 16;
								dialogAttach.notifyDataChanged(0, 0);
							}

						}

					}

					@Override
					public void onSure(String... newSelectedTexts) {
						// Any result whose length is not three is ignored; only the first two
						// texts are read.
						if(newSelectedTexts == null || newSelectedTexts.length != 3){
							return;
						}
						minTemp = LnkgCustomUtils.parseIntTemp(newSelectedTexts[0]);
						maxTemp = LnkgCustomUtils.parseIntTemp(newSelectedTexts[1]);
						// An equal min and max shows a single value with the unit. Otherwise 23
						// and 26 show as "23" and "-26" followed by the unit.
						if(minTemp == maxTemp){
							minTempTv.setText("");
							maxTempTv.setText(MyUtils.getDisplayTemp(getApplicationContext(), maxTemp)+MyUtils.getTempUintString(getApplicationContext()));
						}else{
							minTempTv.setText(""+MyUtils.getDisplayTemp(getApplicationContext(), minTemp));
							maxTempTv.setText("-" + MyUtils.getDisplayTemp(getApplicationContext(), maxTemp)+MyUtils.getTempUintString(getApplicationContext()));
						}
					}
				};
		String dialogTitle = getString(R.string.temperature_keep_in);

		CustomWheelViewHelper.showCustomWheelDialog(this, dialogTitle, wheelItems, listener);
	}

	private void showTimeDialog() {
		// The hour is used directly as the wheel index, matching a list that starts at 0 with step
		// 1.
		CustomWheelViewHelper.CustomWheelItem hourItem0 = CustomWheelViewHelper.buildWheelItem().addDataSource(MyUtils.getNumberDescs(0,23, 1)).
				currentValue(startTime);

		CustomWheelViewHelper.CustomWheelItem hourItem1 = CustomWheelViewHelper.buildWheelItem().addDataSource(MyUtils.getNumberDescs(0,23, 1)).
				currentValue(endTime);

		List<CustomWheelViewHelper.CustomWheelItem> wheelItems = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		wheelItems.add(hourItem0);
		wheelItems.add(hourItem1);

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener =
				new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener(){

					@Override
					public void onSure(String... newSelectedTexts) {
						// Same length guard as the temperature dialog; entries 0 and 1 are the
						// start and end hours.
						if(newSelectedTexts == null || newSelectedTexts.length != 3){
							return;
						}
						startTime = LnkgCustomUtils.parseInt(newSelectedTexts[0]);
						endTime =  LnkgCustomUtils.parseInt(newSelectedTexts[1]);
						startTimeTv.setText(startTime+":00");
						//结束时间比开始时间要小，则需要加个次日
						if(startTime >= endTime){
							endTimeTv.setText("-"+getString(R.string.intell_temp_nextday)+endTime+":00");
						}else{
							endTimeTv.setText("-"+endTime+":00");
						}
					}
				};

		String dialogTitle = getString(R.string.period_setting);
		CustomWheelViewHelper.showCustomWheelDialog(this, dialogTitle, wheelItems, listener);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		temperatureRl =  findViewById(R.id.temperatureRl);
		periodRl = findViewById(R.id.periodRl);

		minTempTv = (TextView) findViewById(R.id.minTempTv);
		maxTempTv = (TextView) findViewById(R.id.maxTempTv);
		// Same display rule as the temperature dialog's onSure, applied to the loaded values.
		if(minTemp == maxTemp){
			minTempTv.setText("");
			maxTempTv.setText(MyUtils.getDisplayTemp(this, maxTemp)+MyUtils.getTempUintString(this));
		}else{
			minTempTv.setText("" + MyUtils.getDisplayTemp(this, minTemp));
			maxTempTv.setText("-" + MyUtils.getDisplayTemp(this, maxTemp)+MyUtils.getTempUintString(this));
		}
		startTimeTv = (TextView) findViewById(R.id.startTimeTv);
		endTimeTv = (TextView) findViewById(R.id.endTimeTv);
		startTimeTv.setText(startTime + ":00");
		// 开始时间比结束时间要大，则需要加个次日
		if (startTime >= endTime) {
			endTimeTv.setText("-" + getString(R.string.intell_temp_nextday)
					+ endTime
					+ ":00");
		} else {
			endTimeTv.setText("-" + endTime + ":00");
		}
		modeSwich = (ToggleButton)findViewById(R.id.modeSwich);
		// Checked (heat) aligns the text left in red; unchecked (cool) aligns it right in blue. It
		// is registered before setChecked below so a state change there is styled too.
		modeSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					modeSwich.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					modeSwich.setTextColor(getResources().getColor(R.color.red_font_color));
				}else{
					modeSwich.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
					modeSwich.setTextColor(getResources().getColor(R.color.blue_font_color));
				}
			}
		});
		modeSwich.setChecked(mode);
		weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
		// Stores each new weekday mask in the activity's field, which save writes to the device.
		weekSelectView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {

			@Override
			public void weekChangeLister(WeekSelectView weekSelectView, int week) {
				AirPlugSmartThermostatActivity.this.week = week;
				Log.Activity.e("week="+week);
			}
		});
		weekSelectView.setWeek(week);
		saveBtn = (Button) findViewById(R.id.saveBtn);
		// These four views are the ones whose ids baseViewOnClickListerCallBack handles.
		setOnClickListner(temperatureRl, periodRl, modeSwich, saveBtn);
	}

}
