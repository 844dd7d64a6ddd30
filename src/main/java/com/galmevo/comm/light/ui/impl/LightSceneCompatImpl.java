/*
 * Adapts a LightRgbInterface to LightSceneInterface: reading and writing the mode id pass straight
 * through to the wrapped object. The warm/cold and new-scene checks always report false, and the
 * scene light calls touch nothing: setting returns 0 and reading returns 0.
 */
package com.galmevo.comm.light.ui.impl;

import android.support.annotation.NonNull;

import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightSceneInterface;

/**
 * @Description 兼容之前的模块
 */
public class LightSceneCompatImpl implements LightSceneInterface {
    private LightRgbInterface mRgbImpl;

    public LightSceneCompatImpl(@NonNull LightRgbInterface impl) {
        mRgbImpl = impl;
    }

    @Override
    public byte getModeId() {
        return mRgbImpl.getModeId();
    }

    @Override
    public int setModeId(byte modeId) {
        return mRgbImpl.setModeId(modeId);
    }

    @Override
    public boolean isSupportWc() {
        return false;
    }

    @Override
    public boolean isSupportNewScene() {
        return false;
    }

    @Override
    public int setSceneLight(byte sceneLight) {
        return 0;
    }

    @Override
    public byte getSceneLight() {
        return 0;
    }
}
