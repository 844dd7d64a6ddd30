/*
 * Shows one RF slave device, looked up by the handle passed in the intent, as a three-tab screen:
 * a control panel, a history record and smart settings. Each tab is its own activity and gets a
 * copy of the intent's Bundle, after handle, devType and sn have been added to it. onCreate reads
 * the extras, resolves the device and its title, and builds the tabs. The tab-change listener then
 * restyles the indicators and refreshes the title. onStart registers a history support check with
 * HistoryRecordAgent, and onPause flushes that agent's histories for the handle.
 */
package com.galmevo.rf.magnetic;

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
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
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
import com.galmevo.airplug.smartsettings.MagneticSmartSettingsActivity;
import com.galmevo.history.HistoryRecordAgent;

import java.util.ArrayList;
import java.util.List;

public class MagneticTabActivity extends BaseTabActivity {
	/**
	 * Set again by every initData call; onCreate reads its rfdev to fill devType and sn into
	 * Extras.
	 */
	private Obj obj;
	private int handle, devType;
	/**
	 * The launching intent's Bundle, which onCreate extends with handle, devType and sn before
	 * initPage copies it into each tab's intent.
	 */
	private Bundle Extras;
	/**
	 * Id of the selected tab, which is the localized tab label because those labels are used as
	 * the tab spec tags.
	 */
	private String currentPage;
	private int fontColor;
	
	private int fontFocusColor;
	private int panelTabBgColor;
	/**
	 * When true, onCreate opens on the record tab (index 1) instead of the control tab.
	 */
	private boolean isShowHistory;
	/**
	 * Replaced in onCreate by 2dp converted to pixels; initHolderView applies it to each tab icon.
	 */
	private int imgPadding = 2;

	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	
	private DevInfo devInfo =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These values are set before initPage builds any TabwidgetHolder, because initHolderView
		// reads fontFocusColor and imgPadding.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		
		super.onCreate(savedInstanceState);
		getExtraData();
		
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.slave_magnet));
		// Must run before the block below, since it is what assigns obj from the handle.
		initData();
		// The handle is written back so that every tab activity receives it, even though it came
		// from this same Bundle.
		Extras.putInt("handle", handle);
		if(obj!=null && ((Slave)obj).rfdev!=null){
			devType = ((Slave)obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		// Runs after Extras is complete, because Intent.putExtras copies the Bundle's mappings and
		// later additions would not reach the tabs.
		initPage();
		// Switching away from tab 0 fires the tab-change listener, which applies the record tab's
		// styling.
		if (isShowHistory) {
			tabHost.setCurrentTab(1);
		}
		
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause: the agent's remaining count for this handle is cleared before all
		// of its histories are saved.
		HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
		// save info
		HistoryRecordAgent.getInstance().saveAllHistories(handle);
		
	}


	@Override
	protected void onStart() {
		super.onStart();
		
		if (currentPage != null ) {
			if (getString(R.string.gatelock_control).equals(currentPage)) {
			}
		}
		// Registered on every start, so the agent can ask sSupportListener whether this handle
		// supports the newer history format.
		HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, sSupportListener);
	}

	@Deprecated
	private void initMoreMenu() {
		List<MoreMenuData> menuDatas = new ArrayList<MoreMenuData>();
		int lockImg = R.drawable.img_rf_door_magnet;
		if (devType == RFDevStatu.D_T_DOOR_LOCK) {
			lockImg = R.drawable.img_gate_lock;
		}
		menuDatas.add(new MoreMenuData(lockImg, getString(R.string.dev_info_title)));
		
		setMoreMenu(true, menuDatas, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence s) {
				if (s.equals(getString(R.string.sys_settings_about))) {
					Intent about = new Intent();
					about.putExtra("handle", handle);
					about.putExtra("is_v3_list", true);
					if (ConfigUtils.is_new_app_about)
						about.setClass(MagneticTabActivity.this, AppAboutNewActivity.class);
					else
						about.setClass(MagneticTabActivity.this, AppAboutActivity.class);
					
					startActivity(about);
				}
				else if(s.equals(getString(R.string.dev_info_title)))
				{
					if(obj!=null)
					{
						UIHelper.showSlaveInfoPage(MagneticTabActivity.this, obj);
					}
				}
				else if(s.equals(getString(R.string.sys_dev_reroot))){
					if(devInfo!=null && devInfo.is_online)
					{
						showRebootDialog(devInfo);
					}
					else
					{
						AlertToast.showAlert(MagneticTabActivity.this, getString(R.string.sys_dev_offline));
					}
				}else if(s.equals(getString(R.string.more_menu_upgrade))){
					if(devInfo!=null && devInfo.isUpgradeRead()){
						if(ConfigUtils.is_support_group)
							devInfo.upInfo.setDownLoadCallbackHandler(WujiaListActivity.showUpgradeHandler);
						else if(isPhoneUser)
							devInfo.upInfo.setDownLoadCallbackHandler(PhoneSlaveListActivity.showUpgradeHandler);
						else
							devInfo.upInfo.setDownLoadCallbackHandler(AirPlugListActivty.showUpgradeHandler);
						devInfo.upInfo.download();
						finish();
					}
				}
				
			}
		});
		
	}


	@Override
	public void onClickImageMore() {
		// For a device whose upgrade is ready, the more menu is restored only on the first click
		// for its serial number; the serial is recorded, so later clicks do nothing.
		DevInfo lock_info = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (lock_info != null && lock_info.isUpgradeRead()) {
			
			if (!DevUpgradeRunCheck.getInstance().findCheckedDev(lock_info.sn)) {
				DevUpgradeRunCheck.getInstance().addCheckedDev(lock_info.sn);
				restoreMoreMenu();
			}
		}
	}
	
	/**
	 * Resolves obj and the title. The title starts from a default string. Under group control it
	 * becomes the group's name when that name is non-empty, with group_id defaulting to 0.
	 * Otherwise it becomes the slave's name. If the result is still empty, obj's own name is used.
	 * When obj is null, the default title stays.
	 */
	private void initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String name = getString(R.string.slave_hutlon_lock);
		if (obj != null) {
			if (Extras.getBoolean("is_group_ctrl", false)) {
				byte group_id = Extras.getByte("group_id", (byte) (0));
				RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, group_id);
				if (group != null) {
					if (!TextUtils.isEmpty(group.name)) {
						name = group.name;
					}

				}
			} else if (obj instanceof Slave) {
				name = WuDev.getWuDevName((Slave) obj);
			}
			if (TextUtils.isEmpty(name)) {
				name = obj.getObjName();
			}
		}
		// This title replaces the one set in onCreate, and it is recomputed on each tab change.
		setTitle(name);

	}
	
	private void initPage() {

		currentPage = getString(R.string.gatelock_control);
		// 布防、撤防
		Intent intentPanel = new Intent(this, DoorsensorActivity.class);
		intentPanel.putExtras(Extras);
		
		// 安防记录
		Intent intentHisLog = new Intent(this, MagneticHistoryActivity.class);
		intentHisLog.putExtras(Extras);

		// 设置

		Intent intentSetting = new Intent(this, MagneticSmartSettingsActivity.class);
		intentSetting.putExtras(Extras);
		// TabHost requires setup() before addTab when it is not hosted in a TabActivity's default
		// setup path.
		tabHost.setup();

		View viewPanel = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(viewPanel);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		View viewHistory = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(viewHistory);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

		View viewSetting = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(viewSetting);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		// 默认高亮
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		// Each tab's tag is its localized label; the listener compares tabId against these same
		// getString values.
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(viewPanel).setContent(intentPanel));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(viewHistory).setContent(intentHisLog));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(viewSetting).setContent(intentSetting));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		// Tab 0 already became current when the first tab was added, so this call does not by
		// itself restyle anything.
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);

	}

	/**
	 * Each change first resets all three indicators to the unfocused look, then styles the
	 * selected tab. The control and record tabs get white text and icon on panelTabBgColor. The
	 * settings tab switches to a white background with main_color, a black_10 top line and gray
	 * focused icons on the other two tabs. The back button is shown only on the control tab.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {

		@Override
		public void onTabChanged(String tabId) {

			int line_color = fontFocusColor;
			boolean visibility = false;

			currentPage = tabId;
			// Re-resolves obj and resets the title, so a name changed from another tab shows up
			// here.
			initData();

			clearTabImgFilter();
			cleranTitleButton();
			if (getString(R.string.gatelock_control).equals(tabId)) {
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.img_line.setColorFilter(Color.WHITE);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				
				setTabItemBackgroudColor(panelTabBgColor);
				visibility = true;
			} else if (getString(R.string.gatelock_record).equals(tabId)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.img_line.setColorFilter(Color.WHITE);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.tab_settings).equals(tabId)) {
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);
				tvTab3.img_line.setColorFilter(main_color);
				line_color = getResources().getColor(R.color.black_10);
				setTabItemBackgroudColor(Color.WHITE);

				// In the settings look the other two tabs use their focused drawables tinted gray,
				// not the plain unfocused ones.
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);

				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);

			}
			// White top lines for the first two tabs, and black_10 only for settings.
			setTabTopLineColor(line_color);
			setMoreMenuGone(true);
			setBackButtonVisibility(visibility);
		}
	};

	/**
	 * Drops any tint, restores the unfocused drawables and resets all three titles to fontColor;
	 * it needs all three holders to exist already.
	 */
	private void clearTabImgFilter() {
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

	public class TabwidgetHolder {
		TextView tabwidget_title;
		ImageView img_line;
		View content;
		View top_line;

		public void initHolderView(View v) {
			content = v;
			tabwidget_title = (TextView) v.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) v.findViewById(R.id.ImageView_tabwidget_line);
			top_line = v.findViewById(R.id.View_tab_line);
			// Starts white; setTabTopLineColor changes it on each tab change.
			top_line.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}

	}

	private void setTabItemBackgroudColor(int color) {
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
	}
	/**
	 * Unlike setTabItemBackgroudColor, this one tolerates holders or top lines that are still
	 * missing.
	 */
	private void setTabTopLineColor(int color) {
		if (tvTab1 != null && tvTab1.top_line != null) {
			tvTab1.top_line.setBackgroundColor(color);
		}
		if (tvTab2 != null && tvTab2.top_line != null) {
			tvTab2.top_line.setBackgroundColor(color);
		}
		if (tvTab3 != null && tvTab3.top_line != null) {
			tvTab3.top_line.setBackgroundColor(color);
		}
	}
	private void showRebootDialog(final DevInfo dev){
		// The serial is formatted for display before it is passed to the reboot dialog along with
		// the device handle.
		String sn = MyUtils.formatSnShow(dev.sn);
		CustomSlidDialog.msgDevRebootDialog(this, dev.handle, sn).show();
	}
	
	/**
	 * Accepts info_type codes 0, 1, 3 and 4. For example, 3 returns true, while 2 or any other
	 * code returns false.
	 */
	public static boolean isValidHistoryInfo(RFDoorHistoryInfo info){
		boolean ret = false;
		switch (info.info_type) {
		case 0:
		case 1:
		case 3:
		case 4:
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * Same accepted code set as isValidHistoryInfo (0, 1, 3, 4), but applied to the type field of
	 * the newer history item.
	 */
	public static boolean isValidNewHistory(RfCommHistoryItem info) {
		boolean ret = false;
		switch (info.type) {
		case 0:
		case 1:
		case 3:
		case 4:
			ret = true;
			break;
		default:
			break;
		}
		return ret;
	}
	

	/**
	 * Static and stateless, so one instance serves every handle the agent asks about.
	 */
	public static HistoryRecordAgent.OnSupportV1Listener sSupportListener = new HistoryRecordAgent.OnSupportV1Listener() {
		@Override
		public boolean isSupport(int handle) {
			boolean ret = false;
			// The lookup is always done with false for the phone-user flag, whatever kind of user
			// is active. The result is true only when the slave's private data is RFDoorMagnetInfo
			// with a non-null stat whose is_support_new_history is set; every other case returns
			// false.
			Slave slave = MyUtils.getSlaveBySlaveHandle(handle, false);
			if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFDoorMagnetInfo){
				RFDoorMagnetInfo info = (RFDoorMagnetInfo) slave.rfdev.dev_priv_data;
				ret = (null != info.stat) ? info.stat.is_support_new_history : false;
			}
			return ret;
		}
	};


}
