/*
 * Shows a selectable equipment entry with a title, an optional icon and a check flag, where the
 * flag dims unchecked entries instead of hiding them.
 */
package com.galmevo.base.cmpg.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ChoseEquipData extends BaseHolderData {
    public CharSequence title;
    public int          iconRid;
    public boolean      check;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_chose_equip_item;
    }

    public static class ChoseEquipHolder extends BaseHolder<ChoseEquipData> {
        private ImageView imgVIcon = (ImageView) findViewById(R.id.imgv_chose_equip);
        private TextView  txtDesc  = (TextView) findViewById(R.id.txt_chose_equip);

        public ChoseEquipHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(ChoseEquipData data, int position) {
            super.onBindView(data, position);
            txtDesc.setText(data.title);
            // Only a positive id is applied, so with 0 the reused image view keeps the icon it
            // showed before.
            if (data.iconRid > 0)
                imgVIcon.setImageResource(data.iconRid);
            // Checked entries use full opacity and the first colour resource. Unchecked ones drop
            // to 0.3 alpha and switch to the second.
            imgVIcon.setAlpha(data.check ? 1f : 0.3f);
            txtDesc.setTextColor(ThemeManager.getColor(data.check ? R.color.comm_black_85 : R.color.comm_black_30));
        }
    }
}
