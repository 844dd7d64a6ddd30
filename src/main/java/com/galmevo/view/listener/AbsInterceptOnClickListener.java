/*
 * Passes a View click to the subclass's onClick0 only when ClickIntercept does not block that
 * view.
 */
package com.galmevo.view.listener;

import android.view.View;

/**
 * <p>
 * 针对 View 设置的 OnClickListener, 可快速编译点击事件拦截器
 * </p>
 *
 */
public abstract class AbsInterceptOnClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (ClickIntercept.intercept(view)) {
            return;
        }
        onClick0(view);
    }

    protected abstract void onClick0(View v);

}
