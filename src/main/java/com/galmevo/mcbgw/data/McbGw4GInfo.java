/*
 * Extends the S3 gateway info with a 4G block, appending mG4GwInfo to the member list and cloning
 * it in clone. Device objects come from a static generator shared by every instance, which by
 * default wraps this info in a McbGw4GDev.
 */
package com.galmevo.mcbgw.data;

import com.galmevo.mcbgw.dev.McbGw4GDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

public class McbGw4GInfo extends McbGwS3Info {

    public static String[] memberSequence() {
        return new String[] { "mDigest", "mCommonInfo", "mGwInfo", "mSlaveDigest",
                "mConfigBackup", "mUnionCtrl", "mSupportApMode", "mApMode",
                "mSupportAcMode", "mAcMode", "mSupportRepeat", "mRepeatOnOff",
                "mDhcpConfig", "mWanConfig", "mApConfig", "mLanUserManage", "mSdlStat", "mG4GwInfo"};
    }

    /**
     * Static, so setDevGenerator swaps the factory for every instance at once; a null generator
     * makes createDevInterface throw NullPointerException.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface devInfo) {
            return new McbGw4GDev((McbGw4GInfo) devInfo);
        }
    };

    public static void setDevGenerator(DevGenerator sDevGenerator) {
        McbGw4GInfo.sDevGenerator = sDevGenerator;
    }

    public ClibG4GwInfo mG4GwInfo;

    @Override
    public McbGw4GInfo clone() {
        // If cloning mG4GwInfo fails, the stack trace is printed and the copy keeps whatever
        // mG4GwInfo the parent clone left it.
        McbGw4GInfo cloneObj = (McbGw4GInfo) super.clone();
        try {
            cloneObj.mG4GwInfo = (mG4GwInfo == null) ? null : mG4GwInfo.clone();

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneObj;
    }


    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }
}
