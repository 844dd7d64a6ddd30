/*
 * Shows one text field, a tips line and an OK button that is enabled only while the field holds
 * text. Clicks arrive through baseViewOnClickListerCallBack; OK hides the soft keyboard and hands
 * the trimmed input to the subclass's onClickOk.
 */
package com.galmevo.base.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.edit.ClearableLinedEditText;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 只有一个编辑框的Fragment
 */
public abstract class BaseSingleEditFragment extends BaseFragment {
    protected ClearableLinedEditText mClearableLinedEditText;
    protected TextView mTextView;
    protected Button mButton;

    @Override
    protected void setContent() {
        setContentView(R.layout.bsvw_layout_single_edit);
    }

    @Override
    protected void initView() {
        mClearableLinedEditText = (ClearableLinedEditText) findViewById(R.id.bsvw_edit);
        mButton = (Button) findViewById(R.id.bsvw_ok);
        mTextView = (TextView) findViewById(R.id.bsvw_tips);

        mClearableLinedEditText.setShowLenLimit(false);
        mClearableLinedEditText.setColorInputHint(Integer.MIN_VALUE);
        mClearableLinedEditText.setAlwaysShowCrossDel(false);
        mTextView.setVisibility(View.GONE);

        // Routes the button's clicks to baseViewOnClickListerCallBack below.
        setOnClickListener(mButton);

        // The button starts disabled and the watcher then follows the text, so it never starts
        // enabled with an empty field.
        setButtonEnableListener();
    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void initField() {}

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.bsvw_ok) {
            onClickOk();
        }
    }

    protected void setTextTips(String tips) {
        // Empty tips hide the line; otherwise it is shown with the text.
        if (SysUtils.Text.isEmpty(tips)) {
            mTextView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(tips);
        }
    }

    private void onClickOk() {
        // Hides the keyboard before handing over the input.
        UiUtils.View.tryHideSoftInput(getContext(), mButton);
        onClickOk(mClearableLinedEditText.getInputEditView().getText().toString().trim());
    }

    /**
     * Gets the input trimmed, so whitespace-only text such as "  " enables the button yet arrives
     * here as "".
     */
    public abstract void onClickOk(String edit);

    private void setButtonEnableListener() {
        mButton.setEnabled(false);
        mClearableLinedEditText.getInputEditView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only the raw length counts here; any character, whitespace included, enables the
                // button.
                boolean isEmptyText = s == null || s.length() <= 0;
                mButton.setEnabled(!isEmptyText);
            }
        });
    }

}
