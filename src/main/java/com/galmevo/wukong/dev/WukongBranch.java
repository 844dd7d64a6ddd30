/*
 * Groups WukongDev devices into one branch and sends each air-conditioner command to every member.
 * Each setter reads the list from getDevList() and forwards the same value to each device. It
 * skips a null list and any entry that is not a WukongDev, and it returns 0 whatever the devices
 * return. gotoControlPage either hands toggling back to the base class or opens
 * WukongControlFragment as the branch page. The shortcut power helper is built over the same
 * device list.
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

/**
 * <p>
 * Description : 悟空分组
 * </p>
 *
 */

public class WukongBranch extends BranchDev<WukongDev> implements AcCtrlInterface, ShortcutPowerInterface {
    /**
     * Branch key for this group. A device joins a branch through its branchId(), as WukongENHDev
     * does with WukongEnhBranch.sBranchId.
     */
    public static final String sBranchId = "branch.WukongDev";

    @Override
    public int getIconRid() {
        return R.drawable.wukg_group_icon;
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // A new WukongShortcutPowerImpl is made on each call over the current getDevList() result,
        // so it reflects the members at call time.
        return new WukongShortcutPowerImpl(getDevList());
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean toggleDev) {
        // The result is whatever the base toggle path or showBranchPage reports, so a caller can
        // tell whether a page or action was started.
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
        List<WukongDev> devs = getDevList();
        if (devs != null) {
            // The loop iterates as Object and checks instanceof, so an entry of another type is
            // skipped instead of throwing ClassCastException. The other setters below follow the
            // same pattern.
            for (Object obj : devs) {
                if (obj instanceof WukongDev) {
                    WukongDev dev = (WukongDev) obj;
                    dev.setMode(mode);
                }
            }
        }
        // Returns 0 even when some devices failed or the list was null, because per-device return
        // values are not collected.
        return 0;
    }

    @Override
    public int setPower(boolean isOn) {
        List<WukongDev> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof WukongDev) {
                    WukongDev dev = (WukongDev) obj;
                    dev.setPower(isOn);
                }
            }
        }
        // Like setMode, the result does not depend on how many devices were switched.
        return 0;
    }

    @Override
    public int setTemp(byte temp) {
        List<WukongDev> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof WukongDev) {
                    WukongDev dev = (WukongDev) obj;
                    dev.setTemp(temp);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWind(byte wind) {
        List<WukongDev> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof WukongDev) {
                    WukongDev dev = (WukongDev) obj;
                    dev.setWind(wind);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWindDirect(byte windDirect) {
        List<WukongDev> devs = getDevList();
        if (devs != null) {
            for (Object obj : devs) {
                if (obj instanceof WukongDev) {
                    WukongDev dev = (WukongDev) obj;
                    dev.setWindDirect(windDirect);
                }
            }
        }
        return 0;
    }
}
