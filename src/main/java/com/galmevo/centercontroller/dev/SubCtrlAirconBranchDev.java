/*
 * Groups the sub-controller air conditioners that report branch id "branch.AbsSubCtrlDev" into one
 * branch device. Each control call is fanned out to every member of getDevList that implements
 * AcCtrlInterface. The members' own return codes are dropped and the group always returns 0, so a
 * failure on one member is not reported. Shortcut power is built over the whole member list.
 */
package com.galmevo.centercontroller.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.impl.SubCtrlDevShortcutPowerImpl;
import com.galmevo.centercontroller.ui.SubCtrlControlFragment;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

import java.util.List;

public class SubCtrlAirconBranchDev extends BranchDev<BaseDev> implements AcCtrlInterface, ShortcutPowerInterface {
    public static final String sBranchId = "branch.AbsSubCtrlDev";

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean isShowBranch) {
        // In branch view the base class handles navigation; otherwise the group's own control
        // fragment is shown.
        if (isShowBranch) {
            return super.gotoControlPage(fragment, true);
        } else {
            return showBranchPage(fragment, SubCtrlControlFragment.class);
        }
    }

    @Override
    public void removeDupDev() {
    }

    @Override
    public int setMode(byte mode) {
        // A null list is skipped, and members that do not implement AcCtrlInterface are ignored.
        // The same pattern repeats in setPower, setTemp and setWind.
        List<BaseDev> devList = getDevList();
        if (devList != null) {
            for (BaseDev dev : devList) {
                if (dev instanceof AcCtrlInterface) {
                    ((AcCtrlInterface) dev).setMode(mode);
                }
            }
        }
        return 0;
    }

    @Override
    public int setPower(boolean isOn) {
        List<BaseDev> devList = getDevList();
        if (devList != null) {
            for (BaseDev dev : devList) {
                if (dev instanceof AcCtrlInterface) {
                    ((AcCtrlInterface) dev).setPower(isOn);
                }
            }
        }
        return 0;
    }

    @Override
    public int setTemp(byte temp) {
        List<BaseDev> devList = getDevList();
        if (devList != null) {
            for (BaseDev dev : devList) {
                if (dev instanceof AcCtrlInterface) {
                    ((AcCtrlInterface) dev).setTemp(temp);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWind(byte wind) {
        List<BaseDev> devList = getDevList();
        if (devList != null) {
            for (BaseDev dev : devList) {
                if (dev instanceof AcCtrlInterface) {
                    ((AcCtrlInterface) dev).setWind(wind);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWindDirect(byte windDirect) {
        // Wind direction is not sent to any member.
        return 0;
    }

    @Override
    public int getIconRid() {
        return R.drawable.acctrl_sub_dev_icon_group;
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // Passes the full member list, not a single device, so the shortcut power acts on the
        // whole group.
        return new SubCtrlDevShortcutPowerImpl(getDevList());
    }
}
