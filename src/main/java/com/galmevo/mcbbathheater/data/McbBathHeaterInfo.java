/*
 * Device record for one bath heater, adding the status object mStat to the inherited digest and
 * common info. BathHeaterDevType creates empty instances, and createDevInterface wraps an instance
 * in a BathHeaterSlave through the shared static generator. clone also copies mStat, so a clone
 * can be changed without touching the original's status.
 */
package com.galmevo.mcbbathheater.data;

import android.support.annotation.NonNull;

import com.galmevo.mcbbathheater.dev.BathHeaterSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * 智能浴霸设备信息类
 *
 */
public class McbBathHeaterInfo extends McbSlaveInfo {
    public ClibBathHeaterStat mStat;// 智能浴霸状态

    /**
     * One generator serves all instances; it casts the record it is given, so it must be passed a
     * McbBathHeaterInfo.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface dev) {
            return new BathHeaterSlave((McbBathHeaterInfo) dev);
        }
    };
    public static String[] memberSequence() {
        String[] members = new String[] {
                "mDigest",
                "mCommonInfo",
                "mStat",
        };
        return members;
    }

    @Override
    public McbBathHeaterInfo clone() {
        McbBathHeaterInfo clone = (McbBathHeaterInfo) super.clone();
        try {
            // ClibBathHeaterStat implements Cloneable, so the catch below is not reached in
            // practice; a null status stays null.
            clone.mStat = mStat == null ? null : mStat.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
    @Override
    @NonNull
    public DevAppliType getDevAppliType() {
        return DevAppliType.APPLIANCE;
    }
    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData typeData) {
        // An unbound device leaves typeData untouched; otherwise only its online flag is stored.
        if (isUnbindStat()) {
            return;
        }
        typeData.setData(isOnline());
    }
}
