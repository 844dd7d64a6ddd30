/*
 * A single labelled text-input row. Binding sets up the EditText from the data. The holder is
 * registered as its own text watcher only when an inputListener is set, and an optional extra
 * watcher from the data is added. Each accepted edit is written back to content and reported to
 * inputListener with the title as tag. A positive maxLen is enforced by restoring the last text
 * that fit.
 */
package com.galmevo.view.recyview.data;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 简单输入框信息.
 *
 */
public class SimpleInputData extends BaseHolderData {
    /**
     * Also passed to inputListener as its userTag.
     */
    public String title;
    public String content;
    public String hint;
    /**
     * When non-empty, only these characters can be typed; otherwise plain text input is used.
     */
    public String inputDigits;
    public boolean inputEnable = true;
    /**
     * The last row's divider runs full width; other rows indent it from the left.
     */
    public boolean lastItem = false;
    /**
     * Zero or negative means the holder applies no length limit.
     */
    public int maxLen = 0;
    /**
     * Zero or negative means a single line.
     */
    public int maxLines = 0;
    public DefaultTextWatcher textWater;
    public OnSimpleInputListener inputListener;
    /**
     * Non-zero replaces the input type chosen from inputDigits, since it is applied afterwards.
     */
    public int mInputType = 0;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_input;
    }

    public interface OnSimpleInputListener {
        /**
         * 输入框内容发生改变
         * @param userTag 用户标签
         * @param input 输入信息
         */
        void onText(String userTag, String input);
    }

    public static class SimpleInputHolder extends BaseHolder<SimpleInputData> implements TextWatcher {
        private TextView txtTitle = null;
        private EditText edtContent = null;

        /**
         * Kept so the watcher added for a previous bind can be removed before a reused holder
         * binds new data.
         */
        private DefaultTextWatcher mTextWater;

        private View viewLine = null;
        private int maxLen = 0;
        /**
         * The most recent text that fit within maxLen, restored when an edit goes over it.
         */
        private String mBeforeText = "";

        public SimpleInputHolder(View itemView) {
            super(itemView);
            txtTitle = findViewById(R.id.txt_recv_item_title);
            edtContent = findViewById(R.id.edt_recv_item_content);
            viewLine = findViewById(R.id.txt_recv_item_line);
        }

        @Override
        public void onBindView(SimpleInputData bindData, int position) {
            super.onBindView(bindData, position);

            // Copied before any text is set, so watcher callbacks during this bind use the new
            // limit.
            maxLen = bindData.maxLen;

            txtTitle.setText(SysUtils.Text.stringNotNull(bindData.title));
            edtContent.setHint(SysUtils.Text.stringNotNull(bindData.hint));
            if (bindData.maxLines > 0) {
                edtContent.setMaxLines(bindData.maxLines);
            } else {
                edtContent.setMaxLines(1);
            }

            if (!SysUtils.Text.isEmpty(bindData.inputDigits)) {
                // 允许输入的字符
                edtContent.setKeyListener(DigitsKeyListener.getInstance(bindData.inputDigits));
            } else {
                // 允许输入所有字符
                edtContent.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            if(bindData.mInputType != 0) {
                edtContent.setInputType(bindData.mInputType);
            }

            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) viewLine.getLayoutParams();
            if (bindData.lastItem) {
                params.setMargins(0,0,0,0);
            } else {
                params.setMargins(ThemeManager.getDimens(R.dimen.fmwk_dimen_20),0,0,0);
            }
            viewLine.setLayoutParams(params);

            // Removing first stops the holder being registered twice across rebinds; adding it
            // only with a listener means notifyTextChange is reached only when inputListener is
            // non-null.
            edtContent.removeTextChangedListener(this);
            if (bindData.inputListener != null) {
                edtContent.addTextChangedListener(this);
            }
            edtContent.setEnabled(bindData.inputEnable);
            edtContent.setTextColor(ThemeManager.getColor(R.color.comm_black_85));

            if(null != mTextWater) {
                edtContent.removeTextChangedListener(mTextWater);
            }
            if(null != bindData.textWater){
                mTextWater = bindData.textWater;
                edtContent.addTextChangedListener(mTextWater);
            }

            // 设置文本内容
            setEdtTextContent(bindData.content);
        }

        @Override
        public void onUnbindView() {
            super.onUnbindView();
            edtContent.setInputType(InputType.TYPE_NULL);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saves text only while it fits: with maxLen 5, "abcde" is saved, and a paste that
            // makes seven characters is reverted to it in afterTextChanged.
            if (maxLen <= 0 || s.length() > maxLen) {
                return;
            }
            mBeforeText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String curText;
            // Restoring calls setText, which re-enters this watcher with the shorter text, so that
            // nested pass also reports it before this one does.
            if (maxLen > 0 && s.length() > maxLen) {
                curText = mBeforeText;
                setEdtTextContent(mBeforeText);
            } else {
                curText = s.toString();
            }
            notifyTextChange(curText);
        }

        /**
         * 设置文本内容
         *
         * @param text 待设置内容
         */
        private void setEdtTextContent(String text) {
            edtContent.setText(SysUtils.Text.stringNotNull(text));
            edtContent.setSelection(edtContent.getText().length());
        }

        /**
         * 通知文本内容发生改变
         *
         * @param content 变更后的文本内容
         */
        private void notifyTextChange(String content) {
            // Edits with nothing bound are dropped; otherwise content is updated before the
            // listener is told.
            SimpleInputData curData = getBindData();
            if (curData == null) {
                return;
            }
            curData.content = content;

            curData.inputListener.onText(curData.title, content);
        }
    }
}
