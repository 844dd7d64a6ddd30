/*
 * Hosts a three-tab screen for a smart box slave, with a panel, a timer list and smart settings
 * pages. The bundle built in getExtraData is shared with these pages. tabChanged recolours the tab
 * bar for each page, swaps the title buttons and records currentPage. The panel tab uses a dark
 * bar with white icons; the other tabs use a white bar with main and grey colours. On the timer
 * tab the add button asks SmartboxTimerListActivity to show its style chooser. On the panel tab a
 * "more" button opens a menu with one pairing entry per group, up to four, and each entry opens
 * SmartboxPairActivity with a zero-based line number.
 */
package com.galmevo.rf.smartbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartboxSmartSettingActivity;

@SuppressLint("NewApi")
public class SmartBoxNewTabActivity extends BaseSimpleTabActivity implements
		View.OnClickListener {

	/**
	 * Label of the selected tab. onClick compares it with the string resources to decide what the
	 * shared add button does.
	 */
	private String currentPage;
	
	private PopMenu mMenu;
	
	private Slave mSlave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title and starting tab are set only when the activity is not already finishing after
		// the base setup.
		if(!isFinishing()){
			setTitle(getString(R.string.smartbox_title));
			currentPage = getString(R.string.curtain_tab_control);
			setTabTopLineVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected boolean initOrRefreshData() {
		mSlave = MyUtils.getSlaveBySlaveHandle(handle, false);
		// Reports whether a slave exists for the handle; mSlave is read again on each call.
		return mSlave != null;
	}

	@Override
	protected int[] getChildPageIcons() {
		// The icon, page class and label arrays are parallel: index i in each describes the same
		// tab. They must keep the same order and length.
		return new int[]{R.drawable.rf_ds_tab_panel, R.drawable.lede_tab_timer, R.drawable.lede_tab_setting};
	}

	@Override
	protected Class[] getChildPages() {
		return new Class[]{SmartboxPanelActivity.class, SmartboxTimerListActivity.class, SmartboxSmartSettingActivity.class};
	}

	@Override
	protected int[] getChildPageDesc() {
		return new int[]{R.string.curtain_tab_control, R.string.common_timer,R.string.tab_settings};
	}

	@Override
	protected void getExtraData() {
		super.getExtraData();
		handle = extra.getInt("handle", 0);
		// The extras are rewritten into the shared bundle: no own title, the same handle, no
		// immersive mode, and is_from_list set to the opposite of isPhoneUser.
		extra.putBoolean("ShowTitle", false);
		extra.putInt("handle", handle);
		extra.putBoolean("is_from_list", !isPhoneUser);
		extra.putBoolean("immerse", false);
	}

	@Override
	protected ColorStateList getColorStateList() {
		return getResources().getColorStateList(
				R.color.color_state_main_color_or_grey);
	}

	@Override
	protected void tabChanged(String item, int index) {
		boolean showBack = true;
		// Title buttons are cleared before each switch so that buttons from the previous tab do
		// not pile up; each branch then adds its own.
		cleranTitleButton();
		super.tabChanged(item, index);
		currentPage = item;
		// Panel tab: the selected item is pure white, and the other tabs are white at 0x99 alpha
		// for icons and 0x66 alpha for text. The back button stays visible.
		if (getString(R.string.curtain_tab_control).equals(item)) {
			setTabItemBackgroundColor(
					getResources().getColor(R.color.rf_tab_bg));
			setTabItemIconFilter(getString(R.string.curtain_tab_control),
					Color.WHITE);
			setTabItemIconFilter(getString(R.string.common_timer),
					0x99FFFFFF, PorterDuff.Mode.SRC_IN);
			setTabItemIconFilter(getString(R.string.tab_settings),
					0x99FFFFFF, PorterDuff.Mode.SRC_IN);
			setTabItemTextColor(getString(R.string.curtain_tab_control),
					Color.WHITE);
			setTabItemTextColor(getString(R.string.common_timer),
					0x66FFFFFF);
			setTabItemTextColor(getString(R.string.tab_settings),
					0x66FFFFFF);
			setTabTopLineColor(Color.WHITE);
			// setAddBtnVisible(false) clears the title buttons, and initMoreMenu then adds the
			// more button. Swapping these two calls would remove the menu button.
			setAddBtnVisible(false);
			initMoreMenu();
		} else if (getString(R.string.common_timer).equals(item)) {
			setTabItemBackgroundColor(Color.WHITE);
			setTabItemIconFilter(getString(R.string.curtain_tab_control),
					main_gray_color);
			setTabItemIconFilter(getString(R.string.common_timer),
					main_color);
			setTabItemIconFilter(getString(R.string.tab_settings),
					main_gray_color);
			setTabItemTextColor(getString(R.string.curtain_tab_control),
					main_gray_color);
			setTabItemTextColor(getString(R.string.common_timer), main_color);
			setTabItemTextColor(getString(R.string.tab_settings),
					main_gray_color);
			setTabTopLineColor(0x1A000000);
			setAddBtnVisible(true);
			// The back button shows only on the panel tab; both other branches hide it.
			showBack = false;
		} else {
			// A label matching none of the three tabs gets no recolouring but still hides the back
			// button.
			if (item.equals(getString(R.string.tab_settings))) {
				setTabItemBackgroundColor(Color.WHITE);
				setTabItemIconFilter(getString(R.string.curtain_tab_control),
						main_gray_color);
				setTabItemIconFilter(getString(R.string.common_timer),
						main_gray_color);
				setTabItemIconFilter(getString(R.string.tab_settings),
						main_color);
				setTabItemTextColor(getString(R.string.curtain_tab_control),
						main_gray_color);
				setTabItemTextColor(getString(R.string.common_timer),
						main_gray_color);
				setTabItemTextColor(getString(R.string.tab_settings),
						main_color);
				setTabTopLineColor(0x1A000000);
				setAddBtnVisible(false);

			}
			showBack = false;
		}
		setBackButtonVisibility(showBack);
	}

	@Override
	protected void refreshTitle() {
		String title = null;
		// Uses the device type name and falls back to the object name when that is empty. With no
		// slave, the title is null.
		if (mSlave != null) {
			title = WuDev.getWuDevName(mSlave);
			if (TextUtils.isEmpty(title)) {
				title = mSlave.getObjName();
			}
		}
		setTitle(title);
	}

	private void setAddBtnVisible(boolean visible) {
		if (visible) {
			// The buttons are cleared in both branches, so at most one add button is ever present.
			cleranTitleButton();
			addTitleButton(R.drawable.com_title_add, this);
		} else {
			cleranTitleButton();
		}
	}

	@Override
	public void onClick(View v) {
		// The add button only acts on the timer tab; on other tabs the click does nothing.
		if (getString(R.string.common_timer).equals(currentPage)) {
			timerAddBtnClick();
		}

	}

	private void timerAddBtnClick() {
		Activity activity = getCurrentActivity();
		// The cast happens only when the current child page is the timer list, so a tap during any
		// other page is ignored.
		if (activity instanceof SmartboxTimerListActivity) {
			SmartboxTimerListActivity acyivity = (SmartboxTimerListActivity) activity;
			acyivity.showStyeChooseDialog(0);
		}
	}
	
	private void initMoreMenu(){
		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu is built only once. If the slave or its payload is not ready, the
				// method returns without showing anything, mMenu stays null, and the next tap
				// tries again.
				if(mMenu == null){
					
					if (mSlave == null || mSlave.rfdev == null || mSlave.rfdev.dev_priv_data == null) {
						return;
					}
					
					// The payload must be a KndSmartBoxInfo; any other type makes the cast throw
					// ClassCastException.
					KndSmartBoxInfo smartBox = (KndSmartBoxInfo) mSlave.rfdev.dev_priv_data;
					
					mMenu = new PopMenu(SmartBoxNewTabActivity.this);
					// group_num from 1 to 4 adds that many pair entries; for example, 3 gives
					// pair1 to pair3. Any other value leaves the menu empty, but it is still
					// shown.
					switch (smartBox.group_num) {
					case 1:
						mMenu.addItem(new PopMenuItem(
								R.drawable.more_menu_pair_1, getString(R.string.smartbox_line_pair1)));
						break;
					case 2:
						mMenu.addItem(new PopMenuItem(
								R.drawable.more_menu_pair_1, getString(R.string.smartbox_line_pair1)));
						mMenu.addItem(new PopMenuItem(
								R.drawable.more_menu_pair_2, getString(R.string.smartbox_line_pair2)));
						break;
					case 3:
						mMenu.addItem(new PopMenuItem(
								R.drawable.more_menu_pair_1, getString(R.string.smartbox_line_pair1)));
						mMenu.addItem(new PopMenuItem(
								R.drawable.more_menu_pair_2, getString(R.string.smartbox_line_pair2)));
						mMenu.addItem(new PopMenuItem(
								R.drawable.more_menu_pair_3, getString(R.string.smartbox_line_pair3)));
						break;
					case 4:
						mMenu.addItem(new PopMenuItem(
								R.drawable.more_menu_pair_1, getString(R.string.smartbox_line_pair1)));
						mMenu.addItem(new PopMenuItem(
								R.drawable.more_menu_pair_2, getString(R.string.smartbox_line_pair2)));
						mMenu.addItem(new PopMenuItem(
								R.drawable.more_menu_pair_3, getString(R.string.smartbox_line_pair3)));
						mMenu.addItem(new PopMenuItem(
								R.drawable.more_menu_pair_4, getString(R.string.smartbox_line_pair4)));
						break;

					default:
						break;
					}
					
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
						
						@Override
						public void onItemClick(String title) {
							if(null == mSlave){
								return;
							}
							Bundle bundle = new Bundle();
							// LineNumber is zero-based: pair1 maps to 0 and pair4 maps to 3. A
							// title matching none of the four still opens the pair page, but with
							// no LineNumber.
							if(getString(R.string.smartbox_line_pair1).equals(title)){
								bundle.putInt("LineNumber", 0);
							}else if(getString(R.string.smartbox_line_pair2).equals(title)){
								if(mSlave == null){
									return;
								}
								bundle.putInt("LineNumber", 1);
							}else if(getString(R.string.smartbox_line_pair3).equals(title)){
								if(mSlave == null){
									return;
								}
								bundle.putInt("LineNumber", 2);
							}else if(getString(R.string.smartbox_line_pair4).equals(title)){
								if(mSlave == null){
									return;
								}
								bundle.putInt("LineNumber", 3);
							}
							bundle.putInt("handle", handle);
							UIHelper.showPage(SmartBoxNewTabActivity.this, SmartboxPairActivity.class, bundle);
						}
					});
				}
				if(mMenu != null){
					mMenu.show(v);
				}
			}
		});
	}
}
