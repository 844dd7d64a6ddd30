/*
 * Keeps the first attached child whose ViewHolder implements IFixItemOffsetInterface at a tracked
 * position instead of its scrolled one. After every scroll offset and every completed layout,
 * offsetChildrenVertical recomputes the tracked top and bottom in mTop and mBottom, mostly from
 * the following child's top. resetTagHolderOffset then moves that view and passes it a scroll
 * ratio. getDecoratedTop reports the tracked top for such holders. The RecyclerView is captured in
 * onAttachedToWindow, so these methods rely on an attached view.
 */
package com.galmevo.view.recyview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.view.recyview.impl.IFixItemOffsetInterface;

public class FixLinearLayoutManager extends LinearLayoutManager {

    private int mOriBottom;
    private int mTop;
    private int mBottom;

    private RecyclerView mRecyclerView;

    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    private boolean isTagHolder(RecyclerView.ViewHolder vh) {
        return vh instanceof IFixItemOffsetInterface;
    }

    private void resetTagHolderOffset(RecyclerView.ViewHolder vh) {
        if (vh == null) {
            return;
        }
        // While the tracked bottom is at or below the top edge, the view is placed at 0 to its
        // height; once the bottom goes above the edge, it follows mTop to mBottom.
        boolean atTop = mBottom >= 0;
        int top = atTop ? 0 : mTop;
        int bottom = atTop ? mOriBottom : mBottom;
        vh.itemView.setTop(top);
        vh.itemView.setBottom(bottom);

        // The ratio is (mTop + height) / height, floored at 0. With height 100, mTop -30 gives
        // 0.7, mTop 0 gives 1, and mTop -150 gives 0.
        float radio = 1.0f * (mTop + mOriBottom) / mOriBottom;
        if (radio < 0) {
            radio = 0;
        }
        ((IFixItemOffsetInterface) vh).scrollOffset(radio);
    }

    @Override
    public int getDecoratedTop(View child) {
        RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(child);
        if (isTagHolder(vh)) {
            // Layout math sees the tracked top, less its decoration, rather than the view's real
            // top.
            return mTop - getTopDecorationHeight(child);
        }
        return super.getDecoratedTop(child);
    }

    @Override
    public void offsetChildrenVertical(int dy) {
        super.offsetChildrenVertical(dy);
        int count = getChildCount();

        RecyclerView.ViewHolder vh = null;
        View nextChild = null;

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(child);
            if (isTagHolder(holder)) {//获取到需要处理的holder
                vh = holder;

                // This is true only when a child exists at i + 1; the loop breaks right after, so
                // decrementing count has no further effect.
                if (i < --count) {//内部需要获取到下一个可见的子view坐标来设置当前mTop
                    nextChild = getChildAt(i + 1);
                }

                // mOriBottom stays 0 until a holder is first found, so the first values come from
                // that view. From then on mOriBottom serves as its height.
                if (mOriBottom == 0) {//初次处理的时候，直接把他设置为当前holder初次加入进来的高度
                    mTop = vh.itemView.getTop();
                    mBottom = vh.itemView.getBottom();
                    mOriBottom = vh.itemView.getMeasuredHeight();
                }
                break;
            }

        }
        if (nextChild != null) {
            //存在后一个可见的位置，那么通过他来获取当前holder应该显示的top坐标
            mTop = nextChild.getTop() - mOriBottom; //mOriBottom其实就是当前Holder的高度
            mBottom = nextChild.getTop();
        } else {
            // When no child follows the holder, or no holder was found, the tracked bounds shift
            // by the scroll delta.
            mTop += dy;
            mBottom += dy;
        }

        resetTagHolderOffset(vh);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        // An offset of 0 reruns the tracking after each layout pass without moving any child.
        offsetChildrenVertical(0);
    }
}
