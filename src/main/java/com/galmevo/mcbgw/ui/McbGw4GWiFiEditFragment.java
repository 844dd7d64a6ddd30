/*
 * Edits the 4G gateway's Wi-Fi uplink. In add mode the user enters an SSID and password as well as
 * IP settings; otherwise the page edits the IP settings of a named network that is either already
 * joined or about to be joined. initDatas reads the device's current WAN state into one shared
 * request object, mWanConfigReqItem. refreshPageUi builds the list rows, and their text watchers
 * write every edit back into that same object. The title button validates the object and then
 * either sends it through the native Clib calls or passes it to the password page. An OK result
 * from that page is forwarded to this page's caller.
 */
package com.galmevo.mcbgw.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.dev.McbGw4GDev;
import com.galmevo.mcbgw.ui.data.McbGwNetworkRadData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.data.SimpleEditData;
import com.galmevo.view.recyview.data.SimpleInputData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 4G网关编辑wifi的页面
 * 1、可以选主动添加网络，也可以被动连接网络
 * 2、可以手动设置wifi配置项，也可以设置为自动
 *
 **/
public class McbGw4GWiFiEditFragment extends BaseListFragment {
    /**
     * Request code used when this page is started for a result. onActivityResult reacts only to
     * the result code, so any OK result from a child page is passed up.
     */
    private static final int REQUEST_CODE = 0xff;
    private static final String KEY_SSID = "k.ssid";
    private static final String DIGITS_IP = "0123456789.";
    private static final String KEY_CONNECTED = "k.connected";
    private static final String KEY_ADDED = "k.added";
    /**
     * Single request object shared by all rows, the validators and the native calls. Each watcher
     * writes straight into it, so it always holds the latest input.
     */
    private ClibWanConfigReqItem    mWanConfigReqItem = new ClibWanConfigReqItem();
    private McbGw4GDev              mMcbGw4GDev;
    /**
     * Current config of the matching physical WAN item, or null when the device reports none.
     */
    private ClibWanConfigItem       mWanConfigItem;
    // 是否选中的自动配置
    private boolean mChoseDhcp = true;
    private String  mSsid;
    private boolean mConnected;  //是否已经连接网络
    private boolean mAdded;      //是否添加到网络

    /**
     * 跳转进入该页面
     *
     * @param fragment 上级Fragment
     * @param handle 网关本地句柄
     * @param ssid wifi热点名
     * @param connected 是否已经连接网络
     * @param added 是否添加网络
     */
    public static void showThisPage(BaseFragment fragment, int handle, String ssid, boolean added, boolean connected) {
        // initField reads back the SSID, connected and added extras stored here.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putString(KEY_SSID, ssid);
        bundle.putBoolean(KEY_CONNECTED, connected);
        bundle.putBoolean(KEY_ADDED, added);
        SimpleActivity.startFragmentForResult(fragment, McbGw4GWiFiEditFragment.class, bundle, REQUEST_CODE);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Read before mMcbGw4GDev is assigned, so it is true only on the first successful load.
        // Later refreshes then keep the user's DHCP choice and edited fields instead of
        // overwriting them with device values.
        boolean firstLoad = mMcbGw4GDev == null;
        // 检查能否强转
        if (dev instanceof McbGw4GDev) {
            mMcbGw4GDev = (McbGw4GDev) dev;
            // 未连接wifi网络，指定wifi网络类型的配置对象不存在时，默认选中自动配置
            ClibWanConfig wanConfig = mMcbGw4GDev.getWanConfig();
            // A null or invalid config leaves mChoseDhcp at its default (DHCP) and mWanConfigItem
            // null.
            if (wanConfig != null && wanConfig.isDataValid()) {
                ClibWanPhyItem[] phyItems = wanConfig.getWanPhyItem();
                if (phyItems != null) {
                    for (ClibWanPhyItem item : phyItems) {
                        // The loop does not break, so if several items have WAN type 2, the last
                        // one supplies the index and the config item.
                        if (item.getWanType() == 2) {
                            mWanConfigReqItem.setIndex(item.getIndex());
                            if (firstLoad) {
                                // A network type of 1 selects static IP, and any other value
                                // selects DHCP. This matches checkRequestConfigValid, which writes
                                // 1 for static and 2 for DHCP.
                                mChoseDhcp = item.getNetworkType() != 1;
                            }
                            mWanConfigItem = item.findCurrentConfigItem();
                        }
                    }
                }
            }
            // 如果没有加网途径下，并且界面刚好进来非加网状态，则需要将网络概要信息存到data中
            if (firstLoad && !mAdded && mConnected && mWanConfigItem != null) {
                // 保存wifi网络概要信息
                mWanConfigReqItem.setIp(mWanConfigItem.getIp());
                // Copying the addresses only on first load means the rows open with the device's
                // live values. Refreshes that come after the user has edited them leave the edits
                // in place.
                mWanConfigReqItem.setGatewayIp(mWanConfigItem.getGatewayIp());
                mWanConfigReqItem.setPeerIp(mWanConfigItem.getPeerIp());
                mWanConfigReqItem.setMainDNS(mWanConfigItem.getMainDNS());
                mWanConfigReqItem.setSubDNS(mWanConfigItem.getSubDNS());
                mWanConfigReqItem.setMask(mWanConfigItem.getMask());
            }
        }
        // Returning false makes refreshPageUi(true) skip the UI refresh when the handle no longer
        // resolves to a 4G gateway.
        return mMcbGw4GDev != null;
    }

    @Override
    protected void initField() {
        // These flags drive the title, the button label, which rows appear and which branch
        // titleListener takes.
        mSsid = mExtra.getString(KEY_SSID);
        mConnected = mExtra.getBoolean(KEY_CONNECTED);
        mAdded = mExtra.getBoolean(KEY_ADDED);
        if (mAdded) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mbgw_4g_add_network));
            // Add mode shows Save. Otherwise the label is Apply for a connected network and Join
            // for one not yet joined, and all three share titleListener.
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, titleListener);
        } else {
            mCtrlBarHelper.setTitle(SysUtils.Text.stringNotNull(mSsid));
            mCtrlBarHelper.addRightTextButton(mConnected ? R.string.bsvw_comm_apply : R.string.mbgw_4g_join, titleListener);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mRecyclerView.setBackgroundColor(ThemeManager.getColor(R.color.comm_grayest));
        setItemDecoration(new PaddingItemDecoration(getContext()) {
            @Override
            protected boolean isSameHolder(BaseHolder<?> holder1, RecyclerView.ViewHolder holder2) {
                // Two SimpleEditHolder items are reported as the same holder type, so the padding
                // decoration groups them as one block.
                if (holder1 instanceof SimpleEditData.SimpleEditHolder
                        && holder2 instanceof SimpleEditData.SimpleEditHolder) {
                    return true;
                }
                return super.isSameHolder(holder1, holder2);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Closing with OK after the password page succeeds returns the caller directly to its
            // own screen.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // The whole list is rebuilt on every call, which is how the IP rows appear or disappear
        // after the DHCP/static choice changes.
        List list = new ArrayList<>();
        if (mAdded) {
            // 添加wifi网络SSID
            SimpleInputData inputData = new SimpleInputData();
            inputData.title = getString(R.string.common_ssid);
            inputData.content = mWanConfigReqItem.getName();
            // Limits the SSID field to 30 characters.
            inputData.maxLen = 30;
            inputData.maxLines = 1;
            inputData.mInputType = InputType.TYPE_CLASS_TEXT;
            inputData.textWater = new DefaultTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mWanConfigReqItem.setName(s.toString());
                }
            };
            list.add(inputData);
            // 输入wifi密码
            inputData = new SimpleInputData();
            inputData.title = getString(R.string.bsvw_comm_password);
            inputData.content = mWanConfigReqItem.getPwd();
            // Input is capped at 15 characters. checkRequestConfigErrMsg separately rejects a
            // non-empty password shorter than 8.
            inputData.maxLen = 15;
            inputData.mInputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            inputData.textWater = new DefaultTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mWanConfigReqItem.setPwd(s.toString());
                }
            };
            list.add(inputData);
        }
        // 选择ip配置类型
        McbGwNetworkRadData radData = new McbGwNetworkRadData();
        radData.titleLeft = ThemeManager.getString(R.string.mbgw_network_dhcp);
        radData.titleRight = ThemeManager.getString(R.string.mbgw_network_static_ip);
        // The selection is matched by display string. onSelect compares against the same DHCP
        // string, so both must come from one resource.
        radData.selectItem = mChoseDhcp ? radData.titleLeft : radData.titleRight;
        radData.selectListener = new McbGwNetworkRadData.OnSelectListener() {
            @Override
            public void onSelect(String selectedItem) {
                // Only the flag is updated here. The request's network type is written later, in
                // checkRequestConfigValid, when the user saves.
                mChoseDhcp = ThemeManager.getString(R.string.mbgw_network_dhcp).equals(selectedItem);
                refreshPageUi();
            }
        };
        list.add(radData);

        // Address rows appear when static IP is chosen, or when viewing a connected network
        // outside add mode. In that second case DHCP still shows the device's current addresses.
        if (!mChoseDhcp || (!mAdded && mConnected)) { // 未选择自动获取或者已经连接上了
            // 输入IP地址
            SimpleInputData inputData = new SimpleInputData();
            inputData.title = getString(R.string.mbgw_network_ip_address);
            inputData.content = mWanConfigReqItem.getIp();
            inputData.hint = ThemeManager.getString(R.string.mbgw_ap_channel_auto);
            inputData.inputDigits = DIGITS_IP;
            // 15 characters fit the longest dotted address, 255.255.255.255. DIGITS_IP limits
            // typing to digits and dots.
            inputData.maxLen = 15;
            // For a connected network with DHCP chosen, the watcher is null. Typing in these rows
            // is then not copied into the request, so the shown values stay as loaded from the
            // device.
            inputData.textWater = !(mChoseDhcp && !mAdded && mConnected)
                    ? new DefaultTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mWanConfigReqItem.setIp(s.toString());
                }
            } : null;
            list.add(inputData);
            // 输入子网掩码
            inputData = new SimpleInputData();
            inputData.title = getString(R.string.mbgw_network_ip_mask);
            inputData.content = mWanConfigReqItem.getMask();
            inputData.hint = ThemeManager.getString(R.string.mbgw_ap_channel_auto);
            inputData.inputDigits = DIGITS_IP;
            inputData.maxLen = 15;
            inputData.textWater = !(mChoseDhcp && !mAdded && mConnected)
                    ? new DefaultTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mWanConfigReqItem.setMask(s.toString());
                }
            } : null;
            list.add(inputData);
            // 输入网关地址
            inputData = new SimpleInputData();
            inputData.title = getString(R.string.mbgw_network_gateway);
            inputData.content = mWanConfigReqItem.getGatewayIp();
            inputData.inputDigits = DIGITS_IP;
            inputData.hint = ThemeManager.getString(R.string.mbgw_ap_channel_auto);
            inputData.maxLen = 15;
            inputData.textWater = !(mChoseDhcp && !mAdded && mConnected)
                    ? new DefaultTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    mWanConfigReqItem.setGatewayIp(s.toString());
                }
            } : null;
            list.add(inputData);
        }

        // 输入首选DNS
        SimpleInputData inputData = new SimpleInputData();
        inputData.title = getString(R.string.mbgw_network_preferred_dns);
        inputData.content = mWanConfigReqItem.getMainDNS();
        inputData.inputDigits = DIGITS_IP;
        inputData.hint = ThemeManager.getString(R.string.mbgw_ap_channel_auto);
        inputData.maxLen = 15;
        inputData.textWater = new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mWanConfigReqItem.setMainDNS(s.toString());
            }
        };
        list.add(inputData);
        // 输入备用DNS
        inputData = new SimpleInputData();
        inputData.title = getString(R.string.mbgw_network_spare_dns);
        inputData.content = mWanConfigReqItem.getSubDNS();
        inputData.inputDigits = DIGITS_IP;
        inputData.hint = ThemeManager.getString(R.string.mbgw_ap_channel_auto);
        inputData.maxLen = 15;
        inputData.textWater = new DefaultTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mWanConfigReqItem.setSubDNS(s.toString());
            }
        };
        list.add(inputData);
        updateListDatas(list);
    }

    @Override
    protected void refreshPageUi(boolean isUpdate) {
        // On update, initDatas reloads the device state first. If the gateway is gone, the base
        // refresh is skipped entirely.
        if (isUpdate) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(isUpdate);
    }

    private View.OnClickListener titleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch calls checkRequestConfigValid before any native call, because that step
            // also stamps the network type onto the request.
            if (mAdded) {
                // 保存配置
                if (!checkRequestConfigValid()) {
                    return;
                }
                // The Wi-Fi name and password are sent first and the WAN config second. A nonzero
                // mapped result at either step stops the flow and leaves the page open.
                if (KitRs.clibRsMap(Clib.jniResetDevWiFi(mHandle,
                        mWanConfigReqItem.getName(), mWanConfigReqItem.getPwd())) != 0) {
                    return;
                }
                if (KitRs.clibRsMap(Clib.jniCtrlWanConfig(mHandle,
                        JniUtil.toJniClassName(ClibWanConfigReqItem.class), mWanConfigReqItem))
                        != 0) {
                    return;
                }
                // 记录该网关的wifi名称和密码
                ShareData.sAppConfigHelper.setGw4GSSID(mMcbGw4GDev.getSn(), mWanConfigReqItem.getName());
                ShareData.sAppConfigHelper.setGw4GPwd(mMcbGw4GDev.getSn(), mWanConfigReqItem.getPwd());
                Intent data = new Intent();
                data.putExtra("ssid", mWanConfigReqItem.getName());
                // The caller receives the new SSID under the key "ssid"; finish below then closes
                // the page.
                setResult(Activity.RESULT_OK, data);
            } else if (!mConnected) { // 加入新的wifi网络
                // The request is passed on only when checkNeedConfig finds a non-empty field;
                // otherwise null is passed. The page stays open here and closes through
                // onActivityResult.
                if (checkRequestConfigValid()) {
                    //跳输入密码页
                    McbGwInputPwdFragment.showThisPage(McbGw4GWiFiEditFragment.this, mHandle, mSsid, checkNeedConfig() ? mWanConfigReqItem : null);
                }
                return;
            } else { // 已连接状态，仅需要上传配置
                if (!checkRequestConfigValid()) {
                    return;
                }
                // A connected network only needs its WAN config resent. The page closes on success
                // and stays open on failure.
                if (KitRs.clibRsMap(Clib.jniCtrlWanConfig(mHandle,
                        JniUtil.toJniClassName(ClibWanConfigReqItem.class), mWanConfigReqItem))
                        != 0) {
                    return;
                }
            }
            finish();
        }
    };

    // 检查配置是否正确
    private boolean checkRequestConfigValid() {
        String errMsg = checkRequestConfigErrMsg();
        // The error is shown to the user as an alert, and the network type is left unchanged.
        if (!TextUtils.isEmpty(errMsg)) {
            showAlert(errMsg);
            return false;
        }
        if (mChoseDhcp) {
            // 2 is written for DHCP and 1 for static, the same coding initDatas reads back.
            mWanConfigReqItem.setNetworkType((byte) 2);
        } else {
            mWanConfigReqItem.setNetworkType((byte) 1);
        }
        return true;
    }

    // 判断是否需要上传配置（即有非空的配置项）
    private boolean checkNeedConfig() {
        // 上传配置的条件：1、未选自动获取ip，且ip、网关、子网掩码其中一个不为空。2、dns的配置项其中一个不为空。
        return (!mChoseDhcp && (!SysUtils.Text.isEmpty(mWanConfigReqItem.getIp())
                || !SysUtils.Text.isEmpty(mWanConfigReqItem.getGatewayIp())
                || !SysUtils.Text.isEmpty(mWanConfigReqItem.getMask())))
                || !SysUtils.Text.isEmpty(mWanConfigReqItem.getMainDNS())
                || !SysUtils.Text.isEmpty(mWanConfigReqItem.getSubDNS());
    }

    // 判断输入是否符合规范，不符合时返回错误提示
    private String checkRequestConfigErrMsg() {
        // 输入的wifi名称、密码检查
        if (mAdded) {
            // wifi名称不能为空
            if (SysUtils.Text.isEmpty(mWanConfigReqItem.getName())) {
                // Empty or too-short values are checked only in add mode. Other modes use the SSID
                // passed in the extras.
                return ThemeManager.getString(R.string.mbgw_network_error_no_wifissid); //SSID不能为空
            }
            // 密码不为空时长度不能少于8个字符
            if (!SysUtils.Text.isEmpty(mWanConfigReqItem.getPwd()) && mWanConfigReqItem.getPwd().length() < 8) {
                return ThemeManager.getString(R.string.mbgw_network_error_no_wifipsd_short);
            }
        }
        // 选择了静态ip的检查
        if (!mChoseDhcp) {
            // ip，子网，网关地址必须合法
            if (!SysUtils.Text.isIpValid(mWanConfigReqItem.getIp())) {
                // Each address must be a valid IP before the bitwise checks below, which convert
                // them to ints with formatIpAddr.
                return ThemeManager.getString(R.string.mbgw_network_error_ip);
            }

            if (!SysUtils.Text.isIpValid(mWanConfigReqItem.getMask())) {
                return ThemeManager.getString(R.string.mbgw_network_error_mask);
            }
            if (!SysUtils.Text.isIpValid(mWanConfigReqItem.getGatewayIp())) {
                return ThemeManager.getString(R.string.mbgw_network_error_gateway);
            }
            //子网掩码须为连续的1后接连续的0
            int mask = SysUtils.Format.formatIpAddr(mWanConfigReqItem.getMask());
            // The mask is rejected if its bit string has a 1 after a 0, or has no 0 at all. For
            // example, 24 ones followed by 8 zeros passes, while 16 ones, 8 zeros and 8 ones
            // contains "01" and fails.
            if (Integer.toBinaryString(mask).contains("01") || !Integer.toBinaryString(mask).contains("0")) {
                return ThemeManager.getString(R.string.mbgw_network_error_mask);
            }
            // ip与网关不在同一子网时需要提示不匹配
            if ((SysUtils.Format.formatIpAddr(mWanConfigReqItem.getIp()) & mask)
                    != (SysUtils.Format.formatIpAddr(mWanConfigReqItem.getGatewayIp()) & mask)) {
                return getString(R.string.mbgw_network_error_not_match);
            }
            // 主dns不能为空.
            if (TextUtils.isEmpty(mWanConfigReqItem.getMainDNS())) {
                // With static IP the main DNS is required. The backup DNS is checked only when it
                // is filled in.
                return getString(R.string.mbgw_network_error_first_DNS);
            } else if (!SysUtils.Text.isIpValid(mWanConfigReqItem.getMainDNS())) {
                return getString(R.string.mbgw_network_error_DNS);
            } else if (!TextUtils.isEmpty(mWanConfigReqItem.getSubDNS()) && !SysUtils.Text.isIpValid(mWanConfigReqItem.getSubDNS())) {
                return getString(R.string.mbgw_network_error_DNS);
            }
            //配置不合法
            int reverseMask = ~mask;
            if ((SysUtils.Format.formatIpAddr(mWanConfigReqItem.getIp()) & reverseMask) == reverseMask
                    || (reverseMask & SysUtils.Format.formatIpAddr(mWanConfigReqItem.getIp())) == 0) {
                return getString(R.string.mbgw_network_error_ip);
            }

            if ((SysUtils.Format.formatIpAddr(mWanConfigReqItem.getGatewayIp()) & mask) == mask
                    || (mask & SysUtils.Format.formatIpAddr(mWanConfigReqItem.getGatewayIp())) == 0) {
                return getString(R.string.mbgw_network_error_gateway);
            }

            // An IP equal to the gateway address is rejected even when every check above passes.
            if (SysUtils.Format.formatIpAddr(mWanConfigReqItem.getIp()) == SysUtils.Format.formatIpAddr(mWanConfigReqItem.getGatewayIp())) {
                return getString(R.string.mbgw_network_error_gateway);
            }
        } else {
            // 填了备用dns时主dns不能为空
            if (SysUtils.Text.isEmpty(mWanConfigReqItem.getMainDNS())) {
                // Under DHCP both DNS fields may be empty. A backup DNS without a main DNS is
                // refused, and each filled field must be a valid IP.
                if (!SysUtils.Text.isEmpty(mWanConfigReqItem.getSubDNS())) {
                    return ThemeManager.getString(R.string.mbgw_network_error_first_DNS);
                }
            } else if (!SysUtils.Text.isIpValid(mWanConfigReqItem.getMainDNS())) {
                return ThemeManager.getString(R.string.mbgw_network_error_DNS);
            } else if (!SysUtils.Text.isEmpty(mWanConfigReqItem.getSubDNS()) && !SysUtils.Text.isIpValid(mWanConfigReqItem.getSubDNS())) {
                return ThemeManager.getString(R.string.mbgw_network_error_DNS);
            }
        }
        // A null result tells checkRequestConfigValid that the input passed, and the empty check
        // there accepts it.
        return null; // 输入正确
    }

}
