/*
 * Feeds a curve scroll view from a private list of CurveScrollData, answering count and
 * per-position lookups from that list.
 */
package com.galmevo.history.ui;

import android.support.annotation.NonNull;

import com.galmevo.view.custom.curvescroll.CurveScrollAdapter;
import com.galmevo.view.custom.curvescroll.CurveScrollData;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表控制器适配器管理
 *
 */
public class CommHisRecdCtrlAdapter extends CurveScrollAdapter {
	private List<CurveScrollData> mDataSource = new ArrayList<CurveScrollData>();

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public CurveScrollData getItemData(int position) {
		// There is no bounds check, so a position outside 0 to getCount() - 1 throws
		// IndexOutOfBoundsException.
		return mDataSource.get(position);
	}
	
	public void updateDatas(@NonNull List<CurveScrollData> datas) {
		// Clears the list and then refills it from the given list, so later changes to the
		// caller's list do not show up until the next call. The adapter is notified afterwards.
		this.mDataSource.clear();
		this.mDataSource.addAll(datas);
		notifyDataSetChanged();
	}
}
