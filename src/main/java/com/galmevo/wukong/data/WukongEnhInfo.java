/*
 * Extends WukongInfo with paired-remote data, a humidity value and a learn-no-match flag, and
 * creates its device objects through its own replaceable generator. By default that generator
 * builds a WukongENHDev for the info object. clone extends the parent's copy by also copying the
 * paired-remote object.
 */
package com.galmevo.wukong.data;

import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukong.dev.WukongENHDev;

public class WukongEnhInfo extends WukongInfo {
    /**
     * Shared by every instance. Because createDevInterface is overridden here, the parent's
     * exttype-based generator is not used for this class.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            // The cast requires that the generator only be called with a WukongEnhInfo.
            WukongEnhInfo ince = (WukongEnhInfo) devInfo;
            return new WukongENHDev(ince);
        }
    };

    /**
     * Replaces the generator for all instances, which affects every later createDevInterface call.
     */
    public static void setDevGenerator(DevGenerator generator) {
        sDevGenerator = generator;
    }

    public ClibWukongPairRc mPairRc;
    public int mRootHum;

    public boolean mIsSupportLearnNoMatch; //是否支持UI学习不匹配

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    /**
     * Repeats the parent's names and adds further names, including the three fields declared here
     * at the end, in a fixed order.
     */
    public static String[] memberSequence() {
        return new String[]
                {
                        "mDigest",
                        "mCommonInfo",
                        "mRoomTemp",
                        "mIsWorkStateValid",
                        "mWorkState",
                        "mTempRecord",
                        "mHumRecord",
                        "mIr",
                        "mSmart",
                        "mAdjust",
                        "mLed",
                        "mElectricInfo",
                        "mTimerInfo",
                        "mIsSupportShortcutPower",
                        "mShortcutPower",
                        "mIsSupportMsgConfig",
                        "mMsgConfig",
                        "mIsSupportHisRecd",
                        "mHisRecdInfo",
                        "mErrInfo",
                        "mPairRc",
                        "mRootHum",
                        "mIsSupportLearnNoMatch",
                };
    }

    @Override
    public WukongEnhInfo clone() {
        final WukongEnhInfo cloned = (WukongEnhInfo) super.clone();
        try {
            // If this copy fails, the exception is only printed and the clone is still returned.
            cloned.mPairRc = mPairRc == null ? null : mPairRc.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloned;
    }

    public ClibWukongPairRc getPairRc() {
        return mPairRc;
    }

    public int getRootHum() {
        return mRootHum;
    }
}
