/*
 * Recycler row for picking gateways: it shows a ZHGateWayData's name and selection state in a text
 * view and checkbox, and sends checkbox clicks to the same item click listener as the row.
 */
package com.galmevo.rf.light.zh;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 网关多选列表的viewholder
 */
public class ZHGateWayViewHolder extends BaseHolder<ZHGateWayViewHolder.ZHGateWayData> {
    private TextView mTxtGwName = null;
    private CheckBox mChbState = null;

    public ZHGateWayViewHolder(View convertView) {
        super(convertView);

        mTxtGwName = (TextView) findViewById(R.id.txt_zhlight_gw_name);
        mChbState = (CheckBox) findViewById(R.id.chb_zhlight_check_state);
    }

    @Override
    public void onBindView(ZHGateWayData data, int position) {
        super.onBindView(data, position);
        mTxtGwName.setText(data.gwName);
        mChbState.setChecked(data.isSelected);
        // The checkbox gets the row's listener so tapping the box and tapping the row reach one
        // handler.
        mChbState.setOnClickListener(getItemClickListener());
    }

    public static class ZHGateWayData extends BaseHolderData implements Comparable<ZHGateWayData> {
        public boolean isSelected   = false;

        public String gwName        = null;
        public long gwSn            = 0;
        public int gwHandle         = 0;

        @Override
        public int getLayoutId() {
            return R.layout.item_zhlight_gateway;
        }

        @Override
        public int compareTo(@NonNull ZHGateWayData another) {
            // Rows are ordered by gwName; the gateway list sorts with this before display.
            return MyUtils.compareTo(gwName, another.gwName);
        }
    }
}
