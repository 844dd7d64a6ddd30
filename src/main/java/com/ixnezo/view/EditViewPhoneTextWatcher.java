/*
 * Text watcher that sends an empty message to the given handler whenever the text really changes,
 * leaving the handler's owner to clear the password field.
 */
package com.ixnezo.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * 手机号输入框的监听: 号码一变就通知页面清空密码。
 */
public class EditViewPhoneTextWatcher implements TextWatcher {
    /** 通知清空密码的消息 */
    public static final int MSG_CLEAR_PWD = 0x1234;

    private final Handler mHandler;

    public EditViewPhoneTextWatcher(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips calls where nothing was removed or inserted; with a null handler the watcher does
        // nothing.
        if (mHandler != null && (before != 0 || count != 0)) {
            mHandler.sendEmptyMessage(MSG_CLEAR_PWD);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
