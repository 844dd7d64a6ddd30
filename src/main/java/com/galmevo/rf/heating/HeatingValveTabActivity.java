/*
 * Hosts the heating valve's control panel and smart settings pages as tabs for the slave found by
 * the handle. The tabs use the white-or-alpha icon colours on the rf tab background, and the
 * slave's name is the title.
 */
package com.galmevo.rf.heating;

import android.content.res.ColorStateList;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.HeatingValveSmartSettingsActivity;

/**
 * The heating valve's page: its control panel and its settings, as two tabs.
 */
public class HeatingValveTabActivity extends BaseSimpleTabActivity {

    /**
     * Last slave found that has device info; the title is drawn from it.
     */
    private Slave mSlave;

    @Override
    protected Class[] getChildPages() {
        return new Class[]{HeatingValveControlActivity.class, HeatingValveSmartSettingsActivity.class};
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[]{R.drawable.img_ap_tab_panel, R.drawable.img_ap_tab_setting};
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[]{R.string.gatelock_control, R.string.tab_settings};
    }

    @Override
    protected ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.color_state_white_or_alpha);
    }

    /**
     * A lookup that fails, or finds a slave without dev_info, keeps the slave found before. So
     * this returns false only while none has been found yet.
     */
    @Override
    protected boolean initOrRefreshData() {
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            mSlave = (Slave) obj;
        }
        return mSlave != null;
    }

    @Override
    protected void initOrRefreshUi() {
        super.initOrRefreshUi();
        // Set after the base UI setup so the base class does not overwrite this tab background.
        setTabItemBackgroundColor(getResources().getColor(R.color.rf_tab_bg));
    }

    @Override
    protected void tabChanged(String tabId, int index) {
        super.tabChanged(tabId, index);
        // Only the panel tab has a way back; the settings tab keeps its own title.
        setBackButtonVisibility(getString(R.string.gatelock_control).equals(tabId));
    }

    @Override
    protected void refreshTitle() {
        setTitle(WuDev.getWuDevName(mSlave));
    }
}
