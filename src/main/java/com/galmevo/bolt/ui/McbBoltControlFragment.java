/*
 * Android screen for one bolt slave device. It resolves the device from a handle, shows door and
 * lock state on a magnet-lock view, shows battery level and a date-grouped history list, and sends
 * lock commands from a switch. initDatas must succeed before any UI refresh, since it sets
 * mBoltSlave, the lock controller and the history interfaces that the other methods use. Kit
 * events registered in onCompatResume drive the refreshes, and onCompatPause removes them.
 */
package com.galmevo.bolt.ui;

import android.graphics.Color;
import android.view.View;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.bolt.R;
import com.galmevo.bolt.dev.IMcbBoltCtrl;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.view.button.AnimSwitchView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.circleflowview.CircleMagnetLockView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbBoltControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler {
	/** 传入的从设备 */
	private McbBoltSlave 			mBoltSlave 		= null;
	/** 门栓操作接口 */
	private IMcbBoltCtrl			mMcbBoltCtrl	= null;

	private CircleMagnetLockView 	mCmvState 		= null;
	private SlashBatteryView 		mSbvBattery 	= null;
	private CurveScrollView 		mCsvHistory 	= null;
	private AnimSwitchView			mAsvSwitch		= null;

	/** 历史记录列表 */
	private List<CurveScrollData> 		mHisRecdList 	= new ArrayList<>();
	/**
	 * Always receives the same mHisRecdList object, which refreshHistory clears and refills on
	 * each call.
	 */
	private CommHisRecdCtrlAdapter 		mHisRecdAdapter	= new CommHisRecdCtrlAdapter();
	@Override
	protected void setContent() {
		setContentView(R.layout.bolt_fragment_control);
	}

	/**
	 * Only filled when mShowTitle is set, and only applied as the bar title when a branch id is
	 * present.
	 */
	private String 		mBranchTitle 	= null;

	@Override
	protected void initField() {
		if (mShowTitle) {
			mBranchTitle = mExtra.getString("bf.k.title");
		}
	}

	@Override
	protected void initView() {
		mCmvState = (CircleMagnetLockView) findViewById(R.id.cmv_bolt_state);
		mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_bolt_battery);
		mCsvHistory = (CurveScrollView) findViewById(R.id.csv_bolt_history);
		mAsvSwitch = (AnimSwitchView) findViewById(R.id.asv_magnet_switch);
		// The adapter is bound once here; later history changes reach the view only through
		// updateDatas.
		mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);

		mAsvSwitch.setmLeftIc(ThemeManager.getDrawable(R.drawable.bolt_switch_unprotected));
		mAsvSwitch.setmRightIc(ThemeManager.getDrawable(R.drawable.bolt_switch_protected));
		mAsvSwitch.setmCenterDesc(ThemeManager.getString(R.string.bolt_switch_protected),
				ThemeManager.getString(R.string.bolt_switch_unprotected));
		// The right side carries the protected icon, so moving to the right means a request to
		// close the lock.
		mAsvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
			@Override
			public void onSwitchStatusChangeListener(AnimSwitchView asv, boolean right) {
				sendLockCmd(right);
			}
		});
	}

	@Override
	protected boolean initDatas() {
		boolean result = false;
		// Looked up again on every call, so a device deleted since the last call makes this return
		// false.
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);

		// 设备是否被删除
		if (baseDev != null && baseDev instanceof McbBoltSlave) {
			mBoltSlave = (McbBoltSlave) baseDev;
			// The slave itself is the default lock controller; it is replaced only when the branch
			// device implements IMcbBoltCtrl.
			mMcbBoltCtrl = mBoltSlave;
			mHisRecdUI = mBoltSlave.getHisRecdUiInterface();
			mHisRecdParser = mBoltSlave.getHisRecdItemParser();

			if (!SysUtils.Text.isEmpty(mBranchId)) {
				BranchDev branchDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
				if (branchDev instanceof IMcbBoltCtrl) {
					mMcbBoltCtrl = (IMcbBoltCtrl)branchDev;
				}

				if (mShowTitle) {
					mCtrlBarHelper.setTitle(mBranchTitle);
				}
			}

			if (mBoltSlave != null) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Builds the status text from door and lock state. Door open gives "door open | lock X". Door
	 * closed and lock closed gives "door closed | lock closed". Door closed with lock open shows
	 * only the lock-open text.
	 */
	private void setBoltState() {
		int lockStateIds;
		StringBuilder state = new StringBuilder();

		if (mBoltSlave.isDoorOpen()) {
			state.append(ThemeManager.getString(R.string.bolt_door_state_open));
			state.append(" | ");

			if (!mBoltSlave.isLockOpen()) {
				lockStateIds = R.string.bolt_lock_state_close;
			} else {
				lockStateIds = R.string.bolt_lock_state_open;
			}
		} else {
			if (!mBoltSlave.isLockOpen()) {
				state.append(ThemeManager.getString(R.string.bolt_door_state_close));
				state.append(" | ");

				lockStateIds = R.string.bolt_lock_state_close;
			} else {
				lockStateIds = R.string.bolt_lock_state_open;
			}
		}

		state.append(ThemeManager.getString(lockStateIds));

		mCmvState.setStatusStr(state.toString());
		mCmvState.refreshView();
	}

	private void setDefenceState() {
		int actionIds;
		// Priority order: a limit fault wins, then an open door or an open lock reports close
		// failure, and only both closed reports success.
		if (mBoltSlave.isLimitFault()) {
			actionIds = R.string.bolt_broke_down;
		} else if (mBoltSlave.isDoorOpen() || mBoltSlave.isLockOpen()) {
			actionIds = R.string.bolt_close_fail;
		} else {
			actionIds = R.string.bolt_close_succ;
		}
		StringBuilder action = new StringBuilder();
		action.append(ThemeManager.getString(actionIds));

		mCmvState.setOuterClosed(!mBoltSlave.isDoorOpen());

		if (mBoltSlave.isDoorOpen()) {
			// While the door is open the first panel flag is forced to true, whatever the lock
			// state.
			mCmvState.setPanelShowStatus(true, mBoltSlave.isDoorOpen());
		} else {
			mCmvState.setPanelShowStatus(mBoltSlave.isLockOpen(), mBoltSlave.isDoorOpen());
		}

		mCmvState.setActionStr(action.toString());
		mCmvState.setInnerClosed(!mBoltSlave.isLockOpen());

		mCmvState.refreshView();
	}

	@Override
	public void onKitEventReceived(int eventId, int handle, int errNo) {
		UiUtils.Dev.logKitEvent(this, eventId, handle, errNo);

		switch (eventId) {
			// Events 1 to 4 go through the guarded overload, so the device is re-resolved before a
			// full refresh with history download.
			case 402:
				refreshHistory();
				break;
			case 1001:
				controlAlarmMsg();
				break;
			case 1002:
				controlCommAlarmMsg();
				break;
			case 1:
			case 2:
			case 3:
			case 4:
				refreshPageUi(true);
				break;
			default:
				break;
		}
	}

	@Override
	public void refreshPageUi() {
		super.refreshPageUi();
		checkDevOffline(mBoltSlave);

		// The center tip stays up while the motor fault lasts and is cancelled on the first
		// refresh without it.
		if (mBoltSlave.isMotorFault()) {
			AlertToast.showCenterTips(getActivity(), ThemeManager.getString(R.string.bolt_tip_open_fail));
		} else {
			AlertToast.cancelTips();
		}

		mAsvSwitch.setSwitchEnable(true);
		// The switch mirrors the device: a closed lock puts it on the right (protected) side, an
		// open lock on the left.
		mAsvSwitch.immeSwitch(!mBoltSlave.isLockOpen());

		setBoltState();
		setDefenceState();

		// 指定设备没有电量属性, 隐藏电量图标
		if (mSbvBattery.setMacbeeV2Power(mBoltSlave.getBattery())) {
			// INVISIBLE rather than GONE, so the hidden icon still keeps its layout space.
			mSbvBattery.setVisibility(View.VISIBLE);
		} else {
			mSbvBattery.setVisibility(View.INVISIBLE);
		}

		// 更新历史记录图表
		refreshHistory();
	}

	@Override
	protected void refreshPageUi(boolean isDownloadHisData) {
		// 仅在数据合法时更新界面
		if (initDatas()) {
			super.refreshPageUi(isDownloadHisData);
		}
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		// Needs mBoltSlave to be non-null, because getMasterHandle is called on it. Events 0 to 99
		// are taken from both this device and its master; 400 to 499 and 1000 to 1099 only from
		// this device.
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this, mBoltSlave.getMasterHandle(), 0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1000, 1099);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// A single call removes all four registrations made in onCompatResume.
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
		AlertToast.cancelTips();
	}

	private void controlAlarmMsg() {
		// Re-resolves the device first; if it is gone, the alarm is ignored.
		if (!initDatas()) return;

		ClibMcbAlarmInfo alarmInfo = mBoltSlave.getAlarmInfo();
		if (null == alarmInfo)
		{
			return;
		}
		// Only info type 1 marks the state view with the alert stroke; other types leave it
		// unchanged.
		if (alarmInfo.mInfoType == 1) {
			mCmvState.setAlertStroke(true, ThemeManager.getString(R.string.bolt_alarm_tips));
			mCmvState.postRefreshView();
		}
	}

	private void controlCommAlarmMsg() {
		if (!initDatas()) return;

		ClibMcbCommAlarmInfo alarminfo = mBoltSlave.getCommAlarmInfo();
		if (null == alarminfo) {
			return;
		}

		// Only comm alarm type 8 sets the alert stroke here.
		if (alarminfo.mType == 8) {
			mCmvState.setAlertStroke(true, ThemeManager.getString(R.string.bolt_alarm_tips));
			mCmvState.postRefreshView();
		}
	}

	/**
	 * 发送开关锁指令
	 *
	 * @param close 控制开关
	 */
	private void sendLockCmd(boolean close) {
		// The sound plays even when the command is then refused because the door is open.
		CommSoundHelper.getInstance().playSound(1);
		if (close && mBoltSlave.isDoorOpen()) {
			/**
			 * 如果门是开的，不给关门
			 */
			mAsvSwitch.immeSwitch(false);
			AlertToast.showAlertCenter(getContext(), ThemeManager.getString(R.string.bolt_tip_close_fail));
			return;
		}

		// ctrlLock takes an "open" flag, so close is inverted. The return code is only logged, and
		// the switch is not reverted on failure.
		int ret = mMcbBoltCtrl.ctrlLock(!close);

		Log.Tools.d("control bolt lock,close = %s,ret = %d.", close, ret);
	}

	private void refreshHistory() {
		// 先清空数据源
		mHisRecdList.clear();

		List<ClibMcbHisRecdItem> items = mHisRecdUI.getAllHisItems();
		// "#" never matches a "yyyy-MM-dd" string, so the first valid record always gets a date
		// title.
		String titleTime = "#";

		// A title row is added whenever the date differs from the previous valid record. Days A,
		// A, B give: title A, row, row, title B, row. If the input is unsorted, a day's title can
		// appear more than once.
		for (ClibMcbHisRecdItem item : items) {
			// 检查合法性, 可能返回为null或返回非法记录
			ClibMcbHisRecdItem hisRecd = mHisRecdParser.checkHisItem(item);
			// Skipped records leave titleTime unchanged, so they never trigger or split a date
			// title.
			if (hisRecd == null || !hisRecd.mValid) {
				continue;
			}

			// 记录日期变化时添加日期指示器
			String thisTime = SysUtils.Time.getFormatTime("yyyy-MM-dd", hisRecd.mTimeStamp);
			if (!titleTime.equals(thisTime)) {
				mHisRecdList.add(buildHisRecdTitle(hisRecd.mTimeStamp));
				titleTime = thisTime;
			}

			CurveScrollData data = new CurveScrollData();
			data.mAction = mHisRecdParser.parseHisItemDesc(hisRecd);
			data.mTime = SysUtils.Time.getFormatTime("HH:mm", hisRecd.mTimeStamp);
			data.mPointColor = mHisRecdParser.getBgColor(hisRecd);
			mHisRecdList.add(data);
		}

		mHisRecdAdapter.updateDatas(mHisRecdList);
	}

	/**
	 * 构建日期指示器属性
	 *
	 * @param time 日期指示的时间戳
	 * @return 生成的属性
	 */
	private CurveScrollData buildHisRecdTitle(int time) {
		CurveScrollData csData = new CurveScrollData();

		// A negative timestamp means the clock was never set, so the title shows the unsynced
		// texts instead of a date.
		if (time < 0) {
			// 无合法时间戳, 直接显示未校时
			csData.mAction = ThemeManager.getString(R.string.hsry_item_time);
			csData.mTime = ThemeManager.getString(R.string.hsry_item_unsync);
		} else {
			// 年
			csData.mAction = SysUtils.Time.getFormatTime("yyyy", time);
			// The year goes in the action text, and setTimeDesc fills the time text from the same
			// timestamp.
			csData.setTimeDesc(time);
		}
		// Title points are always white, while record rows take their color from the parser.
		csData.mPointColor = Color.WHITE;
		return csData;
	}
}
