/*
 * Controls a single warm/cold light. Cold value and brightness live in a LightWc element, and mode
 * and DA flag in the BaseLight. Every send uses the upper-layer WC control mode. Modes 9, 10 and
 * 11 are control modes and 8 is night mode. setModeId applies a preset cold value for the mode at
 * full brightness and sends only for control modes, returning -1 otherwise.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.element.LightWc;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.impl.LightWcInterface;

/**
  * 冷暖灯实现
  *
  */
 public class LightWcLightCmdCtrlImpl extends LightCmdCtrlImpl implements LightWcInterface {

    private LightWc mLightWc;

    public LightWcLightCmdCtrlImpl(@NonNull LightSendCmdInterface pImpl, @NonNull BaseLight light, @NonNull LightWc lightWc) {
        super(pImpl, light);
        mLightWc = lightWc;
        mLightWc.resetLightValue();
    }

    private byte getCtrlModeId() {
        // A non-control mode such as night mode 8 becomes 9 when cold is changed.
        return isWcCtrlMode() ? getModeId() : 9;
    }

    @Override
    public byte getCold() {
        return mLightWc.getCold();
    }

    @Override
    public byte getColdLight() {
        return mLightWc.getColdLight();
    }

    @Override
    public byte getModeId() {
        return mBaseLight.getModeId();
    }

    @Override
    public boolean isWcCtrlMode() {
        byte modeId = getModeId();
        return modeId == 9 || modeId == 11 || modeId == 10;
    }

    @Override
    public boolean isNightMode() {
        return getModeId() == 8;
    }

    // flag bit 0x2 marks DA as enabled
    @Override
    public boolean isDaEnabled() {
        return (mBaseLight.getFlag() & 2) == 2;
    }

    @Override
    public int setColdAndLight(byte cold, byte light) {
        mBaseLight.setModeId(getCtrlModeId());
        mLightWc.setCold(cold);
        mLightWc.setColdLight(light);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
    }

    @Override
    public int setCold(byte value) {
        mLightWc.setCold(value);
        mBaseLight.setModeId(getCtrlModeId());
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
    }

    @Override
    public int setColdLight(byte value) {
        // Brightness alone keeps the current mode, unlike setCold and setColdAndLight, which move
        // a non-control mode to 9.
        mLightWc.setColdLight(value);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
    }

    @Override
    public int setDaEnable(boolean da_enable) {
        // Writes the whole flag byte: 3 sets bits 0 and 1, 1 keeps only bit 0, so any other flag
        // bits are cleared.
        int flag = da_enable ? 3 : 1;
        mBaseLight.setFlag((byte) flag);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
    }

    @Override
    public int setModeId(byte mode_id) {
        mBaseLight.setModeId(mode_id);
        // The preset cold value and brightness 100 are written before the control-mode check, so a
        // rejected id still changes local values.
        mLightWc.setCold(BaseLight.getColdValueByModeId(mode_id));
        mLightWc.setColdLight((byte) 100);
        if (isWcCtrlMode()) {
            return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
        }
        return -1;
    }

    @Override
    public int setNightMode() {
        mBaseLight.setPower(true);
        // Night mode is mode 8 with cold 50 and brightness 1; because 8 is not a control mode, the
        // next setCold or setColdAndLight switches to 9.
        mLightWc.setCold((byte) 50);
        mLightWc.setColdLight((byte) 1);
        mBaseLight.setModeId((byte) 8);
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
    }
}
