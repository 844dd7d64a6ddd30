/*
 * Models a device-overview item: a horizontally looping, page-snapping carousel of per-type device
 * counts, shown with wave and arrow animations. On each bind the holder rebuilds the data's page
 * list from the shared record data, keeping the existing page object for each appliance type. It
 * then either updates the loop adapter in place or resets it, and starts or stops the animations
 * according to mVisible. interceptNotify and onUnbindView also switch the animations, and
 * scrollOffset fades a fixed view as the outer list scrolls. The data owns the page list, and the
 * holder changes it only while binding.
 */
package com.galmevo.community.ui.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.community.R;
import com.galmevo.view.custom.CircleWaveView;
import com.galmevo.view.custom.GuideArrowView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleLoopAdapter;
import com.galmevo.view.recyview.impl.IFixItemOffsetInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevRecordData;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备概览模块数据
 */
public class CmtyDevListCircleData extends BaseHolderData {
    /**
     * Passed to every page built here, so a page click can open other screens from this fragment.
     */
    private BaseFragment mBsFragment;
    /**
     * Handed to the loop adapter on every bind as its parent recycler.
     */
    private BaseRecyclerAdapter mParentAdapter;
    /**
     * Owned by this data and rebuilt in place by the holder. After any bind it holds at least one
     * page, which is a NONE page when no type has devices.
     */
    private List<CmtyDevListCirclePageData> mList = new ArrayList<>();
    /**
     * Read in onBindView and interceptNotify to decide whether the loop and the animations run.
     */
    public boolean mVisible = true;

    public CmtyDevListCircleData(BaseFragment fragment, BaseRecyclerAdapter parentAdapter) {
        this.mBsFragment = fragment;
        this.mParentAdapter = parentAdapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cmty_item_dev_list_circle;
    }


    public static class CmtyDevListCircleHolder extends BaseHolder<CmtyDevListCircleData>
            implements IFixItemOffsetInterface {
        private static final float NO_ALPHA = 1f;
        /**
         * Page count of a NONE-only list. A list of this size is always pushed with
         * updateAndNotifyData, never with updateData.
         */
        private static final int DEF_SINGLE_SIZE = 1;
        private RecyclerView mRecyclerView;
        private CircleWaveView mCwv;
        private GuideArrowView mArrowView;
        private View mFixView;
        private SimpleLoopAdapter mLoopAdapter;

        public CmtyDevListCircleHolder(View itemView) {
            super(itemView);

            mRecyclerView = (RecyclerView) findViewById(R.id.cmty_recycler);
            mCwv = (CircleWaveView) findViewById(R.id.cmty_cwv);
            mArrowView = (GuideArrowView) findViewById(R.id.cmty_arrow_view);
            mFixView = findViewById(R.id.cmty_fix_content);

            // 水平方向的循环列表
            SimpleLoopAdapter.LoopLayoutManager layoutManager = new SimpleLoopAdapter.LoopLayoutManager(mRecyclerView.getContext(),
                    0, false);
            mLoopAdapter = SimpleAdapterHelper.loopAdapter();
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.setAdapter(mLoopAdapter);

            // 支持ViewPager效果
            PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
            pagerSnapHelper.attachToRecyclerView(mRecyclerView);
        }

        /**
         * Starting and stopping always switch the loop, the wave and the arrow together, so they
         * run or pause as one.
         */
        private void doAnimVisible(boolean visible) {
            if(visible) {
                mLoopAdapter.startLoop();
                mCwv.startWaveAnim();
                mArrowView.start();
            } else {
                mCwv.stopWaveAnim();
                mArrowView.stop();
                mLoopAdapter.stopLoop();
            }
        }

        /**
         * A linear search returns the existing page of the same type, so that page object is kept
         * across refreshes; a new page is built only when none matches. Example: for the list
         * [LIGHTING, SECURITY] and the type SECURITY, the second page is returned.
         */
        private CmtyDevListCirclePageData getCirclePageData(CmtyDevListCircleData circleData,
                                                            DevAppliType appliType,
                                                            List<CmtyDevListCirclePageData> list) {
            for (CmtyDevListCirclePageData circlePageData : list) {
                if(circlePageData.getType() == appliType) {
                    return circlePageData;
                }
            }
            return CmtyDevListCirclePageData.buildCirclePageData(circleData.mBsFragment, appliType);
        }

        private void updateRecordData(CmtyDevListCircleData circleData) {
            List<CmtyDevListCirclePageData> list = circleData.mList;
            DevRecordData recordTypeData = ShareData.sDataManager.getRecordTypeData();
            // Missing or empty records reduce the carousel to a single NONE page. If the list
            // already holds exactly that page, it is left as it is, so the page object is kept.
            if(recordTypeData == null || recordTypeData.hasNoneData()) {
                if (list.size() == 1 &&
                        list.get(0).getType() == DevAppliType.NONE) {
                    return;
                }
                list.clear();
                list.add(CmtyDevListCirclePageData.buildNone(circleData.mBsFragment));
                return;
            }

            List<CmtyDevListCirclePageData> updateList = new ArrayList<>();
            // Pages follow the order of DevAppliType.sSupportType, and types with a total of zero
            // are dropped. Example: totals LIGHTING 3, SECURITY 0, TEMP_CONTROL 2 give two pages,
            // LIGHTING and TEMP_CONTROL, in their sSupportType order.
            for (DevAppliType appliType : DevAppliType.sSupportType) {
                DevRecordData.Record record = recordTypeData.getAppliTypeData(appliType);
                if(record.getTotalNum() == 0) {
                    continue;
                }

                CmtyDevListCirclePageData circlePageData =
                        getCirclePageData(circleData, appliType, list);

                // The counts are written onto both reused and new pages, so a kept page always
                // shows the latest numbers.
                circlePageData.mDevTotal = record.getTotalNum();
                circlePageData.mDevRunning = record.getStatusNum();
                updateList.add(circlePageData);
            }

            // Records can be non-empty while no supported type has devices; in that case a NONE
            // page keeps the carousel from being empty.
            if(updateList.size() == 0) {
                updateList.add(CmtyDevListCirclePageData.buildNone(circleData.mBsFragment));
            }

            // The list is cleared and refilled rather than replaced, so the data keeps the same
            // list instance.
            list.clear();
            list.addAll(updateList);
        }

        @Override
        public boolean drawDecoration(Canvas canvas, RecyclerView parent, int position, Paint paint) {
            // 自己控制不绘制分割线
            return true;
        }

        @Override
        public boolean interceptNotify() {
            // On a notification the holder only re-applies the animation state from mVisible; a
            // null binding counts as hidden.
            CmtyDevListCircleData data = getBindData();
            doAnimVisible(data != null && data.mVisible);
            return true;
        }

        @Override
        public void onBindView(CmtyDevListCircleData data, int position) {
            super.onBindView(data, position);

            mLoopAdapter.setParentRecycler(data.mParentAdapter);
            mRecyclerView.setFocusableInTouchMode(false);
            mRecyclerView.requestFocus();
            Log.Fragment.d("loop devListCircle bind");
            // The size before the refresh, compared below to choose how the pages reach the
            // adapter.
            int size = data.mList.size();
            updateRecordData(data);

            int newSize = data.mList.size();
            // Example: 3 pages before and after while the adapter is looping leads to updateData.
            // A single page, a size change such as 3 to 2, or an adapter that is not looping leads
            // to updateAndNotifyData.
            if (newSize != DEF_SINGLE_SIZE && newSize == size && mLoopAdapter.isLooping()) {
                // 不是单页数据，切换数据后如果原本为循环状态，则使用更新数据方法
                mLoopAdapter.updateData(data.mList);
            } else {
                // 更新数据并刷新列表
                mLoopAdapter.updateAndNotifyData(data.mList);
            }
            doAnimVisible(data.mVisible);
            // Restores the full opacity that scrollOffset may have lowered earlier.
            mFixView.setAlpha(NO_ALPHA);
        }

        @Override
        public void onUnbindView() {
            super.onUnbindView();
            // Unbinding always stops the animations, whatever mVisible holds.
            doAnimVisible(false);
        }

        @Override
        public void scrollOffset(float offset) {
            // Alpha follows the square root of the offset, so the view fades in quickly at first.
            // An offset of 0.25 gives alpha 0.5, and 1 gives 1.
            float sqrt = (float) Math.sqrt(offset);
            mFixView.setAlpha(sqrt);
        }
    }
}
