/*
 * Holds the text and styling for one plain text row of a RecyclerView, and its nested holder
 * applies them. Callers set the public fields, getLayoutId names the row layout, and the holder
 * finds the text view once in its constructor. On each bind, onBindView copies size, margins, text
 * color, text size, text, gravity and background from the data onto the views. Margins are written
 * into the layout params that the size step may have just replaced, so the size step has to run
 * first.
 */
package com.galmevo.view.recyview.data;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * <P>
 *     RecyclerView 的单个文本式数据对象, 用于展示简单的单个文字项样式.
 * </P>
 * <P>
 *     可以很容易的修改 mDesc, mDescColor, mItemBackgroundColor 等字段来达到修改样式的效果.
 * </P>
 */
public class SingleTextData extends BaseHolderData {
    public @ColorInt int    mDescColor = Color.BLACK;
    public int              mDescTextSize = 14;         // 字体大小, SP 单位
    /**
     * When non-null, this is used instead of mDescColor, so each view state can have its own text
     * color.
     */
    public ColorStateList   mDescColorStateList;
    public int              mDescGravity = Gravity.CENTER; // 文字对齐方式(左中右, 上中下), 居中对齐
    /**
     * All four margins are in pixels, because they are written straight into layout params. They
     * are applied only when at least one of them is positive.
     */
    public int              mDescLeftMargin;            // Desc 文本左边的边距
    public int              mDescTopMargin;
    public int              mDescRightMargin;
    public int              mDescBottomMargin;
    /**
     * Pixels. A value of 0 or less makes that side MATCH_PARENT when the other side is positive.
     * When both are 0 or less, the params are left as they are.
     */
    public int              mItemWidth;                 // 每个 item 的宽度
    public int              mItemHeight;                // 每个 item 的高度
    public @ColorInt int    mItemBackgroundColor = Color.WHITE;    // item 的背景色
    public Drawable         mItemBackgroundDrawable;  // item 的背景图, 优先于背景色
    public String           mDesc;                      // 每个 item 显示的文字


    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_single_text;
    }

    public static class SingleTextDataHolder extends BaseHolder<SingleTextData> {
        private TextView mTvDesc;

        public SingleTextDataHolder(View itemView) {
            super(itemView);
            mTvDesc = findViewById(R.id.bsvw_recv_item_single_text_desc);
        }

        @Override
        public void onBindView(SingleTextData data, int position) {
            super.onBindView(data, position);

            // Only a positive width or height replaces the params. For example, width 200 and
            // height 0 give a 200 x MATCH_PARENT text view.
            if (data.mItemWidth > 0 || data.mItemHeight > 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        data.mItemWidth > 0 ? data.mItemWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                        data.mItemHeight > 0 ? data.mItemHeight : ViewGroup.LayoutParams.MATCH_PARENT);

                mTvDesc.setLayoutParams(layoutParams);
            }

            if (data.mDescLeftMargin > 0 || data.mDescRightMargin > 0 ||
                    data.mDescTopMargin > 0 ||data.mDescBottomMargin > 0) {
                // Reads back whichever params are current, possibly the ones just set above. The
                // cast succeeds only while they are RelativeLayout.LayoutParams.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) mTvDesc.getLayoutParams();

                layoutParams.leftMargin = data.mDescLeftMargin;
                layoutParams.rightMargin = data.mDescRightMargin;
                layoutParams.topMargin = data.mDescTopMargin;
                layoutParams.bottomMargin = data.mDescBottomMargin;
            }

            if (data.mDescColorStateList != null) {
                mTvDesc.setTextColor(data.mDescColorStateList);
            } else {
                mTvDesc.setTextColor(data.mDescColor);
            }
            // TextView.setTextSize(float) treats the value as SP, which matches the unit of
            // mDescTextSize.
            mTvDesc.setTextSize(data.mDescTextSize);
            mTvDesc.setText(data.mDesc);
            mTvDesc.setGravity(data.mDescGravity);

            // A background drawable takes priority over mItemBackgroundColor.
            if (data.mItemBackgroundDrawable != null) {
                itemView.setBackgroundDrawable(data.mItemBackgroundDrawable);
            } else {
                itemView.setBackgroundColor(data.mItemBackgroundColor);
            }
        }
    }
}
