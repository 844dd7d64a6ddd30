/*
 * Gives device display text and state. It builds names from a nickname, a type-name resource and
 * the SN tail, and reads firmware version strings from a device's cached state. It queries common
 * counters through the native library and maps alarm and error codes to string resource ids.
 * Handles are resolved to devices through UiShareData.sApiFactory, and every handle-based name
 * method ends in getDevShowName(BaseDev). That method and getDevName share one rule: a BranchDev
 * uses only its type name, and any other device uses its nickname unless the nickname is empty or
 * equals the SN as decimal text.
 */
package com.galmevo.base.ui.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.galmevo.base.R;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDevCommState;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * <p>Description: 设备相关功能的接口.</p>
 */
public class DevUtil {

    private DevUtil() {}// Do not new the instance,please use newInstance().

    static DevUtil newInstance(){
        return new DevUtil();
    }

    /**
     * 获取设备默认命名 [设备名称]+"[SN尾号]"
     *
     * @param dev 具体子类设备
     *
     * @return 设备默认命名 [设备名称]+"[SN尾号]"
     */
    @NonNull
    public String getDefaultName(@NonNull BaseDev dev) {
        StringBuilder sb = new StringBuilder();
        int nameRid = dev.getNameRid();
        if (nameRid == 0) {
            // A zero name resource id is rejected with an exception, so callers reaching this
            // through getDevShowName can throw for a device with no nickname and no type name.
            throw new IllegalArgumentException("The device name rid is zero,dev_sn = " + dev.getSn());
        }

        // The result is the type name followed by the formatLastSn output in square brackets, the
        // same bracketed form getFormatNum returns.
        return sb.append(ThemeManager.getString(nameRid))
                .append("[")
                .append(BsLogicUtils.Business.formatLastSn(dev.getSn()))
                .append("]")
                .toString();
    }

    /**
     * 获取设备显示名称
     *
     * @param handle 设备句柄
     *
     * @return 设备显示名称
     */
    public String getDevShowName(int handle) {
        // Returns an empty string for an unknown int handle, unlike the long overload, which
        // defaults to returning the handle number.
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev == null)
            return "";

        return getDevShowName(dev);
    }

    /**
     * 获取设备显示名称
     *
     * @param handle 设备句柄
     *
     * @return 设备显示名称
     */
    public String getDevShowName(long handle) {
        // Passes true, so an unknown handle yields the handle itself as decimal text, for example
        // 12345 gives "12345".
        return getDevShowName(handle, true);
    }

    /**
     * 获取设备显示名称
     *
     * @param handle 设备句柄
     * @param returnSnIfGetNameEmpty 找不到设备时，是否返回传入的值
     *
     * @return 设备显示名称
     */
    public String getDevShowName(long handle, boolean returnSnIfGetNameEmpty) {
        BaseDev dev = UiShareData.sApiFactory.getDev(handle);
        if (dev == null) {
            return returnSnIfGetNameEmpty ? String.valueOf(handle) : "";
        }
        return getDevShowName(dev);
    }

    /**
     * 获取设备显示名称，没有昵称时使用默认命名 [设备名称]+"[SN尾号]"
     *
     * @param dev 具体子类设备
     *
     * @return 设备显示名称
     */
    @NonNull
    public String getDevShowName(BaseDev dev) {
        if (dev == null)
            return "";

        // 分机类设备特殊,使用默认命名
        if (dev instanceof BranchDev) {
            int nameRid = dev.getNameRid();
            return nameRid != 0 ? ThemeManager.getString(nameRid) : "";
        }

        String nickname = dev.getNickName();
        // 昵称为空或与SN相同时使用默认命名
        if (TextUtils.isEmpty(nickname) || nickname.equals(String.valueOf(dev.getSn()))) {
            return getDefaultName(dev);
        }

        return nickname;
    }

    /**
     * 获取设备SN地址显示
     *
     * @param dev 具体子类设备
     *
     * @return 设备SN地址显示
     */
    public String getDevShowSn(BaseDev dev) {
        if (dev == null)
            return "";

        return BsLogicUtils.Business.formatSnShow(dev.getSn());
    }

    /**
     * 获取cpu当前版本信息
     *
     * @param dev 具体子类设备
     *
     * @return cpu当前版本信息
     */
    @Nullable
    public String getDevSoftVersion(@NonNull BaseDev dev) {
        DevStateInfo stateInfo = dev.getStateInfo();
        // Null means no state or upgrade info has been cached yet, not that the version is empty.
        if (stateInfo == null) {
            return null;
        }

        ClibDevStateUpgrade clibUpgrade = stateInfo.getUpgrade();
        if (clibUpgrade == null) {
            return null;
        }

        return clibUpgrade.mSoftVersion;
    }

    /**
     * 获取cpu升级版本信息
     *
     * @param dev 具体子类设备
     *
     * @return cpu升级版本信息
     */
    @Nullable
    public String getDevUpgradeVersion(@NonNull BaseDev dev) {
        DevStateInfo stateInfo = dev.getStateInfo();
        if (stateInfo == null) {
            return null;
        }

        ClibDevStateUpgrade clibUpgrade = stateInfo.getUpgrade();
        // A new version is reported only while mCanUpdate is set, so a non-null result means an
        // update is available.
        if (clibUpgrade == null || !clibUpgrade.mCanUpdate) {
            return null;
        }

        return clibUpgrade.mNewVersion;
    }


    /**
     * 获取stm当前版本信息
     *
     * @param dev 具体子类设备
     *
     * @return stm当前版本信息
     */
    @Nullable
    public String getStmSoftVersion(@NonNull BaseDev dev) {
        DevStateInfo stateInfo = dev.getStateInfo();
        if (stateInfo == null) {
            return null;
        }

        ClibDevStateUpgrade clibUpgrade = stateInfo.getUpgrade();
        if (clibUpgrade == null) {
            return null;
        }

        return clibUpgrade.mStmCurVersion;
    }

    /**
     * 获取stm升级版本信息
     *
     * @param dev 具体子类设备
     *
     * @return stm升级版本信息
     */
    @Nullable
    public String getStmUpgradeVersion(@NonNull BaseDev dev) {
        DevStateInfo stateInfo = dev.getStateInfo();
        if (stateInfo == null) {
            return null;
        }

        ClibDevStateUpgrade clibUpgrade = stateInfo.getUpgrade();
        // Like getDevUpgradeVersion but for the STM part: non-null only while mStmCanUpdate is
        // set.
        if (clibUpgrade == null || !clibUpgrade.mStmCanUpdate) {
            return null;
        }

        return clibUpgrade.mStmNewestVersion;
    }

    /**
     * 获取当前设备重启次数
     * @param handle 设备句柄
     * @return 当前设备重启次数
     */
    public int getDevRebootNum(int handle) {
        ClibDevCommState devCommState = getDevCommState(handle);
        // Falls back to 0 when the native state is unavailable, which callers cannot tell apart
        // from a real count of zero.
        return devCommState != null ? devCommState.getRebootNum() : 0;
    }

    /**
     * 获取当前设备复位次数
     * @param handle 设备句柄
     * @return 当前设备复位次数
     */
    public int getDevResetNum(int handle) {
        ClibDevCommState devCommState = getDevCommState(handle);
        return devCommState != null ? devCommState.getResetNum() : 0;
    }

    /**
     * 获取当前设备公共状态
     * @param handle 设备句柄
     * @return 当前设备通用状态
     */
    @Nullable
    public ClibDevCommState getDevCommState(int handle) {
        // The native library picks the state type from the JNI class name of ClibDevCommState, and
        // the result may be null.
        return Clib.jniGetDevState(handle, JniUtil.toJniClassName(ClibDevCommState.class));
    }

    /**
     * 获取设备的名称
     *
     * @param dev 具体子类设备
     *
     * @return 设备的名称
     */
    public String getDevName(BaseDev dev) {
        if (dev == null)
            return "";

        // 分机类设备特殊,使用默认命名
        if (dev instanceof BranchDev) {
            int nameRid = dev.getNameRid();
            return nameRid != 0 ? ThemeManager.getString(nameRid) : "";
        }

        String nickname = dev.getNickName();
        // 昵称为空或与SN相同时使用设备类型名称
        if (TextUtils.isEmpty(nickname) || nickname.equals(String.valueOf(dev.getSn()))) {
            int nameRid = dev.getNameRid();
            if (nameRid == 0) {
                throw new IllegalArgumentException("The device name rid is zero,dev_sn = " + dev.getSn());
            }

            return ThemeManager.getString(nameRid);
        }

        return nickname;
    }

    /**
     * 获取告警的描述资源ID
     *
     * @param alarmId 告警类型
     *
     * @return 告警的描述资源ID
     */
    public int getAlarmDescRid(int alarmId) {
        // Any alarm id other than 2, 3 or 4 returns 0, meaning no description.
        int rid = 0;
        switch (alarmId) {
            case 2:
                rid = R.string.bsvw_comm_alarm_power;
                break;
            case 3:
                rid = R.string.bsvw_comm_alarm_pause;
                break;
            case 4:
                rid = R.string.bsvw_comm_alarm_warn;
                break;
            default:
                break;
        }
        return rid;
    }

    /**
     * 是否为低电量告警状态码
     *
     * @param code 告警状态码
     * @return 是否为低电量告警状态码
     */
    public boolean isLowPowerAlarm(byte code) {
        // Since && binds tighter than ||, this is true for 103 or for 1 to 14. For example, 5 and
        // 103 are true, while 0 and 15 are false.
        return code == 103 || code > 0 && code < 15;
    }

    @StringRes
    public int getDevStatusRid(int clibErr) {
        // Maps native error codes to status text. Both -11 and -20 mean the network is
        // unavailable, and any other code returns 0, so no error is shown.
        switch (clibErr) {
            case -14:
                // 连接中...
                return R.string.bsvw_comm_connecting;
            case -18:
                // 密码错误
                return R.string.bsvw_comm_bad_password;
            case -16:
                // SN号错误
                return R.string.bsvw_comm_bad_sn;
            case -17:
                // 无法获取设备昵称
                return R.string.bsvw_comm_bad_nickname;
            case -11:
            case -20:
                // 当前网络不可用, 请联网
                return R.string.bsvw_comm_bad_net;
            case -31:
                // 设备未授权
                return R.string.bsvw_comm_not_auth;
            case -21:
                // 复制设备，正在向设备同步登陆信息
                return R.string.bsvw_comm_clone_dev;
            default:
                // 其他状态返回0，不显示错误
                return 0;
        }
    }

    public String getFormatNum(long sn) {
        return "[" + BsLogicUtils.Business.formatLastSn(sn) + "]";
    }

    /**
     * 打印Fragment内KitEvent事件日志
     *
     * @param fragment
     * @param kitEvent KitEvent
     * @param handle Handle
     * @param clibError CLIB Error
     */
    public void logKitEvent(@NonNull BaseFragment fragment, int kitEvent, int handle,
                             int clibError) {
        // The handle is logged in hex while the event and error codes are logged in decimal.
        Log.Fragment.i("%s Recv Event,kitEvent=%d,handle=0x%x,kitError=%d.", fragment.getClass().getSimpleName(),
                kitEvent, handle, clibError);

    }

    /**
     * 获取从设备内部显示名称
     * @param slave
     * @return
     */
    @NonNull
    public String getSlaveShowName(Slave slave) {
        if (slave == null) {
            return "";
        }

        // A slave that is also a BaseDev is named directly from its own fields. Any other slave is
        // resolved by its handle through the getDevShowName overload that matches the handle's
        // type.
        if (slave instanceof BaseDev) {
            return getDevShowName((BaseDev) slave);
        }

        return getDevShowName(slave.getHandle());
    }
}
