/*
 * Drives a control panel for an RF light: an RGB colour picker, a warm/cold picker, a brightness
 * slider with step keys, and power, auto and preset keys. sendCmd turns each action into an
 * RFCbLightDev.ActionData command. The picker and slider listeners send their final event every
 * time, and send mid-drag updates only when AppTimerManager.appearInTime with the 300 interval
 * returns false. mRgbModel picks the visible picker and whether brightness goes out as an RGB
 * level or a warm/cold level. The brightness panel hides itself 5 seconds after the last
 * interaction, through a shared Handler and Runnable. When isMultiControl is set, the per-mode
 * keys and step keys are hidden and the group title is shown.
 */
package com.galmevo.rf.light.cb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFCbLightDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.ColorPickerPageView;
import com.ixnezo.view.CustomSeekBarSection;
import com.ixnezo.view.WarmColdPickerPageView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.rf.light.RFLightTabActivity;

public class CbRfLightControlActivity extends BaseActivity implements 
		ColorPickerPageView.OnColorChangedListener, CustomSeekBarSection.OnProgressChangedListener,
		com.ixnezo.view.WarmColdPickerPageView.OnValueChangedListener {

	/**
	 * Interval passed to AppTimerManager.appearInTime when deciding whether to send an update in
	 * the middle of a drag.
	 */
	private static final int SEND_CTRL_SIGN_SPACE_WLANDEV = 300;
	/**
	 * Delay in milliseconds before the brightness panel is hidden.
	 */
	private static final int DF_ADJUST_LIGHT_GONE_SPACE = 5000;
	
	private int mLightGroupId;
	private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;

	private DevInfo mMasterDevInfo;
	private Slave mSlave;
	
	private ColorPickerPageView mRgbPickerView;
	private WarmColdPickerPageView mWcPickerView;

	private LinearLayout mLlAdjustLightContainer;
	private TextView mTvAdjustLightValue;
	private ImageView mIvAdjustLightAdd;
	private ImageView mIvAdjustLightSub;
	private CustomSeekBarSection mAdjustLightProgress;
	
	private ImageView mIvAdjustLight;
	private ImageView mIvPowerOn;
	private ImageView mIvPowerOff;
	private ImageView mIvSwitchModel;
	
	private LinearLayout mLlRgbKeyContainer;
	private LinearLayout mLlWcKeyContainer;
	private ImageView mIvRgbAutoOn;
	private ImageView mIvRgbAutoOff;
	
	private TextView mTvWcCold;
	private TextView mTvWcWhite;
	private TextView mTvWcWarm;
	
	/**
	 * true shows the RGB picker and sends brightness with lightRgb. false shows the warm/cold
	 * picker and uses lightWc.
	 */
	private boolean mRgbModel = true;
	/**
	 * getExtraData sets this in onCreate before setContentView. It is read in initSubView and
	 * refreshModelStyle.
	 */
	private boolean isMultiControl = false;
	
	private Handler mAdjustLightGoneHandler = new Handler();
	/**
	 * A single shared Runnable, so removeCallbacks can cancel any pending hide.
	 */
	private Runnable mAdjustLightGoneRunnable = new Runnable() {
		@Override
		public void run() {
			mLlAdjustLightContainer.setVisibility(View.GONE);
		}
	};

	@Override
	protected void initSubView() {
		super.initSubView();
		
		mRgbPickerView = (ColorPickerPageView) subFindViewById(R.id.cb_rf_light_color_picker);
		mRgbPickerView.setOnColorChangedListener(this);
		// The top padding equals the title height. The bottom padding is the tab height plus the
		// height of the bottom key container.
		mRgbPickerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.custom_title_size), 0
				, getResources().getDimensionPixelSize(R.dimen.custom_tab_size) 
						+ getResources().getDimensionPixelSize(R.dimen.cb_rf_light_bottom_key_container_height));
		mWcPickerView = (WarmColdPickerPageView) subFindViewById(R.id.cb_rf_light_warm_cold);
		mWcPickerView.setOnValueChangedListener(this);
		mWcPickerView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.custom_title_size), 0
				, getResources().getDimensionPixelSize(R.dimen.custom_tab_size) 
						+ getResources().getDimensionPixelSize(R.dimen.cb_rf_light_bottom_key_container_height));
		
		mLlAdjustLightContainer = (LinearLayout) subFindViewById(R.id.cb_rf_light_adjust_light_key_container);
		mTvAdjustLightValue = (TextView) subFindViewById(R.id.cb_rf_light_adjust_value);
		mIvAdjustLightAdd = (ImageView) subFindViewById(R.id.cb_rf_light_adjust_light_add_key);
		mIvAdjustLightSub = (ImageView) subFindViewById(R.id.cb_rf_light_adjust_light_sub_key);
		mAdjustLightProgress = (CustomSeekBarSection) subFindViewById(R.id.cb_rf_light_adjust_progress);
		mAdjustLightProgress.setOnProgressChangedListener(this);
		
		mIvAdjustLight = (ImageView) subFindViewById(R.id.cb_rf_light_adjust_light_key);
		mIvPowerOn = (ImageView) subFindViewById(R.id.cb_rf_light_power_on_key);
		mIvPowerOff = (ImageView) subFindViewById(R.id.cb_rf_light_power_off_key);
		mIvSwitchModel = (ImageView) subFindViewById(R.id.cb_rf_light_switch_model_key);
		mLlRgbKeyContainer = (LinearLayout) subFindViewById(R.id.cb_rf_light_bottom_key_container2);
		mLlWcKeyContainer = (LinearLayout) subFindViewById(R.id.cb_rf_light_bottom_key_container3);
		mIvRgbAutoOn = (ImageView) subFindViewById(R.id.cb_rf_light_rgb_auto_on_key);
		mIvRgbAutoOff = (ImageView) subFindViewById(R.id.cb_rf_light_rgb_auto_off_key);
		mTvWcCold = (TextView) subFindViewById(R.id.cb_rf_light_wc_cold_key);
		mTvWcWhite = (TextView) subFindViewById(R.id.cb_rf_light_wc_white_key);
		mTvWcWarm = (TextView) subFindViewById(R.id.cb_rf_light_wc_warm_key);
		
		setOnClickListner(mIvAdjustLightAdd
				, mIvAdjustLightSub
				, mIvAdjustLight
				, mIvPowerOn
				, mIvPowerOff
				, mIvSwitchModel
				, mIvRgbAutoOn
				, mIvRgbAutoOff
				, mTvWcCold
				, mTvWcWhite
				, mTvWcWarm);
		
		// The brightness panel starts hidden and is toggled by the adjust key.
		mLlAdjustLightContainer.setVisibility(View.GONE);
		// In group control, the RGB and warm/cold key rows and the step keys are hidden, and a
		// transparent title bar shows mGroupTitle.
		if (isMultiControl) {
			//组控
			mLlRgbKeyContainer.setVisibility(View.GONE);
			mLlWcKeyContainer.setVisibility(View.GONE);
			mIvAdjustLightAdd.setVisibility(View.GONE);
			mIvAdjustLightSub.setVisibility(View.GONE);
			setImmerseStyle(true);
			setTitleVisibility(true);
			setTitle(mGroupTitle);
			setTitleBackgroudColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getExtraData();
		if (!refreshDevInfo()) {
			finish();
			return;
		}

		setContentView(R.layout.page_cb_rf_light_panel);
		
		setTitleVisibility(false);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View view) {
		super.baseViewOnClickListerCallBack(view);
		
		int id = view.getId();
		// Dispatches by view id. The cold, white and warm keys map to cold values 100, 50 and 0.
		if (R.id.cb_rf_light_adjust_light_add_key == id) {
			onClickAdjustLight(true);
		} else if (R.id.cb_rf_light_adjust_light_sub_key == id) {
			onClickAdjustLight(false);
		} else if (R.id.cb_rf_light_adjust_light_key == id) {
			onClickAdjustLight();
		} else if (R.id.cb_rf_light_power_on_key == id) {
			onClickPower(true);
		} else if (R.id.cb_rf_light_power_off_key == id) {
			onClickPower(false);
		} else if (R.id.cb_rf_light_switch_model_key == id) {
			onClickSwitchModel();
		} else if (R.id.cb_rf_light_rgb_auto_on_key == id) {
			onClickRgbAuto(true);
		} else if (R.id.cb_rf_light_rgb_auto_off_key == id) {
			onClickRgbAuto(false);
		} else if (R.id.cb_rf_light_wc_cold_key == id) {
			onClickWcModel(100);
		} else if (R.id.cb_rf_light_wc_white_key == id) {
			onClickWcModel(50);
		} else if (R.id.cb_rf_light_wc_warm_key == id) {
			onClickWcModel(0);
		}
	}
	
	private void onClickWcModel(int valColds) {
		CommSoundHelper.getInstance().playSound(7);
		// The picker is updated before refreshColdUi, so the key highlights read the new value.
		mWcPickerView.setColdValue(valColds);
		refreshColdUi();
		sendCmd(RFCbLightDev.ActionData.wc(valColds, 0));
	}
	
	private void onClickRgbAuto(boolean IsOn) {
		CommSoundHelper.getInstance().playSound(7);
		// Sample codes 3 and 4 switch auto on and off. The power keys use codes 1 and 2.
		sendCmd(RFCbLightDev.ActionData.sample(IsOn ? 3 : 4));
	}
	
	private void onClickSwitchModel() {
		CommSoundHelper.getInstance().playSound(7);
		// Only switches which views are visible. No command is sent.
		mRgbModel = !mRgbModel;
		refreshModelStyle();
	}
	
	private void refreshColdUi() {
		int snow = mWcPickerView.getColdValue();
		mTvWcCold.setSelected(false);
		mTvWcWhite.setSelected(false);
		mTvWcWarm.setSelected(false);
		
		// Only the exact values 0, 50 and 100 highlight a key. For example, 37 leaves all three
		// unselected.
		if (snow == 0) {
			mTvWcWarm.setSelected(true);
		} else if (50 == snow) {
			mTvWcWhite.setSelected(true);
		} else if (100 == snow) {
			mTvWcCold.setSelected(true);
		}
	}

	private void onClickPower(boolean isOn) {
		CommSoundHelper.getInstance().playSound(7);
		sendCmd(RFCbLightDev.ActionData.sample(isOn ? 1 : 2));
	}

	private void onClickAdjustLight(boolean isAdd) {
		CommSoundHelper.getInstance().playSound(7);
		// Moves one step from the current progress, for example 40 to 41. Range limits are left to
		// CustomSeekBarSection.
		int value = isAdd ? mAdjustLightProgress.getProgress() + 1 : mAdjustLightProgress.getProgress() - 1;
		mAdjustLightProgress.setProgress(value, false, true);
		// Restarts the 5-second hide timer after each step.
		postAdjustLightGone(true);
	}

	private void onClickAdjustLight() {
		CommSoundHelper.getInstance().playSound(7);
		// Toggles visibility. Hiding the panel does not cancel a pending timer, which later just
		// sets GONE again.
		int visiable = mLlAdjustLightContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
		mLlAdjustLightContainer.setVisibility(visiable);
		if (visiable == View.VISIBLE) {
			postAdjustLightGone(true);
		}
	}
	
	private void postAdjustLightGone(boolean IsNeedGone) {
		// Cancelling first keeps at most one hide pending. For example, touches at 0 s and 3 s
		// hide the panel at 8 s, and passing false cancels without reposting.
		mAdjustLightGoneHandler.removeCallbacks(mAdjustLightGoneRunnable);
		if (IsNeedGone) {
			mAdjustLightGoneHandler.postDelayed(mAdjustLightGoneRunnable, DF_ADJUST_LIGHT_GONE_SPACE);
		}
	}
	
	private void refreshModelStyle() {
		if (mRgbModel) {
			mIvSwitchModel.setImageResource(R.drawable.cb_rf_light_panel_ic_rgb_model);
			mRgbPickerView.setVisibility(View.VISIBLE);
			mWcPickerView.setVisibility(View.GONE);
			// In group control the key containers stay hidden, so only the pickers are switched.
			if (!isMultiControl) {
				mLlRgbKeyContainer.setVisibility(View.VISIBLE);
				mLlWcKeyContainer.setVisibility(View.GONE);
			}
		} else {
			mIvSwitchModel.setImageResource(R.drawable.cb_rf_light_panel_ic_wc_model);
			mRgbPickerView.setVisibility(View.GONE);
			mWcPickerView.setVisibility(View.VISIBLE);
			if (!isMultiControl) {
				mLlRgbKeyContainer.setVisibility(View.GONE);
				mLlWcKeyContainer.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDevInfo();

		if (mMasterDevInfo != null) {
			checkStatus(0, mMasterDevInfo.handle, mMasterDevInfo);
		}
	}

	private void getExtraData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// With no default given, a missing "handle" becomes 0.
			mHandle = bundle.getInt("handle");
			mLightGroupId = bundle.getInt("group_id", 0);
			isMultiControl = bundle.getBoolean("isMultiControl", false);
		}
	}

	/**
	 * Returns true on both paths. If the handle does not resolve to a Slave, the previous mSlave
	 * and mMasterDevInfo are kept.
	 */
	private boolean refreshDevInfo() {
        Obj obj =UserManager.sharedUserManager().findObjectByHandle(mHandle);
        if (obj==null || !(obj instanceof Slave)) {
			return true;
		}
        mSlave = (Slave) obj;
        this.mMasterDevInfo = this.mSlave.dev_info;
        return true;
	}

	@Override
	protected void CallbackHandler(int msg_type, int keyreg, int para) {
		super.CallbackHandler(msg_type, keyreg, para);
		switch (msg_type) {
			case 1:
			case 2:
			case 3:
			case 11:
			{
				refreshDevInfo();
				if (mMasterDevInfo != null) {
					checkStatus(0, mMasterDevInfo.handle, mMasterDevInfo);
				}
				break;
			}
			case 4:
			{
				refreshDevInfo();
				// Only message type 4 also refreshes the tab title.
				refreshTitle();
				if (mMasterDevInfo != null) {
					checkStatus(0, mMasterDevInfo.handle, mMasterDevInfo);
				}
				break;
			}
		}
	}
	
	private void refreshTitle() {
		if (TextUtils.isEmpty(mGroupTitle)) {
			CbRfLightTabActivity.setLigthTabTitle(RFLightTabActivity.getRFLightName(this, mSlave));
		}
	}

	// 设备控制命令
	private void sendCmd(RFCbLightDev.ActionData data) {
		int rst;
		// A non-empty mGroupHandles sends to the group, otherwise to mHandle. The group id is cast
		// to a byte.
		if (!MyUtils.isArrayEmpty(mGroupHandles)) {
			rst = RFCbLightDev.sendCbLampCmd(data, (byte) mLightGroupId, mGroupHandles);
		} else {
			rst = RFCbLightDev.sendCbLampCmd(data, (byte) mLightGroupId, mHandle);
		}

		// No sound plays here, because each caller plays its own.
		if (rst != 0) {
			CLib.showRSErro(getBaseContext(), rst);
		}
	}

	@Override
	public void onValueChanged(WarmColdPickerPageView view, boolean fromUser, boolean isEnd) {
		Log.Activity.d("DEBUG cold = " + view.getColdValue());
		
		// The end event always sends, so the final cold value reaches the lamp. Intermediate
		// values go out only when appearInTime returns false.
		if (isEnd || !AppTimerManager.appearInTime(sendSpace)) {
			sendCmd(RFCbLightDev.ActionData.wc(view.getColdValue(), 0));
		}
		// The key highlights follow the picker even when nothing is sent.
		refreshColdUi();
	}
	
	@Override
	public void onChanged(CustomSeekBarSection view, boolean fromUser, boolean isDone) {
		Log.Activity.d("DEBUG light = " + view.getProgress());
		// Shows the raw progress value followed by a percent sign.
		mTvAdjustLightValue.setText(view.getProgress() + "%");
		// isDone false cancels the hide, so the panel stays open during a drag. true restarts the
		// 5-second timer.
		postAdjustLightGone(isDone);
		
		// Plays sound 8 for every change the user makes, including intermediate ones.
		if (fromUser) {
			CommSoundHelper.getInstance().playSound(8);
		}
		
		// Changes made in code never send. A user change goes out as RGB or warm/cold brightness
		// depending on mRgbModel.
		if (fromUser && (isDone || !AppTimerManager.appearInTime(sendSpace))) {
			if (mRgbModel) {
				sendCmd(RFCbLightDev.ActionData.lightRgb(view.getProgress()));
			} else {
				sendCmd(RFCbLightDev.ActionData.lightWc(view.getProgress()));
			}
		}
	}

	@Override
	public void onColorChanged(ColorPickerPageView view, boolean fromUser, boolean isEnd) {
		Log.Activity.d("DEBUG color = " + view.getColor());
		
		// Uses the same throttle as the warm/cold picker, and the final colour is always sent.
		if (isEnd || !AppTimerManager.appearInTime(sendSpace)) {
			sendCmd(RFCbLightDev.ActionData.color(view.getColor()));
		}
	}
	
	/**
	 * The bundle is expected to carry "handle", "group_id" and optionally "isMultiControl", which
	 * getExtraData reads.
	 */
	public static void  showThisPage(@NonNull Activity activity, @NonNull Bundle bundle) {
		Intent intent  = new Intent(activity, CbRfLightControlActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
