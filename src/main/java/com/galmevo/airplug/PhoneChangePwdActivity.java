/*
 * Changes the password of the device named by the handle extra. On save, both password boxes are
 * read, and the new password is sent with CLib.ClUserModifyPassword only after the checks for
 * empty input, mismatch and an unknown or offline device pass. The page closes on success.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * 修改设备密码：输入两次新密码，保存后发给设备("handle")
 */
public class PhoneChangePwdActivity extends BaseActivity {
    private int mHandle;
    private EditText mEdtPwd;
    private EditText mEdtConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("handle", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = MyUtils.dip2px(this, 16);
        root.setPadding(pad, pad, pad, pad);
        mEdtPwd = buildPwdEdit(R.string.page_change_password_newpwd_hint);
        mEdtConfirm = buildPwdEdit(R.string.layout_change_confirmpwd);
        root.addView(mEdtPwd);
        root.addView(mEdtConfirm);
        setContentView(root);
        setTitle(getString(R.string.v3_list_long_changpwd));
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Both boxes use masked text input and differ only in their hint.
     */
    private EditText buildPwdEdit(int hintRes) {
        EditText edt = new EditText(this);
        edt.setHint(hintRes);
        edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return edt;
    }

    private void save() {
        String pwd = mEdtPwd.getText().toString();
        // Neither box is trimmed, so spaces count as characters and a password of only spaces
        // passes this check.
        if (TextUtils.isEmpty(pwd)) {
            AlertToast.showAlertCenter(this, getString(R.string.eplug_modinfo_passwd_empty));
            return;
        }
        if (!pwd.equals(mEdtConfirm.getText().toString())) {
            AlertToast.showAlertCenter(this, getString(R.string.info_changepwd_notsame));
            return;
        }
        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        // Checked here so that an offline device is reported before any request is made.
        if (dev == null || !dev.is_online) {
            AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
            return;
        }
        // Sent to dev.handle from the lookup rather than to mHandle. A zero return is success;
        // anything else shows the failure message and keeps the page open for another try.
        if (CLib.ClUserModifyPassword(dev.handle, pwd) == 0) {
            AlertToast.showAlertCenter(this, getString(R.string.sys_settings_pwd_ok));
            finish();
        } else {
            AlertToast.showAlertCenter(this, getString(R.string.sys_settings_pwd_fail));
        }
    }
}
