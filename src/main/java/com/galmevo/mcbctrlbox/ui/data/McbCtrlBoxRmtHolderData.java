/*
 * Describes one remote-control row in a scan list and renders it as one styled line of text: a
 * default title, the formatted serial number and the key name. The flag mStyleBackgroundWhite
 * picks one of two colour schemes for the text, the icon background and the press background.
 * mChecked swaps a check mark for a next arrow. The holder reads these choices from the data's
 * private helpers on every bind.
 */
package com.galmevo.mcbctrlbox.ui.data;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class McbCtrlBoxRmtHolderData extends BaseHolderData {
    public boolean mChecked;
    public boolean mStyleBackgroundWhite;
    public String mTitle;
    public String mFormatSn;//格式化过的遥控器SN
    public String mKeyName;//遥控器按键名称，如：A，B

    /**
     * The title comes from a theme string, not from the caller; only the serial and the key index
     * vary per remote.
     */
    public McbCtrlBoxRmtHolderData(int rmtSn, byte keyIndex) {
        mTitle = ThemeManager.getString(R.string.mbgw_rmt_def_name);
        mFormatSn = UiUtils.Dev.getFormatNum(rmtSn);
        mKeyName = getKeyName(keyIndex);
    }

    /**
     * Key index 0 maps to A and any other value, such as 1 or -1, maps to B; the result starts
     * with a space so it can follow the serial directly.
     */
    public static String getKeyName(byte keyIndex) {
        String rmtKey = ThemeManager.getString(R.string.cbox_rmt_key);
        return " "+rmtKey+(keyIndex == 0 ? "A" : "B");
    }

    private int getTextColor() {
        return mStyleBackgroundWhite ? Color.BLACK : Color.WHITE;
    }

    /**
     * Same hue as getTextColor with alpha 0x99, so the serial reads fainter than the title.
     */
    private int getTextAlphaColor() {
        return mStyleBackgroundWhite ? 0x99000000 : 0x99FFFFFF;
    }

    private int getClickBgRes() {
        return mStyleBackgroundWhite ? R.drawable.cbox_selector_btn_press_black_lighter :
                R.drawable.mbgw_selector_btn_press_white_lighter;
    }

    private int getIconBgRes() {
        return mStyleBackgroundWhite ? R.drawable.cbox_shape_circle_full_main :
                R.drawable.mbgw_shape_circle_full_white_20;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cbox_list_rmt_scan_item;
    }

    public static class McbCtrlBoxRmtHolder extends BaseHolder<McbCtrlBoxRmtHolderData> {
        private ImageView mIcon;
        private TextView mTvMsg;
        private View mCheckView;
        private ImageView mNextView;

        public McbCtrlBoxRmtHolder(View itemView) {
            super(itemView);
            mIcon = findViewById(R.id.icon);
            mTvMsg = findViewById(R.id.tv_msg);
            mCheckView = findViewById(R.id.iv_right);
            mNextView = findViewById(R.id.iv_next);
        }

        @Override
        public void onBindView(McbCtrlBoxRmtHolderData data, int position) {
            super.onBindView(data, position);
            mIcon.setBackgroundResource(data.getIconBgRes());
            itemView.setBackgroundResource(data.getClickBgRes());
            mTvMsg.setTextColor(data.getTextColor());
            mNextView.setColorFilter(data.getTextColor());
            // Only the serial gets the faded colour: with a 5-character title and an 8-character
            // serial the span covers offsets 5 to 13, which leaves the title and the key name in
            // full colour.
            SpannableStringBuilder builder = new SpannableStringBuilder(data.mTitle);
            builder.append(data.mFormatSn);
            builder.append(data.mKeyName);
            builder.setSpan(new ForegroundColorSpan(data.getTextAlphaColor()),
                    data.mTitle.length(),
                    data.mTitle.length()+data.mFormatSn.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvMsg.setText(builder);
            // The check mark and the next arrow are never shown together, and INVISIBLE keeps each
            // one's space.
            mCheckView.setVisibility(
                    (data.mChecked ? View.VISIBLE : View.INVISIBLE));
            mNextView.setVisibility(
                    (data.mChecked ? View.INVISIBLE : View.VISIBLE));
        }
    }
}
