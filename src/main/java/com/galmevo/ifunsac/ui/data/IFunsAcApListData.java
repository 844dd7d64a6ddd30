/*
 * Data and holder for a swipeable group row that shows an AP item's name, its version with a
 * linked strategy name, a bind icon and a select icon. Callers fill apItem, templateName,
 * modeSelect and selected before binding. onBindView handles the item text first and the select
 * state second, so select mode can override the bind icon set earlier. The expand and collapse
 * callbacks are empty.
 */
package com.galmevo.ifunsac.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;
import com.galmevo.ifunsac.data.ClibApItem;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeGroupHolder;
import com.galmevo.wukit.tools.system.SysUtils;

public class IFunsAcApListData extends BaseGroupHolderData{

    public ClibApItem apItem;
    public String templateName;
    public boolean modeSelect;
    public boolean selected;    //是否已选中

    @Override
    public int getLayoutId() {
        return R.layout.ifac_item_ap_list;
    }


    public final static class IFunsAcApListHolder extends BaseSwipeGroupHolder<IFunsAcApListData>{

        /**
         * Image levels set on the select icon: 10 when the row is not selected, 30 when it is.
         */
        private static final int LEVEL_SELECT_NOTHING = 10;
        private static final int LEVEL_SELECT_ANYTHING = 30;

        private TextView txtApName;
        private TextView txtApDesc;

        private ImageView imgVBind;
        private ImageView imgVSelect;



        public IFunsAcApListHolder(View itemView) {
            super(itemView);

            txtApName = (TextView) findViewById(R.id.txt_ifac_ap_name);
            txtApDesc = (TextView) findViewById(R.id.txt_ifac_ap_desc);
            imgVBind = (ImageView) findViewById(R.id.imgv_ifac_bind);
            imgVSelect = (ImageView) findViewById(R.id.imgv_ifac_chose);
        }

        @Override
        public void onBindView(IFunsAcApListData data, int position) {
            super.onBindView(data, position);

            if(data.apItem != null) {
                String strategyName;
                // An empty or missing templateName falls back to the themed ifac_link_null string
                // and hides the bind icon. For example, templateName "A" puts the version and "A"
                // into the description and shows the bind icon.
                if(!SysUtils.Text.isEmpty(data.templateName)) {
                    strategyName = data.templateName;
                    imgVBind.setVisibility(View.VISIBLE);
                } else {
                    strategyName = ThemeManager.getString(R.string.ifac_link_null);
                    imgVBind.setVisibility(View.GONE);
                }

                txtApName.setText(data.apItem.getApName());
                txtApDesc.setText(SysUtils.Text.format(ThemeManager.getString(R.string.ifac_version_strategy),
                        data.apItem.getVersion(), strategyName));
            }

            // This block runs after the item block and even when apItem is null, so in select mode
            // the bind icon is hidden even if a template is linked.
            if(data.modeSelect) {
                imgVSelect.setVisibility(View.VISIBLE);
                imgVBind.setVisibility(View.GONE);


                if ( data.selected ){
                    imgVSelect.setImageLevel(LEVEL_SELECT_ANYTHING);
                }else {
                    imgVSelect.setImageLevel(LEVEL_SELECT_NOTHING);
                }
            } else {
                // Outside select mode the bind icon keeps the visibility chosen above. If apItem
                // was null, it keeps the visibility left from the view's previous binding.
                imgVSelect.setVisibility(View.GONE);
            }
        }

        @Override
        public void onGroupExpanded(IFunsAcApListData data) {

        }

        @Override
        public void onGroupCollapsed(IFunsAcApListData data) {

        }

    }

}
