/*
 * Supplies the tab hooks for a lamp page with four tabs: colour panel, scenes, timers and
 * settings. The colour tab uses the white-light panel when the lamp info reports white-light
 * support or when the device type class is the L5 lamp. On a tab switch, the title buttons are
 * cleared, the back button is shown only on the first tab, and the timer tab gets an add button
 * that forwards its click to the timer list page. Data refresh succeeds only while the device can
 * be found by its handle.
 */
package com.galmevo.ledelight;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.devtype.LedeWunengL5LightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketTimerListActivity;
import com.galmevo.airplug.smartsettings.LedeLightSettingsActivity;

/**
 * LEDE灯的选项卡界面: 色盘(支持白光的灯为魔法灯色盘), 情景, 定时, 设置
 */
public class LedeTabActivityV2 extends BaseSimpleTabActivity {

	private DevInfo dev;

	@Override
	protected int[] getChildPageDesc() {
		// The text, icon and page-class arrays must line up by index: 0 is the panel, 1 scenes, 2
		// timers and 3 settings.
		return new int[] { R.string.lede_tab_colorpanel, R.string.tab_scene, R.string.common_timer,
				R.string.tab_settings };
	}

	@Override
	protected int[] getChildPageIcons() {
		return new int[] { R.drawable.lede_tab_panel_focus, R.drawable.lede_tab_scene_focus,
				R.drawable.img_ap_tab_timer, R.drawable.rf_ds_tab_set_white };
	}

	@Override
	protected Class[] getChildPages() {
		// lampInfo may be null, and then only the device-type check decides which panel is used.
		LedeLampInfo lampInfo = LedeLampInfo.findLampInfoByHandle(handle);
		boolean wc = (lampInfo != null && lampInfo.isSupportWc())
				|| ShareData.getDevTypeCallback().getDevTypeClass(handle) instanceof LedeWunengL5LightDev;
		return new Class[] { wc ? MagicLightPanelActivity.class : LedePanelActivity.class,
				LedeScenceActivity.class, SmartSocketTimerListActivity.class, LedeLightSettingsActivity.class };
	}

	@Override
	protected ColorStateList getColorStateList() {
		return getResources().getColorStateList(R.color.color_state_main_color_or_grey);
	}

	@Override
	protected void tabChanged(String tabId, int index) {
		super.tabChanged(tabId, index);
		// Cleared first so that buttons added for the previous tab do not stay on the new one.
		cleranTitleButton();
		setBackButtonVisibility(index == 0);
		// 定时页: 标题栏的添加按钮
		if (tabId.equals(getString(R.string.common_timer))) {
			addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Activity a = getCurrentActivity();
					// The instanceof check skips the forward when the current child page is not
					// the timer list.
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
		// Returns false to the base class when no device matches the handle.
		return dev != null;
	}

	@Override
	protected void refreshTitle() {
		setTitle(WuDev.getWuDevName(dev));
	}
}
