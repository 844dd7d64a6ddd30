package com.galmevo.rf.freedompaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 随意贴开关校准下一步: the user presses the on/off key of the air conditioner's own remote;
 * the paster learns the key and reports whether the air conditioner answered. The result goes
 * back to the first step as {@link #SF_ONOFF_ADJUST_RESULT} under RESULT_OK; no report within
 * two minutes counts as a failure.
 */
public class FDPOnoffAdjustNextStepActivity extends BaseActivity {
	/** Result extra: true when the on/off check succeeded. */
	public final static String SF_ONOFF_ADJUST_RESULT = "com.galmevo.rf.wukong.adjust_result";
	/** The check's report (raw event 70 of the native library), its result in the error code. */
	private static final int EVENT_SHOCK_CHECK = 70;
	private static final int SF_QUERY_SPACE = 10000;
	private static final int TIME_OUT_SPACE = 2 * 60 * 1000;
	private static final int NEXT_STEP_DELAY = 3000;

	private int mHandle;
	private Slave mSlave;
	private boolean isAdjustingStatus = false;

	private TextView mTvAjustingTitle;
	private ImageView mImgvAdjustGuide;
	private ViewStub mVsAnimContainer;
	private View mRelAnimContainer;
	private ImageView mImgvAdjustAnim;

	private final Handler mPostHandler = new Handler();
	/** Pending while the page waits to move on; back and the next button do nothing meanwhile. */
	private Runnable mPostRunnable = null;

	private final Runnable mQueryRunnable = new Runnable() {
		@Override
		public void run() {
			CLib.RfWukongShockAutoCheck(mHandle, RfWukongStat.SF_ADJUSTING_QUERY, false);
			mPostHandler.postDelayed(this, SF_QUERY_SPACE);
		}
	};

	private final Runnable mWaitTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			adjustEventCome(RfWukongStat.SF_CHECK_RESULT_FAILED);
		}
	};

	private void getExtraData() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			mHandle = data.getInt("handle");
		}
	}

	private boolean initOrRefreshSlave() {
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		return mSlave != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		if (!initOrRefreshSlave()) {
			finish();
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		setContentView(R.layout.mnwk_fragment_onoff_adjust_step2);
		setTitle(getString(R.string.mnwk_onoff_check));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mTvAjustingTitle = (TextView) findViewById(R.id.txtv_rf_wukong_ajusting_title);
		mImgvAdjustGuide = (ImageView) findViewById(R.id.imgv_rf_wukong_adjust_guide);
		mVsAnimContainer = (ViewStub) findViewById(R.id.vs_rf_wukong_adjusting_container);
		switchPageStatus(false);
	}

	private void switchPageStatus(boolean isAdjusting) {
		isAdjustingStatus = isAdjusting;
		cleranTitleButton();
		if (isAdjusting) {
			mImgvAdjustGuide.setVisibility(View.GONE);
			if (mRelAnimContainer == null) {
				// Inflating the stub brings in the animation views.
				mRelAnimContainer = mVsAnimContainer.inflate();
				mImgvAdjustAnim = (ImageView) mRelAnimContainer.findViewById(R.id.imgv_rf_wukong_adjusting_anim);
			}
			mRelAnimContainer.setVisibility(View.VISIBLE);
			mTvAjustingTitle.setText(R.string.mnwk_adjusting);
			startAdjustingAnim(true);
			mPostHandler.removeCallbacks(mQueryRunnable);
			mPostHandler.postDelayed(mQueryRunnable, SF_QUERY_SPACE);
			mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
			mPostHandler.postDelayed(mWaitTimeoutRunnable, TIME_OUT_SPACE);
		} else {
			mPostHandler.removeCallbacks(mQueryRunnable);
			mPostHandler.removeCallbacks(mWaitTimeoutRunnable);
			mImgvAdjustGuide.setVisibility(View.VISIBLE);
			mTvAjustingTitle.setText(R.string.mnwk_adjust_press_onoff);
			if (mRelAnimContainer != null) {
				startAdjustingAnim(false);
				mRelAnimContainer.setVisibility(View.GONE);
			}
			// Only the guide state has the next button.
			addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mPostRunnable == null) {
						postToNextStep();
					}
				}
			});
		}
	}

	/** After a short notice, tells the paster to learn the key, and waits for its report. */
	private void postToNextStep() {
		mPostRunnable = new Runnable() {
			@Override
			public void run() {
				RfWukongStat.checkAirconStepNext(mHandle);
				switchPageStatus(true);
				mPostRunnable = null;
			}
		};
		AlertToast.showAlert(this, getString(R.string.mnwk_next_step_remind));
		mPostHandler.postDelayed(mPostRunnable, NEXT_STEP_DELAY);
	}

	private void startAdjustingAnim(boolean isStart) {
		if (mImgvAdjustAnim == null) {
			return;
		}
		if (isStart) {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(1000);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			mImgvAdjustAnim.startAnimation(anim);
		} else {
			mImgvAdjustAnim.clearAnimation();
		}
	}

	/** Hands the check's result back and closes: 0 succeeded, 0xFF still checking, else failed. */
	private void adjustEventCome(int errn) {
		if (isFinishing()) {
			return;
		}
		if (errn == RfWukongStat.SF_ADJUSTING_QUERY) {
			Log.Activity.d("Rfwukong adjusting");
			return;
		}
		Intent result = new Intent();
		result.putExtra(SF_ONOFF_ADJUST_RESULT, errn == RfWukongStat.SF_CHECK_RESULT_SUCCESS);
		setResult(Activity.RESULT_OK, result);
		finish();
	}

	@Override
	protected void CallbackHandler(int event, int handle, int err) {
		super.CallbackHandler(event, handle, err);
		switch (event) {
		case EVENT_SHOCK_CHECK:
			if (isAdjustingStatus) {
				adjustEventCome(err);
			}
			break;
		case 4:
			initOrRefreshSlave();
			checkStatus(event, handle, mSlave);
			break;
		default:
			break;
		}
	}

	/** While waiting to move on, back does nothing; while checking, it returns to the guide. */
	@Override
	public boolean onBackPressIntercept() {
		if (mPostRunnable != null) {
			return true;
		}
		if (isAdjustingStatus) {
			switchPageStatus(false);
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		startAdjustingAnim(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAdjustingStatus) {
			startAdjustingAnim(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPostHandler.removeCallbacksAndMessages(null);
	}
}
