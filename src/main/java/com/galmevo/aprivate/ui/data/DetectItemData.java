/*
 * Holds one row of the fault-detection result list and binds it to a recycler row. The
 * constructors set public fields that DetectItemHolder.onBindView reads to fill the title, show
 * the description only when it is non-empty, and show or hide a progress bar. When mChildItem is
 * set, the holder draws its own inset divider under the row and returns true instead of using the
 * base decoration.
 */
package com.galmevo.aprivate.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevo.aprivate.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p>
 * &nbsp;故障检测结果列表某项子项数据.
 */
public class DetectItemData extends BaseHolderData {
    /** 子项标题 */
    public String mText;
    /** 子项描述 */
    public String mDesc;
    /** 是否显示进度条 */
    public boolean mShowPgb;
    /** 是否是子分类 */
    public boolean mChildItem;

    public DetectItemData() {
    }

    public DetectItemData(String text, String desc) {
        this(text, desc, false);
    }

    public DetectItemData(String text, String desc, boolean showPgb) {
        mText = text;
        mDesc = desc;
        mShowPgb = showPgb;
    }

    /**
     * Builds a title-only row with no description, so the holder hides the description view.
     */
    public DetectItemData(String text, boolean showPgb) {
        this(text, null, showPgb);
    }

    /**
     * The arguments come in a different order from the (String, String, boolean) constructor: here
     * the boolean marks a child item, and the progress bar stays hidden.
     */
    public DetectItemData(String text, boolean childItem, String desc) {
        this(text, desc, false);
        mChildItem = childItem;
    }

    @Override
    public int getLayoutId() {
        return R.layout.priv_item_detect_item;
    }

    public static final class DetectItemHolder extends BaseHolder<DetectItemData> {

        private TextView mTxtTitle;

        private TextView mTxtDesc;

        private ProgressBar mPgbProgress;

        public DetectItemHolder(View itemView) {
            super(itemView);
            mTxtTitle = findViewById(R.id.txt_item_title);
            mTxtDesc = findViewById(R.id.txt_item_desc);
            mPgbProgress = findViewById(R.id.pgb_item_progress);
        }

        @Override
        public boolean drawDecoration(Canvas c, RecyclerView parent, int childCount, Paint paint) {
            DetectItemData itemData = getBindData();
            if (itemData != null && itemData.mChildItem) {
                // childCount is used as the index of the child being decorated. The line's center
                // sits half a stroke below the bottom edge, so the stroke starts at the edge: a
                // bottom of 100 with a 2px stroke gives y = 101.
                View childView = parent.getChildAt(childCount);
                int bottom_y = childView.getBottom();
                float y = bottom_y + paint.getStrokeWidth() / 2;
                // The line starts the fmwk_dimen_20 size in from the row's left edge and still
                // runs to its right edge.
                float startX = childView.getLeft() + ThemeManager.getDimens(R.dimen.fmwk_dimen_20);
                c.drawLine(startX, y, childView.getRight(), y, paint);
                return true;
            }
            return super.drawDecoration(c, parent, childCount, paint);
        }

        @Override
        public void onBindView(DetectItemData bindData, int position) {
            super.onBindView(bindData, position);

            mTxtTitle.setText(SysUtils.Text.stringNotNull(bindData.mText));
            // Holders are reused, so both branches set visibility. Otherwise a description hidden
            // for one row would stay hidden when the holder shows the next row, and the same
            // applies to the progress bar below.
            if (SysUtils.Text.isEmpty(bindData.mDesc)) {
                mTxtDesc.setVisibility(View.GONE);
            } else {
                mTxtDesc.setVisibility(View.VISIBLE);
                mTxtDesc.setText(bindData.mDesc);
            }

            if (bindData.mShowPgb) {
                mPgbProgress.setVisibility(View.VISIBLE);
            } else {
                mPgbProgress.setVisibility(View.GONE);
            }
        }
    }
}
