/*
 * Runs a sign-up screen for a linkage user. It collects a user name, password, confirmation and
 * nickname, checks them locally, and then asks LinkageManager to create the user. Results arrive
 * later as command codes in CallbackHandler. A successful creation starts a login with the same
 * credentials right away. Once the user's info is reported ready, the screen opens
 * LinkageTabActivity and closes itself. One timeout handler guards both the registration wait and
 * the login wait, and each show or dismiss of the shared loading dialog posts or removes the
 * matching timeout message.
 */
package com.galmevo.linkage.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.TextInputWatcher.TextListener;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.PhoneAppDeclareActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;

public class LnkgUserRegisterActivity extends BaseActivity {
	
	/**
	 * Both the registration wait and the login wait use this 65-second delay before the timeout
	 * handler fires.
	 */
	private static final int TIMEOUT_DELAY = 65000;
	private static final int MSG_REG_TIMEOUT = 1;
	/**
	 * The handler only tests for MSG_REG_TIMEOUT, so any other message code, including this 0, is
	 * handled as a login timeout.
	 */
	private static final int MSG_LOG_IN_TIMEOUT =0;

	/**
	 * The limit is compared with the UTF-8 byte length, not the character count, so six three-byte
	 * characters (18 bytes) are rejected even though only six characters were typed.
	 */
	private static final int MAX_LINKAGE_USER_NAME_LEN = 16;

	private ClearableLinedEditText mEtName;
	private ClearableLinedEditText mEtPwd;
	private ClearableLinedEditText mEtConfirmPwd;
	private ClearableLinedEditText mEtNickName;
	private TextView mTvAgreement;
	private TextView mTvLoginTips;
	private Button mBtnRegister;

	private LoadingDialog mLoadingDialog;

	private String oldLinkageUserName = null;
	/**
	 * Makes gotoLinkageTab act at most once, even though three different command codes call it.
	 */
	private boolean alreadyGoLinkageTab = false;
	/**
	 * The entered values are kept in fields because the later callbacks need them to log in after
	 * registration and to check user readiness.
	 */
	private String mUserName;
	private String mPasswd;
	private String mNickname;

	private TimeOutHandler mTimeOutHandler = new TimeOutHandler(this);

	/**
	 * handleMessage gets the activity through getActivity() and returns early when that gives
	 * null. A registration timeout closes the dialog and makes the button clickable again for a
	 * retry. A login timeout logs out mUserName before closing the dialog and showing the login
	 * error.
	 */
	private static class TimeOutHandler extends WeakReferHandler {
		public TimeOutHandler(Activity activity) {
			super(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LnkgUserRegisterActivity theActivity = (LnkgUserRegisterActivity) getActivity();
			if( null== theActivity){
				return;
			}
			
			if( msg.what == MSG_REG_TIMEOUT ){
				theActivity.dismissRegPop();
				theActivity.mBtnRegister.setClickable(true);
			} else {
				LinkageManager.getInstance().userLogout(theActivity.mUserName);
				theActivity.dismissLoginPop();
				AlertToast.showAlert(theActivity, theActivity.getString(R.string.sys_login_err));
			}
		}
	}

	private boolean isFromBack;
	private String from;
	
	@Override
	public void CallbackHandler(int cmd, int arg1, int err_no) {
		super.CallbackHandler(cmd, arg1, err_no);
		switch (cmd) {
		// Handled as a failed user creation: the dialog and both timeouts are cleared and the
		// button becomes clickable again. The generic alert appears only when showLinkageErrMsg
		// returns an empty or null string for err_no.
		case 2120:
			dismissRegPop();
			removeMessage();
			Log.Activity.e("联动用户创建失败");
			if (TextUtils.isEmpty(LinkageCommunityUtils.showLinkageErrMsg(this, err_no))) {
				AlertToast.showAlert(this,getString(R.string.linkage_user_register_err));
			}
			mBtnRegister.setClickable(true);
			Log.Activity.d("err_no/callback_handle:"+ err_no);
			break;

		// All three codes try to leave for the tab page. gotoLinkageTab checks readiness itself,
		// so a code that arrives before the user info is ready does nothing.
		case 2101:
		case 2102:
		case 2123:
			gotoLinkageTab();
			break;

		// Login failure: the dialog and timeouts are cleared, but the button's clickable state is
		// not changed here.
		case 2122:
			Log.Activity.e("联动用户登录失败! err_no/callback_handle:"+err_no);
			dismissLoginPop();
			removeMessage();
			AlertToast.showAlert(this, getString(R.string.info_login_err));

			break;
		// Creation succeeded, so the same name and password log in at once. A non-zero userLogin
		// result closes the login dialog immediately. Otherwise a login timeout is armed, in
		// addition to the one posted by showLoginPop.
		case 2121:
			dismissRegPop();
			removeMessage();
			showLoginPop();
			Config.getInstance().setUserPasswd(mPasswd);
			int result = LinkageManager.getInstance().userLogin(mUserName, mPasswd);
			if (result != 0) {
				dismissLoginPop();
				AlertToast.showAlert(this,getString(R.string.sys_login_err));
			}else{
				mTimeOutHandler.sendEmptyMessageDelayed(MSG_LOG_IN_TIMEOUT, TIMEOUT_DELAY);
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * Proceeds only on the first call and only while isUserInfoReady is true for mUserName. It
	 * finishes any open login and tab activities before opening a fresh LinkageTabActivity, so
	 * only one tab page remains.
	 */
	private void gotoLinkageTab() {
		if(!alreadyGoLinkageTab&&
				LinkageManager.getInstance().isUserInfoReady(mUserName)){
			Log.Activity.d("联动用户登录成功!");
			alreadyGoLinkageTab = true;
			removeMessage();
			dismissLoginPop();
			ConfigUtils.setGestureOverTime(false);
			LinkageManager.getInstance().setLastUserName(mUserName);
            ActivityManagement.getInstance().finishActivity(LnkgUserLoginActivity.class);
			ActivityManagement.getInstance().finishActivity(LinkageTabActivity.class);
				UIHelper.showPage(
						LnkgUserRegisterActivity.this, 
						LinkageTabActivity.class, 
						new Bundle());
		    finish();   
		}
	}

	/**
	 * Reuses one LoadingDialog for both login and registration, creating it on first use, and arms
	 * the login timeout each time it is shown.
	 */
	private void showLoginPop() {
		if (null == mLoadingDialog) {
			mLoadingDialog = LoadingDialog.getInstance(this);
		}
		mLoadingDialog.show(getBaseView(), getString(R.string.sys_dev_logining));
		mTimeOutHandler.sendEmptyMessageDelayed(MSG_LOG_IN_TIMEOUT, TIMEOUT_DELAY);
	}


	/**
	 * Works even if the dialog was never created, because it still removes any pending login
	 * timeout.
	 */
	private void dismissLoginPop() {
		if (null != mLoadingDialog) {
			mLoadingDialog.dismiss();
		}
		mTimeOutHandler.removeMessages(MSG_LOG_IN_TIMEOUT);
	}

	
	/**
	 * Registration shows the dialog with empty text and arms only the registration timeout.
	 */
	private void showRegPop() {
		if (null == mLoadingDialog) {
			mLoadingDialog = LoadingDialog.getInstance(this);
		}
		
		mLoadingDialog.show(getBaseView(), "");
		mTimeOutHandler.sendEmptyMessageDelayed(MSG_REG_TIMEOUT, TIMEOUT_DELAY);
	}

	private void dismissRegPop() {
		if (null != mLoadingDialog) {
			mLoadingDialog.dismiss();
		}
		mTimeOutHandler.removeMessages(MSG_REG_TIMEOUT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lnkg_user_register);
		// isFromBack and from are only read here; handleLogin passes them on to the login screen.
		Intent intent = getIntent();
		isFromBack = intent.getBooleanExtra("isFromBack", false);
		from = intent.getStringExtra("from");
		oldLinkageUserName = LinkageManager.getInstance().getUserName();
	}

	@Override
	protected void onDestroy() {
		// Both dismiss calls remove their pending timeouts, so no timeout message is left queued
		// for this activity when it is destroyed.
		dismissRegPop();
		dismissLoginPop();
		super.onDestroy();
	}

	@Override
	protected void onBackBtnClick() {
		finish();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if(v.getId() == R.id.tv_lnkg_register_license_agreement){
			showDeclaration();
		}else if(v.getId() == R.id.btn_lnkg_register_register){
			handleRegister();
		}else if(v.getId() == R.id.tv_lnkg_register_login){
			handleLogin();
		}
	}


	/**
	 * When isFromBack is set, any open login activity is finished first, so only the newly started
	 * one remains. Both extras are passed on unchanged.
	 */
	private void handleLogin() {
		if (isFromBack) {
			ActivityManagement.getInstance().finishActivity(LnkgUserLoginActivity.class);
		}
		
		Intent intent = new Intent();
		Log.Activity.d("handleLogin");
		intent.setClass(this, LnkgUserLoginActivity.class);
		intent.putExtra("isFromBack", isFromBack);
		intent.putExtra("from", from);
		startActivity(intent);
		removeMessage();
		finish();
	}

	/**
	 * Checks run in order: the passwords must match after trimming ("abc " equals "abc"), then the
	 * name's byte length, then a non-empty nickname.
	 */
	private void handleRegister() {
		// 注册
		ViewUtils.tryHideSoftInput(LnkgUserRegisterActivity.this, mBtnRegister);
		mUserName = mEtName.getEditText().getText().toString().trim();
		mPasswd = mEtPwd.getEditText().getText().toString().trim();
		mNickname = mEtNickName.getEditText().getText().toString().trim();
		String confirm_passwd = mEtConfirmPwd.getEditText().getText().toString().trim();
		if (!mPasswd.equals(confirm_passwd)) {
			AlertToast.showAlert(this, getString(R.string.info_phone_input_not_same));
			return;
		}
		// The password is stored here, before the length and nickname checks, so it is saved even
		// when those checks then reject the input.
		ConfigUtils.setLinkageUserPwd(mUserName, mPasswd);
		try {
			byte u8Bytes[] = mUserName.getBytes("UTF-8");
			if (u8Bytes.length > MAX_LINKAGE_USER_NAME_LEN) {
				// 名称太长
				AlertToast.showAlert(this, getString(R.string.common_name_too_long));
				return;
			}
		} catch (Exception e) {
			Log.Activity.e( "mUserName utf8 tranvers failed , mUserName = "
					+ mUserName + " ,errmsg = " + e.getMessage());
			return;
		}
		
		if (TextUtils.isEmpty(mNickname)){
			AlertToast.showAlert(this, getString(R.string.phone_info_nickname_not_null));
			return;
		}
		
		// A zero result means the request was accepted, and the outcome comes back later as 2120
		// or 2121. The button is made unclickable so it cannot be submitted twice while waiting.
		int result = LinkageManager.getInstance().userCreateWithNick(mUserName, mPasswd, mNickname);
		if (result == 0) {
			showRegPop();
			mBtnRegister.setClickable(false);
			mTimeOutHandler.sendEmptyMessageDelayed(MSG_REG_TIMEOUT, TIMEOUT_DELAY);
		}else{
			// On a non-zero result, CLib reports the code and the button stays clickable.
			CLib.showRSErro(this, result);
		}
	}

	private void showDeclaration() {
		// The same flag decides whether initSubView shows the agreement row.
		if( ConfigUtils.is_support_show_privacy_policy ){
			UIHelper.showPrivacyPolicyPage(this);
		} else {
			Intent intent = new Intent(this,PhoneAppDeclareActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.login_register));

		mEtName = (ClearableLinedEditText) findViewById(R.id.et_lnkg_register_user_name);
		mEtPwd = (ClearableLinedEditText) findViewById(R.id.et_lnkg_register_passwd);
		mEtConfirmPwd = (ClearableLinedEditText) findViewById(R.id.et_lnkg_register_passwd_confirm);
		mEtNickName = (ClearableLinedEditText) findViewById(R.id.et_lnkg_register_nick_name);
		mTvAgreement = (TextView) findViewById(R.id.tv_lnkg_register_license_agreement);
		mTvLoginTips = (TextView) findViewById(R.id.tv_lnkg_register_login);
		mBtnRegister = (Button) findViewById(R.id.btn_lnkg_register_register);

		mEtName.setAlwaysShowLenAndClear(false);
		mEtPwd.setAlwaysShowLenAndClear(false);
		mEtPwd.getEditText().setInputType(
				InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEtConfirmPwd.setAlwaysShowLenAndClear(false);
		mEtNickName.setAlwaysShowLenAndClear(false);
		mEtConfirmPwd.getEditText().setInputType(
				InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);

		// The editor action moves focus from name to password, then to confirmation, then to
		// nickname. Each step waits 200 ms before showing the keyboard, and returns false so the
		// default action handling still runs.
		mEtName.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtPwd.getEditText().requestFocus();
						ViewUtils.tryShowSoftInput(mEtPwd.getEditText(), 0);
					}
				}, 200);
				return false;
			}
		});
		
		mEtPwd.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtConfirmPwd.getEditText().requestFocus();
						ViewUtils.tryShowSoftInput(mEtConfirmPwd.getEditText(), 0);
					}
				}, 200);
				return false;
			}
		});
		
		mEtConfirmPwd.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mEtNickName.getEditText().requestFocus();
						ViewUtils.tryShowSoftInput(mEtNickName.getEditText(), 0);
					}
				}, 200);
				return false;
			}
		});
		
		AppStyleManager.setBtnClickSelectorStyle(this, mBtnRegister);
		setSubViewOnClickListener(mTvAgreement);
		setSubViewOnClickListener(mTvLoginTips);
		setSubViewOnClickListener(mBtnRegister);
		setButtonEnableListener();
		if( ConfigUtils.is_support_show_privacy_policy ){
			findViewById(R.id.ll_lnkg_register_license_agreement).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tags 1 to 4 record whether the name, password, confirmation and nickname fields are
	 * non-empty. Each listener enables the button only when its own field is non-empty and the
	 * other three tags are true, then stores its own state. Example: with tags 1 to 3 true, typing
	 * the first nickname character gives isNull false, so the button is enabled and tag 4 becomes
	 * true.
	 */
	private void setButtonEnableListener() {
		// Every tag starts as false before any watcher is attached, so the Boolean casts never see
		// null.
		mBtnRegister.setTag(R.string.tag_id1, false);
		mBtnRegister.setTag(R.string.tag_id2, false);
		mBtnRegister.setTag(R.string.tag_id3, false);
		mBtnRegister.setTag(R.string.tag_id4, false);
		mBtnRegister.setEnabled(false);

		TextListener nameListener = new TextListener() {
			@Override
			public void txtChangeListener(boolean isNull) {
				mBtnRegister
				.setEnabled(!isNull
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id2)
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id3)
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id4));
				mBtnRegister.setTag(R.string.tag_id1, !isNull);
			}
		};
		TextListener pwdListener = new TextListener() {
			@Override
			public void txtChangeListener(boolean isNull) {
				mBtnRegister
				.setEnabled(!isNull
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id1)
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id3)
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id4));
				mBtnRegister.setTag(R.string.tag_id2, !isNull);
			}
		};
		TextListener confirmPwdListener = new TextListener() {
			@Override
			public void txtChangeListener(boolean isNull) {
				mBtnRegister
				.setEnabled(!isNull
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id1)
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id2)
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id4));
				mBtnRegister.setTag(R.string.tag_id3, !isNull);
			}
		};
		
		TextListener nickListener = new TextListener() {
			@Override
			public void txtChangeListener(boolean isNull) {
				mBtnRegister
				.setEnabled(!isNull
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id1)
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id2)
						&& (Boolean) mBtnRegister
						.getTag(R.string.tag_id3));
				mBtnRegister.setTag(R.string.tag_id4, !isNull);
			}
		};
		
		// One watcher per field, each bound to the listener that owns that field's tag.
		TextInputWatcher tmpTextInputWatcher = new TextInputWatcher(mEtName.getEditText());
		mEtName.getEditText().addTextChangedListener(
				tmpTextInputWatcher.setTextInputListener(nameListener));
		tmpTextInputWatcher = new TextInputWatcher(mEtPwd.getEditText());
		mEtPwd.getEditText().addTextChangedListener(
				tmpTextInputWatcher.setTextInputListener(pwdListener));
		tmpTextInputWatcher = new TextInputWatcher(mEtConfirmPwd.getEditText());
		mEtConfirmPwd.getEditText().addTextChangedListener(
				tmpTextInputWatcher.setTextInputListener(confirmPwdListener));
		tmpTextInputWatcher = new TextInputWatcher(mEtNickName.getEditText());
		mEtNickName.getEditText().addTextChangedListener(
				tmpTextInputWatcher.setTextInputListener(nickListener));
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if ((null != mLoadingDialog)
					&& (mLoadingDialog.isShowing())) {
				this.dismissLoginPop();
				this.dismissRegPop();
				mBtnRegister.setClickable(true);
			} else {
				removeMessage();
				finish();
			}
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	@Override
	protected boolean checkLnkgUserLoginPwdErr() {
		return false;
	}

	@Override
	protected boolean checkLnkgUserLoginFailed() {
		return false;
	}

	@Override
	protected boolean checkLnkgGestureOverTime() {
		return false;
	}
	
	/**
	 * Clears both timeout kinds but leaves the dialog untouched. Callers dismiss the dialog
	 * themselves when needed.
	 */
	private void removeMessage(){
		if (null != mTimeOutHandler) {
			mTimeOutHandler.removeMessages(MSG_LOG_IN_TIMEOUT);
			mTimeOutHandler.removeMessages(MSG_REG_TIMEOUT);
		}
	}
}
