/*
 * Runs the first step of the paster's on/off check. The page asks the user to switch the air
 * conditioner off; on confirm it tells the paster the air conditioner is off and opens the next
 * step. The page has two states, start and failed, kept in mIsFailed and both drawn by
 * showPageStatus. The next step's result decides between closing with a broadcast and showing the
 * failed state.
 */
package com.galmevo.rf.freedompaster;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RfWukongStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 随意贴开关校准第一步: the user switches the air conditioner off with its own remote and
 * confirms; the paster is told the air conditioner is off and the next step learns its on/off key.
 * A success is broadcast to the paster's page ({@link RFWuKongTabActivity#SF_ONOFF_ADJUST_PAGE_ACTION})
 * and closes this page; a failure offers to start again.
 */
public class FDPOnoffAdjustActivity extends BaseActivity {
	private int mHandle;
	private Slave mSlave;
	/**
	 * True while the failed state shows; the confirm key then returns to the start state instead
	 * of calling the paster.
	 */
	private boolean mIsFailed = false;

	private TextView mTvTitle;
	private TextView mTvSubTitle;
	private TextView mTvConfirmClose;
	private LinearLayout mLilContainer;
	private Button mBtnConfirm;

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
		// Without a slave for the handle, the page closes at once with the offline alert and no
		// layout is set.
		if (!initOrRefreshSlave()) {
			finish();
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		setContentView(R.layout.mnwk_fragment_onoff_adjust);
		setTitle(getString(R.string.mnwk_onoff_check));
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mTvTitle = (TextView) findViewById(R.id.tv_adjust_remind_title);
		mTvSubTitle = (TextView) findViewById(R.id.tv_adjust_remind_sub);
		mTvConfirmClose = (TextView) findViewById(R.id.tv_confirm_close_ac);
		mLilContainer = (LinearLayout) findViewById(R.id.lil_container);
		mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		// This step has no separate retry key; in the failed state the confirm key does the retry.
		findViewById(R.id.btn_try_again).setVisibility(View.GONE);
		mBtnConfirm.setBackgroundDrawable(ViewUtils.buildColorBackgroundDrawable(0, 0,
				getResources().getColor(R.color.white_40), getResources().getColor(R.color.white_10)));
		setSubViewOnClickListener(mBtnConfirm);
		showPageStatus(false);
	}

	/** The start state (switch the air conditioner off), or the failed state. */
	private void showPageStatus(boolean isFailed) {
		mIsFailed = isFailed;
		ImageView image = new ImageView(this);
		// The container is emptied first, so each call leaves exactly one image in it.
		mLilContainer.removeAllViews();
		if (isFailed) {
			mTvTitle.setText(R.string.mnwk_onoff_adjust_failed);
			mTvSubTitle.setText(R.string.mnwk_onoff_adjust_failed_remind);
			mTvConfirmClose.setVisibility(View.GONE);
			mBtnConfirm.setText(R.string.mnwk_try_adjust_again);
			image.setImageResource(R.drawable.mnwk_onoff_adjust_failed);
		} else {
			mTvTitle.setText(R.string.mnwk_onoff_adjust_close);
			mTvSubTitle.setText(R.string.mnwk_onoff_adjust_remind);
			mTvConfirmClose.setVisibility(View.VISIBLE);
			mBtnConfirm.setText(R.string.mnwk_control_ok);
			image.setImageResource(R.drawable.mnwk_onoff_adjust_idle);
		}
		mLilContainer.addView(image);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v != mBtnConfirm) {
			return;
		}
		if (mIsFailed) {
			showPageStatus(false);
			return;
		}
		// The air conditioner is off now; the next step learns the key that switches it on.
		int ret = RfWukongStat.uploadAirconCurrentStatus(mHandle, false);
		if (ret == 0) {
			UIHelper.showRFWukongNextAdjustActivity(this, mHandle);
		} else {
			CLib.showRSErro(this, ret);
		}
	}

	@Override
	protected void CallbackHandler(int type, int param, int errno) {
		super.CallbackHandler(type, param, errno);
		// Event 4 renews mSlave before checkStatus reads it.
		if (type == 4) {
			initOrRefreshSlave();
			checkStatus(type, param, mSlave);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the page in its current state.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (data.getBooleanExtra(FDPOnoffAdjustNextStepActivity.SF_ONOFF_ADJUST_RESULT, false)) {
			// A page that is already finishing neither broadcasts nor finishes again.
			if (!isFinishing()) {
				Intent intent = new Intent(RFWuKongTabActivity.SF_ONOFF_ADJUST_PAGE_ACTION);
				intent.putExtra(FDPOnoffAdjustNextStepActivity.SF_ONOFF_ADJUST_RESULT, true);
				sendBroadcast(intent);
				finish();
			}
		} else {
			// A result of false, or a result with no result extra, shows the failed state.
			showPageStatus(true);
		}
	}
}
