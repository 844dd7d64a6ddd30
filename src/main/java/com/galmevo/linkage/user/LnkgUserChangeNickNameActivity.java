/*
 * Lets the linkage user edit their nickname. The field is filled in from LinkageManager, and the
 * OK button is enabled only while TextInputWatcher reports the text as non-empty. A click sends
 * userNickModify while a loading dialog is shown. isHandling blocks further clicks until event
 * 2198 or 2199 arrives, or until a 5-second runnable clears it. Success shows a toast and closes
 * the page; failure shows a toast and keeps the page open.
 */
package com.galmevo.linkage.user;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.TextInputWatcher;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.rf.hutlon.view.LoadingDialog;

public class LnkgUserChangeNickNameActivity extends BaseActivity
{
	private ClearableLinedEditText mEtNickName;
	private Button BtnOk;
	/**
	 * Set only after a request has been accepted. While it is true, clicks are ignored.
	 */
	private boolean isHandling = false;
	private static final int DELAY_CLEAR_RUNNABLE = 5*1000;
	private LoadingDialog mLoadingDialog;
	private Runnable clearHandleEvent;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lnkg_user_change_nickname);
		setTitle(getString(R.string.more_menu_linkage_modify_nickname));
	}

	@Override
	protected void initSubView()
	{
		mEtNickName = (ClearableLinedEditText) subFindViewById(R.id.edit_change_nick_name_input1);
		BtnOk = (Button) findViewById(R.id.btn_change_nick_name_ok);
		AppStyleManager.setBtnClickSelectorStyle(this, BtnOk);
		// Fallback for when no result event comes within DELAY_CLEAR_RUNNABLE: it unlocks clicks
		// and closes the loading dialog if it is still showing.
		clearHandleEvent  = new Runnable()
		{
			@Override
			public void run()
			{
				isHandling = false;
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
			}
		};
		mEtNickName.setAlwaysShowLenAndClear(false);
		mEtNickName.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// After an editor action, focus and the soft keyboard are put back on the field
				// 200 ms later. Returning false leaves the action unconsumed, so the system's
				// default handling still runs.
				new Handler().postDelayed(new Runnable(){
		            public void run() {

		            	mEtNickName.getEditText().requestFocus();
		            	ViewUtils.tryShowSoftInput(mEtNickName.getEditText(), 0);
		            }
		        }, 200);
		        return false;
			}
		});

		String userNickName = LinkageManager.getInstance().getUserNickName();
		// An empty or null stored nickname leaves the field as laid out.
		if(!TextUtils.isEmpty(userNickName))
		{
			mEtNickName.setText(userNickName);
		}

		setSubViewOnClickListener(BtnOk);

		setButtonEnableListener();
	}

	private void setButtonEnableListener(){
		BtnOk.setTag(R.string.tag_id1, false);
		BtnOk.setTag(R.string.tag_id2, false);
		BtnOk.setTag(R.string.tag_id3, false);
		// The button starts disabled, and the text listener below is what enables it.
		BtnOk.setEnabled(false);
		TextInputWatcher.TextListener nickListener = new TextInputWatcher.TextListener() {
			@Override
			public void txtChangeListener(boolean isEmpty) {
				// isEmpty comes from TextInputWatcher, so the button follows whether the field
				// currently has text.
				BtnOk.setEnabled(!isEmpty);
			}
		};
		mEtNickName.getEditText().addTextChangedListener(new TextInputWatcher(mEtNickName.getEditText()).setTextInputListener(nickListener));
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		super.CallbackHandler(event, obj_handle, callback_handle);
		switch (event) {
		case 2198: // 更改昵称成功
			// The lock is cleared and the dialog closed before finish. Event 2199 does the same
			// but keeps the page open.
			isHandling = false;
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}

			AlertToast.showAlert(this, getString(R.string.sys_settings_nick_ok));
			finish();
			break;
		case 2199: // 更改昵称失败
			isHandling = false;
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			AlertToast.showAlert(this, getString(R.string.sys_settings_nick_fail));
			break;
		default:
			break;
		}
	}

	public void ChangeNickClick(View view)
	{
		// The keyboard is hidden even when the click is then ignored because a request is still
		// pending.
		ViewUtils.tryHideSoftInput(this, BtnOk);
		if (isHandling)
		{
			return;
		}

		String newnickName = mEtNickName.getEditText().getText().toString().trim();
		int max_user_passwd_len = ConfigUtils.getCLibInfo().limit.max_user_passwd_len;
		// The text is trimmed, so a nickname made only of spaces counts as too short.
		if (newnickName == null || newnickName.length() < 1)
		{
			AlertToast.showAlert(this, getString(R.string.hint_nickname_to0_short));
			return;
		}

		LinkageManager linkageMgr = LinkageManager.getInstance();
		// The loading text is set only when the dialog is first created; later clicks reuse the
		// same dialog.
		if (mLoadingDialog == null) {
			mLoadingDialog = LoadingDialog.getInstance(LnkgUserChangeNickNameActivity.this);
			mLoadingDialog.setLoadingTxt(R.string.gw_vase_adding);
		}
		// The dialog is shown before the request, so the failure path below must close it itself.
		mLoadingDialog.show(getBaseView());
		int ret = linkageMgr.userNickModify(newnickName);

		if (ret != 0)
		{
			// A nonzero result means the request was not sent. The lock is not set, so the user
			// can retry at once.
			mLoadingDialog.dismiss();
			CLib.showRSErro(LnkgUserChangeNickNameActivity.this, ret);
		} else {
			isHandling = true;
			// The earlier timer is removed before posting, so only one 5-second unlock is pending
			// at a time.
			BtnOk.removeCallbacks(clearHandleEvent);
			BtnOk.postDelayed(clearHandleEvent, DELAY_CLEAR_RUNNABLE);
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {

		if (v != null && v.getId() == R.id.btn_change_nick_name_ok)
		{
			ChangeNickClick(v);
		}
	}
}
