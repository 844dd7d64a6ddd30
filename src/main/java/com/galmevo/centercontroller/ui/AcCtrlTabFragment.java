/*
 * Builds a two-tab page for a central-controller device: a device control tab and the default
 * device-settings tab. initDatas rejects devices that are not AbsAcCtrlDev and titles the bar with
 * the device's display name, falling back to a fixed string when that name is empty. Selecting the
 * first tab adds a back button; selecting any other tab clears the left side of the bar.
 */
package com.galmevo.centercontroller.ui;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class AcCtrlTabFragment extends BaseTabFragment {

	private static final int TAB_SIZE = 2;
	@NonNull
	@Override
	protected List<TabItemData> getTabItemData() {
		List<TabItemData> datas = new ArrayList<>(TAB_SIZE);
		// 设备控制界面
		datas.add(new TabItemData(AcCtrlControllerFragment.class, R.drawable.bsvw_comm_tab_device,
				R.string.bsvw_tab_device));
		// 设备设置界面
		datas.add(DefaultDevSettingImpl.buildDevSetTabItem());
		return datas;
	}

	@Override
	protected boolean initDatas() {
		BaseDev baseDev = getBaseDev();
		if (!(baseDev instanceof AbsAcCtrlDev)){
			return false;
		}
		String devNickName =  UiUtils.Dev.getDevShowName(baseDev);
		if (SysUtils.Text.isEmpty(devNickName)) {
			devNickName = ThemeManager.getString(R.string.acctrl_dev_name);
		}
		mCtrlBarHelper.setTitle(devNickName);
		return true;
	}

	@Override
	protected void onTabItemSelected(TabItemLayout newSelItem) {
		// Index 0 is the control tab, the first one added in getTabItemData.
		if (newSelItem.getIndex() == 0) {
			mCtrlBarHelper.addBackButton();
		} else {
			mCtrlBarHelper.clearLeftAdded();
		}
	}
}
