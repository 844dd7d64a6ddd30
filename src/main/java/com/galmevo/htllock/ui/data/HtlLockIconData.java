/*
 * Defines a grid cell that shows a user icon with a check mark over it when the cell is selected.
 */
package com.galmevo.htllock.ui.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.htllock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class HtlLockIconData extends BaseHolderData {
    @DrawableRes
    public int userIcon;

    public boolean checked;
    public int index;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_icon_item;
    }

    public final static class HtlLockIconHolder extends BaseHolder<HtlLockIconData> {
        private ImageView imgVUserIcon = null;
        private ImageView imgVCheck;

        public HtlLockIconHolder(View rootView) {
            super(rootView);

            imgVUserIcon = findViewById(R.id.imgV_user_icon);
            imgVCheck = findViewById(R.id.imgV_icon_check);
        }

        @Override
        public void onBindView(HtlLockIconData holderData, int position) {
            super.onBindView(holderData, position);

            imgVUserIcon.setImageResource(holderData.userIcon);
            // INVISIBLE rather than GONE keeps the mark's space, so selecting a cell does not
            // shift the icon.
            imgVCheck.setVisibility(holderData.checked ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
