/*
 * Adapts a heat valve slave to the shortcut power interface. The two query methods read straight
 * from the held slave. sendShortcutPowerCmd passes the slave's handle and its own arguments to the
 * native MacbeeSlave call, then maps the raw result through KitRs.clibRsMap.
 */
package com.galmevo.heatvalve.impl;

import android.support.annotation.NonNull;

import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

public class MacHeatValveShortcutPowerImpl implements ShortcutPowerImpl {
    private McbHeatValveSlave mHeatValveSlave;

    @Override
    public ClibShortcutPower getShortcutPower() {
        return mHeatValveSlave.getShortcutPower();
    }

    @Override
    public boolean isSupportShortcutPower() {
        return mHeatValveSlave.isSupportShortcutPower();
    }

    @Override
    public int sendShortcutPowerCmd(boolean onOff, boolean enable, int time_min) {
        return KitRs.clibRsMap(MacbeeSlave.jniMacbSetShortcutPower(mHeatValveSlave.getHandle(), onOff, enable, time_min));
    }

    /**
     * Must run before any other method, because each of them dereferences the slave stored here.
     */
    public void updateHeatValveSlave(@NonNull McbHeatValveSlave heatValveSlave) {
        mHeatValveSlave = heatValveSlave;
    }
}
