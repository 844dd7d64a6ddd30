/*
 * Binds one list row that shows a name followed directly by its sn in a single TextView, with the
 * sn part tinted.
 */
package com.galmevo.mcbgw.ui.rmt;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class RmtHolderData extends BaseHolderData {
    private String name;
    private String sn;

    public RmtHolderData(String name, String sn){
        this.name = name;
        this.sn = sn;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_list_rmt_scan_item;
    }

    public static class RmtHolder extends BaseHolder<RmtHolderData> {
        private TextView mTvMsg;

        public RmtHolder(View itemView) {
            super(itemView);

            mTvMsg = (TextView) findViewById(R.id.tv_msg);
        }

        @Override
        public void onBindView(RmtHolderData data, int pos) {
            super.onBindView(data, pos);

            // No separator is inserted; name must be non-null, since name.length() below is used
            // as the span start.
            String msg = data.name  + data.sn;
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(msg);
            // 0x99FFFFFF is white with alpha 0x99; for name "Remote" and sn "A1" the span runs
            // from 6 to 8, covering only the sn.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(0x99FFFFFF),
                    data.name.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvMsg.setText(spannableStringBuilder);
        }
    }
}
