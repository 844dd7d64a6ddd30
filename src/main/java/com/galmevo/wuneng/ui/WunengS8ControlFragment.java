/*
 * Control panel for one S8 device. initDatas resolves the device by handle and, when a group id is
 * given, the group controller that power commands go to. The name, icon, temperature, humidity and
 * power readings always come from the device. Tapping the power button or either center image
 * flips the local power state, redraws it at once and sends the command through mCmdHandler; a
 * failed command shows a toast and reloads the state. Kit events received while resumed ask the
 * handler to refresh, and the center background spins only while power is on.
 */
package com.galmevo.wuneng.ui;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.helper.WnEquipTypeHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.IWunengCtrl;
import com.galmevo.wuneng.dev.WunengS8Dev;

public class WunengS8ControlFragment extends BaseFragment implements KitEventHandler {
	/**
	 * Target of power commands: the device itself, or the group controller when the group id
	 * resolves to one.
	 */
	private IWunengCtrl mWunengCtrl;
	private WunengS8Dev mWunengS8Dev;
	/**
	 * Locally held power state; it is flipped before the command is sent and reloaded from the
	 * controller by initDatas.
	 */
	private boolean mPowerStateOnOff;
	
	// 分组名称
	private String mBranchTitle;

	/**
	 * One full turn of the center background takes 3000 * 2 = 6000 ms.
	 */
	private static final int ANIMAL_DURING_TIME = 3000 *2;

	private ImageView mImgPower;
	private ImageView mImgCenter;
	private ImageView mImgCenterBg;

	private TextView mTxtName;
	// 温度，湿度和功率信息
	private TextView mTxtTemper;
	private TextView mTxtHum;
	private TextView mTxtPower;

	private ObjectAnimator mCircleAnimator;
	private Animation mCircleOldAnim;

	private CommCmdHandler mCmdHandler = new CommCmdHandler() {
		@Override
		public void doAction(int which, boolean isLongClick, Object cmd) {
			
			int ret = mWunengCtrl.ctrlPower(mPowerStateOnOff);
			// A non-zero return means the command failed, so the state set by the click is undone:
			// refreshPageUi(true) reruns initDatas, which reads isPowerOn again.
			if (0 != ret) {
				AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_fail));
				refreshPageUi(true);
			}

			Log.Tools.d("control wuneng s8 power, onoff : " + mPowerStateOnOff + ",ret = " + ret);
		}

		@Override
		public void doRefresh() {
			refreshPageUi(true);
		}
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void endAnimation() {
		// From API 19 the animator is paused, so startAnimation can resume it at the same angle.
		// Older versions clear the view animation, and do nothing if it was never created.
		if (Build.VERSION.SDK_INT >= 19) {
			mCircleAnimator.pause();
		} else {
			if (mCircleOldAnim == null) {
				return;
			}

			mImgCenterBg.clearAnimation();
		}
	}


	private void setAnim() {
		if (Build.VERSION.SDK_INT >= 19) {
			// Rotates 0 to 360 degrees at an even rate and restarts forever, so the spin keeps one
			// speed across turns.
			mCircleAnimator = ObjectAnimator.ofFloat(mImgCenterBg, "rotation", 0f, 360f);
			mCircleAnimator.setDuration(ANIMAL_DURING_TIME);
			mCircleAnimator.setInterpolator(new LinearInterpolator());
			mCircleAnimator.setRepeatCount(Animation.INFINITE);
			mCircleAnimator.setRepeatMode(ObjectAnimator.RESTART);
		} else {
			setOldAnim();
		}
	}

	private void setOldAnim() {
		mCircleOldAnim = AnimationUtils.loadAnimation(getContext(), R.anim.wung_anim_rotate_ctrl_bg);
		LinearInterpolator interpolator = new LinearInterpolator();
		mCircleOldAnim.setInterpolator(interpolator);
	}

	/**
	 * 设置页面电源状态.
	 *
	 * @param isOn 电源状态,true为打开状态.
	 */
	private void showPowerStyle(boolean isOn) {
		if (isOn) {
			mImgPower.setImageResource(R.drawable.wung_dev_new_power_on);
			startAnimation();
			mImgCenter.setAlpha(1f);
			mImgCenterBg.setAlpha(1f);
			mTxtName.setTextColor(ThemeManager.getColor(R.color.comm_white));
		} else {
			mImgPower.setImageResource(R.drawable.wung_dev_new_power_off);
			endAnimation();
			mImgCenter.setAlpha(0.5f);
			mImgCenterBg.setAlpha(0.5f);
			mTxtName.setTextColor(ThemeManager.getColor(R.color.comm_white_50));
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Any of the three views toggles power, and the new style is shown before the command
		// result is known.
		if (v == mImgPower || v == mImgCenterBg || v == mImgCenter) {
			CommSoundHelper.getInstance().playSound(7);
			mPowerStateOnOff = !mPowerStateOnOff;
			showPowerStyle(mPowerStateOnOff);
			mCmdHandler.onHappened(0, mPowerStateOnOff);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void startAnimation() {
		if (Build.VERSION.SDK_INT >= 19) {
			// A paused animator still reports started, so after endAnimation this resumes instead
			// of restarting from 0 degrees.
			if (mCircleAnimator.isStarted()) {
				mCircleAnimator.resume();
			} else {
				mCircleAnimator.start();
			}
		} else {
			if (mCircleOldAnim == null) {
				setOldAnim();
			}

			mImgCenterBg.startAnimation(mCircleOldAnim);
		}
	}

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// Both fields point at the same device until a group overrides mWunengCtrl below.
		if(dev instanceof  WunengS8Dev) {
			mWunengS8Dev = (WunengS8Dev) dev;
			mWunengCtrl = mWunengS8Dev;
			mPowerStateOnOff = mWunengS8Dev.isPowerOn();
		}

		if (!SysUtils.Text.isEmpty(mBranchId)) {
			BranchDev branchDev = UiShareData.sApiFactory.getBranchDevs(mBranchId);
			// The group controller replaces the device as command target and its power state wins;
			// the group title is set only when mShowTitle is on.
			if (branchDev instanceof IWunengCtrl) {
				mWunengCtrl = (IWunengCtrl) branchDev;
				mPowerStateOnOff = mWunengCtrl.isPowerOn();
			}
			if (mShowTitle) {
				mCtrlBarHelper.setTitle(mBranchTitle);
			}
		}

		// Success needs the device itself. A group controller alone is not enough, because
		// refreshPageUi reads every reading from mWunengS8Dev.
		boolean res = mWunengS8Dev != null;

		return res;
	}

	@Override
	protected void initField() {
		if (mShowTitle) {
			mBranchTitle = mExtra.getString("bf.k.title");
		}
	}

	@Override
	protected void initView() {
		mImgCenterBg = (ImageView) findViewById(R.id.img_new_bg);
		mImgCenter = (ImageView) findViewById(R.id.img_new);
		mTxtName = (TextView) findViewById(R.id.txt_new_name);
		mImgPower = (ImageView) findViewById(R.id.btn_new_power);

		// 温度，湿度和功率信息
		mTxtTemper = (TextView) findViewById(R.id.txt_eplug_temper);
		mTxtHum = (TextView) findViewById(R.id.txt_eplug_hum);
		mTxtPower = (TextView) findViewById(R.id.txt_eplug_power);

		// Must run before showPowerStyle, which calls startAnimation and would find no animator on
		// API 19 and up otherwise.
		setAnim();
		setOnClickListener(mImgPower, mImgCenterBg, mImgCenter);
		showPowerStyle(mPowerStateOnOff);
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		mCmdHandler.releaseAll();
	}

	@Override
	public void onCompatResume() {
		super.onCompatResume();
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
	}

	@Override
	public void onKitEventReceived(int event, int handle, int action) {
		UiUtils.Dev.logKitEvent(this, event, handle, action);

		// Events 1 to 4 and 13 to 14 ask the command handler for a refresh; all other events are
		// ignored.
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
			mCmdHandler.doCmdRefresh();
			break;

		case 13:
		case 14:
			mCmdHandler.doCmdRefresh();
			break;

		default:
			break;
		}
	}

    @Override
	public void refreshPageUi() {
	    super.refreshPageUi();
        mTxtName.setText(ThemeManager.getString(mWunengS8Dev.getNameRid()));
		mImgCenter.setImageResource(WnEquipTypeHelper.getInstance().getEquipIcon(mWunengS8Dev.getSn()));

		mTxtTemper.setText(UiUtils.TempHum.getCentTempDesc(mWunengS8Dev.getRoomTemp(), 1));
		mTxtHum.setText(UiUtils.TempHum.getHumDesc(mWunengS8Dev.getRoomHum()));
		mTxtPower.setText(BsLogicUtils.Business.formatPower(mWunengS8Dev.getCurrentPower()));
		showPowerStyle(mPowerStateOnOff);
	}

	@Override
	protected void refreshPageUi(boolean reTryNull) {
		// With reTryNull the device and controller are resolved again first, and if the device can
		// no longer be found the base refresh is skipped.
		if (reTryNull && !initDatas()) {
			return;
		}

		super.refreshPageUi(reTryNull);
	}

	@Override
	protected void setContent() {
		setContentView(R.layout.wung_s8_control_fragment);
	}
}
