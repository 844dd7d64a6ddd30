/*
 * Describes the door lock slave device type: mostly constant appearance and capability values, a
 * battery alarm derived from the lock's private data, and a control page that first asks for the
 * admin password. The password dialog can prefill a remembered password and sends a trimmed form
 * of it through CLib.ClHtlAdminLogin. It then waits for either a service event relayed by
 * MyHandler or a 20-second timeout. The shared handler field ties these steps together, and only a
 * success opens HutlonTabActivity.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.ui.HutlonHistoryActivity;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;
import com.galmevo.rf.hutlon.view.LoadingDialog;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class HutlonDev extends RFSlaveDev
{
    /**
     * Created anew on each accepted login attempt; MyHandler and mDelayCallback both post to
     * whichever handler is current, using codes 0 for success, 1 for failure and 2 for timeout.
     */
    private Handler handler;  
    private static final int DELAY_LOGIN_WAIT = 20 * 1000;//ms
    /**
     * A saved password is prefilled only while less than this has elapsed since the stored
     * timestamp; the product, 259,200,000, still fits in int before widening to long.
     */
    private static final long MAX_PWD_SAVE_TIME = 3 * 24 * 3600 * 1000; //三天
    /**
     * Posted DELAY_LOGIN_WAIT after a login request; message 2 reports a timeout only if the
     * loading dialog is still shown.
     */
    private Runnable mDelayCallback = new Runnable(){
		@Override
		public void run()
		{
			handler.sendEmptyMessage(2);
			
		}};
    
	public HutlonDev(int[] types,
			ArrayList<String> headers) {
		super(types, headers);

	}
	public HutlonDev(int[] types,int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes,headers);

	}
	
	@Override
	public int getAppliType()
	{
		return 1;
	}
	
	@Override
	public int getDevAttribute()
	{
		return 0;
	}
	
	@Override
	public int getCategoryColor(Context context)
	{
		
		return context.getResources().getColor(R.color.main_color);
	}
	
	@Override
	public int getLnkgType()
	{
		//是否可以联动
		return 1;
	}

	@Override
	public WuGroup getDevGroup() {
		
		return WuGroup.GROUP_HUTLON;
	}
	
	@Override
	public int getPowerStat(DevInfo devinfo) {
		
		return  2;
	}
	
	@Override
	public int getLnkgModuleType()
	{
		return 1;
	}
	
	@Override
	public int getDevIconRid()
	{
		return R.drawable.hutlon_dev_icon;
	}
	
	@Override
	public int getDevIconNewRid()
	{
		
		return R.drawable.dev_icon_hutlon;
	}
	
	@Override
	public int getDevInRFPageIconRid()
	{
		//网关页面 下的图标
		return R.drawable.hutlon_in_gw_icon;
	}
	
	@Override
	public int getDevBigIconNewRid()
	{
		//新的 子设备 下大icon
		return R.drawable.dev_icon_hutlon1;

	}
	
	@Override
	public int getGroupIconRid()
	{
		return R.drawable.group_icon_hutlon;
	}
	@Override
	public int getGroupTitleRid()
	{
		return R.string.slave_hutlon_lock;
	}
	
	@Override
	public int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}
	
    @Override
    public String getDevDescText(Context context, DevInfo cldev) {	
    	// The parent's text wins; a null from it falls back to the online label.
    	String desc = super.getDevDescText(context, cldev);
    	if(desc == null) {
    		return context.getString(R.string.sys_dev_state_online);
    	}
		return desc;
    	
    }
	
	@Override
	public boolean isSupportSetPower() {
		
		return false;
	}
	@Override
	public boolean setPower(DevInfo devInfo, boolean is_on) 
	{
		if ( devInfo == null )
			return false;
		return false;
	}
	@Override
	public boolean isSupportGroup()
	{
		
		return true;
	}
	@Override
	public Class<?> getHistoryActivity()
	{
		return HutlonHistoryActivity.class;
	}

	@Override
	public int getGroupNameRid()
	{
		return R.string.slave_hutlon_lock;
	}
	
	@Override
	public boolean gotoGroupControlPage(BaseActivity curActivity, DevInfo devInfo, Bundle bd) {
		
		return false;
	}
	
	//获取门锁信息
	private HtlLockInfo getHtlInfo(int handle) {
		// Returns the lock's private status only when the slave exists, carries rf data with
		// private data, and its rf type is the Hutlon lock; otherwise null, which callers treat as
		// no alarm and full power.
		Slave dev = MyUtils.getSlaveBySlaveHandle(handle, false);
		if(dev != null && (dev instanceof Slave) && dev.rfdev != null && dev.rfdev.dev_priv_data != null && dev.rfdev.dev_type == RFDevStatu.D_T_HTLLOCK) {
			return (HtlLockInfo) dev.rfdev.dev_priv_data;
		}
		return null;
	}
	
	private boolean isBatteryLow(byte type) {
		// Battery bytes 1 through 14, or exactly 0x67, count as low; 0, negative bytes and 15
		// upward do not, so 10 is low and 50 is not.
		if(type == (byte)0x67 || (type > 0 && type < 15)) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hasAlarm(DevInfo devInfo) {
		if(devInfo != null) {
			HtlLockInfo htInfo = getHtlInfo(devInfo.handle);
			if(htInfo == null) {
				return 0;
			}
			// An alarm needs obj_status 2 together with a low battery; isPowerFull applies the
			// same test inverted, so the two stay in step.
			if(devInfo.obj_status == 2 && htInfo.lock_stat != null && isBatteryLow(htInfo.lock_stat.battery)) {
				return 1;
			}
		}
		return 0;
	}
	
	@Override
	public boolean hasPushAlarm() {
		return true;
	}
	
	@Override
	public boolean isPowerFull(DevInfo devInfo) {
		if(devInfo != null) {
			HtlLockInfo htInfo = getHtlInfo(devInfo.handle);
			if(htInfo==null) {
				return true;
			}
			// Mirrors hasAlarm: false exactly where that method returns 1.
			if(devInfo.obj_status == 2 && htInfo.lock_stat != null && isBatteryLow(htInfo.lock_stat.battery)) {
				return false;
			}
		}
		return true;
	}
	
	public class MyHandler extends Handler
	{
		public MyHandler(Looper looper) {
			super(looper);
		}
		
		public MyHandler() {
			super();
		}
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// Service events arrive in the message data bundle under "event", not in what; other
			// events are only logged.
			int event = msg.getData().getInt("event");
			
			android.util.Log.i("msg", "event:" + event);
			// 1218: admin login succeeded, 1219: admin login failed
			if (event == 1218)
			{
				// Relays the outcome to the login handler as message 0 or 1, where the loading
				// dialog is dismissed and the timeout cancelled.
				handler.sendEmptyMessage(0);
			} 
			else if (event == 1219)
			{
				handler.sendEmptyMessage(1);
			}
			
		}
	}
	
	@Override
	public void gotoControlPage(final BaseActivity curActivity, final Bundle bundle)
	{
		CustomDialog mCd = new CustomDialog(curActivity);
		mCd.setTitleLineVisible(false);
		mCd.setBtnTextColor(curActivity.getResources().getColor(R.color.strip_text));
		View v = curActivity.getLayoutInflater().inflate(
				R.layout.dialog_alter_name, null);
		((TextView)v.findViewById(R.id.custom_edittext_title)).setText(curActivity.getResources().getString(R.string.hutlon_admin_pwd));
		final CheckBox remPwd = (CheckBox)v.findViewById(R.id.chb_remember_pwd);
		final long sn = bundle.getLong("sn");
		// Remember is pre-checked only while the timestamp is under three days old; a cleared
		// timestamp of 0 always reads as expired.
		boolean isCheckPwd = System.currentTimeMillis()-Config.getInstance().getHutlonAdminTimeStamp(sn)<MAX_PWD_SAVE_TIME;
		remPwd.setChecked(isCheckPwd);
		remPwd.setVisibility(View.VISIBLE);
		mCd.setView(v);
		mCd.setDialogLineColor(curActivity.getResources().getDrawable(R.drawable.dialog_line));
		final EditText pwdEt = (EditText) v.findViewById(R.id.user_detail_alter_name);
		if(isCheckPwd) {
			pwdEt.setText(Config.getInstance().getHutlonAdminPwd(sn));
		}
		pwdEt.setInputType(InputType.TYPE_CLASS_TEXT
	            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Input is capped at 8 characters, matching the exact length the OK handler requires.
		pwdEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		// Places the cursor after any prefilled password.
		pwdEt.setSelection(pwdEt.getText().toString().length());
		mCd.setPositiveButton(
				curActivity.getResources().getString(R.string.common_ok),
				new CustomDialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(CustomDialogInterface dialog, int which,
							CharSequence text) 
					{
						int handle = bundle.getInt("handle");
						String pwd = pwdEt.getText().toString();
						// Accepts only 8-character input starting with "00"; anything else shows
						// the wrong-password toast and sends nothing.
						if(!TextUtils.isEmpty(pwd) && pwd.startsWith("00") && pwd.length() == 8) {
							if(remPwd.isChecked()) {
								Config.getInstance().setHutlonAdminPwd(sn, pwd);
								// The timestamp is written only when no unexpired one existed, so
								// saving again does not extend the three-day window from the first
								// save.
								if(!isCheckPwd) {
									Config.getInstance().setHutlonAdminTimeStamp(sn, System.currentTimeMillis());
								}
							} else {
								// Unchecking forgets both the password and the timestamp.
								Config.getInstance().setHutlonAdminPwd(sn, "");
								Config.getInstance().setHutlonAdminTimeStamp(sn, 0);
							}
							// The "00" prefix is dropped before sending, so "00123456" is sent as
							// "123456".
							pwd = pwd.substring(2);
							Log.Activity.i("input password");
							// A nonzero return means the request could not be issued, so the error
							// shows at once and no wait begins.
							if (CLib.ClHtlAdminLogin(handle, pwd) != 0)
							{
								AlertToast.showAlert(curActivity, curActivity
										.getResources().getString(
												R.string.info_login_err));
							} else {
								LoadingDialog.getInstance(curActivity).setLoadingTxt(R.string.sys_dev_logining);
								LoadingDialog.getInstance(curActivity).show(curActivity.getBaseView());
								// Installed only after the request was accepted; its events 1218
								// and 1219 become messages 0 and 1 on the handler created next.
								CLib.setServiceHandler(new MyHandler());
								//超时提醒
								handler = new Handler() {
									
									@Override
									public void handleMessage(Message msg) {
										// Whatever the case, the code after this switch closes the
										// loading dialog and removes both the pending timeout
										// callback and any queued message 2, so only the first
										// result is acted on.
										switch (msg.what)
										{
											case 0:
												UserAnalysisAgent.Dev.mcbHtlLock(curActivity);
												AlertToast.showAlert(curActivity, curActivity.getResources().getString(
														R.string.login_success));
												Intent bIntent = new Intent();
												bIntent.putExtras(bundle);
												// On success the original bundle is forwarded to the
												// lock's tab page.
												bIntent.setClass(curActivity, HutlonTabActivity.class);
												curActivity.startActivity(bIntent);	
												break;
	
											case 1:
												AlertToast.showAlert(curActivity, curActivity.getResources().getString(
														R.string.login_failed));
												break;
											case 2:
												// A timeout toast appears only if no success or
												// failure closed the dialog first.
												LoadingDialog ld = LoadingDialog.getInstance(curActivity);
												if(ld.isShowing()) {
													AlertToast.showAlert(curActivity, curActivity.getString(R.string.htl_login_fail));
												}
												
												break;
	
											default:
												break;
										}
										LoadingDialog.getInstance(curActivity).dismiss();
										handler.removeCallbacks(mDelayCallback);
										handler.removeMessages(2);
									}
								};
								// Clears any pending timeout on this handler before arming a fresh
								// 20-second one.
								handler.removeCallbacks(mDelayCallback);
								handler.postDelayed(mDelayCallback, DELAY_LOGIN_WAIT);
							}
						} else {
							AlertToast.showAlert(curActivity, curActivity.getString(R.string.htl_error_pwd));
						}

					}
				});
		mCd.setNegativeButton(
				curActivity.getResources().getString(R.string.common_cancle),
				null);
		mCd.show();
	}

	@Override
	public boolean isDevOpen(DevInfo devInfo) {
		// isDevOpen and setDevOpen both just report whether the device is online; setDevOpen
		// changes nothing.
		return devInfo != null && devInfo.isDevOnline();
	}
	@Override
	public boolean setDevOpen(DevInfo devInfo, boolean isOpen) {
		return devInfo != null && devInfo.isDevOnline();
	}
	
}
