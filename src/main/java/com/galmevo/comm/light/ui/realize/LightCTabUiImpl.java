/*
 * Restyles a single-light control page whenever its tab changes. The tab title is matched against
 * localized string resources, so titles must equal the text those resources give under the current
 * theme. The status bar and tab line get the same colour on every tab, while the bar, tab
 * background and title colours depend on the tab.
 */
package com.galmevo.comm.light.ui.realize;

import android.graphics.Color;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;

/**
 * @Description 选择Tab 修改颜色
 */

public class LightCTabUiImpl implements LightTabUiInterface {

    /**
     * The bar's icons are tinted with the same colour as the title so they stay readable together.
     */
    private void setTitleTextColor(BaseTabFragment fragment, int color) {
        fragment.getBarHelper().setTitleColor(color);
        fragment.getBarHelper().setBarImageTintColor(color);
    }

    @Override
    public void onTabPageChange(@NonNull String title, @NonNull BaseTabFragment fragment) {
        fragment.getBarHelper().setStatusBarColor(0x1A000000);
        if(title.equals(ThemeManager.getString(R.string.cmlt_tab_color_panel))){
            fragment.setTabBackgroundColor(0x66000000);
            fragment.getBarHelper().setBarBackground(Color.TRANSPARENT);// 透明
            // Translucent black title here, while the picture tab and all others use white.
            setTitleTextColor(fragment, 0x99000000);
        }else if(title.equals(ThemeManager.getString(R.string.cmlt_tab_picture))){
            fragment.setTabBackgroundColor(0x66000000);
            fragment.getBarHelper().setBarBackground(Color.TRANSPARENT);// 透明
            setTitleTextColor(fragment, 0xFFFFFFFF);
        }else{
            // Any tab that matches neither title, including an empty one, gets an opaque black bar
            // and a darker tab background.
            fragment.getBarHelper().setBarBackground(0xFF000000);
            fragment.setTabBackgroundColor(0xCC000000);
            setTitleTextColor(fragment, 0xFFFFFFFF);
        }

        fragment.setTabLineColor(Color.TRANSPARENT);
    }
}
