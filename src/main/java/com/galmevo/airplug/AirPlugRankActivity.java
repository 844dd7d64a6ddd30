/*
 * Lists the rank titles from a string array and opens the share page for the tapped rank, passing
 * the device handle from the intent.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ixnezo.common.UIHelper;

/**
 * 插座的排行页: 悟空设备的标签页, 列出各类排行(类型从1起, 与排行标题同序), 点一项打开该排行的分享页{@link AirPlugShareActivity}
 */
public class AirPlugRankActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int handle = getIntent().getIntExtra("handle", 0);
		ListView ranks = new ListView(this);
		ranks.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.rank_share_titles)));
		ranks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rank types start at 1 while list positions start at 0, so the first title
				// (position 0) opens type 1.
				UIHelper.showAirplugShare(AirPlugRankActivity.this, handle, position + 1);
			}
		});
		setContentView(ranks);
	}
}
