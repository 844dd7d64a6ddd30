/*
 * A form for adding one phone user to the gateway by hand. OK trims both fields and requires a
 * nickname and an 11-digit number matching the pattern. It then sends the user with
 * CLib.ClHpGwConfigPhoneUser. Only a return of 0 fills mPhoneUser and returns it as the
 * "phone_user" result; any other value shows a failure toast and leaves the page open. The icons
 * next to the fields clear them.
 */
package com.galmevo.rf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HpPhoneUser;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class RFGWVaseAddByManualActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEdtNickname = null;
	private EditText mEdtPhone = null;
	private ImageView mImgVNickname = null;
	private ImageView mImgVPhone = null;
	private Button mBtnOk = null;
	private DevInfo mDevInfo = null;
	/**
	 * Stays 0 when the intent has no extras.
	 */
	private int mHandle = 0;
	/**
	 * Filled only after a send returns 0, then handed back to the caller.
	 */
	private HpPhoneUser mPhoneUser = new HpPhoneUser();

	private void getExtraData() {
		Bundle extra = getIntent().getExtras();
		if (null != extra) {
			mHandle = extra.getInt("handle");
		}
		// Runs even without extras, in which case it looks up handle 0.
		mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
	}

	private void goBackPage() {
		Intent intent = new Intent();
		intent.putExtra("phone_user", mPhoneUser);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void handleClickOk() {
		// Trimmed, so input of only spaces counts as empty.
		String nickname = mEdtNickname.getText().toString().trim();
		String phoneNumber = mEdtPhone.getText().toString().trim();

		if (TextUtils.isEmpty(nickname)) {
			AlertToast.showAlert(this, getString(R.string.gw_vase_name_null));
		} else if (TextUtils.isEmpty(phoneNumber)
				|| !phoneNumber.matches("^1[345678]\\d{9}")) {
			AlertToast.showAlert(this, getString(R.string.gw_vase_phone_invalid));
		} else {
			int ret = CLib.ClHpGwConfigPhoneUser(mHandle, nickname, HpPhoneUser.parseNumber(phoneNumber));
			Log.Activity.i("zzz ClHpGwConfigPhoneUser ret = " + ret + ",nickName : " + nickname + " ,phone : " + phoneNumber);
			
			// Any nonzero return counts as failure, and the page stays open for another try.
			if (ret != 0) {
				AlertToast.showAlert(this, getString(R.string.gw_vase_added_fail));
			}else
			{
				// Set only here, so the returned user always matches a send that returned 0.
				mPhoneUser.name = nickname;
				mPhoneUser.phome_number = HpPhoneUser.parseNumber(phoneNumber);
				goBackPage();
			}
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int result, int err) {
		super.CallbackHandler(event, result, err);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch(event)
		{
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			// Same event handling as the contact picker: refresh the device, then let checkStatus
			// act.
			mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
			checkStatus(event, result, mDevInfo);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mEdtNickname = (EditText) subFindViewById(R.id.edt_vase_manual_nickname);
		mEdtPhone = (EditText) subFindViewById(R.id.edt_vase_manual_phone);
		mImgVNickname = (ImageView) subFindViewById(R.id.imgv_vase_manual_nickname);
		mImgVNickname.setColorFilter(getResources().getColor(R.color.black_20), PorterDuff.Mode.MULTIPLY);
		mImgVPhone = (ImageView) subFindViewById(R.id.imgv_vase_manual_phone);
		mImgVPhone.setColorFilter(getResources().getColor(R.color.black_20), PorterDuff.Mode.MULTIPLY);
		mBtnOk = (Button) subFindViewById(R.id.btn_vase_manual_ok);

		mBtnOk.setOnClickListener(this);
		mImgVNickname.setOnClickListener(this);
		mImgVPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The nickname and phone icons clear their own fields.
		switch (v.getId()) {
		case R.id.btn_vase_manual_ok:
			handleClickOk();
			break;
		case R.id.imgv_vase_manual_nickname:
			mEdtNickname.setText("");
			break;
		case R.id.imgv_vase_manual_phone:
			mEdtPhone.setText("");
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.activity_rfgw_vase_add_manual);
		setTitleVisibility(true);
		setTitle(getString(R.string.gw_vase_add_manual));
	}
}
