/*
 * Wraps a colour-only light device. It takes the RGB data from its info and returns an RGB command
 * controller bound to its mLightRgb part, or a scene UI, deferring to YsLightDev for power and the
 * generic tab UI. isSupportLightImpl lists the same classes. gotoControlPage opens the tab page
 * with a helper for this device's handle.
 */
package com.galmevo.yslt.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.comm.light.ctrl.LightRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.data.LightRgbInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.yslt.data.ClibYsRgbOnlyInfo;
import com.galmevo.yslt.helper.YsLightCtrlHelper;

/**
 * 纯彩光设备。
 *
 */
public class YsRgbOnlyDev extends YsLightDev {
    private LightRgbInfo mRgbInfo;

    public YsRgbOnlyDev(DevInfoInterface devInfo) {
        super(devInfo);
        // devInfo must be a ClibYsRgbOnlyInfo, or this cast throws ClassCastException.
        mRgbInfo = ((ClibYsRgbOnlyInfo) devInfo).getBaseLight();
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> classz, LightSendCmdInterface sender) {
        if(classz.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            // Each call builds a new controller around the same mRgbInfo and its mLightRgb member.
            return (T) new LightRgbLightCmdCtrlImpl(sender, mRgbInfo, mRgbInfo.mLightRgb);
        }
        if(classz.isAssignableFrom(LightSceneUiImpl.class)) {
            return (T) new LightSceneUiImpl();
        }
        return super.getLightImpl(classz, sender);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> classz) {
        if(classz.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return true;
        }
        if(classz.isAssignableFrom(LightSceneUiImpl.class)) {
            return true;
        }
        return super.isSupportLightImpl(classz);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean showPage) {
        if (showPage) {
            // Unlike the other devices, this call names no fragment class and passes only the
            // context, the handle and the helper.
            LightTabFragment.showThisPage(context, getHandle(), new YsLightCtrlHelper(getHandle()));
        }
        return showPage;
    }
}
