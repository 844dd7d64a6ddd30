/*
 * Settings screen for an RF switch device that lists only a desktop shortcut item, added when the
 * config supports it, and enables the base class's common items. Before the base onCreate runs,
 * refreshData looks up the Slave for the intent's "handle" extra and keeps its private data when
 * it is an RFSwitchStat. obtainExtrasData later looks the Slave up again by mHandle and reads the
 * "ShowTitle" flag, which initUIParams applies together with the device name.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.rf.sfswitch.SFSwitchTimerListActivity;

import java.util.ArrayList;

public class SFSwitchSmarSettingActivity extends BaseSmartSettingsActivity {

	private int handle;
	private Slave mSlave;
	private RFSwitchStat rfSwitchStat;
	private boolean mShowTitle;
	private SmartSettingsItem mTimerItem;

	/** 菜单点击监听 */
	private OnSelectedListener<String> mItemListener = new OnSelectedListener<String>() {

		@Override
		public void onSelected(View selectView, String itemTitle, String explainMsg) {
			if (getString(R.string.common_timer).equals(itemTitle)) {
				Intent intent = new Intent(SFSwitchSmarSettingActivity.this, SFSwitchTimerListActivity.class);
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		}
	};

	/** 刷新数据 */
	private boolean refreshData() {
		// Reads the handle straight from the intent because this runs before super.onCreate; a
		// missing extra yields 0.
		handle = getIntent().getIntExtra("handle", 0);
		mSlave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
		// rfSwitchStat is replaced only when the private data is an RFSwitchStat; otherwise any
		// earlier value stays, and the result reports whether one is held.
		if (mSlave != null && mSlave.rfdev != null && (mSlave.rfdev.dev_priv_data instanceof RFSwitchStat)) {
			rfSwitchStat = (RFSwitchStat) mSlave.rfdev.dev_priv_data;
		}
		return rfSwitchStat != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so handle, mSlave and rfSwitchStat are filled before the base
		// class's creation steps.
		refreshData();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void obtainExtrasData(Bundle extras) {
		mSlave = (Slave)UserManager.getObjByHandle(mHandle, isPhoneUser);
		mShowTitle = getIntent().getBooleanExtra("ShowTitle", false);
	}

	@Override
	protected void initUIParams() {
		setTitleVisibility(mShowTitle);
		if (mSlave != null) {
			// Prefers the name from WuDev.getWuDevName, falls back to the slave's object name when
			// that is empty, and uses the generic settings title when there is no slave.
			String devName = WuDev.getWuDevName(mSlave);
			if (TextUtils.isEmpty(devName)) {
				setTitle(mSlave.getObjName());
			} else {
				setTitle(devName);
			}
		} else {
			setTitle(getString(R.string.tab_settings));
		}
	}

	@Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<>();

		/* 桌面快捷方式 */
		// 看是否要创建桌面快捷方式
		if (Config.getInstance().is_support_desk_short_cut) {
			items.add(obtainDeskShortcutItem(true, true));
		}

		return items;
	}

	@Override
	protected UIType obtainUIType() {
		return null;
	}

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

}
