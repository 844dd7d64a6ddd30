/*
 * Shows the live state and event history of one multi-detector device and lets the user mute its
 * alarm. onCreate reads the slave handle from the intent and caches the device's MultiDetector3In1
 * data; the activity closes at once if that lookup fails. SDK callbacks and onResume go through
 * mCommCmdHandler, whose doRefresh re-reads the device and then redraws the status circle and mute
 * button and starts or stops a repeating alarm sound. The mute button sends CMD_ALARM_MUTE through
 * the same handler to doSendCmd. History comes from the shared helper in Jd3in1TabActivity and is
 * rebuilt into a day-grouped list for the CurveScroll view.
 */
package com.galmevo.rf.jiade.jd3in1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MultiDetector3In1;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.view.custom.circleflowview.CircleFlowView;

import java.util.ArrayList;
import java.util.List;

public class Jd3in1PanelActivity extends BaseActivity
{

	/**
	 * Slave handle from the intent extras; it stays 0 when no extras were passed, and every device
	 * lookup and command uses it.
	 */
	private int handle;

	private static final int CMD_ALARM_MUTE = 1;	// 消音命令
	private MultiDetector3In1 mMultiDetector3In1;

	private DevInfo dev;

	private CircleFlowView mCircleFlowView;
	private TextView mTvAlarmTitle;					// 圆内"报警|故障"
	private TextView mTvAlarmMsg1;					// 圆内"报警|故障"描述
	private TextView mTvAlarmMsg2;					// 圆内"报警|故障"描述
	private TextView mTvAlarmMsg3;					// 圆内"报警|故障"描述
	private ImageView mIvErrorFlag;					// 故障标志

	private ImageButton mIbPasueAlarm;              // 暂停报警

	private List<RfCommHistoryItem> mHistoryList = new ArrayList<>(); 	// 用于存储设备的报警及故障
	private CurveScroll mCurveScroll; 													// 曲线滚动控件
	private ArrayList<CurveScroll.CurveScrollData> mCurveList = new ArrayList<>(); 		// 用于曲线滚动的数据
	/**
	 * The adapter reads mCurveList directly, so that list must be fully rebuilt before
	 * notifyDataSetChanged is called.
	 */
	private CurveScroll.CurveScrollDataAdapter mCsdAdapter = new CurveScroll.CurveScrollDataAdapter()
	{

		@Override
		public int getCount()
		{
			return mCurveList.size();
		}

		@Override
		public CurveScroll.CurveScrollData getItemData(int _position)
		{
			return mCurveList.get(_position);
		}
	};

	/**
	 * Both the first and the last callback send the command, and doRefresh redraws only when
	 * refreshData found a MultiDetector3In1.
	 */
	private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {

		@Override
		public void doFirst(int _serial, Object _obj) {
			doSendCmd(_serial, _obj);
		}

		@Override
		public void doLast(int _serial, Object _obj) {
			doSendCmd(_serial, _obj);
		}

		@Override
		public void doRefresh() {
			if (refreshData())
				refreshUI();
		}
	};

	private boolean isStartAlarmSound;

	private SoundUtls mSoundUtls;

	private final int SOUND_PLAY_SPACE = 2000; 									// 每隔2秒播一次声音
	private final Handler soundPlayHandler = new Handler(); 					// 用于更新声音播放的频率
	/**
	 * While the flag is set, each run plays one sound and queues the next run SOUND_PLAY_SPACE ms
	 * later. The offline check comes after the re-post so that stopAlarmSound can remove that
	 * pending run.
	 */
	private Runnable mSoundPlayRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (isStartAlarmSound)
			{
				mSoundUtls.playSound(4);
				soundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
				doErrorStatus();
			}
		}
	};

	/**
	 * The device counts as offline when the base class's offline view is visible; stopping here
	 * ends the sound loop until refreshAlarmSound starts it again.
	 */
	private void doErrorStatus() // 设备离线时停止报警声
	{
		if (view_dev_offline.getVisibility() == View.VISIBLE)
		{
            Log.Activity.d("view_dev_offline.getVisibility() = " + view_dev_offline.getVisibility());
			stopAlarmSound();
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId())
		{
			case R.id.btn_check:
				// Mute is sent only when the alarm flag is set, so a press on a quiet device just
				// plays the click sound.
				if (PermissionManager.checkPermission(2801))
				{
					mSoundUtls.playSound(1);
					// 如果正在报警则执行消音
					if (mMultiDetector3In1 != null && mMultiDetector3In1.is_bibi)
					{
						mCommCmdHandler.onHappened(CMD_ALARM_MUTE, 0);
					}
				}
				break;
		}
	}

	@Override
	protected void CallbackHandler(int event_type, int error_type, int data)
	{
		super.CallbackHandler(event_type, error_type, data);
		// Events 1, 2, 3, 4 and 11 all refresh data and status, and the offline check then stops
		// the sound if the device went offline.
		switch (event_type)
		{
			case 1:
			case 2:
			case 3:
			case 4:
			case 11:
				mCommCmdHandler.doCmdRefresh();
				checkStatus(event_type, error_type, dev);
				doErrorStatus();
				break;
			case 1285: // SAE_RF_DEV_COMM_HISTORY_SUMMARY
				Log.Activity.d( "DEBUG SAE_RF_DEV_COMM_HISTORY_SUMMARY");
				// The shared helper is static and may not exist, so every use of it checks for
				// null first.
				if (Jd3in1TabActivity.sharedJd3in1HistoryHelper != null)
					Jd3in1TabActivity.sharedJd3in1HistoryHelper.startQueryHistory();
				break;
			case 1286: // SAE_RF_DEV_COMM_HISTORY_ITEM
				Log.Activity.d( "DEBUG SAE_RF_DEV_COMM_HISTORY_ITEM");
				if (Jd3in1TabActivity.sharedJd3in1HistoryHelper != null)
					Jd3in1TabActivity.sharedJd3in1HistoryHelper.obtainHisFromSDK();
				// The page's own history list is rebuilt after the helper has taken in the new
				// item.
				refreshHistory();
				break;
		}
	}

	private void getExtraData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			handle = b.getInt("handle");
		}
	}

	/**
	 * A found parent is cast to Slave. If its private data is not a MultiDetector3In1, the field
	 * keeps whatever was cached before. Only a missing parent or dev_info clears the field. The
	 * result is whether a detector object is available.
	 */
	private boolean refreshData() {
		Obj parent = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (parent != null && parent.dev_info != null) {
			dev = parent.dev_info;
			Slave rfslave = (Slave) parent;
			if (rfslave.rfdev != null && rfslave.rfdev.dev_priv_data != null && rfslave.rfdev.dev_priv_data instanceof MultiDetector3In1) {
				mMultiDetector3In1 = (MultiDetector3In1) rfslave.rfdev.dev_priv_data;
			}
		} else {
			mMultiDetector3In1 = null;
		}
		return mMultiDetector3In1 != null;
	}

	private void doSendCmd(int cmd, Object data) {
		switch (cmd) {
			case CMD_ALARM_MUTE:
				// is_bibi is cleared only when stopBibi reports success, so a failed mute leaves
				// the sound looping and the button shown.
				if (mMultiDetector3In1.stopBibi(handle)) {
					// 恢复静音标志位
					mMultiDetector3In1.is_bibi = false;
					// 停止报警声音
					stopAlarmSound();
					// 刷新静音按钮
					refreshPauseButton();
				}
				break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		mCircleFlowView = (CircleFlowView) subFindViewById(R.id.circleflowview);
		mIvErrorFlag = (ImageView) subFindViewById(R.id.imv_error_flag);
		mTvAlarmTitle = (TextView) subFindViewById(R.id.txtv_ws_alarm_title);
		mTvAlarmMsg1 = (TextView) subFindViewById(R.id.txtv_ws_alarm_msg);
		mTvAlarmMsg2 = (TextView) subFindViewById(R.id.txtv_ws_alarm_msg1);
		mTvAlarmMsg3 = (TextView) subFindViewById(R.id.txtv_ws_alarm_msg2);

		mIbPasueAlarm = (ImageButton) subFindViewById(R.id.btn_check);
		mIbPasueAlarm.setImageResource(R.drawable.btn_mute);
		// The colour filter tints the mute icon opaque white.
		mIbPasueAlarm.setColorFilter(0xffffffff);

		// 用于显示历史记录
		mCurveScroll = (CurveScroll) subFindViewById(R.id.cs_ws_his);
		mCurveScroll.setCurveScrollAdapter(mCsdAdapter);

		// 无电量，应隐藏电量图标
		subFindViewById(R.id.imgv_ws_power).setVisibility(View.INVISIBLE);
		subFindViewById(R.id.tv_ws_power).setVisibility(View.INVISIBLE);

		// 用于处理静音
		setOnClickListner(mIbPasueAlarm);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// When the device cannot be found, the activity finishes before the layout is set.
		// onDestroy therefore has to cope with views and sound utilities that were never created.
		if (!refreshData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			setContentView(R.layout.activity_sensor_ctrl_page);
			setTitleVisibility(false);

			// Delays for the command handler: 10000 ms for refreshes and 600 ms for commands.
			mCommCmdHandler.setRefreshDelayMs(10000);
			mCommCmdHandler.setCmdDelayMs(600);

			// 用于控制报警圆圈的颜色变化
			initFlowView();
			// 用于初始化声音播放
			initSoundUtils();
		}
	}

	private void initFlowView() {
		Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.rf_gas_center_gas);
		// The inner and outer colour arrays below each hold two rows. This matches the count of 2
		// passed here.
		mCircleFlowView.initFlowView(bg, 2);
		mCircleFlowView.setInnerColors(new int[][]{{0xfffe0970, 0xffff5667}, {0xffa957f6, 0xffdb31fa}});
		mCircleFlowView.setOuterColors(new int[][]{{0xfffffe01, 0xfff2fc43, 0xffe3fa88}, {0xffc3f89d, 0xffceea88, 0xfffdab2a}});
	}

	// 用于初始化声音播放
	private void initSoundUtils() {
		mSoundUtls = new SoundUtls();
		mSoundUtls.initAlarmSoundPool(this);
		mSoundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	@Override
	protected void onDestroy() {
		// Stopping the loop before release keeps a pending run from calling playSound on a
		// released pool.
		stopAlarmSound(); // 用于清除声音
		super.onDestroy();

		if (mCircleFlowView != null) {
			mCircleFlowView.recly();
		}

		// 用于清除声音
		if (mSoundUtls != null) {
			mSoundUtls.release();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume does not restart the sound directly. Its doRefresh reaches refreshAlarmSound,
		// which starts the sound again if the alarm flag is still set.
		stopAlarmSound(); // 用于控制界面退到后台时停止报警
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 用于进入页面开始记录历史记录
		if (Jd3in1TabActivity.sharedJd3in1HistoryHelper != null) {
			Jd3in1TabActivity.sharedJd3in1HistoryHelper.setLeaveHistoryPage(false);
		}

		// This calls the overridden doRefresh synchronously, so data and UI are current before the
		// history and status checks that follow.
		mCommCmdHandler.doRefresh();
		// 用于获取本地的历史记录
		refreshHistory();
		checkStatus(0, handle, dev);
		doErrorStatus();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mCommCmdHandler.releaseAll();
	}

	// 用于刷新设备的UI页面
	private void refreshUI() {
		refreshCircleUI();
		refreshPauseButton();
		refreshAlarmSound();
	}

	// 用于控制暂停按钮是否显示
	private void refreshPauseButton() {
		if (mMultiDetector3In1.is_bibi) {
			mIbPasueAlarm.setVisibility(View.VISIBLE);
		} else {
			mIbPasueAlarm.setVisibility(View.GONE);
		}
	}

	// 用于播放或者停止报警声
	private void refreshAlarmSound() {
		if (mMultiDetector3In1.is_bibi) {
			startAlarmSound();
		} else {
			stopAlarmSound();
		}
	}

	private void stopAlarmSound() {
		soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
		isStartAlarmSound = false;
	}

	private void startAlarmSound() {
		// The guard keeps repeated refreshes from resetting the 2-second timer. The first sound
		// plays SOUND_PLAY_SPACE ms after the start, not at once.
		if (!isStartAlarmSound) {
			soundPlayHandler.removeCallbacks(mSoundPlayRunnable);
			soundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
			isStartAlarmSound = true;
		}
	}

	// 用于刷新设备的报警信息
	private void refreshCircleUI() {
		// 报警或者故障时，显示报警故障背景
		boolean status = false;
		// status means alarm or fault, while flow means alarm without fault; the circle animates
		// only for a pure alarm.
		if (mMultiDetector3In1.isAlarm() || mMultiDetector3In1.isFault()) {
			status = true;
		}

		// 报警时显示流动图，故障时显示故障图标
		boolean flow = false;
		if (mMultiDetector3In1.isAlarm() && !mMultiDetector3In1.isFault()) {
			flow = true;
		}

		// 用于存储不同情况下的显示内容
		String alarmTitle = "";
		String alarmMsg1 = "";
		String alarmMsg2 = "";
		String alarmMsg3 = "";

		// 添加报警的不同情况，用于显示不同的报警
		if (mMultiDetector3In1.isAlarm()) {
			alarmTitle = getString(R.string.slave_rf_alarminfo_alarm);
			if (mMultiDetector3In1.detect_gas) {
				alarmMsg1 = getString(R.string.rf_jiade_3in1_panel_detect_gas);
			}
			if (mMultiDetector3In1.detect_smoke) {
				alarmMsg2 = getString(R.string.rf_jiade_3in1_panel_detect_smoke);
			}
			if (mMultiDetector3In1.detect_co) {
				alarmMsg3 = getString(R.string.rf_jiade_3in1_panel_detect_co);
			}
		}

		// 添加报警的故障情况，用于显示不同故障
		if (mMultiDetector3In1.isFault()) {
			alarmTitle = getString(R.string.rf_jiade_3in1_panel_detect_fault);
			mIvErrorFlag.setVisibility(View.VISIBLE);
			if (mMultiDetector3In1.gas_detector_fault) {
				alarmMsg1 = getString(R.string.rf_jiade_3in1_his_fault_on_gas);
			}
			if (mMultiDetector3In1.smoke_detector_fault) {
				alarmMsg2 = getString(R.string.rf_jiade_3in1_his_fault_on_smoke);
			}
			if (mMultiDetector3In1.co_detector_fault) {
				alarmMsg3 = getString(R.string.rf_jiade_3in1_his_fault_on_co);
			}
		} else {
			mIvErrorFlag.setVisibility(View.GONE);
		}

		// 故障和报警都恢复的时候去显示提示信息
		if (!mMultiDetector3In1.isAlarm() && !mMultiDetector3In1.isFault()) {
			alarmTitle = getString(R.string.guard_desp_safe);
			alarmMsg1 = getString(R.string.rf_jiade_3in1_panel_detect_none);
			alarmMsg2 = "";
			alarmMsg3 = "";
		}

		// 显示圆圈故障内容
		mTvAlarmTitle.setText(alarmTitle);
		if (!TextUtils.isEmpty(alarmMsg1)) {
			mTvAlarmMsg1.setText(alarmMsg1);
			mTvAlarmMsg1.setVisibility(View.VISIBLE);
		} else {
			mTvAlarmMsg1.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(alarmMsg2)) {
			mTvAlarmMsg2.setText(alarmMsg2);
			mTvAlarmMsg2.setVisibility(View.VISIBLE);
		} else {
			mTvAlarmMsg2.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(alarmMsg3)) {
			mTvAlarmMsg3.setText(alarmMsg3);
			mTvAlarmMsg3.setVisibility(View.VISIBLE);
		} else {
			mTvAlarmMsg3.setVisibility(View.GONE);
		}

		// 用于刷新圆圈背景
		if (status != mCircleFlowView.getStatus()) {
			mCircleFlowView.setStatus(status);
			mCircleFlowView.setFlowStatus(flow);
		}
		// 用于刷新圆圈流动
		if (flow != mCircleFlowView.getFlowStatus()) {
			mCircleFlowView.setFlowStatus(flow);
		}
	}

	// 用于显示设备的历史记录
	private void refreshHistory() {
		// 用于清理数据
		mHistoryList.clear();

		// 用于从本地获取最新的历史记录
		if (Jd3in1TabActivity.sharedJd3in1HistoryHelper != null) {
			List<RfCommHistoryItem> allItems = Jd3in1TabActivity.sharedJd3in1HistoryHelper.getAllHistories();
			// Items are filtered by the helper's own validity check here, and again by the local
			// type check below.
			for (RfCommHistoryItem item : allItems) {
				if (Jd3in1TabActivity.sharedJd3in1HistoryHelper.isValidHisInfo(item)) {
					mHistoryList.add(item);
				}
			}
		}

		mCurveList.clear(); // 用于清理曲线数据
		// The "#" sentinel can never equal a formatted date, so the first valid item always gets a
		// day header. Headers are inserted when the date changes between neighbouring items, so
		// unsorted input produces repeated headers for the same day.
		String title = "#";
		long timeMs;
		for (RfCommHistoryItem hisItem : mHistoryList) {
			if (isValidHisInfo(hisItem)) {
				// The timestamp is taken as seconds; multiplying by 1000L keeps the millisecond
				// value in long arithmetic.
				timeMs = hisItem.timestamp * 1000L;
				String time = Timer.getTime(timeMs, "yyyy-MM-dd");
				if (!title.equals(time)) {
					title = time;
					mCurveList.add(buildHisTitle(timeMs));
				}
				mCurveList.add(buildHisItem(hisItem));
			}
		}

		mCsdAdapter.notifyDataSetChanged();
	}

	// 类型1~3为报警记录，4~6为故障记录
	private boolean isValidHisInfo(RfCommHistoryItem his) {
		boolean valid = false;
		switch (his.type) {
			case 1:
				valid = true;
				break;
			case 2:
				valid = true;
				break;
			case 3:
				valid = true;
				break;
			case 4:
				valid = true;
				break;
			case 5:
				valid = true;
				break;
			case 6:
				valid = true;
				break;
		}
		return valid;
	}

	// 用于为设备状态和时间赋值
	private CurveScroll.CurveScrollData buildHisItem(RfCommHistoryItem item)
	{
		CurveScroll.CurveScrollData csdItem = new CurveScroll.CurveScrollData();

		// Types 4 to 6 share one fault label and colour. Types 1 to 3 each have their own alarm
		// label and point colour, and any other type leaves mAction and mPointColor unset.
		switch (item.type)
		{
			case 1:
				csdItem.mAction = getString(R.string.rf_jiade_3in1_his_alarm_on_gas);
				csdItem.mPointColor = 0xff28edff;
				break;
			case 2:
				csdItem.mAction = getString(R.string.rf_jiade_3in1_his_alarm_on_smoke);
				csdItem.mPointColor = 0xffffdb96;
				break;
			case 3:
				csdItem.mAction = getString(R.string.rf_jiade_3in1_his_alarm_on_co);
				csdItem.mPointColor = 0xff684fe9;
				break;
			case 4:
				csdItem.mAction = getString(R.string.rf_jiade_3in1_panel_detect_fault);
				csdItem.mPointColor = 0xffc83b24;
				break;
			case 5:
				csdItem.mAction = getString(R.string.rf_jiade_3in1_panel_detect_fault);
				csdItem.mPointColor = 0xffc83b24;
				break;
			case 6:
				csdItem.mAction = getString(R.string.rf_jiade_3in1_panel_detect_fault);
				csdItem.mPointColor = 0xffc83b24;
				break;
		}

		// The raw item timestamp is passed here, while refreshHistory multiplies it by 1000 before
		// formatting the date.
		csdItem.mTime = Timer.getTime(item.timestamp, "HH:mm");

		return csdItem;
	}

	// 用于为历史记录的时间赋值
	private CurveScroll.CurveScrollData buildHisTitle(long timeMs)
	{
		CurveScroll.CurveScrollData csdTitle = new CurveScroll.CurveScrollData();

		// A negative time gets placeholder strings instead of a date. refreshHistory passes
		// timestamp * 1000, so this branch is taken only for negative timestamps.
		if (timeMs < 0)
		{
			csdTitle.mAction = getString(R.string.lock_time);
			csdTitle.mTime = getString(R.string.lock_unsynchronous);
		}
		else
		{
			csdTitle.mAction = Timer.getTime(timeMs, "yyyy");
			// For a valid time, the year goes in mAction and the month, the localized month label
			// and the day go in mTime.
			csdTitle.mTime = Timer.getTime(timeMs, "MM" + getString(R.string.rf_ds_month) + "dd");
		}
		csdTitle.mPointColor = 0xffffffff;

		return csdTitle;

	}

}
