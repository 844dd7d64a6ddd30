/*
 * Tab host for a device page. initDatas resolves the device by handle, sets the title and reads
 * which optional features it supports, and getTabItemData builds the tabs from those flags. The
 * control panel tab picks its fragment by device subtype. onTabItemSelected rebuilds the control
 * bar buttons for each tab, adding a timer add button or, for S8 devices, a 24 hour curve menu.
 * quit clears the shortcut device and returns to the main page.
 */
package com.galmevo.wuneng.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.CmacCurve24Fragment;
import com.galmevo.electric.ElectricModule;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengDev;
import com.galmevo.wuneng.dev.WunengF1PdxDev;
import com.galmevo.wuneng.dev.WunengS8Dev;

import java.util.ArrayList;
import java.util.List;

public class WunengTabFragment extends BaseTabFragment
		implements QuitInterface {
	/**
	 * Initial list capacity, matching control, electric, timer, history and settings when both
	 * optional tabs apply.
	 */
	private static final int TAB_SIZE = 5;
	private WunengDev mWunengDev;
	private boolean mSupportElec = false;
	// 历史记录
	private boolean mSupportHisRecd = false;

	private PopMenuHelper mPopMenuHelper;

	/**
	 * The popup menu is built once and reused. The bar button is added again on each call, but
	 * there is only one because onTabItemSelected clears the right side first.
	 */
	private void add24TempCurve() {
		if (null == mPopMenuHelper) {
			mPopMenuHelper = PopMenuHelper.buildInstance(this);
			mPopMenuHelper.addMenuItem(R.drawable.cmac_menu_24_hour_curve, getStringSafely(R.string.cmac_curve_title),
					new PopMenuHelper.ItemClickListener() {
				@Override
				public void click(String menu) {
					CmacCurve24Fragment.showThisPage(WunengTabFragment.this, mHandle);
				}
			});
		}

		mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopMenuHelper.show(v);
			}
		});
	}

	public static void showThisPage(@NonNull Context context, int devHandle, boolean addHisRecdTab) {
		Bundle extras = new Bundle();
		extras.putInt("bf.k.handle", devHandle);
		extras.putBoolean("bf.k.st", true);
		// Only when asked do the extras carry the history tab class name under key.tab.idx.name.
		if (addHisRecdTab) {
			extras.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
		}
		SimpleActivity.startFragmentSingleTop(context, WunengTabFragment.class, extras);
	}

	@Override
	@NonNull
	protected List<TabItemData> getTabItemData() {
		List<TabItemData> tabList = new ArrayList<>(TAB_SIZE);

		Class<? extends BaseFragment> controlFrag = null;

		// The subtype decides the control page; any other device falls back to
		// WunengNewControlFragment.
		if(mWunengDev instanceof  WunengS8Dev) {
			controlFrag = WunengS8ControlFragment.class;
		} else if (mWunengDev instanceof WunengF1PdxDev) {
			controlFrag = WnF1PdxControlFragment.class;
		} else {
			controlFrag = WunengNewControlFragment.class;
		}

		// The control panel is always first, and onTabItemSelected relies on that when it gives
		// index 0 a back button. With electric and history the order is control 0, electric 1,
		// timer 2, history 3, settings 4; with neither it is control 0, timer 1, settings 2.
		tabList.add(new TabItemData(controlFrag,
				R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));

		if (mSupportElec) {
			tabList.add(ElectricModule.buildTabItem());
		}

		tabList.add(TimerModule.buildTabItem());
		// 历史记录
		if (mSupportHisRecd) {
			tabList.add(HistoryRecordModule.buildTabItem());
		}

		tabList.add(DefaultDevSettingImpl.buildDevSetTabItem());
		return tabList;
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
		// Any other device type fails initialisation and leaves both feature flags false.
		if (!(baseDev instanceof WunengDev)) {
			return false;
		}

		mWunengDev = (WunengDev) baseDev;

		// 判断是否有电操作
		mSupportElec = mWunengDev.isSupportElectric();

		mSupportHisRecd = mWunengDev.isSupportHisRecd();

		String title = UiUtils.Dev.getDevShowName(mWunengDev);
		// An empty display name falls back to the generic device name.
		if (SysUtils.Text.isEmpty(title)) {
			title = ThemeManager.getString(R.string.wung_device_name);
		}

		mCtrlBarHelper.setTitle(title);

		return true;
	}
	
	@Override
	protected void onTabItemSelected(TabItemLayout tabItem) {
		if (tabItem.getIndex() == 0) {
			mCtrlBarHelper.addBackButton();
		} else {
			mCtrlBarHelper.clearLeftAdded();
		}

		// Right buttons are cleared on every selection so buttons from the previous tab do not
		// carry over.
		mCtrlBarHelper.clearRightAdded();

		 // Tabs are matched by their displayed text, compared with the timer and control panel
		 // strings.
		 if(ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabItem.getText())) {
			 mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 CommTimerListFragment.openAddTimerDialog(WunengTabFragment.this);
				 }
			 });
		 } else if(mWunengDev instanceof WunengS8Dev && 
				 ThemeManager.getString(R.string.bsvw_tab_control_panel).equals(tabItem.getText())) {
				add24TempCurve();
		 }
	}

	/**
	 * Clears the shortcut device before switching back to the main page.
	 */
	@Override
	public void quit() {
		//  取消悬浮窗
		QuitFragmentHelper.cleanShortcutDev();
		// 切换回首页
		QuitFragmentHelper.restoreMainPage(getContext());
	}
}
