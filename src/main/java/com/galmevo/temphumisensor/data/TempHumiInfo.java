/*
 * Describes a temperature and humidity sensor attached as a slave device, carrying its reading,
 * alarm range and common alarm data. Device objects come from a static DevGenerator, which builds
 * a TempHumiSlave by default and can be swapped through setDevGenerator. The device is classed as
 * security, and its emergency check reads the battery level from the current reading.
 */
package com.galmevo.temphumisensor.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.temphumisensor.dev.TempHumiSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class TempHumiInfo extends McbSlaveInfo {

    // 下面这个按成员序列是为方便拷贝时使用, 如果修改该类的字段一定要把序列也做相应的修改
    public static String[] memberSequence() {
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mTempHumi",
                "mSupportAlarmRange",
                "mAlarmRange",
                "mCommAlarmInfo",
        };
    }

    /**
     * May be null; clone and isEmergencyWarning both check for that.
     */
    public ClibTempHumi mTempHumi;

    // 报警相关信息
    public boolean mSupportAlarmRange;
    /**
     * Deep-copied by clone, like mTempHumi.
     */
    public ClibAlarmRange mAlarmRange;
    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    /**
     * Shared by every instance; a replacement set through setDevGenerator applies to all later
     * createDevInterface calls, including those on objects that already exist.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new TempHumiSlave((TempHumiInfo) devInfo);
        }
    };

    /**
     * 设置设备实例的产生器
     *
     * @param generator 产生器
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public TempHumiInfo clone() {
        TempHumiInfo humiInfo = (TempHumiInfo) super.clone();
        try {
            // A CloneNotSupportedException is caught and printed, and the copy is returned anyway
            // with whichever fields were replaced before the exception.
            humiInfo.mTempHumi = this.mTempHumi == null ? null : this.mTempHumi.clone();
            humiInfo.mAlarmRange = this.mAlarmRange != null ? this.mAlarmRange.clone() : null;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return humiInfo;
    }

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
        // An unbound device leaves data untouched; otherwise data receives the online state.
        if (isUnbindStat()) {
            return ;
        }
        boolean isHistroyStata = isOnline();
        data.setData(isHistroyStata);
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // With no reading, the battery level passed on is 0, so the check still runs.
        byte battery = (byte) 0;
        if (mTempHumi != null) {
            battery = mTempHumi.mBattery;
        }

        return UiUtils.Dev.isLowPowerAlarm(battery);
    }
}
