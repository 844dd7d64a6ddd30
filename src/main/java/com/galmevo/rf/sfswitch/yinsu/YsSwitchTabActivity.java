/*
 * Hosts a two-tab screen, with a control panel and a settings page, for an RF switch device found
 * by its slave handle. initOrRefreshData reads the device's RFSwitchStat and accepts it only for
 * certain group and mode values. The fan-lamp flag from that stat chooses which panel page is
 * shown and whether a rename button is offered. tabChanged restyles the tab bar and title buttons
 * each time the user switches tabs.
 */
package com.galmevo.rf.sfswitch.yinsu;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SFSwitchSmarSettingActivity;
import com.galmevo.rf.sfswitch.MlRenameActivity;
import com.galmevo.rf.sfswitch.MlSwitchCtrlPanelActivity;
import com.galmevo.rf.sfswitch.yinsu.fanlamp.YsFanLampPanelActivity;

public class YsSwitchTabActivity extends BaseSimpleTabActivity {
    private Slave mSlave;
    /**
     * This colour is loaded before super.onCreate, so it is already set if tabChanged is reached
     * during that call.
     */
    private int mPanelTabBgColor;
    private RFSwitchStat mRFSwitchStat;

    private void addTitleEditBtn() {
        addTitleButton(R.drawable.air_edit, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(YsSwitchTabActivity.this, MlRenameActivity.class);
                intent.putExtra("handle", handle);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns false while no stat has been loaded, so a device that is not yet known is treated as
     * a plain switch.
     */
    private boolean isFanLampDevice() {
        boolean isFanLamp = false;
        if (mRFSwitchStat != null) {
            isFanLamp = mRFSwitchStat.isFanLampDevice();
        }
        return isFanLamp;
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[] { R.string.gatelock_control, R.string.tab_settings };
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[] { R.drawable.rf_ds_tab_panel_foc, R.drawable.rf_ds_tab_set_foc };
    }

    @Override
    protected Class[] getChildPages() {
        // Pages line up by position with the names and icons above; only the panel page depends on
        // the fan-lamp flag.
        return isFanLampDevice() ?
                new Class[] { YsFanLampPanelActivity.class, SFSwitchSmarSettingActivity.class } :
                new Class[] { MlSwitchCtrlPanelActivity.class, SFSwitchSmarSettingActivity.class };
    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        // Adds this flag to the inherited extra bundle after the base class has filled it.
        extra.putBoolean("com.timer.list.comm", true);
    }

    @Override
    protected boolean initOrRefreshData() {
        // The stat is replaced only when the slave carries an RFSwitchStat; otherwise the value
        // loaded earlier is kept.
        mSlave = MyUtils.getSlaveBySlaveHandle(handle, false);
        if (mSlave != null && mSlave.rfdev != null) {
            if (mSlave.rfdev.dev_priv_data != null
                    && mSlave.rfdev.dev_priv_data instanceof RFSwitchStat) {
                mRFSwitchStat = (RFSwitchStat) mSlave.rfdev.dev_priv_data;
            }
        }
        // Example: group_num 2 with sub_mode 3 returns true, while group_num 0, or sub_mode 0,
        // returns false.
        return (mRFSwitchStat != null && mRFSwitchStat.group_num > 0 && (mRFSwitchStat.sub_mode == 1
                || mRFSwitchStat.sub_mode == 2 || mRFSwitchStat.sub_mode == 3));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read here so tabChanged does not need to look the colour up on every switch.
        mPanelTabBgColor = getResources().getColor(R.color.rf_tab_bg);
        super.onCreate(savedInstanceState);
        setTabTopLineVisibility(0);
    }

    @Override
    protected void refreshTitle() {
        setTitle(WuDev.getWuDevName(mSlave));
    }

    @Override
    protected void tabChanged(String tabTag, int curTabIndex) {
        super.tabChanged(tabTag, curTabIndex);
        // Clearing the title buttons first stops the edit button from being added a second time
        // when the control tab is chosen again.
        cleranTitleButton();
        if (tabTag.equals(getString(R.string.gatelock_control))) {
            setTabItemBackgroundColor(mPanelTabBgColor);
            setTabItemIconFilter(getString(R.string.gatelock_control), Color.WHITE);
            // ARGB colours: 0x99ffffff is white at about 60% opacity and 0x66ffffff about 40%,
            // which dims the tabs that are not selected on the coloured background.
            setTabItemIconFilter(getString(R.string.common_timer), 0x99ffffff, PorterDuff.Mode.SRC_IN);
            setTabItemIconFilter(getString(R.string.tab_settings), 0x99ffffff, PorterDuff.Mode.SRC_IN);
            setTabItemTextColor(getString(R.string.gatelock_control), Color.WHITE);
            setTabItemTextColor(getString(R.string.common_timer), 0x66ffffff);
            setTabItemTextColor(getString(R.string.tab_settings), 0x66ffffff);
            setTabTopLineColor(Color.WHITE);
            setBackButtonVisibility(true);
            // Fan-lamp devices get no rename button on the control tab.
            if (!isFanLampDevice()) {
                addTitleEditBtn();
            }
        } else if (tabTag.equals(getString(R.string.tab_settings))) {
            // The settings tab switches to a white bar with the theme colours, a faint black top
            // line (0x1a, about 10% opacity) and no back button.
            setTabItemBackgroundColor(Color.WHITE);
            setTabItemIconFilter(getString(R.string.gatelock_control), main_gray_color);
            setTabItemIconFilter(getString(R.string.common_timer), main_gray_color);
            setTabItemIconFilter(getString(R.string.tab_settings), main_color);
            setTabItemTextColor(getString(R.string.gatelock_control), main_gray_color);
            setTabItemTextColor(getString(R.string.common_timer), main_gray_color);
            setTabItemTextColor(getString(R.string.tab_settings), main_color);
            setTabTopLineColor(0x1a000000);
            setBackButtonVisibility(false);
        }
    }

}
