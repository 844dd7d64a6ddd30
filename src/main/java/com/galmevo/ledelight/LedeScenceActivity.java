/*
 * Shows one list row per lamp scene. A tap sets the lamp's mode to the row index plus one,
 * switches the lamp on and sends that state through the lamp info found by the handle from the
 * intent extras. onCreate reads the handle and the scene texts, then refresh reloads the title and
 * the lamp info. The adapter reads lampInfo and descs each time it builds a row, so it can mark
 * the row whose mode matches. Device callbacks for events 1 to 4 and 11 call refresh again, so the
 * highlight follows the lamp's current state.
 */
package com.galmevo.ledelight;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * LEDE灯的情景界面: 每行一个灯效, 点击后灯切到该情景模式(模式从1开始)
 */
public class LedeScenceActivity extends BaseActivity {

	/** 第i行为模式i+1: 图标颜色和灯效条颜色 */
	private static final int[] IC_COLORS = { 0xFFFF0000, 0xFFFF00FF, 0xFF84C1FF, 0xFF331400, 0xFFFE0000,
			0xFF90FF9F, 0xFF0000FE, 0xFFB0CFC9 };
	/**
	 * Gradient stops for row i's effect bar: the first row blends six hues and the other seven
	 * have two stops each. Both colour arrays have 8 rows and are indexed by the same position as
	 * descs.
	 */
	private static final int[][] BAR_COLORS = { { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF },
			{ 0xFF000000, 0xFFFF00FF }, { 0xFF000000, 0xFF84C1FF }, { 0xFF331400, 0xFF331400 },
			{ 0xFFFE0000, 0xFFFE0000 }, { 0xFF90FF9F, 0xFF90FF9F }, { 0xFF0000FE, 0xFF0000FE },
			{ 0xFFB0CFC9, 0xFFB0CFC9 } };

	/**
	 * Stays 0 when there are no extras or the extras lack "handle".
	 */
	private int handle;
	private LedeLampInfo lampInfo;
	private String[] descs;
	/**
	 * Created when the field is initialised, so onCreate can attach it to the list before any lamp
	 * data is loaded.
	 */
	private ScenceAdapter adapter = new ScenceAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
		}
		// getCount shows only as many rows as the shorter of this array and IC_COLORS (8). Extra
		// names are not shown, and fewer names give fewer rows.
		descs = getResources().getStringArray(R.array.wlgt_light_scene);
		ListView listView = new ListView(this);
		listView.setAdapter(adapter);
		setContentView(listView);
		// The title is shown when there are no extras, and hidden only when "ShowTitle" is passed
		// as false.
		setTitleVisibility(extras == null || extras.getBoolean("ShowTitle", true));
		refresh();
	}

	private void refresh() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		setTitle(WuDev.getWuDevName(dev));
		// Looked up again on each refresh rather than kept, so row highlighting uses the current
		// object. A null result means no row is highlighted and taps show the offline alert.
		lampInfo = LedeLampInfo.findLampInfoByHandle(handle);
		adapter.notifyDataSetChanged();
	}

	private void sendScence(int position) {
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			return;
		}
		// Modes are 1-based, so row 0 becomes mode 1 and row 7 becomes mode 8. onoff is set so
		// that picking a scene also turns the lamp on.
		lampInfo.modeId = position + 1;
		lampInfo.onoff = true;
		// A non-zero return shows a failure alert, but the local modeId and onoff keep their new
		// values, so the tapped row still shows as selected.
		if (lampInfo.ctrlStateMode(handle) != 0) {
			AlertToast.showAlert(this, getString(R.string.common_fail));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		// These five events reload the page and run the status check; every other event gets only
		// the base-class handling.
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refresh();
			// The status check uses this page's own handle, not the objHandle carried by the
			// event.
			checkStatus(event, handle, MyUtils.getDevByHandle(handle, isPhoneUser));
			break;
		default:
			break;
		}
	}

	private class ScenceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Math.min(descs.length, IC_COLORS.length);
		}

		@Override
		public Object getItem(int position) {
			return descs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// convertView is ignored, so every call inflates a new row layout and a new click
			// listener.
			ScenceListHolder holder = new ScenceListHolder(LedeScenceActivity.this);
			holder.initContent(IC_COLORS[position], BAR_COLORS[position], descs[position]);
			// A row is selected when the lamp's mode equals position + 1; a null lampInfo leaves
			// every row unselected.
			holder.setSelected(lampInfo != null && lampInfo.modeId == position + 1);
			holder.setItemClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendScence(position);
				}
			});
			return holder.getRootView();
		}
	}

	/**
	 * 情景列表的一行: 圆形图标, 说明文字, 灯效颜色条; 选中的行高亮
	 */
	public static class ScenceListHolder {
		private View rootView;
		private View icView;
		private View barView;
		private TextView tvDesc;

		public ScenceListHolder(Context context) {
			rootView = LayoutInflater.from(context).inflate(R.layout.liststyle_lede_scence, null);
			icView = rootView.findViewById(R.id.view_scence_ic);
			barView = rootView.findViewById(R.id.view_scence_bar);
			tvDesc = (TextView) rootView.findViewById(R.id.tv_scence_desc);
		}

		public void initContent(int icColor, int[] barColors, String desc) {
			GradientDrawable ic = new GradientDrawable();
			ic.setShape(GradientDrawable.OVAL);
			ic.setColor(icColor);
			icView.setBackgroundDrawable(ic);
			GradientDrawable bar;
			// Two or more stops give a left-to-right gradient, exactly one stop gives a solid bar,
			// and an empty array falls back to the icon colour.
			if (barColors.length > 1) {
				bar = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, barColors);
			} else {
				bar = new GradientDrawable();
				bar.setColor(barColors.length == 1 ? barColors[0] : icColor);
			}
			barView.setBackgroundDrawable(bar);
			tvDesc.setText(desc);
		}

		public void setSelected(boolean selected) {
			rootView.setSelected(selected);
			// A selected row gets a translucent white background (alpha 0x33); an unselected row
			// is fully transparent.
			rootView.setBackgroundColor(selected ? 0x33FFFFFF : 0x00000000);
		}

		public void setItemClickListener(View.OnClickListener listener) {
			rootView.setOnClickListener(listener);
		}

		public View getRootView() {
			return rootView;
		}
	}
}
