package com.galmevo.comm.light.ui.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.ui.BaseTabFragment;

/**
 * Implementations restyle the bars on every tab switch.
 */
public interface LightTabUiInterface {
    /**
     * 单灯控制界面Tab切换改变了界面显示
     * @param tabName   切换到的tab名称
     * @param fragment  单灯控制界面Fragment对象
     */
    void onTabPageChange(@NonNull String tabName, @NonNull BaseTabFragment fragment);
}
