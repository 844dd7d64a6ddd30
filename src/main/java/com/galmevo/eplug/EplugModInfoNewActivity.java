/*
 * Lets the user give a device a nickname and, when the device supports it, a new password, then
 * moves on to the next page. onCreate reads the handle and the optional next-page class name,
 * looks up the device, fills in the serial number and default name, and shows the password fields
 * only when allowed. The OK button checks the input and then sends the change requests through
 * CLib. Results come back through CallbackHandler as per-field MOD_STATE values. doEvent waits
 * until no field is still START, then either moves on or resets. mTimeOutHandler guards both the
 * device-info loading popup and the modify wait.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.dict.CommonDict;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.label.SmartConfigPickLabelActivity;

import java.io.UnsupportedEncodingException;

public class EplugModInfoNewActivity extends BaseActivity {
	/**
	 * Message codes for mTimeOutHandler, with the loading timeout (10 s) and the modify timeout
	 * (30 s) that go with them.
	 */
	private static final int MSG_LOADING_DEV_INFO = 0;
	private static final int MSG_MODIFY = 1;
	private static final int DEF_LOADING_TIME = 10 * 1000;
	private static final int DEF_MODIFY_TIME = 30 * 1000;
	/**
	 * checkInput treats a password equal to this value as the default one and asks the user to
	 * confirm it.
	 */
	private static final String DEF_PWD = "123456";
	/**
	 * Limit on nickname length in UTF-8 bytes, not characters; initData replaces it with the
	 * device's own limit from CLib.ClGetMaxNameLen.
	 */
	private int MAX_NICKNAME_LEN = 32;
	
	/**
	 * Device handle from the "handle" extra; it is passed on to every page this activity opens.
	 */
	private int mHandle = 0;
	private DevInfo mDev;
	/**
	 * Optional page class from the "class_name" extra; when empty, doEvent opens the device
	 * control page instead.
	 */
	private String mNextPageClassName = null;
	private PopupWindow mPopLoading;
	private View mPopView;
	private TextView mTvPopText;
	/**
	 * Set once the LAN-info loading popup has been shown, so onResume does not schedule it again
	 * and CallbackHandler only dismisses it in that case.
	 */
	private boolean shownLoading = false;
	private Runnable mShowLoadingRunnable;
	/**
	 * Per-field progress: NONE is idle, START means a request was sent and its result event is
	 * awaited, SUCESS or FAIL is set by CallbackHandler.
	 */
	private enum MOD_STATE{NONE, START, SUCESS, FAIL};
	private MOD_STATE modNickname = MOD_STATE.NONE;
	private MOD_STATE modPasswd = MOD_STATE.NONE;
	
	private View mViewPage;
	private EditText mEtDevName;
	private EditText mEtDevSn;
	private EditText mEtDevPwd;
	private EditText mEtDevPwdConfirm;
	private Button mBtnOk;

	/**
	 * Returns true only when the name is non-empty, its UTF-8 size is within MAX_NICKNAME_LEN,
	 * and, for password-capable devices, both password fields are filled, equal and not DEF_PWD;
	 * otherwise it shows one toast. Example: 11 Chinese characters are 33 bytes, so with a limit
	 * of 32 they are rejected.
	 */
	private boolean checkInput() {
		boolean bRet = false;
		String name = mEtDevName.getText().toString().trim();
		String pwd = mEtDevPwd.getText().toString().trim();
		String pwdConfirm = mEtDevPwdConfirm.getText().toString().trim();
		int len = 0;
		
		if (TextUtils.isEmpty(name)) {
			AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_empty));
		} else {
			try {
				len = name.getBytes("utf-8").length;
			} catch (UnsupportedEncodingException e) {
				AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_invalid));
				return bRet;
			}
			
			if( len > MAX_NICKNAME_LEN){
				AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_nickname_toolong));
			} else {
				if(mDev != null && true == mDev.isSupportChangePwd()) {
					if (TextUtils.isEmpty(pwd)) {
						AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_passwd_empty));
					} else if (TextUtils.isEmpty(pwdConfirm)) {
						AlertToast.showAlertCenter(this, getString(R.string.layout_change_confirmpwd));
					} else if (!pwdConfirm.equals(pwd)) {
						AlertToast.showAlertCenter(this, getString(R.string.info_changepwd_notsame));
					} else if (DEF_PWD.equals(pwd)){
						showDefPasswordNotice();
					} else {
						bRet = true;
					}
				} else {
					bRet = true;
				}
			}
		}
		return bRet;
	}

	/**
	 * Builds one toast from every failed field, joined by a space when both failed, and returns
	 * true only when every required field reached SUCESS. The password state is ignored when the
	 * device cannot change passwords.
	 */
	private boolean checkModifyResult() {
		boolean bRet = false;
		String errorPrompt = "";
		if (modNickname == MOD_STATE.FAIL) {
			errorPrompt += getString(R.string.sys_settings_nickname_fail);
		}
		if (mDev != null && mDev.isSupportChangePwd() && modPasswd == MOD_STATE.FAIL) {
			if (!TextUtils.isEmpty(errorPrompt)) {
				errorPrompt += " ";
			}
			errorPrompt += getString(R.string.sys_settings_pwd_fail);
		}

		if (!TextUtils.isEmpty(errorPrompt)) {
			AlertToast.showAlertCenter(this, errorPrompt);
		} else {
			if(mDev != null && mDev.isSupportChangePwd()){
				bRet = (modNickname == MOD_STATE.SUCESS && modPasswd == MOD_STATE.SUCESS);
			} else {
				bRet = (modNickname == MOD_STATE.SUCESS);
			}
		}
		return bRet;
	}

	/**
	 * True once no required field is still START. Example: nickname SUCESS with password START
	 * gives false, so doEvent waits for the second result.
	 */
	private boolean checkMod() {
		boolean result = true;
		if(mDev != null && mDev.isSupportChangePwd()){
			if (modPasswd == MOD_STATE.START || modNickname == MOD_STATE.START) {
				result = false;
			}
		}else{
			if(modNickname == MOD_STATE.START){
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * When mDev is null, the fields keep their current visibility.
	 */
	private void checkSupportPwd() {
		if (mDev != null) {
			if(mDev.isSupportChangePwd()){
				mEtDevPwd.setVisibility(View.VISIBLE);
				mEtDevPwdConfirm.setVisibility(View.VISIBLE);
			}else{
				mEtDevPwd.setVisibility(View.GONE);
				mEtDevPwdConfirm.setVisibility(View.GONE);
			}
		}
	}
	
	private void dismissLoadingPop() {
		if (mPopLoading != null && mPopLoading.isShowing()) {
			mPopLoading.dismiss();
		}
	}

	/**
	 * Runs after each result event and acts only once all required results are in.
	 */
	private void doEvent() {
		boolean isfinish = false;

		// 检查是否修改完成
		if (!checkMod()) {
			return;
		}

		dismissLoadingPop();
		// Stops the modify timeout so it cannot later report failure for a request that has
		// already been answered.
		mTimeOutHandler.removeMessages(MSG_MODIFY);

		if (checkModifyResult()) {
			if (mDev != null && mDev.isDevVersionLow()) {
				// 固件版本过低，直接关闭页面
				finish();
				return;
			} else {
				// Including isFinishing here sends a closing activity into this branch, where the
				// inner check skips all navigation.
				if (TextUtils.isEmpty(mNextPageClassName) || isFinishing()) {
					// 没有指定下一页面时跳转至设备控制页面
					if (mDev != null && !isFinishing()) {
						boolean isvalid = false;
						WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(mDev);
						// For devices whose type class reports isWunengDev, the control page needs
						// valid eplug on/off data; without it the user gets a warning and the list
						// page.
						if(wuDev!=null&&wuDev.isWunengDev()){
							if(mDev.eplug == null || mDev.eplug.on_off_valid == false){
								AlertToast.showAlert(this, this.getString(R.string.info_adddevice_no_data));
								// gotoChoiseLabel opens the label picker when labels exist; only
								// if it did not does the fallback page open.
								if (!gotoChoiseLabel()) {
									UIHelper.showWujiaListPage(this, mHandle, isPhoneUser);
								}
								finish();
							} else {
								isvalid = true;
							}
						}else {
							isvalid = true;
						}
						
						if (isvalid) {
							Bundle bundle = new Bundle();
							bundle.putInt("handle", mHandle);
							if (!gotoChoiseLabel()) {
								ShareData.getDevTypeCallback().gotoControlPage(mDev.sub_type, mDev.ext_type, this, bundle);
							}
							finish();
						}
					}

					return;
				} else {
					isfinish = true;
				}
			}

		} else {
			// Reset on failure so isModifying turns false and OK can be pressed again.
			modNickname = MOD_STATE.NONE;
			modPasswd = MOD_STATE.NONE;
			return ;
		}

		// 设备信息修改完毕后跳转至指定页面
		if (isfinish && !isFinishing()) {
			Bundle bundle = new Bundle();
			bundle.putInt("handle", mHandle);
			if(!gotoChoiseLabel()) {
				UIHelper.showPage(this, mNextPageClassName, bundle);
			}
			finish();
		}
	}

	/**
	 * Sends the nickname request and then, if supported, the password request; the results arrive
	 * later as events. A non-zero return code from either call shows a toast and closes the
	 * activity.
	 */
	private void doModify() {
		if (null == mDev) {
			AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_dev_not_find));
			finish();
			return;
		}
		
		String name = mEtDevName.getText().toString().trim();
		String pwd = mEtDevPwd.getText().toString().trim();
		int nameRet = -1;
		int pwdRet = -1;

		// Set before the call so isModifying blocks repeated OK clicks while the request is
		// pending.
		modNickname = MOD_STATE.START;
		nameRet = CLib.ClUserModifyNickname(mDev.handle, name);
		if (nameRet != 0) {
			Log.Activity.d("nameRet="+nameRet);
			AlertToast.showAlertCenter(this, getString(R.string.sys_settings_nickname_fail));
			modNickname = MOD_STATE.NONE;
			modPasswd = MOD_STATE.NONE;
			finish();
			return ;
		}
		
		if(mDev.isSupportChangePwd()) {
			modPasswd = MOD_STATE.START;
			pwdRet = CLib.ClUserModifyPassword(mDev.handle, pwd);
			if (pwdRet != 0) {
				Log.Activity.d("pwdRet="+pwdRet);
				AlertToast.showAlertCenter(this, getString(R.string.sys_settings_pwd_fail));
				modNickname = MOD_STATE.NONE;
				modPasswd = MOD_STATE.NONE;
				finish();
				return ;
			}
		}

		showLoadingPop(false);
		// If no results arrive within 30 s, the MSG_MODIFY handler resets both states and shows a
		// failure toast.
		mTimeOutHandler.sendEmptyMessageDelayed(MSG_MODIFY, DEF_MODIFY_TIME);
	}
	
	private void getIntentData() {
		Intent intent = getIntent();
		// Keeps the old value, 0 at first, when the extra is missing.
		mHandle = intent.getIntExtra("handle", mHandle);

		Bundle bundle = intent.getExtras();
		if(bundle != null) {
			mNextPageClassName = bundle.getString("class_name");
		}
	}
	
	/**
	 * Returns true and starts the label picker, passing the handle and the next-page class on,
	 * when a device is loaded and LinkageCommunityUtils.hasNodefLabels is true.
	 */
	private boolean gotoChoiseLabel() {
		boolean bRet = false;
		if(mDev != null && LinkageCommunityUtils.hasNodefLabels()) {
			bRet = true;
			
			Intent intent = new Intent(this, SmartConfigPickLabelActivity.class);
			intent.putExtra("handle", mHandle);
			intent.putExtra("class_name", mNextPageClassName);
			startActivity(intent);
		}
		return bRet;
	}
	
	private void hideSoftware() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
        // The keyboard is hidden only when a focused view with a window token exists.
        if(getCurrentFocus() != null &&  getCurrentFocus().getWindowToken() != null && inputMethodManager != null)  
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);  
	}
	
	/**
	 * Must run after refreshDev so mDev is set; without a device the default limit of 32 stays.
	 */
	private void initData() {
		if (mDev != null) {
			MAX_NICKNAME_LEN = CLib.ClGetMaxNameLen(mDev.handle, 0);
		}
		mTvPopText.setText(R.string.linage_loading_dev_info);
		
		refreshShowDevInfo();
	}

	/**
	 * True while any required field is not NONE, including one that has finished while the other
	 * is still pending; it blocks onClickOk and makes onResume re-arm the modify timeout.
	 */
	private boolean isModifying() {
		boolean isModfying = false;
		if(mDev!=null && mDev.isSupportChangePwd()){
			if (modNickname != MOD_STATE.NONE || modPasswd != MOD_STATE.NONE) {
				isModfying = true;
			}
		} else {
			isModfying = (modNickname != MOD_STATE.NONE);
		}
		return isModfying;
	}
	
	private void onClickOk() {
		if (isModifying()) {
			return ;
		}
		
		if (!checkInput()) {
			return ;
		}
		
		hideSoftware();
		doModify();
	}
	
	/**
	 * Re-reads the device by handle, attaches its LAN info by serial number and deletes the
	 * CommonDict entry for its type and serial.
	 */
	private void refreshDev() {
		mDev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		if (mDev != null) {
			mDev.la_info = DevUtils.getLanDevInfo(mDev.sn);
			CommonDict.deleteDict(mDev.sub_type,mDev.ext_type,mDev.sn);
		}
	}
	
	private void refreshShowDevInfo() {
		String devSn = mEtDevSn.getText().toString().trim();
		
		// Fills the fields only while the serial field is empty, so later device refreshes do not
		// overwrite a name the user has typed.
		if (mDev != null && TextUtils.isEmpty(devSn)) {
			mEtDevSn.setText(Long.toString(mDev.sn));
			mEtDevName.setText(ShareData.getDevTypeCallback().getGroupTextRid(mDev.sub_type,mDev.ext_type));
		}
	}
	
	private void showDefPasswordNotice() {
		final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.smart_config_mode_change));
		cDialog.setMsg(getString(R.string.eplug_modinfo_passwd_is_def));
		cDialog.setCanceledOnTouchOutside(true);
		// The negative button clears both password fields and focuses the first; the positive
		// button goes ahead with the default password.
		cDialog.setNegativeButton(getString(R.string.eplug_modinfo_dialog_yes), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mEtDevPwd.setText("");
						mEtDevPwdConfirm.setText("");
						mEtDevPwd.setFocusableInTouchMode(true);
						mEtDevPwd.requestFocus();
						cDialog.dismiss();
					}
				});
		cDialog.setPositiveButton(getString(R.string.eplug_modinfo_dialog_no), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						doModify();
						cDialog.dismiss();
					}
				});
		cDialog.setPositiveButtonTextColor(getResources().getColorStateList(R.color.selector_text_black_to_white));
		cDialog.setPositiveButtonBg(R.drawable.selector_rect_corner_right);
		cDialog.setNegativeButtonTextColor(getResources().getColorStateList(R.color.selector_text_gray_or_dark));
		cDialog.setNegativeButtonBg(R.drawable.selector_rect_corner_left);
		cDialog.show();
	}

	private void showLoadingPop(boolean showText) {
		// Does nothing if the popup is already showing; showText chooses whether the caption is
		// visible.
		if (mPopLoading != null && !mPopLoading.isShowing()) {
			if (showText) {
				mTvPopText.setVisibility(View.VISIBLE);
			} else {
				mTvPopText.setVisibility(View.GONE);
			}
			mPopLoading.showAtLocation(mViewPage, Gravity.CENTER, 0, 0);
		}
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.btn_linkage_ok:
			onClickOk();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void CallbackHandler(int what, int objHandle, int err) {
		super.CallbackHandler(what, objHandle, err);
		
		Log.Activity.d("mod, event = "+what+" err = "+err);
		switch (what) {
		// Device-info refresh: reload the device and fields, and close the loading popup and its
		// timeout once LAN info is valid.
		case 4:
			// 刷新mdev缓存,修改加载状态
			refreshDev();
			checkSupportPwd();
			refreshShowDevInfo();
			if (shownLoading && mDev != null && mDev.la_info != null && mDev.la_info.is_valid) {
				mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
				dismissLoadingPop();
			}
			break;
		case 5:
			// 密码修改成功
			UserManager.sharedUserManager().saveAllUserInfo(this);
			modPasswd = MOD_STATE.SUCESS;
			doEvent();
			break;
		case 6:
			// 密码修改失败
			modPasswd = MOD_STATE.FAIL;
			doEvent();
			break;
		// Both event codes count as nickname success.
		case 7:
		case 1214:
			// 昵称修改成功
			UserManager.sharedUserManager().saveAllUserInfo(this);
			modNickname = MOD_STATE.SUCESS;
			doEvent();
			break;
		case 8:
		case 1260:
			// 昵称修改失败
			modNickname = MOD_STATE.FAIL;
			doEvent();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		setTitle(getString(R.string.e_plug_info_title));
		mViewPage = findViewById(R.id.rl_smart_socket_info_entry);
		mEtDevSn  = (EditText) findViewById(R.id.edit_socket_sn);
		mEtDevName = (EditText) findViewById(R.id.edit_socket_name);
		mEtDevPwd = (EditText) findViewById(R.id.edit_socket_pwd);
		mEtDevPwdConfirm = (EditText) findViewById(R.id.edit_socket_pwd_confirm);
		
		findViewById(R.id.btn_begin_match).setVisibility(View.GONE);
		mBtnOk = (Button) findViewById(R.id.btn_linkage_ok);
		mBtnOk.setVisibility(View.VISIBLE);
		
		// 初始化loading小窗口
		mPopView = getLayout(R.layout.pop_loading);
		mTvPopText = (TextView) mPopView.findViewById(R.id.TextView_pop_loading_text);
		mPopLoading = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
		mPopLoading.setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		mEtDevSn.setInputType(InputType.TYPE_NULL);
		mEtDevSn.setEnabled(false);
		AppStyleManager.setBtnClickSelectorStyle(this, mBtnOk);
		AppStyleManager.setEditTextStyle(this, mEtDevSn, mEtDevName, mEtDevPwd, mEtDevPwdConfirm);
		
		setSubViewOnClickListener(mBtnOk);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getIntentData();
		setContentView(R.layout.smart_socket_edit_info_entry);
		refreshDev();
		initData();
		checkSupportPwd();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		dismissLoadingPop();
		// A modify already in START keeps its state. Result callbacks still drive doEvent, and
		// onResume posts the timeout again.
		mViewPage.removeCallbacks(mShowLoadingRunnable);
		// The modify timeout is dropped while paused; onResume posts a fresh 30 s one if a change
		// is still running.
		mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
		mTimeOutHandler.removeMessages(MSG_MODIFY);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isModifying()) {
			mTimeOutHandler.sendEmptyMessageDelayed(MSG_MODIFY, DEF_MODIFY_TIME);
		}
		// When LAN info exists but is not yet valid, the loading popup appears 1 s after resume,
		// with a 10 s limit, if linkage is supported.
		if (!shownLoading && mDev != null && mDev.la_info != null && !mDev.la_info.is_valid) {
			mViewPage.postDelayed(mShowLoadingRunnable = new Runnable() {
				@Override
				public void run() {
					if (ConfigUtils.is_support_linkage) {
						showLoadingPop(true);
						shownLoading = true;
						mTimeOutHandler.sendEmptyMessageDelayed(MSG_LOADING_DEV_INFO, DEF_LOADING_TIME);
					}
				}
			}, 1000);
		}
	}
	
	/**
	 * Handles both timeouts. The loading timeout gives up waiting, refreshes the device and hides
	 * the popup. The modify timeout resets both states and shows a failure toast.
	 */
	private Handler mTimeOutHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_LOADING_DEV_INFO:
				refreshDev();
				checkSupportPwd();
				dismissLoadingPop();
				mTimeOutHandler.removeMessages(MSG_LOADING_DEV_INFO);
				break;
			case MSG_MODIFY:
				modNickname = modPasswd = MOD_STATE.NONE;
				dismissLoadingPop();
				mTimeOutHandler.removeMessages(MSG_MODIFY);
				AlertToast.showAlertCenter(EplugModInfoNewActivity.this, getString(R.string.common_fail));
				break;
			default:
				break;
			}
			return true;
		}
	});
}
