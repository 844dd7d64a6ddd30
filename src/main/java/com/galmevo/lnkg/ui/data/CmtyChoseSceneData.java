/*
 * Describes one choosable scene row: a title and a selected flag, which the nested holder renders
 * as text and a hook mark. getLayoutId names the row layout, and the holder's constructor looks up
 * view ids in that layout, so the two must stay in step.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 联动规则选择场景数据实体
 */
public class CmtyChoseSceneData extends BaseHolderData {

    public String title;
    public boolean selected;

    public static final class CmtyChoseSceneHolder extends BaseHolder<CmtyChoseSceneData> {
        private TextView mTxtTitle;
        private ImageView mImgVHook;

        public CmtyChoseSceneHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
            mImgVHook = (ImageView) findViewById(R.id.imgv_recv_item_hook);
        }

        @Override
        public void onBindView(CmtyChoseSceneData viewData, int position) {
            super.onBindView(viewData, position);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(viewData.title));
            // GONE rather than INVISIBLE, so an unselected row frees the hook's space. Both
            // outcomes are set explicitly, so nothing carries over from an earlier bind.
            mImgVHook.setVisibility(viewData.selected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_scene_chose;
    }
}
