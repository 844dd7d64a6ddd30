/*
 * Adds the alarm's private state to McbSlaveInfo: alarm status, light status and two capability
 * flags. memberSequence names the fields in a fixed order, beginning with two names not declared
 * in this class. createDevInterface passes this object to a static generator, which by default
 * wraps it in AcoustoopticAlarmSlave and can be replaced for all instances through
 * setDevGenerator. clone copies the two status objects so a copy does not share them with the
 * original.
 */
package com.galmevo.acoustoopticalarm.data;

import android.support.annotation.NonNull;

import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 声光报警器设备的私有信息
 */
public class AcoustoopticAlarmInfo extends McbSlaveInfo {

    /**
     * 报警状态
     */
    public ClibAtpAlarmStat mAlarmStat;

    /**
     * 灯光状态
     */
    public CLibAtpLightStat mLightStat;

    /**
     * <p>是否支持历史记录索引</p>
     */
    public boolean mSupportHisIndex;

    /**
     * <p>是否支持 macbee 2</p>
     */
    public boolean mSupportMacbeeV2;


    /**
     * Static, so one generator serves every instance, and a replacement affects all later
     * createDevInterface calls.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface dii) {
            return new AcoustoopticAlarmSlave((AcoustoopticAlarmInfo) dii);
        }
    };

    /**
     * Each call returns a new array; the order of the names here is the order the list gives, not
     * alphabetical.
     */
    public static String[] memberSequence() {
        return new String[]{ "mDigest", "mCommonInfo", "mAlarmStat", "mLightStat",
                             "mSupportHisIndex", "mSupportMacbeeV2" };
    }

    public AcoustoopticAlarmInfo() {

    }

    /**
     * 设置对应的设备创建器
     *
     * @param devGen 设备创建器
     */
    public static void setDevGenerator(DevGenerator devGen) {
        // Passing null makes later createDevInterface calls throw NullPointerException.
        sDevGenerator = devGen;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galmevo.mcbgw.data.McbSlaveInfo#clone()
     */
    @Override
    public McbSlaveInfo clone() {
        // super.clone gives a shallow copy, so the two status fields still point at the original
        // objects until they are replaced below.
        AcoustoopticAlarmInfo oAcoustoopticAlarmInfo = (AcoustoopticAlarmInfo) super.clone();
        // The catch is needed because ClibAtpAlarmStat.clone declares CloneNotSupportedException;
        // if it were thrown, the copy would keep the shared references.
        try {
            oAcoustoopticAlarmInfo.mAlarmStat = (mAlarmStat == null) ? null : mAlarmStat.clone();
            oAcoustoopticAlarmInfo.mLightStat = (mLightStat != null) ? mLightStat.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return oAcoustoopticAlarmInfo;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.galmevo.wukit.data.DevInfoInterface#createDevInterface()
     */
    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // An unbound device leaves data unchanged; otherwise only the online flag is written.
        if (isUnbindStat()) {
            // 解绑设备不用填充参数
            return;
        }
        data.setData(isOnline());
    }

    /**
     * 是否支持历史记录索引
     */
    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    /**
     * 是否支持 macbee 2
     */
    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }

}
