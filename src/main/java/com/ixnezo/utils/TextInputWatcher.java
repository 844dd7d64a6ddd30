/*
 * Turns TextWatcher into one callback that reports, after each change, whether an input box is
 * blank; the listener is set through a chained setter.
 */
package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框内容监听: 每次内容变化都告诉监听者输入框是否为空(只含空白也算空)。
 */
public class TextInputWatcher implements TextWatcher {

    public interface TextListener {
        /**
         * isBlank is true for empty text and for text that is only whitespace.
         */
        void txtChangeListener(boolean isBlank);
    }

    private final EditText mEditText;
    private TextListener mListener;

    public TextInputWatcher(EditText editText) {
        mEditText = editText;
    }

    /** 返回自身, 以便直接传给addTextChangedListener */
    public TextInputWatcher setTextInputListener(TextListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Required by the interface; only afterTextChanged does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (mListener != null) {
            // Reads the bound EditText when one was given, otherwise the edited text passed in.
            CharSequence text = mEditText != null ? mEditText.getText() : s;
            // trim() makes "  " count as blank; with no listener set, changes are ignored.
            mListener.txtChangeListener(text == null || TextUtils.isEmpty(text.toString().trim()));
        }
    }
}
