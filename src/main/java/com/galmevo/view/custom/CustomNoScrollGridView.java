/*
 * A GridView that lays out every row at full height and consumes drag gestures, so it can sit
 * inside a scrolling parent without scrolling itself.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

public class CustomNoScrollGridView extends GridView
 {
	public CustomNoScrollGridView(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CustomNoScrollGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomNoScrollGridView(Context context)
	{
		super(context);
	}

	 // 拦截移动事件，禁止滚动
	 @Override
	 public boolean dispatchTouchEvent(MotionEvent ev) {

	     // Consuming ACTION_MOVE stops the grid from scrolling, while down, up and other events
	     // still reach GridView.
	     if(ev.getAction() == MotionEvent.ACTION_MOVE)
             return true;

	     return super.dispatchTouchEvent(ev);
	 }

    	// 展开全部内容，不再滚动
    	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// AT_MOST with a very large height lets every row be measured; the shift keeps the size
		// clear of the MeasureSpec mode bits.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
