/*
 * Called once when a wheel starts moving and once when it settles.
 */
package com.ixnezo.utils.wheel;

/**
 * 滚轮开始和停止滚动。
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
