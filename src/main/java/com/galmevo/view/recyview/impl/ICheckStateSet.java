package com.galmevo.view.recyview.impl;

import android.support.annotation.NonNull;

/**
 * Levels order the states as none < some < all. CheckState.getLevel() returns the same numbers.
 */
public interface ICheckStateSet {

    /** 过滤的check状态 0 ，全未选中 */
    int CHECK_LEVEL_NO = 10;
    /** 过滤的check状态 1 ，选中部分 */
    int CHECK_LEVEL_SOME = 20;
    /** 过滤的check状态 2 ，全部选中 */
    int CHECK_LEVEL_ALL = 30;

    /**
     * 设置check状态
     * check三种状态 ALL_UNCHECKED,
     * HAS_CHECKED,
     * ALL_CHECKED;
     * @param checkState
     */
    void setChecked(@NonNull CheckState checkState);

    /**
     * 获取当前Check的状态
     * @return
     */
    @NonNull
    CheckState getChecked();

    /**
     * 设置check被选中时候的监听
     * @param listener
     */
    void setCheckListener(@NonNull ICheckListener listener);
}
