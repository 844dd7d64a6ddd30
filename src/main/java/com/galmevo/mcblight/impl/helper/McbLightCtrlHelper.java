/*
 * Controls a single McbLightSlave through native calls keyed by its handle. The handle is a plain
 * field, while the device and the delay provider are transient and so are left out of
 * serialization. createData looks the device up again from mPrimHandle before getPrimDev, getName
 * or getLightImpl can return it, and gotoControlPage calls createData itself. Delay commands (cmd
 * 13) take their delay from an injected LightDelayValueInterface when one is set, and otherwise
 * from the locally saved value.
 */
package com.galmevo.mcblight.impl.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.comm.light.CommLightModule;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.impl.LightControlHelper;
import com.galmevo.comm.light.impl.LightQueryInterface;
import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.mcblight.impl.McbLightDelayPowerHelper;
import com.galmevo.wukit.data.KitRs;

/**
 * 智能照明控制助手
 */
public class McbLightCtrlHelper implements LightControlHelper, LightQueryInterface {
    private transient LightDelayValueInterface mDelayValueImpl;
    private transient McbLightSlave mSingleLightSlave;
    private int mPrimHandle;

    public McbLightCtrlHelper(@NonNull McbLightSlave slave) {
        mPrimHandle = slave.getHandle();
        mSingleLightSlave = slave;
    }

    /**
     * This handle-only constructor leaves the device null until createData resolves it.
     */
    public McbLightCtrlHelper(int slaveHandle) {
        mPrimHandle = slaveHandle;
    }

    public void setLightDelayValueImpl(LightDelayValueInterface valueImpl) {
        mDelayValueImpl = valueImpl;
    }

    /**
     * Order of precedence: the injected provider, then the value saved for the primary device's
     * serial, then 0 when no device is known.
     */
    private byte getDelayValue(@NonNull LightControlHelper ctrlHelper) {
        if (mDelayValueImpl != null) {
            return mDelayValueImpl.getDelayValue(ctrlHelper);
        }
        // 默认从本地取
        BaseDev dev = getPrimDev();
        if (dev != null) {
            McbLightDelayPowerHelper helper = McbLightDelayPowerHelper.getInstance();
            return (byte) helper.getDelayValue(dev.getSn());
        }
        return 0;
    }

    @Override
    public LightControlHelper createData() {
        // Looks the device up by handle on every call and replaces any device given to the
        // constructor with whatever getSlaveByHandle returns.
        mSingleLightSlave = McbLightSlave.getSlaveByHandle(mPrimHandle);
        return this;
    }

    @Nullable
    @Override
    public BaseDev getPrimDev() {
        return mSingleLightSlave;
    }

    @Override
    public boolean isLanDev() {
        return false;
    }

    @Override
    public boolean isMultCtrl() {
        return false;
    }

    @NonNull
    @Override
    public String getKeyName() {
        if (mSingleLightSlave != null) {
            return String.valueOf(mSingleLightSlave.getSn());
        }
        return "";
    }

    @Nullable
    @Override
    public <T> T getLightImpl(@NonNull Class<T> clazz) {
        if(mSingleLightSlave != null) {
            return mSingleLightSlave.getLightImpl(clazz,this);
        }
        return null;
    }

    @Override
    public int sendLightCtrlCmd(byte cmd, String key, BaseLight data) {
        // 延时开关命令需带上延时值
        if (cmd == 13) {
            // Cmd 13 gets its delay byte before sending. The native result is then mapped through
            // KitRs.clibRsMap, unlike the raw check in the branch helper.
            byte delayValue = getDelayValue(this);
            data.setPowerDelay(delayValue);
        }
        return KitRs.clibRsMap(CommLightModule.jniMcbLightCtrl(mPrimHandle, cmd, key, data));
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment) {
        createData();
        if (mSingleLightSlave != null) {
            return mSingleLightSlave.gotoControlPage(fragment, true);
        }
        return false;
    }

    @Override
    public Class<BaseFragment> getSettingClass() {
        return null;
    }

    @Override
    public int queryLightStatus() {
        if (mSingleLightSlave != null) {
            // Queries with the master handle plus this device's handle. When no device is
            // resolved, -2 is returned without a native call.
            return KitRs.clibRsMap(CommLightModule.jniMcbQueryImpl(mSingleLightSlave.getMasterHandle(), mPrimHandle));
        }
        return -2;
    }

    @NonNull
    @Override
    public String getName() {
        return UiUtils.Dev.getDevShowName(mSingleLightSlave);
    }
}
