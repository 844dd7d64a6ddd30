/*
 * Device info for the air conditioner slave, holding its state, smart temperature control,
 * shortcut power and timer data. createDevInterface wraps this info in a McbLHAirconSlave through
 * a shared static generator, and clone deep-copies each nested object. memberSequence fixes the
 * field order of the data structure it mirrors.
 */
package com.galmevo.lhaircon.data;

import android.support.annotation.NonNull;

import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.lhaircon.dev.McbLHAirconSlave;
import com.galmevo.mcbgw.data.McbSlaveInfo;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbLHAirconInfo extends McbSlaveInfo {

    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new McbLHAirconSlave((McbLHAirconInfo) info);
        }
    };

    /** 空调状态信息 */
    public ClibLHAirconStat mStat;

    /** 智能温控信息 */
    public ClibCmacSCT mSmartTemp;

    /** 是否支持快捷电源 */
    public boolean mIsSupportShortcutPower;
    /** 快捷电源数据 */
    public ClibShortcutPower mShortcutPower;

    /** 空调定时信息 */
    public ClibLHAirconTimerInfo mTimerInfo;

    /**
     * 成员顺序, 按数据结构顺序
     * @return 成员顺序
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDigest", "mCommonInfo", "mStat", "mSmartTemp",
                "mIsSupportShortcutPower", "mShortcutPower", "mTimerInfo"
        };
    }

    @Override
    public McbLHAirconInfo clone() {
        McbLHAirconInfo copy = (McbLHAirconInfo) super.clone();
        try {
            // Each nested object is cloned only when present, so null fields stay null in the
            // copy.
            copy.mStat = mStat == null ? null : mStat.clone();

            copy.mSmartTemp = mSmartTemp == null ? null : mSmartTemp.clone();

            copy.mShortcutPower = mShortcutPower == null ? null : mShortcutPower.clone();

            copy.mTimerInfo = mTimerInfo == null ? null : mTimerInfo.clone();

        } catch (CloneNotSupportedException e) {
            // If a clone fails, the error is printed and the copy is still returned, with the
            // remaining fields left as super.clone set them.
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public @NonNull DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Unbound devices leave data unchanged; otherwise only the online flag is reported.
        if (isUnbindStat()) {
            return;
        }
        data.setData(isOnline());
    }
}
