/*
 * Defines an expandable settings group row with a title, an optional value and an arrow. The arrow
 * image shows the next-style icon only when the group both supports expanding and is expanded.
 * Expand and collapse callbacks add nothing, so the arrow changes only when the row is bound
 * again.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class HtlLockSetGroupData extends BaseGroupHolderData {
    public String title;
    public String value;

    /**
     * Passes false to the base group data constructor.
     */
    public HtlLockSetGroupData() {
        super(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_set_group_item;
    }

    public final static class HtlLockSetGroupHolder extends BaseGroupHolder<HtlLockSetGroupData> {
        private TextView txtTitle = findViewById(R.id.txt_item_title);
        private TextView txtValue = findViewById(R.id.txt_item_value);
        private ImageView imgVExpand = findViewById(R.id.imgv_item_arrow);
        private View viewDivider = findViewById(R.id.view_item_divide);

        public HtlLockSetGroupHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onBindView(HtlLockSetGroupData holderData, int position) {
            super.onBindView(holderData, position);
            txtTitle.setText(holderData.title);
            if (SysUtils.Text.isEmpty(holderData.value)) {
                // INVISIBLE keeps the value's space when it is empty, so titles line up across
                // groups.
                txtValue.setVisibility(View.INVISIBLE);
            } else {
                txtValue.setVisibility(View.VISIBLE);
                txtValue.setText(holderData.value);
            }

            // A group that does not support expanding always shows the plain arrow, whatever its
            // expanded flag.
            if (holderData.isSupportExpand() && holderData.isExpanded()) {
                imgVExpand.setImageResource(R.drawable.bsvw_comm_arrow_next);
            } else {
                imgVExpand.setImageResource(R.drawable.bsvw_comm_arrow);
            }
        }

        @Override
        public void onGroupExpanded(HtlLockSetGroupData holderData) {}

        @Override
        public void onGroupCollapsed(HtlLockSetGroupData holderData) {}
    }
}
