/*
 * Draws and runs a touch panel for controlling a lamp. A control area shows either a hue wheel, a
 * color-temperature gradient or a cold-light cone. Below it sit a strip with the power, left and
 * mode buttons and a row of three quick-select labels. A ring indicator and a vertical brightness
 * bar are hosted as child views. onMeasure stores the size and initStaticData derives every
 * rectangle, shader and paint from it, so drawing, hit-testing and refreshView have no effect
 * until a measure pass with a nonzero size has run. onTouchEvent records which region a finger
 * went down in as a single bit in touchArea, turns drags in the control area into color,
 * temperature or brightness changes, and on release reports clicks or final values to the two
 * listener interfaces. The public setters write shared state such as powerStatus, modeStatus,
 * rgbValue and the brightness fields, then reposition the ring through refreshView or just
 * invalidate.
 */
package com.galmevo.view.custom;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

import com.galmevo.base.R;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Random;

/**
 * Panel drawing happens in dispatchDraw before the children are drawn, so the background, buttons,
 * labels and color thumb always sit under the ring and the vertical bar.
 */
public class CustomLightPanelView extends ViewGroup {

	private static final String TAG = "CustomLightPanelView";
	private static final boolean DEBUG = false;

	/**
	 * Values for powerStatus. Any status other than ON blocks color picking and brightness drags.
	 * NA additionally paints the cold-light background black and leaves the power icon's alpha as
	 * it was last set.
	 */
	public static final int POWER_STATUS_NA = 0;
	public static final int POWER_STATUS_OFF = 1;
	public static final int POWER_STATUS_ON = 2;

	/**
	 * Values for curTouchState. PREESED is set on ACTION_DOWN and cleared on up or cancel, or when
	 * the finger slides off the left and mode buttons. While it is set, drawAreaPanel draws the
	 * press highlight circle.
	 */
	private static int _NA = 0, PREESED = 1;

	/**
	 * Brightness fractions tied to the three quick-select bits: 0.2 to bit 0, 0.5 to bit 1 and 1
	 * to bit 2. setScaleExtraMode compares against them with exact float equality, so with a
	 * maximum of 100 a value of 20 selects bit 0, while 21 selects no bit at all.
	 */
	private final float LIGHT_SCALE_LIT = 0.2f;
	private final float LIGHT_SCALE_MOD = 0.5f;
	private final float LIGHT_SCALE_BIG = 1f;

	
	/** 选色模式*/
	public static final int MODE_NA_SELECT = 0;
	/** rgb选色模式*/
	public static final int MODE_RGB_SELECT = 1;
	/** 色温选色模式*/
	public static final int MODE_COLORT_SELECT = 2;
	/** 冷暖选色模式*/
	public static final int MODE_COLD_LIGHT_SELECT =3;
	/** 自定义选色模式*/
	public static final int MODE_CUSTOM_SELECT = 3;
	
	/**
	 * When this listener is set, the COLORT and RGB modes keep their own brightness in
	 * coldLightValue and rgbLightValue (see getCurLightValue and setCurLightValue) and report
	 * through it. Every other case falls back to lightValue and
	 * panelClickListener.onLightValueChange.
	 */
	public interface OnLightValueChangeListener {
		void onColdLightValueChange(CustomLightPanelView view, int lightValue, boolean done);
		void onRGBLightValueChange(CustomLightPanelView view, int lightValue, boolean done);
	}
	
	/**
	 * onClickPower receives the status the panel should switch to, not the current one.
	 * onClickLightMode receives the tapped label's touchArea bit, which is 1, 2 or 4. The done
	 * flags are false while a drag is in progress and true for the final value.
	 */
	public interface LightPanelClickListener {
		public void onClickPower(CustomLightPanelView view,int curStatus);
		public void onClickLightMode(CustomLightPanelView view,int colortValueSelected);

		public void onChangeCtrlColdValue(CustomLightPanelView view, int colortValue, boolean done);
		public void onCtrlRGBColor(CustomLightPanelView panelView, int color, boolean done);
		public void onLightValueChange(CustomLightPanelView view,int lightValue, boolean done);
		public void onClickSwitchPanel(CustomLightPanelView view,int mode);
		public void onClickPowerLeft(CustomLightPanelView panelView);
	}

	/**
	 * Receives the left and top of rectPanelMode after the mode button is tapped. It fires even
	 * when supportExtraMode is MODE_NA_SELECT, in which case onClickSwitchPanel does not fire.
	 */
	public interface OnClickSwitchPanelStyleListener{
		public void OnClickSwitchPanelStyle(int mLeft, int mTop);
	}

	/**
	 * notifyByMyself carries calculatCoorToProgress's smallSpaceChange flag. It is true for the
	 * final report on finger-up and false for reports made while dragging.
	 */
	public interface OnProgressChangeListener {
		public void progressChangeListener(int progress, boolean notifyByMyself);
	}

	/**
	 * Fills 361 fully saturated, full-value colors with the hue running backwards: index 0 is hue
	 * 360 (red), index 90 is hue 270 and index 360 is hue 0. With null positions the SweepGradient
	 * spreads them one degree apart clockwise. This is the inverse order that coordToColor expects
	 * once drawBackgroud rotates the start to 12 o'clock.
	 */
	private int[] buildHueColorArray() {

		int[] hue = new int[361];

		int count = 0;
		for (int i = hue.length -1 ; i >= 0 ; i--, count++) {
			hue[count] = Color.HSVToColor(new float[]{i, 1f, 1});
		}

		return hue;
	}
	/**
	 * Bounds of the color-pick thumb drawable. init sizes it to 60 x 105 dp, and moveToCenterPoint
	 * moves it so its anchor point (colorPointX, colorPointY) lands on the touch point.
	 */
	private Rect colorPointRect;

	/**
	 * thumbOffset is the margin moveToCenterPoint keeps between the thumb anchor and the top and
	 * bottom of rectTouchCtrl.
	 */
	private Drawable colorPointThumb;
	private int thumbOffset = 12;

	/**
	 * displayPointX, displayPointY and displayRadius give the center and radius of the swatch
	 * circle inside the thumb, relative to the thumb's top-left corner. They are converted from dp
	 * in init.
	 */
	private int displayPointX = 30;

	private int displayPointY = 30;

	private int displayRadius = 22;


	// =============================按钮触宽模块的数组==========================
	//左侧模式按钮
	private Rect rectPanelLeft;
	/**
	 * When true, the left icon is drawn at selectedAlpha regardless of power state.
	 */
	public boolean isLeftSelected = false;

	/**
	 * Layout params shared by initStaticData and CircleProgressView. Their x and y are relative to
	 * ctrlAreaLayout, whose top equals rectTouchCtrl.top and rectTitle.bottom, which is why both
	 * of those subtract that top offset.
	 */
	private AbsoluteLayout.LayoutParams cpvLayoutParem;
	private Paint rgbPaint;
	private Paint whitePaint;
	// 显示数据
	private int rgbValue = Color.WHITE;// 显示颜色

	/**
	 * Runs longTouch on the UI thread. Pending posts are removed on a new down, on any drag that
	 * counts as movement, and on up or cancel.
	 */
	private Handler touchHandle = new Handler();

	// 被点击功能的图标
	private Drawable powerBmp, modeRGBBmp, modeColortBmp, modeLeftBmp,modeRightBmp,modeLightBmp;

	// 显示的灯控模式
	private int powerStatus = POWER_STATUS_ON;
	/**
	 * Current picking mode. It selects the background, the hit rules and which brightness field is
	 * read and written. The default is the RGB wheel.
	 */
	private int modeStatus = MODE_RGB_SELECT;

	private int curTouchState = _NA;
	
	/** 面板点击监听器*/
	private LightPanelClickListener panelClickListener;
	private AbsoluteLayout ctrlAreaLayout;
	private CircleProgressView circleProgressView;
	private InnerVerticalProgress innerVerticalProgress;
	private Shader rgbShader;
	private Shader whiteAlphaShader;
	private Shader lightShader;
	private Rect rectPanelModeTouch;
	
	/** 左侧按钮触摸区域*/
	private Rect rectPanelLeftTouch;

	/**
	 * Latched flags: each turns true once the move delta on its axis reaches moveActionTrigSpace
	 * and stays true until clearTouchTempData runs. lastRecordX and lastRecordY are the reference
	 * point for those deltas. They are set on down and advanced only by handleLightValueMoveEvent,
	 * so in color modes the delta is always measured from the down point.
	 */
	private boolean isMoveXAction, isMoveYAction;
	private float lastRecordX, lastRecordY;

	private float moveSpaceX, moveSpaceY;

	private float touchDownX, touchDownY;

	/**
	 * Set when a long press is handled. Later moves and the up then skip normal handling for the
	 * rest of the gesture.
	 */
	private boolean isUnusedEvent;

	/**
	 * Exactly one bit, set by touchDownArea on ACTION_DOWN: bits 0 to 2 are the labels, 3 is
	 * power, 4 is the mode button, 5 is the control area and 6 is the left button. 0 means nothing
	 * hit.
	 */
	private int touchArea;

	/**
	 * Clamped anchor point of the thumb, used as the pivot when the thumb is flipped upside down.
	 */
	private float lastPointX;
	private float lastPointY;
	/**
	 * When the thumb's top would be above this y, drawCurrentColor rotates the thumb 180 degrees
	 * around the touch point so it hangs below the finger.
	 */
	private int topPadding;
	private OnLightValueChangeListener lightValueChangeListener;
	/**
	 * lightValue holds the shared brightness and is also written by the vertical bar.
	 * coldLightValue and rgbLightValue are used instead in COLORT and RGB modes, but only when
	 * lightValueChangeListener is set.
	 */
	private int lightValue;//只支持显示使用
	private int colourTempValue;// 影响bmp定位
	private int coldLightValue;// 影响bmp定位
	private int rgbLightValue;// 影响bmp定位

	private Rect rectTouchTab;

	private OnClickSwitchPanelStyleListener switchPanelListener;

	private Rect rectTouchCtrl;

	private Rect rectTouchPanel;
	private Rect rectPanelPower;
	private Rect rectPanelMode;

	private Rect rectTitle;

	private Rect rectTab;

	private Rect rectModeAction1;
	private Rect rectModeAction2;
	private Rect rectModeAction3;
	
	private int width, height;

	private RectF rectFSelectColorArea;

	private Paint lightPaint;

	private Paint statusPaint;

	private Paint centerPaint;

	private Paint areaPaint;

	private TextPaint txtPaint;
	private String modeActionTxt1,modeActionTxt2,modeActionTxt3;
	/**
	 * Bit mask of the highlighted quick-select labels: bit 0 for label 1, bit 1 for label 2 and
	 * bit 2 for label 3.
	 */
	private int colourTempValueSelected;

	private int action1TxtStartX, action2TxtStartX, action3TxtStartX;

	private int actionDrawTxtStartY;

	private int actionPointStartY;
	/**
	 * These sizes are in dp until init multiplies them by the display density and rounds. For
	 * example, modeAreaWidth 90 at density 2.0 becomes 180 px.
	 */
	private int modeAreaWidth = 90;
	private int modeMarginTop = 16;
	private int modeTxtSize = 12;

	private int modePointMarginTop = 7;
	private int modePointRadius = 2;

	private int touchPanelHeight = 72;
	private int touchPanelPowerHeight = 44;
	private int touchPanelModeHeight = 26;
	private int touchPanelModeRightMargin = 36;
	private int rectPanelBtnOffset = 9;
	private int touchModeHeight = 55;
	private int mProgressViewWitdh = 26;
	private int mProgressViewHeight = 200;
	private int colorPointX = 30;
	private int colorPointY = 93;
	/**
	 * Top and bottom colors of lightShader, the vertical gradient behind the color-temperature
	 * mode.
	 */
	private int linearShaderTopColor = 0xFFFFE487;
	private int linearShaderBottomColor = 0xFF3279FD;
	private int ringSize = 70;
	private int shadowSize = 2;

	/**
	 * selectedAlpha 154 is about 60% of 255 and dims the unselected labels and icons. pressedAlpha
	 * is the opacity of the white press highlight circle.
	 */
	private int selectedAlpha = 154;
	private int pressedAlpha = 133;
	/**
	 * moveActionTrigSpace is the drag distance that starts a move. Together, moveTrigProgressSpace
	 * and moveTrigProgressScale make each accepted brightness drag step change the value by 2% of
	 * the maximum.
	 */
	private int moveActionTrigSpace = 4;
	private int moveTrigProgressSpace = 2;
	private float moveTrigProgressScale = 0.02f;
	private int maxColourTempValue = 100;
	private int maxLightValue = 100;
	private int minLightValueOffset = 0;

	/**
	 * Half-width of the white cone in cold-light mode, interpolated linearly from 15 degrees at
	 * brightness 0 to 115 degrees at full brightness.
	 */
	private int maxTaperAngle =115;
	private int minTaperAngle =15;
	private int coldLightColor = 0xFF28AAE5;//冷暖选色主色用色，暖光占比为亮度值

	/**
	 * Host configuration. supportExtraMode is the mode the mode button toggles to from RGB.
	 * isFullScreen and isPickColorOnly are read in initStaticData, so they take effect only at the
	 * next size change.
	 */
	public int supportExtraMode = MODE_NA_SELECT;
	public boolean isSupportPowerSet = true;
	public boolean isPickColorOnly = false;
	public boolean isFullScreen  = false;
	public boolean isLeftNotAlwaysEnable = false;

	/**
	 * Distance from the control-area center at which the wheel's saturation reaches 1. Both
	 * coordToColor and refreshCenterPoint use it, and the white radial overlay fades out over the
	 * same radius.
	 */
	private int whiteAreaRadius;
	private Random random;
	
	public CustomLightPanelView(Context context) {
		this(context, null);
	}


	public CustomLightPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private int printAction;

	private float printX;

	private float printY;

	/**
	 * Posted 600 ms after a down when long touch is enabled. It marks the gesture as consumed if
	 * the long press was handled.
	 */
	private Runnable longTouch = new Runnable() {

		@Override
		public void run() {
			if(!respLongTouchEvent()){return;}
			if (handleLongTouchEvent(touchDownX, touchDownY)) {
				isUnusedEvent = true;
			}

		}
	};

	/**
	 * Lets postRefreshView run refreshView later through the ring view's message queue.
	 */
	private Runnable postRefreshRunnable = new Runnable(){

		@Override
		public void run() {
			refreshView();
		}
	};

	private boolean respLongTouchEvent() {
		return false ;
	}

	/**
	 * Builds a sweep gradient one degree per entry that is white in the middle and reaches full
	 * color at plus or minus angle degrees. For angle 65, entries 0 to 65 ramp saturation from 0
	 * to full, entries 66 to 295 hold the full color, and entries 296 to 360 mirror the first part
	 * (entry 300 copies entry 60). The center is the bottom middle of the control area, and
	 * drawBackgroud rotates around that same point so the white cone points up.
	 */
	private Shader buildTaperColorShader(int angle, int color){
		//关灯情况下的的渐变设置
		int[] offset = new int[361];//此数组的大小会影响渐变的精确度
		float[] tmpHsv = new float[3];//存放转化为hsv的颜色

		Color.colorToHSV(color, tmpHsv);

		// The color passed through HSV and back, so the solid region matches the ramp's final
		// entry.
		int noPointColor = Color.HSVToColor(tmpHsv);//为渐变色的尾部天空颜色

		for (int i = 0; i <= angle; i++) {
			float saturation = (tmpHsv[1] * i) / angle;
			offset[i] = Color.HSVToColor(new float[]{tmpHsv[0], saturation, tmpHsv[2]});
		}
		for (int i = angle+1; i < (361-angle); i++) {
			offset[i] = noPointColor;
		}

		for (int i = (361-angle); i < 361; i++) {//左右对称
			offset[i] = offset[360-i];
		}

		return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, offset, null);
	}

	/**
	 * Resets per-gesture state. It runs on every down and after every up, so no drag flags or
	 * touch areas leak between gestures.
	 */
	private void clearTouchTempData(){
		touchDownX = touchDownY = moveSpaceX = moveSpaceY = 0;
		isMoveXAction = isMoveYAction = false;
		lastRecordX = lastRecordY = 0;
		isUnusedEvent = false;
		touchArea = 0 ;
	}

	/**
	 * Maps y linearly onto 0 to maxColourTempValue from the top of the control area. With a height
	 * of 1000 px and y 250 px below the top, the result is 25 of 100. Points above the top keep
	 * the current value. Callers pass points inside the area or already clamped to it.
	 */
	private int coordToColdValue(float x, float y) {
		int result = colourTempValue;

		float lightValue = y - rectTouchCtrl.top;
		if (lightValue >= 0) {
			result = Math.round((lightValue / rectTouchCtrl.height()) * maxColourTempValue);
		}

		return result;
	}


	/**
	 * Inverse of the drawn hue wheel. Hue comes from the angle around the control-area center,
	 * saturation is the distance divided by whiteAreaRadius (capped at 1), and value is always 1,
	 * so the center is white. A point straight above the center yields hue 0 (red), and a point to
	 * its right yields hue 270.
	 */
	private int coordToColor(float x, float y) {
		float ax = x - rectTouchCtrl.centerX();
		float ay = y - rectTouchCtrl.centerY();

		double aPointToPoin = Math.sqrt(ax * ax + ay * ay);
		// atan2 runs clockwise on screen because y grows downward; getAngle turns it into a
		// counterclockwise angle where straight up is 90. The next step subtracts 90 with
		// wrap-around so that up becomes hue 0.
		float degree = (float) Math.toDegrees(getAngle(Math.atan2(ay, ax)));

		degree = degree < 90f ? degree + 270f : (degree - 90f); 
		int radius = this.whiteAreaRadius;
		double percent = aPointToPoin > radius ? radius : aPointToPoin;
		percent = percent / radius;
		float[] hsv = new float[] { degree, (float) percent, 1 };

		return Color.HSVToColor(hsv);
	}

	private void drawArea(Canvas canvas) {
		if(areaPaint == null){
			areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		areaPaint.setColor(c1 == 0?(c1 = getColor()):c1); 
		canvas.drawRect(rectTitle, areaPaint);
		areaPaint.setColor(c2 == 0?(c2 = getColor()):c2); 
		canvas.drawRect(rectTouchCtrl, areaPaint);
		areaPaint.setColor(c3 == 0?(c3 = getColor()):c3); 
		canvas.drawRect(rectTouchPanel, areaPaint);
		areaPaint.setColor(c4 == 0?(c4 = getColor()):c4); 
		canvas.drawRect(rectTouchTab, areaPaint);
		areaPaint.setColor(c5 == 0?(c5 = getColor()):c5); 
		canvas.drawRect(rectTab, areaPaint);

	}


	private int c1,c2,c3,c4,c5;
	/**
	 * Draws the button strip. When power is off, the dimmed alpha chosen for the power icon is
	 * reused for the mode icon and, if isLeftNotAlwaysEnable is set, for the left icon. With
	 * isSupportPowerSet false the power icon is skipped and the alpha stays at 255.
	 */
	private void drawAreaPanel(Canvas canvas, int curPower, int curStatus) {
		if(powerBmp == null){return;}

		int alpha = 255;
		if(isSupportPowerSet){
			if(curPower == POWER_STATUS_OFF){
				alpha = selectedAlpha;
				powerBmp.setAlpha(alpha);
			}else if(curPower == POWER_STATUS_ON){
				//默认
				powerBmp.setAlpha(255);
			}
			powerBmp.setBounds(rectPanelPower);
			powerBmp.draw(canvas);
		}
		// The left button exists only after the host supplies a drawable through
		// setLeftModeDrawable.
		if(isPowerLeftValid()){
			if(curTouchState == PREESED && ((touchArea >> 6) & 1) == 1){
				//当被点击且冲突可以展示时，展示模式的点击效果
				canvas.drawCircle(rectPanelLeftTouch.centerX(), rectPanelLeftTouch.centerY(), rectPanelLeftTouch.width()/2, statusPaint);
			}
			if(isLeftSelected){
				modeLeftBmp.setAlpha(selectedAlpha);//选中透明度
			}else if(isLeftNotAlwaysEnable){
				modeLeftBmp.setAlpha(alpha);
			}
			modeLeftBmp.setBounds(rectPanelLeft);
			modeLeftBmp.draw(canvas);
		}

		// A drawable from setRightModeDrawable takes precedence. Otherwise, in RGB the icon shows
		// the mode a tap would switch to, and in any other mode it shows the RGB icon.
		if(supportExtraMode != MODE_NA_SELECT){
			Drawable modeBmp=null;
			if(modeRightBmp != null){
				modeBmp = modeRightBmp;
			}else{
				if(curStatus == MODE_RGB_SELECT){
					//模式将切换，应显示的图片
					if(supportExtraMode == MODE_COLORT_SELECT){
						modeBmp = modeColortBmp;
					}else if(supportExtraMode == MODE_COLD_LIGHT_SELECT){
						modeBmp = modeLightBmp;
					}
				}else{
					modeBmp = modeRGBBmp;
				}
			}
			if(modeBmp != null){
				if(curTouchState == PREESED && ((touchArea >> 4) & 1) == 1){
					//当被点击且冲突可以展示时，展示模式的点击效果
					canvas.drawCircle(rectPanelModeTouch.centerX(), rectPanelModeTouch.centerY(), rectPanelModeTouch.width()/2, statusPaint);
				}
				modeBmp.setAlpha(alpha);
				modeBmp.setBounds(rectPanelMode);
				modeBmp.draw(canvas);
			}
		}
	}

	/**
	 * @param canvas
	 * @param curStatus
	 */
	private void drawAreaTab(Canvas canvas, int curStatus) {
		// Labels are shown only with the power on and in a mode other than RGB or NA. Each label,
		// with its dot at actionPointStartY, is drawn at full opacity when its bit in
		// colourTempValueSelected is set and at selectedAlpha otherwise.
		if((powerStatus != POWER_STATUS_ON)){return;}
		if(curStatus == MODE_RGB_SELECT ||curStatus == MODE_NA_SELECT){return;}
		txtPaint.setColor(0xFFFFFFFF);
		txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		if(!TextUtils.isEmpty(modeActionTxt1)){
			if((colourTempValueSelected & (0x01)) == 1){//选中一个，另外透明度为0.6
				txtPaint.setAlpha(255);
			}else{
				txtPaint.setAlpha(selectedAlpha);
			}   
			canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);

			canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}

		if(!TextUtils.isEmpty(modeActionTxt2)){
			if(((colourTempValueSelected >> 1) & (0x01)) == 1){//选中一个，另外透明度为0.6
				txtPaint.setAlpha(255);
			}else{
				txtPaint.setAlpha(selectedAlpha);
			}   
			canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
			canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}

		if(!TextUtils.isEmpty(modeActionTxt3)){
			if(((colourTempValueSelected >> 2) & (0x01)) == 1){//选中一个，另外透明度为0.6
				txtPaint.setAlpha(255);
			}else{
				txtPaint.setAlpha(selectedAlpha);
			}   
			canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
			canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}

	}

	/**
	 * 绘制背景
	 * @param canvas
	 * @param curStatus
	 */
	private void drawBackgroud(Canvas canvas, int curStatus) {
		//渐变已在初始化时刷新好。

		if (curStatus == MODE_COLORT_SELECT) {
			// The vertical temperature gradient fills the canvas, then execution leaves the
			// if-chain so the white radial overlay is drawn over it.
			canvas.drawPaint(lightPaint);

		}else if(curStatus == MODE_RGB_SELECT){
			// SweepGradient starts at 3 o'clock. Rotating by -90 around the wheel center moves red
			// to 12 o'clock, matching the offset used in coordToColor and refreshCenterPoint.
			canvas.save();
			canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
			rgbPaint.setShader(rgbShader);
			canvas.drawPaint(rgbPaint);
			canvas.restore();

		}else if(curStatus == MODE_COLD_LIGHT_SELECT){
			//当开灯时用渐变，而关灯时候用颜色
			canvas.save();
			// The cone's apex is the bottom middle of the control area, the same center
			// buildTaperColorShader uses, so the rotation turns the cone to point upward.
			canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);

			if(powerStatus == POWER_STATUS_OFF){
				rgbPaint.setColor(coldLightColor);
				rgbPaint.setShader(null);
			}else if(powerStatus == POWER_STATUS_ON){
				// The shader is rebuilt on every draw because the cone width follows the current
				// brightness through getLightAngle.
				rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
			}else{
				rgbPaint.setColor(Color.BLACK);
				rgbPaint.setShader(null);
			}

			canvas.drawPaint(rgbPaint);
			canvas.restore();
			return;
		}else{
			Log.e(TAG, "drawBackgroud(), error curStatus =" + curStatus);
			return;
		}
		// Reached only from the COLORT and RGB branches. The radial white-to-transparent overlay
		// over whiteAreaRadius whitens the center, matching the saturation ramp coordToColor reads
		// back.
		canvas.drawPaint(whitePaint);
	}

	/**
	 * The thumb is drawn only in RGB mode with the power on. Its bounds come from
	 * moveToCenterPoint, and its swatch circle is filled with rgbValue.
	 */
	private void drawCurrentColor(Canvas canvas) {
		if(colorPointThumb == null || powerStatus != POWER_STATUS_ON
				|| circleProgressView.isStrokeVisible() || modeStatus != MODE_RGB_SELECT){return;}

		colorPointThumb.setBounds(colorPointRect);
		canvas.save();


		if(colorPointRect.top < topPadding){
			canvas.rotate(180, lastPointX, lastPointY);
		}

		colorPointThumb.draw(canvas);

		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setColor(rgbValue);
		canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, centerPaint);
		canvas.restore();
	}


	/**
	 * Drawing order: background, button strip, labels, then the thumb on top. The child views are
	 * drawn afterwards by super.dispatchDraw.
	 */
	private void drawPanelView(Canvas canvas) {
		drawBackgroud(canvas, modeStatus);
		drawAreaPanel(canvas, powerStatus, modeStatus);
		drawAreaTab(canvas, modeStatus);
		drawCurrentColor(canvas);
	}

	/**
	 * Converts an atan2 result from -pi to pi into a counterclockwise angle. For a = -pi/2
	 * (straight up on screen) it returns pi/2. An input of 0 returns 2 pi rather than 0.
	 */
	private double getAngle(double a){
		return 2 * Math.PI - (a < 0 ? ((float) (a + 2 * Math.PI)) : a);
	}


	private int getColor() {
		if(random == null)random = new Random();


		float[] hsv = new float[3];
		hsv[0] = random.nextInt(360);
		hsv[1] = random.nextFloat();
		hsv[2] = 1;
		int result = Color.HSVToColor(hsv);
		result = result & 0x50FFFFFF;
		return result ;
	}

	/**
	 * Reads the brightness that belongs to the current mode. coldLightValue and rgbLightValue are
	 * used only when lightValueChangeListener is set and the mode is COLORT or RGB; every other
	 * case reads lightValue. setCurLightValue writes with the same rule.
	 */
	private int getCurLightValue() {
		int result = lightValue;
		if(lightValueChangeListener != null){
			if(modeStatus == MODE_COLORT_SELECT){
				result = coldLightValue;
			}else if(modeStatus == MODE_RGB_SELECT){
				result = rgbLightValue;
			}
		}

		return result;
	}

	/**
	 * For example, with a maximum of 100 and a brightness of 50, the result is 15 + 0.5 x 100 = 65
	 * degrees.
	 */
	private int getLightAngle() {
		float scale = ((float)getCurLightValue())/maxLightValue;
		return (int) (minTaperAngle + scale * (maxTaperAngle-minTaperAngle) );
	}
	/**
	 * Dispatches a tap whose up landed in the same region as its down. Any drag cancels the tap.
	 * With the power not on, only the power and left buttons respond. A tap in the control area is
	 * ignored in cold-light mode. The method returns true in every case.
	 */
	private boolean handleClickEvent(float downX, float downY) {
		if (isMoveXAction || isMoveYAction) {return true;}

		if(panelClickListener == null){return true;}

		if(powerStatus != POWER_STATUS_ON 
				&& ((touchArea >> 3) & 1) != 1
				&&((touchArea >> 6) & 1) != 1){return true;}
        if(((touchArea >> 5) & 1) == 1 && modeStatus == MODE_COLD_LIGHT_SELECT){return true;}
        
        // Label taps are reported only outside RGB mode. The tapped bit (1, 2 or 4) is passed to
        // the listener, and the selection is not changed here.
        if((touchArea& 1) == 1 || ((touchArea >> 1) & 1) == 1 || ((touchArea >> 2) & 1) == 1){
        	if(modeStatus != MODE_RGB_SELECT){
        		panelClickListener.onClickLightMode(CustomLightPanelView.this, this.touchArea);
        	}
        }else if(((touchArea >> 3) & 1) == 1){//开关
        	// Toggles between OFF and ON, and an NA status is reported unchanged. The view does
        	// not update powerStatus itself; the host is expected to call setPowerStatus.
        	int nextStatus = powerStatus;
        	if(powerStatus==POWER_STATUS_OFF){
        		nextStatus = POWER_STATUS_ON;
        	}else if (powerStatus==POWER_STATUS_ON) {
        		nextStatus = POWER_STATUS_OFF;
			}
        	if(isSupportPowerSet)panelClickListener.onClickPower(CustomLightPanelView.this, nextStatus);
		}else if (((touchArea >> 4) & 1) == 1) {
			//点击冷暖模式的切换
			int nextMode = modeStatus == MODE_RGB_SELECT ? supportExtraMode : MODE_RGB_SELECT;
			if(supportExtraMode != MODE_NA_SELECT)panelClickListener.onClickSwitchPanel(CustomLightPanelView.this, nextMode);
			if(switchPanelListener != null)switchPanelListener.OnClickSwitchPanelStyle(rectPanelMode.left, rectPanelMode.top);
		}else if (((touchArea >> 5) & 1) == 1) {
			touchCtrlPanelUp(downX, downY);
		}else if (((touchArea >> 6) & 1) == 1) {
			// With isLeftNotAlwaysEnable set, the left button also requires the power to be on.
			if(isLeftNotAlwaysEnable ? 
					(powerStatus == POWER_STATUS_ON && isPowerLeftValid()) : isPowerLeftValid()
					){
				//左侧模式按钮的点击事件
				panelClickListener.onClickPowerLeft(CustomLightPanelView.this);
			}
		}
		return true;
	}

	/**
	 * 处理色温拖动的效果
	 * @param curX
	 * @param curY
	 * @param done
	 * @return
	 */
	private boolean handleColdValueMoveEvent(float curX, float curY, boolean done) {
		// Writes colourTempValue from y, moves the ring and thumb to the finger, and reports the
		// value. touchCtrlPanelUp reuses it with done true for taps in both temperature modes.
		colourTempValue = coordToColdValue(curX, curY);
		circleProgressView.setCoordPosition((int)curX, (int)curY, false);

		if (panelClickListener != null) {
			panelClickListener.onChangeCtrlColdValue(this, colourTempValue, done);
		}

		return true;
	}

	/**
	 * 处理灯光亮度的效果
	 * @param curX
	 * @param curY
	 * @param done
	 * @return
	 */
	private boolean handleLightValueMoveEvent(float curX, float curY, boolean done) {
		// Turns each accepted move into a fixed step along the dominant axis, regardless of
		// distance. Moving right or up increases the value; left or down decreases it. While
		// dragging, an axis whose delta is below moveActionTrigSpace contributes nothing.
		float scanX = Math.abs(moveSpaceX), scanY = Math.abs(moveSpaceY);
		float calDegree = 0;
		if (done) {// 完成处理
			float scanXDone = moveTrigProgressSpace * moveSpaceX / scanX, scanYDone = moveTrigProgressSpace * moveSpaceY / scanY;
			calDegree = -scanYDone;
			if (Math.abs(scanXDone) > Math.abs(calDegree)) {
				calDegree = scanXDone;
			}
		} else {
			// Example at density 2 (trigger 8 px, step 4 px): with a move of +10 px in x and -3 px
			// in y, scanXRun is 4 and scanYRun is 0, so calDegree is 4 and rightMoveScale is 4 x
			// 0.02 / 4 = 0.02, which adds 2 to a 0 to 100 value.
			float scanXRun = scanX >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceX / scanX : 0;
			float scanYRun = !(scanY >= moveActionTrigSpace) ? 0 : moveTrigProgressSpace * moveSpaceY / scanY;
			calDegree = -scanYRun;
			if (Math.abs(scanXRun) > Math.abs(calDegree)) {
				calDegree = scanXRun;
			}
		}

		if (calDegree == 0 && !done ) {
			return true;
		}
		// The reference point advances only when a step is applied, so the next delta is measured
		// from here.
		lastRecordX = curX;
		lastRecordY = curY;

		float rightMoveScale = (calDegree * moveTrigProgressScale) / moveTrigProgressSpace;

		float sweet_value = circleProgressView.getProgressAngle();

		int curLightValue = getCurLightValue();

		// The result is clamped to 0 to maxLightValue. The quick-select bits, the callbacks and
		// the ring angle (360 x fraction) are updated only when the value changes or the gesture
		// ends.
		int result = curLightValue + Math.round(rightMoveScale * maxLightValue);
		if (result < 0) {
			result = 0;
		}

		if (result > maxLightValue) {
			result = maxLightValue;
		}

		if (result != curLightValue || done ) {

			setCurLightValue(result);

			float scale = ((float)result)/maxLightValue;
			setScaleExtraMode(scale);
			lightValueChangeCallBack(done);

			sweet_value = (int)(360 * scale);
			circleProgressView.setProgressAngle((int) sweet_value, true);
		}

		return true;
	}


	/**
	 * Toggles the ring's visibility and passes a short pattern of 0, 30, 60 and 30 to
	 * SysUtils.Vibrator. It always returns true, so the caller marks the gesture as consumed.
	 */
	private boolean handleLongTouchEvent(float downX, float downY) {
		// 处理长按事件
		circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());
		SysUtils.Vibrator.Vibrate(getContext(), new long[]{0,30,60,30},false);
		return true;

	}


	/**
	 * Entered only after a drag has started. The power must be on. The progress ring takes
	 * priority; otherwise temperature or RGB picking is chosen by mode, and other modes do
	 * nothing.
	 */
	private boolean handleMoveEvent(float curX, float curY, boolean done) {
		if (!isMoveXAction && !isMoveYAction) {return true;}
		if(powerStatus != POWER_STATUS_ON){return true;}
		
		//处理灯光调整事件
		if(circleProgressView.isStrokeVisible()){//进度条模式	
			return handleLightValueMoveEvent(curX, curY, done);
		}else{

			//选色模式
			if(modeStatus == MODE_COLORT_SELECT){
				return handleColdValueMoveEvent(curX, curY, done);
			}else if(modeStatus == MODE_RGB_SELECT){
				return handleRGBValueMoveEvent(curX, curY, done);
			}

			return true;
		}
	}

	/**
	 * Runs on the up of a drag that began in the control area, wherever the finger is lifted. It
	 * does not recompute from the up point; it reports the last value computed during the moves,
	 * with done true.
	 */
	private boolean handleOutCtrlAreaUpEvent() {//处理滑出选色区域的事件
        if (!isMoveXAction && !isMoveYAction) {return true;}
        if(powerStatus != POWER_STATUS_ON){return true;}
        
        if(panelClickListener == null){return true;}
       
        //触摸移动相关消耗
        if(circleProgressView.isStrokeVisible()){//进度条模式
            //分发进度条的设置
            lightValueChangeCallBack(true);

        }else{
            //选色模式
            
            if(modeStatus == MODE_COLORT_SELECT){
                panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
            }else if(modeStatus == MODE_RGB_SELECT){
                panelClickListener.onCtrlRGBColor(this, rgbValue, true);
            }

        }
        
        return true;		
	}
	/**
	 * Same flow as handleColdValueMoveEvent, but the result is the color under the finger from
	 * coordToColor.
	 */
	private boolean handleRGBValueMoveEvent(float curX, float curY, boolean done) {
		rgbValue = coordToColor(curX, curY);
		circleProgressView.setCoordPosition((int)curX, (int)curY, false);

		if (panelClickListener != null) {
			panelClickListener.onCtrlRGBColor(this, rgbValue, done);
		}

		return true;
	}
	/**
	 * Sets up the view before its size is known: creates and attaches the child views, converts dp
	 * fields to pixels and loads the drawables. Geometry waits for initStaticData, which runs from
	 * onMeasure.
	 */
	private void init(Context context, AttributeSet attrs) {
		ctrlAreaLayout = new AbsoluteLayout(context);
		circleProgressView = new CircleProgressView(context);
		innerVerticalProgress = new InnerVerticalProgress(context);
		// Drags on the vertical bar write lightValue directly. The panel is redrawn outside RGB
		// mode because the cold-light cone width can depend on lightValue through getLightAngle.
		innerVerticalProgress.setProgressChangeListener(new OnProgressChangeListener() {

			@Override
			public void progressChangeListener(int progress, boolean notifyByMyself) {
				if(panelClickListener != null){
					panelClickListener.onLightValueChange(CustomLightPanelView.this, progress, notifyByMyself);
				}
				lightValue = progress;
				if(modeStatus != MODE_RGB_SELECT)invalidate();
			}
		});
		// The vertical bar and ctrlAreaLayout are direct children; the ring goes into ctrlAreaLayout.
		addView(ctrlAreaLayout);
		addView(innerVerticalProgress);
		ctrlAreaLayout.addView(circleProgressView);

		rectTitle = new Rect();
		rectTouchCtrl = new Rect();
		rectTouchPanel = new Rect();
		rectPanelPower = new Rect();
		rectPanelMode = new Rect();
		rectPanelLeft = new Rect();

		rectPanelModeTouch = new Rect();
		rectPanelLeftTouch = new Rect();
		rectTouchTab = new Rect();
		rectModeAction1 = new Rect();
		rectModeAction2 = new Rect();
		rectModeAction3 = new Rect();
		rectTab = new Rect();
		// 获取倍增系数
		float times = getResources().getDisplayMetrics().density;
		moveTrigProgressSpace = (int) (moveTrigProgressSpace * times + 0.5f);
		moveActionTrigSpace = (int) (moveActionTrigSpace * times + 0.5f);
		modeAreaWidth = (int) (modeAreaWidth * times + 0.5f);
		modeMarginTop = (int) (modeMarginTop * times + 0.5f);
		modeTxtSize = (int) (modeTxtSize * times + 0.5f);
		modePointMarginTop = (int) (modePointMarginTop * times + 0.5f);
		modePointRadius = (int) (modePointRadius * times + 0.5f);
		touchPanelHeight = (int) (touchPanelHeight * times + 0.5f);
		touchPanelPowerHeight = (int) (touchPanelPowerHeight * times + 0.5f);
		touchPanelModeHeight = (int) (touchPanelModeHeight * times + 0.5f);
		touchModeHeight = (int) (touchModeHeight * times + 0.5f);
		touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * times + 0.5f);
		rectPanelBtnOffset = (int) (rectPanelBtnOffset * times + 0.5f);
		ringSize = (int) (ringSize * times + 0.5f);
		shadowSize = (int) (shadowSize * times + 0.5f);
		mProgressViewWitdh = (int) (mProgressViewWitdh * times + 0.5f);
		mProgressViewHeight = (int) (mProgressViewHeight * times + 0.5f);

		Resources r = getResources();

		powerBmp = r.getDrawable(R.drawable.bsvw_power_switch_on);
		modeColortBmp = r.getDrawable(R.drawable.bsvw_colort_mode);
		modeRGBBmp = r.getDrawable(R.drawable.bsvw_rgb_mode);
		modeLightBmp = r.getDrawable(R.drawable.bsvw_light_mode);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(0xFFFFFFFF);
		centerPaint.setStyle(Paint.Style.FILL);

		statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		statusPaint.setColor(0xFFFFFFFF);
		statusPaint.setAlpha(pressedAlpha);
		statusPaint.setStyle(Paint.Style.FILL);

		colorPointThumb = getResources().getDrawable(R.drawable.bsvw_pickture_color_pick_thumb);
		colorPointRect = new Rect();

		colorPointX  = (int) (colorPointX * times + 0.5f);
		colorPointY  = (int) (colorPointY * times + 0.5f);
		displayPointX  = (int) (displayPointX * times + 0.5f);
		displayPointY  = (int) (displayPointY * times + 0.5f);
		displayRadius  = (int) (displayRadius * times + 0.5f);
		thumbOffset  = (int) (thumbOffset * times + 0.5f);
		// Thumb bounds of 60 x 105 dp at the origin. moveToCenterPoint only moves them, never
		// resizes them.
		colorPointRect.set(0, 0, (int) (60 * times + 0.5f), (int) (105* times + 0.5f));

	}

	/**
	 * Stacks the regions from top to bottom: title, control area, button strip, label row and
	 * bottom tab bar. For example, with height 1920, title 150, tab 144, label row 165 and strip
	 * 216, the strip spans 1395 to 1611, the control area 150 to 1395, the labels 1611 to 1776 and
	 * the tab 1776 to 1920.
	 */
	private void initStaticData() {
		if(width == 0 || height == 0){
			Log.d(TAG, "error view size, width=" + width + ",height=" +height);
			return;
		}
		// The ring's arc rectangle depends on ringSize, which init has already converted to
		// pixels.
		circleProgressView.initData();


		int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.fmwk_control_bar_size);
		int tabLayoutHeight = getResources().getDimensionPixelSize(R.dimen.fmwk_tab_layout_height);
		if(isFullScreen){
			tabLayoutHeight = 0;
		}
		rectTitle.set(0, 0, width, actionBarHeight);

		rectTouchPanel.set(0, height-tabLayoutHeight-touchModeHeight-touchPanelHeight, width, height-tabLayoutHeight-touchModeHeight);
		rectTouchCtrl.set(0, actionBarHeight, width, rectTouchPanel.top);
		rectTouchTab.set(0, rectTouchPanel.bottom, width, height-tabLayoutHeight);
		rectTab.set(0, rectTouchTab.bottom, width, height);

		// The power button is a square touchPanelPowerHeight wide, centered in the strip. The mode
		// and left buttons are squares touchPanelModeHeight wide, inset by
		// touchPanelModeRightMargin from the right and left edges.
		int ww = touchPanelPowerHeight/2;
		//开关按钮
		rectPanelPower.set(rectTouchPanel.centerX()-ww, 
				rectTouchPanel.centerY()-ww, 
				rectTouchPanel.centerX()+ww, 
				rectTouchPanel.centerY()+ww);
		ww = touchPanelModeHeight/2;

		//右侧模式选择按钮
		rectPanelMode.set(rectTouchPanel.right-touchPanelModeHeight-touchPanelModeRightMargin,
				rectTouchPanel.centerY()-ww,
				rectTouchPanel.right-touchPanelModeRightMargin,
				rectTouchPanel.centerY()+ww);

		//左侧按钮的矩形
		rectPanelLeft.set(rectTouchPanel.left+touchPanelModeRightMargin, 
				rectPanelMode.top,
				rectTouchPanel.left+touchPanelModeRightMargin+touchPanelModeHeight,
				rectPanelMode.bottom);
		// The touch rectangles extend the left and mode icons by rectPanelBtnOffset on every side,
		// making them easier to hit than they look. The press highlight uses them as circles.
		rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset, 
				rectPanelMode.top - rectPanelBtnOffset, 
				rectPanelMode.right + rectPanelBtnOffset,
				rectPanelMode.bottom + rectPanelBtnOffset);
		rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset, 
				rectPanelLeft.top - rectPanelBtnOffset, 
				rectPanelLeft.right + rectPanelBtnOffset,
				rectPanelLeft.bottom + rectPanelBtnOffset);

		// Three label columns modeAreaWidth wide: one at the left edge, one centered and one at
		// the right edge of the label row.
		rectModeAction1.set(0, rectTouchTab.top,  modeAreaWidth, rectTouchTab.bottom);
		rectModeAction2.set(rectTouchTab.centerX()-modeAreaWidth/2, rectTouchTab.top, rectTouchTab.centerX()+modeAreaWidth/2, rectTouchTab.bottom);
		rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);

		int bw = ringSize/2;
		rectFSelectColorArea  = new RectF(
				rectTouchCtrl.centerX()-bw,
				rectTouchCtrl.centerY()-bw,
				rectTouchCtrl.centerX()+bw,
				rectTouchCtrl.centerY()+bw);
		//亮度色块						
		lightShader = new LinearGradient(0, actionBarHeight, 0, height-tabLayoutHeight, 
				linearShaderTopColor, linearShaderBottomColor, Shader.TileMode.CLAMP);


		//RGB色提选色模式
		rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
				buildHueColorArray(), null);



		// For example, 1080 x 1920 gives min(432, 768) = 432 px.
		whiteAreaRadius = (int)( Math.min(width * 0.4f, height* 0.4f));

		whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
				whiteAreaRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP );

		lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lightPaint.setShader(lightShader);

		rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rgbPaint.setShader(rgbShader);

		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setShader(whiteAlphaShader);

		txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		txtPaint.setTextSize(modeTxtSize);
		actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;
		// Runs after txtPaint gets its size, because it measures the label widths with that paint.
		initTxtRect();
		actionPointStartY =  actionDrawTxtStartY+modeTxtSize+modePointMarginTop+modePointRadius;

		//初始化圆环的大小，修改layoutParem所以子view大小均要修改。
		int relatedLeft =(int) rectFSelectColorArea.left - shadowSize;
		int relatedTop =(int) rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top;

		cpvLayoutParem = new AbsoluteLayout.LayoutParams(
				shadowSize+ringSize+shadowSize, 
				shadowSize+ringSize+shadowSize, 
				relatedLeft,
				relatedTop
				);

		circleProgressView.setLayoutParams(cpvLayoutParem);
		// This happens after the shaders and the other rectangles are built, so only the control
		// area grows, down to the bottom edge. touchDownArea tests the left button before the
		// control area, so the left button still wins, but taps on the power button, mode button
		// and labels now land in the control area.
		if(isPickColorOnly){
			rectTouchCtrl.bottom = rectTab.bottom;
		}
	}

	/**
	 * The size guard means widths are measured only once initStaticData has created txtPaint.
	 * Until then, setQuickCtrlDesc just stores the strings and the next initStaticData measures
	 * them. Each label is centered on its column.
	 */
	private void initTxtRect() {
		if(width == 0 || height == 0)return;
		int txtWidth1 = (TextUtils.isEmpty(modeActionTxt1)
				? 0 : (int)txtPaint.measureText(modeActionTxt1));
		int txtWidth2 = (TextUtils.isEmpty(modeActionTxt2)
				? 0 : (int)txtPaint.measureText(modeActionTxt2));
		int txtWidth3 = (TextUtils.isEmpty(modeActionTxt3)
				? 0 : (int)txtPaint.measureText(modeActionTxt3));
		action1TxtStartX =  (rectModeAction1.centerX()-txtWidth1/2);
		action2TxtStartX =  rectModeAction2.centerX()-txtWidth2/2;
		action3TxtStartX =  rectModeAction3.centerX()-txtWidth3/2;
	}


	/**
	 * 左侧按钮是否有效显示，
	 * @return
	 */
	private boolean isPowerLeftValid() {
		return modeLeftBmp !=null;
	}

	/**
	 * 进行回调的统一分发,isDone为是否完成数据的处理
	 * @param isDone
	 */
	private void lightValueChangeCallBack(boolean isDone) {
		if(lightValueChangeListener != null){
			if(modeStatus == MODE_COLORT_SELECT){
				lightValueChangeListener.onColdLightValueChange(CustomLightPanelView.this,
						getColdLightValue(), isDone);
			}else if(modeStatus == MODE_RGB_SELECT){
				lightValueChangeListener.onRGBLightValueChange(CustomLightPanelView.this, 
						getRGBLightValue(), isDone);
			}else{
				if(panelClickListener == null){
					return;
				}
				panelClickListener.onLightValueChange(CustomLightPanelView.this, getLightValue(), isDone);
			}
		}else if(panelClickListener != null){
			panelClickListener.onLightValueChange(CustomLightPanelView.this, getLightValue(), isDone);
		}
	}
	/**
	 * Keeps the press highlight while a finger that went down outside the control area stays over
	 * either button's enlarged touch rectangle.
	 */
	private boolean moveCanTouchArea(int downX, int downY) {
		if(rectPanelLeftTouch.contains(downX, downY)
				||rectPanelModeTouch.contains(downX, downY)) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * @param x
	 * @param y
	 */
	private void moveToCenterPoint(int x, int y){
 		if(y < rectTouchCtrl.top + thumbOffset){
 			y = rectTouchCtrl.top + thumbOffset;
 		}else if(y > rectTouchCtrl.bottom - thumbOffset){
 			y = rectTouchCtrl.bottom - thumbOffset;
 		}
		this.lastPointX = x;
		this.lastPointY = y;
		int top = y-colorPointY;
		int left = x-colorPointX;
		colorPointRect.offsetTo(left, top);
	}

	/**
	 * Puts the ring and thumb where the current value would have been picked. For temperature, y
	 * is the value fraction of the control height: value 40 of 100 with a height of 1245 gives 498
	 * px below the title. For RGB it inverts coordToColor using hue and saturation only.
	 */
	private void refreshCenterPoint() {
		if(modeStatus == MODE_COLORT_SELECT){
			float cross = ((float) colourTempValue/maxColourTempValue);
			int centerY = (int) (rectTouchCtrl.height()*cross);
			int centerX = rectTouchCtrl.centerX();
			circleProgressView.setCoordPosition(centerX, rectTitle.bottom+centerY, false);
		}else if(modeStatus == MODE_RGB_SELECT){//取色
			float[] hsv = new float[] { 0, 0, 0 };
			Color.colorToHSV(rgbValue, hsv);
			float percent = hsv[1];
			float degree = hsv[0];

			int radius = whiteAreaRadius;

			int centerX = rectTouchCtrl.centerX();
			int centerY = rectTouchCtrl.centerY();

			float calcRadius = radius * percent;

			// Hue h maps to a clockwise screen angle of 270 - h, wrapped into 0 to 360. Hue 0
			// gives 270 degrees (cos 0, sin -1, straight up) and hue 270 gives 0 degrees (straight
			// right), matching the wheel.
			degree = 270 - degree;
			if (degree < 0) {
				degree = 360 + degree;
			}

			double aNativeDegree = Math.toRadians(degree);

			float calcX = (float) Math.cos(aNativeDegree) * calcRadius + centerX;
			float calcY = (float) Math.sin(aNativeDegree) * calcRadius + centerY;
			circleProgressView.setCoordPosition((int)calcX, (int)calcY, false);
		}else if(modeStatus == MODE_CUSTOM_SELECT){//初始化在中间
			circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
		}

		//手势控制，除自定义外，默认为时自动消失。触摸为常亮。
		circleProgressView.setAutoDismiss(modeStatus != MODE_CUSTOM_SELECT);

		//自定义模式下默认为常亮
		if(modeStatus == MODE_CUSTOM_SELECT)circleProgressView.setProgressStrokeVisible(true);
	}


	private void releaseDrawable(Drawable bmpDr){
		if(bmpDr == null
				|| !(bmpDr instanceof BitmapDrawable)){
			return;
		}
		Bitmap bitmap = ((BitmapDrawable)bmpDr).getBitmap();
		if(bitmap != null){
			bitmap.recycle();
		}
	}

	private void releaseResource() {

		releaseDrawable(powerBmp);
		powerBmp = null;


		releaseDrawable(modeColortBmp);
		modeColortBmp = null;
		releaseDrawable(modeLeftBmp);
		modeLeftBmp = null;
		releaseDrawable(modeRGBBmp);
		modeRGBBmp = null;

		releaseDrawable(modeLightBmp);
		modeLightBmp = null;

		releaseDrawable(colorPointThumb);
		colorPointThumb = null;
	}

	/**
	 * Stores into the same field getCurLightValue reads, so a drag step reads and writes a single
	 * brightness value for the current mode.
	 */
	private void setCurLightValue(int result) {
		if(lightValueChangeListener != null){
			if(modeStatus == MODE_COLORT_SELECT){
				coldLightValue = result;
				return;
			}else if(modeStatus == MODE_RGB_SELECT){
				rgbLightValue = result;
				return;
			}
		}
		lightValue = result;
	}

	/**
	 * 进度与模式是对应的。安卓进度是0-360度，
	 * @param scale
	 */
	private void setScaleExtraMode(float scale) {
		if(modeStatus == MODE_COLD_LIGHT_SELECT){
			colourTempValueSelected = (LIGHT_SCALE_LIT == scale
			? 1 : LIGHT_SCALE_MOD == scale
			? 1 << 1 : LIGHT_SCALE_BIG == scale
			? 1 << 2 : 0);
		}
	}

	/**
	 * Handles a tap inside the control area with the power on. Both temperature modes set the
	 * temperature from the tap's y. RGB picks the color under the tap, moves the ring and reports
	 * it as final. handleClickEvent has already checked panelClickListener for null before calling
	 * here.
	 */
	private boolean touchCtrlPanelUp(float downX, float downY) {
        //关灯禁止选色
        if(powerStatus != POWER_STATUS_ON){return true;}
        switch (modeStatus) {
            case MODE_COLORT_SELECT:
            case MODE_COLD_LIGHT_SELECT:{

            	handleColdValueMoveEvent(downX, downY, true);
                break;
            }

            case MODE_RGB_SELECT:{
                rgbValue = coordToColor(downX, downY);
                // 调色及光值调整
                circleProgressView.setCoordPosition((int)downX, (int)downY, false);

                panelClickListener.onCtrlRGBColor(this, rgbValue, true);
                break;
            }

            default:{
            	Log.e(TAG, "error panel, modeStatus is " + modeStatus);
                return false;
            }
        }

        return true;
    
	}

	/**
	 * Rectangles are tested in priority order and the first match wins. The title, the tab bar and
	 * everything else give 0, which onTouchEvent treats as not handled. For a down inside the left
	 * button's enlarged rectangle the result is 64.
	 */
	private int touchDownArea(int downX, int downY) {
		int returnFlag = 0;
		if(rectPanelLeftTouch.contains(downX, downY)){//左侧按钮
			returnFlag = 1<<6;
		}else if(rectTouchCtrl.contains(downX, downY)){//控件
			returnFlag = 1<<5;
		}else if(rectPanelPower.contains(downX, downY)){//开关
			returnFlag = 1<<3;
		}else if(rectPanelModeTouch.contains(downX, downY)){
			returnFlag = 1<<4;
		}else if(rectModeAction1.contains(downX, downY)){
			returnFlag = 1;
		}else if(rectModeAction2.contains(downX, downY)){
			returnFlag = 1<<1;
		}else if(rectModeAction3.contains(downX, downY)){
			returnFlag= 1<<2;
		}else if(rectTitle.contains(downX, downY)){//控件
			returnFlag = 0;
		}else if(rectTab.contains(downX, downY)){//控件
			returnFlag = 0;
		}else{
			returnFlag = 0;
		}
		return returnFlag;
	}
	/**
     * {@inheritDoc}
     * @see android.view.View#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	// Draws the panel first so that super draws the children above it.
    	drawPanelView(canvas);
    	super.dispatchDraw(canvas);
    }

    /**
     * The getters report at least minLightValueOffset. For example, with an offset of 5, setting 3
     * stores 0 and this returns 5.
     */
    public int getColdLightValue(){
        return Math.max(coldLightValue, minLightValueOffset);
    }

    /**
     * Converts a label mask into a temperature: bit 0 gives 0, bit 1 gives half the maximum and
     * bit 2 gives the maximum. Bit 0 counts only when it is the whole mask, so mask 3 gives half.
     * A mask with none of the three bits gives -maxColourTempValue.
     */
    public int getColdValueScale(int colortValueSelected) {
        float scale = -1;
        if(colortValueSelected == 1){
            scale = 0f;
        }else if(((colortValueSelected >> 1) & (0x01)) == 1){
            scale = 0.5f;
        }else if(((colortValueSelected >> 2) & (0x01)) == 1){
            scale = 1;
        }

        return (int) (scale * maxColourTempValue);
        
    }

    /**
     * Reverse of getColdValueScale, for the fixed values 0, 50 and 100 only. Any other value gives
     * 0, meaning no label.
     */
    public int getColdValuesToMode(int coldValueScale){
        int scale = 0;
        if(coldValueScale == 0){
            scale = 1;
        }else if(coldValueScale == 50){
            scale = 2;
        }else if(coldValueScale == 100){
            scale = 4;
        }
        return scale;
    }
    
    public int getColourTempValue() {
        return colourTempValue;
    }

    
    public int getColourTempValueSelected() {
        return colourTempValueSelected;
    }

    
    public Drawable getLeftModeDrawable() {
        return modeLeftBmp;
    }

    
    public int getLightValue(){
        return Math.max(lightValue, minLightValueOffset);
    }

    public OnLightValueChangeListener getLightValueChangeListener() {
        return lightValueChangeListener;
    }

    /**
     * With a maximum of 100, mask 1 gives 20, mask 2 gives 50 and mask 4 gives 100. The same bit
     * priority and no-bit result as getColdValueScale apply.
     */
    public int getLightValueScale(int colortValueSelected) {
        float scale = -1;
        if(colortValueSelected == 1){
            scale = LIGHT_SCALE_LIT;
        }else if(((colortValueSelected >> 1) & (0x01)) == 1){
            scale = LIGHT_SCALE_MOD;
        }else if(((colortValueSelected >> 2) & (0x01)) == 1){
            scale = LIGHT_SCALE_BIG;
        }

        return (int) (scale * maxLightValue);
        
    }

    public int getMaxColourTempValue() {
        return maxColourTempValue;
    }

    
    public int getMaxLightValue() {
        return maxLightValue;
    }

    
    public int getModeStatus() {
        return modeStatus;
    }

    
    public boolean getOnoffStatus() {
        return (powerStatus == POWER_STATUS_ON);
    }

    
    public LightPanelClickListener getPanelClickListener() {
        return panelClickListener;
    }

    
    public int getPowerStatus() {
        return powerStatus;
    }

    
    public int getRGBLightValue() {
        return Math.max(rgbLightValue, minLightValueOffset);
    }

    
    public int getRgbValue() {
        return rgbValue;
    }

    
    public Drawable getRightModeDrawable() {
        return modeRightBmp;
    }
    
    /**
     * Places the children itself instead of using their layout params. The vertical bar is 2 x
     * mProgressViewWitdh wide and mProgressViewHeight tall, centered on the left button's x and
     * bottom-aligned with the control area. Every other child, meaning ctrlAreaLayout, fills the
     * control area exactly.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	int count = getChildCount();
    	for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			if(v instanceof InnerVerticalProgress){
				v.measure(
						MeasureSpec.makeMeasureSpec(2*mProgressViewWitdh, MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(mProgressViewHeight, MeasureSpec.EXACTLY));
				int left = rectPanelLeft.centerX()-mProgressViewWitdh;
				int top = rectTouchCtrl.bottom - mProgressViewHeight;
				int right = rectPanelLeft.centerX()+mProgressViewWitdh;
				int bottom = rectTouchCtrl.bottom;
				v.layout(left,top,right,bottom);

			}else{
				int left = rectTouchCtrl.left;
				int top =rectTouchCtrl.top;
				int right = rectTouchCtrl.right;
				int bottom = rectTouchCtrl.bottom;
		    	
				v.measure(
						MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY), 
						MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY));	
				v.layout(left, top, right, bottom);
			}
		}
    }
    /**
     * Geometry is rebuilt only when the measured size changes. Flags read by initStaticData
     * therefore need to be set before the first measure or before a size change.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	int curWidth = MeasureSpec.getSize(widthMeasureSpec);
    	int curHeight = MeasureSpec.getSize(heightMeasureSpec);
    	
    	if(curWidth != width || curHeight != height){
        	width = curWidth;
        	height = curHeight;
        	initStaticData();
    	}

    	
    }
    
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean status = false;
        ViewParent parent = getParent();
        if(parent ==null){return status;}
        
        final float x = event.getX();
        float y = event.getY();
        int action = event.getAction();
        printX = x; printY =y;printAction = action;
        switch (action) {
            case MotionEvent.ACTION_DOWN:{//按下事件

                clearTouchTempData();
                this.touchDownX = x;
                this.touchDownY = y;
                this.lastRecordX = x;
                this.lastRecordY = y;
                
                // A hit on any target claims the gesture by returning true and stops the parent
                // from intercepting, for example when the panel sits in a scrolling container. A
                // down on nothing is left to the parent.
                touchArea = touchDownArea((int) x, (int) y);
                curTouchState = PREESED;
                if(respLongTouchEvent()){
                    touchHandle.removeCallbacks(longTouch);
                    touchHandle.postDelayed(longTouch, 600);
                }
                
                if(touchArea != 0){
                    parent.requestDisallowInterceptTouchEvent(true);
                    status =true;
                }else{
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                
                break;
            }

            case MotionEvent.ACTION_MOVE:{
                
            	if(isUnusedEvent){
            		return isUnusedEvent;
            	}
            	
                // Drags that began in the control area compute the delta since the reference point
                // and latch the move flags. Vertically the finger is clamped to the area so values
                // stay in range; x is passed through.
                if(((touchArea >> 5) & 1) == 1){

                    moveSpaceX = x - lastRecordX;
                    moveSpaceY = y - lastRecordY;

                    isMoveXAction = isMoveXAction ? isMoveXAction : Math.abs(moveSpaceX) >= moveActionTrigSpace;
                    isMoveYAction = isMoveYAction ? isMoveYAction : Math.abs(moveSpaceY) >= moveActionTrigSpace;


                    if(!rectTouchCtrl.contains((int)x, (int)y)){
                    	if(y < rectTouchCtrl.top){
                    		y = rectTouchCtrl.top*1f;
                    	}else if(y > rectTouchCtrl.bottom){
                    		y = rectTouchCtrl.bottom;
                    	}
                    }

                    if (isMoveXAction || isMoveYAction) {
                        touchHandle.removeCallbacks(longTouch);
                        handleMoveEvent(x, y, false);
                    }
                    status = true;

                }else{
                    // For downs outside the control area a move never acts. It only drops the
                    // press highlight once the finger leaves both button touch rectangles.
                    if(curTouchState == PREESED && !moveCanTouchArea((int) x,(int) y)){
                        curTouchState = _NA;
                        invalidate();
                    }
                	return isUnusedEvent;
                }

                break;
            }

            case MotionEvent.ACTION_UP:{
                if(!isUnusedEvent){
                    // A drag from the control area reports its final value. Anything else counts
                    // as a click only if the up lands in the same region as the down. For example,
                    // down on power and up on the mode button does nothing.
                    int downArea = touchDownArea((int) x, (int) y);
                    if ((isMoveXAction || isMoveYAction) && ((touchArea >> 5) & 1) == 1){
                        status = handleOutCtrlAreaUpEvent();
                    }else if(downArea != 0 && downArea == touchArea){
                        status = handleClickEvent(x, y);
                    }
                }

                // There is no break here, so the up continues into the cancel case and shares its
                // cleanup.
                clearTouchTempData();
            }
            case MotionEvent.ACTION_CANCEL:{
                curTouchState = _NA;
                touchHandle.removeCallbacks(longTouch);
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        invalidate();
        return status;
    }

    /**
     * Posting through the ring view defers refreshView to a later pass of the UI message queue.
     */
    public void postRefreshView() {

		circleProgressView.post(postRefreshRunnable );
	}
	
	/**
	 * Does nothing until initStaticData has built lightShader. After that it repositions the ring
	 * for the current mode, re-applies that mode's brightness to the ring angle, and redraws.
	 */
	public void refreshView() {
		//light条的刷新
		if(lightShader != null){
			refreshCenterPoint();
			if(lightValueChangeListener != null){
				if(modeStatus == MODE_COLORT_SELECT){
					setColdLightValue(coldLightValue);
				}else if(modeStatus == MODE_RGB_SELECT){
					setRGBLightValue(rgbLightValue);
				}
			}
			invalidate();
		}
	}

	/**
	 * Values outside 0 to maxLightValue are ignored. For example, 30 of 100 sets the ring arc to
	 * 108 degrees. Values below minLightValueOffset are stored as 0.
	 */
	public void setColdLightValue(int lightValue) {
		float scale = ((float)lightValue)/maxLightValue;
		if(!(scale >= 0 && scale <= 1)){
			return;
		}
		this.coldLightValue  = lightValue<minLightValueOffset?0:lightValue;
		circleProgressView.setProgressAngle((int)(360*scale), false);
	}
	/**
	 * 设置色温
	 * @param colourTempValue
	 */
	public void setColourTempValue(int colourTempValue) {
		// Only stores and redraws. The ring moves to the new temperature on the next refreshView.
		this.colourTempValue  = colourTempValue;
		invalidate();
	}
	/**
	 * 设置选中的色温档位
	 * @param colourTempValueSelected
	 */
	public void setColourTempValueSelected(int colourTempValueSelected) {
		this.colourTempValueSelected = colourTempValueSelected;
		invalidate();
	}

	public void setFullScreenEnable(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/**
	 * Flips the bar between gone and visible.
	 */
	public void setInnerProgressOpposed(){
		setInnerProgressVisible(innerVerticalProgress.getVisibility() == View.GONE);
	}

	public void setInnerProgressVisible(boolean isOffline){
		innerVerticalProgress.setProgressVisible(isOffline);
	}

	/**
	 * 设置左侧按钮
	 * @param left
	 */
	public void setLeftModeDrawable(Drawable left) {
		this.modeLeftBmp = left;
	}

	/**
	 * 设置灯光亮度值
	 * @param lightValue
	 */
	public void setLightValue(int lightValue) {

		float scale = ((float)lightValue)/maxLightValue;
		if(!(scale >= 0 && scale <= 1)){
			return;
		}

		setScaleExtraMode(scale);

		this.lightValue  = lightValue<minLightValueOffset?0:lightValue;
		innerVerticalProgress.setProgress(lightValue);
		
		circleProgressView.setProgressAngle((int)(360*scale), false);
		
	}

	public void setMaxColourTempValue(int maxColortValue) {
		this.maxColourTempValue = maxColortValue;
	}

	/**
	 * Only stores the value. Range checks and fractions use it from then on, and existing values
	 * are not rescaled.
	 */
	public void setMaxLightValue(int maxLightValue) {
		this.maxLightValue = maxLightValue;
	}

	public void setMinLightValueOffset(int minLightValue) {
		this.minLightValueOffset = minLightValue;
	}


	/**
	 * 设置模式状态
	 * @param curStatus
	 */
	public void setModeStatus(int curStatus) {
		// Only redraws. The ring and thumb move to match the new mode when refreshView is next
		// called.
		if(this.modeStatus == curStatus){return;}
		this.modeStatus = curStatus;
		invalidate();
	}


	public void setOnLightValueChangeListener(OnLightValueChangeListener l) {
		lightValueChangeListener = l;
	}


	public void setPanelClickListener(LightPanelClickListener l) {
		panelClickListener = l;
	}
	public void setPickColorOnly(boolean isPickColorOnly) {
	}


	/**
	 * 设置色块的触摸上方区域高度。
	 * @param height
	 */
	public void setPickerTopPadding(int height) {
		topPadding = height;
	}

	/**
	 * 设置当前电源状态
	 * @param curPowerStatus
	 */
	public void setPowerStatus(int curPowerStatus) {
		// Switching to ON shows the bar and ring. Switching to OFF hides the bar. refreshView then
		// redraws with the new status.
		if(this.powerStatus == curPowerStatus){return;}
		if(powerStatus != POWER_STATUS_ON
				&& curPowerStatus == POWER_STATUS_ON){
			circleProgressView.setProgressStrokeVisible(true);
			innerVerticalProgress.setProgressVisible(true);
		}else if(curPowerStatus == POWER_STATUS_OFF){
			innerVerticalProgress.setProgressVisible(false);
		}
		
		this.powerStatus = curPowerStatus;
		
		
		refreshView();
	}
	/**
	 * 设置当前电源状态
	 * @param powerOn
	 */
	public void setPowerStatus(boolean powerOn) {
		int curPowerStatus= powerOn? POWER_STATUS_ON:POWER_STATUS_OFF;
		setPowerStatus(curPowerStatus);
	}
	/**
	 * The strings are measured right away if geometry exists, or at the next initStaticData
	 * otherwise. Empty or null strings hide that label.
	 */
	public void setQuickCtrlDesc(String modeActionTxt1, String modeActionTxt2, String modeActionTxt3) {
		this.modeActionTxt1 = modeActionTxt1;
		this.modeActionTxt2 = modeActionTxt2;
		this.modeActionTxt3 = modeActionTxt3;

		initTxtRect();
		invalidate();
	}
	public void setRGBLightValue(int lightValue) {

		float scale = ((float)lightValue)/maxLightValue;
		if(!(scale >= 0 && scale <= 1)){
			return;
		}

		this.rgbLightValue  = lightValue<minLightValueOffset?0:lightValue;
		circleProgressView.setProgressAngle((int)(360*scale), false);
	
	}

	/**
	 * 设置rgb值，注意这个不支持黑色。
	 * @param rgbValue
	 */
	public void setRgbValue(int rgbValue) {
		// Only opaque colors are accepted. Because the wheel produces only value 1, the ring
		// position ignores brightness and uses hue and saturation alone.
		if(Color.alpha(rgbValue) < 255){
			Log.e(TAG, "error alpha value!");
			return;
		}
		if(rgbValue == Color.BLACK){
			Log.e(TAG, "not support black color!");
			rgbValue = Color.WHITE;
		}
		this.rgbValue = rgbValue; 
    	refreshView();
	}
	/**
	 * 设置右侧按钮
	 * @param right
	 */
	public void setRightModeDrawable(Drawable right) {
		this.modeRightBmp = right;
	}
	public void setSwitchPanelListener(
			OnClickSwitchPanelStyleListener switchPanelListener) {
		this.switchPanelListener = switchPanelListener;
	}

    /**
     * Vertical brightness bar with a percentage label above a thin track. mThumbCoorY is the
     * thumb's pixel distance from the bottom of the track, and progress is mMinProgress plus the
     * matching share of the steps. The bar shrinks its thumb 3 s after release and can hide itself
     * 5 s later.
     */
    public static class InnerVerticalProgress extends View{
        private OnProgressChangeListener listener;
        private int mProWidth,mProHeight,mProBgStroke = 1,mTextBaseling;
        private int mTrigSpace = 2;
        private int mHeight,mWitdh;
        /**
         * Progress runs from mMinProgress to mMaxProgress inclusive, 1 to 100 by default, so the
         * label never shows 0%.
         */
        private int mProgress,mMaxProgress = 100,mMinProgress = 1;
        private TextPaint mProTextPaint = new TextPaint();
        private float mThumbCoorY = 50;
        private RectF mRectProgressBg = new RectF();
        private Rect 	mRectProText = new Rect()
                                ,mRectProgressAra = new Rect()
                                ,mRectThumb = new Rect();
        private Paint mPaint = new Paint(),mBgPaint = new Paint();
        /** 是否已进入拖动状态*/
        private boolean mMoveAction;
        
        /**mTouchSlop: 移动的最小阈值*/
        private int mTouchSlop;
        private float mDownY;
        private Runnable canFocusAnim = new Runnable() {
            @Override
            public void run() {
                animtorThumbSize(false);
            }
        };
        private Runnable autoInvisible = new Runnable() {
            @Override
            public void run() {
                if(isSupportAutoInvisible){
                    setProgressVisible(false);
                }
            }
        };
        private boolean isSupportAutoInvisible = false;//标记目前是否支持自动消失。
	    private int mThumbAnimCancelSpace = 3000;
	    private int mAutoInVisibleSpace = 5000;
        /**
         * The thumb moves half as far as the finger. A 20 px drag moves it 10 px.
         */
        private float mTrigFac = 0.5f;
        
        //缩放动画
        private ValueAnimator animSetProgress,animThumbSize;
		private boolean isTouchOn;
		private final float mMaxThumScale = 1.6f;
		private float mThumScale = 1f;

        public InnerVerticalProgress(Context context) {
            super(context);
            init(context);
        }
        public InnerVerticalProgress(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        /**
         * aim thumb size
         * @param aimBigger
         */
        @TargetApi(12)
		private void animtorThumbSize(boolean aimBigger) {
        	if(Build.VERSION.SDK_INT >= 12){
        		
        		float start = mThumScale;
        		float end = aimBigger ? mMaxThumScale :1f;
        		if(animThumbSize == null){
                    animThumbSize =  new ValueAnimator();
                    animThumbSize.setDuration(200);
                    animThumbSize.setInterpolator(new DecelerateInterpolator());
                    animThumbSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float)animation.getAnimatedValue();
                            mThumScale = value;

                            invalidate();
                        }
                    });
        		}else{
        			animThumbSize.cancel();
        		}
    			animThumbSize.setFloatValues(start, end);
    			animThumbSize.start();
        	}else{
        		mThumScale = aimBigger ? mMaxThumScale :1;
        	}
		}

        /**
         * 根据距离换算成进度位置，小置步进，大置全局刷新。
         * @param smallSpaceChange
         * @param isTouchOn
         */
        private void calculatCoorToProgress(boolean smallSpaceChange, boolean isTouchOn) {
            // Example: with a 300 px track and 99 steps, a thumb at 150 px gives (int)(99 x 150 /
            // 300) = 49, plus the minimum of 1 = 50. The listener is called only when isTouchOn is
            // passed as true, and only if the progress changed or the call is forced.
            int tempProgress = getRelatProgress((int)((1.0f * getTotalSteps()*mThumbCoorY/mRectProgressAra.height())));
            if(tempProgress != mProgress || smallSpaceChange){
                mProgress = tempProgress;
                if(isTouchOn && listener != null){
                    listener.progressChangeListener(mProgress, smallSpaceChange);
                }
            }

        }

        private void drawBackgroud(Canvas canvas) {
            canvas.save();
            canvas.clipRect(mRectProgressAra, Region.Op.DIFFERENCE);
            mBgPaint.setStyle(Paint.Style.FILL);
            mBgPaint.setColor(0x33000000);
            canvas.drawRoundRect(mRectProgressBg, mProWidth/2, mProWidth/2, mBgPaint);
            mBgPaint.setStyle(Paint.Style.STROKE);
            mBgPaint.setColor(0x66000000);//边框的黑色底配置成半透明
            canvas.drawRoundRect(mRectProgressBg, mProWidth/2, mProWidth/2, mBgPaint);
            canvas.restore();

        }
        /**
         * Translating to the track's bottom-right and rotating 180 degrees makes y grow upward
         * from the bottom, so the filled part and the thumb circle sit proHeight pixels above the
         * bottom. The thumb radius is its width times the current scale.
         */
        private void drawProgress(Canvas canvas) {
            int proWidth = mRectProgressAra.width();
            int proHeight = (int) mThumbCoorY;
            canvas.save();
            canvas.translate(mRectProgressAra.right, mRectProgressAra.bottom);
            canvas.rotate(180);

            mRectThumb.offsetTo(0, proHeight);
            mPaint.setColor(0x33000000);
            canvas.drawRect(0, 0, proWidth , (mRectProgressAra.height()), mPaint);

            mPaint.setColor(0xFFFFFFFF);
            canvas.drawRect(0, 0, proWidth, proHeight, mPaint);
            canvas.drawCircle(mRectProgressAra.width()/2, mRectThumb.top, mRectThumb.width() * mThumScale, mPaint);
            canvas.restore();
        }
        /**
         * mProTextPaint is center-aligned, so the text is centered on the label box's x with the
         * precomputed baseline.
         */
        private void drawText(Canvas canvas, String text) {
            mProTextPaint.setColor(0x88000000);
            canvas.drawText(text, mRectProText.centerX(), mTextBaseling, mProTextPaint);
        }
        /**
         * @return 相对进度百分比
         */
        private String getPercentProgress() {
            return String.valueOf(mProgress)+"%";
        }
        /**
        * @return 相对进度
        */
        private int getRelatProgress(int i) {
            return i + mMinProgress;
        }
        /**
        * @return 总步长
        */
        private int getTotalSteps() {
            return (mMaxProgress - mMinProgress);
        }
        private void init(Context context) {
            setProgressRect(context);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mBgPaint.setAntiAlias(true);
            mBgPaint.setStrokeWidth(mProBgStroke);

        }

        private void initViewSize() {
            if(mWitdh == 0 || mHeight == 0){
                mWitdh = getMeasuredWidth();  
                mHeight = getMeasuredHeight();
            }
        }
        /**
         * Lays out in pixels: a 12 dp label at the top, a 12 dp gap, then a 150 dp track centered
         * in the next 176 dp. At density 2 the 2 px track starts at x 25 and y 74 and is 300 px
         * tall, inside the 52 px drawing width.
         */
        private void setProgressRect(Context context) {
            float scale = context.getResources().getDisplayMetrics().density;
            mProWidth = (int) (26 * scale);
            mProHeight = (int) (200 * scale);
            int proTextHeight = (int) (12 * scale);
            int realProHeight = (int) (150 * scale);
            int proRectWidth = (int) (1 * scale);
            int proThumbWidth = (int) (6 * scale);
            int proTextTopPadding = proTextHeight;//文本上方每隔一个高度的空
            int proLeft = (mProWidth/2-proRectWidth/2);
            int proTop = proTextHeight+proTextTopPadding;
            proTop += ((int) (176 * scale) - realProHeight)/2;
            mTrigSpace = (int) (mTrigSpace * scale);
            mRectProText.set(0, 0, mProWidth, proTextHeight);
            mRectProgressBg.set(0, proTextHeight+proTextTopPadding, mProWidth, mProHeight);
            mRectProgressAra.set(proLeft, proTop, proLeft+proRectWidth, proTop+realProHeight);
            mRectThumb.set(0, 0, proThumbWidth, proThumbWidth);


            mPaint.setAntiAlias(true);
            mPaint.setColor(0xFFFFFFFF);

            mProTextPaint.setAntiAlias(true);
            mProTextPaint.setTextSize(proTextHeight);
            mProTextPaint.setTextAlign(Paint.Align.CENTER);
            
            Paint.FontMetricsInt fontMetricsLight = mProTextPaint.getFontMetricsInt();
            // Subtracting the font's top and bottom from the box edges and halving centers the
            // text vertically in mRectProText.
            mTextBaseling = (mRectProText.top+mRectProText.bottom-fontMetricsLight.bottom-fontMetricsLight.top)/2;
        }

        public int getAbsProgress(int i) {

            return i - mMinProgress;
        }
        /**
         * 获取当前数据
         * @return
         */
        public int getProgress(){
            return mProgress;
        }
        @Override
        protected void onDraw(Canvas canvas) {

            // initViewSize caches the first measured size. The 26 dp drawing is then centered
            // horizontally; onLayout gives the bar twice that width, so the inset is 13 dp.
            super.onDraw(canvas);
            initViewSize();
            int paddingLeft = mWitdh - mProWidth;
            paddingLeft /= 2;
            if(paddingLeft > 0){
                canvas.save();
                canvas.translate(paddingLeft, 0);
            }
            drawText(canvas,getPercentProgress());
            drawProgress(canvas);
            if(paddingLeft > 0){
                canvas.restore();
            }

        }

        @SuppressLint("ClickableViewAccessibility")
		@Override
        public boolean onTouchEvent(MotionEvent event) {
            float downY;
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:{
                    downY = event.getY();
                    mDownY = downY;
                    mMoveAction = false;
                    isTouchOn = true;
                    animtorThumbSize(true);
                    removeCallbacks(canFocusAnim);
                    removeCallbacks(autoInvisible);
                    break;
                }
                case MotionEvent.ACTION_UP:{
                    mMoveAction = false;
                    isTouchOn = false;
                    calculatCoorToProgress(true, true);
                    postDelayed(canFocusAnim, mThumbAnimCancelSpace);
                	postDelayed(autoInvisible, mAutoInVisibleSpace);
                    break;
                }
                case MotionEvent.ACTION_MOVE:{
                    downY = event.getY();
                    if(this.mMoveAction){
                        float scanY = downY - mDownY;//向下滑动为正值
                        if (Math.abs(scanY) >= mTrigSpace) {
                            // Dragging down, which makes scanY positive, lowers the thumb. The
                            // result is truncated to whole pixels and clamped to the track. The
                            // anchor mDownY advances only when the thumb was not clamped.
                            this.mThumbCoorY = (int)(mThumbCoorY - mTrigFac * scanY);
                            if(mThumbCoorY < 0){
                                mThumbCoorY = 0f;
                            }else if(mThumbCoorY > mRectProgressAra.height()){
                                mThumbCoorY = mRectProgressAra.height();
                            }else{
                                this.mDownY = downY;
                                invalidate();
                            }
                            calculatCoorToProgress(false,true);
                        }
                    }else {
                        if (Math.abs(downY - mDownY) >= mTouchSlop) {
                            this.mMoveAction = true;
                            this.mDownY = downY;
                        }
                    }
                    return true;
                }
                default:
                    return true;

        }
            
        invalidate();
            
        return true;
    }

    public void setMinProgress(int min){
        this.mMinProgress = min;
    }
    /**
     * 设置进度.
     * @param progress 相对值。无论是正数还是负数
     */
    @TargetApi(12)
	public void setProgress(int progress) {
        if(isTouchOn || progress > mMaxProgress || progress < mMinProgress){
        	return;
        }
        boolean isVisual = getVisibility() == View.VISIBLE;
        float aimMToPixel = 1f*getAbsProgress(progress) * mRectProgressAra.height() /getTotalSteps();
        
        //只有当纵向移动距离大于mTrigSpace且可见时才做动画。
        boolean isAnim = Math.abs(aimMToPixel - mThumbCoorY) > mTrigSpace && Build.VERSION.SDK_INT >= 12 && isVisual;
        if(isAnim){
            float start = mThumbCoorY;
            float end = aimMToPixel;

            if(animSetProgress == null){
                animSetProgress = new ValueAnimator();
                animSetProgress.setDuration(400);
                animSetProgress.setInterpolator(new DecelerateInterpolator());
                animSetProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float)animation.getAnimatedValue();
                        mThumbCoorY = value;
                        // On the final frame the progress is recomputed from the pixel position
                        // without calling the listener, because the change came from outside. 300
                        // px maps back to 99 steps, giving 100.
                        if(animation.getAnimatedFraction() == 1){
                            calculatCoorToProgress(false, false);
                        }
                        invalidate();
                    }
                });
            }else{
                animSetProgress.cancel();
            }

            animSetProgress.setFloatValues(start, end);
            animSetProgress.start();
        }else{
        	mThumbCoorY = aimMToPixel;
        	mProgress = progress;
            invalidate();
        }
    }
    /**
     * 设置 进度条的change监听器
     * @param changeListener
     */
    public void setProgressChangeListener(OnProgressChangeListener changeListener){
        this.listener = changeListener;
    }

    
	/**
	 * The parameter means visible. Showing the bar restarts the auto-hide timer.
	 */
	public void setProgressVisible(boolean isOffline){
		setVisibility(isOffline?View.VISIBLE:View.GONE);
		if(isOffline){
			removeCallbacks(autoInvisible);
			postDelayed(autoInvisible, mAutoInVisibleSpace);
		}
	}
	}

	/**
	 * Ring indicator placed inside ctrlAreaLayout at the picked point. Its size is ringSize plus
	 * shadowSize on each side. It draws the center dot and the brightness arc, and reads the outer
	 * panel's power, mode and color fields.
	 */
	private class CircleProgressView extends View {
        /* 圆矩形到底是笔画正中间*/
        private int ringStrokeSize = 8;
        /** 圆环中机的白色圆点与阴影的差值*/
        
        private int centerShadowSize = 1;
        private int centerRingStrokeSize= 8;
        private float centerRingRadius= 9.5f;
        private int ringStrokeBackgroudColor = 0x66000000;
        private int shadowColor = 0x33000000;
        private int ringStrokeColor = 0xFFFFFFFF;
        private boolean hideStroke = true;
        private Handler postHandler;
        private int ringRadius = 36;
        
        private static final int MAX_RPOGRESS_ANGLE = 360;

        private Runnable hideStrokeRun;
        private int currentArc = 0;
        private Paint colorAreaPaint;
        private  RectF rectAngel;
        
        private  int delayTimeRun = 8000;
		private boolean autoDismiss = true;//为yes时，在多少s后消失
		private Path arcPath;
        
        public CircleProgressView(Context context) {
            super(context);
            init(context);
        }
        /**
         * 绘制圆环彩圈
         * @param canvas
         */
        private void drawAngleProgress(Canvas canvas) {
            // The stroke is centered on the arc rectangle's edge, so shifting by shadow plus half
            // the stroke keeps the outer edge inside the view. A faint full circle is drawn first,
            // then a white arc starting at 12 o'clock and sweeping counterclockwise. For example,
            // currentArc 90 ends at 9 o'clock.
            if(hideStroke || powerStatus != POWER_STATUS_ON){return;}
            canvas.save();
            canvas.translate(shadowSize+ringStrokeSize/2, shadowSize+ringStrokeSize/2);

            colorAreaPaint.setStyle(Paint.Style.STROKE);

            colorAreaPaint.setStrokeWidth(ringStrokeSize);
            colorAreaPaint.setShadowLayer((float)shadowSize, 0,0, shadowColor);
            colorAreaPaint.setColor(ringStrokeBackgroudColor);
            arcPath.reset();
            arcPath.addArc(rectAngel, -90, 360);
            canvas.drawPath(arcPath, colorAreaPaint);

            colorAreaPaint.clearShadowLayer();
            colorAreaPaint.setColor(ringStrokeColor);
            arcPath.reset();
            arcPath.addArc(rectAngel, -90, -currentArc);
            canvas.drawPath(arcPath, colorAreaPaint);

            colorAreaPaint.setPathEffect(null);
            canvas.restore();
        }
        /**
         * 绘制中间环
         * @param canvas
         */
        private void drawCenterRing(Canvas canvas) {
            // With the power off, a plain white dot is drawn only in mode 3. With the power on, a
            // white ring with a shadow is drawn, then a filled center showing rgbValue in RGB mode
            // and white otherwise. Black is replaced by white so the dot stays visible.
            if(powerStatus != POWER_STATUS_ON){
            	if(modeStatus == MODE_CUSTOM_SELECT){
            		canvas.save();
                    canvas.translate(cpvLayoutParem.width/2, cpvLayoutParem.height/2);
            		colorAreaPaint.setColor(0xFFFFFFFF);
                    colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            		canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
                    canvas.restore();
            	}
            	return;}
            colorAreaPaint.setStyle(Paint.Style.STROKE);
            canvas.save();
            //注意背景的变化
            canvas.translate(cpvLayoutParem.width/2, cpvLayoutParem.height/2);
            
            //中心环绕背景画白色占位
            colorAreaPaint.setColor(ringStrokeColor);
            colorAreaPaint.setShadowLayer((float)centerShadowSize, 1.0f, (float)centerShadowSize, shadowColor);
            colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
            canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
            
            int color = Color.BLACK;
            if(modeStatus == MODE_RGB_SELECT){
            	colorAreaPaint.setShadowLayer((float)centerShadowSize, -1.0f, -1.0f, shadowColor);
            	 color = rgbValue;
            }else if(modeStatus == MODE_CUSTOM_SELECT){
            	colorAreaPaint.clearShadowLayer();
            	color = Color.WHITE;//白色显示
            }
            //中心前景色
            if(color == Color.BLACK){
            	color = Color.WHITE;//黑色不显示黑点
            }
            colorAreaPaint.setColor(color);
            colorAreaPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(0, 0, centerRingRadius-centerRingStrokeSize/4, colorAreaPaint);
            canvas.restore();
        }

		@TargetApi(11)
		private void init(Context context) {
			// Paint shadow layers on shapes are rendered only in software on many Android
			// versions, so the view uses a software layer to keep the ring's shadows.
			if(Build.VERSION.SDK_INT >= 11){
			    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
            colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            colorAreaPaint.setColor(0xFFFFFFFF);
            colorAreaPaint.setDither(true);
            colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
            colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);  
            postHandler = new Handler();
            // After the delay, the runnable hides the arc, but only if auto-dismiss is enabled.
            hideStrokeRun = new Runnable() {
                
                @Override
                public void run() {
                	if(autoDismiss){
                		hideStroke = true;
                		setProgressStrokeVisible(false);
                	}
                }
            };

            arcPath = new Path();
            float scale = getResources().getDisplayMetrics().density;
            ringStrokeSize = (int) (ringStrokeSize * scale+ 0.5f);
            centerShadowSize = (int) (centerShadowSize * scale+ 0.5f);
            centerRingStrokeSize = (int) (centerRingStrokeSize * scale+ 0.5f);
            centerRingRadius *= scale;
            ringRadius = (int) (ringRadius * scale+ 0.5f);
            
        }

        /** 圆矩形到底是笔画正中间，故宽度减half，高度减half*/
        public void initData(){
            // The arc rectangle is ringSize minus one stroke width, so the stroke's outer edge
            // fits ringSize exactly after drawAngleProgress shifts by half a stroke. It must run
            // after ringSize has been converted to pixels, which is why initStaticData calls it.
            rectAngel = new RectF(0, 0, ringSize - ringStrokeSize,ringSize -ringStrokeSize);
        }
        public int getProgressAngle() {
            return currentArc;
        }
        public boolean isStrokeVisible() {
            return false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            //圆环画笔下画的是圆心颜色， 注意移动
            if(isStrokeVisible()
            		|| modeStatus != MODE_RGB_SELECT){//注意rgb颜色模式下默认进来不画
            	drawCenterRing(canvas);
            }
            drawAngleProgress(canvas);

        }
        /**
		 * 设置手势控制，默认为时自动消失。触摸为常亮。
		 * @param autoDismiss
		 */
		public void setAutoDismiss(boolean autoDismiss){
			this.autoDismiss = autoDismiss;
		}
		
        /**
         * Moves the thumb (with its clamped y) and centers the ring on the unclamped point. The y
         * coordinate is converted into ctrlAreaLayout's coordinates by subtracting
         * rectTitle.bottom.
         */
        public void setCoordPosition(int x, int y, boolean longTouch){
            moveToCenterPoint(x, y);
        	cpvLayoutParem.x = x - cpvLayoutParem.width/2;
        	cpvLayoutParem.y = y - cpvLayoutParem.height/2 - rectTitle.bottom ;
        	setLayoutParams(cpvLayoutParem);
        	setProgressStrokeVisible(longTouch);
        }

        /**
         * Clamps the arc to 0 to 360 degrees before storing it and redrawing.
         */
        public void setProgressAngle(int currentArc, boolean longTouch){

            if(currentArc < 0){
                currentArc = 0;
            }
            this.currentArc = currentArc > 360 ? 360 : currentArc;
            setProgressStrokeVisible(longTouch);
        }
        /**
         * Redraws both the outer panel and the ring, because the thumb and the ring are drawn by
         * different views.
         */
        public void setProgressStrokeVisible(boolean longTouch){
            CustomLightPanelView.this.invalidate();
            invalidate();
        }
        /**
         * Sets hideStroke from the argument before redrawing, which is how a long press toggles
         * the arc.
         */
        public void setProgressVisibleImm(boolean longTouch) {
            hideStroke = !longTouch;
            setProgressStrokeVisible(longTouch);
        }

    }
}
