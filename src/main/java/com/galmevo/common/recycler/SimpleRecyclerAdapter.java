/*
 * Supplies recycler adapters built with a SimpleHolderFactory, either through the constructor or
 * through two static factory methods.
 */
package com.galmevo.common.recycler;

import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleHolderFactory;

/**
 * <h3>定义</h3>
 * 使用默认Holder工厂的RecyclerAdapter：条目类型即数据的LayoutId，
 * Holder由布局根视图的Tag(或数据类所在的Holder类)反射创建，外部无需再实现工厂
 */
public class SimpleRecyclerAdapter extends BaseRecyclerAdapter {

    public SimpleRecyclerAdapter() {
        super(new SimpleHolderFactory());
    }

    /**
     * @return 使用默认Holder工厂的普通适配器
     */
    public static BaseRecyclerAdapter recyclerAdapter() {
        // Returned as the base type, so callers see only BaseRecyclerAdapter.
        return new SimpleRecyclerAdapter();
    }

    /**
     * @return 使用默认Holder工厂的可展开适配器，分组数据为{@link BaseGroupHolderData}
     */
    public static BaseExpandableAdapter recyclerExpandableAdapter() {
        // The expandable adapter gets its own new factory, just as each adapter created here does.
        return new BaseExpandableAdapter(new SimpleHolderFactory());
    }
}
