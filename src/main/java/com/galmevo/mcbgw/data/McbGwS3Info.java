/*
 * Extends the gateway info with AP/AC mode, repeater and network configuration fields, and picks
 * the device class from the digest's exttype. memberSequence extends the parent's list. clone adds
 * deep copies of the new config objects after the parent's copy. createDevInterface uses this
 * class's own static generator rather than the parent's.
 */
package com.galmevo.mcbgw.data;

import com.galmevo.mcbgw.dev.McbGwCBDev;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbGwMacbeeDev;
import com.galmevo.mcbgw.dev.McbGwS10Dev;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.mcbgw.dev.McbGwS5Dev;
import com.galmevo.mcbgw.dev.McbGwSdlDev;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibLanUserManage;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;

/**
 * S3无线网关结构
 */
public class McbGwS3Info extends McbGwInfo {
    /**
     * Mode values share bytes: MODE_AP_ROUTER equals MODE_AC_ROUTER (0x01) and MODE_AP_TRANS
     * equals MODE_AC_BYPASS (0x02). A value therefore only has meaning together with the field
     * that holds it, mApMode or mAcMode.
     */
    public static final byte MODE_AC_BYPASS = (byte) 0x02;      // AC模拟AP

    public static final byte MODE_AC_ROUTER = (byte) 0x01;      // AC模拟路由器
    public static final byte MODE_AP_ROUTER = MODE_AC_ROUTER;   // AP模拟路由器
    public static final byte MODE_AP_TRANS = MODE_AC_BYPASS;    // AP模拟中继

    public boolean mSupportApMode;          // 是否支持AP模拟模式
    public byte mApMode;                    // AP模拟模式
    public boolean mSupportAcMode;          // 是否支持AC模拟模式
    public byte mAcMode;                    // AC模拟模式
    public boolean mSupportRepeat;          // 是否支持中继
    public boolean mRepeatOnOff;            // 中继状态
    public ClibDHCPConfig mDhcpConfig;      // AP模拟的DHCP配置
    public ClibWanConfig mWanConfig;        // 有线网口配置
    public ClibApConfig mApConfig;          // AC模拟模式下，对上级设备的配置
    public ClibLanUserManage mLanUserManage;// AP模拟模式下，ip与mac绑定信息
    public ClibMcbSdlStat mSdlStat;

    /** * 成员拷贝顺序数组，以便使用上层缓存时确定顺序，注意此数组要严格保证和成员保持一致顺序 */
    public static String[] memberSequence() {
        // The parent's six names come first, then this class's members in declaration order; a new
        // field must be added here at the matching place.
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
        };
    }

    /**
     * Hides McbGwInfo's generator. Exttype picks the device class: for example, 0x04 or 0xF5 give
     * McbGwS5Dev, and 0x9D or 0x9F give McbGwS10Dev. A null digest maps to 0xFF and, like every
     * unlisted value, falls to McbGwS3Dev.
     */
    private static DevGenerator sDevGenerator = new DevGenerator() {
        @Override
        public DevInterface createDevInterface(DevInfoInterface info) {
            McbGwDev dev;
            McbGwS3Info genInfo = (McbGwS3Info) info;
            ClibDevDigest digest = genInfo.getDigest();
            int subType = digest == null ? 0xFF : digest.getExttype();
            switch (subType) {
                case 0x03:  // S3
                    dev = new McbGwS3Dev(genInfo);
                    break;
                case 0x04:  // S5
                case 0xF5:
                    dev = new McbGwS5Dev(genInfo);
                    break;
                case 0x98:
                    dev = new McbGwCBDev(genInfo);
                    break;
                case 0x99:  // Macbee
                    dev = new McbGwMacbeeDev(genInfo);
                    break;
                case 0x9D:  // S10
                case 0x9F:
                    dev = new McbGwS10Dev(genInfo);
                    break;
                case 0xF0:    // SDL
                    dev = new McbGwSdlDev(genInfo);
                    break;
                default:
                    dev = new McbGwS3Dev(genInfo);
                    break;
            }
            return dev;
        }
    };

    public static void setDevGenerator(DevGenerator devGenerator) {
        sDevGenerator = devGenerator;
    }

    @Override
    public McbGwS3Info clone() {
        McbGwS3Info clone = null;
        try {
            // The parent clone already deep-copies the gateway fields and slave map, and
            // Object.clone copies the primitive mode and support flags.
            clone = (McbGwS3Info) super.clone();
            // Each config object is copied so the clone does not share it; nulls stay null.
            clone.mDhcpConfig = mDhcpConfig == null ? null : mDhcpConfig.clone();
            clone.mWanConfig = mWanConfig == null ? null : mWanConfig.clone();
            clone.mApConfig = mApConfig == null ? null : mApConfig.clone();
            clone.mLanUserManage = mLanUserManage == null ? null : mLanUserManage.clone();
            clone.mConfigBackup = mConfigBackup == null ? null : mConfigBackup.clone();
            clone.mSdlStat = mSdlStat == null ? null : mSdlStat.clone();
        } catch (CloneNotSupportedException e) {
            Log.Clib.e("clone McbGwS3Info fail, e = " + e.getMessage());
            e.printStackTrace();
        }

        return clone;
    }

    @Override
    public DevInterface createDevInterface() {
        // Dispatches through this class's sDevGenerator, so McbGwS3Info.setDevGenerator governs
        // it.
        return sDevGenerator.createDevInterface(this);
    }

}
