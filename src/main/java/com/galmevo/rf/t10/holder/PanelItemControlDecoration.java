package com.galmevo.rf.t10.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PanelItemControlDecoration extends RecyclerView.ItemDecoration {
	private int mGridSpanCount;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PanelItemControlDecoration(Context context, int mGridSpanCount) {
		mPaint.setColor(context.getResources().getColor(android.R.color.darker_gray));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		this.mGridSpanCount = mGridSpanCount;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
	}

	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);

		int childCount = parent.getChildCount();
		// Counting from 1 puts a vertical line right of each child except the last in a row. For
		// example, span 3 skips children 3 and 6, as long as visible children start at a row
		// boundary.
		for (int i = 1; i < childCount + 1; i ++ ) {
			View view = parent.getChildAt(i - 1);
			if (i % mGridSpanCount != 0) {
				//画竖线
				Path path = new Path();
				path.moveTo(view.getRight(), view.getTop());
				path.lineTo(view.getRight(), view.getBottom());
				c.drawPath(path, mPaint);
			}
		}

		// Rounding up means 5 children with span 3 count as 2 rows, so a line is drawn. The
		// line only goes under the first row, inset by a third of the width at each end.
		int rows = (childCount + mGridSpanCount - 1) / mGridSpanCount;
		if (rows > 1) {
			//画横线
			for (int i = 0; i < mGridSpanCount; i++) {
				View view = parent.getChildAt(i);
				int gapLength = view.getWidth() / 3;
				c.drawLine(view.getLeft() + gapLength, view.getBottom(), view.getRight() - gapLength, view.getBottom(),mPaint);
			}
		}
	}
}
