/*
 * Describes one row of the body-sensor trigger history list and binds it to a list item. The data
 * class supplies the row layout and carries a time string and a date flag. The nested holder
 * copies these into the row's text and line views whenever the row is bound.
 */
package com.galmevo.mcbbodysensor.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcbbodysensor.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 人感感应记录holder
 *
 */
public class InductionHisHolderData extends BaseHolderData {
    public String mTime;
    public boolean mIsDate;

    @Override
    public int getLayoutId() {
        return R.layout.bdsr_his_item;
    }

    public static class InductionHisHolder extends BaseHolder<InductionHisHolderData> {
        private TextView txt_time = findViewById(R.id.txt_time);
        private ImageView img_vline = findViewById(R.id.img_vline);
        private ImageView img_hline = findViewById(R.id.img_line_top);

        public InductionHisHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(InductionHisHolderData data, int position) {
            super.onBindView(data, position);
            // A null mTime leaves whatever text the view already shows, so callers should set a
            // time on every row they want labelled.
            if(data.mTime != null) {
                txt_time.setText(data.mTime);
            }

            // Date rows get the white horizontal line and other rows the plain one; both branches
            // set an image, so a reused view never keeps the wrong line.
            if (data.mIsDate) {
                img_hline.setImageResource(R.drawable.bdsr_time_horline_white);
            } else {
                img_hline.setImageResource(R.drawable.bdsr_time_horline);
            }
        }
    }
}
