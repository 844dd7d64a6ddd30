/*
 * Builds a startup guide page in code. Inside the inflated RelativeLayout it places a phone frame,
 * the phone screen image and surrounding pictures, each sized and positioned as a fraction of the
 * screen, plus a styled description line. initResource must run before initSubView, since it
 * supplies the context, screen size and resource ids the add methods read; subclasses override it
 * to change those ids. startAnims hides most pieces, slides the LED picture in, and starts a
 * TimeTriggerUtils built around refreshAnimHandler. Each message that handler receives raises a
 * count, and at set counts it reveals pieces, stopping the timer at the last one.
 */
package com.galmevo.guidenew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

@SuppressLint({ "NewApi", "ResourceAsColor" })
public class NewFragmentGuide1 extends Fragment{
	// ================================================================================
	// 属性域
	// ================================================================================
	public Context context;
	// drawable id for image view
	public int imgDoorId,imgLedId,imgPhoneId,imgWukongId;
	// Created by the add methods during initSubView and null before that; the handler and
	// startAnims use them directly.
	private ImageView  imgDoor,imgInduction,imgLed,imgPhoneMain,imgTempHum,imgWukong;

	// string id
	public int devNameId,guideDescId;
	// ARGB colour passed with the devNameId text to GuideStringUtils.
	public int devNameColor;
	private TextView tvDesc;
	// Root container from the layout; every add method appends its view here.
	private RelativeLayout lin_guide_bg;
	// Pixel sizes read in initResource; every size and margin below is a fraction of these.
	private int screenHeight,screenWidth;

	// Reset to 0 by startAnims so the sequence in refreshAnimHandler replays from its first step.
	private int time;///定时器已触发的次数

	// Only when true does onCreateView start the sequence itself; otherwise the owner must call
	// startAnims later.
	public boolean isFirstPager = true;
	// ================================================================================
	// 方法域
	// ================================================================================
	private void addDoorImg() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// On a 720 x 1280 screen the door image is 480 x 179 px, set 620 px from the top against
		// the right edge.
		params.width = (int) (0.6666667f * screenWidth);
		params.height = (int) (screenHeight * 0.13984375f);
		params.topMargin = (int) (screenHeight * 0.484375f);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		imgDoor = new ImageView(context);
		imgDoor.setImageResource(imgDoorId);
		imgDoor.setLayoutParams(params);
		lin_guide_bg.addView(imgDoor);
	}
	private void addInductionImg() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A third of the width on the left side, 240 px on a 720 px wide screen.
		params.width = (int) (0.33333334f * screenWidth);
		params.height = (int) (screenHeight * 0.20742187f);
		params.topMargin = (int) (screenHeight * 0.1640625f);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		imgInduction = new ImageView(context);
		imgInduction.setImageResource(R.drawable.ic_guide_induction);
		imgInduction.setLayoutParams(params);
		lin_guide_bg.addView(imgInduction);
	}

	private void addLedImg() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = (int) (0.33333334f * screenWidth);
		params.height = (int) (screenHeight * 0.27773437f);
		params.topMargin = (int) (screenHeight * 0.328125f);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		imgLed = new ImageView(context);
		imgLed.setImageResource(imgLedId);
		imgLed.setLayoutParams(params);
		lin_guide_bg.addView(imgLed);
	}
	// Adds the fixed phone frame with the same size and position as addPhoneImg's image. Being
	// added first, it is drawn beneath that image and stays shown while startAnims hides the
	// image.
	private void addPhone() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = (int) (0.64305556f * screenWidth);
		params.height = (int) (screenHeight * 0.36171874f);
		params.topMargin = (int) (screenHeight * 0.19609375f);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		ImageView imgPhone = new ImageView(context);
		imgPhone.setImageResource(R.drawable.ic_guide_phone);
		imgPhone.setLayoutParams(params);

		lin_guide_bg.addView(imgPhone);
	}

	private void addPhoneImg() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = (int) (0.64305556f * screenWidth);
		params.height = (int) (screenHeight * 0.36171874f);
		params.topMargin = (int) (screenHeight * 0.19609375f);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		imgPhoneMain = new ImageView(context);
		imgPhoneMain.setImageResource(imgPhoneId);
		imgPhoneMain.setLayoutParams(params);

		lin_guide_bg.addView(imgPhoneMain);
	}

	private void addTempHumImg() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = (int) (0.6666667f * screenWidth);
		params.height = (int) (screenHeight * 0.1484375f);
		params.topMargin = (int) (screenHeight * 0.32421875f);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		imgTempHum = new ImageView(context);
		imgTempHum.setImageResource(R.drawable.ic_guide_temphum);
		imgTempHum.setLayoutParams(params);
		lin_guide_bg.addView(imgTempHum);
	}
	private void addTextView() {
		float textSize1 = 0.0296875f,textSize2 = 0.05f;
		// Languages other than Chinese get smaller text: on a 1280 px high screen, sizes of 38 and
		// 64 become 34 and 60.
		if (!LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			textSize1 = 0.0265625f;
			textSize2 = 0.046875f;
		}
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Anchored to the bottom, raised by 0.21875 of the screen height (280 px at 1280) and
		// centred horizontally.
		params.bottomMargin = (int) (0.21875f * screenHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		tvDesc = new TextView(context);
		// The description and the device name go in with their own sizes, the name also with
		// devNameColor; the result becomes the text shown.
		tvDesc.setText(GuideStringUtils.getGuideString(context.getResources().getString(guideDescId),(int)(textSize1*screenHeight),
				context.getResources().getString(devNameId),(int)(textSize2*screenHeight),devNameColor));
		tvDesc.setLayoutParams(params);
		tvDesc.setGravity(Gravity.CENTER_HORIZONTAL);
		lin_guide_bg.addView(tvDesc);
	}
	private void addWokongImg() {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = (int) (0.6666667f * screenWidth);
		params.height = (int) (screenHeight * 0.15546875f);
		params.topMargin = (int) (screenHeight * 0.134375f);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		imgWukong = new ImageView(context);
		imgWukong.setImageResource(imgWukongId);
		imgWukong.setLayoutParams(params);
		lin_guide_bg.addView(imgWukong);
	}

	/**
	 * @Description : 初始化开机导航图或者提示文字的资源ID 
	 */
	public void initResource() {
		// Sets the context and screen size first; an override must call super before changing ids,
		// as NewFragmentGuide2 does, or these stay unset.
		context = CLibApplication.getAppContext();
		screenHeight = ScreenUtil.getScreenHeight();
		screenWidth = ScreenUtil.getScreenWidth();

		imgLedId = R.drawable.ic_guide_led;
		imgPhoneId =  R.drawable.ic_guide_phone_img;
		imgWukongId = R.drawable.ic_guide_wukong;
		imgDoorId = R.drawable.ic_guide_door;

		guideDescId = R.string.str_guide_desc_1;
		devNameId = R.string.wukong_dev_desc;
		devNameColor = 0xFF24CCBB;
	}

	/**
	 * @Description : 初始化子View 
	 */
	private void initSubView() {
		// The order sets the drawing order: later views draw over earlier ones, so the phone frame
		// goes first and the text last.
		addPhone();
		addPhoneImg();// 增加手机中的图片
		addLedImg();// 增加ledd灯图
		addInductionImg();// 增加感应图
		addTempHumImg();// 增加温湿度图
		addDoorImg();// 增加门锁图
		addWokongImg();// 悟空
		addTextView();// 添加文字
	}

	/**
	 * 获取动画运行触发的Handler
	 */
	private Handler refreshAnimHandler = new Handler(new Handler.Callback() {// 重定义消息接收

				// Runs on the looper of the thread that created the fragment, because the Handler
				// is built during field initialisation. This handler must stay declared before
				// mCountDownTimer, which receives it as fields initialise in order.
				@Override
				public boolean handleMessage(Message message) {
					// The count rises before the switch, so the first message makes it 1. Counts
					// 1, 4 and 6 to 10 do nothing, which spaces out the reveals.
					time ++;
					switch (time) {
					case 2:///左
						imgInduction.setVisibility(View.VISIBLE);// 从左边平移进去
						imgInduction.startAnimation(GuideAnimUtils.buildInFromLeftAnim());
						break;
					case 3:///右
						imgTempHum.setVisibility(View.VISIBLE);// 从右边平移显示
						imgTempHum.startAnimation(GuideAnimUtils.buildInFromRightAnim());
						break;
					case 5:///右
						imgDoor.setVisibility(View.VISIBLE);// 从右边平移显示
						imgDoor.startAnimation(GuideAnimUtils.buildInFromRightAnim());
						imgWukong.setVisibility(View.VISIBLE);// 从右边平移显示
						imgWukong.startAnimation(GuideAnimUtils.buildInFromRightAnim());
						break;
					// Last step: the phone screen fades in, the text plays its entrance, and the
					// timer stops. Any later message only raises the count past 11 and matches no
					// case.
					case 11:
						imgPhoneMain.setVisibility(View.VISIBLE);// 动态显示手机图
						imgPhoneMain.startAnimation(GuideAnimUtils.buildAlphaAnim());// 渐变
						tvDesc.setVisibility(View.VISIBLE);// 显示文本
						tvDesc.startAnimation(GuideAnimUtils.buildTextViewAnim());// 跳出
						// 添加结束关闭定时器
						mCountDownTimer.stop();
						break;
					default:
						break;
					}
					// true tells the Handler the message was handled.
					return true;
				}
			});
	/**
	 * 动画倒计时
	 */
	private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With attachToRoot false, the returned view is attached to container by the fragment
		// manager, not here.
		View  v = inflater.inflate(R.layout.frag_new_guide, container, false);
		
		lin_guide_bg = (RelativeLayout) v.findViewById(R.id.lin_guide_bg);
		System.gc();
		// initResource must come first, because the add methods need its context, sizes and ids,
		// and startAnims needs the views they create.
		initResource();
		initSubView();
		if(isFirstPager){
			startAnims();
		}
		
		return v;
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 触发以前所有动画
	 */
	public void startAnims() {
		// Returns when the fragment is detached or initResource has not set context.
		if (isPageActive() == false) {
			return;
		}
		////将所有动画设为 不可见
		imgPhoneMain.setVisibility(View.GONE);// 隐藏图
		tvDesc.setVisibility(View.GONE);// 隐藏文字
		imgInduction.setVisibility(View.GONE);
		imgTempHum.setVisibility(View.GONE);
		imgDoor.setVisibility(View.GONE);
		imgWukong.setVisibility(View.GONE);
		// Restarting from 0 replays the reveals at counts 2, 3, 5 and 11 on every call. The LED
		// and the phone frame are not hidden, and the LED slides in at once.
		time = 0;
		mCountDownTimer.startSecondTimer();
		imgLed.startAnimation(GuideAnimUtils.buildInFromLeftAnim());// 从左边平移进去
	}
	/**
	 * @Description : 判断Fragment是否已经销毁 
	 * @return : true,正处于使用状态
	 */
	protected final boolean isPageActive() {
		// True once the fragment is attached and initResource has run.
		return this.isAdded() && context != null;
	}
}
