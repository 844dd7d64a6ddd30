package com.galmevo.view.listener;

import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IGroupClickListener;

/**
 * <p>
 * For RecyclerView's group item click event interceptor, can quickly compile the click event interceptor
 * </p>
 *
 */
public abstract class AbsInterceptGroupClickListener implements IGroupClickListener<BaseHolderData> {

    @Override
    public void onGroupItemClick(View view, BaseHolderData data) {
        // A view whose permission tag fails the check swallows the click here, so subclasses never
        // receive it in onGroupItemClick0.
        if (ClickIntercept.intercept(view)) {
            return;
        }
        onGroupItemClick0(view, data);
    }

    /**
     * @param view Click event source
     * @param data corresponding binding data when creating ViewHolder;
     *             if no binding data, the default is null
     */
    protected abstract void onGroupItemClick0(View view, BaseHolderData data);
}
