package com.galmevo.view.recyview.drag;

/**
 * Receives adapter positions, so the listener must move or remove its own data and notify the
 * adapter.
 */
public interface OnItemTouchCallbackListener {
    /**
     * 当Item移动的时候会触发该回调
     * @param srcPosition  起始位置的Item
     * @param targetPosition  将要被移动到的位置
     * @return true 可以移动，false 不能移动
     */
    boolean onMove(int srcPosition, int targetPosition);

    /**
     * 当Item被侧滑删除的时候触发该回调
     * @param position  被删除的Item position
     */
    void onSwiped(int position);


    /**
     * 当拖拽等操作完成的时候触发（去除了拖拽状态下的样式）
     */
    void onFinishDrag();
}
