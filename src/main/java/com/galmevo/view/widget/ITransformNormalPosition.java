package com.galmevo.view.widget;

/**
 * OverViewPager pages implement this to change their look with the scroll offset.
 */
public interface ITransformNormalPosition {

    /** 设置 ViewPager position 为 0 的 item，此 item 的 viewpager position 为非 0 整数 */
    void setNormalPosition(float normalPosition);
    /** 利用 {@link #setNormalPosition(float)} 设置的 position，配合实际 viewpager position 自定义显示过渡效果 */
    void onPageTransform(float position);
}
