/*
 * Models a plain on/off switch: it shows a switch icon, opens the smart-switch page bound to its
 * handle, and maps its power flag to an on or off string.
 */
package com.galmevo.yslt.dev;

import android.content.Context;
import android.support.annotation.StringRes;

import com.galmevo.comm.light.ui.SmartSwitchFragment;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.yslt.R;
import com.galmevo.yslt.helper.YsLightCtrlHelper;

/**
 * 开关设备
 */
public class YsSwitchDev extends YsLightDev {

    public YsSwitchDev(DevInfoInterface devinfo) {
        super(devinfo);
    }

    @Override
    public int getIconRid() {
        return R.drawable.yslt_ic_light_sw;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean needAction) {
        if (needAction) {
            SmartSwitchFragment.showThisPage(context, getHandle(), new YsLightCtrlHelper(getHandle()));
        }
        return needAction;
    }

    /**
     * Returns a string resource ID, not text, so the caller must resolve it, e.g. through a
     * Context.
     */
    @StringRes
    @Override
    public int parsePowerState() {
        return getPower() ? R.string.cmlt_sw_power_on : R.string.cmlt_sw_power_off;
    }
}
