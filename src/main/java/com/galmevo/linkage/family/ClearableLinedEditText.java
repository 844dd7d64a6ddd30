/*
 * Compound text field made of an EditText, a clear icon, a length counter and an underline, all
 * inflated from a layout into this RelativeLayout. The view registers itself as the EditText's
 * TextWatcher. beforeTextChanged saves the previous text, onTextChanged updates the clear icon,
 * counter and listener, and afterTextChanged restores the saved text once the input's byte length
 * passes mMaxLen. Length is thus limited twice, by an InputFilter on characters and by the byte
 * check, and setLengthLimitEnable switches both. Other setters change gravity, counter visibility,
 * hint, text size and colour after construction.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;

import java.util.Locale;

/**
 * 带输入字符计数和清空按钮的输入框
 */
public class ClearableLinedEditText extends RelativeLayout implements TextWatcher, View.OnFocusChangeListener {

    /**
     * 默认最大长度
     */
    private static final int DEF_MAX_LEN = 24;
    // 一个中文占用3个字节
    public static final int ZH_CHAR_LEN = 3;
    private EditText mEtInput;
    private ImageView mIvClear;
    private TextView mTvTextLen;
    private View mLine;

    /**
     * 最大输入的长度
     */
    private int mMaxLen = DEF_MAX_LEN;
    /**
     * 是否显示字符计数
     */
    private boolean mShowTextLen;
    /** 输入框变化回调 */
    private OnTextChangeListener mListener;
    /**
     * Text as it was before the current edit; afterTextChanged restores it when the byte limit is
     * passed.
     */
    private String lastInput = "";

    /**
     * Becomes false in setText, so the next listener call reports a programmatic change. It is
     * reset to true only inside the listener branch of onTextChanged.
     */
    private boolean isFromInput = true;

    /**
     * When false, neither the character filter nor the byte revert applies.
     */
    private boolean hasLenthLimit=true;
    /**
     * Replacing the filter array drops any other InputFilter set on the EditText.
     */
    public void  setLengthLimitEnable(boolean enable){
        hasLenthLimit=enable;
        if(hasLenthLimit)
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
        else mEtInput.setFilters(new InputFilter[]{});
    }

    private boolean alwaysShowLenAndClear = true;
    /**
     * Drives the counter and the clear icon together. When false, the clear icon follows
     * onTextChanged and shows only while the text is non-empty.
     */
    public void setAlwaysShowLenAndClear(boolean alwaysShow){
        alwaysShowLenAndClear =alwaysShow;
        mShowTextLen =alwaysShowLenAndClear;
        mTvTextLen.setVisibility(alwaysShowLenAndClear?VISIBLE:GONE);
        mIvClear.setVisibility(alwaysShowLenAndClear?VISIBLE:GONE);
        if(alwaysShowLenAndClear){
            updateTextLen();
        }
    }

    /**
     * Zero or a negative value falls back to 24. The filter is installed here whatever
     * setLengthLimitEnable last chose, while the byte check in afterTextChanged still follows that
     * flag.
     */
    public void setMaxLength(int maxLen) {
        if (maxLen <= 0) {
            mMaxLen = DEF_MAX_LEN;
        } else {
            mMaxLen = maxLen;
        }
        this.mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
    }

    public ClearableLinedEditText(Context context) {
        this(context, null);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * Filled from the input_hint attribute before init runs, because init applies it to the
     * EditText.
     */
    private CharSequence mDefHint = null;
    public ClearableLinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 获取 xml 中定义的属性
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ClearableEditText);
            mDefHint = typedArray.getText(R.styleable.ClearableEditText_input_hint);
            typedArray.recycle();
        }

        init(context);
    }

    public static int getDefMaxLen() {
        return DEF_MAX_LEN;
    }


    /**
     * Runs while mMaxLen is still 24, so the limit changes only through a later setMaxLength. The
     * counter starts hidden because mShowTextLen stays false until setTextLenVisible or
     * setAlwaysShowLenAndClear turns it on.
     */
    private void init(Context context) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_clearable_edit_text, this);
        mEtInput = ((EditText)itemView.findViewById(R.id.et_clearable_edit_text_input));
        mIvClear = ((ImageView) itemView.findViewById(R.id.iv_clearable_edit_text_clear));
        mTvTextLen = ((TextView) itemView.findViewById(R.id.tv_clearable_edit_text_len));
        mLine=itemView.findViewById(R.id.view_clearable_edit_text_under_line);

        mEtInput.addTextChangedListener(this);

        // 限制最大输入字符长度
        mEtInput.setMaxEms(mMaxLen);
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
        // 设置提示文字
        if (mDefHint != null) {
            mEtInput.setHint(mDefHint);
        }
        // 设置默认靠左对齐
        setTextGravity(Gravity.LEFT);
        mIvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mEtInput.setText("");
                if(!alwaysShowLenAndClear){
                    mIvClear.setVisibility(GONE);
                }
            }
        });
        setTextLenVisible(mShowTextLen);
    }

    /**
     * Counts bytes in the default charset, which is UTF-8 on Android. In Chinese the byte count is
     * divided by three and rounded up: with a max of 24 and the text "ab中" (5 bytes), it shows
     * (5+2)/3 = 2 over 24/3 = 8, that is "2/8". In other languages the same text shows "5/24".
     */
    private void updateTextLen() {
        if(mShowTextLen) {
            if (mShowTextLen) {
                mTvTextLen.setVisibility(VISIBLE);
                String lenStr = "";
                // 如果当前是中文环境则显示中文个数
                if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    lenStr = String.format(Locale.US, "%d/%d", (mEtInput.getText().toString().getBytes().length + (ZH_CHAR_LEN - 1)) / ZH_CHAR_LEN, mMaxLen / ZH_CHAR_LEN);
                } else {
                    lenStr = String.format(Locale.US, "%d/%d", mEtInput.getText().toString().getBytes().length, mMaxLen);
                }

                mTvTextLen.setText(lenStr);
            } else {
                mTvTextLen.setVisibility(GONE);
            }
        }
    }

    /**
     * Posted so the widths are read after layout, when getWidth no longer returns 0. The left
     * padding equals the space the counter and clear icon take on the right, so centred text stays
     * balanced across the whole control.
     */
    public void adjustEditTextPosition(){
        mEtInput.setGravity(Gravity.CENTER_HORIZONTAL);
        post(new Runnable() {
            @Override
            public void run() {
                LayoutParams etLp = (LayoutParams) mEtInput.getLayoutParams();
                LayoutParams tvLp = (LayoutParams) mTvTextLen.getLayoutParams();
                LayoutParams ibLp = (LayoutParams) mIvClear.getLayoutParams();
                // 获取 EditText 右外边距, 文本长度控件宽度与外边距, clear 图标宽度与外边距
                int padding = etLp.rightMargin +
                        mTvTextLen.getWidth() + tvLp.leftMargin + tvLp.rightMargin +
                        ibLp.leftMargin + ibLp.rightMargin + ibLp.width;
                // 将上面测量的值作为 EditText 的左内边距, 实现 文本, clear 图标 整体居中
                mEtInput.setPadding(padding, 0 , 0, 0);
            }
        });
    }

    /**
     * Null text is ignored. The caret move is posted so it runs after the EditText has handled the
     * new text.
     */
    public void setText(String empty) {
        isFromInput=false;
        if(empty!=null&&mEtInput!=null) {
            mEtInput.setText(empty);
            mEtInput.post(new Runnable() {
                @Override
                public void run() {
                    mEtInput.setSelection(mEtInput.getText().length());
                }
            });
            setTextLenVisible(mShowTextLen);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Saved for afterTextChanged; the setText inside that method also passes through here.
        lastInput = charSequence.toString();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // 存在有字符, 显示 clear 图标
        if(charSequence.toString().length()<=mMaxLen||!hasLenthLimit) {
            if (!alwaysShowLenAndClear) {
                mIvClear.setVisibility(charSequence.length() > 0 ? VISIBLE : GONE);
            }
            if (mListener != null) {
                // The listener receives the text trimmed of leading and trailing spaces.
                mListener.onTextChange(charSequence.toString().trim(), isFromInput);
                isFromInput = true;
            }
            updateTextLen();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // 字节数超出上限时恢复为上一次的输入
        if(editable.toString().getBytes().length > mMaxLen&&hasLenthLimit){
            mEtInput.setText(lastInput);
            // Puts the caret at the end of the restored text.
            mEtInput.setSelection(mEtInput.getText().length());
        }
    }

    public EditText getEditText() {
        return mEtInput;
    }

    public ImageView getClearImageView() {
        return mIvClear;
    }

    public TextView getLenTextView() {
        return mTvTextLen;
    }

    public View getUnderLineView(){
        return mLine;
    }

    @Override
    public void onFocusChange(View view, boolean b) {

    }

    /**
     * 文本输入变化通知
     */
    public interface OnTextChangeListener {
        /**
         * 输入框内容改变
         *
         * @param curText 当前输入框内容
         * @param isFromInput true=明确来自用户输入回调，false=起码不全是用户输入回调
         */
        void onTextChange(String curText, boolean isFromInput);
    }

    /**
     * 设置文本变化监听器
     *
     * @param listener 回调
     */
    public void setOnTextChangeListener(OnTextChangeListener listener) {
        mListener = listener;
    }

    /**
     * 设置输入文本框字体大小
     *
     * @param unit 单位 sp
     */
    public void setTextSize(int unit) {
        mEtInput.setTextSize(unit);
    }

    /**
     * 设置文本长度提示是否可见
     */
    public void setTextLenVisible(boolean isVisible) {
        mShowTextLen = isVisible;
        mTvTextLen.setVisibility(mShowTextLen ? View.VISIBLE : View.GONE);
        if(mShowTextLen){
            updateTextLen();
        }
    }

    /**
     * 设置长度提示颜色
     *
     */
    public void setTextLenColor(int color) {
        mTvTextLen.setTextColor(color);
    }

    /**
     * A null hint is ignored.
     */
    public void setHint(String hint) {
        if (hint != null && mEtInput != null) {
            mEtInput.setHint(hint);
        }
    }



    /**
     * 设置输入文本的位置
     *
     * @see Gravity#LEFT
     * @see Gravity#CENTER
     * @see Gravity#RIGHT
     */
    public void setTextGravity(final int gravity) {
        // Gravities other than these are ignored. The centre cases set CENTER_HORIZONTAL and the
        // balancing padding through adjustEditTextPosition.
        switch (gravity) {
            case Gravity.CENTER:
            case Gravity.CENTER_HORIZONTAL:
            {
                adjustEditTextPosition();
            }break;
            case Gravity.LEFT:{
                mEtInput.setGravity(Gravity.LEFT);
            }break;
            case Gravity.RIGHT: {
                mEtInput.setGravity(Gravity.RIGHT);
            }break;
        }

    }

    /**
     * 设置是否显示文本下方横线
     */
    public void setUnderLineVisible(boolean isShow){
        if(isShow){
            mLine.setVisibility(VISIBLE);
        }else {
            mLine.setVisibility(GONE);
        }
    }
}
