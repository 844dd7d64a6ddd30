/*
 * Builds a list screen around a RecyclerView with an empty-state container. Views are looked up in
 * initView, and onViewCreated then wires the adapter, layout manager, item decoration and
 * animator, pushes any data stored earlier, and scrolls to the stored start position. The empty
 * container is toggled on each change the adapter reports to mAdapterDataObserver and after each
 * updateListDatas call. Setters called before the views exist only store their values, and
 * initRecyclerView and initEmptyView apply them later.
 */
package com.galmevo.base.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * UI基类, 列表页面. Note: 采用本架构设计的APP, 请以次类作为父类, 以获得更好的扩展性.
 * 为保证扩展性, 子类尽量不要重写父类的方法, 当子类父类功能有冲突时请修改父类相关方法, 增加接口.
 */
public abstract class BaseListFragment extends BaseFragment {
    /***初始显示的item位置*/
    private int mInitPosition;
    /***布局管理*/
    private RecyclerView.LayoutManager mLayoutManager;
    /***列表*/
    protected RecyclerView mRecyclerView;
    /**
     * Outer container of the list; its own background is cleared whenever the fragment background
     * is changed.
     */
    private FrameLayout mContainerFrameLayout;
    private TextView mTvEmpty;
    private ImageView mIvEmpty;
    /**
     * Parent of the built-in empty image and text and of any custom empty view;
     * setEmptyViewVisible shows or hides it as a whole.
     */
    private ViewGroup mVgEmpty;
    /*** 自定义 empty view*/
    private View mCustomEmptyView;
    /**列表适配器*/
    protected BaseRecyclerAdapter mRecyclerAdapter;
    /*** 预设的列表数据*/
    private List<? extends BaseHolderData> mListDatas = null;
    /*** 分隔条*/
    private RecyclerView.ItemDecoration mItemDecoration;

    /**
     * Passed to setItemAnimator as-is, so when left null, RecyclerView item animations are off.
     */
    private RecyclerView.ItemAnimator mItemAnimator;

    /**
     * One shared listener, attached either to the built-in empty image and text or to a custom
     * empty view, that forwards to onEmptyViewClick.
     */
    private View.OnClickListener mEmptyListViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onEmptyViewClick();
        }
    };
    /**
     * Every adapter notification recomputes the empty state, so changes made directly on the
     * adapter, not through updateListDatas, still keep the empty container in sync.
     */
    private RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshItemChange();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            refreshItemChange();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            refreshItemChange();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            refreshItemChange();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            refreshItemChange();
        }
    };

    /***************************以下是实例方法**************************************/
    @Override
    protected void setContent() {
        // The layout must contain the ids looked up in initView; any view it lacks stays null and
        // the methods below skip it.
        setContentView(R.layout.fmwk_layout_list_fragment);
    }

    @Override
    protected void initView() {
        mContainerFrameLayout = (FrameLayout) findViewById(R.id.fmwk_list_fragment_container_fl);
        mRecyclerView = (RecyclerView) findViewById(R.id.fmwk_list_fragment_list);
        mVgEmpty = (ViewGroup) findViewById(R.id.fmwk_list_fragment_empty_container);
        mIvEmpty = (ImageView) findViewById(R.id.fmwk_list_fragment_empty_iv);
        mTvEmpty = (TextView) findViewById(R.id.fmwk_list_fragment_empty_tv);
    }

    /**
     * @see #initView()
     * @see #onViewCreated(View, Bundle)
     * @see #initRecyclerView()
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initRecyclerView and initEmptyView rely on the view fields set in initView.
        super.onViewCreated(view, savedInstanceState);
        initRecyclerView();
        initEmptyView();
    }

    /**
     * @see #initView()
     * @see #onViewCreated(View, Bundle)
     * @see #updateListDatas(List, boolean)
     */
    private void initRecyclerView() {
        // Without a list view in the layout, no adapter, observer or data is wired.
        if (mRecyclerView == null) {
            return;
        }
        // Falls back to a vertical LinearLayoutManager only when setLayoutManager was not called
        // before this point; the same applies to the adapter below.
        if (mLayoutManager == null) {
            mLayoutManager = new LinearLayoutManager(getContext());
        }
        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
        }
        // RecyclerView.Adapter throws IllegalStateException when an observer is registered twice,
        // as happens if this runs again with the same adapter; the catch keeps that from crashing.
        try {
            mRecyclerAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The decoration is added to this RecyclerView only here, so setItemDecoration must come
        // before onViewCreated.
        if (mItemDecoration != null) {
            mRecyclerView.addItemDecoration(mItemDecoration);
        }
        mRecyclerView.setItemAnimator(mItemAnimator);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // 开始拖动时关闭已打开的侧滑项
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //开始触摸, recyclerView发生滚动
                if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                    SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
                }
            }
        });
        // Goes through the overridable single-argument overload, so subclass hooks also run on the
        // first fill; data never set arrives as null, becomes an empty list and shows the empty
        // container.
        updateListDatas(mListDatas);
        // Applies a position stored by setListPosition before the list existed; 0 by default.
        mRecyclerView.scrollToPosition(mInitPosition);
    }

    private void initEmptyView() {
        // Built-in views get the click listener first; if a custom empty view was stored earlier,
        // setCustomEmptyView then installs it and moves the listener onto it.
        setLocalEmptyClickListener(mEmptyListViewClick);
        setCustomEmptyView(mCustomEmptyView);
    }

    /**
     * 添加监听器
     * Note 只能在{@link #onViewCreated(View, Bundle)}后执行有效
     *
     * @param onScrollListener 监听器
     */
    protected void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        // Before the list exists the listener is dropped, not queued.
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(onScrollListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Collapses any swiped-open item when the fragment stops.
        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
    }

    /**
     * 刷新列表的空布局显示
     *
     * @see RecyclerView.AdapterDataObserver
     */
    private void refreshItemChange() {
        // A missing adapter counts as empty.
        setEmptyViewVisible(mRecyclerAdapter == null || 0 == mRecyclerAdapter.getItemCount());
    }

    @Override
    protected void setBackgroundColor(int bgColor) {
        // Clears the list container's own background before delegating, so only the background
        // applied by the base class remains.
        if (mContainerFrameLayout != null) {
            mContainerFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        super.setBackgroundColor(bgColor);
    }

    @Override
    protected void setBackgroundImage(int bgDrawableId) {
        if (mContainerFrameLayout != null) {
            mContainerFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        super.setBackgroundImage(bgDrawableId);
    }

    /**
     * 提供给子类默认包含的查看空布局使用的设置点击事件方法
     *
     * @param emptyClickListener 点击监听
     */
    private void setLocalEmptyClickListener(View.OnClickListener emptyClickListener) {
        // Passing null, as setCustomEmptyView does, detaches clicks from the built-in views.
        if (mIvEmpty != null) {
            mIvEmpty.setOnClickListener(emptyClickListener);
        }
        if (mTvEmpty != null) {
            mTvEmpty.setOnClickListener(emptyClickListener);
        }
    }

    /**
     * 提供给子类默认包含的查看空布局使用的设置是否可见的
     *
     * @param visible true 可见, false 不可见
     */
    private void setLocalEmptyViewVisible(boolean visible) {
        // GONE rather than INVISIBLE, so hidden built-in views take no space beside a custom empty
        // view.
        int vis = visible ? View.VISIBLE : View.GONE;
        if (mTvEmpty != null) {
            mTvEmpty.setVisibility(vis);
        }
        if (mIvEmpty != null) {
            mIvEmpty.setVisibility(vis);
        }
    }

    /**
     * 空布局点击回调
     */
    protected void onEmptyViewClick() {}

    /**
     * 获取adapter
     *
     * @return adapter
     */
    @Nullable
    protected BaseRecyclerAdapter getAdapter() {
        return mRecyclerAdapter;
    }

    /**
     * 设置适配器
     *
     * @param adapter 适配器
     */
    protected void setAdapter(BaseRecyclerAdapter adapter) {
        // Only takes effect if called before initRecyclerView, which is where the adapter is
        // attached to the list and the observer registered.
        mRecyclerAdapter = adapter;
    }

    /**
     * 设置自定义的查看为空布局
     *
     * @param emptyView 自定义空布局
     */
    protected void setCustomEmptyView(View emptyView) {
        // Before initView only the view is remembered. Trace: initEmptyView later passes that same
        // view back; it is not yet a child, so the stored field is cleared and the view, still
        // parentless, is added below.
        if (mVgEmpty == null) {
            mCustomEmptyView = emptyView;
            return;
        }
        // The view is already installed, so nothing changes.
        if (mVgEmpty.indexOfChild(emptyView) != -1) {
            return;
        }
        // Detaches the previously installed custom view from its parent before any replacement.
        if (mCustomEmptyView != null) {
            if (mCustomEmptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mCustomEmptyView.getParent()).removeView(mCustomEmptyView);
            }
            mCustomEmptyView = null;
        }
        // A null view, or one already attached elsewhere, is not installed; mCustomEmptyView stays
        // null and the built-in image and text are shown again.
        if (emptyView != null && emptyView.getParent() == null) {
            mCustomEmptyView = emptyView;
            ViewGroup emptyLayout = mVgEmpty;
            if (emptyLayout != null) {
                emptyLayout.addView(emptyView);
                // Clicks move from the built-in image and text to the custom view.
                setLocalEmptyClickListener(null);
                emptyView.setOnClickListener(mEmptyListViewClick);
            }
        }

        // 如果自定义的空布局不存在则显示原本的空布局
        setLocalEmptyViewVisible(mCustomEmptyView == null);
    }

    /**
     * 设置空列表的图标
     *
     * @param image 图标
     */
    protected void setEmptyListImage(Drawable image) {
        if (mIvEmpty != null) {
            mIvEmpty.setImageDrawable(image);
        }
    }

    /**
     * 设置空列表的图标的透明度
     *
     * @param alpha 透明度
     */
    protected void setEmptyListImageAlpha(float alpha) {
        if (mIvEmpty != null) {
            mIvEmpty.setAlpha(alpha);
        }
    }

    /**
     * 设置空列表的图标的颜色
     *
     * @param color 颜色
     */
    protected void setEmptyListImageColor(@ColorInt int color) {
        if (mIvEmpty != null) {
            // The single-argument ImageView.setColorFilter tints with PorterDuff SRC_ATOP.
            mIvEmpty.setColorFilter(color);
        }
    }

    /**
     * 设置空列表的图标的颜色
     *
     * @param color 颜色
     * @param mode  过滤模式{@link PorterDuff.Mode}
     */
    protected void setEmptyListImageColor(@ColorInt int color, PorterDuff.Mode mode) {
        if (mIvEmpty != null) {
            mIvEmpty.setColorFilter(color, mode);
        }
    }

    /**
     * 设置空列表文字
     *
     * @param text 文字
     */
    protected void setEmptyListText(String text) {
        // A null text is ignored and the previous text stays.
        if (mTvEmpty != null && text != null) {
            mTvEmpty.setText(text);
        }
    }

    /**
     * 设置空列表的文字的颜色
     *
     * @param color 文字颜色
     */
    protected void setEmptyListTextColor(@ColorInt int color) {
        if (mTvEmpty != null) {
            mTvEmpty.setTextColor(color);
        }
    }

    /**
     * 提供给子类用于空布局的设置是否可见的方法
     *
     * @param visible true 可见, false 不可见
     */
    protected void setEmptyViewVisible(boolean visible) {
        // Hides or shows the whole container, custom empty view included.
        if (mVgEmpty != null) {
            mVgEmpty.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置分隔条
     *
     * @param id 分隔条
     */
    protected void setItemDecoration(RecyclerView.ItemDecoration id) {
        // Stored only; initRecyclerView adds it.
        mItemDecoration = id;
    }

    /**
     * 设置ItemAnimator
     *
     * @param animator ItemAnimator
     */
    protected void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mItemAnimator = animator;
    }

    /**
     * 设置LayoutManager
     *
     * @param layoutManager LayoutManager
     */
    protected void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    /**
     * 更新列表数据显示
     *
     * @param datas 列表数据
     */
    protected void updateListDatas(List<? extends BaseHolderData> datas) {
        updateListDatas(datas, false);
    }

    /**
     * 针对动态改变的数据
     * <p>在原始size上添加修改</p>
     * <p>如果设置为true, 则使用局部刷新, 更新效率高, 默认使用全局动态刷新</p>
     *
     * @param isRangeChange 默认为false, 为true时只刷新改变的位置
     */
    protected void updateListDatas(List<? extends BaseHolderData> datas, boolean isRangeChange) {
        // Null becomes an empty list, so the adapter is cleared and mListDatas is non-null from
        // here on.
        if (datas == null) {
            datas = new ArrayList<>(0);
        }
        mListDatas = datas;
        if (mRecyclerAdapter != null) {
            // true hands the list to updateRange for partial refresh on the existing items; false
            // replaces everything via updateAndNotifyData.
            if (isRangeChange) {
                // 只是部分数据改变, 且在原始列表上添加或减少数据
                mRecyclerAdapter.updateRange(datas);
            } else {
                // 刷新整个列表
                mRecyclerAdapter.updateAndNotifyData(mListDatas);
            }
            // Checked here as well, so the empty state is right even if the adapter update sends
            // no observer callback.
            setEmptyViewVisible(mRecyclerAdapter.getItemCount() == 0);
        }
    }

    /**
     * 设置初始位置
     *
     * @param position 选中位置
     */
    protected final void setListPosition(int position) {
        // An unchanged position is ignored and triggers no scroll; before the list exists only the
        // value is stored.
        if (mInitPosition != position) {
            mInitPosition = position;
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * 获取当前位置
     *
     * @return 位置
     */
    protected final int getListPosition() {
        return mInitPosition;
    }

    /**
     * 设置首的位置(只修改现实界面位置, 不会更改数据源)
     *
     * @param headPosition 头位置
     */
    protected final void setListHeadPosition(int headPosition) {
        // Unlike setListPosition, nothing is stored when the list does not exist yet.
        if (mRecyclerView != null) {
            // scrollToPosition only brings the item into view; with a LinearLayoutManager, offset
            // 0 then pins it to the leading edge, e.g. item 7 becomes the first visible row.
            mRecyclerView.scrollToPosition(headPosition);
            // 需要头部显示, 则可以设置scrollToPositionWithOffset
            if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                ((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(headPosition, 0);
            }
            // Recorded so getListPosition reports the head position.
            mInitPosition = headPosition;
        }
    }

    /**
     * 获取数据集合的大小
     *
     * @return 大小
     */
    protected int getDataSize() {
        // Needs updateListDatas to have run, directly or through initRecyclerView, because
        // mListDatas starts out null; it counts the last list passed in, not the adapter's items.
        return mListDatas.size();
    }
}
