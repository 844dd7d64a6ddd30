/*
 * Holds the state of one round double-select list item and binds it to a CircleDoubleSelectView,
 * two side lines and a bottom caption. The constructor fills theme colors and add/delete icons,
 * callers then overwrite the public fields, and the holder copies every field onto the views in
 * onBindView. Clicks flow the other way: the holder's single listener looks up the currently bound
 * data at click time and forwards it to the item's own center or top-right listener.
 */
package com.galmevo.switchpanel.ui.data;

import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.switchpanel.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.widget.CircleDoubleSelectView;

/**
 * CircleDoubleSelectView Data.
 */
public class CircleDoubleSelectHolderData extends BaseHolderData {
    public int mIndex;
    /**show top right image?*/
    public boolean mIsShowTopRight;
    /**if true will set center button state to selected*/
    public boolean mIsCenterSelected;
    /**if true will set top right button state to selected*/
    public boolean mIsTopRightSelected;
    /**top right button click event*/
    public IItemClickListener<CircleDoubleSelectHolderData> mTopRightClickListener;
    /**center button click event*/
    public IItemClickListener<CircleDoubleSelectHolderData> mCenterClickListener;
    /**center button show text*/
    public String mCenterText;
    /**item bottom desc txt*/
    public String mBottomDesc;
    /**center circle background res*/
    @DrawableRes
    public int mCenterBitmapRes = 0;
    /**center circle text color*/
    public int mCenterTextColor;
    /**center circle color when not selected*/
    public int mCenterNormalColor;
    /**center circle color when selected*/
    public int mCenterSelectedColor;
    /**
     * Top-right button colors and images for the normal and selected states; the constructor
     * defaults them to green with the add icon and red with the delete icon.
     */
    public int mTopRightNormalColor;
    public int mTopRightSelectedColor;
    @DrawableRes
    public int mTopRightNormalImg;
    @DrawableRes
    public int mTopRightSelectedImg;
    @ColorInt
    public int mLineColor;
    /**
     * Side line flags; false makes the line INVISIBLE, so it still keeps its layout space.
     */
    public boolean mIsShowLeftLine;
    public boolean mIsShowRightLine;

    /**
     * Defaults are read from ThemeManager resources when the object is built, so they reflect that
     * theme at construction time; mCenterBitmapRes stays 0 unless a caller sets it.
     */
    public CircleDoubleSelectHolderData() {
        Resources resources = ThemeManager.getResources();
        mCenterTextColor = resources.getColor(R.color.comm_white);
        mCenterNormalColor = resources.getColor(R.color.comm_black_20);
        mCenterSelectedColor = resources.getColor(R.color.comm_main);
        mLineColor = resources.getColor(R.color.comm_black_20);
        mTopRightNormalColor = resources.getColor(R.color.comm_green);
        mTopRightSelectedColor = resources.getColor(R.color.comm_red);
        mTopRightNormalImg = R.drawable.swpn_ic_add;
        mTopRightSelectedImg = R.drawable.swpn_ic_delete;
    }

    @Override
    public int getLayoutId() {
        return R.layout.swpn_item_circle_double_select;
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
            mCircleDoubleSelectView = (CircleDoubleSelectView) findViewById(R.id.circle_double_select_view);
            mTvBottomDesc = (TextView) findViewById(R.id.bottom_desc);
            // The listener is set once per holder rather than per bind, which works because each
            // callback calls getBindData at click time and so sees the data bound most recently.
            mCircleDoubleSelectView.setOnDoubleSelectClickListener(new CircleDoubleSelectView.OnDoubleSelectClickListener() {
                @Override
                public boolean onCenterClick(View v) {
                    CircleDoubleSelectHolderData data = getBindData();
                    // Returns false when nothing is bound or the item has no center listener, and
                    // true after forwarding the select view and the bound data.
                    if (data == null || data.mCenterClickListener == null) {
                        return false;
                    }
                    data.mCenterClickListener.onItemClick(mCircleDoubleSelectView, data);
                    return true;
                }

                @Override
                public boolean onTopRightClick(View v) {
                    CircleDoubleSelectHolderData data = getBindData();
                    // Same rule as the center click, using the top-right listener instead.
                    if (data == null || data.mTopRightClickListener == null) {
                        return false;
                    }
                    data.mTopRightClickListener.onItemClick(mCircleDoubleSelectView, data);
                    return true;
                }
            });
        }

        @Override
        public void onBindView(CircleDoubleSelectHolderData bindData, int index) {
            super.onBindView(bindData, index);
            // INVISIBLE rather than GONE keeps the line's layout space when it is hidden.
            int leftVisibility = bindData.mIsShowLeftLine ? View.VISIBLE : View.INVISIBLE;
            mVLeftLine.setVisibility(leftVisibility);
            int rightVisibility = bindData.mIsShowRightLine ? View.VISIBLE : View.INVISIBLE;
            mVRightLine.setVisibility(rightVisibility);
            // One mLineColor colors both side lines and the line drawn inside the select view.
            mVLeftLine.setBackgroundColor(bindData.mLineColor);
            mVRightLine.setBackgroundColor(bindData.mLineColor);
            mCircleDoubleSelectView.setCenterBitmapRes(bindData.mCenterBitmapRes);
            mCircleDoubleSelectView.setLineColor(bindData.mLineColor);
            mCircleDoubleSelectView.setTopRightVisible(bindData.mIsShowTopRight);
            mCircleDoubleSelectView.setCenterSelected(bindData.mIsCenterSelected);
            mCircleDoubleSelectView.setTopRightSelected(bindData.mIsTopRightSelected);
            mCircleDoubleSelectView.setCenterTextColor(bindData.mCenterTextColor);
            mCircleDoubleSelectView.setCenterNormalColor(bindData.mCenterNormalColor);
            mCircleDoubleSelectView.setCenterSelectedColor(bindData.mCenterSelectedColor);
            mCircleDoubleSelectView.setTopRightNormalColor(bindData.mTopRightNormalColor);
            mCircleDoubleSelectView.setTopRightSelectedColor(bindData.mTopRightSelectedColor);
            mCircleDoubleSelectView.setTopRightNormalImg(bindData.mTopRightNormalImg);
            mCircleDoubleSelectView.setTopRightSelectedImg(bindData.mTopRightSelectedImg);
            // Null or empty text is set as an empty string so a reused holder does not keep the
            // previous item's center text.
            if (!TextUtils.isEmpty(bindData.mCenterText)) {
                mCircleDoubleSelectView.setCenterText(bindData.mCenterText);
            } else {
                mCircleDoubleSelectView.setCenterText("");
            }

            // The caption uses GONE when empty, so unlike the side lines it gives up its space.
            if (!TextUtils.isEmpty(bindData.mBottomDesc)) {
                mTvBottomDesc.setText(bindData.mBottomDesc);
                mTvBottomDesc.setVisibility(View.VISIBLE);
            } else {
                mTvBottomDesc.setVisibility(View.GONE);
            }
        }
    }

}
