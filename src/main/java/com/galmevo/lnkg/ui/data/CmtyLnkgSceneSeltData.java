/*
 * Shows one executable-scene choice as an image with a title, and marks selection by the title's
 * background color. The image always goes through SysUtils.Bitmap.display with iconPath, and
 * selected switches between two theme color resources.
 */
package com.galmevo.lnkg.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 联动规则选择执行场景的Item类
 */
public class CmtyLnkgSceneSeltData extends BaseHolderData {
    public String title;
    public String iconPath;
    public boolean selected;

    public static class CmtyLnkgSceneSeltHolder extends BaseHolder<CmtyLnkgSceneSeltData> {
        private ImageView mImgVIcon;
        private TextView mTxtTitle;

        public CmtyLnkgSceneSeltHolder(View itemView) {
            super(itemView);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_recv_item_icon);
            mTxtTitle = (TextView) findViewById(R.id.txt_recv_item_title);
        }

        @Override
        public void onBindView(CmtyLnkgSceneSeltData viewData, int position) {
            super.onBindView(viewData, position);
            SysUtils.Bitmap.display(mImgVIcon, viewData.iconPath);
            mTxtTitle.setText(SysUtils.Text.stringNotNull(viewData.title));
            // Selected items get comm_black_60 behind the title and others get comm_black_20. The
            // color is looked up in ThemeManager on each bind.
            mTxtTitle.setBackgroundColor(ThemeManager.getColor(
                    viewData.selected ? R.color.comm_black_60 : R.color.comm_black_20));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_scene_selt;
    }
}
