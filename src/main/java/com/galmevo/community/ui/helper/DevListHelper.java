/*
 * Turns device objects into list rows, decides how device lists are ordered, and routes taps on
 * them. createNormalDevData copies a device's swipe actions, name, descriptions, data state and
 * upgrade state into a DevListData. The row's extraObj keeps the device itself. handleSwipeItem,
 * onClickDevUpgrade and onClickItem route user actions by device type and state to pages, dialogs
 * or toasts. Three comparators order slaves, general devices and Wi-Fi devices by data validity,
 * online state, type and display name. All of this lives in one lazily created instance that
 * getHelper returns.
 */
package com.galmevo.community.ui.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.ProbeDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.helper.LowPowerHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.ui.CmtyDevTypeFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.data.DevListData;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Comparator;

/**
 * 设备列表助理，用于构造设备列表、比较设备优先级等
 */
public final class DevListHelper {
    private volatile static DevListHelper sHelper;

    private DevListHelper() {}

    public static DevListHelper getHelper() {
        if (sHelper == null) {
            synchronized (DevListHelper.class) {
                if (sHelper == null) {
                    sHelper = new DevListHelper();
                }
            }
        }
        return sHelper;
    }

    /**
     * 显示设备数据相关提示
     */
    private void showDevTips(BaseFragment fragment, String tips) {
        // Only the generic connecting text is replaced, with the longer connecting tip; any other
        // text is shown unchanged. tips must not be null, because equals is called on it.
        if (tips.equals(ThemeManager.getString(R.string.bsvw_comm_connecting))) {
            tips = ThemeManager.getString(R.string.bsvw_comm_connecting_tips);
        }
        AlertToast.showAlert(fragment, tips);
    }

    /**
     * 通过设备实例创建对应的列表数据
     */
    public @NonNull DevListData createNormalDevData(Context context, @NonNull BaseDev baseDev,
                                                    OnSwipeMenuItemClickListener itemClickListener) {
        DevListData devListData = new DevListData();
        EnhBitSet swipeActions = baseDev.getSwipeActions();
        // When bit 17 is set and a Wi-Fi device reports a low version, every other bit is cleared
        // on the object getSwipeActions returned, leaving bit 17 alone. The swipe menu is then
        // built from that reduced set.
        if (swipeActions != null && swipeActions.get(17)
                && baseDev instanceof WifiDev
                && ((WifiDev) baseDev).isDevVersionLow()){
            // 设备为低版本时只保留升级按钮
            swipeActions.clear();
            swipeActions.set(17);
        }
        devListData.setSwipeMenuItem(SwipeItemHelper.getInstance().createSwipeMenuByBitSet(
                swipeActions, itemClickListener));
        // Keeping the device in extraObj lets later swipe and tap handlers get from a row back to
        // its device.
        devListData.extraObj = baseDev;
        devListData.icon = baseDev.getIconRid();
        devListData.iconColor = baseDev.getIconColorRid();

        // 如果用户设置了设备名，则使用用户设置的名字
        devListData.title = UiUtils.Dev.getDevShowName(baseDev);
        // 如果用户名字为空，则使用默认设备名
        if (SysUtils.Text.isEmpty(devListData.title)) {
            devListData.title = ThemeManager.getString(baseDev.getNameRid());
        }
        devListData.desc = baseDev.getMajorDesc(context);
        devListData.richDesc = baseDev.getMinorDesc(context);
        // The arrow follows checkDataValid, so a device whose data has not been synchronized shows
        // no arrow.
        devListData.showArrow = baseDev.checkDataValid();

        // Branch rows show upgrade only as a right icon. Other devices show a text hint when
        // canUpgrade is true. A Master also gets the icon when canMcbSlaveUpgrade is true; other
        // non-branch devices leave rightIcon unset.
        if (baseDev instanceof BranchDev) {
            BranchDev branchDev = (BranchDev) baseDev;
            branchDev.getPrimeDev();
            devListData.rightIcon = baseDev.canUpgrade() ? R.drawable.bsvw_comm_upgrade : 0;
        } else {
            devListData.rightDesc = baseDev.canUpgrade()
                    ? ThemeManager.getString(com.galmevo.base.R.string.bsvw_comm_click_upgrade) : null;
            if (baseDev instanceof Master) {
                final Master master = (Master) baseDev;
                devListData.rightIcon = master.canMcbSlaveUpgrade() ? R.drawable.bsvw_comm_upgrade : 0;
            }
        }

        // 检查低电量
        LowPowerHelper.getHelper().checkLowPowerAlarm(baseDev);

        // Building a row also runs the low-power check as a side effect, so every rebuild of the
        // list repeats it.
        return devListData;
    }

    /**
     * Slaves with valid data come first, and a slave that is not a BaseDev counts as invalid.
     * Online state is looked at only when neither slave has valid data: online ahead of offline,
     * while two online or two offline slaves fall through. Ties end in a display-name comparison.
     * For example, a valid offline slave against an invalid online one returns -1, so the valid
     * one sorts first.
     */
    private Comparator<Slave> mSlaveComparator = new Comparator<Slave>() {
        @Override
        public int compare(Slave slave1, Slave slave2) {
            boolean slave1Valid = slave1 instanceof BaseDev && ((BaseDev) slave1).checkDataValid();
            boolean slave2Valid = slave2 instanceof BaseDev && ((BaseDev) slave2).checkDataValid();
            // 数据有效性不一致，把数据无效的放后面
            if (slave1Valid && slave2Valid) {
                // 数据都有效，继续比较名称
            } else if (slave1Valid || slave2Valid) {
                // 不一致，数据无效的放后面
                return slave1Valid ? -1 : 1;
            } else {
                boolean slave1Online = slave1.isOnline();
                boolean slave2Online = slave2.isOnline();

                // 在线状态不一致，把离线的放后面
                if (slave1Online && slave2Online) {
                    // 都在线或者都离线，继续比较名称
                } else if (slave1Online || slave2Online) {
                    // 不一致，有离线的放后面
                    return slave1Online ? -1 : 1;
                }
            }

            return SysUtils.Text.compareTo(UiUtils.Dev.getSlaveShowName(slave1),
                    UiUtils.Dev.getSlaveShowName(slave2));
        }
    };

    /**
     * Branch objects sort before every other device. Between two branches, the one with more
     * devices comes first: sizes 7 and 3 return 3 - 7 = -4, so dev1 goes first. Equal sizes return
     * 0 without comparing names. Non-branch devices put online ahead of offline and then compare
     * display names.
     */
    private Comparator<BaseDev> mDevComparator = new Comparator<BaseDev>() {
        @Override
        public int compare(BaseDev dev1, BaseDev dev2) {
            boolean dev1Branch = dev1 instanceof BranchDev;
            boolean dev2Branch = dev2 instanceof BranchDev;
            if (dev1Branch && dev2Branch) {
                return ((BranchDev) dev2).getDevSize() - ((BranchDev) dev1).getDevSize();
            } else if (dev1Branch) {
                return -1;
            } else if (dev2Branch) {
                return 1;
            } else {
                boolean dev1Online = dev1.isOnline();
                boolean dev2Online = dev2.isOnline();
                if (dev1Online && dev2Online || !dev1Online && !dev2Online) {
                } else {
                    return dev1Online ? -1 : 1;
                }
            }
            return SysUtils.Text.compareTo(UiUtils.Dev.getDevShowName(dev1),
                    UiUtils.Dev.getDevShowName(dev2));
        }
    };

    /**
     * Online state is checked first, then masters go before non-masters, and display name decides
     * the rest. So an online non-master sorts ahead of an offline master.
     */
    private Comparator<WifiDev> mWiFiComparator = new Comparator<WifiDev>() {
        @Override
        public int compare(WifiDev dev1, WifiDev dev2) {
            boolean dev1Online = dev1.isOnline();
            boolean dev2Online = dev2.isOnline();

            if (dev1Online && dev2Online || !dev1Online && !dev2Online) {
            } else {
                return dev1Online ? -1 : 1;
            }

            boolean dev1Master = dev1 instanceof Master;
            boolean dev2Master = dev2 instanceof Master;

            if (dev1Master && dev2Master || !dev1Master && !dev2Master) {
            } else {
                return dev1Master ? -1 : 1;
            }

            return SysUtils.Text.compareTo(UiUtils.Dev.getDevShowName(dev1),
                    UiUtils.Dev.getDevShowName(dev2));
        }
    };

    /**
     * Each getter returns the same comparator instance on every call. The comparators hold no
     * state of their own.
     */
    public Comparator<Slave> getSlaveComparator() {
        return mSlaveComparator;
    }

    public Comparator<BaseDev> getDevComparator() {
        return mDevComparator;
    }

    public Comparator<WifiDev> getWiFiComparator() {
        return mWiFiComparator;
    }

    /**
     * 点击设备的设备项，对相应设备的菜单操作进行处理
     *
     * @param fragment
     *         列表所在的fragment，用于显示其他fragment，或toast等ui相关操作
     * @param dev
     *         设备实例
     * @param position
     *         点击的菜单idx
     */
    public void handleSwipeItem(@NonNull BaseFragment fragment, @NonNull BaseDev dev, int position) {
        // handleClickSwipeMenu performs the menu action itself. Here every result code is logged,
        // but only -31 and -32 produce a toast.
        int result = SwipeItemHelper.getInstance().handleClickSwipeMenu(fragment, dev.getHandle(),
                dev, position);
        Log.Fragment.d("click the swipe_menu : " + dev + ",menuIndex = " + position + ",result = "
                + result);
        switch (result) {
            // 设备授权相关错误，提示不能操作
            case -32:
            case -31:
                AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_not_auth_dev_tips));
                break;

            default:
                break;
        }
    }

    /**
     * 点击设备升级
     */
    public void onClickDevUpgrade(@NonNull BaseFragment host, @NonNull BaseDev baseDev) {
        // The click sound plays before the check, so it is heard even when the upgrade is refused
        // because a slave upgrade is already running for this handle.
        CommSoundHelper.getInstance().playSound(1);
        if (ShareData.sUpgradeManager.isUpgradingMcbSlave(baseDev.getHandle())) {
            AlertToast.showAlert(host, ThemeManager.getString(R.string.bsvw_upgrade_upgrading_mcb_slave));
            return;
        }
        baseDev.onClickUpgrade();
    }

    /**
     * 点击设备项
     */
    public void onClickItem(@NonNull BaseFragment fragment,
                            @NonNull BaseDev baseDev, boolean isInvest) {
        // 点击的是分支对象
        if (baseDev instanceof BranchDev) {
            // The branch test comes first, so a branch opens the type page with 0 as the serial
            // number. A master opens the same page with its own serial number unless isInvest is
            // true. With isInvest set, a master falls through to the checks below like any other
            // device.
            BranchDev branchDev = (BranchDev) baseDev;
            CmtyDevTypeFragment.showThisPage(fragment,
                    ThemeManager.getString(branchDev.getNameRid()),
                    branchDev.branchId(), 0L);

        } else if (!isInvest && baseDev instanceof Master) {
            // 点击的是主机对象，且不会重复进入主机页面，则跳转至主机页
            CmtyDevTypeFragment.showThisPage(fragment, UiUtils.Dev.getDevShowName(baseDev),
                    baseDev.branchId(), baseDev.getSn());
        } else if (baseDev instanceof ProbeDev) {
            ((ProbeDev)baseDev).gotoControlPage(fragment, true);
        } else {
            // 点击子设备
            if (baseDev instanceof Slave
                    && ((Slave) baseDev).isUnBound()) {
                // In this branch the first matching case wins, in this order: unbound slave,
                // device not displayable, Wi-Fi error -18 without isSupportLnkg, invalid data, and
                // finally the control page. So an unbound slave gets the bind dialog even when its
                // data is invalid.
                final Slave slave = (Slave) baseDev;
                // 未绑定的子设备显示绑定确认弹窗
                DialogFactory.showBindSlaveDialog(fragment, baseDev,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Binding needs admin permission; without it the click does
                                // nothing here.
                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                                    return;
                                }
                                Object tag = view.getTag();
                                // The view tag reaches bound2Master only when it is an Integer.
                                // Any other tag does nothing. The binding toast appears only when
                                // bound2Master returns true.
                                if (tag instanceof Integer) {
                                    if (slave.bound2Master((Integer) tag)) {
                                        AlertToast.showAlert(fragment,
                                                ThemeManager.getString(R.string.bsvw_comm_binding));
                                    }
                                }
                            }
                        });
            } else if (KitRs.clibRsMap(Clib.jniCheckDevDisplayStat(baseDev.getHandle())) != 0) {
                // 设备不可显示，提示用户一些设备的设备状态
                showDevTips(
                        fragment,
                        baseDev.getMajorDesc(fragment.getContext()).toString());
            } else if (baseDev instanceof WifiDev
                    && ((WifiDev) baseDev).getLastError() == -18
                    && !baseDev.isSupportLnkg()) {
                // 设备密码错误
                final long devSn = baseDev.getSn();
                // The serial number is read before the dialog opens, so the listener can re-add
                // the device through addDev with the typed password. The tag is cast straight to
                // String. An empty entry only shows a toast and sends nothing.
                DialogFactory.showModifyPwdDialog(fragment, "",
                        ThemeManager.getString(R.string.bsvw_comm_password),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String modifyPwd = (String) view.getTag();
                                if (SysUtils.Text.isEmpty(modifyPwd)) {
                                    AlertToast.showAlert(fragment, ThemeManager.getString(R.string.bsvw_pwd_not_empty));
                                } else {
                                    UiShareData.sApiFactory.addDev(devSn, modifyPwd);
                                }
                            }
                        });
            } else if (!baseDev.checkDataValid()) {
                // 没有同步数据，提示
                showDevTips(fragment, ThemeManager.getString(R.string.bsvw_comm_obtain_data));
            } else {
                // 其他设备
                boolean result = baseDev.gotoControlPage(fragment, true);
                // The result of gotoControlPage is only logged; a false result triggers nothing
                // else.
                Log.Tools.i("control dev go to control page, result = %s", result);
            }
        }
    }
}
