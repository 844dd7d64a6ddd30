/*
 * Lets the user create a lock password when the device reports none saved, or change the saved
 * one, by checking the typed fields and sending the request to the lock device. If the device call
 * returns zero, onClickPwdOk shows a loading dialog and posts a timeout message. The wait then
 * ends either when a result event is received while the page is resumed, which dismisses the
 * dialog and cancels the timeout, or when the timeout fires. mIsCreatePwd and mSlave are set in
 * initDatas and decide the title, the checks, the device call and the failure text.
 */
package com.galmevo.ytlock.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.EditText;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.ytlock.R;
import com.galmevo.ytlock.data.CLibYtLockState;
import com.galmevo.ytlock.dev.YtLockSlave;

/**
 * 密码锁 --> 设置密码、修改密码
 *
 */
public class YtLockSetPasswordFragment extends BaseFragment implements
		KitEventHandler{
	/**结束本页面传回的保存过的密码KEY**/
	public static final String KEY_SAVE_PWD = "k.save.pwd";
	// 默认超时时间（毫秒）
	private static final int DF_LOADING_TIME = 10000;
	// 密码锁
	private YtLockSlave mSlave;
	private MsgDialogFragment mLoadDialog;
	// 是否是创建密码
	private boolean mIsCreatePwd;
	// 保存这次设置的密码，以便成功后回传
	private String mSavePassword;
	
	// 旧密码编辑框
	private EditText mEdOldPwd;
	// 新密码编辑框1
	private EditText mEdNewPwd1;
	// 新密码编辑框2
	private EditText mEdNewPwd2;

	// 超时Handler
	private Handler mTimeOutHandler = new Handler(new Handler.Callback() {
		// Handles the delayed message 0 that onClickPwdOk posts DF_LOADING_TIME (10000 ms) after a
		// request is accepted; the result events remove this message first.
		@Override
		public boolean handleMessage(Message msg) {
			dismissLoadingDialog();
			// 判断是否离线，如果离线则提示设备离线
			if (mSlave != null && !mSlave.isOnline()) {
				AlertToast.showAlert(getActivity(), getStringSafely(R.string.bsvw_comm_device_offline));
			} else {
				// 没有离线，提示操作失败
				showCtrlFailedTips();
			}
			return true;
		}
	});

	@Override
	protected boolean initDatas() {
		BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
		// The device must be both a HistoryRecordDev and a YtLockSlave. For any other or missing
		// device this returns false and mSlave stays null, so onClickPwdOk ignores clicks.
		if (dev != null
				&& dev instanceof HistoryRecordDev
				&& dev instanceof YtLockSlave) {
			mSlave = (YtLockSlave) dev;
			// 是否有保存密码来区分创建还是修改
			mIsCreatePwd = !mSlave.isSavedPwd();
			return true;
		}
		return false;
	}

	@Override
	protected void initField() {
	}

	@Override
	protected void initView() {
		mEdOldPwd = (EditText) findViewById(R.id.ylck_set_pwd_old_password);
		mEdNewPwd1 = (EditText) findViewById(R.id.ylck_set_pwd_new_password1);
		mEdNewPwd2 = (EditText) findViewById(R.id.ylck_set_pwd_new_password2);
		
		setOnClickListener(findViewById(R.id.ylck_set_pwd_ok));
		
		// The old password field stays visible only in modify mode; in create mode it is hidden
		// and onClickPwdOk skips all old password checks.
		if (mIsCreatePwd) {
			// 创建密码
			setTitle(getStringSafely(R.string.ylck_set_pwd_title_set_password));
			// 隐藏旧密码
			mEdOldPwd.setVisibility(View.GONE);
		}else{
			// 修改密码
			setTitle(getStringSafely(R.string.ylck_set_pwd_title_modify_password));
		}
	}
	
    @Override
    protected void setContent() {
        setContentView(R.layout.ylck_fragment_set_password);
    }
    
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (R.id.ylck_set_pwd_ok == id) {
			// 设置或修改密码
			onClickPwdOk();
		}
	}

	@Override
	public void onCompatPause() {
		super.onCompatPause();
		// 解绑接收事件
		ShareData.sKitEventDispatcher.unRegisterEvent(this);
	}

	@Override
	public void onCompatResume() {
		// Registering on every resume and unregistering on pause means result events that arrive
		// while paused are not delivered here, though the timeout message still fires. The three
		// events handled below all fall in the 1300 to 1399 range.
		super.onCompatResume();
		// 绑定接收事件
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
		ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1300, 1399);
	}

	@Override
	public void onKitEventReceived(int event, int handle, int extra) {
		UiUtils.Dev.logKitEvent(this, event, handle, extra);
		switch (event) {
		case 1302:
			// 设置密码成功
			dismissLoadingDialog();
			mTimeOutHandler.removeMessages(0);
			showAlert(getStringSafely(R.string.ylck_set_pwd_set_ok));
			Intent intent = new Intent();
			// 把设置的密码传回上个页面
			intent.putExtra(KEY_SAVE_PWD, Integer.parseInt(mSavePassword));
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case 1303:
			// 修改密码成功
			dismissLoadingDialog();
			mTimeOutHandler.removeMessages(0);
			showAlert(getStringSafely(R.string.ylck_set_pwd_modify_ok));
			finish();
			break;
		case 1305:
			// 修改密码时，原密码错误
			dismissLoadingDialog();
			showAlert(getStringSafely(R.string.ylck_set_pwd_old_password_err));
			if (mTimeOutHandler != null) {
				mTimeOutHandler.removeMessages(0);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 设置或修改密码
	 */
	private void onClickPwdOk() {
		if (mSlave == null) {
			return;
		}
		// 获取要填写的密码
		String oldPassword = mEdOldPwd.getText().toString();
		String password = mEdNewPwd1.getText().toString();
		String dfPassword = mEdNewPwd2.getText().toString();
		// The checks stop at the first failure. In modify mode the old password is checked for
		// being empty, being too short, and equalling the new one. Then the new password is
		// checked for being empty, being too short, and differing from the repeat field. So a new
		// password shorter than DF_PWD_LENGTH that also differs from its repeat reports only the
		// length error.
		if (mIsCreatePwd == false) {
			// 修改密码模式，判断用户是否填写原密码
			if (oldPassword.length() == 0) {
				showAlert(getStringSafely(R.string.ylck_set_pwd_old_password));
				return;
			}
			// 判断密码长度是否足够
			if (oldPassword.length() < CLibYtLockState.DF_PWD_LENGTH) {
				showAlert(getStringSafely(R.string.ylck_set_pwd_old_password_short));
				return;
			}
			// 原有密码与新密码是否相同
			if (oldPassword.equals(password)) {
				showAlert(getStringSafely(R.string.ylck_set_pwd_new_same_old));
				return;
			}
		}
		if (password.length() == 0) {
			// 判断用户是否填写新密码
			showAlert(getStringSafely(R.string.ylck_set_pwd_new_password));
			return;
		}
		
		// 密码是否过短
		if (password.length() < CLibYtLockState.DF_PWD_LENGTH) {
			showAlert(getStringSafely(R.string.ylck_set_pwd_new_password_short));
			return;
		}
		// 两次输入密码是否一致
		if (!password.equals(dfPassword)) {
			showAlert(getStringSafely(R.string.ylck_set_pwd_new_password_diff));
			return;
		}
		
		int ret;
		if (mIsCreatePwd) {
			// 设置新密码
			ret = mSlave.createPassword(Integer.parseInt(password));
		}else{
			// 更新为新密码
			ret = mSlave.modifyPassword(Integer.parseInt(oldPassword), Integer.parseInt(password));
		}
		
		// A non-zero return shows the failure tip at once, with no dialog or timeout. A zero
		// return only means the request went out; the outcome arrives later as an event or as the
		// timeout.
		if (ret != 0) {
			// 操作失败，提示失败
			showCtrlFailedTips();
		}else{
			// 操作成功，显示加载对话框，并开始等待超时机制
			showLoadingDialog();
			mTimeOutHandler.sendEmptyMessageDelayed(0, DF_LOADING_TIME);
			// 记录本次设置的密码
			mSavePassword = password;
		}
	}

	/**
	 * 失败后提示信息
	 */
	private void showCtrlFailedTips() {
		// 判读是创建密码还是修改密码，错误信息不同
		String errStr;
		if (mIsCreatePwd) {
			errStr = getStringSafely(R.string.ylck_set_pwd_set_failed);
		}else{
			errStr = getStringSafely(R.string.ylck_set_pwd_modify_failed);
		}
		showAlert(errStr);
	}

	/**
	 * 显示加载框
	 */
	private void showLoadingDialog() {
		// 隐藏软键盘
		UiUtils.View.tryHideSoftInput(getActivity(), mEdNewPwd2);
		// The dialog is built once and reused. It spins 0 to 359 degrees around its centre every
		// 800 ms and repeats Integer.MAX_VALUE times, so it keeps turning while shown.
		if (mLoadDialog == null) {
			// 创建加载框
			mLoadDialog = DialogFactory.buildMsgDialog(getStringSafely(R.string.ylck_set_pwd_loading), R.drawable.comm_loading);
			mLoadDialog.setViewHzMode(false);
			mLoadDialog.setStyle((byte) 2);
			mLoadDialog.setDrawableColor(ThemeManager.getColor(R.color.comm_item_white));
			// 设置动画
			RotateAnimation animation = new RotateAnimation(0,
					359, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(800);
			animation.setRepeatCount(Integer.MAX_VALUE);
			animation.setFillAfter(true);
			mLoadDialog.setAnimation(animation);
		}
		mLoadDialog.show(this);
	}

	/**
	 * 隐藏加载对话框
	 */
	private void dismissLoadingDialog() {
		// Called from every result path and from the timeout; it does nothing before the dialog
		// has been built.
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
		}
	}
}
