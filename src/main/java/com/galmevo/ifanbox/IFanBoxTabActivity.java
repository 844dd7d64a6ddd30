/*
 * Hosts four tabbed child pages for one device (a control page, two network-settings pages that
 * share one class, and a hotspot page), listed in three parallel arrays of classes, title strings
 * and icons that must stay in the same order. The title bar is rebuilt for the current tab by
 * addMoreMenu. On the control tab it shows a pop menu for device info and reboot. On the other
 * tabs it shows a save button that sends a local broadcast whose action depends on the tab. Device
 * callbacks and tab switches reload devInfo and rebuild these buttons. initOrRefreshData must have
 * run before saving, since it creates mBroadcastManager.
 */
package com.galmevo.ifanbox;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.RFGWHotPotsSettingActivity;
import com.galmevo.rf.RFGWNetworkSettingsActivity;

public class IFanBoxTabActivity extends BaseSimpleTabActivity {

	/**
	 * Device snapshot for the current handle, replaced on each handled callback. It is null when
	 * the lookup fails, and every menu action checks it.
	 */
	private DevInfo devInfo;
	/**
	 * Local broadcast actions sent by onSaveClick, one for each settings tab that has a save
	 * button.
	 */
	public final static String BROADCAST_INTENT_FLAG_INTRANET = "broadcast_intranet_setting";
	public final static String BROADCAST_INTENT_FLAG_EXTRANET = "broadcast_extranet_setting";
	public final static String BROADCAST_INTENT_FLAG_HOTSPOT = "broadcast_hotspost_setting";
	/**
	 * Built on the first tap and reused afterwards, so its items and listener are fixed when it is
	 * first created.
	 */
	private PopMenu mMenu;
	private LocalBroadcastManager mBroadcastManager;

	/**
	 * Both kinds of title button are cleared first, so repeated calls from tab changes and
	 * callbacks never stack buttons. mCurrentTab holds the tab's title string and is compared
	 * against the resource strings.
	 */
	private void addMoreMenu() {
		cleranTitleButton();
		cleranTitleStringButton();
		if (null == mCurrentTab) {
			return;
		}
		if (getString(R.string.ifanbox_ac_manager).equals(mCurrentTab)) {
			setBackButtonVisibility(true);
			addTitleButton(R.drawable.com_title_btn_more,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Creating the menu on the first tap means devInfo is read when an
							// item is clicked, not when the menu was built.
							if (null == mMenu) {
								mMenu = new PopMenu(IFanBoxTabActivity.this);
								mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));
								mMenu.addItem(new PopMenuItem(R.drawable.ic_remote_reboot, getString(R.string.sys_dev_reroot)));
								mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
									
									@Override
									public void onItemClick(String content) {
										if (getString(R.string.dev_info_title).equals(content)) {
											if (devInfo != null) {
												UIHelper.showEPlugDevInfoPage(IFanBoxTabActivity.this, devInfo);
											}
										} else if (getString(R.string.ifanbox_menu_change_model).equals(content)) {
											if (devInfo != null) {
												Intent intent = new Intent(IFanBoxTabActivity.this, ModelSelectActivity.class);
												Bundle mBundle = new Bundle();
												mBundle.putInt("handle", handle);
												intent.putExtras(mBundle);
												startActivityForResult(intent, 1);
											}
										}  else if (getString(R.string.sys_dev_reroot).equals(content)) {
											// Reboot is offered only for an online device. A null
											// devInfo also falls into the offline toast.
											if (devInfo != null && devInfo.is_online) {
												CustomSlidDialog.msgDevRebootDialog(IFanBoxTabActivity.this, devInfo.handle, MyUtils.formatSnShow(devInfo.sn)).show();
											} else {
												AlertToast.showAlert(IFanBoxTabActivity.this, getString(R.string.sys_dev_offline));
											}
										}
									}
								});
							}
							mMenu.show(v);
						}
					});
		} else {
			setBackButtonVisibility(false);
			// All four conditions must hold to hide the save button. If the device has no UDP info
			// or does not support AC mode, the save button is shown.
			if (getString(R.string.ifanbox_intranet_set).equals(mCurrentTab)
					&& null != devInfo && null != devInfo.com_udp_info
					&& devInfo.com_udp_info.is_support_ac_mode
					&& devInfo.com_udp_info.ac_mode == IFanBoxControlActivity.TYPE_AC_MODE_BYPASS) {
				// 空实现不添加保存按钮
			} else {
				addTitleButton(getString(R.string.ifanbox_save), new View.OnClickListener() {
	
					@Override
					public void onClick(View v) {
						onSaveClick();
					}
				});
			}
		}

	}

	/**
	 * When permission check 3101 fails, nothing happens. The control tab has no branch because it
	 * never gets a save button.
	 */
	private void onSaveClick() {
		if (PermissionManager.checkPermission(3101)) {
			if (getString(R.string.ifanbox_extranet_set).equals(mCurrentTab)) {
				sendBroadcast(BROADCAST_INTENT_FLAG_EXTRANET);
			} else if (getString(R.string.ifanbox_intranet_set).equals(mCurrentTab)) {
				sendBroadcast(BROADCAST_INTENT_FLAG_INTRANET);
			} else if (getString(R.string.ifanbox_hotspot_set).equals(mCurrentTab)) {
				sendBroadcast(BROADCAST_INTENT_FLAG_HOTSPOT);
			}
		}
	}

	/**
	 * Depends on mBroadcastManager, which initOrRefreshData assigns.
	 */
	private void sendBroadcast(String action) {
		Intent i = new Intent(action);
		mBroadcastManager.sendBroadcast(i);
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			initOrRefreshData();
			addMoreMenu();
			break;
		default:
			break;
		}

	}
	
	@Override
	protected Class[] getChildPages() {
		// Index i here matches index i in getChildPageDesc and getChildPageIcons. The two
		// RFGWNetworkSettingsActivity tabs are told apart by the extras set in setExtraData.
		return new Class[] { IFanBoxControlActivity.class, RFGWNetworkSettingsActivity.class, RFGWNetworkSettingsActivity.class,
				RFGWHotPotsSettingActivity.class };
	}

	@Override
	protected int[] getChildPageDesc() {
		return new int[] { R.string.ifanbox_ac_manager, R.string.ifanbox_extranet_set, R.string.ifanbox_intranet_set, R.string.ifanbox_hotspot_set, };
	}

	@Override
	protected int[] getChildPageIcons() {
		return new int[] { R.drawable.ifanbox_tab_ac_manager, R.drawable.ifanbox_tab_extranet, R.drawable.ifanbox_tab_intranet, R.drawable.ifanbox_tab_hotspot };
	}

	@Override
	protected boolean initOrRefreshData() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		// getInstance returns one shared instance, so calling it on every refresh does no harm.
		mBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Returns false when no device exists for the handle.
		return (devInfo != null);
	}

	@Override
	protected void refreshTitle() {
		setTitleVisibility(true);
		if (devInfo != null) {
			setTitle(WuDev.getWuDevName(devInfo));
		}
	}
	
	@Override
	protected void setExtraData(int titleRes) {
		super.setExtraData(titleRes);
		extra.putBoolean("ShowTitle", false);
		if (titleRes == R.string.ifanbox_intranet_set) {
			extra.putInt("ActivityShowType", 3 );
		} else if (titleRes == R.string.ifanbox_extranet_set) {
			extra.putInt("ActivityShowType", 1);
		} 
	}

	@Override
	protected ColorStateList getColorStateList() {
		return getResources().getColorStateList(R.color.color_state_main_color_or_grey);
	}

	@Override
	protected void tabChanged(String tabId, int index) {
		// Switching tabs rebuilds the title buttons for the new tab.
		super.tabChanged(tabId, index);
		addMoreMenu();
	}

}
