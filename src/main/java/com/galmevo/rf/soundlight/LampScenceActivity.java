/*
 * Shows a list of lighting scenes for an RF lamp and sends the chosen scene to the device.
 * refreshDevInfo looks the device up by the "handle" extra and caches devInfo, mRfYlLightInfo and
 * light, which the click, refresh and callback paths all read. A tap writes the scene colour and
 * mode into mRfYlLightInfo and fires cmdHandler, whose doFirst and doLast both call doSendCmd to
 * push the state to this lamp or to each grouped handle. refreshUI then highlights the row whose
 * MODE_ID entry matches light.modeId.
 */
package com.galmevo.rf.soundlight;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.ledelight.LedeScenceActivity;

/**
 * <p>
 * <b>Description</b>：灯塔灯的情景界面<br>
 */
public class LampScenceActivity extends BaseActivity {
	private Bundle Extras;
	private ListView listView;
	private LightScenceAdapter adapter;
	private int listBGColor = 0xFF191919;
	private String[] ITEM_DESP;// 内容描述
	private int[][] ITEM_BAR_COLOR;
	private int[] ITEM_IC_COLOR;
	private int[] RES_COLOR;//资源的颜色
	private int[] MODE_ID;//模式 ID
	/**
	 * Device handle from the "handle" extra; stays 0 when the intent carries no extras.
	 */
	private int handle;
	private DevInfo devInfo;
	private RfYlLightInfo mRfYlLightInfo;
	private RFLightState light;//RF 灯状态
	/**
	 * -1 means no row is highlighted; refreshUI sets it from getPosition.
	 */
	private int selectedItem = -1;//选中条目
	private SoundUtls soundUtls;

	/**
	 * With no group handles, sends to this handle and shows an error for a non-zero return;
	 * otherwise sends to each group handle in turn, logging it and ignoring return codes.
	 */
	private void doSendCmd(int command){
	    int handleItem;
	    if(MyUtils.isArrayEmpty(mGroupHandles)){
	        int ret = mRfYlLightInfo.ClRfYlLightLampCtrl(handle);
	        if(ret != 0){
	            CLib.showRSErro(getBaseContext(), ret);
	        }
	    }else {
	        for (int i = 0; i < mGroupHandles.length; i++) {
	            handleItem = mGroupHandles[i];
	            mRfYlLightInfo.ClRfYlLightLampCtrl(handleItem);
	            Log.Activity.d("DEBUG handleItem = "+handleItem);
	        }
	    }
	}

	/**
	 * doFirst and doLast both send the current lamp values; doRefresh redraws only when
	 * refreshDevInfo finds a lamp state.
	 */
	private CommCmdHandler cmdHandler = new CommCmdHandler() {

		@Override
		public void doFirst(int responseID, Object userdata) {
			doSendCmd(responseID);
		}

		@Override
		public void doLast(int responseID, Object userdata) {
			doSendCmd(responseID);
		}

		@Override
		public void doRefresh() {
			if(refreshDevInfo()){
				refreshUI();
			}

		}
	};

	/**
	 * @description 布局界面
	 */
	private View getContentView() {
		FrameLayout layout = new FrameLayout(this);
		listView = new ListView(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// The selector uses the list background colour, so a pressed row is drawn in the same
		// colour as the list.
		listView.setSelector(new ColorDrawable(listBGColor));
		listView.setBackgroundColor(listBGColor);
		layout.setBackgroundColor(0xff000000);
		layout.addView(listView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		return layout;
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle");
		}
	}

	/**
	 * Linear search returning the first matching index, or -1. Example: modeId 65 gives 1, and a
	 * mode absent from MODE_ID gives -1, leaving every row unselected.
	 */
	private int getPosition(int modeId) {
		int position = -1;
		for (int i = 0; i < MODE_ID.length; i++) {
			if (modeId == MODE_ID[i]) {
				position = i;
				break;
			}
		}
		return position;
	}

	/**
	 * 初始化 资源
	 */
	private void initRes() {
		// Entry i of every array built here describes the same scene as ITEM_DESP[i]; getView
		// indexes them by position up to ITEM_DESP.length, so each needs at least that many
		// entries.
		this.ITEM_DESP = getResources().getStringArray(
				R.array.air_plug_rf_light_scence);
		this.ITEM_BAR_COLOR = new int[][] {
				{ 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffff00ff,
						0xff00ffff },
				{ 0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff,
						0xffff00ff },
				{ 0xFFFF0084, 0xFFFF0084 },
				{ 0xFFFF4081, 0xFFAF40FF, 0xFF40E9FF, 0xFFFAA755, 0xFFFF4340 },
				{ 0xFF00DBDC, 0xFFFF00FF },
				{ 0xFF9C171B, 0xFF081BA9 },
				{ 0xFFFF4081, 0xFF1F40FF, 0xFF40E9FF, 0xFFFAA755, 0xFFFF4340, },
				{ 0xFFFFFFFF, 0xFFFFFFFF }, 
				{ 0xFF3949AB,0xFF3949AB }, 
				{ 0xFFFFCD40, 0xFFFFCD40 }, 
				{ 0xFF1DE9B6, 0xFF1DE9B6 }, 
				{ 0xFFF29313, 0xFFF29313 }, 
				{ 0xFFF06292, 0xFFF06292 } };
		this.ITEM_IC_COLOR = new int[] { 0xffff0000, 0xffff0000, 0xFFFF0084,
				0xFFFF4081, 0xFF00DBDC, 0xFF9C171B, 0xFFFF4081, 0xFFFFFFFF,
				0xFF3949AB, 0xFFFFCD40, 0xFF1DE9B6, 0xFFF29313, 0xFFF06292 };
		// The colour passed to setLampValues when row i is tapped.
		this.RES_COLOR =  new int[]{0xFFFFFFFF,0xFFFFFFFF,0xFFFFFFFF,0xFFFFFFFF,0xFFFFFFFF,0xFFFFFFFF,0xFFFFFFFF,0xFFFFFFFF,
				0xFF3949AB,0xFFFFCD40,0xFF1DE9B6,0xFFF29311,0xFFF06292};
		// Sent as the mode on a tap, and searched by getPosition to find which row to highlight.
		this.MODE_ID = new int[] {71, 65, 66, 67, 68, 69, 70, 1, 2, 3, 4, 5, 6};// 模式 ID
	}

	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initLedeSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	/**
	 * @param pos
	 * @description 点击列表条目
	 */
	private void onItemClick(int pos) {
		// Taps do nothing until refreshDevInfo has found a lamp state.
		if (light != null) {
			mRfYlLightInfo.setPower(true);
			// Combines the row's colour and mode with the value getLightValues returns for
			// LampPanelActivity.rgbLight.
			mRfYlLightInfo.setLampValues(RES_COLOR[pos], mRfYlLightInfo.getLightValues(LampPanelActivity.rgbLight), 0, 0, MODE_ID[pos]);
			light.ctrl_mode = 11;
			soundUtls.playSound(1);
			//发送控制命令
			cmdHandler.onHappened(pos, null);
			
			// Re-reads light.modeId to move the highlight.
			refreshUI();
		}
	}
	
	/**
	 * 刷新 UI
	 */
	private void refreshUI(){
		//点亮 item
		this.selectedItem = getPosition(light.modeId);
		//刷新
		if(adapter != null){
			// Reruns getView for each row so the highlight follows selectedItem.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void CallbackHandler(int msgID, int arg1, int arg2) {
		super.CallbackHandler(msgID, arg1, arg2);
		// Messages 1, 2, 3 and 11 reload device info before checkStatus; 1298 shows a failure
		// toast and requests a refresh; 4 requests a refresh and then runs checkStatus.
		switch (msgID) {
		case 1:
		case 2:
		case 3:
		case 11:
			refreshDevInfo();
			checkStatus(msgID, arg1, devInfo);
			break;
		case 1298:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			cmdHandler.doCmdRefresh();
			break;
		case 4:
			cmdHandler.doCmdRefresh();
			checkStatus(msgID, arg1, devInfo);
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// Relies on listView already having been created by getContentView.
		adapter = new LightScenceAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The handle must be read first, since refreshDevInfo looks the device up by it.
		getExtraData();
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}

		setImmerseAdjustEnable(true);
		setTabImmerseStyle(true);
		setContentView(getContentView());
		setTitleVisibility(false);
		// Until this runs ITEM_DESP is null and the adapter reports zero rows.
		initRes();
		initSound();
		
		
		this.setStatusErrFullScreenEnabled(true);
		this.setErrStausClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the sound pool set up in initSound; the check covers a destroy before initSound
		// ran.
		if(soundUtls != null){
			soundUtls.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes immediately only when a lamp state is found; checkStatus runs either way.
		if (refreshDevInfo()) {
			cmdHandler.doRefreshNow();
		}
		checkStatus(0, this.handle, devInfo);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Releases pending commands and refreshes once the screen is no longer visible.
		cmdHandler.releaseAll();
	}

	/**
	 * @description 设备信息
	 */
	protected boolean refreshDevInfo() {
		// On a failed lookup the cached fields keep their earlier values, so the result can still
		// be true from a previous call. Only a Slave whose private data is an RfYlLightInfo
		// updates the lamp state.
		Obj p = UserManager.getObjByHandle(handle, isPhoneUser);
		if (p != null && p.dev_info != null) {
			devInfo = p.dev_info;
			if (p instanceof Slave) {
				Slave sl = (Slave) p;
				if (sl != null && sl.rfdev != null && sl.rfdev.dev_priv_data != null
						&& sl.rfdev.dev_priv_data instanceof RfYlLightInfo) {
					mRfYlLightInfo = (RfYlLightInfo) sl.rfdev.dev_priv_data;
					this.light = mRfYlLightInfo.lamp_stat;
				}
			}
		}
		return light != null;
	}

	/**
	 * One row per scene description; rows are highlighted by selectedItem.
	 */
	private class LightScenceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return null == ITEM_DESP ? 0 : ITEM_DESP.length;
		}

		@Override
		public Object getItem(int position) {
			return ITEM_DESP[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LedeScenceActivity.ScenceListHolder holder = new LedeScenceActivity.ScenceListHolder(LampScenceActivity.this);
			holder.initContent(ITEM_IC_COLOR[position],
					ITEM_BAR_COLOR[position], (String) getItem(position));

			// Only the row at selectedItem is drawn as selected; -1 matches none.
			holder.setSelected(selectedItem == position);
			holder.setItemClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Position is captured per row so the tap sends that row's scene.
					LampScenceActivity.this.onItemClick(position);
				}
			});
			return holder.getRootView();
		}
	}
}
