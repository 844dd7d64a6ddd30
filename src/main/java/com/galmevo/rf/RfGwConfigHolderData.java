/*
 * Holds the row data for one gateway configuration entry and binds it into a recycler list item.
 * The data object passes its row layout to BaseHolderData, and the nested holder looks up the icon
 * and text views once, then fills them on each bind. The import and export lines are shown only
 * when their text is non-empty.
 */
package com.galmevo.rf;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class RfGwConfigHolderData extends BaseHolderData {

    /**
     * Possible values for the type field; binding does not read it.
     */
    public static final int TYPE_SERVER = 1;
    public static final int TYPE_DEVICE = 2;

    public long confId;
    public int type;
    public String name;
    public String importDesc;
    public String exportDesc;

    public RfGwConfigHolderData() {
        super(R.layout.item_config_rfgw_list);
    }

    public static class RfGwConfigHolder extends BaseHolder<RfGwConfigHolderData> {

        private BaseButton imageIcon;
        private TextView textName;
        private TextView textImport;
        private TextView textExport;

        public RfGwConfigHolder(View itemView) {
            super(itemView);
            imageIcon = (BaseButton) itemView.findViewById(R.id.image_config_icon);
            textName = (TextView) itemView.findViewById(R.id.text_config_name);
            textImport = (TextView) itemView.findViewById(R.id.text_config_time_import);
            textExport = (TextView) itemView.findViewById(R.id.text_config_time_export);
        }

        @Override
        public void onBindView(RfGwConfigHolderData holderData, int position) {
            super.onBindView(holderData, position);

            imageIcon.setStyle(2);
            imageIcon.setClickable(false);
            imageIcon.setShape(3);
            imageIcon.setImageRid(R.drawable.tab_config_item);

            textName.setText(holderData.name);

            // Empty or null text hides the line with GONE, so no blank space is left in the row.
            if (!TextUtils.isEmpty(holderData.importDesc)) {
                textImport.setVisibility(View.VISIBLE);
                textImport.setText(holderData.importDesc);
            } else {
                textImport.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(holderData.exportDesc)) {
                textExport.setVisibility(View.VISIBLE);
                textExport.setText(holderData.exportDesc);
            } else {
                textExport.setVisibility(View.GONE);
            }
        }
    }
}
