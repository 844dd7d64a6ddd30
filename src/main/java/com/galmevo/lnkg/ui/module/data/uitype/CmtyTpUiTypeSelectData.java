/*
 * Drop-down row that picks one entry from a value-to-description map. Setting the map rebuilds one
 * child item per description. The row can expand and starts collapsed. When a child is clicked it
 * calls back into this data, which collapses the row, stores the chosen value and asks the adapter
 * to redraw, so the holder rebinds the description and arrow state.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

public class CmtyTpUiTypeSelectData extends CmtyTpBaseUiTypeMapValueData {

    public CmtyTpUiTypeSelectData(BaseFragment fragment) {
        super(fragment);
        setSupportExpand(true);
        setExpanded(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_select;
    }

    void onSelectItemClick(int newValue) {
        setExpanded(false);
        setValue(newValue);
        // Without an adapter the value and the collapsed state still change, but nothing is
        // redrawn.
        if (mAdapter != null) {
            mAdapter.updateSelf();
        }
    }

    @Override
    public void setMapValues(int[] values, String[] mapDesc) {
        super.setMapValues(values, mapDesc);
        // When there are no descriptions, the previous child list is kept unchanged.
        if (mMapDesc == null) {
            return;
        }

        // 重新构建子列表
        List<BaseHolderData> datas = new ArrayList<>();
        // Entries are paired by index, so mMapValues must have at least as many entries as
        // mMapDesc.
        for (int i = 0; i < mMapDesc.length; i ++) {
            CmtyTpUiTypeSelectItemData data = new CmtyTpUiTypeSelectItemData(this);
            data.mDesc = mMapDesc[i];
            data.mValue = mMapValues[i];
            datas.add(data);
        }
        setChildList(datas);
    }

    public static class CmtyTpUiTypeSelectHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeSelectData> {
        private TextView mTvDesc = findViewById(R.id.cmty_tp_item_ui_type_desc);
        private ImageView mIvArrow = findViewById(R.id.cmty_tp_item_ui_type_arrow);

        public CmtyTpUiTypeSelectHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(CmtyTpUiTypeSelectData data, int position) {
            super.onBindView(data, position);
            mTvDesc.setText(data.getCurrentMapDesc()[0]);
            // The arrow's selected state mirrors whether the row is expanded.
            mIvArrow.setSelected(data.isExpanded());
        }
    }
}
