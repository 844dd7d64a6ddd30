/*
 * Renders one configuration entry as a collapsible single-choice list. The header shows the label
 * of the currently chosen range entry, and tapping the bar shows or hides a ListView with one row
 * per entry of msg.range.desc. Tapping a row writes that entry's value into msg.setValue at index
 * 0, updates the header text and collapses the list. The expanded flag lives on the holder, so it
 * survives rebinding and is shared by the bar listener and the row listeners.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderSelect extends CommViewHolder{

	public RelativeLayout bar;
	public TextView txvValue;
	public ImageView viewBtn;
	public ListView listMenu;
	/**
	 * Expanded state of the drop-down. Each bind reads it to restore the arrow tint and list
	 * visibility, the bar flips it, and a row tap clears it.
	 */
	public boolean listIsShow = false;

	public ViewHolderSelect(LayoutInflater mInflater) {
		itemRoot = mInflater.inflate(R.layout.list_item_mode_select, null);
		bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvValue = (TextView) itemRoot.findViewById(R.id.txv_value);
		viewBtn = (ImageView) itemRoot.findViewById(R.id.view_btn);
		listMenu = (ListView) itemRoot.findViewById(R.id.listView_more_menu);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}

	@Override
	public void setViewHolder(final Object data, final Context ctx , int position, int imvIsShow) {
		final LnkgConfigItemExport msg = (LnkgConfigItemExport) data;
		if(msg != null){
			setCommHolderTitle(msg.title);
			setImvIsShow(imvIsShow);
			// Both guards stop after the title and arrow are set, leaving the value text and list
			// from any earlier bind on screen. setValue must be non-empty because a row tap
			// overwrites index 0.
			if(msg.range == null || msg.range.desc == null || msg.range.desc.size() <= 0 ){
				return;
			}
			if(msg.setValue == null || msg.setValue.size() <= 0){
				return;
			}
			// The header label comes from the entry at getRangIndex(), with the configured unit
			// appended.
			txvValue.setText(msg.range.desc.get(msg.getRangIndex()).label + msg.getConfigUnit());
			ListMenuAdapter adapter = new ListMenuAdapter(msg);
			android.view.ViewGroup.LayoutParams layoutParams = listMenu.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			int count = msg.range.desc.size();
			// The list gets a fixed height that fits every entry: 55 dp rounded to pixels per row,
			// plus one divider between each pair of rows. For density 2 and 4 entries that is
			// 110*4 plus three divider heights.
			layoutParams.height = Math.round(55*ctx.getResources().getDisplayMetrics().density) * count + listMenu.getDividerHeight() * (count -1);
			listMenu.setLayoutParams(layoutParams);
			listMenu.setAdapter(adapter);
			if(listIsShow){
				viewBtn.setColorFilter(ctx.getResources().getColor(R.color.main_blue)); 
				listMenu.setVisibility(View.VISIBLE);
			}else{
				viewBtn.setColorFilter(ctx.getResources().getColor(R.color.gray));
				listMenu.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind, so only the one for the latest bound item
			// stays attached.
			bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listIsShow = !listIsShow;
					if(listIsShow){
						viewBtn.setColorFilter(ctx.getResources().getColor(R.color.main_blue)); 
						listMenu.setVisibility(View.VISIBLE);
					}else{
						viewBtn.setColorFilter(ctx.getResources().getColor(R.color.gray));
						listMenu.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public class ListMenuAdapter extends BaseAdapter {
		LnkgConfigItemExport msg;

		public ListMenuAdapter(LnkgConfigItemExport msg) {
			this.msg = msg;
		}

		@Override
		public int getCount() {
			// A missing item, range or desc list gives an empty menu, and getItem then returns
			// null.
			if(msg == null || msg.range == null || msg.range.desc == null){
				return 0;
			}else{
				return msg.range.desc.size();
			}
		}

		@Override
		public Object getItem(int position) {
			if(getCount() == 0){
				return null;
			}else{
				return msg.range.desc.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			ViewHolderMenu holder;
			if (convertView == null) {
				// 如果convertView为空，重新加载布局，新建一个viewholder保存到convertView的tag中
				holder = new ViewHolderMenu(inflater);
				convertView = holder.itemRoot;
				convertView.setTag(holder);
			} else {
				// 如果convertView不为空，直接取其tag
				holder = (ViewHolderMenu) convertView.getTag();
			}

			if(msg == null || msg.range == null || msg.range.desc == null){
				return convertView;
			}
			// A position past the end returns the recycled row unchanged, with whatever text it
			// had before.
			if(msg.range.desc.size()<= position){
				return convertView;
			}
			holder.txvMenu.setText(msg.range.desc.get(position).label + msg.getConfigUnit());
			holder.txvMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only index 0 of setValue is written. The header text and expanded state of
					// the outer holder are updated directly from inside the row listener.
					msg.setValue.set(0, msg.range.desc.get(position).value);
					txvValue.setText(msg.range.desc.get(position).label + msg.getConfigUnit());
					listIsShow = false;
					viewBtn.setColorFilter(v.getContext().getResources().getColor(R.color.gray));
					listMenu.setVisibility(View.GONE);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds one menu row. The row is inflated without a parent and reused through the convertView
	 * tag.
	 */
	public class ViewHolderMenu {
		private View itemRoot;
		private TextView txvMenu;

		public ViewHolderMenu(LayoutInflater mInflater) {
			itemRoot = mInflater.inflate(R.layout.modules_select_list_item_menu, null);
			txvMenu = (TextView) itemRoot.findViewById(R.id.txv_menu_title);
		}
	}
}
