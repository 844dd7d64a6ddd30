/*
 * Describes one selectable icon cell in a RecyclerView list, together with its view holder. Each
 * data object carries an id, a drawable resource and a selected flag, and getLayoutId names the
 * item layout. The holder fills in the icon and shows or hides a selection mark from those fields.
 */
package com.galmevo.scpn.ui.cp.data;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;

import com.galmevo.scpn.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ScpnCpSelectKeyIconData extends BaseHolderData {

    public int mId;
    @DrawableRes
    public int mIconResId;
    /**
     * This flag is read only in onBindView, so changing it shows on screen only after the item is
     * bound again.
     */
    public boolean mIsSelected;

    /**
     * 构造函数
     * @param id       图标 id
     * @param iconLid  图标资源
     * @param selected 是否选中
     */
    public ScpnCpSelectKeyIconData(int id, @DrawableRes int iconLid, boolean selected) {
        mId = id;
        mIconResId = iconLid;
        mIsSelected = selected;
    }

    @Override
    public int getLayoutId() {
        return R.layout.scpn_cp_recv_item_select_key_icon;
    }

    public static class ScpnCpSelectKeyIconDataHolder extends BaseHolder<ScpnCpSelectKeyIconData> {

        private ImageView mIvIcon;
        private ImageView mIvSelect;

        public ScpnCpSelectKeyIconDataHolder(View itemView) {
            super(itemView);
            mIvIcon = (ImageView) findViewById(R.id.scpn_cp_recv_item_selkey_icon);
            mIvSelect = (ImageView) findViewById(R.id.scpn_cp_recv_item_selkey_select);
        }

        @Override
        public void onBindView(ScpnCpSelectKeyIconData data, int position) {
            super.onBindView(data, position);
            // A zero resource id skips setImageResource, so a recycled holder keeps whatever icon
            // it last showed.
            if (data.mIconResId != 0) {
                mIvIcon.setImageResource(data.mIconResId);
            }

            // INVISIBLE, unlike GONE, keeps the mark's layout space when the item is not selected.
            mIvSelect.setVisibility(data.mIsSelected ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
