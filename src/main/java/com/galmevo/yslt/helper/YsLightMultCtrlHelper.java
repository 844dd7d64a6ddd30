/*
 * Drives a group of lights as one. It holds only handles, and createData walks the online devices
 * among them. For each control kind it keeps the controller of the first device that supports it,
 * and every controller sends through this helper. gotoControlPage then picks a page based on which
 * controllers exist. getLightImpl serves those cached controllers, or new tab and scene UI
 * objects. Commands go to every stored handle, online or not. No single device is the primary one,
 * so the name and key lookups have no device to read.
 */
package com.galmevo.yslt.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightBeltInterface;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightLayerInterface;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.comm.light.ui.LightBeltControlFragment;
import com.galmevo.comm.light.ui.LightCentralCtrlFragment;
import com.galmevo.comm.light.ui.LightSingleCFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.SmartSwitchFragment;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.comm.light.ui.impl.SceneUiInterface;
import com.galmevo.comm.light.ui.realize.LightCTabUiImpl;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.comm.light.ui.realize.LightTabUiImpl;
import com.galmevo.yslt.dev.YsLightDev;

import java.util.ArrayList;
import java.util.List;

/**
 * 灯组控工具类
 */

public class YsLightMultCtrlHelper implements LightControlHelper {
    private transient LightBeltInterface mLightBeltCtrlImpl;
    private transient LightCInterface mLightCCtrlImpl;
    private transient LightLayerInterface mLightLayerCtrlImpl;
    private transient LightRgbInterface mLightRgbCtrlImpl;
    private transient LightWcInterface mLightWcCtrlImpl;
    private transient LightPowerInterface mLightPowerImpl;

    /**
     * May be null, and getLightList and sendLightCtrlCmd then treat the group as empty.
     */
    private int[] mHandleList;

    public YsLightMultCtrlHelper(int[] handleList) {
        mHandleList = handleList;
    }

    /**
     * Runs at the start of createData so that a device which has gone offline leaves no old
     * controller behind.
     */
    private void clearCtrlImpl() {
        mLightBeltCtrlImpl = null;
        mLightCCtrlImpl = null;
        mLightLayerCtrlImpl = null;
        mLightRgbCtrlImpl = null;
        mLightWcCtrlImpl = null;
        mLightPowerImpl = null;
    }

    /**
     * Keeps the first non-null controller: once impl is set, later devices are skipped, so each
     * kind is controlled through the first supporting device in handle order. Support is checked
     * on dev, but the impl is built from the device looked up again by handle. When either step
     * fails it returns null, which leaves the slot open for the next device.
     */
    private <T> T createImpl(T impl, Class<T> classImpl, YsLightDev dev) {
        if (impl != null) {
            return impl;
        }
        if (dev.isSupportLightImpl(classImpl)) {
            YsLightDev priDev = YsLightDev.getDevByHandle(dev.getHandle());
            if (priDev != null) {
                return priDev.getLightImpl(classImpl, this);
            }
        }
        return null;
    }

    @Override
    public LightControlHelper createData() {
        clearCtrlImpl();
        // Power is tried for every device, but each device fills at most one of belt, layer, or
        // the colour, cold/warm and C trio, checked in that order. For example, a device that
        // supports both belt and layer fills only the belt slot.
        for (YsLightDev dev : getLightList()) {
            // 创建开关实现类
            mLightPowerImpl = createImpl(mLightPowerImpl, LightPowerInterface.class, dev);
            // 创建灯带实现类
            if (dev.isSupportLightImpl(LightBeltInterface.class)) {
                mLightBeltCtrlImpl = createImpl(mLightBeltCtrlImpl, LightBeltInterface.class, dev);
            } else if (dev.isSupportLightImpl(LightLayerInterface.class)) {
                mLightLayerCtrlImpl = createImpl(mLightLayerCtrlImpl, LightLayerInterface.class, dev);
            } else {
                // 创建彩灯、冷暖灯实现类
                mLightRgbCtrlImpl = createImpl(mLightRgbCtrlImpl, LightRgbInterface.class, dev);
                mLightWcCtrlImpl = createImpl(mLightWcCtrlImpl, LightWcInterface.class, dev);
                mLightCCtrlImpl = createImpl(mLightCCtrlImpl, LightCInterface.class, dev);
            }
        }
        return this;
    }

    @NonNull
    @Override
    public String getKeyName() {
        YsLightDev dev = getPrimDev();
        if (dev != null) {
            return String.valueOf(dev.getSn());
        }
        return "";
    }

    @Nullable
    @Override
    public YsLightDev getPrimDev() {
        return null;
    }

    @Override
    public Class<BaseFragment> getSettingClass() {
        return null;
    }

    @NonNull
    @Override
    public String getName() {
        return UiUtils.Dev.getDevShowName(getPrimDev());
    }

    @Override
    public boolean gotoControlPage(@NonNull BaseFragment fragment) {
        // 遍历所有能控制的设备判断模式
        createData();
        // 进入冷暖灯、分层模式
        if (mLightWcCtrlImpl != null || mLightLayerCtrlImpl != null) {
            if (mLightRgbCtrlImpl != null) {
                LightTabFragment.showThisPageNoSetting(fragment.getContext(),
                        LightCentralCtrlFragment.class, this);
            } else {
                LightCentralCtrlFragment.showThisPage(fragment.getContext(), this);
            }
            return true;
        }
        // 进入单灯C模式
        if (mLightCCtrlImpl != null) {
            if (mLightRgbCtrlImpl != null) {
                LightTabFragment.showThisPageNoSetting(fragment.getContext(),
                        LightSingleCFragment.class, this);
            } else {
                LightSingleCFragment.showThisPage(fragment.getContext(), this);
            }
            return true;
        }
        // 进入灯带模式
        if (mLightBeltCtrlImpl != null) {
            LightBeltControlFragment.showThisPage(fragment.getContext(), this);
            return true;
        }
        // 进入彩灯模式
        if (mLightRgbCtrlImpl != null) {
            LightTabFragment.showThisPageNoSetting(fragment.getContext(),
                    LightCentralCtrlFragment.class, this);
            return true;
        }
        // 进入开关模式
        if (mLightPowerImpl != null) {
            // Passes 0 as the handle because the group has no single device, and commands still go
            // through this helper.
            SmartSwitchFragment.showThisPage(fragment.getContext(), 0, this);
            return true;
        }
        // Returns false when no online device gave any controller, which includes an empty or null
        // handle list.
        return false;
    }

    @Override
    public boolean isLanDev() {
        return false;
    }

    @Override
    public boolean isMultCtrl() {
        return true;
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> classImpl) {
        // 标签页 UI 实现类
        if (classImpl.isAssignableFrom(LightTabUiInterface.class)) {
            // The tab UI check matches any supertype of LightTabUiInterface, while the checks
            // below need the exact interface class. Before createData runs every slot is null, so
            // the plain tab UI comes back.
            return mLightCCtrlImpl != null ? (T)new LightCTabUiImpl() : (T) new LightTabUiImpl();
        }
        // 场景 UI 实现类
        if (classImpl == SceneUiInterface.class) {
            return (T) new LightSceneUiImpl();
        }

        // 灯带控制实现类
        if (classImpl == LightBeltInterface.class) {
            return (T) mLightBeltCtrlImpl;
        }
        // 单灯式彩灯控制实现类
        if (classImpl == LightCInterface.class) {
            return (T) mLightCCtrlImpl;
        }
        // 分层控制实现类
        if (classImpl == LightLayerInterface.class) {
            return (T) mLightLayerCtrlImpl;
        }
        // 彩灯控制实现类
        if (classImpl == LightRgbInterface.class) {
            return (T) mLightRgbCtrlImpl;
        }
        // 冷暖灯控制实现类
        if (classImpl == LightWcInterface.class) {
            return (T) mLightWcCtrlImpl;
        }
        // 开关控制实现类
        if (classImpl == LightPowerInterface.class) {
            return (T) mLightPowerImpl;
        }
        return null;
    }

    @NonNull
    protected List<YsLightDev> getLightList() {
        List<YsLightDev> lightList = new ArrayList<>();
        if (mHandleList != null) {
            for (int handle : mHandleList) {
                YsLightDev dev = YsLightDev.getDevByHandle(handle);
                if (dev != null && dev.isOnline()) {
                    lightList.add(dev);
                }
            }
        }
        return lightList;
    }

    @Override
    public int sendLightCtrlCmd(byte cmd, String json, BaseLight info) {
        // Sends to every handle, including offline ones that getLightList skips, and ignores each
        // native result, so this always returns 0.
        if (mHandleList != null) {
            for (int handle : mHandleList) {
                CommLightModule.jniYsLightCtrl(handle, cmd, json, info);
            }
        }
        return 0;
    }

}
