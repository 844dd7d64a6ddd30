/*
 * Shows the slave's heating timers in a list and hands edits to HeatingNewTimerEditActivity.
 * refreshData rebuilds mTimers from the slave's timer list on every call. refreshUI runs it,
 * redraws the adapter and shows or hides the empty text. refreshUI runs on resume, on any return
 * from the edit page and on some callback events. The switch and the delete dialog act on the
 * timer objects themselves through modify and del, and leave the list to the next refreshUI.
 */
package com.galmevo.rf.heating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The heating valve's timers: a fixed-temperature timer (style 1) starts at a time, a period
 * timer (style 3) runs from one time to another with a start and an end temperature. A tap edits
 * a timer, its switch turns it on or off, a long press deletes it, and the title button adds one.
 */
public class HeatingNewTimerListActivity extends BaseActivity {
	/**
	 * Values of a timer's type field. Only 3 is handled as a period timer; every other type is
	 * edited and drawn like type 1.
	 */
	private static final int STYLE_ONOFF = 1;
	private static final int STYLE_PERIOD = 3;
	private static final int REQUEST_EDIT = 1;

	/**
	 * Slave handle from the "handle" extra; it stays 0 when the extra is absent.
	 */
	private int mHandle;
	private Slave mSlave;
	/**
	 * Holds only the CommTimerExtHv entries of the slave's timers, in their list order. Adapter
	 * positions index straight into it, so it must change only together with notifyDataSetChanged.
	 */
	private final List<CommTimerExtHv> mTimers = new ArrayList<CommTimerExtHv>();
	private TimerAdapter mAdapter = new TimerAdapter();
	private TextView mTvEmpty;

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mHandle = bundle.getInt("handle", 0);
		}
	}

	/**
	 * Looks the slave up again on each call and refills mTimers. It returns false only when the
	 * slave is gone. A slave with no comm_timer or no timers gives true and an empty list.
	 */
	private boolean refreshData() {
		mSlave = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
		// The list is cleared before the null check, so a vanished slave leaves no old timers on
		// screen.
		mTimers.clear();
		if (mSlave == null) {
			return false;
		}
		if (mSlave.comm_timer != null && mSlave.comm_timer.timers != null) {
			for (CommTimer timer : mSlave.comm_timer.timers) {
				if (timer instanceof CommTimerExtHv) {
					mTimers.add((CommTimerExtHv) timer);
				}
			}
		}
		return true;
	}

	/**
	 * The result of refreshData is not checked here. A slave that disappears while the page is
	 * open simply gives an empty list.
	 */
	private void refreshUI() {
		refreshData();
		mAdapter.notifyDataSetChanged();
		mTvEmpty.setVisibility(mTimers.isEmpty() ? View.VISIBLE : View.GONE);
		checkStatus(0, mHandle, mSlave);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		// The lookup comes before setContentView so a missing device ends the page before any view
		// is built.
		if (!refreshData()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		setContentView(R.layout.page_heating_timer_list);
		setTitle(getString(R.string.common_timer));
		addTitleButton(R.drawable.ctrl_bar_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStyleChooseDialog();
			}
		});
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		// refreshUI writes to mTvEmpty, so it depends on this method having set the field first.
		ListView listView = (ListView) subFindViewById(R.id.lv_heating_timer);
		mTvEmpty = (TextView) subFindViewById(R.id.tv_heating_timer_empty);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommTimerExtHv timer = mTimers.get(position);
				// A type of 3 opens the period editor; any other type opens the fixed-temperature
				// one.
				gotoEditPage(timer.id, timer.type == STYLE_PERIOD ? STYLE_PERIOD : STYLE_ONOFF);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showDeleteDialog(mTimers.get(position));
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUI();
	}

	/**
	 * The result code is never read: onActivityResult refreshes on any return from this request,
	 * whether saved or cancelled.
	 */
	private void gotoEditPage(int timerId, int style) {
		Intent intent = new Intent(this, HeatingNewTimerEditActivity.class);
		intent.putExtra("handle", mHandle);
		intent.putExtra("id", timerId);
		intent.putExtra("style", style);
		startActivityForResult(intent, REQUEST_EDIT);
	}

	private void showStyleChooseDialog() {
		String[] styles = new String[] {getString(R.string.timer_style_onoff), getString(R.string.timer_style_period)};
		new AlertDialog.Builder(this)
				.setItems(styles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// id -1: the edit page makes a new timer of this style
						gotoEditPage(-1, which == 0 ? STYLE_ONOFF : STYLE_PERIOD);
					}
				})
				.show();
	}

	private void showDeleteDialog(final CommTimerExtHv timer) {
		new AlertDialog.Builder(this)
				.setMessage(R.string.heating_timer_del_sure)
				.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When the permission check fails, no delete is sent and the dialog just
						// closes.
						if (!PermissionManager.checkPermission(704)) {
							return;
						}
						// Only a nonzero result is treated as failure. On success the row stays
						// until the next refreshUI rebuilds the list.
						if (timer.del(mHandle, 0) != 0) {
							AlertToast.showAlert(HeatingNewTimerListActivity.this, getString(R.string.common_fail));
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * The CheckBox has already changed its own state by the time this runs. Without permission,
	 * the redraw sets it back from timer.enable. Otherwise the new value goes into the shared
	 * timer before modify so the request carries it. A failed send restores the flag and redraws,
	 * putting the switch back.
	 */
	private void setTimerEnable(CommTimerExtHv timer, boolean enable) {
		if (!PermissionManager.checkPermission(704)) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		timer.enable = enable;
		if (timer.modify(mHandle, 0) != 0) {
			timer.enable = !enable;
			AlertToast.showAlert(this, getString(R.string.common_fail));
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from the edit page rebuilds the list, since the edit may have added, changed
		// or removed a timer.
		if (requestCode == REQUEST_EDIT) {
			refreshUI();
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err) {
		super.CallbackHandler(event, obj_handle, err);
		switch (event) {
		// These events rebuild the list; all other events only reach the base handler.
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			refreshUI();
			break;
		default:
			break;
		}
	}

	private class TimerAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTimers.size();
		}

		@Override
		public Object getItem(int position) {
			return mTimers.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row positions serve as ids, so an id is only valid until mTimers is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_heating_timer, parent, false);
			}
			final CommTimerExtHv timer = mTimers.get(position);
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_heating_timer_time);
			TextView tvDesc = (TextView) convertView.findViewById(R.id.tv_heating_timer_desc);
			CheckBox cbEnable = (CheckBox) convertView.findViewById(R.id.cb_heating_timer_enable);

			// For a period timer both texts become ranges, "start time - off time" and "start temp
			// - end temp". Other types show one time and one temperature.
			String time = timer.getTimerDesc(HeatingNewTimerListActivity.this);
			String temp;
			if (timer.type == STYLE_PERIOD) {
				time += " - " + timer.getOffTimeDesc(HeatingNewTimerListActivity.this);
				temp = timer.getPeridStartTemp(HeatingNewTimerListActivity.this) + " - "
						+ timer.getPeridEndTemp(HeatingNewTimerListActivity.this);
			} else {
				temp = timer.getTempStr(HeatingNewTimerListActivity.this);
			}
			tvTime.setText(time);
			tvDesc.setText(timer.getRepeatDescV2(HeatingNewTimerListActivity.this) + "  " + temp);

			// Removes any change listener a reused row may still carry, so setChecked does not
			// fire it. Toggles are handled by the click listener below, which reacts to taps and
			// not to setChecked.
			cbEnable.setOnCheckedChangeListener(null);
			cbEnable.setChecked(timer.enable);
			// A new listener on each bind captures this row's timer, so a recycled row always acts
			// on the timer it currently shows.
			cbEnable.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTimerEnable(timer, ((CheckBox) v).isChecked());
				}
			});
			return convertView;
		}
	}
}
