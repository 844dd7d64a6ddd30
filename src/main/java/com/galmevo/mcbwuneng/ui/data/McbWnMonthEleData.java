/*
 * List row for one month of electricity use. The caller fills the public fields, and the nested
 * holder binds them to the month item layout as month name with year, the kWh value with its unit,
 * and a detail arrow.
 */
package com.galmevo.mcbwuneng.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 逐月用电的item数据: one month of the 86 box's electricity (kWh); months with daily detail show
 * an arrow.
 */
public class McbWnMonthEleData extends BaseHolderData {
    /** 月份, 1..12 */
    public int month;
    /**
     * Shown after the month name.
     */
    public int year;
    /** 耗电量 (kWh) */
    public float eleValue;
    /** 是否有每日用电详情 */
    public boolean hasDetail;

    @Override
    public int getLayoutId() {
        return R.layout.mbpg_elec_month_item;
    }

    public static class McbWnMonthEleHolder extends BaseHolder<McbWnMonthEleData> {
        private TextView txtMonth;
        private TextView txtEle;
        private View imgvNext;

        public McbWnMonthEleHolder(View itemView) {
            super(itemView);
            txtMonth = (TextView) findViewById(R.id.txt_elec_item_month);
            txtEle = (TextView) findViewById(R.id.txt_elec_item_power);
            imgvNext = findViewById(R.id.imgv_elec_item_next);
        }

        @Override
        public void onBindView(McbWnMonthEleData data, int position) {
            super.onBindView(data, position);
            // month − 1 indexes the array directly, so month must be between 1 and the array
            // length.
            String[] months = ThemeManager.getStringArray(R.array.mbpg_month_list);
            txtMonth.setText(months[data.month - 1] + " " + data.year);
            // The value is formatted with the pattern "0.###" and followed by the unit string.
            txtEle.setText(SysUtils.Format.formatFloat("0.###", data.eleValue) + " "
                    + ThemeManager.getString(R.string.mbpg_elec_curve_unit));
            // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without detail
            // stay aligned.
            imgvNext.setVisibility(data.hasDetail ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
