/*
 * Carries every setting of a double-select item: center text, image and colors, the top-right
 * add/delete badge, the side lines, a bottom hint and two click callbacks. The holder copies all
 * of these fields into a CircleDoubleSelectView on each bind. It registers itself once as that
 * view's click listener and forwards center and badge clicks to the callbacks stored on whichever
 * data is bound at click time. The color defaults come from ThemeManager when the data object is
 * constructed, so callers override a field after creating the object.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.CircleDoubleSelectView;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * description 双选框Item实体
 */

public class CmtyDoubleSelectData extends BaseHolderData {
    /**
     * Defaults to 0, and that value is handed to setCenterBitmapRes unchanged.
     */
    @DrawableRes
    public int mCenterBitmapRes = 0;
    public int mIndex;
    public String mCenterText;         // 选项文本
    public String mBottomDesc;         // 选项底部提示描述
    public boolean mIsCenterSelected;  // 选项选中
    public boolean mIsTopRightSelected;// 右上角加减号选中

    /**
     * These defaults are read from ThemeManager per instance, at construction. A later theme
     * change therefore does not alter items that already exist unless the fields are reassigned.
     */
    @ColorInt
    public int mCenterTextColor = ThemeManager.getColor(R.color.comm_white);
    @ColorInt
    public int mCenterNormalColor = ThemeManager.getColor(R.color.comm_black_20);
    @ColorInt
    public int mCenterSelectedColor = ThemeManager.getColor(R.color.comm_main);
    @ColorInt
    public int mLineColor = ThemeManager.getColor(R.color.comm_black_20);
    @ColorInt
    public int mTopRightNormalColor = ThemeManager.getColor(R.color.comm_green);
    @ColorInt
    public int mTopRightSelectedColor = ThemeManager.getColor(R.color.comm_red);

    @DrawableRes
    public int mTopRightNormalImg = R.drawable.cmty_ic_add;
    @DrawableRes
    public int mTopRightSelectedImg = R.drawable.cmty_ic_delete;

    public boolean mIsShowLeftLine;     // 是否显示左边的线
    public boolean mIsShowRightLine;    // 是否显示右边的线
    public boolean mIsShowTopRight;     // 是否显示右上角加减号

    public IItemClickListener<CmtyDoubleSelectData> mCenterClickListener;     // 选项点击事件
    public IItemClickListener<CmtyDoubleSelectData> mTopRightClickListener;   // 加减号点击事件

    public static final class CmtyDoubleSelectHolder extends BaseHolder<CmtyDoubleSelectData> implements CircleDoubleSelectView.OnDoubleSelectClickListener {

        private CircleDoubleSelectView mCdsSwitchPanel;
        private TextView mTxtBottomDesc;
        private View mLineLeft;
        private View mLineRight;

        public CmtyDoubleSelectHolder(View itemView) {
            super(itemView);
            mLineLeft = findViewById(R.id.view_line_left);
            mLineRight = findViewById(R.id.view_line_right);
            mTxtBottomDesc = (TextView) findViewById(R.id.txt_bottom_desc);
            mCdsSwitchPanel = (CircleDoubleSelectView) findViewById(R.id.cds_switch_panel);
            // Registered once here rather than in onBindView. The callbacks look up the current
            // data through getBindData, so one listener serves every item this holder binds.
            mCdsSwitchPanel.setOnDoubleSelectClickListener(this);
        }

        @Override
        public void onBindView(CmtyDoubleSelectData viewData, int position) {
            super.onBindView(viewData, position);

            // INVISIBLE keeps each line's space in the layout even when the line is hidden, unlike
            // GONE.
            mLineLeft.setVisibility(viewData.mIsShowLeftLine ? View.VISIBLE : View.INVISIBLE);
            mLineRight.setVisibility(viewData.mIsShowRightLine ? View.VISIBLE : View.INVISIBLE);
            mLineLeft.setBackgroundColor(viewData.mLineColor);
            mLineRight.setBackgroundColor(viewData.mLineColor);
            // Every visual property is pushed on each bind, so the panel reflects only the current
            // item and no setting survives from a previous one.
            mCdsSwitchPanel.setCenterBitmapRes(viewData.mCenterBitmapRes);
            mCdsSwitchPanel.setLineColor(viewData.mLineColor);
            mCdsSwitchPanel.setLeftLineVisible(viewData.mIsShowLeftLine);
            mCdsSwitchPanel.setRightLineVisible(viewData.mIsShowRightLine);
            mCdsSwitchPanel.setTopRightVisible(viewData.mIsShowTopRight);
            mCdsSwitchPanel.setCenterSelected(viewData.mIsCenterSelected);
            mCdsSwitchPanel.setTopRightSelected(viewData.mIsTopRightSelected);
            mCdsSwitchPanel.setCenterTextColor(viewData.mCenterTextColor);
            mCdsSwitchPanel.setCenterNormalColor(viewData.mCenterNormalColor);
            mCdsSwitchPanel.setCenterSelectedColor(viewData.mCenterSelectedColor);
            mCdsSwitchPanel.setTopRightNormalColor(viewData.mTopRightNormalColor);
            mCdsSwitchPanel.setTopRightSelectedColor(viewData.mTopRightSelectedColor);
            mCdsSwitchPanel.setTopRightNormalImg(viewData.mTopRightNormalImg);
            mCdsSwitchPanel.setTopRightSelectedImg(viewData.mTopRightSelectedImg);
            mCdsSwitchPanel.setCenterText(SysUtils.Text.stringNotNull(viewData.mCenterText));
            // The hint view is shown only for non-empty text and is removed with GONE otherwise,
            // so rows without a hint take no space for it.
            if (!SysUtils.Text.isEmpty(viewData.mBottomDesc)) {
                mTxtBottomDesc.setText(viewData.mBottomDesc);
                mTxtBottomDesc.setVisibility(View.VISIBLE);
            } else {
                mTxtBottomDesc.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onCenterClick(View view) {
            // Reads the data at click time. It returns true only when data is bound and carries a
            // center listener; the boolean reports whether a callback ran.
            CmtyDoubleSelectData viewData = getBindData();
            if (viewData != null && viewData.mCenterClickListener != null) {
                viewData.mCenterClickListener.onItemClick(view, viewData);
                return true;
            }
            return false;
        }

        @Override
        public boolean onTopRightClick(View view) {
            // Follows the same pattern as the center click but uses mTopRightClickListener, so the
            // badge and the center can be wired independently or left without a callback.
            CmtyDoubleSelectData viewData = getBindData();
            if (viewData != null && viewData.mTopRightClickListener != null) {
                viewData.mTopRightClickListener.onItemClick(view, viewData);
                return true;
            }
            return false;
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_double_select;
    }
}
