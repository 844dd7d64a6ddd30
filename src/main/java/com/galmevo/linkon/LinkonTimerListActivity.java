/*
 * Lists a device's timers from its comm_timer data in a plain two-line ListView. Tapping a row
 * opens LinkonTimerEditActivity for that timer, and a long press deletes it. refresh rebuilds both
 * the timers snapshot and the adapter together, because the click handlers use the row position as
 * an index into timers. A new timer starts in showStyleChooseDialog, which opens the editor with
 * no existing id. The list is rebuilt when the editor returns RESULT_SAVED and on device events.
 */
package com.galmevo.linkon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联控器的定时列表: 点击编辑, 长按删除; 新建时选择样式(4周期, 5时间开关)后打开编辑界面
 */
public class LinkonTimerListActivity extends BaseActivity {

	/**
	 * Matched in onActivityResult to tell the editor's result apart from other results.
	 */
	private static final int REQUEST_EDIT = 1;
	/** 编辑界面保存成功的返回码 */
	private static final int RESULT_SAVED = 9527;

	private int handle;
	private ListView listView;
	/**
	 * Same order as the adapter rows, so the list position indexes straight into it. Only refresh
	 * replaces its contents.
	 */
	private ArrayList<CommTimer> timers = new ArrayList<CommTimer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Stays 0 when the extra is absent.
			handle = extras.getInt("handle", 0);
		}
		listView = new ListView(this);
		setContentView(listView);
		setTitle(R.string.air_timer);
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommTimer timer = timers.get(position);
				// The timer's type is passed to the editor as its style.
				gotoEditPage(timer.id, timer.type);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A nonzero result from del is reported as failure. The row is not removed here;
				// it goes away when the next refresh runs after a device event.
				if (timers.get(position).del(handle, 1) != 0) {
					AlertToast.showAlert(LinkonTimerListActivity.this, getString(R.string.common_fail));
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		refresh();
	}

	private void refresh() {
		// Cleared first, so a missing device or timer list gives an empty list instead of stale
		// rows.
		timers.clear();
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.comm_timer != null
				&& dev.com_udp_info.comm_timer.getTimerList() != null) {
			timers.addAll(dev.com_udp_info.comm_timer.getTimerList());
		}
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (CommTimer timer : timers) {
			Map<String, String> row = new HashMap<String, String>();
			String time = timer.getTimerDesc(this);
			// Timers with a duration show a range such as "start - end". A zero duration shows the
			// start only.
			if (timer.duration != 0) {
				time += " - " + timer.getOffTimeDesc(this);
			}
			row.put("time", time);
			row.put("repeat", timer.getRepeatDescV2(this));
			rows.add(row);
		}
		// The keys "time" and "repeat" fill text1 and text2 of the two-line layout. A fresh
		// adapter is set on every refresh.
		listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "time", "repeat" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	private void gotoEditPage(int timerId, int style) {
		Intent intent = new Intent(this, LinkonTimerEditActivity.class);
		intent.putExtra("handle", handle);
		intent.putExtra("id", timerId);
		intent.putExtra("style", style);
		startActivityForResult(intent, REQUEST_EDIT);
	}

	/** 选择新定时器的样式 */
	public void showStyleChooseDialog() {
		final String[] items = { getString(R.string.appli_aper_timer_period), getString(R.string.linkon_switch) };
		StripDialog dialog = new StripDialog(this);
		dialog.setItems(items);
		dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dlg, String subItem, int position) {
				dlg.dismiss();
				// -1 is used in place of an existing timer id. Position 0 maps to style 4 and any
				// other position maps to 5.
				gotoEditPage(-1, position == 0 ? 4 : 5);
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including a cancel, leaves the list as it is.
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_SAVED) {
			refresh();
		}
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			// Rebuilds the list when the device reports these events.
			refresh();
			break;
		default:
			break;
		}
	}
}
