/*
 * One choice inside the expanded drop-down. Each item holds a value and a description and keeps a
 * reference to the parent select data. Clicking the row runs the item's listener, which hands the
 * item's value to the parent; the parent then collapses and updates itself.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.IGroupHolder;
import com.galmevo.view.recyview.impl.IItemClickListener;

class CmtyTpUiTypeSelectItemData extends BaseGroupHolderData{
    int mValue;
    String mDesc;
    private CmtyTpUiTypeSelectData mSelectData;

    /**
     * A null description is shown as an empty string, so the row never receives null text.
     */
    String getDesc() {
        return mDesc == null ? "" : mDesc;
    }

    CmtyTpUiTypeSelectItemData(@NonNull CmtyTpUiTypeSelectData parent) {
        // Items are leaves and never expand themselves.
        setSupportExpand(false);
        this.mSelectData = parent;
        mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View itemView, BaseHolderData holderData) {
                // mValue is read when the row is clicked, not when the listener is created. A
                // value assigned after construction, as the parent does, is therefore the one
                // passed.
                mSelectData.onSelectItemClick(mValue);
            }
        };
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_select_item;
    }

    public static class CmtyTpUiTypeSelectItemHolder extends BaseHolder<CmtyTpUiTypeSelectItemData> implements IGroupHolder<CmtyTpUiTypeSelectItemData>{
        private TextView mTvDesc;

        public CmtyTpUiTypeSelectItemHolder(View itemView) {
            super(itemView);
            // The row layout's root view is used directly as the label, so it must be a TextView
            // or this cast fails.
            mTvDesc = (TextView) itemView;
        }

        @Override
        public void onBindView(CmtyTpUiTypeSelectItemData data, int position) {
            super.onBindView(data, position);
            mTvDesc.setText(data.getDesc());
        }

        @Override
        public void onItemClick(@NonNull View view, @NonNull CmtyTpUiTypeSelectItemData data) {
            // Delegates to the listener set in the data's constructor.
            data.mItemClickListener.onItemClick(view, data);
        }

        @Override
        public void onGroupExpanded(CmtyTpUiTypeSelectItemData parent) {

        }

        @Override
        public void onGroupCollapsed(CmtyTpUiTypeSelectItemData parent) {

        }
    }
}
