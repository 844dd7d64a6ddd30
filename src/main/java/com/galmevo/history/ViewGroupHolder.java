/*
 * Builds and fills the group (date) row of the history list: the constructor inflates the layout,
 * caches its views and prepares two date formats, and bindView shows one group's date. The first
 * group hides its date bar entirely. Other groups show the day of month and a year-month line, or
 * a not-synchronised label when the timestamp is negative.
 */
package com.galmevo.history;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViewGroupHolder {
	private LinearLayout mLlItemBar;
	private LinearLayout mLlItemBg;
	private TextView mTvItemDay;
	private TextView mTvItemYm;

	private Context mContext;
	private Resources mResources;

	private View mItemView;

	/**
	 * sdfDay gives the two-digit day of month.
	 */
	private SimpleDateFormat sdfDay;
	private SimpleDateFormat sdfYearMonth;

	public ViewGroupHolder(ViewGroup parent) {
		mContext = parent.getContext();
		mResources = mContext.getResources();
		mItemView = LayoutInflater.from(mContext).inflate(R.layout.liststyle_lnkg_history_item_group,
				parent, false);
		
		mLlItemBar = (LinearLayout) mItemView.findViewById(R.id.lnkg_history_item_ll);
		mLlItemBg = (LinearLayout) mItemView.findViewById(R.id.lnkg_history_item_bg);
		mTvItemDay = (TextView) mItemView.findViewById(R.id.lnkg_history_item_day);
		mTvItemYm = (TextView) mItemView.findViewById(R.id.lnkg_history_item_ym);

		sdfDay = new SimpleDateFormat("dd", Locale.getDefault());
		// The year-month pattern comes from a string resource, so its form can differ per
		// language.
		sdfYearMonth = new SimpleDateFormat(mContext.getString(R.string.rf_ds_year_month), Locale.getDefault());
	}

	public void bindView(int groupPosition, int timestamp) {
		if (groupPosition == 0) {
			mLlItemBar.setVisibility(View.GONE);
		} else {
			mLlItemBar.setVisibility(View.VISIBLE);
			
			// Casting to long before multiplying turns seconds into milliseconds without int
			// overflow; a negative value stays negative and is shown as an unsynchronised time.
			long time = (long) timestamp * 1000;
			if (time < 0) {
				mLlItemBg.setBackgroundResource(R.drawable.shape_rect_bule);
				
				mTvItemDay.setText(mContext.getString(R.string.lock_time_unsynchronous));
				// The year-month line is hidden here and made visible again in the other branch,
				// so each bind sets it either way.
				mTvItemYm.setVisibility(View.GONE);
				
				mTvItemDay.setTextColor(mResources.getColor(R.color.background_grayer));
			} else {
				mLlItemBg.setBackgroundResource(R.drawable.shape_rect_white);
				mTvItemYm.setVisibility(View.VISIBLE);
				
				mTvItemDay.setTextColor(mResources.getColor(R.color.main_color));
				mTvItemDay.setText(sdfDay.format(new Date(time)));
				mTvItemYm.setText(sdfYearMonth.format(new Date(time)));
			}
		}
	}

	public View getItemView() {
		return mItemView;
	}

}
