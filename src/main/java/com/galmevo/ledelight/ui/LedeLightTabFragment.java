/*
 * Hosts the light's five tabs (color panel, pictures, scenes, timers and device settings) and
 * restyles the control bar as tabs change. initDatas resolves the handle to a LedeLightDev, sets
 * the title and decides whether the first tab uses MagicLightPanelFragment or
 * LedeLightPanelFragment. getTabItemData reads that flag, so the choice depends on initDatas
 * having run first. On each tab selection, the back button, the right-side add button and the bar,
 * title and tab colors are set from the tab's index and label. Quitting clears the shortcut device
 * and restores the main page.
 */
package com.galmevo.ledelight.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.dev.MagicLightDev;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯光控制TAB界面
 */

public class LedeLightTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * Initial capacity of the tab list; it matches the five entries added in getTabItemData.
     */
    private static final int TAB_NUM = 5;

    /**
     * True when the light reports Wc support or the device is a MagicLightDev.
     */
    private boolean mIsSupportWc = false;

    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> itemDatas = new ArrayList<>(TAB_NUM);
        // The order of these adds fixes each tab's index; onTabItemSelected adds the back button
        // only at index 0, the color panel.
        itemDatas.add(new TabItemData(
                mIsSupportWc ? MagicLightPanelFragment.class : LedeLightPanelFragment.class,
                R.drawable.wlgt_tab_color_picker,
                R.string.wlgt_tab_color_panel));
        itemDatas.add(new TabItemData(
                LedeLightPictureFragment.class,
                R.drawable.wlgt_tab_picture,
                R.string.wlgt_tab_picture));
        itemDatas.add(new TabItemData(
                LedeLightSceneFragment.class,
                R.drawable.wlgt_tab_scene,
                R.string.wlgt_tab_scene));
        itemDatas.add(new TabItemData(
                CommTimerListFragment.class,
                R.drawable.bsvw_comm_tab_timer,
                R.string.bsvw_tab_timer));
        itemDatas.add(new TabItemData(
                CmpgDeviceSettingFragment.class,
                R.drawable.bsvw_comm_tab_setting,
                R.string.bsvw_tab_device_setting));
        return itemDatas;
    }

    @Override
    protected ColorStateList getTabStateColorList() {
        return ThemeManager.getColorStateList(R.color.bsvw_color_state_white_or_alpha);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof LedeLightDev)) {
            return false;
        }

        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));

        LedeLightDev ledDev = (LedeLightDev) baseDev;
        ClibLedeLight light = ledDev.getLedeLight();
        // A null light gives false here, but a MagicLightDev still sets the flag on the next line.
        mIsSupportWc = light != null && light.isSupportWc();
        mIsSupportWc = mIsSupportWc || baseDev instanceof MagicLightDev;

        return true;
    }

    @Override
    protected void initField() {
        super.initField();
        // Adds the style byte 2 under "bf.k.style" to mChildExtraData.
        mChildExtraData.putByte("bf.k.style", (byte) 2);
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabLayout) {
        if (tabLayout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }

        // Right buttons are cleared on every selection, so the add button of the timer or picture
        // tab does not stay on other tabs.
        mCtrlBarHelper.clearRightAdded();
        // Tabs are matched by label text against theme strings, so these strings must equal the
        // ones used as tab labels in getTabItemData.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabLayout.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(LedeLightTabFragment.this);
                }
            });
        } else if (ThemeManager.getString(R.string.wlgt_tab_picture).equals(tabLayout.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LedeLightPictureFragment.showChosePhotoDialog(LedeLightTabFragment.this);
                }
            });
        }

        // Passes the label on to the overload below, which applies the colors.
        onTabItemSelected(tabLayout.getText());
    }

    private void onTabItemSelected(@NonNull String tabItemText) {
        ControlBarHelper helper = getBarHelper();
        // Every tab gets the same translucent status bar color; only the bar, title and tab colors
        // below vary.
        helper.setStatusBarColor(0x1A000000);

        // Color panel: transparent bar with a dark translucent title and back button. Pictures:
        // transparent bar with a white title. Every other tab (scenes, timers, settings): opaque
        // black bar with a white title.
        if (tabItemText.equals(ThemeManager.getString(R.string.wlgt_tab_color_panel))) {
            setTabBackgroundColor(0x66000000);
            helper.setBarBackground(Color.TRANSPARENT);
            setTitleTextColor(helper, 0x99000000);
            helper.setLeftButtonTintColor(0, 0x99000000);
        } else if (tabItemText.equals(ThemeManager.getString(R.string.wlgt_tab_picture))) {
            setTabBackgroundColor(0xCC000000);
            helper.setBarBackground(Color.TRANSPARENT);
            setTitleTextColor(helper, Color.WHITE);
        } else {
            helper.setBarBackground(0xFF000000);
            setTabBackgroundColor(0xCC000000);
            setTitleTextColor(helper, Color.WHITE);
        }

        // The tab indicator line is made transparent on every tab.
        setTabLineColor(Color.TRANSPARENT);
    }

    /**
     * Gives the title text and the bar images the same color so they match on every tab.
     */
    private void setTitleTextColor(ControlBarHelper helper, @ColorInt int color) {
        helper.setTitleColor(color);
        helper.setBarImageTintColor(color);
    }

    @Override
    public void quit() {
        // Clears the shortcut device first, then restores the main page using this fragment's
        // context.
        QuitFragmentHelper.cleanShortcutDev();
        QuitFragmentHelper.restoreMainPage(getContext());
    }
}
