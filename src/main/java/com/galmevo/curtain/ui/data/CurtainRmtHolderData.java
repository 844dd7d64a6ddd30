/*
 * Describes one remote-key row, built from a serial number and a key index. The row shows title,
 * formatted serial and key name on one line. mStyleBackgroundWhite picks dark text and icons for
 * the white style and light ones otherwise, and mChecked swaps the next arrow for a check mark.
 */
package com.galmevo.curtain.ui.data;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class CurtainRmtHolderData extends BaseHolderData {
    public String mFormatSn;
    public String mKeyName;
    /**
     * Default title from resources. onBindView calls its length(), so a replacement must not be
     * null.
     */
    public String mTitle = ThemeManager.getString(R.string.mbgw_rmt_def_name);
    public boolean mChecked;
    public boolean mStyleBackgroundWhite;

    public CurtainRmtHolderData(int sn, byte rmtKeyIndex) {
        mFormatSn = UiUtils.Dev.getFormatNum(sn);
        mKeyName = getKeyName(rmtKeyIndex);
    }

    public static String getKeyName(byte rmtKeyIndex) {
        String rmtKey = ThemeManager.getString(R.string.crtn_rmt_key);
        // Index 0 gives key A and any other value gives B. The result starts with a space so it
        // reads apart from the serial, e.g. a space, the key label, then A.
        String keyId = rmtKeyIndex == 0 ? "A" : "B";
        return " " + rmtKey + keyId;
    }

    @Override
    public int getLayoutId() {
        return R.layout.crtn_list_rmt_scan_item;
    }

    private int getIconBgRes() {
        return mStyleBackgroundWhite ? R.drawable.crtn_shape_circle_full_main
                : R.drawable.mbgw_shape_circle_full_white_20;
    }

    private int getClickBgRes() {
        return mStyleBackgroundWhite ? R.drawable.crtn_selector_btn_press_black_lighter
                : R.drawable.mbgw_selector_btn_press_white_lighter;
    }

    private int getTextColor() {
        // Opaque black or white. The alpha variant below uses 0x99, about 60 percent opacity, for
        // the serial number.
        return mStyleBackgroundWhite ? 0xFF000000 : 0xFFFFFFFF;
    }

    private int getTextAlphaColor() {
        return mStyleBackgroundWhite ? 0x99000000 : 0x99FFFFFF;
    }

    public static class CurtainRmtHolder extends BaseHolder<CurtainRmtHolderData> {
        /**
         * These field initializers run after super(itemView) returns, so findViewById already has
         * the item view to search.
         */
        private ImageView mIcon = (ImageView) findViewById(R.id.icon);
        private TextView mTvMsg = (TextView) findViewById(R.id.tv_msg);
        private View mCheckView = findViewById(R.id.iv_right);
        private ImageView mNextView = (ImageView) findViewById(R.id.iv_next);

        public CurtainRmtHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(CurtainRmtHolderData holderData, int position) {
            super.onBindView(holderData, position);

            mIcon.setBackgroundResource(holderData.getIconBgRes());
            itemView.setBackgroundResource(holderData.getClickBgRes());
            mTvMsg.setTextColor(holderData.getTextColor());
            // The next arrow is tinted with the same colour as the text.
            mNextView.setColorFilter(holderData.getTextColor());

            // Example: with a 4-character title and a 6-character serial, the faded span covers
            // indexes 4 up to 10. The title and key name keep the full colour.
            SpannableStringBuilder ssb = new SpannableStringBuilder(holderData.mTitle);
            ssb.append(holderData.mFormatSn);
            ssb.append(holderData.mKeyName);

            // 序列号部分使用半透明颜色
            ssb.setSpan(new ForegroundColorSpan(holderData.getTextAlphaColor()),
                    holderData.mTitle.length(), holderData.mTitle.length() + holderData.mFormatSn.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvMsg.setText(ssb);

            // Checked rows show the check view and hide the arrow, and unchecked rows do the
            // reverse. INVISIBLE keeps both slots' space.
            mCheckView.setVisibility(holderData.mChecked ? View.VISIBLE : View.INVISIBLE);
            mNextView.setVisibility(holderData.mChecked ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
