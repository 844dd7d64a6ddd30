/*
 * Shows a short-lived popup built from an inflated layout that holds a tip text, an optional
 * background image and an optional icon. The popup is centred on the activity's decor view and can
 * be pushed toward one screen edge. Setters only store values; refreshUI copies them into the
 * views, and initView runs refreshUI plus the window setup once, on the first show. show works out
 * an x or y offset from the screen size, the content's measured size and mRateOffset, then posts
 * the actual showAtLocation so it runs once the decor view can take it. When the
 * background-animation flag is set, the posted code also starts a repeating rotation of the
 * background image.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class CustomImagePopupWindow extends PopupWindow {

	private Activity mActivity = null;
	private String mTips = null;
	private int mImageRid = 0;
	private int mImageBgRid = 0;
	private boolean mImageBgAnim = false;
	
	/**
	 * Fraction of the free space between the content and the screen edge that an edge gravity
	 * moves the window by; changed through setViewOffset.
	 */
	private float mRateOffset = 0.7f;
	private int mTextColor = Color.WHITE;
	private View contentView = null;
	private boolean isCancelable = false;
	/**
	 * Offsets from the screen centre that are passed to showAtLocation; a negative y moves the
	 * window up and a negative x moves it left. They keep their values after show, and refreshUI
	 * moves the window to them.
	 */
	private int showYDelta = 0;
	private int showXDelta;
	private ImageView mImgvImageBg;
	private ImageView mImgvImage;
	/**
	 * Guards initView so the layout setup and the window flags are applied only once per instance.
	 */
	private boolean mWindowInited = false;
	
	/**
	 * 带背景图的PopupWindow
	 * 
	 * @param activity
	 *            父类activity
	 */
	public CustomImagePopupWindow(Activity activity) {
		// Starts with empty text, which refreshUI replaces with the history_setting_cleared
		// string, and with the finish drawable as the icon.
		this(activity, "", R.drawable.ic_history_setting_finish);
	}

	public CustomImagePopupWindow(Activity activity, String txt, int msgImageRid) {
		this.mActivity = activity;
		this.mTips = txt;
		this.mImageRid = msgImageRid;
	}
	
	private void initView() {
		// isCancelable is read only here, so setCancelable must be called before the first show to
		// affect focus and outside touches.
		if (!mWindowInited) {
			mWindowInited = true;
			refreshUI();
			
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(isCancelable);
			setOutsideTouchable(isCancelable);// 设置是否点PopupWindow以外的任意地方以dismiss这个PopupWindow.
			update();
			
			setBackgroundDrawable(new ColorDrawable(0));// 设置要显示的背景
		}
	}
	
	
	/**
	 * 获取背景图片上的动画
	 * @return
	 */
	public Animation getAnimation(){
		// Returns the animation from the cached background view when there is one; otherwise it
		// looks the view up by id in the inflated layout.
		if(null != mImgvImageBg){
			return mImgvImageBg.getAnimation();
		}else
			return contentView.findViewById(R.id.imgv_history_setting_background).getAnimation();
	}

	/**
	 * Can be called again after a setter to push new values into the views; the layout is inflated
	 * once and then reused.
	 */
	public void refreshUI(){
		if (contentView == null) {
			contentView = LayoutInflater.from(mActivity).inflate(
					R.layout.dialog_history_setting, null);
		}
		//提示信息
		TextView txtView = (TextView)contentView.findViewById(R.id.txt_history_setting_tips);
		// An empty or null message is replaced by the default string, and that string is stored
		// back in mTips, so later refreshes show the same text.
		if(!TextUtils.isEmpty(mTips)){
			txtView.setText(mTips);
		}else {
			mTips =  mActivity.getString(R.string.history_setting_cleared);
			txtView.setText(mTips);
		}
		
		//图片背景
		mImgvImageBg = (ImageView)contentView.findViewById(R.id.imgv_history_setting_background);

		// A zero resource id means no background: the image view is made transparent rather than
		// hidden.
		if(0 != mImageBgRid){
			mImgvImageBg.setBackgroundResource(mImageBgRid);
		}else {
			mImgvImageBg.setBackgroundColor(Color.TRANSPARENT);
		}
		
		//图片
		mImgvImage = (ImageView)contentView.findViewById(R.id.imgv_history_setting_normal);
		// A zero icon id hides the icon with GONE, so it takes no space in the layout.
		if(0 != mImageRid){
			mImgvImage.setVisibility(View.VISIBLE);
			mImgvImage.setImageDrawable(mActivity.getResources().getDrawable(mImageRid));
		}else {
			mImgvImage.setVisibility(View.GONE);
		}
		setContentView(contentView);
		// 已有偏移时按偏移更新窗口位置
		if (showXDelta != 0 || showYDelta != 0) {
            update(showXDelta, showYDelta, -1, -1);
        }
	}

	/**
	 *  是否允许点击取消
	 * @param cancelable
	 */
	public void setCancelable(boolean cancelable){
		this.isCancelable = cancelable;
	}
	
	/**
	 *  背景图片是否启动动画
	 * @param anim
	 */
	public void setImageBgAnim(boolean anim){
		this.mImageBgAnim = anim;
	}
	/**
	 * 设置弹出框背景图片
	 * @param resid
	 */
	public void setImageBgRid(int resid) {
		this.mImageBgRid = resid;
	}
	
	/**
	 * 设置弹出框图标
	 * @param resid
	 */
	public void setImageRid(int resid) {
		this.mImageRid = resid;
	}
	
	/**
	 * 设置显示的文字
	 * @param tips
	 */
	public void setMessage(String tips) {
		this.mTips = tips;
	}
	
	/**
	 * 设置文字颜色
	 * @param color
	 */
	public void setTextColor(int color) {
		mTextColor = color;
	}
	
	/**
	 * 设置窗口相对屏幕的偏移比例
	 * @param offset Value between 0-100.
	 */
	public void setViewOffset(int offset) {
		// Only values from 1 to 99 are accepted: 35 gives 0.35, while 0, 100 or anything outside
		// that range leaves the previous rate.
		if (0 < offset && 100 > offset) {
			mRateOffset = (float)offset / 100.0f;
		}
	}
	
	/**
	 * 显示窗口
	 * 
	 * @param gravity
	 */
	public void show(final int gravity) {
		// Calling show while the window is up dismisses it instead, so repeated calls toggle the
		// window.
		if (!isShowing()) {
			initView();
		
			switch (gravity) {
			case Gravity.NO_GRAVITY:
				break;
			case Gravity.TOP:
				int screenHeight = ScreenUtil.getScreenHeight();
				int contentHeight = contentView.getMeasuredHeight();
				// Before layout the measured size is 0, so the view is measured with UNSPECIFIED
				// specs to get its natural size.
				if (contentHeight == 0) {
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					contentView.measure(w, h);
					contentHeight = contentView.getMeasuredHeight();
				}
				// Example: a screen 1920 px high, content 200 px high and a rate of 0.7 give 1720
				// * 0.7 / 2 = 602, which is negated to -602 so the window sits 602 px above
				// centre.
				showYDelta = (int) ((screenHeight - contentHeight) * mRateOffset / 2);
				showYDelta = -showYDelta;
				break;
			case Gravity.BOTTOM:
				screenHeight = ScreenUtil.getScreenHeight();
				contentHeight = contentView.getMeasuredHeight();
				if (contentHeight == 0) {
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					contentView.measure(w, h);
					contentHeight = contentView.getMeasuredHeight();
				}
				// Uses the same distance as TOP, but positive, which moves the window below
				// centre.
				showYDelta = (int) ((screenHeight - contentHeight) * mRateOffset / 2);
				break;
			case Gravity.LEFT:
				int screenWidth = ScreenUtil.getScreenWidth();
				int contentWidth = contentView.getMeasuredWidth();
				if (contentWidth == 0) {
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					contentView.measure(w, h);
					contentWidth = contentView.getMeasuredWidth();
				}
				// Example: a screen 1080 px wide, content 400 px wide and a rate of 0.5 give 680 *
				// 0.5 / 2 = 170, which is negated so the window sits 170 px left of centre.
				showXDelta = (int) ((screenWidth - contentWidth) * mRateOffset / 2);
				showXDelta = -showXDelta;
				break;
			case Gravity.RIGHT:
				screenWidth = ScreenUtil.getScreenWidth();
				contentWidth = contentView.getMeasuredWidth();
				if (contentWidth == 0) {
					int w = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					int h = View.MeasureSpec.makeMeasureSpec(0,
							View.MeasureSpec.UNSPECIFIED);
					contentView.measure(w, h);
					contentWidth = contentView.getMeasuredWidth();
				}
				// A positive x moves the window right of centre by the same amount that LEFT would
				// move it left.
				showXDelta = (int) ((screenWidth - contentWidth) * mRateOffset / 2);
				break;
			// Centre and the remaining gravities compute no new offset.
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
        			// Gravity.CENTER makes the offsets relative to the centre of the decor view's
        			// window.
        			showAtLocation(mActivity.getWindow().getDecorView(), Gravity.CENTER, showXDelta,showYDelta);
        			
        			if(null != mImgvImageBg && mImageBgAnim){
        				// Turns the background image from 0 to 359 degrees around its own centre
        				// every 1000 ms, repeated Integer.MAX_VALUE times.
        				RotateAnimation rotate = new RotateAnimation(0f, 359f, 
      		        		 Animation.RELATIVE_TO_SELF, 0.5f, 
      		        		 Animation.RELATIVE_TO_SELF, 0.5f);
      		        	rotate.setRepeatCount(Integer.MAX_VALUE);     
      		        	rotate.setDuration(1000);
      		        	mImgvImageBg.startAnimation(rotate);
      		        	mImgvImageBg.requestFocus();     
      		        	mImgvImageBg.requestFocusFromTouch();  
        			}
        		}
        	};
        	// Posting to the decor view runs the show after pending work on the UI thread; when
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
		// Uses Gravity.CENTER, for which the switch computes no offset.
		show(Gravity.CENTER);
	}
	
	public void cancel() {
		// Unlike show, this never opens the window; it only closes the window when it is up.
		if (isShowing()) {
			dismiss();
		}
	}
	
	
}
