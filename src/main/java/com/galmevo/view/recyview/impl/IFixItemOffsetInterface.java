package com.galmevo.view.recyview.impl;

/**
 * Implemented by a ViewHolder whose item FixLinearLayoutManager pins and reports a scroll ratio
 * to.
 */
public interface IFixItemOffsetInterface {

    /**
     * 该方式用于Fix RecyclerView LayoutManager位移控制，
     *
     * 特别提醒：请在该Item对应的ViewHolder中执行具体的TextView等View的位移操作，而不是在Adapter中执行该方法
     *
     * @param y 偏移比例，(Item的top + Item高度) / Item高度，最小为0
     */
    void scrollOffset(float y);
}
