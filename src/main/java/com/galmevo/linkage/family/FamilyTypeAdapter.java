/*
 * Feeds a RecyclerView with FamilyTypeBean entries, each row showing the type's name and up to
 * four label chips. setFamilyTypeData swaps in a new list and refreshes everything.
 * onCreateViewHolder inflates a row, the nested ViewHolder caches that row's views, and
 * onBindViewHolder then fills them. Labels beyond the third collapse into a fourth chip that reads
 * "...", and chips with no label are hidden.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.FamilyTypeBean;
import com.galmevo.linkage.label.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class FamilyTypeAdapter extends BaseRecyclerViewAdapter {

	/**
	 * Starts empty, so getItemCount returns 0 until data is set; setFamilyTypeData replaces this
	 * reference rather than copying the list.
	 */
	private List<FamilyTypeBean> mTypeList = new ArrayList<FamilyTypeBean>();
	private Context context;

	public FamilyTypeAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return mTypeList.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The base class's binding runs before this class fills the row.
		super.onBindViewHolder(holder, position);
		// The name is set only when the position lies inside the current list.
		if (mTypeList != null && mTypeList.size() > 0 && position < mTypeList.size()) {
			((FamilyTypeAdapter.ViewHolder)holder).mFamilyName.setText(mTypeList.get(position).name);
		}
		// A null or empty label array hides all four chips.
		String[] label = mTypeList.get(position).label;

		if (label != null && label.length > 0) {
			// recycled holders may have hidden labels from a previous item
			((FamilyTypeAdapter.ViewHolder)holder).mLabal1.setVisibility(View.VISIBLE);
			((FamilyTypeAdapter.ViewHolder)holder).mLabal2.setVisibility(View.VISIBLE);
			((FamilyTypeAdapter.ViewHolder)holder).mLabal3.setVisibility(View.VISIBLE);
			((FamilyTypeAdapter.ViewHolder)holder).mLabal4.setVisibility(View.VISIBLE);

			((FamilyTypeAdapter.ViewHolder)holder).mLabal1Icon
					.setColorFilter(context.getResources().getColor(R.color.choise_type_icon));
			((FamilyTypeAdapter.ViewHolder)holder).mLabal2Icon
					.setColorFilter(context.getResources().getColor(R.color.choise_type_icon));
			((FamilyTypeAdapter.ViewHolder)holder).mLabal3Icon
					.setColorFilter(context.getResources().getColor(R.color.choise_type_icon));
			((FamilyTypeAdapter.ViewHolder)holder).mLabal4Icon
					.setColorFilter(context.getResources().getColor(R.color.choise_type_icon));

			// With four or more labels, the first three are shown and the fourth chip reads "..."
			// instead of a label of its own, so five labels a to e show a, b, c and "...". With
			// fewer labels, every chip past the last label is hidden; two labels, for example,
			// leave chips 3 and 4 gone.
			if (label.length >= 4) {
				((FamilyTypeAdapter.ViewHolder)holder).mLabal1Name.setText(label[0]);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal2Name.setText(label[1]);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal3Name.setText(label[2]);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal4Name.setText("...");
			} else if (label.length == 3) {
				((FamilyTypeAdapter.ViewHolder)holder).mLabal1Name.setText(label[0]);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal2Name.setText(label[1]);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal3Name.setText(label[2]);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal4.setVisibility(View.GONE);
			} else if (label.length == 2) {
				((FamilyTypeAdapter.ViewHolder)holder).mLabal1Name.setText(label[0]);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal2Name.setText(label[1]);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal3.setVisibility(View.GONE);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal4.setVisibility(View.GONE);
			} else if (label.length == 1) {
				((FamilyTypeAdapter.ViewHolder)holder).mLabal1Name.setText(label[0]);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal2.setVisibility(View.GONE);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal3.setVisibility(View.GONE);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal4.setVisibility(View.GONE);
			} else {
				((FamilyTypeAdapter.ViewHolder)holder).mLabal1.setVisibility(View.GONE);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal2.setVisibility(View.GONE);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal3.setVisibility(View.GONE);
				((FamilyTypeAdapter.ViewHolder)holder).mLabal4.setVisibility(View.GONE);
			}
		} else {
			((FamilyTypeAdapter.ViewHolder)holder).mLabal1.setVisibility(View.GONE);
			((FamilyTypeAdapter.ViewHolder)holder).mLabal2.setVisibility(View.GONE);
			((FamilyTypeAdapter.ViewHolder)holder).mLabal3.setVisibility(View.GONE);
			((FamilyTypeAdapter.ViewHolder)holder).mLabal4.setVisibility(View.GONE);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Rows are built by the base class's generateView with a null parent.
		return new ViewHolder(generateView(context, R.layout.item_chiose_family_type, null));
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list appear on the next bind.
	 * After changing the list, call this method again or notify the adapter.
	 */
	public void setFamilyTypeData(List<FamilyTypeBean> list) {
		mTypeList = list;
		notifyDataSetChanged();
	}

	/**
	 * Looks up every view of an item once, when the holder is created, so binding never repeats
	 * findViewById.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout mWholeView;
		private ImageView mFamilyIcon;
		private TextView mFamilyName;

		private RelativeLayout mLabal1;
		private ImageView mLabal1Icon;
		private TextView mLabal1Name;

		private RelativeLayout mLabal2;
		private ImageView mLabal2Icon;
		private TextView mLabal2Name;

		private RelativeLayout mLabal3;
		private ImageView mLabal3Icon;
		private TextView mLabal3Name;

		private RelativeLayout mLabal4;
		private ImageView mLabal4Icon;
		private TextView mLabal4Name;

		/**
		 * Each label is a RelativeLayout container holding its own icon and text. onBindViewHolder
		 * toggles visibility on the container, sets text on the text view and tints the icon with
		 * choise_type_icon.
		 */
		public ViewHolder(View view) {
			super(view);
			mWholeView = (LinearLayout) view.findViewById(R.id.item_choise_family_whole_view);
			mFamilyIcon = (ImageView) view.findViewById(R.id.item_choise_family_icon);
			mFamilyName = (TextView) view.findViewById(R.id.item_choise_family_text);
			mLabal1 = (RelativeLayout) view.findViewById(R.id.item_choise_family_labal1);
			mLabal1Icon = (ImageView) view.findViewById(R.id.item_choise_family_labal1_icon);
			mLabal1Name = (TextView) view.findViewById(R.id.item_choise_family_labal1_text);
			mLabal2 = (RelativeLayout) view.findViewById(R.id.item_choise_family_labal2);
			mLabal2Icon = (ImageView) view.findViewById(R.id.item_choise_family_labal2_icon);
			mLabal2Name = (TextView) view.findViewById(R.id.item_choise_family_labal2_text);
			mLabal3 = (RelativeLayout) view.findViewById(R.id.item_choise_family_labal3);
			mLabal3Icon = (ImageView) view.findViewById(R.id.item_choise_family_labal3_icon);
			mLabal3Name = (TextView) view.findViewById(R.id.item_choise_family_labal3_text);
			mLabal4 = (RelativeLayout) view.findViewById(R.id.item_choise_family_labal4);
			mLabal4Icon = (ImageView) view.findViewById(R.id.item_choise_family_labal4_icon);
			mLabal4Name = (TextView) view.findViewById(R.id.item_choise_family_labal4_text);
		}
	}
}
