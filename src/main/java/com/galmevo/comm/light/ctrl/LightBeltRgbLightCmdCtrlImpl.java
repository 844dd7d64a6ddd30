/*
 * Drives an RGB light belt through a shared LightBeltInfo and its LightRgb element. Getters read
 * mode, colour, brightness and flicker settings from that data. Each setter updates it and sends
 * it with the belt control mode through the base class. Mode ids 1–6 and 65–71 count as scene
 * modes and 7 and 86 as direct colour modes. The colour setters switch to 7 unless 86 is active.
 */
package com.galmevo.comm.light.ctrl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.LightBeltInfo;
import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.impl.LightBeltInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;

/**
  * 灯带实现
  *
  */
 public class LightBeltRgbLightCmdCtrlImpl extends LightCmdCtrlImpl implements LightBeltInterface {
    private LightRgb mLightRgb;
    private LightBeltInfo mBeltInfo;

    public LightBeltRgbLightCmdCtrlImpl(@NonNull LightSendCmdInterface impl, @NonNull LightBeltInfo light) {
        super(impl, light);
        mBeltInfo = light;
        mLightRgb = mBeltInfo.getMcbLightRgb();
        // Brightness is reset once here, before any setter runs.
        mLightRgb.resetLightValue();
    }

    @Override
    public byte getRgbLight() {
        return mLightRgb.getLightValue();
    }

    @Override
    public boolean isRgbCtrlMode() {
        byte modeId = getModeId();
        // Both 7 and 86 count as direct colour control; setModeId turns a repeated 86 back into 7.
        return modeId == 7 || modeId == 86;
    }

    @Override
    public boolean isRgbModeShowing() {
        // The colour view is reported as shown for every belt mode, whatever the mode id.
        return true;
    }

    @Override
    public byte getModeId() {
        return mBeltInfo.getModeId();
    }

    @Override
    public int getRgb() {
        return mLightRgb.getRgb();
    }

    @Override
    public boolean isRgbSceneMode() {
        byte modeId = getModeId();
        return (modeId >= 1 && modeId <= 6) || (modeId >= 65 && modeId <=71);
    }

    @Override
    public int getFlickInterval() {
        int flickInterval = mBeltInfo.getFlickInterval();
        // A stored interval of 0 is reported as 1, so callers never see 0.
        return flickInterval == 0 ? 1 : flickInterval;
    }

    @Override
    public boolean getFlickPause() {
        // Flick type 0 means paused; setFlickPause writes 0 for pause and 1 otherwise.
        return mBeltInfo.getFlickType() == 0;
    }

    @Override
    public int setFlickInterval(int interval) {
        // An interval of 0 is stored as 1, matching what getFlickInterval reports.
        if (interval == 0) {
            interval = 1;
        }

        mBeltInfo.setFlickInterval(interval);
        return beltCtrl();
    }

    @Override
    public int setFlickPause(boolean pause) {
        mBeltInfo.setFlickType(pause ? (byte)0 : (byte)1);
        // Passing the interval through getFlickInterval turns a stored 0 into 1 before it is sent
        // with the new flick type.
        mBeltInfo.setFlickInterval(getFlickInterval());
        return beltCtrl();
    }

    @Override
    public int setRgbAndLight(int rgb, byte lightValue) {
        byte modeId = getModeId();
        // Mode 86 is kept; any other mode, including a scene mode, is switched to 7 so the colour
        // applies directly, e.g. from mode 3 this sends with mode 7.
        if (modeId != 86) {
            mBeltInfo.setModeId((byte) 7);
        }
        mLightRgb.setRgb(rgb);
        mLightRgb.setLightValue(lightValue);
        return beltCtrl();
    }

    @Override
    public int setRgb(int rgb) {
        byte modeId = getModeId();
        if (modeId != 86) {
            mBeltInfo.setModeId((byte) 7);
        }
        mLightRgb.setRgb(rgb);
        return beltCtrl();
    }

    @Override
    public int setRgbLight(byte lightValue) {
        // Unlike the colour setters, this leaves the mode unchanged, so a scene mode stays active.
        mLightRgb.setLightValue(lightValue);
        return beltCtrl();
    }

    @Override
    public int setModeId(byte mode_id) {
        byte cur_mode = getModeId();
        // selecting mode 86 again switches back to mode 7
        if (cur_mode == 86 && cur_mode == mode_id) {
            mode_id = 7;
        }
        mBeltInfo.setModeId(mode_id);
        return beltCtrl();
    }

    private int beltCtrl() {
        // Every belt change goes out with LIGHT_CTRL_MODE_BELT, which also makes the base class
        // set the power flag on.
        return sendMcbLightCtrlCmd(CommLightModule.LIGHT_CTRL_MODE_BELT);
    }
}
