/*
 * Binds CircleDoubleSelectHolderData to a list row that holds two side lines, a
 * CircleDoubleSelectView and a bottom description. The data object carries every display setting
 * plus two click listeners. The data constructor fills in default colours and icons, and
 * getLayoutId names the row layout used for it. The holder registers one click listener on the
 * view that looks up the currently bound data on each click, so rebinding changes where clicks go.
 */
package com.galmevo.linkagecustom.uis.uiTypes.holder;

import android.content.res.Resources;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.view.CircleDoubleSelectView;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

/**
 * 圆形双选控件的 ViewHolder</br>
 */
public class CircleDoubleSelectHolder extends BaseHolder<CircleDoubleSelectHolder.CircleDoubleSelectHolderData> {
    /** 左边的线 */
    private View mVLeftLine = findViewById(R.id.left_line);
    /** 右边的线 */
    private View mVRightLine = findViewById(R.id.right_line);
    /** 圆形双选控件 */
    private CircleDoubleSelectView mCircleDoubleSelectView = (CircleDoubleSelectView) findViewById(R.id.circle_double_select_view);
    /** 底部的描述 */
    private TextView mTvBottomDesc = (TextView) findViewById(R.id.bottom_desc);


    /**
     * Field initializers run just after super(itemView) returns, so the field views are looked up
     * inside the row passed here.
     */
    public CircleDoubleSelectHolder(View itemView) {
        super(itemView);
        mCircleDoubleSelectView.setOnDoubleSelectClickListener(new CircleDoubleSelectView.OnDoubleSelectClickListener() {
            @Override
            public boolean onCenterClick(View centerView) {
                // The data is read at click time, not captured at construction, so the holder
                // follows whichever item was bound last. It returns true only when data and its
                // listener exist, otherwise false.
                CircleDoubleSelectHolderData data = getBindData();
                if (data != null && data.mCenterClickListener != null) {
                    data.mCenterClickListener.onItemClick(mCircleDoubleSelectView, data);
                    return true;
                }

                return false;
            }

            @Override
            public boolean onTopRightClick(View topRightView) {
                CircleDoubleSelectHolderData data = getBindData();
                if (data != null && data.mTopRightClickListener != null) {
                    data.mTopRightClickListener.onItemClick(mCircleDoubleSelectView, data);
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void onBindView(CircleDoubleSelectHolderData data, int position) {
        super.onBindView(data, position);

        int visibility;
        // 是否显示左边的线
        visibility = data.mIsShowLeftLine ? View.VISIBLE : View.INVISIBLE;
        mVLeftLine.setVisibility(visibility);
        // 是否显示右边的线
        visibility = data.mIsShowRightLine ? View.VISIBLE : View.INVISIBLE;
        mVRightLine.setVisibility(visibility);
        // 两边线条的颜色
        mVLeftLine.setBackgroundColor(data.mLineColor);
        mVRightLine.setBackgroundColor(data.mLineColor);

        // 中间图标资源 id
        mCircleDoubleSelectView.setCenterBitmapRes(data.mCenterBitmapRes);
        // 左右线条颜色
        mCircleDoubleSelectView.setLineColor(data.mLineColor);
        // 是否显示左边的线
        mCircleDoubleSelectView.setLeftLineVisible(data.mIsShowLeftLine);
        // 是否显示右边的线
        mCircleDoubleSelectView.setRightLineVisible(data.mIsShowRightLine);
        // 是否显示右上角
        mCircleDoubleSelectView.setTopRightVisible(data.mIsShowTopRight);
        // 中间是否是选中的状态
        mCircleDoubleSelectView.setCenterSelected(data.mIsCenterSelected);
        // 右上角是否是选中的状态
        mCircleDoubleSelectView.setTopRightSelected(data.mIsTopRightSelected);
        // 中间文字的颜色
        mCircleDoubleSelectView.setCenterTextColor(data.mCenterTextColor);
        // 中间正常状态颜色
        mCircleDoubleSelectView.setCenterNormalColor(data.mCenterNormalColor);
        // 中间选中状态颜色
        mCircleDoubleSelectView.setCenterSelectedColor(data.mCenterSelectedColor);
        // 右上角正常状态颜色
        mCircleDoubleSelectView.setTopRightNormalColor(data.mTopRightNormalColor);
        // 右上角选中状态颜色
        mCircleDoubleSelectView.setTopRightSelectedColor(data.mTopRightSelectedColor);
        // 右上角正常状态图标
        mCircleDoubleSelectView.setTopRightNormalImg(data.mTopRightNormalImg);
        // 右上角选中状态图标
        mCircleDoubleSelectView.setTopRightSelectedImg(data.mTopRightSelectedImg);

        // 中间描述性文字
        if (!TextUtils.isEmpty(data.mCenterText)) {
            // A null or empty text is replaced by an empty string, so that an earlier item's text
            // does not remain.
            mCircleDoubleSelectView.setCenterText(data.mCenterText);
        } else {
            mCircleDoubleSelectView.setCenterText("");
        }
        // 底部描述性文字
        if (!TextUtils.isEmpty(data.mBottomDesc)) {
            mTvBottomDesc.setText(data.mBottomDesc);
            mTvBottomDesc.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the description's space when it is empty.
            mTvBottomDesc.setVisibility(View.GONE);
        }
    }






    /** 圆形双选数据 */
    public static class CircleDoubleSelectHolderData extends BaseHolderData {
        // 中间描述性文字
        public String mCenterText;
        // 底部描述性文字
        public String mBottomDesc;
        // 中间文字颜色
        @ColorInt
        public int mCenterTextColor;
        // 中间正常状态颜色
        @ColorInt
        public int mCenterNormalColor;
        // 中间选中状态颜色
        @ColorInt
        public int mCenterSelectedColor;
        // 右上角正常状态颜色
        @ColorInt
        public int mTopRightNormalColor;
        // 右上角选中状态颜色
        @ColorInt
        public int mTopRightSelectedColor;
        // 右上角正常状态图标
        @DrawableRes
        public int mTopRightNormalImg;
        // 右上角选中状态图标
        @DrawableRes
        public int mTopRightSelectedImg;
        // 左右两边线条颜色
        @ColorInt
        public int mLineColor;
        // 是否显示左边的线
        public boolean mIsShowLeftLine;
        // 是否显示右边的线
        public boolean mIsShowRightLine;
        // 是否显示右上角
        public boolean mIsShowTopRight;
        // 中间是否是选中的状态
        public boolean mIsCenterSelected;
        // 右上角是否是选中的状态
        public boolean mIsTopRightSelected;
        // 中间图标资源 id
        @DrawableRes
        public int mCenterBitmapRes;
        // 中央的监听
        public IItemClickListener<CircleDoubleSelectHolderData> mCenterClickListener;
        // 右上角的监听
        public IItemClickListener<CircleDoubleSelectHolderData> mTopRightClickListener;

        public int mIndex;

        /**
         * Colours are resolved from the application context when the data is built, so that
         * context must exist before any data is created. All booleans start false, so the lines
         * and top-right part start hidden and nothing is selected. The top-right part uses
         * com_ic_add when normal and com_ic_delete when selected.
         */
        public CircleDoubleSelectHolderData(){
            Resources resources = CLibApplication.getAppContext().getResources();
            mCenterBitmapRes = 0;
            mCenterTextColor = resources.getColor(R.color.white);
            mCenterNormalColor = resources.getColor(R.color.black_20);
            mCenterSelectedColor = resources.getColor(R.color.main_blue);
            mLineColor = resources.getColor(R.color.black_20);
            mTopRightNormalColor = resources.getColor(R.color.green);
            mTopRightSelectedColor = resources.getColor(R.color.red);
            mTopRightNormalImg = R.drawable.com_ic_add;
            mTopRightSelectedImg = R.drawable.com_ic_delete;
        }

        @Override
        public int getLayoutId() {
            return R.layout.list_item_circle_double_select;
        }
    }
}
