/*
 * Notified with old and new index whenever a wheel's current item changes.
 */
package com.ixnezo.utils.wheel;

/**
 * 滚轮当前项改变。
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
