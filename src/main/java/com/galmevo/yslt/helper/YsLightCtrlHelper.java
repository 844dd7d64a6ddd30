/*
 * Binds the shared light control pages to one device by its handle. The handle is stored at
 * construction, and createData looks the device up by that handle. Most queries then go through
 * the device it found and give empty, null or false results when it is missing. Commands skip that
 * lookup and call the native light control with the stored handle, so they are sent even before
 * createData runs.
 */
package com.galmevo.yslt.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.yslt.dev.YsLightDev;

/**
 * 单灯控制工具类
 */
public class YsLightCtrlHelper implements LightControlHelper {
    private int mPriHandle;
    /**
     * Being transient, this is left out of Java serialization, so only mPriHandle survives, and
     * createData rebuilds this field from it.
     */
    private transient YsLightDev mLightDev;

    /**
     * With this constructor mLightDev stays null until createData runs.
     */
    public YsLightCtrlHelper(int priHandle) {
        mPriHandle = priHandle;
    }

    public YsLightCtrlHelper(@NonNull YsLightDev lightDev) {
        mLightDev = lightDev;
        mPriHandle = lightDev.getHandle();
    }

    @Override
    public LightControlHelper createData() {
        mLightDev = YsLightDev.getDevByHandle(mPriHandle);
        return this;
    }

    @NonNull
    @Override
    public String getKeyName() {
        if (mLightDev != null) {
            // Uses the device serial number as the key text, e.g. a serial of 12345 gives "12345".
            return String.valueOf(mLightDev.getDigest().getSn());
        }
        return "";
    }

    @Nullable
    @Override
    public BaseDev getPrimDev() {
        return mLightDev;
    }

    @Override
    public Class<BaseFragment> getSettingClass() {
        return null;
    }

    @NonNull
    @Override
    public String getName() {
        return UiUtils.Dev.getDevShowName(mLightDev);
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment) {
        if (mLightDev != null) {
            return mLightDev.gotoControlPage(fragment, true);
        }
        return false;
    }

    @Override
    public boolean isLanDev() {
        return mLightDev != null && mLightDev.isLanDev();
    }

    @Override
    public boolean isMultCtrl() {
        return false;
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> classImpl) {
        if (mLightDev != null) {
            // Passes this helper as the send interface, so controllers made by the device send
            // their commands through sendLightCtrlCmd below.
            return mLightDev.getLightImpl(classImpl, this);
        }
        return null;
    }

    @Override
    public int sendLightCtrlCmd(byte cmd, String json, BaseLight info) {
        // Returns the native call's result unchanged.
        return CommLightModule.jniYsLightCtrl(mPriHandle, cmd, json, info);
    }
}
