/*
 * Groups several power-box devices into one device. ctrlPower sends the on/off command to every
 * child in mDevList that implements WnF1PdxDev. Current, power, voltage and on/off state are read
 * only from the prime child given by getPrimeDev(). gotoControlPage picks the superclass main page
 * or a branch page built on WnF1PdxControlFragment.
 */
package com.galmevo.mcbwnf1pdx.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.decouple.wnf1.WnF1PdxDev;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.mcbwnf1pdx.ui.WnF1PdxControlFragment;

public class McbWnF1PdxBranchDev extends BranchDev<BaseDev> implements WnF1PdxDev{

    /**
     * @param enable true = 开启, false = 关闭
     * @return 任一子设备操作成功则返回0, 否则返回-1
     */
    @Override
    public int ctrlPower(boolean enable) {
        boolean success = false;
        // The loop never stops early, so every matching child receives the command even after one
        // succeeds. For example, children returning -1 then 0 give 0. Children that do not
        // implement the interface are skipped and do not count as failures, so an empty list gives
        // -1.
        for (BaseDev dev : mDevList) {
            if (dev instanceof WnF1PdxDev && ((WnF1PdxDev) dev).ctrlPower(enable) == 0) {
                success = true;
            }
        }
        return success ? 0 : -1;
    }

    @Override
    public float getCurrent() {
        BaseDev dev = getPrimeDev();
        // instanceof is also false for a null prime device, so these getters fall back to 0, and
        // isPowerOn falls back to false.
        if (dev instanceof WnF1PdxDev) {
            return ((WnF1PdxDev) dev).getCurrent();
        }
        return 0;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wnf1_dev_icon_group;
    }

    @Override
    public int getNameRid() {
        return R.string.wnf1_group_name_pdx;
    }

    @Override
    public int getPower() {
        BaseDev dev = getPrimeDev();
        if (dev instanceof WnF1PdxDev) {
            return ((WnF1PdxDev) dev).getPower();
        }
        return 0;
    }

    @Override
    public int getVoltage() {
        BaseDev dev = getPrimeDev();
        if (dev instanceof WnF1PdxDev) {
            return ((WnF1PdxDev) dev).getVoltage();
        }
        return 0;
    }

    @Override
    public boolean gotoControlPage(BaseFragment srcPage, boolean mainPage) {
        if (mainPage) {
            return super.gotoControlPage(srcPage, mainPage);
        } else {
            // A non-main request opens a branch page for this group and does not use the
            // superclass control page.
            return super.showBranchPage(srcPage, WnF1PdxControlFragment.class);
        }
    }

    /**
     * 返回主设备的开关状态
     */
    @Override
    public boolean isPowerOn() {
        BaseDev dev = getPrimeDev();
        if (dev instanceof WnF1PdxDev) {
            return ((WnF1PdxDev) dev).isPowerOn();
        }
        return false;
    }
}
