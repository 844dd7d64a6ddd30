/*
 * Hosts an RF door lock's three tabs (control, record history and smart settings), each backed by
 * its own activity that receives a copy of the shared extras bundle. onCreate reads the launch
 * extras, resolves the device object by handle, adds the handle, device type and serial number to
 * that bundle and then builds the tabs, so the bundle must be complete before initPage runs.
 * Switching tabs refreshes the title and restyles every tab indicator. Pausing and starting the
 * activity tell HistoryRecordAgent to save history and to prepare its helper for the same handle.
 */
package com.galmevo.rf.lock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AirPlugListActivty;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.AppAboutNewActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneSlaveListActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.airplug.smartsettings.DoorLockSmartSettingsActivity;
import com.galmevo.history.HistoryRecordAgent;

import java.util.ArrayList;
import java.util.List;

public class DoorLockTabActivity extends BaseTabActivity {

	/**
	 * Device handle from the "handle" extra; it stays 0 when the activity is launched without
	 * extras.
	 */
	private int handle;
	private Obj obj;
	/**
	 * Bundle passed to every tab activity; never null once getExtraData has run.
	 */
	private Bundle Extras;
	private int devType;
	private boolean isShowHistory;
	private String currentPage;
	/**
	 * Replaced in onCreate by 2dp converted to pixels, before any indicator holder reads it.
	 */
	private int imgPadding = 2;

	/**
	 * fontFocusColor, fontColor and panelTabBgColor are set in onCreate before super.onCreate, so
	 * they are ready before any tab is built.
	 */
	private int fontFocusColor;
	private int fontColor;
	private int panelTabBgColor;


	private DevInfo devInfo = null;

	/**
	 * Caches the views of one inflated tab indicator; initHolderView must run before any other
	 * member is used, and it gives the top line the focus colour.
	 */
	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		View content;
		View top_line;

		public void initHolderView(View v) {
			this.content = v;
			this.tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			this.img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
			top_line = v.findViewById(R.id.View_tab_line);
			top_line.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}

	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;


	/**
	 * Resets all three indicators to their unfocused icons, no tint and fontColor text; the
	 * holders must already exist, so this only works after initPage has created them.
	 */
	private void clearTabImgFilter(){

		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();

		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
	}



	/**
	 * Each switch refreshes the title, resets every indicator and then styles the chosen tab; the
	 * settings tab uses a white strip and darker top line, and shows the other two with focused
	 * icons tinted main_gray_color.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {

			// Only the control tab shows the back button.
			boolean visibility = false;
			int topLineColor = fontFocusColor;
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			cleranTitleButton();

			// Tab ids are the localized strings used in addTab, so comparisons must use the same
			// getString calls.
			if (getString(R.string.gatelock_control).equals(tabId)) {
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
				visibility = true;
			} else if (getString(R.string.gatelock_record).equals(tabId)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.tab_settings).equals(tabId)) {
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);

				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);

				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);


				setTabItemBackgroudColor(Color.WHITE);
				topLineColor = getResources().getColor(R.color.black_10);
			}

			setTabTopLineColor(topLineColor);

			setMoreMenuGone(true);
			setBackButtonVisibility(visibility);

		}
	};

	/**
	 * With no extras an empty bundle is created, so later putInt calls work and handle keeps its
	 * default 0.
	 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		} else {
			Extras = new Bundle();
		}
	}

	/**
	 * Title falls back step by step: a non-empty group name for group control, otherwise the
	 * slave's device name, then the object's own name if still empty; with no object found the
	 * default lock string is kept.
	 */
	private void initData() {

		String strTitle = getString(R.string.slave_hutlon_lock);
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null) {
			boolean isGroup = Extras.getBoolean("is_group_ctrl", false);
			if (isGroup) {
				// group_id defaults to 0 when the extra is missing.
				byte dev_seq = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo gInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, dev_seq);
				if (gInfo != null && !TextUtils.isEmpty(gInfo.name)) {
					strTitle = gInfo.name;
				}
			} else {
				if (obj instanceof Slave) {
					strTitle = WuDev.getWuDevName((Slave) obj);
				}
			}
			if(TextUtils.isEmpty(strTitle)){
				strTitle = obj.getObjName();
			}
		}
		setTitle(strTitle);
	}
	
	@Deprecated
	private void initMoreMenu(){
		List<MoreMenuData> moreList = new ArrayList<MoreMenuData>();
		
		int imgResId = com.galmevo.airplug.R.drawable.img_gate_lock;
		moreList.add(new MoreMenuData(imgResId, getString(com.galmevo.airplug.R.string.dev_info_title)));

		setMoreMenu(true, moreList, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				if (item.equals(getString(com.galmevo.airplug.R.string.sys_settings_about))) {
					Intent intent = new Intent();
					intent.putExtra("handle", handle);
					intent.putExtra("is_v3_list", true);
					if (ConfigUtils.is_new_app_about) {
						intent.setClass(DoorLockTabActivity.this, AppAboutNewActivity.class);
					} else {
						intent.setClass(DoorLockTabActivity.this, AppAboutActivity.class);
					}
					startActivity(intent);
				} else if (item.equals(getString(com.galmevo.airplug.R.string.dev_info_title))) {
					if (obj != null) {
						UIHelper.showSlaveInfoPage(DoorLockTabActivity.this, obj);
					}
				} else if (item.equals(getString(com.galmevo.airplug.R.string.sys_dev_reroot))) {
					// 重启设备
					if (devInfo != null && devInfo.is_online) {
						showRebootDialog(devInfo);
					} else {
						AlertToast.showAlert(DoorLockTabActivity.this, getString(com.galmevo.airplug.R.string.sys_dev_offline));
					}
				} else if (item.equals(getString(com.galmevo.airplug.R.string.more_menu_upgrade))) {
					// For an upgrade, the download callback handler is chosen by group support,
					// then by phone user, after which the download starts and this screen closes.
					if (devInfo != null && devInfo.isUpgradeRead()) {
						if (ConfigUtils.is_support_group) {
							devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
						} else {
							if (isPhoneUser) {
								devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
							} else {
								devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
							}
						}
						devInfo.upInfo.download();
						DoorLockTabActivity.this.finish();
					}
				}
			}
		});
	
	}

	/**
	 * tabHost.setup must precede addTab; indicators are inflated and labelled first, then the
	 * control tab's focused styling and strip colour are applied here directly instead of through
	 * the change listener.
	 */
	private void initPage() {

		currentPage = getString(R.string.gatelock_control);
		Intent intent1 = new Intent(this, DoorLockControlActivity.class);
		// putExtras copies the bundle's current contents, so values added to Extras after initPage
		// would not reach the tab activities.
		intent1.putExtras(Extras);

		Intent intent2 = new Intent(this, DoorLockRecordActivity.class);
		intent2.putExtras(Extras);

		Intent intent3 = new Intent(this, DoorLockSmartSettingsActivity.class);
		intent3.putExtras(Extras);
		
		tabHost.setup();

		View indicator = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(indicator);
		
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		View indicator2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(indicator2);		
		
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

		View indicator3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(indicator3);		
		
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		clearTabImgFilter();

		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(indicator).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(indicator2).setContent(intent2));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(indicator3).setContent(intent3));

		tabHost.setOnTabChangedListener(MyTabChangedListener);

		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);
	}

	/**
	 * Accepts history item types 0, 1, 3 and 4; for example type 2 yields false.
	 */
	public static boolean isValidHisItem(RfCommHistoryItem item){
		boolean flag = false;
		switch (item.type){
		case 0:
		case 1:
		case 3:
		case 4:
			flag =true;
			break;
		default:
			break;
		}
		
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor =getResources().getColor(R.color.rf_tab_bg);

		// Colours are read first so that anything built during setup already has them.
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_magnet));

		initData();
		// handle is written back so tab activities get it even when the launch extras lacked it.
		Extras.putInt("handle", handle);
		if (obj != null) {
			// devType and sn are added only when the object carries RF device data; otherwise the
			// tabs receive neither key.
			if (((Slave) obj).rfdev != null) {
				devType = ((Slave) obj).rfdev.dev_type;
				Extras.putInt("devType", devType);
				Extras.putLong("sn", obj.sn);
			}
		}

        initPage();
		// Opening with is_show_history selects the record tab (index 1), which also fires the
		// change listener.
		if(isShowHistory){
			tabHost.setCurrentTab(1);
		}
	}

	/**
	 * Leaving the screen clears the remaining count and saves all history for this handle.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
		HistoryRecordAgent.getInstance().saveAllHistories(handle);;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(currentPage != null && getString(R.string.gatelock_control).equals(currentPage)) {
		}
		// Runs on every start, so the history helper for this handle is checked again after each
		// return to the screen.
		HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.OnDefaultSupportV1Listener(true));
	}
	
	/**
	 * The argument is applied as a colour value, not as a resource id.
	 */
	private void setTabItemBackgroudColor(int resId) {
		tvTab1.content.setBackgroundColor(resId);
		tvTab2.content.setBackgroundColor(resId);
		tvTab3.content.setBackgroundColor(resId);
	}

	/**
	 * Each holder and its top line are null-checked before use, so this tolerates tabs not yet
	 * built.
	 */
	private void setTabTopLineColor(int resId) {
		if(tvTab1 != null && tvTab1.top_line != null) {
			tvTab1.top_line.setBackgroundColor(resId);
		}
		if(tvTab2 != null && tvTab2.top_line != null) {
			tvTab2.top_line.setBackgroundColor(resId);
		}
		if(tvTab3 != null && tvTab3.top_line != null) {
			tvTab3.top_line.setBackgroundColor(resId);
		}
	}

	/**
	 * Shows the reboot dialog for the device handle, with its serial number formatted for display.
	 */
	private void showRebootDialog(DevInfo devInfo) {
		String sn = MyUtils.formatSnShow(devInfo.sn);
		CustomSlidDialog.msgDevRebootDialog(this, devInfo.handle, sn).show();
	}

	@Override
	public void onClickImageMore(){
		// The menu is restored only if the device is ready to upgrade and its serial has not been
		// recorded yet; recording it first means later taps for the same device do nothing here.
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn)) {
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();
		}
	}
	
}
