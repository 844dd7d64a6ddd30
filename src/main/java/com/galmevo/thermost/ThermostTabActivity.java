/*
 * Hosts a thermostat's three tabs (control, timer and settings) and keeps the title bar in step
 * with the selected tab. The description, icon and page arrays are matched by index, so their
 * entries must stay in the same order and count.
 */
package com.galmevo.thermost;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.smartsettings.ThermostSmartSettingsActivity;

/**
 * 温控器的选项卡界面: 控制, 定时, 设置
 */
public class ThermostTabActivity extends BaseSimpleTabActivity {

	private DevInfo dev;

	@Override
	protected int[] getChildPageDesc() {
		return new int[] { R.string.gatelock_control, R.string.common_timer, R.string.tab_settings };
	}

	@Override
	protected int[] getChildPageIcons() {
		return new int[] { R.drawable.img_ap_tab_panel, R.drawable.img_ap_tab_timer, R.drawable.img_ap_tab_setting };
	}

	@Override
	protected Class[] getChildPages() {
		return new Class[] { VRVCtrlActivity.class, SmartSocketTimerListActivity.class,
				ThermostSmartSettingsActivity.class };
	}

	@Override
	protected ColorStateList getColorStateList() {
		return getResources().getColorStateList(R.color.color_state_main_color_or_grey);
	}

	@Override
	protected void tabChanged(String tabId, int index) {
		super.tabChanged(tabId, index);
		// Buttons left from the previous tab are removed first, and the back button shows only on
		// the first tab.
		cleranTitleButton();
		setBackButtonVisibility(index == 0);
		// 定时页: 标题栏的添加按钮
		if (tabId.equals(getString(R.string.common_timer))) {
			// The timer tab is recognised by comparing tabId with the timer label text; its add
			// button forwards the click to the timer page's onClick only while that page is the
			// current activity.
			addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity a = getCurrentActivity();
					if (a instanceof SmartSocketTimerListActivity) {
						((SmartSocketTimerListActivity) a).onClick(v);
					}
				}
			});
		}
	}

	@Override
	protected boolean initOrRefreshData() {
		dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// False when the handle no longer resolves to a device.
		return dev != null;
	}

	@Override
	protected void refreshTitle() {
		setTitle(WuDev.getWuDevName(dev));
	}
}
