/*
 * Renders a settings-style row with a main text, a small text under it and a right-side text whose
 * size, colour and background can be set. It also has a right arrow and top and bottom dividers
 * that can be full width or inset by 16dp. The data object carries every setting and onBindView
 * applies them all on each bind. By default a new item is clickable and shows its arrow and bottom
 * divider.
 */
package com.galmevo.community.ui.menu.data;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.community.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.widget.FreeTintImageView;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 带左边大标题，左下方小描述，右边标题
 *
 */
public class CmtySimpleTextItemData extends BaseHolderData {

    public boolean mIsClickAble = true;
    public boolean mIsShowRightArrow = true;
    public boolean mIsShowBottomLine = true;    // true 显示行下方分割线，false 不显示行下方分割线

    public String mMainDesc;                    // 主描述
    public boolean mIsShowTopLine;              // 是否显示顶部分割线
    public boolean mIsTopLineShort;             // 顶部分割线是否短线
    public String mSmallDesc;                   // 小描述
    public String mRightDesc;                   // 右边描述
    @ColorInt
    public int mRightDescColor;                 // 右边描述颜色
    /**
     * Passed as-is to the one-argument TextView.setTextSize, which reads it as scaled pixels; 0
     * means keep the current size.
     */
    public int mRightDescSize;                  // 右描述字体大小
    public Drawable mRightDescBackground;       // 右边描述背景色
    public boolean mIsBottomLineShort;          // 是否显示短分割线(左侧留出16dp)
    public int mId;

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_menu_simple_text;
    }

    public static class CmtySimpleTextItemDataHolder extends BaseHolder<CmtySimpleTextItemData> {

        private View mVTopLine;
        private TextView mMainDesc;
        private TextView mSmallDesc;
        private TextView mRightDesc;
        private FreeTintImageView mRightArrow;
        private View mVBottomLine;

        public CmtySimpleTextItemDataHolder(View itemView) {
            super(itemView);

            this.mVTopLine = findViewById(R.id.cmty_item_menu_simple_item_top_line);
            this.mMainDesc = (TextView) findViewById(R.id.cmty_item_menu_simple_item_main_desc);
            this.mSmallDesc = (TextView) findViewById(R.id.cmty_item_menu_simple_item_small_desc);
            this.mRightDesc = (TextView) findViewById(R.id.cmty_item_menu_simple_item_right_desc);
            this.mRightArrow = (FreeTintImageView) findViewById(R.id.cmty_item_menu_simple_item_right_arrow);
            this.mVBottomLine = findViewById(R.id.cmty_item_menu_simple_item_bottom_line);
        }

        @Override
        public void onBindView(CmtySimpleTextItemData data, int position) {
            super.onBindView(data, position);
            // The enabled state follows mIsClickAble on every bind, so a recycled row takes the
            // new item's value.
            itemView.setEnabled(data.mIsClickAble);
            mMainDesc.setText(data.mMainDesc);
            mSmallDesc.setText(data.mSmallDesc);
            mRightDesc.setText(data.mRightDesc);
            // Size and colour are applied only when non-zero, so 0 leaves whatever the view
            // already has: the layout's value or one set by an earlier bind of this holder. For
            // example, mRightDescSize 14 sets 14sp, while 0 skips the call.
            if (data.mRightDescSize != 0) {
                mRightDesc.setTextSize(data.mRightDescSize);
            }
            if (data.mRightDescColor != 0) {
                mRightDesc.setTextColor(data.mRightDescColor);
            }
            // Set unconditionally, so a null mRightDescBackground removes any background left by
            // an earlier bind.
            mRightDesc.setBackgroundDrawable(data.mRightDescBackground);
            mRightArrow.setVisibility(data.mIsShowRightArrow ? View.VISIBLE : View.INVISIBLE);
            mVTopLine.setVisibility(data.mIsShowTopLine ? View.VISIBLE : View.INVISIBLE);
            mVBottomLine.setVisibility(data.mIsShowBottomLine ? View.VISIBLE : View.INVISIBLE);
            // Both dividers follow the same inset rule: a short line gets a 16dp left margin
            // converted with dp2px and a full line gets 0. The cast requires the parent to be a
            // LinearLayout.
            LinearLayout.LayoutParams topLp =(LinearLayout.LayoutParams) mVTopLine.getLayoutParams();
            if (data.mIsTopLineShort) {
                topLp.leftMargin = SysUtils.Dimen.dp2px(mVTopLine.getContext(), 16);
            } else {
                topLp.leftMargin = 0;
            }
            LinearLayout.LayoutParams lp =(LinearLayout.LayoutParams) mVBottomLine.getLayoutParams();
            if (data.mIsBottomLineShort) {
                lp.leftMargin = SysUtils.Dimen.dp2px(mVBottomLine.getContext(), 16);
            } else {
                lp.leftMargin = 0;
            }
        }
    }
}
