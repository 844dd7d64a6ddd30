/*
 * Device settings for 4G gateways. They reuse the gateway settings but build no hotspot, master
 * device, WAN, Wi-Fi state, union alarm or smart defence item.
 */
package com.galmevo.mcbgw.impl;

import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;

/**
 * 4G网关设备设置.
 */
public class McbGw4GDevSettingImpl extends McbGwDevSettingImpl {

    @Override
    protected SimpleNextData buildWiFiHotpotItem() {
        // Each override here returns null where the base class would build an item.
        return null;
    }

    @Override
    protected SimpleNextData buildMasterDevItem() {
        return null;
    }

    @Override
    protected SimpleNextData buildWanConfigItem() {
        return null;
    }

    @Override
    protected SimpleNextData buildWiFiStateManageItem() {
        return null;
    }

    @Override
    protected SimpleCheckData buildUnionAlarmItem() {
        return null;
    }

    @Override
    protected SimpleCheckData buildSmartDefenceItem() {
        return null;
    }
}
