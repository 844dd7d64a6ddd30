/*
 * Provides the shared behavior of Wi-Fi devices on top of BaseDev. Most status queries read from
 * the ClibWifiDevInfo that each subclass supplies through getCommWifiInfo, and fall back to fixed
 * defaults when it returns null. Swipe action 17 builds an edit menu whose delete entry calls back
 * into doSwipeAction with action 20, which either asks for confirmation in a dialog or deletes at
 * once, then clears the device's local configuration data. getCommDevStatusRes ranks network,
 * login, authorization, upgrade and alarm state to pick one status color or string, and
 * parseCommDevStatusText fills in upgrade progress for the matching string. Login state comes from
 * the device info passed to the constructor, not from getCommWifiInfo.
 */
package com.galmevo.base.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.api.impl.DefaultWiFiDetailInfoImpl;
import com.galmevo.base.cmpg.CmpgChangePwdFragment;
import com.galmevo.base.cmpg.CmpgModifyNameFragment;
import com.galmevo.base.cmpg.CmpgSmartConfigNextFragment;
import com.galmevo.base.entity.SwipeEditItem;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.swipe.OnDefaultSwipeEditListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibWifiDevInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础无线设备抽象，{@link #mDevInfoInterface} == {@link WifiDevInfo}
 *
 */
public abstract class WifiDev extends BaseDev {

    public WifiDev(DevInfoInterface devInfoInterface) {
        super(devInfoInterface);
    }

    @Override
    public boolean checkDataValid() {
        // Both flags must hold, so a device that is logged in but offline, or online but not
        // logged in, counts as having invalid data.
        return isLogin() && isOnline();
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int actionId) {
        // Returns 0 for handled actions. Action 17 only opens a dialog here, so the actual edits
        // happen later in the item click callbacks.
        switch (actionId) {
            // 编辑
            case 17:
                SwipeItemHelper.getInstance().showCommSwipeEditDialog(fragment, getHandle(),
                        new OnDefaultSwipeEditListener() {
                    @Override
                    public List<SwipeEditItem> getEditItems(int devHandle) {
                        // The list is rebuilt on each call from the current login and online
                        // state, so the menu matches the device when it is shown. An offline or
                        // logged-out device gets only the delete entry.
                        List<SwipeEditItem> items = new ArrayList<>();
                        // 设备登录且在线时才添加按钮
                        if (isLogin() && isOnline()) {
                            // 添加 "修改名称" 按钮
                            items.add(buildModifyName(devHandle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                @Override
                                public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev baseDev) {
                                    // 虚设备使用输弹窗输入方式修改名称
                                    if (baseDev.isVirtualDev()) {
                                        DialogFactory.showModifyNameDialog(fragment, "",
                                                ThemeManager.getString(R.string.bsvw_name_desc), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                String newName = (String) v.getTag();
                                                if (SysUtils.Text.isEmpty(newName)) {
                                                    AlertToast.showAlert(fragment,
                                                            ThemeManager.getString(R.string.bsvw_name_not_empty));
                                                    return;
                                                }
                                                // 验证权限
                                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                                    return;
                                                }
                                                baseDev.modifyDevName(newName);
                                            }
                                        });
                                    } else {
                                        // 其他设备跳转页面修改
                                        CmpgModifyNameFragment.showThisPage(fragment, baseDev.getHandle());
                                    }
                                }
                            }));

                            // 支持联动的设备没有 "修改密码" 的按钮
                            if (!isSupportLnkg()) {
                                // 添加 "修改密码" 按钮
                                items.add(buildModifyPwd(devHandle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev baseDev) {
                                        CmpgChangePwdFragment.showThisPage(fragment, baseDev.getHandle());
                                    }
                                }));
                            }

                        }

                        // 添加 "删除设备" 按钮
                        items.add(buildDelDevice(devHandle).setOnClickListener(new SwipeEditItem.OnItemClickListener() {
                            @Override
                            public void onItemClick(@NonNull BaseFragment fragment, @NonNull BaseDev baseDev) {
                                // 验证权限
                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                    return;
                                }
                                // Routes into the delete branch of this same method, so
                                // confirmation and cleanup live in one place. The permission check
                                // above runs first, so a non-admin user never reaches it.
                                baseDev.doSwipeAction(fragment, 20);
                            }
                        }));

                        return items;
                    }
                });
                break;
            // 删除
            case 20:
                // 联动APP下删除前弹窗确认
                if (ShareData.sAppConfigHelper.isLnkgApp()) {
                    // The title joins the delete-device string and the serial number with a single
                    // space between them.
                    String titleAssist = ThemeManager.getString(R.string.bsvw_del_device) + " " + getSn();
                    String tips;
                    if (isSupportLnkg()) {
                        int nameRid = getNameRid();
                        // A name resource id of 0 means none is available, so an empty string is
                        // used as the tip's format argument.
                        String name = nameRid != 0 ? ThemeManager.getString(nameRid) : "";
                        tips = ThemeManager.getString(R.string.bsvw_del_lnkg_device_tip, name);
                    } else {
                        tips = ThemeManager.getString(R.string.bsvw_del_normal_device_tip);
                    }

                    // Deletion runs only when the dialog's confirm click fires. Outside that app
                    // mode it runs immediately, in the else branch.
                    DialogFactory.showSimpleTipsDialog(fragment, titleAssist, tips, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            delWiFiDev();
                        }
                    });
                } else {
                    delWiFiDev();
                }
                // Returns 0 even when deletion is deferred to the dialog or later fails. The
                // outcome is reported only through the toast in delWiFiDev.
                return 0;
            default:
                return -2; // 不支持的操作
        }

        // Reached only after the edit case breaks out of the switch.
        return 0;
    }

    private void delWiFiDev() {
        // Local configuration is cleaned up only when the data manager returns 0. Any other result
        // leaves local data in place and shows the generic failure toast.
        if (ShareData.sDataManager.delWifiDev(getHandle()) == 0) {
            // 从配置 db 中删除该设备关联的所有数据
            ShareData.sExtDataManager.cleanUpDev(this);
        } else {
            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    @Override
    public DetailInfoInterface getDetailInfoInterface() {
        // Creates a new detail object on each call, wrapping this device and the current
        // ClibWifiDevInfo, which may be null.
        return new DefaultWiFiDetailInfoImpl(this, getCommWifiInfo());
    }

    /**
     * 返回支撑设备相关通用接口的{@link ClibWifiDevInfo}
     */
    protected abstract ClibWifiDevInfo getCommWifiInfo();

    /**
     * 获取与设备相关的状态资源(状态字符串id或状态颜色id),
     * 获取逻辑为在线时则显示在线内容，非在线时则使用{@link #getLastError()}进行判断,
     * 若未登录则优先判断非登录原因
     *
     * @param fragmentAlive true 返回状态颜色id，false 返回状态字符串id
     * @return 当前设备状态内容的资源id
     */
    protected int getCommDevStatusRes(boolean fragmentAlive) {
        // The checks run in priority order and the first match wins: disabled network, then the
        // online-and-logged-in branch, then display state, then the last error. For example, an
        // online, logged-in, authorized device that is upgrading yields comm_black_85 or the
        // upgrade-progress string.
        if (SysUtils.Net.getNetState() == NetUtil.NetState.DISABLE) {
            return fragmentAlive ? R.color.comm_black_60 : R.string.bsvw_comm_net_err;
        }
        if (isOnline() && isLogin()) {
            if (!isAuthorized()) {
                return fragmentAlive ? R.color.comm_black_85 : R.string.bsvw_comm_not_auth;
            }
            if (ShareData.sUpgradeManager.isWifiDevUpgrading(getHandle())) {
                return fragmentAlive ? R.color.comm_black_85 : R.string.bsvw_comm_upgrade_process;
            }

            // Only AlarmDev subclasses add alarm state. A nonzero hasAlarm value turns the color
            // red and maps to an alarm description string.
            if (this instanceof AlarmDev) {
                AlarmDev alarmDev = (AlarmDev) this;
                int description = alarmDev.hasAlarm();
                if (description != 0) {
                    return fragmentAlive ? R.color.comm_red : UiUtils.Dev.getAlarmDescRid(description);
                } else {
                    // With no alarm the string id is 0, so callers get 0 as the string id when
                    // there is no status text to show.
                    return fragmentAlive ? R.color.comm_black_85 : 0;
                }
            }

            return fragmentAlive ? R.color.comm_black_85 : 0;
        }

        // Reached when the device is not both online and logged in. A null info gives display
        // state 5, which matches none of the checks below, so control falls through to the error
        // code.
        byte dispStat = getDisplayStat();
        if (dispStat == 1) {
            return fragmentAlive ? R.color.comm_black_85 : R.string.bsvw_comm_online;
        }

        if (dispStat == 3) {
            return fragmentAlive ? R.color.comm_black_60 : R.string.bsvw_comm_net_err;
        }

        if (dispStat == 4) {
            return fragmentAlive ? R.color.comm_black_60 : R.string.bsvw_comm_connecting;
        }

        // With no info, getLastError returns -4, which is then looked up through getDevStatusRid
        // like any other nonzero error.
        int error = getLastError();
        if (error == 0) {
            if (!isLogin()) {
                return fragmentAlive ? R.color.comm_black_60 : R.string.bsvw_comm_logining;
            }
            if (!isOnline()) {
                return fragmentAlive ? R.color.comm_black_60 : R.string.bsvw_comm_connecting;
            }
            return fragmentAlive ? R.color.comm_black_60 : R.string.bsvw_comm_logining;
        } else {
            // A rid of 0 means the error has no specific status string, so the connecting string
            // is used instead.
            int rid = UiUtils.Dev.getDevStatusRid(error);
            if (rid != 0) {
                return fragmentAlive ? R.color.comm_black_60 : rid;
            } else {
                return fragmentAlive ? R.color.comm_black_60 : R.string.bsvw_comm_connecting;
            }
        }
    }


    /**
     * Expects a string id from getCommDevStatusRes(false). Only the upgrade string takes a format
     * argument, the current upgrade progress for this handle; every other id is resolved without
     * arguments.
     */
    protected String parseCommDevStatusText(@StringRes int res) {
        if (res == R.string.bsvw_comm_upgrade_process) {
            return ThemeManager.getString(res,
                    ShareData.sUpgradeManager.getUpgradeProgress(getHandle()));
        } else {
            return ThemeManager.getString(res);
        }
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean autoToast) {
        // 低版本设备时无法进入控制页面，并提示用户
        if (autoToast && isDevVersionLow()) {
            AlertToast.showAlert(fragment.getContext(), ThemeManager.getString(R.string.bsvw_version_dev_low_tip));
            return false;
        }

        return super.gotoControlPage(fragment, autoToast);
    }

    @Override
    public int getIconColorRid() {
        // Upgrade state takes precedence over display state, and both take precedence over the
        // base class color.
        if (ShareData.sUpgradeManager.isWifiDevUpgrading(getHandle())) {
            return R.color.comm_upgrade_color;
        }

        if (getDisplayStat() == 1) {
            return R.color.comm_main;
        }

        return super.getIconColorRid();
    }

    /* code below is wifi dev community function. */
    /**
     * 获取设备显示状态
     *
     * @return 设备显示状态，无设备信息时返回 5
     */
    public byte getDisplayStat() {
        ClibWifiDevInfo info = getCommWifiInfo();
        return info != null ? info.getDisplayStat() : 5;
    }

    /**
     * 获取最后错误码
     *
     * @return 经{@link KitRs#clibErrorMap}映射后的错误码
     */
    public int getLastError() {
        ClibWifiDevInfo info = getCommWifiInfo();
        // A null info gives -4 directly, without going through clibErrorMap.
        return info != null ? KitRs.clibErrorMap(info.getLastError())
                : -4;
    }

    /**
     * 判断设备是否处于登陆状态
     *
     * @return true 登陆，false 未登录
     */
    public boolean isLogin() {
        // Reads from the constructor's device info rather than getCommWifiInfo, and returns false
        // whenever that object is not a WifiDevInfo.
        return mDevInfoInterface instanceof WifiDevInfo ? ((WifiDevInfo) mDevInfoInterface).isLogin()
                : false;
    }

    /**
     * 获取设备昵称，sdk中昵称为空时从本地db中获取
     *
     * @return 取到的设备昵称
     */
    @Override
    public String getNickName() {
        ClibWifiDevInfo info = getCommWifiInfo();
        if (info == null) {
            // Returns null, not an empty string, when there is no info, and the local database is
            // not consulted in that case.
            return null;
        }
        String nickname = info.getNickName();
        if (SysUtils.Text.isEmpty(nickname)) {
            // 如果sdk中为空，则到db中lookup
            nickname = ShareData.sLocalDBManager.getNickName(getSn());
        }
        return nickname;
    }

    @Override
    public boolean hasNickName() {
        ClibWifiDevInfo info = getCommWifiInfo();
        if (info == null) {
            // Without info the decision is left to the base class.
            return super.hasNickName();
        }

        String nickName = info.getNickName();
        if (SysUtils.Text.isEmpty(nickName)) {
            return false;
        }

        // A nickname equal to the serial number's string form counts as no nickname. For example,
        // serial 12345 with nickname "12345" returns false.
        return !nickName.equals(String.valueOf(getSn()));
    }

    /**
     * 是否使用局域网连接
     */
    public boolean isLanConnect() {
        ClibWifiDevInfo info = getCommWifiInfo();
        return info != null ? info.isLanConnect() : false;
    }

    /**
     * 是否是低版本设备
     */
    public boolean isDevVersionLow() {
        ClibWifiDevInfo info = getCommWifiInfo();
        // The low flag counts only when its validity flag is also set, so a version that was never
        // reported is not treated as low.
        return info != null && info.mVersionLowIsValid && info.mVersionLow;
    }

    @Override
    public int modifyDevName(String newName) {
        // Passes the raw library result through clibRsMap, so callers receive the mapped code
        // rather than the native one.
        return KitRs.clibRsMap(Clib.jniModifyNickname(getHandle(), newName));
    }

    public String getVendorId() {
        ClibWifiDevInfo info = getCommWifiInfo();
        // Returns an empty string rather than null when there is no info.
        return info != null ? info.getVerdorId() : "";
    }

    /**
     * 跳转到智能配置的下一步页面
     *
     * @param context 跳转上下文
     */
    public void gotoSmartConfigNextPage(@NonNull Context context) {
        // Only the device handle is passed to the next page, and it identifies the device there.
        CmpgSmartConfigNextFragment.showThisPage(context, getHandle());
    }
}
