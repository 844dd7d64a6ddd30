/*
 * A plain divider list item whose color defaults to a light black from app resources and whose
 * height can be overridden per item.
 */
package com.galmevo.switchpanel.ui.data;

import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.LinearLayout;

import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;

public class LineHolderData extends BaseHolderData {
    @ColorInt
    public int mLineColor;
    /**
     * Height in pixels for the line; 0 or less keeps the height given by the layout.
     */
    public int mLineHeight;

    public LineHolderData() {
        // Reads resources through ShareData.sAppContext, which has to be set before any
        // LineHolderData is created.
        Resources resources = ShareData.sAppContext.getResources();
        mLineColor = resources.getColor(R.color.comm_black_10);
    }

    @Override
    public int getLayoutId() {
        return R.layout.swpn_list_item_line;
    }

    public static final class LineHolder extends BaseHolder<LineHolderData> {
        private View mVLine;

        public LineHolder(View itemView) {
            super(itemView);
            mVLine = findViewById(R.id.swpn_line_v);
        }

        @Override
        public void onBindView(LineHolderData bindData, int position) {
            super.onBindView(bindData, position);
            mVLine.setBackgroundColor(bindData.mLineColor);
            if (bindData.mLineHeight > 0) {
                // The cast requires the line view's parent in swpn_list_item_line to be a
                // LinearLayout.
                LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) mVLine.getLayoutParams();
                lineParams.height = bindData.mLineHeight;
                mVLine.setLayoutParams(lineParams);
            }
        }
    }
}
