/*
 * Builds a dialog whose only content is a single-line numeric field that masks its input, holds at
 * most six characters and is titled with the name passed to newInstance. newInstance stores the
 * name in the arguments, and initArguments reads it back as the title. getContentView creates the
 * field that isInputFinished and getPasswordNumber later read. Both readers check for a null
 * field, so they can be called before the content view has been built.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 对话框: 输入6位数字密码
 */
public class PwdInputDialogFragment extends BaseDialogFragment {
    private static final String KEY_SSID = "key.pidf.ssid";
    /** 密码位数 */
    private static final int PWD_LENGTH = 6;

    private EditText mEdtPwd = null;

    /**
     * @param ssid 密码所属的名称, 作为标题显示
     */
    static PwdInputDialogFragment newInstance(String ssid) {
        PwdInputDialogFragment fragment = new PwdInputDialogFragment();
        Bundle arg = new Bundle();
        arg.putString(KEY_SSID, ssid);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        mEdtPwd = new EditText(getContext());
        mEdtPwd.setSingleLine(true);
        mEdtPwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter blocks typing or pasting past six characters, so the equality test in
        // isInputFinished means all six digits are present.
        mEdtPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        // Style 2 gives white text on the white edit background; every other style value gives
        // black text on the black one.
        mEdtPwd.setTextColor(ThemeManager.getColor(getStyle() == 2 ? R.color.comm_white : R.color.comm_black));
        mEdtPwd.setBackgroundResource(getStyle() == 2 ? R.drawable.bsvw_shape_dialog_edit_text_white
                : R.drawable.bsvw_shape_dialog_edit_text_black);

        LinearLayout llInput = new LinearLayout(getContext());
        llInput.setPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_10),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_20),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_10),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_20));
        llInput.addView(mEdtPwd, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return llInput;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle arg) {
        setTitle(arg.getString(KEY_SSID));
        return true;
    }

    /**
     * @return 是否已输入全部6位
     */
    public boolean isInputFinished() {
        return mEdtPwd != null && mEdtPwd.length() == PWD_LENGTH;
    }

    /**
     * @return 输入的密码数字, 未输入时为0
     */
    public int getPasswordNumber() {
        if (mEdtPwd == null || mEdtPwd.length() == 0) {
            return 0;
        }
        // Leading zeros do not survive parsing: "001234" returns 1234. Six digits at most, 999999,
        // fits in an int.
        return Integer.parseInt(mEdtPwd.getText().toString());
    }
}
