package com.galmevo.view.recyview.impl;

/**
 * The result must stay between 1 and the grid span count.
 */
public interface IItemSpanSize {
    /**
     * 获取Item SpanSize （仅适用于 {@link android.support.v7.widget.GridLayoutManager}）
     * @param position
     * @return
     */
    int getItemSpanSize(int position);
}
