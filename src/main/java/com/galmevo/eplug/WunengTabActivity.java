/*
 * Shows a tabbed screen for one plug-type device, found by handle either as a directly connected
 * device or as an RF sub-device (slave). The tab labels, icons and page classes come from three
 * lists built with the same conditions in the same order, so the i-th label, icon and page belong
 * together. getExtraData reads the intent extras and writes back the values the child pages get,
 * and initOrRefreshData resolves the device for the current mode. tabChanged recolors the tab bar
 * and swaps the title-bar buttons for the selected tab; the S8 flag picks another control page and
 * adds a menu leading to a 24-hour curve screen.
 */
package com.galmevo.eplug;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFWuneng86BoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.AirPlugElecticMonthsInfoActivity;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.EPlugSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.RfWunengSmartSettingsActivity;
import com.galmevo.common.TimerListActivity;
import com.galmevo.eplug.s8.EPlugS8CtrlActivity;
import com.galmevo.eplug.s8.EplugS8TemperHumActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WunengTabActivity extends BaseSimpleTabActivity implements View.OnClickListener
{
	/**
	 * Set only in non-RF mode by initOrRefreshData; stays null when rfSlave is true.
	 */
	private DevInfo devInfo = null;
	/**
	 * Set in RF mode by initOrRefreshData and also reassigned each time isSupportElec runs in RF
	 * mode.
	 */
	private Slave slave;
	private int handle;
	
	/**
	 * Label of the selected tab, compared against string resources to decide which title buttons
	 * to show.
	 */
	private String currentPage;
	/**
	 * Built on the first click of the more button and reused after that.
	 */
	private PopMenu mMenu;
	
	/**
	 * One-shot request to open the history tab, cleared once honoured.
	 */
	private boolean isShowHistory;
	private boolean rfSlave;
	private boolean isS8;
	
	/**
	 * Example: an RF slave whose private data is an 86 box gives control, electricity, timer,
	 * settings, because history is never offered in RF mode.
	 */
	@Override
	protected int[] getChildPageDesc()
	{
		List<Integer> descs = new ArrayList<Integer>();
		descs.add(R.string.jnb_inter_tab_ctrl);  //控制
		if (isSupportElec()){
			descs.add(R.string.jnb_inter_tab_electric);  //电量
		}
		
		descs.add(R.string.common_timer);  //定时
		if(isSupportHistory())
			descs.add(R.string.gatelock_record);
		
		descs.add(R.string.tab_settings);
		
		return listIntToArray(descs);
	}
	
	/**
	 * Must add icons under exactly the same conditions as getChildPageDesc, or icons shift onto
	 * the wrong tabs.
	 */
	@Override
    protected int[] getChildPageIcons()
    {
	    List<Integer> icons = new ArrayList<Integer>();
	    icons.add(R.drawable.img_ap_tab_panel);
	    if (isSupportElec()){
	    	icons.add(R.drawable.img_ap_tab_power);
	    }
	    icons.add(R.drawable.img_ap_tab_timer);
		if(isSupportHistory())
			icons.add(R.drawable.tab_history);
	    icons.add(R.drawable.img_ap_tab_setting);

	    return listIntToArray(icons);
    }
	
	/**
	 * slave is only assigned in RF mode, and in RF mode electricity is only supported for 86
	 * boxes, so RF devices get the 86-box electricity page and non-RF devices get the generic
	 * monthly page.
	 */
	@Override
	protected Class[] getChildPages()
	{
		List<Class> pages = new ArrayList<Class>();
		
		if (isS8) {
			pages.add(EPlugS8CtrlActivity.class);
		} else {
			pages.add(EPlugCtrlNewActivity.class);
		}
		
		if (isSupportElec()){
			if(slave != null &&  slave.rfdev != null && slave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo)
				pages.add(Wuneng86ElecMonthActivity.class);
			else 
				pages.add(AirPlugElecticMonthsInfoActivity.class);
		}
		
		pages.add(TimerListActivity.class);
		if(isSupportHistory())
			pages.add(EplugHistoryActivity.class);
		
		if(rfSlave)
			pages.add(RfWunengSmartSettingsActivity.class);
		else
			pages.add(EPlugSmartSettingsActivity.class);
		
		return listClassToArray(pages);
	}
	
	@SuppressWarnings("deprecation")
    @Override
    protected ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.color_state_main_color_or_grey);
    }
	
	@SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		// The base class may finish the activity during creation; returning early avoids setting
		// up a screen that is closing.
		super.onCreate(savedInstanceState);
		if (isFinishing())
			return;
		// Generic title until refreshTitle replaces it with the device name.
		setTitle(getString(R.string.slave_101));
		// Starting on the control label lets addHour24Curve show its button before the first
		// tabChanged call.
		currentPage = getString(R.string.jnb_inter_tab_ctrl);
		setTabTopLineVisibility(View.VISIBLE);
	}
	
	@Override
	protected void getExtraData()
	{
		super.getExtraData();
		// Defaults to 0 when the extra is missing; 0 is then written back for the child pages.
		handle = extra.getInt("handle", 0);
		rfSlave = extra.getBoolean("rfSlave", false);
		
		isShowHistory = extra.getBoolean("is_show_history", false);
		isS8 = extra.getBoolean("is_s8", false);
		
		// The values written back here are what the child pages receive, so they see the same
		// handle and mode flags as this screen.
		extra.putBoolean("ShowTitle", false);
		extra.putInt("handle", handle);
		// Child pages are told they come from a list whenever the user is not a phone user.
		extra.putBoolean("is_from_list", !isPhoneUser);
		extra.putBoolean("immerse", false);
		extra.putBoolean("rfSlave", rfSlave);
		extra.putBoolean("is_s8", isS8);
	}
	
	@Override
	protected boolean initOrRefreshData()
	{
		// Only the lookup for the current mode runs; a missing device makes this return false.
		if (rfSlave) {
			slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if (slave == null) {
				return false;
			}
		} else {
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (devInfo == null) {
				return false;
			}
		}
		return true;
	}
	
	@Override
    protected void initOrRefreshUi()
    {
		super.initOrRefreshUi();
		// Clearing the flag keeps later refreshes from forcing the history tab again.
		if(isShowHistory)
		{
			setCurrentTab(getString(R.string.gatelock_record));
			isShowHistory = false;
		}
    }
	
	
	
	/**
	 * 是否支持电量统计
	 */
	private boolean isSupportElec()
	{
		// RF mode counts as supporting electricity only when the slave's private data is an 86
		// box; the lookup also refreshes the slave field.
		if(rfSlave)
		{
			slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
			if(slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null)
				return slave.rfdev.dev_priv_data instanceof RFWuneng86BoxInfo;
		}
		else
		{
			// A local lookup shadows the field, so the devInfo field is not changed here.
			DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if(devInfo != null && devInfo.eplug != null)
			{
				return devInfo.eplug.elec_info != null && devInfo.eplug.elec_info.is_support_elec_info;
			}
		}
		return false;
	}
	
	/**
	 * Reads the devInfo field set by initOrRefreshData, so it returns false until that has found
	 * the device.
	 */
	private boolean isSupportHistory()
	{
		if(rfSlave)
			return false;
		
		if(devInfo != null && devInfo.eplug != null)
		{
			return devInfo.eplug.is_support_msg_config; 
		}
		return false;
	}
	
	@Override
	protected void refreshTitle() 
	{
		// name stays null when the device for the current mode was not resolved.
		String name = null;
		if(rfSlave)
		{
			if(slave != null)
			{
				name = WuDev.getWuDevName(slave);
			}
		}
		else if(devInfo != null)
		{
			name = WuDev.getWuDevName(devInfo);
		}
		setTitle(name);
	}
	
	/**
	 * 添加24小时曲线按钮
	 */
	private void addHour24Curve() {
		// The button only appears for S8 devices, while currentPage is null or equals the
		// jnb_inter_tab_ctrl label.
		if (isS8 && (currentPage == null || getString(R.string.jnb_inter_tab_ctrl).equals(currentPage))) {
			// Clears any existing title buttons, so on the control tab the more button replaces
			// the others.
			cleranTitleButton();
			addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(null == mMenu){
						mMenu = new PopMenu(WunengTabActivity.this);
						// The menu has a single item; the click handler identifies it by comparing
						// the title text.
						mMenu.addItem(new PopMenuItem(R.drawable.more_menu_24_hour_curve, getString(R.string.curve_title)));
						mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
							
							@Override
							public void onItemClick(String title) {
								if (getString(R.string.curve_title).equals(title)) {
									Intent intent = new Intent(WunengTabActivity.this, EplugS8TemperHumActivity.class);
									// Passes the same handle so the curve screen opens this
									// device.
									intent.putExtra("handle", handle);
									startActivity(intent);
								}
							}
						});
					}
					mMenu.show(v);
				}
			});
		}
	}
	
	/**
	 * Clearing in both branches keeps repeated tab changes from stacking add buttons.
	 */
	private void setAddBtnVisible(boolean isVisible){
		if(isVisible){
			cleranTitleButton();
			addTitleButton(R.drawable.com_title_add,this);
		}else{
			cleranTitleButton();
		}
	}
	
	private void timerAddBtnClick(){
		// Opens the style chooser with argument 0, and only when the visible child page is the
		// timer list; otherwise nothing happens.
		Activity curActivity = getCurrentActivity();
		if(curActivity instanceof TimerListActivity)
			((TimerListActivity)curActivity).showStyeChooseDialog(0);
	}
	
	@Override
	public void onClick(View v) {
		// The add button registers this activity as its listener, and it only reacts while the
		// timer tab is selected.
		if(getString(R.string.common_timer).equals(currentPage)){
			timerAddBtnClick();
		}
	}
	
	@Override
	protected void tabChanged(String tabTag, int index) 
	{
		// Only the control tab shows the back button and only the timer tab shows the add button;
		// other tags keep both hidden.
		boolean showBack = false;
		boolean showAdd = false;
		// Clears the buttons before recording the new tab, so buttons from the previous tab never
		// stay visible.
		cleranTitleButton();
		super.tabChanged(tabTag, index);

		currentPage = tabTag;
		// Control and history use the colored tab background with translucent white; 0x99FFFFFF is
		// white at alpha 153 of 255, about 60 percent, and 0x66FFFFFF about 40 percent.
		if(getString(R.string.jnb_inter_tab_ctrl).equals(tabTag)){		
			setTabItemBackgroundColor(getResources().getColor(R.color.eplug_tab_color));
			setTabItemIconFilter(getString(R.string.jnb_inter_tab_ctrl), Color.WHITE);
			setTabItemIconFilter(getString(R.string.jnb_inter_tab_electric), 0x99FFFFFF,PorterDuff.Mode.SRC_IN);
			setTabItemIconFilter(getString(R.string.common_timer), 0x99FFFFFF, PorterDuff.Mode.SRC_IN);
			setTabItemIconFilter(getString(R.string.gatelock_record), 0x99FFFFFF, PorterDuff.Mode.SRC_IN);
			setTabItemIconFilter(getString(R.string.tab_settings), 0x99FFFFFF, PorterDuff.Mode.SRC_IN);
			setTabItemTextColor(getString(R.string.jnb_inter_tab_ctrl), Color.WHITE);
			setTabItemTextColor(getString(R.string.jnb_inter_tab_electric), 0x66FFFFFF);
			setTabItemTextColor(getString(R.string.common_timer), 0x66FFFFFF);
			setTabItemTextColor(getString(R.string.gatelock_record), 0x66FFFFFF);
			setTabItemTextColor(getString(R.string.tab_settings), 0x66FFFFFF);
			setTabTopLineColor(0x7FFFFFFF);
			showBack = true;
		}else if(tabTag.equals(getString(R.string.jnb_inter_tab_electric))){		
			// Electricity, timer and settings use a white background with the selected tab in
			// main_color and the rest in main_gray_color.
			setTabItemBackgroundColor(Color.WHITE);
			setTabItemIconFilter(getString(R.string.jnb_inter_tab_ctrl), main_gray_color);
			setTabItemIconFilter(getString(R.string.jnb_inter_tab_electric), main_color);
			setTabItemIconFilter(getString(R.string.common_timer), main_gray_color);
			setTabItemIconFilter(getString(R.string.gatelock_record), main_gray_color);
			setTabItemIconFilter(getString(R.string.tab_settings), main_gray_color);
			setTabItemTextColor(getString(R.string.jnb_inter_tab_ctrl), main_gray_color);
			setTabItemTextColor(getString(R.string.jnb_inter_tab_electric), main_color);
			setTabItemTextColor(getString(R.string.common_timer), main_gray_color);
			setTabItemTextColor(getString(R.string.gatelock_record), main_gray_color);
			setTabItemTextColor(getString(R.string.tab_settings), main_gray_color);
			setTabTopLineColor(0x1a000000);
			showBack = false;
		}else if(getString(R.string.common_timer).equals(tabTag)){
			setTabItemBackgroundColor(Color.WHITE);
			setTabItemIconFilter(getString(R.string.jnb_inter_tab_ctrl), main_gray_color);
			setTabItemIconFilter(getString(R.string.jnb_inter_tab_electric), main_gray_color);
			setTabItemIconFilter(getString(R.string.common_timer), main_color);
			setTabItemIconFilter(getString(R.string.gatelock_record), main_gray_color);
			setTabItemIconFilter(getString(R.string.tab_settings), main_gray_color);
			setTabItemTextColor(getString(R.string.jnb_inter_tab_ctrl), main_gray_color);
			setTabItemTextColor(getString(R.string.jnb_inter_tab_electric), main_gray_color);
			setTabItemTextColor(getString(R.string.common_timer), main_color);
			setTabItemTextColor(getString(R.string.gatelock_record), main_gray_color);
			setTabItemTextColor(getString(R.string.tab_settings), main_gray_color);
			setTabTopLineColor(0x1a000000);
			showBack = false;
			showAdd = true;
		}else if(tabTag.equals(getString(R.string.gatelock_record))){
			setTabItemBackgroundColor(getResources().getColor(R.color.eplug_tab_color));
			setTabItemIconFilter(getString(R.string.jnb_inter_tab_ctrl), 0x99FFFFFF,PorterDuff.Mode.SRC_IN);
			setTabItemIconFilter(getString(R.string.jnb_inter_tab_electric), 0x99FFFFFF,PorterDuff.Mode.SRC_IN);
			setTabItemIconFilter(getString(R.string.common_timer), 0x99FFFFFF, PorterDuff.Mode.SRC_IN);
			setTabItemIconFilter(getString(R.string.gatelock_record), Color.WHITE);
			setTabItemIconFilter(getString(R.string.tab_settings), 0x99FFFFFF, PorterDuff.Mode.SRC_IN);
			setTabItemTextColor(getString(R.string.jnb_inter_tab_ctrl), 0x66FFFFFF);
			setTabItemTextColor(getString(R.string.jnb_inter_tab_electric), 0x66FFFFFF);
			setTabItemTextColor(getString(R.string.common_timer), 0x66FFFFFF);
			setTabItemTextColor(getString(R.string.gatelock_record), Color.WHITE);
			setTabItemTextColor(getString(R.string.tab_settings), 0x66FFFFFF);
			setTabTopLineColor(0x7FFFFFFF);
			showBack = false;
		}else if(tabTag.equals(getString(R.string.tab_settings))){
			setTabItemBackgroundColor(Color.WHITE);
			setTabItemIconFilter(getString(R.string.jnb_inter_tab_ctrl), main_gray_color);
			setTabItemIconFilter(getString(R.string.jnb_inter_tab_electric), main_gray_color);
			setTabItemIconFilter(getString(R.string.common_timer), main_gray_color);
			setTabItemIconFilter(getString(R.string.gatelock_record), main_gray_color);
			setTabItemIconFilter(getString(R.string.tab_settings), main_color);
			setTabItemTextColor(getString(R.string.jnb_inter_tab_ctrl), main_gray_color);
			setTabItemTextColor(getString(R.string.jnb_inter_tab_electric), main_gray_color);
			setTabItemTextColor(getString(R.string.common_timer), main_gray_color);
			setTabItemTextColor(getString(R.string.gatelock_record), main_gray_color);
			setTabItemTextColor(getString(R.string.tab_settings), main_color);
			setTabTopLineColor(0x1a000000);
			showBack = false;
		}
		
		//判定是否显示回退键
		setBackButtonVisibility(showBack);
		setAddBtnVisible(showAdd);
		// Runs last so that on the control tab of an S8 device the more button replaces whatever
		// setAddBtnVisible left.
		addHour24Curve();
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		// Adds the more button again each time the activity starts, provided currentPage still
		// matches the control label.
		if(isS8){
			addHour24Curve();
		}
	}
}
