package com.galmevo.rf.hutlon.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.galmevo.airplug.R;

import java.util.Calendar;

/**
 * Lets the user pick a day, or "all" (no day). The listener gets the picked day's calendar, with
 * the fields finer than the given one cleared, or null for "all".
 */
public class DateDialogPicker {
	private final Context mContext;
	private Calendar mCalendar = Calendar.getInstance();
	private int mField = Calendar.DAY_OF_MONTH;
	private OnDateSelectListener mListener = null;

	public interface OnDateSelectListener {
		void onSelect(Calendar calendar);
	}

	public DateDialogPicker(Context context) {
		mContext = context;
	}

	/**
	 * @param calendar the day the picker opens on
	 * @param field the finest field picked: Calendar.YEAR, MONTH or DAY_OF_MONTH
	 */
	public void setCalendar(Calendar calendar, int field, OnDateSelectListener listener) {
		if (calendar != null) {
			mCalendar = (Calendar) calendar.clone();
		}
		mField = field;
		mListener = listener;
	}

	public void show() {
		final DatePicker picker = new DatePicker(mContext);
		picker.init(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH), null);
		picker.setMaxDate(System.currentTimeMillis());

		new AlertDialog.Builder(mContext)
				.setView(picker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar cal = Calendar.getInstance();
						cal.clear();
						cal.set(Calendar.YEAR, picker.getYear());
						if (mField != Calendar.YEAR) {
							cal.set(Calendar.MONTH, picker.getMonth());
						}
						if (mField == Calendar.DAY_OF_MONTH) {
							cal.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
						}
						if (mListener != null) {
							mListener.onSelect(cal);
						}
					}
				})
				.setNeutralButton(R.string.all, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) {
							mListener.onSelect(null);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
