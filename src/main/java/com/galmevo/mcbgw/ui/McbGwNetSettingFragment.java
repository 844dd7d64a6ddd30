/*
 * Shows and saves one of three gateway network pages: the internal LAN address pool, the wired WAN
 * link, or the wireless link with its own WAN settings. The page is chosen by an int in the launch
 * bundle. initField reads that type and adds the save button. initDatas looks up the device for
 * mHandle and clones either its DHCP config or the matching WAN physical item. refreshPageUi
 * rebuilds the list rows from those copies, and the input listeners write edits back into them,
 * matching each row by its title. onClickSave validates the copies, sends them through Clib JNI
 * calls, and closes the page on success. While the page is resumed, kit event type 12 rebuilds the
 * list.
 */
package com.galmevo.mcbgw.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGwS3Dev;
import com.galmevo.mcbgw.ui.data.McbGwNetworkOthData;
import com.galmevo.mcbgw.ui.data.McbGwNetworkRadData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleInputData;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络设置详情页(包含wan，dhcp，wifi)，根据外部传入的type判断显示哪种类型设置项
 */
public class McbGwNetSettingFragment extends BaseListFragment implements KitEventHandler {
    /**
     * Allowed input characters for every IP, mask and DNS row, so those fields accept only digits
     * and dots.
     */
    private static final String DIGITS_IP = "0123456789.";
    /**
     * Bundle key that showThisPage writes and initField reads to pick the page type.
     */
    private static final String KEY_SHOW_TYPE = "net.setting.type";

    /**
     * Close button and banner of the tip area; both are bound in initView, and the button hides
     * the banner.
     */
    private ImageView mImgvTipsDelete;
    private LinearLayout mLlNetworkTips;

    /**
     * 显示类型--无线局域网
     */
    public static final int TYPE_SHOW_WIFI = 3;
    /**
     * 显示类型-有线-外部互联网）
     */
    public static final int TYPE_SHOW_WIRED = 2;
    /**
     * 显示类型--网关内部局域网
     */
    public static final int TYPE_SHOW_DHCP = 1;
    /**
     * 页面打开方式类型
     */
    private int mShowType = TYPE_SHOW_DHCP;
    /**
     * 预设 租约时间
     */
    private String[] mHireTimeItems = null;
    /**
     * 多功能设备对象
     */
    private McbGwS3Dev mMcbGwDev = null;
    /** 内部网络信息（局域网） */
    private ClibDHCPConfig mDhcpConfig = null;

    /** 外部网络信息(互联网) */
    private ClibWanPhyItem mWanPhyItem = null;
    /**
     * 当前选中的网络类型
     * 1-静态IP，2-DHCP，3-PPPOE
     */
    private byte mNetType = 0;
    /** ssid */
    private String mSSID = null;
    /** 密码 */
    private String mPwd = null;
    /**
     * Original DNS values moved out of the current WAN item on the first build of the wired rows.
     * They are shown as hints, and checkWanValid copies them back into the item when the user
     * leaves a DNS field blank.
     */
    private String mMainDns, mSubDns;

    /**
     * 判断内部局域网（DHCP）的信息是否正确
     */
    private boolean checkDHCPValid() {
        // Returns false without a dialog when no config was loaded.
        if (mDhcpConfig == null) return false;
        // Zero means valid; each branch sets only the first error found, so at most one message is
        // shown.
        int resId = 0;
        // Checks run in order: gateway, start IP, end IP and mask format, then mask shape, same
        // subnet, pool range and gateway host part.
        if (!SysUtils.Text.isIpValid(mDhcpConfig.getGatewayIp())) {
            //路由器IP错误
            resId = R.string.mbgw_network_error_gateway;
        } else if (!SysUtils.Text.isIpValid(mDhcpConfig.getStartIp())) {
            //起始IP错误
            resId = R.string.mbgw_network_error_start_ip;
        } else if (!SysUtils.Text.isIpValid(mDhcpConfig.getEndIp())) {
            //最终IP错误
            resId = R.string.mbgw_network_error_end_ip;
        } else if (!SysUtils.Text.isIpValid(mDhcpConfig.getMask())) {
            //子网掩码错误
            resId = R.string.mbgw_network_error_mask;
        } else {
            //掩码的二进制中1须连续在前，且至少包含一个0
            int iMask = SysUtils.Format.formatIpAddr(mDhcpConfig.getMask());
            // toBinaryString drops leading zeros. A value 0xFFFFFF00 gives 24 ones then 8 zeros
            // and passes. 0xFFFF00FF contains "01" and fails, and 0xFFFFFFFF has no "0" and fails.
            if (Integer.toBinaryString(iMask).contains("01")
                    || !Integer.toBinaryString(iMask).contains("0")) {
                resId = R.string.mbgw_network_error_mask;
            } else {
                // The addresses are turned into ints so the network part can be compared with a
                // bitwise AND against the mask.
                int iRouter = SysUtils.Format.formatIpAddr(mDhcpConfig.getGatewayIp());
                int iStartIp = SysUtils.Format.formatIpAddr(mDhcpConfig.getStartIp());
                int iEndIp = SysUtils.Format.formatIpAddr(mDhcpConfig.getEndIp());
                //ip地址的网段，是路由器的网段.起始ip的网段 是否是同一个网段
                if ((iRouter & iMask) != (iStartIp & iMask)) {
                    resId = R.string.mbgw_network_error_not_match;
                } else if ((iRouter & iMask) != (iEndIp & iMask)) {
                    resId = R.string.mbgw_network_error_not_match;
                }
                // 网关IP不能在地址池区间内
                else if (iRouter <= iEndIp && iRouter >= iStartIp) {
                    resId = R.string.mbgw_network_error_can_not_include;
                } else {
                    // iRemain is the host part of the router address. It must be neither all ones
                    // nor zero, and the network part must be neither all ones of the mask nor
                    // zero. Example: mask 0xFFFFFF00 and router 0xC0A801FF give iRemain 0xFF,
                    // which equals ~iMask, so the gateway error is shown.
                    int iRemain = ~iMask & iRouter;
                    if (iRemain == ~iMask || iRemain == 0 || (iRouter & iMask) == iMask
                            || (iRouter & iMask) == 0) {
                        resId = R.string.mbgw_network_error_gateway;
                    }
                }
            }
        }
        // Only a failing check shows a dialog.
        if (resId != 0) notifyMsg(resId);
        return resId == 0;
    }

    /**
     * The wireless page first requires an SSID and then validates its WAN item like the wired
     * page. Unknown types pass.
     */
    private boolean checkValid() {
        switch (mShowType) {
            case TYPE_SHOW_DHCP:
                return checkDHCPValid();
            case TYPE_SHOW_WIRED:
                return checkWanValid();
            case TYPE_SHOW_WIFI:
                if (SysUtils.Text.isEmpty(mSSID)) {
                    notifyMsg(R.string.mbgw_network_error_no_wifissid);
                    return false;
                } else {
                    return checkWanValid();
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Validates the WAN item of the selected type (mNetType). A type other than 1, 2 or 3 passes
     * with no checks.
     */
    private boolean checkWanValid() {
        int resId = 0;
        ClibWanConfigItem currentConfigItem = getCurrentConfigItem();
        // No item for the selected type means false and no dialog; onClickSave then stops
        // silently.
        if (currentConfigItem == null) {
            return false;
        }

        // initWiredData blanked the item's DNS and kept the old value in mMainDns and mSubDns. A
        // field the user left empty therefore gets the old value back before validation and before
        // sending.
        if (!SysUtils.Text.isEmpty(mMainDns) && SysUtils.Text.isEmpty(currentConfigItem.getMainDNS())) {
            currentConfigItem.setMainDNS(mMainDns);
        }
        if (!SysUtils.Text.isEmpty(mSubDns) && SysUtils.Text.isEmpty(currentConfigItem.getSubDNS())) {
            currentConfigItem.setSubDNS(mSubDns);
        }

        // Per the mNetType field comment, 1 is static IP, 2 is DHCP and 3 is PPPoE.
        switch (currentConfigItem.getNetworkType()) {
            case 1:
                // Static IP needs a valid IP, mask and gateway, a contiguous mask, IP and gateway
                // in one subnet, a non-empty main DNS, and every DNS given must be a valid
                // address.
                if (!SysUtils.Text.isIpValid(currentConfigItem.getIp())) {
                    //ip地址错误
                    resId = R.string.mbgw_network_error_ip;
                } else if (!SysUtils.Text.isIpValid(currentConfigItem.getMask())) {
                    //子网掩码错误
                    resId = R.string.mbgw_network_error_mask;
                } else if (!SysUtils.Text.isIpValid(currentConfigItem.getGatewayIp())) {
                    //网关错误
                    resId = R.string.mbgw_network_error_gateway;
                } else {
                    //掩码的二进制中1须连续在前，且至少包含一个0
                    int iMask = SysUtils.Format.formatIpAddr(currentConfigItem.getMask());
                    if (Integer.toBinaryString(iMask).contains("01")
                            || !Integer.toBinaryString(iMask).contains("0")) {
                        //子网掩码错误
                        resId = R.string.mbgw_network_error_mask;
                    } else {
                        //是否是同一个网段
                        if ((SysUtils.Format.formatIpAddr(currentConfigItem.getIp()) & iMask) !=
                                (SysUtils.Format.formatIpAddr(currentConfigItem.getGatewayIp()) & iMask)) {
                            resId = R.string.mbgw_network_error_not_match;
                        } else if (SysUtils.Text.isEmpty(currentConfigItem.getMainDNS())) {
                            //首选DNS不能为空
                            resId = R.string.mbgw_network_error_first_DNS;
                        } else if (!SysUtils.Text.isIpValid(currentConfigItem.getMainDNS()) ||
                                (!SysUtils.Text.isEmpty(currentConfigItem.getSubDNS()) &&
                                        !SysUtils.Text.isIpValid(currentConfigItem.getSubDNS()))) {
                            //DNS设置无效
                            resId = R.string.mbgw_network_error_DNS;
                        }
                    }
                }
                break;
            case 2:
                // DHCP mode checks DNS only. If both DNS fields are empty, the first-DNS error is
                // shown. If only the spare one is filled, it must be a valid address.
                if (SysUtils.Text.isEmpty(currentConfigItem.getMainDNS())) {
                    if (SysUtils.Text.isEmpty(currentConfigItem.getSubDNS())) {
                        //首选DNS不能为空
                        resId = R.string.mbgw_network_error_first_DNS;
                    } else if (!SysUtils.Text.isIpValid(currentConfigItem.getSubDNS())) {
                        //DNS设置无效
                        resId = R.string.mbgw_network_error_DNS;
                    }
                } else if (!SysUtils.Text.isIpValid(currentConfigItem.getMainDNS()) ||
                        (!SysUtils.Text.isEmpty(currentConfigItem.getSubDNS()) &&
                                !SysUtils.Text.isIpValid(currentConfigItem.getSubDNS()))) {
                    //DNS设置无效
                    resId = R.string.mbgw_network_error_DNS;
                }
                break;
            case 3:
                // PPPoE requires a non-empty account, then a non-empty password; addresses are not
                // checked.
                if (SysUtils.Text.isEmpty(currentConfigItem.getName())) {
                    resId = R.string.mbgw_network_error_no_account;
                } else if (SysUtils.Text.isEmpty(currentConfigItem.getPwd())) {
                    resId = R.string.mbgw_network_error_no_password;
                }
                break;
            default:
                break;
        }

        if (resId != 0) {
            notifyMsg(resId);
        }
        return resId == 0;
    }

    @Nullable
    private ClibWanConfigItem getCurrentConfigItem() {
        // Returns the last WAN item whose type equals mNetType, only among types 1, 2 and 3, or
        // null. mWanPhyItem must be non-null here; it is set in initDatas for the WAN pages.
        ClibWanConfigItem item = null;
        ClibWanConfigItem[] configItems = mWanPhyItem.getWanConfig();
        // A missing or empty config array gives null, which callers treat as nothing to edit or
        // send.
        if (configItems == null || configItems.length <= 0) return item;
        for (ClibWanConfigItem configItem : configItems) {
            if (configItem.getNetworkType() == 2) {
                if (mNetType == configItem.getNetworkType()) item = configItem;
            } else if (configItem.getNetworkType() == 1) {
                if (mNetType == configItem.getNetworkType()) item = configItem;
            } else if (configItem.getNetworkType() == 3) {
                if (mNetType == configItem.getNetworkType()) item = configItem;
            }
        }
        return item;
    }

    /**
     * 获取租约时间描述
     * 0:表示永久，其余以分钟为单位
     */
    private String getHireTimeDesc() {
        // A time of 0 shows the permanent label; anything else is divided by 60 and shown as
        // hours. The lease dialog stores 720 for 12 hours, which displays as 12.
        String desc = null;
        if (mDhcpConfig == null) {
            return null;
        }
        if (mDhcpConfig.getTime() == 0) desc = ThemeManager.getString(R.string.mbgw_network_lease_all);
        else desc = SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_network_lease_any), mDhcpConfig.getTime() / 60);//按小时显示
        return desc;
    }

    /**
     * 初始化DHCP页面数据
     */
    private void initDHCPData(List<BaseHolderData> datas) {
        // In AC mode 2 no rows are added and the empty-list text explains that the intranet cannot
        // be set.
        if (mMcbGwDev.isSupportAcMode() && mMcbGwDev.getAcMode() == 2) {
            String emptyDesc = ThemeManager.getString(R.string.common_empty_list) + "\n"
                    + ThemeManager.getString(R.string.mbgw_network_no_intranet_set);
            setEmptyListText(emptyDesc);
            return;
        }
        // No config gives an empty list with the default empty text.
        if (mDhcpConfig == null) return;
        // Rows are built in this order: gateway IP, mask, pool header, start IP, end IP, lease
        // time, then a divider. Each input row is routed back through mDhcpInputListener by its
        // title.
        SimpleInputData ips = new SimpleInputData();
        ips.title = ThemeManager.getString(R.string.mbgw_network_gateway_ip);
        ips.content = mDhcpConfig.getGatewayIp();
        ips.inputDigits = DIGITS_IP;
        ips.inputListener = mDhcpInputListener;
        datas.add(ips);

        SimpleInputData mask = new SimpleInputData();
        mask.title = ThemeManager.getString(R.string.mbgw_network_gateway_mask);
        mask.content = mDhcpConfig.getMask();
        mask.inputDigits = DIGITS_IP;
        mask.inputListener = mDhcpInputListener;
        // lastItem marks the end of the first group of rows.
        mask.lastItem = true;
        datas.add(mask);

        // The radio row acts as a section header here: only the center title is set, and it is
        // also the selected item.
        McbGwNetworkRadData radioData = new McbGwNetworkRadData();
        radioData.titleCenter = ThemeManager.getString(R.string.mbgw_network_dhcp_pool);
        radioData.selectItem = radioData.titleCenter;
        datas.add(radioData);

        SimpleInputData startIp = new SimpleInputData();
        startIp.title = ThemeManager.getString(R.string.mbgw_network_start_ip);
        startIp.content = mDhcpConfig.getStartIp();
        startIp.inputDigits = DIGITS_IP;
        startIp.inputListener = mDhcpInputListener;
        datas.add(startIp);

        SimpleInputData endIp = new SimpleInputData();
        endIp.title = ThemeManager.getString(R.string.mbgw_network_end_ip);
        endIp.content = mDhcpConfig.getEndIp();
        endIp.inputDigits = DIGITS_IP;
        endIp.inputListener = mDhcpInputListener;
        datas.add(endIp);

        McbGwNetworkOthData othData = new McbGwNetworkOthData();
        othData.title = ThemeManager.getString(R.string.mbgw_network_ip_hire_time);
        othData.desc = getHireTimeDesc();
        // Tapping the lease row opens the preset lease dialog instead of a text field.
        othData.mItemClickListener = new IItemClickListener<BaseHolderData>() {

            @Override
            public void onItemClick(View itemView, BaseHolderData data) {
                showHireTimeDialog();
            }
        };
        datas.add(othData);

        // A thin divider closes the DHCP group.
        SimpleLineData lineData = new SimpleLineData();
        lineData.setLineHeight(R.dimen.fmwk_dimen_half);
        lineData.setBgColorRid(R.color.comm_black_20);
        datas.add(lineData);

    }

    /**
     * 初始化wifi 数据
     */
    private void initWiFiData(List<BaseHolderData> datas) {

        //设备状态查询 后 这个字段的数据体 的数据才被设置
        if (mSSID == null && mPwd == null) {
            // SSID and password are loaded from the device state only while both fields are still
            // null. A state that arrives later, followed by a kit event rebuild, fills them on a
            // later build. Once set, rebuilds keep the user's edits.
            DevStateInfo stateInfo = mMcbGwDev.getStateInfo();
            if (stateInfo != null) {
                ClibDevStatNetwork stateNet = stateInfo.getNetworkState();
                if (stateNet != null) {
                    mSSID = SysUtils.Text.stringNotNull(stateNet.getApSsid());
                    mPwd = SysUtils.Text.stringNotNull(stateNet.getApPwd());
                }
            }
        }
        // The SSID and password rows set no inputDigits, so they accept any characters.
        SimpleInputData ssid = new SimpleInputData();
        ssid.title = ThemeManager.getString(R.string.common_ssid);
        ssid.content = SysUtils.Text.stringNotNull(mSSID);
        ssid.inputListener = mWiFiInputListener;
        datas.add(ssid);

        SimpleInputData password = new SimpleInputData();
        password.title = ThemeManager.getString(R.string.common_password);
        password.content = SysUtils.Text.stringNotNull(mPwd);
        password.inputListener = mWiFiInputListener;
        datas.add(password);

        // The relay switch appears only when the device supports it. Toggling it sends the command
        // at once rather than on save, and the result is only logged.
        if (mMcbGwDev.isSupportRepeat()) {
            McbGwNetworkOthData repeatData = new McbGwNetworkOthData();
            repeatData.title = ThemeManager.getString(R.string.mbgw_wifi_relay);
            repeatData.state = mMcbGwDev.isRepeatOnOff();
            repeatData.listener = new McbGwNetworkOthData.onCheckListener() {
                @Override
                public void onCheck(boolean isOn) {
                    int ret = mMcbGwDev.ctrlRepeatOnOff(isOn);
                    Log.Tools.i("control wifi repeat, result : " + ret);
                }
            };
            datas.add(repeatData);
        }
    }

    /**
     * Edits are matched to a field by comparing the row title with the same localized strings used
     * to build the rows. The target item is looked up on every edit, so it is always the item of
     * the currently selected type.
     */
    private SimpleInputData.OnSimpleInputListener mWiredInputListener = new SimpleInputData.OnSimpleInputListener() {
        @Override
        public void onText(String title, String content) {
            ClibWanConfigItem currentConfigItem = getCurrentConfigItem();
            if (currentConfigItem == null) {
                return;
            }
            if (ThemeManager.getString(R.string.mbgw_network_ip_address).equals(title)) {
                currentConfigItem.setIp(content);
            } else if (ThemeManager.getString(R.string.mbgw_network_ip_mask).equals(title)) {
                currentConfigItem.setMask(content);
            } else if (ThemeManager.getString(R.string.mbgw_network_gateway).equals(title)) {
                currentConfigItem.setGatewayIp(content);
            } else if (ThemeManager.getString(R.string.mbgw_network_preferred_dns).equals(title)) {
                currentConfigItem.setMainDNS(content);
            } else if (ThemeManager.getString(R.string.mbgw_network_spare_dns).equals(title)) {
                currentConfigItem.setSubDNS(content);
            } else if (ThemeManager.getString(R.string.mbgw_network_broad_account).equals(title)) {
                currentConfigItem.setName(content);
            } else if (ThemeManager.getString(R.string.mbgw_network_broad_password).equals(title)) {
                currentConfigItem.setPwd(content);
            } else if (ThemeManager.getString(R.string.mbgw_network_peer_address).equals(title)) {
                currentConfigItem.setPeerIp(content);
            }
        }
    };

    /**
     * Wireless edits go into mSSID and mPwd, which onClickSave sends.
     */
    private SimpleInputData.OnSimpleInputListener mWiFiInputListener = new SimpleInputData.OnSimpleInputListener() {
        @Override
        public void onText(String title, String content) {
            if (ThemeManager.getString(R.string.common_ssid).equals(title)) {
                mSSID = content;
            } else if (ThemeManager.getString(R.string.common_password).equals(title)) {
                mPwd = content;
            }
        }
    };

    /**
     * Writes the four address fields into the cloned DHCP config. The lease time is set only by
     * the lease dialog.
     */
    private SimpleInputData.OnSimpleInputListener mDhcpInputListener = new SimpleInputData.OnSimpleInputListener() {
        @Override
        public void onText(String title, String content) {
            if (mDhcpConfig == null) return;
            if (ThemeManager.getString(R.string.mbgw_network_gateway_ip).equals(title)) {
                mDhcpConfig.setGatewayIp(content);
            } else if (ThemeManager.getString(R.string.mbgw_network_gateway_mask).equals(title)) {
                mDhcpConfig.setMask(content);
            } else if (ThemeManager.getString(R.string.mbgw_network_start_ip).equals(title)) {
                mDhcpConfig.setStartIp(content);
            } else if (ThemeManager.getString(R.string.mbgw_network_end_ip).equals(title)) {
                mDhcpConfig.setEndIp(content);
            }
        }
    };

    /**
     * Builds the network-type radio row, then the input rows for the selected type's WAN item.
     */
    private void initWiredData(List<BaseHolderData> datas) {
        McbGwNetworkRadData radioData = new McbGwNetworkRadData();
        radioData.selectListener = new McbGwNetworkRadData.OnSelectListener() {
            @Override
            public void onSelect(String select) {
                if (ThemeManager.getString(R.string.mbgw_network_dhcp).equals(select)) {
                    mNetType = (byte) 2;
                } else if (ThemeManager.getString(R.string.mbgw_network_static_ip).equals(select)) {
                    mNetType = (byte) 1;
                } else if (ThemeManager.getString(R.string.mbgw_network_pppoe).equals(select)) {
                    mNetType = (byte) 3;
                }
                mWanPhyItem.setNetworkType(mNetType);
                refreshPageUi();
            }
        };
        mNetType = mWanPhyItem.getNetworkType();
        //当前网络设置项信息
        ClibWanConfigItem currentConfigItem = null;
        ClibWanConfigItem[] items = mWanPhyItem.getWanConfig();

        //记录网络设置项 单选的checked
        if (items != null && items.length > 0) {
            // Each type present in the config gets its radio label (DHCP left, static center,
            // PPPoE right). Types that are missing show no label, and the item matching mNetType
            // becomes both the selection and the item whose fields are shown.
            for (ClibWanConfigItem item : items) {
                if (item.getNetworkType() == 2) {
                    radioData.titleLeft = ThemeManager.getString(R.string.mbgw_network_dhcp);
                    if (mNetType == item.getNetworkType()) {
                        currentConfigItem = item;
                        radioData.selectItem = radioData.titleLeft;
                    }
                } else if (item.getNetworkType() == 1) {
                    radioData.titleCenter = ThemeManager.getString(R.string.mbgw_network_static_ip);
                    if (mNetType == item.getNetworkType()) {
                        currentConfigItem = item;
                        radioData.selectItem = radioData.titleCenter;
                    }
                } else if (item.getNetworkType() == 3) {
                    radioData.titleRight = ThemeManager.getString(R.string.mbgw_network_pppoe);
                    if (mNetType == item.getNetworkType()) {
                        currentConfigItem = item;
                        radioData.selectItem = radioData.titleRight;
                    }
                }
            }
        }

        // The radio row is added even when no item matches, so the user can still pick another
        // type.
        datas.add(radioData);

        // Without a matching item only the radio row is shown.
        if (currentConfigItem == null) return;

        //保存原有的首选dns和备用dns
        if (SysUtils.Text.isEmpty(mMainDns)) {
            // On the first build the item's DNS is moved into mMainDns and the field is blanked,
            // so the old value shows as a hint. Later builds skip this while mMainDns is
            // non-empty. The same holds for the spare DNS below.
            mMainDns = currentConfigItem.getMainDNS();
            currentConfigItem.setMainDNS("");
        }
        if (SysUtils.Text.isEmpty(mSubDns)) {
            mSubDns = currentConfigItem.getSubDNS();
            currentConfigItem.setSubDNS("");
        }

        SimpleInputData ip, mask, gateway, preferred, spare;
        SimpleInputData broad, password, peer;
        // Static and DHCP share the same rows. Under DHCP the IP, mask and gateway rows are
        // read-only.
        switch (mNetType) {
            case 1:
            case 2:
                //ip地址
                ip = new SimpleInputData();
                ip.title = ThemeManager.getString(R.string.mbgw_network_ip_address);
                //dhcp模式下 不能修改
                ip.inputEnable = mNetType != 2;
                ip.content = currentConfigItem.getIp();
                ip.inputDigits = DIGITS_IP;
                ip.inputListener = mWiredInputListener;
                datas.add(ip);

                //子网掩码
                mask = new SimpleInputData();
                mask.title = ThemeManager.getString(R.string.mbgw_network_ip_mask);
                mask.inputEnable = mNetType != 2;
                mask.content = currentConfigItem.getMask();
                mask.inputDigits = DIGITS_IP;
                mask.inputListener = mWiredInputListener;
                datas.add(mask);

                //网关
                gateway = new SimpleInputData();
                gateway.title = ThemeManager.getString(R.string.mbgw_network_gateway);
                gateway.inputEnable = (mNetType != 2);
                gateway.content = currentConfigItem.getGatewayIp();
                gateway.inputDigits = DIGITS_IP;
                gateway.inputListener = mWiredInputListener;
                datas.add(gateway);

                //首选DNS
                preferred = new SimpleInputData();
                preferred.title = ThemeManager.getString(R.string.mbgw_network_preferred_dns);
                preferred.inputDigits = DIGITS_IP;
                preferred.content = currentConfigItem.getMainDNS();
                // The preferred DNS hint is the value saved before blanking; checkWanValid
                // restores it if the field stays empty.
                preferred.hint = mMainDns;
                preferred.inputListener = mWiredInputListener;
                datas.add(preferred);
                spare = new SimpleInputData();

                //备用DNS
                spare.title = ThemeManager.getString(R.string.mbgw_network_spare_dns);
                spare.content = currentConfigItem.getSubDNS();
                // On the wireless page the spare hint is the saved spare DNS. On the wired page it
                // is the auto-obtain text.
                spare.hint = (mShowType == TYPE_SHOW_WIFI) ? mSubDns : ThemeManager.getString(R.string.mbgw_network_dns_auto_obtain);
                spare.inputDigits = DIGITS_IP;
                spare.inputListener = mWiredInputListener;
                // Marks the last row of the group.
                spare.lastItem = true;
                datas.add(spare);
                break;
            case 3:
                //宽带帐号
                broad = new SimpleInputData();
                broad.title = ThemeManager.getString(R.string.mbgw_network_broad_account);
                broad.content = currentConfigItem.getName();
                broad.inputListener = mWiredInputListener;
                datas.add(broad);

                //宽带密码
                password = new SimpleInputData();
                password.title = ThemeManager.getString(R.string.mbgw_network_broad_password);
                password.content = currentConfigItem.getPwd();
                password.inputListener = mWiredInputListener;
                datas.add(password);

                //ip地址
                ip = new SimpleInputData();
                ip.title = ThemeManager.getString(R.string.mbgw_network_ip_address);
                ip.content = currentConfigItem.getIp();
                ip.inputDigits = DIGITS_IP;
                ip.inputEnable = false;
                ip.inputListener = mWiredInputListener;
                datas.add(ip);

                //对方地址
                peer = new SimpleInputData();
                peer.title = ThemeManager.getString(R.string.mbgw_network_peer_address);
                peer.content = currentConfigItem.getPeerIp();
                peer.inputDigits = DIGITS_IP;
                peer.inputListener = mWiredInputListener;
                datas.add(peer);

                //首选DNS
                preferred = new SimpleInputData();
                preferred.title = ThemeManager.getString(R.string.mbgw_network_preferred_dns);
                preferred.content = currentConfigItem.getMainDNS();
                preferred.inputDigits = DIGITS_IP;
                preferred.hint = ThemeManager.getString(R.string.mbgw_network_dns_auto_obtain);
                preferred.inputListener = mWiredInputListener;
                datas.add(preferred);

                //备用DNS
                spare = new SimpleInputData();
                spare.title = ThemeManager.getString(R.string.mbgw_network_spare_dns);
                spare.content = currentConfigItem.getSubDNS();
                spare.inputDigits = DIGITS_IP;
                spare.hint = ThemeManager.getString(R.string.mbgw_network_dns_auto_obtain);
                spare.inputListener = mWiredInputListener;
                spare.lastItem = true;
                datas.add(spare);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出错误信息提示框
     */
    private void notifyMsg(@StringRes int s) {
        // Single-button message dialog; the null listener means OK only closes it.
        MsgDialogFragment msgfrag = DialogFactory.buildMsgDialog(ThemeManager.getString(s), 0);
        msgfrag.setPositiveMsg(R.string.bsvw_comm_ok, null);
        msgfrag.show(this);
    }

    /**
     * 保存配置信息
     */
    private void onClickSave() {
        // checkValid shows its own error dialog, so a failed check just returns.
        if (!checkValid()) {
            return;
        }
        // Starts at -1, so a page type outside the three reports failure.
        int rs = -1;
        switch (mShowType) {
            case TYPE_SHOW_DHCP:
                // Sends the edited DHCP clone. On success the intranet tip is shown, and the page
                // still finishes below.
                rs = KitRs.clibRsMap(Clib.jniCtrlDHCPConfig(mHandle,
                        JniUtil.toJniClassName(ClibDHCPConfig.class), mDhcpConfig));
                if (rs == 0) {
                    showAlert(ThemeManager.getString(R.string.mbgw_network_intranet_set_tips));
                }
                break;
            case TYPE_SHOW_WIFI:
                // The wireless page sends the SSID and password, then falls through to send its
                // WAN config as well.
                rs = KitRs.clibRsMap(Clib.jniResetDevWiFi(mHandle, mSSID, SysUtils.Text.stringNotNull(mPwd)));
                // If the SSID and password call fails, the WAN send is skipped and the failure
                // alert is shown.
                if (rs != 0) break;
            case TYPE_SHOW_WIRED:
                // No item for the selected type shows an invalid-parameter alert and returns
                // without finishing.
                ClibWanConfigItem item = getCurrentConfigItem();
                if (item == null) {
                    showAlert(ThemeManager.getString(R.string.bsvw_comm_invalid_param));
                    return;
                }
                // Index 2 targets the wireless WAN and 1 the wired WAN, the same numbers initDatas
                // uses to pick the item by wan type.
                ClibWanConfigReqItem reqItem = new ClibWanConfigReqItem(item);
                if (mShowType == TYPE_SHOW_WIFI) {
                    //无线局域网索引值为2
                    reqItem.setIndex((byte) 2);
                } else {
                    //外部互联网索引值为1
                    reqItem.setIndex((byte) 1);
                }
                rs = KitRs.clibRsMap(Clib.jniCtrlWanConfig(mHandle,
                        JniUtil.toJniClassName(ClibWanConfigReqItem.class), reqItem));
                break;
            default:
                break;
        }
        Log.Tools.i("control wan or dhcp or wifi config ,result : %d", rs);
        // Any nonzero result keeps the page open with a failure alert; zero closes it.
        if (rs != 0) {
            showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
        } else {
            finish();
        }
    }

    /**
     * 租约时间选择框
     */
    private void showHireTimeDialog() {
        // The preset labels are built once and reused on later openings.
        if (mHireTimeItems == null) {
            mHireTimeItems = new String[]{
                    ThemeManager.getString(R.string.mbgw_network_lease_6),
                    ThemeManager.getString(R.string.mbgw_network_lease_12),
                    ThemeManager.getString(R.string.mbgw_network_lease_18),
                    ThemeManager.getString(R.string.mbgw_network_lease_24),
                    ThemeManager.getString(R.string.mbgw_network_lease_all)};
        }

        // The strip dialog has no title and no cancel text; the chosen label comes back as a
        // string.
        StripDialogFragment strip = DialogFactory.buildStripDialog(null, mHireTimeItems, null);
        strip.setColorDefault(ThemeManager.getColor(R.color.comm_black_70));
        strip.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                if (mDhcpConfig == null) {
                    Log.Fragment.i("the dhcp config is null.");
                    return;
                }
                // Stores minutes: 6 hours is 360. Permanent is 0, which getHireTimeDesc shows as
                // the permanent label.
                if (ThemeManager.getString(R.string.mbgw_network_lease_6).equals(title)) {
                    mDhcpConfig.setTime(6 * 60);
                } else if (ThemeManager.getString(R.string.mbgw_network_lease_12).equals(title)) {
                    mDhcpConfig.setTime(12 * 60);
                } else if (ThemeManager.getString(R.string.mbgw_network_lease_18).equals(title)) {
                    mDhcpConfig.setTime(18 * 60);
                } else if (ThemeManager.getString(R.string.mbgw_network_lease_24).equals(title)) {
                    mDhcpConfig.setTime(24 * 60);
                } else if (ThemeManager.getString(R.string.mbgw_network_lease_all).equals(title)) {
                    mDhcpConfig.setTime(0);
                }
                // Rebuilds the list so the lease row shows the new label.
                refreshPageUi();
            }
        });
        strip.show(this);
    }


    @Override
    protected boolean initDatas() {
        // The handle must resolve to a McbGwS3Dev; anything else returns false.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof McbGwS3Dev)) return false;

        // The wireless page asks for the device state so its SSID and password can be filled once
        // the state is available.
        if (mShowType == TYPE_SHOW_WIFI) {
            baseDev.queryStateInfo();
        }
        mMcbGwDev = (McbGwS3Dev) baseDev;
        try {
            // The page edits the object returned by clone(), not the one the device returned, and
            // sends it only on save.
            if (mShowType == TYPE_SHOW_DHCP) {
                mDhcpConfig = mMcbGwDev.getDhcpConfig();
                if (mDhcpConfig != null) mDhcpConfig = mDhcpConfig.clone();
            } else {
                ClibWanConfig clibWanConfig = mMcbGwDev.getWanConfig();
                if (clibWanConfig != null && clibWanConfig.isDataValid()) {
                    ClibWanPhyItem[] wanPhyItems = clibWanConfig.getWanPhyItem();
                    if (wanPhyItems != null) {
                        for (ClibWanPhyItem item : wanPhyItems) {
                            // The wired page takes the first physical item of wan type 1, the
                            // wireless page the first of type 2.
                            if ((mShowType == TYPE_SHOW_WIRED && item.getWanType() == 1)
                                    || (mShowType == TYPE_SHOW_WIFI && item.getWanType() == 2)) {
                                mWanPhyItem = item.clone();
                                break;
                            }
                        }
                    }
                }
            }

        } catch (CloneNotSupportedException e) {
            // A failed clone leaves the field null, so the check below returns false.
            e.printStackTrace();
        }

        //未获取到有效配置时返回false
        if ((mDhcpConfig == null || !mDhcpConfig.isDataValid()) && (mWanPhyItem == null)) {
            // On the DHCP page mWanPhyItem stays null, so a missing or invalid DHCP config fails.
            // On the WAN pages mDhcpConfig is null, so only a found WAN item matters.
            return false;
        }
        return true;
    }

    @Override
    protected void initField() {
        // Defaults to the DHCP page. Any value other than 1 or 2 gets the wireless title.
        mShowType = mExtra.getInt(KEY_SHOW_TYPE, TYPE_SHOW_DHCP);
        if (mShowType == TYPE_SHOW_DHCP) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_inside_net_config));
        } else if (mShowType == TYPE_SHOW_WIRED) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_outside_net_config));
        } else {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_network_wireless_wifi));
        }
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving requires admin permission; if the check fails, nothing is validated or
                // sent.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                onClickSave();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // The tip banner is shown on every view creation; its close button only hides it for this
        // view.
        mLlNetworkTips = (LinearLayout) findViewById(R.id.ll_network_setting_tip);
        mImgvTipsDelete = (ImageView) findViewById(R.id.imgv_network_setting_delete);
        mLlNetworkTips.setVisibility(View.VISIBLE);
        mImgvTipsDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlNetworkTips.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbgw_fragment_net_setting);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Unregistered on pause and registered on resume, so kit events rebuild the list only
        // while the page is resumed.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onKitEventReceived(int evtType, int evtSub, int evtResult) {
        UiUtils.Dev.logKitEvent(this, evtType, evtSub, evtResult);
        switch (evtType) {
            // Event type 12 rebuilds the rows. On the wireless page this can fill the SSID and
            // password once the device state has arrived.
            case 12:
                refreshPageUi();
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshPageUi() {
        // Each rebuild starts from a new list. The wireless case falls through, so that page shows
        // SSID, password and relay rows followed by the WAN rows.
        super.refreshPageUi();
        List<BaseHolderData> datas = new ArrayList<>();
        switch (mShowType) {
            case TYPE_SHOW_DHCP:
                initDHCPData(datas);
                break;
            case TYPE_SHOW_WIFI:
                initWiFiData(datas);
            case TYPE_SHOW_WIRED:
                initWiredData(datas);
                break;
            default:
                break;
        }

        // Replaces all rows with the newly built list.
        updateListDatas(datas);
    }

    public static void showThisPage(@NonNull BaseFragment fragment, int handle, int type) {
        // The bundle carries the device handle and the page type under KEY_SHOW_TYPE, which
        // initField reads, and sets pan mode for the soft keyboard.
        Bundle bd = new Bundle();
        bd.putBoolean("bf.k.st", true);
        bd.putInt("bf.k.handle", handle);
        bd.putInt(KEY_SHOW_TYPE, type);
        bd.putInt("bf.k.soft.input", WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        SimpleActivity.startFragment(fragment.getContext(),
                McbGwNetSettingFragment.class.getName(), bd);
    }
}
