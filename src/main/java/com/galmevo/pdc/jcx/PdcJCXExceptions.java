/*
 * Lists a device's alarm messages as rows of "time  text". refresh looks the device up by the
 * "handle" extra for the title, fetches its AlarmMsgList through CLib.ClGetAlarmMsg and replaces
 * the list adapter, showing the empty text when no rows result. CallbackHandler re-runs refresh
 * only on event 4.
 */
package com.galmevo.pdc.jcx;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AlarmMsg;
import com.ixnezo.clib.AlarmMsgList;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 电量监测仪的异常记录界面: 设备的报警消息, 参数"handle"、"show_title"
 */
public class PdcJCXExceptions extends BaseActivity {

	/**
	 * Stays 0 when the extra is missing, and refresh then queries handle 0.
	 */
	private int handle;
	private ListView listView;
	private TextView tvEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
		}
		setContentView(R.layout.page_pdc_jcx_exceptions);
		setTitleVisibility(extras == null || extras.getBoolean("show_title", true));
		refresh();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listView = (ListView) findViewById(R.id.lv_pdc_exceptions);
		tvEmpty = (TextView) findViewById(R.id.tv_pdc_exceptions_empty);
	}

	private void refresh() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName(dev));
		List<String> rows = new ArrayList<String>();
		AlarmMsgList alarms = CLib.ClGetAlarmMsg(handle);
		// A null list or a null msg array gives no rows, so only the empty view shows.
		if (alarms != null && alarms.msg != null) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
			for (AlarmMsg msg : alarms.msg) {
				// alarm_time is taken as seconds and multiplied by the long 1000L, so the product
				// cannot overflow an int; for example, 60 gives 60000 ms, shown in the default
				// time zone.
				rows.add(format.format(new Date(msg.alarm_time * 1000L)) + "  " + msg.alarm_msg);
			}
		}
		// A new adapter on each refresh replaces every old row.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		if (event == 4) {
			refresh();
		}
	}
}
