/*
 * Change-password form with three masked fields: old, new and confirm. The OK button is enabled
 * only while all three fields are non-empty; that state is kept in three boolean tags on the
 * button. A click checks the input locally, then calls userModify. isHandling blocks further
 * clicks until event 2130 arrives or a 5-second runnable clears it. On event 2130 the new password
 * is saved through ConfigUtils and the page closes.
 */
package com.galmevo.linkage.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.ClearableLinedEditText;

public class LnkgUserChangePwdActivity extends BaseActivity
{
	private ClearableLinedEditText mEtOldPwd, mEtNewPwd, mEtConfirmPwd;
	private Button BtnOk;
	private boolean isHandling = false;
	private static final int DELAY_CLEAR_RUNNABLE = 5*1000;
	private Runnable clearHandleEvent;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lnkg_user_change_pwd);
		setTitle(getString(R.string.page_change_password_title));
	}

	@Override
	protected void initSubView()
	{
		mEtOldPwd = (ClearableLinedEditText) subFindViewById(R.id.edit_changepwd_input1);
		mEtNewPwd = (ClearableLinedEditText) subFindViewById(R.id.edit_changepwd_input2);
		mEtConfirmPwd = (ClearableLinedEditText) subFindViewById(R.id.edit_changepwd_input3);
		BtnOk = (Button) findViewById(R.id.btn_changepwd_ok);
		AppStyleManager.setBtnClickSelectorStyle(this, BtnOk);
		// This screen has no loading dialog, so the fallback only unlocks clicks.
		clearHandleEvent  = new Runnable()
		{
			@Override
			public void run()
			{
				isHandling = false;
			}
		};
		mEtOldPwd.setAlwaysShowLenAndClear(false);
		mEtNewPwd.setAlwaysShowLenAndClear(false);
		mEtConfirmPwd.setAlwaysShowLenAndClear(false);
		// The password variation masks the typed characters in all three fields.
		mEtOldPwd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEtNewPwd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mEtConfirmPwd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// The old field's editor action moves focus to the new field after 200 ms, and the new
		// field's action moves it on to confirm. This chains the keyboard through the form.
		mEtOldPwd.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				new Handler().postDelayed(new Runnable(){
		            public void run() {

		            	mEtNewPwd.getEditText().requestFocus();
		            	ViewUtils.tryShowSoftInput(mEtNewPwd.getEditText(), 0);
		            }
		        }, 200);
		        return false;
			}
		});
		mEtNewPwd.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				new Handler().postDelayed(new Runnable(){
		            public void run() {

		            	mEtConfirmPwd.getEditText().requestFocus();
		            	ViewUtils.tryShowSoftInput(mEtConfirmPwd.getEditText(), 0);
		            }
		        }, 200);
		        return false;
			}
		});
		setSubViewOnClickListener(BtnOk);

		setButtonEnableListener();
	}

	private void setButtonEnableListener(){
		// Tags 1, 2 and 3 hold whether the old, new and confirm fields are non-empty. All start
		// false to match the empty fields. They must be set before any listener runs, because each
		// listener casts them to Boolean.
		BtnOk.setTag(R.string.tag_id1, false);
		BtnOk.setTag(R.string.tag_id2, false);
		BtnOk.setTag(R.string.tag_id3, false);
		BtnOk.setEnabled(false);
		TextInputWatcher.TextListener oldPwdListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				// Each listener combines its own field's state with the stored state of the other
				// two, then records its own. For example, with old and new filled, typing the
				// first character into confirm gives true && true && true, which enables the
				// button.
				BtnOk.setEnabled(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id2) && (Boolean)BtnOk.getTag(R.string.tag_id3));
				BtnOk.setTag(R.string.tag_id1, !isEmpty);
			}
		};

		TextInputWatcher.TextListener newPwdListener = new TextInputWatcher.TextListener() {

			@Override
			public void txtChangeListener(boolean isEmpty) {
				BtnOk.setEnabled(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id1) && (Boolean)BtnOk.getTag(R.string.tag_id3));
				BtnOk.setTag(R.string.tag_id2, !isEmpty);
			}
		};

		TextInputWatcher.TextListener confirmPwdListener = new TextInputWatcher.TextListener() {

			@Override
			public void txtChangeListener(boolean isEmpty) {
				BtnOk.setEnabled(!isEmpty && (Boolean)BtnOk.getTag(R.string.tag_id1) && (Boolean)BtnOk.getTag(R.string.tag_id2));
				BtnOk.setTag(R.string.tag_id3, !isEmpty);
			}
		};
		mEtOldPwd.getEditText().addTextChangedListener(new TextInputWatcher(mEtOldPwd.getEditText()).setTextInputListener(oldPwdListener));
		mEtNewPwd.getEditText().addTextChangedListener(new TextInputWatcher(mEtNewPwd.getEditText()).setTextInputListener(newPwdListener));
		mEtConfirmPwd.getEditText().addTextChangedListener(new TextInputWatcher(mEtConfirmPwd.getEditText()).setTextInputListener(confirmPwdListener));

	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib
				.i(String
						.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
								event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = "+event);
		switch (event) {
		case 2130: // 更改密码成功
			isHandling = false;
			// The confirm field is read at event time and stored as the saved password for the
			// current user name.
			ConfigUtils.setLinkageUserPwd(LinkageManager.getInstance().getUserName(), mEtConfirmPwd.getEditText().getText().toString().trim());
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_ok));
			finish();
			break;
		case 2131: // 更改密码失败
			// The lock is not reset here, so clicks stay blocked until clearHandleEvent runs, up
			// to 5 seconds later.
			AlertToast.showAlert(this, getString(R.string.sys_settings_pwd_fail));

			break;
		default:
			break;
		}
	}

	public void ChangePwdClick(View view)
	{
		ViewUtils.tryHideSoftInput(this, BtnOk);

		if (isHandling)
		{
			return;
		}

		String oldpwd = mEtOldPwd.getEditText().getText().toString().trim();
		String newpwd = mEtNewPwd.getEditText().getText().toString().trim();
		String newpwd_conf = mEtConfirmPwd.getEditText().getText().toString().trim();
		// The length limit is read from the CLib info on every click.
		int max_user_passwd_len = ConfigUtils.getCLibInfo().limit.max_user_passwd_len;
		if (oldpwd == null || oldpwd.length() < 1)
		{
			AlertToast.showAlert(this, getString(R.string.layout_change_oldpwd));
			return;
		}
		if (newpwd == null || newpwd.length() < 1)
		{
			AlertToast.showAlert(this, getString(R.string.layout_change_newpwd));
			return;
		}

		// The checks run in order and stop at the first one that fails. For example, old "abc" and
		// new "abc" get the same-password message before the length or confirm checks run.
		if(oldpwd.equals(newpwd))
		{
			AlertToast.showAlert(this, getString(R.string.info_changepwd_same));
			return;
		}

		// The length is measured after trimming, so surrounding spaces do not count toward the
		// limit.
		if (newpwd.length() > max_user_passwd_len)
		{
			AlertToast.showAlert(this, "密码过长!");
			return;
		}

		if (!newpwd_conf.equals(newpwd)) {
			AlertToast.showAlert(this, getString(R.string.info_changepwd_notsame));

			return;
		}

		LinkageManager linkageMgr = LinkageManager.getInstance();
		// The old password is compared locally with what LinkageManager holds, before any request
		// is sent.
		if (!linkageMgr.isSameUserPassword(oldpwd)) {
			AlertToast.showAlert(this, getString(R.string.info_changepwd_errold));

			return;
		}
		// The confirm text is sent; by this point it has been checked to equal the new password.
		int ret = linkageMgr.userModify(LinkageManager.getInstance()
				.getUserName(), newpwd_conf);

		// A nonzero result means the request was not sent. The error is shown and the lock stays
		// off, so the user can retry.
		if (ret != 0) {
			CLib.showRSErro(LnkgUserChangePwdActivity.this, ret);
		} else {
			isHandling = true;
			BtnOk.removeCallbacks(clearHandleEvent);
			BtnOk.postDelayed(clearHandleEvent, DELAY_CLEAR_RUNNABLE);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {

		if (v != null && v.getId() == R.id.btn_changepwd_ok)
		{
			ChangePwdClick(v);
		}
	}
}
