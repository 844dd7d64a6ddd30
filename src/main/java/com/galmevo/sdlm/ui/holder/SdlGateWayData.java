/*
 * Row model and view holder for the gateway list: the model carries a gateway's name, serial,
 * handle and selection flag and orders rows by name, while the holder shows the name and a
 * checkbox.
 */
package com.galmevo.sdlm.ui.holder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.sdlm.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class SdlGateWayData extends BaseHolderData implements Comparable<SdlGateWayData> {

    /**
     * Read on bind to set the checkbox and by the fragment when it saves the selection on pause.
     */
    public boolean isSelected = false;

    public String gwName = null;
    public long gwSn = 0;
    public int gwHandle = 0;


    @Override
    public int compareTo(@NonNull SdlGateWayData data) {
        return SysUtils.Text.compareTo(gwName, data.gwName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.sdl_item_zhlight_gateway;
    }

    public static class SdlGateWayHolder extends BaseHolder<SdlGateWayData> {
        private TextView mTxtGwName = null;
        private CheckBox mChbState  = null;

        public SdlGateWayHolder(View root) {
            super(root);
            mTxtGwName = (TextView) findViewById(R.id.txt_zhlight_gw_name);
            mChbState = (CheckBox) findViewById(R.id.chb_zhlight_check_state);
        }

        @Override
        public void onBindView(SdlGateWayData data, int position) {
            super.onBindView(data, position);

            mTxtGwName.setText(data.gwName);
            mChbState.setChecked(data.isSelected);
            // Checkbox clicks go to the item click listener, where the fragment flips isSelected;
            // the next bind sets the box from that flag.
            mChbState.setOnClickListener(getItemClickListener());
        }
    }
}
