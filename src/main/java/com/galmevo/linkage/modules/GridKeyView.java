/*
 * Shows a grid of key buttons, each with an icon, a text or both, and a selected flag per key.
 * Callers load keys with updataData and change selection with setSelect or clearSelect. refresh
 * copies mKeyItems into the adapter's own list and redraws the grid, and updataData alone does not
 * touch the grid. Clicks go to the listener installed by setItemClickListener.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class GridKeyView extends CommViewHolder {

	/**
	 * Default column count applied in the constructor; setNumColumns can change it later.
	 */
	private static final int DF_GRID_COLUMN_NUM = 4;

	public LinearLayout mLinRoot;
	public GridView mGridView;
	public TextView mtextDesc;
	private GridAdapter mGridAdapter;
	private List<KeyItem> mKeyItems;

	/**
	 * Each call returns a new icon-only key with null text and isSelect false, so keys from
	 * separate calls never share selection.
	 */
	public static KeyItem getKeyMute() { return new KeyItem(R.drawable.ic_tv_mute); }
	public static KeyItem getKeyOnoff() { return new KeyItem(R.drawable.ic_tv_power); }
	public static KeyItem getKeyVolumeUp() { return new KeyItem(R.drawable.ic_tv_add_volume); }
	public static KeyItem getKeyVolumeDown() { return new KeyItem(R.drawable.ic_tv_sub_volume); }

	/**
	 * Only the flags change; the grid is not redrawn until refresh is called.
	 */
	public void clearSelect() {
		if (mKeyItems != null) {
			for (KeyItem key : mKeyItems) {
				key.isSelect = false;
			}
		}
	}

	/**
	 * A null list, an empty list or a position at or past the end returns false instead of
	 * throwing.
	 */
	public boolean getSelect(int positon){
		if (mKeyItems !=null && !mKeyItems.isEmpty() && mKeyItems.size() > positon) {
			KeyItem keyItem = mKeyItems.get(positon);
			return keyItem.isSelect;
		}
		return false;
	}

	/**
	 * Positions at or past the end are ignored. Otherwise the flag is set and the grid is redrawn
	 * at once through refresh.
	 */
	public void setSelect(int position, boolean isSelect) {
		if (mKeyItems != null && !mKeyItems.isEmpty() && mKeyItems.size() > position) {
			KeyItem keyItem = mKeyItems.get(position);
			keyItem.isSelect = isSelect;
			refresh();
		}
	}

	/**
	 * Pushes the current mKeyItems into the adapter and then notifies it, so getView rebinds the
	 * visible cells.
	 */
	public void refresh() {
		mGridAdapter.updateData(mKeyItems);
		mGridAdapter.notifyDataSetChanged();
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		if (listener != null) {
			mGridView.setOnItemClickListener(listener);
		}
	}

	/**
	 * Inflates the row layout without a parent, wires the adapter and starts with an empty key
	 * list. Every view field is looked up in that layout.
	 */
	public GridKeyView(LayoutInflater inflater) {
		this.itemRoot = inflater.inflate(R.layout.list_item_module_grid_key, null);
		mLinRoot = (LinearLayout) itemRoot.findViewById(R.id.lin_root);
		this.imvDown = (ImageView) this.itemRoot.findViewById(R.id.imv_down_direction);
		mGridView = (GridView) this.itemRoot.findViewById(R.id.grid_view);
		this.viewBottom = itemRoot.findViewById(R.id.view_bottom);
		mtextDesc = (TextView) this.itemRoot.findViewById(R.id.text_desc);
		mGridAdapter = new GridAdapter();
		mGridView.setAdapter(mGridAdapter);
		mGridView.setNumColumns(DF_GRID_COLUMN_NUM);
		this.mKeyItems = new ArrayList<>();
	}
	
	/**
	 * Replaces the keys in place and keeps the same list object. items must be non-null, and the
	 * grid shows them only after refresh.
	 */
	public void updataData(List<KeyItem> items) {
		this.mKeyItems.clear();
		this.mKeyItems.addAll(items);
	}

	/**
	 * Left empty: content comes from updataData and refresh, not from the list's child object.
	 */
	@Override
	protected void setViewHolder(Object obj, Context context, int groupPosition, int childPosition) {}

	/**
	 * 设置gridview的列数
	 * @param numColumns 要设置的列数
	 */
	public void setNumColumns(int numColumns) { mGridView.setNumColumns(numColumns); }

	/**
	 * The constructor decides whether a key is icon-based or text-based, and the other field stays
	 * 0 or null.
	 */
	public static class KeyItem {

		public KeyItem(int icon) {
			this.icon = icon;
		}

		public KeyItem(String text) {
			this.text = text;
		}

		public int icon;
		public String text;
		public boolean isSelect;

	}

	/**
	 * Holds one grid cell's views and is stored as that cell's tag, so reused cells skip
	 * findViewById.
	 */
	private class KeyItemHolder {
		private View itemView;
		private ImageView mIvIcon;
		private TextView mTvText;


		public KeyItemHolder(ViewGroup parent) {
			this.itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_key, parent, false);
			mIvIcon = (ImageView) itemView.findViewById(R.id.icon);
			mTvText = (TextView) itemView.findViewById(R.id.text);
		}

		public void bindView(KeyItem item) {
			// Icon 0 means no icon, and the current image is cleared.
			if (item.icon != 0)
				mIvIcon.setImageResource(item.icon);
			else
				mIvIcon.setImageDrawable(null);
			// Selection is shown only through the icon view's selected state, never on the text.
			mIvIcon.setSelected(item.isSelect);
			// Labels that MyUtils.isNumeric accepts get 14sp. Other text gets 12sp when
			// LanguageManager reports LANG_ZH and 11sp otherwise. Null or empty text hides the
			// label.
			if (!TextUtils.isEmpty(item.text)) {
				if (MyUtils.isNumeric(item.text)) {
					mTvText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else {
					if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)){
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

		public View getItemView() { return this.itemView; }

	}

	/**
	 * Keeps its own list apart from mKeyItems and fills it only through updateData, so edits to
	 * mKeyItems appear after refresh.
	 */
	private class GridAdapter extends BaseAdapter {

		private List<KeyItem> mItems;

		public GridAdapter() {
			super();
			this.mItems = new ArrayList<>();
		}

		@Override
		public int getCount() { return mItems == null ? 0 : mItems.size(); }

		@Override
		public Object getItem(int position) { return mItems == null ? null : mItems.get(position); }

		@Override
		public long getItemId(int position) { return position; }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			KeyItemHolder holder;
			View converView;
			// Reuses a recycled cell and its tagged holder. Otherwise it creates a holder and tags
			// the inflated view with it.
			if (convertView != null) {
				converView = convertView;
				holder = (KeyItemHolder) converView.getTag();
			} else {
				holder = new KeyItemHolder(parent);
				converView = holder.getItemView();
				converView.setTag(holder);
			}
			holder.bindView(mItems.get(position));
			return converView;
		}

		/**
		 * Copies references only, so the KeyItem objects are shared with mKeyItems and an isSelect
		 * change on one list shows in both.
		 */
		public void updateData(List<KeyItem> items) {
			this.mItems.clear();
			this.mItems.addAll(items);
		}

	}

}
