/*
 * Opens and configures the tab page for one SOS device. showThisPage packs the device handle into
 * a Bundle and starts this fragment single-top. initDatas rejects the page unless that handle
 * resolves to a SosSlave, then sets the title. The tab list puts the control panel first, so
 * onTabItemSelected can give index 0 a back button.
 */
package com.galmevo.sos.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.sos.R;
import com.galmevo.sos.dev.SosSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SosTabFragment extends BaseTabFragment {

	/**
	 * @param devHandle the sos client handle
	 */
	public static void showThisPage(@NonNull Context context, int devHandle, boolean isShowHis) {
		Bundle args = new Bundle();
		args.putInt("bf.k.handle", devHandle);
		args.putBoolean("bf.k.st", true);
		// The history tab class name is added to the arguments only when isShowHis is set.
		if (isShowHis) {
			args.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
		}
		
		SimpleActivity.startFragmentSingleTop(context, SosTabFragment.class, args);
	}

	@Override
    protected @NonNull List<TabItemData> getTabItemData() {
		List<TabItemData> dataList = new ArrayList<>();
		dataList.add(new TabItemData(SosControlFragment.class,
				R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
		dataList.add(HistoryRecordModule.buildTabItem());
		dataList.add(DefaultDevSettingImpl.buildDevSetTabItem());
		return dataList;
	}

	@Override
    protected boolean initDatas() {
    	BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
    	if (dev == null || !(dev instanceof SosSlave)) {
			return false;
		}

    	// 获取设备名
    	String devName = UiUtils.Dev.getDevShowName(dev);
    	// An empty display name falls back to the sosr_dev_name string resource.
    	if (SysUtils.Text.isEmpty(devName)) {
    		devName = ThemeManager.getString(R.string.sosr_dev_name);
		}
		mCtrlBarHelper.setTitle(devName);
		return true;
	}

	@Override
	protected void onTabItemSelected(TabItemLayout item) {
		// Index 0 is the SosControlFragment tab from getTabItemData, so reordering that list moves
		// the back button to another tab.
		if (item.getIndex() == 0) {
			mCtrlBarHelper.addBackButton();
		} else {
			mCtrlBarHelper.clearLeftAdded();
		}
	}
}
