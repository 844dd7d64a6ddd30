/*
 * Adapts the alarm device to the shared light-control interface. The constructor stores only a
 * handle. createData must then be called to look up the slave by that handle and build the power,
 * full-colour and warm/cold adapters around it. Until that happens, getLightImpl returns null for
 * those three types. The name, key and primary device all come from the same slave. Actual
 * commands go through the adapters, while sendLightCtrlCmd and the capability flags report that
 * nothing else is supported.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.impl.LightRgbInterface;
import com.galmevo.comm.light.impl.LightWcInterface;
import com.galmevo.comm.light.ui.impl.SceneUiInterface;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 声光报警器灯光控制辅助实现
 *
 */
public class AcoustoopticLightCtrlHelper implements LightControlHelper {

    /**
     * Transient fields are skipped by Java serialization; only the handle survives, and createData
     * rebuilds the rest from it.
     */
    private transient AcoustoopticAlarmSlave mSlave;
    private transient AcoustoopticLightPowerImpl mLightPowerCtrlImpl;
    private transient AcoustoopticLightRgbImpl mLightRgbCtrlImpl;
    private transient AcoustoopticLightWcImpl mLightWcCtrlImpl;
    private int mHandle;

    public AcoustoopticLightCtrlHelper(int handle) {
        this.mHandle = handle;
    }

    @Override
    public AcoustoopticLightCtrlHelper createData() {
        // If no slave matches the handle, the adapters are built with null; the power and
        // full-colour adapters then read defaults and return -1 on set.
        mSlave = AcoustoopticAlarmSlave.getSlaveByHandle(mHandle);
        mLightPowerCtrlImpl = new AcoustoopticLightPowerImpl(mSlave);
        mLightRgbCtrlImpl =  new AcoustoopticLightRgbImpl(mSlave);
        mLightWcCtrlImpl = new AcoustoopticLightWcImpl(mSlave);
        return this;
    }

    @NonNull
    @Override
    public String getKeyName() {
        if (mSlave != null) {
            // The slave's serial number in decimal serves as the key; with no slave the key is an
            // empty string.
            return String.valueOf(mSlave.getSn());
        }
        return "";
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> clazz) {
        // Matches the exact interface class object only, so any other class argument falls through
        // to null; the casts are unchecked.
        if (clazz == LightPowerInterface.class) {
            return (T) mLightPowerCtrlImpl;
        }
        if (clazz == LightRgbInterface.class) {
            return (T) mLightRgbCtrlImpl;
        }
        if (clazz == LightWcInterface.class) {
            return (T) mLightWcCtrlImpl;
        }
        if (clazz == SceneUiInterface.class) {
            // Unlike the three adapters, a new scene UI object is created on every call.
            return (T) new AcoustoopticLightSeneUiImpl();
        }
        return null;
    }

    @NonNull
    @Override
    public String getName() {
        String name = UiUtils.Dev.getDevShowName(mSlave);
        // Falls back to the generic device name string when the display name is empty.
        return SysUtils.Text.isEmpty(name) ? ThemeManager.getString(R.string.atal_dev_name) : name;
    }

    @Nullable
    @Override
    public BaseDev getPrimDev() {
        return mSlave;
    }

    @Override
    public int sendLightCtrlCmd(byte cmdType, String cmdKey, BaseLight light) {
        // Always reports -1 without sending; light commands go through the adapters instead.
        return -1;
    }

    @Override
    public boolean isMultCtrl() {
        return false;
    }

    @Override
    public boolean isLanDev() {
        return false;
    }

    @Override
    public boolean gotoControlPage(BaseFragment base) {
        return false;
    }

    @Override
    public Class<BaseFragment> getSettingClass() {
        return null;
    }

}
