/*
 * Defines a list row showing a lock-type title with an optional icon. The icon view is removed
 * when no drawable is given.
 */
package com.galmevo.htllock.ui.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class HtlLockTypeData extends BaseHolderData {
    public String title;
    @DrawableRes
    public int iconRid;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_type_item;
    }

    public final static class HtlLockTypeHolder extends BaseHolder<HtlLockTypeData> {
        private TextView txtTitle = findViewById(R.id.txt_item_title);
        private ImageView imgVIcon = findViewById(R.id.imgv_item_id_type);

        public HtlLockTypeHolder(View rootView) {
            super(rootView);
        }

        @Override
        public void onBindView(HtlLockTypeData holderData, int position) {
            super.onBindView(holderData, position);
            // A null title shows through stringNotNull instead of being passed raw to the view.
            txtTitle.setText(SysUtils.Text.stringNotNull(holderData.title));
            // The visibility is reset on every bind, so a recycled view does not keep an icon from
            // an earlier row.
            if (holderData.iconRid != 0) {
                imgVIcon.setImageResource(holderData.iconRid);
                imgVIcon.setVisibility(View.VISIBLE);
            } else {
                imgVIcon.setVisibility(View.GONE);
            }
        }
    }
}
