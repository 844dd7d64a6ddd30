/*
 * Hosts the linked controller's three tabs (control, timer and settings) and swaps the title-bar
 * buttons when the tab changes. initOrRefreshData looks the device up by handle into dev, which
 * refreshTitle and the 24-hour curve check then read. The control tab gets a back button and, when
 * the device reports a valid room-temperature or humidity line, a more button whose pop-up menu
 * opens the curve page. The timer tab gets an add button that asks the timer list to show its
 * style dialog.
 */
package com.galmevo.linkon;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;

/**
 * 联控器的选项卡界面
 */
public class LinkonTabActivity extends BaseSimpleTabActivity {

    /**
     * Built on the first tap of the more button and reused on later taps.
     */
    private PopMenu mMenu;
    private DevInfo dev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setTabTopLineVisibility(View.VISIBLE);
    }

    @Override
    protected int[] getChildPageDesc() {
	// Index i of this array, the icon array and the page array describe the same tab, so the three
	// must be reordered together.
	int childPageDesc[] = { R.string.gatelock_control, R.string.common_timer, R.string.tab_settings };
	return childPageDesc;
    }

    /**
     * 获取子界面对应的图标
     * 
     * @return 子界面图标资源 id 数组
     */
    protected int[] getChildPageIcons() {
	int childPageIcon[] = { R.drawable.img_ap_tab_panel, R.drawable.img_ap_tab_timer,
		R.drawable.img_ap_tab_setting
	};
	return childPageIcon;
    }

    @Override
    protected Class[] getChildPages() {
	Class childPageClass[] = { LinkonControlActivity.class, LinkonTimerListActivity.class,
		LinkonSettingActivity.class
	};
	return childPageClass;
    }

    @Override
    protected ColorStateList getColorStateList() {
	return getResources().getColorStateList(R.color.color_state_main_color_or_grey);
    }

    @Override
    protected void tabChanged(String tabId, int index) {

	super.tabChanged(tabId, index);


	// All buttons are cleared and the back button hidden first, so buttons from the previous tab
	// never linger; the settings tab ends up with neither.
	cleranTitleButton();
	setBackButtonVisibility(false);
	// Tab ids are compared against the label strings, so the ids here are the same strings
	// getChildPageDesc supplies.
	if (tabId.equals(this.getString(R.string.gatelock_control))) {
	    addHour24Curve();
	    setBackButtonVisibility(true);
	} else if (tabId.equals(this.getString(R.string.common_timer))) {
	    addTitleTimerBtn();
	}

    }

    /**
     * 添加标题栏定时按钮
     */
    private void addTitleTimerBtn() {
	addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		Activity a = getCurrentActivity();
		// The dialog is shown only when the visible page is the timer list; otherwise the tap does
		// nothing.
		if (a instanceof LinkonTimerListActivity) {
		    LinkonTimerListActivity activity = (LinkonTimerListActivity) a;
		    activity.showStyleChooseDialog();
		}

	    }
	});
    }

    /**
     * 判断该设备是否支持 24 小时温湿度曲线
     * 
     * @return true 支持, false 不支持
     */
    private boolean isSupportHour24Curve() {
	if (dev != null && dev.com_udp_info != null) {
	    // Either a valid room-temperature line or a valid humidity line is enough.
	    if ((dev.com_udp_info.room_temp_line != null && dev.com_udp_info.room_temp_line.is_valid)
		    || (dev.com_udp_info.humi_line != null && dev.com_udp_info.humi_line.is_valid)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * 添加 24 小时曲线按钮
     */
    private void addHour24Curve() {
	cleranTitleButton();
	if (isSupportHour24Curve()) {
	    addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    if (mMenu == null) {
			// 获取Menu
			mMenu = new PopMenu(LinkonTabActivity.this);
			mMenu.addItem(new PopMenuItem(R.drawable.more_menu_24_hour_curve,
				getString(R.string.curve_title)));
			mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
			    @Override
			    public void onItemClick(String item) {
				// The click is matched by label text, so the string used to build the item must
				// equal the one compared here.
				if (getString(R.string.curve_title).equals(item)) {
				    UIHelper.showAirplugCurve(LinkonTabActivity.this, handle);
				}
			    }
			});
		    }
		    mMenu.show(v);
		}
	    });
	}
    }

    @Override
    protected boolean initOrRefreshData() {
	dev = MyUtils.getDevByHandle(handle, isPhoneUser);
	// A missing device returns false, leaving dev null for refreshTitle and the curve check.
	if (dev == null)
	    return false;
	return true;
    }

    @Override
    protected void refreshTitle() {
	setTitle(WuDev.getWuDevName(dev));
    }

}
