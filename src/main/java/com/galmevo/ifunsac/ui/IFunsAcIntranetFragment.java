/*
 * Edits the DHCP settings of one AC device: gateway address, mask, address pool and lease time.
 * initDatas finds the device by mHandle and takes its DHCP config object. refreshPageUi fills the
 * fields from that object, and the lease-term dialog writes the chosen time into it at once.
 * Applying starts only when a local broadcast with action broadcast_intranet_setting arrives while
 * the page is resumed. clickApply then checks the inputs, copies them into the same config object
 * and sends it through IFunsAcDev.configDevDHCP.
 */
package com.galmevo.ifunsac.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.dev.IFunsAcDev;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.wukit.data.ClibDHCPConfig;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class IFunsAcIntranetFragment extends BaseFragment {
    /**
     * These are the lease values given to setTime; refreshLeaseTerm shows getTime()/60, so 360
     * appears as 6, and 0 selects the unlimited label.
     */
    private static final int LEASE_TERM_6  = 360;
    private static final int LEASE_TERM_12 = 720;
    private static final int LEASE_TERM_18 = 1080;
    private static final int LEASE_TERM_24 = 1440;
    private static final int LEASE_TERM_ALL = 0;

    private EditText mEdtGatewayIp;
    private EditText mEdtGatewayMask;
    private EditText mEdtStartIp;
    private EditText mEdtEndIp;

    private LinearLayout mLlLeaseTerm;
    private TextView mTxtLeaseTerm;

    private IFunsAcDev mIFunsAcDev;
    private ClibDHCPConfig mDhcpConfig;

    private LocalBroadcastManager mBroadcastManager;
    /**
     * Tracks registration so that resume and pause each act only once, even when called
     * repeatedly.
     */
    private boolean mRegisterReceiver = false;
    private BroadcastReceiver mDhcpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored; only broadcast_intranet_setting starts
            // clickApply.
            String action = intent == null ? "" : intent.getAction();
            if ("broadcast_intranet_setting".equals(action)) {
                clickApply();
            }
        }
    };
    /**
     * Checks the inputs in a fixed order and stops at the first failure with a notice dialog:
     * gateway format, mask format, mask shape, start and end format, same subnet, gateway outside
     * the pool, then the gateway's host and subnet parts.
     */
    private void clickApply(){
        String gatewayIp = mEdtGatewayIp.getText().toString();
        if(!SysUtils.Text.isIpValid(gatewayIp)){
            showNoticeDialog(ThemeManager.getString(R.string.ifac_gateway_error));
            return;
        }
        int gatewayAddr = SysUtils.Format.formatIpAddr(gatewayIp);
        String mask = mEdtGatewayMask.getText().toString();
        if(!SysUtils.Text.isIpValid(mask)){
            showNoticeDialog(ThemeManager.getString(R.string.ifac_mask_error));
            return;
        }
        int maskAddr = SysUtils.Format.formatIpAddr(mask);
        // toBinaryString drops leading zeros, so a mask passes when its bits are ones followed by
        // at least one zero: 0xFFFFFF00 passes, 0xFFFF00FF fails because it contains "01", and all
        // ones fails because it has no zero. A value of 0 gives "0" and passes here, but a later
        // check refuses it.
        String maskBinaryStr = Integer.toBinaryString(maskAddr);
        if(!maskBinaryStr.contains("01") && maskBinaryStr.contains("0")){

            String startIp = mEdtStartIp.getText().toString();
            if(!SysUtils.Text.isIpValid(startIp)){
                showNoticeDialog(ThemeManager.getString(R.string.ifac_start_ip_error));
                return;
            }
            int startAddr = SysUtils.Format.formatIpAddr(startIp);

            String endIp = mEdtEndIp.getText().toString();
            if(!SysUtils.Text.isIpValid(endIp)){
                showNoticeDialog(ThemeManager.getString(R.string.ifac_end_ip_error));
                return;
            }
            int endAddr = SysUtils.Format.formatIpAddr(endIp);

            boolean validIp = true;
            int gatewaySubnet = gatewayAddr & maskAddr;
            // Both ends of the pool must share the gateway's network part; for example, with mask
            // 0xFFFFFF00, a gateway of 0x0A000101 and a start of 0x0A000201 differ in the third
            // byte and get the mismatch notice.
            if((startAddr & maskAddr) == gatewaySubnet && (endAddr & maskAddr) == gatewaySubnet){
                // A pool whose range spans the gateway is refused; the comparison is made on
                // signed int values.
                if(startAddr <= gatewayAddr && endAddr >= gatewayAddr){
                    showNoticeDialog(ThemeManager.getString(R.string.ifac_dhcp_not_contain_gateway));
                    return;
                }
                // The host part may not be all ones or all zeros: with mask 0xFFFFFF00, a gateway
                // ending in 0xFF gives host 0xFF, which equals ~mask, and is refused, and so is a
                // gateway ending in 0x00.
                int gatewayHost = gatewayAddr & (~maskAddr);
                if(gatewayHost == (~maskAddr) || gatewayHost == 0){
                    validIp = false;
                }
                // The network part may not equal the mask itself or be zero; host failures and
                // subnet failures both lead to the same gateway-error notice below.
                if(gatewaySubnet == maskAddr || gatewaySubnet == 0){
                    validIp = false;
                }
            }else {
                showNoticeDialog(ThemeManager.getString(R.string.ifac_ip_mask_gateway_not_match));
                return;
            }

            if(!validIp){
                showNoticeDialog(ThemeManager.getString(R.string.ifac_gateway_error));
                return;
            }
            // The values are read again from the fields instead of reusing the parsed ints, so the
            // config keeps the text as typed; the lease time that the dialog already put in
            // mDhcpConfig is sent along with them.
            mDhcpConfig.setGatewayIp(mEdtGatewayIp.getText().toString());
            mDhcpConfig.setMask(mEdtGatewayMask.getText().toString());
            mDhcpConfig.setStartIp(mEdtStartIp.getText().toString());
            mDhcpConfig.setEndIp(mEdtEndIp.getText().toString());
            mDhcpConfig.setDataValid(true);
            int ret = mIFunsAcDev.configDevDHCP(mDhcpConfig);
            // Success and a non-zero result each show an alert.
            if(ret == 0){
                showAlert(ThemeManager.getString(R.string.ifac_network_intranet_set_tips));
            }else {
                showAlert(ThemeManager.getString(R.string.bsvw_comm_ctrl_failure_tips));
            }
            Log.Tools.d("control ifuns dev dhcp : " + ret);
        }else{
            showNoticeDialog(ThemeManager.getString(R.string.ifac_mask_error));
        }
    }

    private void refreshLeaseTerm(){
        // Any stored time from 0 to 59 divides to 0, so it also shows the unlimited label.
        int term = mDhcpConfig.getTime()/60;
        if(term == LEASE_TERM_ALL){
            mTxtLeaseTerm.setText(ThemeManager.getString(R.string.ifac_lease_term_all));
        }else {
            mTxtLeaseTerm.setText(SysUtils.Text.format(ThemeManager.getString(R.string.ifac_lease_term_desc), Integer.valueOf(term)));
        }
    }

    private void showLeaseTermDialog(){
        final String term6  = ThemeManager.getString(R.string.ifac_lease_term_6);
        final String term12 = ThemeManager.getString(R.string.ifac_lease_term_12);
        final String term18 = ThemeManager.getString(R.string.ifac_lease_term_18);
        final String term24 = ThemeManager.getString(R.string.ifac_lease_term_24);
        final String termAll = ThemeManager.getString(R.string.ifac_lease_term_all);
        // Labels are matched back by string equality in this order, so if two labels read the
        // same, the earlier choice wins. The pick changes mDhcpConfig at once but reaches the
        // device only on a later successful apply.
        String[] items = new String[]{term6, term12, term18, term24, termAll};
        StripDialogFragment dialogFragment = DialogFactory.buildStripDialog(ThemeManager.getString(R.string.ifac_lease_term), items, null);
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String result) {
                if(term6.equals(result)){
                    mDhcpConfig.setTime(LEASE_TERM_6);
                } else if(term12.equals(result)){
                    mDhcpConfig.setTime(LEASE_TERM_12);
                } else if(term18.equals(result)){
                    mDhcpConfig.setTime(LEASE_TERM_18);
                } else if(term24.equals(result)){
                    mDhcpConfig.setTime(LEASE_TERM_24);
                } else if(termAll.equals(result)){
                    mDhcpConfig.setTime(LEASE_TERM_ALL);
                }
                // Runs even when no label matched, and then just shows the current time again.
                refreshLeaseTerm();
            }
        });
        dialogFragment.setColorDefault(ThemeManager.getColor(R.color.comm_black_70));
        dialogFragment.setShowCancel(false);
        dialogFragment.show(this);
    }

    /**
     * 显示提示弹框
     */
    private void showNoticeDialog(String notice){
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(notice, Gravity.NO_GRAVITY);
        dialogFragment.setTitle(ThemeManager.getString(R.string.bsvw_comm_remind_tips));
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, null);
        dialogFragment.show(this);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        if(view == mLlLeaseTerm){
            showLeaseTermDialog();
        }
    }

    @Override
    protected boolean initDatas() {
        // Returns true only when the handle names an IFunsAcDev whose DHCP config is not null; the
        // later methods use mDhcpConfig without null checks.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if(dev != null
                && dev instanceof IFunsAcDev){
            mIFunsAcDev = (IFunsAcDev) dev;
            mDhcpConfig = mIFunsAcDev.getDhcpConfig();
            return mDhcpConfig != null;
        }
        return false;
    }

    @Override
    protected void initField() {
        mBroadcastManager = LocalBroadcastManager.getInstance(getContext());
    }

    @Override
    protected void initView() {
        mEdtGatewayIp = (EditText) findViewById(R.id.edt_intranet_gateway_ip);
        mEdtGatewayMask = (EditText) findViewById(R.id.edt_intranet_gateway_mask);
        mEdtStartIp = (EditText) findViewById(R.id.edt_intranet_start_ip);
        mEdtEndIp = (EditText) findViewById(R.id.edt_intranet_end_ip);

        mLlLeaseTerm = (LinearLayout) findViewById(R.id.ll_intranet_lease_term);
        mTxtLeaseTerm = (TextView) findViewById(R.id.txt_intranet_lease_term);
        setOnClickListener(mLlLeaseTerm);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // The receiver is active only between resume and pause, so a broadcast sent while the page
        // is paused does not start clickApply.
        if(mRegisterReceiver) {
            mBroadcastManager.unregisterReceiver(mDhcpReceiver);
            mRegisterReceiver = false;
        }
    }
    @Override
    public void onCompatResume() {
        super.onCompatResume();
        if(!mRegisterReceiver) {
            IntentFilter intentFilter = new IntentFilter("broadcast_intranet_setting");
            mBroadcastManager.registerReceiver(mDhcpReceiver, intentFilter);
            mRegisterReceiver = true;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Replaces any edits in the fields that were not applied with the config's current values.
        refreshLeaseTerm();
        mEdtGatewayIp.setText(SysUtils.Text.stringNotNull(mDhcpConfig.getGatewayIp()));
        mEdtGatewayMask.setText(SysUtils.Text.stringNotNull(mDhcpConfig.getMask()));
        mEdtStartIp.setText(SysUtils.Text.stringNotNull(mDhcpConfig.getStartIp()));
        mEdtEndIp.setText(SysUtils.Text.stringNotNull(mDhcpConfig.getEndIp()));
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ifac_fragment_intranet);
    }
}
