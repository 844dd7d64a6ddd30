/*
 * Enforces a maximum text length on an edit field: beforeTextChanged remembers the last text that
 * fits, and afterTextChanged, when the length reported by Clib.jniGetStringUTFCharsLength goes
 * over mMaxLen, optionally reports mErrorMsg and puts the remembered text back.
 */
package com.galmevo.base.api.impl;

import android.text.Editable;
import android.widget.EditText;

import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.tools.system.PhoneInfo;
import com.galmevo.wukit.tools.system.SysUtils;

public class DefaultNumTextWatcher extends DefaultTextWatcher {
    private static int DEF_TEXT_LEN_LIMIT = 128;

    private int mMaxLen = DEF_TEXT_LEN_LIMIT;
    private String mLastText = "";
    private String mBeforeText = "";

    private String mErrorMsg = "";
    private EditText mEdtText = null;

    public DefaultNumTextWatcher(int maxLen) {
        // A zero or negative maxLen keeps the default limit of 128.
        mMaxLen = maxLen > 0 ? maxLen : mMaxLen;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Unchanged text is skipped, so repeated callbacks for the same content do no work.
        if (mLastText.equals(s.toString())) {
            return;
        }

        mLastText = s.toString();
        if (Clib.jniGetStringUTFCharsLength(mLastText) > mMaxLen) {
            // The error is shown only after setEditErrMsg has supplied a field and a non-empty
            // message; below SDK 21 it appears on the field itself, otherwise as a toast.
            if (mEdtText != null && !SysUtils.Text.isEmpty(mErrorMsg)) {
                if (PhoneInfo.AndroidSDK < 21) {
                    mEdtText.setError(mErrorMsg);
                } else {
                    AlertToast.showAlert(mEdtText.getContext(), mErrorMsg);
                }
            }
            // 文本长度超限, 恢复输入框到上一个状态
            s.clear();
            s.append(mBeforeText);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        super.beforeTextChanged(s, start, count, after);
        // Text already over the limit is not recorded, so the restore never brings it back.
        if (Clib.jniGetStringUTFCharsLength(s.toString()) <= mMaxLen) {
            mBeforeText = s.toString();
        }
    }

    public void setEditErrMsg(EditText editText, String errMsg) {
        mEdtText = editText;
        mErrorMsg = errMsg;
    }
}
