/*
 * Hosts an air conditioner device's pages as three tabs, in order: control panel, timer list and
 * device settings. Selecting a tab rebuilds the control bar: the control panel at index 0 gets a
 * back button and a pop menu that opens the 24-hour curve, and the timer tab gets an add button
 * that opens the add-timer dialog. Tabs are recognized by comparing their label text with the
 * theme strings. Leaving the screen restores the main page and releases the current shortcut
 * device.
 */
package com.galmevo.lkaircon.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.CmacCurve24Fragment;
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 空调设备TabFragment
 *
 */
public class LkAirconTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * Used only as the initial capacity of the tab list.
     */
    private static final int MAX_TAB_SIZE = 3;

    private PopMenuHelper mPopMenuHelper;

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The order of adds fixes the tab indexes; onTabItemSelected treats index 0 as the control
        // panel.
        List<TabItemData> tabItemDataList  = new ArrayList<>(MAX_TAB_SIZE);

        // 控制面板
        tabItemDataList.add(new TabItemData(LkAirconControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_dev_setting_control_panel));
        // 定时设置
        tabItemDataList.add(TimerModule.buildTabItem());
        // 设置
        tabItemDataList.add(DefaultDevSettingImpl.buildDevSetTabItem());

        return tabItemDataList;
    }

    @Override
    protected boolean initDatas() {
        // 获取设备
        BaseDev bsDev = UiShareData.sApiFactory.getDev(mHandle);
        // Only checks that the handle belongs to this device type; the control fragment loads the
        // status itself.
        if (bsDev != null && bsDev instanceof LkAirconDev) {
            if (mShowTitle) {
                mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(bsDev));
            }
            return true;
        }
        return false;
    }
    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        if (tabItem.getIndex() == 0) {
            // 是控制面板, 需要添加返回按钮
            mCtrlBarHelper.addBackButton();
        } else {
            // 清除左边按钮
            mCtrlBarHelper.clearLeftAdded();
        }
        // Right-side buttons are cleared on every selection so buttons from the previous tab are
        // not left behind.
        mCtrlBarHelper.clearRightAdded();
        
        // Tabs are matched by comparing their label with the theme string.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabItem.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommTimerListFragment
                                    .openAddTimerDialog(LkAirconTabFragment.this);
                        }
                    });
        } else if (ThemeManager.getString(R.string.bsvw_dev_setting_control_panel)
                .equals(tabItem.getText())) {
            add24TempCurve();
        }
    }
    
    private void add24TempCurve() {
        // The menu is built once and reused; the pop menu button is added again each time the
        // control panel tab is selected.
        if (mPopMenuHelper == null) {
            mPopMenuHelper = PopMenuHelper.buildInstance(this)
                    .addMenuItem(R.drawable.cmac_menu_24_hour_curve,
                            getStringSafely(R.string.cmac_curve_title),
                            new PopMenuHelper.ItemClickListener() {
                                @Override
                                public void click(String itemName) {
                                    CmacCurve24Fragment.showThisPage(LkAirconTabFragment.this,
                                            mHandle);
                                }
                            });
        }
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopMenuHelper.show(v);
            }
        });
    }
    
    @Override
    public void quit() {
        // 返回外面时, 将界面恢复到主页
        QuitFragmentHelper.restoreMainPage(getContext());
        // 释放当前快捷设备
        QuitFragmentHelper.cleanShortcutDev();
    }
}
