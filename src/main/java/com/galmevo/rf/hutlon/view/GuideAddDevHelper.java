package com.galmevo.rf.hutlon.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galmevo.airplug.R;

/**
 * The first-use guide of the add-device page: it dims the page and rings, one after the other,
 * the password field and the start button, each with a line that says what to do. A tap moves
 * on; after the last step the guide closes and is not shown again.
 */
public class GuideAddDevHelper {
	private static final String PREF_NAME = "guide_add_dev";
	private static final String KEY_SHOWN = "guide_shown_";

	private final Activity mActivity;
	private final int mType;
	private GuideView mGuideView = null;
	private Point[] mPoints = new Point[0];
	private Runnable mOnClosed = null;

	/**
	 * @param type which guide: each type is shown once
	 */
	public GuideAddDevHelper(Activity activity, int type) {
		mActivity = activity;
		mType = type;
	}

	/** True when this guide has been shown before. */
	public boolean getGuideShowStatu() {
		return getPrefs().getBoolean(KEY_SHOWN + mType, false);
	}

	/** Builds the guide's view; {@link #show(Runnable)} puts it over the page. */
	public void createAndInitGuideView() {
		if (mGuideView == null) {
			mGuideView = new GuideView(mActivity);
		}
	}

	/** The places to ring, on screen, in the order of the steps. */
	public void setPosition(Point... points) {
		mPoints = points != null ? points : new Point[0];
	}

	/**
	 * Shows the guide; onClosed runs when the user has tapped through it.
	 */
	public void show(Runnable onClosed) {
		mOnClosed = onClosed;
		createAndInitGuideView();
		if (mGuideView.getParent() != null || mPoints.length == 0) {
			return;
		}
		ViewGroup content = (ViewGroup) mActivity.getWindow().getDecorView();
		content.addView(mGuideView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		getPrefs().edit().putBoolean(KEY_SHOWN + mType, true).apply();
	}

	/** Takes the guide away without running the close action. */
	public void dismiss() {
		if (mGuideView != null && mGuideView.getParent() != null) {
			((ViewGroup) mGuideView.getParent()).removeView(mGuideView);
		}
	}

	private void onLastStepDone() {
		dismiss();
		if (mOnClosed != null) {
			mOnClosed.run();
		}
	}

	private SharedPreferences getPrefs() {
		return mActivity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private class GuideView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		private final String[] mTips;
		private final float mRadius;
		private int mStep = 0;

		GuideView(Context context) {
			super(context);
			float density = getResources().getDisplayMetrics().density;
			mRadius = 36 * density;
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3 * density);
			mPaint.setColor(Color.WHITE);
			mTextPaint.setColor(Color.WHITE);
			mTextPaint.setTextSize(16 * density);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTips = new String[] {
					context.getString(R.string.htl_guide_input_wifi_pwd),
					context.getString(R.string.htl_guide_tap_start)};
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(0xB3000000);
			if (mStep >= mPoints.length || mPoints[mStep] == null) {
				return;
			}
			int[] origin = new int[2];
			getLocationOnScreen(origin);
			float x = mPoints[mStep].x - origin[0];
			float y = mPoints[mStep].y - origin[1];
			canvas.drawCircle(x, y, mRadius, mPaint);
			String tip = mStep < mTips.length ? mTips[mStep] : "";
			// The tip goes below the ring, or above it when the ring is in the lower half.
			float tipY = y < getHeight() / 2f ? y + mRadius * 2 : y - mRadius * 1.5f;
			canvas.drawText(tip, getWidth() / 2f, tipY, mTextPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mStep++;
				if (mStep >= mPoints.length) {
					onLastStepDone();
				} else {
					invalidate();
				}
			}
			return true;
		}
	}
}
