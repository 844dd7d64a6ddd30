package com.galmevo.rf.magnetic;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.galmevo.view.custom.curvescroll.CurveScrollAdapter;
import com.galmevo.view.custom.curvescroll.CurveScrollView;

/**
 * The history curve of the RF panels: the points of a device's records slide along a curve.
 * Drawing and scrolling are those of {@link CurveScrollView}; the panels hand it their records
 * through a {@link CurveScrollDataAdapter}.
 */
public class CurveScroll extends CurveScrollView {

	public CurveScroll(Context context) {
		super(context);
	}

	public CurveScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the adapter's items; each later notifyDataSetChanged on it redraws the curve.
	 */
	public void setCurveScrollAdapter(final CurveScrollDataAdapter adapter) {
		CurveScrollAdapter viewAdapter = new CurveScrollAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public com.galmevo.view.custom.curvescroll.CurveScrollData getItemData(int position) {
				CurveScrollData item = adapter.getItemData(position);
				com.galmevo.view.custom.curvescroll.CurveScrollData data =
						new com.galmevo.view.custom.curvescroll.CurveScrollData();
				if (item != null) {
					data.mAction = item.mAction;
					data.mTime = item.mTime;
					data.mPointColor = item.mPointColor;
				}
				return data;
			}
		};
		adapter.mViewAdapter = viewAdapter;
		setCurveScrollAdapter(viewAdapter);
	}

	/** One point of the curve: the action above it, the time below it and its colour. */
	public static class CurveScrollData {
		public String mAction = null;
		public String mTime = null;
		public int mPointColor = Color.TRANSPARENT;
	}

	/** The records that the curve shows, newest first. */
	public static abstract class CurveScrollDataAdapter {
		private CurveScrollAdapter mViewAdapter;

		public abstract int getCount();

		public abstract CurveScrollData getItemData(int position);

		/** Redraws the curve that shows this adapter, if one does. */
		public void notifyDataSetChanged() {
			if (mViewAdapter != null) {
				mViewAdapter.notifyDataSetChanged();
			}
		}
	}
}
