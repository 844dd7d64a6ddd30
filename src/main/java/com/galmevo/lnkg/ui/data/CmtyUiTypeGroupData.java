/*
 * Holds the title and checked flag of one group in a device-selection list and binds them to a
 * header row. The holder shows a radio icon and tints the title according to checked. It hides the
 * whole row when the group has no children. Expanding and collapsing the group do nothing in the
 * row itself.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 联动功能的设备选择界面的分组数据类
 *
 */
public class CmtyUiTypeGroupData extends BaseGroupHolderData {

    /**
     * 当前组的是否被选中
     */
    public boolean checked;
    /**
     * 当前组的名称
     */
    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_group;
    }

    public static class CmtyUiTypeGroupHolder extends BaseGroupHolder<CmtyUiTypeGroupData> {

        private ImageView mImgVChose;
        private TextView mTxtTitle;

        public CmtyUiTypeGroupHolder(View itemView) {
            super(itemView);
            mImgVChose = findViewById(R.id.imgv_recv_item_radio);
            mTxtTitle = findViewById(R.id.txt_recv_item_title);
        }

        @Override
        public void onBindView(CmtyUiTypeGroupData data, int layoutPos) {
            super.onBindView(data, layoutPos);
            // An empty group stays in the list but is drawn as GONE, so it takes no space.
            if (data.isChildEmpty()) {
                itemView.setVisibility(View.GONE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                // A null title is shown through stringNotNull, so the TextView is never handed
                // null.
                mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
                mImgVChose.setImageResource(data.checked ? R.drawable.lnkg_radio_ui_type_chosed :
                        R.drawable.lnkg_radio_ui_type_unchose);
                mTxtTitle.setTextColor(ThemeManager.getColor(data.checked ? R.color.comm_main :
                        R.color.comm_black_40));
            }
        }

        /**
         * These are left empty, so the header row does not change when the group opens or closes.
         */
        @Override
        public void onGroupExpanded(CmtyUiTypeGroupData data) {

        }

        @Override
        public void onGroupCollapsed(CmtyUiTypeGroupData data) {

        }
    }
}
