/*
 * Defines a child row under a settings group with a title, an optional value and a tick mark. The
 * value is removed from the layout when empty, and the tick keeps its space when hidden so rows
 * stay aligned.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class HtlLockSetChildData extends BaseHolderData {
    public String title;
    public String value;

    /**
     * Drives only the tick's visibility; selection handling lives with whoever builds the rows.
     */
    public boolean checked;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_set_child_item;
    }

    public final static class HtlLockSetChildHolder extends BaseHolder<HtlLockSetChildData> {
        private TextView txtTitle = findViewById(R.id.txt_item_title);
        private TextView txtValue = findViewById(R.id.txt_item_value);
        private ImageView imgVHook = findViewById(R.id.imgV_item_hook);

        public HtlLockSetChildHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onBindView(HtlLockSetChildData holderData, int position) {
            super.onBindView(holderData, position);
            txtTitle.setText(holderData.title);
            if (SysUtils.Text.isEmpty(holderData.value)) {
                // GONE drops the value from the layout entirely, unlike the group row, which keeps
                // its space.
                txtValue.setVisibility(View.GONE);
            } else {
                txtValue.setVisibility(View.VISIBLE);
                txtValue.setText(holderData.value);
            }

            if (holderData.checked) {
                imgVHook.setVisibility(View.VISIBLE);
            } else {
                imgVHook.setVisibility(View.INVISIBLE);
            }
        }
    }
}
