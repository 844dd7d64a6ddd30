/*
 * Groups several devices into one branch entry that presents itself as a single WnF1PdxDev. Power
 * commands fan out to every member that implements WnF1PdxDev. Current, power, voltage and on
 * state are read from getPrimeDev alone and fall back to zero or false when it is not such a
 * device. Icon and name are fixed group resources, and the non-tab control route opens
 * WnF1PdxControlFragment.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.ui.WnF1PdxControlFragment;

public class WunengF1PdxBranchDev extends BranchDev<BaseDev> implements
        WnF1PdxDev {

    @Override
    public int ctrlPower(boolean power) {
        // Stays -1 unless at least one member returns 0, so an empty list or all failures give -1;
        // members returning 0 and -3 yield 0. Every eligible member is still tried after a
        // success.
        int result = -1;
        for (BaseDev subDev : mDevList) {
            if (subDev instanceof WnF1PdxDev && ((WnF1PdxDev) subDev).ctrlPower(power) == 0) {
                result = 0;
            }
        }
        return result;
    }

    @Override
    public float getCurrent() {
        float cur = 0;
        BaseDev dev = getPrimeDev();
        if (dev instanceof  WnF1PdxDev) {
            cur = ((WnF1PdxDev) dev).getCurrent();
        }
        return cur;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wung_dev_icon_group_f1_pdx;
    }

    @Override
    public int getNameRid() {
        return R.string.wung_group_name_pdx;
    }

    @Override
    public int getPower() {
        int power = 0;
        BaseDev dev = getPrimeDev();
        if (dev instanceof WnF1PdxDev) {
            power = ((WnF1PdxDev) dev).getPower();
        }
        return power;
    }

    @Override
    public int getVoltage() {
        int v = 0;
        BaseDev dev = getPrimeDev();
        if (dev instanceof WnF1PdxDev) {
            v = ((WnF1PdxDev) dev).getVoltage();
        }
        return v;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean routeToTab) {
        if (routeToTab) {
            // The tab route is left to BranchDev; otherwise the branch page opens with the
            // dedicated control fragment.
            return super.gotoControlPage(fragment, true);
        }
        return showBranchPage(fragment, WnF1PdxControlFragment.class);
    }

    @Override
    public boolean isPowerOn() {
        boolean on = false;
        BaseDev dev = getPrimeDev();
        if (dev instanceof WnF1PdxDev) {
            on = ((WnF1PdxDev) dev).isPowerOn();
        }
        return on;
    }
}
