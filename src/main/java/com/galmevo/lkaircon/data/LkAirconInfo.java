/*
 * Snapshot of one aircon device: thermostat state, CMAC info, timers and shortcut power data.
 * clone replaces each non-null nested object with its own clone. createDevInterface delegates to a
 * static generator that any caller can replace; by default it wraps the info in LkAirconDev. The
 * appliance type is always TEMP_CONTROL, and the data reports on only when the device is online
 * and the state says on.
 */
package com.galmevo.lkaircon.data;

import android.support.annotation.NonNull;

import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class LkAirconInfo extends WifiDevInfo {
    /**
     * 状态数据
     */
    public ClibLkAirconStat mStat;
    /**
     * CMAC 信息
     */
    public ClibCmacInfo mCmacInfo;
    /**
     * 定时数据
     */
    public LkAirconTimerInfo mTimerInfo;

    /**
     * 是否支持快捷开关
     */
    public boolean mSupportShortcutPower;
    /**
     * 快捷开关数据
     */
    public ClibShortcutPower mShortcutPower;

    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mStat",
                "mCmacInfo",
                "mTimerInfo",
                "mSupportShortcutPower",
                "mShortcutPower",
        };
    }

    /**
     * The default generator casts its argument, so passing info of another class throws
     * ClassCastException.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            LkAirconInfo lkAirconInfo = (LkAirconInfo) info;
            return new LkAirconDev(lkAirconInfo);
        }
    };

    /**
     * Replaces the generator for every instance, including ones already created. Passing null
     * makes createDevInterface throw NullPointerException.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    @Override
    public LkAirconInfo clone() {
        // Nested objects are re-cloned below so the copy does not hold the original's state, CMAC
        // info, timers or shortcut power.
        LkAirconInfo info = (LkAirconInfo) super.clone();
        try {
            info.mStat = mStat == null ? null : mStat.clone();
            info.mCmacInfo = mCmacInfo == null ? null : mCmacInfo.clone();
            info.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();
            info.mShortcutPower = mShortcutPower == null ? null : mShortcutPower.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        boolean isOnline = isOnline();
        // Short-circuits, so an offline device or a missing state is reported as off.
        boolean isOnoff = isOnline && mStat != null
                && mStat.isOnoff();

        data.setData(isOnoff);
    }
}
