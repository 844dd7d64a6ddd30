/*
 * Holds one row of a temperature-period list (index, title, value and an optional day period), and
 * its nested holder binds that data to the row's views. Empty text hides the title or value view.
 * A missing period hides the five time cells. Otherwise each cell shows the start and end of one
 * slice of the day.
 */
package com.galmevo.heatvalve.ui.data;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/** 温控时间段列表数据 */
public class TempPeriodData extends BaseHolderData {
    public int index;
    public String title;
    public String value;
    public ClibHeatValvePeriod dayPeriod;
    @Override
    public int getLayoutId() {
        return R.layout.htvl_temp_period_item;
    }

    /**
     * Looks up all eight views once in the constructor, so onBindView only sets text and
     * visibility on each rebind.
     */
    public static final class TempPeriodHolder extends BaseHolder<TempPeriodData> {

        private TextView mTxtTitle;
        private TextView mTxtValue;
        private LinearLayout mLlItem;
        private TextView mTxtItem1;
        private TextView mTxtItem2;
        private TextView mTxtItem3;
        private TextView mTxtItem4;
        private TextView mTxtItem5;

        public TempPeriodHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_item_title);
            mTxtValue = (TextView) findViewById(R.id.txt_item_value);
            mLlItem = (LinearLayout) findViewById(R.id.ll_item_container);
            mTxtItem1 = (TextView) findViewById(R.id.txt_item_time1);
            mTxtItem2 = (TextView) findViewById(R.id.txt_item_time2);
            mTxtItem3 = (TextView) findViewById(R.id.txt_item_time3);
            mTxtItem4 = (TextView) findViewById(R.id.txt_item_time4);
            mTxtItem5 = (TextView) findViewById(R.id.txt_item_time5);
        }

        @Override
        public void onBindView(TempPeriodData data, int position) {
            super.onBindView(data, position);

            // INVISIBLE rather than GONE keeps the view's space in the layout, so rows without a
            // title stay aligned with rows that have one.
            if (!SysUtils.Text.isEmpty(data.title)) {
                mTxtTitle.setText(data.title);
                mTxtTitle.setVisibility(View.VISIBLE);
            } else {
                mTxtTitle.setVisibility(View.INVISIBLE);
            }

            if (!SysUtils.Text.isEmpty(data.value)) {
                mTxtValue.setText(data.value);
                mTxtValue.setVisibility(View.VISIBLE);
            } else {
                mTxtValue.setVisibility(View.INVISIBLE);
            }

            // Visibility is set on both paths because holders are reused: a row bound earlier with
            // a period must be hidden again when the new data has none.
            if (data.dayPeriod != null) {
                mLlItem.setVisibility(View.VISIBLE);
                // The five cells chain the period's boundaries into consecutive ranges: the
                // getFormatTime(0,0) value to hot 1, hot 1 to economy 1, economy 1 to hot 2, hot 2
                // to economy 2, and economy 2 to the getFormatTime(23,59) value. Each cell shows
                // the range start and end on two lines.
                mTxtItem1.setText(SysUtils.Time.getFormatTime(0,0)+"\n"+data.dayPeriod.getHotTime1Desc());
                mTxtItem2.setText(data.dayPeriod.getHotTime1Desc()+"\n"+data.dayPeriod.getEconomyTime1Desc());
                mTxtItem3.setText(data.dayPeriod.getEconomyTime1Desc()+"\n"+data.dayPeriod.getHotTime2Desc());
                mTxtItem4.setText(data.dayPeriod.getHotTime2Desc()+"\n"+data.dayPeriod.getEconomyTime2Desc());
                mTxtItem5.setText(data.dayPeriod.getEconomyTime2Desc()+"\n"+SysUtils.Time.getFormatTime(23,59));
            } else {
                mLlItem.setVisibility(View.INVISIBLE);
            }

        }
    }
}
