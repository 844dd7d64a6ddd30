/*
 * Hosts a switch panel's tabs and keeps the control-bar buttons in step with the selected tab.
 * initDatas resolves the device from mHandle and sets the title. getTabItemData builds the tabs in
 * a fixed order: the control panel always first, the timer tab only for timer-capable devices that
 * are not isYsSlave, and settings last. onTabItemSelected relies on that order: index 0 gets back
 * and rename buttons, the timer tab gets an add button, and any other tab gets no buttons. quit
 * returns to the main page.
 */
package com.galmevo.switchpanel.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class SwitchPanelTabFragment extends BaseTabFragment implements QuitInterface {

    private SwitchPanelSlave mPanelSlave;

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A device of any other type fails initialization the same way as a missing one.
        if (dev == null || !(dev instanceof SwitchPanelSlave)) {
            return false;
        }

        mPanelSlave = (SwitchPanelSlave) dev;
        // 标题
        String devName = UiUtils.Dev.getDevShowName(dev);
        // Falls back to a fixed name when the device has no display name.
        devName = SysUtils.Text.isEmpty(devName) ? ThemeManager.getString(R.string.swpn_dev_name) : devName;
        mCtrlBarHelper.setTitle(devName);
        return true;
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> datas = new ArrayList<>();
        // 操作面板
        datas.add(new TabItemData(SwitchPanelControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        // mPanelSlave is null if initDatas failed, and in that case only the control and settings
        // tabs are built.
        if (mPanelSlave != null && mPanelSlave.isSupportTimer() && !mPanelSlave.isYsSlave()) {
            // 添加定时tab
            datas.add(TimerModule.buildTabItem());
        }
        // 设置
        datas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return datas;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout currentTab) {
        // Index 0 is always the control tab because getTabItemData adds it first.
        if (currentTab.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
            addRenameButton();
        } else if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(currentTab.getText())) {
            mCtrlBarHelper.clearLeftAdded();
            addTimerButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.clearRightAdded();
        }
    }

    /**
     * Single-line panels that are not isYsSlave get no rename button; a single-line isYsSlave
     * panel still gets one if isSupportRename is true.
     */
    private boolean isSupportRename() {
        return mPanelSlave != null
                && mPanelSlave.isSupportRename()
                && !(mPanelSlave.isSingleLine() && !mPanelSlave.isYsSlave());
    }

    /**
     * 添加重命名按钮
     */
    private void addRenameButton() {
        // Clearing first stops a second edit button from being added when the control tab is
        // selected again.
        mCtrlBarHelper.clearRightAdded();
        if (isSupportRename()) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SwitchPanelRenameFragment.showThisPage(getContext(), mHandle);
                }
            });
        }
    }

    /***
     * 添加定时按钮
     */
    private void addTimerButton() {
        mCtrlBarHelper.clearRightAdded();
        // The add button opens the timer dialog with this fragment as its host.
        mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommTimerListFragment.openAddTimerDialog(SwitchPanelTabFragment.this);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the rename button at creation as well as when tab 0 is selected; addRenameButton
        // clears the right side first, so both calls leave a single button.
        addRenameButton();
    }

    @Override
    public void quit() {
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
