/*
 * Models a list row that shows a title and a weekday selector, and binds it through
 * SimpleRepeatHolder. On its first bind the holder builds a CommWeekSetAttacher over the row's
 * week layout, then reuses it for every later bind. Each bind passes in the data's week value and
 * click listener.
 */
package com.galmevo.view.recyview.data;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class SimpleRepeatData extends BaseHolderData {
    public CommWeekSetAttacher.OnWeekItemClickListener weekItemClickListener = null;
    public int week;
    /**
     * True picks the WHITE week layout style and false picks BLACK; it is read only when the
     * holder builds its attacher.
     */
    public boolean styleWhite;
    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_repeat;
    }


    public static class SimpleRepeatHolder extends BaseHolder<SimpleRepeatData>{

        private LinearLayout mLlWeekSet = null;
        private TextView mTxtRepeat = null;
        private CommWeekSetAttacher mTimerWeekAttacher;

        public SimpleRepeatHolder(View itemView) {
            super(itemView);
            mLlWeekSet = (LinearLayout) findViewById(R.id.lil_week_kit_layout);
            mTxtRepeat = (TextView) findViewById(R.id.timer_item_repeat);
        }

        @Override
        public void onBindView(SimpleRepeatData bindData, int position) {
            super.onBindView(bindData, position);
            // The attacher is built lazily once per holder, so its style comes from the data of
            // the first bind; rebinding with a different styleWhite does not restyle it.
            if (mTimerWeekAttacher == null) {
                mTimerWeekAttacher = new CommWeekSetAttacher(mLlWeekSet);
                mTimerWeekAttacher.setStyle(bindData.styleWhite ?
                        CommWeekSetAttacher.WeekLayoutStyle.WHITE :
                        CommWeekSetAttacher.WeekLayoutStyle.BLACK);
                mTimerWeekAttacher.buildAttacher();
            }
            // Listener and week are reapplied on every bind because one holder can show different
            // rows over time.
            mTimerWeekAttacher.setWeekItemClickListener(bindData.weekItemClickListener);
            mTimerWeekAttacher.setWeek(bindData.week);
            mTxtRepeat.setText(bindData.title);
        }

        @Override
        public void setStyle(byte style) {
            super.setStyle(style);
            // Style 2 gives the dark scheme and 0 and 1 the light one; the week selector itself is
            // not restyled here.
            switch (style) {
                case 0:
                case 1:
                    itemView.setBackgroundColor(ThemeManager.getColor(R.color.comm_item_white));
                    mTxtRepeat.setTextColor(ThemeManager.getColor(R.color.comm_black_85));
                    break;
                case 2:
                    itemView.setBackgroundColor(ThemeManager.getColor(R.color.comm_item_black));
                    mTxtRepeat.setTextColor(ThemeManager.getColor(R.color.comm_white_85));
                    break;
            }
        }
    }
}
