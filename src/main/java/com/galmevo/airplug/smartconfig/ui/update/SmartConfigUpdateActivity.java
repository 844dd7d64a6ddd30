/*
 * Runs a device firmware upgrade screen for the device whose serial number arrives in the intent.
 * onCreate looks the device up in UserManager, or first runs a temporary AP login when it isn't
 * known, then starts a TimeCounter whose ticks drive timeCallBack. Ticks inside the time window
 * poll the device's upgrade info, start a download when one is available, and report success once
 * the device stops upgrading. Passing the limit shows either failure or nothing-to-update. Each
 * pageStyle method swaps the title, icon, dot animation and footer buttons, while isUpdating,
 * mSuccessTime and mAutoNextStep carry state between ticks and callbacks.
 */
package com.galmevo.airplug.smartconfig.ui.update;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.airplug.smartconfig.login.ApTempLoginModule;
import com.galmevo.airplug.smartconfig.login.ILoginState;
import com.galmevo.airplug.smartconfig.ui.ApConfigActivity;
import com.galmevo.airplug.smartconfig.ui.SmartConfigErrActivity;

public class SmartConfigUpdateActivity extends BaseActivity implements TimeCounter.ITimeCallBack{
	/**
	 * Tick limits that timeCallBack compares against the counter value. Polling runs only for
	 * ticks strictly between SF_WAIT_TIME and this total, so with 4 and 90, ticks 5 through 89
	 * poll, tick 90 does nothing, and ticks above 90 time out.
	 */
	private static final int SF_UPDATE_TOTAL_TOTAL = 90;
	private static final int SF_SUCCESS_TIME_OFFSET = 2;
	private static final int SF_WAIT_TIME = 4;
	/**
	 * Bundle key written by showThisPage and read by getExtraData.
	 */
	private static final String SF_KEY_SN = "sc.up.key.sn";

	private static final int SF_FAILED_TINT_COLOR = 0xff51a6e7;
	private WifiConnect mWifiConnect;
	private ImageView mIvIc;
	private TextView mTvTitle, mTvDesc, mTvAnim;
	private Button mBtnFoot1, mBtnFoot2;
	/**
	 * Device whose handle CallbackHandler matches; set from the serial number, or from the AP
	 * user's master device after a temporary login.
	 */
	private DevInfo mDevInfo;
	private TimeCounter mTimeCounter;
	private int mPassTime;
	private boolean isUpdating = false;
	/**
	 * Set once success has scheduled the delayed finish; it blocks a second schedule and makes
	 * back presses return true without logging out.
	 */
	private boolean mAutoNextStep = false;
	/**
	 * Tick at which the upgrade was seen to finish; once nonzero, timeCallBack ignores all later
	 * ticks, so a timeout can't replace the success page.
	 */
	private int mSuccessTime;
	private ApTempLoginModule mTempLoginModule;
	private long mDestSn;

	private ValueAnimator mOmitAnim;
	/**
	 * Dot suffixes indexed by the animator value, from no dots up to four.
	 */
	private String[] pointString = {"", ".", "..", "...", "...."};

	@Override
	protected void CallbackHandler(int handler, int type, int paras) {
		super.CallbackHandler(handler, type, paras);
		// Callback code 83 for this device's handle switches to the nothing-to-update page and
		// stops the ticks; the null check covers the temporary-login path, where mDevInfo may not
		// be set yet.
		if (handler == 83
				&& mDevInfo != null
				&& type == mDevInfo.handle) {
			pageStyleCheckNothing();
			mTimeCounter.stop();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();

		// The counter and its callback are set up before the temporary login, because a successful
		// login starts the counter.
		mTimeCounter = new TimeCounter();
		mTimeCounter.setTimeCallBack(this);

		mTempLoginModule = new ApTempLoginModule(30);
		mTempLoginModule.setNeedSendSsid(false);
		mWifiConnect = new WifiConnect(this);

		setContentView(R.layout.activity_layout_config_update);
		if (getWindow() != null) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A known device starts ticking at once. Otherwise a zero serial number (no extras, or
		// none passed) closes the page, and any other serial number logs in through the AP first.
		if (isDataValid()) {
			mTimeCounter.start();
		} else {

			if (mDestSn == 0) {
				AlertToast.showAlert(getString(R.string.config_not_found_dev));
				finish();
			} else {
				initTempLoginModule();
				mTempLoginModule.login(mDestSn);
			}
		}
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}

		// A missing key gives 0, which onCreate treats as no device.
		mDestSn = bundle.getLong(SF_KEY_SN, 0);
		mDevInfo = UserManager.sharedUserManager().findDevBySn(mDestSn);
	}

	private void initTempLoginModule() {
		mTempLoginModule.setLoginStateCallBack(new ILoginState() {
			@Override
			public void loginCallBack(long srcSn, int errCode, int step) {
				// -1 and 1 end the temporary login with an error, 0 means it succeeded
				switch (step) {
					case -1:
					case 1:
						mTempLoginModule.cancel();
						AlertToast.showAlert(getString(R.string.info_login_err));
						finish();
						break;
					// On success the ticks start, the login timer stops, and the AP user's master
					// device becomes mDevInfo when that user exists.
					case 0:
						mTimeCounter.start();
						mTempLoginModule.stopTimer();

						UserInfo apInfo = UserManager.sharedUserManager().getApDev();
						if (apInfo != null) {
							mDevInfo = apInfo.getMasterDeviceInfo();
						}
						break;
					default:
						break;
				}
			}
		});
	}

	private boolean isDataValid() {
		return mDevInfo != null;
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.more_menu_upgrade));
		mIvIc = (ImageView) subFindViewById(R.id.iv_sc_update_ic);
		mTvTitle = (TextView) subFindViewById(R.id.tv_sc_update_title);
		mTvDesc = (TextView) subFindViewById(R.id.tv_sc_update_desc);
		mBtnFoot1 = (Button) subFindViewById(R.id.btn_sc_foot1);
		mBtnFoot2 = (Button) subFindViewById(R.id.btn_sc_foot2);
		mTvAnim = (TextView) subFindViewById(R.id.tv_title_anim);

		pageStyleCheck();
	}


	private void pageStyleCheck() {
		mTvTitle.setText(getString(R.string.config_check_update));
		startOmitAnim();

		setIcImage(false);
		dissmissView();
	}

	private void pageStyleFailed() {
		mTvTitle.setText(getString(R.string.rf_slave_update_failed));
		stopOmitAnim();

		setIcImage(true);
		tryAgainClickListener();
	}

	private void pageStyleUpdating() {
		mTvTitle.setText(getString(R.string.rf_slave_upgrading));
		startOmitAnim();

		setIcImage(false);
		dissmissView();
	}

	private void pageStyleCheckNothing() {
		mTvTitle.setText(getString(R.string.config_check_nothing));
		stopOmitAnim();

		setIcImage(true);
		exitClickListener();
	}

	/**
	 * Success logs the temp user out and, after 2000 ms, finishes with RESULT_OK for the caller of
	 * showThisPage; the mAutoNextStep guard keeps this to one run.
	 */
	private void pageStyleSuccess() {
		mTvTitle.setText(getString(R.string.v3_upgrate_ok));
		stopOmitAnim();

		setIcImage(false);
		dissmissView();
		if (!mAutoNextStep) {
			mAutoNextStep = true;
			mTempLoginModule.tempUserLogout();
			AlertToast.showAlert(getString(R.string.v3_upgrate_ok));
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setResult(RESULT_OK);
					finish();
				}
			}, 2000);
		}
	}

	private void pageStyleRemind() {
		mTvTitle.setText(getString(R.string.config_remind_try_after_update));

		setIcImage(false);
		dissmissView();
	}

	private void dissmissView() {
		mTvDesc.setVisibility(View.GONE);
		mBtnFoot1.setVisibility(View.GONE);
		mBtnFoot2.setVisibility(View.GONE);
	}


	private void checkUpdateInfo() {
		PhoneHandleDevUpgrade upgrade = null;
		// Looks the device up again on each tick instead of using mDevInfo, so upgrade info
		// refreshed in UserManager is seen; a missing device or upInfo leaves the state unchanged
		// for the next tick.
		DevInfo devInfo = UserManager.sharedUserManager().findDevBySn(mDestSn);
		if (devInfo != null) {
			upgrade = devInfo.upInfo;
		}

		if (upgrade == null) {
			return;
		}

		// Two phases. Before a download starts, an idle device that can update begins the download
		// and enters the updating phase. After that, the first tick where the device is no longer
		// upgrading counts as success.
		if (isUpdating) {
			if (!upgrade.isUpgrading()) {
				mSuccessTime = mPassTime;
				pageStyleSuccess();
			}
		} else {
			if (!upgrade.isUpgrading()){
				if (upgrade.getCanUpdate()) {
					pageStyleUpdating();
					upgrade.download();
					isUpdating = true;
				}
			}
		}
	}

	private void handleOverTime() {
		// At the time limit, an upgrade in progress counts as failed and the ticks stop; if no
		// upgrade was started, the page reports that nothing needed updating.
		if (isUpdating) {
			pageStyleFailed();
			mTimeCounter.stop();
		}
		else {
			pageStyleCheckNothing();
		}
	}

	/**
	 * true shows the failed icon with a fixed tint, false shows the success icon in green.
	 */
	private void setIcImage(boolean ishide) {
		if (ishide) {
			mIvIc.setImageResource(R.drawable.ic_sc_ap_update_failed);
			mIvIc.setColorFilter(SF_FAILED_TINT_COLOR);
		} else {
			mIvIc.setImageResource(R.drawable.ic_sc_ap_update_success);
			mIvIc.setColorFilter(getResources().getColor(R.color.green_deeper));
		}
	}



	private void tryAgainClickListener() {
		exitClickListener();
		mBtnFoot2.setText(getString(R.string.match_try_again));
		mBtnFoot2.setVisibility(View.VISIBLE);
		mBtnFoot2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry returns to the check page, restarts the counter and clears isUpdating, so
				// the next polls look for an available update again.
				pageStyleCheck();
				mTimeCounter.start();
				isUpdating = false;
			}
		});
	}

	private void exitClickListener() {
		mBtnFoot1.setText(getString(R.string.sys_dev_exit_ok));
		mBtnFoot1.setVisibility(View.VISIBLE);
		mBtnFoot1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit leaves the whole configuration flow: it shows the error page, drops the AP
				// device, closes ApConfigActivity, restores Wi-Fi and logs the temp user out.
				SmartConfigErrActivity.showThisPage(v.getContext(), 1);
				postFinish();
				UserManager.sharedUserManager().removeApDev();
				ActivityManagement.getInstance().finishActivity(ApConfigActivity.class);
				restoreWifi();
				mTempLoginModule.tempUserLogout();
			}
		});
		// Hides retry; tryAgainClickListener shows it again after calling this.
		mBtnFoot2.setVisibility(View.GONE);
	}


	private void restoreWifi() {
		Handler handler = new Handler(Looper.getMainLooper());
		// With the hotspot on, it is closed first and Wi-Fi is reopened 1000 ms later on the main
		// looper; otherwise Wi-Fi opens at once.
		if (mWifiConnect.isApEnabled()) {
			mWifiConnect.closeWifiAp();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mWifiConnect != null) {
						mWifiConnect.openWifi();
					}
				}
			}, 1000);
		}
		else {
			mWifiConnect.openWifi();
		}
	}

	@Override
	public boolean onBackPressIntercept() {
		if (mAutoNextStep) {
			return true;
		} else {
			// Before success, a back press logs the temp user out and then lets the base class
			// handle it.
			mTempLoginModule.tempUserLogout();
			return super.onBackPressIntercept();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks and the animator so that no later tick or animation frame updates this
		// page's views.
		mTimeCounter.stop();
		stopOmitAnim();
	}

	@Override
	public void timeCallBack(int time) {
		// Recorded before the early return, so mPassTime holds the latest tick even after success.
		mPassTime = time;
		if (mSuccessTime != 0) {
			return;
		}
		if (time == SF_WAIT_TIME) {
			pageStyleCheck();
		}
		if (time > SF_WAIT_TIME && time < SF_UPDATE_TOTAL_TOTAL) {
			checkUpdateInfo();
		}
		if (time > SF_UPDATE_TOTAL_TOTAL && !isFinishing()) {
			handleOverTime();
		}
	}

	public static void showThisPage(Activity context, long sn) {
		// A zero serial number opens nothing; request code 100 lets the caller pick up the
		// RESULT_OK set on success.
		if (sn != 0) {
			Intent intent = new Intent(context, SmartConfigUpdateActivity.class);
			Bundle bundle = new Bundle();
			bundle.putLong(SF_KEY_SN, sn);
			intent.putExtras(bundle);
			context.startActivityForResult(intent, 100);
		}
	}

	private void startOmitAnim() {
		if (mOmitAnim == null) {
			// Built once and reused. It animates integers 0 to 4 linearly over 2000 ms and
			// restarts forever, and each value picks a dot suffix, so the dots grow and then
			// reset.
			mOmitAnim = ValueAnimator.ofInt(0, pointString.length - 1);
			mOmitAnim.setDuration(2000);
			mOmitAnim.setInterpolator(new LinearInterpolator());
			mOmitAnim.setRepeatCount(ValueAnimator.INFINITE);
			mOmitAnim.setRepeatMode(ValueAnimator.RESTART);
			mOmitAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@SuppressLint("SetTextI18n")
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int count = (Integer) animation.getAnimatedValue();
					if (count >= 0 && count < pointString.length) {
						mTvAnim.setText(pointString[count]);
					}
				}
			});
		}
		// The isStarted check keeps repeated page switches from restarting the cycle midway.
		if (!mOmitAnim.isStarted()) {
			mOmitAnim.start();
		}
	}

	private void stopOmitAnim() {
		if (mOmitAnim != null) {
			mOmitAnim.cancel();
			// Cancelling also clears the dots, so pages with the animation stopped show no suffix.
			mTvAnim.setText("");
		}
	}
}
