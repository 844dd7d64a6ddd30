/*
 * Builds the settings list for a smartbox device. In onCreate it reads the device handle from the
 * launch intent and looks up its Slave record and smartbox data before the base class set-up runs.
 * onProvideItems returns a line-rename row, a pair-manager row and, when the config enables it, a
 * desktop shortcut row. The last of these is flagged as last. Both fixed rows open
 * SmartboxRenameActivity with the handle and a type number that tells the two apart.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.KndSmartBoxInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.R;
import com.galmevo.rf.smartbox.SmartboxRenameActivity;
import com.galmevo.rf.smartbox.SmartboxTimerListActivity;

import java.util.ArrayList;

/**
 * smartbox动态设置界面
 */
public class SmartboxSmartSettingActivity extends BaseSmartSettingsActivity {
    
    /**
     * Filled only when the looked-up Slave carries KndSmartBoxInfo as its private data; otherwise
     * it stays null.
     */
    private KndSmartBoxInfo rfSwitchStat;
	
	private Slave mSlave;

    /**
     * Handle read from the intent by refreshData; the row listeners send the base class's mHandle
     * instead.
     */
    private int handle;
	
	/** 标记当前界面已添加的条目 */
	private int itemFlag = 0x00;

	private SmartSettingsItem buildSBLineRenameItem() {
		return SmartSettingsItem.buildRightMoreItem(getString(R.string.smartbox_line_rename), null, null, new SmartSettingsItem.OnSelectedListener<String>() {

			@Override
			public void onSelected(View v, String t1, String t2) {
				Bundle bundle = new Bundle();
				bundle.putInt("handle", mHandle);
				bundle.putInt("type", 1);
				UIHelper.showPage(SmartboxSmartSettingActivity.this, SmartboxRenameActivity.class, bundle);
			}
		});
	}

	/**
	 * Opens the same page as the rename row, but with type 2 instead of 1.
	 */
	private SmartSettingsItem buildSBPairItem() {
		return SmartSettingsItem.buildRightMoreItem(getString(R.string.smartbox_pair_manager), null, null, new SmartSettingsItem.OnSelectedListener<String>() {

			@Override
			public void onSelected(View v, String t1, String t2) {
				Bundle bundle = new Bundle();
				bundle.putInt("handle", mHandle);
				bundle.putInt("type", 2);
				UIHelper.showPage(SmartboxSmartSettingActivity.this, SmartboxRenameActivity.class, bundle);
			}
		});
	}

	/**
	 * Built here but not added by onProvideItems.
	 */
	private SmartSettingsItem buildTimerItem() {
		return SmartSettingsItem.buildRightMoreItem(getString(R.string.smartbox_timer), null, null, new SmartSettingsItem.OnSelectedListener<String>() {

			@Override
			public void onSelected(View v, String t1, String t2) {
				Bundle bundle = new Bundle();
				bundle.putInt("handle", mHandle);
				UIHelper.showPage(SmartboxSmartSettingActivity.this, SmartboxTimerListActivity.class, bundle);
			}
		});
	}


	/**
	 * refreshData runs before super.onCreate, so the handle and the device lookup are taken from
	 * the intent before the base set-up; its boolean result is not used.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    refreshData();
	    super.onCreate(savedInstanceState);
	    
	}

    @Override
	protected ArrayList<SmartSettingsItem> onProvideItems() {
		ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
		
		// The mask is rebuilt on each call: the rename row sets 0x02 << 8 (0x200) and the pair row
		// sets 0x04 << 8 (0x400), giving 0x600.
		itemFlag = 0;
		SmartSettingsItem item = buildSBLineRenameItem();
		if (item != null) {
			// The section title and the first-row flag go on the rename row; false leaves the last
			// flag for the final row.
			item.setTitleMsg(getString(R.string.device_control), null, true, false, null);
			items.add(item);
			itemFlag |= 0x02 << 8;
		}
		item = buildSBPairItem();
		if (item != null) {
			items.add(item);
			itemFlag |= 0x04 << 8;
		}
		// The shortcut row is added only when the global config supports desk shortcuts.
		if (Config.getInstance().is_support_desk_short_cut) {
		    items.add(obtainDeskShortcutItem());
		}
		// The list is never empty here, because buildRightMoreItem always returns a row, so the
		// final row is marked last.
		items.get(items.size() - 1).setLastItem(true);
		return items;
	}
	
    /**
     * Returns true only when the handle resolves to a Slave whose RF device data is
     * KndSmartBoxInfo.
     */
    private boolean refreshData() {
        handle = getIntent().getIntExtra("handle", 0);
        mSlave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);
        if (mSlave != null && mSlave.rfdev != null && mSlave.rfdev.dev_priv_data instanceof KndSmartBoxInfo) {
            rfSwitchStat = (KndSmartBoxInfo) mSlave.rfdev.dev_priv_data;
        }
        return rfSwitchStat != null;
    }

	@Override
	protected BaseSmartSettingsActivity.UIType obtainUIType() {
		return null;
	}

	@Override
	protected boolean isAddCommItems() {
		return true;
	}

	@Override
	protected boolean obtainDevFlag() {
		return false;
	}

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    /**
     * Looks the Slave up again using the base class's mHandle, replacing what refreshData stored.
     */
    @Override
    protected void obtainExtrasData(Bundle extras) {
        mSlave = (Slave) UserManager.getObjByHandle(mHandle, isPhoneUser);
    }

}
