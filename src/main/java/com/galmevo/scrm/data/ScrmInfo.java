/*
 * Device info record for a scene-remote slave. It adds the remote's state and two capability flags
 * to the base slave info. Its device interface comes from a static generator that can be replaced,
 * and it reports alarm, online state and dictionary keys to the framework. clone also copies the
 * nested state.
 */
package com.galmevo.scrm.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.Log;

/**
 * 联动遥控器信息结构
 *
 */
public class ScrmInfo extends McbSlaveInfo implements DictInterface {

    public CLibScrmState mState;

    /** 是否支持查询历史事件下一条 */
    public boolean mSupportHisIndex;
    /** 是否支持 macbeeV2 */
    public boolean mSupportMacbeeV2;

    /**
     * The two inherited fields, mDigest and mCommonInfo, come before this class's own fields in
     * the member order.
     */
    public static String[] memberSequence() {
        return new String[] { "mDigest", "mCommonInfo", "mState", "mSupportHisIndex", "mSupportMacbeeV2" };
    }

    public ScrmInfo clone() {
        ScrmInfo clone = null;
        try {
            // If the superclass clone fails, the error is logged and null is returned.
            clone = (ScrmInfo) super.clone();
            if (mState != null) {
                clone.mState = mState.clone();
            }
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone ScpnInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    /**
     * The default generator wraps the info in a ScrmSlave, and because the field is static,
     * setDevGenerator replaces it for every instance.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new ScrmSlave((ScrmInfo) info);
        }
    };

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData typeData) {
        // An unbound device leaves typeData untouched, and otherwise its online flag is stored.
        if (isUnbindStat()) {
            return;
        }

        typeData.setData(isOnline());
    }

    @Override
    public boolean hasEmergencyInfo() {
        // 一定支持告警
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // 只有设备告警: 低电量
        return UiUtils.Dev.isLowPowerAlarm(mState != null ? mState.mBattery : 0);
    }

    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }

    @Override
    public String[] getDictKeys() {
        // A single dictionary key is derived from the device serial number.
        return new String[]{DictUtils.getDefaultKey(getSn())};
    }

    @Override
    public int getDictValidNum() {
        // The valid count is taken from the device's reset number, looked up by its handle.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
}
