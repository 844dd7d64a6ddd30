/*
 * Adds gateway water heater info and its support flag to the S3 gateway info. It keeps the
 * parent's member order and clone chain, appending its two fields. Its own static generator builds
 * McbGwS9Dev whatever the exttype.
 */
package com.galmevo.mcbgw.data;

import com.galmevo.mcbgw.dev.McbGwS9Dev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;

/**
 * S9无线网关信息
 */
public class McbGwS9Info extends McbGwS3Info {

    public boolean mSupportGwHpInfo;        // 是否支持网关热水器信息
    public ClibHpGwInfo mHpGwInfo;          // 网关热水器信息

    /**
     * 成员拷贝顺序数组，以便使用上层缓存时确定顺序
     * 注意：此数组要严格保证和成员保持一致顺序
     *
     * @return 基类及本类的所有成员(包含父类)
     */
    public static String[] memberSequence() {
        // The full inherited list is repeated, with this class's two fields last.
        return new String[] {
                "mDigest",
                "mCommonInfo",
                "mGwInfo",
                "mSlaveDigest",
                "mConfigBackup",
                "mUnionCtrl",
                "mSupportApMode",
                "mApMode",
                "mSupportAcMode",
                "mAcMode",
                "mSupportRepeat",
                "mRepeatOnOff",
                "mDhcpConfig",
                "mWanConfig",
                "mApConfig",
                "mLanUserManage",
                "mSdlStat",
                "mSupportGwHpInfo",
                "mHpGwInfo",
        };
    }

    /**
     * Ignores the digest, so every McbGwS9Info maps to McbGwS9Dev unless the generator is replaced
     * through setDevGenerator.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            return new McbGwS9Dev((McbGwS9Info) info);
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    @Override
    public McbGwS9Info clone() {
        // The chain of parent clones copies everything inherited, so only mHpGwInfo needs copying
        // here.
        McbGwS9Info info = (McbGwS9Info)super.clone();
        try {
            info.mHpGwInfo = mHpGwInfo == null ? null : mHpGwInfo.clone();
        } catch (CloneNotSupportedException ex) {
            ex.printStackTrace();
        }
        return info;
    }

    @Override
    public DevInterface createDevInterface() {
        return sDevGenerator.createDevInterface(this);
    }

    /**获取网关热水器信息
     * @return 网关热水器信息
     */
    public ClibHpGwInfo getHpGwInfo() {
        // Returns the stored object itself, not a copy.
        return mHpGwInfo;
    }

    /**是否支持网关热水器信息
     * @return true:支持，false:不支持
     */
    public boolean isSupportGwHpInfo() {
        return mSupportGwHpInfo;
    }
}
