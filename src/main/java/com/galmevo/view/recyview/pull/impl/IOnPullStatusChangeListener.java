/*
 * Callback for a pull-to-refresh header. It supplies the header's view and is told each time the
 * pull moves to one of the five PullStatus states.
 */
package com.galmevo.view.recyview.pull.impl;

import android.view.View;

public interface IOnPullStatusChangeListener {

    enum PullStatus {
        /**
         * 下拉状态
         */
        PULL_REFRESH,
        /**
         * 松开可刷新状态
         */
        RELEASE_TO_REFRESH,
        /**
         * 正在刷新状态
         */
        START_REFRESHING,
        /**
         * 停止刷新状态
         */
        STOP_REFRESH,
        /**
         * 取消刷新状态
         */
        CANCEL_REFRESH
    }

    View getView();

    void onPullChanged(PullStatus status);
}
