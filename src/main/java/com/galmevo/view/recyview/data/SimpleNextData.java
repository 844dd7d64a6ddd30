/*
 * Models a navigation-style list row with a title, an optional description, right-side text, rich
 * text and a trailing arrow, and binds it through SimpleNextHolder. Callers fill the public fields
 * before the adapter binds. onBindView hides each text view whose content is empty and shows the
 * arrow with a chosen icon and tint. setStyle picks background and text colours for style bytes 0,
 * 1 and 2. It also records the default arrow tint in mArrowColorRid, which onBindView uses when
 * the data sets no arrow colour.
 */
package com.galmevo.view.recyview.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class SimpleNextData extends BaseHolderData {
    public CharSequence title = null;
    public CharSequence desc = null;
    public CharSequence rightDesc = null;
    // 支持复杂的描述内容
    public SpannableString richDesc = null;

    /**
     * Zero selects the bsvw_comm_arrow drawable at bind time.
     */
    @DrawableRes
    public int arrowIconRid = 0;
    /**
     * Zero falls back to the tint chosen by the holder's style.
     */
    @ColorRes
    public int arrowColorRid = 0;
    public boolean showArrow = true;
    /**
     * View visibility constant applied to the arrow when showArrow is false; the default GONE
     * frees the arrow's space in the row.
     */
    public int arrowNotShow = View.GONE;
    /**
     * Packed colour value, not a resource id; zero leaves the right text at whatever colour the
     * view already has.
     */
    @ColorInt
    public int rightDescColor = 0;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_next;
    }

    public static class SimpleNextHolder extends BaseHolder<SimpleNextData> {
        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        private TextView mTxtRichDesc = null;
        private ImageView mImgvArrow = null;
        /**
         * Default arrow tint resource set by setStyle; it stays 0 until a style of 0, 1 or 2 is
         * applied.
         */
        private @ColorRes
        int mArrowColorRid = 0;

        public SimpleNextHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mTxtRichDesc = (TextView) findViewById(R.id.txt_recv_item_rich_desc);
            mImgvArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
        }

        @Override
        public void onBindView(SimpleNextData bindData, int position) {
            super.onBindView(bindData, position);

            /* 标题 */
            mTxtTitle.setText(bindData.title);

            /* 描述内容, 为空则不显示 */
            if (TextUtils.isEmpty(bindData.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(bindData.desc);
            }

            /* 右侧描述内容, 为空则不显示 */
            if (TextUtils.isEmpty(bindData.rightDesc)) {
                mTxtRightDesc.setVisibility(View.GONE);
            } else {
                mTxtRightDesc.setVisibility(View.VISIBLE);
                if (bindData.rightDescColor != 0) {
                    mTxtRightDesc.setTextColor(bindData.rightDescColor);
                }
                mTxtRightDesc.setText(bindData.rightDesc);
            }

            /* 描述内容, 为空则不显示 */
            if (TextUtils.isEmpty(bindData.richDesc)) {
                mTxtRichDesc.setVisibility(View.GONE);
            } else {
                mTxtRichDesc.setText(bindData.richDesc);
                mTxtRichDesc.setVisibility(View.VISIBLE);
            }

            /* 是否显示箭头 */
            if (bindData.showArrow) {
                mImgvArrow.setVisibility(View.VISIBLE);

                /* 图片资源 */
                mImgvArrow.setImageResource(bindData.arrowIconRid != 0 ? bindData.arrowIconRid : R.drawable.bsvw_comm_arrow);

                /* 颜色资源 */
                if (bindData.arrowColorRid != 0) {
                    // SRC_IN keeps the icon's shape and replaces its pixels with the tint colour.
                    mImgvArrow.setColorFilter(ThemeManager.getColor(bindData.arrowColorRid), PorterDuff.Mode.SRC_IN);
                } else {
                    // Falls back to the tint recorded by the last setStyle call.
                    mImgvArrow.setColorFilter(ThemeManager.getColor(mArrowColorRid), PorterDuff.Mode.SRC_IN);
                }
            } else {
                // Only visibility changes here; the arrow's image and tint are left as they were.
                mImgvArrow.setVisibility(bindData.arrowNotShow);
            }
        }

        @Override
        public void setStyle(byte style) {
            super.setStyle(style);
            // Styles 0 and 1 share the light scheme and 2 the dark one; other values leave every
            // colour and background as it was.
            switch (style) {
                case 0:
                case 1:
                    ThemeManager.setBackground(itemView, R.drawable.bsvw_selector_item_recyview_white);
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
                    mTxtDesc.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
                    mTxtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
                    mTxtRichDesc.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
                    mArrowColorRid = R.color.comm_gray;
                    break;
                case 2:
                    ThemeManager.setBackground(itemView, R.drawable.bsvw_selector_item_recyview_black);
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_white_85));
                    mTxtDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
                    mTxtRightDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
                    mTxtRichDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
                    mArrowColorRid = R.color.comm_white_70;
                    break;
            }
        }
    }
}
