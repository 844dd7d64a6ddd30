/*
 * Light-colour row: a click opens CmtyTpColorPickFragment with the whole value array and this
 * row's request code, and the picked array comes back through the base onResult under
 * RESULT_DATA_KEY. The holder reads the first value as one packed int: its low 24 bits tint an
 * image as an opaque colour, and its top byte is formatted into the description text.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.ui.module.data.uitype.fragment.CmtyTpColorPickFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 简述：光效选择器的数据
 *
 */
public class CmtyTpUiTypeRgblData extends CmtyTpBaseUiTypeData {

    public CmtyTpUiTypeRgblData(BaseFragment fragment) {
        super(fragment);
        mItemClickListener = new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View itemView, BaseHolderData data) {
                //跳转到彩色灯泡的界面
                CmtyTpColorPickFragment.showThisPage(mBsFragment, getValue(), getRequestCode());
            }
        };
    }

    @Override
    public int getRequestCodeIdx() {
        // Index 3; the row's offset is added in getRequestCode.
        return REQUEST_CODE_COLOR_LIGHT;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_rgb_l;
    }

    public static class CmtyTpUiTypeRgblHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeRgblData> {
        /** 描述 */
        private TextView mTvDesc;
        private ImageView mIvColor;

        public CmtyTpUiTypeRgblHolder(View itemView) {
            super(itemView);

            //初始化控件
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
            mIvColor = (ImageView) findViewById(R.id.cmty_tp_item_ui_type_color);
        }

        @Override
        public void onBindView(CmtyTpUiTypeRgblData data, int position) {
            super.onBindView(data, position);

            //得到描述
            int color = data.getValueById(0);
            // Forcing the top byte to 0xff makes the tint opaque whatever the top byte holds, e.g.
            // 0x40FF0000 tints as 0xFFFF0000.
            mIvColor.setColorFilter(0xff000000 | color);
            // The shift is signed: 0x40FF0000 >> 24 gives 64, but a top byte of 0x80 or more gives
            // a negative number, e.g. 0x80000000 >> 24 is -128.
            mTvDesc.setText(SysUtils.Text.format(ThemeManager.getString(R.string.lnkg_light_desc), color>>24));
        }
    }
}
