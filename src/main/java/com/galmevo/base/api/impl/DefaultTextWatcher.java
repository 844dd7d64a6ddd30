/*
 * Implements all three TextWatcher callbacks as empty methods, so a subclass or anonymous class
 * overrides only the callbacks it needs.
 */
package com.galmevo.base.api.impl;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 空实现的TextWatcher，子类只需复写关心的回调
 */
public class DefaultTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
