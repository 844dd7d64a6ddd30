/*
 * Switches a light on or off by setting the BaseLight power flag and sending it with the
 * power-switch mode. That is the one mode the base class does not force on, so an off state is
 * sent as set.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;

/**
  * 开关控制实现
  *
  */

public class LightPowerCmdCtrlImpl extends LightCmdCtrlImpl implements LightPowerInterface {

    public LightPowerCmdCtrlImpl(@NonNull LightSendCmdInterface impl, @NonNull BaseLight light) {
        super(impl, light);
    }

    @Override
    public boolean getPower() {
        return mBaseLight.getPower();
    }

    @Override
    public int setPower(boolean on) {
        mBaseLight.setPower(on);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_POWER_SWITCH);
    }
}
