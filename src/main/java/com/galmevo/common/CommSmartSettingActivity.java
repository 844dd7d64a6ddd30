/*
 * Settings screen for one paired sub-device, opened with its serial number, type code and handle
 * as extras. It lets the user pick an alert ring through a choice dialog and a ring picker, and
 * set the ring's volume with a seek bar or the hardware volume keys, with a short preview after
 * each seek bar change. For the human-body sensor type it also shows a detection-time row; a wheel
 * dialog sends the chosen time to the device through CLib. Device state is reloaded on resume and
 * on library events by looking the handle up through UserManager.
 */
package com.galmevo.common;

import com.galmevo.base.entity.RingItem;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CommSmartSettingActivity extends BaseActivity {
	/**
	 * Request code passed to the ring picker and matched again in onActivityResult.
	 */
	public static final int REQEUST_CODE_CHOOSE_RING = 9999;

	private RelativeLayout mRlRingSet = null;
	private SeekBar mSkRingVolSet = null;
	private TextView mTxtRingName = null;
	private CommRingHelper mRingHelper = null;
	/**
	 * Ring stored for this device serial; an empty uri means the default ring is in use.
	 */
	private RingItem mRingItem = null;

	private LinearLayout mLlSetItem = null;
	private RelativeLayout mRlInductionSet = null;	// 人体感应检测时间功能
	private TextView mTxtInductionTime = null;
	/**
	 * Filled by initDevInfo for the body sensor type only; element 2 of its time array holds the
	 * detection time in seconds.
	 */
	private CommDetectorAlarmTime alarm_time = null;
	private DecimalFormat decimalFormat = new DecimalFormat("00");

	/**
	 * Volume of stream 3 read once in onCreate, restored after each preview so previews do not
	 * leave stream 3 changed.
	 */
	private int volM;

	private DevInfo devInfo = null;
	private Obj obj = null;

	private long devsn = 0;
	private int dev_type = 0;
	private int handle = 0;

	/**
	 * Wheel position chosen last; starts from the current label's index and is updated on every
	 * scroll.
	 */
	private int mSelIndex;

	/**
	 * Must run before setContentView, because initSubView reads dev_type to decide which rows to
	 * show.
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			devsn = bundle.getLong("sn");
			dev_type = bundle.getInt("devType");
			handle = bundle.getInt("handle");
		}
	}

	/**
	 * Falls back to the ten-second label when no time is loaded or the stored time is 0.
	 */
	private String getHMBodyDetectTimeDesp() {
		String detectTimeDesp = "10" + getString(R.string.timeformat_seconds_full); // 默认10秒钟
		if (alarm_time != null && alarm_time.time != null
				&& alarm_time.time.length >= 3) {
			int detectTime = alarm_time.time[2];
			if (detectTime != 0) {
				detectTimeDesp = getHmBodyShowTime(detectTime);
			}
		}
		return detectTimeDesp;
	}

	/**
	 * Builds labels with two-digit parts so they equal the wheel entries, e.g. 45 gives "45" plus
	 * the seconds unit and 120 gives "02" plus the minutes unit; 0 gives an empty string.
	 */
	private String getHmBodyShowTime(int time) {
		int minute = time / 60;
		int second = time % 60;
		String timeUnitMins = getString(R.string.timeformat_mins_full);
		String timeUnitSeconds = getString(R.string.timeformat_seconds_full);
		if (minute == 0 && second == 0) {
			return "";
		}
		if (minute == 0 && second != 0) {
			return decimalFormat.format(second) + timeUnitSeconds;
		}
		if (minute != 0 && second == 0) {
			return decimalFormat.format(minute) + timeUnitMins;
		}
		return decimalFormat.format(minute) + timeUnitMins
				+ decimalFormat.format(second) + timeUnitSeconds;
	}

	/**
	 * Reloads obj, devInfo and alarm_time from the handle; returns true only for a Slave whose
	 * private data fits the current type, and for the body sensor only when alarm_time is present.
	 */
	private boolean initDevInfo() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj == null || obj.dev_info == null) {
			return false;
		}
		// devInfo is kept even when a later check fails, so CallbackHandler still has it for
		// checkStatus.
		devInfo = obj.dev_info;
		if (obj instanceof Slave) {
			Slave s = (Slave) obj;
			if (s == null || s.rfdev == null || s.rfdev.dev_priv_data == null) {
				return false;
			}
			if (dev_type == RFDevStatu.D_T_HM_BODY_DETECT) { // 人体感应
				HmBodyInfo dev = (HmBodyInfo) s.rfdev.dev_priv_data;
				if (dev == null) {
					return false;
				}
				alarm_time = dev.alarm_time;
				if (alarm_time == null) {
					return false;
				}
				return true;
			} else if (dev_type == RFDevStatu.D_T_QSJC) {
				CommDetector dev = (CommDetector) s.rfdev.dev_priv_data;
				if (dev == null) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * A null or empty uri shows the system-default label instead of the stored name.
	 */
	private void initRingName() {
		if (TextUtils.isEmpty(mRingItem.uri)) {
			mTxtRingName.setText(getResources().getString(R.string.magnet_system_default));
		} else {
			mTxtRingName.setText(mRingItem.name);
		}
		volM = mRingHelper.getVolume(3);
	}

	/**
	 * Called on each resume, so the seek bar is re-read from stream 5 and its listener
	 * re-installed.
	 */
	private void initRingVolSeekBar() {
		mSkRingVolSet.setMax(mRingHelper.getMaxVolume(5));
		mSkRingVolSet.setProgress(mRingHelper.getVolume(5));

		mSkRingVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// 当停止拖动时，真实音量为最大音量*(mSkRingVolSet音量/最大音量)
				mRingHelper.setVolume(5, seekBar.getProgress());
				// Scales the seek bar to stream 3's range with integer division, e.g. stream 3 max
				// 15, progress 4 of 7 gives 60 / 7 = 8.
				int sysvol = mRingHelper.getMaxVolume(3) * seekBar.getProgress() / seekBar.getMax();
				mRingHelper.setVolume(3, sysvol);

				if (TextUtils.isEmpty(mRingItem.uri)) {
					// With no chosen ring the first default ring is played for the preview.
					List<RingItem> defRingItemList = mRingHelper.getDefaultRings();
					String ringUri = defRingItemList.get(0).uri;
					mRingHelper.playDefaultRings(ringUri, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mRingHelper.setVolume(3, volM);
						}
					});
				} else {
					mRingHelper.playNormalRings(mRingItem.uri, new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mRingHelper.setVolume(3, volM);
						}
					});
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
	}

	/**
	 * For the body sensor the label is only updated when initDevInfo succeeds, so an unloaded
	 * device keeps the old text.
	 */
	private void refreshUI() {
		if (dev_type == RFDevStatu.D_T_QSJC) {
			HistoryRecordAgent.getInstance().setLeaveHistoryPage(handle, true);
		} else if (dev_type == RFDevStatu.D_T_HM_BODY_DETECT && initDevInfo()) { // 人体感应
			mTxtInductionTime.setText(getHMBodyDetectTimeDesp());
		}

	}

	/** 显示人体感应检测时间 */
	private void showHMBodyDetectTimeDialog() {
		// Entry order must match the switch in onSure, which turns wheel index into seconds.
		ArrayList<String> timeList = new ArrayList<String>();
		timeList.add("05" + getString(R.string.timeformat_seconds_full));
		timeList.add("10" + getString(R.string.timeformat_seconds_full));
		timeList.add("30" + getString(R.string.timeformat_seconds_full));
		timeList.add("45" + getString(R.string.timeformat_seconds_full));
		timeList.add("01" + getString(R.string.timeformat_mins_full));
		timeList.add("02" + getString(R.string.timeformat_mins_full));
		timeList.add("03" + getString(R.string.timeformat_mins_full));
		timeList.add("05" + getString(R.string.timeformat_mins_full));
		timeList.add("10" + getString(R.string.timeformat_mins_full));
		timeList.add("15" + getString(R.string.timeformat_mins_full));
		// 获取当前对应的值的index
		String currTimeDesp = mTxtInductionTime.getText().toString().trim();
		// Matches the shown label against the entries; this works because getHmBodyShowTime
		// formats labels in the same way.
		int currentIndex = mSelIndex = timeList.indexOf(currTimeDesp);
		CustomWheelViewHelper.CustomWheelItem wheelItem = CustomWheelViewHelper.buildWheelItem().addDataSource(timeList).currentValue(currentIndex);
		List<CustomWheelViewHelper.CustomWheelItem> dataSourceList = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
		dataSourceList.add(wheelItem);
		CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
			@Override
			public void onScrollFinish(
					CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelIndex,
					String value, int valueIndex) {
				mSelIndex = valueIndex;
			}

			@Override
			public void onSure(String... values) {
				// Stays 5 s if mSelIndex is outside 0 to 9.
				int mode = 5;// 默认5s
				if (values == null || values.length != 3) {
					return;
				}
				switch (mSelIndex) {
				case 0:
					mode = 5;
					break;
				case 1:
					mode = 10;
					break;
				case 2:
					mode = 30;
					break;
				case 3:
					mode = 45;
					break;
				case 4:
					mode = 60;
					break;
				case 5:
					mode = 120;
					break;
				case 6:
					mode = 180;
					break;
				case 7:
					mode = 300;
					break;
				case 8:
					mode = 600;
					break;
				case 9:
					mode = 900;
					break;
				}
				// Label is updated before the command is sent and whatever ret is.
				mTxtInductionTime.setText(getHmBodyShowTime(mode));
				// 下发设置
				int ret = CLib.ClRFDevComCtrl(handle,
						(byte) 0,
						(byte) 0, (byte) 2,
						(byte) (mode / 5));
				System.out.println("----set (byte) (time / 5): "
						+ (byte) (mode / 5) + ", ret: " + ret);
			}
		};
		CustomWheelViewHelper
				.showCustomWheelDialog(
						this,
						getString(R.string.rf_induction_settime_set),
						dataSourceList, listener);
	}

	/**
	 * Offers the local-ring option only when the helper returns system rings; otherwise only the
	 * default-ring entry appears.
	 */
	private void showSetRingDialog() {
		StripDialog dialog = new StripDialog(this);
		List<RingItem> RingList = mRingHelper.getSystemRings();
		if (RingList == null || RingList.size() == 0) {
			dialog.setItems(new String[] {getString(R.string.magnet_default_ring),});
		} else {
			dialog.setItems(new String[] {getString(R.string.magnet_local_ring),
					getString(R.string.magnet_default_ring),});
		}
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

			@Override
			public void onItemClick(StripDialog dialog, String item, int position) {
				dialog.dismiss();

				// 1: 默认铃声, 2: 本地铃声
				int choseType = 1;
				// Any item other than the local-ring label counts as default (type 1).
				if (getString(R.string.magnet_local_ring).equals(item))
					choseType = 2;

				String ringName = "";
				if (!TextUtils.isEmpty(mRingItem.name)) {
					ringName = mRingItem.name;
				}
				// The current ring name is passed so the picker can mark it; the result returns
				// through onActivityResult.
				mRingHelper.gotoRingChooseAct(CommSmartSettingActivity.this, choseType, ringName, devsn, REQEUST_CODE_CHOOSE_RING);
			}
		});
		dialog.show();
	}

	@Override
	protected void CallbackHandler(int evt, int obj_handle, int err_no) {
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
						evt, obj_handle, err_no));
		// Base handling runs first, then events 1, 2, 3 and 11 reload the device before
		// checkStatus, and event 4 refreshes the rows.
		super.CallbackHandler(evt, obj_handle, err_no);
		switch (evt) {
		case 1:
		case 2:
		case 3:
		case 11:
			initDevInfo();
			checkStatus(evt, obj_handle, devInfo);
			break;
		case 4:
			refreshUI();
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Row clicks come here after setSubViewOnClickListener registers them in initSubView.
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.magnet_ring_set) {
			showSetRingDialog();
		} else if (id == R.id.rl_induction_set) { // 人体感应检测时间设置
			showHMBodyDetectTimeDialog();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mRlRingSet = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);
		mSkRingVolSet = (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
		mTxtRingName = (TextView) subFindViewById(R.id.magnet_ring_name);

		mLlSetItem = (LinearLayout) subFindViewById(R.id.comm_set_item_ll);
		setSubViewOnClickListener(mRlRingSet);
		// The detection-time views are found only for the body sensor type, so mTxtInductionTime
		// stays null for other types.
		if (dev_type == RFDevStatu.D_T_HM_BODY_DETECT) {
			mLlSetItem.setVisibility(View.VISIBLE);
			mRlInductionSet = (RelativeLayout) subFindViewById(R.id.rl_induction_set);
			mTxtInductionTime = (TextView) subFindViewById(R.id.txt_induction_time);
			mRlInductionSet.setVisibility(View.VISIBLE);
			setSubViewOnClickListener(mRlInductionSet);
		} else {
			mLlSetItem.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.Activity.d("recv chose rings requestCode = " + requestCode +
				",resultCode = " + resultCode);
		// Only a successful pick with a non-empty name changes the label; the ring item is then
		// re-read by serial so later previews use the new ring.
		if (requestCode == REQEUST_CODE_CHOOSE_RING && resultCode == RESULT_OK) {
			String name = data.getStringExtra("ringName");
			if (!TextUtils.isEmpty(name)) {
				mTxtRingName.setText(name);
				mRingItem = mRingHelper.getRingItemBySn(devsn);
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_smart_setting);
		setTitleVisibility(false);
		mRingHelper = CommRingHelper.getHelper(this);
		// Needs devsn from getExtraData; initRingName also records volM here.
		mRingItem = mRingHelper.getRingItemBySn(devsn);
		initRingName();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys are consumed here, moving streams 5 and 3 by one step each and syncing the
		// seek bar, instead of going to the base class.
		boolean ret = true;
		switch (keyCode) {

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			mRingHelper.subVolume(5, 1);
			mRingHelper.subVolume(3, 1);
			mSkRingVolSet.setProgress(mRingHelper.getVolume(5));
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			mRingHelper.addVolume(5, 1);
			mRingHelper.addVolume(3, 1);
			mSkRingVolSet.setProgress(mRingHelper.getVolume(5));
			break;

		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the preview player so no sound continues once the screen is left.
		mRingHelper.releaseMediaPlay();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initRingVolSeekBar();
		// Runs after the seek bar setup so each return to the screen shows current device data.
		refreshUI();
	}
}
