package com.galmevo.view.recyview.swipe;

import com.galmevo.base.entity.SwipeEditItem;

import java.util.List;

/**
 * 左滑显示的编辑选项
 *
 */
public interface OnSwipeEditListener {

    /**
     * 获取侧滑菜单项列表，用户可直接添加
     *
     * @param handle 设备句柄
     * @return {@link SwipeEditItem} 侧滑菜单项列表
     */
    List<SwipeEditItem> getEditItems(int handle);
}
