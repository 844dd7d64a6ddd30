/*
 * Row for a timer switch that shows desc and rightDesc in its own layout with a tinted arrow;
 * clicking it does nothing. The data counts as valid whenever the fragment is present. When it is
 * valid, the holder calls updateViewData and then writes both texts. Nothing in this class assigns
 * desc or rightDesc, so their text has to come from a subclass or an updateViewData override.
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

/**
 * 定时任务开关界面
 */
public class CmtyUiTypeTimerData extends CmtyUiTypeBaseChildData {

    /** 显示的描述 */
    protected String desc;
    /** 右侧的描述 */
    protected String rightDesc;

    CmtyUiTypeTimerData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_timer;
    }

    @Override
    protected boolean checkDataValid() {
        // 目前就检测一下界面是有效的
        return mFragment != null;
    }

    /**
     * 在校验数据后，这包含对View赋值之前的数据更新
     */
    protected void updateViewData() { }

    /** 点击这项时不做处理 */
    @Override
    public void onClickItem(View v) {
    }


    /**
     * 界面处理
     */
    public static final class CmtyUiTypeTimerHolder extends BaseUiTypeChildHolder<CmtyUiTypeTimerData> {
        private TextView mTxtDesc;
        private TextView mTxtRightDesc;
        private ImageView mImgVArrow;

        /**
         * Finds the three views once and tints the arrow from the theme, so onBindView only sets
         * text.
         */
        public CmtyUiTypeTimerHolder(View itemView) {
            super(itemView);
            mTxtDesc = (TextView) findViewById(R.id.txt_recv_item_desc);
            mTxtRightDesc = (TextView) findViewById(R.id.txt_recv_item_right_desc);
            mImgVArrow = (ImageView) findViewById(R.id.imgv_recv_item_arrow);

            // 箭头颜色
            mImgVArrow.setColorFilter(ThemeManager.getColor(R.color.comm_black_20), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onBindView(CmtyUiTypeTimerData uiTypeData, int position) {
            super.onBindView(uiTypeData, position);
            // Unlike the text row, the views are written only inside this check, so with no
            // fragment a reused view keeps the text it already had.
            if (uiTypeData.checkDataValid()) {
                uiTypeData.updateViewData();

                mTxtDesc.setText(SysUtils.Text.stringNotNull(uiTypeData.desc));
                mTxtRightDesc.setText(SysUtils.Text.stringNotNull(uiTypeData.rightDesc));
            }
        }
    }


}
