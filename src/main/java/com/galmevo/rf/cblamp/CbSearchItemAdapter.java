/*
 * ListView adapter over a list of CbSearchHolderData rows. It inflates item_cb_search and caches a
 * CbSearchHolder in each view's tag, so recycled views are rebound instead of rebuilt.
 * searchNodify swaps in a list and triggers a redraw.
 */
package com.galmevo.rf.cblamp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galmevo.airplug.R;

import java.util.ArrayList;

class CbSearchItemAdapter extends BaseAdapter {
    /**
     * Held by reference, so later changes by the caller appear after a notify; null is treated as
     * an empty list.
     */
    private ArrayList<CbSearchHolderData> lampDatas;

    public CbSearchItemAdapter(ArrayList<CbSearchHolderData> cbLamps) {
        this.lampDatas = cbLamps;
    }

    public CbSearchItemAdapter() {
    }

    @Override
    public int getCount() {
        return lampDatas == null ? 0 : lampDatas.size();
    }

    @Override
    public CbSearchHolderData getItem(int position) {
        return lampDatas == null ? null : lampDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CbSearchHolderData.CbSearchHolder holder;
        // A recycled view without a holder tag is treated like no view and inflated afresh.
        if (convertView != null) {
            holder = (CbSearchHolderData.CbSearchHolder) convertView.getTag();
        } else {
            holder = null;
        }

        if (holder == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cb_search, parent, false);
            holder = new CbSearchHolderData.CbSearchHolder(convertView);
            convertView.setTag(holder);
        }
        holder.onBindView(getItem(position), position);
        return convertView;
    }

    public void searchNodify(ArrayList<CbSearchHolderData> cbLamps) {
        // Replaces the backing list and asks the ListView to redraw every row.
        this.lampDatas = cbLamps;
        notifyDataSetChanged();
    }
}
