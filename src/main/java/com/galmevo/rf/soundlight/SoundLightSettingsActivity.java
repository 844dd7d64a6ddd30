/*
 * Lets the user choose how an RF sound-and-light device alarms: mode 0 with no time row enabled,
 * mode 1 with one on time, or mode 2 with a total time plus on and off times, all in seconds. The
 * device handle comes from the intent extras, and refreshDevInfo copies the device's alarm values
 * into an editable RfYlLightAlarmConfig. refreshTime then fills the screen, taking the active
 * mode's times from the device and the other modes' times from a CommLocJsHelper cache. Wheel
 * dialogs turn labels into seconds, which packTimeData writes into the config, the cache and the
 * loc fields, and they set isChange. While isChange is set, status events keep the config as
 * edited; Save sends it through cmdHandler, writes the cache to file and closes the screen.
 */
package com.galmevo.rf.soundlight;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfYlLightAlarmConfig;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

public class SoundLightSettingsActivity extends BaseActivity
{
	private DevInfo devInfo;
	private int handle;
	private Bundle Extras;
	private RfYlLightInfo mRfYlLightInfo;
	private RfYlLightAlarmConfig mRfYlLightAlarmConfig;
	// 本地数据
	private int locOnceOntime;
	private int locLoopTime;
	private int locLoopOnTime;
	private int locLoopOffTime;
	private View vOnce, vLoop, vLoopAlarmtime, vLoopStoptime;
	private View vAlawaysSelect, vOnceSelect, vLoopSelect;
	private ImageView ivAlawaysSelect, ivOnceSelect, ivLoopSelect;
	private ImageView ivOnceArrow, ivLoopArrow, ivLoopAlarmArrow, ivLoopStopArrow;
	private TextView tvOnceTime, tvLoopTime, tvLoopAlarmTime, tvLoopStopTime;
	private String[] onceTime, loopTime, loopAlarmTime, loopStopTime;
	private String sec, min, hour, always;
	/**
	 * Wheel kinds: each picks the label list in getWheelItems and the config field packTimeData
	 * writes.
	 */
	private final byte ACT_ALARM_ONCE_TIME = 0;
	private final byte ACT_ALARM_LOOP_TIME = 1;
	private final byte ACT_ALARM_LOOP_ALARM_TIME = 2;
	private final byte ACT_ALARM_LOOP_STOP_TIME = 3;
	// 本地时间数据缓存
	private CommLocJsHelper mCommLocJsHelper = null;
	// 当前序列号
	private long sn = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run first, because refreshDevInfo looks the device up by the handle read here.
		getExtraData();
		if(refreshDevInfo())
		{
			setContentView(R.layout.page_rf_soundlight_set);
			setTitle(getString(R.string.rf_soundlight_alarm_setting));
			setTitleVisibility(true);
			initRes();
			addTitleBtn();
			// Passes a 10 000 ms refresh delay and a 600 ms command delay to cmdHandler.
			cmdHandler.setRefreshDelayMs(10 * 1000);
			cmdHandler.setCmdDelayMs(600);
		}
		else
		{
			// With no RfYlLightInfo for the handle, the screen is never laid out and closes at
			// once.
			AlertToast.showAlert(SoundLightSettingsActivity.this, getString(R.string.sys_dev_offline));
			finish();
		}
	}


	private void addTitleBtn()
	{
		addTitleButton(getString(R.string.common_save), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only when this check passes is anything sent; otherwise the tap does nothing and
				// the screen stays open.
				if(PermissionManager.checkPermission(2701))
				{
					// Hands off to cmdHandler, whose doFirst and doLast both send the current
					// config via doSendCmd.
					cmdHandler.onHappened(0, null);
					refreshUI();
					if(mCommLocJsHelper != null)
						mCommLocJsHelper.saveDataToFile();
					
					// Closes right after the hand-off; a failed send is reported only through
					// doSendCmd's error message.
					finish();
				}
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Drops any pending edit flag so that the refresh below and later status events re-read
		// the device.
		isChange = false;
		if(refreshDevInfo())
		{
			cmdHandler.doRefreshNow();
		}
		// Runs whether or not the device was found.
		checkStatus(0, handle, devInfo);
	}

	/**
	 * Rebuilds mRfYlLightAlarmConfig from the device values on every call, which drops any unsaved
	 * choice the user made, so status events call it only while isChange is clear. Once mRfYlLightInfo has been found it is never cleared, so later calls
	 * return true even if the object has gone.
	 */
	protected boolean refreshDevInfo()
	{
		// Looks the object up again on every call, so devInfo and sn follow the latest device
		// data.
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(obj != null && obj.dev_info != null)
		{
			devInfo = obj.dev_info;
			sn = obj.sn;
			if(obj instanceof Slave)
			{
				Slave slave = (Slave) obj;
				if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
								&& (slave.rfdev.dev_priv_data instanceof RfYlLightInfo))
				{
					mRfYlLightInfo = (RfYlLightInfo) slave.rfdev.dev_priv_data;
					// A fresh object each time, so values set by the wheels are lost unless
					// isChange keeps this call from running.
					mRfYlLightAlarmConfig = new RfYlLightAlarmConfig();
					mRfYlLightAlarmConfig.alarm_mode = mRfYlLightInfo.alarm_mode;
					mRfYlLightAlarmConfig.total_time = mRfYlLightInfo.total_time;
					mRfYlLightAlarmConfig.on_time = mRfYlLightInfo.on_time;
					mRfYlLightAlarmConfig.off_time = mRfYlLightInfo.off_time;
				}
			}
		}
		return mRfYlLightInfo != null ? true : false;
	}
	protected void onStop()
	{
		super.onStop();
		cmdHandler.releaseAll();
	}

	@Override
	public void CallbackHandler(int id, int handler, int arg2)
	{

		super.CallbackHandler(id, handler, arg2);
		switch(id)
		{
			case 1:
			case 2:
			case 3:
			case 11:
				// Rebuilding while the user is editing would overwrite their choices with the
				// device's values.
				if(!isChange)
					refreshDevInfo();
				checkStatus(id, handler, devInfo);
				break;

			case 4:
				// 数据缓存被修改则延迟刷新
				if(isChange)
				{
					// Each event 4 during an edit pushes the refresh back again, so the screen is
					// not redrawn while the user is editing.
					refreshDelay();
				}
				else
				{
					cmdHandler.doCmdRefresh();
				}
				checkStatus(id, handler, devInfo);
				break;
			case 1298:
				// Event 1298 shows a failure message and then reloads the device state.
				AlertToast.showAlert(SoundLightSettingsActivity.this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
		}
	}
	
	private void initRes()
	{	
		mCommLocJsHelper = new CommLocJsHelper(getApplicationContext(), sn);
		
		sec = getString(R.string.rf_soundlight_unit_sec);
		min = getString(R.string.rf_soundlight_unit_min);
		hour = getString(R.string.rf_soundlight_unit_hour);
		always = getString(R.string.rf_soundlight_always);
		// Every label is a number followed by a unit string, which toSec splits on; loopTime's
		// first entry is the always label, which toSec maps to 0.
		onceTime = new String[] { "5" + sec, "10" + sec, "20" + sec, "30" + sec, "45" + sec, "1" + min, "2" + min, "3" + min, "4" + min };
		loopTime = new String[] { always, "1" + min, "2" + min, "5" + min, "10" + min, "20" + min, "30" + min, "1" + hour, "2" + hour, "4" + hour,
						"6" + hour, "8" + hour };
		loopAlarmTime = new String[] { "5" + sec, "10" + sec, "20" + sec, "30" + sec, "45" + sec, "1" + min, "2" + min, "3" + min, "4"
						+ min };
		loopStopTime = new String[] { "5" + sec, "10" + sec, "20" + sec, "30" + sec, "45" + sec, "1" + min, "2" + min, "5" + min, "10" + min };
	}

	@Override
	protected void initSubView()
	{
		vOnce = subFindViewById(R.id.rf_soundlight_set_once);
		vLoop = subFindViewById(R.id.rf_soundlight_set_loop);
		vLoopAlarmtime = subFindViewById(R.id.rf_soundlight_set_loop_alarmtime);
		vLoopStoptime = subFindViewById(R.id.rf_soundlight_set_loop_stoptime);
		vAlawaysSelect = subFindViewById(R.id.rf_soundlight_set_always_img_ll);
		vOnceSelect = subFindViewById(R.id.rf_soundlight_set_once_img_ll);
		vLoopSelect = subFindViewById(R.id.rf_soundlight_set_loop_img_ll);
		ivAlawaysSelect = (ImageView) subFindViewById(R.id.rf_soundlight_set_always_img);
		ivOnceSelect = (ImageView) subFindViewById(R.id.rf_soundlight_set_once_img);
		ivLoopSelect = (ImageView) subFindViewById(R.id.rf_soundlight_set_loop_img);
		ivOnceArrow = (ImageView) subFindViewById(R.id.rf_soundlight_set_once_arrow);
		ivLoopArrow = (ImageView) subFindViewById(R.id.rf_soundlight_set_loop_arrow);
		ivLoopAlarmArrow = (ImageView) subFindViewById(R.id.rf_soundlight_set_loop_alarmtime_arrow);
		ivLoopStopArrow = (ImageView) subFindViewById(R.id.rf_soundlight_set_loop_stoptime_arrow);
		tvOnceTime = (TextView) subFindViewById(R.id.rf_soundlight_set_once_value);
		tvLoopTime = (TextView) subFindViewById(R.id.rf_soundlight_set_loop_value);
		tvLoopAlarmTime = (TextView) subFindViewById(R.id.rf_soundlight_set_loop_alarmtime_value);
		tvLoopStopTime = (TextView) subFindViewById(R.id.rf_soundlight_set_loop_stoptime_value);
		
		// Tints all four arrows gray.
		setColorFilter(getResources().getColor(R.color.gray), ivOnceArrow, ivLoopArrow, ivLoopAlarmArrow, ivLoopStopArrow);
		
		setOnClickListner(vAlawaysSelect, vOnceSelect, vLoopSelect, vOnce, vLoop, vLoopAlarmtime, vLoopStoptime);
	}

	/**
	 * Applies one selected state to each image given.
	 */
	private void setSelect(boolean isTrue, ImageView...img)
	{
		for(ImageView iv : img)
		{
			iv.setSelected(isTrue);
		}
	}
	
	private void setEnabled(boolean isTrue, View...view)
	{
		for(View v : view)
		{
			v.setEnabled(isTrue);
		}
	}
	
	private void setColorFilter(int color, ImageView...img)
	{
		for(ImageView iv : img)
		{
			iv.setColorFilter(color);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		final int id = v.getId();    
		if(R.id.rf_soundlight_set_always_img_ll == id)
		{
			// Mode 0 keeps no times, so they are cleared.
			mRfYlLightAlarmConfig.setMode((byte) 0);
			mRfYlLightAlarmConfig.resetTime();
			refreshEnable();
			isChange = true;
		}
		else if(R.id.rf_soundlight_set_once_img_ll == id)
		{
			mRfYlLightAlarmConfig.setMode((byte) 1);
			mRfYlLightAlarmConfig.resetTime();
			// Restores the once time chosen earlier, kept in locOnceOntime.
			mRfYlLightAlarmConfig.setOnTime((short) locOnceOntime);
			refreshEnable();
			isChange = true;
		}
		else if(R.id.rf_soundlight_set_loop_img_ll == id)
		{
			mRfYlLightAlarmConfig.setMode((byte) 2);
			// Mode 2 sets all three times from the loc fields, so no resetTime call is made here.
			mRfYlLightAlarmConfig.setTotalTime(locLoopTime);
			mRfYlLightAlarmConfig.setOnTime((short) locLoopOnTime);
			mRfYlLightAlarmConfig.setOffTime(locLoopOffTime);
			
			refreshEnable();
			isChange = true;
		}
		else if(R.id.rf_soundlight_set_once == id)
		{
			showTimeDialog(getString(R.string.rf_soundlight_alarm_setting_once), tvOnceTime, ACT_ALARM_ONCE_TIME);
		}
		else if(R.id.rf_soundlight_set_loop == id)
		{
			showTimeDialog(getString(R.string.rf_soundlight_alarm_setting_loop), tvLoopTime, ACT_ALARM_LOOP_TIME);
		}
		else if(R.id.rf_soundlight_set_loop_alarmtime == id)
		{
			showTimeDialog(getString(R.string.rf_soundlight_alarm_setting_loop_alarm), tvLoopAlarmTime, ACT_ALARM_LOOP_ALARM_TIME);
		}
		else if(R.id.rf_soundlight_set_loop_stoptime == id)
		{
			showTimeDialog(getString(R.string.rf_soundlight_alarm_setting_loop_stop), tvLoopStopTime, ACT_ALARM_LOOP_STOP_TIME);
		}
	}
	
	private void showTimeDialog(String title, final TextView tv, final byte type)
	{
		ArrayList<String> list = getWheelItems(type);
		// The list is searched for the row's current text; when the text is not one of the labels,
		// indexOf gives -1.
		CustomWheelViewHelper.CustomWheelItem item = CustomWheelViewHelper.buildWheelItem().addDataSource(list).currentValue(list.indexOf(tv.getText().toString()));
		List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		items.add(item);
		CustomWheelViewHelper.showCustomWheelDialog(SoundLightSettingsActivity.this, title, items, new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener()
		{
			@Override
			public void onSure(String... values)
			{
				// Only the first wheel value is used, since a single wheel is shown.
				if(values != null && values.length > 0)
				{ 
					String value = values[0];
					tv.setText(value);
					// Example: the label "2" followed by min becomes 120 seconds here before it is
					// stored.
					packTimeData(toSec(value), type);
					isChange = true;
				}
			}
		});
	}
	
	private ArrayList<String> getWheelItems(byte type)
	{
		String[] datas = null;
		switch(type)
		{
			case ACT_ALARM_ONCE_TIME:
				datas = onceTime;
				break;
			case ACT_ALARM_LOOP_TIME:
				datas = loopTime;
				break;
			case ACT_ALARM_LOOP_ALARM_TIME:
				datas = loopAlarmTime;
				break;
			case ACT_ALARM_LOOP_STOP_TIME:
				datas = loopStopTime;
				break;
		}
		
		ArrayList<String> list = new ArrayList<String>();
		// With an unknown type datas stays null and an empty list is returned.
		for(int i = 0; datas != null && i < datas.length; i++)
		{
			list.add(datas[i]);
		}
		return list;
	}
	
	private void packTimeData(int sec, byte type)
	{
		switch(type)
		{
			case ACT_ALARM_ONCE_TIME:
				// The once mode keeps only an on time, so the other times are cleared before it is
				// set.
				mRfYlLightAlarmConfig.resetTime();
				mRfYlLightAlarmConfig.setOnTime((short) sec);
				
				// Each choice is written to the config, the cache and a loc field, so a later mode
				// switch or screen refresh shows it again.
				mCommLocJsHelper.setOnceOnTime(sec);
				locOnceOntime = sec;
				break;
			case ACT_ALARM_LOOP_TIME:
				mRfYlLightAlarmConfig.setTotalTime(sec);
				
				mCommLocJsHelper.setLoopTime(sec);
				locLoopTime = sec;
				break;
			case ACT_ALARM_LOOP_ALARM_TIME:
				mRfYlLightAlarmConfig.setOnTime((short) sec);
				
				mCommLocJsHelper.setLoopOnTime(sec);
				locLoopOnTime = sec;
				break;
			case ACT_ALARM_LOOP_STOP_TIME:
				mRfYlLightAlarmConfig.setOffTime(sec);
				
				mCommLocJsHelper.setLoopOffTime(sec);
				locLoopOffTime = sec;
				break;
		}
	}
	
	private void doSendCmd(int msgId)
	{
		// Sends the whole config to the device by handle; msgId does not change what is sent.
		int ret = mRfYlLightAlarmConfig.ClRfYlLightLampCtrl(handle);
		if(ret != 0)
		{
			// A nonzero result is shown to the user and logged; the config itself is left as it
			// was.
			CLib.showRSErro(getApplicationContext(), ret);
			Log.Activity.e("DEBUG set cmd failed. ret = " + ret);
		}
	}

	private void getExtraData()
	{
		Extras = SoundLightSettingsActivity.this.getIntent().getExtras();
		if(Extras != null)
		{
			handle = Extras.getInt("handle");
		}
	}
	
	private void refreshUI()
	{
		if(mRfYlLightInfo != null)
		{
			// Checks the config before the times are shown and the selection marks are set.
			mRfYlLightAlarmConfig.checkValid();
			refreshTime();
			refreshEnable();
		}
	}
	
	private void refreshTime()
	{
		if(mRfYlLightInfo != null)
		{
			Log.Activity.d("DEBUG " + mRfYlLightAlarmConfig.toString());
			// 以设备中的值为准
			switch(mRfYlLightAlarmConfig.alarm_mode)
			{
				case 0:
					// 从json读取数据
					locOnceOntime = mCommLocJsHelper.getOnceOnTime();
					locLoopTime = mCommLocJsHelper.getLoopTime();
					locLoopOnTime = mCommLocJsHelper.getLoopOnTime();
					locLoopOffTime = mCommLocJsHelper.getLoopOffTime();
					break;
				case 1:
					// 以设备配置为准
					locOnceOntime = mRfYlLightAlarmConfig.on_time;
					
					// 从json读取数据
					locLoopTime = mCommLocJsHelper.getLoopTime();
					locLoopOnTime = mCommLocJsHelper.getLoopOnTime();
					locLoopOffTime = mCommLocJsHelper.getLoopOffTime();
					
					// 保存到本地缓存
					mCommLocJsHelper.setOnceOnTime(locOnceOntime);
					break;
				case 2:
					// 从json读取数据
					locOnceOntime = mCommLocJsHelper.getOnceOnTime();
					
					// 以设备配置为准，并保存到本地缓存
					locLoopTime = mRfYlLightAlarmConfig.total_time;
					locLoopOnTime = mRfYlLightAlarmConfig.on_time;
					locLoopOffTime = mRfYlLightAlarmConfig.off_time;
					mCommLocJsHelper.setLoopTime(locLoopTime);
					mCommLocJsHelper.setLoopOnTime(locLoopOnTime);
					mCommLocJsHelper.setLoopOffTime(locLoopOffTime);
					break;
			}
			tvOnceTime.setText(toTime(locOnceOntime));
			// A loop time of 0 is shown as the always label, matching toSec, which turns that
			// label into 0.
			if(locLoopTime == 0)
				tvLoopTime.setText(always);
			else
				tvLoopTime.setText(toTime(locLoopTime));
			tvLoopAlarmTime.setText(toTime(locLoopOnTime));
			tvLoopStopTime.setText(toTime(locLoopOffTime));
		}
	}
	
	private void refreshEnable()
	{
		if(mRfYlLightInfo != null)
		{
			// Clears every mark and disables every time row, then turns back on only those for the
			// current mode; an unknown mode leaves all of them off.
			setSelect(false, ivAlawaysSelect, ivOnceSelect, ivLoopSelect);
			setEnabled(false, vOnce, vLoop, vLoopAlarmtime, vLoopStoptime);
			switch(mRfYlLightAlarmConfig.alarm_mode)
			{
				case 0:
					setSelect(true, ivAlawaysSelect);
					break;
				case 1:
					setEnabled(true, vOnce);
					setSelect(true, ivOnceSelect);
					break;
				case 2:
					setEnabled(true, vLoop, vLoopAlarmtime, vLoopStoptime);
					setSelect(true, ivLoopSelect);
					break;
			}
		}
	}
	
	/**
	 * Uses the largest unit that fits, with whole-number division: 45 gives 45 seconds, 90 gives 1
	 * minute, 7200 gives 2 hours; values of -60 or less match no branch and give an empty string.
	 */
	private String toTime(int time)
	{
		String str = "";
		if((time / 60) == 0)
			str = time + sec;
		else if((time / 60) > 0 && (time / 3600) == 0)
			str = time / 60 + min;
		else if((time / 3600) > 0)
			str = time / 3600 + hour;
		return str;
	}
	
	private int toSec(String time)
	{
		int t = 0;
		// Units are tried in the order sec, min, hour; the number before the unit is parsed, and
		// text that matches no unit gives 0.
		if(time.contains(sec))
			t = Integer.valueOf(time.split(sec)[0]);
		else if(time.contains(min))
			t = Integer.valueOf(time.split(min)[0]) * 60;
		else if(time.contains(hour))
			t = Integer.valueOf(time.split(hour)[0]) * 3600;
		else if(time.contains(always))
			t = 0;
		return t;
	}
	
	/**
	 * True from a user edit until the screen resumes or the delayed refresh below runs.
	 */
	private boolean isChange = false;
	private Handler handler = new Handler();
	private Runnable runnableRef = new Runnable()
	{
		public void run()
		{
			cmdHandler.doRefreshNow();
			// Clearing the flag lets later status events rebuild the config from the device again.
			isChange = false;
		}
	};
	private CommCmdHandler cmdHandler = new CommCmdHandler()
	{

		@Override
		public void
				doFirst(int cmdType, Object data)
		{
			doSendCmd(cmdType);
		}

		@Override
		public void
				doLast(int cmdType, Object data)
		{
			doSendCmd(cmdType);
		}

		@Override
		public void
				doRefresh()
		{
			// Reloads and redraws only when the device info is found.
			if(refreshDevInfo())
			{
				refreshUI();
			}
		}
	};

	private void refreshDelay()
	{
		/*
		 * runnable的作用：6秒内不更新界面，时间到刷新
		 */
		handler.removeCallbacks(runnableRef);
		handler.postDelayed(runnableRef, 6000);
	}

}
