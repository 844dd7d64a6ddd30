/*
 * Colour picker row. A tap opens the colour fragment with the row's title, config name, current
 * colour and request code. The holder shows the description text and, when showColor is set, a
 * swatch tinted with the colour. Clicks need only a fragment to pass validity.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.CmtyLnkgUiTypeColorFragment;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 颜色选择配置项数据类
 *
 */
public class CmtyUiTypeColorData extends CmtyUiTypeBaseChildData {
    /**
     * Colour int used to tint the swatch and passed to the picker as the starting colour.
     */
    @ColorInt
    public int color_2;
    public int requestCode;
    /**
     * Defaults to true. When false, the holder hides the swatch view.
     */
    public boolean showColor = true;

    public String desc;

    CmtyUiTypeColorData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    protected boolean checkDataValid() {
        return mFragment != null;
    }

    @Override
    public void onClickItem(View view) {
        // The argument after the colour is always 0 here.
        CmtyLnkgUiTypeColorFragment.showThisPage(mFragment,
                title, configName, color_2, 0, requestCode);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_color;
    }

    public static class CmtyUiTypeColorHolder extends BaseUiTypeChildHolder<CmtyUiTypeColorData> {
        private ImageView mImgVColor;
        private ImageView mImgVArrow;
        private TextView mTxtDesc;

        public CmtyUiTypeColorHolder(View itemView) {
            super(itemView);
            this.mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            this.mImgVColor = (ImageView) findViewById(R.id.imgv_recv_item_icon);
            this.mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            // The arrow is tinted once, when the holder is built, not on each bind.
            this.mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyUiTypeColorData data, int pos) {
            super.onBindView(data, pos);
            mTxtDesc.setText(SysUtils.Text.stringNotNull(data.desc));
            if (data.showColor) {
                // SRC_IN keeps the image's alpha shape and replaces its colour with color_2, so
                // the icon becomes a swatch of that colour.
                mImgVColor.setColorFilter(data.color_2, PorterDuff.Mode.SRC_IN);
                mImgVColor.setVisibility(View.VISIBLE);
            } else {
                mImgVColor.setVisibility(View.GONE);
            }
        }
    }

}
