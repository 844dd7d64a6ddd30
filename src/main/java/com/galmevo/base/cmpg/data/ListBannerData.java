/*
 * Shows a list row that hosts a horizontal, self-looping banner carousel of ListBannerItemData
 * pages. The holder builds a nested RecyclerView once, with a loop layout manager, a loop adapter
 * and page snapping. Each bind pushes the banner list into that adapter, sizes the dot indicator
 * and starts the loop. The adapter reports page changes through onPositionChange, which moves the
 * indicator, and unbinding stops the loop.
 */
package com.galmevo.base.cmpg.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.view.custom.CustomPageIndicator;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleLoopAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListBannerData extends BaseHolderData {
    /**
     * Starts as an empty mutable list. A null assigned later is still accepted, because
     * updateListDatas replaces it with an empty list.
     */
    public List<ListBannerItemData> mBanners;

    public ListBannerData() {
        mBanners = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_list_banner;
    }

    public static final class ListBannerHolder extends BaseHolder<ListBannerData> implements SimpleLoopAdapter.OnPositionChange {
        /**
         * More pages than this hide the dot indicator, just as zero or one page does.
         */
        private static final int                 MAX_DOT_SIZE  = 10;
        private              RecyclerView        mRecyclerView = (RecyclerView) findViewById(R.id.recv_banner_list);
        private              SimpleLoopAdapter   mRecyclerAdapter;
        private              CustomPageIndicator mLlIndicator  = (CustomPageIndicator) findViewById(R.id.cp_page_indicator);

        public ListBannerHolder(View itemView) {
            super(itemView);
            // 设置为横向布局
            mRecyclerView.setLayoutManager(new SimpleLoopAdapter.LoopLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            mRecyclerAdapter = SimpleAdapterHelper.loopAdapter();
            // Registering this holder as the position listener connects the adapter's page changes
            // to the indicator before any data arrives.
            mRecyclerAdapter.setOnPositionChangeListener(this);
            mRecyclerView.setAdapter(mRecyclerAdapter);
            // 按页吸附滚动
            new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
        }

        /**
         * 更新子列表数据，并绘制圆点
         * @param childList 子列表数据
         */
        private void updateListDatas(List<? extends BaseHolderData> childList) {
            if(childList == null) {
                // Replacing null with an empty list makes the adapter clear its old banners
                // instead of skipping the update.
                childList = new ArrayList<>();
            }
            // 更新子列表数据
            if(mRecyclerAdapter != null) {
                mRecyclerAdapter.updateAndNotifyData(childList);
            }

            if(null != mLlIndicator) {
                // 更新Indicator 数量
                int size = childList.size();
                // For example, 0 or 1 banners, or 11 or more, hide the indicator and return early;
                // 5 banners show it with 5 dots. The return only ends this method, so onBindView
                // still starts the loop afterwards.
                if(size > MAX_DOT_SIZE || size <= 1){
                    mLlIndicator.setVisibility(View.GONE);
                    return;
                }
                mLlIndicator.setVisibility(View.VISIBLE);
                mLlIndicator.updateIndicatorDots(size);
            }
        }

        @Override
        public boolean drawDecoration(Canvas canvas, RecyclerView parent, int position, Paint paint) {
            // 取消 itemView 分割线
            return true;
        }

        @Override
        public void onBindView(ListBannerData data, int position) {
            super.onBindView(data, position);
            // 防止item 获取焦点
            mRecyclerView.setFocusableInTouchMode(false);
            mRecyclerView.requestFocus();

            updateListDatas(data.mBanners);

            // 轮盘开始
            mRecyclerAdapter.startLoop();
        }

        @Override
        public void onUnbindView() {
            // Each bind starts the loop and each unbind stops it, so the carousel only runs while
            // the row is bound.
            super.onUnbindView();
            // 停止轮盘
            mRecyclerAdapter.stopLoop();
        }

        @Override
        public void onPositionChange(int position) {
            // Page changes come from the adapter, so the indicator is updated here rather than in
            // onBindView.
            if (null != mLlIndicator) {
                mLlIndicator.onPageSelected(position);
            }
        }
    }
}
