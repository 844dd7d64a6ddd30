/*
 * Hosts a two-tab screen for one smart box device. The control tab launches SmartboxPanelActivity
 * and the settings tab launches SmartboxSmartSettingActivity, and each gets a copy of the
 * launching intent's extras. onCreate resolves the device from the handle and adds its RF device
 * type to the extras before initPage builds the tabs. The tab-change listener restyles the
 * indicators, top lines and back button, and re-runs initData so the title follows the device or
 * group name.
 */
package com.galmevo.rf.smartbox;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartboxSmartSettingActivity;

@SuppressLint("NewApi")
public class SmartBoxTabActivity extends BaseTabActivity {

	private Bundle Extras;
	private int handle;
	private Obj obj;
	private int fontFocusColor;
	private int fontColor;
	private int imgPadding = 2;
	private int panelTabBgColor;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private boolean isPhoneUser = false;

	/**
	 * Caches the views of one inflated tabwidget layout; initHolderView reads the outer
	 * fontFocusColor and imgPadding, so it must run after onCreate has set them.
	 */
	public class TabwidgetHolder {
		View content;
		View top_line;
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View view) {
			content = view;
			tabwidget_title = (TextView) view
					.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view
					.findViewById(R.id.ImageView_tabwidget_line);
			top_line = view.findViewById(R.id.View_tab_line);
			top_line.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first because initHolderView, run later from initPage, colors each top line and pads
		// each icon with these; imgPadding swaps its field default of 2 for 2 dp in pixels.
		fontFocusColor =  Color.WHITE;
		fontColor =  getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		// Must precede initData, which reads Extras and handle; handle is 0 when the extra is
		// missing.
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(false);
		setTitle(getString(R.string.smartbox_title));

		isPhoneUser = ConfigUtils.getAirPlugIsPhoneUser();
		initData();
		// Written into Extras before initPage because initPage copies Extras into both tab
		// intents; without it the child activities get no devType.
		if (obj instanceof Slave && ((Slave) obj).rfdev != null) {
			Extras.putInt("devType", ((Slave) obj).rfdev.dev_type);
		}
		initPage();
	}

	/**
	 * Puts both tabs in their unfocused look: filters cleared, unfocused icons and the plain font
	 * color; callers then restyle only the selected tab.
	 */
	private void clearTabImgFilter() {
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();

		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		handle = Extras.getInt("handle", 0);
	}

	private void initPage() {
		Intent i1 = new Intent(this, SmartboxPanelActivity.class);
		i1.putExtras(Extras);
		Intent i2 = new Intent(this, SmartboxSmartSettingActivity.class);
		i2.putExtras(Extras);
		// Tab ids are resource strings; the listener matches tabId against the same two strings,
		// so renaming one means changing both places.
		tabHost.setup();

		View tabView = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabView);
		tvTab1.tabwidget_title.setText(getString(R.string.curtain_tab_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tabView = LayoutInflater.from(this).inflate(
				R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabView);
		tvTab2.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab2.img_line.setImageResource(R.drawable.lede_tab_setting);
		// Resets both indicators, which replaces the settings icon set just above with
		// rf_ds_tab_set, then marks the control tab focused because it is selected first.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.htchp_control_title)).setIndicator(tvTab1.content)
				.setContent(i1));
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.tab_settings)).setIndicator(tvTab2.content)
				.setContent(i2));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
        setTabItemBackgroudColor(panelTabBgColor);
	}

	private void setTabItemBackgroudColor(int color) {
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
	}

	private void setTabTopLineColor(int color) {
		if (null != tvTab1 && null != tvTab1.top_line)
			tvTab1.top_line.setBackgroundColor(color);
		if (null != tvTab2 && null != tvTab2.top_line)
			tvTab2.top_line.setBackgroundColor(color);
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		// No event is handled here; every event is only logged and passed to the base handler.
		switch (event) {
			default: {

			}
				break;
		}
	}

	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			// These defaults apply to any unmatched tabId: both tabs stay reset, the top line
			// keeps fontFocusColor and the back button is hidden.
			boolean isShowBack = false;
			int topLineColor = fontFocusColor;
			initData();
			clearTabImgFilter();
			cleranTitleButton();
 			// Control tab: back button shown, its icon filtered white and tab backgrounds in the
 			// panel color.
 			if (getString(R.string.htchp_control_title).equals(tabId)) {
				isShowBack = true;
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.img_line.setColorFilter(Color.WHITE);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.tab_settings).equals(tabId)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab2.tabwidget_title.setTextColor(main_color);
				tvTab2.img_line.setColorFilter(main_color);
				topLineColor = getResources().getColor(R.color.black_10);
				setTabItemBackgroudColor(Color.WHITE);
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
			}
			setTabTopLineColor(topLineColor);
			setBackButtonVisibility(isShowBack);

		}
	};

	/**
	 * Title priority: for group control, the name of the group matching the group_id extra (0 if
	 * absent); otherwise the WuDev name when the object is a Slave; then the object's own name.
	 * With no object for the handle, the title is an empty string.
	 */
	public void initData() {
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String itemName = "";
		if (null != obj) {
			if (Extras.getBoolean("is_group_ctrl", false)) {
				byte group_id = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(obj
						.dev_info, group_id);
				if (null != group && !TextUtils.isEmpty(group.name)) {
					itemName = group.name;
				}
			} else {
				if (obj instanceof Slave) {
					itemName = WuDev.getWuDevName((Slave) obj);
				}
			}
			if (TextUtils.isEmpty(itemName)) {
				itemName = obj.getObjName();
			}
		}
		setTitle(itemName);
	}
}
