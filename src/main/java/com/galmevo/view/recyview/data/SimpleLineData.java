/*
 * Describes a blank separator row for a RecyclerView list and binds it: SimpleLineData holds a
 * pixel height and an optional background colour resource, and its nested SimpleLineHolder applies
 * them to the row's line view. A height of zero or less collapses the whole row with GONE.
 * setStyle gives the row its background for each style byte, and a non-zero colour resource on the
 * data replaces that background at bind time.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.view.View;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class SimpleLineData extends BaseHolderData {
    /**
     * Height in pixels: setLineHeight converts a dimension resource to pixels, while
     * setLineHeightPx and the constructors take pixels directly.
     */
    private int lineHeight = 0;
    @ColorRes
    private int mBgColorRid = 0;

    /**
     * The default height is read from the fmwk_dimen_10 dimension resource through ThemeManager.
     */
    public SimpleLineData() {
        this(ThemeManager.getDimens(R.dimen.fmwk_dimen_10));
    }

    public SimpleLineData(byte style, int height) {
        setStyle(style);
        lineHeight = height;
    }

    public SimpleLineData(int line) {
        this.lineHeight = line;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_line;
    }

    public void setBgColorRid(@ColorRes int bgColorRid) {
        this.mBgColorRid = bgColorRid;
    }

    /**
     * 设置分割线高度
     *
     * @param lineHeightRid 高度的资源id
     */
    public void setLineHeight(@DimenRes int lineHeightRid) {
        this.lineHeight = ThemeManager.getDimens(lineHeightRid);
    }

    /**
     * 设置分割线高度
     *
     * @param height 分割线高度
     */
    public void setLineHeightPx(int height) {
        this.lineHeight = height;
    }

    public static class SimpleLineHolder extends BaseHolder<SimpleLineData> {
        private View mLine = null;

        public SimpleLineHolder(View itemView) {
            super(itemView);
            mLine = findViewById(R.id.view_recv_item_line);
        }

        @Override
        public void onBindView(SimpleLineData bindData, int position) {
            super.onBindView(bindData, position);

            /* 如果高度为0, 则不显示 */
            if (bindData.lineHeight <= 0) {
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            /* 设置线的高度 */
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLine.getLayoutParams();
            lp.height = bindData.lineHeight;
            mLine.setLayoutParams(lp);
            // Zero means no colour override, so the background from setStyle stays.
            if (bindData.mBgColorRid != 0) {
                itemView.setBackgroundColor(ThemeManager.getColor(bindData.mBgColorRid));
            }
        }

        @Override
        public void setStyle(byte style) {
            super.setStyle(style);
            // Styles 0 and 1 share the white background and 2 uses black; any other value leaves
            // the background unchanged.
            switch (style) {
                case 0:
                case 1:
                    itemView.setBackgroundColor(ThemeManager.getColor(R.color.comm_item_white));
                    break;
                case 2:
                    itemView.setBackgroundColor(ThemeManager.getColor(R.color.comm_item_black));
                    break;
            }
        }
    }
}
