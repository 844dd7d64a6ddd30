/*
 * Shows a supplied list adapter's rows in a ListView. When the adapter is absent or has no rows,
 * the list's empty view takes over, showing a smile image tinted with a color filter and a
 * no-records tip.
 */
package com.galmevo.rf.hutlon.ui;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * The adapter is kept only in a field set by the constructor, so an instance made through the
 * no-argument constructor renders just the empty view.
 */
@SuppressLint("ValidFragment")
public class HistoryFragment extends Fragment {
	private ListView mListView = null;
	private BaseAdapter mAdapter = null;
	private boolean mIsHistoryRecord = true;
	private TextView mTxtNoRecordTip = null;

	public HistoryFragment() {
		super();
	}
	public HistoryFragment(BaseAdapter adapter) {
		super();
		mAdapter = adapter;
		// Records whether the adapter is a HutlonHistoryAdapter; any other adapter, including
		// null, sets the flag false.
		if (mAdapter instanceof HutlonHistoryAdapter) {
			mIsHistoryRecord = true;
		} else {
			mIsHistoryRecord = false;
		}
	}
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_listview, null);
		mListView = (ListView) v.findViewById(R.id.lv_history);
		mTxtNoRecordTip = (TextView) v.findViewById(R.id.txt_no_history);
		View emptyView = v.findViewById(R.id.rl_history_set_empty);
		mListView.setEmptyView(emptyView);

		if (mAdapter != null) {
			mListView.setAdapter(mAdapter);
			if (!mAdapter.isEmpty()) {
				// 避免显示空背景
				emptyView.setVisibility(View.GONE);
			}
		}

		((ImageView) v.findViewById(R.id.img_history_set_smile)).
		setColorFilter(getResources().getColor(R.color.white_10), PorterDuff.Mode.SRC_IN);

		mTxtNoRecordTip.setText(getString(R.string.no_info_tip));
		return v;
	}
}
