/*
 * Hosts three tabs for this RF device: a control panel, a history page and the settings page, each
 * run as its own activity. onCreate reads the launch extras and sets the title, then adds the
 * handle, device type and serial number to the shared Extras bundle. Only after that does initPage
 * copy the bundle into the three tab intents. On every tab change the listener redraws the tab
 * icons, text, backgrounds and top line, re-runs initData to refresh the title, and shows the back
 * button only on the control tab. The activity lifecycle also drives the shared HistoryRecordAgent
 * for this handle.
 */
package com.galmevo.rf.InfraredMagnetic2in1;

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
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

public class InfrMagnetTabActivity extends BaseTabActivity
{
	/**
	 * Placeholder value; onCreate replaces it with 2 dp in pixels before any tab holder reads it.
	 */
	private int imgPadding = 2;
	/**
	 * Passed to the history agent in onStart; it reports no slave type as supported.
	 */
	public static HistoryRecordAgent.OnSupportV1Listener sSupportListener = new HistoryRecordAgent.OnSupportV1Listener()
	{
		@Override
		public boolean isSupport(int slaveType)
		{
			return false;
		}
	};
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	/**
	 * Tab ids are the localized tab labels, so this holds one of those strings.
	 */
	private String currentPage;
	private Obj obj;
	private int devType;
	private int handle;
	private int fontFocusColor;
	private int fontColor;
	private boolean isShowHistory;
	private DevInfo devInfo = null;

	/**
	 * Launch extras, also used as the shared bundle for every tab intent; initData reads the group
	 * keys from it.
	 */
	private Bundle Extras;
	private int panelTabBgColor;
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener()
	{
		@Override
		public void onTabChanged(String tabId)
		{
			// Each change first resets all three tabs to the unfocused look, then restyles only
			// the selected one.
			boolean isFirstPage = false;
			int topLineColor = fontFocusColor;
			currentPage = tabId;
			initData();
			clearTabImgFilter();
			cleranTitleButton();
			if ((getString(R.string.gatelock_control).equals(tabId)))
			{
				isFirstPage = true;
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.img_line.setColorFilter(Color.WHITE);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			}
			else if (getString(R.string.gatelock_record).equals(tabId))
			{
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.img_line.setColorFilter(Color.WHITE);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				setTabItemBackgroudColor(panelTabBgColor);
			}
			else if (getString(R.string.tab_settings).equals(tabId))
			{
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);
				tvTab3.img_line.setColorFilter(main_color);
				topLineColor = getResources().getColor(R.color.black_10);
				setTabItemBackgroudColor(Color.WHITE);
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);
			}
			setTabTopLineColor(topLineColor);
			setMoreMenuGone(true);
			setBackButtonVisibility(isFirstPage);
		}
	};


	/**
	 * Restores the unfocused icons, removes tints and applies fontColor to every tab. Call it
	 * before applying any focused style, or the previous tab keeps its highlight.
	 */
	private void clearTabImgFilter()
	{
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


	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (null != Extras)
		{
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
		}
	}


	/**
	 * Title priority: the group name when is_group_ctrl is set and the group is found, else the
	 * Slave's WuDev name, else the default name. A title that comes out as an empty string falls
	 * back to the object's own name; a null title is passed to setTitle as is.
	 */
	private void initData()
	{
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		String title = getString(R.string.rf_infrmagnet_name);
		if (obj != null)
		{
			if (Extras.getBoolean("is_group_ctrl", false))
			{
				byte groupId = Extras.getByte("group_id", (byte) 0);
				RFDevGroupInfo slGrpInfo = RFDevGwInfo.getRFGroupInfoByDev(obj.dev_info, groupId);
				if (slGrpInfo != null && !TextUtils.isEmpty(slGrpInfo.name))
				{
					title = slGrpInfo.name;
				}
			}
			else if (obj instanceof Slave)
			{
				title = WuDev.getWuDevName((Slave) obj);
			}
			if (title != null && TextUtils.isEmpty(title))
			{
				title = obj.getObjName();
			}
		}
		setTitle(title);
	}


	/**
	 * Each tab's id is the same string as its label, which the change listener compares by value;
	 * renaming one requires the other to match.
	 */
	private void initPage()
	{
		currentPage = getString(R.string.gatelock_control);
		Intent myIntent1 = new Intent(this, InfrMagnetControlActivity.class);
		myIntent1.putExtras(Extras);
		Intent myIntent2 = new Intent(this, InfrMagnetHistoryActivity.class);
		myIntent2.putExtras(Extras);
		Intent myIntent3 = new Intent(this, InfrMagnetSettingActivity.class);
		myIntent3.putExtras(Extras);
		tabHost.setup();
		//选项卡1
		View tabView1 = LayoutInflater.from(this).inflate((R.layout.tabwidget), null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tabView1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		//选项卡2
		View tabView2 = LayoutInflater.from(this).inflate((R.layout.tabwidget), null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tabView2);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
		//选项卡3
		View tabView3 = LayoutInflater.from(this).inflate((R.layout.tabwidget), null);
		tvTab3 = new TabwidgetHolder();
		tvTab3.initHolderView(tabView3);
		tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
		tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);
		clearTabImgFilter();
		// The first tab is styled as focused by hand here, because the change listener is not
		// attached until the tabs are added.
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		// 添加选项卡1
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_control)).setIndicator(tabView1).setContent(myIntent1));
		// 添加选项卡2
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record)).setIndicator(tabView2).setContent(myIntent2));
		// 添加选项卡3
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings)).setIndicator(tabView3).setContent(myIntent3));
		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
		setTabItemBackgroudColor(panelTabBgColor);
	}


	private void setTabItemBackgroudColor(int color)
	{
		tvTab1.content.setBackgroundColor(color);
		tvTab2.content.setBackgroundColor(color);
		tvTab3.content.setBackgroundColor(color);
	}


	private void setTabTopLineColor(int color)
	{
		if (tvTab1 != null && tvTab1.top_line != null)
		{
			tvTab1.top_line.setBackgroundColor(color);
		}
		if (tvTab2 != null && tvTab2.top_line != null)
		{
			tvTab2.top_line.setBackgroundColor(color);
		}
		if (tvTab3 != null && tvTab3.top_line != null)
		{
			tvTab3.top_line.setBackgroundColor(color);
		}
	}


	/**
	 * Marks this device's serial number as checked the first time the more button is pressed while
	 * an upgrade notice is read, then restores the menu; later presses do nothing.
	 */
	@Override
	public void onClickImageMore()
	{
		DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (devInfo != null && devInfo.isUpgradeRead()
				&& !DevUpgradeRunCheck.getInstance().findCheckedDev(devInfo.sn))
		{
			DevUpgradeRunCheck.getInstance().addCheckedDev(devInfo.sn);
			restoreMoreMenu();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Colors and padding are set before super.onCreate and before the tab holders are built,
		// because both read them.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, 2.0F);
		panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		getExtraData();
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setTitle(getString(R.string.rf_infrmagnet_name));
		initData();
		// These keys must be in Extras before initPage, since each tab intent copies the bundle at
		// that point.
		Extras.putInt("handle", handle);
		if (obj != null && ((Slave) obj).rfdev != null)
		{
			devType = ((Slave) obj).rfdev.dev_type;
			Extras.putInt("devType", devType);
			Extras.putLong("sn", obj.sn);
		}
		initPage();
		// The is_show_history extra opens the history tab instead of the control tab.
		if (isShowHistory)
		{
			tabHost.setCurrentTab(1);
		}
	}


	@Override
	protected void onPause()
	{
		super.onPause();
		// On leaving the page, clears this handle's remaining-count value and saves its histories.
		HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
		HistoryRecordAgent.getInstance().saveAllHistories(handle);
	}


	@Override
	protected void onStart()
	{
		super.onStart();
		if (currentPage != null && getString(R.string.gatelock_control).equals(currentPage))
		{
		}
		// Set up again on every start, using the listener that reports no type as supported.
		HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, sSupportListener);
	}


	/**
	 * Inner class, so it reads the activity's fontFocusColor and imgPadding when initHolderView
	 * runs.
	 */
	public class TabwidgetHolder
	{
		View content;

		TextView tabwidget_title;
		ImageView img_line;
		View top_line;


		public void initHolderView(View content)
		{
			this.content = content;
			tabwidget_title = (TextView) content.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) content.findViewById(R.id.ImageView_tabwidget_line);
			this.top_line = content.findViewById(R.id.View_tab_line);
			this.top_line.setBackgroundColor(fontFocusColor);
			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
}
