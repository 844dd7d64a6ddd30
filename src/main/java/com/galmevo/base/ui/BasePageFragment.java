/*
 * Turns the list screen into a horizontal, looping pager with a row of page dots. initView swaps
 * in a loop adapter and loop layout manager before BaseListFragment's initRecyclerView applies
 * them, and attaches a PagerSnapHelper. The adapter reports the current page through
 * onPositionChange, which moves the indicator, and each data update recomputes whether the dots
 * are shown.
 */
package com.galmevo.base.ui;

import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.view.custom.CustomPageIndicator;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleLoopAdapter;

import java.util.List;

/**
 * UI基类，页面跳动。
 * Note: 采用本架构设计的APP, 请以次类作为父类, 以获得更好的扩展性.
 * 为保证扩展性, 子类尽量不要重写父类的方法, 当子类父类功能有冲突时请修改父类相关方法, 增加接口.
 */
public abstract class BasePageFragment extends BaseListFragment implements SimpleLoopAdapter.OnPositionChange {
    /*** 传递extra, 是否显示indicator值的key*/
    private static final String KEY_SHOW_INDICATOR = "pf.k.show_indicator";
    /*** dot最大绘制个数*/
    private static final int MAX_DOT_SIZE = 20;

    /*** 页面指示器(底下的小点)*/
    private CustomPageIndicator mPageIndicator;

    /**
     * true unless the fragment extras carry false under KEY_SHOW_INDICATOR.
     */
    private boolean mShowIndicator = true;

    @Override
    protected void setContent() {
        setContentView(R.layout.fmwk_layout_page_fragment);
    }

    @Override
    protected void initField() {
        mShowIndicator = mExtra.getBoolean(KEY_SHOW_INDICATOR, true);
    }

    @Override
    protected void initView() {
        super.initView();
        mPageIndicator = (CustomPageIndicator) findViewById(R.id.ll_page_indicator);
        SimpleLoopAdapter loopAdapter = SimpleAdapterHelper.loopAdapter();
        loopAdapter.setOnPositionChangeListener(this);
        // Stored now so initRecyclerView attaches this adapter and layout manager instead of its
        // defaults.
        setAdapter(loopAdapter);
        setLayoutManager(new SimpleLoopAdapter.LoopLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        if (mShowIndicator) {
            mPageIndicator.setVisibility(View.VISIBLE);
        } else {
            mPageIndicator.setVisibility(View.GONE);
        }

        // PagerSnapHelper settles the list on one item at a time, giving page-by-page flings.
        new PagerSnapHelper().attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onPositionChange(int position) {
        // No dot update when the indicator is disabled or absent from the layout.
        if (!mShowIndicator || mPageIndicator == null) {
            return;
        }
        mPageIndicator.onPageSelected(position);
    }

    @Override
    protected void updateListDatas(List<? extends BaseHolderData> datas) {
        super.updateListDatas(datas);
        if (mPageIndicator == null) {
            return;
        }

        int size = getDataSize();
        // Dots appear only for 2 to 20 pages: 1 page or 21 pages hide the indicator, 5 pages draw
        // five dots.
        if (!mShowIndicator || size > MAX_DOT_SIZE || size <= 1) {
            mPageIndicator.setVisibility(View.GONE);
        } else {
            mPageIndicator.setVisibility(View.VISIBLE);
            mPageIndicator.updateIndicatorDots(getDataSize());
        }
    }
}
