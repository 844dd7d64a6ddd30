/*
 * Holds one selectable scene option and binds it to a row that shows its description and a check
 * icon chosen from the selection flag.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class SceneChoseData extends BaseHolderData {

    public String mDesc;
    /**
     * Only decides which check drawable the row shows. The holder never changes it.
     */
    public boolean mIsSelected;
    public int mId;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_scene_chose;
    }

    public static class SceneChoseDataHolder extends BaseHolder<SceneChoseData> {

        private TextView mTvDesc;
        private ImageView mIvSelect;

        public SceneChoseDataHolder(View itemView) {
            super(itemView);
            mTvDesc = findViewById(R.id.cmty_item_scene_chose_desc);
            mIvSelect = findViewById(R.id.cmty_item_scene_chose_select);
        }

        @Override
        public void onBindView(SceneChoseData holderData, int position) {
            super.onBindView(holderData, position);
            mTvDesc.setText(holderData.mDesc);
            // The icon is set on every bind, so a recycled row never keeps the previous item's
            // selection.
            mIvSelect.setImageResource(holderData.mIsSelected ? R.drawable.bsvw_check_selected : R.drawable.bsvw_check_unselected);
        }
    }
}
