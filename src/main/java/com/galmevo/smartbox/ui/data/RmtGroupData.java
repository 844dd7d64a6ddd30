/*
 * Holds one remote's id and name for a grouped swipeable list, and its holder shows a fixed remote
 * icon with the name. The icon is configured once, in the holder's constructor. Each bind only
 * sets the text, using a default label formatted with the id when no name is stored.
 */
package com.galmevo.smartbox.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.view.button.BaseButton;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Data for group of remoter.
 */
public class RmtGroupData extends BaseGroupHolderData {
    /** Index of remoter. */
    public int mRmtId;
    /** Name of the remoter. */
    public String mName;

    @Override
    public int getLayoutId() {
        return R.layout.sbox_layout_rmt_group_item;
    }

    /**
     * 智能排插设置UI
     */
    public static class RmtGroupHolder extends BaseSwipeHolder<RmtGroupData> {
        private BaseButton mBtnIcon;
        private TextView mTvName;

        public RmtGroupHolder(View itemView) {
            super(itemView);
            mBtnIcon = (BaseButton) findViewById(R.id.sbox_btn_rmt_group_icon);
            // The icon's appearance is fixed once per holder rather than on each bind, and the
            // icon is display-only, not clickable.
            mBtnIcon.setShape(3);
            mBtnIcon.setStyle(2);
            mBtnIcon.setClickable(false);
            mBtnIcon.setImageRid(R.drawable.sbox_remote_icon);
            mBtnIcon.setImgFiltColor(ThemeManager.getColor(R.color.comm_white));
            mTvName = (TextView) findViewById(R.id.sbox_tv_rmt_group_name);
        }

        @Override
        public void onBindView(RmtGroupData data, int position) {
            super.onBindView(data, position);

            // Example: with an empty name and mRmtId 2, the default remote label is formatted with
            // 2.
            if (!SysUtils.Text.isEmpty(data.mName)) {
                mTvName.setText(data.mName);
            } else {
                String defName = ThemeManager.getString(R.string.sbox_remote_name);
                mTvName.setText(SysUtils.Text.format(defName, data.mRmtId));
            }
        }
    }
}
