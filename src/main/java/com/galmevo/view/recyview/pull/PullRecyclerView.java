/*
 * A SimpleRecyclerView with the platform overscroll effect turned off, so that the enclosing pull
 * layout's translation is the only feedback at its ends.
 */
package com.galmevo.view.recyview.pull;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.galmevo.view.recyview.SimpleRecyclerView;

/**
 * 放在{@link PullRefreshLayout}中的列表, 越界效果由外层处理
 */
public class PullRecyclerView extends SimpleRecyclerView {
    public PullRecyclerView(Context context) {
        this(context, null);
    }

    public PullRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
