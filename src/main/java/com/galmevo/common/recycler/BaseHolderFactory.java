package com.galmevo.common.recycler;

import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import android.view.ViewGroup;

/**
 * <h3>定义</h3>
 * 基础的ViewHolder工厂，外部只需要实现该接口创建向ViewHolder即可
 * 最终会根据ItemViewType来决定要使用的是哪种类型的ViewHolder，
 * 整个对象属于全局，通过填入的 {@link BaseHolderData} 来知道当前需要创建的ViewHolder视图
 */
public abstract class BaseHolderFactory {
    /**
     * 重载实现对应的ViewHolder创建逻辑
     * @param parent    父视图
     * @param viewType  当前视图类型，请务必进行区别，防止出现显示错乱
     * @return 对应类型的ViewHolder
     */
    public abstract BaseHolder buildHolder(ViewGroup parent, int viewType);
}
