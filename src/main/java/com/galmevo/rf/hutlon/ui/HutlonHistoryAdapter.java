/*
 * Draws door-opening records and narrows them with a Filter. mAllData is the full copy set by
 * setAllData; mShowData is what the list draws. The constructor shows everything. After that,
 * mShowData changes only when publishResults stores a filter result, so new data from setAllData
 * appears only after the next filter call. performFiltering runs on the Filter's worker thread and
 * reads mAllData, which is replaced whole and never changed in place.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The lock's door-opening records: who opened it, how and when. Its filter takes
 * "date#category#name": a yyyy-MM-dd day (empty for all), a category ("0" for all) and a part of
 * the name (empty for all); an empty string shows every record.
 */
public class HutlonHistoryAdapter extends BaseAdapter implements Filterable {
	private final Context mContext;
	private final long mSn;
	/**
	 * Volatile and replaced as a new list, so the filter thread sees either the old list or the
	 * new one, never one half filled.
	 */
	private volatile List<HutlonHistory> mAllData = new ArrayList<HutlonHistory>();
	private List<HutlonHistory> mShowData;
	private Filter mFilter = null;

	public HutlonHistoryAdapter(Context context, long sn, List<HutlonHistory> histories) {
		mContext = context;
		mSn = sn;
		setAllData(histories);
		// A separate list, so the rows shown and the full set are never the same object.
		mShowData = new ArrayList<HutlonHistory>(mAllData);
	}

	/** The records to filter from; the shown ones change with the next filtering. */
	public void setAllData(List<HutlonHistory> histories) {
		// Copies the caller's records; a null list gives no records.
		List<HutlonHistory> all = new ArrayList<HutlonHistory>();
		if (histories != null) {
			all.addAll(histories);
		}
		mAllData = all;
	}

	@Override
	public int getCount() {
		return mShowData.size();
	}

	@Override
	public Object getItem(int position) {
		return mShowData.get(position);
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
		HutlonHistory item = mShowData.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_hutlon_his_icon);
		icon.setVisibility(View.VISIBLE);
		HtlHelper.setHistoryUserProtrait(mContext, mSn, item.icon, item.index, icon);
		((TextView) convertView.findViewById(R.id.tv_hutlon_his_name)).setText(item.name);
		((TextView) convertView.findViewById(R.id.tv_hutlon_his_time)).setText(HtlHelper.getHutlonDate(mContext, item.date));
		ImageView category = (ImageView) convertView.findViewById(R.id.iv_hutlon_his_category);
		category.setVisibility(View.VISIBLE);
		category.setImageResource(HtlHelper.getHistoryCatagory(item.category));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		// One filter is made lazily and reused for every call.
		if (mFilter == null) {
			mFilter = new HistoryFilter();
		}
		return mFilter;
	}

	private class HistoryFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<HutlonHistory> result = new ArrayList<HutlonHistory>();
			// The -1 limit keeps trailing empty fields, so "#3#" gives date "", category "3" and
			// name "". Missing fields take the defaults below, so an empty or null constraint
			// shows every record.
			String[] keys = constraint == null ? new String[0] : constraint.toString().split("#", -1);
			String date = keys.length > 0 ? keys[0] : "";
			String category = keys.length > 1 ? keys[1] : "0";
			String name = keys.length > 2 ? keys[2] : "";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			for (HutlonHistory item : mAllData) {
				// item.date is in seconds and is turned into milliseconds. It is then formatted in
				// the device's locale and time zone and compared as text with the day. A record
				// with a negative date never matches a set day.
				if (!TextUtils.isEmpty(date) && (item.date < 0 || !date.equals(sdf.format(new Date(item.date * 1000L))))) {
					continue;
				}
				// Categories are compared as exact strings; an empty category or "0" lets every
				// record through.
				if (!TextUtils.isEmpty(category) && !"0".equals(category) && !category.equals(item.category)) {
					continue;
				}
				// contains is case-sensitive. When a name is given, records with no name are left
				// out.
				if (!TextUtils.isEmpty(name) && (item.name == null || !item.name.contains(name))) {
					continue;
				}
				result.add(item);
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The filter's new list replaces the shown one outright; mAllData is untouched.
			mShowData = (List<HutlonHistory>) results.values;
			notifyDataSetChanged();
		}
	}
}
