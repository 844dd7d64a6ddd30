/*
 * Static factories that each wrap a new SimpleHolderFactory in one adapter type; callers still
 * supply a layout manager.
 */
package com.galmevo.view.recyview;

/**
 * 默认适配器帮助类,还需要配置Layout策略的它实际上也无法默认配置
 * <p>
 */
public final class SimpleAdapterHelper {

    /**
     * Holds only static factories and is not meant to be instantiated.
     */
    private SimpleAdapterHelper() {}

    public static BaseRecyclerAdapter recyclerAdapter() {
        return new BaseRecyclerAdapter(new SimpleHolderFactory());
    }

    public static BaseExpandableAdapter recyclerExpandableAdapter() {
        return new BaseExpandableAdapter(new SimpleHolderFactory());
    }

    public static SimpleLoopAdapter loopAdapter() {
        return new SimpleLoopAdapter(new SimpleHolderFactory());
    }

    public static SimpleDragAdapter dragAdapter() {
        return new SimpleDragAdapter(new SimpleHolderFactory());
    }
}
