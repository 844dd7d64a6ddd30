/*
 * Group header for the history list. Each group holds an int time, which the holder shows either
 * as a day with its year and month or, when the time is negative, as an unsynced label. The header
 * at position 0 is hidden completely.
 */
package com.galmevo.history.ui.data;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 组项(分组头部)历史记录页组相关数据管理器, 用于历史记录列表组件.
 *
 */
public class HisRecdGroupData extends BaseGroupHolderData {
    //自定义字段
    /**
     * 分组的时间.
     */
    private int itemTime;

    /**
     * A negative itemTime marks the group of records with an unsynced time; any other value is
     * passed to the time formatter as is.
     */
    public HisRecdGroupData(int itemTime) {
        this.itemTime = itemTime;
    }

    /**
     * 获取分组时间.
     */
    public int getItemTime() {
        return itemTime;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hsry_list_group_item;
    }
    
    public static final class HisRecdGroupHolder extends BaseGroupHolder<HisRecdGroupData> {

        private RelativeLayout rlHisRecdContainer;
        private LinearLayout llHisRecdItemBg;
        private TextView txtItemDay;
        private TextView txtItemYearMonth;

        public HisRecdGroupHolder(View itemView) {
            super(itemView);
            rlHisRecdContainer = (RelativeLayout) findViewById(R.id.rl_history_record_container);
            llHisRecdItemBg = (LinearLayout) findViewById(R.id.ll_history_record_bg);
            txtItemDay = (TextView) findViewById(R.id.txt_history_record_day);
            txtItemYearMonth = (TextView) findViewById(R.id.txt_history_record_year_month);
        }

        /**
         * Expanding or collapsing a group changes nothing in the header view.
         */
        @Override
        public void onGroupExpanded(HisRecdGroupData data) {

        }

        @Override
        public void onGroupCollapsed(HisRecdGroupData data) {

        }

        @Override
        public void onBindView(HisRecdGroupData data, int position) {
            super.onBindView(data, position);

            // The first header is not shown at all; every later header is made visible again
            // because holders can be bound at any position.
            if (position == 0) {
                rlHisRecdContainer.setVisibility(View.GONE);
            } else {
                rlHisRecdContainer.setVisibility(View.VISIBLE);

                // Unsynced group: blue background, no year-month line, and the unsync label in a
                // dimmed colour.
                if (data.itemTime < 0) {
                    llHisRecdItemBg.setBackgroundResource(R.drawable.hsry_shape_rect_bule);
                    txtItemYearMonth.setVisibility(View.GONE);
                    txtItemDay.setText(ThemeManager.getString(R.string.hsry_time_unsync));
                    txtItemDay.setTextColor(ThemeManager.getColor(R.color.comm_black_60));
                } else {
                    llHisRecdItemBg.setBackgroundResource(R.drawable.hsry_shape_rect_white);
                    txtItemYearMonth.setVisibility(View.VISIBLE);
                    txtItemDay.setTextColor(ThemeManager.getColor(R.color.comm_main));
                    // The day of the month uses the pattern "dd", and the year-month line uses a
                    // localized pattern string.
                    txtItemDay.setText(SysUtils.Time.getFormatTime("dd", data.itemTime));
                    txtItemYearMonth.setText(SysUtils.Time.getFormatTime(
                            ThemeManager.getString(R.string.hsry_time_item_year_month), data.itemTime));
                }
            }
        }
    }
}
