/*
 * Extends the shared slave info with the lock's status, users, history and alarm data, and plugs
 * the device into the framework. A static generator builds its device object, the dictionary hooks
 * key on the serial number, and it reports a security appliance type with a low-battery warning.
 * clone copies each nested array and object, so a copy does not share the user or history arrays
 * with its source.
 */
package com.galmevo.hlslock.data;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.protocol.dict.DictInterface;
import com.galmevo.wukit.protocol.dict.DictUtils;

public class HlsLockInfo extends McbSlaveInfo implements DictInterface {
    /**
     * Static and replaceable through setDevGenerator, so one swap changes what createDevInterface
     * returns for every instance. The default wraps this info in a HlsLockSlave.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfoInterface) {
            return new HlsLockSlave((HlsLockInfo) devInfoInterface);
        }
    };

    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mStat",
                "mUsers",
                "mHisItems",
                "mCommAlarmInfo"
        };
    }

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    public ClibHlsLockStat mStat;
    public ClibHlsLockUser[] mUsers;
    public ClibHlsLockHistory[] mHisItems;
    public ClibMcbCommAlarmInfo mCommAlarmInfo;

    @Override
    public HlsLockInfo clone() {
        HlsLockInfo cloneObj = (HlsLockInfo) super.clone();
        try {
            // Elements of mUsers and mHisItems must be non-null, since each one is cloned in turn.
            cloneObj.mStat = (mStat == null ? null : mStat.clone());
            if (mUsers != null) {
                cloneObj.mUsers = mUsers.clone();
                for (int i = 0; i < mUsers.length; ++i) {
                    cloneObj.mUsers[i] = mUsers[i].clone();
                }
            }

            if (mHisItems != null) {
                cloneObj.mHisItems = mHisItems.clone();
                for (int i = 0; i < mHisItems.length; ++i) {
                    cloneObj.mHisItems[i] = mHisItems[i].clone();
                }
            }

            cloneObj.mCommAlarmInfo = (mCommAlarmInfo == null ? null : mCommAlarmInfo.clone());
        } catch (CloneNotSupportedException e) {
            // If a nested clone fails, the trace is printed and the partly deep-copied object is
            // still returned.
            e.printStackTrace();
        }

        return cloneObj;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public int getDictValidNum() {
        return UiUtils.Dev.getDevResetNum(getHandle());
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.SECURITY;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData typeData) {
        // Unbound devices leave typeData as it was; otherwise the online flag becomes the data.
        if(isUnbindStat()){
            return;
        }
        typeData.setData(isOnline());
    }

    @Override
    public boolean hasEmergencyInfo() {
        return true;
    }

    @Override
    public boolean isEmergencyWarning() {
        // With no status yet, a battery level of 0 is passed to the low-power check.
        return UiUtils.Dev.isLowPowerAlarm(mStat != null ? mStat.getBattery() : (byte) 0);
    }

    @Override
    public String[] getDictKeys() {
        // A single dictionary key derived from the serial number.
        return new String[] { DictUtils.getDefaultKey(getSn()) };
    }
}
