/*
 * A RecyclerView that, on leaving its window, first passes each attached child holder to its
 * BaseRecyclerAdapter's onViewRecycled, then calls the adapter's onDetachedFromRecyclerView, and
 * only then runs the normal detach.
 */
package com.galmevo.view.recyview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 简单的适配器RecyclerView
 */
public class SimpleRecyclerView extends RecyclerView {
    public SimpleRecyclerView(Context context) {
        super(context);
    }

    public SimpleRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        Adapter adapter = getAdapter();
        if (adapter instanceof BaseRecyclerAdapter) {
            // 清空界面回调
            BaseRecyclerAdapter baseAdapter = (BaseRecyclerAdapter) adapter;
            // Only the children currently attached are visited. Each child's holder must be a
            // BaseHolder, or the cast throws.
            for (int i = 0, count = getChildCount(); i < count; ++i) {
                BaseHolder holderRefer = (BaseHolder) getChildViewHolder(getChildAt(i));
                if (holderRefer != null) {
                    baseAdapter.onViewRecycled(holderRefer);
                }
            }
            // 分离回调
            baseAdapter.onDetachedFromRecyclerView(this);
        }

        super.onDetachedFromWindow();
    }
}
