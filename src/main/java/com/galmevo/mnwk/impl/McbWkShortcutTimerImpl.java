/*
 * Shortcut-power helper over a private list of Mini W slaves, built from one slave or from a copy
 * of a group list. Reads use the first slave that reports shortcut-power support. Sending the
 * command goes to every slave through the native call.
 */
package com.galmevo.mnwk.impl;

import android.support.annotation.NonNull;

import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

public class McbWkShortcutTimerImpl implements ShortcutPowerImpl {
    /**
     * addAll copies the references, so later changes to the caller's list do not reach this
     * helper.
     */
    private List<McbWukongSlave> mMcbWkSlave = new ArrayList<McbWukongSlave>();

    public McbWkShortcutTimerImpl(@NonNull List<McbWukongSlave> devList) {
        mMcbWkSlave.addAll(devList);
    }

    public McbWkShortcutTimerImpl(@NonNull McbWukongSlave wkSlave) {
        mMcbWkSlave.add(wkSlave);
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        // Returns null when the list is empty or no slave supports shortcut power.
        for (McbWukongSlave slave : mMcbWkSlave) {
            if (slave.isSupportShortcutPower()) {
                return slave.getShortcutPower();
            }
        }
        return null;
    }

    @Override
    public boolean isSupportShortcutPower() {
        for (McbWukongSlave slave : mMcbWkSlave) {
            if (slave.isSupportShortcutPower()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int sendShortcutPowerCmd(boolean isOn, boolean isLoop, int delay) {
        // Each slave is sent the command whatever its support flag says, and the native result is
        // not read.
        for (McbWukongSlave slave : mMcbWkSlave) {
            MacbeeSlave.jniMacbSetShortcutPower(slave.getHandle(), isOn, isLoop, delay);
        }
        // Returns 0 whatever the native calls did.
        return 0;
    }
}
