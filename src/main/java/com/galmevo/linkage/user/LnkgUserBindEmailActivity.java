/*
 * Binds an email address to the user's account with an emailed six-digit code. Asking for a code
 * calls CLib.ClLaVerifyCodeQuery and, on a 0 return, starts a per-minute countdown on mHandler
 * that keeps the request link disabled. Binding calls CLib.ClLaVerifyCodeVerify and shows a
 * loading dialog guarded by a 30-second timeout message. Outcome codes reach CallbackHandler,
 * which stops the countdown, re-enables controls or moves on to LnkgUserBindInfoActivity.
 * onDestroy saves the remaining minutes, stop time and typed email in LnkgUserInfoCache, and
 * checkLastCountDownFinish in onCreate resumes from them.
 */
package com.galmevo.linkage.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.hutlon.view.LoadingDialog;

public class LnkgUserBindEmailActivity extends BaseActivity {
	public static final byte LANG_ZH = 0; // 中文
	public static final byte LANG_EN = 1; // 英文
	public static final byte TYPE_EMAIL = 0; // 邮箱
	public static final byte TYPE_PHONE = 1; // 电话
	private static final int GET_VERI_CODE_MAX_MINS = 5;    //获取验证码最长间隔时间
	private static final long GET_VERI_CODE_COUNT_INTERVAL = 60 * 1000L;
	private static final int MSG_TIMEOUT = 1; // Handler msg_code
	private static final int TIMEOUT_DELAY = 30 * 1000;
	private static final int TIPS_DURATION = 4000;
	private ClearableLinedEditText mEtEmail;
	private EditText mEtVeriCode;
	private TextView mTvGetVeriCode;
	private TextView mTvHelp;
	private Button mBtnBind;
	private PowerManager.WakeLock mWakeLock; // 唤醒锁
	private int mRemainMins = 0; // 剩余时间
	private String mEmail; // 邮箱地址
	private boolean isFailedFirstTime = false;  //是否首次获取验证码失败

	private LoadingDialog mLoadingDialog = null;
	private boolean isChangeEmail = false; // 是否更换邮箱
	private boolean bindSuccess = false;    //是否成功绑定邮箱
	private CountDownHandler mHandler = new CountDownHandler(this);


	// 验证码获取Runnable
	private Runnable mCountRunnable = new Runnable() {

		// Shows mRemainMins, decrements it and reposts itself a minute later; e.g. startTimer(5)
		// shows 5, 4, 3, 2, 1, and the run five minutes in finds 0, re-enables the link and sets
		// isFailedFirstTime for the send-again wording.
		public void run() {
			if (mRemainMins <= 0) {
				isFailedFirstTime = true;
				stopTimer();
				updateCountText(0);
			} else {
				updateCountText(mRemainMins);
				mRemainMins--;
				mHandler.postDelayed(this, GET_VERI_CODE_COUNT_INTERVAL);
			}
		}
	};

	/**
	 * 申请唤醒锁
	 */
	private void acquireWakeLock() {
		// Acquired only once; a partial wake lock keeps the CPU running while the screen is off,
		// and it is held until releaseWakeLock runs in onDestroy.
		if (mWakeLock == null) {
			PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CountDownLock");
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	/**
	 * 读取本地缓存,若上次倒计时未到,则开始倒计时
	 */
	private void checkLastCountDownFinish() {
		// Writes into mEtEmail and mTvHelp, so those views must already be assigned when onCreate
		// calls this.
		int lastRemainMins = LnkgUserInfoCache.getCountDownRemainTime(); // 上次倒计时剩余时间
		long lastCountDownStopTime = LnkgUserInfoCache.getCountDownStopTime();
		int gapSeconds = (int) Math.floor((System.currentTimeMillis() - lastCountDownStopTime) / 1000f);   //当前界面距离上个界面的时间间隔/s
		int gapMins = gapSeconds / 60;  //当前界面距离上个界面的时间间隔/minute
		// Elapsed time counts in whole minutes rounded down; e.g. 4 saved minutes and a return
		// after 130 s resume at 2, while a return after 250 s leaves 0, so the cache is cleared.
		if (lastRemainMins - gapMins > 0) {
			String lastInputEmail = LnkgUserInfoCache.getLastInputEmail();
			if (!TextUtils.isEmpty(lastInputEmail)) {
				mEtEmail.getEditText().setText(lastInputEmail);
			}
			startTimer(lastRemainMins - gapMins);
			mTvHelp.setVisibility(View.VISIBLE);
		} else {
			clearLocalCountCache();
		}
	}

	private void clearLocalCountCache() {
		LnkgUserInfoCache.setCountDownStopTime(0L);
		LnkgUserInfoCache.setCountDownRemainTime(0);
		LnkgUserInfoCache.setLastInputEmail("");
	}

	/**
	 * 收回loadingdialog
	 */
	private void dismissLoadingPop() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}
		// Dropping the pending MSG_TIMEOUT keeps CountDownHandler from reporting a failure after
		// the wait has ended.
		mHandler.removeMessages(MSG_TIMEOUT);
	}

	private void handleError(String err) {
		AlertToast.showAlert(this, err);
	}

	/**
	 * 点击绑定
	 */
	private void onClickBind() {
		ViewUtils.tryHideSoftInput(this, mBtnBind);
		String code = mEtVeriCode.getText().toString().trim();
		// Requires exactly six ASCII digits; Integer.valueOf then drops leading zeros, so "012345"
		// is sent as 12345.
		if (!code.matches("[0-9]{6}")) {
			AlertToast.showShortAlert(this, getString(R.string.linkage_bind_email_invalid_code));
		} else {
			int ret = CLib.ClLaVerifyCodeVerify(Integer.valueOf(code));
			if (ret != 0) {
				AlertToast.showShortAlert(this, getString(R.string.common_fail));
			} else {
				showLoadingPop();
				// The button stays disabled until a callback code, the timeout or the back key
				// re-enables it.
				mBtnBind.setEnabled(false);
			}
		}
	}

	/**
	 * 点击获取验证码
	 */

	private void onClickGetVeriCode() {
		mEmail = mEtEmail.getEditText().getText().toString().trim();

		if (!MyUtils.isEmailValid(mEmail)) {
			AlertToast.showShortAlert(this, getString(R.string.linkage_bind_email_invalid_email));
		} else {
			int ret = CLib.ClLaVerifyCodeQuery(TYPE_EMAIL, LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH) ? LANG_ZH : LANG_EN, getString(R.string.app_name), mEmail);
			if (ret != 0) {
				AlertToast.showShortAlert(this, getString(R.string.common_fail));
			} else {
				// The countdown starts on a 0 return, before any delivery result; the send-failure
				// codes in CallbackHandler stop it again.
				startTimer(GET_VERI_CODE_MAX_MINS);
			}
		}
	}

	/**
	 * 释放唤醒锁
	 */
	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * 设置控件,当邮箱地址和验证码不为空的时候才能点击进行绑定
	 */
	private void setButtonEnableListener() {
		// tag_id1 records whether the email is non-blank and tag_id2 whether the code is; starting
		// both at false keeps the boolean casts below from meeting null.
		mBtnBind.setTag(R.string.tag_id1, false);
		mBtnBind.setTag(R.string.tag_id2, false);
		mBtnBind.setEnabled(false);
		TextInputWatcher.TextListener emailListener = new TextInputWatcher.TextListener() {

			@Override
			public void txtChangeListener(boolean isBlank) {
				// Enables the button only if this field and the other field's last recorded state
				// are both non-blank, then records this field's state.
				mBtnBind.setEnabled(!isBlank && (boolean) mBtnBind.getTag(R.string.tag_id2));
				mBtnBind.setTag(R.string.tag_id1, !isBlank);
			}
		};

		TextInputWatcher.TextListener codeListener = new TextInputWatcher.TextListener() {

			@Override
			public void txtChangeListener(boolean isBlank) {
				mBtnBind.setEnabled(!isBlank && (boolean) mBtnBind.getTag(R.string.tag_id1));
				mBtnBind.setTag(R.string.tag_id2, !isBlank);
			}
		};

		mEtEmail.getEditText().addTextChangedListener(new TextInputWatcher(mEtEmail.getEditText())
				.setTextInputListener(emailListener));
		mEtVeriCode.addTextChangedListener(new TextInputWatcher(mEtVeriCode)
				.setTextInputListener(codeListener));
	}

	/**
	 * 显示帮助页面
	 */
	private void showHelpDialog() {
		UIHelper.showRetrievePwdHelpDialog(this);
	}

	/**
	 * 显示耐心等待loadingdialog,半分钟后无反应提示超时
	 */
	private void showLoadingPop() {
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.getInstance(this);
		}
		mLoadingDialog.show(getBaseView(), "");
		mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, TIMEOUT_DELAY);
	}

	/**
	 * 开始倒计时
	 */
	private void startTimer(int minutes) {
		mRemainMins = minutes;
		// Queues mCountRunnable to run right away, so the first minute value shows without waiting
		// an interval.
		mHandler.post(mCountRunnable);
	}

	/**
	 * 停止倒计时
	 */
	private void stopTimer() {
		mRemainMins = 0;
		mHandler.removeCallbacks(mCountRunnable, null);
	}

	/**
	 *  更新UI 显示;
	 *  如果时间未到,则禁止该控件,并且文本变色
	 */
	private void updateCountText(int minutes) {
		// At 0 the link is re-enabled and the saved countdown cleared; otherwise getQuantityString
		// picks the plural form for minutes and the link is greyed and disabled.
		if (minutes <= 0) {
			mRemainMins = 0;
			clearLocalCountCache();
			mTvGetVeriCode.setEnabled(true);
			mTvGetVeriCode.setText(R.string.linkage_bind_email_get_code_again);
			mTvGetVeriCode.setTextColor(getResources().getColor(R.color.main_color));
		} else {
			String timeText = getResources()
					.getQuantityString(R.plurals.linkage_bind_email_count_format, minutes, minutes);
			mTvGetVeriCode.setText(timeText);
			mTvGetVeriCode.setTextColor(getResources().getColor(R.color.black_60));
			mTvGetVeriCode.setEnabled(false);
		}
	}

	@Override
	protected void CallbackHandler(int code, int arg1, int arg2) {
		super.CallbackHandler(code, arg1, arg2);
		switch (code) {
			case 2175: //发送验证码
				// isFailedFirstTime turns true once a countdown has run out, choosing the
				// send-again text.
				String msg = isFailedFirstTime ? getString(R.string.linkage_bind_email_send_email_again) : getString(R.string.linkage_bind_email_send_email);
				if (MyUtils.isQQEmail(mEmail)) {
					mTvHelp.setVisibility(View.VISIBLE);
				}
				AlertToast.showCenterTips(this, msg, TIPS_DURATION);
				break;
			case 2181: //验证码过期
				dismissLoadingPop();
				mBtnBind.setEnabled(true);
				handleError(getString(R.string.linkage_bind_email_ver_code_overdue));
				break;
			case 2179: // 成功绑定邮箱
				dismissLoadingPop();
				bindSuccess = true;
				LnkgUserInfoCache.setLnkgUserEmail(mEmail);
				// Clears the saved countdown, closes any open LnkgUserBindInfoActivity and opens a
				// fresh one flagged with isBindEmailAndSuccess before finishing this screen.
				clearLocalCountCache();
				ActivityManagement.getInstance().finishActivity(LnkgUserBindInfoActivity.class);
				Intent intent = new Intent(this, LnkgUserBindInfoActivity.class);
				intent.putExtra("isBindEmailAndSuccess", true);
				startActivity(intent);
				finish();
				break;
			case 2180: //验证码无效
				dismissLoadingPop();
				mBtnBind.setEnabled(true);
				handleError(getString(R.string.linkage_bind_email_ver_code_invalid));
				break;
			case 2178: // 邮箱已绑定其他账号
				// Send failures end the countdown at once so a new code can be requested.
				stopTimer();
				updateCountText(0);
				handleError(getString(R.string.linkage_bind_email_binded));
				break;
			case 2177: // 邮箱与原邮箱相同
				stopTimer();
				updateCountText(0);
				handleError(getString(R.string.linkage_bind_email_same_email));
				break;
			case 2176: // 发送邮件失败
				stopTimer();
				updateCountText(0);
				handleError(getString(R.string.common_fail));
				break;
			default:
				break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if (v.getId() == R.id.tv_lnkg_bind_email_get_ver_code) {
			onClickGetVeriCode();
		} else if (v.getId() == R.id.btn_lnkg_bind_email_bind) {
			onClickBind();
		} else if (v.getId() == R.id.tv_lnkg_bind_email_help) {
			showHelpDialog();
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		if (isChangeEmail) {
			setTitle(getString(R.string.linkage_bind_email_change_title));
		} else {
			setTitle(getString(R.string.linkage_bind_email));
		}
		mEtEmail = (ClearableLinedEditText) findViewById(R.id.et_lnkg_bind_email_address);
		mEtVeriCode = (EditText) findViewById(R.id.et_lnkg_bind_email_ver_code);
		mTvGetVeriCode = (TextView) findViewById(R.id.tv_lnkg_bind_email_get_ver_code);
		mBtnBind = (Button) findViewById(R.id.btn_lnkg_bind_email_bind);
		mTvHelp = (TextView) subFindViewById(R.id.tv_lnkg_bind_email_help);
		mEtEmail.setMaxLength(64);
		mEtEmail.setAlwaysShowLenAndClear(false);
		mEtEmail.setHint(getString(R.string.linkage_retrieve_pwd_mail_hint));
		mEtEmail.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		AppStyleManager.setBtnClickSelectorStyle(this, mBtnBind);
		setSubViewOnClickListener(mTvGetVeriCode);
		setSubViewOnClickListener(mBtnBind);
		setSubViewOnClickListener(mTvHelp);
		setButtonEnableListener();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isChangeEmail = getIntent().getBooleanExtra("isChange", false);
		setContentView(R.layout.activity_lnkg_user_bind_email);
		checkLastCountDownFinish();
		acquireWakeLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseWakeLock();
		// State is saved only while a countdown is running, the email is unbound and
		// countTimeCacheValid() returns false; the stop time lets the next visit subtract the
		// minutes spent away.
		if (!bindSuccess && mRemainMins > 0 && !LnkgUserInfoCache.countTimeCacheValid()) {
			LnkgUserInfoCache.setCountDownStopTime(System.currentTimeMillis());
			LnkgUserInfoCache.setCountDownRemainTime(mRemainMins);
			LnkgUserInfoCache.setLastInputEmail(mEtEmail.getEditText().getText().toString());
		}
		// Stops the ticks and the pending timeout so neither runs against this destroyed activity.
		stopTimer();
		dismissLoadingPop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on a visible loading dialog cancels the wait and re-enables binding instead of
		// leaving; repeat count 0 ignores auto-repeat from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && mLoadingDialog != null && mLoadingDialog.isShowing()) {
			dismissLoadingPop();
			mBtnBind.setEnabled(true);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private static class CountDownHandler extends WeakReferHandler {
		public CountDownHandler(Activity activity) {
			super(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LnkgUserBindEmailActivity activity = (LnkgUserBindEmailActivity) (getActivity());
			if (activity == null) return;
			activity.mBtnBind.setEnabled(true);
			activity.dismissLoadingPop();
			activity.handleError(activity.getString(R.string.common_fail));
		}
	}
}
