/*
 * Binds a list of PopMenuItem entries to the rows of a pop-up menu, reusing each row view together
 * with the ItemHolder kept in its tag. getView shows or hides the icon and label for each item and
 * picks a background from the row's place in the list. It also stores the row position in the
 * holder, so a click can report that item's label to the PopMenuItemClickListener given at
 * construction.
 */
package com.ixnezo.view.popmenu;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.List;

public class PopMenuItemAdapter extends ArrayAdapter<PopMenuItem> {

    private Context context;
    private PopMenuItemClickListener mItemClickListener;

    public PopMenuItemAdapter(Context context, List<PopMenuItem> list, PopMenuItemClickListener l) {
        super(context, R.layout.bsvw_layout_pop_menu_item, R.id.bsvw_tv_pop_menu_item_text, list);
        this.context = context;
        this.mItemClickListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView;

        ItemHolder holder;
        // A new row gets a holder stored as its tag; a recycled convertView is expected to carry
        // one already, since its tag is cast back to ItemHolder.
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(R.layout.bsvw_layout_pop_menu_item, parent, false);

            holder = new ItemHolder(itemView, mItemClickListener);

            itemView.setTag(holder);
        } else {
            itemView = convertView;

            holder = (ItemHolder)itemView.getTag();
        }
        
        // Must be refreshed on every bind: a recycled holder still has the position of the row it
        // showed before, and onClick reads this value.
        holder.setPosition(position);
        
        PopMenuItem item = getItem(position);
        // An icon resource of 0 hides the icon; a shown icon is tinted white.
        if (null != item && 0 != item.mIconRes) {
            holder.mIvIcon.setVisibility(View.VISIBLE);
            holder.mIvIcon.setImageResource(item.mIconRes);
            holder.mIvIcon.setColorFilter(context.getResources().getColor(R.color.white));
        } else {
            holder.mIvIcon.setVisibility(View.GONE);
        }
        if (null != item && !TextUtils.isEmpty(item.mItem)) {
            holder.mTvTitle.setVisibility(View.VISIBLE);
            holder.mTvTitle.setText(item.mItem);
        } else {
            holder.mTvTitle.setVisibility(View.GONE);
        }
        // Background by place: a single row gets the one-item shape, while a longer list gives its
        // first and last rows their own shapes (with 3 items, positions 0 and 2) and its middle
        // rows a plain colour.
        if (1 == getCount()) {
            holder.mItemView.setBackgroundResource(R.drawable.bsvw_pop_menu_one_item_bg);
        } else {
            if (position == 0) {
                holder.mItemView.setBackgroundResource(R.drawable.bsvw_pop_menu_first_item_bg);
            } else if (position == getCount() - 1) {
                holder.mItemView.setBackgroundResource(R.drawable.bsvw_pop_menu_last_item_bg);
            } else {
                holder.mItemView.setBackgroundColor(context.getResources().getColor(R.color.black_85));
            }
        }

        return itemView;
    }

    /**
     * Keeps one row's child views and reports a click anywhere on the row as the label of the item
     * at the stored position.
     */
    public class ItemHolder implements View.OnClickListener {
        View  mItemView;
        ImageView mIvIcon;
        TextView  mTvTitle;
        int position;
        
        private PopMenuItemClickListener mItemClickListener;
        
        public ItemHolder(View itemView, PopMenuItemClickListener l) {
            mItemView = itemView;
            
            mItemClickListener = l;
            
            mIvIcon = (ImageView)itemView.findViewById(R.id.bsvw_tv_pop_menu_item_icon);
            mTvTitle = (TextView)itemView.findViewById(R.id.bsvw_tv_pop_menu_item_text);
            
            mIvIcon.setColorFilter(context.getResources().getColor(R.color.white));

            itemView.setOnClickListener(this);
        }

        public int getPosition() {
            return position;
        }
        
        public void setPosition(int position) {
            this.position = position;
        }
        
        @Override
        public void onClick(View v) {
            if (null != mItemClickListener) {
                // The item is looked up when the click happens, so the label comes from the
                // adapter's current data at the stored position.
                mItemClickListener.onItemClick(getItem(position).mItem);
            }
        }
    }
}
