/*
 * Device info for the smart lock, extending McbSlaveInfo with status, platform password, alarm
 * data, notification types and the member list. createDevInterface goes through a replaceable
 * static DevGenerator. By default it builds an HtlLock617Slave for the new subtype with the 617
 * ext type, and an HtlLockSlave otherwise. clone replaces each nested object, and each element of
 * both arrays, with its own clone.
 */
package com.galmevo.htllock.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.dev.HtlLock617Slave;
import com.galmevo.htllock.dev.HtlLockDevType;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 智能门锁设备信息
 */
public class HtlLockInfo extends McbSlaveInfo {
    // 报警信息
    public ClibMcbCommAlarmInfo mCommAlarmInfo;
    // 门锁当前状态信息
    public ClibHtlLockStat mStat;
    // 平台设置密码
    public ClibHtlLockSetPin mSetPin;
    // 门锁支持的通知项
    public ClibNoticeStat[] mNotifyStat;
    // 智能门锁管理用户信息列表
    public ClibUserManage[] mUserManage;

    /**
     * Shared by every instance; a null digest falls through to the HtlLockSlave branch.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface dii) {
            HtlLockInfo info = (HtlLockInfo) dii;
            ClibDevDigest digest = info.getDigest();
            // Both the subtype and the ext type must match; a new-subtype lock with any other ext
            // type gets the plain HtlLockSlave.
            if (digest != null
                    && digest.getSubtype() == HtlLockDevType.SUBTYPE_HTL_LOCK_NEW
                    && digest.getExttype() == HtlLockDevType.EXTTYPE_HTL_LOCK_617) {
                return new HtlLock617Slave(info);
            }
            return new HtlLockSlave(info);
        }
    };

    /**
     * Affects all instances, including ones already created, because createDevInterface reads the
     * static field on each call.
     */
    public static void setDevGenerator(DevGenerator generator) {
        HtlLockInfo.sDevGenerator = generator;
    }

    public HtlLockInfo() {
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
    public void getDevAppliTypeData(@NonNull DevAppliTypeData typeData) {
        if (isUnbindStat()) {
            return;
        }

        // 设置在线状态
        typeData.setData(isOnline());
    }

    @Override
    public boolean isEmergencyWarning() {
        // A missing status object passes battery 0 to the low-power check.
        return UiUtils.Dev.isLowPowerAlarm(mStat != null ? mStat.mBattery : (byte) 0);
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

    @Override
    public HtlLockInfo clone() {
        HtlLockInfo target = null;
        try {
            // super.clone copies only references; the lines below swap each nested object for its
            // own clone.
            target = (HtlLockInfo) super.clone();
            target.mStat = mStat == null ? null : mStat.clone();
            target.mSetPin = mSetPin == null ? null : mSetPin.clone();
            target.mCommAlarmInfo = mCommAlarmInfo == null ? null : mCommAlarmInfo.clone();
            if (mNotifyStat != null) {
                // Cloning the array copies only element references, so each element is cloned next
                // as well.
                target.mNotifyStat = mNotifyStat.clone();
                for (int i = 0; i < mNotifyStat.length; i++) {
                    target.mNotifyStat[i] = mNotifyStat[i].clone();
                }
            }
            if (mUserManage != null) {
                target.mUserManage = mUserManage.clone();
                for (int i = 0; i < mUserManage.length; i++) {
                    target.mUserManage[i] = mUserManage[i].clone();
                }
            }
        } catch (CloneNotSupportedException e) {
            // On failure, the trace is printed and target is returned as far as it got, which is
            // null if super.clone itself threw.
            e.printStackTrace();
        }

        return target;
    }

    /**
     * Lists mDigest and mCommonInfo, which this class does not declare, ahead of its own fields.
     */
    public static String[] memberSequence() {
        return new String[] {"mDigest", "mCommonInfo", "mStat", "mSetPin", "mCommAlarmInfo", "mNotifyStat", "mUserManage"};
    }

}
