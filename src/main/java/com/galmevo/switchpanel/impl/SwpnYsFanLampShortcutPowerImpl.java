/*
 * Desktop power-shortcut support for the fan-lamp slave. updateSlave must be called before the
 * other methods, because they use the stored slave without a null check. The command goes through
 * the Macbee native call with the slave's handle, and the raw result is converted by
 * KitRs.clibRsMap.
 */
package com.galmevo.switchpanel.impl;

import android.support.annotation.NonNull;

import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.switchpanel.dev.yinsu.SwpnYsFanLampSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

/**
 * 风扇灯-桌面电源实现
 */
public class SwpnYsFanLampShortcutPowerImpl implements ShortcutPowerImpl {
    private SwpnYsFanLampSlave mSlave;

    @Override
    public ClibShortcutPower getShortcutPower() {
        return mSlave.getShortcutPower();
    }

    @Override
    public boolean isSupportShortcutPower() {
        // Always reports support, whatever the slave.
        return true;
    }

    @Override
    public int sendShortcutPowerCmd(boolean isSetDefault, boolean onOff, int bright) {
        int rs = MacbeeSlave.jniMacbSetShortcutPower(mSlave.getHandle(), isSetDefault, onOff, bright);
        return KitRs.clibRsMap(rs);
    }

    public void updateSlave(@NonNull SwpnYsFanLampSlave slave) {
        mSlave = slave;
    }
}
