/*
 * Hosts two tabs for one temperature and humidity sensor: the control page and
 * TemperHumSmartSettingActivity, each with an icon and a label given in matching array order.
 * initOrRefreshData looks up the device by handle, and refreshTitle names the window after it.
 */
package com.galmevo.rf.temphum;

import android.content.res.ColorStateList;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;

public class TemperHumTabActivity extends BaseSimpleTabActivity {

    private Slave mSlave;

    @Override
    protected Class[] getChildPages() {
        // The three arrays are read by position, so page i, its icon and its label must stay in
        // the same order.
        return new Class[]{TemperHumControlActivity.class, TemperHumSmartSettingActivity.class};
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

    @Override
    protected boolean initOrRefreshData() {
        // A lookup that finds nothing, or finds an object without dev_info, keeps the previously
        // found slave. The result is false only if no slave was ever found.
        Obj obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            mSlave = (Slave) obj;
        }
        return mSlave != null;
    }

    @Override
    protected void initOrRefreshUi() {
        super.initOrRefreshUi();
        setTabItemBackgroundColor(getResources().getColor(R.color.rf_tab_bg));
    }

    @Override
    protected void tabChanged(String tabId, int index) {
        super.tabChanged(tabId, index);
        // Tab ids are compared with the control label text, so the back button shows only while
        // the control page is active.
        setBackButtonVisibility(getString(R.string.gatelock_control).equals(tabId));
    }

    @Override
    protected void refreshTitle() {
        setTitle(WuDev.getWuDevName(mSlave));
    }
}
