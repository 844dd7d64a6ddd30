/*
 * Shows a text-only popup whose TextView is built in code, centred on the activity's decor view
 * and optionally moved toward one screen edge. Setters only store values. show first rewrites the
 * text for the requested direction in checkTextDirection, then initView builds the view once and
 * sets the text on every call. The offset for an edge gravity comes from the screen size, the
 * measured text view and mRateOffset, and it is reset to zero before each computation. The actual
 * showAtLocation is posted so it runs once the decor view is ready, and calling show while the
 * popup is visible dismisses it instead.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class CustomPopupWindow extends PopupWindow {
	private Activity mActivity = null;
	private String mTips = null;
	/**
	 * Share of the gap between the view and the screen edge that is used as the offset for edge
	 * gravities; changed through setViewOffset.
	 */
	private float mRateOffset = 0.7f;
	private int mTextColor = Color.WHITE;
	private TextView conentView = null;
	private boolean isCancelable = false;
	private int showYDelta = 0;
	private int showXDelta;
	/**
	 * mTextDirection is the requested direction and mCurDirection is the form mTips is in now;
	 * true means horizontal for both.
	 */
	private boolean mTextDirection = true;
	private boolean mCurDirection = true;
	
	/**
	 * 仅文本显示PopupWindow
	 * 
	 * @param activity
	 *            父窗口
	 */
	public CustomPopupWindow(Activity activity) {
		this(activity, "", true);
	}

	public CustomPopupWindow(Activity activity, String msg, boolean horizontal) {
		this.mActivity = activity;
		this.mTips = msg;
		this.mTextDirection = horizontal;
	}
	
	/**
	 * mCurDirection records which form mTips is currently in, so each conversion is applied once.
	 * Going vertical puts a newline after every character but the last: "abc" becomes "a\nb\nc".
	 * Going back removes every newline, including any the message already had. An empty message
	 * stays empty.
	 */
	private void checkTextDirection() {
		if (mCurDirection && !mTextDirection) {
			int i = 0;
			StringBuilder sb = new StringBuilder();
			for (i = 0; i < mTips.length() - 1; i++) {
				sb.append(mTips.charAt(i)).append("\n");
			}
			// After the loop, i is length - 1 for non-empty text, so the last character is added
			// without a trailing newline; for empty text, i is 0 and nothing is added.
			if (i < mTips.length()) {
				sb.append(mTips.charAt(i));
			}
			mTips = sb.toString();
			mCurDirection = mTextDirection;
		} else if (!mCurDirection && mTextDirection) {
			mTips = mTips.replaceAll("\n", "");
			mCurDirection = mTextDirection;
		}
	}
	
	/**
	 * Colour and cancelable flag are copied into the view only on the first call; the text on
	 * every call.
	 */
	private void initView() {
		if (conentView == null) {
			conentView = new TextView(mActivity);
			// The 10 dp padding and the 48 dp minimum height are converted to pixels for the
			// current screen density.
			int padding = ScreenUtil.dp2px(mActivity, 10);
			
			conentView.setGravity(Gravity.CENTER);
			conentView.setMinHeight(ScreenUtil.dp2px(mActivity, 48));
			conentView.setBackgroundResource(R.drawable.shape_round_rectangle);
			conentView.setTextColor(mTextColor);
			conentView.setPadding(padding, padding, padding, padding);
			conentView.setText(mTips);
			conentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			
			setContentView(conentView);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// isCancelable is read only here, on the first show, so setCancelable must be called
			// before that.
			setFocusable(isCancelable);
			setOutsideTouchable(isCancelable);
			update();
			
			setBackgroundDrawable(new ColorDrawable(0));
		}
		conentView.setText(mTips);
	}
	
	public void cancel() {
		if (isShowing()) {
			dismiss();
		}
	}

	/**
	 * 是否允许点空白处解除窗口
	 * 
	 * @param cancelable
	 */
	public void setCancelable(boolean cancelable){
		this.isCancelable = cancelable;
	}
	
	/**
	 * 设置显示的文字
	 * 
	 * @param tips
	 */
	public void setMessage(String tips) {
		this.mTips = tips;
		// New text is always treated as horizontal, so checkTextDirection converts it again if
		// vertical is requested; with vertical set, "ab" becomes "a", newline, "b" at the next
		// show.
		mCurDirection = true;
	}

	/**
	 * 设置文字颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		mTextColor = color;
	}

	/**
	 * 设置文字的显示方向
	 * 
	 * @param horizontal
	 */
	public void setTextDirection(boolean horizontal) {
		// Takes effect at the next show, when checkTextDirection rewrites mTips.
		mTextDirection = horizontal;
	}

	/**
	 * 设置窗口相对屏幕的偏移比例
	 * 
	 * @param offset
	 *            Value between 0-100.
	 */
	public void setViewOffset(int offset) {
		// Only values from 1 to 99 are kept: 20 gives 0.2, while 0 or 100 leaves the current rate.
		if (0 < offset && 100 > offset) {
			mRateOffset = (float) offset / 100.0f;
		}
	}

	/**
	 * 显示窗口
	 * 
	 * @param gravity
	 */
	@SuppressLint("RtlHardcoded")
	public void show(final int gravity) {
		// A window that is already visible is dismissed instead, so repeated calls toggle it.
		if (!isShowing()) {
			checkTextDirection();
			initView();
			// The offsets are cleared on every show so that an earlier edge gravity does not carry
			// over to a centred one.
			showXDelta = 0;
			showYDelta = 0;
		
			switch (gravity) {
			case Gravity.NO_GRAVITY:
				break;
			case Gravity.TOP:
				int screenHeight = ScreenUtil.getScreenHeight();
				int contentHeight = conentView.getMeasuredHeight();
				// A view that has not been laid out reports 0, so it is measured with UNSPECIFIED
				// specs to get its natural size.
				if (contentHeight == 0) {
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					conentView.measure(w, h);
					contentHeight = conentView.getMeasuredHeight();
				}
				// Example: a screen 1280 px high, a view 100 px high and a rate of 0.7 give 1180 *
				// 0.7 / 2 = 413, which is negated to move the window 413 px above centre.
				showYDelta = (int) ((screenHeight - contentHeight) * mRateOffset / 2);
				showYDelta = -showYDelta;
				break;
			case Gravity.BOTTOM:
				screenHeight = ScreenUtil.getScreenHeight();
				contentHeight = conentView.getMeasuredHeight();
				if (contentHeight == 0) {
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					conentView.measure(w, h);
					contentHeight = conentView.getMeasuredHeight();
				}
				// The positive offset moves the window below centre.
				showYDelta = (int) ((screenHeight - contentHeight) * mRateOffset / 2);
				break;
			case Gravity.LEFT:
				int screenWidth = ScreenUtil.getScreenWidth();
				int contentWidth = conentView.getMeasuredWidth();
				if (contentWidth == 0) {
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					conentView.measure(w, h);
					contentWidth = conentView.getMeasuredWidth();
				}
				// Negated so the window moves left of centre; RIGHT uses the same amount without
				// negating it.
				showXDelta = (int) ((screenWidth - contentWidth) * mRateOffset / 2);
				showXDelta = -showXDelta;
				break;
			case Gravity.RIGHT:
				screenWidth = ScreenUtil.getScreenWidth();
				contentWidth = conentView.getMeasuredWidth();
				if (contentWidth == 0) {
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					conentView.measure(w, h);
					contentWidth = conentView.getMeasuredWidth();
				}
				showXDelta = (int) ((screenWidth - contentWidth) * mRateOffset / 2);
				break;
			case Gravity.CENTER_VERTICAL:
				break;
			case Gravity.FILL_VERTICAL:
				break;
			case Gravity.CENTER_HORIZONTAL:
				break;
			case Gravity.FILL_HORIZONTAL:
				break;
			case Gravity.CENTER:
				break;
			case Gravity.END:
				break;
			case Gravity.START:
				break;
			default:
				break;
			}
        	
        	Runnable runnable = new Runnable () {
        		public void run() {
        			// Because of Gravity.CENTER, the offsets are measured from the centre.
        			showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, showXDelta,showYDelta);
        		}
        	};
        	// Posting to the decor view defers the show until pending UI-thread work is done; when
        	// there is no decor view, a Handler on the calling thread's looper runs it after 500
        	// ms.
        	Window window = mActivity.getWindow();
        	if (window != null && window.getDecorView() != null) {
        		window.getDecorView().post(runnable);
        	} else {
        		Handler handler = new Handler();
        		handler.postDelayed(runnable, 500);
        	}
		} else {
			dismiss();
		}
	}
	
	public void showCenter() {
		// Gravity.CENTER leaves both offsets at zero, so the text appears in the middle of the
		// screen.
		show(Gravity.CENTER);
	}
}
