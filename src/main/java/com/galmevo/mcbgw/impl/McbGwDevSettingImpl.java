/*
 * Builds the settings list for a gateway device and carries out the switch and page actions behind
 * each row. initData must succeed first: it keeps the base device as a McbGwDev along with its
 * gateway data, and most builders use both without a null check. provideItemData fills three
 * titled sections by calling one builder per row. Each builder returns null when the device
 * subtype, its data block or its firmware version does not support that row, and the caller then
 * leaves the row out. Switch rows check ADMIN permission and then pass the command ids that
 * doCmdAction dispatches to mCmdHandler.onHappened. Other rows open a page or dialog and may send
 * a device command directly.
 */
package com.galmevo.mcbgw.impl;

import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.McbGwS9Info;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.mcbgw.dev.McbGwS9Dev;
import com.galmevo.mcbgw.ui.McbGwApConfigFragment;
import com.galmevo.mcbgw.ui.McbGwBackupListFragment;
import com.galmevo.mcbgw.ui.McbGwChoseWanPhyFragment;
import com.galmevo.mcbgw.ui.McbGwModeSelectFragment;
import com.galmevo.mcbgw.ui.McbGwNetSettingFragment;
import com.galmevo.mcbgw.ui.McbGwServerAddrFragment;
import com.galmevo.mcbgw.ui.McbGwWiFiManageFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.TextInputDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibApConfig;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevCfgBackup;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibDevStateUpgrade;
import com.galmevo.wukit.data.ClibLanUserManage;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 迈客蜂网关设置界面相关实现类. 设备设置的 UI 和交互逻辑实现
 *
 */
public class McbGwDevSettingImpl extends DefaultDevSettingImpl {

    // 控制命令
    private static final int CMD_SMART_DEFENCE = 0x01;
    /**
     * Each command id needs its own param type in doCmdAction: CMD_SMART_DEFENCE needs a Byte,
     * while this one and CMD_VIRTUAL_DEVICE need a Boolean. Any other type fails the cast there
     * with a ClassCastException.
     */
    private static final int CMD_UNION_WARN = 0x02;
    private static final int CMD_VIRTUAL_DEVICE = 0x03;

    // 支持消除从设备的版本号
    private static final String SUPPORT_CLEAR_VERSION = "1.0.26";
    // 支持兼容模式的版本号
    private static final String SUPPORT_COMPAT_VERSION = "1.0.28";

    private static final boolean SHOW_CHANNEL_VISIBLE = false;

    /**
     * Set only by initData when the base device is a McbGwDev. doCmdAction and the builders
     * dereference it directly, so they rely on initData having returned true.
     */
    private McbGwDev mMcbGwDev = null;
    /**
     * Gateway data reference taken once in initData. buildWiFiStateManageItem,
     * buildVirtualRmtItem, buildServerAddress and the compat dialog call it without checking for
     * null.
     */
    private ClibMcbGw mMcbGwData = null;

    /** 当前对象是否初始化成功的. */
    @Override
    public boolean initData(@NonNull BaseFragment initFragment) {
        // The base class result is not used; success depends only on the gateway checks below.
        super.initData(initFragment);

        // 判断基类数据是否合法
        boolean initSucc = false;
        // For any other device type, both fields stay null and the method returns false.
        if (mBaseDev != null && mBaseDev instanceof McbGwDev) {
            mMcbGwDev = (McbGwDev) mBaseDev;
            mMcbGwData = mMcbGwDev.getMcbGwData();
            // Success also needs the gateway data. A McbGwDev whose getMcbGwData returns null
            // still reports failure.
            initSucc = mMcbGwData != null;
        }
        return initSucc;
    }

    @Override
    public boolean doCmdAction(int cmdId, Object param) {
        int ret = 0;
        // Handles the three gateway command ids here and passes every other id to the base
        // implementation unchanged.
        switch (cmdId) {
            case CMD_SMART_DEFENCE:
                // The first argument is always (byte)1. The switch state arrives as the Byte that
                // buildSmartDefenceItem sends, 1 for on and 0 for off.
                ret = mMcbGwDev.ctrlCtrlLanUserManage((byte) 1, (Byte) param);
                Log.Tools.i("control gateway lan user manage,ret = " + ret);
                break;

            case CMD_UNION_WARN:
                ret = mMcbGwDev.ctrlCtrlUnionAlarm((Boolean) param);
                Log.Tools.i("control gateway union alarm, ret = " + ret);
                break;

            case CMD_VIRTUAL_DEVICE:
                ret = mMcbGwDev.ctrlVirtualDevEnable((Boolean) param);
                Log.Tools.i("control gateway virtual device, ret = " + ret);
                break;

            default:
                return super.doCmdAction(cmdId, param);
        }
        // The device calls report success as 0. For example, ret 0 returns true and ret -1 returns
        // false.
        return ret == 0;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        // Each section title is added unconditionally, even when every builder in that section
        // returns null.
        List<BaseHolderData> outList = new ArrayList<>();

        outList.add(buildTitleItem(ThemeManager.getString(R.string.mbgw_defence_alarm), null, null));
        BaseHolderData defenceItem = buildSmartDefenceItem();
        if (defenceItem != null) {
            outList.add(defenceItem);
        }
        BaseHolderData pushAlarmItem = buildHpGwPushAlarmItem();
        if (pushAlarmItem != null) {
            outList.add(pushAlarmItem);
        }
        BaseHolderData unionAlarmItem = buildUnionAlarmItem();
        if (unionAlarmItem != null) {
            outList.add(unionAlarmItem);
        }

        outList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        BaseHolderData virtualRmtItem = buildVirtualRmtItem();
        if (virtualRmtItem != null) {
            outList.add(virtualRmtItem);
        }
        BaseHolderData hpgwItem = buildHpGwLedControlItem();
        if (hpgwItem != null) {
            outList.add(hpgwItem);
        }
        BaseHolderData wifiItem = buildWiFiStateManageItem();
        if (wifiItem != null) {
            outList.add(wifiItem);
        }
        BaseHolderData hotPotItem = buildWiFiHotpotItem();
        if (hotPotItem != null) {
            outList.add(hotPotItem);
        }

        // One stateInfo reading is shared by buildCompatLevelItem, buildClearSlaveItem and
        // buildServerAddress, which each return null when it is null.
        DevStateInfo stateInfo = mMcbGwDev.getStateInfo();
        invokedGetStateInfoMethod();

        BaseHolderData compatItem = buildCompatLevelItem(stateInfo);
        if (compatItem != null) {
            outList.add(compatItem);
        }
        BaseHolderData channelItem = buildChannelChangeItem();
        if (channelItem != null) {
            outList.add(channelItem);
        }
        BaseHolderData clearItem = buildClearSlaveItem(stateInfo);
        if (clearItem != null) {
            outList.add(clearItem);
        }
        BaseHolderData backupItem = buildConfigBackupItem();
        if (backupItem != null) {
            outList.add(backupItem);
        }

        BaseHolderData masterDevItem = buildMasterDevItem();
        if (masterDevItem != null) {
            outList.add(masterDevItem);
        }

        BaseHolderData wifiRemoteRebootItem = buildWiFiRemoteReboot();
        if (wifiRemoteRebootItem != null) {
            outList.add(wifiRemoteRebootItem);
        }

        outList.add(buildTitleItem(ThemeManager.getString(R.string.mbgw_network_config), null, null));
        BaseHolderData modeItem = buildModeSelectItem();
        if (modeItem != null) {
            outList.add(modeItem);
        }
        BaseHolderData serverAddr = buildServerAddress(stateInfo);
        if (serverAddr != null) {
            outList.add(serverAddr);
        }
        BaseHolderData wanItem = buildWanConfigItem();
        if (wanItem != null) {
            outList.add(wanItem);
        }
        BaseHolderData dhcpItem = buildDHCPConfigItem();
        if (dhcpItem != null) {
            outList.add(dhcpItem);
        }

        // The common device info rows always come last, after the network section.
        outList.addAll(buildCommDevInfoItems(mMcbGwDev));
        return outList;
    }

    /**
     * Shown only for an S3 gateway whose LAN user manage block is present and valid. The box
     * starts checked from isEnable.
     */
    protected SimpleCheckData buildSmartDefenceItem() {
        ClibLanUserManage lanUserMgr = null;
        if (mMcbGwDev instanceof McbGwS3Dev) {
            lanUserMgr = ((McbGwS3Dev) mMcbGwDev).getLanUserManage();
        }
        if (lanUserMgr == null || !lanUserMgr.isDataValid()) {
            return null;
        }

        String title = ThemeManager.getString(R.string.mbgw_smart_defence);
        SimpleCheckData holder = buildCheckItem(title, null, lanUserMgr.isEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                // Without admin rights no command is sent and a refresh is requested instead, so
                // the row can be redrawn from current data instead of keeping the toggled box.
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                    mCmdHandler.doRefreshNow();
                    return;
                }
                // If the clicked view is not a CheckBox, this counts as off.
                boolean isOn = currView instanceof CheckBox && ((CheckBox) currView).isChecked();
                // Narrowed to a byte so that it boxes to Byte, which matches the cast in
                // doCmdAction. For example, a checked box sends 1.
                mCmdHandler.onHappened(CMD_SMART_DEFENCE, (byte)(isOn ? 1:0));
            }
        });
        holder.desc = ThemeManager.getString(R.string.mbgw_smart_defence_desc);

        return holder;
    }

    protected SimpleCheckData buildUnionAlarmItem() {
        // Hidden when the gateway data lacks a valid union alarm block. The checked state comes
        // from isUnionOnOff.
        boolean noData = mMcbGwData == null || !mMcbGwData.isUnionValid();
        if (noData) {
            return null;
        }

        String title = ThemeManager.getString(R.string.mbgw_link_alarm);
        return buildCheckItem(title, null, mMcbGwData.isUnionOnOff(), new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                    mCmdHandler.doRefreshNow();
                    return;
                }
                boolean isOn = currView instanceof CheckBox && ((CheckBox) currView).isChecked();
                // The boolean boxes to Boolean, which matches the cast for CMD_UNION_WARN.
                mCmdHandler.onHappened(CMD_UNION_WARN, isOn);
            }
        });
    }

    protected SimpleNextData buildWiFiStateManageItem() {
        // Reads mMcbGwData directly, so it depends on initData having stored non-null data.
        if(!mMcbGwData.isSupportWiFiState()) {
            return null;
        }

        String title = ThemeManager.getString(R.string.mbgw_wifi_manage);
        return buildNextItem(title, null, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                McbGwWiFiManageFragment.showThisPage(mBaseFragment, mHandle);
            }
        });
    }

    private SimpleCheckData buildVirtualRmtItem() {
        // The virtual remote block comes from the gateway data. A missing or invalid block hides
        // the row.
        ClibGwVirtualRmt virtualRmt = mMcbGwData.getVirtualRmt();

        boolean invalidData = virtualRmt == null || !virtualRmt.isValid();
        if(invalidData) {
            return null;
        }

        String title = ThemeManager.getString(R.string.mbgw_virtual_device);
        SimpleCheckData item = buildCheckItem(title, null, virtualRmt.isEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }
                boolean isOn = currView instanceof CheckBox && ((CheckBox) currView).isChecked();
                // Sent as a Boolean for the CMD_VIRTUAL_DEVICE case in doCmdAction.
                mCmdHandler.onHappened(CMD_VIRTUAL_DEVICE, isOn);
            }
        });
        item.desc = ThemeManager.getString(R.string.mbgw_virtual_device_desc);
        return item;
    }

    private SimpleNextData buildChannelChangeItem() {
        return null;
    }

    private SimpleNextData buildHpGwPushAlarmItem() {
        // Limited to S9 gateways whose info block reports HP support. buildHpGwLedControlItem
        // applies the same gate.
        if (!(mMcbGwDev instanceof McbGwS9Dev)) {
            return null;
        }

        McbGwS9Info s9Info = ((McbGwS9Dev) mMcbGwDev).getMcbGwInfo();
        if (s9Info == null || !s9Info.isSupportGwHpInfo()) {
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.mbgw_alarm_setting), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * The row appears only when SysUtils.Text.compareTo ranks the device software version above
     * SUPPORT_COMPAT_VERSION. A missing stateInfo or upgrade block hides it, and so does a version
     * equal to 1.0.28, which compares as 0.
     */
    private SimpleNextData buildCompatLevelItem(DevStateInfo stateInfo) {
        if (stateInfo == null) {
            return null;
        }

        ClibDevStateUpgrade softVersion = stateInfo.getUpgrade();
        if (softVersion == null
                || SysUtils.Text.compareTo(softVersion.getSoftVersion(), SUPPORT_COMPAT_VERSION) <= 0) {
            return null;
        }

        String name = ThemeManager.getString(R.string.mbgw_compat_level);
        SimpleNextData item = buildNextItem(name, null, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                // The dialog opens with the current compat level and calls back with the view that
                // was tapped.
                McbGwCompatLevelFragment.showThisDialog(mBaseFragment, mMcbGwData.getCompatLevel(), new View.OnClickListener() {
                    @Override
                    public void onClick(View typeView) {
                        // 判断权限，低于权限则不允许操作
                        if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                            // A user without admin rights gets no feedback here. The tap is simply
                            // ignored.
                            return;
                        }

                        // The level comes from the tapped view's Integer tag, and any other tag
                        // gives 0. For example, tag 3 shows the level string followed by 3, while
                        // 0 shows the default label.
                        int level = 0;
                        if (typeView.getTag() instanceof Integer) {
                            level = (int) (typeView).getTag();
                        }
                        String value;
                        if (level != 0) {
                            value = ThemeManager.getString(R.string.mbgw_level) + level;
                        } else {
                            value = ThemeManager.getString(R.string.bsvw_comm_default);
                        }
                        AlertToast.showAlert(mBaseFragment, value);
                        // The toast is shown before the command is sent and does not depend on
                        // ret. The current channel is passed back so that only the compat level
                        // changes.
                        int ret = mMcbGwDev.ctrlCtrlModeChanel((short)level, mMcbGwData.getChannel());
                        Log.Tools.i("control gateway compat mode ,ret = " + ret);
                    }
                });
            }
        });

        return item;
    }

    /**
     * Uses the lower SUPPORT_CLEAR_VERSION threshold. A version ranked above 1.0.26 but not above
     * 1.0.28 gets this row without the compat row.
     */
    private SimpleNextData buildClearSlaveItem(DevStateInfo stateInfo) {
        if (stateInfo == null) {
            return null;
        }

        ClibDevStateUpgrade roughData = stateInfo.getUpgrade();
        if (roughData == null
                || SysUtils.Text.compareTo(roughData.getSoftVersion(), SUPPORT_CLEAR_VERSION) <= 0) {
            return null;
        }

        String title = ThemeManager.getString(R.string.mbgw_clear_all_slave);
        return buildNextItem(title, null, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                showClearSlaveDialog();
            }
        });
    }

    private SimpleNextData buildConfigBackupItem() {
        // The backup block is read from the base McbGwDev, so this row is not limited to one
        // gateway subtype.
        ClibDevCfgBackup backupCfg = mMcbGwDev.getConfigBackup();
        if (backupCfg == null || !backupCfg.isSupportBackup()) {
            return null;
        }

        String title = ThemeManager.getString(R.string.mbgw_config_backup);
        return buildNextItem(title, null, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                // 判断权限,根据需要切换
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                    // A non-admin tap returns silently, with no page and no message.
                    return;
                }

                McbGwBackupListFragment.showThisPage(mBaseFragment, mHandle);
            }
        });
    }

    private SimpleNextData buildModeSelectItem() {
        if (!(mMcbGwDev instanceof McbGwS3Dev)) {
            return null;
        }

        McbGwS3Dev s3Dev = (McbGwS3Dev) mMcbGwDev;
        if (!s3Dev.isSupportApMode()) {
            return null;
        }

        // An apMode of 1 picks the mbgw_mode_routing label, and any other value picks
        // mbgw_mode_trans. The label is shown as the row's value text.
        String model = ThemeManager.getString(s3Dev.getApMode() == 1 ? R.string.mbgw_mode_routing : R.string.mbgw_mode_trans);
        String title = ThemeManager.getString(R.string.mbgw_mode_change);
        return buildNextItem(title, model, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                McbGwModeSelectFragment.showThisPage(mBaseFragment, mHandle, (byte) 1 );
            }
        });
    }

    private SimpleNextData buildServerAddress(DevStateInfo stateInfo) {
        // Needs both a state reading and domain name support in the gateway data.
        if (stateInfo == null || !mMcbGwData.isSupportDomainName()) {
            return null;
        }

        ClibDevStatNetwork network = stateInfo.getNetworkState();
        String serverAddr = network != null ? network.getServerDoName() : "0.0.0.0";
        String title = ThemeManager.getString(R.string.mbgw_server_address);
        return buildNextItem(title, serverAddr, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                McbGwServerAddrFragment.showThisPage(mBaseFragment, mHandle);
            }
        });
    }

    protected SimpleNextData buildMasterDevItem() {
        // 仅S3网关支持配置主设备
        if (!(mMcbGwDev instanceof McbGwS3Dev)) {
            return null;
        }
        // An S3 gateway still needs the shared ext data manager to report master device support.
        boolean unSupport = !ShareData.sExtDataManager.checkSupportMasterDev();
        if (unSupport) {
            return null;
        }

        String name = ThemeManager.getString(R.string.mbgw_config_master_dev);
        return buildNextItem(name, null, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                showConfigMasterDevDialog();
            }
        });
    }

    protected SimpleNextData buildWanConfigItem() {
        ClibWanConfig wanConfig = null;
        if (mMcbGwDev instanceof McbGwS3Dev) {
            wanConfig = ((McbGwS3Dev) mMcbGwDev).getWanConfig();
        }

        // The row is shown only for an S3 gateway with a valid WAN config that reports at least
        // one WAN.
        boolean canShow = wanConfig != null && wanConfig.isDataValid() && wanConfig.getWanNum() > 0;
        if (!canShow) {
            return null;
        }

        String title = ThemeManager.getString(R.string.mbgw_outside_net_config);
        return buildNextItem(title, null, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                // The config is read and checked again when the row is tapped, so the tap acts on
                // the current data instead of what was present when the row was built.
                ClibWanConfig wanConfig1 = null;
                if (mMcbGwDev instanceof McbGwS3Dev) {
                    wanConfig1 = ((McbGwS3Dev) mMcbGwDev).getWanConfig();
                }

                boolean canShow1 = wanConfig1 != null && wanConfig1.isDataValid() && wanConfig1.getWanNum() > 0;
                if (!canShow1) {
                    return;
                }

                ClibWanPhyItem[] wanPhyItems = wanConfig1.getWanPhyItem();
                if (wanPhyItems == null) {
                    return;
                }

                // 遍历支持的网络类型
                byte wanType = 0;
                // Only entries with type 1 or 2 count. The first counted entry sets wanType, and a
                // second counted entry opens the chooser. For example, types [1, 3] open the wired
                // page because 3 is skipped. Types [1, 2] and also [1, 1] open the chooser,
                // because two counted entries trigger it even when they match.
                for (ClibWanPhyItem item : wanPhyItems) {
                    boolean isValid = item != null
                            && (item.getWanType() == 1 || item.getWanType() == 2);
                    if (!isValid) {
                        continue;
                    }

                    if (wanType != 0) {
                        // 两种以上类型同时支持时跳转到选择页面
                        wanType = 0;
                        McbGwChoseWanPhyFragment.showThisPage(mBaseFragment, mHandle);
                        break;
                    }
                    wanType = item.getWanType();
                }

                // Type 1 maps to the wired page and type 2 to the WiFi page. With no counted
                // entry, wanType stays 0 and nothing opens.
                if (wanType == 1) {
                    McbGwNetSettingFragment.showThisPage(mBaseFragment, mHandle, McbGwNetSettingFragment.TYPE_SHOW_WIRED);
                    return;
                }

                if (wanType == 2) {
                    McbGwNetSettingFragment.showThisPage(mBaseFragment, mHandle, McbGwNetSettingFragment.TYPE_SHOW_WIFI);
                }

            }
        });
    }

    private SimpleNextData buildDHCPConfigItem() {
        ClibDHCPConfig dhcpConfig = null;
        if (mMcbGwDev instanceof McbGwS3Dev) {
            dhcpConfig = ((McbGwS3Dev) mMcbGwDev).getDhcpConfig();
        }

        // Shown only for an S3 gateway with a valid DHCP config. A tap opens the same net setting
        // page in DHCP mode.
        boolean canShow = dhcpConfig != null && dhcpConfig.isDataValid();
        if (!canShow) {
            return null;
        }

        String title = ThemeManager.getString(R.string.mbgw_inside_net_config);
        return buildNextItem(title, null, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                McbGwNetSettingFragment.showThisPage(mBaseFragment, mHandle, McbGwNetSettingFragment.TYPE_SHOW_DHCP);
            }
        });
    }

    protected SimpleNextData buildWiFiHotpotItem() {
        ClibApConfig apConfig = null;
        if (mMcbGwDev instanceof McbGwS3Dev) {
            apConfig = ((McbGwS3Dev) mMcbGwDev).getApConfig();
        }

        // Shown only for an S3 gateway with a valid AP config.
        boolean canShow = apConfig != null && apConfig.isDataValid();
        if (!canShow) {
            return null;
        }

        String title = ThemeManager.getString(R.string.mbgw_wifi_hotpot);
        return buildNextItem(title, null, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                McbGwApConfigFragment.showThisPage(mBaseFragment, mHandle);
            }
        });
    }

    private SimpleNextData buildHpGwLedControlItem() {
        if (!(mMcbGwDev instanceof McbGwS9Dev)) {
            return null;
        }

        McbGwS9Info s9Info = ((McbGwS9Dev) mMcbGwDev).getMcbGwInfo();
        if (s9Info == null || !s9Info.isSupportGwHpInfo()) {
            return null;
        }

        return buildNextItem(ThemeManager.getString(R.string.mbgw_led_control), null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
            }
        });
    }

    /**
     * 配置主设备对话框
     */
    private void showConfigMasterDevDialog() {
        // The confirm dialog uses message, title, cancel and OK, and only the OK path does any
        // work.
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.mbgw_config_master_dev_desc), 0);
        dialogFragment.setTitle(ThemeManager.getString(R.string.mbgw_config_master_dev));
        dialogFragment.setNegativeMsg(R.string.common_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                    return;
                }
                //联动相关
                int ret = ShareData.sExtDataManager.configLnkgMasterDev(mMcbGwDev.getSn(), (byte)1);
                // The master device call takes the gateway SN and reports success as 0. Any other
                // value shows the failure tip.
                String tips = ret == 0 ? ThemeManager.getString(R.string.bsvw_comm_apply_success_tips) : ThemeManager.getString(R.string.bsvw_comm_fail);
                AlertToast.showAlert(tips);
            }
        });
        dialogFragment.show(mBaseFragment);
    }

    private void showClearSlaveDialog() {
        // The title is the gateway's display SN, which tells the user which gateway will lose all
        // its slaves.
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(ThemeManager.getString(R.string.mbgw_delete_all_slave_msg), 0);
        dialogFragment.setTitle(UiUtils.Dev.getDevShowSn(mMcbGwDev));
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // The slave list is captured before the delete command is issued, and that
                // captured list drives the local cleanup below.
                List<MacbeeSlave> slaveList = mMcbGwDev.getAllMacbeeSlaves();
                int ret = mMcbGwDev.ctrlDeleteAllSlave();

                // 成功，清除本地从设备数据
                if(ret == 0) {
                    if(!SysUtils.Arrays.isEmpty(slaveList)) {
                        for(MacbeeSlave slave : slaveList) {
                            // Slaves that are unbound or still binding are skipped. Only bound
                            // slaves have their local data cleaned up.
                            if(!slave.isUnBound() && !slave.isBinding()) {
                                ShareData.sExtDataManager.cleanUpDev(slave);
                            }
                        }
                    }
                    // The success toast appears only when ret is 0. A failure is only written to
                    // the log.
                    AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.bsvw_comm_ctrl_success_tips));
                }
                Log.Tools.i("control delete all slave,ret = " + ret);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    private void showChannelDialog() {
        // Numeric input with a range hint and a blank initial value.
        final TextInputDialogFragment dialogFragment = DialogFactory.buildInputTextDialog("", "1-127, e.g. 1 3 77 79 81 83 94 110");
        dialogFragment.setTitle(ThemeManager.getString(R.string.mbgw_channel_config));
        dialogFragment.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Auto dismiss is off, so empty or out-of-range input keeps the dialog open. The dialog
        // closes only through dismiss on the accepted path.
        dialogFragment.setAutoDismiss(false);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View currView) {
                String txtValue = dialogFragment.getCurrentValue();
                if (SysUtils.Text.isEmpty(txtValue)) {
                    AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.mbgw_channel_nothing));
                    return;
                }

                int channel = SysUtils.Format.formatInt(txtValue);
                // Only channels 1 through 127 are accepted. For example, 0 or 200 shows the
                // support toast and the dialog stays open.
                if (channel <= 0 || channel > 127) {
                    AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.mbgw_channel_support));
                    return;
                }

                // The current compat level is passed back so that only the channel changes. The
                // dialog is dismissed whatever ret is.
                int ret = mMcbGwDev.ctrlCtrlModeChanel(mMcbGwData.getCompatLevel(), (short)channel );

                Log.Tools.i("control gateway channel, ret = " + ret);
                dialogFragment.dismiss();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }
}
