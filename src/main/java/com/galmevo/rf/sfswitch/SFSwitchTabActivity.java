/*
 * Hosts the tabbed pages of a remote switch. initOrRefreshData finds the Slave by handle and keeps
 * its RFSwitchStat, whose support_time flag decides whether a timer tab is shown. getChildPages,
 * getChildPageDesc and getChildPageIcons must return arrays of equal length and order, since entry
 * i of each describes the same tab. tabChanged restyles the tab bar for the selected title and
 * sets up that tab's title-bar button.
 */
package com.galmevo.rf.sfswitch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SFSwitchSmarSettingActivity;

public class SFSwitchTabActivity extends BaseSimpleTabActivity{
	private Slave mSlave;
	private RFSwitchStat mRFSwitchStat;
	/**
	 * Tab bar background used only while the control tab is selected; the other tabs use white.
	 */
	private int mPanelTabBgColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mPanelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
		super.onCreate(savedInstanceState);
		setTabTopLineVisibility(View.VISIBLE);
	}

	@Override
	protected void getExtraData() {
		super.getExtraData();
        extra.putBoolean("com.timer.list.comm", true);// 公共定时列表标志
	}

	@Override
	protected boolean initOrRefreshData() {
		mSlave = MyUtils.getSlaveBySlaveHandle(handle, false);
		if (mSlave != null && mSlave.rfdev != null && mSlave.rfdev.dev_priv_data instanceof RFSwitchStat){ 
			mRFSwitchStat = (RFSwitchStat)mSlave.rfdev.dev_priv_data;
		}
        // Success depends only on the slave; a slave without RFSwitchStat data still loads, just
        // without a timer tab.
        return mSlave != null;
	}

	@Override
	protected void refreshTitle() {
		setTitle(WuDev.getWuDevName(mSlave));
	}
	
	@Override
    // 获取子界面列表
	protected Class[] getChildPages() {
		// With timer support there are three pages (control, timer list, settings); without it the
		// timer page is left out and the other two keep their order.
		return isSupportTimer() 
				? new Class[]{MlSwitchCtrlPanelActivity.class, SFSwitchTimerListActivity.class, SFSwitchSmarSettingActivity.class}
				: new Class[]{MlSwitchCtrlPanelActivity.class, SFSwitchSmarSettingActivity.class};
	}

	@Override
    // 名称
	protected int[] getChildPageDesc() {
		return isSupportTimer()
				? new int[] { R.string.gatelock_control, R.string.common_timer, R.string.tab_settings }
				: new int[] { R.string.gatelock_control, R.string.tab_settings };
	}

	@Override
    // 图标
	protected int[] getChildPageIcons() {
		return isSupportTimer()
				?new int[] { R.drawable.rf_ds_tab_panel_foc, R.drawable.lede_tab_timer_focus, R.drawable.rf_ds_tab_set_foc }
				:new int[] { R.drawable.rf_ds_tab_panel_foc, R.drawable.rf_ds_tab_set_foc };
	}
	
	@Override
	protected void tabChanged(String tabTitle, int checkedIndex) {
		super.tabChanged(tabTitle, checkedIndex);
		// Title buttons are cleared first so each tab sets up its own: the control tab adds the
		// edit button, the timer tab the add button, and settings none.
		cleranTitleButton();
		// Tabs are matched by localized title, so these strings must equal the ones returned by
		// getChildPageDesc.
		if (tabTitle.equals(getString(R.string.gatelock_control))) {
			setTabItemBackgroundColor(mPanelTabBgColor);
			setTabItemIconFilter(getString(R.string.gatelock_control), Color.WHITE);
			setTabItemIconFilter(getString(R.string.common_timer), 0x99ffffff, PorterDuff.Mode.SRC_IN);
			setTabItemIconFilter(getString(R.string.tab_settings), 0x99ffffff, PorterDuff.Mode.SRC_IN);
			setTabItemTextColor(getString(R.string.gatelock_control), Color.WHITE);
			setTabItemTextColor(getString(R.string.common_timer), 0x66ffffff);
			setTabItemTextColor(getString(R.string.tab_settings), 0x66ffffff);
			setTabTopLineColor(Color.WHITE);
			setBackButtonVisibility(true);
			addTitleEditBtn();
		} else if(tabTitle.equals(getString(R.string.common_timer))) {
			setTabItemBackgroundColor(Color.WHITE);
			setTabItemIconFilter(getString(R.string.gatelock_control), main_gray_color);
			setTabItemIconFilter(getString(R.string.common_timer), main_color);
			setTabItemIconFilter(getString(R.string.tab_settings), main_gray_color);
			setTabItemTextColor(getString(R.string.gatelock_control), main_gray_color);
			setTabItemTextColor(getString(R.string.common_timer), main_color);
			setTabItemTextColor(getString(R.string.tab_settings), main_gray_color);
			setTabTopLineColor(0x1a000000);
			addTitleTimerBtn();
			setBackButtonVisibility(false);
		} else if(tabTitle.equals(getString(R.string.tab_settings))) {
			setTabItemBackgroundColor(Color.WHITE);
			setTabItemIconFilter(getString(R.string.gatelock_control), main_gray_color);
			setTabItemIconFilter(getString(R.string.common_timer), main_gray_color);
			setTabItemIconFilter(getString(R.string.tab_settings), main_color);
			setTabItemTextColor(getString(R.string.gatelock_control), main_gray_color);
			setTabItemTextColor(getString(R.string.common_timer), main_gray_color);
			setTabItemTextColor(getString(R.string.tab_settings), main_color);
			setTabTopLineColor(0x1a000000);
			setBackButtonVisibility(false);
		}
	}
	
	private void addTitleEditBtn() {
		addTitleButton(R.drawable.air_edit, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the device handle under the "handle" key.
				Intent intent = new Intent(SFSwitchTabActivity.this,MlRenameActivity.class);
				intent.putExtra("handle",handle);
				startActivity(intent);
			}
		});
	}
	
	private void addTitleTimerBtn() {
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The add action is forwarded only when the current child page is the timer list;
				// otherwise the tap does nothing.
				Activity activity =	getCurrentActivity();
				if (activity instanceof SFSwitchTimerListActivity) {
					((SFSwitchTimerListActivity)activity).showStyleChooseDialog();
				}
			}
			
		});
	}
	
	// 是否支持定时
	private boolean isSupportTimer() {
		// False when no RFSwitchStat was found, which also removes the timer tab from all three
		// arrays.
		return mRFSwitchStat != null && mRFSwitchStat.support_time;
	}
	
}
