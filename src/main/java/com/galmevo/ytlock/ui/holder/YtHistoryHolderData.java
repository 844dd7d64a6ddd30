/*
 * Holds one history row for the lock, made of a timestamp, a text and a colour, and binds it to a
 * list item with separate date, time and text views. A negative timestamp makes the date view show
 * the ylck_his_un_synchronous string and hides the time view.
 */
package com.galmevo.ytlock.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.ytlock.R;

/**
 *  门锁的报警、锁操作的历史记录数据，包含历史记录时间和历史记录内容
 *
 */
public class YtHistoryHolderData extends BaseHolderData {
    /**
     * Passed to SysUtils.Time.getFormatTime twice, once for the date and once for the time; any
     * negative value takes the no-time branch in onBindView.
     */
    public int mTimestamp;
    public String mDesc;
    public int mDescColor;

    @Override
    public int getLayoutId() {
        return R.layout.ylck_list_item_history;
    }

    public static class YtHistoryHolder extends BaseHolder<YtHistoryHolderData> {
        private TextView mTvDate; // 历史记录时间，日期部分
        private TextView mTvTime; // 历史记录时间，时间部分
        private TextView mTvDesc; // 历史记录内容

        public YtHistoryHolder(View itemView) {
            super(itemView);
            mTvDate = (TextView) findViewById(R.id.ylck_his_item_date);
            mTvTime = (TextView) findViewById(R.id.ylck_his_item_time);
            mTvDesc = (TextView) findViewById(R.id.ylck_his_item_desc);
        }

        @Override
        public void onBindView(YtHistoryHolderData itemData, int position) {
            super.onBindView(itemData, position);

            // 显示历史记录内容
            mTvDesc.setText(itemData.mDesc);

            // 显示时间，时间需要转化
            if (itemData.mTimestamp < 0) {
                mTvTime.setVisibility(View.GONE);
                mTvDate.setText(ThemeManager.getString(R.string.ylck_his_un_synchronous));
            } else {
                // The time view is made visible again on each non-negative bind, because an
                // earlier bind with a negative timestamp may have hidden it on this same holder.
                mTvTime.setVisibility(View.VISIBLE);
                mTvDate.setText(SysUtils.Time.getFormatTime("yyyy-MM-dd", itemData.mTimestamp));
                String time = SysUtils.Time.getFormatTime("HH:mm:ss", itemData.mTimestamp);
                mTvTime.setText(time);
            }

            // 设置文字颜色
            mTvTime.setTextColor(itemData.mDescColor);
            mTvDate.setTextColor(itemData.mDescColor);
            mTvDesc.setTextColor(itemData.mDescColor);
        }
    }
}
