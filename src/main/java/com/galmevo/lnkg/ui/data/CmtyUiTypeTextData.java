/*
 * Base for rows that show a left description and a right status text in a shared layout with an
 * arrow. Subclasses fill desc and rightDesc. On bind, the holder runs checkDataValid and calls
 * updateViewData only when it passes, so a subclass can refresh desc just before it is drawn.
 */
package com.galmevo.lnkg.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.wukit.tools.system.SysUtils;

public abstract class CmtyUiTypeTextData extends CmtyUiTypeBaseChildData {

    /** 左侧描述数据 */
    public String desc;
    /** 右边的状态描述 */
    public String rightDesc;

    public CmtyUiTypeTextData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_text;
    }

    /**
     * 在校验数据后，这包含对View赋值之前的数据更新
     */
    protected void updateViewData() { }

    /**
     * Binds CmtyUiTypeTextData rows and tints the row's arrow from the theme once, when the holder
     * is created.
     */
    public static class CmtyUiTypeTextHolder extends BaseUiTypeChildHolder<CmtyUiTypeTextData> {
        private ImageView mImgVArrow;
        private TextView mTxtDesc;
        private TextView mTxtRightDesc;

        public CmtyUiTypeTextHolder(View itemView) {
            super(itemView);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);

            // 箭头颜色
            mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyUiTypeTextData uiTypeData, int position) {
            super.onBindView(uiTypeData, position);
            if (uiTypeData.checkDataValid()) {
                uiTypeData.updateViewData();
            }

            // The texts are written even when the data is invalid, so the row then shows whatever
            // desc and rightDesc already hold, passed through stringNotNull.
            mTxtDesc.setText(SysUtils.Text.stringNotNull(uiTypeData.desc));
            mTxtRightDesc.setText(SysUtils.Text.stringNotNull(uiTypeData.rightDesc));
        }
    }

}
