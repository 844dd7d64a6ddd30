/*
 * Draws divider lines over a grid RecyclerView after its children are drawn, using a one-pixel
 * stroke whose colour is set in the constructor. Each child gets a vertical line on its right
 * edge, shortened at both ends, unless the span is 1. Each child except the last mGridSpanCount
 * gets a full-width line along its bottom edge.
 */
package com.galmevo.rf.t10.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.airplug.R;

public class PanelItemEditDecoration extends RecyclerView.ItemDecoration {
	private int mGridSpanCount;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PanelItemEditDecoration(Context context, int mGridSpanCount) {
		mPaint.setColor(context.getResources().getColor(R.color.comm_black_60));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		this.mGridSpanCount = mGridSpanCount;
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);

		int childCount = parent.getChildCount();
		for (int i = 1; i < childCount + 1; i++) {
			// Every child gets a right-hand line inset by a third of its height, but only when
			// span is not 1.
			if (mGridSpanCount != 1) {
				View view = parent.getChildAt(i - 1);
				// A child 90 px tall gets a right-edge line from 30 px below its top to 30 px
				// above its bottom.
				int gapLength = view.getHeight() / 3;
				//画竖线
				Path path = new Path();
				path.moveTo(view.getRight(), view.getTop() + gapLength);
				path.lineTo(view.getRight(), view.getBottom() - gapLength);
				c.drawPath(path, mPaint);
			}
		}

		// With 7 children and span 3, children 0 to 3 get a bottom line and the last three do not.
		for (int i = 0; i < childCount - mGridSpanCount; i++) {
			View view = parent.getChildAt(i);
			c.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), mPaint);
		}
	}
}
