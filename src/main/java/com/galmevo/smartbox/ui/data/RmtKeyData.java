/*
 * Holds one remote key's id, name, last-in-group flag and owning group, with a swipeable holder
 * that shows the name and a divider line. A missing name falls back to a default label formatted
 * with the key id. The divider is hidden for the last key, so none is drawn below a group's final
 * row.
 */
package com.galmevo.smartbox.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * Data for key of remoter.
 */
public class RmtKeyData extends BaseHolderData {
    /** Id of key */
    public int mKeyId;
    /** Name of key */
    public String mName;
    /** Last key of remoter */
    public boolean isLast;
    /**
     * Group row this key belongs to; the holder does not read it.
     */
    public RmtGroupData mRmtData;
    @Override
    public int getLayoutId() {
        return R.layout.sbox_layout_rmt_key_item;
    }

    /**
     * 智能排插设置UI
     */
    public static class RmtKeyHolder extends BaseSwipeHolder<RmtKeyData> {
        private TextView mTvName;
        private View mLineView;

        public RmtKeyHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) findViewById(R.id.sbox_tv_rmt_key_name);
            mLineView = findViewById(R.id.sbox_view_rmt_key_line);
        }

        @Override
        public void onBindView(RmtKeyData data, int position) {
            super.onBindView(data, position);

            if (!SysUtils.Text.isEmpty(data.mName)) {
                mTvName.setText(data.mName);
            } else {
                String defName = ThemeManager.getString(R.string.sbox_key_name);
                mTvName.setText(SysUtils.Text.format(defName, data.mKeyId));
            }
            // Visibility is set on every bind in both directions, because holders are reused for
            // rows with different flags.
            mLineView.setVisibility(data.isLast ? View.GONE : View.VISIBLE);
        }
    }
}
