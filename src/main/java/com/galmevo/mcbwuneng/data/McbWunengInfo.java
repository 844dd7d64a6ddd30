/*
 * Device info for a multi-channel wuneng slave, pairing the switch state with its timer list. It
 * creates its device object through a replaceable static generator that defaults to
 * McbWunengSlave, and it reports on/off from channel 0. As a DictInterface, it keys dictionary
 * data by serial number and uses the device reset count as the valid number.
 */
package com.galmevo.mcbwuneng.data;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class McbWunengInfo extends McbSlaveInfo implements DictInterface {
    /**
     * Static and replaceable through setDevGenerator; createDevInterface reads it on each call, so
     * a replacement affects all instances.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface infoInterface) {
            return new McbWunengSlave((McbWunengInfo) infoInterface);
        }
    };

    public ClibMcbWuneng mMcbWuneng;
    public ClibMcbWnTimerInfo mMcbTimerInfo;

    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mMcbWuneng",
                "mMcbTimerInfo",
        };
    }

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public McbWunengInfo clone() {
        McbWunengInfo copy = null;
        // Both nested objects are deep-cloned, so the copy's electricity arrays and timers are
        // independent. On CloneNotSupportedException the method returns null or a partly shared
        // copy.
        try {
            copy = (McbWunengInfo) super.clone();
            copy.mMcbWuneng = null == mMcbWuneng ? null : mMcbWuneng.clone();
            copy.mMcbTimerInfo = null == mMcbTimerInfo ? null : mMcbTimerInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        if (isUnbindStat()) {
            // 解绑状态
            return;
        }
        boolean isOpen = false;
        if (isOnline() && null != mMcbWuneng) {
            // Only channel 0 decides the reported on/off state. Other channels are ignored, and an
            // mGroupNum of 0 reads as off.
            isOpen = mMcbWuneng.isOpen(0);
        }
        data.setData(isOpen);
    }

    @Override
    public String[] getDictKeys() {
        // Produces a single key derived from the serial number.
        return new String[] {
                // 字典键按Sn生成
                DictUtils.getDefaultKey(getSn()),
        };
    }

    @Override
    public int getDictValidNum() {
        // Read from the device's reset count on each call rather than stored here.
        return UiUtils.Dev.getDevResetNum(getHandle());
    }
}
