/*
 * Describes a list row with an editable text field. The row's `title` is the field's starting
 * text, and the row also sets the hint, input type, gravity, an optional height, an optional
 * external text watcher and an optional length limit with an "n/max" counter. The holder's own
 * watcher, added once, enforces the limit by restoring the text from before the edit that broke
 * it. On each bind the holder removes the previous row's external watcher, then attaches the new
 * one, then loads the text.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.api.impl.DefaultTextWatcher;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class SimpleEditData extends BaseHolderData {
    /**
     * 0 or less keeps the layout's own height; set through `setHeight` or `setHeightPx`.
     */
    private int heightPx = 0;

    /**
     * Starting content of the edit field, not a label.
     */
    public String title;
    public String hint;
    /**
     * 0 or less turns off both the limit and the counter.
     */
    public int maxLen;
    public int gravity = Gravity.TOP | Gravity.LEFT;
    public int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    public TextWatcher textWatcher;
    /**
     * 是否长时间隐藏键盘
     */
    public boolean mHideSoftware = false;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_edit;
    }

    /**
     * Resolves the dimension resource to pixels at call time.
     */
    public void setHeight(@DimenRes int dimenId) {
        heightPx = ThemeManager.getDimens(dimenId);
    }

    public void setHeightPx(int heightPx) {
        this.heightPx = heightPx;
    }


    public static final class SimpleEditHolder extends BaseHolder<SimpleEditData> {

        private EditText mEdtContent = (EditText) findViewById(R.id.edt_recv_item_content);
        private TextView mTxtValue = (TextView) findViewById(R.id.txt_recv_item_value);
        private View mFocusView = findViewById(R.id.view_focus);

        /**
         * Copied from the bound data so the constructor's watcher can read the current row's
         * limit.
         */
        private int maxLen = 0;
        /**
         * Remembered only so the next bind can detach it.
         */
        private TextWatcher mPreTextWatcher;

        public SimpleEditHolder(View itemView) {
            super(itemView);

            // Added once and kept for the holder's lifetime. With a limit of 5, typing "f" into
            // "abcde" reverts to "abcde"; that `setText` re-enters the watcher and shows "5/5".
            mEdtContent.addTextChangedListener(new DefaultTextWatcher() {
                private String beforeText = "";
                @Override
                public void afterTextChanged(Editable editable) {
                    if (maxLen > 0) {
                        if (editable.length() > maxLen) {
                            setEdtTextContent(beforeText);
                        } else {
                            showTextLength(editable.length());
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    super.beforeTextChanged(s, start, count, after);
                    beforeText = s.toString();
                }
            });
        }

        /**
         * Puts the cursor at the end after replacing the text.
         */
        private void setEdtTextContent(String text) {
            mEdtContent.setText(SysUtils.Text.stringNotNull(text));
            mEdtContent.setSelection(mEdtContent.getText().length());
        }

        /**
         * For example, 3 characters with a limit of 10 shows "3/10".
         */
        private void showTextLength(int curLen) {
            if (maxLen > 0) {
                mTxtValue.setText(curLen + "/" + maxLen);
                mTxtValue.setVisibility(View.VISIBLE);
            } else {
                mTxtValue.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBindView(SimpleEditData data, int position) {
            super.onBindView(data, position);
            if (!data.mHideSoftware) {
                // 无需隐藏键盘时移除抢占焦点的视图
                mFocusView.setVisibility(View.GONE);
            } else {
                mFocusView.setVisibility(View.VISIBLE);
            }

            // Set before the text is loaded below, so the bound title is already checked against
            // this row's limit.
            maxLen = data.maxLen;
            mEdtContent.setHint(data.hint);
            mEdtContent.setInputType(data.inputType);
            mEdtContent.setGravity(data.gravity);

            // The previous external watcher is removed on every bind. A null
            // textWatcher leaves none attached.
            if (mPreTextWatcher != null) {
                mEdtContent.removeTextChangedListener(mPreTextWatcher);
                mPreTextWatcher = null;
            }
            if (data.textWatcher != null) {
                mPreTextWatcher = data.textWatcher;
                mEdtContent.addTextChangedListener(mPreTextWatcher);
            }

            // Assumes the item view is laid out by a RecyclerView; a height of 0 leaves the
            // previous height in place.
            if (data.heightPx > 0) {
                RecyclerView.LayoutParams layoutParams =
                        (RecyclerView.LayoutParams) itemView.getLayoutParams();
                layoutParams.height = data.heightPx;
                itemView.setLayoutParams(layoutParams);
            }

            // Clearing first makes the watcher's saved text empty, so a title longer than `maxLen`
            // is reverted to an empty field. The external watcher attached above also sees both
            // changes.
            mEdtContent.setText(null);
            setEdtTextContent(data.title);
            // The count is taken from what the field actually holds after the limit is applied.
            showTextLength(mEdtContent.length());
        }
    }
}
