/*
 * An Android activity that edits one gateway's network settings in one of three modes chosen by
 * the launching intent: wired WAN, Wi-Fi WAN, or the inside DHCP address pool. getIntentData
 * stores the device handle and the mode. Each onResume registers a local broadcast receiver, reads
 * the device's current info through MyUtils.getDevByHandle and fills the form through refreshUI.
 * Saving, from the title button or from a matching local broadcast, runs onSaveClick. That method
 * validates with isLegal, then sends a WanRequestConfig or CommDhcpConfig through CLib using the
 * stored handle. mOutConnType is set by the launch defaults, the device data and the radio-button
 * listener, and it decides both which rows are shown and which checks and fields the save uses.
 */
package com.galmevo.rf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDhcpConfig;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.CommWanConfig;
import com.ixnezo.clib.CommWanConfigItem;
import com.ixnezo.clib.CommWanPhyConfig;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.WanRequestConfig;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.dialog.NoticeDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ifanbox.IFanBoxControlActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 *     网络配置界面
 * </p>
 */
public class RFGWNetworkSettingsActivity extends BaseActivity {
    
    /**内网网络类型*/
    public static final int NETWORK_TYPE_INSIDE = 3;
    /**无线局域网网络类型*/
    public static final int NETWORK_TYPE_WIFI = 2;
    /**外网网络类型*/
    public static final int NETWORK_TYPE_OUTSIDE = 1;
    /**
     * Intent extra key that holds the mode, one of the NETWORK_TYPE_* values. getIntentData reads
     * it with a default of 0, which matches no mode.
     */
    public static final String SHOWTYPE = "ActivityShowType";
    
    /**
     * The first three values equal the wan_type numbers that onSaveClick sends: static 1, DHCP 2,
     * PPPoE 3. The IP-pool value is only set locally for inside mode and only selects a branch in
     * isLegal.
     */
    public static final int OUTSID_TYPE_STATIC = 1;
    public static final int OUTSID_TYPE_DHCP = 2;
    public static final int OUTSID_TYPE_PPPOE = 3;
    public static final int OUTSID_TYPE_IP_POOL = 4;
    
    /**
     * Converts between the lease in hours shown on screen and the device's time value. Saving 12
     * hours sends 720, and a device value of 1440 shows as 24 hours; integer division turns 90
     * into 1.
     */
    public static final int INSIDE_MINUTE = 60;
    /**
     * Device handle from the "handle" extra, default 0. It is passed to every CLib call and
     * compared with the object handle in CallbackHandler.
     */
    private int mHandle;
    
    /**
     * In inside mode, refreshUI swaps this form for mEmptyLayout when the device reports the
     * bypass AC mode.
     */
    private LinearLayout mNetworkLayout;
    private LinearLayout mEmptyLayout;
    
    private LinearLayout mWifiLayout;
    private LinearLayout mInsideLayout;
    private LinearLayout mOutSideLayout;

    //the layout of setting
    private LinearLayout mIpLayout;
    /**
     * Each row here has a separator view beside it, and setOutsideConnectType always shows or
     * hides the two together for the chosen connection type.
     */
    private LinearLayout mMaskLayout;
    private LinearLayout mGatewayLayout;
    private LinearLayout mAccountLayout;
    private LinearLayout mPsdLayout;
    private LinearLayout mPeerLayou;
    private LinearLayout mRelayLayout;
    private LinearLayout mPoolLayout;
    private View mIpLine;
    private View mMaskLine;
    private View mGatewayLine;
    private View mAccountLine;
    private View mPsdLine;
    private View mPeerLine;
    private View mRelayLine;
    private EditText mWifissid;
    private EditText mWifiPsd;
    private EditText mInsidegetway;
    private EditText mInsideStartIp;
    private EditText mInsideEndIp;
    private EditText mInsideMask;
    /**
     * Shows the lease text built by setIpLeaseString; a tap on it opens the lease picker in
     * baseViewOnClickListerCallBack.
     */
    private TextView mIpLease;
    
    private EditText mOutsideIp;
    private EditText mOutsideMask;
    private EditText mOutsideGetaway;
    private EditText mBroadAccount;
    private EditText mBroadPsd;
    /**
     * Read-only text whose value is copied into peer_ip only when a PPPoE setting is saved in
     * wired mode.
     */
    private TextView mPeerIP;
    private EditText mFirstDNS;
    private EditText mSecondDNS;
    /**
     * Unlike the other inputs, toggling this box sends the relay state to the device at once
     * rather than on save.
     */
    private CheckBox mRelay;
    /**
     * In the WAN modes mLeft selects DHCP, mMid static and mRight PPPoE. In inside mode
     * ShowInSideUI relabels mLeft as the single address-pool button.
     */
    private RadioButton mLeft;
    private RadioButton mMid;
    private RadioButton mRight;
    
    private String mWifi_ssid;
    private String mWifi_psswd;
    /**
     * Lease length in hours, one of 6, 12, 18 or 24 from the picker, or 0 for the remaining
     * option. It is turned into the device time value only on save.
     */
    private int lease;
    
    /**
     * The WAN entry whose wan_phy_type matches mShowType. Its config array holds one item per
     * connection type the device offers and is read by setOutsideConnectType.
     */
    private CommWanPhyConfig mPhyConfig;
    /**
     * Lease picker labels in the order 6, 12, 18, 24 hours, then the remaining option, paired by
     * position with itemColors.
     */
    private String[] items; 
    private boolean mIsShowTitle;//判断是否显示title
    private boolean mIsDealCallback;//用来判断是否处理CallBack回调事件
    /**
     * Values 1 to 4 as stated. A launch value is set in getIntentData, the device's value is set
     * in ShowOutSideUI, and user changes are set in mChangeListener.
     */
    private int mOutConnType;// 1代表静态，2代表Dhcp， 3 代表PPPoE,  4 表示内网地址池
    private int mShowType;//1 代表外网
    /**
     * Index copied from the chosen WAN entry and sent back unchanged in WanRequestConfig.index, so
     * the save targets that entry.
     */
    private byte mOutSideIndex;
    
    private LocalBroadcastManager mBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Keeps registerReceiver from registering twice; onPause clears it after unregistering.
     */
    private boolean isRegisterBroad = false;
    private DevInfo mDevInfo;
    private CommUdpInfo mCommInfo;
    /**切换页面跳转时，是否需要处理回调函数*/
    public static final String KEY_DEAL_CALLBACK = "is_deal_callback";
    /**
     * Holds the most recently shown notice dialog; showNoticeDialog replaces it on each call.
     */
    NoticeDialog dialog;
    private int[] itemColors;
    
    /**
     * Turns the picked label back into hours by comparing text with the same string resources used
     * to build items. Any other label, which in the list can only be the last option, gives 0.
     */
    StripDialog.ItemOnClickListener itemListener = new StripDialog.ItemOnClickListener() {
        
        @Override
        public void onItemClick(StripDialog dialog, String text, int position) {
            dialog.dismiss();
            if(text.equals(getString(R.string.rf_gw_s4_config_inside_lease_6))){
                lease = 6;
            }else if(text.equals(getString(R.string.rf_gw_s4_config_inside_lease_12))){
                lease = 12;
            }else if(text.equals(getString(R.string.rf_gw_s4_config_inside_lease_18))){
                lease = 18;
            }else if(text.equals(getString(R.string.rf_gw_s4_config_inside_lease_24))){
                lease = 24;
            }else{
                lease = 0;
            }
            setIpLeaseString(lease);
        }
    };
    
    /**
     * One listener serves the three connection buttons and the relay box. For the buttons, only a
     * change to checked counts. The listener records the type, mirrors the choice into the
     * selected state used by the button drawables, and redraws the rows for that type.
     */
    CompoundButton.OnCheckedChangeListener mChangeListener = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A button that becomes unchecked is ignored here, so switching types handles only the
            // newly checked button.
            if(buttonView!=null && buttonView.getId()!=0 && isChecked){
                if(buttonView.getId() == R.id.rfgw_s4_btn_switch_left){
                    mOutConnType = OUTSID_TYPE_DHCP;
                    mLeft.setSelected(true);
                    mMid.setSelected(false);
                    mRight.setSelected(false);
                    setOutsideConnectType(mOutConnType);
                }else if(buttonView.getId() == R.id.rfgw_s4_btn_switch_mide){
                    mOutConnType = OUTSID_TYPE_STATIC;
                    mMid.setSelected(true);
                    mLeft.setSelected(false);
                    mRight.setSelected(false);
                    setOutsideConnectType(mOutConnType);
                }else if(buttonView.getId() == R.id.rfgw_s4_btn_switch_right){
                    mOutConnType = OUTSID_TYPE_PPPOE;
                    mRight.setSelected(true);
                    mLeft.setSelected(false);
                    mMid.setSelected(false);
                    setOutsideConnectType(mOutConnType);
                }
            }
            // The relay box is handled for both states. Without permission 1001, refreshUI(true)
            // redraws from the cached device info, which in Wi-Fi mode puts the box back to the
            // device's reported value. With the permission, the new state goes to the device at
            // once.
            if(buttonView!=null && buttonView.getId() == R.id.rfgw_s4_wifi_relay_isenable){
                if (!PermissionManager.checkPermission(1001)){
                    refreshUI(true);
                }else {
                    CLib.ClSetRelayOnoff(mHandle, isChecked);
                }
            }
        }
    };

    /**判断String是否是一个IP地址*/
    public  boolean isIPAddress(String str) {
        String regex = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**Address转换为数字*/
    private int convertAddress(String str) {
        int sum = 0;
        String[] s = str.split("\\.");
        // "1.2.3" and the empty string both skip the loop and return 0.
        if (s.length == 4) {
            try {
                //转换方式：127.0.0.1= （127<<24） + (0<<16) + (0<<8) + (1<<0)
                for (int i = 0; i < s.length; i++) {
                    int x = Integer.parseInt(s[i]);
                    sum += x << ((3 - i) * 8);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sum = 0;
            }
            
        }
        return sum;
    }
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read first, so mShowType, mOutConnType and mIsShowTitle hold their launch
        // values before the layout is set and the title visibility is applied.
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_rfgw_s4_network_setting);
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Without permission 1001, the save tap does nothing and shows no message.
                if (!PermissionManager.checkPermission(1001)){
                    return;
                }
                onSaveClick();
            }
        });
        
        setTitleVisibility(mIsShowTitle);
        // Kept for registerReceiver and onPause, which add and remove the save-trigger receiver.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Unregistering here means the local save broadcasts only reach this screen while it is
        // resumed; clearing the flag lets onResume register again.
        super.onPause();
        if(isRegisterBroad){
            mBroadcastManager.unregisterReceiver(broadcastReceiver);
            isRegisterBroad = false;
        }
    }
    
    @Override
    protected void onResume() {
        // The order matters: the receiver is registered, the device data is read, and then
        // refreshUI(false) rebuilds the connection buttons from the device. That last step
        // replaces any selection made before the pause but not saved.
        super.onResume();
        registerReceiver();
        refreshData();
        refreshUI(false);
    }
	
    /**
     * Runs only if isLegal passes. For both WAN modes, it fills IP, gateway, mask and both DNS
     * values from the wired fields for every connection type, including DHCP, where those rows may
     * be hidden. The device result 0 means success.
     */
    protected void onSaveClick(){
        if(isLegal()){
            String ip = mOutsideIp.getText().toString();
            String getway = mOutsideGetaway.getText().toString();
            String mask = mOutsideMask.getText().toString();
            String main_dns = mFirstDNS.getText().toString();
            String sub_dns = mSecondDNS.getText().toString();
            
            // Stays -1 when mShowType matches none of the three modes, which leads to the failure
            // toast.
            int result = -1;
            WanRequestConfig config = new WanRequestConfig();
            config.ip = ip;
            config.getway_ip = getway;
            config.mask = mask;
            config.main_dns = main_dns;
            config.sub_dns = sub_dns;
            config.index = mOutSideIndex;
            if (mShowType == NETWORK_TYPE_OUTSIDE) {
                //有线方式输入数据
                if(mOutConnType == OUTSID_TYPE_DHCP){
                    config.wan_type = 2;
                } else if(mOutConnType == OUTSID_TYPE_STATIC){
                    config.wan_type = 1;
                } else if(mOutConnType == OUTSID_TYPE_PPPOE){
                    config.name = mBroadAccount.getText().toString();
                    config.pwd = mBroadPsd.getText().toString();
                    config.peer_ip = mPeerIP.getText().toString();
                    config.wan_type = 3;
                }
                result = CLib.ClSetWanConfig(mHandle, config);
            } else if (mShowType == NETWORK_TYPE_WIFI) {
                //无线广域网方式输入数据
                if(mOutConnType == OUTSID_TYPE_DHCP){
                    config.wan_type = 2;
                } else if(mOutConnType == OUTSID_TYPE_STATIC){
                    config.wan_type = 1;
                } else if(mOutConnType == OUTSID_TYPE_PPPOE){
                    config.name = mBroadAccount.getText().toString();
                    config.pwd = mBroadPsd.getText().toString();
                    config.wan_type = 3;
                }
                String ssid = mWifissid.getText().toString();
                String psw = mWifiPsd.getText().toString();
                // Only an empty SSID stops the save here; an empty password is passed on.
                String err = "";
                if(TextUtils.isEmpty(ssid)){
                    err = getString(R.string.rf_gw_s4_config_error_no_wifissid);
                }
                if(!TextUtils.isEmpty(err)){
                    showNoticeDialog(err);
                    return;
                }
                // The SSID and password are sent before the WAN settings. A nonzero result only
                // shows a toast, and the WAN call still runs, so result reflects the WAN call
                // alone.
                int reval = CLib.ClSetSSIDAndPSD(mHandle, ssid, psw);
                if(reval!=0){
                    AlertToast.showShortAlert(this, getString(R.string.common_err_invlid_param));
                }
                result = CLib.ClSetWanConfig(mHandle, config);
                
            } else if (mShowType == NETWORK_TYPE_INSIDE) {
                CommDhcpConfig config2 = new CommDhcpConfig();
                config2.getway_ip = mInsidegetway.getText().toString();
                config2.start_ip = mInsideStartIp.getText().toString();
                config2.end_ip = mInsideEndIp.getText().toString();
                config2.mask = mInsideMask.getText().toString();
                // For example, a 24-hour lease sends a time of 1440; a lease of 0 sends 0.
                config2.time =lease * INSIDE_MINUTE;
                result = CLib.ClSetDhcpServerConfig(mHandle, config2);
            }
            // On success, inside mode always shows its tip. A screen with a title closes. Without
            // a title, the screen stays open and the WAN modes show a success toast.
            if (result == 0) {
                if(mShowType == NETWORK_TYPE_INSIDE)
                    AlertToast.showAlert(this, getString(R.string.ifanbox_intranet_set_tips));
                if (mIsShowTitle) {
                    finish();
                }else{
                    if(mShowType != NETWORK_TYPE_INSIDE)
                        AlertToast.showAlert(this, getString(R.string.common_success));
                }
            } else {
                Toast.makeText(getBaseContext(), getString(R.string.common_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * The branch is chosen by mOutConnType, not mShowType. Each message is only stored while error
     * is still empty, so all checks run but only the first failure is shown, in a notice dialog.
     * The method returns true only when no check stored a message.
     */
    private boolean isLegal(){
    	
        String error = "";
		// PPPoE needs a non-empty account, then a non-empty password; neither is checked for
		// format.
		if(mOutConnType == OUTSID_TYPE_PPPOE){
			String account = mBroadAccount.getText().toString();
			String psw = mBroadPsd.getText().toString();
			
			if(TextUtils.isEmpty(account)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_no_account);
				}
			}else if(TextUtils.isEmpty(psw)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_no_password);
				}
			}
		//内网配置逻辑判断
        } else if(mOutConnType == OUTSID_TYPE_IP_POOL){
			
			String gegway_inside = mInsidegetway.getText().toString();
			String start_inside = mInsideStartIp.getText().toString();
			String end_inside = mInsideEndIp.getText().toString();
			String mask_inside = mInsideMask.getText().toString();
			
			// The else-if chain reports only the first badly formed address among gateway, start
			// and end. Later checks still run, but they cannot replace that message.
			if(!isIPAddress(gegway_inside)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_getway);
				}
			}else if(!isIPAddress(start_inside)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_start_ip);
				}
			}else if(!isIPAddress(end_inside)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_end_ip);
				}
			}
			
			int addr = convertAddress(mask_inside);
			if (!isIPAddress(mask_inside) || Integer.toBinaryString(addr).contains("01") || !Integer.toBinaryString(addr).contains("0")) {
                if (TextUtils.isEmpty(error)) {
                    error = getString(R.string.rf_gw_s4_config_error_mask);
                }
            }
			if((convertAddress(start_inside)&addr)!=(convertAddress(gegway_inside)&addr)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_not_match);
				}
			}
			if((convertAddress(end_inside)&addr)!=(convertAddress(gegway_inside)&addr)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_not_match);
				}
			}
			
			int start = convertAddress(start_inside);
			int gegway = convertAddress(gegway_inside);
			int end = convertAddress(end_inside);
			
			if(start <= gegway && end >= gegway){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_can_not_includ);
				}
			}
			
			// ~addr keeps the host bits. With a /24 mask, a gateway ending in .255, with all host
			// bits set, or in .0, with none set, is rejected.
			if( ((~addr&gegway) == (~addr) || (~addr&gegway) == 0) ){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_getway);
				}
			}
			if( (gegway&addr) == (addr) || (addr&gegway) == 0){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_getway);
				}
			}
        } else if(mOutConnType == OUTSID_TYPE_DHCP){
			// In DHCP mode both DNS fields may be empty. A second DNS without a first is refused,
			// and any DNS value that is given must be a dotted address.
			String first_dns = mFirstDNS.getText().toString();
			String second_dns = mSecondDNS.getText().toString();
			
			if(TextUtils.isEmpty(first_dns)){
				if(!TextUtils.isEmpty(second_dns)){
					if(TextUtils.isEmpty(error)){
						error = getString(R.string.rf_gw_s4_config_error_Frist_DNS);
					}
				}
				
			}else {
				if(!isIPAddress(first_dns)){
					if(TextUtils.isEmpty(error)){
						error = getString(R.string.rf_gw_s4_config_error_DNS);
					}
				}
				if(!TextUtils.isEmpty(second_dns) && !isIPAddress(second_dns)){
					if(TextUtils.isEmpty(error)){
						error = getString(R.string.rf_gw_s4_config_error_DNS);
					}
				}
			}
		}else if(mOutConnType == OUTSID_TYPE_STATIC){
			//1、IP 网关 2、掩码地址 3、DNS 解析
			String outside_ip = mOutsideIp.getText().toString();
			String outside_mask = mOutsideMask.getText().toString();
			String outside_gateway = mOutsideGetaway.getText().toString();
			
			if(!isIPAddress(outside_ip)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_ip);
				}
			}else if(!isIPAddress(outside_mask)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_mask);
				}
			}else if(!isIPAddress(outside_gateway)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_getway);
				}
			}
			
			// This is the same contiguous-mask test as in the pool branch; the format was already
			// checked above.
			int addr = convertAddress(outside_mask);
			if (Integer.toBinaryString(addr).contains("01") || !Integer.toBinaryString(addr).contains("0")) {
			    if (TextUtils.isEmpty(error)) {
			        error = getString(R.string.rf_gw_s4_config_error_mask);
			    }
			}
			if((convertAddress(outside_ip)&addr)!=(convertAddress(outside_gateway)&addr)){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_not_match);
				}
			}
			
			String first_dns = mFirstDNS.getText().toString();
			String second_dns = mSecondDNS.getText().toString();
			// Unlike DHCP, static mode requires a first DNS.
			if(TextUtils.isEmpty(first_dns)){
			    if(TextUtils.isEmpty(error)){
			        error = getString(R.string.rf_gw_s4_config_error_Frist_DNS);
			    }
			}else {
				if(!isIPAddress(first_dns)){
				    if(TextUtils.isEmpty(error)){
				        error = getString(R.string.rf_gw_s4_config_error_DNS);
				    }
				}
				if(!TextUtils.isEmpty(second_dns) && !isIPAddress(second_dns)){
				    if(TextUtils.isEmpty(error)){
				        error = getString(R.string.rf_gw_s4_config_error_DNS);
				    }
				}
			}
			
			
			// Despite its name, gegway here holds the device's own IP. Its host bits must be
			// neither all zero nor all one, so x.x.x.0 and x.x.x.255 fail under a /24 mask.
			int gegway = convertAddress(outside_ip);
			if( ((~addr&gegway) == (~addr) || (~addr&gegway) == 0) ){
				if(TextUtils.isEmpty(error)){
					error = getString(R.string.rf_gw_s4_config_error_getway);
				}
			}
			
			// The gateway's network bits must be neither all ones nor all zeros under the mask.
			if((convertAddress(outside_gateway)&addr) == (addr) || (addr&convertAddress(outside_gateway)) == 0){
			    if(TextUtils.isEmpty(error)){
			        error = getString(R.string.rf_gw_s4_config_error_getway);
			    }
			}
			// The device IP must differ from the gateway.
			if((convertAddress(outside_ip)) == (convertAddress(outside_gateway))){
			    if(TextUtils.isEmpty(error)){
			        error = getString(R.string.rf_gw_s4_config_error_getway);
			    }
			}
		}
        
        boolean isLegal = TextUtils.isEmpty(error);
        if(!isLegal){
            showNoticeDialog(error);
        }
        
    	return isLegal;
    }
    
    private void refreshData() {
        // If no device is found, mDevInfo becomes null but mCommInfo keeps its previous value, so
        // the form keeps showing the last data it had.
        mDevInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if(mDevInfo!=null)
            mCommInfo = mDevInfo.com_udp_info;
    }
    
    /**
     * Does nothing until device info has been read. isInit only matters for the WAN modes, where
     * true keeps the user's current connection selection.
     */
    private void refreshUI(boolean isInit){
        if(mCommInfo!=null){
            if(mShowType == NETWORK_TYPE_INSIDE){
                // The address-pool form is hidden only when the device supports AC mode and
                // reports the bypass mode.
                if(mCommInfo.is_support_ac_mode && mCommInfo.ac_mode == IFanBoxControlActivity.TYPE_AC_MODE_BYPASS){
                    mNetworkLayout.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                }else{
                    mNetworkLayout.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                    ShowInSideUI();
                }
            }else{
                ShowOutSideUI(isInit);
            }
        }
    }
    
    /**
     * Fills the pool fields from the device's DHCP settings, converting its time to hours; for
     * example, 720 shows as 12. It then turns mLeft into one full-width, selected address-pool
     * button and hides the other two, even when no DHCP settings were received.
     */
    private void ShowInSideUI(){
        if(mCommInfo!=null && mCommInfo.dhcp_Config!=null){
            CommDhcpConfig config = mCommInfo.dhcp_Config;
            
            mInsidegetway.setText(config.getway_ip);
            mInsideStartIp.setText(config.start_ip);
            mInsideEndIp.setText(config.end_ip);
            mInsideMask.setText(config.mask);
            setIpLeaseString(config.time/INSIDE_MINUTE);
            lease = config.time/INSIDE_MINUTE;
        }
        
        mLeft.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
        mLeft.setText(getString(R.string.rf_gw_s4_config_dhcp_address_pool));
        mMid.setVisibility(View.GONE);
        mRight.setVisibility(View.GONE);

        mLeft.setSelected(true);
    }
    
    /**
     * First sets which rows are visible for the type. DHCP hides all address and account rows,
     * static shows IP, mask and gateway, PPPoE shows account, password, peer address and IP, and
     * other values hide everything. It then copies values from every item in mPhyConfig.config
     * whose network_type equals the type. When several items match, the last one's values stay.
     */
    private void setOutsideConnectType(int type){
        switch (type) {
        case OUTSID_TYPE_DHCP:
            mAccountLayout.setVisibility(View.GONE);
            mAccountLine.setVisibility(View.GONE);
            mPsdLayout.setVisibility(View.GONE);
            mPsdLine.setVisibility(View.GONE);
            mPeerLayou.setVisibility(View.GONE);
            mPeerLine.setVisibility(View.GONE);
            
            mIpLayout.setVisibility(View.GONE);
            mIpLine.setVisibility(View.GONE);
            mGatewayLayout.setVisibility(View.GONE);
            mGatewayLine.setVisibility(View.GONE);
            mMaskLayout.setVisibility(View.GONE);
            mMaskLine.setVisibility(View.GONE);
            break;
        case OUTSID_TYPE_STATIC:
            mAccountLayout.setVisibility(View.GONE);
            mAccountLine.setVisibility(View.GONE);
            mPsdLayout.setVisibility(View.GONE);
            mPsdLine.setVisibility(View.GONE);
            mPeerLayou.setVisibility(View.GONE);
            mPeerLine.setVisibility(View.GONE);
            
            mIpLayout.setVisibility(View.VISIBLE);
            mIpLine.setVisibility(View.VISIBLE);
            mMaskLayout.setVisibility(View.VISIBLE);
            mMaskLine.setVisibility(View.VISIBLE);
            mGatewayLayout.setVisibility(View.VISIBLE);
            mGatewayLine.setVisibility(View.VISIBLE);
            break;
        case OUTSID_TYPE_PPPOE:
            mAccountLayout.setVisibility(View.VISIBLE);
            mAccountLine.setVisibility(View.VISIBLE);
            mPsdLayout.setVisibility(View.VISIBLE);
            mPsdLine.setVisibility(View.VISIBLE);
            mPeerLayou.setVisibility(View.VISIBLE);
            mPeerLine.setVisibility(View.VISIBLE);
            
            mIpLayout.setVisibility(View.VISIBLE);
            mIpLine.setVisibility(View.VISIBLE);
            mMaskLayout.setVisibility(View.GONE);
            mMaskLine.setVisibility(View.GONE);
            mGatewayLayout.setVisibility(View.GONE);
            mGatewayLine.setVisibility(View.GONE);
            break;
        default:
            mAccountLayout.setVisibility(View.GONE);
            mAccountLine.setVisibility(View.GONE);
            mPsdLayout.setVisibility(View.GONE);
            mPsdLine.setVisibility(View.GONE);
            mPeerLayou.setVisibility(View.GONE);
            mPeerLine.setVisibility(View.GONE);
            
            mIpLayout.setVisibility(View.GONE);
            mIpLine.setVisibility(View.GONE);
            mGatewayLayout.setVisibility(View.GONE);
            mGatewayLine.setVisibility(View.GONE);
            mMaskLayout.setVisibility(View.GONE);
            mMaskLine.setVisibility(View.GONE);
            break;
        }
        
        // Before the WAN data has been read, only the row visibility changes.
        if(mPhyConfig==null || mPhyConfig.config==null)
            return;
        for (int i = 0; i < mPhyConfig.config.length; i++) {
            if (mPhyConfig.config[i] == null || mPhyConfig.config[i].network_type != type) {
                continue;
            }
            if (type == OUTSID_TYPE_PPPOE) {
                mBroadAccount.setText(mPhyConfig.config[i].name);
                mBroadPsd.setText(mPhyConfig.config[i].pwd);
                mPeerIP.setText(mPhyConfig.config[i].peer_ip);
                
                // With PPPoE, the IP field is shown but cannot be edited.
                mOutsideIp.setEnabled(false);
            } else if (type == OUTSID_TYPE_DHCP) {
                // With DHCP, the device-assigned IP, gateway and mask rows reappear read-only, but
                // only when the device reports a value for them.
                if (!TextUtils.isEmpty(mPhyConfig.config[i].ip)) {
                    mIpLayout.setVisibility(View.VISIBLE);
                    mIpLine.setVisibility(View.VISIBLE);
                    mOutsideIp.setEnabled(false);
                }
                if(!TextUtils.isEmpty(mPhyConfig.config[i].getway_ip)){
                    mGatewayLayout.setVisibility(View.VISIBLE);
                    mGatewayLine.setVisibility(View.VISIBLE);
                    mOutsideGetaway.setText(mPhyConfig.config[i].getway_ip);
                    mOutsideGetaway.setEnabled(false);
                }
                if (!TextUtils.isEmpty(mPhyConfig.config[i].mask)) {
                    mMaskLayout.setVisibility(View.VISIBLE);
                    mMaskLine.setVisibility(View.VISIBLE);
                    mOutsideMask.setText(mPhyConfig.config[i].mask);
                    mOutsideMask.setEnabled(false);
                }
                mFirstDNS.setHint(getString(R.string.rf_gw_s4_outside_dns_auto_obtain));
            } else if (type == OUTSID_TYPE_STATIC) {
                // Static mode makes the three address fields editable again, since the DHCP or
                // PPPoE branches may have disabled them earlier.
                mOutsideIp.setEnabled(true);
                mOutsideGetaway.setEnabled(true);
                mOutsideMask.setEnabled(true);
                mOutsideGetaway.setText(mPhyConfig.config[i].getway_ip);
                mOutsideMask.setText(mPhyConfig.config[i].mask);
                mSecondDNS.setHint("");
            }
            // The IP and both DNS fields are filled for every matching type, even when their rows
            // are hidden.
            mOutsideIp.setText(mPhyConfig.config[i].ip);
            mFirstDNS.setText(mPhyConfig.config[i].main_dns);
            mSecondDNS.setText(mPhyConfig.config[i].sub_dns);
        }
        
        
    }
    
    /**
     * Listens for two local actions; the receiver is created once and reused after each
     * re-registration. The extranet action only triggers a save in wired mode and the intranet
     * action only in inside mode, so Wi-Fi mode ignores both. A save started this way still goes
     * through isLegal and its dialog.
     */
    private void registerReceiver(){
        if (!isRegisterBroad) {
            IntentFilter intent = new IntentFilter("broadcast_extranet_setting");
            intent.addAction("broadcast_intranet_setting");
            if(broadcastReceiver==null){
                broadcastReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (("broadcast_extranet_setting".equals(action) && mShowType == NETWORK_TYPE_OUTSIDE)
                                || ("broadcast_intranet_setting".equals(action) && mShowType == NETWORK_TYPE_INSIDE)) {
                            onSaveClick();
                        }
                    }
                };
            }
            mBroadcastManager.registerReceiver(broadcastReceiver, intent);
            isRegisterBroad = true;
        }
    }
    
    /**
     * Wi-Fi mode shows the Wi-Fi section together with the WAN section, because its connection
     * settings use the same fields. A mode of 0 changes no visibility.
     */
    private void setViewType(){
        if(mShowType == NETWORK_TYPE_INSIDE){
            mInsideLayout.setVisibility(View.VISIBLE);
            mPoolLayout.setVisibility(View.VISIBLE);
            mWifiLayout.setVisibility(View.GONE);
            mOutSideLayout.setVisibility(View.GONE);
        }else if(mShowType == NETWORK_TYPE_OUTSIDE){
            mWifiLayout.setVisibility(View.GONE);
            mInsideLayout.setVisibility(View.GONE);
            mOutSideLayout.setVisibility(View.VISIBLE);
            mPoolLayout.setVisibility(View.GONE);
            
        }else if(mShowType == NETWORK_TYPE_WIFI){
            mWifiLayout.setVisibility(View.VISIBLE);
            mInsideLayout.setVisibility(View.GONE);
            mOutSideLayout.setVisibility(View.VISIBLE);
            mPoolLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the button for the item's connection type and returns it so the caller can set its
     * background. Unknown types fall back to mLeft, and a null item returns null without showing
     * anything.
     */
    private RadioButton setItemVisiable(CommWanConfigItem item) {
        if (item == null) {
            return null;
        }
        RadioButton button = null;
        switch (item.network_type) {
            case OUTSID_TYPE_STATIC:
                mMid.setVisibility(View.VISIBLE);
                button = mMid;
                break;
            case OUTSID_TYPE_DHCP:
                mLeft.setVisibility(View.VISIBLE);
                button = mLeft;
                break;
            case OUTSID_TYPE_PPPOE:
                mRight.setVisibility(View.VISIBLE);
                button = mRight;
                break;
            default:
                mLeft.setVisibility(View.VISIBLE);
                button = mLeft;
        }
        return button;
    }

    /**
     * Picks the last WAN entry whose wan_phy_type equals the current mode. If none matches,
     * mPhyConfig is a new CommWanPhyConfig, and the method stops when its config array is null. In
     * Wi-Fi mode, it also loads the access point name and password and the relay state before
     * setting up the connection buttons.
     */
    private void ShowOutSideUI(boolean isInit){
        if (mCommInfo.wan_config == null || mCommInfo.wan_config.config == null){
            return;
        }
        CommWanConfig config = mCommInfo.wan_config;
        
        if (mShowType == NETWORK_TYPE_WIFI) {
            mPhyConfig = new CommWanPhyConfig();
            for (int i = 0; i < config.config.length; i++) {
                if (config.config[i].wan_phy_type == NETWORK_TYPE_WIFI) {
                    mPhyConfig = config.config[i];
                }
            }
        } else {
            mPhyConfig = new CommWanPhyConfig();
            for (int i = 0; i < config.config.length; i++) {
                //在3个连接类型中选择设置界面展示的参数
                if (mShowType == config.config[i].wan_phy_type) {
                    mPhyConfig = config.config[i];
                }
            }
        }
        
        if (mPhyConfig.config == null) {
            return;
        }
        
        if (mShowType == NETWORK_TYPE_WIFI) {
            
            // The SSID field is filled with the caret placed at its end. The keyboard request is
            // posted, so it runs after the current layout pass, when the field can take focus.
            DevStateInfo info = CLib.ClGetDevStateInfo(mHandle);
            if (info != null) {
                mWifi_ssid = info.ap_ssid;
                mWifi_psswd = info.ap_passwd;
                if(!TextUtils.isEmpty(mWifi_ssid)){
                    mWifissid.setText(mWifi_ssid);
                    mWifissid.setSelection(mWifi_ssid.length());
                }
                
                mWifiPsd.setText(mWifi_psswd);
                mWifissid.post(new Runnable() {
                    
                    @Override
                    public void run() {
                        mWifissid.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mWifissid, InputMethodManager.SHOW_FORCED);
                        Log.Activity.e("open the inputMethod .....");
                    }
                });
            }
            // setChecked fires mChangeListener only when the state changes. With permission 1001,
            // that listener writes the device's own reported value back to it. Without relay
            // support, the relay row and its line are hidden.
            if (mCommInfo.is_support_repeat) {
                mRelay.setChecked(mCommInfo.repeat_onoff);
            } else {
                mRelayLayout.setVisibility(View.GONE);
                mRelayLine.setVisibility(View.GONE);
            }
        }
        
        // Kept so onSaveClick writes back to the same WAN entry.
        mOutSideIndex = mPhyConfig.index;
        // Only a full refresh, from onResume, rebuilds the buttons and takes the connection type
        // from the device. Refreshes from callbacks or a refused relay change keep the user's
        // current choice.
        if (!isInit) {
            mLeft.setVisibility(View.GONE);
            mMid.setVisibility(View.GONE);
            mRight.setVisibility(View.GONE);


            // Reads items 0 to 2 of the entry's config array. With only item 0 present, its button
            // gets the full-width background. With items 0 and 1, item 0 gets the right-hand
            // background and item 1 the left-hand one. In any other case, all three buttons are
            // shown.
            if (mPhyConfig.config[2] == null && mPhyConfig.config[1] == null) {
                RadioButton item = setItemVisiable(mPhyConfig.config[0]);
                if (item != null) {
                    item.setBackgroundResource(R.drawable.selector_rfgw_network_mode_whole);
                }
                // With a single offered type, the selection follows that item. A network_type
                // outside 1 to 3 leaves mOutConnType at its previous value.
                if (mPhyConfig.config[0].network_type == OUTSID_TYPE_STATIC) {
                    mOutConnType = OUTSID_TYPE_STATIC;
                } else if (mPhyConfig.config[0].network_type == OUTSID_TYPE_DHCP) {
                    mOutConnType = OUTSID_TYPE_DHCP;
                } else if (mPhyConfig.config[0].network_type == OUTSID_TYPE_PPPOE) {
                    // A PPPoE-only device starts on the PPPoE selection.
                    mOutConnType = OUTSID_TYPE_PPPOE;
                }
            } else if(mPhyConfig.config[0] != null && mPhyConfig.config[1] != null && mPhyConfig.config[2] == null) {
                RadioButton item = setItemVisiable(mPhyConfig.config[0]);
                if (item != null) {
                	item.setBackgroundResource(R.drawable.selector_rfgw_network_mode_right);
                }
                item = setItemVisiable(mPhyConfig.config[1]);
                if (item != null) {
                	item.setBackgroundResource(R.drawable.selector_rfgw_network_mode_left);
                }
                // With two or three offered types, the device's select_network_type decides the
                // starting choice.
                mOutConnType = mPhyConfig.select_network_type;
            } else {
                mLeft.setVisibility(View.VISIBLE);
                mMid.setVisibility(View.VISIBLE);
                mRight.setVisibility(View.VISIBLE);
                mOutConnType = mPhyConfig.select_network_type;
            }
            // The buttons' selected state drives their drawables, so exactly one is marked. Any
            // value other than static or PPPoE marks mLeft.
            switch (mOutConnType) {
                case OUTSID_TYPE_STATIC:
                    mLeft.setSelected(false);
                    mMid.setSelected(true);
                    mRight.setSelected(false);
                    break;
                case OUTSID_TYPE_DHCP:
                    mLeft.setSelected(true);
                    mMid.setSelected(false);
                    mRight.setSelected(false);
                    break;
                case OUTSID_TYPE_PPPOE:
                    mLeft.setSelected(false);
                    mMid.setSelected(false);
                    mRight.setSelected(true);
                    break;
                default:
                    mLeft.setSelected(true);
                    mMid.setSelected(false);
                    mRight.setSelected(false);
                    break;
            }
        }
        // Runs on every refresh, so the rows and field values always match mOutConnType, including
        // after a callback refresh.
        setOutsideConnectType(mOutConnType);
    }
    
    /**
     * A value of 0 shows the fixed "all" label. Any other value fills the hour count into the
     * lease format string; for example, 18 is inserted as "18".
     */
    private void setIpLeaseString(int hour){
         String lease;
         if(hour==0){
             lease = getString(R.string.rf_gw_s4_config_inside_lease_all);
         }else{
             lease = String.format(getString(R.string.rf_gw_s4_config_inside_lease_any), String.valueOf(hour));
         }
         mIpLease.setText(lease);
    }
    
    private void getIntentData(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras, the handle and mode stay 0, and mIsShowTitle and mIsDealCallback stay
        // false. With extras, the title flag defaults to true.
        if (bundle != null) {
            mHandle = bundle.getInt("handle", 0);
            mShowType  = bundle.getInt(SHOWTYPE, 0);
            mIsShowTitle = bundle.getBoolean("ShowTitle", true);
            mIsDealCallback = bundle.getBoolean(KEY_DEAL_CALLBACK, false);
        }
        // The starting connection type is the address pool in inside mode and DHCP otherwise;
        // ShowOutSideUI may replace the latter from the device.
        if(mShowType==NETWORK_TYPE_INSIDE){
            mOutConnType = OUTSID_TYPE_IP_POOL;
        }else{
            mOutConnType = OUTSID_TYPE_DHCP;
        }
    }
    
    @Override
    protected void initSubView() {
        // Any mode other than wired or inside, including 0, gets the Wi-Fi title.
        if(mShowType == NETWORK_TYPE_OUTSIDE){
            setTitle(getString(R.string.rf_gw_s4_outside_setting));
        }else if(mShowType == NETWORK_TYPE_INSIDE){
            setTitle(getString(R.string.rf_gw_s4_inside_setting));
        }else{
            setTitle(getString(R.string.rf_gw_s4_wifi_setting));
        }
        mNetworkLayout = (LinearLayout) subFindViewById(R.id.lin_network_set);
        mEmptyLayout = (LinearLayout) subFindViewById(R.id.linearlayout_empety);
        ((ImageView) subFindViewById(R.id.imgv_empty_icon)).setColorFilter(getResources().getColor(R.color.black_10),PorterDuff.Mode.SRC_IN);
        
        mWifiLayout = (LinearLayout) findViewById(R.id.rfgw_s4_network_wifi_setting_layout);
        mInsideLayout = (LinearLayout) findViewById(R.id.rfgw_s4_network_inside_setting_layout);
        mPoolLayout = (LinearLayout) findViewById(R.id.rfgw_s4_network_inside_IPpool_layout);
        mOutSideLayout = (LinearLayout) findViewById(R.id.rfgw_s4_network_outside_setting_layout);
        
        mIpLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_ip_address_layout);
        mMaskLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_mask_layout);
        mGatewayLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_getaway_layout);
        mAccountLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_account_layout);
        mPsdLayout = (LinearLayout) findViewById(R.id.rfgw_s4_outside_password_layout);
        mPeerLayou = (LinearLayout) findViewById(R.id.rfgw_s4_outside_peer_address_layout);
        mRelayLayout = (LinearLayout) findViewById(R.id.rfgw_s4_wifi_relay_isenable_layout);
        
        mIpLine = findViewById(R.id.rfgw_s4_outside_ip_address_line);
        mMaskLine = findViewById(R.id.rfgw_s4_outside_mask_line);
        mGatewayLine = findViewById(R.id.rfgw_s4_outside_getaway_line);
        mAccountLine = findViewById(R.id.rfgw_s4_outside_account_line);
        mPsdLine = findViewById(R.id.rfgw_s4_outside_password_line);
        mPeerLine = findViewById(R.id.rfgw_s4_outside_peer_address_line);
        mRelayLine = findViewById(R.id.rfgw_s4_wifi_relay_isenable_line);
        
        mWifissid = (EditText) findViewById(R.id.rfgw_s4_wifi_ssid);
        mWifiPsd = (EditText) findViewById(R.id.rfgw_s4_wifi_password);
        mRelay = (CheckBox) findViewById(R.id.rfgw_s4_wifi_relay_isenable);
        
        mInsidegetway = (EditText) findViewById(R.id.rfgw_s4_inside_ip);
        mInsideMask = (EditText) findViewById(R.id.rfgw_s4_inside_ip_mask);
        mInsideStartIp = (EditText) findViewById(R.id.rfgw_s4_inside_ip_start);
        mInsideEndIp = (EditText) findViewById(R.id.rfgw_s4_insdie_ip_end);
        mIpLease = (TextView) findViewById(R.id.rfgw_s4_insdie_ip_lease);
        
        mOutsideIp = (EditText) findViewById(R.id.rfgw_s4_outside_ip_address);
        mOutsideMask = (EditText) findViewById(R.id.rfgw_s4_outside_mask);
        mOutsideGetaway = (EditText) findViewById(R.id.rfgw_s4_outside_getaway);
        
        mBroadAccount = (EditText) findViewById(R.id.rfgw_s4_outside_account);
        mBroadPsd = (EditText) findViewById(R.id.rfgw_s4_outside_password);
        mPeerIP = (TextView) findViewById(R.id.rfgw_s4_outside_peer_address);
        mFirstDNS = (EditText) findViewById(R.id.rfgw_s4_outside_setting_first_dns);
        mSecondDNS = (EditText) findViewById(R.id.rfgw_s4_outside_setting_second_dns);
        // Both DNS fields are set to gray text once here and keep that color in every mode.
        mFirstDNS.setTextColor(getResources().getColor(R.color.gray));
        mSecondDNS.setTextColor(getResources().getColor(R.color.gray));
        mLeft = (RadioButton) findViewById(R.id.rfgw_s4_btn_switch_left);
        mMid = (RadioButton) findViewById(R.id.rfgw_s4_btn_switch_mide);
        mRight = (RadioButton) findViewById(R.id.rfgw_s4_btn_switch_right);
        
        // The same listener serves the relay box and all three connection buttons, and it tells
        // them apart by view id.
        mRelay.setOnCheckedChangeListener(mChangeListener);
        mLeft.setOnCheckedChangeListener(mChangeListener);
        mMid.setOnCheckedChangeListener(mChangeListener);
        mRight.setOnCheckedChangeListener(mChangeListener);
        
        // Registers the lease row with the base class click routing, which delivers the tap to
        // baseViewOnClickListerCallBack.
        this.setOnClickListner(mIpLease);
        // mLeft starts selected until refreshUI applies the device's choice.
        mLeft.setSelected(true);
        setViewType();
        
        // The label order must stay the same as in itemListener, which maps each label back to its
        // hour count by text.
        items = new String[] { 
        		getString(R.string.rf_gw_s4_config_inside_lease_6),
                getString(R.string.rf_gw_s4_config_inside_lease_12),
                getString(R.string.rf_gw_s4_config_inside_lease_18),
                getString(R.string.rf_gw_s4_config_inside_lease_24),
                getString(R.string.rf_gw_s4_config_inside_lease_all)
		};
		itemColors = new int[] {
				getResources().getColor(R.color.black_70),
				getResources().getColor(R.color.black_70),
				getResources().getColor(R.color.black_70),
				getResources().getColor(R.color.black_70),
				getResources().getColor(R.color.black_70)
		};
    }

    @Override
    protected void CallbackHandler(int nEvent, int nObjHandle, int nErrno) {
        super.CallbackHandler(nEvent, nObjHandle, nErrno);
        if (mIsDealCallback && mHandle == nObjHandle) {
            Log.Activity.d("wifi manage event:" + nEvent + ", obj_handle:" + nObjHandle + ", err_no:" + nErrno);
            switch (nEvent) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 11:
                    refreshData();
                    refreshUI(true);
                	checkStatus(nEvent, nObjHandle, mDevInfo); 
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Nothing is shown while isPageVisible is false, so messages from a save in the background are
     * dropped. The dialog is half the screen width; for example, 540 pixels on a 1080-pixel
     * screen.
     */
    private void showNoticeDialog(String err){
        if(isPageVisible){//在显示的时候才弹出
            dialog = new NoticeDialog(this, null, err);
            int width = ScreenUtil.getScreenWidth();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int)(width * 0.5);
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Only the lease row is handled here. The picker shows the five lease labels, and
        // itemListener applies the choice.
        if(v == mIpLease){
            StripDialog dialog  = new StripDialog(this, false);
            dialog.setItems(items, itemColors);
            dialog.setOnClickListener(itemListener);
            dialog.show();
        }
    }   
}
