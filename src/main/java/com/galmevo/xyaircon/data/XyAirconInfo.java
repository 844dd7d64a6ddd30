/*
 * Device-info record for the air conditioner. It extends `WifiDevInfo` with a status block and a
 * smart-mode block, and `memberSequence` lists the inherited digest and common info ahead of them.
 * `createDevInterface` wraps the record in an `XyAirconDev` through a static generator. `clone`
 * deep-copies both nested blocks, and the appliance-type data reports power only when the device
 * is online and has status.
 */
package com.galmevo.xyaircon.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;
import com.galmevo.xyaircon.dev.XyAirconDev;

public class XyAirconInfo extends WifiDevInfo {
    /** 状态信息 */
    public ClibXyAirconStat mStat;
    /** 智能模式信息 */
    public ClibXyAirconSmartMode mSmartMode;

    public static String[] memberSequence() {
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mStat",
                "mSmartMode",
        };
    }

    /**
     * A single generator is shared by every instance. It casts the passed info, so it expects an
     * `XyAirconInfo`.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new XyAirconDev((XyAirconInfo) devInfo);
        }
    };

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public XyAirconInfo clone() {
        XyAirconInfo clone = null;
        try {
            clone = (XyAirconInfo)super.clone();
            // The nested blocks are cloned so the copy shares no mutable state with the original.
            // This reaches down to the time-point elements.
            clone.mStat = null == mStat ? null : mStat.clone();
            clone.mSmartMode = null == mSmartMode ? null : mSmartMode.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone WunengInfo fail, e = " + e.getMessage());
            e.printStackTrace();
        }
        // If any `clone` throws, the error is logged and the method returns `null`.
        return clone;
    }

    @NonNull
    @Override
    public DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        boolean power;
        // An offline device, or one with no status yet, reports power off.
        if (isOnline() && null != mStat) {
            power = mStat.mOnoff;
        } else {
            power = false;
        }
        data.setData(power);
    }
}
