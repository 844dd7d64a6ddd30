/*
 * Builds the tabbed page for a door-lock device with four tabs: control, user management, history
 * and settings. showThisPage packs the device handle and an optional history-tab class name into a
 * Bundle and opens this fragment single-top. When the page starts, initDatas checks the handle and
 * sets the title, and initField and initView set up a see-through, immersive tab bar.
 * onTabItemSelected shows the back button only while the first tab is selected.
 */
package com.galmevo.htllock.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.htllock.R;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <P/>智能门锁标签页面.
 */
public class HtlLockTabFragment extends BaseTabFragment {

    /**
     * Used only as the initial capacity of the tab list, matching the four tabs added in
     * getTabItemData.
     */
    private static final int TAB_MAX_SIZE = 4;

    /**
     * 显示此页面
     *
     * @param hasHistory 是否直接打开历史标签页
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean hasHistory) {
        // The handle under "bf.k.handle" is the one initDatas later resolves to the device.
        Bundle bd = new Bundle();
        bd.putInt("bf.k.handle", handle);
        bd.putBoolean("bf.k.st", true);
        // Passing the history tab's class name under "key.tab.idx.name" asks the tab page to open
        // on that tab instead of the first.
        if (hasHistory) {
            bd.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context,
                HtlLockTabFragment.class, bd);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The order of the adds is the tab index order, so index 0 is the control tab that
        // onTabItemSelected checks.
        List<TabItemData> lstTab = new ArrayList<>(TAB_MAX_SIZE);
        lstTab.add(new TabItemData(HtlLockControlFragment.class,
                R.drawable.bsvw_comm_tab_temp_pwd, R.string.bsvw_tab_smart_control));
        lstTab.add(new TabItemData(HtlLockUserManageFragment.class,
                R.drawable.bsvw_comm_tab_user_manage, R.string.bsvw_tab_user_manage));
        lstTab.add(HistoryRecordModule.buildTabItem(HtlLockHistoryFragment.class));
        lstTab.add(new TabItemData(HtlLockSettingFragment.class,
                R.drawable.bsvw_comm_tab_setting, R.string.hlck_notify_setting));
        return lstTab;
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false for a missing handle or a device of any other type, so the page is not set
        // up for it.
        if (null == baseDev || !(baseDev instanceof HtlLockSlave)) {
            return false;
        }
        // 设置标题
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        return true;
    }

    @Override
    protected void initField() {
        super.initField();
        // Set after super.initField so this flag is added to the extras passed to child tab
        // fragments.
        mChildExtraData.putBoolean("bf.k.nest.trans", true);
        setImmerseTab(true);
    }

    @Override
    protected void initView() {
        super.initView();

        setBackgroundImage(R.drawable.hlck_page_bg);
        // Zero is fully transparent in ARGB, so the tab line and tab background show the page
        // background image.
        setTabLineColor(0);
        setTabBackgroundColor(0);
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // The back button is added only on the control tab and cleared on every other tab.
        if (tabItem.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }
}
