/*
 * Draws the lock's alarm records in the same row layout as door-opening records. Both images are
 * hidden and the category text is shown in the name slot. It keeps the caller's list itself, not a
 * copy, so changes to that list show after notifyDataSetChanged.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.List;

/**
 * The lock's alarm records: what happened and when.
 */
public class HutlonWarnAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<HutlonHistory> mData;

	public HutlonWarnAdapter(Context context, List<HutlonHistory> warns) {
		mContext = context;
		mData = warns;
	}

	@Override
	public int getCount() {
		// A null list shows no rows; getItem and getView are only reached for counted rows.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hutlon_history, parent, false);
		}
		HutlonHistory item = mData.get(position);
		// Both images are hidden on every bind, so a row shows only text.
		convertView.findViewById(R.id.iv_hutlon_his_icon).setVisibility(View.GONE);
		convertView.findViewById(R.id.iv_hutlon_his_category).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.tv_hutlon_his_name)).setText(item.category);
		((TextView) convertView.findViewById(R.id.tv_hutlon_his_time)).setText(HtlHelper.getHutlonDate(mContext, item.date));
		return convertView;
	}
}
