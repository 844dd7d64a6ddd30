/*
 * Models a cold/warm-only light. The constructor keeps the LightWcOnlyInfo from the device info,
 * getLightImpl builds cold/warm controllers over that shared object, and isSupportLightImpl
 * reports the same single type. Other types go to YsLightDev.
 */
package com.galmevo.yslt.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.comm.light.ctrl.LightWcLightCmdCtrlImpl;
import com.galmevo.comm.light.data.LightWcOnlyInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightControlFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.yslt.data.ClibYsWcOnlyInfo;
import com.galmevo.yslt.helper.YsLightCtrlHelper;

/**
 * 冷暖灯设备
 */
public class YsWcOnlyDev extends YsLightDev {
    // 冷暖灯信息
    private LightWcOnlyInfo mWcInfo;

    public YsWcOnlyDev(DevInfoInterface devinfo) {
        super(devinfo);
        // The cast assumes devinfo is a ClibYsWcOnlyInfo; any other type throws
        // ClassCastException.
        mWcInfo = ((ClibYsWcOnlyInfo) devinfo).getBaseLight();
    }

    /**
     * Each call builds a new controller, but every controller is given the same mWcInfo reference.
     */
    @Override
    public <T> T getLightImpl(@NonNull Class<T> classImpl, LightSendCmdInterface sendInterface) {
        // 冷暖灯控制实现接口
        if (classImpl.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
            return (T) new LightWcLightCmdCtrlImpl(sendInterface, mWcInfo, mWcInfo.mLightWc);
        }
        return super.getLightImpl(classImpl, sendInterface);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> classImpl) {
        // 冷暖灯控制实现接口
        if (classImpl.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
            return true;
        }
        return super.isSupportLightImpl(classImpl);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean needAction) {
        if (needAction) {
            // Unlike the colour plus cold/warm device, this names LightControlFragment as the
            // content page of the tab page.
            LightTabFragment.showThisPage(context, getHandle(), LightControlFragment.class,
                    false, new YsLightCtrlHelper(getHandle()));
        }
        return needAction;
    }
}
