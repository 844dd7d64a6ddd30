/*
 * Defines a grid of selectable keys, drawn four columns wide, for one child row of a linkage
 * settings list. Subclasses fill the shared mGridItems list, usually in updateDataView. The holder
 * calls that hook on each bind and then hands the list to GridAdapter, which copies it and draws
 * each GridItem through a GridViewHolder. On a tap, the holder stores the tapped position in the
 * view's plain tag and calls the row's item click listener. onClickItem reads that position back,
 * marks that item as the only selected one and passes it to the subclass through onSeltPosition.
 * The adapter is then refreshed so the new selection shows.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.decouple.lnkg.LnkgUiBunder;
import com.galmevo.lnkg.R;
import com.galmevo.view.custom.CustomNoScrollGridView;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 红外键位按键数据类。
 *
 */
public abstract class CmtyUiTypeGridData extends CmtyUiTypeBaseChildData implements LnkgUiBunder {
    /**
     * Shared between the data object and its holder. The adapter copies the elements on each
     * refresh, so changes made here appear only after the next updateDatas call.
     */
    protected List<GridItem> mGridItems = new ArrayList<>();

    public CmtyUiTypeGridData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    /**
     * Only the fragment is needed here; an empty grid still counts as valid.
     */
    @Override
    protected boolean checkDataValid() {
        if (mFragment == null) {
            return false;
        }
        return true;
    }

    void clearSelectedItem() {
        for (GridItem item : mGridItems) {
            item.selected = false;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_grid;
    }

    /**
     * The tag holds the adapter position that the holder's click listener stored just before. A
     * missing tag, a non-Integer tag or an out-of-range position is ignored, so no selection
     * changes and the subclass is not notified.
     */
    @Override
    public final void onClickItem(View view) {
        Object obj = view.getTag();
        if (obj instanceof Integer) {
            int keyPos = (int)obj;
            if (keyPos >= 0 && keyPos < mGridItems.size()) {
                clearSelectedItem();
                setSelectedItem(keyPos);
                onSeltPosition(mGridItems.get(keyPos));
            }
        }
    }

    /**
     * Called only after the selection flags are updated, with the item that is now selected.
     */
    protected abstract void onSeltPosition(GridItem item);

    /**
     * An out-of-range position falls back to the first item. The loop counts the position down
     * once per item, so only the item where it reaches zero is selected. With four items and
     * position 2, the counter reads 2, 1, 0 and -1, so only the third item is selected.
     */
    void setSelectedItem(int selectedPos) {
        if (SysUtils.Arrays.isEmpty(mGridItems)) {
            return;
        }
        if (selectedPos >= mGridItems.size() || selectedPos < 0) {
            selectedPos = 0;
        }
        for (GridItem item : mGridItems) {
            if (selectedPos == 0) {
                item.selected = true;
            } else {
                item.selected = false;
            }
            selectedPos --;
        }
    }

    /**
     * Called by the holder just before the items are copied into the adapter, so any rebuild of
     * mGridItems made here is drawn in the same bind.
     */
    protected void updateDataView() {
    }

    /**
     * 按键的描述信息类。
     *
     */
    public static class GridItem {
        /**
         * 图标资源ID
         */
        public @DrawableRes int icon;
        /**
         * 按键文字说明
         */
        public String text;
        /**
         * 按键ID
         */
        public short keyId;
        /**
         * 是否被选中
         */
        public boolean selected;

        /**
         * Leaves text null, so bindView hides the label for icon-only keys.
         */
        GridItem(@DrawableRes int iconResId) {
            this.icon = iconResId;
        }

        /**
         * Leaves icon at 0, which bindView treats as "no image" and clears the ImageView.
         */
        GridItem(String desc) {
            this.text = desc;
        }

        /**
         * The builders leave keyId at 0; callers set it through setKeyId if they need it.
         */
        public static GridItem buildKeyPower() {
            return new GridItem(R.drawable.bsvw_ic_tv_power);
        }

        public static GridItem buildKeyVolUp() {
            return new GridItem(R.drawable.bsvw_ic_tv_volume_up);
        }

        public static GridItem buildKeyMute() {
            return new GridItem(R.drawable.bsvw_ic_tv_mute);
        }

        public static GridItem buildKeyChDown() {
            return new GridItem(ThemeManager.getString(R.string.bsvw_key_chdown));
        }

        public static GridItem buildKeyChUp() {
            return new GridItem(ThemeManager.getString(R.string.bsvw_key_chup));
        }

        public static GridItem buildKeyVolDown() {
            return new GridItem(R.drawable.bsvw_ic_tv_volume_down);
        }

        public static GridItem buildKeyTvAv() {
            return new GridItem(R.drawable.bsvw_ic_tv_tvav);
        }

        /**
         * Returns all 16 bits, while getKeyId keeps only the low byte.
         */
        short getFullKeyId() {
            return keyId;
        }
        /**
         * Keeps the low 8 bits, so a keyId of 0x0123 gives 0x23.
         */
        public byte getKeyId() {
            return (byte)(keyId & 0xFF);
        }

        public void setKeyId(short keyId) {
            this.keyId = keyId;
        }
    }

    public static class GridAdapter extends BaseAdapter {

        private List<GridItem> mItems = new ArrayList<>();

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The holder is kept under a keyed tag. This leaves the plain tag free for the position
         * that the click listener writes into the same view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView;
            GridViewHolder holder;
            if (convertView == null) {
                holder = new GridViewHolder(parent);
                retView = holder.getItemView();
                retView.setTag(0x02FFFFFF, holder);
            } else {
                retView = convertView;
                holder = (GridViewHolder)retView.getTag(0x02FFFFFF);
            }
            holder.bindView(mItems.get(position));
            return retView;
        }

        /**
         * A null list is ignored, so the grid keeps its previous items. Otherwise the
         * elements are copied into the adapter's own list, and an empty list clears the grid.
         */
        public void updateDatas(List<GridItem> items) {
            if (items == null) {
                return;
            }
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    private static class GridViewHolder {
        private View itemView;

        private ImageView imageView;
        private TextView textView;

        private GridViewHolder(ViewGroup itemParent) {
            itemView = LayoutInflater.from(itemParent.getContext()).inflate(R.layout.lnkg_item_grid_key, itemParent, false);
            imageView = itemView.findViewById(R.id.imgv_item_icon);
            textView = itemView.findViewById(R.id.txt_item_key);
        }

        /**
         * Every field is rebound, because recycled views arrive still showing the previous item.
         * For example, an item with icon 0 clears the old image. Labels that are numeric use the
         * default font size and all other labels use the small size. Labels that are empty or null
         * hide the TextView.
         */
        private void bindView(GridItem keyItem) {
            if (keyItem.icon != 0) {
                imageView.setImageResource(keyItem.icon);
            } else {
                imageView.setImageDrawable(null);
            }
            imageView.setSelected(keyItem.selected);
            if (!SysUtils.Text.isEmpty(keyItem.text)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        SysUtils.Text.isNumeric(keyItem.text) ? ThemeManager.getDimens(R.dimen.bsvw_font_default) :
                                ThemeManager.getDimens(R.dimen.bsvw_font_small));
                textView.setVisibility(View.VISIBLE);
                textView.setText(keyItem.text);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        public View getItemView() {
            return itemView;
        }
    }

    /**
     * Binds a CmtyUiTypeGridData to a non-scrolling grid that shares one adapter across rebinds.
     */
    public static class CmtyUiTypeGridHolder extends CmtyUiTypeBaseChildData.BaseUiTypeChildHolder<CmtyUiTypeGridData> {

        private static final int DF_GRID_COLUMN_NUM = 4;
        private CustomNoScrollGridView mSgvView;
        private GridAdapter mGridAdapter;

        public CmtyUiTypeGridHolder(View itemView) {
            super(itemView);
            mSgvView = findViewById(R.id.sgv_recv_item_view);
            mGridAdapter = new GridAdapter();
            mSgvView.setAdapter(mGridAdapter);
            mSgvView.setNumColumns(DF_GRID_COLUMN_NUM);
            // Does nothing when no data is bound or no listener is set. Otherwise the adapter is
            // refreshed after the callback, so a selection changed by onClickItem is redrawn.
            mSgvView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CmtyUiTypeGridData data = getBindData();
                    if (data == null || data.mItemClickListener == null) {
                        return;
                    }
                    view.setTag(position);
                    data.mItemClickListener.onItemClick(view, data);
                    mGridAdapter.updateDatas(data.mGridItems);
                }
            });
        }

        @Override
        public void onBindView(CmtyUiTypeGridData data, int layoutPos) {
            super.onBindView(data, layoutPos);
            // updateDataView must run before updateDatas so that the adapter copies the freshly
            // rebuilt list and not the old one.
            if (data.checkDataValid()) {
                data.updateDataView();
                mGridAdapter.updateDatas(data.mGridItems);
            }
        }
    }
}
