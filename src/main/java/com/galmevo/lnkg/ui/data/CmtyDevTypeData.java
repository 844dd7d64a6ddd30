/*
 * Holds one device-type menu entry (id, icon path, name) and binds it to an icon and a label. The
 * icon falls back to a bundled drawable when no path is given, and it is tinted once with the
 * holder's inherited mMainColor.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * description 联动类型一级菜单item实体
 */

public class CmtyDevTypeData extends BaseHolderData {
    public String deviceId;
    public String iconPath;
    public String devName;

    private static class CmtyDevTypeHolder extends BaseHolder<CmtyDevTypeData> {
        private ImageView mImgVIcon;
        private TextView mTxtName;

        public CmtyDevTypeHolder(View itemView) {
            super(itemView);
            mImgVIcon = (ImageView) findViewById(R.id.imgv_lnkg_dev_icon);
            mTxtName = (TextView) findViewById(R.id.txt_lnkg_dev_name);

            // SRC_IN keeps only the icon's alpha shape and fills it with mMainColor, so the
            // default drawable and loaded images share one tint. It is set once here because it
            // does not depend on the bound data.
            mImgVIcon.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyDevTypeData viewData, int position) {
            super.onBindView(viewData, position);
            // When isEmpty reports the path blank, the default drawable is used instead of asking
            // SysUtils.Bitmap.display to load anything.
            if (SysUtils.Text.isEmpty(viewData.iconPath)) {
                mImgVIcon.setImageResource(R.drawable.lnkg_icon_default);
            } else {
                SysUtils.Bitmap.display(mImgVIcon, viewData.iconPath);
            }
            mTxtName.setText(SysUtils.Text.stringNotNull(viewData.devName));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_config_dev_type;
    }
}
