/*
 * Screen for system-management settings of one device, chosen by the "handle" extra and looked up
 * through CLib. Clicks on its rows pass through baseViewOnClickListerCallBack, which opens the
 * area page, a bind-phone page chosen by the device's login type, or the video-timer page. The
 * video-timer path gathers online video-capable slaves into mdata, then goes straight to the only
 * camera, asks the user to pick one from a dialog, or shows a toast when there are none.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemManageActivity extends BaseActivity {
	private Bundle Extras;
	/**
	 * Stays 0 when the activity is started without extras; that value is still passed to
	 * CLib.DevLookup.
	 */
	int slave_handle;
	DevInfo dev;

	RelativeLayout rel_bind_phone;
	
	/**
	 * Logs the event, then defers to the base handling; no event is acted on here.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle)
	{
		Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		
		Log.Annotation.e("Recv a Handle  mesage, event = " + event);
	}
	
	protected void areaButtonClick(){
		Intent setting_intent = new Intent(SystemManageActivity.this, AreaActivity.class);
		setting_intent.putExtra("handle", slave_handle);
		startActivity(setting_intent); 
	}
	
	/**
	 * Login types 1 and 3 share the tip page and also receive login_type; type 2 opens the tab
	 * page; any other value opens nothing.
	 */
	protected void bindPhoneClick(){
		int login_type = dev.login_type;
		Log.CLib.i(String.format("登陆类型： login_type=%d", login_type));
		if(login_type == 3 || login_type == 1)
		{
			Intent setting_intent = new Intent(SystemManageActivity.this, BindPhoneTipActivity.class);
			setting_intent.putExtra("handle", slave_handle);
			setting_intent.putExtra("login_type", login_type);
			startActivity(setting_intent); 
			return;
		}
		if(login_type == 2)
		{
			Intent setting_intent = new Intent(SystemManageActivity.this, BindPhoneTabActivity.class);
			setting_intent.putExtra("handle", slave_handle);
			startActivity(setting_intent); 
		}

		
	}
	
	/**
	 * The base handler runs first, then the view id selects one of three actions; other ids are
	 * ignored here.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v){
		super.baseViewOnClickListerCallBack(v);
		int i = v.getId();
		if(i == R.id.rel_sys_area)
		{
			areaButtonClick();
		}else if(i == R.id.rel_bind_phone){
			bindPhoneClick();
		}else if(i == R.id.sys_video_timer){
			videoTimerButtonClick();
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		
		// Kept as a field because onCreate hides this row for one network type.
		rel_bind_phone = (RelativeLayout) findViewById(R.id.rel_bind_phone);
		
		View view = findViewById(R.id.rel_sys_area);
		View video_timer = findViewById(R.id.sys_video_timer);
		setSubViewOnClickListener(view);
		setSubViewOnClickListener(rel_bind_phone);
		setSubViewOnClickListener(video_timer);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_management);
		setTitleVisibility(true);
		setTitle(getString(R.string.systems_management));
		Extras = getIntent().getExtras();
		if(Extras != null)
		{
			slave_handle = Extras.getInt("handle",0);
		}
		// dev is read later by bindPhoneClick and videoTimerButtonClick, so both depend on this
		// lookup having run in onCreate.
		dev = CLib.DevLookup(slave_handle);
		
		
		/**
		 * 该网络类型下隐藏绑定入口
		 */
		if(dev.net_type == 3){
			rel_bind_phone.setVisibility(View.GONE);
		}

	}
	/**
	 * Shared between the collection loop and the dialog's click listener, which maps the chosen
	 * row index back to a handle.
	 */
	private List<Map<String, Object>> mdata = new ArrayList<Map<String, Object>>();
	protected void toVideoTimerPage(int video_handle) {
		Intent intent = new Intent(SystemManageActivity.this, VideoTimerListActivity.class);
		intent.putExtra("handle", video_handle);
		startActivity(intent);
	}
	
	protected void videoTimerButtonClick() {
		// Cleared on every click so entries from an earlier click are not kept.
		mdata.clear();
		
		// Slaves occupy a contiguous run of dev.getObjs(); e.g. idx_slave 4 and num_slave 3 visit
		// indices 4, 5 and 6.
		for (int i = dev.idx_slave, end = dev.idx_slave + dev.num_slave; i < end; i++) {
			Map<String, Object> map = new HashMap<String, Object>(); 
			Slave slave = (Slave)dev.getObjs()[i];
			if(slave.has_video() == true){
				// Only status 2 is collected, so offline cameras never appear in the list.
				if(slave.status == 2){
					/*相机只有在线才可以设置定时*/
					map.put("handle", Integer.valueOf(slave.handle));
					map.put("name", slave.name);
					mdata.add(map);
					Log.Activity.d("video_handle:" + slave.handle + "," + "name:" + slave.name);
				}
			}
		}
		
		int cnt = (mdata != null ? mdata.size() : 0 );
		if(mdata != null && cnt != 0){
			
			// A single match skips the dialog and opens its timer list directly.
			if(cnt == 1){/*只有一个摄像头*/
				toVideoTimerPage((Integer)mdata.get(0).get("handle"));
				return;
			}
			// Dialog rows follow mdata's order, so the row index "which" equals the mdata index.
			String[] strArr = new String[cnt];
			for(int i=0; i<cnt; i++){
				strArr[i] = (String)mdata.get(i).get("name");
			}
			
			new CustomDialog(this).setTitle(getString(R.string.timer_choose_dev))
				.setCancelable(true).setItems(strArr, new CustomDialogInterface.OnClickListener() {
					
					@Override
					public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
						toVideoTimerPage((Integer)mdata.get(which).get("handle"));
						
						dialog.dismiss();
					}}).show();
		}else{
			AlertToast.showAlert(SystemManageActivity.this, getString(R.string.timer_null_dev));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

}
