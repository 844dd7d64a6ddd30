/*
 * Sends a device new Wi-Fi settings: the network WifiConnect currently reports, plus a password
 * the user types. onCreate closes the page unless checkState returns 3 and isIn5GFreq does not
 * flag the SSID. It then shows the SSID and resolves the device through refreshDev. The change
 * button goes through onClickChange to sendCmd, which sends the raw SSID bytes when there are any
 * and the text SSID otherwise. CallbackHandler reports the outcome and closes the page on type
 * 1297. ssid, rawSsid, pwd and dev are shared fields filled along this path.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

public class DeviceWifiChangeActivity extends BaseActivity {

    private int handle;
    private String ssid;
    /**
     * Octet form of the SSID; when it is non-empty, sendCmd uses it in place of ssid.
     */
    private byte[] rawSsid;
    private String pwd;
    private DevInfo dev;

    private ImageView imgWifi;
    private TextView txtSsid;
    private EditText edtPwd;
    private Button btnChange;

    private UserManager userManager;
    private WifiConnect wifiConnect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_reset_ssid);
        setTitle(getString(R.string.page_dev_reset_device_wifi));
        handle = getIntent().getIntExtra("handle", 0);
        wifiConnect = new WifiConnect(getApplicationContext());
        // Any state other than 3 ends the page with a toast; the else branch keeps the rest of
        // onCreate from running.
        if (wifiConnect.checkState() != 3) {
            AlertToast.showAlert(DeviceWifiChangeActivity.this, getString(R.string.check_wifi));
            finish();
        } else {
            rawSsid = wifiConnect.getOctetSSid();
            ssid = wifiConnect.getSSID();
            // The explicit return is needed because finish() does not stop onCreate from running
            // on.
            if(wifiConnect.isIn5GFreq(ssid)){
                AlertToast.showAlert(DeviceWifiChangeActivity.this, getString(R.string.remind_content3));
                finish();
                return;
            }
            userManager = UserManager.sharedUserManager();
            setTxtSsid();
            refreshDev();
        }
    }

    /**
     * Phone users resolve the device directly by handle. Other users resolve the handle to a user
     * and take that user's master device; dev is left unchanged when no user matches.
     */
    private void refreshDev() {
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo u = userManager.findUserByHandle(handle);
            if (u != null) {
                dev = u.getMasterDeviceInfo();
            }
        }
    }

    private void refreshSSID() {
        setTxtSsid();
    }

    /**
     * Hides the keyboard, then asks for confirmation when the password is empty and sends any
     * other password at once.
     */
    private void onClickChange() {
        pwd = edtPwd.getText().toString();
        ViewUtils.tryHideSoftInput(this, getCurrentFocus());
        if(TextUtils.isEmpty(pwd)) {
            showWifiPwdConfirDialog();
        }else {
            sendCmd();
        }
    }

    private void sendCmd() {
        // Nothing is sent unless PermissionManager.checkPermission(1101) returns true. A nonzero
        // result from either reset call is shown through CLib.showRSErro.
        if (PermissionManager.checkPermission(1101)) {
            int ret;
            if(rawSsid != null && rawSsid.length > 0){
                ret = CLib.ClResetDevWifiRaw(handle,rawSsid, pwd);
            }else {
                ret = CLib.ClResetDevWifi(handle, ssid, pwd);
            }
            if (ret != 0) {
                CLib.showRSErro(this.getBaseContext(), ret);
            }
        }
    }


    /**
     * Rereads both SSID forms, but only while the state is 3, so tapping the Wi-Fi icon picks up a
     * network change. The label is left as it is for a null SSID or the literal text "NULL".
     */
    private void setTxtSsid() {
        if (wifiConnect.checkState() == 3) {
            ssid = wifiConnect.getSSID();
            rawSsid = wifiConnect.getOctetSSid();
            if (ssid != null && !ssid.equals("NULL")) {
                txtSsid.setText(ssid);
            }
        }
    }

    private void showComfirDialog() {
        new CustomDialog(this).setTitle(getString(R.string.warn))
                .setMessage(getString(R.string.slave_resetwifi_sure))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {
                    @Override
                    public void onClick(CustomDialogInterface dialog, int which, CharSequence data) {
                        sendCmd();
                    }
                })
                .setNegativeButton(getString(R.string.slave_reboot_cancel), null)
                .show();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if (id == R.id.imgv_reset_ssid) {
            refreshSSID();
        } else if (id == R.id.btn_change) {
            onClickChange();
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        imgWifi = (ImageView) findViewById(R.id.imgv_reset_ssid);
        txtSsid = (TextView) findViewById(R.id.txtv_ssid);
        edtPwd = (EditText) findViewById(R.id.edt_pwd);
        btnChange = (Button) findViewById(R.id.btn_change);
        AppStyleManager.setEditTextStyle(this, edtPwd);
        AppStyleManager.setBtnClickSelectorStyle(this, btnChange);
        // Tints the icon and draws a circular stroke around it, both in BaseActivity's main_color.
        imgWifi.setColorFilter(main_color);
        imgWifi.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color, 0, 2.0F));
        setSubViewOnClickListener(btnChange);
        setSubViewOnClickListener(imgWifi);
    }

    @Override
    protected void CallbackHandler(int type, int para1, int para2) {
        super.CallbackHandler(type, para1, para2);
        // Events for other handles are dropped only for non-phone users; phone users handle every
        // event, whatever para1 is.
        if (handle != para1 && !isPhoneUser) {
            return;
        }
        switch (type) {
            // The device is looked up again before checkStatus, so the status check works on
            // current data.
            case 4:
                refreshDev();
                checkStatus(type, para1, dev);
                break;
            // Type 1297 shows the success text and closes the page; type 1298 shows the failure
            // text and keeps the page open for another try.
            case 1297:
                AlertToast.showAlert(this, getString(R.string.common_success));
                finish();
                break;
            case 1298:
                AlertToast.showAlert(this, getString(R.string.common_changewifi_failed));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs checkStatus with type 0 and the stored dev each time the page becomes visible.
        checkStatus(0, handle, dev);
    }
    /**
     * 密码为空时弹出确认对话框
     */
    private void showWifiPwdConfirDialog() {
        View contentView = getLayout(R.layout.pop_tips_nopwd);
        ((TextView) contentView.findViewById(R.id.txt_nopwd_tip1)).setText(ssid);
        final CustomSlidDialog cDialog = CustomSlidDialog.msgDefualtDialog(this);
        // The dialog height is four times the pixel size of 56dp.
        cDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56.0F) * 4);
        cDialog.setCancelable(true);
        cDialog.setTitle(getString(R.string.smart_config_mode_change));
        cDialog.setCanceledOnTouchOutside(true);
        cDialog.setContentView(contentView);
        cDialog.setPositiveButton(getString(R.string.smart_config_null_pwd_positive), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends with the empty password that onClickChange already stored in pwd, then
                // closes the dialog.
                sendCmd();
                cDialog.dismiss();
            }
        });
        cDialog.setNegativeButton(getString(R.string.smart_config_null_pwd_negtivie), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cDialog.dismiss();
            }
        });
        cDialog.show();

    }
}
