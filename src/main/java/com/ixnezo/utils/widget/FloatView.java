/*
 * Makes a text view that the user can drag around the screen inside its own window. Each touch
 * event is turned into a screen position, taken from the raw coordinates minus the status bar
 * height. Once the finger is more than MOVE_THRESHOLD pixels from where it went down on either
 * axis, the window's layout params are moved. The window manager and the layout params come from
 * the application context, so the params object may be shared with the code that first added the
 * window.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.ixnezo.utils.screen.ScreenUtil;

public class FloatView extends TextView {

	/**
	 * Touch position in screen coordinates below the status bar, refreshed on each event.
	 */
	private float x, y;
	/**
	 * Finger offset inside the view at ACTION_DOWN, kept so the window moves without jumping under
	 * the finger.
	 */
	private float startX, startY;
	private float endX, endY;
	private float downX, downY;
	public final static int MOVE_THRESHOLD = 50;
	public final static int STATUS_BAR_HEIGHT = 25;
	// 手机屏幕窗口管理类
	private WindowManager wm;
	// 窗口参数设定
	private WindowManager.LayoutParams wmParams;
	/**
	 * Starts at -1 and goes up on every event without being reset here, so it is above 0 from the
	 * second event on.
	 */
	private int TOUCH_TIMES = -1;

	public FloatView(Context context) {
		super(context);
		wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		CLibApplication app = (CLibApplication) getContext().getApplicationContext();
		wmParams = app.getWindowParams();
	}

	/**
	 * The window origin is the touch point minus the grab offset; for a grab at (10,20) and a
	 * touch at (300,500), the window moves to (290,480).
	 */
	private void updateViewPosition() {
		// 设置好悬浮窗口的位置，刷新其位置
		wmParams.x = (int) (x - startX);
		wmParams.y = (int) (y - startY);
		wm.updateViewLayout(this, wmParams);
	}

	public float getx() {
		return x;
	}

	public float gety() {
		return y;
	}

	public boolean onTouchEvent(MotionEvent event) {
		TOUCH_TIMES++;
		x = event.getRawX();
		// The device's status bar height is taken off so that y matches window coordinates below
		// it.
		y = event.getRawY() - ScreenUtil.getStatusBarHeight(getContext());
		switch (event.getAction()) {

		case MotionEvent.ACTION_MOVE:
			endX = x;
			endY = y;
			// Distance is measured from the down point, not the last move, so once past the
			// threshold every later move repositions the window.
			if (Math.abs(endX - downX) > MOVE_THRESHOLD || Math.abs(endY - downY) > MOVE_THRESHOLD) {
				updateViewPosition();
			}
			break;

		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY();
			downX = endX = x;
			downY = endY = y;
			break;
		case MotionEvent.ACTION_UP:
			endX = x;
			endY = y;
			if (Math.abs(endX - downX) > MOVE_THRESHOLD || Math.abs(endY - downY) > MOVE_THRESHOLD) {
				updateViewPosition();
			}
			break;
		}

		// After a drag the event is consumed, which keeps TextView from treating the release as a
		// tap; small movements still reach TextView so clicks work.
		if (Math.abs(endX - downX) > MOVE_THRESHOLD || Math.abs(endY - downY) > MOVE_THRESHOLD) {
			if (TOUCH_TIMES > 0) {
				return true;
			} else {
				return super.onTouchEvent(event);
			}
		} else {
			return super.onTouchEvent(event);
		}

	}
}
