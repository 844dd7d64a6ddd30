package com.galmevo.deviceslist.shortcut.trag;

/**
 * <pre>
 *     Item的拖拽、移除监听接口
 * </pre>
 *
 */

public interface OnItemTouchCallbackListener {

    /**
     * 当某个Item被滑动删除的时候
     *
     * @param adapterPosition item的position
     */
    @SuppressWarnings("UnusedParameters")
    void onSwiped(int adapterPosition);

    /**
     * 当两个Item位置互换的时候被回调
     *
     * @param srcPosition    拖拽的item的position
     * @param targetPosition 目的地的item的position
     * @return 是否处理了移动
     */
    @SuppressWarnings("UnusedParameters")
    boolean onMove(int srcPosition, int targetPosition);
}
