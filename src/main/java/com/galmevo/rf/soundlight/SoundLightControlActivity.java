/*
 * Screen for one RF sound-and-light device, or a group of them, that shows whether it is in sound
 * mode or light mode, lets the user switch mode or toggle the alarm, and draws a dated history
 * curve. Device state comes from refreshDevInfo, which caches the light info that refreshUI then
 * paints. Clicks change that cached state at once and send the change through cmdHandler, whose
 * doFirst and doLast both end in doSendCmd. SDK callbacks arrive in CallbackHandler and either
 * reload history into curvList or re-read the device state. While the alarm is shown as on, a
 * Handler loop replays a siren sound every two seconds until stopAlarmSound cancels it.
 */
package com.galmevo.rf.soundlight;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.acoustoopticalarm.ui.view.CircleBgView;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollData;
import com.galmevo.rf.magnetic.CurveScroll.CurveScrollDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class SoundLightControlActivity extends BaseActivity
{
	/**
	 * Device handle read from the launching intent; Bundle.getInt gives 0 when the extra is
	 * absent.
	 */
	private int handle;
	/**
	 * Last light state found by refreshDevInfo; clicks edit it in place before the device
	 * confirms, so the UI shows the request immediately.
	 */
	private RfYlLightInfo mRfYlLightInfo;
	private DevInfo devInfo;

	private CircleBgView mCircleBgView;
	private TextView tvCenterDesp;
	private ImageView ivCenter;
	private ImageView ivModelSound;
	private TextView tvModelSoundDesp;
	private ImageView ivModelLight;
	private TextView tvModelLightDesp;

	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	private CurveScroll mCurveScroll;

	private int selectColor;// 选中颜色
	private int normalColor;// 未选中颜色

	/**
	 * Kept so the light-mode page opened from the centre image receives the same extras, including
	 * the handle.
	 */
	private Bundle Extras;

	/**
	 * Delay in milliseconds both before the first siren play and between repeats.
	 */
	private final int SOUND_PLAY_SPACE = 2000;
	private final Handler soundPlayHandler = new Handler();
	/**
	 * Prevents double scheduling in startAlarmSound and lets a run already queued after
	 * stopAlarmSound do nothing.
	 */
	private boolean isStartAlarmSound;

	private Runnable mSoundPlayRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The flag is checked again because a run may fire after stopAlarmSound has cleared
			// it.
			if (isStartAlarmSound)
			{
				CommSoundHelper.getInstance().playSound(12);
				// The next run is posted before doErrorStatus, so if the offline view is showing,
				// the stop there removes this new post and the loop ends.
				soundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);

				doErrorStatus();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtraData();

		// Without light info the page cannot draw, so an unknown or non-light device shows the
		// offline toast and closes before any layout is set.
		if (!refreshDevInfo())
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
		else
		{
			setContentView(R.layout.page_rf_soundlight_ctrl);
			// 设置顶部
			if (TextUtils.isEmpty(mGroupTitle))
			{
				setTitleVisibility(false);
			}
			else
			{
				setTitleVisibility(true);
				setTitle(mGroupTitle);
			}

			initRes();

			// Configured here so the values are in place before onResume calls doRefreshNow.
			cmdHandler.setRefreshDelayMs(10 * 1000);
			cmdHandler.setCmdDelayMs(600);
		}
	}

	private void initRes()
	{
		selectColor = getResources().getColor(R.color.white);
		// The same white with alpha 0x99 (153 of 255), which matches the 60 percent image alpha
		// that refreshBtn gives unselected buttons.
		normalColor = 0x99FFFFFF;

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (refreshDevInfo())
		{
			// 需要页面标志
			boolean refresh = HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false);
			if (refresh)
			{
				refreshHistory();
			}
			cmdHandler.doRefreshNow();
		}
		// Runs even when refreshDevInfo fails, so doErrorStatus still stops the siren if the
		// offline view is visible.
		checkStatus(0, handle, devInfo);
	};

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops the siren loop when the page leaves the foreground; a later refreshUI restarts it
		// if the alarm is still on.
		stopAlarmSound();
	};

	@Override
	protected void onStop()
	{
		super.onStop();
		cmdHandler.releaseAll();
	}

	private void refreshHistory()
	{
		// Rebuilds the curve from scratch. Items that fail SoundLightTab.isValidHisInfo are
		// skipped, and a date title is inserted each time the day changes. Valid items on days A,
		// A, B give title A, item, item, title B, item.
		mHistoryList.clear();
		mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));
		curvList.clear();
		// "#" never equals a formatted yyyy-MM-dd date, so the first valid item always gets a
		// title.
		String lastDate = "#";

		for (RfCommHistoryItem old : mHistoryList)
		{
			if (!SoundLightTab.isValidHisInfo(old))
				continue;

			// Converts seconds to milliseconds; casting to long before multiplying keeps the
			// product from overflowing int.
			long time = ((long) old.timestamp) * 1000L;
			String date = Timer.getTime(time, "yyyy-MM-dd");
			if (!lastDate.equals(date))
			{
				lastDate = date;
				curvList.add(buildHisTitle(time));
			}
			curvList.add(buildHisItem(old));

		}

		// The adapter reads curvList directly, so this notify is what makes CurveScroll redraw.
		adapter.notifyDataSetChanged();
	}

	private CurveScrollData buildHisTitle(long data)
	{
		CurveScrollData scrollData = new CurveScrollData();
		// A negative time gets the time-not-synchronised labels instead of a year and a month/day.
		if (data < 0)
		{
			scrollData.mAction = getString(R.string.lock_time);
			scrollData.mTime = getString(R.string.lock_unsynchronous);
		}
		else
		{
			scrollData.mAction = Timer.getTime(data, "yyyy");
			scrollData.mTime = Timer.getTime(data, "MM" + getString(R.string.rf_ds_month) + "dd");
		}
		scrollData.mPointColor = Color.WHITE;
		return scrollData;
	}

	private CurveScrollData buildHisItem(RfCommHistoryItem data)
	{
		CurveScrollData scrollData = new CurveScrollData();

		// Types other than 1 and 2 leave action and colour unset; only the time is filled in.
		switch (data.type)
		{
			// 报警
			case 1: {
				if (data.value == 0)
				{
					scrollData.mAction = getString(R.string.rf_soundlight_his_alarm_off);
					scrollData.mPointColor = Color.parseColor("#FFFF00");
				}
				else
				{
					scrollData.mAction = getString(R.string.rf_soundlight_his_alarm_on);
					scrollData.mPointColor = Color.parseColor("#FE0770");
				}
			}
				break;
			// 灯光
			case 2: {
				if (data.value == 0)
				{
					scrollData.mAction = getString(R.string.rf_soundlight_his_light_off);
					scrollData.mPointColor = Color.parseColor("#28EDFF");
				}
				else
				{
					scrollData.mAction = getString(R.string.rf_soundlight_his_light_on);
					scrollData.mPointColor = Color.parseColor("#FF70C7");
				}
			}
				break;
		}

		scrollData.mTime = Timer.getTime(data.timestamp, "HH:mm");

		return scrollData;
	}

	/**
	 * Backing list for adapter; only refreshHistory rebuilds it.
	 */
	private ArrayList<CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();

	private CurveScrollDataAdapter adapter = new CurveScrollDataAdapter()
	{

		@Override
		public int getCount()
		{
			return curvList.size();
		}

		@Override
		public CurveScrollData getItemData(int index)
		{
			return curvList.get(index);
		}
	};

	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle");
		}
	}

	/**
	 * Looks up the handle and, if it is a Slave whose RF private data is RfYlLightInfo, caches
	 * that data. The result is true whenever mRfYlLightInfo is set, including a value cached by an
	 * earlier call when this lookup finds nothing.
	 */
	protected boolean refreshDevInfo()
	{
		Obj obj = null;
		obj = UserManager.getObjByHandle(handle, isPhoneUser);

		if (obj != null && obj.dev_info != null)
		{
			devInfo = obj.dev_info;

			if (obj instanceof Slave)
			{
				Slave slave = (Slave) obj;
				if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null
						&& (slave.rfdev.dev_priv_data instanceof RfYlLightInfo))
					mRfYlLightInfo = (RfYlLightInfo) slave.rfdev.dev_priv_data;
			}

		}
		if (mRfYlLightInfo != null)
		{
			return true;
		}
		return false;
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();

		mCircleBgView = (CircleBgView) subFindViewById(R.id.rf_soundlight_ctrl_center_bg);
		tvCenterDesp = (TextView) subFindViewById(R.id.rf_soundlight_ctrl_center_desp);
		ivCenter = (ImageView) subFindViewById(R.id.rf_soundlight_ctrl_center_img);
		ivModelSound = (ImageView) subFindViewById(R.id.rf_soundlight_ctrl_model_sound_img);
		tvModelSoundDesp = (TextView) subFindViewById(R.id.rf_soundlight_ctrl_model_sound_desp);
		ivModelLight = (ImageView) subFindViewById(R.id.rf_soundlight_ctrl_model_light_img);
		tvModelLightDesp = (TextView) subFindViewById(R.id.rf_soundlight_ctrl_model_light_desp);

		mCurveScroll = (CurveScroll) findViewById(R.id.rf_soundlight_ctrl_his);
		mCurveScroll.setCurveScrollAdapter(adapter);

		setOnClickListner(ivCenter, ivModelSound, ivModelLight);
	}

	/**
	 * The handle parameter shadows the field: history events query this.handle, while status
	 * events pass the callback's own handle to checkStatus.
	 */
	@Override
	protected void CallbackHandler(int event, int handle, int intpara)
	{
		super.CallbackHandler(event, handle, intpara);
		switch (event)
		{
			// SAE_RF_DEV_COMM_HISTORY_SUMMARY
			case 1285: {
				boolean l = HistoryRecordAgent.getInstance().startQueryHistory(this.handle);
				Log.Activity.d("DEBUG event = SAE_RF_DEV_COMM_HISTORY_SUMMARY : " + l);
			}
				break;
			// SAE_RF_DEV_COMM_HISTORY_ITEM
			case 1286: {
				Log.Activity.d("DEBUG event = SAE_RF_DEV_COMM_HISTORY_ITEM");
				boolean isUpdate = HistoryRecordAgent.getInstance().obtainHisFromSDK(this.handle);
				if (isUpdate)
				{
					refreshHistory();
				}
			}
				break;

			case 1:
			case 2:
			case 3:
			case 11: {
				refreshDevInfo();
				checkStatus(event, handle, devInfo);
				break;
			}

			case 4: {
				cmdHandler.doCmdRefresh();
				checkStatus(event, handle, devInfo);
				break;
			}
			case 1298: {
				AlertToast.showAlert(SoundLightControlActivity.this, getString(R.string.common_fail));
				cmdHandler.doCmdRefresh();
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void checkStatus(int event, int handle, DevInfo devInfo)
	{
		super.checkStatus(event, handle, devInfo);
		doErrorStatus();
	}

	/**
	 * Silences the siren whenever the offline view is showing; called after each status check and
	 * after each siren play.
	 */
	private void doErrorStatus()
	{
		if (view_dev_offline.getVisibility() == View.VISIBLE)
		{
			stopAlarmSound();
		}
	}

	/**
	 * 开始警笛音
	 */
	private void startAlarmSound()
	{
		// Schedules only when the loop is not already running, so repeated refreshUI calls in
		// alarm state do not restart the two-second wait.
		if (!isStartAlarmSound)
		{
			soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
			soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
			isStartAlarmSound = true;
		}

	}

	/**
	 * 关闭警笛音
	 */
	private void stopAlarmSound()
	{
		soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
		isStartAlarmSound = false;
	}

	/*
	 * 点击
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		// center
		if (id == R.id.rf_soundlight_ctrl_center_img)
		{
			onclickCenterImg();
		}
		else if (id == R.id.rf_soundlight_ctrl_model_sound_img)
		{
			onclickModelSound();
			CommSoundHelper.getInstance().playSound(1);
		}
		else if (id == R.id.rf_soundlight_ctrl_model_light_img)
		{
			onclickModelLight();
			CommSoundHelper.getInstance().playSound(1);
		}
	}

	private void onclickCenterImg()
	{
		// In sound mode the centre toggles the alarm. It sends field 2 with the opposite of the
		// cached state, then flips the cached flag so the UI updates before the device reports
		// back. In light mode it opens LampTab instead, and other modes ignore the click.
		if (1 == mRfYlLightInfo.mode)
		{
			if (mRfYlLightInfo.is_alarm)
			{
				cmdHandler.onHappened(2, (byte) 0);
			}
			else
			{
				cmdHandler.onHappened(2, (byte) 1);
			}

			mRfYlLightInfo.is_alarm = !mRfYlLightInfo.is_alarm;
			refreshUI();
		}
		else if (mRfYlLightInfo.mode == 0)
		{
			UIHelper.showPage(this, LampTab.class, Extras);
		}
	}

	private void onclickModelSound()
	{
		// Field 1 selects the mode: 1 for sound and 0 for light, the same mode values that
		// refreshCenterStat switches on.
		cmdHandler.onHappened(1, (byte) 1);
		mRfYlLightInfo.mode = 1;
		refreshUI();
	}

	private void onclickModelLight()
	{
		cmdHandler.onHappened(1, (byte) 0);
		mRfYlLightInfo.mode = 0;
		refreshUI();
	}

	/**
	 * =========================refresh UI
	 * =================================================
	 */

	private void refreshUI()
	{
		if (mRfYlLightInfo != null)
		{
			Log.Activity.d("DEBUG " + mRfYlLightInfo.toString());
			refreshCenterStat();
			refreshBtn();
		}
	}

	private void refreshCenterStat()
	{
		// Mode 1 with the alarm on is the only state that starts the siren loop. Every other
		// branch stops it, and unknown modes are drawn as sound mode without an alarm.
		switch (mRfYlLightInfo.mode)
		{
			case 1: {
				ivCenter.setImageResource(R.drawable.img_rf_soundlight_ctrl_model_sound);
				if (mRfYlLightInfo.is_alarm)
				{
					startAlarmSound();

					mCircleBgView.setStatus(1);
					tvCenterDesp.setText(getString(R.string.rf_soundlight_ctrl_sound_alarm));
				}
				else
				{
					stopAlarmSound();

					mCircleBgView.setStatus(0);
					tvCenterDesp.setText(getString(R.string.rf_soundlight_ctrl_sound));
				}

			}
				break;
			case 0: {
				// 灯
				stopAlarmSound();
				mCircleBgView.setStatus(2);
				ivCenter.setImageResource(R.drawable.img_rf_soundlight_ctrl_model_light);
				tvCenterDesp.setText(getString(R.string.rf_soundlight_ctrl_light));
			}
				break;

			default: {
				// sound
				stopAlarmSound();
				mCircleBgView.setStatus(0);
				ivCenter.setImageResource(R.drawable.img_rf_soundlight_ctrl_model_sound);
				tvCenterDesp.setText(getString(R.string.rf_soundlight_ctrl_sound));
			}
				break;
		}
	}

	private void refreshBtn()
	{
		// The selected mode's button is not clickable and fully opaque; the other one is clickable
		// at 255*60/100 = 153 alpha. Modes other than 0 and 1 leave both buttons as they were.
		if (1 == mRfYlLightInfo.mode)
		{
			// 选中声音
			ivModelSound.setClickable(false);
			ivModelSound.setAlpha(255);
			tvModelSoundDesp.setTextColor(selectColor);

			ivModelLight.setClickable(true);
			ivModelLight.setAlpha(255 * 60 / 100);
			tvModelLightDesp.setTextColor(normalColor);
		}
		else if (mRfYlLightInfo.mode == 0)
		{
			// 选中灯光
			ivModelSound.setClickable(true);
			ivModelSound.setAlpha(255 * 60 / 100);
			tvModelSoundDesp.setTextColor(normalColor);

			ivModelLight.setClickable(false);
			ivModelLight.setAlpha(255);
			tvModelLightDesp.setTextColor(selectColor);
		}
	}

	/**
	 * Both callbacks send the same command, and each casts the value from Object to Byte, so
	 * onHappened must receive a boxed byte, as every call here passes. Refresh repaints only when
	 * refreshDevInfo finds light info.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler()
	{
		@Override
		public void doFirst(int field, Object value)
		{
			doSendCmd((byte) field, (Byte) value);
		}

		@Override
		public void doLast(int field, Object value)
		{
			doSendCmd((byte) field, (Byte) value);
		}

		@Override
		public void doRefresh()
		{
			if (refreshDevInfo())
			{
				refreshUI();
			}
		}

	};

	/**
	 * With no group handles, only the page's device is controlled and a non-zero result is shown
	 * as an error. In a group, each member gets the command and the results are not checked.
	 * Either way, the history agent is told about the control using this page's handle.
	 */
	private void doSendCmd(byte field, byte value)
	{
		if (MyUtils.isArrayEmpty(mGroupHandles))
		{
			int flag = RfYlLightInfo.ClRfYlLightLampCtrl(handle, field, value);
			if (0 != (flag))
			{
				CLib.showRSErro(getApplicationContext(), flag);
			}
		}
		else
		{
			for (int handleItem : mGroupHandles)
			{
				RfYlLightInfo.ClRfYlLightLampCtrl(handleItem, field, value);
				Log.Activity.d("DEBUG handleItem = " + handleItem);
			}
		}

		HistoryRecordAgent.getInstance().doControlCmd(handle);
	}

}
