/*
 * Hosts a three-tab screen for a smart power-strip device, with the tabs in this order: control
 * panel, timer list and device settings. initDatas accepts only a SmartBoxSlave device, keeps it
 * and sets the title. onTabItemSelected rebuilds the toolbar buttons each time a tab is picked. It
 * adds a back button and a lazily built pairing menu on the first tab, and an add button on the
 * timer tab. The menu lists up to four lines, and a tapped item is mapped back from its text to a
 * line index to open the pairing page.
 */
package com.galmevo.smartbox.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能排插 Tab页面, 其下有3个子页面: 控制面板，定时列表，设置页面
 */
public class SmartBoxTabFragment extends BaseTabFragment implements QuitInterface {
	/** 页面总Tab数 */
	private static final int TAB_SIZE = 3;

	/**
	 * Set by initDatas when the device check passes; initMenu reads the line count from it.
	 */
	private SmartBoxSlave mSmartBox;

	/**
	 * Built on the first selection of the control tab and reused on every later selection.
	 */
	PopMenu mMenu;

	@Override
	@NonNull
	protected List<TabItemData> getTabItemData() {
		// Insertion order is the tab order, and onTabItemSelected treats index 0 as the control
		// panel, so the control entry must stay first.
		List<TabItemData> list = new ArrayList<>(TAB_SIZE);

		// 控制面板
		TabItemData tItem = new TabItemData(SmartBoxControlFragment.class,
				R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel);
		list.add(tItem);
		// 定时列表
		tItem = TimerModule.buildTabItem();
		list.add(tItem);
		// 设置页面
		tItem = DefaultDevSettingImpl.buildDevSetTabItem();
		list.add(tItem);

		return list;
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = getBaseDev();
		// Any other device type, and null, returns false before the title is set.
		if (baseDev instanceof SmartBoxSlave) {
			mSmartBox = (SmartBoxSlave) baseDev;
		} else { // 非智能插座设备
			return false;
		}
		// 设置标题
		final String devShowName = UiUtils.Dev.getDevShowName(baseDev);
		// Falls back to the generic device name when the display name is null or empty.
		final String showName = SysUtils.Text.isEmpty(devShowName) ?
				ThemeManager.getString(R.string.sbox_device_name) : devShowName;
		mCtrlBarHelper.setTitle(showName);

		return true;
	}

	@Override
	protected void onTabItemSelected(TabItemLayout selectedTab) {
		// Both sides are cleared on every selection so buttons from the previous tab neither
		// remain nor pile up.
		mCtrlBarHelper.clearLeftAdded();
		mCtrlBarHelper.clearRightAdded();
		
		if (selectedTab.getIndex() == 0) {
			mCtrlBarHelper.addBackButton();
			initMenu();
			mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mMenu.show(view);
				}
			});
		}

		String name = selectedTab.getText();
		// The timer tab is recognised by its label text, not by its position.
		if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(name)) {
			mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommTimerListFragment.openAddTimerDialog(SmartBoxTabFragment.this);
				}
			});
		}
	}

	@Override
	public void quit() {
		QuitFragmentHelper.restoreMainPage(getContext());
		QuitFragmentHelper.cleanShortcutDev();
	}

    /** 启动本页面 */
    public static void showThisPage(@NonNull Context context, int handle) {
        // Packs the device handle and a true flag into the arguments, then opens this fragment
        // single-top.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(context, SmartBoxTabFragment.class, bundle);
	}

	private void initMenu() {
		if (mMenu == null) {
			mMenu = new PopMenu(getActivity());
			Resources resources = ThemeManager.getResources();
			byte lineNum = mSmartBox.getLineNum();
			String pkName = getActivity().getPackageName();
			//避免出现R.drawable.sbox_menu_pair_5不存在
			for (int i = 0; i < lineNum && i < 4; i++) {
				// Resource names use the one-based line number, so loop index 0 looks up the names
				// ending in 1.
				int id = resources.getIdentifier("sbox_menu_pair_" + (i + 1), "drawable", pkName);
				int idTxt = resources.getIdentifier("sbox_line_pair" + (i + 1)
						, "string" , pkName);
				PopMenuItem popMenuItem = new PopMenuItem(id, ThemeManager.getString(idTxt));
				mMenu.addItem(popMenuItem);
			}
			mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
				@Override
				public void onItemClick(String menuStr) {
					// The listener receives only the item text, so onClickPairItem recovers the
					// line by comparing that text.
					onClickPairItem(menuStr);
				}
			});
		}
	}

	private void onClickPairItem(String menuStr) {
		Byte index = null;
		final String[] names = { ThemeManager.getString(R.string.sbox_line_pair1),
				ThemeManager.getString(R.string.sbox_line_pair2),
				ThemeManager.getString(R.string.sbox_line_pair3),
				ThemeManager.getString(R.string.sbox_line_pair4) };
		// Compares against the same four strings the menu used; text matching none of them leaves
		// index null and nothing opens. For example, the third label gives index 2, and the pair
		// page receives 2 and that label.
		if (names[0].equals(menuStr)) {
			index = 0;
		} else if (names[1].equals(menuStr)) {
			index = 1;
		} else if (names[2].equals(menuStr)) {
			index = 2;
		} else if (names[3].equals(menuStr)) {
			index = 3;
		}

		if (index != null) {
			SmartBoxPairFragment.showThisPage(this, mHandle, index, names[index]);
		}
	}
}
