/*
 * Binds a list of labels to RecyclerView rows that show each label's name with an icon, and
 * highlights at most one chosen position. setData and setCurSelection store state and redraw all
 * rows, and onBindViewHolder reads both to style each row.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgLabelExport;

import java.util.ArrayList;

class LabelPickFlowAdapter extends BaseRecyclerViewAdapter {
    private ArrayList<LnkgLabelExport> mlist;
    private Context context;
    /**
     * Position of the highlighted row; -1 means no row is highlighted.
     */
    private int selection = -1;
    private int mWhite;
    private int mNormal;

    public LabelPickFlowAdapter(Context context) {
        this.context = context;
        // Both colours are resolved once here and reused on every bind.
        mWhite = context.getResources().getColor(R.color.white);
        mNormal = context.getResources().getColor(R.color.choise_label_icon);
    }

    class MyHolder extends RecyclerView.ViewHolder {
        private TextView text;
        private LinearLayout mHoleView;
        private ImageView mImg;

        public MyHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.smart_config_labal_text);
            mHoleView = (LinearLayout) itemView.findViewById(R.id.flow_layout);
            mImg = (ImageView) itemView.findViewById(R.id.smart_config_labal_imgs);
        }
    }

    @Override
    public int getItemCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Returns before touching the list when it is null or empty.
        if (mlist == null || mlist.size() <= 0) {
            return;
        }
        ((MyHolder) holder).text.setText(mlist.get(position).name);

        // Each branch sets the selected state, text colour and icon tint, so a recycled holder
        // never keeps the look of the row it showed before.
        if (selection != -1 && selection == position) {
            ((MyHolder) holder).mHoleView.setSelected(true);
            ((MyHolder) holder).text.setTextColor(mWhite);
            ((MyHolder) holder).mImg.setColorFilter(mWhite);
        } else {
            ((MyHolder) holder).mHoleView.setSelected(false);
            ((MyHolder) holder).text.setTextColor(mNormal);
            ((MyHolder) holder).mImg.setColorFilter(mNormal);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated through the base class's generateView with no parent view.
        return new MyHolder(generateView(context, R.layout.smart_config_labal_flow_item, null));
    }

    public void setCurSelection(int position) {
        selection = position;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it show on the next
     * redraw.
     */
    public void setData(ArrayList<LnkgLabelExport> list) {
        mlist = list;
        notifyDataSetChanged();
    }

}
