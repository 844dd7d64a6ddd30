/*
 * Hosts a detector's panel, history and settings pages as tabs, looks up the device by its handle
 * and titles the screen with the device name. An intent extra can open the history tab directly,
 * and the back button shows only on the home tab.
 */
package com.galmevo.rf.jiade.jd4in1;

import android.content.res.ColorStateList;
import android.os.Bundle;

import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseSimpleTabActivity;
import com.galmevo.airplug.R;

public class Jd4in1TabActivity extends BaseSimpleTabActivity {
    private Slave mSlave;
    private boolean isShowHistory;


    @Override
    protected void getExtraData() {
        super.getExtraData();
        if (extra == null) {
            return;
        }
        // With no extras the flag stays false and the home tab remains current.
        isShowHistory = extra.getBoolean("is_show_history", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isShowHistory) {
            // Index 1 is the history page in the arrays below.
            setCurrentTab(1);
        }
    }

    @Override
    protected Class[] getChildPages() {
        // Pages, labels and icons are matched by position, so the three arrays must keep the same
        // order and length.
        return new Class[] {
                Jd4in1PanelActivity.class,
                Jd4in1HistoryActivity.class,
                Jd4in1SettingActivity.class
        };
    }

    @Override
    protected int[] getChildPageDesc() {
        return new int[] {
                R.string.tab_home_page,
                R.string.rf_jiade_3in1_tab_history,
                R.string.tab_settings
        };
    }

    @Override
    protected int[] getChildPageIcons() {
        return new int[] {
                R.drawable.tab_home,
                R.drawable.tab_history,
                R.drawable.jiade_ic_setting
        };
    }

    @Override
    protected ColorStateList getColorStateList() {
        return getResources().getColorStateList(R.color.color_state_main_color_or_grey);
    }

    @Override
    protected boolean initOrRefreshData() {
        mSlave = MyUtils.getSlaveBySlaveHandle(handle, false);
        // False when no device matches the handle, leaving mSlave null for refreshTitle.
        return mSlave != null;
    }

    @Override
    protected void refreshTitle() {
        setTitle(WuDev.getWuDevName(mSlave));
    }

    @Override
    protected void tabChanged(String tagId, int index) {
        super.tabChanged(tagId, index);
        // Tags are compared with the home-page label text, so only that tab shows the back button.
        boolean isVisible = getString(R.string.tab_home_page).equals(tagId);
        setBackButtonVisibility(isVisible);
    }

}
