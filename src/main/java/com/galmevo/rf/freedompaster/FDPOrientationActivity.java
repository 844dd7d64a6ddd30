/*
 * Runs the paster's direction check in four UI states: guide, auto adjust, failed and timed out,
 * all set through switchPageStatus. From the guide state the button starts codeDirAutoAdjust; from
 * the failed or timed-out state it returns to the guide. While in auto adjust, the page polls the
 * paster every ten seconds and reads its report from native event 68. checkEventCome then turns
 * each report into success (the page closes), time-out, failure, or no change.
 */
package com.galmevo.rf.freedompaster;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 随意贴方向自动调整: after the user points the paster at the air conditioner, the paster tries
 * its code directions until the air conditioner answers. Success closes the page; a failure or a
 * time-out offers to try again.
 */
public class FDPOrientationActivity extends BaseActivity {
	/** The direction check's report (raw event 68 of the native library), its result in the error code. */
	private static final int EVENT_CHECK_STATUS = 68;
	/**
	 * Poll period in milliseconds: the first query goes out ten seconds after auto adjust starts,
	 * then one every ten seconds.
	 */
	private static final int SF_QUERY_SPACE = 10000;

	private static final int UI_STATUE_GUIDE_ADJUST = 1;
	private static final int UI_STATUE_AUTO_ADJUST = 2;
	private static final int UI_STATUE_FAILED = 3;
	private static final int UI_STATUE_OUT_TIME = 4;

	private int mHandle;
	private Slave mSlave;
	private RfWukongStat rfWukongStat;
	/**
	 * The current UI state; CallbackHandler and the back key read it to tell whether a check is
	 * running.
	 */
	private int mUiStatus = UI_STATUE_GUIDE_ADJUST;

	private Button mBtnClick;
	private TextView mTvStatus;
	private ImageView mIvGuideIc;
	private ImageView mIvCenter;
	private ImageView mIvCenterAnim;

	private final Handler mPostHandler = new Handler();
	/**
	 * Reposts itself, so it keeps running until switchPageStatus or onDestroy removes it.
	 */
	private final Runnable mQueryRunnable = new Runnable() {
		@Override
		public void run() {
			CLib.RfWukongCheckV2(mHandle);
			mPostHandler.postDelayed(this, SF_QUERY_SPACE);
		}
	};

	private void getExtraData() {
		Bundle data = getIntent().getExtras();
		if (data != null) {
			mHandle = data.getInt("handle", 0);
		}
	}

	private boolean initOrRefreshSlave() {
		mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
		// A null slave leaves rfWukongStat as it was, so the result stays true once a stat has
		// been found.
		if (mSlave != null) {
			rfWukongStat = RfWukongStat.getRFWukongStat(mSlave);
		}
		return rfWukongStat != null;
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
		setContentView(R.layout.activity_fdp_orientation);
		setTitle(getString(R.string.mnwk_adjust_orientation));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mTvStatus = (TextView) findViewById(R.id.tv_rf_wukong_status);
		mIvGuideIc = (ImageView) findViewById(R.id.imgv_rf_wukong_orien_guide);
		mIvCenter = (ImageView) findViewById(R.id.imgv_rf_wukong_sign);
		mIvCenterAnim = (ImageView) findViewById(R.id.imgv_rf_wukong_sign_anim);
		mBtnClick = (Button) findViewById(R.id.btn_rf_wukong_click);
		mBtnClick.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0,
				getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));
		setSubViewOnClickListener(mBtnClick);
		// A one-way paster gets its own guide image; otherwise the layout's image stays.
		if (rfWukongStat.ir_one_way) {
			mIvGuideIc.setImageResource(R.drawable.rf_wukong_orientation_indicate_single_irt);
		}
		switchPageStatus(UI_STATUE_GUIDE_ADJUST);
	}

	private void switchPageStatus(int status) {
		mUiStatus = status;
		boolean adjusting = status == UI_STATUE_AUTO_ADJUST;
		// The button is hidden only while adjusting, so clicks come only from the guide, failed
		// and timed-out states.
		mBtnClick.setVisibility(adjusting ? View.GONE : View.VISIBLE);
		mIvGuideIc.setVisibility(status == UI_STATUE_GUIDE_ADJUST ? View.VISIBLE : View.GONE);
		// The center image shows in every state except the guide, where the guide image takes its
		// place.
		mIvCenter.setVisibility(status == UI_STATUE_GUIDE_ADJUST ? View.GONE : View.VISIBLE);
		switch (status) {
		case UI_STATUE_GUIDE_ADJUST:
			mTvStatus.setText(R.string.mnwk_orient_guide);
			mBtnClick.setText(R.string.mnwk_autu_adjust);
			break;
		case UI_STATUE_AUTO_ADJUST:
			mTvStatus.setText(R.string.mnwk_adjust_orient_ing);
			mIvCenter.setImageResource(R.drawable.mnwk_orien_ic);
			break;
		case UI_STATUE_FAILED:
			mTvStatus.setText(R.string.mnwk_adjust_failed);
			mBtnClick.setText(R.string.mnwk_try_adjust_again);
			mIvCenter.setImageResource(R.drawable.mnwk_orien_failed);
			break;
		case UI_STATUE_OUT_TIME:
			mTvStatus.setText(R.string.mnwk_adjust_out_time);
			mBtnClick.setText(R.string.mnwk_try_adjust_again);
			mIvCenter.setImageResource(R.drawable.mnwk_orien_out_time);
			break;
		default:
			break;
		}
		setAnimViewVisible(adjusting);
		// Removing before posting keeps at most one query loop running, and leaving auto adjust
		// stops it.
		mPostHandler.removeCallbacks(mQueryRunnable);
		if (adjusting) {
			mPostHandler.postDelayed(mQueryRunnable, SF_QUERY_SPACE);
		}
	}

	/** The blinking ring behind the paster while it turns. */
	private void setAnimViewVisible(boolean visible) {
		if (visible) {
			AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
			anim.setDuration(1000);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			mIvCenterAnim.setVisibility(View.VISIBLE);
			mIvCenterAnim.startAnimation(anim);
		} else {
			mIvCenterAnim.clearAnimation();
			// INVISIBLE rather than GONE keeps the view's space in the layout.
			mIvCenterAnim.setVisibility(View.INVISIBLE);
		}
	}

	/** 0 succeeded, 1 timed out, 255 still turning, else failed. */
	private void checkEventCome(int stat) {
		switch (stat) {
		case RfWukongStat.SF_ORIENT_CHECK_RESULT_SUCCESS:
			if (!isFinishing()) {
				AlertToast.showAlert(this, getString(R.string.mnwk_adjust_alert_msg_success));
				finish();
			}
			break;
		case RfWukongStat.SF_ORIENT_CHECK_RESULT_TIMEOUT:
			switchPageStatus(UI_STATUE_OUT_TIME);
			break;
		// A still-turning report changes nothing: the state and the query loop go on.
		case RfWukongStat.SF_ADJUSTING_QUERY:
			Log.Activity.d("Rfwukong adjusting");
			break;
		default:
			switchPageStatus(UI_STATUE_FAILED);
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v == mBtnClick) {
			// From the guide, the paster starts turning. From the failed or timed-out state, the
			// page returns to the guide so the user can point the paster again.
			if (mUiStatus == UI_STATUE_GUIDE_ADJUST) {
				RfWukongStat.codeDirAutoAdjust(mHandle);
				switchPageStatus(UI_STATUE_AUTO_ADJUST);
			} else {
				switchPageStatus(UI_STATUE_GUIDE_ADJUST);
			}
		}
	}

	@Override
	protected void CallbackHandler(int event, int handle, int err) {
		super.CallbackHandler(event, handle, err);
		switch (event) {
		case EVENT_CHECK_STATUS:
			// Reports outside auto adjust are ignored, so a late report after back or after a
			// failure does not change the page.
			if (mUiStatus == UI_STATUE_AUTO_ADJUST) {
				checkEventCome(err);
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

	/** While the paster turns, back returns to the guide. */
	@Override
	public boolean onBackPressIntercept() {
		if (mUiStatus == UI_STATUE_AUTO_ADJUST) {
			switchPageStatus(UI_STATUE_GUIDE_ADJUST);
			return true;
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending queries so that no CLib call is made after the page is gone.
		mPostHandler.removeCallbacksAndMessages(null);
	}
}
