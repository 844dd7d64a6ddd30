/*
 * A form that sends a phone-binding request to CLib for the user handle from the extras. The
 * request carries the entered name and description, the device UUID, the user's phone number for
 * phone users, the current time and the device model. login_type sets the title and button text
 * and decides what happens on events 18 or 19. Type 3 shows a waiting dialog and then closes the
 * page; any other type shows success, opens BindPhoneTabActivity, logs in again and finishes. The
 * back key, the back button and finishPage all log the handle out unless is_login is set.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixnezo.clib.BindPhoneItem;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class BindPhoneApplytActivity extends BaseActivity {
	private Bundle Extras;
	int handle;
	int login_type;
	EditText phone_name;
	EditText phone_dec;
	BindPhoneItem bind_info;
	Button button_apply;
	String bind_txt;
	boolean is_login = false;
	/**
	 * Formats request times to the minute; the suppression covers the pattern-only constructor
	 * that uses the default locale.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	boolean is_phone;

	public void OnClickApply(View v) {
		String name = phone_name.getText().toString();
		String dec = phone_dec.getText().toString();
		// Returns without feedback when no user is found for the handle; the name check comes
		// after this.
		UserInfo user_info = CLib.UserLookup(handle);
		if (user_info == null) {
			return;
		}
		String phone_id = DevInfo.getUUID(getApplicationContext());
		// Only the name is required; a blank or whitespace-only name shows a toast, while the
		// description may be empty.
		if (name == null || name.trim().equals("")) {
			AlertToast.showAlert(this, getString(R.string.common_null_name));
			return;
		}
		bind_info = new BindPhoneItem();
		bind_info.bind_name = name;
		bind_info.bind_message = dec;
		bind_info.bind_uuid = phone_id;
		if (user_info != null && user_info.is_phone_user)
			bind_info.phone_number = user_info.username;
		else
			bind_info.phone_number = "";
		// Time is cut to whole seconds and turned back into milliseconds, e.g. 12,345,678 ms
		// becomes 12,345 s and then 12,345,000 ms.
		int tm = (int) (System.currentTimeMillis() / 1000);
		bind_info.timestamp = sdf.format(new Date(tm * 1000L));

		bind_info.phone_model = Build.MODEL;
		// The return value is only logged; the outcome of the request arrives later through
		// CallbackHandler.
		int ret = CLib.ClUserBindPhone(handle, bind_info);
		Log.BindPhone.i("类型：" + bind_txt + ",结果：" + ret + ",handle:" + handle + "," + phone_name.getText().toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_apply);
		setTitleVisibility(true);
		Extras = this.getIntent().getExtras();

		if (Extras != null) {
			// Missing keys fall back to 0 or false, so the page acts as login_type 0 with the user
			// not logged in.
			handle = Extras.getInt("handle", 0);
			login_type = Extras.getInt("login_type", 0);
			is_login = Extras.getBoolean("is_login", false);
			is_phone = Extras.getBoolean("is_phone", false);
		}
		// login_type 1 uses the "bind my phone" text for both title and button; any other type
		// uses the apply texts.
		bind_txt = (login_type == 1) ? getString(R.string.bind_my_phone) : getString(R.string.bind_phone_apply);
		setTitle(bind_txt);
		String button_txt = (login_type == 1) ? getString(R.string.bind_my_phone) : getString(R.string.bind_apply);
		button_apply.setText(button_txt);
		// Limits the name's length to the maximum bind-name length in the CLib config.
		phone_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_bind_name_len));
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Only the apply button is registered in initSubView, so only it reaches this callback.
		if (v != null && v.getId() == R.id.button_apply) {
			OnClickApply(v);
		}
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int arg1) {
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, arg1));
		super.CallbackHandler(event, obj_handle, arg1);
		Log.Annotation.e("收到事件, event = " + event);
		switch (event) {
		case 11:
			// The user is looked up by the handle the event carries, not by this page's handle.
			UserInfo info = CLib.UserLookup(obj_handle);
			
			if(info != null && info.last_err == 6){	// 绑定人员已满
				new CustomDialog(this)
								.setTitle(getString(R.string.common_prompt))
								.setMessage(getString(R.string.bind_full))
								.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener(){
									@Override
									public void onClick(CustomDialogInterface dialog, int which, CharSequence edittext) {
										dialog.dismiss();
										finishPage();
									}
									
								} ).show();
				
			}else{
				// For other errors the session is closed only when the page was not opened by a
				// logged-in user.
				if (!is_login) {
					CLib.ClUserLogout(handle);
				}
			}
			break;
		case 18:
		case 19:
			if (login_type == 3) {
				Log.BindPhone.i("申请绑定： login_type = LT_UNBIND");
				new CustomDialog(this)
											.setTitle(getString(R.string.bind_send))
											.setCancelable(true)
											.setMessage(getString(R.string.bind_wait_respons))
											.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

												@Override
												public void onClick(CustomDialogInterface dialog, int which, CharSequence edittext) {
													dialog.dismiss();
													finishPage();
												}
											}).show();
			} else {
				AlertToast.showAlert(this, getString(R.string.bind_succe));

				Intent intent = new Intent(BindPhoneApplytActivity.this, BindPhoneTabActivity.class);
				intent.putExtra("handle", handle);
				startActivity(intent);

				// The tab page is started before the relogin, and this page then finishes, so back
				// does not return to the form.
				int ret_val = CLib.ClUserRelogin(handle);
				Log.BindPhone.i("绑定本机：  login_type = LT_NORMAL  重新登陆ret= " + ret_val);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press counts, so a held key does not log out repeatedly; the key still
		// goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!is_login) {
				CLib.ClUserLogout(handle);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onBackBtnClick() {
		
		if (!is_login) {
			CLib.ClUserLogout(handle);
		}
		finish();
	}
	
	/**
	 * Logout and relogin are independent checks, so with is_login false and is_phone true the
	 * handle is logged out and then logged in again.
	 */
	public void finishPage() {
		if (!is_login)
			CLib.ClUserLogout(handle);
		if(is_phone)
			CLib.ClUserRelogin(handle);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void initSubView() {
		phone_name = (EditText) findViewById(R.id.editText_ph_name);
		phone_dec = (EditText) findViewById(R.id.editText_bind_dec);
		button_apply = (Button) findViewById(R.id.button_apply);
		// Registers the button with the base click handling, which forwards clicks to
		// baseViewOnClickListerCallBack.
		setSubViewOnClickListener(findViewById(R.id.button_apply));
	}
}
