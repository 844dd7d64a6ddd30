/*
 * Builds the title-and-value rows and the group headers for a device detail screen from a
 * DevStateInfo snapshot and a few other device sources. Each build*Items method reads the
 * sub-states it needs (normal, network, advance, image, upgrade, WAN card). When a required
 * sub-state is null it returns an empty or partly filled list, never null. Every row goes through
 * buildChildData, which turns the value into text with String.valueOf and looks titles up through
 * ThemeManager. Group headers are built apart from their rows, except the flash info, which
 * returns whole groups with their children; some rows and groups are marked hidden with
 * setVisible(false).
 */
package com.galmevo.base.helper;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoChildData;
import com.galmevo.view.recyview.data.deviceinfo.DetailInfoGroupData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevCommState;
import com.galmevo.wukit.data.ClibDevDigest;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibDevState;
import com.galmevo.wukit.data.ClibDevStateAdvance;
import com.galmevo.wukit.data.ClibDevStateImage;
import com.galmevo.wukit.data.ClibDevStateNI;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibFlashBlock;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息
 */
public final class DeviceInfoItemHelper {
    public static DetailInfoGroupData buildAdvanceInfoGroup() {
        return buildGroupData(R.string.bsvw_dev_info_advanced_info);
    }

    /**
     * 高级信息
     */
    public static List<DetailInfoChildData> buildAdvanceItems(@NonNull DevStateInfo state) {
        // Capacity 1 fits the single phone-client-count row this method can add; a missing network
        // state gives an empty list.
        List<DetailInfoChildData> items = new ArrayList<>(1);
        ClibDevStatNetwork networkState = state.mNetworkState;
        if (networkState == null) {
            return items;
        }
        items.add(buildChildData(R.string.bsvw_info_phone_num, networkState.mPhoneClientNum));
        return items;
    }

    /**
     * 绑定信息
     */
    public static List<DetailInfoChildData> buildBindInfoItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>();
        if (state.mNormalState == null) {
            return items;
        }
        // The comm state is fetched by the normal state's handle, so both the normal state and the
        // fetched result must be present before any row is added.
        ClibDevCommState info = UiUtils.Dev.getDevCommState(state.mNormalState.mHandle);
        if (info == null) {
            return items;
        }

        // 设备重启次数
        if (info.mRebootNumValid) {
            // The reboot and reset counts are added only when their valid flags are set, so the
            // list can hold three to five rows.
            items.add(buildChildData(R.string.bsvw_dev_info_device_reboot_num, info.getRebootNum()));
        }
        // 设备重置次数
        if (info.mResetNumValid) {
            items.add(buildChildData(R.string.bsvw_dev_info_device_reset_num, info.getResetNum()));
        }
        // 绑定时间
        items.add(buildChildData(R.string.bsvw_dev_info_device_bind_time,
                info.getBindTime() > 0 ? SysUtils.Time.getDefaultTime(info.getBindTime()) : ""));
        // 最近一次在线时间
        items.add(buildChildData(R.string.bsvw_dev_info_device_last_online_time,
                info.getLastOnlineTime() > 0 ? SysUtils.Time.getDefaultTime(info.getLastOnlineTime()) : ""));
        // 最后运行时间
        items.add(buildChildData(R.string.bsvw_dev_info_device_last_run_time,
                info.getLastRunTime() > 0 ? SysUtils.Time.getDefaultTime(info.getLastRunTime()) : ""));
        // The three time rows above are always added; a timestamp of 0 or less is shown as an
        // empty string instead of being formatted as a date.
        return items;
    }

    /**
     * Resolves the title resource through getString first, then builds the row with the string
     * overload.
     */
    public static DetailInfoChildData buildChildData(@StringRes int titleRes, Object value) {
        return buildChildData(getString(titleRes), value);
    }

    public static DetailInfoChildData buildChildData(String title, Object value) {
        DetailInfoChildData item = new DetailInfoChildData();
        item.mTitle = title;
        // String.valueOf turns numbers into decimal text and a null value into the text "null", so
        // a missing field shows as "null" and never throws here. For example, 3 becomes "3".
        item.mDesc = String.valueOf(value);
        return item;
    }

    /**
     * 设备调试信息
     */
    public static DetailInfoGroupData buildDebugInfoGroup() {
        // setVisible returns the group, so the header can be hidden in the same expression that
        // builds it.
        return buildGroupData(R.string.bsvw_dev_info_device_debug_info).setVisible(false);
    }

    public static List<DetailInfoChildData> buildDebugInfoItems(@NonNull DevStateInfo state,
                                                          ClibWifiDevInfo wifiDevInfo) {
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibDevState normalState = state.mNormalState;
        ClibDevStatNetwork networkState = state.mNetworkState;
        ClibDevStateAdvance advance = state.mAdvance;
        ClibDevStateImage image = state.mImage;
        // All four sub-states are required; if any one is null the whole debug list is empty, even
        // when wifiDevInfo is given.
        if (normalState == null || networkState == null || advance == null || image == null) {
            return items;
        }
        // 厂家ID
        if (wifiDevInfo != null) {
            // The vendor ID row is optional and depends only on wifiDevInfo, which may be null.
            items.add(buildChildData(R.string.bsvw_dev_info_device_vendorid, wifiDevInfo.getVerdorId()));
        }
        // 主机信息
        items.addAll(buildHostInfoItems(state));

        // 设备连接服务器状态
        items.add(buildChildData(R.string.bsvw_dev_info_device_connect_server_stat, advance.mDevToServerStat));
        // 分发服务器地址
        items.add(buildChildData(R.string.bsvw_dev_info_distribution_server_ip,
                SysUtils.Format.formatIpAddr(networkState.mDispatchIp)));
        // 服务器地址
        items.add(buildChildData(R.string.bsvw_dev_info_device_server_ip,
                SysUtils.Format.formatIpAddr(networkState.mDevServerIp)));
        // 设备当前时间
        items.add(buildChildData(R.string.bsvw_dev_info_device_current_time,
                SysUtils.Time.getDefaultTime(normalState.mDevTime)));
        // 固件日期
        items.add(buildChildData(R.string.bsvw_dev_info_device_image_date, image.mCompileData));
        // 固件时间
        items.add(buildChildData(R.string.bsvw_dev_info_device_image_time, image.mCompileTime));
        // 连接域名
        items.add(buildChildData(R.string.bsvw_dev_info_device_conect_domain_name, networkState.getServerDoName()));

        // 硬件版本
        items.add(buildChildData(R.string.bsvw_dev_info_hard_version, image.mHardwareVersion));
        // The host rows (CPU and RAM) sit between the vendor ID and the server state rows because
        // of the addAll call above.
        return items;
    }

    /**
     * 电能灯设备调试信息
     */
    public static List<DetailInfoChildData> buildElecLightItems(@NonNull DevStateInfo state) {
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibDevStateImage image = state.mImage;
        ClibDevStateAdvance advance = state.mAdvance;
        // Both the advance and the image states are needed, since the rows mix calibration values
        // from advance with SMT and STM build data from image.
        if ( advance == null ||  image == null) {
            return items;
        }
        // 光敏AD
        items.add(buildChildData(R.string.bsvw_info_light_ad, advance.mPhotosensitiveAd));
        // 电流AD
        items.add(buildChildData(R.string.bsvw_info_cur_ad, advance.mCurAd));
        // 电流B
        items.add(buildChildData(R.string.bsvw_info_cur_b, advance.mCurB));
        // 电流K
        items.add(buildChildData(R.string.bsvw_info_cur_k, advance.mCurK));
        // 电压AD
        items.add(buildChildData(R.string.bsvw_info_vol_ad, advance.mVolAd));
        // 电压B
        items.add(buildChildData(R.string.bsvw_info_vol_b, advance.mVolB));
        // 电压K
        items.add(buildChildData(R.string.bsvw_info_vol_k, advance.mVolK));
        // AVG
        items.add(buildChildData(R.string.bsvw_info_avg_ad, advance.myCurStandbyAvg));
        // MAX
        items.add(buildChildData(R.string.bsvw_info_max_ad, advance.mCurStandbyMax));
        // 空载电流
        items.add(buildChildData(R.string.bsvw_info_no_load_ad, advance.mCurIdleAd));
        // SMT软件版本
        items.add(buildChildData(R.string.bsvw_info_smt_soft_ver,
                SysUtils.Format.formatDeviceVersionCode(image.mSmtSoftVer)));
        // SMT硬件版本
        items.add(buildChildData(R.string.bsvw_info_smt_hard_ver,
                SysUtils.Format.formatDeviceVersionCode(image.mSmtHardVer)));
        // 红外库ID
        items.add(buildChildData(R.string.bsvw_info_ir_lib_id, advance.mIrId));
        // 光敏昨日
        items.add(buildChildData(R.string.bsvw_info_yesterday, advance.mPhotosensitiveYesterday));
        // 光敏今日
        items.add(buildChildData(R.string.bsvw_info_today, advance.mPhotosensitiveToday));
        // 当前通电制冷延时
        items.add(buildChildData(R.string.bsvw_info_cdpnt,
                UiUtils.TimeEnh.durationFormatSecond(advance.mCurPowerOnCoolDelay)));
        // 当前断电制冷延时
        items.add(buildChildData(R.string.bsvw_info_cdpft,
                UiUtils.TimeEnh.durationFormatSecond(advance.mCurPowerOffCoolDelay)));
        // 当前通电制热延时
        items.add(buildChildData(R.string.bsvw_info_hdpnt,
                UiUtils.TimeEnh.durationFormatSecond(advance.mCurPowerOnHeatDelay)));
        // 当前断电制热延时
        items.add(buildChildData(R.string.bsvw_info_hdpft,
                UiUtils.TimeEnh.durationFormatSecond(advance.mCurPowerOffHeatDelay)));
        // STM编译时间
        items.add(buildChildData(R.string.bsvw_info_stm, image.mStmCompileTime));
        // The four delay rows above are second counts formatted by durationFormatSecond; the other
        // values are shown as their raw text.
        return items;
    }

    /**
     * 电能设备电流电压
     */
    public static List<DetailInfoChildData> buildElecVolItems(@NonNull DevStateInfo ie) {
        // Rows here are all hidden. Current and voltage come in thousandths and are divided by
        // 1000 before the unit string is added.
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibDevStateAdvance advance = ie.mAdvance;
        if (advance == null) {
            return items;
        }
        // 负载电流
        float cur = advance.mCur / 1000f;
        // Float concatenation prints the scaled value, so a raw mCur of 1500 becomes "1.5"
        // followed by the current unit; 0 becomes "0.0".
        items.add(buildInvisibleChildData(R.string.bsvw_info_cur, cur +
                getString(R.string.bsvw_info_units_cur)));
        // 负载电压
        float vol = advance.mVol / 1000f;
        items.add(buildInvisibleChildData(R.string.bsvw_info_vol, vol +
                getString(R.string.bsvw_info_units_vol)));
        // 功率因数
        if (advance.mPowerFactorValid) {
            // The power factor row appears only when its valid flag is set, and its text comes
            // from the humidity description helper.
            items.add(buildInvisibleChildData(
                    R.string.bsvw_info_power_factor,
                    UiUtils.TempHum.getHumDesc(advance.mPowerFactor)));
        }
        return items;
    }

    /**
     * 网络接口信息
     */
    public static DetailInfoGroupData buildEthInfoGroup() {
        return buildGroupData(R.string.bsvw_dev_info_net_interface_info).setVisible(false);
    }

    public static List<DetailInfoChildData> buildEthInfoItems(@NonNull DevStateInfo info) {
        // At most one hidden row, the WAN card IP address formatted by formatIpAddr; no WAN card
        // gives an empty list.
        List<DetailInfoChildData> items = new ArrayList<>(1);
        ClibDevStateNI wanCard = info.mWanCard;
        if (wanCard == null) {
            return items;
        }
        String ip = SysUtils.Format.formatIpAddr(wanCard.mIp);
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_ip_addr, ip));
        return items;
    }

    public static List<DetailInfoGroupData> buildFlashInfoItems(@NonNull DevStateInfo info) {
        List<DetailInfoGroupData> items = new ArrayList<>();
        if (info.mNormalState == null) {
            return items;
        }
        // Asks the native library for the flash blocks of the device identified by the normal
        // state's handle, passing the JNI class name of ClibFlashBlock.
        ClibFlashBlock[] baseInfo = Clib.jniGetFlashInfo(info.mNormalState.mHandle,
                JniUtil.toJniClassName(ClibFlashBlock.class));
        // A null or zero-length result gives an empty list, with no groups.
        if (baseInfo == null || baseInfo.length == 0) {
            return items;
        }
        String partitionTitle = getString(R.string.bsvw_dev_info_partition_info);
        String flashTitle = getString(R.string.bsvw_dev_info_flash_address);
        for (int i = 0; i < baseInfo.length; i++) {
            ClibFlashBlock block = baseInfo[i];
            if (block == null) {
                continue;
            }
            // The group title is the partition title followed by the array index, and skipped null
            // blocks still use up their index. For example, blocks [a, null, c] give titles ending
            // in 0 and 2.
            DetailInfoGroupData group = buildGroupData(partitionTitle + i);
            group.setVisible(false);
            // The flash address is shown as lowercase hex with a 0x prefix, for example 4096
            // becomes "0x1000"; a negative int prints as eight hex digits.
            group.addChildList(buildChildData(flashTitle,"0x" + Integer.toHexString(block.mFlashAddr)));
            // The block field labels from here on are fixed English keys, not string resources, so
            // they are not localized.
            group.addChildList(buildChildData("valid", block.mValid));
            group.addChildList(buildChildData("soft_ver", block.mSoftVer));
            group.addChildList(buildChildData("svn", block.mSvn));
            group.addChildList(buildChildData("len", block.mLen));
            group.addChildList(buildChildData("crc", block.mCrc));
            group.addChildList(buildChildData("run", block.mRun));
            items.add(group);
        }
        return items;
    }

    /**
     * Only the title is set here; visibility and children stay at the DetailInfoGroupData defaults
     * unless a caller changes them.
     */
    public static DetailInfoGroupData buildGroupData(@StringRes int titleRes) {
        DetailInfoGroupData data = new DetailInfoGroupData();
        data.mTitle = getString(titleRes);
        return data;
    }

    public static DetailInfoGroupData buildGroupData(@NonNull String title) {
        DetailInfoGroupData data = new DetailInfoGroupData();
        data.mTitle = title;
        return data;
    }

    /**
     * 主机信息
     */
    public static List<DetailInfoChildData> buildHostInfoItems(@NonNull DevStateInfo info) {
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibDevState normalState = info.mNormalState;
        if (normalState == null) {
            return items;
        }
        // Usage values are divided by 100 as doubles, so 2534 becomes "25.34%" and 50 becomes
        // "0.5%".
        String cpuInfo = normalState.mCpuUsage / 100d + "%";
        String ramInfo = normalState.mMemUsage / 100d + "%";
        // CPU信息
        items.add(buildChildData(R.string.bsvw_dev_info_cpu_info, cpuInfo));
        // RAM信息
        items.add(buildChildData(R.string.bsvw_dev_info_ram_info, ramInfo));
        return items;
    }

    public static DetailInfoChildData buildInvisibleChildData(
            @StringRes int titleRes, String desc) {
        // Builds the row with the resource title and hides it in one step; setVisible returns the
        // same row.
        return buildChildData(titleRes, desc).setVisible(false);
    }

    public static DetailInfoChildData buildInvisibleChildData(String title, String desc) {
        return buildChildData(title, desc).setVisible(false);
    }

    /**
     * MCB系统信息
     * @param info 设备信息
     */
    public static List<DetailInfoChildData> buildMcbSysInfoItems(@NonNull DevStateInfo info) {
        List<DetailInfoChildData> items = new ArrayList<>();
        ClibDevState normalState = info.mNormalState;
        ClibDevStateUpgrade upgrade = info.mUpgrade;
        // Both the normal and the upgrade states are required; if either is null no MCB row is
        // added at all, not even the SN.
        if (normalState == null || upgrade == null) {
            return items;
        }
        // SN
        items.add(buildChildData(R.string.bsvw_dev_info_sys_sn,
                SysUtils.Format.formatSnShow(normalState.mSn)));
        // 硬件版本
        items.add(buildChildData(R.string.bsvw_hardware_version, upgrade.mSoftVersion));
        // 软件版本
        items.add(buildChildData(R.string.bsvw_software_version, upgrade.mUpgradeVersion));

        return items;
    }

    public static DetailInfoGroupData buildSysInfoGroup() {
        return buildGroupData(R.string.bsvw_dev_info_sys_info);
    }

    public static List<DetailInfoChildData> buildSysInfoItems(@NonNull DevStateInfo info) {
        // Rows are added in stages. The SN needs only the normal state, the version rows also need
        // the upgrade and image states, and the connect time needs the network state, so an early
        // return keeps what was already added.
        List<DetailInfoChildData> items = new ArrayList<DetailInfoChildData>(5);
        ClibDevState normalState = info.mNormalState;
        if (normalState == null) {
            return items;
        }
        // SN
        items.add(buildChildData(R.string.bsvw_dev_info_sys_sn,
                SysUtils.Format.formatSnShow(normalState.mSn)));
        ClibDevStateUpgrade upgrade = info.mUpgrade;
        ClibDevStateAdvance advance = info.mAdvance;
        ClibDevStateImage image = info.mImage;
        if (upgrade == null || image == null) {
            return items;
        }
        // 软件版本
        String svn = "(svn:" + (advance == null ? "0" : advance.mDevSvn) + ")";
        String software = upgrade.mSoftVersion + svn;
        items.add(buildChildData(R.string.bsvw_dev_info_sofe_version, software));
        // 固件版本
        String imgVersion = getImgVersion(image);
        // The firmware row is left out whenever getImgVersion returns null, that is when any
        // kernel or user version part is empty or zero.
        if (imgVersion != null) {
            items.add(buildChildData(R.string.bsvw_dev_info_img_version, imgVersion));
        }
        // 升级版本
        items.add(buildChildData(R.string.bsvw_dev_info_upgrade_version, upgrade.mUpgradeVersion));
        // 在线时长
        String onlineTime  = UiUtils.TimeEnh.durationFormatSecond(normalState.mUptime);
        // Uptime is a second count made readable by durationFormatSecond, and the row is hidden.
        items.add(buildChildData(R.string.bsvw_dev_info_online_time, onlineTime).setVisible(false));
        ClibDevStatNetwork networkState = info.mNetworkState;
        if (networkState == null) {
            return items;
        }
        // 联网时长
        String connectTime  = UiUtils.TimeEnh.durationFormatSecond(networkState.mOnlineTime);
        // Without a network state the list ends before this hidden connect-time row, after the
        // online-time row.
        items.add(buildChildData(R.string.bsvw_dev_info_connect_time, connectTime).setVisible(false));
        return items;
    }

    public static List<DetailInfoChildData> buildTypeDebugInfoItems(int subType, int extType, int extraType) {
        List<DetailInfoChildData> items = new ArrayList<>(3);
        // Each type is shown as uppercase hex with a 0x prefix, for example 26 becomes "0x1A"; the
        // list always has exactly three rows.
        items.add(buildChildData(R.string.bsvw_info_sub_type, "0x" +
                Integer.toHexString(subType).toUpperCase()));
        items.add(buildChildData(R.string.bsvw_info_ext_type, "0x" +
                Integer.toHexString(extType).toUpperCase()));
        items.add(buildChildData(R.string.bsvw_info_extra_type, "0x" +
                Integer.toHexString(extraType).toUpperCase()));
        return items;
    }

    public static List<DetailInfoChildData> buildTypeDebugInfoItems(@NonNull BaseDev dev) {
        // Reads the three type values from the device object and formats them with the int
        // overload.
        return buildTypeDebugInfoItems(dev.getSubType(), dev.getExtType(), dev.getExtraType());
    }

    public static List<DetailInfoChildData> buildTypeDebugInfoItems(@NonNull DevInfoInterface dii) {
        ClibDevDigest digest = dii.getDigest();
        if (digest == null) {
            // A missing digest gives an empty list instead of three rows of zeros.
            return new ArrayList<>(0);
        }
        return buildTypeDebugInfoItems(digest.getSubtype(),
                digest.getExttype(), digest.getExtratype());
    }

    /**
     * 无线网络信息
     */
    public static DetailInfoGroupData buildWifiInfoGroup() {
        return buildGroupData(R.string.bsvw_dev_info_wireless_net);
    }

    public static List<DetailInfoChildData> buildWifiInfoItems(@NonNull DevStateInfo info) {
        List<DetailInfoChildData> items = new ArrayList<>(6);
        ClibDevStatNetwork networkState = info.mNetworkState;
        if (networkState == null) {
            return items;
        }
        // The connect time is a second count made readable by durationFormatSecond.
        String wifiConnectTime  = UiUtils.TimeEnh.durationFormatSecond(networkState.mWifiConnTime);
        // Wi-Fi工作模式
        String[] modeArr = ThemeManager.getStringArray(R.array.bsvw_dev_info_wifi_mode_arr);
        // The first array entry is the fallback for any mode out of range. For example, with three
        // entries, a mode of 5 or -1 shows entry 0, so the array must not be empty.
        String mode = modeArr[0];
        if (networkState.mWifiMode >= 0 && networkState.mWifiMode < modeArr.length) {
            mode = modeArr[networkState.mWifiMode];
        }

        // Wi-Fi名称
        items.add(buildChildData(R.string.bsvw_dev_info_ssid, networkState.getApSsid()));
        // Wi-Fi密码
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_wifi_pwd, networkState.getApPwd()));
        // Wi-Fi连接时间
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_wifi_connect_time, wifiConnectTime));
        // Wi-Fi信号强度
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_wifi_signal_intensity,
                String.valueOf(networkState.mWifiRssi)));
        // Wi-Fi工作模式
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_wifi_mode, mode));
        // Wi-Fi版本
        items.add(buildInvisibleChildData(R.string.bsvw_dev_info_wifi_version, networkState.mWifiVersion));

        return items;
    }

    public static String getImgVersion(@NonNull ClibDevStateImage image) {
        // 内核与用户固件版本都有效时才返回
        if (!TextUtils.isEmpty(image.mKernelVersion) && !TextUtils.isEmpty(image.mUserVersion)
                && image.mKernelSvn != 0 && image.mUserSvn != 0) {
            // Kernel and user parts are joined with their svn numbers. For example, kernel "1.0"
            // svn 12 and user "2.1" svn 34 give "K1.0.12 U2.1.34".
            return "K" + image.mKernelVersion + "." + image.mKernelSvn + " "
                    + "U" + image.mUserVersion + "." + image.mUserSvn;
        }

        return null;
    }

    /**
     * Every title in this class is resolved through ThemeManager, so the text follows its current
     * resources.
     */
    public static String getString(@StringRes int res) {
        return ThemeManager.getString(res);
    }
}
