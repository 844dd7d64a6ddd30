/*
 * Hosts the tab pages for a heat-valve slave device: a control tab plus the shared device-settings
 * tab. It sets the title to the device's display name when the handle resolves to such a device.
 * On each tab change it rebuilds the control bar, giving only the control tab the back and mode
 * buttons. Quitting restores the main page and clears the shortcut device.
 */
package com.galmevo.heatvalve.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class McbHeatValveTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * Initial capacity of the tab list, matching the two tabs added below.
     */
    private static final int MAX_TAB_SIZE = 2;

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> list = new ArrayList<>(MAX_TAB_SIZE);
        list.add(new TabItemData(McbHeatValveControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_dev_setting_device_control));
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof McbHeatValveSlave)) {
            return false;
        }
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }
        return true;
    }

    @Override
    protected void initField() {
        super.initField();

    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItemLayout) {
        // 先清除原来的按钮
        mCtrlBarHelper.clearRightAdded();
        mCtrlBarHelper.clearLeftAdded();
        // Index 0 is the control tab because it is added first in getTabItemData; both sides were
        // just cleared, so any other tab gets an empty bar.
        if (tabItemLayout.getIndex() == 0) {
            // 只有控制页才显示返回按钮
            mCtrlBarHelper.addBackButton();
            mCtrlBarHelper.addRightButton(R.drawable.htvl_icon_mode, mModeClickListener);
        }
    }

    private View.OnClickListener mModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 点击切换模式按钮
            McbHeatValveControlFragment.clickChangeMode(getContext());
        }
    };

    @Override
    public void quit() {
        // Restores the main page, then clears the shortcut device.
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
