/*
 * Wraps a device that has only C light. It takes the C light data from its info and returns a
 * C-light command controller built on that data and its mLightC part, or a C tab UI. Any other
 * request defers to YsLightDev for power and the generic tab UI. isSupportLightImpl lists the same
 * classes as getLightImpl. gotoControlPage opens the single-C control page with a helper built
 * from this device's handle.
 */
package com.galmevo.yslt.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.comm.light.ctrl.LightCLightCmdCtrlImpl;
import com.galmevo.comm.light.data.LightCOnlyInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightSingleCFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.realize.LightCTabUiImpl;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.yslt.data.ClibYsCOnlyInfo;
import com.galmevo.yslt.helper.YsLightCtrlHelper;

/**
 * 仅C光设备。
 */
public class YsCOnlyDev extends YsLightDev {
    private LightCOnlyInfo mCInfo;

    public YsCOnlyDev(DevInfoInterface devInfo) {
        super(devInfo);
        // devInfo must be a ClibYsCOnlyInfo, or this cast throws ClassCastException.
        mCInfo = ((ClibYsCOnlyInfo) devInfo).getBaseLight();
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> classz, LightSendCmdInterface sender) {
        if(classz.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
            // Each call builds a new controller around the same mCInfo and its mLightC member.
            return (T) new LightCLightCmdCtrlImpl(sender, mCInfo, mCInfo.mLightC);
        }
        if(classz.isAssignableFrom(LightCTabUiImpl.class)) {
            // A request for LightCTabUiImpl, or a supertype of it, is answered here before the
            // parent's generic tab UI check.
            return (T) new LightCTabUiImpl();
        }
        return super.getLightImpl(classz, sender);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> classz) {
        if (classz.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
            return true;
        }
        if (classz.isAssignableFrom(LightCTabUiImpl.class)) {
            return true;
        }
        return super.isSupportLightImpl(classz);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean showPage) {
        if (showPage) {
            // Passes false where YsRgbCDev passes true to the same page class. That flag is the
            // only difference between the two calls.
            LightTabFragment.showThisPage(context, getHandle(), LightSingleCFragment.class,
                    false , new YsLightCtrlHelper(getHandle()));
        }
        return showPage;
    }
}
