/*
 * Device wrapper for the smart-switch variant; it keeps all switch panel behavior from the parent
 * and changes only the device name resource.
 */
package com.galmevo.switchpanel.dev.yinsu;

import com.galmevo.switchpanel.R;
import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;

/**
 * 智能开关设备操作类
 */
public class SwpnYsSmartSwitchSlave extends SwitchPanelSlave {

    public SwpnYsSmartSwitchSlave(SwitchPanelInfo info) {
        super(info);
    }

    @Override
    public int getNameRid() {
        return R.string.swpn_ys_smart_switch_dev_name;
    }

}
