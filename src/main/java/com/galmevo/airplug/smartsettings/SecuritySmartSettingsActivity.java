/*
 * Shows a read-only system-information page for a security device: the formatted serial number,
 * then software and upgrade version rows when the native stat lookup for this handle returns a
 * non-empty soft version. Launch extras choose the title and whether the back button shows. For RF
 * slaves the two version rows are labelled as hardware and software versions.
 */
package com.galmevo.airplug.smartsettings;

import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class SecuritySmartSettingsActivity extends BaseSmartSettingsActivity {

    private boolean mIsRFSlave = false;
    private boolean mIsShowBackButton = true;
    private String title = "";

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_SECURITY;
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        mIsRFSlave = bundle.getBoolean("is_rf_slave");
        // The back button defaults to visible and the title to the generic settings string when
        // the extras leave them out.
        mIsShowBackButton = bundle.getBoolean("is_show_back_button",true);
        title = bundle.getString("title",getString(R.string.settings));
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(true);
        setTitle(title);
        setBackButtonVisibility(mIsShowBackButton);
    }

    @Override
    protected boolean isAddCommItems() {
        return false;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        SmartSettingsItem<String> item =  SmartSettingsItem.buildRightNoneItem(getString(R.string.intelcenter_sys_sn), null, MyUtils.formatSnShow(mSn), null);
        item.setTitleMsg(getString(R.string.intelcenter_sys_info), null, true,false,null);
        items.add(item);
        SlaveStatInfo slaveStatInfo = CLib.clLookupSlaveStatInfo(mHandle);
        if (slaveStatInfo != null) {
            if (!TextUtils.isEmpty(slaveStatInfo.softVersion)) {
                // The RF-slave flag changes only the row labels; both branches show the same
                // softVersion and upgradeVersion values.
                items.add(SmartSettingsItem.buildRightNoneItem(mIsRFSlave?getString(R.string.hardware_version):getString(R.string.intelcenter_sofe_version), null, slaveStatInfo.softVersion, null));
                item = SmartSettingsItem.buildRightNoneItem(mIsRFSlave?getString(R.string.software_version):getString(R.string.intelcenter_upgrade_version), null, slaveStatInfo.upgradeVersion, null);
                items.add(item);
            }
            // If the soft version is empty, item still refers to the serial-number row, so that
            // row is the one marked last.
            item.setLastItem(true);
        }


        return items;
    }
}
