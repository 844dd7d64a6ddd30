/*
 * Builds a row holding a grid of key buttons, each shown as an icon, a text label or both, with a
 * selected state per key. mKeyItems is the row's own list, and GridAdapter keeps a separate copy
 * that only refresh() replaces. Changes made through updataData or clearSelect therefore appear
 * only after refresh(), while setSelect refreshes by itself. Static factories produce icon-only
 * keys for power, volume and mute, and clicks reach the caller through the grid's item click
 * listener.
 */
package com.ixnezo.customview;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GridKeyView extends CommView{
    /**
     * Column count applied in the constructor; setNumColumns can override it for a row.
     */
    private static final int DF_GRID_COLUMN_NUM = 4;

    public View vLineSpaceTop;
    public View vLineTop;

    private GridView mGridView;
    private GridAdapter mGridAdapter;
    /**
     * Source list of keys, created in the constructor; the adapter only ever sees copies of it.
     */
    private List<KeyItem> mKeyItems;

    public GridKeyView(LayoutInflater inflater) {

        itemRoot = inflater.inflate(R.layout.list_item_grid_key, null);
        imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
        mGridView = (GridView) itemRoot.findViewById(R.id.grid_view);
        viewBottom = itemRoot.findViewById(R.id.view_bottom);
        imgIndent = (ImageView) itemRoot.findViewById(R.id.img_indent);
        imgCheckbox = (ImageView) itemRoot.findViewById(R.id.img_checkbox);

        mGridAdapter = new GridAdapter();
        mGridView.setAdapter(mGridAdapter);
        mGridView.setNumColumns(DF_GRID_COLUMN_NUM);
        mKeyItems = new ArrayList<>();

        vLineSpaceTop = itemRoot.findViewById(R.id.view_line_space_top);
        vLineTop = itemRoot.findViewById(R.id.v_line_top);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        if (listener != null) {
            mGridView.setOnItemClickListener(listener);
        }
    }

    public void setNumColumns(int count){
        mGridView.setNumColumns(count);
    }



    public void setSelect(int index, boolean isSelected) {
        // An empty list, or an index at or past the size, is ignored; the index must not be
        // negative.
        if (mKeyItems == null || mKeyItems.isEmpty() || mKeyItems.size() <= index) return;
        mKeyItems.get(index).isSelect = isSelected;
        refresh();
    }

    /**
     * Clears every selection in the source list without notifying the adapter; call refresh() to
     * redraw.
     */
    public void clearSelect() {
        if (mKeyItems == null) return;
        Iterator<KeyItem> iterator = mKeyItems.iterator();
        while (iterator.hasNext()) {
            iterator.next().isSelect = false;
        }
    }

    /**
     * Needs 0 <= index < size when the list is non-empty; an empty list always yields false.
     */
    public boolean getSelect(int index) {
        if (mKeyItems != null && !mKeyItems.isEmpty()) {
            return mKeyItems.get(index).isSelect;
        }
        return false;
    }

    public static KeyItem getKeyOnoff() {
        return new KeyItem(R.drawable.ic_tv_power);
    }

    public static KeyItem getKeyVolumeDown() {
        return new KeyItem(R.drawable.ic_tv_sub_volume);
    }

    public static KeyItem getKeyVolumeUp() {
        return new KeyItem(R.drawable.ic_tv_add_volume);
    }

    public static KeyItem getKeyMute() {
        return new KeyItem(R.drawable.ic_tv_mute);
    }

    /**
     * Copies the contents rather than keeping the caller's list, so later edits to keys do not
     * leak in; the grid changes only on refresh().
     */
    public void updataData(List<KeyItem> keys){
        mKeyItems.clear();
        mKeyItems.addAll(keys);
    }




    /**
     * Each constructor sets only one of icon or text, leaving the other at 0 or null, so bindView
     * shows only that one.
     */
    public static class KeyItem {
        public KeyItem(int icon) {
            this.icon = icon;
        }

        public KeyItem(String text) {
            this.text = text;
        }

        public String text;
        public int icon;
        public boolean isSelect;
    }

    /**
     * Copies the source list into the adapter and tells the grid to rebind every visible cell.
     */
    public void refresh() {
        mGridAdapter.updateData(mKeyItems);
        mGridAdapter.notifyDataSetChanged();
    }

    private class KeyItemHolder {
        private View itemView;
        private ImageView mIvIcon;
        private TextView mTvText;

        public KeyItemHolder(ViewGroup parent) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_key, parent, false);
            mIvIcon = (ImageView) itemView.findViewById(R.id.icon);
            mTvText = (TextView) itemView.findViewById(R.id.text);
        }

        public void bindView(KeyItem item) {
            // An icon of 0 means no icon, so the image is cleared.
            if (item.icon != 0) {
                mIvIcon.setImageResource(item.icon);
            } else {
                mIvIcon.setImageDrawable(null);
            }
            mIvIcon.setSelected(item.isSelect);

            // Numeric labels get 14sp; other labels get 12sp under Chinese and 11sp for any other
            // language. Example: text "5" gives 14sp, and text "Menu" in English gives 11sp.
            if (!TextUtils.isEmpty(item.text)) {
                if (MyUtils.isNumeric(item.text)) {
                    mTvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                } else {
                    if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    } else {
                        mTvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                    }
                }
                mTvText.setText(item.text);
                mTvText.setVisibility(View.VISIBLE);
            } else {
                mTvText.setVisibility(View.GONE);
            }
        }

        public View getItemView() {
            return itemView;
        }
    }

    private class GridAdapter extends BaseAdapter {
        /**
         * The adapter's own copy of the keys; getCount and getView read only this list.
         */
        private List<KeyItem> mItems;

        public GridAdapter() {
            mItems = new ArrayList<>();
        }

        public void updateData(List<KeyItem> lists) {
            mItems.clear();
            mItems.addAll(lists);
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems == null ? null : mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            KeyItemHolder keyItemHolder;
            // Recycled cells carry their holder in the tag, so each cell's layout is inflated once
            // and then only rebound.
            if (convertView != null) {
                keyItemHolder = (KeyItemHolder) convertView.getTag();
            } else {
                keyItemHolder = new KeyItemHolder(parent);
                convertView = keyItemHolder.getItemView();
                convertView.setTag(keyItemHolder);
            }
            keyItemHolder.bindView(mItems.get(position));

            return convertView;
        }
    }

    /**
     * Indent pieces become INVISIBLE to keep their width; the top line is hidden only for an
     * indented row at position 0.
     */
    public void setViewIndentSplit(boolean isIndent, int position){
        if(imgIndent != null && vLineSpaceTop != null && vLineTop != null){
            if(isIndent){
                imgIndent.setVisibility(View.INVISIBLE);
                vLineSpaceTop.setVisibility(View.INVISIBLE);
                if(position == 0){
                    vLineTop.setVisibility(View.GONE);
                }else {
                    vLineTop.setVisibility(View.VISIBLE);
                }
            }else {
                imgIndent.setVisibility(View.GONE);
                vLineSpaceTop.setVisibility(View.GONE);
                vLineTop.setVisibility(View.VISIBLE);
            }

        }
    }


}
