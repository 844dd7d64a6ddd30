/*
 * Add-device page that reacts to community SDK events. When the device being logged into reports a
 * logged-in state, the page continues with the success action. When adding fails, it removes what
 * was already added and shows an error that depends on the add mode. onStart registers the page
 * with the kit event dispatcher before the parent's onStart runs.
 */
package com.galmevo.community.ui;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.CmpgAddDevFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.event.CmntyEventMapper;
import com.galmevo.wukit.ShareData;

/**
 * <p>概述: 添加设备界面</p>
 * <br>功能列表:
 * <li>添加设备的流程处理</li>
 */
public class CmtyAddDevFragment extends CmpgAddDevFragment {

	public static void showThisPage(Context context, Bundle bundle) {
		// A null bundle is replaced, so startFragment always receives one.
		if (bundle == null) bundle = new Bundle();

		SimpleActivity.startFragment(context, CmtyAddDevFragment.class, bundle);
	}

	@Override
	public void onKitEventReceived(int event, int handle, int error) {
		super.onKitEventReceived(event, handle, error);
		// 如果需要忽略
		if (ignoreKitEvent(handle)) {
			return;
		}

		// log SDK 错误
		UiUtils.Dev.logKitEvent(this, event, handle, error);

		switch (event) {
			case CmntyEventMapper.CME_INFO_NOTIFY_ALL:
			case CmntyEventMapper.CME_CMNTY_INFO_NOTIFY:
				// 登录事件
				BaseDev curDev = UiShareData.sApiFactory.getDev(mLoginDevSn);
				// Both info notifications act only once the device under mLoginDevSn is a WifiDev
				// that reports it is logged in; otherwise nothing happens.
				if (curDev instanceof WifiDev && ((WifiDev) curDev).isLogin()) {
					// 登录成功，处理后续操作
					doSuccessAction((WifiDev) curDev);
				}
				break;

			case CmntyEventMapper.CME_CMNTY_ADD_DEV_FAIL:
				// 添加失败
				// 1，删除已经添加的设备
				delAddedDev();
				// 2，提示错误
				if (mAddProbeDev) {
					// 提示添加设备失败
					showAlert(ThemeManager.getString(R.string.cmty_add_lan_dev_fail));
				} else {
					// 提示添加设备失败
					showAlert(ThemeManager.getString(error == 0 ? R.string.cmty_add_dev_home_fail :
							R.string.cmty_add_dev_fail));
					// 页面可以再次可用
					setPageEnable();
				}
				break;

			default:
				break;
		}

	}

	@Override
	public void onStart() {
		// 注册SDK事件
		ShareData.sKitEventDispatcher.registerEvent(this, 0, 500, 699);
		super.onStart();
	}
}
