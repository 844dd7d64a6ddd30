/*
 * Describes a plain divider row and binds its colour and optional height onto the one view found
 * in the item layout.
 */
package com.galmevo.mcbctrlbox.ui.data;

import android.support.annotation.ColorInt;
import android.view.View;
import android.widget.LinearLayout;

import com.galmevo.mcbctrlbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;

/**
 * <p>
 * 画一条线
 * </p>
 */
public class LineHolderData extends BaseHolderData {
    public int mLineHeight;
    @ColorInt
    public int mLineColor = ShareData.sAppContext.getResources().getColor(R.color.comm_black_10);

    @Override
    public int getLayoutId() {
        return R.layout.cbox_list_item_line;
    }

    public static final class LineHolder extends BaseHolder<LineHolderData> {
        private View mVLine;
        public LineHolder(View itemView) {
            super(itemView);
            mVLine = findViewById(R.id.swpn_line_v);
        }

        @Override
        public void onBindView(LineHolderData data, int position) {
            super.onBindView(data, position);

            mVLine.setBackgroundColor(data.mLineColor);
            // Height changes only for positive values; zero or negative leaves the height the view
            // already has.
            if (data.mLineHeight > 0) {
                // The cast requires the line's parent in the layout to be a LinearLayout.
                LinearLayout.LayoutParams lineParams =
                        (LinearLayout.LayoutParams)mVLine.getLayoutParams();
                lineParams.height = data.mLineHeight;
                mVLine.setLayoutParams(lineParams);
            }
        }
    }
}
