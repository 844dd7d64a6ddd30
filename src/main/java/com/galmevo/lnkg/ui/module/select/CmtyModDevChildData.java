/*
 * List row for one selectable device or device group whose check state is mirrored into the
 * CmtyTpDevSelect held in mOriData.
 */
package com.galmevo.lnkg.ui.module.select;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.module.data.CmtyTpDevSelect;
import com.galmevo.view.recyview.data.SimpleCheckStateData;
import com.galmevo.view.recyview.impl.CheckState;

public class CmtyModDevChildData extends SimpleCheckStateData {

    public static class CmtyModDevChildHolder extends SimpleCheckStateHolder {

        public CmtyModDevChildHolder(View itemView) {
            super(itemView);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_select_child_data;
    }

    @Override
    public void setChecked(@NonNull CheckState state) {
        super.setChecked(state);

        // Only ALL_CHECKED marks the entry selected; any other state clears it, and a row with no
        // mOriData changes only its own state.
        CmtyTpDevSelect select = (CmtyTpDevSelect) mOriData;
        if (select != null) {
            select.setSelect(state == CheckState.ALL_CHECKED);
        }
    }

    /**
     * Maps true and false to ALL_CHECKED and ALL_UNCHECKED so callers can pass a plain flag.
     */
    public void setChecked(boolean isChecked) {
        setChecked(isChecked ? CheckState.ALL_CHECKED : CheckState.ALL_UNCHECKED);
    }
}
