/*
 * Describes one row of a grouped settings-style list and binds it to the row's views. On each
 * bind, isShowTitle sets the row's padding, margins and title visibility, and also decides whether
 * the top corners of its white background are rounded. isGroupLast decides the bottom corners. A
 * group's first row carries the title, top spacing and top rounding. The rows after it sit flush
 * below, with square top corners, and the last one rounds the bottom.
 */
package com.galmevo.base.cmpg.config.holder;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ConfigTypeData extends BaseHolderData {
    public String  mTitle;
    public String  mDesc;
    @DrawableRes public int mIcRes;
    /**
     * Both flags default to true, so a row left unconfigured draws as a complete card with title
     * and all four corners rounded.
     */
    public boolean isShowTitle = true;
    public boolean isGroupLast = true;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_sc_type;
    }

    public static class ConfigTypeHolder extends BaseHolder<ConfigTypeData> {
        /**
         * Field initializers run after super(itemView) returns, so each view is looked up once per
         * holder rather than once per bind.
         */
        private TextView  mTvTitle = findViewById(R.id.bsvw_tv_title);
        private TextView  mTvDesc = findViewById(R.id.bsvw_tv_desc);
        private ImageView mIvIc = findViewById(R.id.bsvw_iv_ic);

        public ConfigTypeHolder(View itemView) {
            super(itemView);
        }

        /**
         * 获取一个带圆角的背景图
         *
         * @param isFirst true:上边圆角；false:上边没有圆角
         * @param isGroupLast true:下边圆角；false:下边没有圆角
         * @return 背景图
         */
        private GradientDrawable getItemBackDrawable(boolean isFirst, boolean isGroupLast) {
            // The radius is taken in pixels from a dimension resource and applied to whichever
            // corners are switched on.
            final int radius = ThemeManager.getDimens(R.dimen.fmwk_dimen_5);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ThemeManager.getColor(R.color.comm_item_white));
            drawable.setShape(GradientDrawable.RECTANGLE);
            // GradientDrawable reads the array as four x/y pairs: top-left, top-right,
            // bottom-right and bottom-left. Indices 0 to 3 are the top corners and 4 to 7 the
            // bottom ones. For example, isFirst true and isGroupLast false gives
            // {r,r,r,r,0,0,0,0}, rounded on top only.
            float[] redii = new float[8];
            if (isFirst) {
                redii[0] = radius;
                redii[1] = radius;
                redii[2] = radius;
                redii[3] = radius;
            } else {
                redii[0] = 0f;
                redii[1] = 0f;
                redii[2] = 0f;
                redii[3] = 0f;
            }
            if (isGroupLast) {
                redii[4] = radius;
                redii[5] = radius;
                redii[6] = radius;
                redii[7] = radius;
            } else {
                redii[4] = 0f;
                redii[5] = 0f;
                redii[6] = 0f;
                redii[7] = 0f;
            }
            drawable.setCornerRadii(redii);
            return drawable;
        }

        @Override
        public void onBindView(ConfigTypeData data, int position) {
            super.onBindView(data, position);
            // 首尾布局特殊处理
            int dp_12 = ThemeManager.getDimens(R.dimen.fmwk_dimen_12);
            // The cast assumes the item view sits in a RecyclerView, whose LayoutParams carry the
            // margins changed below.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (data.isShowTitle) {// 复用时需重设边距
                // Only a title row gets top padding and a top margin. Bottom spacing is zero in
                // both branches, so the backgrounds of consecutive rows touch.
                itemView.setPadding(dp_12, dp_12, dp_12, 0);
                params.leftMargin = dp_12;
                params.topMargin = dp_12;
                params.rightMargin = dp_12;
                params.bottomMargin = 0;
                itemView.setLayoutParams(params);
                mTvTitle.setVisibility(View.VISIBLE);
            }
            else {
                itemView.setPadding(dp_12, 0, dp_12, 0);
                params.leftMargin = dp_12;
                params.topMargin = 0;
                params.rightMargin = dp_12;
                params.bottomMargin = 0;
                itemView.setLayoutParams(params);
                mTvTitle.setVisibility(View.GONE);
            }
            // A new background is built on every bind, with isShowTitle passed as isFirst, so a
            // row without a title gets square top corners.
            itemView.setBackgroundDrawable(getItemBackDrawable(data.isShowTitle, data.isGroupLast));

            // 填充内容
            if (data.mTitle != null) {
                mTvTitle.setText(data.mTitle);
            }
            if (data.mDesc != null) {
                mTvDesc.setText(data.mDesc);
            } else {
                // Clearing the text keeps a recycled row from showing the description of its
                // previous item.
                mTvDesc.setText(null);
            }
            // An id of 0 means no icon, and the image view is cleared.
            if (data.mIcRes != 0) {
                mIvIc.setImageResource(data.mIcRes);
            } else {
                mIvIc.setImageDrawable(null);
            }
        }
    }
}
