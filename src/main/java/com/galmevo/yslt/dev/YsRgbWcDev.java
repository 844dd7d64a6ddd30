/*
 * Models a light with both colour and cold/warm channels. The constructor takes one LightRgbWcInfo
 * from the device info, and getLightImpl passes that same object to each colour or cold/warm
 * controller it builds, so both controllers work on one state. isSupportLightImpl reports the
 * three types that getLightImpl builds, so callers can check before they ask; any other type goes
 * to YsLightDev.
 */
package com.galmevo.yslt.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.comm.light.ctrl.LightRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.ctrl.LightWcLightCmdCtrlImpl;
import com.galmevo.comm.light.data.LightRgbWcInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.yslt.data.ClibYsRgbWcInfo;
import com.galmevo.yslt.helper.YsLightCtrlHelper;

/**
 * 彩灯 + 冷暖灯设备
 */
public class YsRgbWcDev extends YsLightDev {
    // 彩灯 + 冷暖灯信息
    private LightRgbWcInfo mRgbWcInfo;

    public YsRgbWcDev(DevInfoInterface devinfo) {
        super(devinfo);
        // The cast assumes devinfo is a ClibYsRgbWcInfo; any other DevInfoInterface throws
        // ClassCastException here.
        mRgbWcInfo = ((ClibYsRgbWcInfo) devinfo).getBaseLight();
    }

    /**
     * isAssignableFrom is true when the requested class is the impl class or one of its
     * supertypes, so asking for an interface gets the first impl below that implements it. If both
     * control classes share a supertype, the colour controller wins.
     */
    @Override
    public <T> T getLightImpl(@NonNull Class<T> classImpl, LightSendCmdInterface sendInterface) {
        // 彩灯控制实现接口
        if (classImpl.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return (T) new LightRgbLightCmdCtrlImpl(sendInterface, mRgbWcInfo, mRgbWcInfo.mLightRgb);
        }
        // 冷暖灯控制实现接口
        if (classImpl.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
            return (T) new LightWcLightCmdCtrlImpl(sendInterface, mRgbWcInfo, mRgbWcInfo.mLightWc);
        }
        // 场景控制实现接口
        if (classImpl.isAssignableFrom(LightSceneUiImpl.class)) {
            return (T) new LightSceneUiImpl();
        }
        return super.getLightImpl(classImpl, sendInterface);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> classImpl) {
        // 彩灯控制实现接口
        if (classImpl.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
            return true;
        }
        // 冷暖灯控制实现接口
        if (classImpl.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
            return true;
        }
        // 场景控制实现接口
        if (classImpl.isAssignableFrom(LightSceneUiImpl.class)) {
            return true;
        }
        return super.isSupportLightImpl(classImpl);
    }

    /**
     * Opens the tabbed light page only when needAction is true, and the returned value tells the
     * caller whether a page was opened.
     */
    @Override
    public boolean gotoControlPage(Context context, boolean needAction) {
        if (needAction) {
            LightTabFragment.showThisPage(context, getHandle(), new YsLightCtrlHelper(getHandle()));
        }
        return needAction;
    }

}
