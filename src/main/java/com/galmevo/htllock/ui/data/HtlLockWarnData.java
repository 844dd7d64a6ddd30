/*
 * Holder data for an alarm-history row. The holder copies title into one text view and the
 * timestamp, formatted by HtlLockHelper, into the other.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.htllock.R;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * One alarm-history row: the alarm's description and its formatted timestamp.
 */
public class HtlLockWarnData extends BaseHolderData {
    public String title;
    /**
     * Raw value, formatted only at bind time by HtlLockHelper.parseHisTimestamp.
     */
    public int timestamp;

    /**
     * Kept with the display fields; this row's binding does not read it.
     */
    public ClibMcbHisRecdItem orgItem;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_warn_item;
    }

    private final static class HtlLockWarnHolder extends BaseHolder<HtlLockWarnData> {
        /**
         * Field initialisers run right after BaseHolder's constructor returns, so these lookups
         * happen once per holder.
         */
        private TextView txtTitle = findViewById(R.id.txt_item_title);
        private TextView txtDate = findViewById(R.id.txt_item_value);

        public HtlLockWarnHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onBindView(HtlLockWarnData holderData, int position) {
            super.onBindView(holderData, position);
            txtTitle.setText(holderData.title);
            txtDate.setText(HtlLockHelper.parseHisTimestamp(holderData.timestamp));
        }
    }
}
