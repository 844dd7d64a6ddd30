/*
 * Device settings page for the six-sensor device that reuses the base settings fragment and only
 * restyles it with an immersive title, panel background and padding.
 */
package com.galmevo.multisensor6.ui;

import com.galmevo.base.cmpg.CmpgDeviceSettingFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.multisensor6.R;

/**
 *
 * 描述 : 六合一传感器设置页面
 */

public class McbMul6DevSettingFragment extends CmpgDeviceSettingFragment {

    @Override
    protected void initField() {
        super.initField();

        setImmerseTitle(true);
    }

    @Override
    protected void initView() {
        super.initView();

        setBackgroundImage(R.drawable.mul6_shape_panel_bg);
        // 设置白色背景
        mRecyclerView.setBackgroundColor(-1);
        // Top padding clears the title bar; the bottom keeps tab height when the title is hidden.
        mRootView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));
        mCtrlBarHelper.setBarBackground(0);
    }
}
