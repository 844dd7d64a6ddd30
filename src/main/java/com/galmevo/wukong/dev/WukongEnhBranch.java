/*
 * Groups WukongENHDev devices into one branch and sends each air-conditioner command to every
 * member. It mirrors WukongBranch but keys on its own branch id and group icon. Each setter reads
 * getDevList(), skips a null list and non-WukongENHDev entries, forwards the value to each device,
 * and returns 0 regardless of the devices' results. gotoControlPage either lets the base class
 * toggle the devices or opens the same WukongControlFragment used by WukongBranch as the branch
 * page. The shortcut power helper uses the same device list.
 */
package com.galmevo.wukong.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;
import com.galmevo.wukong.R;
import com.galmevo.wukong.impl.WukongShortcutPowerImpl;
import com.galmevo.wukong.ui.WukongControlFragment;

import java.util.List;

public class WukongEnhBranch extends BranchDev<WukongENHDev> implements AcCtrlInterface, ShortcutPowerInterface {

    /**
     * WukongENHDev.branchId() returns this value, which places every such device in this group.
     */
    public static final String sBranchId = "branch.WukongENHDev";

    @Override
    public int getIconRid() {
        return R.drawable.wukg_group_icon_enh;
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // Built fresh per call over the current member list, so later membership changes are
        // picked up by the next call.
        return new WukongShortcutPowerImpl(getDevList());
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean toggleDev) {
        // The boolean result comes from whichever path runs, either the base toggle or
        // showBranchPage.
        if (toggleDev) {
            /* 开关设备 */
            return super.gotoControlPage(fragment, true);
        } else {
            /* 打开分组对应空调控制页面 */
            return showBranchPage(fragment, WukongControlFragment.class);
        }
    }

    @Override
    public int setMode(byte mode) {
        List<WukongENHDev> devs = getDevList();
        if (devs != null) {
            // Entries are checked with instanceof, so an item of another type is skipped rather
            // than failing the cast. Every setter below repeats this loop.
            for (Object obj : devs) {
                if (obj instanceof WukongENHDev) {
                    WukongENHDev dev = (WukongENHDev) obj;
                    dev.setMode(mode);
                }
            }
        }
        // Always 0: whether a device accepted the mode is not reported back to the caller.
        return 0;
    }

    @Override
    public int setPower(boolean isOn) {
        List<WukongENHDev> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof WukongENHDev) {
                    WukongENHDev dev = (WukongENHDev) obj;
                    dev.setPower(isOn);
                }
            }
        }
        return 0;
    }

    @Override
    public int setTemp(byte temp) {
        List<WukongENHDev> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof WukongENHDev) {
                    WukongENHDev dev = (WukongENHDev) obj;
                    dev.setTemp(temp);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWind(byte wind) {
        List<WukongENHDev> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof WukongENHDev) {
                    WukongENHDev dev = (WukongENHDev) obj;
                    dev.setWind(wind);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWindDirect(byte windDirect) {
        List<WukongENHDev> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof WukongENHDev) {
                    WukongENHDev dev = (WukongENHDev) obj;
                    dev.setWindDirect(windDirect);
                }
            }
        }
        return 0;
    }
}
