/*
 * Carries one row's data together with its row settings: layout id, style, click callbacks, grid
 * span, swipe menu items, and a map of extras. BaseHolder sets mHolder while this object is bound.
 * That lets notifyDataChanged redraw the one row currently showing this object, without refreshing
 * the list.
 */
package com.galmevo.view.recyview;

import android.support.annotation.LayoutRes;

import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.impl.IItemLongClickListener;
import com.galmevo.view.recyview.swipe.SwipeMenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表项数据基类
 * <p>
 * The layout id is also the view type: {@link SimpleHolderFactory} inflates it and builds the
 * holder named by the tag of its root view.
 */
public class BaseHolderData implements IPageStyle {
    @LayoutRes
    protected int mLayoutId;
    private byte mStyle = NONE;
    /**
     * Created on the first putExtra call. Until then, getExtra returns null for every key.
     */
    private Map<String, Object> mExtras;

    /** 点击回调, 由Holder在绑定时挂到条目视图上 */
    public IItemClickListener mItemClickListener;
    public IItemLongClickListener mItemLongClickListener;
    /** 网格布局中占的列数 */
    public int mItemSpanSize = 1;
    /** 侧滑菜单, 由{@link com.galmevo.view.recyview.swipe.BaseSwipeHolder}显示 */
    public List<SwipeMenuItem> mSwipeMenuList;
    /** 附带的原始数据 */
    public Object mOriData;
    public Object extraObj;
    /** 当前绑定的Holder, 未绑定时为null */
    public BaseHolder mHolder;

    public BaseHolderData() {
    }

    public BaseHolderData(@LayoutRes int layoutId) {
        mLayoutId = layoutId;
    }

    @LayoutRes
    public int getLayoutId() {
        return mLayoutId;
    }

    @Override
    public void setStyle(byte style) {
        mStyle = style;
    }

    @Override
    public byte getStyle() {
        return mStyle;
    }

    public void setSwipeMenuItem(List<SwipeMenuItem> swipeMenuList) {
        mSwipeMenuList = swipeMenuList;
    }

    public void putExtra(String key, Object value) {
        if (mExtras == null) {
            mExtras = new HashMap<>();
        }
        mExtras.put(key, value);
    }

    public Object getExtra(String key) {
        return mExtras == null ? null : mExtras.get(key);
    }

    /**
     * 数据变化后刷新显示, 仅在该数据正被显示时有效
     */
    @SuppressWarnings("unchecked")
    public void notifyDataChanged() {
        // Both checks are needed: a holder since rebound to another item can still be referenced
        // here, and rebinding it would redraw the wrong row with this data.
        if (mHolder != null && mHolder.getBindData() == this) {
            mHolder.notifyDataChanged();
        }
    }
}
