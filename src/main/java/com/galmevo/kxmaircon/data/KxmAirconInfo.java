/*
 * Device info record for the KXM air conditioner, carrying status, CMAC info, timers and shortcut
 * power data. createDevInterface delegates to a static generator that builds a KxmAirconDev or a
 * KxmAirconBSDev from the digest's extended type. setDevGenerator swaps that generator for every
 * instance at once.
 */
package com.galmevo.kxmaircon.data;

import android.support.annotation.NonNull;

import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.kxmaircon.dev.KxmAirconBSDev;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.kxmaircon.dev.KxmAirconDevType;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class KxmAirconInfo extends WifiDevInfo {
    private static DevGenerator sDevGenerator = new DevGenerator() {

        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            KxmAirconInfo info = (KxmAirconInfo) devInfo;
            ClibDevDigest devDigest = info.getDigest();
            // A missing digest yields ext type 0, which falls to the default branch and builds a
            // KxmAirconDev.
            int extType = devDigest != null ? devDigest.getExttype() : 0;
            switch (extType) {
                case KxmAirconDevType.EXTTYPE_KXM_AIRCON:
                    return new KxmAirconDev(info);
                case KxmAirconDevType.EXTTYPE_KXM_AIRCON_BS:
                    return new KxmAirconBSDev(info);
                default:
                    return new KxmAirconDev(info);
            }
        }
    };

    public ClibCmacInfo mCmacInfo;
    public ClibKxmAirconStat mStat;
    public KxmAirconTimerInfo mTimerInfo;
    public boolean mSupportShortcutPower;
    public ClibShortcutPower mShortcutPower;

    public static String[] memberSequence() {
        // mDigest and mCommonInfo are not declared in this class; they come from the superclass
        // and are listed ahead of this class's own fields.
        return new String[] { "mDigest", "mCommonInfo", "mStat", "mCmacInfo",
                "mTimerInfo", "mSupportShortcutPower", "mShortcutPower" };
    }

    @Override
    public WifiDevInfo clone() {
        KxmAirconInfo clone = (KxmAirconInfo) super.clone();
        try {
            // Replaces each nested object with its own clone and keeps null as null.
            clone.mStat = mStat != null ? mStat.clone() : null;
            clone.mCmacInfo = mCmacInfo != null ? mCmacInfo.clone() : null;
            clone.mTimerInfo = mTimerInfo != null ? mTimerInfo.clone() : null;
            clone.mShortcutPower = mShortcutPower != null ? mShortcutPower
                    .clone() : null;
        } catch (CloneNotSupportedException e) {
            // If any clone throws, the trace is printed and the partly updated copy is still
            // returned. Fields after the failing one keep what super.clone() set.
            e.printStackTrace();
        }
        return clone;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    @Override
    public @NonNull
    DevAppliType getDevAppliType() {
        return DevAppliType.TEMP_CONTROL;
    }

    @Override
    public void getDevAppliTypeData(@NonNull DevAppliTypeData data) {
        // Reports active only when the device is online, has a status and that status is switched
        // on; a null mStat gives false.
        boolean isData = isOnline() && mStat != null && mStat.isOnoff();
        data.setData(isData);
    }

    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

}
