/*
 * Builds the lock device's main panel as a tabbed page. showThisPage opens it in a SimpleActivity
 * with the device handle, and initDatas resolves that handle to an McbHmLockSlave and puts its
 * display name in the title bar. getTabItemData supplies four tabs: history, temporary password,
 * user management and device info. Selecting a tab swaps the control bar's back and add buttons.
 * The add button calls back into onClick, which resolves the device again and opens user creation
 * only while the lock's user count is below its maximum.
 */
package com.galmevo.hmlock.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁设备主面板
 */
public class HmLockTabFragment extends BaseTabFragment implements View.OnClickListener {
    /**
     * Initial capacity for the tab list, matching the four tabs that getTabItemData adds.
     */
    private static final int MAX_TAB_SIZE = 4;      // 最大页签数

    /**
     * Set only by initDatas. onClick calls initDatas again before reading it.
     */
    private McbHmLockSlave mMcbHmLockSlave;         // 门锁设备实体

    public static void showThisPage(BaseFragment baseFragment, int handle) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);

        SimpleActivity.startFragment(baseFragment.getContext(), HmLockTabFragment.class, args);
    }

    @Override
    protected boolean initDatas() {
        BaseDev tmpDev = UiShareData.sApiFactory.getDev(mHandle);
        // An unknown handle or a different device type returns false and leaves any earlier
        // mMcbHmLockSlave value in place.
        if (!(tmpDev instanceof McbHmLockSlave)) {
            return false;
        }
        mMcbHmLockSlave = (McbHmLockSlave) tmpDev;

        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mMcbHmLockSlave));

        return true;
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabs = new ArrayList<>(MAX_TAB_SIZE);
        // 历史记录
        TabItemData tabItem = HistoryRecordModule.buildTabItem();
        tabs.add(tabItem);
        // 临时密码界面
        tabs.add(new TabItemData(HmLockTempPwdFragment.class, R.drawable.bsvw_comm_tab_temp_pwd, R.string.hmck_temp_pwd));
        // 用户管理
        tabs.add(new TabItemData(HmLockUserListFragment.class, R.drawable.bsvw_comm_tab_user_manage, R.string.hmck_user_manage));
        // 设备信息
        tabs.add(new TabItemData(CmpgDeviceInfoFragment.class, R.drawable.bsvw_ic_more_menu_dev_info, R.string.bsvw_dev_setting_dev_info));
        return tabs;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout curTab) {
        // Only the first tab, history, shows a back button. Every other tab clears the left side
        // of the bar.
        if (curTab.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
        // The user-management tab is found by matching its label text against the themed string,
        // not by its index. The add button it gets reports clicks to this fragment's onClick.
        if (ThemeManager.getString(R.string.hmck_user_manage).equals(curTab.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, this);
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    public void onClick(View view) {
        // The device is resolved again on every click. If the handle no longer maps to a lock, an
        // offline toast is shown instead.
        if (!initDatas()) {
            AlertToast.showAlert(ThemeManager.getString(R.string.commom_dev_offline));
            return;
        }

        int allowUserNum = mMcbHmLockSlave.getMaxUserNum();
        int currentUserNum = mMcbHmLockSlave.getUserNum();
        // With a maximum of 10 users, a count of 9 opens the creation page. A count of 10 shows
        // the tip with 10 filled in.
        if (currentUserNum < allowUserNum) {
            // 未超出最大允许用户数量，则进入用户创建页面
            HmLockCreateUserFragment.showThisPage(this, mHandle);
        } else {
            // 已超出最大允许用户数量
            AlertToast.showAlert(getContext(),
                    SysUtils.Text.format(ThemeManager.getString(R.string.hmck_max_user_tips), allowUserNum));
        }
    }
}
