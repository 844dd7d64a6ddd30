/*
 * Shows the tabbed screen for one device, found by its handle, and builds the tab labels, icons
 * and pages from what that device reports it supports. initOrRefreshData loads the device's plug
 * and UDP info into fields, and the capability checks then read those fields. A cached pan type
 * chooses which control page fills the first tab, and the device or a broadcast can set it. The
 * title's more button, with its 24-hour curve menu, appears only on the control tab. A receiver is
 * registered in onCreate and removed in onDestroy, and it keeps the pan type in step with
 * broadcasts.
 */
package com.galmevo.airplug.wukong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.AirPlugHistoryActivity;
import com.galmevo.airplug.AirPlugPanelActivity;
import com.galmevo.airplug.AirPlugRankActivity;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WuKongActivity;
import com.galmevo.airplug.smartsettings.AirPlugSmartSettingsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WukongTabActivity extends BaseSimpleTabActivity {

	private static final String BROADCAST_INTENT_UPDATE_TYPE="updatePanType";
	public static final String BROADCAST_INTENT_FLAG_WHETHER_UPDATE_TYPE="broadcast_whether_update_pan_type";

	private AirPlug airPlug=null;
	private CommUdpInfo udpInfo=null;
	private boolean isShowHistory=false;

	/**
	 * -1 means not yet read from the device, so isWindowType loads it on its next call.
	 */
	private byte curPanType = -1;

	/**
	 * Created on the first tap of the more button, then reused.
	 */
	private PopMenu mMenu;

	@Override
	protected ColorStateList getColorStateList() {
		return getResources().getColorStateList(R.color.color_state_main_color_or_grey);
	}

	@Override
	protected void getExtraData(){
		super.getExtraData();
		isShowHistory = extra.getBoolean("is_show_history", false);
	}

	@Override
	protected void initOrRefreshUi(){
		super.initOrRefreshUi();
		// The history tab is selected once, and the flag is cleared so later refreshes don't jump
		// back to it.
		if (isShowHistory) {
			setCurrentTab(getString(R.string.gatelock_record));
			isShowHistory = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver();
	}

	@Override
	protected boolean initOrRefreshData() {
		// The fields are only overwritten when a device with plug info is found; otherwise the
		// earlier values stay.
		DevInfo dev = MyUtils.getDevByHandle(this.handle, isPhoneUser);
		if (dev != null && dev.airPlug != null) {
			airPlug = dev.airPlug;
			udpInfo=dev.com_udp_info;
		}

		return airPlug != null && udpInfo != null;
	}

	@Override
	protected int[] getChildPageDesc() {
		// The labels, icons and pages lists must add entries under the same conditions and in the
		// same order, so that index i matches across all three: control, electricity, settings,
		// rank, record.
		List<Integer> descs = new ArrayList<Integer>();
		descs.add(R.string.v3_tab_control);
		if (isSupportElec()){
			descs.add(R.string.v3_tab_eletric);
		}
		descs.add(R.string.tab_settings);
		if (isSupportShare()) {
			descs.add(R.string.rank_list);
		}
		if (isSupportHistory()) {
			descs.add(R.string.gatelock_record);
		}

		return listIntToArray(descs);
	}

	@Override
	protected int[] getChildPageIcons() {
		List<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.img_ap_tab_panel);
		if (isSupportElec()) {
			icons.add(R.drawable.img_ap_tab_power);
		}
		icons.add(R.drawable.img_ap_tab_setting);

		if (isSupportShare()) {
			icons.add(R.drawable.img_ap_tab_share);
		}
		if (isSupportHistory()) {
			icons.add(R.drawable.tab_history);
		}

		return listIntToArray(icons);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Class[] getChildPages() {
		List<Class> pages = new ArrayList<Class>();
		// For example, a pan type of 0 gives WuKongActivity, and any other cached value gives
		// AirPlugPanelActivity.
		pages.add(isWindowType() ? AirPlugPanelActivity.class : WuKongActivity.class);
		if (isSupportElec()) {
			pages.add(AirPlugElecticMonthsInfoActivity.class);
		}
		pages.add(AirPlugSmartSettingsActivity.class);

		if (isSupportShare()) {
			pages.add(AirPlugRankActivity.class);
		}

		if (isSupportHistory()) {
			pages.add(AirPlugHistoryActivity.class);
		}

		return listClassToArray(pages);
	}

	@Override
	protected void refreshTitle() {
		setTitle(WuDev.getWuDevName(MyUtils.getDevByHandle(handle, false)));
		addHour24Curve();
	}

	@Override
	protected void tabChanged(String tabLabel, int index) {
		super.tabChanged(tabLabel, index);
		addHour24Curve();
	}

	/**
	 * 添加24小时曲线按钮
	 */
	private void addHour24Curve(){
		// Old title buttons are cleared first so that switching tabs never stacks up duplicate
		// buttons.
		cleranTitleButton();
		// When no tab is set yet, the button is added without checking curve support.
		if (mCurrentTab != null
				&& (!getString(R.string.v3_tab_control).equals(mCurrentTab)
				|| !isSupport24HourCurve())) {
			return;
		}

		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenu == null){
					mMenu = new PopMenu(WukongTabActivity.this);
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_24_hour_curve,
							WukongTabActivity.this.getString(R.string.curve_title)));
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
						@Override
						public void onItemClick(String item) {
							if (WukongTabActivity.this.getString(R.string.curve_title).equals(item)) {
								UIHelper.showAirplugCurve(WukongTabActivity.this, handle);
							}
						}
					});
				}
				mMenu.show(v);
			}
		});
	}

	private boolean isSupportElec(){
		return airPlug != null && airPlug.is_support_elec_stat;
	}

	/**
	 * 带宽制(窗户式排风扇)
	 */
	private boolean isWindowType(){
		boolean isWindowType = false;
		if (airPlug != null){
			// The device value is read only while the cache is -1, so a pan type received by
			// broadcast takes precedence until it is reset.
			if (curPanType == -1){
				curPanType = airPlug.current_pan_type;
			}
			if (curPanType != 0){
				isWindowType = true;
			}
		}

		return isWindowType;
	}

	/**
	 * 是否支持24小时曲线
	 */
	private boolean isSupport24HourCurve(){
		// initOrRefreshData is called again here both to refresh the fields and to make sure
		// airPlug is non-null before it is dereferenced.
		return (initOrRefreshData() &&
				((airPlug.room_temp_line != null && airPlug.room_temp_line.is_valid)
				|| (airPlug.humi_line != null && airPlug.humi_line.is_valid)));
	}

	private boolean isAirplugAoji(){
		DevInfo mDevInfo = MyUtils.getDevByHandle(handle, false);
		return mDevInfo != null && mDevInfo.ext_type == Slave.ETYPE_IJ_808_AJ;
	}

	private boolean isSupportShare(){
		// Sharing needs the config flag, a device other than ETYPE_IJ_808_AJ, and Chinese as
		// either the configured language or the system locale.
		return ConfigUtils.is_support_share && !isAirplugAoji()
				&& ("zh".equals(ConfigUtils.getLanguage()) || "zh".equals(Locale.getDefault().getLanguage()));
	}

	private boolean isSupportHistory(){
		return udpInfo != null && udpInfo.is_support_dev_history && !isAirplugAoji();
	}

	@Override
	public void onClickImageMore() {
		DevInfo info =MyUtils.getDevByHandle(handle, isPhoneUser);
		// The serial is recorded so the menu is restored only on the first click per device; later
		// clicks do nothing.
		if(info!=null && info.isUpgradeRead() && !DevUpgradeRunCheck.getInstance().findCheckedDev(info.sn)){
			DevUpgradeRunCheck.getInstance().addCheckedDev(info.sn);
			restoreMoreMenu();
		}
	}

	@Override
	protected void onDestroy() {
		// This unregisters the receiver that onCreate registered, before the base class tears
		// down.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}

	/**
	 * 注册广播接收者
	 */
	private void registerReceiver() {
		IntentFilter flag = new IntentFilter(BROADCAST_INTENT_FLAG_WHETHER_UPDATE_TYPE);
		// Both actions are handled the same way by the receiver.
		flag.addAction(BROADCAST_INTENT_UPDATE_TYPE);
		registerReceiver(broadcastReceiver, flag);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra sets the cache back to -1, so the next isWindowType call reads the
			// type from the device again.
			curPanType = intent.getByteExtra("panType", (byte) -1);
			// The new type is written into the shared device object only when it differs; the tabs
			// are not rebuilt here.
			if (initOrRefreshData() && curPanType != -1 && airPlug.current_pan_type != curPanType) {
				airPlug.current_pan_type = curPanType;
			}

		}
	};
}
