/*
 * Provides an empty spacer row for the template list. It carries no data, its holder adds nothing
 * beyond the base binding, and getLayoutId only names the layout resource used for this row.
 */
package com.galmevo.lnkg.ui.module.data;

import android.view.View;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 列表数据类型
 *
 */
public class CmtyTpSpaceData extends BaseHolderData {

    public CmtyTpSpaceData() {}
    /************************************** HOLDER ************************************************/
    public static class CmtyTpSpaceHolder extends BaseHolder<CmtyTpSpaceData> {
        public CmtyTpSpaceHolder(View itemView) {
            super(itemView);
        }
        @Override
        public void onBindView(CmtyTpSpaceData data, int pos) {
            super.onBindView(data, pos);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_space_data;
    }

}
