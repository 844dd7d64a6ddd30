/*
 * Runs the control page for one RF two-in-one sensor: arming and disarming, the door state, the
 * battery and a day-grouped history curve. initDevInfo resolves the device handle from the intent
 * into devInfo and infrMagnet, and refreshUI copies that data into the switch, the panel and the
 * battery view. Switch taps go through cmdHandler, which later calls doSendCmd to send the stored
 * protectState. Callback events re-read the device, rebuild the history list or show a temporary
 * alarm state. protectState, infrMagnet and curvList are shared by all of these paths.
 */
package com.galmevo.rf.InfraredMagnetic2in1;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.InductionS6Info;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SlashBatteryView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.rf.magnetic.CurveScroll;
import com.galmevo.rf.magnetic.MagneticTabActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 红外磁力二合一
 */
public class InfrMagnetControlActivity extends BaseActivity {
	private SoundUtls soundUtls;

	private Bundle Extras;
	private int devType;

	private DevInfo devInfo = null;
	private InductionS6Info infrMagnet = null;

	private InfrMagnetPanel dPanel;
	private AnimSwitchView dSwitchView;// 布防和撤防view
	private boolean protectState = true;// 布防状态

	/**
	 * Milliseconds in one day: 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private long oneDayM = 24 * 60 * 60 * 1000;
	private int maxDecNum = 356;

	private TextView tvPower;
	private SlashBatteryView imgvPowerSlash;

	private int handle;

	/**
	 * 历史记录列表
	 */
	private List<RfCommHistoryItem> mHistoryList = new ArrayList<RfCommHistoryItem>();

	/**
	 * Shared by every call to getFormatTime, which reapplies its pattern each time, so a pattern
	 * set by one caller never carries over to the next.
	 */
	private final static SimpleDateFormat sDateFormat = new SimpleDateFormat("", Locale.getDefault());
	public InfrMagnetHistoryHelper mInfrMagnetHistoryHelper; // 历史记录获取帮助类

	private int lastTime = 0;
	/**
	 * Overwritten both by initDevInfo and by changeTobodyStateOnce, so it holds whichever object
	 * was looked up last.
	 */
	private Obj obj;
	/**
	 * doFirst and doLast both send the current protectState, so whichever one fires sends the
	 * latest switch position. doRefresh redraws only when the device data could be resolved.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler(){
		@Override
		public void doFirst(int what, Object para) {
			doSendCmd();
		}
		@Override
		public void doLast(int what, Object para) {
			doSendCmd();
		}
		@Override
		public void doRefresh() {
			if(true == initDevInfo()){
				refreshUI();
			}
		} 
	};

	private CurveScroll dCurveScroll;
	/**
	 * Backing list for the curve adapter. Date titles and history rows are mixed in display order,
	 * and the list is rebuilt by refreshNewHistory.
	 */
	private ArrayList<CurveScroll.CurveScrollData> curvList = new ArrayList<CurveScroll.CurveScrollData>();
	private CurveScroll.CurveScrollDataAdapter adapter = new CurveScroll.CurveScrollDataAdapter() {

		@Override
		public int getCount() {
			return curvList.size();
		}

		@Override
		public CurveScroll.CurveScrollData getItemData(int i) {
			return curvList.get(i);
		}

	};

	/**
	 * 刷新曲线图标题数据
	 * @param timeStamp
	 * @return
	 */
	private CurveScroll.CurveScrollData buildTimeTitle(long timeStamp) {
		CurveScroll.CurveScrollData scrollData = new CurveScroll.CurveScrollData();
		// A negative timestamp marks an unsynchronised time, so fixed strings are shown instead of
		// a date.
		if (timeStamp < 0) {
			scrollData.mAction = getString(R.string.lock_time);
			scrollData.mTime = getString(R.string.lock_unsynchronous);
		} else {
			// The year becomes the action line and month-day the time line; the localized month
			// word sits between the two fields.
			scrollData.mAction = getFormatTime("yyyy", timeStamp);
			scrollData.mTime =
					getFormatTime("MM" + getString(R.string.rf_ds_month) + "dd", timeStamp);
		}
		scrollData.mPointColor = Color.WHITE;
		return scrollData;
	}


	private String getFormatTime(String format, long timeStamp) {
		String formatTime ="";
		// Negative timestamps yield an empty string instead of a formatted pre-1970 date.
		if (timeStamp < 0) {
			return formatTime;
		}
		sDateFormat.applyPattern(format);
		formatTime = sDateFormat.format(new Date(timeStamp));

		return formatTime;
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		imgvPowerSlash = (SlashBatteryView) findViewById(R.id.imgv_door_power_slash);
		tvPower = (TextView) findViewById(R.id.tv_door_power);

		dCurveScroll = (CurveScroll) findViewById(R.id.gatelock_his);
		dPanel = (InfrMagnetPanel) findViewById(R.id.infrmagnet_panel);
		dSwitchView = (AnimSwitchView) findViewById(R.id.gatelock_switch);
		dSwitchView.setmWidth(280);
		dSwitchView.setmLeftIc(getResources().getDrawable(R.drawable.rf_ds_unprotected));
		dSwitchView.setmRightIc(getResources().getDrawable(R.drawable.rf_ds_protected));

		// 撤防和布防描述
		dSwitchView.setmCenterDesc(getString(R.string.rf_infrmagnet_switch_proteced)
				, getString(R.string.rf_infrmagnet_switch_unproteced));
		// A user toggle only records the wanted state and queues it; the command itself is sent
		// later by cmdHandler.
		dSwitchView.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {

			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView view, boolean isProtect) {
				setDSProtect(isProtect);
			}
		});

		// 添加数据集
		dCurveScroll.setCurveScrollAdapter(adapter);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getExtraData();

		// The device must resolve before the layout is set; otherwise the user is told the device
		// is offline.
		if (! initDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}

		setContentView(R.layout.activity_infrmggnet_control);

		if (TextUtils.isEmpty(mGroupTitle)) {
			setTitleVisibility(false);
		} else {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}

		// 实例化历史记录帮助类
		mInfrMagnetHistoryHelper = new InfrMagnetHistoryHelper(getApplicationContext(), mHandle);
		// Periodic refresh every 10 s, with commands delayed 600 ms so rapid toggles collapse into
		// one send.
		cmdHandler.setRefreshDelayMs(10000);
		cmdHandler.setCmdDelayMs(600);

		initSound();
	}

	/*
	 *布防设置
	 */
	private void setDSProtect(boolean isProtect){
		soundUtls.playSound(1);
		protectState = isProtect;
		// 100 is only an event tag for cmdHandler; the boolean travels as the payload.
		cmdHandler.onHappened(100, isProtect);
	}

	/**
	 * 控制设备，发送命令
	 * @param isDefence
     */
	private void sendMagnetCmd(boolean isDefence){
		if(infrMagnet!=null){
			// The local model is updated before the device confirms, so the UI reflects the new
			// state at once; a later refresh overwrites it.
			protectState = isDefence;
			infrMagnet.is_defence = isDefence;  // 手动给数据
			int inDefence = isDefence ? 1 : 0;// 1 布防，0 撤防

			setProtectSate();
			// With no group handles the command goes to this device only; otherwise each group
			// handle receives the same command.
			if(MyUtils.isArrayEmpty(mGroupHandles)){
				CLib.ClRFDevComCtrl(handle, (byte)0, (byte)0, (byte)1,
						(byte)inDefence);
			}else{
				int[] groupHandles = this.mGroupHandles;
				for(int groupHandle : groupHandles){//通过组操作
					CLib.ClRFDevComCtrl(groupHandle, (byte)0, (byte)0, (byte)1, (byte)inDefence);
				}
			}

			HistoryRecordAgent.getInstance().doControlCmd(handle);
		}
	}

	private void doSendCmd(){
		sendMagnetCmd(protectState);
		// refreshUI reads is_defence back into protectState, so it must hold the sent value first
		// or the switch would jump back.
		infrMagnet.is_defence = protectState;
		refreshUI();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(true == initDevInfo()){
			// Resets the agent's query flag so the newest history can be queried again on every
			// resume.
			HistoryRecordAgent.getInstance().setQueryNewestState(handle, false); // 重置状态，使得可以多次查询
			if (HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, false)) {
				refreshNewHistory();
			}

			cmdHandler.doRefreshNow();
			// Event 0 is passed here so the online status is checked once on resume.
			checkStatus(0, handle, devInfo);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Gives up cmdHandler's pending work when the page stops; onResume starts it again with
		// doRefreshNow.
		cmdHandler.releaseAll();
	};

	/**
	 * 根据底层返回的数据，通过设置对应的状态值，来刷新界面的显示的UI
	 */
	private void refreshUI(){
		if (infrMagnet != null) {
			// Device data wins over any local toggle, so the switch always shows what the device
			// last reported.
			protectState = infrMagnet.is_defence; // 布防状态

			dSwitchView.setSwitchEnable(true);
			dSwitchView.immeSwitch(protectState);

			// The gate state is set first so that setProtectSate reads an up-to-date outer-closed
			// flag.
			setGateState();
			setProtectSate();

			if(imgvPowerSlash != null){
				// The slash battery view is shown only when setMacbeeV2Power reports true for this
				// battery value.
				boolean power = imgvPowerSlash.setMacbeeV2Power(infrMagnet.battery);
				if(power){
					imgvPowerSlash.setVisibility(View.VISIBLE);
				}else{
					imgvPowerSlash.setVisibility(View.INVISIBLE);
				}
			}

            // 更新历史
            refreshNewHistory();
		}
	}

	/**
	 * 设置撤防、布防状态值
     */
	private void setProtectSate(){
		StringBuilder sb = new StringBuilder();
		if (protectState){
			sb.append(getString(R.string.is_guard_open));
		}else {
			sb.append(getString(R.string.is_guard_close));
		}

		// The first argument is false only when protectState is true while the device still
		// reports disarmed. The second argument is true while the door is open.
		dPanel.set2in1PanelShowStatus(!protectState || infrMagnet.is_defence,
				!dPanel.isOuterClosed());
		// 撤/布防状态
		dPanel.setStatusStr(sb.toString());
		dPanel.setInnerClosed(protectState);
		dPanel.refreshView();
	}

	/**
	 * 门磁开关状态设置
     */
	private void setGateState() {
		StringBuilder sb = new StringBuilder();

		if (infrMagnet.is_door_open) {
			sb.append(getString(R.string.rf_infrmagnet_door_open));
		} else {
			sb.append(getString(R.string.rf_infrmagnet_door_close));
		}

		// The outer ring shows the door; it counts as closed when is_door_open is false.
		dPanel.setOuterClosed(!infrMagnet.is_door_open);
		dPanel.set2in1PanelShowStatus(dPanel.isInnerClosed(),
				infrMagnet.is_door_open);

		dPanel.setActionStr(sb.toString());
		dPanel.refreshView();
	}

	/**
	 * 	新历史数据刷新
     */
	private void refreshNewHistory(){
		// Rebuilt from scratch each time from the agent's full history for this handle.
		mHistoryList.clear();
		mHistoryList.addAll(HistoryRecordAgent.getInstance().getAllHistories(handle));

		curvList.clear();
		long timeStamp = 0;
		// "#" never equals a yyyy-MM-dd string, so the first valid item always starts a date
		// title.
		String lastTimeStr = "#";
		for (RfCommHistoryItem rfCommHistoryItem : mHistoryList) {

			// 过滤无效的历史数据
			if (!mInfrMagnetHistoryHelper.isValidHisInfo(rfCommHistoryItem)){
				continue;
			}
			// 1000L forces long arithmetic, so a seconds value like 1,700,000,000 becomes
			// 1,700,000,000,000 ms without int overflow.
			timeStamp = rfCommHistoryItem.timestamp * 1000L; // 转换为毫秒数

			// 跨天加时间标题
			String newTimeStr = getFormatTime("yyyy-MM-dd", timeStamp);
			// A title row is inserted whenever the day changes. For example, three items on one
			// day followed by one item on the next day give title, three rows, title, one row.
			if (lastTimeStr.equals(newTimeStr) == false) {
				curvList.add(buildTimeTitle(timeStamp));
				lastTimeStr = newTimeStr;
			}

			CurveScroll.CurveScrollData scrollData = new CurveScroll.CurveScrollData();
			scrollData.mAction = mInfrMagnetHistoryHelper.getHistoryItemDesc(rfCommHistoryItem);
			scrollData.mTime = getFormatTime("HH:mm", timeStamp);
			scrollData.mPointColor = mInfrMagnetHistoryHelper.getHistoryItemTitleBgColor(rfCommHistoryItem);
			curvList.add(scrollData);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * 	处理底层事件回调
	 * @param event	事件值
	 * @param handle	事件中的句柄
	 * @param err		错误码
	 */
	@Override
	public void CallbackHandler(int event, int handle, int err) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d"
				, event, handle, err));

		// Here the handle parameter is the event's object handle and shadows the field; the
		// device's own handle is always read as this.handle.
		super.CallbackHandler(event, handle, err);
		switch (event) {
			case 1:
			case 2:
			case 3:
			case 11:
			{
				// Any of these events re-reads the device before the online status is re-checked.
				initDevInfo();

				//更新在线信息
				checkStatus(event, handle, devInfo);
			}
				break;
			case 4:
				// A refresh follows the event, then the history is rebuilt only when the agent
				// reports its helper ready for this handle.
				cmdHandler.doCmdRefresh();
				if( HistoryRecordAgent.getInstance().checkInitHistoryHelper(this.handle, MagneticTabActivity.sSupportListener) ){
					this.refreshNewHistory();
				}
				break;
			case 1284: // 设备报警事件
				// Alarm events for other devices are ignored.
				if(handle == this.handle){
					changeTobodyStateOnce(handle);
				}
				break;
			case 1294:

				// 曲线图内容刷新
				Log.Activity.d("DEBUG SAE_RF_DEV_HISCURVE_SUMMARY type摘要变化, err_no = " + err);

				if( mInfrMagnetHistoryHelper != null){
					mInfrMagnetHistoryHelper.initHistoryRecordAgent(mHandle);
					// err is passed on as data to the history query, not treated as an error.
					mInfrMagnetHistoryHelper.queryAllNewestHistoryItem(err, true);
				}
				break;
			case 1298: // 控制失败
				AlertToast.showAlert(this, getString(R.string.common_fail));
				// After a failed control the page refreshes so the switch returns to the device's
				// real state.
				cmdHandler.doCmdRefresh();
				break;
			case 2409:
				Log.Activity.d("DEBUG TM_DATA_QUERY_SUCCESS 数据查询成功, err_no = " + err);

				// 更新历史记录帮助类中的数据
				if( mInfrMagnetHistoryHelper != null){
					// The helper pulls the queried records first, so refreshNewHistory sees them.
					mInfrMagnetHistoryHelper.obtainHisFromSDK();

					refreshNewHistory();
				}
				break;

		}
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			this.handle = Extras.getInt("handle");
			this.devType = Extras.getInt("devType");
		}
	}

	/**
	 * 初始化设备信息
	 * 初始化 devInfo, infrMagnet 变量
	 * @return infrMagnet 为null时返回false
     */
	private boolean initDevInfo(){
		// infrMagnet is only assigned here and never cleared, so once set it keeps its last value
		// even if a later lookup finds no private data.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if(null != obj && null != obj.dev_info){
			devInfo = obj.dev_info;
			if(obj instanceof Slave){
				Slave slave = (Slave) obj;
				if(slave!=null && slave.rfdev!=null && slave.rfdev.dev_priv_data!=null){
					infrMagnet = (InductionS6Info)slave.rfdev.dev_priv_data;
				}
			}
		}
		return infrMagnet != null;
	}

	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}


    /**
	 * 收到报警事件后临时更新面板显示，稍后刷新为真实状态
         */
	private void changeTobodyStateOnce(int callbackhandle ) {
		if (dPanel != null) {
			// The event handle is resolved again here, overwriting the shared obj field.
			obj = UserManager.getObjByHandle(callbackhandle, isPhoneUser);
			// 事件必须来自于当前设备自身,才进行后续处理
			if (callbackhandle == handle && obj != null) {
				if(obj instanceof Slave){
					Slave slave = (Slave) obj;
					if(slave!=null && slave.rfdev!=null){
						RfCommAlarmInfo info = slave.rfdev.cai;
						Log.Activity.d("RfCommAlarmInfo  info.type = "+ info.type+",alarm info.time = "+info.record_time);

						// Only this alarm type with value 1 switches the panel to the
						// body-detection text; other alarms leave the panel unchanged.
						if (info.type == 14) {
							if(info.value == 1){
								dPanel.setStatusStr(getString(R.string.rf_infrmagnet_ctrl_body));

								// The inner ring is pointed at index 0 to show the alarm state,
								// while the inner-closed flag stays tied to protectState.
								dPanel.set2in1PanelInnerIndex(0);

								dPanel.setInnerClosed(protectState);
								dPanel.refreshView();

								// 延迟刷新为真实状态
								Handler handler = new Handler();
								// After 2 s a refresh reloads the device, so refreshUI replaces
								// the temporary alarm text with the real state.
								handler.postDelayed(new Runnable() {
									public void run() {
										cmdHandler.doRefreshNow();
									}
								}, 2000); // 2秒后
							}
						}
					}
				}
			}else {
				Log.Activity.d("RfCommAlarmInfo slave_handle is not right  ");
			}
		}
	}


}
