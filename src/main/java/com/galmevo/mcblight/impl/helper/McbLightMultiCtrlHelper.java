/*
 * Shared base for helpers that drive several Macbee lights as one. A subclass supplies the member
 * lights through getLightList. createData clears the cached control interfaces, takes the first
 * light as the primary device, and for each interface keeps the first one a member provides.
 * getLightImpl hands those interfaces to the UI, and gotoControlPage uses which of them exist to
 * choose a control page. Status queries go only to the primary device.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.impl.LightBeltInterface;
import com.galmevo.comm.light.impl.LightCInterface;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightLayerInterface;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightQueryInterface;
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
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.wukit.data.KitRs;

import java.util.List;

/**
 * Macbee多灯控制实现抽象类
 *
 */
public abstract class McbLightMultiCtrlHelper implements LightControlHelper, LightQueryInterface {

    /**
     * Optional delay source used by subclasses; createData does not clear it, so it survives
     * rebuilds.
     */
    protected transient LightDelayValueInterface mDelayValueImpl;

    /**
     * Package-visible so subclasses in this package can choose pages from them; all are rebuilt on
     * each createData.
     */
    transient LightBeltInterface mLightBeltCtrlImpl;
    transient LightCInterface mLightCCtrlImpl;
    transient LightLayerInterface mLightLayerCtrlImpl;
    transient LightRgbInterface mLightRgbCtrlImpl;
    transient LightWcInterface mLightWcCtrlImpl;
    transient LightPowerInterface mLightPowerImpl;
    /**
     * First entry of the light list, or null when the list is empty.
     */
    private transient McbLightSlave mPriSlave;


    /**
     * Needed so that an interface from a light that has left the list does not survive a rebuild.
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
     * First one wins: an existing interface is kept. Otherwise the slave is looked up again by its
     * handle and asked for an interface bound to this helper. Returns null if the light lacks
     * support or the lookup fails. Example: lights A (rgb) and B (rgb and wc) give rgb from A and
     * wc from B.
     */
    private <T> T createImpl(final T curImpl, Class<T> inf, McbLightSlave dev) {
        if (curImpl != null) {
            return curImpl;
        }

        if (dev.isSupportLightImpl(inf)) {
            McbLightSlave nextSlave= McbLightSlave.getSlaveByHandle(dev.getHandle());
            if (nextSlave != null) {
                return nextSlave.getLightImpl(inf, this);
            }
        }

        return null;
    }

    @Override
    public LightControlHelper createData() {
        clearCtrlImpl();

        List<McbLightSlave> lightList = getLightList();

        mPriSlave = null;
        if (lightList.size() > 0) {
            mPriSlave = lightList.get(0);
        }

        for (McbLightSlave cur : lightList) {

            // Power support is checked on every light, whichever branch follows.
            mLightPowerImpl = createImpl(mLightPowerImpl, LightPowerInterface.class, cur);
            // 灯带控制接口
            if (cur.isSupportLightImpl(LightBeltInterface.class)) {
                mLightBeltCtrlImpl = createImpl(mLightBeltCtrlImpl, LightBeltInterface.class, cur);
            }
            // 层控制 (层控制和灯带控制互斥；先检测灯带控制)
            else if (cur.isSupportLightImpl(LightLayerInterface.class)) {
                mLightLayerCtrlImpl = createImpl(mLightLayerCtrlImpl, LightLayerInterface.class, cur);
            }
            // 普通灯控制 (考虑灯具的组合)
            else {
                // rgb
                mLightRgbCtrlImpl = createImpl(mLightRgbCtrlImpl, LightRgbInterface.class, cur);

                // ww
                mLightWcCtrlImpl = createImpl(mLightWcCtrlImpl, LightWcInterface.class, cur);

                // 单一色彩
                mLightCCtrlImpl = createImpl(mLightCCtrlImpl, LightCInterface.class, cur);
            }
        }

        // 返回普通灯控制接口
        return this;
    }

    /**
     * Must return a non-null list, which may be empty; it is called again on every createData.
     */
    protected abstract @NonNull List<McbLightSlave> getLightList();

    @Override
    public boolean isMultCtrl() {
        return true;
    }

    @Override
    public boolean isLanDev() {
        return false;
    }

    /**
     * UI interfaces are created fresh on each call. isAssignableFrom also matches supertypes of
     * LightTabUiInterface, such as Object.class. Control interfaces are returned as cached and may
     * be null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getLightImpl(@NonNull Class<T> clazz) {
        if (clazz.isAssignableFrom(LightTabUiInterface.class)) {
            // 有单一色彩的时候, 用带单一色彩的Impl
            if (mLightCCtrlImpl != null) {
                return (T) new LightCTabUiImpl();
            } else {
                return (T) new LightTabUiImpl();
            }
        }
        if (clazz == SceneUiInterface.class) {
            return (T) new LightSceneUiImpl();
        }

        if (clazz == LightBeltInterface.class) {
            return (T) mLightBeltCtrlImpl;
        } else if (clazz == LightCInterface.class) {
            return (T) mLightCCtrlImpl;
        } else if (clazz == LightLayerInterface.class) {
            return (T) mLightLayerCtrlImpl;
        } else if (clazz == LightRgbInterface.class) {
            return (T) mLightRgbCtrlImpl;
        } else if (clazz == LightWcInterface.class) {
            return (T) mLightWcCtrlImpl;
        } else if (clazz == LightPowerInterface.class) {
            return (T) mLightPowerImpl;
        }
        return null;
    }

    @Override
    public BaseDev getPrimDev() {
        return mPriSlave;
    }

    @Override
    public Class<? extends BaseFragment> getSettingClass() {
        return null;
    }

    /**
     * Page priority is wc or layer, then single colour, then belt, then rgb only, then power. When
     * rgb is also present, the tab page without settings is used. Returns false if no interface
     * exists.
     */
    @Override
    public boolean gotoControlPage(@NonNull BaseFragment fragment) {
        createData();
        if (mLightWcCtrlImpl != null || mLightLayerCtrlImpl != null) {
            if (mLightRgbCtrlImpl != null) {
                LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightCentralCtrlFragment.class, this);
            } else {
                LightCentralCtrlFragment.showThisPage(fragment.getContext(), this);
            }
            return true;
        } else if (mLightCCtrlImpl != null) {
            if (mLightRgbCtrlImpl != null) {
                LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightSingleCFragment.class, this);
            } else {
                LightSingleCFragment.showThisPage(fragment.getContext(), this);
            }
            return true;
        } else if (mLightBeltCtrlImpl != null) {
            LightBeltControlFragment.showThisPage(fragment.getContext(), this);
            return true;
        } else if (mLightRgbCtrlImpl != null) {
            LightTabFragment.showThisPageNoSetting(fragment.getContext(), LightCentralCtrlFragment.class, this);
            return true;
        } else if (mLightPowerImpl != null) {
            SmartSwitchFragment.showThisPage(fragment.getContext(), 0, this);
            return true;
        }
        return false;
    }

    /**
     * Returns -2 when there is no primary device; otherwise queries that light alone through its
     * master handle.
     */
    @Override
    public int queryLightStatus() {
        int ret = -2;
        McbLightSlave slave = (McbLightSlave) getPrimDev();
        if (slave != null) {
            ret = KitRs.clibRsMap(CommLightModule.jniMcbQueryImpl(slave.getMasterHandle(), slave.getHandle()));
        }
        return ret;
    }

    /**
     * A null argument restores the default delay lookup in the subclasses.
     */
    public void setLightDelayValueImpl(LightDelayValueInterface impl) {
        this.mDelayValueImpl = impl;
    }
}
