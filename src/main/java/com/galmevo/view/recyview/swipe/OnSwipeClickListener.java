/*
 * Click listener that makes a tap while any swipe item is open only close that item. onClick is
 * final; subclasses handle real clicks in onCompatClick, which runs only when nothing was closed.
 */
package com.galmevo.view.recyview.swipe;

import android.view.View;
import android.widget.CheckBox;

/**
 * RecyclerView侧滑Item点击事件处理
 *
 */
public abstract class OnSwipeClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View v) {
        if (SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim()) {
            if (v instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v;
                // CompoundButton.performClick has already toggled the CheckBox before onClick
                // runs, so toggling again undoes that change for a click spent on closing.
                checkBox.setChecked(!checkBox.isChecked());
            }
            return;
        }
        //点击时，其它侧滑Item是关闭状态，则触发点击事件
        onCompatClick(v);
    }


    /**
     * 添加此方法，取代系统提供的直接调起方法，
     * 避免侧滑菜单打开时，直接去设置点击事件
     *
     * @param v item view
     */
    public abstract void onCompatClick(View v);
}
