/*
 * Row data for a thin divider line, with a holder that paints the line view in the data's color on
 * each bind.
 */
package com.galmevo.common.recycler.data;

import android.support.annotation.ColorInt;
import android.view.View;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class LineHolderData extends BaseHolderData {
    @ColorInt
    public int mLineColor = CLibApplication.getAppContext().getResources().getColor(R.color.black_10);
    public int mLineWidth;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_line;
    }

    public static final class LineHolder extends BaseHolder<LineHolderData> {
        private View mVLine;
        public LineHolder(View itemView) {
            super(itemView);

            mVLine = findViewById(R.id.line_v);
        }

        @Override
        public void onBindView(LineHolderData data, int positionInAdapter) {
            super.onBindView(data, positionInAdapter);

            mVLine.setBackgroundColor(data.mLineColor);
        }
    }
}
