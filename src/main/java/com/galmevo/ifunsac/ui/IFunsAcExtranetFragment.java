/*
 * Shows and edits the WAN connection settings of one port on an IFunsAc device, chosen by the WAN
 * type passed in the fragment's extras. initDatas finds the port item whose WAN type matches and
 * its current config item, and checkAndInitRab shows only the DHCP, static IP and PPPoE buttons
 * that port supports. refreshPageUi then fills the form from those items and from the device's
 * state and router status. While resumed, the fragment redraws on kit event 12 and runs clickApply
 * on a local broadcast; clickApply validates the form for the selected type and sends a request
 * built by generateWanConfigItem.
 */
package com.galmevo.ifunsac.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClibApAcStat;
import com.galmevo.wukit.data.ClibDevStatNetwork;
import com.galmevo.wukit.data.ClibWanConfig;
import com.galmevo.wukit.data.ClibWanConfigItem;
import com.galmevo.wukit.data.ClibWanConfigReqItem;
import com.galmevo.wukit.data.ClibWanPhyItem;
import com.galmevo.wukit.data.DevStateInfo;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 外网连接设置Fragment
 *
 */

public class IFunsAcExtranetFragment extends BaseFragment implements KitEventHandler {

    /**
     * Extras key for the WAN type this page edits; initField reads it with a default of 1, and a
     * value of 2 shows the wireless section.
     */
    private static final String KEY_WAN_TYPE = "f.key.wan_type";

    private RadioButton mRabDhcp;
    private RadioButton mRabStaticIp;
    private RadioButton mRabPPPoE;
    private LinearLayout mLlDhcpStaticIp;
    private LinearLayout mLlPPPoE;
    private LinearLayout mLlWireless;

    private EditText mEdtSSID;
    private EditText mEdtPwd;
    private CheckBox mChbRepeat;
    private LinearLayout mLlWirelessRepeat;

    private EditText mEdtIpAddr;
    private EditText mEdtMask;
    private EditText mEdtGateway;
    private EditText mEdtFirstDns;
    private EditText mEdtSecondDns;
    private EditText mEdtAccount;
    private EditText mEdtPassword;
    private EditText mEdtPeerIp;
    private EditText mEdtPPPoEIpAddr;

    /**
     * Entry from the device's WAN config whose WAN type equals mWanType; the first match in the
     * array is kept. Most methods dereference it without a null check, so they rely on initDatas
     * having found it.
     */
    private ClibWanPhyItem mWanPhyItem;
    /**
     * Config item of mWanPhyItem that the form displays; it is fetched again each time the
     * selected network type changes.
     */
    private ClibWanConfigItem mWanConfigItem;
    // 1: 静态IP, 2: DHCP, 3: PPPoE
    private byte mNetworkType = 0;
    // 2: 无线
    private byte mWanType = 1;
    private IFunsAcDev mIFunsAcDev;
    private LocalBroadcastManager mBroadcastManager;
    /**
     * Tracks whether mExtranetReceiver is registered, so pause and resume never unregister or
     * register it twice.
     */
    private boolean mRegisterReceiver = false;

    @Override
    protected void initField() {
        mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        mWanType = mExtra.getByte(KEY_WAN_TYPE, (byte) 1);
    }

    @Override
    protected void initView() {
        mRabDhcp = (RadioButton) findViewById(R.id.rab_switch_dhcp);
        mRabStaticIp = (RadioButton) findViewById(R.id.rab_switch_static_ip);
        mRabPPPoE = (RadioButton) findViewById(R.id.rab_switch_pppoe);

        mLlDhcpStaticIp = (LinearLayout) findViewById(R.id.ll_extranet_dhcp_static_ip);
        mLlPPPoE = (LinearLayout) findViewById(R.id.ll_extranet_pppoe);
        mLlWireless = (LinearLayout) findViewById(R.id.ll_extranet_wireless);

        mEdtSSID = (EditText) findViewById(R.id.edt_extranet_ssid);
        mEdtPwd = (EditText) findViewById(R.id.edt_extranet_pwd);
        mChbRepeat = (CheckBox) findViewById(R.id.chb_extranet_wifi_repeat);
        mLlWirelessRepeat = (LinearLayout) findViewById(R.id.ll_extranet_wireless_repeat);

        mEdtIpAddr = (EditText) findViewById(R.id.edt_extranet_ip_addr);
        mEdtMask = (EditText) findViewById(R.id.edt_extranet_mask);
        mEdtGateway = (EditText) findViewById(R.id.edt_extranet_gateway);
        mEdtFirstDns = (EditText) findViewById(R.id.edt_extranet_first_dns);
        mEdtSecondDns = (EditText) findViewById(R.id.edt_extranet_second_dns);
        mEdtAccount = (EditText) findViewById(R.id.edt_extranet_account);
        mEdtPassword = (EditText) findViewById(R.id.edt_extranet_password);
        mEdtPeerIp = (EditText) findViewById(R.id.edt_extranet_peer_addr);
        mEdtPPPoEIpAddr = (EditText) findViewById(R.id.edt_extranet_pppoe_ip_addr);

        setOnClickListener(mRabDhcp, mRabStaticIp, mRabPPPoE, mChbRepeat);

        // The SSID, password and repeat controls only apply to the wireless WAN type, so the whole
        // block is hidden for any other type.
        if (mWanType == 2) {
            mLlWireless.setVisibility(View.VISIBLE);
        } else {
            mLlWireless.setVisibility(View.GONE);
        }

        // 检测Rab进行隐藏以及初始化

        if (!checkAndInitRab()) {
            // Closes the page when the port supports none of the three network types, since there
            // would be no button to select.
            finish();
        }
    }

    @Override
    protected boolean initDatas() {
        // The device is looked up by mHandle, and anything that is not an IFunsAcDev leaves
        // mIFunsAcDev unset, so the method returns false.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev != null && dev instanceof IFunsAcDev) {
            mIFunsAcDev = (IFunsAcDev) dev;

            ClibWanConfig config = mIFunsAcDev.getWanConfig();
            if (config != null && config.isDataValid()) {
                // 找出对应wan类型的端口配置
                ClibWanPhyItem[] phyItems = config.getWanPhyItem();
                // A null or empty port array leaves mWanPhyItem as it was, and the method then
                // fails unless an earlier call had already set it.
                if (!SysUtils.Arrays.isEmpty(phyItems)) {
                    for (ClibWanPhyItem phyItem : phyItems) {
                        if (phyItem.getWanType() == mWanType) {
                            mWanPhyItem = phyItem;
                            break;
                        }
                    }
                }
            }

            if (mWanPhyItem != null) {
                // The port's stored network type becomes the initial selection, which
                // refreshWanConfigParam uses to check the matching button.
                mNetworkType = mWanPhyItem.getNetworkType();
                mWanConfigItem = mWanPhyItem.findCurrentConfigItem();
            }

            // Returns true only when both the port item and its current config item were found.
            if (mWanConfigItem != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ifac_fragment_extranet);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {

        if (view == mRabDhcp) {
            // 选中dhcp时设置为dhcp
            if (initDatas() ) {
                mNetworkType = 2;
            }
        }else if (view == mRabStaticIp) {
            if (initDatas() ) {
                mNetworkType = 1;
            }
        }else if (view == mRabPPPoE) {
            if (initDatas() ) {
                mNetworkType = 3;
            }
        } else if (view == mChbRepeat) {
            boolean isCheck = false;
            if (view instanceof CheckBox) {
                isCheck = ((CheckBox) view).isChecked();
            }
            // The checkbox sends its new state straight to the device, and the early return keeps
            // the network type and form untouched.
            clickCheckRepeat(isCheck);
            return;

        }

        // The chosen type is stored on the port item first, so the config item fetched next and
        // the redrawn form follow the new selection.
        mWanPhyItem.setNetworkType(mNetworkType);

        // 更新当前NetWorkType后, 获取对应的配置信息展示出来
        mWanConfigItem = mWanPhyItem.findCurrentConfigItem();

        refreshWanConfigParam();

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        if (mRegisterReceiver) {
            // Unregistering on pause means the apply broadcast is only acted on while this page is
            // in the foreground.
            mBroadcastManager.unregisterReceiver(mExtranetReceiver);
            mRegisterReceiver = false;
        }
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        if (mIFunsAcDev != null) {
            // The device is asked to refresh its state; the answer is expected to arrive later as
            // kit event 12, which triggers refreshPageUi.
            mIFunsAcDev.queryStateInfo();
        }
        if (!mRegisterReceiver) {
            IntentFilter filter = new IntentFilter("broadcast_extranet_setting");
            mBroadcastManager.registerReceiver(mExtranetReceiver, filter);
            mRegisterReceiver = true;
        }
        // Subscribes to event id 12 for this device handle only; onCompatPause removes the
        // subscription.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 12);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int subType) {
        if (12 == eventId) {
            refreshPageUi();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // The wireless fields are filled first, then the network type buttons, the type-specific
        // fields and the DNS fields.
        refreshWirelessParam();

        refreshWanConfigParam();

    }

    private boolean checkAndInitRab() {
        // The type codes match mNetworkType: 2 is DHCP, 1 is static IP and 3 is PPPoE.
        boolean supportDhcp = mWanPhyItem.checkSupportNetworkType((byte) 2);
        boolean supportStaticIp = mWanPhyItem.checkSupportNetworkType((byte) 1);
        boolean supportePPPoE = mWanPhyItem.checkSupportNetworkType((byte) 3);

        // The visible buttons form one segmented control. The first visible one gets the left
        // background, the last the right, and a button shown alone gets the whole background. For
        // example, with static IP missing, DHCP becomes left and PPPoE becomes right.
        if (supportDhcp && supportStaticIp && supportePPPoE) {
            mRabDhcp.setVisibility(View.VISIBLE);
            mRabDhcp.setBackgroundResource(R.drawable.ifac_selector_network_mode_left);
            mRabStaticIp.setVisibility(View.VISIBLE);
            mRabStaticIp.setBackgroundResource(R.drawable.ifac_selector_network_mode_mid);
            mRabPPPoE.setVisibility(View.VISIBLE);
            mRabPPPoE.setBackgroundResource(R.drawable.ifac_selector_network_mode_right);
        } else if (!supportDhcp && supportStaticIp && supportePPPoE) {
            mRabDhcp.setVisibility(View.GONE);
            mRabStaticIp.setVisibility(View.VISIBLE);
            mRabStaticIp.setBackgroundResource(R.drawable.ifac_selector_network_mode_left);
            mRabPPPoE.setVisibility(View.VISIBLE);
            mRabPPPoE.setBackgroundResource(R.drawable.ifac_selector_network_mode_right);
        } else if (supportDhcp && !supportStaticIp && supportePPPoE) {
            mRabDhcp.setVisibility(View.VISIBLE);
            mRabDhcp.setBackgroundResource(R.drawable.ifac_selector_network_mode_left);
            mRabStaticIp.setVisibility(View.GONE);
            mRabPPPoE.setVisibility(View.VISIBLE);
            mRabPPPoE.setBackgroundResource(R.drawable.ifac_selector_network_mode_right);
        } else if (supportDhcp && supportStaticIp && !supportePPPoE) {
            mRabDhcp.setVisibility(View.VISIBLE);
            mRabDhcp.setBackgroundResource(R.drawable.ifac_selector_network_mode_left);
            mRabStaticIp.setVisibility(View.VISIBLE);
            mRabStaticIp.setBackgroundResource(R.drawable.ifac_selector_network_mode_right);
            mRabPPPoE.setVisibility(View.GONE);
        } else if (!supportDhcp && !supportStaticIp && supportePPPoE) {
            mRabDhcp.setVisibility(View.GONE);
            mRabStaticIp.setVisibility(View.GONE);
            mRabPPPoE.setVisibility(View.VISIBLE);
            mRabPPPoE.setBackgroundResource(R.drawable.ifac_selector_network_mode_whole);
        } else if (!supportDhcp && supportStaticIp && !supportePPPoE) {
            mRabDhcp.setVisibility(View.GONE);
            mRabStaticIp.setVisibility(View.VISIBLE);
            mRabStaticIp.setBackgroundResource(R.drawable.ifac_selector_network_mode_whole);
            mRabPPPoE.setVisibility(View.GONE);
        } else if (supportDhcp && !supportStaticIp && !supportePPPoE) {
            mRabDhcp.setVisibility(View.VISIBLE);
            mRabDhcp.setBackgroundResource(R.drawable.ifac_selector_network_mode_whole);
            mRabStaticIp.setVisibility(View.GONE);
            mRabPPPoE.setVisibility(View.GONE);
        } else {
            // 不支持的网络配置
            return false;
        }

        return true;

    }

    /**
     * 输入框的所有规则, 校验输入框的准确性, 不正确给与提示, 完全正确就下发数据
     */
    private void clickApply() {
        // 一. 校验输入框部分

        switch (mNetworkType) {
            // DHCP: both DNS fields may be left empty, but a secondary DNS without a primary one
            // is rejected, and any DNS that is filled in must be a valid IP.
            case 2: {
                // DHCP: 只校验dns
                String mainDns = mEdtFirstDns.getText().toString();
                if (SysUtils.Text.isEmpty(mainDns)) {
                    String subDns = mEdtSecondDns.getText().toString();
                    if (!SysUtils.Text.isEmpty(subDns)) {
                        showNoticeDialog(ThemeManager.getString(R.string.ifac_main_dns_empty));
                        return;
                    }
                    break;
                }
                if (!SysUtils.Text.isIpValid(mainDns)) {
                    showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
                    return;
                }

                // 辅助dns
                String subDns = mEdtSecondDns.getText().toString();
                if (!SysUtils.Text.isEmpty(subDns) && !SysUtils.Text.isIpValid(subDns)) {
                    showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
                    return;
                }
                break;
            }
            // Static IP: the IP, mask and gateway must each be valid, otherwise the error for the
            // first bad field is shown. The nested order means the IP is checked before the mask,
            // and the mask before the gateway.
            case 1: {

                // IP
                String ip = mEdtIpAddr.getText().toString();
                if (SysUtils.Text.isIpValid(ip)) {
                    int ipValue = SysUtils.Format.formatIpAddr(ip);

                    // 掩码
                    String mask = mEdtMask.getText().toString();
                    if (SysUtils.Text.isIpValid(mask)) {
                        int maskValue = SysUtils.Format.formatIpAddr(mask);

                        // 网关
                        String gateway = mEdtGateway.getText().toString();
                        if (SysUtils.Text.isIpValid(gateway)) {
                            int gatewayValue = SysUtils.Format.formatIpAddr(gateway);

                            // The gateway must differ from the device's own address.
                            if (gatewayValue == ipValue) {
                                showNoticeDialog(ThemeManager.getString(R.string.ifac_gateway_error));
                                return;
                            }

                            /* 合理的掩码应该是: 二进制形式是连续的1+连续的0.
                             * 当IP和网关在掩码操作后处于同网段, 且不等于掩码, 即可认为是合理的掩码
                             */
                            if (Integer.toBinaryString(maskValue).contains("01")
                                    || !Integer.toBinaryString(maskValue).contains("0")) {
                                showNoticeDialog(ThemeManager.getString(R.string.ifac_mask_error));
                                return;
                            }
                            // Masking both addresses gives their network parts; these must be
                            // equal, meaning the IP and gateway are on the same subnet. The
                            // network part must also be neither zero nor equal to the mask itself.
                            int maskIpValue = maskValue & ipValue;
                            int maskGatewayValue = maskValue & gatewayValue;
                            if (maskIpValue != maskGatewayValue
                                    || maskIpValue == maskValue || maskIpValue == 0) {
                                showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_mask_gateway_not_match));
                                return;
                            }

                            // 子网段非0或者掩码
                            int subIpValue = ipValue & (~maskValue);
                            if (subIpValue == (~maskValue) || subIpValue == 0) {
                                showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_mask_gateway_not_match));
                                return;
                            }

                            // 主dns
                            String mainDns = mEdtFirstDns.getText().toString();
                            // Unlike DHCP, static IP requires a primary DNS.
                            if (SysUtils.Text.isEmpty(mainDns)) {
                                showNoticeDialog(ThemeManager.getString(R.string.ifac_main_dns_empty));
                                return;
                            }
                            if (!SysUtils.Text.isIpValid(mainDns)) {
                                showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
                                return;
                            }

                            // 辅助dns
                            String subDns = mEdtSecondDns.getText().toString();
                            if (!SysUtils.Text.isEmpty(subDns) && !SysUtils.Text.isIpValid(subDns)) {
                                showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
                                return;
                            }

                        } else {
                            showNoticeDialog(ThemeManager.getString(R.string.ifac_gateway_error));
                            return;
                        }

                    } else {
                        showNoticeDialog(ThemeManager.getString(R.string.ifac_mask_error));
                        return;
                    }
                } else {
                    showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_error));
                    return;
                }
                break;
            }
            // PPPoE: account and password must both be non-empty. The local IP, peer IP and both
            // DNS entries are optional, but each must be a valid IP when given.
            case 3: {


                // 账号
                String account = mEdtAccount.getText().toString();
                if (!SysUtils.Text.isEmpty(account)) {

                    String pwd = mEdtPassword.getText().toString();
                    if (!SysUtils.Text.isEmpty(pwd)) {
                        // 校验IP
                        String pppoeIp = mEdtPPPoEIpAddr.getText().toString();
                        if (!SysUtils.Text.isEmpty(pppoeIp) && !SysUtils.Text.isIpValid(pppoeIp)) {
                            showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_error));
                            return;
                        }

                        // 校验对端IP
                        String peerIp = mEdtPeerIp.getText().toString();
                        if (!SysUtils.Text.isEmpty(peerIp) && !SysUtils.Text.isIpValid(peerIp)) {
                            showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_error));
                            return;
                        }

                        String mainDns = mEdtFirstDns.getText().toString();
                        if (!SysUtils.Text.isEmpty(mainDns) && !SysUtils.Text.isIpValid(mainDns)) {
                            showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
                            return;
                        }

                        // 辅助dns
                        String subDns = mEdtSecondDns.getText().toString();
                        if (!SysUtils.Text.isEmpty(subDns) && !SysUtils.Text.isIpValid(subDns)) {
                            showNoticeDialog(ThemeManager.getString(R.string.ifac_dns_error));
                            return;
                        }
                    } else {
                        showNoticeDialog(ThemeManager.getString(R.string.ifac_password_error));
                        return;
                    }
                } else {
                    showNoticeDialog(ThemeManager.getString(R.string.ifac_account_error));
                    return;
                }
                break;
            }

        }

        // 二. 重新组织数据下发配置
        ClibWanConfigReqItem wanConfigReqItem = generateWanConfigItem();
        if (wanConfigReqItem != null) {
            // 下发配置
            int resp = mIFunsAcDev.configDevWanItem(wanConfigReqItem);
            // A response of 0 counts as success and shows an alert; any other value is only
            // written to the log.
            if (resp == 0) {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_apply_success_tips));
            }
            Log.Tools.d("control extranet wan config : " + resp);
        }
    }

    private void clickCheckRepeat(boolean isCheck) {
        // Sends the checkbox state at once, with no validation; success is judged the same way as
        // in clickApply.
        int resp = mIFunsAcDev.ctrlRepeatOnoff(isCheck);
        // 下发数据, 返回0认为成功
        if (resp == 0) {
           showAlert(ThemeManager.getString(R.string.bsvw_comm_apply_success_tips));
        }
        Log.Tools.d("control repeat onoff : " + resp);
    }

    /**
     * 组织成ClibWanConfigReqItem
     *
     * @return 若网络类型未知, 就会返回null
     */
    @Nullable
    private ClibWanConfigReqItem generateWanConfigItem() {


        ClibWanConfigReqItem wanConfigReqItem = new ClibWanConfigReqItem();

        // 设置数据
        wanConfigReqItem.setNetworkType(mNetworkType);
        // The port index ties the request to the port found in initDatas.
        wanConfigReqItem.setIndex(mWanPhyItem.getIndex());

        // 按网络类型填充配置
        switch (mNetworkType) {
            // DHCP sends only the type, the index and the DNS fields.
            case 2:
                // DHCP不填充额外配置
                break;
            case 1:
                wanConfigReqItem.setIp(mEdtIpAddr.getText().toString());
                wanConfigReqItem.setMask(mEdtMask.getText().toString());
                wanConfigReqItem.setGatewayIp(mEdtGateway.getText().toString());
                break;
            case 3:
                wanConfigReqItem.setName(mEdtAccount.getText().toString());
                wanConfigReqItem.setPwd(mEdtPassword.getText().toString());
                // PPPoE reuses the IP setter, taking the value from the PPPoE section's own IP
                // field rather than the static IP field.
                wanConfigReqItem.setIp(mEdtPPPoEIpAddr.getText().toString());
                wanConfigReqItem.setPeerIp(mEdtPeerIp.getText().toString());
                break;
            default:
                return null;
        }

        // Both DNS fields are sent for every known type, even when empty.
        wanConfigReqItem.setMainDNS(mEdtFirstDns.getText().toString());
        wanConfigReqItem.setSubDNS(mEdtSecondDns.getText().toString());

        return wanConfigReqItem;

    }

    /**
     * 更新外网连接参数
     */
    private void refreshWanConfigParam() {
        // Checks exactly one button and shows the section for the type; DHCP hides both the static
        // IP and PPPoE sections. Values are copied from mWanConfigItem with nulls turned into
        // empty strings.
        switch (mNetworkType) {
            case 2:
                mRabDhcp.setChecked(true);
                mRabStaticIp.setChecked(false);
                mRabPPPoE.setChecked(false);

                mLlPPPoE.setVisibility(View.GONE);
                mLlDhcpStaticIp.setVisibility(View.GONE);

                break;
            case 1:
                mRabDhcp.setChecked(false);
                mRabStaticIp.setChecked(true);
                mRabPPPoE.setChecked(false);

                mLlPPPoE.setVisibility(View.GONE);
                mLlDhcpStaticIp.setVisibility(View.VISIBLE);

                mEdtIpAddr.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getIp()));
                mEdtMask.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getMask()));
                mEdtGateway.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getGatewayIp()));

                break;
            case 3:
                mRabDhcp.setChecked(false);
                mRabStaticIp.setChecked(false);
                mRabPPPoE.setChecked(true);

                mLlPPPoE.setVisibility(View.VISIBLE);
                mLlDhcpStaticIp.setVisibility(View.GONE);

                mEdtAccount.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getName()));
                mEdtPassword.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getPwd()));
                mEdtPPPoEIpAddr.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getIp()));
                mEdtPeerIp.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getPeerIp()));

                break;
        }

        // DNS fields are filled for every type, including unknown ones, so mWanConfigItem must not
        // be null here.
        mEdtFirstDns.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getMainDNS()));
        mEdtSecondDns.setText(SysUtils.Text.stringNotNull(mWanConfigItem.getSubDNS()));
    }

    /**
     * 更新WiFi参数
     */
    private void refreshWirelessParam() {

        // Has no effect unless this page edits the wireless WAN type.
        if (mWanType == 2) {
            DevStateInfo stateInfo = mIFunsAcDev.getStateInfo();
            if (stateInfo != null) {
                ClibDevStatNetwork network = stateInfo.getNetworkState();
                if (network != null) {
                    mEdtSSID.setText(SysUtils.Text.stringNotNull(network.getApSsid()));
                    mEdtPwd.setText(SysUtils.Text.stringNotNull(network.getApPwd()));
                }
            }

            ClibRouterStat stat = mIFunsAcDev.getRouterStat();
            // When the router status or its AP status is missing, the repeat row and the enabled
            // state of the SSID and password fields are left as they were.
            if (stat != null && stat.getApAcStat() != null) {
                ClibApAcStat statAp = stat.getApAcStat();
                if (statAp.isSupportRepeat()) {
                    mLlWirelessRepeat.setVisibility(View.VISIBLE);
                    // SSID and password become editable only when repeat is supported, and the
                    // checkbox then mirrors the device's current repeat state.
                    mEdtSSID.setEnabled(true);
                    mEdtPwd.setEnabled(true);

                    mChbRepeat.setChecked(statAp.isRepeatOnoff());
                } else {
                    mLlWirelessRepeat.setVisibility(View.GONE);
                    // 当WIFI中继开关隐藏时, 直接不允许设置系统SSID
                    mEdtSSID.setEnabled(false);
                    mEdtPwd.setEnabled(false);
                }
            }
        }
    }


    private void showNoticeDialog(String msg) {
        // 构建对话框
        MsgDialogFragment msgDialog = DialogFactory.buildMsgDialog(msg, 0);
        msgDialog.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        msgDialog.setPositiveMsg(R.string.bsvw_comm_ok, null);
        msgDialog.show(this);
    }

    /**
     * Only runs clickApply for the matching action; a null intent becomes an empty action and is
     * ignored. It only receives while registered between onCompatResume and onCompatPause.
     */
    private BroadcastReceiver mExtranetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : "";
            if ("broadcast_extranet_setting".equals(action)) {
                clickApply();
            }
        }
    };
}
