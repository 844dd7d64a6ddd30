/*
 * Hosts the lock's four tab pages: control, user management, history and device settings.
 * initDatas titles the page with the device's display name and fails for any device that is not a
 * HlsLockSlave. In onStop, leaving the page empties the shared history store that
 * HlsLockHistoryFragment fills. Only the tab at index 0 gets a back button.
 */
package com.galmevo.hlslock.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.impl.HlsLockHelper;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能锁标签页面
 */
public class HlsLockTabFragment extends BaseTabFragment {

    private static final int MAX_TAB_SIZE = 4;

    /**
     * Opens the page through startFragmentSingleTop, with the device handle under "bf.k.handle".
     */
    public static void showThisPage(Context context, int handle) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(context, HlsLockTabFragment.class, args);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The list is sized for the four tabs added below.
        List<TabItemData> tabs = new ArrayList<>(MAX_TAB_SIZE);
        tabs.add(new TabItemData(HlsLockControlFragment.class, R.drawable.bsvw_comm_tab_device, R.string.bsvw_tab_device_status));
        tabs.add(new TabItemData(HlsLockUserManageFragment.class, R.drawable.bsvw_comm_tab_user_manage, R.string.bsvw_tab_user_manage));
        tabs.add(HistoryRecordModule.buildTabItem(HlsLockHistoryFragment.class));
        tabs.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabs;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof HlsLockSlave)){
            return false;
        }
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the history store shared through HlsLockHelper, so a later visit starts with no
        // records.
        HlsLockHelper.clearHisRecdItems();
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItemLayout) {
        // Tab index 0 shows a back button; every other tab clears the items added on the left of
        // the bar.
        if (tabItemLayout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            // 重置返回按钮状态
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
