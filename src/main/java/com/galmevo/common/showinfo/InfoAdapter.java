/*
 * Flattens a source list of plain items, groups and array groups into one row list for a
 * RecyclerView and renders each row from the shared devinfo layout. updateDatas keeps the source
 * list and rebuilds the rows in order. An array group adds its own rows and then each generated
 * subgroup. A group adds its header if it is visible, and its visible children unless it is an
 * expandable group that is collapsed. A plain item adds itself when visible. Holders keep a
 * reference to this adapter, so a header click can call updateSelf to re-flatten the same source
 * list after a group's expanded flag changes.
 */
package com.galmevo.common.showinfo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.airplug.R;
import com.galmevo.common.showinfo.info.InfoArrayGroupItem;
import com.galmevo.common.showinfo.info.InfoGroupItem;
import com.galmevo.common.showinfo.info.InfoItem;

import java.util.ArrayList;
import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoHolder>{

    public static final int SF_NORMAL_TYPE  = 0;
    /* 组类型 */
    public static final int SF_GROUP_TYPE   = 1;

    /**
     * Rows actually shown. The list is cleared and rebuilt on every updateDatas call, so a
     * position is only meaningful until the next update.
     */
    private List<Object> mDatas = new ArrayList<Object>();

    /* 原始数据 */
    private List<?> mSrcDatas;

    /**
     * 根据位置,获取数据
     */
    @NonNull
    public Object getData(int position){
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public int getItemViewType(int position) {
        // InfoArrayGroupItem extends InfoGroupItem, so array group headers also get the group
        // type. Every other row is an InfoItem.
        return getData(position) instanceof InfoGroupItem ? SF_GROUP_TYPE: SF_NORMAL_TYPE;
    }

    /**
     * 绑定数据.
     */
    @Override
    public void onBindViewHolder(InfoHolder holder, int position) {
        Object data = getData(position);
        holder.onBindData(data);
    }

    @Override
    public InfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Both view types inflate the same layout. The holder class decides whether the title bar
        // or the content bar is shown.
        View view = LayoutInflater.from(context).inflate(R.layout.liststyle_devinfo, parent, false);
        InfoHolder holder;

        if (viewType == SF_GROUP_TYPE) {
            holder = new InfoGroupHolder(view);
        }else {
            holder = new InfoHolder(view);
        }

        // Without this reference, header clicks and notifyAdapterSelf do nothing.
        holder.attachAdapter(this);
        return holder;
    }

    private void setGroupItem(InfoGroupItem groupItem){
        // An invalid group contributes nothing, neither its header nor its children.
        if (! groupItem.isValidItem()){
            return;
        }

        if (groupItem.isVisibleGroupItem()){
            /* 添加到列表中 */
            mDatas.add(groupItem);
        }

        // The header's visibility and the expanded state are checked separately. A group with a
        // hidden header still adds its children unless it is collapsed, and a non-expandable group
        // always adds them.
        if (groupItem.isExbandable() && !groupItem.isExbanding()){
            /* 该组允许闭合且当前已闭合,不添加子项 */
            return;
        }

        /* 否则将所有子项添加到列表中 */
        for (InfoItem item : groupItem.mChildrens){
            if (!item.invisible()){
                mDatas.add(item);
            }
        }
    }

    public void updateDatas(@NonNull List<?> items){
        mSrcDatas = items;
        mDatas.clear();
        for (Object item : items){
            // This test must come before the InfoGroupItem test because InfoArrayGroupItem is a
            // subclass. In the other order its generated subgroups would never be added.
            if (item instanceof InfoArrayGroupItem){
                InfoArrayGroupItem arrayItem = (InfoArrayGroupItem)item;
                /* 设置模版组 */
                setGroupItem(arrayItem);
                /* 遍历所有的下级组 */
                for(InfoGroupItem groupItem : arrayItem.getArrayGroup()){
                    setGroupItem(groupItem);
                }
            }else if (item instanceof InfoGroupItem){
                InfoGroupItem groupItem = (InfoGroupItem)item;
                setGroupItem(groupItem);
            } else if (item instanceof InfoItem){
                InfoItem infoItem = (InfoItem)item;
                if (! infoItem.invisible()){
                    mDatas.add(infoItem);
                }
            }
        }

        // There is no diffing; every rebuild redraws the whole list.
        notifyDataSetChanged();
    }

    void updateSelf(){
        // Reuses the list from the last updateDatas call, so updateDatas must have run at least
        // once; mSrcDatas starts null.
        updateDatas(mSrcDatas);
        notifyDataSetChanged();
    }
}
