/*
 * Abstract factory that builds the holder for each view type.
 */
package com.galmevo.view.recyview;

import android.view.ViewGroup;

/**
 * {@link BaseHolder}构建工厂类
 */
public abstract class BaseHolderFactory {
    public abstract BaseHolder buildHolder(ViewGroup parent, int viewType);
}
