/*
 * Hosts the hutlon lock's user, record and other-setting pages as tabs for the slave found by the
 * handle. It also ties the lock's history store to this page's life. onStart checks that the
 * history helper for this handle is set up. onPause clears the remaining count and saves all
 * histories for the handle.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.content.res.ColorStateList;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

/**
 * The hutlon lock's page, reached after the admin login: its users, its records and its other
 * settings, as three tabs. Each tab change is broadcast, so the user page reloads its users when
 * it shows again.
 */
public class HutlonTabActivity extends BaseSimpleTabActivity {

    /**
     * Last slave found that has device info; used for the title.
     */
    private Slave mSlave;

    @Override
    protected Class[] getChildPages() {
        return new Class[]{HutlonUserManageActivity.class, HutlonHistoryActivity.class,
                HutlonOtherSettingActivity.class};
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[]{R.drawable.bsvw_comm_tab_user_manage, R.drawable.rf_ds_tab_his,
                R.drawable.img_ap_tab_setting};
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[]{R.string.bsvw_tab_user_manage, R.string.gatelock_record, R.string.tab_settings};
    }

    @Override
    protected ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.color_state_white_or_alpha);
    }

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
        setTabItemBackgroundColor(getResources().getColor(R.color.rf_tab_bg));
    }

    @Override
    protected void tabChanged(String tabId, int index) {
        super.tabChanged(tabId, index);
        // Only the first tab, the user page, shows the back button.
        setBackButtonVisibility(index == 0);
        // The broadcast carries no extras and is sent on every tab change, whichever tab is
        // chosen.
        sendBroadcast(new Intent(HtlHelper.ACTION_CHANGE_TAB));
    }

    @Override
    protected void refreshTitle() {
        setTitle(WuDev.getWuDevName(mSlave));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreate, so the history helper is checked again each time
        // the page comes back to the front.
        HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.OnDefaultSupportV1Listener(true));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The remaining count is cleared before the histories are saved, each time the page leaves
        // the front.
        HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
        HistoryRecordAgent.getInstance().saveAllHistories(handle);
    }
}
