/*
 * Wraps a light-belt device. The constructor takes the belt's light data from the device info, and
 * getLightImpl returns either a belt RGB command controller bound to that data or this object as
 * the tab UI; any other request falls back to YsLightDev, which covers power and the generic tab
 * UI. isSupportLightImpl answers for the same classes, so the two methods must change together.
 * gotoControlPage opens the belt control page, and onTabPageChange recolours each tab page it is
 * given.
 */
package com.galmevo.yslt.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.ctrl.LightBeltRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.data.LightBeltInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightBeltControlFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.yslt.R;
import com.galmevo.yslt.data.ClibYsBeltInfo;
import com.galmevo.yslt.helper.YsLightCtrlHelper;

/**
 * 灯带设备
 *
 */
public class YsBeltDev extends YsLightDev implements LightTabUiInterface {
    private LightBeltInfo mBeltInfo;

    public YsBeltDev(DevInfoInterface devInfo) {
        super(devInfo);
        // devInfo must be a ClibYsBeltInfo, or this cast throws ClassCastException.
        mBeltInfo = ((ClibYsBeltInfo) devInfo).getBaseLight();
    }

    @Override
    public <T> T getLightImpl(Class<T> classz, LightSendCmdInterface sender) {
        // isAssignableFrom is true when classz is the belt controller class or any supertype or
        // interface of it, so a request for a shared interface also gets a belt controller.
        if(classz.isAssignableFrom(LightBeltRgbLightCmdCtrlImpl.class)) {
            return (T) new LightBeltRgbLightCmdCtrlImpl(sender, mBeltInfo);
        }
        if(classz.isAssignableFrom(LightTabUiInterface.class)) {
            // A request for LightTabUiInterface returns this device, so onTabPageChange below is
            // what styles the tab pages.
            return (T)this;
        }
        return super.getLightImpl(classz, sender);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean showPage) {
        // When showPage is false nothing opens and false is returned, so the result only echoes
        // the request.
        if (showPage) {
            LightTabFragment.showThisPage(context, getHandle(), LightBeltControlFragment.class,false ,
                    new YsLightCtrlHelper(getHandle()));
        }
        return showPage;
    }

    @Override
    public boolean isSupportLightImpl(Class<?> classz) {
        if (classz.isAssignableFrom(LightBeltRgbLightCmdCtrlImpl.class)) {
            return true;
        }
        if(classz.isAssignableFrom(LightTabUiInterface.class)) {
            return true;
        }
        return super.isSupportLightImpl(classz);
    }

    @Override
    public void onTabPageChange(@NonNull String tag, @NonNull BaseTabFragment page) {
        page.getBarHelper().setBarBackground(ThemeManager.getColor(R.color.comm_main));
        // These are ARGB colour ints: black at alpha 0xCC for the tab background, and a fully
        // transparent tab line.
        page.setTabBackgroundColor(0xCC000000);
        page.setTabLineColor(0x00000000);
    }

}
