package com.galmevo.view.recyview.swipe;

/**
 * RecyclerView侧滑Item按钮点击事件
 *
 */
public interface OnSwipeMenuItemClickListener {

    /**
     * 侧滑按钮被点击
     * @param baseSwipeHolder   当前点击的Holder
     * @param position          被点击的Holder所在位置
     * @param viewId            被点击的按钮编号，未指定index时从左边渐增，即“0、1、2、3...”
     * @param flag              被点击的按钮标志信息，即按钮文字，无文字时为空字符串
     */
    void onMenuItemClick(BaseSwipeHolder baseSwipeHolder, int position, int viewId, String flag);
}
