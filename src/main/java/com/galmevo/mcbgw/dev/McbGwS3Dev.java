/*
 * Gateway device that reads S3-family settings out of its device info. Each getter checks that
 * mInfo is an McbGwS3Info before reading the matching field, and returns a fallback value when the
 * info is absent or of another type. The S5, S9 and Sdl devices extend this class and reuse these
 * getters unchanged.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibLanUserManage;
import com.galmevo.wukit.data.ClibWanConfig;

/**
 * S3种类设备类.
 */
public class McbGwS3Dev extends McbGwDev {
    public McbGwS3Dev(McbGwS3Info devInfo) {
        super(devInfo);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_s3;
    }

    /**
     * Returns mode 1 as the fallback when no S3 info is held, the same fallback getApMode uses.
     */
    public byte getAcMode() {
        return mInfo != null && mInfo instanceof McbGwS3Info ? ((McbGwS3Info) mInfo).mAcMode : 1;
    }

    public byte getApMode() {
        return mInfo != null && mInfo instanceof McbGwS3Info ? ((McbGwS3Info) mInfo).mApMode : 1;
    }

    public boolean isRepeatOnOff() {
        return mInfo != null && mInfo instanceof McbGwS3Info ? ((McbGwS3Info) mInfo).mRepeatOnOff : false;
    }

    /**
     * On fallback the config getters return null rather than an empty object, so callers must
     * check for null.
     */
    public ClibWanConfig getWanConfig() {
        return mInfo != null && mInfo instanceof McbGwS3Info ? ((McbGwS3Info) mInfo).mWanConfig : null;
    }

    public ClibApConfig getApConfig() {
        return mInfo != null && mInfo instanceof McbGwS3Info ? ((McbGwS3Info) mInfo).mApConfig : null;
    }

    public ClibDHCPConfig getDhcpConfig() {
        return mInfo != null && mInfo instanceof McbGwS3Info ? ((McbGwS3Info) mInfo).mDhcpConfig : null;
    }

    public ClibLanUserManage getLanUserManage() {
        return mInfo != null && mInfo instanceof McbGwS3Info ? ((McbGwS3Info) mInfo).mLanUserManage : null;
    }

    /**
     * The support flags fall back to false, so a device without S3 info reports every mode as
     * unsupported.
     */
    public boolean isSupportAcMode() {
        return mInfo != null && mInfo instanceof McbGwS3Info ? ((McbGwS3Info) mInfo).mSupportAcMode : false;
    }

    public boolean isSupportApMode() {
        return mInfo != null && mInfo instanceof McbGwS3Info ? ((McbGwS3Info) mInfo).mSupportApMode : false;
    }

    public boolean isSupportRepeat() {
        return mInfo != null && mInfo instanceof McbGwS3Info ? ((McbGwS3Info) mInfo).mSupportRepeat : false;
    }
}
