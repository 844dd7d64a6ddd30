/*
 * Battery-powered Macbee curtain picked by McbCurtainInfo's default generator; it adds nothing to
 * McbCurtainSlave.
 */
package com.galmevo.curtain.dev;

import com.galmevo.curtain.data.McbCurtainInfo;

/**
 * 射频电机设备
 *
 */
public class McbCurtainBatterySlave extends McbCurtainSlave {
    public McbCurtainBatterySlave(McbCurtainInfo devInfo) {
        super(devInfo);
    }

}
