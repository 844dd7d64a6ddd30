/*
 * Base ViewHolder that pairs a row view with one BaseHolderData. onBindView stores the data,
 * points the data's mHolder back at this holder, and attaches click and long-click listeners only
 * when the data carries the matching callbacks. That back-link lets a data item's
 * notifyDataChanged reach this holder and rebind it in place. onUnbindView removes the link when
 * the view is recycled. Subclasses override onBindView and call super first; they may also
 * override interceptNotify to handle updates themselves or drawDecoration to replace the default
 * divider.
 */
package com.galmevo.view.recyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 列表项Holder基类, 子类需提供(View)构造函数, 由{@link SimpleHolderFactory}反射创建
 */
public class BaseHolder<T extends BaseHolderData> extends RecyclerView.ViewHolder
        implements IPageStyle {
    /**
     * Read from the theme once, when the holder is constructed.
     */
    protected int mMainColor;
    private T mBindData;
    private byte mStyle = NONE;

    public BaseHolder(View itemView) {
        super(itemView);
        mMainColor = ThemeManager.getColor(R.color.comm_main);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(@IdRes int id) {
        return (V) itemView.findViewById(id);
    }

    /** 在指定视图(如条目中动态加入的子视图)中查找 */
    @SuppressWarnings("unchecked")
    public <V extends View> V findViewById(View view, @IdRes int id) {
        return (V) view.findViewById(id);
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public T getBindData() {
        return mBindData;
    }

    /**
     * 绑定数据, 子类重写时先调用super
     */
    public void onBindView(T data, int position) {
        mBindData = data;
        // If this data is later bound to a different holder, this field is overwritten. That is
        // why onUnbindView checks it still points here.
        data.mHolder = this;
        View.OnClickListener click = getItemClickListener();
        itemView.setOnClickListener(click);
        View.OnLongClickListener longClick = getItemLongClickListener();
        itemView.setOnLongClickListener(longClick);
        // Setting a click listener makes a view clickable, so both flags are set afterwards.
        // Without this, a row whose new data has no callback would stay clickable.
        itemView.setClickable(click != null);
        itemView.setLongClickable(longClick != null);
    }

    /**
     * 视图被回收时调用; 绑定的数据保留, 但不再指向本Holder
     */
    public void onUnbindView() {
        // The link is cleared only if it still points to this holder, so a link made by a newer
        // binding is left alone.
        if (mBindData != null && mBindData.mHolder == this) {
            mBindData.mHolder = null;
        }
    }

    /**
     * @return 条目点击监听, 数据没有设置点击回调时为null
     */
    protected View.OnClickListener getItemClickListener() {
        if (mBindData == null || mBindData.mItemClickListener == null) {
            return null;
        }
        return new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                // The data is read when the click happens, not captured when the listener is
                // created, so the listener follows a later rebind.
                T data = getBindData();
                if (data != null && data.mItemClickListener != null) {
                    data.mItemClickListener.onItemClick(v, data);
                }
            }
        };
    }

    protected View.OnLongClickListener getItemLongClickListener() {
        if (mBindData == null || mBindData.mItemLongClickListener == null) {
            return null;
        }
        return new View.OnLongClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean onLongClick(View v) {
                T data = getBindData();
                return data != null && data.mItemLongClickListener != null
                        && data.mItemLongClickListener.onItemLongClick(v, data);
            }
        };
    }

    /**
     * 数据变化时重新绑定; {@link #interceptNotify()}返回true时由子类自行处理
     */
    public void notifyDataChanged() {
        T data = mBindData;
        if (data == null || interceptNotify()) {
            return;
        }
        // getAdapterPosition returns NO_POSITION while an adapter update is still pending; the
        // layout position is used in that case.
        int position = getAdapterPosition();
        // The style is applied before binding, in the same order the adapter uses.
        setStyle(data.getStyle());
        onBindView(data, position == RecyclerView.NO_POSITION ? getLayoutPosition() : position);
    }

    /**
     * @return true 表示已自行处理数据变化, 不再重新绑定
     */
    public boolean interceptNotify() {
        return false;
    }

    /**
     * 由{@link SimpleItemDecoration}调用
     *
     * @return true 表示Holder已自行绘制(或不要)分割线, 不再绘制默认线条
     */
    public boolean drawDecoration(@NonNull Canvas canvas, @NonNull RecyclerView parent,
                                  int position, @NonNull Paint paint) {
        return false;
    }

    @Override
    public void setStyle(byte style) {
        mStyle = style;
    }

    @Override
    public byte getStyle() {
        return mStyle;
    }
}
