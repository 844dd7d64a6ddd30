/*
 * Binds a ClibApItem to a two-line list row: the data object names the row layout, and the nested
 * holder looks up the name and description views once, then on each bind sets the name and a
 * version line formatted from a themed string.
 */
package com.galmevo.ifunsac.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApItem;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class IFunsAcApItemData extends BaseHolderData {

    public ClibApItem apItem;

    @Override
    public int getLayoutId() {
        return R.layout.ifac_item_ap_item;
    }

    public static class IFunsAcApItemHolder extends BaseHolder<IFunsAcApItemData>{

        private TextView txtApName;
        private TextView txtApDesc;

        public IFunsAcApItemHolder(View itemView) {
            super(itemView);

            txtApName = (TextView) findViewById(R.id.txt_ifac_ap_name);
            txtApDesc = (TextView) findViewById(R.id.txt_ifac_ap_desc);
        }

        @Override
        public void onBindView(IFunsAcApItemData data, int position) {
            super.onBindView(data, position);

            // With a null apItem neither text is set, so a recycled row keeps whatever text its
            // views showed before.
            if(data.apItem != null) {
                txtApName.setText(data.apItem.getApName());
                txtApDesc.setText(SysUtils.Text.format(ThemeManager.getString(R.string.ifac_version), data.apItem.getVersion()));
            }
        }
    }

}
