/*
 * Supplies one plain list row with a title, a description on the right and an arrow. The data
 * object names the row layout and carries the two strings. The holder finds the three views once,
 * when it is built, and fills the texts on each bind; unlike the swipe version it extends
 * BaseHolder, so the row has no swipe behaviour.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/***********************************************************
 * <p>
 * description: 文字/箭头通用联动组件Holder
 *
 ***********************************************************/
public class CmtyLnkgTextNextData extends BaseHolderData {

    public String title;
    public String desc;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_text_next;
    }

    /**
     * Keep the view IDs in step with lnkg_item_config_text_next, since the constructor looks each
     * one up and calls a method on the arrow straight away.
     */
    public final static class CmtyLnkgTextNextHolder extends BaseHolder<CmtyLnkgTextNextData> {
        private TextView mTxtTitle;
        private TextView mTxtRightDesc;
        private ImageView mImgVArrow;

        public CmtyLnkgTextNextHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            // The tint is set once, here, with SRC_IN, so every bind reuses the same grey arrow.
            mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyLnkgTextNextData data, int pos) {
            super.onBindView(data, pos);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
            // Text is set on every bind, passed through stringNotNull, so recycled rows never keep
            // the prior item's description.
            mTxtRightDesc.setText(SysUtils.Text.stringNotNull(data.desc));
        }
    }
}
