/*
 * Row for a light strip's color-temperature setting. It shows a warm or cold label chosen from
 * warn, with the brightness as the right text. Clicking opens the color page with both values
 * packed into one int.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeColorFragment;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 灯带的变色功能
 */

public class CmtyUiTypeWarmData extends CmtyUiTypeTextData {

    /** 变色的间隔值，这值以内就是暖色 */
    private static final int INTERVAL_WARN_COLD_COLOR = 50;

    /**
     * Passed to the color page as its request code.
     */
    public int requestCode;
    /** 变色值 */
    public int warn;
    /** 亮度值 */
    public int light;

    CmtyUiTypeWarmData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean checkDataValid() {
        // 目前就检测一下界面是有效的
        return mFragment != null;
    }

    @Override
    public void onClickItem(View v) {
        // Brightness goes in the top byte and warn in the low 24 bits: light 80 (0x50) and warn 30
        // give 0x5000001E.
        int value = ((light & 0xff) << 24) | (warn & 0x00ffffff);
        CmtyLnkgUiTypeColorFragment.showThisPage(
                mFragment, title, configName, value, 1, requestCode);
    }

    /** 更新描述文字 */
    @Override
    protected void updateViewData() {
        // A warn value up to 50 shows the warm label and anything above shows cold, so 50 is warm
        // and 51 is cold.
        super.updateViewData();
        // 变色值在某个区间就是暖色
        // =<50<
        this.desc = ThemeManager.getString(warn > INTERVAL_WARN_COLD_COLOR ? R.string.lnkg_cold_color : R.string.lnkg_warn_color);
        // The brightness is formatted into the light-description string.
        this.rightDesc = SysUtils.Text.format(ThemeManager.getString(R.string.lnkg_light_desc), light);
    }
}
