/*
 * Callback reporting that a status view switched to open or closed.
 */
package com.galmevo.view.custom.circleflowview;

/**
 * 状态改变的监听器
 */
public interface IStatusChange {
    void onStatusChange(IStatusView statusView, boolean open);
}
