/*
 * A rename row for a key. The centre of the row shows either an icon or a label, and the edit
 * field is prefilled with the current name. A watcher measures the text in bytes, updates a
 * counter, and reverts any edit that goes over the byte limit. mInputText keeps the starting name
 * while mOutputText follows the accepted edit, and the text turns darker once the two differ.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.DrawableRes;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Locale;

/**
 * 按键重命名数据
 *
 */

public class SimpleKeyRenameData extends BaseHolderData {
    /**
     * Sets input and output to the same name so the row starts unchanged, with an 18-byte limit
     * and the counter in three-byte units.
     */
    public SimpleKeyRenameData(byte id, @DrawableRes int iconRid, String name) {
        mId = id;
        mCenterIconRid = iconRid;
        mInputText = name;
        mOutputText = name;
        mMaxInputLength = 18;
        mIsLanCn = true;
    }

    /**
     * Like the icon form, but a text label fills the centre instead of an icon.
     */
    public SimpleKeyRenameData(byte id, String showText, String name) {
        mId = id;
        mCenterText = showText;
        mInputText = name;
        mOutputText = name;
        mMaxInputLength = 18;
        mIsLanCn = true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_key_rename;
    }

    public byte mId;
    @DrawableRes
    public int mCenterIconRid;
    public String mCenterText;
    public String mHintText;
    /**
     * The starting name; it is never changed here, so the watcher compares edits against it.
     */
    public String mInputText;
    /**
     * The latest accepted text, updated on every edit and reverted along with the field when the
     * limit is exceeded.
     */
    public String mOutputText;
    /**
     * Counted in bytes by the watcher and in characters by the LengthFilter set in onBindView.
     */
    public int mMaxInputLength;
    /**
     * When true, the counter shows three-byte units instead of raw bytes.
     */
    public boolean mIsLanCn;
    public IItemClickListener<SimpleKeyRenameData> mCenterClickListener;

    public static class SimpleKeyRenameDataHolder extends BaseHolder<SimpleKeyRenameData> {
        /**
         * One character in UTF-8, Android's default charset, is taken as three bytes here.
         */
        private static final int CN_CHAR_LEN = 3;   // 中文字符占3个字节
        private ImageView mIvCenterIcon;
        private TextView mTvCenterText;
        private EditText mEtInput;
        private TextView mTvLength;
        /**
         * Text before the latest change, used to revert an edit that goes over the limit.
         */
        private String mLastInputText;

        public SimpleKeyRenameDataHolder(View itemView) {
            super(itemView);
            mIvCenterIcon = findViewById(R.id.bsvw_recv_item_simple_key_rename_iv);
            mTvCenterText = findViewById(R.id.bsvw_recv_item_simple_key_rename_tv);
            mEtInput = findViewById(R.id.bsvw_recv_item_simple_key_rename_et);
            mTvLength = findViewById(R.id.bsvw_recv_item_simple_key_rename_btn_name_len);

            // Both centre views send clicks to the same listener, so either form of the row
            // behaves the same.
            mIvCenterIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleKeyRenameData data = getBindData();
                    if (data != null && data.mCenterClickListener != null) {
                        data.mCenterClickListener.onItemClick(view, data);
                    }
                }
            });
            mTvCenterText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleKeyRenameData data = getBindData();
                    if (data != null && data.mCenterClickListener != null) {
                        data.mCenterClickListener.onItemClick(view, data);
                    }
                }
            });

            mEtInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                    // Runs before every change, including setText calls from code, so it always
                    // holds the text before the newest edit.
                    mLastInputText = text.toString();
                }

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    SimpleKeyRenameData data = getBindData();
                    if (null == data) {
                        return;
                    }
                    String str = editable.toString();
                    // Uses the default charset; on Android that is UTF-8, so ASCII characters
                    // count 1 byte and CJK characters 3.
                    int length = str.getBytes().length;
                    if (data.mIsLanCn) {
                        // Rounds the byte count up to three-byte units: 7 bytes gives (7 + 2) / 3
                        // = 3, and an 18-byte limit shows as 6, so the counter reads "3/6".
                        mTvLength.setText(String.format(Locale.US,
                                "%d/%d", (length + CN_CHAR_LEN - 1) / CN_CHAR_LEN,
                                data.mMaxInputLength / CN_CHAR_LEN));
                    } else {
                        mTvLength.setText(String.format(Locale.US,
                                "%d/%d", length, data.mMaxInputLength));
                    }

                    // Six CJK characters (18 bytes) fit, but a seventh makes 21 and is reverted;
                    // the setText call re-enters this watcher with the restored text.
                    if (length > data.mMaxInputLength) {
                        data.mOutputText = mLastInputText;
                        mEtInput.setText(mLastInputText);
                        mEtInput.setSelection(mEtInput.getText().length());
                    } else {
                        data.mOutputText = str;
                    }

                    if (0 != SysUtils.Text.compareTo(data.mInputText, data.mOutputText)) {
                        // 0xD9 alpha (about 85%) marks a changed name, and 0x99 (60%) an unchanged
                        // one.
                        mEtInput.setTextColor(0xD9000000);
                    } else {
                        mEtInput.setTextColor(0x99000000);
                    }
                }
            });
        }

        @Override
        public void onBindView(SimpleKeyRenameData bindData, int position) {
            super.onBindView(bindData, position);
            // The character filter allows up to the byte limit in characters, so for multibyte
            // text the watcher's byte check is the tighter limit.
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(bindData.mMaxInputLength)});
            mEtInput.setHint(bindData.mHintText);
            // setText runs the watcher, so mOutputText and the counter are reset to the bound name
            // on each bind.
            mEtInput.setText(bindData.mInputText);
            mEtInput.setSelection(mEtInput.getText().length());

            // Each centre view is hidden first, then shown only if it has content, so a reused
            // holder does not keep the previous row's icon or label.
            mIvCenterIcon.setVisibility(View.GONE);
            if (0 != bindData.mCenterIconRid) {
                mIvCenterIcon.setVisibility(View.VISIBLE);
                mIvCenterIcon.setImageResource(bindData.mCenterIconRid);
            }

            mTvCenterText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(bindData.mCenterText)) {
                mTvCenterText.setVisibility(View.VISIBLE);
                mTvCenterText.setText(bindData.mCenterText);
            }
        }
    }
}
