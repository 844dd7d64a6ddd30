/*
 * Device record for one water valve slave: it adds a valve state and timer info to the common
 * slave info, deep-copies both on clone, and reports on/off to the appliance-type view.
 * createDevInterface builds the business object through a static, replaceable generator, by
 * default a McbWaterValveSlave wrapping this record. The ACT_SF codes pick which value
 * jniCtrlSimple writes.
 */
package com.galmevo.mcbwatervalve.data;

import android.support.annotation.NonNull;

import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcbwatervalve.dev.McbWaterValveSlave;
import com.galmevo.timer.data.ClibOnOffTimerInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 *@class         McbWaterValveInfo
 *@description   水阀设备信息
 */
public class McbWaterValveInfo extends McbSlaveInfo {

    // 水阀状态
    public ClibWaterValveStat mStat;
    public ClibOnOffTimerInfo mTimerInfo;

    /**
     * McbWaterValveSlave passes one of these per control method; with the on/off code the value is
     * TYPE_STATE_ON or TYPE_STATE_OFF.
     */
    public static final byte ACT_SF_ONOFF = 1;
    public static final byte ACT_SF_WATER_TIME = 2;
    public static final byte ACT_SF_ON_DURATION_TIME = 3;
    public static final byte ACT_SF_OFF_DURATION_TIME = 4;

    /**
     * Read by McbWaterValveSlave.isSupportHisRecd to decide whether history records are offered.
     */
    public boolean mSupportMacbeeV2;

    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mStat",
                "mTimerInfo",
                "mSupportMacbeeV2"
        };
    }

    @Override
    public McbWaterValveInfo clone() {
        McbWaterValveInfo tmp = (McbWaterValveInfo) super.clone();
        try {
            // Nested objects are cloned so that edits to the copy's state or timer do not reach
            // this record; null stays null.
            tmp.mStat = mStat == null ? null : mStat.clone();
            tmp.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return tmp;
    }


    // 通用设备生成器
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new McbWaterValveSlave((McbWaterValveInfo) devInfoInterface);
        }
    };

    /**
     * Replaces the generator for every instance at once. It must not be null, because
     * createDevInterface calls it without a check.
     */
    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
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
    public void getDevAppliTypeData(@NonNull DevAppliTypeData applianceTypeData) {
        if (isUnbindStat()) {
            // 已解绑设备不设置数据
            return;
        }
        // A device that is offline or has no state yet is reported as off.
        boolean isTurnOn = false;
        if (isOnline() && mStat != null) {
            isTurnOn = mStat.isStateOn();
        }

        applianceTypeData.setData(isTurnOn);
    }

    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }


    public static native int jniCtrlSimple(int handle, byte type, int value);
}
