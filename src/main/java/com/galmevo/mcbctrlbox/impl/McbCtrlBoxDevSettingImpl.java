/*
 * Builds the device-settings list for a control-box slave. initData binds the base device as a
 * McbCtrlBoxSlave. provideItemData then emits a device-control title, an optional
 * remote-configuration entry and a device-info title followed by the common info items.
 * provideItemData depends on initData having succeeded, because the remote item reads the stored
 * slave.
 */
package com.galmevo.mcbctrlbox.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.ui.rmt.McbCtrlBoxRmtListFragment;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

public class McbCtrlBoxDevSettingImpl extends DefaultDevSettingImpl {
	private McbCtrlBoxSlave mcbCtrlBoxSlave;

	@Override
	public boolean initData(@NonNull BaseFragment fragment) {
		super.initData(fragment);
		// Success depends only on mBaseDev being a McbCtrlBoxSlave; the result of super.initData
		// is not used.
		if (mBaseDev instanceof McbCtrlBoxSlave) {
		    mcbCtrlBoxSlave = (McbCtrlBoxSlave) mBaseDev;
		    return mcbCtrlBoxSlave != null;
		}
		return false;
	}
	
	@Override
	public List<BaseHolderData> provideItemData(Void extraData) {
		List<BaseHolderData> itemDatas = new ArrayList<>();
		itemDatas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
		
		BaseHolderData rmtItem = buildCurtainRmtItem();
		if (rmtItem != null) {
			itemDatas.add(rmtItem);
		}

		itemDatas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_dev_info), null, null));
		itemDatas.addAll(buildCommDevInfoItems(mBaseDev));
		return itemDatas;
	}

	/**
	 *
	 * 构建窗帘遥控选项
	 *
	 * @return
	 * 	 - null : 当前设备不支持遥控器配置
	 * 	 - not null : 设备支持遥控器配置
	 */
	private BaseHolderData buildCurtainRmtItem() {
		// A maximum of 0 remotes means the device has nothing to configure, so the caller leaves
		// the entry out.
		if (mcbCtrlBoxSlave.getCurtainMaxSupportRmt() == 0) {
			return null;
		}
		BaseHolderData itemData = buildNextItem(ThemeManager.getString(R.string.cbox_rmt_config), null, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the remote list page for the same device handle this settings page was
				// built for.
				McbCtrlBoxRmtListFragment.showThisPage(mBaseFragment.getContext(), mHandle);
			}
		});
		return itemData;
	}

}
