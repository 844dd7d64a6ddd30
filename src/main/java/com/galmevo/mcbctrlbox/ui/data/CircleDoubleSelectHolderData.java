/*
 * Describes one item with a circle in the middle, an optional small dot at its top right, side
 * lines and a caption below, and binds it to a CircleDoubleSelectView. The data object holds every
 * colour, image, text and selection flag, and its constructor fills the defaults from the theme's
 * resources. The nested holder looks up its child views once. It forwards clicks on the circle or
 * dot to listeners stored on whatever data is bound at that moment. On each bind it copies every
 * field onto the views, so a recycled holder shows only the new item.
 */
package com.galmevo.mcbctrlbox.ui.data;

import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.CircleDoubleSelectView;

/**
 * <p>
 * 中间圆形，下方描述双选视图的数据类
 * </p>
 */
public class CircleDoubleSelectHolderData extends BaseHolderData{
    public int mIndex;
    public boolean mIsShowLeftLine;
    public boolean mIsShowRightLine;
    /**
     * Shows or hides the top-right dot; whether the dot is selected is tracked separately in
     * mIsTopRightSelected.
     */
    public boolean mIsShowTopRight;
    public boolean mIsCenterSelected;
    public boolean mIsTopRightSelected;
    @ColorInt
    public int mLineColor;
    public String mCenterText;
    public String mBottomDesc;
    @DrawableRes
    public int mCenterBitmapRes;

    // 中间圆形颜色
    public int mCenterTextColor;
    public int mCenterNormalColor;
    public int mCenterSelectedColor;
    // 右上角小圆点颜色
    public int mTopRightNormalColor;
    public int mTopRightSelectedColor;

    @DrawableRes
    public int mTopRightNormalImg;
    @DrawableRes
    public int mTopRightSelectedImg;
    // 中间圆形被点击后的回调
    public IItemClickListener<CircleDoubleSelectHolderData> mCenterClickListener;
    // 右上角小圆点被点击后的回调
    public IItemClickListener<CircleDoubleSelectHolderData> mTopRightClickListener;

    /**
     * Reads the colour defaults from ThemeManager's resources, so ThemeManager must be able to
     * supply resources before any instance is built; callers then override single fields as
     * needed.
     */
    public CircleDoubleSelectHolderData() {
        Resources resources = ThemeManager.getResources();

        mCenterBitmapRes = 0;
        mCenterTextColor = resources.getColor(R.color.comm_white);
        mCenterNormalColor = resources.getColor(R.color.comm_black_20);
        mCenterSelectedColor = resources.getColor(R.color.comm_main);
        mLineColor = resources.getColor(R.color.comm_black_20);
        mTopRightNormalColor = resources.getColor(R.color.comm_green);
        mTopRightSelectedColor = resources.getColor(R.color.comm_red);

        mTopRightNormalImg = R.drawable.cbox_ic_add;
        mTopRightSelectedImg = R.drawable.cbox_ic_delete;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cbox_item_circle_double_select;
    }

    public static class CircleDoubleSelectHolder extends BaseHolder<CircleDoubleSelectHolderData> {
        private View mVLeftLine;
        private View mVRightLine;

        private CircleDoubleSelectView mCircleDoubleSelectView;
        private TextView mTvBottomDesc;
        public CircleDoubleSelectHolder(View itemView) {
            super(itemView);
            mVLeftLine = findViewById(R.id.left_line);
            mVRightLine = findViewById(R.id.right_line);

            mCircleDoubleSelectView = findViewById(R.id.circle_double_select_view);
            mTvBottomDesc = findViewById(R.id.bottom_desc);

            // The listener reads getBindData() at click time instead of capturing data here,
            // because the holder is created once and rebound to other items as it is recycled.
            mCircleDoubleSelectView.setOnDoubleSelectClickListener(new CircleDoubleSelectView.OnDoubleSelectClickListener() {
                @Override
                public boolean onCenterClick(View view) {
                    // Returns true only when the bound data has a centre listener and it was
                    // called; with no bound data or no listener the click is reported as
                    // unhandled.
                    CircleDoubleSelectHolderData bindData = getBindData();
                    if (bindData != null && bindData.mCenterClickListener != null) {
                        bindData.mCenterClickListener.onItemClick(mCircleDoubleSelectView, bindData);
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onTopRightClick(View view) {
                    // Same rule as the centre click, using the top-right listener.
                    CircleDoubleSelectHolderData bindData = getBindData();
                    if (bindData != null && bindData.mTopRightClickListener != null) {
                        bindData.mTopRightClickListener.onItemClick(mCircleDoubleSelectView, bindData);
                        return true;
                    }

                    return false;
                }
            });
        }

        @Override
        public void onBindView(CircleDoubleSelectHolderData data, int position) {
            super.onBindView(data, position);

            // INVISIBLE rather than GONE keeps the hidden line's space in the layout.
            int visibility = data.mIsShowLeftLine ? View.VISIBLE : View.INVISIBLE;
            mVLeftLine.setVisibility(visibility);
            visibility = data.mIsShowRightLine ? View.VISIBLE : View.INVISIBLE;
            mVRightLine.setVisibility(visibility);

            // Both side lines and the circle view share one colour, mLineColor.
            mVLeftLine.setBackgroundColor(data.mLineColor);
            mVRightLine.setBackgroundColor(data.mLineColor);

            // Every visual field is set on each bind, so no setting from a previously bound item
            // survives reuse.
            mCircleDoubleSelectView.setCenterBitmapRes(data.mCenterBitmapRes);
            mCircleDoubleSelectView.setLineColor(data.mLineColor);
            mCircleDoubleSelectView.setTopRightVisible(data.mIsShowTopRight);
            mCircleDoubleSelectView.setCenterSelected(data.mIsCenterSelected);
            mCircleDoubleSelectView.setTopRightSelected(data.mIsTopRightSelected);

            mCircleDoubleSelectView.setCenterTextColor(data.mCenterTextColor);
            mCircleDoubleSelectView.setCenterNormalColor(data.mCenterNormalColor);
            mCircleDoubleSelectView.setCenterSelectedColor(data.mCenterSelectedColor);

            mCircleDoubleSelectView.setTopRightNormalColor(data.mTopRightNormalColor);
            mCircleDoubleSelectView.setTopRightSelectedColor(data.mTopRightSelectedColor);

            mCircleDoubleSelectView.setTopRightNormalImg(data.mTopRightNormalImg);
            mCircleDoubleSelectView.setTopRightSelectedImg(data.mTopRightSelectedImg);
            
            // Empty or null center text clears the view's text, so a reused holder never keeps
            // showing the previous item's center text.
            if (!TextUtils.isEmpty(data.mCenterText)) {
                mCircleDoubleSelectView.setCenterText(data.mCenterText);
            } else {
                mCircleDoubleSelectView.setCenterText("");
            }

            // Unlike the side lines, an empty or null caption is removed with GONE, so it takes no
            // space.
            if (!TextUtils.isEmpty(data.mBottomDesc)) {
                mTvBottomDesc.setText(data.mBottomDesc);
                mTvBottomDesc.setVisibility(View.VISIBLE);
            } else {
                mTvBottomDesc.setVisibility(View.GONE);
            }
        }
    }
}
