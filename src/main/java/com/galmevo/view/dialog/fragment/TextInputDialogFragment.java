/*
 * Builds a text-entry dialog: an EditText on a padded colored panel, optionally followed by a
 * check box whose default label is a remember-password text. The hint and initial content come
 * from the bundle written by newInstance, or the content from setInputText, with initArguments
 * filling only what is still empty; initSelfStyle picks the text color, panel color and edit
 * background by style. getContentView reads every field once to build the views, so configuration
 * must happen before it runs, while getCurrentValue and isChecked read the built views afterwards.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 对话框: 文本输入框
 */

public class TextInputDialogFragment extends BaseDialogFragment {

    private static final String KEY_HINT = "key.idf.hint";
    private static final String KEY_CONTENT = "key.idf.content";

    // 输入框的提示内容
    private String mTextHint = null;
    // 输入框的内容
    private String mTextContent = null;

    // 输入类型(默认为普通文本输入)
    private int mInputType = InputType.TYPE_CLASS_TEXT;
    // 输入框控件
    private EditText mEdtContent = null;
    // 字体颜色
    private @ColorInt
    int mTextColor = 0;
    // 字体大小
    private int mTextSize = 18;
    // 字体行数
    private int mTextLine = 1;
    // 字体内容的监听
    private TextWatcher mTextWatcher = null;
    // 输入框的背景颜色
    private @ColorInt
    int mTextBgColor = 0;
    // 输入框的背景资源
    private @DrawableRes
    int mEditBgRid = 0;
    // 限制输入的最大长度
    private int mTextMaxLength = 50;

    // 是否显示记住密码选择框
    private boolean mShowChb = false;
    // 是否被选中
    private boolean mChbCheck = false;
    // 记住密码选项
    private CheckBox mChbContent = null;
    private View.OnClickListener mChbClickListener = null;
    // 记住密码文本
    private String mChbText = null;

    /**
     * Asks the base class to handle layout itself and seeds the panel color with white;
     * initSelfStyle replaces that color for styles 0 to 2.
     */
    public TextInputDialogFragment() {
        super();

        setAutoHandleLayout(true);
        mTextBgColor = ThemeManager.getColor(R.color.comm_white);
    }

    /**
     * An empty hint or content is left out of the bundle, so initArguments reads null for it.
     */
    static TextInputDialogFragment newInstance(String textContent, String textHint) {
        TextInputDialogFragment fragment = new TextInputDialogFragment();

        Bundle arg = new Bundle();
        if (!TextUtils.isEmpty(textHint)) {
            arg.putString(KEY_HINT, textHint);
        }

        if (!TextUtils.isEmpty(textContent)) {
            arg.putString(KEY_CONTENT, textContent);
        }

        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        // With one line the field is single-line and keeps mInputType as is; otherwise it shows
        // that many lines and the multi-line flag is ORed in. For example setTextLine(3) gives
        // setLines(3), setMaxLines(3) and TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE by default.
        mEdtContent = new EditText(getContext());
        // 设置是否多行
        if (mTextLine == 1) {
            mEdtContent.setSingleLine(true);
        } else {
            mEdtContent.setLines(mTextLine);
        }
        mEdtContent.setMaxLines(mTextLine);

        mEdtContent.setTextColor(mTextColor);
        mEdtContent.setTextSize(mTextSize);
        mEdtContent.setInputType(mTextLine == 1 ? mInputType : mInputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        // Falls back to the white edit shape only when no style set a background; styles 0 to 2
        // set one in initSelfStyle.
        if (mEditBgRid == 0) {
            mEditBgRid = R.drawable.bsvw_shape_dialog_edit_text_white;
        }
        mEdtContent.setBackgroundResource(mEditBgRid);
        // Caps input at mTextMaxLength characters, 50 unless changed.
        mEdtContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mTextMaxLength)});

        if (!TextUtils.isEmpty(mTextHint)) {
            mEdtContent.setHint(mTextHint);
        }
        if (!TextUtils.isEmpty(mTextContent)) {
            mEdtContent.setText(mTextContent);
            // Places the cursor after the prefilled text so typing continues from its end.
            mEdtContent.setSelection(mTextContent.length());
        }
        // The watcher is attached after the initial setText, so it does not see the prefilled
        // content.
        if (mTextWatcher != null) {
            mEdtContent.addTextChangedListener(mTextWatcher);
        }


        LinearLayout llInput = new LinearLayout(getContext());
        llInput.setOrientation(LinearLayout.VERTICAL);
        llInput.setBackgroundColor(mTextBgColor);
        // Pads the panel by the 10 dimension at the sides and the 20 dimension above and below,
        // around the field and check box.
        llInput.setPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_10),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_20),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_10),
                ThemeManager.getDimens(R.dimen.fmwk_dimen_20));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llInput.addView(mEdtContent, layoutParams);

        // The check box exists only when mShowChb was set; otherwise isChecked has no box to read.
        if (mShowChb) {
            mChbContent = new CheckBox(getContext());
            mChbContent.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
            // Size is given in raw pixels from a dimension, unlike the field, whose mTextSize is
            // in scaled pixels.
            mChbContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.bsvw_font_big));
            mChbContent.setPadding(ThemeManager.getDimens(R.dimen.fmwk_dimen_5), 0, 0, 0);
            if (TextUtils.isEmpty(mChbText)) {
                mChbContent.setText(ThemeManager.getString(R.string.bsvw_remember_pwd));
            } else {
                mChbContent.setText(mChbText);
            }
            if (mChbClickListener != null) {
                mChbContent.setOnClickListener(mChbClickListener);
            }
            mChbContent.setButtonDrawable(R.drawable.bsvw_selector_remember_pwd);
            mChbContent.setChecked(mChbCheck);

            llInput.addView(mChbContent);
        }

        return llInput;
    }

    /**
     * 获取当前输入的值
     *
     * @return 当前输入的值
     */
    public String getCurrentValue() {
        // Reads the live field, so it must be called only after getContentView has built it;
        // before that mEdtContent is null.
        return mEdtContent.getText().toString();
    }

    @Override
    protected boolean initArguments(@NonNull Bundle arg) {
        // Only empty fields are filled, so content set through setInputText beforehand wins over
        // the bundle value.
        if (TextUtils.isEmpty(mTextHint)) {
            mTextHint = arg.getString(KEY_HINT);
        }
        if (TextUtils.isEmpty(mTextContent)) {
            mTextContent = arg.getString(KEY_CONTENT);
        }

        return true;
    }

    @Override
    protected void initSelfStyle() {
        super.initSelfStyle();

        // Text color is chosen only when none was set. Styles 0 and 1 use black text on white with
        // the black-named edit shape, style 2 white text on the black item color with the
        // white-named shape, and other styles leave all three as they were.
        switch (getStyle()) {
            case 0:
            case 1:
                if (mTextColor == 0) {
                    mTextColor = ThemeManager.getColor(R.color.comm_black);

                }
                mTextBgColor = ThemeManager.getColor(R.color.comm_white);
                mEditBgRid = R.drawable.bsvw_shape_dialog_edit_text_black;

                break;
            case 2:
                if (mTextColor == 0) {
                    mTextColor = ThemeManager.getColor(R.color.comm_white);
                }
                mTextBgColor = ThemeManager.getColor(R.color.comm_item_black);
                mEditBgRid = R.drawable.bsvw_shape_dialog_edit_text_white;
                break;
            default:
                break;
        }
    }

    /**
     * 获取记住密码选项是否被勾选
     *
     * @return true: 被勾选；false: 没有被勾选
     */
    public boolean isChecked() {
        // Reports the live check box state, and false when the box was never built.
        if (mChbContent != null) {
            return mChbContent.isChecked();
        }

        return false;
    }

    /**
     * 设置记住密码选项是否被选中
     *
     * @param checked true:被选中; false:不被选中(默认)
     */
    public void setCheckBoxChecked(boolean checked) {
        // Initial state only, applied when the view is built; later user taps are read through
        // isChecked.
        mChbCheck = checked;
    }

    /**
     * 设置记住密码选项的点击监听
     *
     * @param listener 点击监听实现
     */
    public void setCheckBoxListener(View.OnClickListener listener) {
        mChbClickListener = listener;
    }

    /**
     * 设置记住密码选项说明文字
     *
     * @param chbText CheckBox文本说明
     */
    public void setCheckBoxText(String chbText) {
        // Null or empty keeps the themed remember-password label.
        mChbText = chbText;
    }

    public void setInputText(String content) {
        mTextContent = content;
    }

    /**
     * 设置输入类型
     *
     * @param inputType 输入类型
     */
    public void setInputType(int inputType) {
        mInputType = inputType;
    }

    /**
     * 是否显示记住密码选项
     *
     * @param showCh true:显示; false:不显示(默认不显示)
     */
    public void setShowCheckBox(boolean showCh) {
        mShowChb = showCh;
    }

    /**
     * 设置字体颜色
     *
     * @param color 字体颜色
     */
    public void setTextColor(@ColorInt int color) {
        mTextColor = color;
    }

    /**
     * 字体行数
     *
     * @param line 行数
     */
    public void setTextLine(int line) {
        // 1 means single-line; any other value becomes both the shown and the maximum line count,
        // with multi-line input.
        mTextLine = line;
    }

    /**
     * 设置限制输入最大长度
     *
     * @param maxLength 最大长度
     */
    public void setTextMaxLength(int maxLength) {
        mTextMaxLength = maxLength;
    }

    /**
     * 设置字体大小
     *
     * @param textSize 大小
     */
    public void setTextSize(int textSize) {
        // In scaled pixels, passed to setTextSize(float) on the field; the check box keeps its own
        // size.
        mTextSize = textSize;
    }

    /**
     * 监听字体内容的变化
     *
     * @param watcher 监听实现
     */
    public void setTextWatcher(@NonNull TextWatcher watcher) {
        mTextWatcher = watcher;
    }

}
