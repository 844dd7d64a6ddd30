/*
 * Holds the items, the current choice and the listener set before show, and builds a new
 * single-choice dialog on each call to show. A tap reports the item and also keeps it as the
 * choice for the next show.
 */
package com.galmevo.rf.hutlon.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Lets the user pick one category from a list; the current one starts checked.
 */
public class CatagoryDialogPicker {
	private final Context mContext;
	private String[] mItems = new String[0];
	private String mSelection = null;
	private OnCatagorySelectListener mListener = null;

	public interface OnCatagorySelectListener {
		void onSelect(String catagory);
	}

	public CatagoryDialogPicker(Context context) {
		mContext = context;
	}

	public void setItems(String[] items) {
		// A null array becomes empty, so show never loops over null.
		mItems = items != null ? items : new String[0];
	}

	public void setSelection(String item) {
		mSelection = item;
	}

	public void setCatagoryListener(OnCatagorySelectListener listener) {
		mListener = listener;
	}

	public void show() {
		// Stays -1 when the selection is null or not among the items, and then no row is checked.
		int checked = -1;
		for (int i = 0; i < mItems.length; i++) {
			if (mItems[i].equals(mSelection)) {
				checked = i;
				break;
			}
		}
		new AlertDialog.Builder(mContext)
				.setSingleChoiceItems(mItems, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes on the first tap; the tapped item becomes the
						// selection before the listener is told.
						dialog.dismiss();
						mSelection = mItems[which];
						if (mListener != null) {
							mListener.onSelect(mSelection);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
