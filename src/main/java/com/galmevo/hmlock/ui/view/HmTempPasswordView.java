/*
 * A digit-only password box built on TextView. The view claims to be a text editor and gives the
 * IME a plain BaseInputConnection with number input, so digits, delete and done arrive in
 * onKeyDown as key events. onKeyDown edits the mPassword buffer, which is capped at PWD_LEN,
 * redraws the slots and tells the listener of each change, of the buffer filling and of Enter.
 * setPassword replaces the buffer from code and tells the listener nothing.
 */
package com.galmevo.hmlock.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galmevo.hmlock.data.HmLockInfo;

/**
 * 门锁临时密码输入框: 8位数字逐格显示, 由软键盘输入
 */
public class HmTempPasswordView extends TextView {
    /** 密码位数 */
    private static final int PWD_LEN = HmLockInfo.DEF_TEMP_PWD_NUM;

    private final StringBuilder mPassword = new StringBuilder();
    private PasswordListener mPasswordListener;

    /**
     * 输入监听
     */
    public interface PasswordListener {
        /** 密码变化 */
        void passwordChange(String password);

        /** 输满8位 */
        void passwordComplete();

        /** 按下确定键 */
        void keyEnterPress(String psw, boolean isEncrypt);

        /** 输入一位数字之前 */
        void onPrepareInput();
    }

    public HmTempPasswordView(Context context) {
        this(context, null);
    }

    public HmTempPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable in touch mode so requestFocus in showInputMethod can take focus and key events
        // reach this view; showPassword draws the empty slots at once.
        setFocusableInTouchMode(true);
        showPassword();
    }

    public void setPasswordListener(PasswordListener listener) {
        mPasswordListener = listener;
    }

    public String getPassword() {
        return mPassword.toString();
    }

    /**
     * No length cap or listener call here: a longer string is stored whole, but showPassword draws
     * only its first PWD_LEN characters.
     */
    public void setPassword(String password) {
        mPassword.setLength(0);
        mPassword.append(password);
        showPassword();
    }

    public void setCursorEnable(boolean enable) {
        setCursorVisible(enable);
    }

    public void showInputMethod() {
        requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Number class so the keyboard offers digits; BaseInputConnection turns the done action
        // into KEYCODE_ENTER events, which onKeyDown handles below.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // 非完整编辑器: 输入法的文字以按键事件送达 onKeyDown
        return new BaseInputConnection(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (mPasswordListener != null) {
                // onPrepareInput fires for every digit key, even when the buffer is already full
                // and the digit is then dropped.
                mPasswordListener.onPrepareInput();
            }
            if (mPassword.length() < PWD_LEN) {
                // KEYCODE_0 to KEYCODE_9 are consecutive, so the offset is the digit: KEYCODE_7
                // minus KEYCODE_0 is 7, which gives '7'.
                mPassword.append((char) ('0' + keyCode - KeyEvent.KEYCODE_0));
                onPasswordChanged();
                // passwordComplete fires only on the key that brings the length to PWD_LEN, right
                // after passwordChange; later digits are consumed with no change.
                if (mPassword.length() == PWD_LEN && mPasswordListener != null) {
                    mPasswordListener.passwordComplete();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Delete on an empty buffer is still consumed, with no redraw or callback.
            if (mPassword.length() > 0) {
                mPassword.setLength(mPassword.length() - 1);
                onPasswordChanged();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (mPasswordListener != null) {
                // Enter passes the buffer at whatever length it has, always with isEncrypt false.
                mPasswordListener.keyEnterPress(getPassword(), false);
            }
            return true;
        }
        // Keys other than digits, delete and Enter, such as back, fall through to TextView.
        return super.onKeyDown(keyCode, event);
    }

    private void onPasswordChanged() {
        showPassword();
        if (mPasswordListener != null) {
            mPasswordListener.passwordChange(getPassword());
        }
    }

    /** 每格一位, 未输入的格子显示下划线 */
    private void showPassword() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < PWD_LEN; i++) {
            // Slots are joined by single spaces: with PWD_LEN 8 and "12" typed, the text is "1 2 _
            // _ _ _ _ _".
            text.append(i > 0 ? " " : "").append(i < mPassword.length() ? mPassword.charAt(i) : '_');
        }
        setText(text);
    }
}
