/*
 * A recycler holder base that adds shortcuts for resolving string and colour resource ids through
 * the holder's context.
 */
package com.galmevo.common.recycler;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;

/**
 * 列表项Holder基类，在{@link com.galmevo.view.recyview.BaseHolder}上加取字符串与颜色资源的方法
 */
public class BaseHolder<T extends BaseHolderData> extends com.galmevo.view.recyview.BaseHolder<T> {

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public String getString(@StringRes int resId) {
        // The context comes from the base holder's getContext.
        return getContext().getString(resId);
    }

    public int getColor(@ColorRes int resId) {
        // Looked up through Resources.getColor(int), which takes no theme.
        return getContext().getResources().getColor(resId);
    }
}
