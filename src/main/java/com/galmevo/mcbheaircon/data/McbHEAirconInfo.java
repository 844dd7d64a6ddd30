/*
 * Device info for an HE aircon slave that adds an on/off flag to McbSlaveInfo. It builds its
 * HEAirconSlave through one static generator and reports a temperature-control icon whose badge
 * data is the online state, left unset while the device is unbound.
 */
package com.galmevo.mcbheaircon.data;

import android.support.annotation.NonNull;

import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.mcbheaircon.dev.HEAirconSlave;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbHEAirconInfo extends McbSlaveInfo {
    // 一体式空调开关状态
    public boolean mOnoff;

    /**
     * Shared by every instance; the cast holds because createDevInterface below passes only this
     * class.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new HEAirconSlave((McbHEAirconInfo) info);
        }
    };

    @Override
    public McbHEAirconInfo clone() {
        return (McbHEAirconInfo) super.clone();
    }

    /**
     * 成员变量名称序列，提供的名字必须是成员变量的名字。
     */
    public static String[] memberSequence() {
        // Each string must equal a field name exactly, so renaming mDigest, mCommonInfo or mOnoff
        // requires updating its string here.
        return new String[]{
                "mDigest",
                "mCommonInfo",
                "mOnoff"
        };
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        // 图标类型
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // 图标角标数据
        if (isUnbindStat()) {
            // Unbound devices leave data untouched.
            return;
        }

        // 显示在线/离线状态
        data.setData(isOnline());
    }
}
