/*
 * Draws a lamp control panel as a ViewGroup with four parts stacked top to bottom: a large control
 * area, a bar of power and mode buttons, a strip of up to four quick-action tabs, and a reserved
 * bottom band. The control area's background depends on the mode: a hue sweep, a
 * colour-temperature gradient or a brightness cone. On touch-down the touch is classified into a
 * one-bit area mask. Drags in the control area become an RGB colour, a colour-temperature value or
 * a brightness step. A release in the same area as the press fires a click through
 * LightPanelClickListener or OnLightValueChangeListener. Two children share this state:
 * CircleProgressView marks the picked point and can show a brightness arc, and
 * InnerVerticalProgress is a vertical percentage slider whose changes flow back into the stored
 * brightness. Every region rectangle and shader is rebuilt in initStaticData whenever onMeasure
 * sees a new size, so geometry always follows the latest measured size.
 */
package com.galmevo.view.custom;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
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
 * WuKit使用的灯控制面板
 */
public class CustomWcLightPanelView extends ViewGroup {
	private static final boolean		DEBUG = false;
	private static final String			TAG = "CustomLightPanelView";

	//*********************************************-触摸/滑动事件的控制参数 start-*********************************************
	// 触摸状态
	private static int					touchStateNone = 0;
	/**
	 * Set on touch-down and cleared on up or cancel, or when a move leaves every panel button;
	 * getTouchArea draws the pressed circle only while this state holds.
	 */
	private static int					PREESED = 1;					// 按下
	private int							curTouchState = touchStateNone;

	//******************************控制区的触摸事件 start**************
	// 滑动空间触发阈值
	private int							moveActionTrigSpace = 4;		// 产生了滑动动作的空间阈值(竖直方向滑动达到该值就认为要滑动环灯光进度条了)
	/**
	 * Offset of the current move from lastRecordX/Y. Only the brightness and
	 * single-colour-temperature handlers advance that reference, so in RGB and colour-temperature
	 * picking this stays the distance from the down point.
	 */
	private float						moveSpaceX;						// 此次滑动产生的位移空间(x和y坐标)
	private float						moveSpaceY;
	// 最近一次移动事件获取的触摸事件x,y坐标
	private float						lastRecordX;
	private float						lastRecordY;
	// 是否触发了横竖方向的滑动
	private boolean						isMoveXAction;
	private boolean						isMoveYAction;

	/**
	 * Set when the long-press task has handled the gesture. Later moves then return at once, and
	 * the up skips both drag commit and click; clearTouchTempData resets it.
	 */
	private boolean						isUnusedEvent = false;			// 是否为不使用的事件

	//******************************进度条的触摸事件 start**************
	// 滑动触发进度增减阈值(屏幕尺寸相关, 需要根据密度缩放)
	private int							moveTrigProgressSpace = 2;
	// 每moveTrigProgressSpace像素移动引起的进度变化 因子(百分比)
	private float						moveTrigProgressScale = 0.02f;

	//*********************************************-触摸/滑动事件的控制参数 end-*********************************************

	// 缩放数值
	private final float					LIGHT_SCALE_LIT = 0.2f;			// 缩放1/5
	private final float					LIGHT_SCALE_MOD = 0.5f;			// 缩放1/2
	private final float					LIGHT_SCALE_BIG = 1.0f;			// 无缩放

	//*********************************************-基础组件 start-*********************************************
	// 长按相关组件
	private Handler						touchHandle = new Handler();	// 触摸事件
	// 如果按下后一直没有滑动或弹起，认为是长按
	private Runnable					longTouch = new Runnable() {
		@Override
		public void run() {
			if (!respLongTouchEvent()) {
				return;
			}
			if (handleLongTouchEvent(touchDownX, touchDownY)) {
				isUnusedEvent = true;
			}
		}
	};
	// 发送重绘请求的任务
	private Runnable					postRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			refreshView();
		}
	};


	//*********************************************-布局框区域 start-*********************************************
	private int							width, height;					// 布局框尺寸
	
	private Rect						rectTitle;						// 固定控件 标题区域
	private Rect						rectTouchCtrl;					// 可触摸的 控制面板区域
	
	private Rect						rectTouchPanel;					// 可触摸的 面板区域
	private Rect						rectPanelPower;					// 固定控件 面板-电源区域
	private Rect						rectPanelMode;					// 固定控件 面板-模式切换区域(右)
	private Rect						rectPanelLeftCenter;			// 固定控件 面板-LeftCenter区域
	private Rect						rectPanelRightCenter;			// 固定控件 面板-Center区域
	private Rect						rectPanelLeft;					// 固定控件 面板-Left区域
	private Rect						rectPanelModeTouch;				// 触摸的 面板-模式切换区域
	private Rect						rectPanelLeftCenterTouch;		// 触摸的 面板-LeftCenter区域
	private Rect						rectPanelRightCenterTouch;		// 触摸的 面板-Center区域
	private Rect						rectPanelLeftTouch;				// 触摸的 面板-Left区域	
	
	private Rect						rectTouchTab;					// 可触摸的 辅助功能区
	private Rect						rectTab;						// 固定控件 辅助功能区	
	private Rect						rectModeAction1;				// 固定控件 辅助功能区-模式切换区域1
	private Rect						rectModeAction2;				// 固定控件 辅助功能区-模式切换区域2
	private Rect						rectModeAction3;				// 固定控件 辅助功能区-模式切换区域3
	private Rect						rectModeAction4;				// 固定控件 辅助功能区-模式切换区域4
	private RectF						rectModeActionSelected1;		// 辅助功能区选中视图 - action1
	private RectF						rectModeActionSelected2;		// 辅助功能区选中视图 - action2
	private RectF						rectModeActionSelected3;		// 辅助功能区选中视图 - action3
	private RectF						rectModeActionSelected4;		// 辅助功能区选中视图 - action4

	// 调试用的各区域颜色
	private int							titleAreaColor;					// 顶部控制栏颜色
	private int							touchCtrlAreaColor;				// 控制区域颜色
	private int							touchPanelAreaColor;			// 面板区域颜色
	private int							touchTabAreaColor;				// actionTab区域颜色
	private int							tabAreaColor;					// actionTab外面区域颜色

	// 白色区域的半径
	private int							whiteAreaRadius;				// 用与区分RGB颜色区域与白色区域

	// **************************面板功能区模式切换按钮左右模式*******************************
	// 外部调用参数控制
	public int							supportExtraMode = MODE_NA_SELECT;			// RGB模式下点击模式切换按钮时切换到的模式
	public boolean						isSupportPowerSet = true;		// 是否可以设置电源模式
	public boolean						isPickColorOnly = false;		// 是否调色
	public boolean						isFullScreen = false;			// 是否全屏控制
	public boolean						isLeftNotAlwaysEnable = false;	// 左边功能键是否常显

	public boolean						isLeftSelected = false;			// 左边功能键是否选中
	public boolean						modeLeftSelected;				// 是否选中了面板功能区的模式切换按钮(--左)
	public boolean						modeRightSelected;				// 是否选中了面板功能区的模式切换按钮(右)
	public boolean						modeLeftCenterSelected;			// 是否选中了辅助功能区第二个功能附加键
	public boolean						modeRightCenterSelected;		// 是否选中了辅助功能区第三个功能附加键

	/**
	 * When true, the matching panel button is drawn fully opaque and reacts to taps even while
	 * power is not ON; when false, the button only reacts while power is ON.
	 */
	public boolean						isModeLeftHighLight = false;	// 左边面板界面中模式切换
	public boolean						isModeLeftCenterHighLight = true;
	public boolean						isModeRightHighLight = false;	// 右边面板界面中模式切换
	public boolean						isModeRightCenterHighLight = false;

	/**
	 * Text colour of an active tab, drawn over its filled white pill in drawTab.
	 */
	public int							mMainColor = 0xFF28AAEF;		// 选中Tab的文字颜色

	/**
	 * These are bit positions, not mask values: touchDownArea stores 1 << constant in touchArea,
	 * and the handlers test bits with (touchArea >> n) & 1, often with the raw numbers 3 to 9 that
	 * match these constants.
	 */
	public static final int				TOUCH_AREA_MODE_ACTION1	= 0;	// 辅助功能区模式选择---第一个操作		---可触摸范围中的功能区域(第1位)
	public static final int				TOUCH_AREA_MODE_ACTION2	= 1;	// 辅助功能区模式选择---第二个操作		---可触摸范围中的功能区域(第2位)
	public static final int				TOUCH_AREA_MODE_ACTION3	= 2;	// 辅助功能区模式选择---第三个操作		---可触摸范围中的功能区域(第3位)
	public static final int				TOUCH_AREA_PANEL_POWER	= 3;	// 面板功能区电源区域					---可触摸范围中的功能区域(第4位)
	public static final int				TOUCH_AREA_PANEL_MODE	= 4;	// 面板功能区模式切换区域				---可触摸范围中的功能区域(第5位)
	public static final int				TOUCH_AREA_CTRL			= 5;	// 控制的区域，若长时间触摸在区域内，可触发提示灯光百分比提示---可触摸范围中的功能区域(第6位)
	public static final int				TOUCH_AREA_PANEL_LEFT	= 6;	// 面板功能区左区域					---可触摸范围中的功能区域(第7位)
	public static final int             TOUCH_AREA_PANEL_LEFT_CENTER    = 7;    // 面板功能区左中间区域							   (第8位)
	public static final int             TOUCH_AREA_PANEL_RIGHT_CENTER   = 8;    // 面板功能区右中间区域							   (第9位)
	public static final int				TOUCH_AREA_MODE_ACTION4 = 9;	// 辅助功能区模式选择---第四个操作	---可触摸范围中的功能区域(第10位)

	private Drawable					modeColortBmp;					// 模式按钮在彩色状态下的背景图片(色温模式)
	private Drawable					modeRGBBmp;						// 模式按钮在彩色状态下的背景图片(RGB模式)
	private Drawable					modeLightBmp;					// 白灯模式


	// 面板背景图片
	private Drawable					powerBmp;						// 电源按钮的背景图片
	private Drawable					modeLeftBmp;					// --左 设置指定的图片
	private Drawable					modeRightBmp;					// 右 设置指定的图片
	private Drawable					modeLeftCenterBmp;              // 左中间
	private Drawable					modeRightCenterBmp;             // 右中间



	// 根据手机缩放密度
	private int							modeTxtSize = 12;				// 辅助功能区模式选择txt字体大小
	private int							modeMarginTop = 16;				// 辅助功能区模式选择txt距离selectArea的上下边距
	private int							modePointMarginTop = 7;			// 辅助功能区模式选择横线的offset
	private int							modePointRadius = 2;			// 辅助功能区模式选择横线的半径
	private int							touchPanelHeight = 72;			// 固定面板高度
	private int							touchPanelPowerHeight = 44;		// 固定面板 电源区域 高度
	private int							touchPanelModeHeight = 26;		// 固定面板 模式高度
	private int							touchPanelModeRightMargin = 36;	// 固定面板 模式右边距
	private int							rectPanelBtnOffset = 9;			// 面板区按钮可触摸的offset
	private int							touchModeHeight = 55;			// 固定面板 底部空余区域高
	private int							mProgressViewWitdh = 26;		// 内部菜单布局 宽
	private int							mProgressViewHeight = 200;		// 内部菜单布局 高
	private int							mModeActionSelectedRectWidth = 40;	// 辅助功能区模式选择选中框的宽度
	private int							mModeActionSelectedRectHeight = 18;	// 辅助功能区模式选择选中框的高度
	private int							mActionMargin = 8;				// 辅助功能区模式选择选中框在模式边界到模式区域的margin（左、右）
	// 在色温模式下，当前选择的色温控制（注意，RGB模式或者其它模式无效），由上层应用维护是否已选
	// 值为0时表示不选
	private int							colourTempValueSelected;		// 色温控制模式下被选中的色温值匹配关系：0 = 1/5 , 1 = 1/2, 2 = 1
	// 色温/白光灯所处颜色对应的x,y坐标
	private int							colorPointX = 30, colorPointY = 93;	// 拾色器图片处理
	/**
	 * If the thumb's top would be above this y, drawCurrentColor rotates it 180 degrees about the
	 * touched point so that it hangs below the finger.
	 */
	private int							topPadding;						// 拾色器矩形框top处padding(画板距离父界面的间隙)
	// 拖动时Thumb与控制区域边界的偏移量
	private int							thumbOffset = 12;
	// 显示ring中心显示激活状态 
	private int							displayPointX = 30, displayPointY = 30;	// 偏移位置
	private int							displayRadius = 22;				// 显示半径
	// 色温/白光灯灯光区域控件
	private InnerVerticalProgress		innerVerticalProgress;			// 调节菜单
	// 颜色选择环所在区域
	private RectF						rectFSelectColorArea;
	private Rect						colorPointRect;					// 颜色点区域
	// 渐变色相关
	private int							linearShaderTopColor = 0xFFFFE487;
	private int							linearShaderBottomColor = 0xFF3279FD;
	private Shader						lightShader;
	private Shader						rgbShader;

	private TextPaint					txtPaint;

	private boolean						singleCMode = false;

	private Shader						whiteAlphaShader; 				// 白光的透明渐变色
	// 环形进度控件
	private CircleProgressView			circleProgressView;
	private Drawable					colorPointThumb;
	private AbsoluteLayout				ctrlAreaLayout;					// 绝对布局方式
	private AbsoluteLayout.LayoutParams	cpvLayoutParem;
	/*
	 * 环形显示拾色选择器的大小(如果控件要严格居中，则设置的大小需要是所画环的外接整数正方形) 
	 */
	private int							ringSize = 70;
	private int							shadowSize = 2;
	private int							selectedAlpha = 154;
	private int							pressedAlpha = 133;
	private OnLightValueChangeListener	lightValueChangeListener;
	private LightPanelClickListener		panelClickListener;

	private OnClickSwitchPanelStyleListener switchPanelListener;	// 切换RGB接口
	/**
	 * setRgbValue keeps this opaque: it rejects colours with alpha below 255 and replaces black
	 * with white.
	 */
	private int							rgbValue = 0xFFFFFFFF, rgbLightValue;	// RGB模式 的颜色
	private int							powerStatus						// 当前控制按钮的开关状态
	= POWER_STATUS_ON;
	private int							modeStatus						// 整体模式转换
	= MODE_RGB_SELECT;
	/**
	 * Brightness is stored per mode (RGB or colour temperature) only while an
	 * OnLightValueChangeListener is set; otherwise lightValue is used in every mode, as
	 * getCurLightValue and setCurLightValue show.
	 */
	private int							coldLightValue, colourTempValue;			// 暖光，色温模式
	private int							lightValue;						// 当前的显示的灯光值

	// 取值范围
	private int							maxColourTempValue = 100;
	private int							maxLightValue = 100;
	private int							minLightValueOffset = 0;
	// 自定义模式下锥形渐变的角度范围
	private int							maxTaperAngle = 115;
	private int							minTaperAngle = 15;
	private int							coldLightColor = 0xFF28AAE5;

	private Paint						lightPaint;						// 色温，白光
	private Paint						rgbPaint;						// rgb颜色选择

	public static final int				MODE_NA_SELECT				// 模式---------------------------------------------------无
	= 0;
	public static final int				MODE_RGB_SELECT				// 模式---------------------------------------------------RGB彩灯模式
	= 1;
	public static final int				MODE_COLORT_SELECT			// 模式---------------------------------------------------色温模式
	= 2;
	/**
	 * MODE_COLD_LIGHT_SELECT and MODE_CUSTOM_SELECT share the value 3, so every check against the
	 * custom mode also matches cold-light mode.
	 */
	public static final int				MODE_COLD_LIGHT_SELECT		// 模式---------------------------------------------------白灯模式
	= 3;
	public static final int				MODE_CUSTOM_SELECT			// 模式---------------------------------------------------自定义模式
	= 3;
	public static final int				POWER_STATUS_NA				// 电源---------------------------------------------------电源---无
	= 0;
	public static final int				POWER_STATUS_OFF			// 电源---------------------------------------------------电源---关闭
	= 1;
	public static final int				POWER_STATUS_ON				// 电源---------------------------------------------------电源---开启
	= 2;
	private Paint						centerPaint;					// 中心的位置画笔 , 用于区分不同的模式(RGB还是色温(新加入白光类型))
	private Paint						statusPaint;

	// 调试用的区域画笔
	private Paint						areaPaint;

	// 用于保存绘制的文字信息
	private String						modeActionTxt1, modeActionTxt2, modeActionTxt3, modeActionTxt4;
	// 文字信息的位置--x,y定位信息
	private int							action1TxtStartX, action2TxtStartX, action3TxtStartX, action4TxtStartX;
	private int							actionDrawTxtStartY, actionPointStartY;
	// 最近一次触摸事件的信息
	private int							printAction;
	private float						printX, printY;
	// *****************************************-模式变换的回调函数 start-****************************************
	public static interface OnClickSwitchPanelStyleListener {
		// panelStyle 控制模式，变化后的模式  
		// value      当前模式信息，可以为意义色温、亮度等值
		void OnClickSwitchPanelStyle(int panelStyle, int value);
	}

	// *****************************************-模式变换的回调函数 end-****************************************

	// *****************************************-自定义回调接口 start****************************************
	public static interface LightPanelClickListener {
		/*
		 * @Description 用于快捷控制栏点击的接口
		 */
		public void onClickLightMode(CustomWcLightPanelView curView, int index);

		/*
		 * @Description 用于电源按钮点击时的回调函数(用于外部同步服务器等操作)
		 * @Param powerStatus 电源状态 {@link POWER_STATUS_ON 开} {@link POWER_STATUS_OFF 关}
		 */
		public void onClickPower(CustomWcLightPanelView curView, int powerStatus);

		/*
		 * @Description 面板区域的模式切换触发(用于外部同步服务器等操作)
		 */
		public void onClickSwitchPanel(CustomWcLightPanelView curView, int modeValue);

		// 点击最左边功能按键时回调
		public void onClickPowerLeft(CustomWcLightPanelView curView);

		// 点击第二个功能按键时回调
		public void onClickLeftCenter(CustomWcLightPanelView curView);

		// 点击第三个功能按键时回调
		public void onClickRightCenter(CustomWcLightPanelView curView);

		/*
		 * @Description 调节灯光亮度时的回调接口(外部--服务器同步)---UI不应该控制具体的色温还是冷光操作，应该通过传回的参数判断
		 * @param coldLightValue 亮度值
		 * @param isTouchUP 是否是松开了指头
		 */
		public void onLightValueChange(CustomWcLightPanelView curView, int coldLightValue, boolean isTouchUP);

		/*
		 * @Description 调整灯光的颜色(色温/灯光)
		 * @param color 颜色值
		 * @param isTouchUP 是否是松开了指头
		 */
		public void onChangeCtrlColdValue(CustomWcLightPanelView curView, int color, boolean isTouchUP);

		/*
		 * @Description 调整RGB灯的颜色(RGB模式)
		 * @param rgbValue 颜色值
		 * @param isTouchUP 是否松开
		 */
		public void onCtrlRGBColor(CustomWcLightPanelView curView, int rgbValue, boolean isTouchUP);
	}

	// *****************************************-自定义回调接口 end****************************************

	// *****************************************-自定义进度条的显示内容(MODE菜单状态) start****************************************
	public static class InnerVerticalProgress extends View {
		/**
		 * Vertical percentage slider: the percentage text sits at the top and a thin track below
		 * it. Dragging moves the thumb by half the finger distance. Release reports the final
		 * value; the thumb grows while touched, shrinks 3 s after release, and the slider hides 5
		 * s after release if auto-dismiss is on.
		 */
		private Paint					mPaint = new Paint();
		private TextPaint				mProTextPaint = new TextPaint();
		private Paint					mBgPaint = new Paint();

		/**
		 * Filled from the measured size on the first draw and not refreshed later, so the
		 * horizontal centring keeps the first measured width.
		 */
		private int						mHeight;
		private int						mWitdh;
		private int						mProHeight;
		private int						mProWidth;
		/**
		 * Kept within mMinProgress..mMaxProgress; it is the value shown as text and sent to the
		 * listener.
		 */
		private int						mProgress;
		/**
		 * Becomes true once the finger has travelled the system touch slop; before that, moves are
		 * ignored so that a tap does not jump the thumb.
		 */
		private boolean					mMoveAction;
		private float					mDownY;
		private int						mTouchSlop;

		private int						mMaxProgress = 100;
		private int						mMinProgress = 1;

		private RectF					mRectProgressBg = new RectF();
		private Rect					mRectProText = new Rect();
		private Rect					mRectProgressAra = new Rect();

		private Rect					mRectThumb = new Rect();
		/**
		 * Distance of the thumb from the bottom of the track, in pixels, from 0 to the track
		 * height. drawProgress flips the canvas so that larger values are drawn higher.
		 */
		private float					mThumbCoorY = 50;				// 绝对坐标系下Y的坐标位置(处于progressAra的区域范围内)

		private int						mProBgStroke = 1;				// 空心背景线宽

		/**
		 * Baseline that centres the text vertically in mRectProText. For a 0..36 box with font top
		 * -34 and bottom 9 it is (0 + 36 - 9 + 34) / 2 = 30.
		 */
		private int						mTextBaseling;					// 从ProText的中心定位Progress Num的定位线

		// 可配置项目
		/**
		 * 无事件后，把滑块缩回
		 */
		private int						mThumbAnimCancelSpace = 3000;
		/**
		 * 一段时间没有事件，让整个控件消失
		 */
		private int						mAutoInVisibleSpace = 5000;
		/**
		 * 触发移动事件的条件
		 */
		private int						mTrigSpace = 2;
		/**
		 * 手指移动一个像素时滑块移动的距离因子
		 */
		private float					mTrigFac = 0.5f;
		private boolean					mAutoDismissEnabled;			// 是否自动消失
		private final float				mMaxThumScale = 1.6f;			// 滑块放大最大值
		private float					mThumScale = 1.0f;

		private ValueAnimator			animThumbSize;

		private ValueAnimator			animSetProgress;

		private OnProgressChangeListener listener;
		private boolean					isTouchOn;

		public InnerVerticalProgress(Context context) {
			super(context);
			init(context);
		}

		public InnerVerticalProgress(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		private void init(Context context) {
			setProgressRect(context);
			mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

			mBgPaint.setAntiAlias(true);
			mBgPaint.setStrokeWidth(mProBgStroke);
		}

		/**
		 * Lays the slider out in dp: 26 wide and 200 tall, 12 for the text, and a 1-wide, 150-tall
		 * track centred horizontally. At density 1 the track top is (176 - 150) / 2 + 24 = 37, so
		 * the track spans 37..187 inside a background of 24..200.
		 */
		private void setProgressRect(Context context) {

			float rate = context.getResources().getDisplayMetrics().density;
			mProWidth = (int) (26 * rate);
			mProHeight = (int) (200 * rate);

			int textHeight = (int) (12 * rate);
			int progressAraHeight = (int) (150 * rate);
			int progressAraWidth = (int) (1 * rate);

			int thumbSide = (int) (6 * rate);
			int progress_fix_space = (int) (176 * rate);		// 固定的空闲距离
			int text_div_progress = textHeight * 2;

			int proAraLeft = mProWidth / 2 - progressAraWidth / 2;
			int proAraTop = (progress_fix_space - progressAraHeight) / 2 + text_div_progress;

			// This method runs once from init, so the threshold is scaled to pixels exactly once.
			mTrigSpace = (int) (rate * mTrigSpace);

			mRectProText.set(0, 0, mProWidth, textHeight);
			mRectProgressBg.set(0, text_div_progress, mProWidth, mProHeight);
			mRectProgressAra.set(proAraLeft, proAraTop, proAraLeft + progressAraWidth,
								proAraTop + progressAraHeight);

			mRectThumb.set(0, 0, thumbSide, thumbSide);

			mPaint.setAntiAlias(true);
			mPaint.setColor(Color.WHITE);

			mProTextPaint.setAntiAlias(true);
			mProTextPaint.setTextSize(textHeight);
			mProTextPaint.setTextAlign(Align.CENTER);

			FontMetricsInt m = mProTextPaint.getFontMetricsInt();
			mTextBaseling = (mRectProText.top + mRectProText.bottom - m.bottom - m.top) / 2;
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouchEvent(MotionEvent event) {
			// getAction() is compared unmasked, so secondary-pointer actions fall to the default
			// branch and are ignored.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN : {
					mDownY = event.getY();
					mMoveAction = false;
					isTouchOn = true;
					// Enlarges the thumb and cancels the pending shrink and hide tasks so neither
					// fires during the drag.
					animtorThumbSize(true);
					removeCallbacks(canFocusAnim);
					removeCallbacks(autoInvisible);
					break;
				}
				case MotionEvent.ACTION_UP : {
					mMoveAction = false;
					isTouchOn = false;
					// Reports with isUp true even if the value did not change, then schedules the
					// thumb shrink after 3 s and the auto-hide after 5 s.
					calculatCoorToProgress(true, true);
					postDelayed(canFocusAnim, mThumbAnimCancelSpace);
					postDelayed(autoInvisible, mAutoInVisibleSpace);
					break;
				}
				case MotionEvent.ACTION_MOVE : {
					float y = event.getY();
					if (mMoveAction) {
						float dyMove = y - mDownY;
						if (Math.abs(dyMove) >= mTrigSpace) // -1触发条件
						{
							// Finger movement is inverted and halved: moving up 20 px raises the
							// thumb by 10 px. The cast truncates to whole pixels.
							mThumbCoorY = (int) (mThumbCoorY - dyMove * mTrigFac);
							// When the thumb hits an end, mDownY is not advanced. The thumb
							// therefore stays at that end until the finger comes back past the
							// point where the clamp began.
							if (mThumbCoorY < 0) {
								mThumbCoorY = 0;
							} else if (mThumbCoorY > mRectProgressAra.height()) {
								mThumbCoorY = mRectProgressAra.height();
							}
							else {
								// 记录当前Y值
								mDownY = y;
								invalidate();
							}
							calculatCoorToProgress(false, true);
						}
					} else {
						if (Math.abs(y - mDownY) >= mTouchSlop) {
							mMoveAction = true;
							mDownY = y;
						}
					}
					// Returning here skips the invalidate at the bottom; redraws during a drag
					// come only from the in-range branch above.
					return true;
				}
				default :
					return true;
			}
			invalidate();
			return true;
		}

		/**
		 * Maps the thumb position to min + steps * y / height, truncated. With min 1, max 100,
		 * height 450 and y 225 this gives 1 + (int) 49.5 = 50. The listener is called only when
		 * isUserCallBack is true.
		 */
		private void calculatCoorToProgress(boolean isUp, boolean isUserCallBack) {
			int currentPro = getRelatProgress((int) (getTotalSteps() * 1.0f * mThumbCoorY / mRectProgressAra.height()));
			// A move that lands on the same value sends no callback, but release always reports.
			if (currentPro != mProgress || isUp) // 防止快速滑动了两次(其实就是没有改变)
			{
				mProgress = currentPro;
				if (isUserCallBack && listener != null) {
					listener.progressChangeListener(mProgress, isUp);
				}
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			initViewSize();
			// The parent lays this view out three slider widths wide, so the drawing is shifted to
			// the middle of that width.
			int leftOffset = (mWitdh - mProWidth) / 2;
			if (leftOffset > 0) {
				canvas.save();
				canvas.translate(leftOffset, 0);
			}
			drawText(canvas, getPercentProgress());
			drawProgress(canvas);
			if (leftOffset > 0) {
				canvas.restore();
			}
		}

		private void initViewSize() {
			if (mWitdh == 0 || mHeight == 0) {
				mWitdh = getMeasuredWidth();
				mHeight = getMeasuredHeight();
			}
		}

		private int getTotalSteps() {
			return mMaxProgress - mMinProgress;
		}

		// 绘制进度条背景(进度区域之外的圆角框)
		private void drawBackgroud(Canvas canvas) {
			canvas.save();
			canvas.clipRect(mRectProgressAra, Region.Op.DIFFERENCE);
			mBgPaint.setStyle(Style.FILL);
			mBgPaint.setColor(0x33000000);
			canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
			mBgPaint.setStyle(Style.STROKE);
			mBgPaint.setColor(0x66000000);
			canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
			canvas.restore();
		}

		private void drawText(Canvas canvas, String content) {
			mProTextPaint.setColor(0x88000000);
			canvas.drawText(content, mRectProText.centerX(), mTextBaseling, mProTextPaint);
		}

		/**
		 * 绘制进度条及滑块
		 * 
		 * @param canvas
		 */
		private void drawProgress(Canvas canvas) {
			// 进度条长度--整个画布(画布长度)，位移，剪切
			int proAraWidth = mRectProgressAra.width();
			int proAraHeight = mRectProgressAra.height();

			// The canvas is moved to the track's bottom-right corner and turned 180 degrees, so
			// the origin is at the bottom of the track and y grows upward. The grey full track is
			// drawn first, then the white filled part from 0 to the thumb, then the thumb circle.
			int dyProgress = (int) mThumbCoorY;
			canvas.save();
			canvas.translate(mRectProgressAra.right, mRectProgressAra.bottom);
			canvas.rotate(180);

			mRectThumb.offsetTo(0, dyProgress);

			// 绘制剩余底部--灰色区域
			mPaint.setColor(0x33000000);
			canvas.drawRect(0, 0, proAraWidth, proAraHeight, mPaint);

			// 绘制完成进度
			mPaint.setColor(Color.WHITE);

			canvas.drawRect(0, 0, proAraWidth, dyProgress, mPaint);

			// 绘制滑块			
			canvas.drawCircle(mRectProgressAra.width() / 2, mRectThumb.top, mRectThumb.width() * mThumScale, mPaint);

			canvas.restore();
		}

		private Runnable		canFocusAnim	= new Runnable() {

													@Override
													public void run() {
														animtorThumbSize(false);
													}
												};

		private Runnable		autoInvisible	= new Runnable() {
													@Override
													public void run() {
														if (mAutoDismissEnabled) {
															setProgressVisible(false);
														}
													}
												};

		private String getPercentProgress() {
			return String.valueOf(mProgress) + "%";
		}

		/**
		 * Each run starts from the current scale, so a reversal halfway through continues
		 * smoothly. One animator is reused and any run still in progress is cancelled first. Below
		 * API 12 the scale jumps to its end value.
		 */
		@TargetApi(12)
		private void animtorThumbSize(boolean isFocus) {
			// 滑块缩放动画(1-->1.6 或 1.6-->1)，时长200ms
			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				float startF = mThumScale;
				float endF = isFocus ? mMaxThumScale : 1.0f;
				if (animThumbSize == null) {
					animThumbSize = new ValueAnimator();
					animThumbSize.setDuration(200);
					animThumbSize.setInterpolator(new DecelerateInterpolator());
					animThumbSize.addUpdateListener(new AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float size = (Float) animation.getAnimatedValue();
							mThumScale = size;
							invalidate();
						}
					});
				} else {
					animThumbSize.cancel();
				}
				animThumbSize.setFloatValues(startF, endF);
				animThumbSize.start();

			} else // 无动画时直接设置
			{
				mThumScale = isFocus ? mMaxThumScale : 1.0f;
			}
		}

		/**
		 * Ignored while the slider is being touched or when the value is out of range, so outside
		 * updates cannot fight the finger. With min 1, a value of 50 maps to y = height * 49 / 99.
		 */
		@TargetApi(12)
		public void setProgress(int progress) {
			if (isTouchOn || progress > mMaxProgress || progress < mMinProgress) {
				return;
			}
			boolean canAni = getVisibility() == View.VISIBLE;
			float coorY = mRectProgressAra.height() * getAbsProgress(progress) * 1.0f / getTotalSteps();

			// Animates over 400 ms only when the slider is visible and the thumb would move more
			// than mTrigSpace; otherwise the value and position are set at once.
			if (Math.abs(coorY - mThumbCoorY) > mTrigSpace && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
								&& canAni) {
				// 控件可见时以动画方式改变进度
				float startCoor = mThumbCoorY;
				float endCoor = coorY;
				if (animSetProgress == null) {
					animSetProgress = new ValueAnimator();
					animSetProgress.setDuration(400);
					animSetProgress.setInterpolator(new DecelerateInterpolator());
					animSetProgress.addUpdateListener(new AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float size = (Float) animation.getAnimatedValue();
							mThumbCoorY = size;
							// At the last frame the value is recomputed from the thumb position
							// without calling the listener, so setting the value from code sends
							// no callback.
							if (animation.getAnimatedFraction() == 1.0f) {
								calculatCoorToProgress(false, false);
							}
							invalidate();
						}
					});
				} else {
					animSetProgress.cancel();
				}
				animSetProgress.setFloatValues(startCoor, endCoor);
				animSetProgress.start();
			} else {
				mThumbCoorY = coorY;
				mProgress = progress;
				invalidate();
			}
		}

		/**
		 * Same mapping as setProgress without animation, used for the one-step changes from
		 * handleSingleCMoveEvent.
		 */
		public void setProgressNoAnim(int progress) {
			if (isTouchOn || progress > mMaxProgress || progress < mMinProgress) {
				return;
			}
			mThumbCoorY = mRectProgressAra.height() * getAbsProgress(progress) * 1.0f / getTotalSteps();
			mProgress = progress;
			invalidate();
		}

		public int getProgress() {
			return mProgress;
		}

		/**
		 * Does not move the thumb; the new minimum applies from the next position or value
		 * calculation.
		 */
		public void setMinProgress(int minProgress) {
			mMinProgress = minProgress;
		}

		private int getRelatProgress(int coor) {
			return coor + mMinProgress;
		}

		public int getAbsProgress(int relatProgress) {
			return relatProgress - mMinProgress;
		}

		public void setAutoDismiss(boolean enabled) {
			mAutoDismissEnabled = enabled;
		}

		/**
		 * Showing the slider re-arms the auto-hide timer. Hiding uses GONE and leaves any pending
		 * timer in place; when that timer fires it hides the slider again.
		 */
		public void setProgressVisible(boolean visible) {
			setVisibility(visible ? VISIBLE : GONE);
			if (visible) {
				removeCallbacks(autoInvisible);
				postDelayed(autoInvisible, mAutoInVisibleSpace);
			}
		}

		public void setProgressChangeListener(OnProgressChangeListener listener) {
			this.listener = listener;
		}
	}

	public static interface OnProgressChangeListener {
		public void progressChangeListener(int progress, boolean isUp);
	}
	// *****************************************-自定义进度条的显示内容 end****************************************

	// *****************************************-自定义控件处理的回调 start****************************************
	/**
	 * 将颜色指示点移动到给定位置，纵坐标限制在控制区域内
	 * @param x
	 * @param y
	 */
	private void moveToCenterPoint(int x, int y) {
		if (y < rectTouchCtrl.top + thumbOffset) {
			y = rectTouchCtrl.top + thumbOffset;
		} else if (y > rectTouchCtrl.bottom - thumbOffset) {
			y = rectTouchCtrl.bottom - thumbOffset;
		}  

		lastPointX = x;
		lastPointY = y;

		int top = y - colorPointY;
		int left = x - colorPointX;
		colorPointRect.offsetTo(left, top);
	}


	// *****************************************-自定义控件处理的回调 end****************************************

	public CustomWcLightPanelView(Context context) {
		this(context, null);
	}

	public CustomWcLightPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * ctrlAreaLayout fills the control area and holds the circle marker, which is placed with
	 * absolute x and y; the slider is a direct child. onLayout tells the two children apart by
	 * type, not by order.
	 */
	private void init(Context context, AttributeSet attrs) {
		ctrlAreaLayout = new AbsoluteLayout(context);
		circleProgressView = new CircleProgressView(context);
		innerVerticalProgress = new InnerVerticalProgress(context);

		// Slider changes are stored and forwarded by mode only while an OnLightValueChangeListener
		// is set; without one the value is neither stored nor reported.
		innerVerticalProgress.setProgressChangeListener(new OnProgressChangeListener() {
			@Override
			public void progressChangeListener(int progress, boolean isUp) {
				if (lightValueChangeListener != null) {
					if (modeStatus == MODE_RGB_SELECT) {
						rgbLightValue = progress;
						lightValueChangeListener.onRGBLightValueChange(CustomWcLightPanelView.this, progress, isUp);
					} else {
						coldLightValue = progress;
						lightValueChangeListener.onColdLightValueChange(CustomWcLightPanelView.this, progress, isUp);
					}
				}
			}
		});  

		addView(ctrlAreaLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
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
		rectPanelLeftCenter = new Rect();
		rectPanelLeftCenterTouch = new Rect();
		rectPanelRightCenter = new Rect();
		rectPanelRightCenterTouch = new Rect();
		rectTouchTab = new Rect();
		rectModeAction1 = new Rect();
		rectModeAction2 = new Rect();
		rectModeAction3 = new Rect();
		rectModeAction4 = new Rect();
		
		rectModeActionSelected1 = new RectF();
		rectModeActionSelected2 = new RectF();
		rectModeActionSelected3 = new RectF();
		rectModeActionSelected4 = new RectF();
		
		rectTab = new Rect();

		// 字体换算
		float density = getResources().getDisplayMetrics().density;

		// 根据手机密度动态计算像素空间
		moveTrigProgressSpace = (int) (moveTrigProgressSpace * density + 0.5f);
		moveActionTrigSpace = (int) (moveActionTrigSpace * density + 0.5f);
		modeAreaWidth = (int) (modeAreaWidth * density + 0.5f);
		modeMarginTop = (int) (modeMarginTop * density + 0.5f);
		modeTxtSize = (int) (modeTxtSize * density + 0.5f);
		modePointMarginTop = (int) (modePointMarginTop * density + 0.5f);
		modePointRadius = (int) (modePointRadius * density + 0.5f);
		touchPanelHeight = (int) (touchPanelHeight * density + 0.5f);
		touchPanelPowerHeight = (int) (touchPanelPowerHeight * density + 0.5f);
		touchPanelModeHeight = (int) (touchPanelModeHeight * density + 0.5f);
		touchModeHeight = (int) (touchModeHeight * density + 0.5f);
		touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * density + 0.5f);
		rectPanelBtnOffset = (int) (rectPanelBtnOffset * density + 0.5f);
		ringSize = (int) (ringSize * density + 0.5f);
		shadowSize = (int) (shadowSize * density + 0.5f);
		mProgressViewWitdh = (int) (mProgressViewWitdh * density + 0.5f);
		mProgressViewHeight = (int) (mProgressViewHeight * density + 0.5f);
		mModeActionSelectedRectWidth = (int) (mModeActionSelectedRectWidth * density + 0.5f);
		mModeActionSelectedRectHeight = (int) (mModeActionSelectedRectHeight * density + 0.5f);
		mActionMargin = (int) (mActionMargin * density + 0.5f);

		Resources rs = getResources();

		// 电源区域的图片--保持状态
		powerBmp = rs.getDrawable(R.drawable.bsvw_power_switch_on);

		// 模式背景转换图片
		modeColortBmp = rs.getDrawable(R.drawable.bsvw_colort_mode);
		modeRGBBmp = rs.getDrawable(R.drawable.bsvw_rgb_mode);
		modeLightBmp = rs.getDrawable(R.drawable.bsvw_light_mode);

		// 调色板中间的变化绘制
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(0xFFFFFFFF);
		centerPaint.setStyle(Style.FILL);

		// 选择状态绘制
		statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		statusPaint.setColor(0xFFFFFFFF);
		statusPaint.setAlpha(pressedAlpha);
		statusPaint.setStyle(Style.FILL);

		colorPointThumb = getResources().getDrawable(R.drawable.bsvw_pickture_color_pick_thumb);
		colorPointRect = new Rect();

		// 颜色指示点的内容
		colorPointX = (int) (colorPointX * density + 0.5f);
		colorPointY = (int) (colorPointY * density + 0.5f);
		displayPointX = (int) (displayPointX * density + 0.5f);
		displayPointY = (int) (displayPointY * density + 0.5f);
		displayRadius = (int) (displayRadius * density + 0.5f);
		thumbOffset = (int) (thumbOffset * density + 0.5f);
		// The thumb drawable is laid out at 60 x 105 dp; moveToCenterPoint only moves this
		// rectangle and never resizes it.
		colorPointRect.set(0, 0, (int) (60 * density + 0.5f), (int) (105 * density + 0.5f));
	}

	/**
	 * Lays out the regions from top to bottom. For example, with height 1920, title 168, bottom
	 * band 168, tab strip 165 and panel 216 the result is: control 168..1371, panel 1371..1587,
	 * tab strip 1587..1752 and bottom band 1752..1920.
	 */
	private void initStaticData() {
		// 尺寸变化时(onMeasure中)计算各区域数据
		if (width != 0 && height != 0) {
			// Rebuilds the marker's arc rectangle from the scaled ringSize before the layout
			// params below use the same size.
			circleProgressView.initData();

			int titleAreaHeight = getResources().getDimensionPixelSize(R.dimen.fmwk_control_bar_size);
			int tabAreaHeight = getResources().getDimensionPixelSize(R.dimen.fmwk_tab_layout_height);
			if (isFullScreen) {
				// 全屏时不预留底部Tab区域
				tabAreaHeight = 0;
			}

			rectTitle.set(0, 0, width, titleAreaHeight);
			rectTouchPanel.set(0, height - tabAreaHeight - touchModeHeight - touchPanelHeight, width, height
								- tabAreaHeight - touchModeHeight);
			rectTouchCtrl.set(0, titleAreaHeight, width, rectTouchPanel.top);
			/*
			 * 功能区Tab靠近panel
			 */
			rectTouchTab.set(0, rectTouchPanel.bottom, width, height - tabAreaHeight);

			rectTab.set(0, rectTouchTab.bottom, width, height);

			// 插入panel中的按钮(按照居中分布)
			int halfModeLenth = touchPanelModeHeight / 2;
			int halfPowerLenth = touchPanelPowerHeight / 2;

			// The power button is centred in the panel. The right mode button sits
			// touchPanelModeRightMargin in from the right edge, and the left button mirrors it
			// from the left edge.
			rectPanelPower.set(rectTouchPanel.centerX() - halfPowerLenth, rectTouchPanel.centerY() - halfPowerLenth,
								rectTouchPanel.centerX() + halfPowerLenth, rectTouchPanel.centerY() + halfPowerLenth);
			rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin,
								rectTouchPanel.centerY() - halfModeLenth, rectTouchPanel.right - touchPanelModeRightMargin,
								rectTouchPanel.centerY() + halfModeLenth);

			rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin, rectPanelMode.top, rectTouchPanel.left + touchPanelModeRightMargin
								+ touchPanelModeHeight, rectPanelMode.bottom);

			// Each centre button sits halfway between the panel centre and its side button. At
			// width 1080 with a 108 margin and 78-wide buttons: left centre 147, right centre 933,
			// so the inner buttons are centred at 343 and 736.
			int leftCenterX = (rectTouchPanel.centerX() + rectPanelLeft.centerX()) / 2;
			int rightCenterX = (rectTouchPanel.centerX() + rectPanelMode.centerX()) / 2;
			rectPanelLeftCenter.set(leftCenterX - halfModeLenth, rectPanelMode.top, leftCenterX + halfModeLenth, rectPanelMode.bottom);
            rectPanelRightCenter.set(rightCenterX - halfModeLenth, rectPanelMode.top, rightCenterX + halfModeLenth, rectPanelMode.bottom);

			// 面板的点击区域(比实际按钮大)
			rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset, rectPanelMode.top - rectPanelBtnOffset, rectPanelMode.right
								+ rectPanelBtnOffset, rectPanelMode.bottom + rectPanelBtnOffset);
			rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset, rectPanelLeft.top - rectPanelBtnOffset, rectPanelLeft.right
								+ rectPanelBtnOffset, rectPanelLeft.bottom + rectPanelBtnOffset);
			rectPanelLeftCenterTouch.set(rectPanelLeftCenter.left - rectPanelBtnOffset, rectPanelLeftCenter.top - rectPanelBtnOffset,
								rectPanelLeftCenter.right + rectPanelBtnOffset, rectPanelLeftCenter.bottom + rectPanelBtnOffset);
            rectPanelRightCenterTouch.set(rectPanelRightCenter.left - rectPanelBtnOffset, rectPanelRightCenter.top - rectPanelBtnOffset,
                    rectPanelRightCenter.right + rectPanelBtnOffset, rectPanelRightCenter.bottom + rectPanelBtnOffset);

			// 特定区域的触摸点的范围
			rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
			rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth / 2, rectTouchTab.top, rectTouchTab.centerX()
								+ modeAreaWidth / 2, rectTouchTab.bottom);
			rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right,
								rectTouchTab.bottom);
			
			// All selection pills share one top and bottom, centred vertically in the tab strip.
			int rectSmallHeightOffset = (rectModeAction1.height() - mModeActionSelectedRectHeight) / 2;
			int top = rectModeAction1.top + rectSmallHeightOffset;
			int bottom = rectModeAction1.bottom - rectSmallHeightOffset;
			rectModeActionSelected1.set(rectModeAction1.centerX() - mModeActionSelectedRectWidth / 2, top,
								rectModeAction1.centerX() + mModeActionSelectedRectWidth / 2, bottom);
			
			rectModeActionSelected2.set(rectModeAction2.centerX() - mModeActionSelectedRectWidth / 2, top,
								rectModeAction2.centerX() + mModeActionSelectedRectWidth / 2, bottom);
			
			rectModeActionSelected3.set(rectModeAction3.centerX() - mModeActionSelectedRectWidth / 2, top,
								rectModeAction3.centerX() + mModeActionSelectedRectWidth / 2, bottom);

			// 直径尺寸一半
			int ringHalfSize = ringSize / 2;
			rectFSelectColorArea = new RectF(rectTouchCtrl.centerX() - ringHalfSize, rectTouchCtrl.centerY()
								- ringHalfSize, rectTouchCtrl.centerX() + ringHalfSize, rectTouchCtrl.centerY() + ringHalfSize);

			// 单色温模式下渐变从控件高度的30%处开始
			int top0 = singleCMode ? (int) (height * 0.3f) : titleAreaHeight;

			int bottom0 = height - tabAreaHeight;
			lightShader  = new LinearGradient(0, top0, 0, bottom0, linearShaderTopColor,
								linearShaderBottomColor, TileMode.CLAMP);

			// 圆环的颜色,根据方位计算颜色
			int cx = rectTouchCtrl.centerX();
			int cy = rectTouchCtrl.centerY();
			// The hue array runs from 360 down to 0 and drawBackgroud turns the canvas by -90
			// degrees, so hue 0 points straight up from the centre, matching coordToColor and
			// refreshCenterPoint.
			int[] colors = buildHueColorArray();
			rgbShader = new SweepGradient(cx, cy, colors, null);
			
			// 中间那个半径
			whiteAreaRadius = (int) Math.min(width * 0.4f, height * 0.4f);

			whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
								whiteAreaRadius, 0xFFFFFFFF, 0x00FFFFFF, TileMode.CLAMP);

			lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			lightPaint.setShader(lightShader);

			rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			rgbPaint.setShader(rgbShader);

			whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			whitePaint.setShader(whiteAlphaShader);

			txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			txtPaint.setTextSize(modeTxtSize);
			txtPaint.setTextAlign(Align.CENTER);
			// This y is replaced inside initTxtRect with a baseline centred in the tab strip.
			actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;

			initTxtRect();
			actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;

			// 初始化透明背景层LayoutParams的宽高,左边距,顶边距信息
			int width = ringSize + shadowSize * 2;
			int height = ringSize + shadowSize * 2;
			int x = (int) rectFSelectColorArea.left - shadowSize;
			int y = (int) rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top;
			cpvLayoutParem = new AbsoluteLayout.LayoutParams(width, height, x, y);
			circleProgressView.setLayoutParams(cpvLayoutParem);

			// Done after every other region is built, so the panel and tabs keep their positions
			// while the control area's hit and layout bounds reach the bottom of the view.
			if (isPickColorOnly) {
				rectTouchCtrl.bottom = rectTab.bottom;
			}

		} else {
			// Logs the zero size instead of building regions, so all rectangles and paints stay as
			// they were.
			Log.d(TAG, "error view size, width=" + width + ",height=" + height);
		}
	}

	/*
	 * @Description 根据模式选择栏的字符串的情况，重新调整字符串的位置,以及选择状态框的位置
	 */
	private void initTxtRect() {
		// 测量字符串的宽度
		if (width != 0 && height != 0) {

			// 重新设置字符串按钮的位置信息(同时要做测量)
			FontMetricsInt m = txtPaint.getFontMetricsInt();
			// The tab pills are sized from measured label widths, so this needs txtPaint from
			// initStaticData; the size guard skips it before the first measure.
			actionDrawTxtStartY = (rectModeAction1.top + rectModeAction1.bottom - m.bottom - m.top) / 2;

			int textWidth1 = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int) txtPaint.measureText(modeActionTxt1);
			int textWidth2 = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int) txtPaint.measureText(modeActionTxt2);
			int textWidth3 = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int) txtPaint.measureText(modeActionTxt3);
			int textWidth4 = TextUtils.isEmpty(modeActionTxt4) ? 0 : (int) txtPaint.measureText(modeActionTxt4);

			// 调整选择框的大小，让其更好选
			mModeActionSelectedRectWidth = Math.max(Math.max(textWidth1, textWidth2), textWidth3) + mActionMargin * 2;

			int halfSelectedWidth = mModeActionSelectedRectWidth / 2;
			
			// 特殊处理第四个区域
			if (textWidth4 != 0) {
				// With a fourth label, slot 4 takes over the right-edge position. Slots 2 and 3
				// are then spaced by a third of the distance between slot 1 and slot 4.
				rectModeActionSelected4.set(rectModeActionSelected3);
                rectModeAction4.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);

				// At width 1080 with 270-wide slots the slot centres are 135 and 945, so the step
				// is 270. Slot two is then centred at the left panel button's centre plus 270, 147
				// + 270 = 417, and slot three at 687.
				int xx = (rectModeAction4.centerX() - rectModeAction1.centerX()) / 3;
				int x2 = rectPanelLeft.centerX() + xx;
				int x3 = xx + x2;
				rectModeAction2.left = x2 - modeAreaWidth / 2;
				rectModeAction2.right = x2 + modeAreaWidth / 2;
				rectModeAction3.left = x3 - modeAreaWidth / 2;
				rectModeAction3.right = x3 + modeAreaWidth / 2;
			}
			
			rectModeActionSelected1.left  = rectModeAction1.centerX() - halfSelectedWidth;
			rectModeActionSelected1.right = rectModeAction1.centerX() + halfSelectedWidth;
			rectModeActionSelected2.left  = rectModeAction2.centerX() - halfSelectedWidth;
			rectModeActionSelected2.right = rectModeAction2.centerX() + halfSelectedWidth;
			rectModeActionSelected3.left  = rectModeAction3.centerX() - halfSelectedWidth;
			rectModeActionSelected3.right = rectModeAction3.centerX() + halfSelectedWidth;
			// Without a fourth label rectModeAction4 is still empty, so this pill sits near x = 0;
			// drawTab skips it because the label is empty.
			rectModeActionSelected4.left  = rectModeAction4.centerX() - halfSelectedWidth;
            rectModeActionSelected4.right = rectModeAction4.centerX() + halfSelectedWidth;

			// These left-aligned start positions are used only in drawAreaTab's long-press branch;
			// drawTab centres text on the pill instead.
			action1TxtStartX = rectModeAction1.centerX() - textWidth1 / 2;
			action2TxtStartX = rectModeAction2.centerX() - textWidth2 / 2;
			action3TxtStartX = rectModeAction3.centerX() - textWidth3 / 2;
			action4TxtStartX = rectModeAction4.centerX() - textWidth4 / 2;
		}
	}

	/**
	 * The panel is painted before the children, so the marker and slider appear on top of the
	 * backgrounds and buttons.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		drawPanelView(canvas);
		super.dispatchDraw(canvas);
	}

	/**
	 * The arguments are ignored; every child is placed from the rectangles built in
	 * initStaticData. The slider is measured three widths wide and bottom-aligned with the control
	 * area, centred over the left panel button.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 设置子控件的大小
		// 子控件的大小其实就是控制面板的大小
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child instanceof InnerVerticalProgress) {
				child.measure(MeasureSpec.makeMeasureSpec(mProgressViewWitdh * 3, MeasureSpec.EXACTLY),
									MeasureSpec.makeMeasureSpec(mProgressViewHeight, MeasureSpec.EXACTLY));

				int offset = (int) (mProgressViewWitdh * 1.5f);
				child.layout(rectPanelLeft.centerX() - offset, rectTouchCtrl.bottom - mProgressViewHeight,
									rectPanelLeft.centerX() + offset, rectTouchCtrl.bottom);
			} else {
				child.measure(MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY),
									MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY));

				child.layout(rectTouchCtrl.left, rectTouchCtrl.top, rectTouchCtrl.right, rectTouchCtrl.bottom);
			}
		}
	}

	/**
	 * Regions and shaders are rebuilt only when the size actually changes, so repeated measure
	 * passes stay cheap.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int newWidth = MeasureSpec.getSize(widthMeasureSpec);
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (newWidth != width || newHeight != height) {
			width = newWidth;
			height = newHeight;
			initStaticData();
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent parent = getParent();
		boolean isEventPosted = false;
		// Without a parent the event is refused before any state is recorded.
		if (parent == null) {
			return isEventPosted;
		}
		float ex = event.getX();
		float ey = event.getY();
		int action = event.getAction();

		printX = ex;
		printY = ey;
		printAction = action;

		switch (action) {
			// 按下的处理事件
			case MotionEvent.ACTION_DOWN : {
				// Previous gesture state is cleared first, so flags left by an earlier gesture
				// cannot leak into this one.
				clearTouchTempData();
				touchDownX = ex;
				touchDownY = ey;
				lastRecordX = ex;
				lastRecordY = ey;
				touchArea = touchDownArea((int) ex, (int) ey);
				curTouchState = PREESED;
				// isSupportLongTouchSetLight returns a constant false, so the long-press task is
				// never scheduled here.
				if (isSupportLongTouchSetLight()) {
					if (respLongTouchEvent()) {
						touchHandle.removeCallbacks(longTouch);
						touchHandle.postDelayed(longTouch, 600);
					}
				}
				// A hit on any area claims the gesture and blocks parent interception. A down
				// outside every area returns false, so this view receives no further events of
				// that gesture.
				if (touchArea != 0) {
					isEventPosted = true;
					parent.requestDisallowInterceptTouchEvent(true);
				}
				else {
					parent.requestDisallowInterceptTouchEvent(false);
				}
			}
				break;
			case MotionEvent.ACTION_UP : {
				// A drag that began in the control area is committed whatever area the finger is
				// released over. A tap counts only when the release lands in the same area as the
				// press.
				if (!isUnusedEvent) {
					int curTouchArea = touchDownArea((int) ex, (int) ey);
					if ((isMoveXAction || isMoveYAction) && (touchArea >> TOUCH_AREA_CTRL & 1) == 1) {
						isEventPosted = handleOutCtrlAreaUpEvent();
					}
					else {
						// 如果在相同的区域中抬起才触发事件
						if (curTouchArea != 0 && curTouchArea == touchArea) {
							isEventPosted = handleClickEvent(ex, ey);
						}
					}
				}
				// There is no break after this block, so the up case continues into the cancel
				// handling below, which also drops the pending long-press task.
				clearTouchTempData();
			}
			case MotionEvent.ACTION_CANCEL : {
				curTouchState = touchStateNone;
				touchHandle.removeCallbacks(longTouch);
				parent.requestDisallowInterceptTouchEvent(true);
			}
				break;
			case MotionEvent.ACTION_MOVE : {
				// 长按事件已处理，不再继续处理
				if (isUnusedEvent) {
					return isUnusedEvent;
				}
				// Only drags that start in the control area are tracked. y is clamped to the
				// control area's top and bottom; when only x is outside, y is kept and x passes
				// through.
				if ((touchArea >> TOUCH_AREA_CTRL & 1) == 1) {
					moveSpaceX = ex - lastRecordX;
					moveSpaceY = ey - lastRecordY;
					isMoveXAction = isMoveXAction ? true : (Math.abs(moveSpaceX) >= moveActionTrigSpace);
					isMoveYAction = isMoveYAction ? true : (Math.abs(moveSpaceY) >= moveActionTrigSpace);
					if (!rectTouchCtrl.contains((int) ex, (int) ey)) {
						float touchyMaxCtrl = 0.0f;
						if (ey < rectTouchCtrl.top) {
							touchyMaxCtrl = rectTouchCtrl.top;
						} else if (ey > rectTouchCtrl.bottom) {
							touchyMaxCtrl = rectTouchCtrl.bottom;
						}
						else {
							touchyMaxCtrl = ey;
						}
						ey = touchyMaxCtrl;
					}
					if (isMoveXAction || isMoveYAction) {
						// Once a drag is detected the long-press is cancelled, so a slow drag is
						// not turned into a long press.
						touchHandle.removeCallbacks(longTouch);
						handleMoveEvent(ex, ey, false);
					}
					isEventPosted = true;
				} else {
					// 检测是否有点击到可滑动的区域
					if (curTouchState == PREESED && !moveCanTouchArea((int) ex, (int) ey)) {
						curTouchState = touchStateNone;
						invalidate();
					}
					return isUnusedEvent;
				}
			}
				break;
		}
		invalidate();
		return isEventPosted;
	}

	// 获取最左边的模式按钮的Drawable
	public Drawable getLeftModeDrawable() {
		return modeLeftBmp;
	}

	// 设置左边的模式按钮的Drawable
	public void setLeftModeDrawable(Drawable bmpLeft) {
		modeLeftBmp = bmpLeft;
	}

	// 获取最右边的模式按钮的Drawable
	public Drawable getRightModeDrawable() {
		return modeRightBmp;
	}

	public void setRightModeDrawable(Drawable bmpRight) {
		modeRightBmp = bmpRight;
	}

	// 设置左边中间的模式按钮的Drawable
	public void setLeftCenterDrawable(Drawable modeLeftCenterBmp) {
	    this.modeLeftCenterBmp = modeLeftCenterBmp;
    }

    // 设置右边中间的模式按钮的Drawable
    public void setRightCenterDrawable(Drawable modeRightCenterBmp) {
        this.modeRightCenterBmp = modeRightCenterBmp;
    }

	/*
	 * @Description 刷新页面，更新面板的所有信息
	 */
	public void refreshView() {
		if (lightShader != null) {
			refreshCenterPoint();
			if (lightValueChangeListener != null) {
				if (modeStatus == MODE_COLORT_SELECT) {
					setColdLightValue(coldLightValue);
				} else if (modeStatus == MODE_RGB_SELECT) {
					setRGBLightValue(rgbLightValue);
				}
			}
			invalidate();
		}
	}

	public void postRefreshView() {
		circleProgressView.post(postRefreshRunnable);
	}

	private void refreshCenterPoint() {
		if (modeStatus == MODE_RGB_SELECT) {
			// 更新RGB指示线位置
			float[] rgbToHsv = new float[] { 0, 0, 0 };
			Color.colorToHSV(rgbValue, rgbToHsv);
			float tr = rgbToHsv[1] * whiteAreaRadius;
			// The marker angle is 270 minus the hue, wrapped into 0..360, and saturation scales
			// the radius. For example, hue 0 at full saturation lands straight above the centre
			// and hue 90 lands to the left, at whiteAreaRadius.
			double angle = (270 - rgbToHsv[0] < 0 ? 270 - rgbToHsv[0] + 360 : 270 - rgbToHsv[0]);
			angle = Math.toRadians(angle);
			float tx = rectTouchCtrl.centerX() + (float) Math.cos(angle) * tr;
			float ty = rectTouchCtrl.centerY() + (float) Math.sin(angle) * tr;
			circleProgressView.setCoordPosition((int) tx, (int) ty, false);
		} else if (modeStatus == MODE_COLORT_SELECT) {
			// 更新色温灯位置
			float progress = colourTempValue / (float) maxColourTempValue;
			// The marker y is the title bottom plus the control height scaled by temperature. For
			// example, 50 of 100 with height 1203 and title 168 gives 601 + 168 = 769.
			float yAreaRatio = rectTouchCtrl.height() * progress;
			float centerX = rectTouchCtrl.centerX();
			circleProgressView.setCoordPosition((int) centerX, (int) yAreaRatio + rectTitle.bottom, false);
		} else if (modeStatus == MODE_CUSTOM_SELECT) {
			// 自定义模式下指示点固定在控制区域中心
			circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
		}

		// The arc auto-hides in every mode except custom; in custom mode it is switched on here
		// and stays until hidden explicitly.
		boolean isPickerOnly = modeStatus != MODE_CUSTOM_SELECT;
		circleProgressView.setAutoDismiss(isPickerOnly);
		if (modeStatus == MODE_CUSTOM_SELECT) {
			circleProgressView.setProgressStrokeVisible(true);   
		}
	}

	private void drawPanelView(Canvas canvas) {
		// Order matters: background, then buttons, then tab strip, then the RGB thumb, so each
		// layer overpaints the previous one.
		drawBackgroud(canvas, modeStatus);
		drawAreaPanel(canvas, powerStatus, modeStatus);
		drawAreaTab(canvas, modeStatus);
		drawCurrentColor(canvas);
	}

	private void drawAreaPanel(Canvas canvas, int powerStatus, int modeStatus) {
		if (powerBmp == null) {
			return;
		}

		// Outside a highlight, the other buttons take this alpha. It becomes selectedAlpha only
		// when the power button is shown and power is OFF, so the buttons dim with the power.
		int alpha = 255;
		/*
		 * 电源键使用外部的按键
		 */
		if (isSupportPowerSet) {
			if (powerStatus == POWER_STATUS_OFF) {
				alpha = selectedAlpha;
				powerBmp.setAlpha(alpha);
			} else if (powerStatus == POWER_STATUS_ON) {
				powerBmp.setAlpha(255);
			}
			powerBmp.setBounds(rectPanelPower);
			powerBmp.draw(canvas);
		}

		// 绘制点击区域背景
		Rect rtArea = getTouchArea();
		if (rtArea != null) {
			canvas.drawCircle(rtArea.centerX(), rtArea.centerY(), rtArea.width() / 2, statusPaint);
		}

		drawDrawable(canvas, modeLeftBmp, rectPanelLeft, isModeLeftHighLight ? 255 : alpha);
		drawDrawable(canvas, modeRightBmp, rectPanelMode, isModeRightHighLight ? 255 : alpha);
		drawDrawable(canvas, modeLeftCenterBmp, rectPanelLeftCenter, isModeLeftCenterHighLight ? 255 : alpha);
		drawDrawable(canvas, modeRightCenterBmp, rectPanelRightCenter, isModeRightCenterHighLight ? 255 : alpha);
	}

	// 按下状态时返回需要绘制按下背景的面板按钮区域
	private Rect getTouchArea() {
		if (curTouchState == PREESED) {
			if ((touchArea >> 4 & 1) == 1 && modeRightBmp != null && (isModeRightHighLight || powerStatus == POWER_STATUS_ON)) {
				return rectPanelModeTouch;
			}
			if ((touchArea >> 6 & 1) == 1 && modeLeftBmp != null && (isModeLeftHighLight || powerStatus == POWER_STATUS_ON)) {
				return rectPanelLeftTouch;
			}
			if ((touchArea >> 7 & 1) == 1 && modeLeftCenterBmp != null
								&& (isModeLeftCenterHighLight || powerStatus == POWER_STATUS_ON)) {
				return rectPanelLeftCenterTouch;
			}
			if ((touchArea >> 8 & 1) == 1 && modeRightCenterBmp != null
								&& (isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON)) {
				return rectPanelRightCenterTouch;
			}
		}
		return null;
	}

	/**
	 * Returns a constant false; every branch guarded by this check is skipped.
	 */
	private boolean isSupportLongTouchSetLight() {
		return false;
	}

	// 绘制信息---模式切换按钮
	private void drawAreaTab(Canvas canvas, int modeStatus) {
		// 电源关之后，模式选择区域文字消失
		if (powerStatus != POWER_STATUS_ON) {
			return;
		}
		// RGB模式之后，色温信息消失
		boolean canDrawColorSelect = !(modeStatus == MODE_RGB_SELECT || modeStatus == MODE_NA_SELECT);
		if (canDrawColorSelect) {
			// 设置白色显示
			txtPaint.setColor(0xFFFFFFFF);
			txtPaint.setStyle(Style.FILL_AND_STROKE);
			if (isSupportLongTouchSetLight()) {
				if (!TextUtils.isEmpty(modeActionTxt1)) {
					if (((colourTempValueSelected >> 0) & 1) == 1) {
						txtPaint.setAlpha(255);
					} else {
						txtPaint.setAlpha(selectedAlpha);
					}
					canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
					canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
				}

				if (!TextUtils.isEmpty(modeActionTxt2)) {
					if (((colourTempValueSelected >> 1) & 1) == 1) {
						txtPaint.setAlpha(255);
					} else {
						txtPaint.setAlpha(selectedAlpha);
					}
					canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
					canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
					// 画一个框用于测试宽度
					canvas.drawRect(rectModeAction2, txtPaint);
				}

				if (!TextUtils.isEmpty(modeActionTxt3)) {
					if (((colourTempValueSelected >> 2) & 1) == 1) {
						txtPaint.setAlpha(255);
					} else {
						txtPaint.setAlpha(selectedAlpha);
					}
					canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
					canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
				}

				if (!TextUtils.isEmpty(modeActionTxt4)) {
					if (((colourTempValueSelected >> 9) & 1) == 1) {
						txtPaint.setAlpha(255);
					} else {
						txtPaint.setAlpha(selectedAlpha);
					}
					canvas.drawText(modeActionTxt4, action4TxtStartX, actionDrawTxtStartY, txtPaint);
					canvas.drawCircle(rectModeAction4.centerX(), actionPointStartY, modePointRadius, txtPaint);
				}
			} else {
				drawTab(canvas, rectModeActionSelected1, modeActionTxt1, ((colourTempValueSelected >> 0) & 1) == 1);
				drawTab(canvas, rectModeActionSelected2, modeActionTxt2, ((colourTempValueSelected >> 1) & 1) == 1);
				drawTab(canvas, rectModeActionSelected3, modeActionTxt3, ((colourTempValueSelected >> 2) & 1) == 1);
				drawTab(canvas, rectModeActionSelected4, modeActionTxt4, ((colourTempValueSelected >> 9) & 1) == 1);
			}
		}
	}

	// 画Tab 选择框
	private void drawTab(Canvas canvas, RectF rect, String txt, boolean active) {
		if (TextUtils.isEmpty(txt)) {
			return;
		}
		txtPaint.setColor(0xFFFFFFFF);
		if (active) {
			txtPaint.setAlpha(255);
			txtPaint.setStyle(Style.FILL_AND_STROKE);
			canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, txtPaint);
			txtPaint.setColor(mMainColor);
		}
		else {
			txtPaint.setStyle(Style.STROKE);
			txtPaint.setAlpha(selectedAlpha);
			canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, txtPaint);
		}
		
		canvas.drawText(txt, rect.centerX(), actionDrawTxtStartY, txtPaint);
	}

	// 色温/白光判断当前所需灯光亮度
	private int getCurLightValue() {
		int curLightValue = lightValue;
		if (lightValueChangeListener != null) {
			curLightValue = modeStatus == MODE_COLORT_SELECT ? coldLightValue : modeStatus == MODE_RGB_SELECT ? rgbLightValue
								: curLightValue;
		}
		return curLightValue;
	}

	// 根据当前亮度计算锥形渐变的角度
	private int getLightAngle() {
		// For example, brightness 40 of 100 gives 0.4 * 100 + 15 = 55 degrees.
		float percent = (float) getCurLightValue() / maxLightValue;
		return (int) (percent * (maxTaperAngle - minTaperAngle) + minTaperAngle);
	}

	/*
	 * 构建以控制区域底部中心为圆心的锥形渐变：
	 * 0~taperAngle度饱和度由0渐变到颜色饱和度，中间为纯色，末尾对称
	 */
	private Shader buildTaperColorShader(int taperAngle, int color) {
		int[] colors = new int[361];
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		int fullColor = Color.HSVToColor(hsv);
		for (int index = 0; index < taperAngle + 1; index++) {
			float saturation = hsv[1] * index / taperAngle;
			colors[index] = Color.HSVToColor(new float[] { hsv[0], saturation, hsv[2] });
		}
		for (int index = taperAngle + 1; index < 361 - taperAngle; index++) {
			colors[index] = fullColor;
		}
		for (int index = 361 - taperAngle; index < 361; index++) {
			colors[index] = colors[360 - index];
		}
		return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, colors, null);
	}

	/*
	 *  绘制背景信息--外面RGB显示区域
	 */
	private void drawBackgroud(Canvas canvas, int modeStatus) {
		if (modeStatus == MODE_RGB_SELECT) {
			canvas.save();
			canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
			// rgbPaint is shared with the custom branch, which replaces its shader, so the hue
			// shader is set again before every RGB draw.
			rgbPaint.setShader(rgbShader);
			canvas.drawPaint(rgbPaint);
			canvas.restore();
			canvas.drawPaint(whitePaint);
		} else if (modeStatus == MODE_CUSTOM_SELECT) {
			canvas.save();
			// The sweep starts at three o'clock; turning the canvas by -90 degrees about the
			// bottom centre moves the pale wedge of the taper shader to point straight up.
			canvas.rotate(-90, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);
			Shader shader = null;
			if (powerStatus == POWER_STATUS_OFF) {
				rgbPaint.setColor(coldLightColor);
				shader = null;
			} else if (powerStatus == POWER_STATUS_ON) {
				shader = buildTaperColorShader(getLightAngle(), coldLightColor);
			} else {
				rgbPaint.setColor(Color.BLACK);
				shader = null;
			}
			rgbPaint.setShader(shader);
			canvas.drawPaint(rgbPaint);
			canvas.restore();
		} else if (modeStatus == MODE_COLORT_SELECT) {
			canvas.drawPaint(lightPaint);
			// Single colour-temperature mode skips the white fade and shows only the linear
			// gradient.
			if (singleCMode) {
				return;
			}
			canvas.drawPaint(whitePaint);
		} else {
			Log.e(TAG, "drawBackgroud(), error curStatus =" + modeStatus);
		}

	}

	// 绘制当前色温/RGB位置信息
	private void drawCurrentColor(Canvas canvas) {
		// The thumb is drawn only in RGB mode with power ON and the arc hidden; otherwise
		// CircleProgressView's centre ring marks the point.
		if (colorPointThumb != null 
							&& powerStatus == POWER_STATUS_ON 
							&& !circleProgressView.isStrokeVisible()
							&& modeStatus == MODE_RGB_SELECT) {
			colorPointThumb.setBounds(colorPointRect);
			canvas.save();
			if (colorPointRect.top < topPadding) {
				canvas.rotate(180, lastPointX, lastPointY);
			}
			colorPointThumb.draw(canvas);

			// 核心显示点颜色的位置
			centerPaint.setStyle(Style.FILL);
			centerPaint.setColor(rgbValue);
			canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, centerPaint);
			canvas.restore();
		}
	}

	// 通用方法：绘制图片
	private void drawDrawable(Canvas canvas, Drawable drawable, Rect rootBound, int alpha) {
		if (drawable == null)
			return;
		drawable.setAlpha(alpha);
		drawable.setBounds(rootBound);
		drawable.draw(canvas);
	}

	// *****************************************-事件处理函数 start-*****************************************
	// 按下时的触摸区域(按位表示)
	private int						touchArea;
	/*
	 * @Description 根据触摸的坐标得到具体的有效触摸区域
	 */
	private int touchDownArea(int ex, int ey) {
		int curTouchArea = 0;

		if (rectPanelLeftCenterTouch.contains(ex, ey)) {
			curTouchArea = 1 << TOUCH_AREA_PANEL_LEFT_CENTER;
		} else if (rectPanelRightCenterTouch.contains(ex, ey)) {
            curTouchArea = 1 << TOUCH_AREA_PANEL_RIGHT_CENTER;
        } else if (rectPanelLeftTouch.contains(ex, ey)) {
			curTouchArea = 1 << TOUCH_AREA_PANEL_LEFT;
		} else if (rectTouchCtrl.contains(ex, ey)) {                    // 控制区域
		    curTouchArea = 1 << TOUCH_AREA_CTRL;
		} else if (rectPanelPower.contains(ex, ey)) {                   // 电源区域
			curTouchArea = 1 << TOUCH_AREA_PANEL_POWER;
		} else if (rectPanelModeTouch.contains(ex, ey)) {               // 模式按钮（右）
			curTouchArea = 1 << TOUCH_AREA_PANEL_MODE;
		} else if (rectModeAction1.contains(ex, ey)) {
			curTouchArea = 1 << TOUCH_AREA_MODE_ACTION1;
		} else if (rectModeAction2.contains(ex, ey)) {
			curTouchArea = 1 << TOUCH_AREA_MODE_ACTION2;
		} else if (rectModeAction3.contains(ex, ey)) {
			curTouchArea = 1 << TOUCH_AREA_MODE_ACTION3;
		} else if (rectModeAction4.contains(ex, ey)) {
			curTouchArea = 1 << TOUCH_AREA_MODE_ACTION4;
		} else if (rectTitle.contains(ex, ey)) {
			curTouchArea = 0;
		} else if (rectTab.contains(ex, ey)) {
			curTouchArea = 0;
		}

		return curTouchArea;
	}

	// 判断滑动是否还在可触摸按钮的区域
	private boolean moveCanTouchArea(int ex, int ey) {
		return rectPanelLeftTouch.contains(ex, ey) || rectPanelModeTouch.contains(ex, ey)
							|| rectPanelLeftCenterTouch.contains(ex, ey) || rectPanelRightCenterTouch.contains(ex, ey);
	}

	/*
	 * @Description 处理控制区域滑动后手指抬起的事件
	 */
	private boolean handleOutCtrlAreaUpEvent() {
		// 控制区域
		if (powerStatus != POWER_STATUS_ON || (!isMoveXAction && !isMoveYAction)) {
			return true;
		}
		if (panelClickListener == null) {
			return true;
		}

		// With the arc visible the drag adjusted brightness, so the final brightness is reported;
		// otherwise the final colour temperature or RGB colour is reported with isTouchUp true.
		if (circleProgressView.isStrokeVisible()) {
			lightValueChangeCallBack(true);
		}
		else {
			if (modeStatus == MODE_COLORT_SELECT) {
				if (singleCMode) {
					if (lightValueChangeListener != null) {
						lightValueChangeListener.onColdLightValueChange(this, innerVerticalProgress.getProgress(), true);
					}
				}
				else {
					panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
				}
			}
			else if (modeStatus == MODE_RGB_SELECT) {
				panelClickListener.onCtrlRGBColor(this, rgbValue, true);
			}
		}
		return true;
	}

	// 触摸事件
	private boolean handleClickEvent(final float x, final float y) {
		// Any flagged movement means the gesture was a drag, so no click is fired.
		if (isMoveXAction || isMoveYAction) {
			return true;
		}

		if (panelClickListener == null) {
			return true;
		}
		
		// 自定义模式下控制区域的点击不处理
		if ((touchArea >> TOUCH_AREA_CTRL & 1) == 1 && modeStatus == MODE_CUSTOM_SELECT) {
			return true;
		} else if (circleProgressView.isStrokeVisible() && (modeStatus == MODE_RGB_SELECT || modeStatus == MODE_COLORT_SELECT) && (touchArea >> TOUCH_AREA_CTRL & 1) == 1) {
			circleProgressView.setProgressVisibleImm(false);
			return true;
		} else {
			// 辅助功能区的模式选择
			if ((touchArea & 1) == 1 || ((touchArea >> 1) & 1) == 1 || ((touchArea >> 2) & 1) == 1
								|| ((touchArea >> 9) & 1) == 1) {
				if (modeStatus != MODE_RGB_SELECT && powerStatus == POWER_STATUS_ON) {
					// The raw mask is passed on, for example 1 << 9 = 512 for tab four; tab clicks
					// are ignored in RGB mode or with power not ON.
					panelClickListener.onClickLightMode(this, touchArea);
				}
			} else if (((touchArea >> 3) & 1) == 1) {// 点击开启电源时触发回调
				// Proposes ON for OFF and OFF for ON, and leaves NA unchanged. The view keeps its
				// state until the caller applies it with setPowerStatus.
				int status = powerStatus == POWER_STATUS_ON ? POWER_STATUS_OFF : powerStatus == POWER_STATUS_OFF ? POWER_STATUS_ON : powerStatus;
				if (isSupportPowerSet) {
					panelClickListener.onClickPower(this, status);
				}
			} else if (((touchArea >> 4) & 1) == 1 && (isModeRightHighLight || powerStatus == POWER_STATUS_ON)) { // 点击区域处理
				int nextMode = modeStatus == MODE_RGB_SELECT ? supportExtraMode : MODE_RGB_SELECT;
				panelClickListener.onClickSwitchPanel(this, nextMode);
			} else if (((touchArea >> 5) & 1) == 1) {
				touchCtrlPanelUp(x, y);
			}
			// 用于按键的左边功能键
			else if (((touchArea >> 6) & 1) == 1) {
				if (modeLeftBmp != null && (isModeLeftHighLight || powerStatus == POWER_STATUS_ON) ) {
					panelClickListener.onClickPowerLeft(this);
				}
			} else if (((touchArea >> 7) & 1) == 1) {
				if (modeLeftCenterBmp != null && (isModeLeftCenterHighLight || powerStatus == POWER_STATUS_ON) ) {
					panelClickListener.onClickLeftCenter(this);
				}
			} else if (((touchArea >> 8) & 1) == 1) {
				if (modeRightCenterBmp != null && (isModeRightCenterHighLight || powerStatus == POWER_STATUS_ON) ) {
					panelClickListener.onClickRightCenter(this);
				}
			}
			return true;
		}
	}

	// 控制区域点击抬起时，按当前模式设置颜色或色温
	private boolean touchCtrlPanelUp(float x, float y) {
		if (powerStatus != POWER_STATUS_ON) {
			return true;
		}
		if (modeStatus != MODE_COLORT_SELECT) {
			if (modeStatus == MODE_RGB_SELECT) {
				rgbValue = coordToColor(x, y);
				circleProgressView.setCoordPosition((int) x, (int) y, false);
				panelClickListener.onCtrlRGBColor(this, rgbValue, true);
				return true;
			}
			if (modeStatus != MODE_CUSTOM_SELECT) {
				Log.e(TAG, "error panel, modeStatus is " + modeStatus);
				return false;
			}
		}
		handleColdValueMoveEvent(x, y, true);
		return true;
	}

	// 按下时的坐标
	private float			touchDownX, touchDownY;

	/**
	 * The colour is taken from the finger's angle and distance from the control centre, and the
	 * marker follows the finger.
	 */
	private boolean handleRGBValueMoveEvent(float moveX, float moveY, boolean isUp) {
		int pixel = coordToColor(moveX, moveY);
		rgbValue = pixel;

		circleProgressView.setCoordPosition((int) moveX, (int) moveY, false);
		// 实时更新RGB颜色
		if (panelClickListener != null) {
			panelClickListener.onCtrlRGBColor(this, rgbValue, isUp);
		}

		return true;
	}

	// 计算色温变化---点击以及点击移动
	private boolean handleColdValueMoveEvent(float moveX, float moveY, boolean isTouchUp) {
		int colorTemp = coordToColdValue(moveX, moveY);

		colourTempValue = colorTemp;

		circleProgressView.setCoordPosition((int) moveX, (int) moveY, false);

		// 调节颜色变化
		if (panelClickListener != null) {
			panelClickListener.onChangeCtrlColdValue(this, colourTempValue, isTouchUp);
		}
		return true;
	}

	// 处理灯光百分比计算
	private boolean handleLightValueMoveEvent(float moveX, float moveY, boolean isUp) {
		float xAbsValue = Math.abs(moveSpaceX);
		float yAbsValue = Math.abs(moveSpaceY);
		float trigX = 0.0f;
		float trigY = 0.0f;
		// 抬起时一定计算位移，否则只有超过阈值才计算
		if (isUp) {
			trigX = (float) moveTrigProgressSpace * moveSpaceX / xAbsValue;
			trigY = (float) moveTrigProgressSpace * moveSpaceY / yAbsValue;
		} else {
			trigX = (xAbsValue >= moveActionTrigSpace) ? (float) moveTrigProgressSpace * moveSpaceX / xAbsValue : 0.0f;
			trigY = (yAbsValue >= moveActionTrigSpace) ? (float) moveTrigProgressSpace * moveSpaceY / yAbsValue : 0.0f;
		}
		// Negated so that moving up brightens; the axis with the larger step decides the
		// direction.
		trigY = -trigY;
		float trig = Math.abs(trigX) > Math.abs(trigY) ? trigX : trigY;
		if (trig == 0.0f && !isUp) {
			return true;
		}
		lastRecordX = moveX;
		lastRecordY = moveY;
		float scale = moveTrigProgressScale * trig / moveTrigProgressSpace;
		circleProgressView.getProgressAngle();
		int curLightValue = getCurLightValue();
		// With maxLightValue 100 a step is plus or minus 2, clamped to 0..100; an unchanged value
		// during a move sends no callback.
		int targetLightValue = Math.round(scale * maxLightValue) + curLightValue;
		if (targetLightValue < 0) {
			targetLightValue = 0;
		}
		if (targetLightValue > maxLightValue) {
			targetLightValue = maxLightValue;
		}
		if (targetLightValue == curLightValue && !isUp) {
			return true;
		}
		// 设置当前灯光值
		setCurLightValue(targetLightValue);
		float percent = (float) targetLightValue / maxLightValue;
		setScaleExtraMode(percent);
		// 回调函数（跟随手势滑动过程中也会触发此回调）
		lightValueChangeCallBack(isUp);

		// The arc shows the new brightness as an angle, for example 42% gives (int) 151.2 = 151
		// degrees.
		circleProgressView.setProgressAngle((int) (percent * 360), true);
		return true;
	}

	/**
	 * 用于选择选择灯光时，设置选择状态
	 */
	private void setScaleExtraMode(float percent) {
		if (modeStatus != MODE_CUSTOM_SELECT) {
			return;
		}
		int tempColorTempValueSelected = 0;
		if (percent == LIGHT_SCALE_LIT) {
			tempColorTempValueSelected = 1;
		} else if (percent == LIGHT_SCALE_MOD) {
			tempColorTempValueSelected = 1 << 1;
		} else if (percent == LIGHT_SCALE_BIG) {
			tempColorTempValueSelected = 1 << 2;
		}

		colourTempValueSelected = tempColorTempValueSelected;
	}

	/**
	 * 设置当前亮度
	 */
	private void setCurLightValue(int value) {
		if (lightValueChangeListener != null) {
			if (modeStatus == MODE_COLORT_SELECT) {
				coldLightValue = value;
				return;
			} else if (modeStatus == MODE_RGB_SELECT) {
				rgbLightValue = value;
				return;
			}
		}
		lightValue = value;
	}

	/**
	 * 灯光百分比接口回调
	 */
	private void lightValueChangeCallBack(boolean isTouchUp) {
		if (lightValueChangeListener != null) {
			if (modeStatus == MODE_COLORT_SELECT) {
				lightValueChangeListener.onColdLightValueChange(this, getColdLightValue(), isTouchUp);
				return;
			} else if (modeStatus == MODE_RGB_SELECT) {
				lightValueChangeListener.onRGBLightValueChange(this, getRGBLightValue(), isTouchUp);
				return;
			}
		}
		if (panelClickListener != null) {
			panelClickListener.onLightValueChange(this, getLightValue(), isTouchUp);
		}
	}

	/*
	 * @Description 长按时切换环形进度条的显示并振动
	 */
	private boolean handleLongTouchEvent(float x, float y) {
		circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());
		SysUtils.Vibrator.Vibrate(getContext(), new long[] { 0, 30, 60, 30 }, false);
		return true;
	}

	// 处理移动事件, 另外功能区移动无效
	private boolean handleMoveEvent(float ex, float ey, boolean isUp) {
		if (!isMoveXAction && !isMoveYAction || powerStatus != POWER_STATUS_ON) {
			return true;
		}
		if (circleProgressView.isStrokeVisible()) {
			return handleLightValueMoveEvent(ex, ey, isUp);
		} else {
			if (modeStatus == MODE_COLORT_SELECT) {
				if (singleCMode) {
					return handleSingleCMoveEvent(ex, ey, isUp);
				}
				else {
					return handleColdValueMoveEvent(ex, ey, isUp);
				}
			} else if (modeStatus == MODE_RGB_SELECT) {
				return handleRGBValueMoveEvent(ex, ey, isUp);
			}
			// 预留给自定义灯
			else {
				return true;
			}
		}
	}

	/**
	 * Each vertical move of at least moveActionTrigSpace steps the slider by exactly 1, up to
	 * brighten. Because lastRecordY is then reset, at density 3 each step needs another 12 px; the
	 * slider itself ignores values outside its range.
	 */
	private boolean handleSingleCMoveEvent(float ex, float ey, boolean isUp) {
		if (Math.abs(moveSpaceY) >= moveActionTrigSpace) {
			// 设置值
			int p = innerVerticalProgress.getProgress();
			if (moveSpaceY < 0) {
				p  = p + 1;
			}
			else {
				p = p - 1;
			}
			innerVerticalProgress.setProgressNoAnim(p);
			if (lightValueChangeListener != null) {
				lightValueChangeListener.onColdLightValueChange(this, innerVerticalProgress.getProgress(), isUp);
			}
			lastRecordY = ey;
		}
		return true;
	}

	/**
	 * The last clamped marker point, used as the pivot when the thumb is flipped.
	 */
	private float		lastPointX, lastPointY;							// 最后质心位置

	/**
	 * Reset at every down and every up, so no flags, offsets or area bits carry from one gesture
	 * to the next.
	 */
	private void clearTouchTempData() {
		touchDownX = 0;
		touchDownY = 0;
		moveSpaceX = 0;
		moveSpaceY = 0;
		isMoveXAction = false;
		isMoveYAction = false;
		lastRecordX = 0;
		lastRecordY = 0;
		isUnusedEvent = false;
		touchArea = 0;
	}

	/**
	 * 判断是否响应长点事件
	 */
	private boolean respLongTouchEvent() {
		return !(modeStatus == MODE_CUSTOM_SELECT || (touchArea >> 5 & 1) != 1);
	}

	// *****************************************-事件处理函数 end-*****************************************

	private int						modeAreaWidth = 90;				// 辅助功能区域每个模式选择区域的宽度

	// 画笔
	private Paint					whitePaint;						// 白光

	/*
	 * 颜色默认值
	 */
	private final int				COLOR_WARM	= 0xFFFFE487;		// 暖色
	private final int				COLOR_WHITE	= 0xFFFFFFFF;		// 白色
	private final int				COLOR_CLOD	= 0xFF3279FD;		// 冷色

	/*
	 * 颜色值获取
	 */
	private int coordToColor(float moveX, float moveY) {

		float centerX = rectTouchCtrl.centerX();
		float centerY = rectTouchCtrl.centerY();

		// 相关性的坐标系
		float corrodX = moveX - centerX;

		float corrodY = moveY - centerY;

		// 转为角度，逆时针90度等价于水平方向的等效
		float angle = (float) Math.toDegrees(getAngle(Math.atan2(corrodY, corrodX)));

		if (angle < 90) {
			angle += 270;
		} else {
			angle -= 90;
		}

		// 距离的远近决定饱和度
		// Saturation grows with distance from the centre and is capped at 1 from whiteAreaRadius
		// outward. Value is always 1, so only full-brightness colours come out.
		double length = Math.sqrt(corrodX * corrodX + corrodY * corrodY);
		double radius = whiteAreaRadius;
		length = length > radius ? radius : length;
		float[] hsv = new float[] { angle, (float) (length / radius), 1 };
		return Color.HSVToColor(hsv);
	}

	/*
	 * @Description 坐标转换为色值(0->maxValue)
	 */
	private int coordToColdValue(float moveX, float moveY) {
		// 当触摸点在控制区域上方时，色值不变
		float coorY = moveY - rectTouchCtrl.top;

		int colortemp = colourTempValue;
		if (coorY >= 0) {
			colortemp = Math.round((coorY / rectTouchCtrl.height()) * maxColourTempValue);
		}

		return colortemp;
	}

	// 统一弧度转换
	private double getAngle(double angle) {
		if (angle < 0.0) {
			angle = (float) (Math.PI * 2 + angle);
		}
		return Math.PI * 2 - angle;
	}

	/**
	 * Index 0 holds hue 360 and index 360 holds hue 0. The sweep draws hue falling clockwise,
	 * which matches coordToColor reading hue rising counter-clockwise.
	 */
	private int[] buildHueColorArray() {

		int[] hue = new int[361];
		int count = hue.length - 1;
		for (int i = count, index = 0; i >= 0; i--, index++) {
			hue[index] = Color.HSVToColor(new float[] { i, 1f, 1f });
		}
		return hue;
	}

	/*
	 * 调试用的随机区域颜色
	 */
	private Random	random;
	/**
	 * Each region's debug colour is picked once on first use and kept, so the overlay stays stable
	 * across redraws.
	 */
	private void drawArea(Canvas canvas) {
		// 绘制各区域背景颜色
		if (areaPaint == null) {
			areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);	// 画笔
		}

		areaPaint.setColor((titleAreaColor == 0) ? (titleAreaColor = getColor()) : titleAreaColor);
		canvas.drawRect(rectTitle, areaPaint);

		areaPaint.setColor((touchCtrlAreaColor == 0) ? (touchCtrlAreaColor = getColor()) : touchCtrlAreaColor);
		canvas.drawRect(rectTouchCtrl, areaPaint);

		areaPaint.setColor((touchPanelAreaColor == 0) ? (touchPanelAreaColor = getColor()) : touchPanelAreaColor);
		canvas.drawRect(rectTouchPanel, areaPaint);
		
		areaPaint.setColor((touchTabAreaColor == 0) ? (touchTabAreaColor = getColor()) : touchTabAreaColor);
		canvas.drawRect(rectTouchTab, areaPaint);
		
		areaPaint.setColor((tabAreaColor == 0) ? (tabAreaColor = getColor()) : tabAreaColor);
		canvas.drawRect(rectTab, areaPaint);	
	}

	private int getColor() {
		if (random == null) {
			random = new Random();
		}
		// 					HSV
		float h = random.nextInt(360);
		float s = random.nextFloat();
		float v = 1;
		// The AND keeps only the alpha bits present in 0x50, which makes each region fill
		// translucent.
		return Color.HSVToColor(new float[] { h, s, v }) & 0x50ffffff;
	}

	/*
	 * ～～～～～～～～～～～～～～～～～～～提供的接口方法部分～～～～～～～～～～～～～～～～～～～～～～～～
	 */
	/*
	 * @Description 设置灯光亮度值(0--maxLightValue)
	 */
	public void setLightValue(int value) {
		float percent = (float) value / maxLightValue;
		boolean valid = percent >= 0 && percent <= 1;
		if (valid) {
			setScaleExtraMode(percent);
			lightValue = value < minLightValueOffset ? minLightValueOffset : value;
			if (isSupportLongTouchSetLight()) {
				circleProgressView.setProgressAngle((int) (percent * 360), false);
			}
		}
	}

	/**
	 * @return 返回当前亮度值(不小于最小亮度偏移)
	 */
	public int getLightValue() {
		return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
	}

	/*
	 * @Description 设置色温值
	 */
	public void setColourTempValue(int temp) {
		colourTempValue = temp;
		invalidate();
	}
	/*
	 * @Description 获得色温灯的色温值，取值范围在(0--maxColourTempValue)
	 */
	public int getColourTempValue() {
		return colourTempValue;
	}

	public int getColourTempValueSelected() {
		return this.colourTempValueSelected;
	}

	public void setColourTempValueSelected(int value) {
		this.colourTempValueSelected = value;
		invalidate();
	}

	/*
	 * @Description 设置灯光显示状态
	 * @Param status 开关灯 {@link POWER_STATUS_ON} {@link POWER_STATUS_OFF}
	 */
	public void setPowerStatus(int status) {
		// 如果状态相同,则不刷新
		if (powerStatus == status) {
			return;
		}
		if (powerStatus != POWER_STATUS_ON && status == POWER_STATUS_ON) {
			if (isSupportLongTouchSetLight()) {
				circleProgressView.setProgressStrokeVisible(true);
			}
		}
		powerStatus = status;
		refreshView();
	}

	public int getPowerStatus() {
		return powerStatus;
	}

	/*
	 * @Description 设置灯光显示开关状态
	 * @Param on 开关灯 开 {@link true}  关 {@link false}
	 */
	public void setPowerStatus(boolean on) {
		setPowerStatus(on ? POWER_STATUS_ON : POWER_STATUS_OFF);
	}

	public boolean getOnoffStatus() {
		return powerStatus == POWER_STATUS_ON;
	}

	/*
	 * @Description 设置模式显示状态
	 * @Param status 模式显示 {@link MODE_RGB_SELECT} {@link MODE_COLORT_SELECT} {@link MODE_CUSTOM_SELECT}
	 */
	public void setModeStatus(int status) {
		if (modeStatus == status) {
			return;
		}
		modeStatus = status;
		int curLightValue = modeStatus == MODE_RGB_SELECT ? rgbLightValue : coldLightValue;
		innerVerticalProgress.setProgress(curLightValue);
		invalidate();
	}

	public int getModeStatus() {
		return modeStatus;
	}

	/**
	 * @param max 色温模式下最大色温值
	 */
	public void setMaxColourTempValue(int max) {
		this.maxColourTempValue = max;
	}

	public void setPickColorOnly(boolean isPickColor) {
	}

	/**
	 * Compared with the thumb's top in drawCurrentColor to decide when to flip it.
	 */
	public void setPickerTopPadding(int topPadding) {
		this.topPadding = topPadding;
	}

	/**
	 * @param isShowOrHide 显示或隐藏进度提示条
	 */
	public void setInnerProgressVisible(boolean isShowOrHide) {
		innerVerticalProgress.setProgressVisible(isShowOrHide);
	}

	/**
	 * Toggles the slider: shows it when GONE, hides it otherwise.
	 */
	public void setInnerProgressOpposed() {
		setInnerProgressVisible(innerVerticalProgress.getVisibility() == View.GONE);
	}

	public void setInnerProgressAutoDismissEnable(boolean enabled) {
		innerVerticalProgress.setAutoDismiss(enabled);
	}

	/**
	 * @param isFullScreen 是否是全屏显示
	 */
	public void setFullScreenEnable(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/**
	 * @param minLightOffset 设置最小亮度偏移值
	 */
	public void setMinLightValueOffset(int minLightOffset) {
		minLightValueOffset = minLightOffset;
	}

	/**
	 * Non-opaque colours are refused with a log entry; black is replaced with white. Otherwise the
	 * colour is stored and refreshView repositions the marker.
	 */
	public void setRgbValue(int rgb) {
		if (Color.alpha(rgb) < 255) {
			Log.e(TAG, "error alpha value!");
			return;
		}
		if (rgb == Color.BLACK) {
			Log.e(TAG, "not support black color!");
			rgb = Color.WHITE;
		}
		rgbValue = rgb;
		refreshView();
	}

	public int getRgbValue() {
		return rgbValue;
	}

	public void setPanelClickListener(LightPanelClickListener listener) {
		panelClickListener = listener;
	}

	public LightPanelClickListener getPanelClickListener() {
		return panelClickListener;
	}

	public void setSwitchPanelListener(OnClickSwitchPanelStyleListener listener) {
		this.switchPanelListener = listener;
	}

	public void setOnLightValueChangeListener(OnLightValueChangeListener listener) {
		lightValueChangeListener = listener;
	}

	public OnLightValueChangeListener getLightValueChangeListener() {
		return lightValueChangeListener;
	}

	// 设置辅助功能区三个模式的文字
	public void setQuickCtrlDesc(String txt1, String txt2, String txt3) {
		this.modeActionTxt1 = txt1;
		this.modeActionTxt2 = txt2;
		this.modeActionTxt3 = txt3;
		initTxtRect();
		invalidate();
	}

	// 设置辅助功能区四个模式的文字
	public void setQuickCtrlDesc(String txt1, String txt2, String txt3, String txt4) {
		this.modeActionTxt4 = txt4;
		setQuickCtrlDesc(txt1, txt2, txt3);
	}

	public int getRGBLightValue() {
		return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;
	}

	/**
	 * An out-of-range value is not stored, but in RGB mode the stored value is still pushed to the
	 * slider.
	 */
	public void setRGBLightValue(int value) {
		float percent = (float) value / maxLightValue;
		boolean valid = percent >= 0 && percent <= 1;
		if (valid) {
			rgbLightValue = value < minLightValueOffset ? minLightValueOffset : value;
			if (isSupportLongTouchSetLight()) {
				circleProgressView.setProgressAngle((int) (percent * 360), false);
			}
		}

		if (modeStatus == MODE_RGB_SELECT) {
			innerVerticalProgress.setProgress(rgbLightValue);
		}
	}

	public int getColdLightValue() {
		return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;
	}

	/**
	 * Same as the RGB setter, except that the value is pushed to the slider in every mode other
	 * than RGB.
	 */
	public void setColdLightValue(int value) {
		float percent = (float) value / maxLightValue;
		boolean valid = percent >= 0 && percent <= 1;
		if (valid) {
			coldLightValue = value < minLightValueOffset ? minLightValueOffset : value;
			if (isSupportLongTouchSetLight()) {
				circleProgressView.setProgressAngle((int) (percent * 360), false);
			}
		}
		if (modeStatus != MODE_RGB_SELECT) {
			innerVerticalProgress.setProgress(coldLightValue);
		}
	}

	public void setMaxLightValue(int max) {
		this.maxLightValue = max;
	}

	public int getMaxColourTempValue() {
		return maxColourTempValue;
	}

	public int getMaxLightValue() {
		return maxLightValue;
	}

	// 色温值转为选择状态位
	public int getColdValuesToMode(int temp) {
		int mode = temp == 0 ? 1 : temp == 50 ? 1 << 1
								: temp == 100 ? 1 << 2 : 0;
		return mode;
	}

	/**
	 * Mode 1 gives 20% of maxLightValue; otherwise bit 1 gives 50% and bit 2 gives 100%. For
	 * example, mode 3 gives 50 with max 100, and a mask with none of these bits gives -100.
	 */
	public int getLightValueScale(int mode) {
		float scale = (mode == 1 ? LIGHT_SCALE_LIT
							: (mode >> 1 & 1) == 1 ? LIGHT_SCALE_MOD
												: (mode >> 2 & 1) == 1 ? LIGHT_SCALE_BIG : -1);
		return (int) (scale * maxLightValue);
	}
	
	/**
	 * Like getLightValueScale, but mode 1 maps to 0 and the result scales maxColourTempValue.
	 */
	public int getColdValueScale(int mode) {
		float scale = (mode == 1 ? 0.0f
							: (mode >> 1 & 1) == 1 ? LIGHT_SCALE_MOD
												: (mode >> 2 & 1) == 1 ? LIGHT_SCALE_BIG : -1);
		return (int) (scale * maxColourTempValue);
	}

	public static interface OnLightValueChangeListener {
		/**
		 * @param coldValue 白灯1--100
		 * @param isTouchUp 是否是点击抬起
		 */
		public void onColdLightValueChange(CustomWcLightPanelView view, int coldValue, boolean isTouchUp);

		/**
		 * @param rgbValue 彩灯 1--100
		 * @param isTouchUp 是否点击抬起
		 */
		public void onRGBLightValueChange(CustomWcLightPanelView view, int rgbValue, boolean isTouchUp);
	}

	/*
	 * @Description 控制区域中的指示环及环形进度条
	 */
	private class CircleProgressView extends View {

		/**
		 * Marker child placed inside the absolute layout. It draws a centre ring at the picked
		 * point and, when enabled, a brightness arc; the arc hides itself 8 s after it is last
		 * shown unless auto-dismiss is off.
		 */
		private int			ringStrokeSize					= 8;			// 圆环宽度
		private int			centerShadowSize				= 1;			// 阴影大小
		private int			centerRingStrokeSize				= 8;			// 圆环中心线宽
		/**
		 * 8.5 dp, multiplied by the density in init without rounding.
		 */
		private float		centerRingRadius					= (4 + 1 + 4 - 0.5f);

		private RectF		circleRect;										// 画圆框框

		private int			ringRadius						= 36;			// 内圆点赋值半径
		private Paint		colorAreaPaint;									// 进度条Paint图片

		private Path		arcPath;										// 圆弧path
		private int			ringStrokeBackgroudColor		= 0x66000000;	// 空白路径背景色
		private int			shadowColor						= 0x33000000;	// 阴影背景色
		private int			ringStrokeColor					= 0xFFFFFFFF;	// 环路径颜色
		private int			maxAngleProgress				= 360;			// 最大偏移角度-用于控制完成 进度的百分比

		/**
		 * True while the brightness arc is hidden; isStrokeVisible returns its negation, and the
		 * parent's touch handling branches on it.
		 */
		private boolean		hideStroke						= true;			// 是否隐藏对环显示区域
		private Handler		postHandler;
		private Runnable	hideStrokeRun;
		private boolean		autoDismiss						= true;			// 允许调节的时候自动消失
		private int			currentArc						= 0;			// 当前进度角度
		private int			delayTimeRun					= 8000;			// 延时多次处理消失

		public CircleProgressView(Context context) {
			super(context);
			init(context);
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void init(Context context) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// A software layer is set so that setShadowLayer shadows on the circles and arcs
				// are rendered, since hardware rendering on older API levels draws such shadows
				// only for text.
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			colorAreaPaint.setColor(0xFFFFFFFF);
			colorAreaPaint.setDither(true);
			colorAreaPaint.setStrokeJoin(Join.ROUND);
			colorAreaPaint.setStrokeCap(Cap.ROUND);
			postHandler = new Handler();
			hideStrokeRun = new Runnable() {

				@Override
				public void run() {
					if (autoDismiss) {
						hideStroke = true;
						setProgressStrokeVisible(false);
					}
				}
			};

			arcPath = new Path();

			float rate = getResources().getDisplayMetrics().density;
			// 调整参数
			ringStrokeSize = (int) (ringStrokeSize * rate + 0.5f);
			centerShadowSize = (int) (centerShadowSize * rate + 0.5f);
			centerRingStrokeSize = (int) (centerRingStrokeSize * rate + 0.5f);
			centerRingRadius *= rate;
			ringRadius = (int) (ringRadius * rate + 0.5f);
		}

		public void initData() {
			// 计算圆环的外接正方形
			circleRect = new RectF(0, 0, ringSize - ringStrokeSize, ringSize - ringStrokeSize);
		}

		/**
		 * Passing false only redraws and leaves hideStroke as it is. Passing true clears it and
		 * restarts the 8 s hide timer.
		 */
		public void setProgressStrokeVisible(boolean visible) {
			if (visible) {
				hideStroke = false;
				postHandler.removeCallbacks(hideStrokeRun);
				postHandler.postDelayed(hideStrokeRun, delayTimeRun);
			}
			invalidate();
			invalidate();
		}

		public boolean isStrokeVisible() {
			return !hideStroke;
		}

		/**
		 * Sets hideStroke directly, so passing false hides the arc at once instead of waiting for
		 * the timer.
		 */
		public void setProgressVisibleImm(boolean visible) {
			hideStroke = !visible;
			setProgressStrokeVisible(visible);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (singleCMode) {
				return;
			}
			// The ring is drawn in every mode except RGB with the arc hidden; in that case the
			// parent draws the thumb drawable instead.
			if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {
				drawCenterRing(canvas);
			}
			// 插入圆形进度条
			drawAngleProgress(canvas);
		}

		private void drawCenterRing(Canvas canvas) {
			if (powerStatus == POWER_STATUS_ON) {
				colorAreaPaint.setStyle(Style.STROKE);
				canvas.save();
				canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
				// 绘制中心外环
				colorAreaPaint.setColor(ringStrokeColor);
				colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
				colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
				canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);

				// 绘制中心点(RGB颜色区分色温和白光)
				int color = modeStatus == MODE_RGB_SELECT ? rgbValue : modeStatus == MODE_CUSTOM_SELECT ? Color.WHITE : Color.BLACK;
				color = color == Color.BLACK ? Color.WHITE : color;

				if (modeStatus == MODE_RGB_SELECT) {
					colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
				} else if (modeStatus == MODE_CUSTOM_SELECT) {
					colorAreaPaint.clearShadowLayer();
				}

				// 描边宽度为正数时圆中心会留空白，所以再填充绘制
				colorAreaPaint.setColor(color);
				colorAreaPaint.setStyle(Style.FILL);
				canvas.drawCircle(0, 0, centerRingRadius - centerRingStrokeSize / 4, colorAreaPaint);
				canvas.restore();
			} else if (modeStatus == MODE_CUSTOM_SELECT) {

				canvas.save();
				canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
				colorAreaPaint.setColor(0xFFFFFFFF);
				colorAreaPaint.setStyle(Style.FILL_AND_STROKE);
				canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
				canvas.restore();
			}
		}

		/**
		 * A full background circle is drawn with a shadow, then a white arc from twelve o'clock
		 * sweeping counter-clockwise by currentArc degrees.
		 */
		private void drawAngleProgress(Canvas canvas) {
			if (!hideStroke && powerStatus == POWER_STATUS_ON) {
				canvas.save();
				canvas.translate(shadowSize + ringStrokeSize / 2, shadowSize + ringStrokeSize / 2);
				colorAreaPaint.setStyle(Style.STROKE);// 填充类型
				colorAreaPaint.setStrokeWidth(ringStrokeSize);
				colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);

				// 首先绘制（完整）背景色的360度圆弧
				colorAreaPaint.setColor(ringStrokeBackgroudColor);
				arcPath.reset();
				arcPath.addArc(circleRect, -90, maxAngleProgress);
				canvas.drawPath(arcPath, colorAreaPaint);
				colorAreaPaint.clearShadowLayer();

				// 绘制当前进度条的进度(当前进度使用白色)
				colorAreaPaint.setColor(ringStrokeColor);
				arcPath.reset();
				arcPath.addArc(circleRect, -90, -currentArc);
				canvas.drawPath(arcPath, colorAreaPaint);
				colorAreaPaint.setPathEffect(null);
				canvas.restore();
			}
		}

		/**
		 * @param coorX 外部坐标的映射相对坐标X
		 * @param coorY 外部坐标的映射相对坐标Y
		 */
		public void setCoordPosition(int coorX, int coorY, boolean isTouchUp) {
			// 校验后，赋值
			moveToCenterPoint(coorX, coorY);

			cpvLayoutParem.x = coorX - cpvLayoutParem.width / 2;
			cpvLayoutParem.y = coorY - cpvLayoutParem.height / 2 - rectTitle.bottom;
			setLayoutParams(cpvLayoutParem);
			setProgressStrokeVisible(isTouchUp);
		}

		public void setAutoDismiss(boolean yes) {
			autoDismiss = yes;
		}

		/*
		 * @Description 用于设置当前进度角度
		 */
		public void setProgressAngle(int progress, boolean isTouchVisible) {
			if (progress < 0) {
				currentArc = 0;
			} else if (progress > maxAngleProgress) {
				currentArc = maxAngleProgress;
			} else {
				currentArc = progress;
			}
			setProgressStrokeVisible(isTouchVisible);
		}

		public int getProgressAngle() {
			return currentArc;
		}
	}

	/**
	 * Only changes the gradient colour used by the next initStaticData. Turning the mode off does
	 * not restore the earlier top colour.
	 */
	public void setSingleCMode(boolean cmode) {
		singleCMode = cmode;
		if (singleCMode) {
			linearShaderTopColor = COLOR_WHITE;
		}
	}
}
