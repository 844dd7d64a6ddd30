/*
 * Wraps a device with both colour and C light. From one LightRgbCInfo it returns a C controller
 * bound to mLightC, an RGB controller bound to mLightRgb, and scene and C tab UIs. Any other
 * request defers to YsLightDev for power and the generic tab UI. isSupportLightImpl checks the
 * same four classes before the parent's. gotoControlPage opens the single-C page, passing true
 * where YsCOnlyDev passes false.
 */
package com.galmevo.yslt.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.comm.light.ctrl.LightCLightCmdCtrlImpl;
import com.galmevo.comm.light.ctrl.LightRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.data.LightRgbCInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightSingleCFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.realize.LightCTabUiImpl;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.yslt.data.ClibYsRgbCInfo;
import com.galmevo.yslt.helper.YsLightCtrlHelper;

public class YsRgbCDev extends YsLightDev {
    private LightRgbCInfo mRgbCInfo;

    public YsRgbCDev(DevInfoInterface devInfo) {
        super(devInfo);
        // devInfo must be a ClibYsRgbCInfo, or this cast throws ClassCastException.
        mRgbCInfo = ((ClibYsRgbCInfo) devInfo).getBaseLight();
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> classz, LightSendCmdInterface sender) {
        if(classz.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
            // Both controllers wrap the same info object but different parts of it. A request for
            // a type that both controller classes share gets the C controller, because it is
            // checked first.
            return (T) new LightCLightCmdCtrlImpl(sender, mRgbCInfo, mRgbCInfo.mLightC);
        }
        if(classz.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return (T) new LightRgbLightCmdCtrlImpl(sender, mRgbCInfo, mRgbCInfo.mLightRgb);
        }
        if(classz.isAssignableFrom(LightSceneUiImpl.class)) {
            // A new UI object is created on each request. The scene and C tab checks come before
            // the parent's generic tab UI check.
            return (T) new LightSceneUiImpl();
        }
        if(classz.isAssignableFrom(LightCTabUiImpl.class)) {
            return (T) new LightCTabUiImpl();
        }
        return super.getLightImpl(classz, sender);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> classz) {
        if (classz.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
            return true;
        }
        if (classz.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return true;
        }
        if (classz.isAssignableFrom(LightSceneUiImpl.class)) {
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
            LightTabFragment.showThisPage(context, getHandle(), LightSingleCFragment.class,
                    true, new YsLightCtrlHelper(getHandle()));
        }
        return showPage;
    }
}
