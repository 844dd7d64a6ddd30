/*
 * Abstract base for screens made of one RecyclerView plus an empty-state area. onCreate calls
 * getExtraData before the layout exists. initSubView binds the views, runs the subclass's
 * initView, then builds the list from any layout manager, animator, decoration or adapter stored
 * by then, using defaults otherwise, and then installs the empty view. onResume calls refreshUi
 * every time. Data goes in through updateListDatas, and an adapter observer re-checks emptiness on
 * every change notification. A custom empty view replaces the built-in image and text and takes
 * over the empty click.
 */
package com.galmevo.airplug;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.common.recycler.SimpleRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表 activity 基类
 * <p>
 * 提供通用列表基类，以及处理 empty view, 不建议重写本类的 {@link #initSubView()} 方法，本类对其进行了实现。
 * 如需要特殊处理，考虑重新定义本类，并独立定义一个共用的父类。
 */
public abstract class BaseListActivity extends BaseActivity {
    protected RecyclerView mRecyclerView;
    protected BaseRecyclerAdapter mRecyclerAdapter;
    private ViewGroup mVgEmpty;
    private TextView mTvEmpty;
    private ImageView mIvEmpty;
    private View mCustomEmptyView;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.ItemAnimator mItemAnimator;
    private RecyclerView.ItemDecoration mItemDecoration;
    // 初始化列表位置
    private int mInitPosition;

    /**
     * Last list passed to updateListDatas, kept so initRecyclerView can push data supplied before
     * the adapter existed.
     */
    private List<? extends BaseHolderData> mListDatas = null;

    /**
     * getExtraData runs before setContentView, so views are not bound yet; initView runs after
     * binding but before list setup; refreshUi runs on every resume.
     */
    public abstract void getExtraData();
    public abstract void initView();
    public abstract void refreshUi();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtraData();
        setContentView(R.layout.layout_list_activity);
    }

    @Override
    protected void initSubView() {
        super.initSubView();

        mRecyclerView = (RecyclerView) subFindViewById(R.id.base_list_activity_list);
        mVgEmpty = (ViewGroup) subFindViewById(R.id.base_list_activity_empty_container);
        mIvEmpty = (ImageView) subFindViewById(R.id.base_list_activity_empty_iv);
        mTvEmpty = (TextView) subFindViewById(R.id.base_list_activity_empty_tv);

        // initView runs before initRecyclerView so that setters called from it take effect.
        initView();
        initRecyclerView();
        initEmptyView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
    }

    private void initRecyclerView() {
        // Without the list view nothing is configured, and the observer is not registered.
        if (mRecyclerView == null) {
            return;
        }

        if (mLayoutManager == null) {
            mLayoutManager = new LinearLayoutManager(this);
        }

        if (mItemAnimator == null) {
            DefaultItemAnimator animator = new DefaultItemAnimator();
            // With change animations off, item changes rebind in place without the default
            // cross-fade.
            animator.setSupportsChangeAnimations(false);
            mItemAnimator = animator;
        }

        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = SimpleRecyclerAdapter.recyclerAdapter();
        }

        // Any registration exception is printed and setup continues; the empty view then follows
        // only the updateListDatas calls.
        try {
            mRecyclerAdapter.registerAdapterDataObserver(mAdapterDataObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mItemDecoration != null) {
            mRecyclerView.addItemDecoration(mItemDecoration);
        }
        mRecyclerView.setItemAnimator(mItemAnimator);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Replays stored data, an empty list if none, so the empty state is correct from the
        // start.
        updateListDatas(mListDatas);
        // Scrolls to 0 unless setListPosition was called earlier.
        mRecyclerView.scrollToPosition(mInitPosition);
    }

    /**
     * Called when the built-in empty image or a custom empty view is tapped.
     */
    protected void emptyViewClick() {
        // default do nothing
    }

    private void initEmptyView() {
        setLocalEmptyClickListener(mEmptyListViewClick);
        // Attaches a custom empty view that was stored before the container existed.
        setCustomEmptyView(mCustomEmptyView);
    }

    private View.OnClickListener mEmptyListViewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            emptyViewClick();
        }
    };

    private void setLocalEmptyClickListener(View.OnClickListener lis){
        if (mIvEmpty != null){
            mIvEmpty.setOnClickListener(lis);
        }
    }

    /**
     * Affects only the built-in image and text, not the container or a custom view.
     */
    private void setLocalEmptyViewVisible(boolean isVisible){
        int visible = (isVisible ? View.VISIBLE  : View.GONE);
        if (mTvEmpty != null){
            mTvEmpty.setVisibility(visible);
        }
        if (mIvEmpty != null){
            mIvEmpty.setVisibility(visible);
        }
    }

    protected void setCustomEmptyView(View emptyView) {
        // Before initSubView the container is null, so the view is only stored and is attached
        // later by initEmptyView.
        if (mVgEmpty == null) {
            mCustomEmptyView = emptyView;
            return;
        }
        //如果已经加入到当前布局就不再处理，否则先移除旧的再添加当前的
        if (mVgEmpty.indexOfChild(emptyView) != -1){
            return;
        }
        //移除空布局并且置空当前对象
        if (mCustomEmptyView != null){
            mVgEmpty.removeView(mCustomEmptyView);
            mCustomEmptyView = null;
        }
        //如果当前布局不为空的话，并且没有加入到其它布局里就加入到列表里
        if (emptyView != null && emptyView.getParent()==null){
            mCustomEmptyView = emptyView;
            if (mVgEmpty != null){
                mVgEmpty.addView(mCustomEmptyView);
                //使用外部的，需要把自己的点击事件给屏蔽了
                setLocalEmptyClickListener(null);
                mCustomEmptyView.setOnClickListener(mEmptyListViewClick);
            }
        }
        //如果当前布局不为空就把默认的给屏蔽
        setLocalEmptyViewVisible(mCustomEmptyView == null);
    }

    /**
     * Every kind of change notification funnels into refreshItemChange.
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

    /**
     * 刷新 item数据变化
     * <p>
     * 根据 adapter 的数据量，显示和隐藏空界面布局
     * </p>
     */
    private void refreshItemChange() {
        // A null adapter counts as empty.
        boolean isEmpty = mRecyclerAdapter == null || mRecyclerAdapter.getItemCount() == 0;
        setEmptyViewVisible(isEmpty);
    }

    /**
     * 设置空列表提示文字
     * @param url 空默认提示文字
     */
    protected void setEmptyListText(String url) {
        if (mTvEmpty != null && url != null) {
            mTvEmpty.setText(url);
        }
    }

    protected void setEmptyListImage(Drawable drawable){
        if ( mIvEmpty != null ){
            mIvEmpty.setImageDrawable(drawable);
        }
    }

    protected void setEmptyListImageAlpha(float alpha){
        if (mIvEmpty != null) {
            mIvEmpty.setAlpha(alpha);
        }
    }

    /**
     * 设置是否显示空布局
     * @param show 是否显示
     */
    protected void setEmptyViewVisible(boolean show) {
        if (mVgEmpty != null) {
            mVgEmpty.setVisibility(show? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置列表位置
     * <p>如跟上次初始化的位置不相同，触发列表滚动到指定位置<br/>
     * 相同时不执行滚动操作</p>
     * @param position 要滚动到的位置
     */
    protected void setListPosition(int position) {
        // Example: with 0 stored, setListPosition(0) does nothing, and setListPosition(7) stores 7
        // and scrolls now if the list exists, otherwise in initRecyclerView.
        if (mInitPosition != position) {
            mInitPosition = position;
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(mInitPosition);
            }
        }
    }

    protected void updateListDatas(List<? extends BaseHolderData> holderDatas) {
        if (null == holderDatas) {
            // Null becomes an empty list, so the adapter is never given null.
            holderDatas = new ArrayList<>(0);
        }
        mListDatas = holderDatas;

        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.updateData(holderDatas);
            // The explicit check below covers the case where the observer failed to register.
            mRecyclerAdapter.notifyDataSetChanged();
            // 空界面UI的初始化
            setEmptyViewVisible(mRecyclerAdapter.getItemCount() == 0);
        }
    }

    /**
     * These setters only store values, which are read just once in initRecyclerView; calls made
     * after it have no effect.
     */
    protected void setLayoutManager(RecyclerView.LayoutManager manager) {
        mLayoutManager = manager;
    }

    protected void setItemAnimator(RecyclerView.ItemAnimator animator) {
        mItemAnimator = animator;
    }

    protected void setItemDecoration(RecyclerView.ItemDecoration decoration) {
        mItemDecoration = decoration;
    }

    protected void setAdapter(BaseRecyclerAdapter adapter) {
        mRecyclerAdapter = adapter;
    }

    protected void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        // Ignored when called before the views are bound.
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(listener);
        }
    }
}
