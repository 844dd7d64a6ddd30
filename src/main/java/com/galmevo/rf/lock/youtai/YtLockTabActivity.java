package com.galmevo.rf.lock.youtai;

import android.content.res.ColorStateList;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryRecordAgent;

/**
 * The youtai door lock's page: its control panel and its records, as two tabs.
 */
public class YtLockTabActivity extends BaseSimpleTabActivity {

    private Slave mSlave;

    @Override
    protected Class[] getChildPages() {
        return new Class[]{YtLockControlActivity.class, YtLockHistoryActivity.class};
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[]{R.drawable.rf_ds_tab_panel, R.drawable.rf_ds_tab_his};
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[]{R.string.gatelock_control, R.string.gatelock_record};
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
        // Opened to show the records (from the device list's history entry), the records tab
        // comes first.
        if (extra.getBoolean("is_show_history", false)) {
            mCurrentTabPosition = 1;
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
        // Only the panel tab has a way back.
        setBackButtonVisibility(getString(R.string.gatelock_control).equals(tabId));
    }

    @Override
    protected void refreshTitle() {
        setTitle(WuDev.getWuDevName(mSlave));
    }

    @Override
    protected void onStart() {
        super.onStart();
        HistoryRecordAgent.getInstance().checkInitHistoryHelper(handle, new HistoryRecordAgent.OnDefaultSupportV1Listener(true));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page marks the records read and keeps them.
        HistoryRecordAgent.getInstance().clearRemainCount(handle, true);
        HistoryRecordAgent.getInstance().saveAllHistories(handle);
    }
}
