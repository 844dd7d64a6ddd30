/*
 * A compound text-entry view that inflates a layout holding an EditText, a clear button, a
 * "current/max" length counter and an underline, and limits input by its encoded byte length. The
 * view registers itself as the EditText's TextWatcher: beforeTextChanged saves the old text, and
 * afterTextChanged passes the new text to refreshInputText. refreshInputText updates the clear
 * button and the counter, and rolls back any edit that goes over mMaxLength, in which case the
 * listener is not told. Colours come from a 3×5 table with one row per ColorMode, applied through
 * the public colour setters. init must find the child views before any setter runs, because every
 * setter writes straight to them.
 */
package com.galmevo.view.edit;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.util.Locale;

/**
 * 可清空的带下划线的编辑框
 */
public class ClearableLinedEditText extends RelativeLayout implements TextWatcher, OnClickListener {

    /**
     * Used when setMaxLength gets a value of zero or less, and as the limit set up by init.
     */
    private static final int DEF_MAX_LEN = 24;        //默认最大长度
    /**
     * Bytes counted as one character when mIsChinese is set: byte counts are divided by this,
     * rounding up, to show a character count.
     */
    private static final int ZH_CHAR_LEN = 3;   // 中文字符的长度

    private RelativeLayout mRootView;
    private EditText mEdtInput;
    private ImageView mImgVClear;
    private TextView mTxtTextLen;
    private View mLine;

    /**
     * Upper bound in bytes, as returned by String.getBytes() in the platform default charset, not
     * in UTF-16 chars.
     */
    private int mMaxLength = DEF_MAX_LEN;
    private boolean mIsShowLenLimit = true;
    private boolean mIsShowCrossDel = true;
    private boolean mIsShowUnderLine = true;
    private boolean mIsAlwaysShowCrossDel = true;
    /**
     * When false, refreshInputText does nothing at all, so the clear button, the counter and the
     * rollback are no longer updated by typing.
     */
    private boolean mIsLimitLength = true;
    private boolean mIsChinese = false;
    /**
     * Null or empty means an over-length edit is rolled back without showing a toast.
     */
    private String mOverLenTips = null;
    private Context mContext;
    /**
     * Text as it was just before the current edit. It is the value restored when an edit goes over
     * the limit, and the "before" value given to the listener.
     */
    private String mLastInput = "";
    private boolean mIsGravityCenter = false;

    private OnTextChangeListener mTextChangeListener;

    private int mColorBackground;
    private int mColorInputText;
    private int mColorInputHint;
    private int mColorLenText;
    private int mColorLine;

    /**
     * Indexed [mode][slot]. The slots are 0 background, 1 input text, 2 hint, 3 counter text and 4
     * underline, matching the order of the setters in changeMode.
     */
    private int[][] mColorDefMode;
    private ColorMode mColorMode = ColorMode.WHITE;

    public enum ColorMode {
        /** 白色（灰色文字） */
        WHITE,
        /** 主题色（白色文字） */
        THEME,
        /** 透明色（白色文字） */
        TRANS
    }

    /**
     * Called from afterTextChanged only for edits that pass the length check, with the saved
     * previous text and the new untrimmed text.
     */
    public interface OnTextChangeListener {
        void onChanged(String before, String end);
    }

    public ClearableLinedEditText(Context context) {
        this(context, null);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * The two shorter constructors end here. The two-argument form passes the platform
     * editTextStyle attribute as the default style.
     */
    public ClearableLinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Maps the mode to its row in mColorDefMode and applies all five colours through the public
     * setters, so the stored colour fields follow the mode.
     */
    private void changeMode(ColorMode newMode) {
        int index;
        switch (newMode) {
            case WHITE:
                index = 0;
                break;
            case THEME:
                index = 1;
                break;
            case TRANS:
                index = 2;
                break;
            default:
                index = 0;
                break;
        }

        // Guards against a row missing or shorter than five slots. In that case the current
        // colours are left as they are.
        if (mColorDefMode.length > index && mColorDefMode[index].length >= 5) {
            setColorBackground(mColorDefMode[index][0]);
            setColorInput(mColorDefMode[index][1]);
            setColorInputHint(mColorDefMode[index][2]);
            setColorLenText(mColorDefMode[index][3]);
            setColorLine(mColorDefMode[index][4]);
        }
    }

    private void init(Context context) {
        // The application context is kept for string lookups and for the over-length toast.
        mContext = context.getApplicationContext();

        // 绘制界面
        mRootView = (RelativeLayout) LayoutInflater.from(context)
            .inflate(R.layout.bsvw_layout_edittext_clearable, this);
        mEdtInput = (EditText) mRootView.findViewById(R.id.bsvw_clearable_edittext_edt_input);
        mImgVClear = (ImageView) mRootView.findViewById(R.id.bsvw_clearable_edittext_imgV_cross);
        mTxtTextLen = (TextView) mRootView.findViewById(R.id.bsvw_clearable_edittext_txt_text_len);
        mLine = mRootView.findViewById(R.id.bsvw_clearable_edittext_view_underline);

        setBackgroundColor(Color.TRANSPARENT);
        initColors();

        // Registered before setMaxLength, so the setInputText call inside it runs refreshInputText
        // once and sets up the counter and clear button.
        mEdtInput.addTextChangedListener(this);
        setMaxLength(mMaxLength, false);
        setShowCrossDel(true);
        setShowLenLimit(true);
        setShowUnderLine(true);
        setLimitInputLength(true);

        // Runs after initColors, which must fill the table first. Otherwise changeMode would read
        // an unset array.
        changeMode(ColorMode.WHITE);
    }

    private void initColors() {
        // Filled through ThemeManager at construction time, so a later theme change does not alter
        // an instance that has already been built.
        mColorDefMode = new int[3][5];

        // 白色模式
        mColorDefMode[0][0] = ThemeManager.getColor(R.color.comm_white);
        mColorDefMode[0][1] = ThemeManager.getColor(R.color.comm_black_85);
        mColorDefMode[0][2] = ThemeManager.getColor(R.color.comm_black_60);
        mColorDefMode[0][3] = ThemeManager.getColor(R.color.comm_black_40);
        mColorDefMode[0][4] = ThemeManager.getColor(R.color.comm_black_10);

        // 主题色模式
        mColorDefMode[1][0] = ThemeManager.getColor(R.color.comm_white);
        mColorDefMode[1][1] = ThemeManager.getColor(R.color.comm_white);
        mColorDefMode[1][2] = ThemeManager.getColor(R.color.comm_white_40);
        mColorDefMode[1][3] = ThemeManager.getColor(R.color.comm_white_20);
        mColorDefMode[1][4] = ThemeManager.getColor(R.color.comm_white_40);

        // 透明色模式
        mColorDefMode[2][0] = ThemeManager.getColor(R.color.comm_transparent);
        mColorDefMode[2][1] = ThemeManager.getColor(R.color.comm_white);
        mColorDefMode[2][2] = ThemeManager.getColor(R.color.comm_white_60);
        mColorDefMode[2][3] = ThemeManager.getColor(R.color.comm_white_40);
        mColorDefMode[2][4] = ThemeManager.getColor(R.color.comm_white_60);
    }

    /**
     * 手动刷新输入框，主要用于非输入引起内容变化时，需要手动调用本接口
     *
     * @return 内容长度是否未超限
     */
    public boolean refreshInputText() {
        String content = mEdtInput.getText().toString();
        return refreshInputText(content);
    }

    /**
     * 根据每一次输入内容(文本框文本)刷新输入框的显示和监听
     *
     * @param text 输入框文本
     * @return 内容长度是否未超限
     */
    private boolean refreshInputText(String text) {
        // Everything below, including the rollback, only runs when length limiting is enabled.
        if (mIsLimitLength) {
            // The measure is encoded bytes, not characters. Under UTF-8 a Chinese character counts
            // as 3 and an ASCII letter as 1.
            int cLen = text.getBytes().length;

            if (mIsShowCrossDel) {
                // An empty field hides the button only when it is not set to always show.
                // INVISIBLE keeps its space, so the layout does not shift.
                if (cLen == 0 && !mIsAlwaysShowCrossDel) { // 是否常驻显示清除按钮
                    mImgVClear.setVisibility(View.INVISIBLE);
                } else {
                    mImgVClear.setVisibility(View.VISIBLE);
                }
            }

            if (mIsShowLenLimit) {
                String curInfo;
                // Rounds up in both places. With 7 bytes and a limit of 24 the counter reads
                // (7+2)/3 = 3 over (24+2)/3 = 8, shown as "3/8".
                if (mIsChinese) {
                    // 字符串长度转成字数
                    curInfo = String.format(Locale.US, "%d/%d", (cLen + ZH_CHAR_LEN - 1) / ZH_CHAR_LEN, (mMaxLength + ZH_CHAR_LEN - 1) / ZH_CHAR_LEN);
                } else {
                    curInfo = String.format(Locale.US, "%d/%d", cLen, mMaxLength);
                }
                mTxtTextLen.setText(curInfo);
            }

            // Restoring mLastInput runs the watcher again with the old text, and that pass updates
            // the counter back. The cursor is then moved to the end, and false tells
            // afterTextChanged to skip the listener.
            if (cLen > mMaxLength) { // 内容过长
                mEdtInput.setText(mLastInput);
                mEdtInput.setSelection(mEdtInput.getText().length());

                if (!TextUtils.isEmpty(mOverLenTips)) { // 提示内容过长
                    Toast.makeText(mContext, mOverLenTips, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        return true;
    }

    /**
     * 使编辑框的内容相对于中心居中布局
     */
    public void adjustEditTextToCenter() {
        // The gravity is set now, and the padding waits for post so that the counter has a
        // measured width by the time the runnable runs.
        mEdtInput.setGravity(Gravity.CENTER_HORIZONTAL);

        /* 计算布局需要调整的部分 */
        post(new Runnable() {
            @Override
            public void run() {
                // These casts need the edit field to sit in a RelativeLayout and the counter and
                // button in a LinearLayout. Otherwise they throw ClassCastException.
                RelativeLayout.LayoutParams edtParams = (RelativeLayout.LayoutParams) mEdtInput.getLayoutParams();
                LinearLayout.LayoutParams txtLenParams = (LinearLayout.LayoutParams) mTxtTextLen.getLayoutParams();
                LinearLayout.LayoutParams imgVFixParams = (LinearLayout.LayoutParams) mImgVClear.getLayoutParams();

                // Adds up all the space to the right of the text: edit right margin, counter width
                // and margins, and clear button margins and width. For example 0 + 60 + 8 + 0 + 8
                // + 8 + 48 gives 132px of left padding, which mirrors that space so the text
                // centres on the whole view.
                int leftAllPadding = edtParams.rightMargin + mTxtTextLen.getWidth() +
                        txtLenParams.leftMargin + txtLenParams.rightMargin +
                        imgVFixParams.leftMargin + imgVFixParams.rightMargin + imgVFixParams.width;

                // 调整左侧padding两边相等
                mEdtInput.setPadding(leftAllPadding, 0, 0, 0);
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A false result means the text was just replaced by the rollback, and that nested setText
        // pass has already handled its own update.
        if (!refreshInputText(s.toString())) {
            // 如果内容过长，表示内容被替换，不能触发 text 变化监听
            return;
        }

        if (null != mTextChangeListener) {
            mTextChangeListener.onChanged(mLastInput, s.toString());
        }
    }

    /**
     * Runs before every change, including programmatic setText calls, so mLastInput always holds
     * the text that existed just before the edit.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        /* 记录文本框上一次内容 */
        mLastInput = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * 获取输入框编辑View，可以直接操作 EditText 对输入框内容进行控制
     *
     * @return 输入框 EditText
     */
    public EditText getInputEditView() {
        return mEdtInput;
    }

    /**
     * 获取输入框内容
     *
     * @return 输入框的文本内容
     */
    public String getInputText() {
        // Leading and trailing whitespace is trimmed here, while the length checks count the
        // untrimmed text.
        return mEdtInput.getText().toString().trim();
    }

    /**
     * 设置输入框提示内容
     *
     * @param resId 提示内容资源id
     */
    public void setHint(int resId) {
        setHint(mContext.getString(resId));
    }

    /**
     * 设置输入框提示内容
     *
     * @param text 提示内容
     */
    public void setHint(String text) {
        mEdtInput.setHint(text);
    }

    /**
     * 设置输入框内显示内容，该函数会触发 {@link TextWatcher#afterTextChanged(Editable)} 回调
     *
     * @param resId 要显示的文字的资源 id
     */
    public void setInputText(int resId) {
        setInputText(mContext.getString(resId));
    }

    /**
     * 设置输入框内显示内容，该函数会触发 {@link TextWatcher#afterTextChanged(Editable)} 回调
     *
     * @param text 要显示的文字
     */
    public boolean setInputText(String text) {
        // Null or over-limit text is refused and the current content is left unchanged. The int
        // overload drops this result.
        if (null == text || text.getBytes().length > mMaxLength) {
            return false;
        }

        // Goes through the watcher, so refreshInputText runs and the listener gets the change.
        mEdtInput.setText(text);

        mEdtInput.setSelection(mEdtInput.getText().length());
        mEdtInput.requestFocus();

        return true;
    }

    /**
     * 设置长度提示文字的颜色
     */
    public void setColorLenText(@ColorInt int color) {
        mColorLenText = color;
        mTxtTextLen.setTextColor(mColorLenText);
    }

    /**
     * 设置输入框内容文字颜色
     *
     * @param color 文字颜色
     */
    public void setColorInput(@ColorInt int color) {
        mColorInputText = color;
        mEdtInput.setTextColor(mColorInputText);
    }

    /**
     * 设置输入框提示文字颜色
     *
     * @param color 提示文字颜色
     */
    public void setColorInputHint(@ColorInt int color) {
        mColorInputHint = color;
        mEdtInput.setHintTextColor(mColorInputHint);
    }

    /**
     * 设置输入框底下划线颜色
     *
     * @param color 下划线颜色
     */
    public void setColorLine(@ColorInt int color) {
        mColorLine = color;
        mLine.setBackgroundColor(color);
    }

    /**
     * 设置输入框的背景颜色
     *
     * @param color 输入框背景颜色
     */
    public void setColorBackground(@ColorInt int color) {
        mColorBackground = color;
        mRootView.setBackgroundColor(mColorBackground);
    }

    /**
     * 设置是否控制输入内容长度，该开关会影响输入长度提示、输入框长度限制和过长的提示等，默认为 true。
     *
     * @param limitLength true：控制输入内容长度，false：不控制。
     */
    public void setLimitInputLength(boolean limitLength) {
        mIsLimitLength = limitLength;
        if (!mIsLimitLength) {
            // Half of Integer.MAX_VALUE lets setMaxLength compute mMaxLength + 1 for the filter
            // without overflow. This call also resets the character-count display mode to bytes.
            setMaxLength(Integer.MAX_VALUE >> 1, false);
        }
    }

    /**
     * 设置内容左对齐/居中对齐
     */
    public void setInputGravity(boolean isCenter) {
        setInputGravity(isCenter, false);
    }

    /**
     * 设置内容左对齐/居中对齐
     *
     * @param isCenter      true：居中，false：居左
     * @param isAutoAdjust  居中布局时是否加入自适应
     */
    public void setInputGravity(boolean isCenter, boolean isAutoAdjust) {
        mIsGravityCenter = isCenter;

        if (mIsGravityCenter) {
            // CENTER also centres vertically. adjustEditTextToCenter then replaces it with
            // CENTER_HORIZONTAL.
            mEdtInput.setGravity(Gravity.CENTER);

            // 将文本框调整到居中
            if (isAutoAdjust) {
                adjustEditTextToCenter();
            }
        } else {
            mEdtInput.setGravity(Gravity.LEFT);
        }
    }

    @Override
    public void onClick(View v) {
        // Clearing runs the watcher. The explicit hide below also covers the case where limiting
        // is off and refreshInputText does nothing.
        mEdtInput.setText("");
        if (!mIsAlwaysShowCrossDel) { // 是否常驻显示清除按钮
            mImgVClear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置内容文字大小, 单位为 sp
     *
     * @param size 字体大小，单位 sp
     */
    public void setInputTextSize(float size) {
        mEdtInput.setTextSize(size);
    }

    /**
     * 设置长度信息文字大小, 单位为 sp
     *
     * @param size 字体大小，单位 sp
     */
    public void setLenTextSize(float size) {
        mTxtTextLen.setTextSize(size);
    }

    /**
     * 设置是否总是显示清除input按钮
     *
     * @param isShow true：总是显示，false：非空显示
     */
    public void setAlwaysShowCrossDel(boolean isShow) {
        mIsAlwaysShowCrossDel = isShow;
    }

    /**
     * 设置是否显示清除text按钮
     *
     * @param isShow true：显示，false：不显示
     */
    public void setShowCrossDel(boolean isShow) {
        mIsShowCrossDel = isShow;
        if (mIsShowCrossDel) {
            mImgVClear.setVisibility(View.VISIBLE);
            mImgVClear.setOnClickListener(this);
        } else {
            // Turning the button off also clears the always-show flag, and refreshInputText no
            // longer touches the button while mIsShowCrossDel is false.
            mIsAlwaysShowCrossDel = false;
            mImgVClear.setVisibility(View.GONE);
        }
    }

    /**
     * 设置清空按钮色调
     *
     * @param color 色调值
     */
    public void setClearImgTint(int color) {
        mImgVClear.setColorFilter(color);
    }

    /**
     * 设置是否显示长度提示
     *
     * @param isShow true：显示，false：不显示
     */
    public void setShowLenLimit(boolean isShow) {
        mIsShowLenLimit = isShow;
        mTxtTextLen.setVisibility(mIsShowLenLimit ? VISIBLE : GONE);
    }

    /**
     * 设置是否显示下划线
     *
     * @param isShow true：显示，false：不显示
     */
    public void setShowUnderLine(boolean isShow) {
        mIsShowUnderLine = isShow;
        mLine.setVisibility(mIsShowUnderLine ? VISIBLE : GONE);
    }

    /**
     * 设置字符最大长度限制
     *
     * @param maxLength 最大长度
     */
    public void setMaxLength(int maxLength) {
        setMaxLength(maxLength, false);
    }

    /**
     * 设置最大字符长度
     *
     * @param maxLength 最大长度
     * @param isChinese true : 字数 false: 单字节字符数
     */
    public void setMaxLength(int maxLength, boolean isChinese) {
        // Zero or negative input falls back to DEF_MAX_LEN.
        mMaxLength = maxLength > 0 ? maxLength : DEF_MAX_LEN;
        mIsChinese = isChinese;
        // Sets the field's width in ems from the byte limit.
        mEdtInput.setEms(mMaxLength);

        InputFilter inputFilter;
        // The filter counts chars and lets one more through than the byte limit, so an over-long
        // edit still reaches afterTextChanged, where the byte check rolls it back and shows the
        // tip.
        inputFilter = new InputFilter.LengthFilter(mMaxLength + 1);
        mEdtInput.setFilters(new InputFilter[]{inputFilter});

        // 修正当前输入内容
        String current = mEdtInput.getText().toString();
        // Removes whole code points from the end until the text fits. offsetByCodePoints keeps
        // surrogate pairs together. For example, with a 6-byte limit under UTF-8, "abc中文" is 9
        // bytes and is trimmed to "abc中".
        while (current.getBytes().length > mMaxLength) {
            current = current.substring(0, current.offsetByCodePoints(current.length(), -1));
        }
        // The trimmed text now fits, so this always takes effect, moves the cursor to the end and
        // requests focus.
        setInputText(current);
    }

    /**
     * 设置文本改变监听器
     */
    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mTextChangeListener = listener;
    }

    /**
     * 设置过长提示
     *
     * @param resId 过长提示 String 资源 id
     */
    public void setOverLenTip(int resId) {
        // A zero or negative id is ignored and the old tip is kept.
        if (resId > 0) {
            mOverLenTips = mContext.getString(resId);
        }
    }

    /**
     * 设置过长提示
     *
     * @param tip 过长提示
     */
    public void setOverLenTip(String tip) {
        this.mOverLenTips = tip;
    }

    /**
     * 改变显示模式，默认是 {@link ColorMode#WHITE} 白色模式，也可自行设置背景颜色和文字颜色。
     *
     * @param newMode 模式
     */
    public void setShowMode(ColorMode newMode) {
        // The colours set here can still be changed one at a time through the colour setters
        // afterwards.
        mColorMode = newMode;
        changeMode(mColorMode);
    }
}
