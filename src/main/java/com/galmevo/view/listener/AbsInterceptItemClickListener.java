package com.galmevo.view.listener;

import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

/**
 * <p>
 * 针对 Recyclerview Item 点击事件拦截器, 可快速编译点击事件拦截器
 * </p>
 *
 */
public abstract class AbsInterceptItemClickListener implements IItemClickListener<BaseHolderData> {

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        // A blocked click stops here without notice; onItemClick0 runs only when the view's
        // permission tag allows it.
        if (ClickIntercept.intercept(view)) {
            return;
        }
        onItemClick0(view, data);
    }

    /**
     * @param view 点击事件源
     * @param data 创建 ViewHolder 时绑定的数据参数, 若无绑定数据, 默认为null
     */
    protected abstract void onItemClick0(View view, BaseHolderData data);
}
