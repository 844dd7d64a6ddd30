/*
 * Keeps its own list of BaseHolderData and serves it to a RecyclerView, using each item's layout
 * id as the view type. getItemViewType also registers the item's class with a SimpleHolderFactory,
 * so the factory can find a holder when the layout has no tag. onBindViewHolder applies the style
 * and then binds, and onViewRecycled unlinks the data from its holder. The one attached
 * RecyclerView is remembered for the scroll-state and layout checks.
 */
package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 条目类型即数据的LayoutId, Holder由{@link BaseHolderFactory}创建
 */
public class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Filled by updateData with the element references from the caller's list; the caller's list
     * object itself is not kept.
     */
    protected List<BaseHolderData> mDatas = new ArrayList<>();
    private BaseHolderFactory mHolderFactory;
    private RecyclerView mAttachedRecycler;

    public BaseRecyclerAdapter(@NonNull BaseHolderFactory holderFactory) {
        mHolderFactory = holderFactory;
    }

    /**
     * 只更新数据源, 不刷新列表
     */
    public void updateData(@NonNull List<? extends BaseHolderData> listDatas) {
        // No change is reported here, so the caller must notify the adapter before the list next
        // lays out.
        mDatas.clear();
        mDatas.addAll(listDatas);
    }

    /**
     * 更新数据源并刷新整个列表
     */
    public void updateAndNotifyData(@NonNull List<? extends BaseHolderData> listDatas) {
        updateData(listDatas);
        notifyDataSetChanged();
    }

    /**
     * 更新数据源, 只刷新变化的范围: 原有位置刷新, 多出的插入, 少了的移除
     */
    public void updateRange(@NonNull List<? extends BaseHolderData> listDatas) {
        int oldSize = getItemCount();
        updateData(listDatas);
        int newSize = getItemCount();
        // Old 5 and new 8: rows 0 to 4 are refreshed and 5 to 7 are inserted. Old 8 and new 5:
        // rows 0 to 4 are refreshed and 5 to 7 are removed.
        notifyItemRangeChanged(0, Math.min(oldSize, newSize));
        if (newSize > oldSize) {
            notifyItemRangeInserted(oldSize, newSize - oldSize);
        } else if (newSize < oldSize) {
            notifyItemRangeRemoved(newSize, oldSize - newSize);
        }
    }

    public BaseHolderData getItemData(int position) {
        // An out-of-range position returns null rather than throwing. The callers below treat null
        // as no item.
        return position >= 0 && position < mDatas.size() ? mDatas.get(position) : null;
    }

    /**
     * 网格布局中该位置所占列数, 取数据的mItemSpanSize, 限制在1和maxSpanCount之间
     */
    public int getItemSpanSize(int maxSpanCount, int position) {
        BaseHolderData data = getItemData(position);
        int span = data == null ? 1 : data.mItemSpanSize;
        // A span of 0 becomes 1, and a span of 4 with 3 columns becomes 3.
        return Math.max(1, Math.min(span, maxSpanCount));
    }

    public RecyclerView getAttachedRecycler() {
        return mAttachedRecycler;
    }

    /**
     * 未关联列表时也视为空闲
     */
    public boolean isIdleScrollState() {
        return mAttachedRecycler == null
                || mAttachedRecycler.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * 列表正在布局时不能刷新
     */
    public boolean isRefreshEnable() {
        return mAttachedRecycler == null || !mAttachedRecycler.isComputingLayout();
    }

    @Override
    public int getItemViewType(int position) {
        BaseHolderData data = getItemData(position);
        if (data == null) {
            return 0;
        }
        // RecyclerView asks for the view type before it calls onCreateViewHolder for that type, so
        // the class is registered before the factory needs it.
        if (mHolderFactory instanceof SimpleHolderFactory) {
            ((SimpleHolderFactory) mHolderFactory).putDataClass(data.getLayoutId(), data.getClass());
        }
        // Items with the same layout id share a view type and exchange recycled holders. The
        // registered data class is the last one seen for that id.
        return data.getLayoutId();
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return mHolderFactory.buildHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        BaseHolderData data = getItemData(position);
        if (data == null) {
            return;
        }
        // 样式先于数据绑定, 数据中的个别设置可以覆盖样式
        holder.setStyle(data.getStyle());
        holder.onBindView(data, position);
    }

    @Override
    public void onViewRecycled(@NonNull BaseHolder holder) {
        super.onViewRecycled(holder);
        // Removes the data's link to this holder, so a later notifyDataChanged on that data does
        // not rebind a recycled view.
        holder.onUnbindView();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mAttachedRecycler = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Cleared only if this is the recycler that was remembered, so detaching from some other
        // recycler keeps the current reference.
        if (mAttachedRecycler == recyclerView) {
            mAttachedRecycler = null;
        }
    }
}
