/*
 * Wraps a light-layer device. It takes the layer data from its info and adds a single layer
 * command controller in getLightImpl, which isSupportLightImpl mirrors. Every other request falls
 * back to YsLightDev. gotoControlPage opens the layer control page with a helper built from this
 * device's handle.
 */
package com.galmevo.yslt.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.comm.light.ctrl.LightLayerLightCmdCtrlImpl;
import com.galmevo.comm.light.data.LightLayerInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightLayerFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.yslt.data.ClibYsLayerInfo;
import com.galmevo.yslt.helper.YsLightCtrlHelper;

/**
 * 灯层设备
 *
 */
public class YsLayerDev extends YsLightDev {
    private LightLayerInfo mLayerInfo;

    public YsLayerDev(DevInfoInterface devInfo) {
        super(devInfo);
        // devInfo must be a ClibYsLayerInfo, or this cast throws ClassCastException.
        mLayerInfo = ((ClibYsLayerInfo) devInfo).getBaseLight();
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> classz, LightSendCmdInterface sender) {
        if(classz.isAssignableFrom(LightLayerLightCmdCtrlImpl.class)) {
            // A new layer controller is built on every call. Any unmatched class falls to
            // YsLightDev, which returns null for anything other than power or the generic tab UI.
            return (T) new LightLayerLightCmdCtrlImpl(sender, mLayerInfo);
        }
        return super.getLightImpl(classz, sender);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean showPage) {
        if (showPage) {
            LightTabFragment.showThisPage(context, getHandle(), LightLayerFragment.class,
                    false , new YsLightCtrlHelper(getHandle()));
        }
        // Returns showPage unchanged, so false means no page was opened.
        return showPage;
    }

    @Override
    public boolean isSupportLightImpl(Class<?> classz) {
        if (classz.isAssignableFrom(LightLayerLightCmdCtrlImpl.class)) {
            return true;
        }
        return super.isSupportLightImpl(classz);
    }
}
