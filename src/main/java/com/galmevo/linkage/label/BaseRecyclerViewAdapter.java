/*
 * Gives RecyclerView adapters a shared item-click path: each view built through generateView gets
 * this adapter as its click handler, binding stores the row position as the view's tag, and
 * onClick reads that tag back to notify the registered listener.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    protected onItemClickListener mOnItemClickListener;

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

    protected View generateView(Context context, @LayoutRes int resource, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(resource, parent, false);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Subclasses that override binding must still call this, or onClick finds no position tag
        // and its cast fails.
        holder.itemView.setTag(position);
    }

    @Override
    public void onClick(View v) {
        if(mOnItemClickListener != null) {
            // Skips the callback silently when no listener has been set.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(BaseRecyclerViewAdapter.onItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
