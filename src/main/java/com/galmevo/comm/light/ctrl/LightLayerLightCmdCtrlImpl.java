/*
 * Controls a two-layer warm/cold light whose LightLayerInfo holds one LightWc per layer and a
 * current-layer selector. Setters write cold value and brightness to layer 1, layer 2 or both,
 * depending on that selector. sendLayerCmd then picks the upper, lower or double control mode from
 * the selector. Getters read layer 2 only when layer 2 is selected, so with both layers selected
 * they report layer 1. DA is not supported: isDaEnabled is always false and setDaEnable returns
 * -2.
 */
package com.galmevo.comm.light.ctrl;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightLayerInfo;
import com.galmevo.comm.light.data.element.LightWc;
import com.galmevo.comm.light.impl.LightLayerInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;

/**
  * 双层灯
  *
  */

public class LightLayerLightCmdCtrlImpl extends LightCmdCtrlImpl implements LightLayerInterface {

    private LightLayerInfo mLight;
    /**
     * These point at the same objects as mLight's fields, so writing through them changes the data
     * that gets sent.
     */
    private LightWc mLayer1, mLayer2;

    public LightLayerLightCmdCtrlImpl(LightSendCmdInterface pImpl, LightLayerInfo light) {
        super(pImpl, light);
        mLight = light;
        mLayer1 = mLight.mLightWc1;
        mLayer2 = mLight.mLightWc2;
    }

    // layer 1: first layer, layer 2: second layer, layer 3: both layers
    private void changeLocalCurrentCold(byte cold) {
        // A selector outside 1–3 writes nothing here, yet sendLayerCmd still sends with the double
        // mode.
        switch (getCurrentLayer()) {
            case 1:
                mLayer1.setCold(cold);
                break;
            case 2:
                mLayer2.setCold(cold);
                break;
            case 3:
                mLayer1.setCold(cold);
                mLayer2.setCold(cold);
                break;
        }
    }

    private void changeLocalCurrentColdLight(byte coldlight) {
        switch (getCurrentLayer()) {
            case 1:
                mLayer1.setColdLight(coldlight);
                break;
            case 2:
                mLayer2.setColdLight(coldlight);
                break;
            case 3:
                mLayer1.setColdLight(coldlight);
                mLayer2.setColdLight(coldlight);
                break;
        }
    }

    private byte getCtrlModeId() {
        // Keeps the current mode when it is 9, 10 or 11 and falls back to 9 otherwise, e.g. from
        // night mode 8 the next colour change sends mode 9.
        return isWcCtrlMode() ? getModeId() : 9;
    }

    private int sendLayerCmd() {
        // A brightness of 0 on the current layer is raised to 100 first; setColdLight sends a
        // command for that itself, and this call then goes on to send again.
        if (getColdLight() == 0) {
            setColdLight((byte) 100);
        }

        switch (getCurrentLayer()) {
        case 1:
            return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_UPPER);
        case 2:
            return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_LOWER);
        case 3:
            return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_DOUBLE);
        default:
        }

        // Reached only for a selector outside 1–3, which is sent as both layers.
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_WC_DOUBLE);
    }

    @Override
    public byte getCold() {
        // With both layers selected, the first layer's value stands for the pair.
        switch (getCurrentLayer()) {
            case 2:
                return mLayer2.getCold();
            default:
                return mLayer1.getCold();
        }
    }

    @Override
    public byte getCurrentLayer() {
        return mLight.getCurrentLayer();
    }

    @Override
    public byte getColdLight() {
        switch (getCurrentLayer()) {
            case 2:
                return mLayer2.getColdLight();
            default:
                return mLayer1.getColdLight();
        }
    }

    @Override
    public boolean isWcCtrlMode() {
        byte modeId = getModeId();
        return modeId == 9
                || modeId == 11
                || modeId == 10;
    }

    @Override
    public byte getModeId() {
        return mLight.getModeId();
    }

    @Override
    public boolean isNightMode() {
        return getModeId() == 8;
    }

    @Override
    public boolean isDaEnabled() {
        return false;
    }

    @Override
    public int setColdAndLight(byte cold, byte coldLight) {
        mLight.setModeId(getCtrlModeId());
        changeLocalCurrentCold(cold);
        changeLocalCurrentColdLight(coldLight);
        return sendLayerCmd();
    }

    @Override
    public int setColdLight(byte value) {
        // The single-value setters keep the current mode, unlike setColdAndLight, so a scene mode
        // stays in force.
        changeLocalCurrentColdLight(value);
        return sendLayerCmd();
    }

    @Override
    public int setCold(byte value) {
        changeLocalCurrentCold(value);
        return sendLayerCmd();
    }

    @Override
    public int setDaEnable(boolean da_enable) {
        return -2;
    }

    @Override
    public int setCurrentLayer(byte layer) {
        // Any value other than 1, 2 or 3 is stored as 1, e.g. 0 selects the first layer.
        switch (layer) {
            case 1:
            case 2:
            case 3:
                break;
            default:
                layer = 1;
        }
        mLight.setCurrentLayer(layer);
        return sendLayerCmd();
    }

    @Override
    public int setModeId(byte mode_id) {
        mLight.setModeId(mode_id);
        // Each mode id brings a preset cold value from BaseLight and brightness 100 on the
        // selected layers; only modes 9–11 are sent, and other ids are stored locally and return
        // -1.
        changeLocalCurrentCold(BaseLight.getColdValueByModeId(mode_id));
        changeLocalCurrentColdLight((byte) 100);
        if (isWcCtrlMode()) {
            return sendLayerCmd();
        }
        return -1;
    }

    @Override
    public int setNightMode() {
        mLight.setPower(true);
        // Night mode stores cold 50 and brightness 1 on the selected layers under mode 8;
        // isNightMode checks only the mode.
        changeLocalCurrentCold((byte) 50);
        changeLocalCurrentColdLight((byte) 1);
        mLight.setModeId((byte) 8);
        return sendLayerCmd();
    }
}
