/*
 * Row data for an "other network" list, with a holder that shows a title, an optional description
 * and an optional checkbox. Setting a listener on the data makes the checkbox appear; the listener
 * then receives the checkbox's new state each time the user clicks it.
 */
package com.galmevo.mcbgw.ui.data;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.mcbgw.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 其他网络连接配置类
 *
 *
 */
public class McbGwNetworkOthData extends BaseHolderData {

    public String title;
    public String desc;

    /**
     * Checked state shown on the checkbox, used only when a listener is set.
     */
    public boolean state;
    /**
     * Its presence alone decides whether the checkbox is visible.
     */
    public onCheckListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.mbgw_other_item;
    }

    /**
     * @see McbGwNetworkOthHolder
     */
    public static class McbGwNetworkOthHolder extends BaseHolder<McbGwNetworkOthData> {

        private TextView txtTitle = (TextView) findViewById(R.id.txt_network_title);
        private TextView txtDesc = (TextView) findViewById(R.id.txt_network_desc);
        private CheckBox chbState = (CheckBox) findViewById(R.id.chb_network_state);

        public McbGwNetworkOthHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(final McbGwNetworkOthData data, int position) {
            super.onBindView(data, position);

            txtTitle.setText(data.title);

            // A null or empty description hides the description view.
            if (SysUtils.Text.isEmpty(data.desc)) {
                txtDesc.setVisibility(View.GONE);
            } else {
                txtDesc.setVisibility(View.VISIBLE);
                txtDesc.setText(data.desc);
            }

            // With no listener the checkbox is hidden, and state is not shown at all.
            if (data.listener == null) {
                chbState.setVisibility(View.GONE);
            } else {
                chbState.setVisibility(View.VISIBLE);
                chbState.setChecked(data.state);
                // A click listener is used rather than a checked-change listener, so setChecked
                // during bind does not fire the callback. It is set again on every bind, so a
                // recycled row reports to the data it currently shows.
                chbState.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click has already toggled the box, so this reads the new value. A
                        // view that is not a CheckBox reports false.
                        boolean isChecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        data.listener.onCheck(isChecked);
                    }
                });
            }
        }
    }

    /**
     * 选型点击回调接口
     */
    public interface onCheckListener {
        /**
         * 点击回调
         *
         * @param isChecked 是否已经选中指定项
         */
        void onCheck(boolean isChecked);
    }

}
