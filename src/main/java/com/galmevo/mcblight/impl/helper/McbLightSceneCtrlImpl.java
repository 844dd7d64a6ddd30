/*
 * Scene control for one light: it keeps the mode and brightness in shared light data objects and
 * sends a control command after each change. setModeId applies colour and cold presets for modes
 * 12 to 14, stores the mode on the base light, then sends. setSceneLight writes the brightness to
 * the RGB data and, in those same modes when cold/warm data exists, to the cold brightness too.
 * getSceneLight reads from whichever of the two objects setSceneLight last wrote for the current
 * mode. The cold/warm object is optional: when it is absent, each path that uses it is skipped.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.comm.light.ctrl.LightCmdCtrlImpl;
import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.data.element.LightWc;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.mcblight.data.ClibMcbLight;

public class McbLightSceneCtrlImpl extends LightCmdCtrlImpl
        implements LightSceneInterface {
    /**
     * Its base light holds the mode id that getModeId returns, so a mode written elsewhere on the
     * same object is seen here too.
     */
    private ClibMcbLight mMcbLight;
    private LightRgb mLightRgb;
    /**
     * Null when the light has no cold/warm channel; every use checks for null first, and
     * isSupportWc reports whether it is present.
     */
    @Nullable
    private LightWc mLightWc;

    public McbLightSceneCtrlImpl(@NonNull LightSendCmdInterface sendCmdInterface,
                                 @NonNull ClibMcbLight mcbLight,
                                 @NonNull LightRgb lightRgb,
                                 @Nullable LightWc lightWc) {
        // The parent gets the same base light object that getModeId and setModeId read and write.
        super(sendCmdInterface, mcbLight.getBaseLight());
        mMcbLight = mcbLight;
        mLightRgb = lightRgb;
        mLightWc = lightWc;
    }

    @Override
    public byte getModeId() {
        return mMcbLight.getBaseLight().getModeId();
    }

    @Override
    public byte getSceneLight() {
        // Example: after setModeId(13) on a light with cold/warm data, this returns the cold
        // brightness rather than the RGB brightness.
        if (mLightWc != null && isWcSceneMode()) {
            // 白光场景
            return mLightWc.getColdLight();
        } else {
            return mLightRgb.getLightValue();
        }
    }

    @Override
    public boolean isSupportNewScene() {
        return mMcbLight.isSupportNewScene();
    }

    @Override
    public boolean isSupportWc() {
        return mLightWc != null;
    }

    @Override
    public int setModeId(byte modeId) {
        // Only modes 12, 13 and 14 load presets (RGB colour plus cold value); any other id skips
        // the switch and is only stored and sent. Example: setModeId(13) sets RGB 0xffd1a3 and, if
        // present, cold 50.
        switch (modeId) {
            case 12 :
                mLightRgb.setRgb(0xffece0);
                if (mLightWc != null)
                    mLightWc.setCold((byte) 94);
                break;
            case 13 :
                mLightRgb.setRgb(0xffd1a3);
                if (mLightWc != null)
                    mLightWc.setCold((byte) 50);
                break;
            case 14 :
                mLightRgb.setRgb(0xffc076);
                if (mLightWc != null)
                    mLightWc.setCold((byte) 6);
                break;
        }
        // The mode is stored before the send, so the shared data already holds the new mode when
        // the command goes out.
        mMcbLight.getBaseLight().setModeId(modeId);
        // 场景的 cmdId 为11
        return sendMcbLightCtrlCmd((byte) 11);
    }

    @Override
    public int setSceneLight(byte value) {
        // 如果是0，则设置为1，防止灯灭
        if (value == 0) {
            // Example: setSceneLight(0) stores 1 in the RGB data and, in modes 12 to 14 with
            // cold/warm data, also sets cold brightness 1.
            value = 1;
        }

        // 保存一份合法的亮度值
        mLightRgb.setLightValue(value);
        
        if (mLightWc != null && isWcSceneMode()) {
            mLightWc.setColdLight(value);
        }

        // 场景的 cmdId 为11
        return sendMcbLightCtrlCmd((byte)11);
    }

    private boolean isRgbSceneMode() {
        byte mode = getModeId();
        return mode == 65 ||
                mode == 66 ||
                mode == 67 ||
                mode == 68;
    }

    /**
     * True only for the three modes that setModeId gives presets; it decides whether brightness is
     * also kept in the cold/warm data.
     */
    private boolean isWcSceneMode() {
        byte mode = getModeId();
        return mode == 12 ||
                mode == 13 ||
                mode == 14;
    }
}
