/*
 * Controls a colour light through a LightRgb element and the BaseLight mode. Every setter ends in
 * setModeId: colour and brightness setters write the element and pass mode 7. setModeId sends with
 * the RGB control mode only for mode 7 or the scene modes 1–6 and 65–72, and logs and returns -1
 * for any other id. Scene modes 1–6 also load a preset colour before sending.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.wukit.tools.Log;

/**
  * rgb灯类实现
  *
  */
 public class LightRgbLightCmdCtrlImpl extends LightCmdCtrlImpl implements LightRgbInterface {

    private LightRgb mLightRgb;

    public LightRgbLightCmdCtrlImpl(@NonNull LightSendCmdInterface pImpl, @NonNull BaseLight light, @NonNull LightRgb lightRgb) {
        super(pImpl, light);
        mLightRgb = lightRgb;
    }

    @Override
    public byte getRgbLight() {
        return mLightRgb.getLightValue();
    }

    @Override
    public byte getModeId() {
        return mBaseLight.getModeId();
    }

    @Override
    public int getRgb() {
        return mLightRgb.getRgb();
    }

    @Override
    public boolean isRgbCtrlMode() {
        return mBaseLight.getModeId() == 7;
    }

    @Override
    public boolean isRgbModeShowing() {
        byte modeId = mBaseLight.getModeId();
        // The colour view is hidden for modes 8, 9, 10 and 11 and shown for any other id.
        return  modeId != 8 &&
                modeId != 10 &&
                modeId != 11 &&
                modeId != 9;
    }

    @Override
    public boolean isRgbSceneMode() {
        byte modeId = mBaseLight.getModeId();
        return (modeId >= 1 && modeId <= 6) || (modeId >= 65 && modeId <= 72);
    }

    // preset colour of each scene mode, 0 if the mode has none
    private static int getColorByModeId(byte modeId) {
        switch (modeId) {
            case 1:      return 16777215;
            case 2:      return 3754411;
            case 3:      return 16764224;
            case 4:      return 1960374;
            case 5:      return 15897361;
            case 6:      return 15753874;
            // Ids 65–72 also reach here, so those scene modes keep the element's current colour.
            default:
                break;
        }
        return 0;
    }

    @Override
    public int setModeId(byte mode_id) {
        // The mode is stored even when it is then rejected, so an unsupported id still changes
        // local state.
        mBaseLight.setModeId(mode_id);
        // A zero brightness is raised to 100 before any send, e.g. setRgbLight((byte) 0) ends up
        // sending 100.
        if (mLightRgb.getLightValue() == 0) {
            mLightRgb.setLightValue((byte) 100);
        }
        if (isRgbCtrlMode()) { // 五路彩色灯控制
            return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_RGB);
        }
        if (isRgbSceneMode()) { // 五路彩色灯情景设置
            int rgb = getColorByModeId(mBaseLight.getModeId());
            if (rgb != 0) {
                mLightRgb.setRgb(rgb);
            }
            return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_RGB);
        }
        Log.Fragment.e("cannot support set mode_id " + mode_id);
        return -1;
    }

    @Override
    public int setRgb(int rgb) {
        mLightRgb.setRgb(rgb);
        return setModeId((byte) 7);
    }

    @Override
    public int setRgbAndLight(int rgb, byte value) {
        mLightRgb.setRgb(rgb);
        // Here 0 becomes 1, whereas setRgbLight passes 0 on and setModeId turns it into 100.
        mLightRgb.setLightValue(value == 0 ? (byte) 1 : value);
        return setModeId((byte) 7);
    }

    @Override
    public int setRgbLight(byte value) {
        mLightRgb.setLightValue(value);
        return setModeId((byte) 7);
    }
}
