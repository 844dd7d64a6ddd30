/*
 * Shows the live state of one RF detector slave, found by the handle in the launch intent, and
 * lets the user pause, resume or clear its alarm. refreshDevInfo reloads the slave into obj, dev,
 * commStat and alarm_time, and most other methods read those shared fields; refreshUI then redraws
 * the circle view, battery, history curve and alarm button from them. SDK callbacks and
 * cmdHandler's refresh trigger reloads, while button presses pass through cmdHandler to
 * sendCommCmd, which sends pause or clear commands through CLib. The alarm sound repeats on a
 * handler while an alarm shows, and a timer counts a pause down. History comes either from
 * HistoryRecordAgent or from the detector's own array merged with records cached per serial
 * number.
 */
package com.galmevo.rf.sc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.view.custom.circleflowview.CircleFlowView;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SensorControlActivity extends BaseActivity {

	/**
	 * Command ids given to cmdHandler.onHappened and handed back to sendCommCmd; the check button
	 * sends KEY_STOP only for the D_T_HMQJ type and KEY_PAUSE for every other type.
	 */
	private static final int KEY_PAUSE = 1;
	private static final int KEY_STOP = 2;
	/**
	 * Milliseconds in one day (24 * 60 * 60 * 1000), used to move the day window back in
	 * refreshHistory; maxDecNum caps that at 365 steps per record.
	 */
	private long oneDayM = 86400000;
	private int maxDecNum = 365;
	/**
	 * SHOW_TIME is how long the demo alarm stays on screen in ms; refreshSpace is cmdHandler's
	 * refresh delay in ms for devices without V2 history.
	 */
	private int SHOW_TIME = 2 * 1000;
	private int refreshSpace = 10 * 1000;
	private int querySpace = 5;
	private TextView tvAlarmTime, tvAlarmTitle, tvAlarmMsg, tvPower, tvCenter;
	private ImageButton ibCheck;
	private SlashBatteryView imgvPower;
	private int handle;
	private int mDevType;
	private Obj obj;
	private DevInfo dev;
	private long sn;
	private CommDetectorStat commStat;
	private CommHistoryUtils commHistoryUtils;
	/**
	 * Merged history for the older path; refreshHistory rebuilds it on each redraw, and onStop
	 * saves at most its first 200 entries.
	 */
	private List<CommHistoryUtils.CommHistory> totalHis = new ArrayList<CommHistoryUtils.CommHistory>(100);
	private List<CommHistoryUtils.CommHistory> localHis;
	/**
	 * Timestamp in seconds of the first record after sorting in refreshHistory; read from the
	 * cache in onResume, sent to ClRFDevQueryHistory and saved again in onStop.
	 */
	private int lastTime = 0;
	/**
	 * Both flags are set from the device in refreshDevInfo and choose between the
	 * HistoryRecordAgent path and the CommHistoryUtils cache path.
	 */
	private boolean isSupportNewHistory = false;
	private boolean isSupportV2History = false;
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();
	private CurveScroll dCurveScroll;
	private ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	/**
	 * CurveScroll reads its rows straight from curvList, so every rebuild of curvList must end
	 * with adapter.notifyDataSetChanged().
	 */
	private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {
		public int getCount() {
			return curvList.size();
		}

		public CurveScroll.CurveScrollData getItemData(int index) {
			return curvList.get(index);
		}
	};

	private CircleFlowView mCircleFlowView;

	private Bitmap mBitmap;
	private Resources mResources;
	/**
	 * Shared formatter whose pattern getFormatTime replaces on each call, so each caller passes
	 * the pattern it needs rather than relying on the last one set.
	 */
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
	private SimpleDateFormat simpleDateFormat, simpleDateFormatYear, simpleDateFormatDay;
	/**
	 * Upper end (23:59:59) of the day window in refreshHistory; it is reset to null before each
	 * rebuild so initCalendar builds it again from the current day.
	 */
	private Calendar loCalendar;
	private Handler postHandler = new Handler();
	/**
	 * True for SHOW_TIME ms after a tap on the circle, during which refreshCircleUI shows the
	 * alarm look even though the device is not alarming.
	 */
	private boolean isDemoStatus = false;
	/**
	 * Seconds left in the alarm pause; TimeRefreshHandler decrements it, and stopCountDown sets it
	 * to 0, which refreshStopButton reads as no pause.
	 */
	private int remainTime = 0;
	private String sensorName = "";
	private CommDetectorAlarmTime alarm_time;


	private boolean showTitle;
	private int mSelIndex;

	// 声音播放标志
	private boolean isStartAlarmSound;
	/**
	 * Set first in onDestroy so that a sound runnable still queued neither plays nor posts itself
	 * again.
	 */
	private boolean mIsDestroy = false;
	/**
	 * Gap in ms between repeats of the alarm sound, which is scheduled on soundPlayHandler.
	 */
	private final int SOUND_PLAY_SPACE = 2000;
	private final Handler soundPlayHandler = new Handler();
	/**
	 * Built in onCreate with TimeRefreshHandler, whose messages drive the pause countdown.
	 */
	private TimeTriggerUtils timeTriggerUtils;

	/**
	 * 按键命令处理
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {
		// Both doFirst and doLast forward the command id to sendCommCmd; doRefresh redraws only
		// when refreshDevInfo finds detector status, because refreshUI reads commStat without a
		// null check.
		@Override
		public void doFirst(int protect_type, Object args) {
			sendCommCmd(protect_type, args);
		}

		@Override
		public void doLast(int protect_type, Object args) {
			sendCommCmd(protect_type, args);
		}

		@Override
		public void doRefresh() {
			if (refreshDevInfo()) {
				refreshUI();
			}
		}
	};

	/**
	 * Plays the alarm sound, schedules itself again after SOUND_PLAY_SPACE ms, then calls
	 * dealErrorStatus, so the loop ends once the offline view is visible, the flag is cleared, or
	 * the activity is destroyed.
	 */
	private Runnable mSoundPlayRunnable = new Runnable() {
		@Override
		public void run() {
			if (isStartAlarmSound && !mIsDestroy) {
				CommSoundHelper.getInstance().playSound(12);
				soundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
				dealErrorStatus();
			}
		}
	};

	/**
	 * The first sound plays SOUND_PLAY_SPACE ms after the start, not at once; calls made while the
	 * sound is already running do nothing.
	 */
	private void startAlarmSound() {
		if (!isStartAlarmSound) {
			isStartAlarmSound = true;
			// 防止重复添加延时
			soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
			soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
		}
	}

	/**
	 * Clearing the flag alone would end the loop at its next run, but removing the callback also
	 * prevents that one more sound.
	 */
	private void stopAlarmSound() {
		isStartAlarmSound = false;
		soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
	}

	/**
	 * Once the inherited offline view is visible, both the pause countdown and the alarm sound are
	 * stopped, whatever the last status said.
	 */
	private void dealErrorStatus() {
		if (view_dev_offline != null && view_dev_offline.getVisibility() == View.VISIBLE) {
			stopCountDown();
			stopAlarmSound();
		}
	}

	/**
	 * 构建时间标题
	 * @Description 构建曲线的日历标题
	 * @param date 需要构建的时间日历
	 * @return 时间标题
	 */
	private CurveScroll.CurveScrollData buildTimeTitle(Date date) {
		CurveScroll.CurveScrollData scrollData = new CurveScroll.CurveScrollData();

		// The title row holds the year in mAction and month/day in mTime; these formatters exist
		// only after initResources has run in onCreate.
		scrollData.mAction = simpleDateFormatYear.format(date);
		scrollData.mTime = simpleDateFormatDay.format(date);

		// 设置点颜色
		scrollData.mPointColor = Color.WHITE;
		return scrollData;
	}

	/**
	 * time is in milliseconds; a negative value gives the unsynchronised-time labels instead of a
	 * date.
	 */
	private CurveScroll.CurveScrollData buildTimeTitle(long time) {
		CurveScroll.CurveScrollData scrollData = new CurveScroll.CurveScrollData();

		if (time < 0) {
			scrollData.mAction = getString(R.string.lock_time);
			scrollData.mTime = getString(R.string.lock_unsynchronous);
		} else {
			scrollData.mAction = getFormatTime("yyyy", time);
			scrollData.mTime = getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", time);
		}

		// 设置点颜色
		scrollData.mPointColor = Color.WHITE;
		return scrollData;
	}

	/**
	 * Returns "" for a negative timestamp; otherwise formats tamp, in milliseconds, after setting
	 * the shared formatter's pattern.
	 */
	private String getFormatTime(String format, long tamp) {
		if (tamp < 0) {
			return "";
		}
		sDateFormat.applyPattern(format);
		return sDateFormat.format(new Date(tamp));
	}

	/**
	 * With no extras the fields keep their defaults: handle 0, device type 0 and a hidden title.
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			mDevType = bundle.getInt("devType", 0);
			showTitle = bundle.getBoolean("isShowTitle");
		}
	}

	/**
	 * Reacts only to events that MyUtils.isMyCareHandle accepts for this slave. Status events
	 * request a refresh through cmdHandler and recheck status; one event starts a history query in
	 * HistoryRecordAgent, and two others redraw the history only when the agent reports it took
	 * records from the SDK.
	 */
	@Override
	protected void CallbackHandler(int msgid, int handle, int ret) {
		super.CallbackHandler(msgid, handle, ret);

		// 处理数据回调
		if (MyUtils.isMyCareHandle(handle, obj, isSupportV2History)) {
			switch (msgid) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				cmdHandler.doCmdRefresh();
				checkStatus(msgid, handle, dev);
				dealErrorStatus();
				break;
			case 1285:

				//支持最新的历史记录规则
				HistoryRecordAgent.getInstance().startQueryHistory(this.handle);
				break;
				
			case 1286:
			case 1291:
				if (HistoryRecordAgent.getInstance().obtainHisFromSDK(this.handle)) {
					refreshNewHistory();	
				}
				break;	
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		timeTriggerUtils = new TimeTriggerUtils(TimeRefreshHandler);

		// refreshDevInfo also sets the two history flags read just below, so it must run first;
		// without detector status the activity finishes before any layout is set.
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			SensorControlActivity.this.finish();
		} else {
			// The local cache helper is made only for devices that support neither history scheme,
			// which is the only path that uses it in onResume and onStop.
			if (!isSupportNewHistory && !isSupportV2History) {
				commHistoryUtils = new CommHistoryUtils(this);
			}

			// V2 devices refresh with no delay; the others wait refreshSpace ms (10 s).
			if (isSupportV2History) {
				cmdHandler.setRefreshDelayMs(0);
			} else {
				cmdHandler.setRefreshDelayMs(refreshSpace);
			}
			setContentView(R.layout.activity_sensor_ctrl_page);
			setTitleVisibility(showTitle);
			// initFlowView draws into mCircleFlowView, which initSubView looks up, so the layout
			// must be set before it.
			initFlowView();
			initResources();
		}
	}

	/**
	 * Chooses the centre icon, flow type and display name from mDevType, following the inline
	 * sensor comments; for any other type mBitmap stays null and flow type 0 is used. The CO and
	 * SOS names get a leading space when the inherited language is "en".
	 */
	private void initFlowView() {
		int flowType = 0;

		if (14 == mDevType || 64 == mDevType) {
			// CO sensor
			mBitmap = readBitMap(getApplicationContext(), R.drawable.co_icon);
			sensorName = "CO";
			if (language.equals("en")) {
				sensorName = " CO";
			}
		} else if (15 == mDevType) {
			// Smoke sensor
			mBitmap = readBitMap(getApplicationContext(), R.drawable.smoke_ic);
			flowType = 1;
			sensorName = getString(R.string.slave_rf_gas_smoke);
		} else if (11 == mDevType) {
			// Gas sensor
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_gas_center_gas);
			flowType = 2;
			sensorName = getString(R.string.slave_rf_gas_desp);
		} else if (21 == mDevType) {
			// SOS sensor
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_sos_ic);
			flowType = 3;
			sensorName = "SOS";
			if (language.equals("en")) {
				sensorName = " SOS";
			}
		}
		mCircleFlowView.initFlowView(mBitmap, flowType);
	}

	/**
	 * Formatters for the older history path: hour:minute for each record and year and month/day
	 * for date titles, with the month separator taken from a string resource.
	 */
	private void initResources() {
		mResources = getResources();
		simpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		simpleDateFormatYear = new SimpleDateFormat("yyyy", Locale.getDefault());
		simpleDateFormatDay = new SimpleDateFormat("MM" + getString(R.string.rf_ds_month) + "dd", Locale.getDefault());
	}

	@Override
	protected void onPause() {
		// Stopping the countdown also sets remainTime to 0, so the next refreshUI recomputes it
		// from alarm_time.
		super.onPause();
		stopAlarmSound();
		stopCountDown();
	}

	@Override
	protected void onResume() {
		// On the older path this loads the cache for this serial number, then asks the device for
		// records after lastTime and queries the gateway work state; on the newer paths it tells
		// HistoryRecordAgent the page is shown. Status is then checked and an immediate refresh
		// forced.
		super.onResume();
		if(refreshDevInfo()) {
			
			//不支持V2的历史记录规则
			if ((!isSupportV2History) && (!isSupportNewHistory)) {
				if (obj != null) {
					localHis = commHistoryUtils.getHistoryJsonData(sn);
					lastTime = commHistoryUtils.getHistoryLastTime(sn);
					Log.Activity.d("read history data size = " + localHis.size() + " ,lastTime = " + lastTime);
					int stat = CLib.ClRFDevQueryHistory(handle, lastTime);
					CLib.ClRFGWDevWorkQuery(dev.handle, new int[] { obj.handle });
					Log.Activity.d("query history ret=" + stat);
				}
			} else {
				//支持V2的历史记录规则
				HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false);
			}
			checkStatus(0, handle, dev);
			dealErrorStatus();
			cmdHandler.doRefreshNow();
		}
	}

	@Override
	protected void onDestroy() {
		// mIsDestroy is set before anything is released so that a queued sound runnable stops;
		// postHandler is cleared so a pending demo end does not run.
		mIsDestroy = true;
		CommSoundHelper.getInstance().release();
		postHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if (mCircleFlowView != null) {
			mCircleFlowView.recly();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// On the older path the merged list is written with lastTime under the serial number, and
		// onResume reads both back.
		cmdHandler.releaseAll();
		//不支持V2的历史记录规则
		if (!isSupportNewHistory) {
			if (commHistoryUtils != null && !totalHis.isEmpty()) {
				// With 250 merged records only indexes 0 to 199 are saved.
				if (totalHis.size() >= 200) {
					commHistoryUtils.saveHistoryToJSON(sn, totalHis.subList(0, 200));
				} else {
					commHistoryUtils.saveHistoryToJSON(sn, totalHis);
				}
				commHistoryUtils.saveLastTimeToJSON(sn, lastTime);
				Log.Activity.e("save datalist.size = " + totalHis.size() + " ,lastTime = " + lastTime);
			}
		}
		stopAlarmSound();
		stopCountDown();
	}

	/**
	 * 以RGB_565格式读取资源图片
	 */
	private Bitmap readBitMap(Context context, int resId) {
		// RGB_565 stores 2 bytes per pixel instead of 4; the stream is closed in finally even when
		// decoding throws.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			MyUtils.closeIO(is);
		}
	}

	private void initCalendar() {
		// Built at 23:59:59 of the current day when loCalendar is null; refreshHistory clears it
		// first, so every refresh starts its day window from the current day.
		if (null == loCalendar) {
			loCalendar = Calendar.getInstance();
			loCalendar.set(Calendar.HOUR_OF_DAY, 23);
			loCalendar.set(Calendar.MINUTE, 59);
			loCalendar.set(Calendar.SECOND, 59);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		int id = view.getId();
		if (id == R.id.btn_check) {
			if (!PermissionManager.checkPermission(603)) {
				return;
			}

			// 播放click声音
			CommSoundHelper.getInstance().playSound(7);
			if(mDevType == RFDevStatu.D_T_HMQJ) {
				cmdHandler.onHappened(KEY_STOP, null);
			} else {
				cmdHandler.onHappened(KEY_PAUSE, null);
			}

		} else if (id == R.id.circleflowview) {
			onClickDemo();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mCircleFlowView = (CircleFlowView) findViewById(R.id.circleflowview);
		imgvPower = (SlashBatteryView) findViewById(R.id.imgv_ws_power);
		tvPower = (TextView) findViewById(R.id.tv_ws_power);
		dCurveScroll = (CurveScroll) findViewById(R.id.cs_ws_his);
		tvAlarmTime = (TextView) findViewById(R.id.txtv_ws_alarm_time);
		tvCenter = (TextView) findViewById(R.id.txtv_center);
		tvAlarmTitle = (TextView) findViewById(R.id.txtv_ws_alarm_title);
		tvAlarmMsg = (TextView) findViewById(R.id.txtv_ws_alarm_msg);
		ibCheck = (ImageButton) findViewById(R.id.btn_check);
		setSubViewOnClickListener(ibCheck);
		setSubViewOnClickListener(mCircleFlowView);
		// set data adapter
		dCurveScroll.setCurveScrollAdapter(adapter);
		
		if(mDevType == RFDevStatu.D_T_HMQJ) {
			ibCheck.setImageResource(R.drawable.rf_sos_btn_cancel);
		}
	}

	/**
	 * 刷新设备状态
	 */
	private boolean refreshDevInfo() {
		// Returns true only when commStat is set. When the slave is found but its private data is
		// not a CommDetector, commStat and alarm_time keep the values from the previous call.
		obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (null != obj && null != obj.dev_info) {
			sn = obj.sn;
			dev = obj.dev_info;
			if (((Slave) obj).rfdev != null && ((Slave) obj).rfdev.dev_priv_data != null
					&& ((Slave) obj).rfdev.dev_priv_data instanceof CommDetector) {
				commStat = ((CommDetector) ((Slave) obj).rfdev.dev_priv_data).stat;
				alarm_time = ((CommDetector) ((Slave) obj).rfdev.dev_priv_data).alarm_time;

				isSupportNewHistory = commStat.is_support_new_history;
				isSupportV2History = ((Slave) obj).rfdev.is_support_macbee_v20;
			}
		} else {
			commStat = null;
			alarm_time = null;
		}
		return commStat != null;
	}

	private void refreshUI() {
		// Callers must have checked that commStat is non-null. For D_T_HMQJ the button and sound
		// follow is_alarm alone; for other types an active pause silences the sound and shows the
		// countdown, and otherwise the sound follows is_alarm.
		refreshCircleUI();
		refreshPowerStatus(commStat.abc_battery);
		// 历史记录统一显示
		if (isSupportNewHistory || isSupportV2History) {
			refreshNewHistory();
		} else {
			refreshHistory();
		}
		if(mDevType == RFDevStatu.D_T_HMQJ) {
			if (commStat.is_alarm) {
				startAlarmSound();
				ibCheck.setVisibility(View.VISIBLE);
			} else {
				stopAlarmSound();
				ibCheck.setVisibility(View.INVISIBLE);
			}
		} else {
			if (commStat.is_pause_alarm) {
				// time[0] is compared with the current epoch seconds: with time[0] = 1000300 and
				// now = 1000000, remainTime becomes 300 and the text shows 05:00.
				if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
					int curTimer = (int) (System.currentTimeMillis() / 1000L);
					int remainTmp = alarm_time.time[0] - curTimer;
					if (remainTmp > 0) {
						remainTime = remainTmp;
						tvAlarmTime.setVisibility(View.VISIBLE);
						startCountDown();
					}
				}
				stopAlarmSound();
			} else {
				tvAlarmTime.setVisibility(View.GONE);
				stopCountDown();
				if (commStat.is_alarm) {
					startAlarmSound();
				} else {
					stopAlarmSound();
				}
			}

			refreshStopButton();
		}
	}

	/**
	 * Hides the button when no pause is counting down and no alarm is active; otherwise it shows
	 * the start image while paused and the pause image when not, except for D_T_HMQJ.
	 */
	private void refreshStopButton() {
		if (commStat != null) {
			if (remainTime <= 0 && !commStat.is_alarm) {
				ibCheck.setVisibility(View.GONE);
			} else {
				ibCheck.setVisibility(View.VISIBLE);
				if(mDevType != RFDevStatu.D_T_HMQJ) {
					if (commStat.is_pause_alarm) {
						ibCheck.setImageResource(R.drawable.btn_start);
					} else {
						ibCheck.setImageResource(R.drawable.btn_pause);
					}
				}
			}
		}
	}

	/**
	 * Only KEY_PAUSE and KEY_STOP lead to an action; other ids are ignored.
	 */
	private void sendCommCmd(int cmdId, Object args) {
		switch (cmdId) {
			case KEY_PAUSE: {
				onClickAlarmPause();
				break;
			}
			case KEY_STOP: {
				onClickAlarmStop();
				break;
			}
		}
	}

	/**
	 * While paused, a zero-length pause is sent to resume, and on success the countdown and its
	 * text are cleared and the sound restarts if the detector is still alarming; when not paused,
	 * the duration picker opens.
	 */
	private void onClickAlarmPause() {
		if (commStat != null) {
			if (commStat.is_pause_alarm) {
				if (sendPauseCmd(0)) {
					AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_recovery));
					stopCountDown();
					refreshCountDownTxt(0);
					refreshStopButton();
					// 恢复布防后，如果当前处于布防状态时，立即启动声音
					if (commStat.is_alarm) {
						startAlarmSound();
					}
				}
			} else {
				showPauseTimeDialog();

			}
		}
	}

	private void onClickAlarmStop() {
		if (commStat != null) {
			if (sendStopCmd()){
				stopAlarmSound();
				refreshStopButton();
				refreshCircleUI();
			}
		}
	}

	/**
	 * time is in seconds; on success it becomes remainTime and the detector counts as paused only
	 * when time > 0, so 0 resumes. On failure the SDK error is shown and no state changes.
	 */
	private boolean sendPauseCmd(int time) {
		if (commStat != null) {
			int stat = CLib.ClRfSetAlarmTime(handle, (byte) 1, time);
			if (stat == 0) {
				remainTime = time;
				commStat.is_pause_alarm = time > 0;
			} else {
				Log.Activity.e("send cmd failed, ret = " + stat);
				CLib.showRSErro(getApplicationContext(), stat);
			}
			return stat == 0;
		}
		return false;
	}

	/**
	 * On success the local status is marked not alarming, so the UI changes before the next status
	 * report arrives.
	 */
	private boolean sendStopCmd() {
		if (commStat != null) {
			int stat = CLib.ClRfSetAlarmClc(handle);
			if (stat == 0) {
				commStat.is_alarm = false;
			} else {
				Log.Activity.e("send cmd failed, ret = " + stat);
				CLib.showRSErro(getApplicationContext(), stat);
			}
			return stat == 0;
		}
		return false;
	}

	/**
	 * The wheel lists 5, 10, 15, 30, 45 and 60 minutes; index 2 (15 minutes) is preselected to
	 * match the 15 in the starting description, and onSure uses it when the user never scrolls.
	 */
	private void showPauseTimeDialog() {
		ArrayList<String> timeList = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			timeList.add(5 * i + "");
		}
		for (int i = 2; i <= 4; i++) {
			timeList.add(15 * i + "");
		}
		mSelIndex = 2;
		CustomWheelViewHelper.CustomWheelItem item = CustomWheelViewHelper.buildWheelItem()
				.wheelDesc(15 + getString(R.string.slave_rf_pause_desp)).addDataSource(timeList)
				.label(getString(R.string.timeformat_min)).currentValue(mSelIndex);
		List<CustomWheelViewHelper.CustomWheelItem> itemlist = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		itemlist.add(item);

		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

			@Override
			public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach wheelDialogAttach, int wheel_id,
					String newValue, int newIndex) {
				mSelIndex = newIndex;
				int time = 0;
				// Maps the wheel index to minutes: indexes 0 to 2 give (i + 1) * 5, that is 5, 10,
				// 15; indexes 3 to 5 give (i - 1) * 15, that is 30, 45, 60.
				if (mSelIndex < 3) {
					time = (mSelIndex + 1) * 5;
				} else if (mSelIndex < 6) {
					time = (mSelIndex - 1) * 15;
				}
				wheelDialogAttach.wheel1Desp.setText(time + SensorControlActivity.this.getString(R.string.slave_rf_pause_desp));
			}

			@Override
			public void onSure(String... selectStr) {
				int time = 0;
				if (mSelIndex < 3) {
					time = (mSelIndex + 1) * 5;
				} else if (mSelIndex < 6) {
					time = (mSelIndex - 1) * 15;
				}
				// Minutes are sent as seconds: 45 minutes gives 2700, and the text starts at 2699
				// seconds, shown as 44:59.
				if (sendPauseCmd(time * 60)) {
					startCountDown();
					stopAlarmSound();
					refreshStopButton();
					refreshCountDownTxt(remainTime - 1);
				}
			}
		};

		CustomWheelViewHelper.showCustomWheelDialog(this,
				getString(R.string.slave_rf_pause), itemlist, listener);
	}

	/**
	 * The timer is reset and started only when idle, so repeated calls from refreshUI do not
	 * restart a running countdown.
	 */
	private void startCountDown() {
		if (!this.timeTriggerUtils.isRunning()) {
			this.timeTriggerUtils.reset();
			this.timeTriggerUtils.startSecondTimer();
		}
	}

	private void stopCountDown() {
		this.remainTime = 0;
		this.timeTriggerUtils.stop();
	}

	private void refreshCountDownTxt(int time) {
		// Seconds are shown as MM:SS with zero padding; 125 gives 02:05, and zero or less hides
		// the text.
		if (time <= 0) {
			tvAlarmTime.setVisibility(View.INVISIBLE);
		} else {
			int min = time / 60;
			int sec = time % 60;
			StringBuffer buffer = new StringBuffer();
			if (min < 10) {
				buffer.append("0");
			}
			buffer.append(min).append(":");
			if (sec < 10) {
				buffer.append("0");
			}
			buffer.append(sec);
			tvAlarmTime.setVisibility(View.VISIBLE);
			tvAlarmTime.setText(buffer.toString());
		}
	}

	private Handler TimeRefreshHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Each tick decrements remainTime; at 0, or at 3600 or more, the timer stops and the
			// text hides, so only remaining times under one hour are shown.
			if (remainTime > 0) {
				remainTime--;
			}

			int time = remainTime;
			if (time <= 0 || time >= 3600) {
				time = 0;
				stopCountDown();
			}
			refreshCountDownTxt(time);
			return true;
		}
	});

	/**
	 * The battery text is always hidden; the icon is hidden for device type 11 and otherwise shown
	 * only when setMacbeeV2Power accepts the value.
	 */
	private void refreshPowerStatus(int battery) {
		tvPower.setVisibility(View.INVISIBLE);
		// 燃气传感器不显示电量
		if (11 == mDevType) {
			imgvPower.setVisibility(View.INVISIBLE);
		} else {
			if (imgvPower.setMacbeeV2Power(battery)) {
				imgvPower.setVisibility(View.VISIBLE);
			} else {
				imgvPower.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void refreshHistory() {
		// Collects valid device records, sorts them, takes the first one's timestamp as lastTime,
		// merges them with the cache through combineHistoryList, and rebuilds curvList from
		// totalHis.
		CommDetectorHistory[] hisArr = getHistories();
		ArrayList<CommHistoryUtils.CommHistory> tempList = new ArrayList<CommHistoryUtils.CommHistory>();
		if (hisArr != null) {
			for (CommDetectorHistory item : hisArr) {
				if (item.is_valid) {
					CommHistoryUtils.CommHistory history = new CommHistoryUtils.CommHistory(item);
					tempList.add(history);
				}
			}
		}
		if (tempList.size() > 0) {
			// Collections.sort is stable, so records that compare equal keep the reversed device
			// order.
			Collections.reverse(tempList);
			Collections.sort(tempList);
			lastTime = tempList.get(0).time_stamp;
		}
		totalHis.clear();
		SensorHistoryActivity.combineHistoryList(localHis, tempList);
		totalHis.addAll(tempList);
		
		loCalendar = null;
		initCalendar();
		Date comDate = loCalendar.getTime();
		
		// The day window is (comDate - 1 day, comDate]: from 23:59:59 today back to, but not
		// including, 23:59:59 yesterday.
		long lo = comDate.getTime() - oneDayM;
		Date lastDate = new Date(lo);
		Date historyData = new Date();
		curvList.clear();
		int i;
		// comDate and lastDate carry over from record to record and only move back, so each record
		// is searched from the window where the previous one was found.
		for (i = 0; i < totalHis.size(); i++) {
			CommHistoryUtils.CommHistory ch = totalHis.get(i);
			if (ch != null && SensorTab.isValidHisInfo(ch)) {
				boolean isTitle = false;
				if(i ==0){
					isTitle=true;
				}
				
				historyData.setTime(ch.time_stamp * 1000L);
				// 按天向前回退，直到记录落在当天区间内
				
				int max = 0;
				boolean isOverFlow = true;
				for (max = 0; max < maxDecNum; max++) {
					// compareTo < 1 means at or before comDate; > 0 means strictly after lastDate.
					if ((historyData.compareTo(comDate) < 1) && (historyData.compareTo(lastDate) > 0)) {
						if (isTitle) {
							curvList.add(buildTimeTitle(historyData));
						}
						break;
					}

					// Only the first record is dropped when it is later than today's window; i is
					// stepped back so the next record takes index 0 and is treated as first.
					if (i == 0 && historyData.compareTo(comDate) > 0) {
						// 晚于今天的记录直接移除，不做处理
						totalHis.remove(i);
						i--;
						isOverFlow = false;
						break;
					}

					comDate.setTime(comDate.getTime() - oneDayM);
					lastDate.setTime(lastDate.getTime() - oneDayM);
					// Moving the window to an earlier day marks a new day, so the record that
					// lands there gets a date title.
					isTitle = true;
				}
				// When no window in maxDecNum days holds a record, the whole build stops there; a
				// record 400 days older than the current window ends the curve at that point.
				if (max == maxDecNum) {
					break;
				}
				
				if (isOverFlow) {
					// build data
					CurveScroll.CurveScrollData scrollData = new CurveScroll.CurveScrollData();
					scrollData.mAction = getHistoryAction(ch);
					scrollData.mTime = simpleDateFormat.format(historyData);

					// 设置点颜色
					scrollData.mPointColor = getHistoryColor(ch);
					curvList.add(scrollData);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	private CommDetectorHistory[] getHistories() {
		if (obj != null && obj.dev_info != null && ((Slave) obj).rfdev != null
				&& ((Slave) obj).rfdev.dev_priv_data != null
				&& ((Slave) obj).rfdev.dev_priv_data instanceof CommDetector) {
			return ((CommDetector) ((Slave) obj).rfdev.dev_priv_data).his;
		}
		return null;
	}

	/**
	 * Maps info_type and value to a colour; any pair not listed, such as info_type 2 with value 5,
	 * falls back to the alarm colour.
	 */
	private int getHistoryColor(CommHistoryUtils.CommHistory ch) {
        if (ch.info_type == 0) {
            if (ch.value == 0) {
                return mResources.getColor(R.color.rf_alarm_realarm);
            } else if (ch.value == 1) {
                return mResources.getColor(R.color.rf_alarm_alarm);
            }
        } else if (ch.info_type == 1) {
            if (ch.value == 0) {
                return mResources.getColor(R.color.rf_alarm_rebattery);
            } else if (ch.value == 1) {
                return mResources.getColor(R.color.rf_alarm_battery_low);
            }
        } else if (ch.info_type == 2) {
            if (ch.value == 0) {
                return mResources.getColor(R.color.rf_alarm_restart);
            } else if (ch.value == 1) {
                return mResources.getColor(R.color.rf_alarm_pause);
            }
        }
        return mResources.getColor(R.color.rf_alarm_alarm);
	}

	private String getHistoryAction(CommHistoryUtils.CommHistory ch) {
        // Uses the same info_type and value pairs as getHistoryColor, but returns label strings,
        // with the alarm label as the fallback.
        if (ch.info_type == 0) {
            if (ch.value == 0) {
                return getString(R.string.slave_rf_alarminfo_realarm);
            } else if (ch.value == 1) {
                return getString(R.string.slave_rf_alarminfo_alarm);
            }
        } else if (ch.info_type == 1) {
            if (ch.value == 0) {
                return getString(R.string.slave_rf_alarminfo_rebattery);
            } else if (ch.value == 1) {
                return getString(R.string.slave_rf_alarminfo_battery_low);
            }
        } else if (ch.info_type == 2) {
            if (ch.value == 0) {
                return getString(R.string.slave_rf_alarminfo_restart);
            } else if (ch.value == 1) {
                return getString(R.string.slave_rf_alarminfo_pause);
            }
        }
		return getString(R.string.slave_rf_alarminfo_alarm);
		
	}
	
	private void refreshCircleUI() {
		// isOuterWheel ends equal to isAlarm in every branch; the demo forces both to true. For
		// D_T_HMQJ the title and message are cleared and the state is shown in the centre text
		// instead.
		if (commStat != null) {
			boolean isAlarm = commStat.is_alarm;
			boolean isOuterWheel = commStat.is_alarm;
			String titleDesp = "";
			String msgDesp = "";
			if (isDemoStatus) {
				titleDesp = getString(R.string.slave_rf_alarminfo_alarm);
				msgDesp = getString(R.string.slave_rf_senser_desp_noti) + sensorName;
				isAlarm = true;
				isOuterWheel = true;
			} else if (commStat.is_alarm) {
				titleDesp = getString(R.string.slave_rf_alarminfo_alarm);
				msgDesp = getString(R.string.slave_rf_senser_desp_noti) + sensorName;
			} else {
				isOuterWheel = false;
				titleDesp = getString(R.string.is_guard_open);
				msgDesp = getString(R.string.slave_rf_senser_desp_noti_no) + sensorName;
			}
			if(mDevType == RFDevStatu.D_T_HMQJ) {
				titleDesp = "";
				msgDesp = "";

				if(commStat.is_alarm || isDemoStatus) {
					tvCenter.setText("SOS");
				} else {
					tvCenter.setText(getString(R.string.slave_rf_alarminfo_realarm));
				}
			}
			tvAlarmTitle.setText(titleDesp);
			tvAlarmMsg.setText(msgDesp);

			// 报警状态改变
			if (isAlarm != mCircleFlowView.getStatus()) {
				mCircleFlowView.setStatus(isAlarm);
				mCircleFlowView.setFlowStatus(isOuterWheel);
			}
		}
	}

	private void onClickDemo() {
		// A demo starts only when none is running and the device is not alarming; the sound plays
		// at the start and again after SHOW_TIME ms, when the normal view returns.
		if (commStat != null && !isDemoStatus && !commStat.is_alarm) {
			isDemoStatus = true;
			AlertToast.showShortAlertCenter(this, getString(R.string.slave_rf_demo_desp));
			refreshCircleUI();
			// 增加声音提示
			CommSoundHelper.getInstance().playSound(12);
			postHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 增加声音提示
					CommSoundHelper.getInstance().playSound(12);
					isDemoStatus = false;
					SensorControlActivity.this.refreshCircleUI();
				}
			}, SHOW_TIME);
		}
	}
	
    /**
	 * 刷新新规则的历史记录
	 */
	private void refreshNewHistory() {
		// Records are used in the agent's order, and a date title is added whenever the yyyy-MM-dd
		// day differs from the previous valid record; the starting "#" can never match, so the
		// first record always gets one.
		mHistoryList.clear();	
		mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));
		curvList.clear();
		
		Date historyData = new Date();
		String lastDate = "#";
		for (RfCommHistoryItem ch : mHistoryList) {
			if (ch != null && SensorTab.isValidHisInfo(ch)) {
				historyData.setTime(ch.timestamp * 1000L);
				// 取得日期
				String formatTime = getFormatTime("yyyy-MM-dd", historyData.getTime());
				if (!lastDate.equals(formatTime)) {
					curvList.add(buildTimeTitle(historyData.getTime()));
					lastDate = formatTime;
				}
				// build data
				CurveScroll.CurveScrollData scrollData = new CurveScroll.CurveScrollData();
				scrollData.mAction = getHistoryAction(ch);
				scrollData.mTime = getFormatTime("HH:mm", historyData.getTime());

				// 设置点颜色
				scrollData.mPointColor = getHistoryColor(ch);
				curvList.add(scrollData);
			}
		}
        adapter.notifyDataSetChanged();		
	}

	/**
	 * For agent records, types 0, 3 and 1 select the same colours that info_type 0, 1 and 2 select
	 * for cached records; other pairs fall back to the alarm colour.
	 */
	private int getHistoryColor(RfCommHistoryItem ch) {
		if (ch.type == 0) {
			if (ch.value == 0) {
				return mResources.getColor(R.color.rf_alarm_realarm);
			} else if (ch.value == 1) {
				return mResources.getColor(R.color.rf_alarm_alarm);
			}
		} else if (ch.type == 3) {
			if (ch.value == 0) {
				return mResources.getColor(R.color.rf_alarm_rebattery);
			} else if (ch.value == 1) {
				return mResources.getColor(R.color.rf_alarm_battery_low);
			}
		} else if (ch.type == 1) {
			if (ch.value == 0) {
				return mResources.getColor(R.color.rf_alarm_restart);
			} else if (ch.value == 1) {
				return mResources.getColor(R.color.rf_alarm_pause);
			}
		}
		return mResources.getColor(R.color.rf_alarm_alarm);
	}

	/**
	 * Label mapping for agent records, using the same type order and fallback as the colour
	 * mapping above.
	 */
	private String getHistoryAction(RfCommHistoryItem ch) {
		if (ch.type == 0) {
			if (ch.value == 0) {
				return getString(R.string.slave_rf_alarminfo_realarm);
			} else if (ch.value == 1) {
				return getString(R.string.slave_rf_alarminfo_alarm);
			}
		} else if (ch.type == 3) {
			if (ch.value == 0) {
				return getString(R.string.slave_rf_alarminfo_rebattery);
			} else if (ch.value == 1) {
				return getString(R.string.slave_rf_alarminfo_battery_low);
			}
		} else if (ch.type == 1) {
			if (ch.value == 0) {
				return getString(R.string.slave_rf_alarminfo_restart);
			} else if (ch.value == 1) {
				return getString(R.string.slave_rf_alarminfo_pause);
			}
		}
		return getString(R.string.slave_rf_alarminfo_alarm);
	}	
}
