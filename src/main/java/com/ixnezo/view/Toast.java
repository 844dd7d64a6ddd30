/*
 * Shows short text messages in a window added straight to the WindowManager, instead of the
 * platform Toast. makeText reuses one static instance and one static TextView, updating only the
 * text and the duration. show adds the view with toast window flags and posts a delayed removal on
 * a static Handler. Showing again while visible removes the view and cancels the pending removal
 * before adding it anew, so only one message is on screen at a time.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

public class Toast {
	
	public final static int LENGTH_LONG = 3000;	
	public final static int LENGTH_SHORT = 1500;
	private static WindowManager wm;
	private static Toast _instance;
	private static TextView mTextView;
	private int mDuration;
	private int mGravity;
	private Context mContext;
	private int offsetx,offsety;

	/**
	 * Created when the class loads, so it runs on the looper of the thread that first touches
	 * Toast.
	 */
	private static Handler handler = new Handler();
	
	public Toast(Context context) {
		// The static singleton keeps the application context rather than the caller's. The window
		// manager is fetched again each time a Toast is constructed.
		mContext = context.getApplicationContext();
		wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
	
	}
	
	public static Toast makeText(Context context, int resId, int duration)
			throws Resources.NotFoundException {
		return makeText(context, context.getResources().getText(resId), duration);
	}
	
	public static Toast makeText(Context context, CharSequence text, int duration) {
		// The first caller's context creates the instance. Later contexts are only used for
		// resources and dip conversion while the TextView is first built.
		if (_instance == null) {
			_instance = new Toast(context);
		}
		if (mTextView == null) {
			
			mTextView = new TextView(_instance.mContext);
			LayoutParams tmp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			mTextView.setLayoutParams(tmp);
			mTextView.setTextColor(context.getResources().getColor(R.color.white));
			mTextView.setPadding(MyUtils.dip2px(context, 12), MyUtils.dip2px(context, 6), MyUtils.dip2px(context, 12), MyUtils.dip2px(context, 6));
			mTextView.setBackgroundResource(R.drawable.custom_toast);
			mTextView.setTextSize(MyUtils.dip2px(context, 4));
		}	
		mTextView.setText(text);
		// Only 1 selects 3000 ms; every other value gives 1500 ms.
		if(duration == 1){
			_instance.mDuration = LENGTH_LONG;
		}
		else{
			_instance.mDuration = LENGTH_SHORT;
		}
		return _instance;
	}

	public void setGravity(int gravity,int xOffset, int yOffset){
		mGravity = gravity;
		offsetx=xOffset;
		offsety=yOffset;
	}
	
	public void show(){
		if(mTextView != null){
			LayoutParams params = new LayoutParams();
			params.gravity = mGravity;
			params.height = LayoutParams.WRAP_CONTENT; 
			params.width = LayoutParams.WRAP_CONTENT; 
			// The window takes no focus and no touches, so input still goes to the window below.
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON; 
			params.format = PixelFormat.TRANSLUCENT;
			params.windowAnimations = R.style.Animation_Toast;
			params.x=offsetx;
			params.y=offsety;
			params.type = WindowManager.LayoutParams.TYPE_TOAST;
			// The earlier removal timer is cancelled so it cannot take down the newly shown text
			// early.
			if(mTextView.getParent() != null){
				wm.removeView(mTextView);
				handler.removeCallbacksAndMessages(null);
			}
			wm.addView(mTextView, params);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The view may already have been removed by a later show, so its parent is
					// checked first.
					if(mTextView != null &&mTextView.getParent()!=null){
						wm.removeViewImmediate(mTextView);
					}
				}
			}, mDuration);
		}
	}
}
