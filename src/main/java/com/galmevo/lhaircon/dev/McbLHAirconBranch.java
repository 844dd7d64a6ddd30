/*
 * Groups several LH air-conditioner slaves under one branch entry and fans each control call out
 * to them. Every setter reads the current member list from getDevList, skips a null list and any
 * entry that is not a McbLHAirconSlave, and forwards the same value to each member in list order.
 * The shortcut timer helper is built over the whole list rather than one device.
 */
package com.galmevo.lhaircon.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BranchDev;
import com.galmevo.commonaircon.impl.AcCtrlInterface;
import com.galmevo.lhaircon.R;
import com.galmevo.lhaircon.impl.McbLHAirconShortcutTimerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerInterface;

import java.util.List;

/**
 * 归类空调
 */
public class McbLHAirconBranch extends BranchDev<McbLHAirconSlave> implements AcCtrlInterface, ShortcutPowerInterface {

    @Override
    public int getIconRid() {
        return R.drawable.lhac_ic_group;
    }

    @NonNull
    @Override
    public ShortcutPowerImpl getShortcutPowerImpl() {
        // A new helper is built on each call over the member list returned at that moment.
        return new McbLHAirconShortcutTimerImpl(getDevList());
    }

    @Override
    public int setMode(byte mode) {
        final List<McbLHAirconSlave> devList = getDevList();
        if (devList != null) {
            // Iterating as Object with an instanceof check means a foreign entry is skipped
            // instead of throwing ClassCastException.
            for (Object obj : devList) {
                if (obj instanceof McbLHAirconSlave) {
                    ((McbLHAirconSlave) obj).setMode(mode);
                }
            }
        }
        // Always reports 0: the members' own return codes are discarded, so a failure on one
        // member is not visible to the caller.
        return 0;
    }

    @Override
    public int setPower(boolean power) {
        final List<McbLHAirconSlave> devList = getDevList();
        if (devList != null) {
            for (Object obj : devList) {
                if (obj instanceof McbLHAirconSlave) {
                    ((McbLHAirconSlave) obj).setPower(power);
                }
            }
        }
        // Same fan-out as setMode; the mapped JNI codes from each member's setPower are likewise
        // dropped.
        return 0;
    }

    @Override
    public int setTemp(byte temp) {
        final List<McbLHAirconSlave> devList = getDevList();
        if (devList != null) {
            for (Object obj : devList) {
                if (obj instanceof McbLHAirconSlave) {
                    ((McbLHAirconSlave) obj).setTemp(temp);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWind(byte wind) {
        final List<McbLHAirconSlave> devList = getDevList();
        if (devList != null) {
            for (Object obj : devList) {
                if (obj instanceof McbLHAirconSlave) {
                    ((McbLHAirconSlave) obj).setWind(wind);
                }
            }
        }
        return 0;
    }

    @Override
    public int setWindDirect(byte dir) {
        final List<McbLHAirconSlave> devList = getDevList();
        if (devList != null) {
            for (Object obj : devList) {
                if (obj instanceof McbLHAirconSlave) {
                    ((McbLHAirconSlave) obj).setWindDirect(dir);
                }
            }
        }
        return 0;
    }
}
