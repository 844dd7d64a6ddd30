/*
 * Controls a brightness-only light whose level is kept in a LightC element and whose mode is kept
 * in the BaseLight. Both setters put the light in mode 10 before sending with the C-only control
 * mode. Night mode is simply that mode at level 1.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.element.LightC;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;

/**
  * c_only灯实现
  *
  */
 public class LightCLightCmdCtrlImpl extends LightCmdCtrlImpl implements LightCInterface {
    private LightC mLightC;
    private BaseLight mLight;

    public LightCLightCmdCtrlImpl(@NonNull LightSendCmdInterface pImpl, @NonNull BaseLight light, @NonNull LightC lightC) {
        super(pImpl, light);
        mLight = light;
        mLightC = lightC;
        mLightC.resetLightValue();
    }

    @Override
    public byte getLightValue() {
        return mLightC.getLightValue();
    }

    @Override
    public boolean isNightMode() {
        // Night mode has no mode id of its own here: it is mode 10 with level 1, so
        // setLightValue((byte) 1) also reads back as night mode.
        if (mLight.getModeId() == 10 && mLightC.getLightValue() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public int setLightValue(byte value) {
        mLight.setModeId((byte) 10);
        mLightC.setLightValue(value);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_C_ONLY);
    }

    @Override
    public int setNightMode() {
        mLight.setPower(true);
        mLightC.setLightValue((byte) 1);
        mLight.setModeId((byte) 10);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_C_ONLY);
    }
}
