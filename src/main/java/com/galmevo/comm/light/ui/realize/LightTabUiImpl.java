/*
 * Colors a tab fragment on page change: the two tabs whose localized titles match get a
 * translucent strip over a transparent bar, and all others get a darker strip over opaque black.
 */
package com.galmevo.comm.light.ui.realize;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.R;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;

public class LightTabUiImpl implements LightTabUiInterface {
    @Override
    public void onTabPageChange(@NonNull String clzName, @NonNull BaseTabFragment fragment) {
        if (clzName.equals(ThemeManager.getString(R.string.cmlt_tab_color_panel)) || clzName.equals(ThemeManager.getString(R.string.cmlt_tab_picture))) {
            // Alpha 0x66 is 102/255, about 40% opacity; 0xcc below is 204/255, about 80%.
            fragment.setTabBackgroundColor(0x66000000);
            fragment.getBarHelper().setBarBackground(0);
        } else {
            fragment.setTabBackgroundColor(0xcc000000);
            fragment.getBarHelper().setBarBackground(0xff000000);
        }
        fragment.setTabLineColor(0);
    }
}
