/*
 * Holds one month's electricity figures for a list row and binds them into that row's views.
 * ElecMonthData carries the month text, the total power, an optional peak/valley split
 * (MonthPower) and per-week power. ElecMonthHolder.onBindView reads these fields to fill the texts
 * and to show or hide the peak/valley block. It also scales the weekly power into bar heights for
 * ElecChartView, so that the largest week gets exactly monthHeight pixels.
 */
package com.galmevo.electric.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.R;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.ui.view.ElecChartView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 逐月用电的item数据
 */

public class ElecMonthData extends BaseHolderData {
    /** 独立显示月份描述 */
    public String monthDesc;
    /** 月份 */
    public int month = 0;
    /** 年份 */
    public int year = 0;
    /** 耗电量 */
    public int power = 0;
    /** 峰谷数据 */
    public MonthPower monthPower = null;
    /** 各周的用电量 */
    public int[] weekPower = null;
    /* 月份统计的高度 */
    public int monthHeight = 0;
    /** 是否显示峰谷数据 */
    public boolean showPeakValley;

    public ElecMonthData(String monthDesc) {
        this.monthDesc = monthDesc;
    }

    /** 获取峰谷数据的描述，无数据时各显示50% */
    private String getPeakValleyDesc() {
        // Builds two lines, the peak label with its percent and then, after a newline, the valley
        // label with its percent; when monthPower is null, both lines read 50%.
        StringBuilder builder = new StringBuilder();
        builder.append(ThemeManager.getString(R.string.elec_peak_power));
        builder.append(" ");
        if (monthPower != null) {
            // The outer class can call the nested class's private percent methods because both sit
            // in the same top-level class.
            builder.append(monthPower.getPeakPercent());
            builder.append("%");
        } else {
            builder.append("50%");
        }
        builder.append("\n");
        builder.append(ThemeManager.getString(R.string.elec_valley_power));
        builder.append(" ");
        if (monthPower != null) {
            builder.append(monthPower.getValleyPercent());
            builder.append("%");
        } else {
            builder.append("50%");
        }
        return builder.toString();
    }

    @Override
    public int getLayoutId() {
        return R.layout.elec_month_item;
    }

    public static class MonthPower implements Comparable<MonthPower> {
        /** 正常电量 */
        public int normal;
        /** 尖时电量 */
        public int peak;
        /** 谷时电量 */
        public int valley;
        /** 总电量 */
        public int totalPower;

        public MonthPower(@NonNull ElectricInfo info, int month) {
            // 统计类型: 0 正常, 1 尖峰, 2 低谷
            normal = info.getMonthStatPower(month, 0);
            peak = info.getMonthStatPower(month, 1);
            valley = info.getMonthStatPower(month, 2);
            // The total sums all three stat types, so the peak and valley percents are shares of
            // the whole, including normal power.
            totalPower = peak + valley + normal;
        }

        /** 获取尖峰电量百分比 */
        private @IntRange(from = 0, to = 100) int getPeakPercent() {
            // Starts at 50 so that a month with zero total power shows an even split instead of
            // dividing by zero.
            float per = 50f;
            if (totalPower != 0) {
                // Example: peak 30 of total 120 gives 25.0 before it is formatted.
                per = peak * 100f / totalPower;
            }
            return BsLogicUtils.Business.formatPercent(per);
        }

        /** 获取低谷电量百分比 */
        private @IntRange(from = 0, to = 100) int getValleyPercent() {
            float per = 50f;
            if (totalPower != 0) {
                per = valley * 100f / totalPower;
            }
            return BsLogicUtils.Business.formatPercent(per);
        }

        @Override
        public int compareTo(@NonNull MonthPower another) {
            // Orders months by total power in ascending order; a negative result means this month
            // used less.
            return this.totalPower - another.totalPower;
        }
    }

    /**
     * 逐月用电的item holder
     */
    public static class ElecMonthHolder extends BaseHolder<ElecMonthData> {
        /** 耗电量 */
        private TextView txtPower = null;
        /** 月份 */
        private TextView txtMonth = null;
        /** "月"字 */
        private TextView txtMonthUnit = null;
        /** 峰谷数据 */
        private TextView txtPeakValley = null;
        /** 电量日历 */
        private LinearLayout llCalendar = null;
        /** 图表控件 */
        private ElecChartView chartView = null;

        public ElecMonthHolder(View parent) {
            super(parent);

            txtPower = (TextView) findViewById(R.id.txt_elec_item_power);
            txtMonth = (TextView) findViewById(R.id.txt_elec_item_month);
            txtMonthUnit = (TextView) findViewById(R.id.txt_elec_item_month_unit);
            txtPeakValley = (TextView) findViewById(R.id.txt_elec_item_peak_valley);
            llCalendar = (LinearLayout) findViewById(R.id.ll_elec_month);
            // The calendar background is tinted once, at construction, because the tint does not
            // depend on the bound data.
            llCalendar.getBackground().setColorFilter(mMainColor, PorterDuff.Mode.SRC_ATOP);
            chartView = (ElecChartView) findViewById(R.id.elec_item_chart);
        }

        @Override
        public void onBindView(ElecMonthData data, int position) {
            super.onBindView(data, position);

            txtMonth.setText(data.monthDesc);
            // 绑定耗电量
            txtPower.setText(BsLogicUtils.Business.formatKwh(data.power));
            // 绑定峰谷数据
            if (data.showPeakValley) {
                txtPeakValley.setVisibility(View.VISIBLE);
                txtPeakValley.setText(data.getPeakValleyDesc());
                txtMonthUnit.setVisibility(View.VISIBLE);
                // 偶数个用主题色，奇数个用浅主题色
                int colorId = mMainColor;
                // Rows alternate colours by position: for example, position 3 gets the light theme
                // colour and position 4 the main colour.
                if (position % 2 != 0) {
                    colorId = ThemeManager.getColor(R.color.comm_main_light);
                }
                txtPeakValley.getBackground().setColorFilter(colorId, PorterDuff.Mode.SRC_ATOP);
            } else {
                txtPeakValley.setVisibility(View.GONE);
                txtMonthUnit.setVisibility(View.GONE);
            }

            // 绑定用电图表
            if (data.weekPower != null && data.weekPower.length > 0) {
                // 算出最大的电量，用于将电量数据转换成图表高度数据
                int maxPower = 0;
                // The maximum starts at 0, so negative weekly values never become the maximum.
                for (int power : data.weekPower) {
                    if (power > maxPower) {
                        maxPower = power;
                    }
                }

                // 计算出各周用电对应的图表高度数据
                if (maxPower == 0) {
                    // When every week is zero, four zero values go through setChartValues, so the
                    // chart draws four bars at only its minimum height.
                    float[] values =  new float[] {0f, 0f, 0f, 0f};
                    chartView.setChartValues(values);
                } else {
                    int[] chartHeights =  new int[data.weekPower.length];
                    for (int i = 0; i < chartHeights.length; ++i) {
                        // Example: weeks {10, 20, 40} with monthHeight 100 give heights {25, 50,
                        // 100}, truncated to int.
                        chartHeights[i] = (int)(data.weekPower[i] * 1.0f / maxPower * data.monthHeight);
                    }
                    chartView.setChartHeightValues(chartHeights);
                }
            }
        }
    }
}
