/*
 * A selectable child row in an expandable list, holding text fields and a selected flag. Its
 * holder puts those fields into the row's views and hides any empty description. A tinted hook and
 * a darker title mark the selected row. The holder draws an inset bottom divider unless the data
 * opts out. Equality compares only title and desc, and SimpleExpandData relies on it when it marks
 * the clicked child as selected.
 */
package com.galmevo.view.recyview.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 简单可展开列表子项.
 */
public class SimpleExpChildData extends BaseHolderData {
    public CharSequence title = null;
    public CharSequence desc = null;
    public CharSequence rightDesc = null;
    /**
     * Set by the parent SimpleExpandData when a child is clicked; it decides whether the hook
     * shows and which title color onBindView uses.
     */
    public boolean selected = false;
    /**
     * When false, drawDecoration leaves the divider to the base holder instead of drawing its own
     * inset line.
     */
    public boolean useSelfDivideLine = true;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_exp_child;
    }

    /**
     * rightDesc and selected are ignored, so two children with the same title and desc compare
     * equal and would both be marked selected by the parent's click handling.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SimpleExpChildData that = (SimpleExpChildData) o;

        if (title != null ? !title.equals(that.title) : that.title != null) {
            return false;
        }
        return desc != null ? desc.equals(that.desc) : that.desc == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, combined with the usual multiplier of 31, so equal
        // objects always hash alike.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        return result;
    }

    public static final class SimpleExpChildHolder extends BaseHolder<SimpleExpChildData> {
        private TextView mTxtTitle = null;
        private TextView mTxtDesc = null;
        private TextView mTxtRightDesc = null;
        private ImageView mImgvHook = null;
        private LinearLayout mLlContainer = null;

        public SimpleExpChildHolder(View itemView) {
            super(itemView);
            mTxtTitle = findViewById(R.id.txt_recv_item_title);
            mTxtDesc = findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = findViewById(R.id.txt_recv_item_right_desc);
            mImgvHook = findViewById(R.id.imgv_recv_item_hook);
            mLlContainer = findViewById(R.id.ll_recv_item_container);

        }

        /**
         * Returns true after drawing its own line; with no bound data it still draws its own line,
         * because only an explicit opt-out defers to the base holder.
         */
        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int childPosition,
                                      Paint divPaint) {
            SimpleExpChildData curData = getBindData();
            if (curData != null && !curData.useSelfDivideLine) {
                return super.drawDecoration(c, parent, childPosition, divPaint);
            }
            // Half the stroke width pushes the line below the item: with a stroke of 2, the line
            // is centred at bottom + 1 and covers bottom to bottom + 2 rather than overlapping the
            // row.
            float offset = divPaint.getStrokeWidth() / 2;
            View targetVg = parent.getChildAt(childPosition);
            // The line starts indented from the row's left edge and runs to its right edge.
            int beginX = targetVg.getLeft() + ThemeManager.getDimens(R.dimen.fmwk_dimen_20);
            int beginY = targetVg.getBottom();

            float finalYPos = beginY + offset;
            c.drawLine(beginX, finalYPos, targetVg.getRight(), finalYPos, divPaint);
            return true;
        }

        @Override
        public void onBindView(SimpleExpChildData bindData, int position) {
            super.onBindView(bindData, position);
            mTxtTitle.setText(bindData.title);

            if (TextUtils.isEmpty(bindData.desc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(bindData.desc);
            }

            if (TextUtils.isEmpty(bindData.rightDesc)) {
                mTxtRightDesc.setVisibility(View.GONE);
            } else {
                mTxtRightDesc.setVisibility(View.VISIBLE);
                mTxtRightDesc.setText(bindData.rightDesc);
            }

            // An unselected hook is made INVISIBLE rather than GONE, so it keeps its space and the
            // text does not shift when selection changes.
            if (bindData.selected) {
                mImgvHook.setVisibility(View.VISIBLE);
                // mMainColor comes from the base holder; SRC_IN recolors the hook's opaque pixels
                // with it.
                mImgvHook.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
                mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_80));
            } else {
                mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
                mImgvHook.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Style 2 gives a dark background with white text, 0 and 1 give a light one, and other
         * values keep what the base holder set. onBindView also sets the title color from the
         * selected state, so whichever of the two runs later decides it.
         */
        @Override
        public void setStyle(byte style) {
            super.setStyle(style);
            switch (style) {
                case 2:
                    ThemeManager.setBackground(itemView,
                            R.drawable.bsvw_selector_item_recyview_black);
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_white_85));
                    mTxtDesc.setTextColor(ThemeManager.getColor(R.color.comm_white_60));
                    break;
                case 0:
                case 1:
                    ThemeManager.setBackground(itemView,
                            R.drawable.bsvw_selector_item_recyview_white);
                    mTxtTitle.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
                    mTxtDesc.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
                    break;
                default:
                    break;
            }
        }
    }
}
