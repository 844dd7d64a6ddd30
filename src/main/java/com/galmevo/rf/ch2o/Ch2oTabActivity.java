/*
 * Hosts a four-tab screen (control, history, chart, settings) for one RF device, which is
 * identified by an integer handle passed in the launching intent. onCreate reads the intent extras
 * and resolves the device object and state. It then adds the device type and serial number to that
 * same Bundle and builds the tabs, and each tab's child activity receives a copy of those extras.
 * On every tab switch the listener re-reads the device state and restyles all four indicators.
 * onStart and onPause pass the handle to the history agent, which prepares and later saves history
 * records.
 */
package com.galmevo.rf.ch2o;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFCh2oStat;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFCh2oDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.Ch2oSmartSettingActivity;
import com.galmevo.history.HistoryRecordAgent;

public class Ch2oTabActivity extends BaseTabActivity
{
	private Bundle Extras;
	private Obj obj;
	private int handle;
	private RFCh2oStat mCh2oStat;
	private int fontColor;
	private int fontFocusColor;
	private int imgPadding = 2;
	private int panelTabBgColor;
	private int devType;
	private boolean isShowHistory;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private TabwidgetHolder tvTab4;
	/**
	 * Tab ids are the localized title strings given to newTabSpec in initPage, so matching tabId
	 * against getString works only while both places use the same string resources.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			// Refreshes obj and mCh2oStat on every switch, before the indicators are restyled.
			Ch2oTabActivity.this.initData();
			// Resets all four indicators to the unfocused look first, so that only the branch
			// below marks a tab as focused.
			clearTabImgFilter();
			boolean isControl = false;
			if (getString(R.string.gatelock_control).equals(tabId))
			{
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				isControl = true;
				setTabItemBackgroudColor(panelTabBgColor);
			}
			else if (getString(R.string.gatelock_record).equals(tabId))
			{
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			}
			else if (getString(R.string.hcho_tab_chart).equals(tabId))
			{
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_chart_foc);
				tvTab3.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			}
			else if (getString(R.string.tab_settings).equals(tabId))
			{
				tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting_focus);
				tvTab4.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			}
			// The back button is shown only while the control tab is selected, because isControl
			// is set in that branch alone.
			setBackButtonVisibility(isControl);
		}
	};

	// Only history items of types 3, 7 and 8 are treated as valid
	public static boolean isValidHisInfo(RfCommHistoryItem item)
	{
		boolean ret = false;
		// Any other type code falls through with ret still false.
		switch (item.type)
		{
			case 3:
			case 7:
			case 8:
				ret = true;
				break;
		}
		return ret;
	}


	/**
	 * Restores every tab's plain drawable and fontColor. Callers then apply the focused style to
	 * the one selected tab.
	 */
	private void clearTabImgFilter()
	{
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
		tvTab3.img_line.clearColorFilter();
		tvTab4.img_line.clearColorFilter();
		
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_chart);
		tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting);
		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
		tvTab3.tabwidget_title.setTextColor(fontColor);
		tvTab4.tabwidget_title.setTextColor(fontColor);
	}

	/**
	 * If the intent has no extras, handle stays 0 and isShowHistory stays false.
	 */
	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}

	/**
	 * Every child intent copies the same Extras. The handle, devType and sn entries must therefore
	 * be put into the bundle before this runs, which onCreate does.
	 */
	private void initPage()
	{
		Intent intentControl = new Intent(this, Ch2oControlActivity.class);
		intentControl.putExtras(Extras);
		Intent intentHis = new Intent(this, Ch2oHistoryActivity.class);
		intentHis.putExtras(Extras);
		Intent intentChart = new Intent(this, Ch2oChartActivity.class);
		intentChart.putExtras(Extras);
		Intent settings = new Intent(this, Ch2oSmartSettingActivity.class);
		settings.putExtras(Extras);

		tabHost.setup();
		View controlItem = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(controlItem);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		
		View hisItem = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(hisItem);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		
		// tvTab3 is built even when the chart tab is not added, so clearTabImgFilter and
		// setTabItemBackgroudColor can style it without a null check.
		View chartItem = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(chartItem);
		tvTab3.tabwidget_title.setText(getString(R.string.hcho_tab_chart));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_chart);
		
		View settingsItem = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab4 = new TabwidgetHolder();
		tvTab4.initHolderView(settingsItem);
		tvTab4.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab4.img_line.setImageResource(R.drawable.lede_tab_setting);
		
		// The listener is attached only after the tabs are added. Because of that, the first tab's
		// focused style is applied here by hand rather than by onTabChanged.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);

		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(controlItem).setContent(intentControl));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(hisItem).setContent(intentHis));
		// The chart tab is only added when the device supports formaldehyde history
		if (mCh2oStat != null && mCh2oStat.support_ch2o_hisotry)
		{
			tabHost.addTab(tabHost.newTabSpec(getString(R.string.hcho_tab_chart)).setIndicator(chartItem).setContent(intentChart));
		}
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(settingsItem).setContent(settings));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);
	}

	/**
	 * Paints all four indicator views, including the chart indicator even when it is not in the
	 * TabHost.
	 */
	private void setTabItemBackgroudColor(int color)
	{
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
		tvTab4.content.setBackgroundColor(color);
	}

	/**
	 * Also refreshes the obj field as a side effect. It returns true only for a Slave whose rfdev
	 * reports macbee v2.0 support.
	 */
	private boolean supportMacbeeV2()
	{
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null && obj instanceof Slave)
		{
			Slave dev = (Slave)obj;
			if (dev.rfdev != null)
			{
				return dev.rfdev.is_support_macbee_v20;
			}
		}
		return false;
	}

	/**
	 * mCh2oStat is replaced only when the object and its dev_info exist; otherwise it keeps its
	 * previous value. The title is set in either case.
	 */
	public void initData()
	{
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj != null)
		{
			if (obj.dev_info != null)
			{
				mCh2oStat = RFCh2oDev.getState(handle);
			}
		}
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		// Converts 2 dp to pixels and replaces the default of 2. The holders created later in
		// initPage use this converted value.
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		
		setTitleVisibility(true);
		initData();
		Extras.putInt("handle", handle);
		// devType and sn are added only when the device has rf info, so the child activities may
		// receive the handle without them.
		if(obj != null && ((Slave)obj).rfdev != null)
		{
			devType = ((Slave)obj).rfdev.dev_type; 
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		initPage();
		// History is always at index 1, because the optional chart tab is added after it. Since
		// the listener is already attached, this switch also runs onTabChanged.
		if (isShowHistory)
		{
			tabHost.setCurrentTab(1);
		}
	}
	
	/**
	 * Caches one tab indicator's root, title and icon views. Its separator line takes the focus
	 * colour, and the icon gets uniform padding.
	 */
	public class TabwidgetHolder
	{
		View content;
		TextView tabwidget_title;
		ImageView img_line;
		
		public void initHolderView(View view)
		{
			content = view;
			tabwidget_title = (TextView) view.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) view.findViewById(R.id.ImageView_tabwidget_line);
			view.findViewById(R.id.View_tab_line).setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Clears the remaining count for this handle before saving all of its histories.
		HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
		HistoryRecordAgent.getInstance().saveAllHistories(handle);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Asks the history agent to prepare its helper for this handle whenever the screen starts,
		// pairing with the save in onPause.
		HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.OnDefaultSupportV1Listener(true));
	}
}
