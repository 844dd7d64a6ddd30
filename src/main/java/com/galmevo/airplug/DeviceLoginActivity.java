/*
 * Adds a device as a user from its serial number and password. login checks both fields and asks
 * UserManager to add the user; the outcome arrives later through CallbackHandler. CallbackHandler
 * matches events to this attempt by looking up the user under the serial number now in the box. A
 * failed attempt removes the user again so the form can be sent once more.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * 用设备登录：输入设备序列号与设备密码，把设备作为用户加入
 */
public class DeviceLoginActivity extends BaseActivity {
    /** 预填的设备序列号 */
    public static final String EXTRA_SN = "scansn";

    private EditText mEdtSn;
    private EditText mEdtPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = MyUtils.dip2px(this, 16);
        root.setPadding(pad, pad, pad, pad);
        mEdtSn = new EditText(this);
        mEdtSn.setHint(R.string.device_login_sn_hint);
        mEdtSn.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Filled in from the scansn extra when another page passes a scanned serial; a missing
        // extra leaves the box empty.
        mEdtSn.setText(getIntent().getStringExtra(EXTRA_SN));
        mEdtPwd = new EditText(this);
        mEdtPwd.setHint(R.string.v3_list_input_pwd);
        mEdtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(mEdtSn);
        root.addView(mEdtPwd);
        setContentView(root);
        setTitle(getString(R.string.device_login_title));
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        String sn = mEdtSn.getText().toString().trim();
        // The password is not trimmed, so spaces around it are sent as part of it, unlike the
        // serial.
        String pwd = mEdtPwd.getText().toString();
        if (TextUtils.isEmpty(sn)) {
            AlertToast.showAlertCenter(this, getString(R.string.device_login_sn_hint));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            AlertToast.showAlertCenter(this, getString(R.string.v3_list_input_pwd));
            return;
        }
        // Only a negative return is an immediate failure; otherwise the page stays open and waits
        // for callbacks.
        if (UserManager.sharedUserManager().addUser(sn, pwd) < 0) {
            AlertToast.showAlertCenter(this, getString(R.string.device_login_fail));
        }
    }

    /** 登录结果: 失败(11)提示其last_err并删除该用户(设备移出家庭), 可重输密码; 登录成功后设备信息(4)到达即关闭 */
    @Override
    protected void CallbackHandler(int event, int handle, int errCode) {
        super.CallbackHandler(event, handle, errCode);
        // Uses the box's current text, so if the serial is edited after submitting, later
        // callbacks for the earlier attempt are ignored.
        UserInfo user = UserManager.sharedUserManager().findUserByName(mEdtSn.getText().toString().trim());
        if (user == null || user.UserHandle != handle) {
            return;
        }
        if (event == 11) {
            CLib.showLastError(this, user.last_err);
            UserManager.sharedUserManager().deleteUserByHandle(handle, (byte) 1);
        } else if (event == 4 && user.last_err == 0) {
            finish();
        }
    }
}
