/*
 * Shows the sensor module's history records through the shared filterable history screen, swapping
 * in this module's panel background after the base view is set up.
 */
package com.galmevo.multisensor6.ui;

import com.galmevo.history.ui.CommFilterableHisRecdFragment;
import com.galmevo.multisensor6.R;

/**
 * 传感模块历史记录界面
 */
public class McbMul6HisRecdFragment extends CommFilterableHisRecdFragment {

    @Override
    protected void initView() {
        super.initView();
        // Runs after super.initView() so this module's background replaces any background the base
        // view set up.
        setBackgroundImage(R.drawable.mul6_shape_panel_bg);
    }
}
