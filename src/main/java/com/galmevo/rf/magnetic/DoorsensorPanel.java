package com.galmevo.rf.magnetic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.galmevo.rf.InfraredMagnetic2in1.InfrMagnetPanel;

/**
 * 门磁控制面板: the door sensor's and the door lock's rings. The outer ring shows the door (open:
 * a gap at the top), the inner one the guard or the lock; an alert rings the panel and shows its
 * message for a while.
 */
public class DoorsensorPanel extends InfrMagnetPanel {
	private static final int SF_ALERT_MS_TIME = 10000;
	/** The panel's colour sets: inner ring 0 warns, 1 is quiet; outer ring 3 warns, 4 is quiet. */
	private static final int INNER_WARN = 0, INNER_QUIET = 1;

	private final Paint mAlertPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mShowAlertStroke = false;
	private String mStatusStr = null;

	private final Runnable mAlertClear = new Runnable() {
		@Override
		public void run() {
			setAlertStroke(false, null);
			refreshView();
		}
	};

	public DoorsensorPanel(Context context) {
		this(context, null);
	}

	public DoorsensorPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAlertPaint.setStyle(Paint.Style.STROKE);
		mAlertPaint.setColor(0xffff396a);
		mAlertPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
	}

	/**
	 * @param isWarn the inner ring warns (unguarded, or the lock open)
	 * @param isOpen the door is open: the outer ring warns
	 */
	public void setPanelShowStatus(boolean isWarn, boolean isOpen) {
		set2in1PanelShowStatus(true, isOpen);
		set2in1PanelInnerIndex(isWarn ? INNER_WARN : INNER_QUIET);
	}

	/**
	 * Rings the panel in red and shows msg in place of the status for SF_ALERT_MS_TIME, or takes
	 * the alert away.
	 */
	public void setAlertStroke(boolean show, String msg) {
		removeCallbacks(mAlertClear);
		mShowAlertStroke = show && !TextUtils.isEmpty(msg);
		super.setStatusStr(mShowAlertStroke ? msg : mStatusStr);
		if (mShowAlertStroke) {
			postDelayed(mAlertClear, SF_ALERT_MS_TIME);
		}
	}

	@Override
	public void setStatusStr(String status) {
		mStatusStr = status;
		if (!mShowAlertStroke) {
			super.setStatusStr(status);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mShowAlertStroke) {
			float inset = mAlertPaint.getStrokeWidth() / 2;
			canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mAlertPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mAlertClear);
		super.onDetachedFromWindow();
	}
}
