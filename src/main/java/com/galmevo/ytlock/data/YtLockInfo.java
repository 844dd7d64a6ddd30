/*
 * Device record for the lock, with its field order given by memberSequence, and the factory for
 * its device object. createDevInterface passes this record to a replaceable static generator that
 * by default wraps it in a YtLockSlave. clone deep-copies the state and alarm sub-objects so a
 * copy does not share them with the original. getDevAppliTypeData reports the guard state only for
 * a bound, online lock.
 */
package com.galmevo.ytlock.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;
import com.galmevo.ytlock.dev.YtLockSlave;

/**
 * 迅腾智能门锁信息类，与数据交互使用的信息数据结构
 */
public class YtLockInfo extends McbSlaveInfo {
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new YtLockSlave((YtLockInfo) info);
        }
    };

    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mState",
                "mAlarmInfo",
                "mSupportHisIndex",
                "mSupportMacbeeV2",
        };
    }

    /**
     * Replaces the generator for every instance; it must not be null, as createDevInterface calls
     * it without a check.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    /** 自定义的状态 */
    public CLibYtLockState mState;
    /** 报警事件信息 */
    public ClibMcbAlarmInfo mAlarmInfo;
    /** 是否支持历史索引*/
    public boolean mSupportHisIndex;
    /** 是否支持V2历史记录*/
    public boolean mSupportMacbeeV2;

    @Override
    public YtLockInfo clone() {
        YtLockInfo info = null;
        try {
            info = (YtLockInfo) super.clone();
            info.mState = (mState == null ? null : mState.clone());
            info.mAlarmInfo = (mAlarmInfo == null ? null : mAlarmInfo.clone());

        } catch (CloneNotSupportedException e) {
            // If super.clone throws, this only logs, and the method returns null instead of a
            // copy.
            Log.Clib.e("clone HumanSensorInfo fail, e = " + e.getMessage());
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
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData devAppliTypeData) {
        // Unbound devices leave devAppliTypeData unchanged.
        if (isUnbindStat()) {
            return;
        }
        // A missing state counts as unguarded, so the data is true only when the lock is online
        // and mIsGuard is true.
        boolean isGuard = mState != null && mState.mIsGuard;
        devAppliTypeData.setData(isOnline() && isGuard);
    }

    /**
     * @return true 支持历史记录索引
     */
    public boolean isSupportHisIndex() {
        return mSupportHisIndex;
    }

    /**
     * 判断是否支持macbee历史记录
     *
     * @return true支持
     */
    public boolean isSupportMacbeeV2() {
        return mSupportMacbeeV2;
    }
}
