/*
 * Shows the control panel for one RF switch, either as a single slave device or as a group of
 * handles. refreshData looks up the Slave for mHandle, caches its RFSwitchStat and seeds
 * mLocalPowerStatus from switch channel 0; refreshUi paints the status icon from that flag.
 * Tapping the power icon flips the flag, repaints at once and hands the new value to
 * mCommCmdHandler, whose doFirst and doLast callbacks route it to sendCommCmd. Device callbacks
 * and onResume re-run the same refresh path.
 */
package com.galmevo.rf.sfswitch.yinsu.singleswitch;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

public class YsSingleSwitchActivity extends BaseActivity {
	
	private Slave mSlave;
	private WuDev mWudev;
	private DevInfo mMasterDevInfo;
	
	private ImageView mIvPower;
	private ImageView mIvStatus;
	private PopMenu mPopMenu;
	private String mFagUrl;
	private RFSwitchStat mRFSwitchStat;
	/**
	 * The on/off state shown in the UI. Each successful refreshData resets it from channel 0 of
	 * the device stat, so a later refresh can overwrite a tap that is still pending.
	 */
	private boolean mLocalPowerStatus;
	
	/**
	 * Private command key. sendCommCmd acts only on this key; any other key sends nothing and logs
	 * -1.
	 */
	private static final int KEY_POWER = 9527;
	
	private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {

		@Override
		public void doFirst(int key, Object value) {
			// A non-empty mGroupHandles takes precedence, so the whole group handle array is
			// passed instead of the single mHandle.
			if (!MyUtils.isArrayEmpty(mGroupHandles)) {
				sendCommCmd(key, value, mGroupHandles);
			} else {
				sendCommCmd(key, value, mHandle);
			}
		}

		@Override
		public void doLast(int key, Object value) {
			if (!MyUtils.isArrayEmpty(mGroupHandles)) {
				sendCommCmd(key, value, mGroupHandles);
			} else {
				sendCommCmd(key, value, mHandle);
			}
		}

		@Override
		public void doRefresh() {
			// Repaints only when refreshData finds a RFSwitchStat; otherwise the icon keeps its
			// last state.
			if (refreshData()) {
				refreshUi();
			}
		}
		
	};

	@Override
	protected void CallbackHandler(int type, int param1, int param2) {
		super.CallbackHandler(type, param1, param2);
		switch (type) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			// For the listed callback types, the handler refreshes first, and then checkStatus
			// inspects the master device info.
			mCommCmdHandler.doCmdRefresh();
			checkStatus(type, param1, mMasterDevInfo);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		mIvStatus = (ImageView) subFindViewById(R.id.ysss_status_icon);
		mIvPower = (ImageView) subFindViewById(R.id.ysss_power_icon);
		setSubViewOnClickListener(mIvPower);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// refreshData needs mHandle from the intent, so getExtraData must run before it.
		if (!refreshData()) {
			finish();
		}
		setContentView(R.layout.activity_rf_ys_single_switch_panel);
		// In group mode the title bar is shown with the group title; otherwise the slave's device
		// name is used.
		if (!MyUtils.isArrayEmpty(mGroupHandles)) {
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		} else {
			setTitle(WuDev.getWuDevName(mSlave));
		}
		addTitleMoreMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCommCmdHandler != null) {
			mCommCmdHandler.doRefresh();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		mCommCmdHandler.releaseAll();
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		switch (v.getId()) {
		case R.id.ysss_power_icon:
			// The flag is flipped and the icon repainted before the command is sent, so the icon
			// reflects the tap without waiting for device feedback.
			mLocalPowerStatus = !mLocalPowerStatus;
			refreshStatus(mLocalPowerStatus);
			mCommCmdHandler.onHappened(KEY_POWER, mLocalPowerStatus);
			break;
		}
	}
	
	private void getExtraData() {
		// Falls back to handle 0 when the intent carries no "handle" extra.
		mHandle = getIntent().getIntExtra("handle", 0);
	}
	
	private void addTitleMoreMenu() {
		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu is built on the first tap and then reused. The help item is added only
				// when FAQ support is on and a non-empty URL is found for the slave's dev and ext
				// types.
				if (mPopMenu == null) {
					mPopMenu = new PopMenu(YsSingleSwitchActivity.this);
					
					mWudev = ShareData.getDevTypeCallback().getDevTypeClass(mSlave);
					if (ConfigUtils.supportFAQ && mWudev != null && mSlave != null) {
						DevInfo devInfo = new DevInfo();
						devInfo.sub_type = mSlave.dev_type;
						devInfo.ext_type = mSlave.ext_type;
						mFagUrl = mWudev.getWudevFaqUrl(devInfo);
						if(!TextUtils.isEmpty(mFagUrl)) {
							mPopMenu.addItem(new PopMenuItem(R.drawable.more_menu_help, getString(R.string.sys_settings_help)));
						}
					}
					
					mPopMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
					mPopMenu.setOnItemClickListener(new PopMenuItemClickListener() {
						
						@Override
						public void onItemClick(String text) {
							// Menu items are matched by their displayed label text.
							if (getString(R.string.dev_info_title).equals(text)) {
								if (mSlave != null) {
									UIHelper.showSlaveInfoPage(
											YsSingleSwitchActivity.this, mSlave);
								}
							} else if(getString(R.string.sys_settings_help).equals(text)){
								UIHelper.showWebViewPage(YsSingleSwitchActivity.this, mFagUrl, getString(R.string.sys_settings_help));
							}
						}
					});
				}
				mPopMenu.show(v);
			}
		});
	}

	private boolean refreshData() {
		mSlave = (Slave)UserManager.getObjByHandle(mHandle, isPhoneUser);
		if (mSlave != null) {
			mMasterDevInfo = mSlave.dev_info;
			if (mSlave.rfdev != null && mSlave.rfdev.dev_priv_data != null
					&& mSlave.rfdev.dev_priv_data instanceof RFSwitchStat) {
				// Only a RFSwitchStat payload is taken; any other payload type leaves
				// mRFSwitchStat as it was from an earlier call.
				mRFSwitchStat = (RFSwitchStat) mSlave.rfdev.dev_priv_data;
				mLocalPowerStatus = mRFSwitchStat.getSwitchStat(0);
			}
		}
		// Returns true once a RFSwitchStat has been cached, including one kept from an earlier
		// call.
		return (mRFSwitchStat != null);
	}
	
	private void refreshStatus(boolean onOff) {
		mIvStatus.setImageResource(onOff ? R.drawable.rf_light_sw_status_on : R.drawable.rf_light_sw_status_of);
	}
	
	private void refreshUi() {
		refreshStatus(mLocalPowerStatus);
	}
	
	private void sendCommCmd(int cmd, Object val, int... handles) {
		int ret = -1;
		if (KEY_POWER == cmd) {
			// Only channel 0 is driven, the same channel refreshData reads. The value must be a
			// Boolean, and ret stays -1 for any other key.
			ret = RFSwitchStat.sendCtrlCmd(0, (Boolean)val, handles);
		}
		Log.Activity.d("DEBUG ret = " + ret);
	}
}
