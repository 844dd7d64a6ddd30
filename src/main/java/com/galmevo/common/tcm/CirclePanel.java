/*
 * A circular control-panel ViewGroup: it paints a solid background, a translucent disc topped by a
 * round drawable, and an optional rotating sweep-gradient halo with a dot at its head, then draws
 * a colour view and an inflated content layout above them as equal squares centred in the panel.
 * onMeasure caps the height at the width and, when the size changes, initViewSizeParam derives
 * every radius and the child square side from the height, after which setElementsSize sizes icons,
 * text, margins and padding from that side. Public setters route text, icons, alpha and visibility
 * to content slots chosen by the SF_CONTENT_POSTION_* constants. A self-reposting Runnable
 * advances the halo angle, and one shared AlphaAnimator runs the fades. Scale setters only store
 * values that the next size recomputation applies.
 */
package com.galmevo.common.tcm;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;

public class CirclePanel extends ViewGroup {

	/** 内容区左上角位置 */
	public static final int SF_CONTENT_POSTION_TOP_LEFT     = 0x01;
	/** 内容区右上角位置 */
	public static final int SF_CONTENT_POSTION_TOP_RIGHT    = 0x02;
	/** 内容区左下角位置 */
	public static final int SF_CONTENT_POSTION_BOTTOM_LEFT  = 0x03;
	/** 内容区右下角位置 */
	public static final int SF_CONTENT_POSTION_BOTTOM_RIGHT = 0x04;
	/** 内容区中央温度位置 */
	public static final int SF_CONTENT_POSTION_TEMP         = 0x05;
	/** 内容区中央温度单位位置 */
	public static final int SF_CONTENT_POSTION_TEMP_UNIT    = 0x06;
	/** 内容区中央模式描述位置 */
	public static final int SF_CONTENT_POSTION_MODE         = 0x07;

	/**
	 * Default length in milliseconds of the shared AlphaAnimator; setTxtAnimDuration replaces it.
	 */
	private static final int SF_ANIM_DURATION = 400;

	/**
	 * Milliseconds between halo steps; at 0.5 degrees a step, one turn takes 720 posts, so at
	 * least 7.2 s before the 3000 ms pause.
	 */
	private final int POST_REFRESH_DELAY = 10;
	/** 每次完成动画后暂停的时间 */
	private final int POST_REFRESH_STOP_SPACE = 3000;
	/** 每次延时递增的角度 */
	private final float ROTATE_ANGLE_SPACE = 0.5f;

	/**
	 * Reused for the translucent disc; drawBackgroud sets its colour to mAlphaColor on every draw.
	 */
	private Paint mBgPaint;
	/** 背景色 */
	private int mBackgroudColor = 0xFF28AAE5;
	/** 半透明背景色 */
	private int mAlphaColor = 0x1A000000;

	/**
	 * Stroke paint for the halo ring; its shader is rebuilt whenever setAnimColor runs.
	 */
	private Paint mAnimPaint;
	/** 旋转动画圆头画笔 */
	private Paint mAnimHeaderPaint;
	/**
	 * Opaque end colour of the halo gradient and colour of the head dot, red until setAnimColor
	 * changes it.
	 */
	private int mAnimShaderColor = Color.RED;

	/** 圆形彩色区控件 */
	private CirclePanelCourlorView circlePanelCourlorView;

	/** 中央布局容器 */
	private ViewGroup vgPanelDisplay;
	/** 内容区 */
	private View  viewHum;
	private ImageView imgvHumPercent;
	private TextView  txtvHumPercent;
	private View  viewRTemp;
	private ImageView imgvRTemp;
	private TextView  txtvRTemp;
	/** 圆形状态区 */
	private View  viewStatusContainer;
	private TextView  txtvAnimTxt;
	private TextView  txtvTemp;
	private TextView  txtvTempUnit;
	private TextView  txtvMode;

	private View  viewTimerOn;
	private ImageView imgvTimerOn;
	private TextView  txtvTimerOn;

	private View  viewTimerOff;
	private ImageView imgvTimerOff;
	private TextView  txtvTimerOff;

	/**
	 * Centre text container whose top padding setCenterLayoutPaddingTop sets directly in pixels.
	 */
	private LinearLayout mCenterViewGroup;

	/** 圆形背景图 */
	private Drawable mPanelAlpha;

	/** 是否显示动画 */
	private boolean mShowAnim = true;
	/** 动画颜色拦截器 */
	private AnimColorInterceptor mAnimColorInterceptor = null;

	/** 圆形可绘制区占整个view高度比例 */
	private float mDrawChildAreaScale = 0.8921f;
	/** 半透明背景圆半径占整个view高度比例 */
	private float mAlphaBackgroudRadiusScale = 0.424f;
	/** 圆形背景图半径占整个view高度比例 */
	private float mDrawableAlphaRadiusScale = 0.4793f;
	/** 旋转光环半径比例 */
	private float mAnimRadiusScale = 0.495f;
	/** 圆形状态区模式显示文本距离顶部间隔比例 */
	private float mPanelModeTxtMarginTopScale = 0.060f;
	/** 旋转动画画笔大小 */
	private int mAnimStrokeWidth = 2;
	/** 旋转动画画笔的圆头半径 */
	private int mAnimStrokeHeaderRadius = 2;
	/** 内容区比例，对于整个圆形可绘制区域 */
	private float mContentWidthScale = 0.195f;

	/**
	 * These scales are fractions of mDrawChildAreaDia, not of the view height, and are read only
	 * in setElementsSize.
	 */
	private float mPanelTopTextScale = 0.062f;
	private float mPanelIcScale = 0.067f;
	private float mPanelTxtMarginImg = 0.0125f;
	private float mPanelBottomIcScale = 0.067f;

	/** 当字符数不少于3时使用的字符大小 */
	private float mTempTextScaleAdjust = 0.305f;
	/** 中央文本字符大小 */
	private float mTempTextScale = 0.325f;
	/** 中央文本单位字符大小 */
	private float mTempTextUnitScale = 0.139f;
	/** 中央模式文本字符大小 */
	private float mModeTextScale = 0.056f;
	/**
	 * Line spacing multiplier applied to the mode text, so multi-line mode text sits tighter than
	 * normal.
	 */
	private float mModeTextLinesSpaceScale = 0.9f;

	/**
	 * Side of the square each child is measured and laid out to; it stays 0 until a non-zero size
	 * reaches initViewSizeParam.
	 */
	private int mDrawChildAreaDia;
	private int mAnimRaius;
	private int mAlphaBackgroudRadius;
	private int mDrawableAlphaRaius;

	/**
	 * Panel size used for centring; via onMeasure mHeight never exceeds mWidth, while
	 * setViewLayoutSize assigns both unchecked.
	 */
	private int mWidth;
	private int mHeight;

	/**
	 * Raw halo progress in degrees from 0 to 360; drawRoundAnim eases it before rotating.
	 */
	private float mRoundAngle = 0.0f;

	/**
	 * Single matrix reused by every buildAnimShader call, so it must exist before the first shader
	 * is built.
	 */
	private Matrix mShaderMatrix;

	private Interpolator mInterpolator;

	/**
	 * Each run steps the angle, requests a redraw and reposts itself, so the loop continues until
	 * stopRotateAnim removes it.
	 */
	private Runnable mRoundAnimRunnable = new Runnable() {

		@Override
		public void run()
		{
			mRoundAngle += ROTATE_ANGLE_SPACE;

			invalidate();

			// Since 0.5 adds exactly in float, the 720th step lands on 360.0; the angle wraps to 0
			// and the next step waits 3000 ms.
			if (mRoundAngle >= 360.0f)
			{
				mRoundAngle = 0.0f;
				postDelayed(mRoundAnimRunnable, POST_REFRESH_STOP_SPACE);
			}
			else
			{
				postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
			}

		}
	};

	/** 不可用状态的alpha值 */
	private float mUnableStatusAlpha = 0.3f;
	/** 底部控件的alpha值 */
	private float mBottomImgAlpha = 0.6f;

	/**
	 * True when the last mode text had a line break; the mode padding then moves from the top edge
	 * to the left edge, and setElementsSize reapplies this choice after a resize.
	 */
	private boolean isClearModePadding = false;

	/** 底部控件的颜色 */
	private int mBottomViewColor = 0x99000000;

	/**
	 * Lets a caller replace the halo colour that setShowAnim takes from the colour view.
	 */
	public interface AnimColorInterceptor {

		/**
		 * 是否需要拦截
		 * @param newColor {@code newColor} 新颜色值
		 * @return 需要拦截返回true, 否则返回false
		 */
		public boolean interceptColor(int newColor);

		/**
		 * Asked only after interceptColor returned true; its result becomes the halo colour.
		 */
		public int getDesiredColor(int newColor);
	}

	public CirclePanel(Context context) {
		this(context, null);
	}

	/**
	 * Both constructors end in init, so every paint and child view exists before the first
	 * measure.
	 */
	public CirclePanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		init(context);

	}

	/**
	 * The gradient is centred at 0,0 because drawRoundAnim translates the canvas to the panel
	 * centre. With null positions the four colours sit at 0, 1/3, 2/3 and 1 of the sweep: clear
	 * for the first third, then ramping to half alpha and full colour. The -90 rotation moves the
	 * sweep start from three o'clock to twelve, so the opaque end meets the head dot.
	 */
	private Shader buildAnimShader(int color)
	{
		mShaderMatrix.reset();
		mShaderMatrix.setRotate(-90.0f);

		int[] colors;
		int transClear = 0x00ffffff;
		// Masking keeps RGB and caps alpha at 0x88; opaque 0xFF28AAE5 becomes 0x8828AAE5.
		int semiTransClear = 0x88ffffff & color;

		colors   = new int[] { transClear, transClear, semiTransClear, color, };

		SweepGradient shader = new SweepGradient(0f, 0f, colors, null);
		shader.setLocalMatrix(mShaderMatrix);

		return shader;
	}

	/**
	 * Paints the translucent disc, then the drawable over it; the drawable bounds are reset to a
	 * centred square of side 2 * mDrawableAlphaRaius on every draw.
	 */
	private void drawBackgroud(Canvas canvas)
	{
		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);

		mBgPaint.setColor(mAlphaColor);
		mPanelAlpha.setBounds(-mDrawableAlphaRaius, -mDrawableAlphaRaius, mDrawableAlphaRaius, mDrawableAlphaRaius);

		canvas.drawCircle(0.0f, 0.0f, mAlphaBackgroudRadius, mBgPaint);

		mPanelAlpha.draw(canvas);

		canvas.restore();
	}

	/**
	 * The eased progress makes the halo start slowly, speed up and slow again near a full turn.
	 * Example: mRoundAngle 90 gives progress 0.25, AccelerateDecelerate gives cos(1.25 pi)/2 + 0.5
	 * = 0.146, so the ring rotates about 52.7 degrees.
	 */
	private void drawRoundAnim(Canvas canvas)
	{
		final float progress = mRoundAngle / 360.0f;
		final float interpolatedProgress = mInterpolator.getInterpolation(progress);
		final float rotateAngle = interpolatedProgress * 360.0f;

		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);

		canvas.rotate(rotateAngle);
		canvas.drawCircle(0.0f, 0.0f, mAnimRaius, mAnimPaint);
		// The dot sits at the top of the ring, where the rotated gradient is fully opaque, and the
		// canvas rotation carries both together.
		canvas.drawCircle(0.0f, -mAnimRaius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);

		canvas.restore();
	}

	/**
	 * Maps a slot to the view whose alpha or visibility is changed; TEMP, TEMP_UNIT and unknown
	 * values give null, which callers skip.
	 */
	private View getContentView(int position)
	{
		View v = null;

		switch (position) {
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			v = viewTimerOn;
			break;

		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			v = viewTimerOff;
			break;

		case SF_CONTENT_POSTION_MODE:
			v = txtvMode;
			break;

		case SF_CONTENT_POSTION_TOP_LEFT:
			v = viewHum;
			break;

		case SF_CONTENT_POSTION_TOP_RIGHT:
			v = viewRTemp;
			break;

		default:
			break;
		}

		return v;
	}

	@SuppressLint("InflateParams")
	private void init(Context context)
	{
		// The resource colour replaces the field default, so the background starts as main_blue
		// until setBackgroundColor changes it.
		mBackgroudColor = context.getResources().getColor(R.color.main_blue);

		mInterpolator    = new AccelerateDecelerateInterpolator();
		// Created before buildAnimShader is called below, which dereferences it.
		mShaderMatrix    = new Matrix();
		mPanelAlpha      = getResources().getDrawable(R.drawable.tcm_circle_panel_alpha);

		mAnimPaint       = new Paint();
		mAnimPaint.setAntiAlias(true);
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		mAnimPaint.setStyle(Style.STROKE);

		// 绘制小圆点
		mAnimHeaderPaint = new Paint();
		mAnimHeaderPaint.setAntiAlias(true);
		mAnimHeaderPaint.setStyle(Style.FILL);
		mAnimHeaderPaint.setColor(mAnimShaderColor);

		mBgPaint         = new Paint();
		mBgPaint.setAntiAlias(true);

		float density = getResources().getDisplayMetrics().density;

		// Converts the dp defaults to pixels; at density 3, 2 dp becomes 6 px for both stroke and
		// dot radius.
		mAnimStrokeWidth = Math.round(mAnimStrokeWidth * density);
		mAnimStrokeHeaderRadius = Math.round(mAnimStrokeHeaderRadius * density);

		mAnimPaint.setStrokeWidth(mAnimStrokeWidth);

		// 圆形彩色区控件
		circlePanelCourlorView = new CirclePanelCourlorView(context);

		// Inflated without a parent; addView supplies MATCH_PARENT params, and onLayout measures
		// it exactly anyway.
		vgPanelDisplay = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.circle_view_contents, null);

		// Added first so the colour view draws beneath the content layout.
		addView(circlePanelCourlorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(vgPanelDisplay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		initSubView();
	}

	/**
	 * Caches the child views once. setElementsSize casts the params of the percent, room
	 * temperature and timer-on texts to LinearLayout.LayoutParams, so the layout must keep them
	 * inside LinearLayouts.
	 */
	private void initSubView()
	{
		viewHum           = vgPanelDisplay.findViewById(R.id.lil_cp_percent);
		imgvHumPercent    = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_percent);
		txtvHumPercent    = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_percent);

		viewRTemp         = vgPanelDisplay.findViewById(R.id.lil_cp_rtemp);
		imgvRTemp         = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_rtemp);
		txtvRTemp         = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_rtemp);

		viewStatusContainer = vgPanelDisplay.findViewById(R.id.lil_status_container);
		txtvAnimTxt       = (TextView) vgPanelDisplay.findViewById(R.id.txtv_anim_txt);
		txtvTemp          = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_temp);
		txtvTempUnit      = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_unit);
		txtvMode          = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_mode);

		viewTimerOn       = vgPanelDisplay.findViewById(R.id.lil_cp_timer_on);
		imgvTimerOn       = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_timer_on);
		txtvTimerOn       = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_timer_on);

		viewTimerOff      = vgPanelDisplay.findViewById(R.id.lil_cp_timer_off);
		imgvTimerOff      = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_timer_off);
		txtvTimerOff      = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_timer_off);

		mCenterViewGroup  = (LinearLayout) vgPanelDisplay.findViewById(R.id.ll_center_text_container);
	}

	/**
	 * All sizes derive from the height. Example: height 1000 at density 3 gives a child side of
	 * 892, halo radius 495 - 3 = 492, disc radius 424 and drawable radius 479.
	 */
	private void initViewSizeParam()
	{
		if (mWidth != 0 && mHeight != 0)
		{
			mDrawChildAreaDia = Math.round(mDrawChildAreaScale * mHeight);

			// Subtracting half the stroke keeps the outer stroke edge at 0.495 of the height,
			// inside the half-height bound.
			mAnimRaius = (int) (mAnimRadiusScale * mHeight) - mAnimStrokeWidth / 2;

			mAlphaBackgroudRadius = (int)(mAlphaBackgroudRadiusScale * mHeight);
			mDrawableAlphaRaius = (int)(mDrawableAlphaRadiusScale * mHeight);

			setElementsSize();
		}
	}

	/**
	 * Reassigning the params is what makes the parent lay the view out again with the new margin.
	 */
	private void setContentViewMarginTop(View v, int top)
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		lp.topMargin = top;
		v.setLayoutParams(lp);
	}

	private void setContentViewSize(View v, int w, int h)
	{
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = w;
		lp.height = h;
		v.setLayoutParams(lp);
	}

	/**
	 * Example with a child side of 892: top content width 173, icons 59 px square, text margin 11
	 * and top text size 55.3 px.
	 */
	private void setElementsSize()
	{
		final int contentWidth            = (int) (mContentWidthScale * mDrawChildAreaDia);
		final int contentIcWidthOrHeight  = (int) (mPanelIcScale * mDrawChildAreaDia);
		final int contentTxtMarginTop     = (int) (mPanelTxtMarginImg * mDrawChildAreaDia);
		final float contentPanelTopTxtSize      = mPanelTopTextScale * mDrawChildAreaDia;
		final int contentPanelBottomIcSize= (int) (mPanelBottomIcScale * mDrawChildAreaDia);

		// 调整内容区的icon和文本区域的布局及字符大小
		setContentViewSize(viewHum, contentWidth, LayoutParams.WRAP_CONTENT);
		setContentViewSize(viewRTemp, contentWidth, LayoutParams.WRAP_CONTENT);
		setContentViewSize(imgvHumPercent, contentIcWidthOrHeight, contentIcWidthOrHeight);
		setContentViewSize(imgvRTemp, contentIcWidthOrHeight, contentIcWidthOrHeight);
		setContentViewSize(imgvTimerOn, contentPanelBottomIcSize, contentPanelBottomIcSize);
		setContentViewSize(imgvTimerOff, contentPanelBottomIcSize, contentPanelBottomIcSize);

		txtvHumPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentPanelTopTxtSize);
		txtvRTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentPanelTopTxtSize);
		txtvTimerOn.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentPanelTopTxtSize);
		txtvTimerOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentPanelTopTxtSize);

		// For Polish the animated text uses half the centre size and the mode text 0.8 of its
		// size.
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
			txtvAnimTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScale * mDrawChildAreaDia / 2.0f);
			txtvMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(mModeTextScale * mDrawChildAreaDia * 0.8));
		}
		else {
			txtvAnimTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScale * mDrawChildAreaDia);
			txtvMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, mModeTextScale * mDrawChildAreaDia);
		}

		txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScale * mDrawChildAreaDia);
		txtvTempUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextUnitScale * mDrawChildAreaDia);
		// Reapplies the padding side chosen by the last setContentText mode call, so a resize
		// keeps it.
		if (isClearModePadding) {
			txtvMode.setPadding((int)(mPanelModeTxtMarginTopScale * mDrawChildAreaDia), 0, 0, 0);
		}
		else {
			txtvMode.setPadding(0, (int)(mPanelModeTxtMarginTopScale * mDrawChildAreaDia), 0, 0);
		}

		txtvMode.setLineSpacing(0, mModeTextLinesSpaceScale);

		setContentViewMarginTop(txtvHumPercent, contentTxtMarginTop);
		setContentViewMarginTop(txtvRTemp, contentTxtMarginTop);

		// The timer-on text reuses the top-text margin value as a gap to the left of its icon.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) txtvTimerOn.getLayoutParams();
		lp.leftMargin = contentTxtMarginTop;
		txtvTimerOn.setLayoutParams(lp);

		// Every resize resets the bottom-left slot to 0.6 alpha and reapplies mBottomViewColor to
		// its text and icon.
		setContentStatusEnable(mBottomImgAlpha, SF_CONTENT_POSTION_BOTTOM_LEFT);
		txtvTimerOn.setTextColor(mBottomViewColor);
		imgvTimerOn.setColorFilter(mBottomViewColor);

		vgPanelDisplay.requestLayout();
	}

	/**
	 * Hides the status container at once; restorePanelStateUseAnim fades it back only from exactly
	 * 0 alpha.
	 */
	public void dismissPanel()
	{
		if (viewStatusContainer.getAlpha() != 0.0f)
			viewStatusContainer.setAlpha(0.0f);
	}

	/**
	 * The panel paints its own layers first and calls super last, so children are drawn above the
	 * halo and disc.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// 设置背景色
		canvas.drawColor(mBackgroudColor);

		// 绘制半透明背景
		drawBackgroud(canvas);

		// 绘制旋转光效
		if (mShowAnim)
			drawRoundAnim(canvas);

		super.dispatchDraw(canvas);
	}

	/**
	 * Ignores the given bounds: each child is measured to exactly the child side and centred on
	 * the stored size.
	 */
	@Override
	protected void onLayout(boolean bln, int l, int t, int r, int b)
	{
		final int childCount = getChildCount();

		final int centerX = mWidth/2;
		final int centerY = mHeight/2;

		final int halfSquareDiameter = mDrawChildAreaDia/2;

		for (int i=0; i<childCount; i++)
		{
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(mDrawChildAreaDia, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mDrawChildAreaDia, MeasureSpec.EXACTLY));
			child.layout(centerX-halfSquareDiameter, centerY-halfSquareDiameter, centerX+halfSquareDiameter, centerY+halfSquareDiameter);
		}
	}

	/**
	 * Takes spec sizes whatever their mode and caps the height at the width: 1080 by 1500 becomes
	 * 1080 by 1080. Because the stored height then differs from the spec height, sizes are
	 * recomputed on each such pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		if (mWidth == 0 || mHeight == 0 ||
			mWidth != widthSize  ||
			mHeight != heightSize)
		{
			mWidth  = widthSize;

			if (heightSize > widthSize)
				mHeight = widthSize;
			else
				mHeight = heightSize;

			initViewSizeParam();
		}

		setMeasuredDimension(mWidth, mHeight);
	}

	/**
	 * Only rewinds the angle; it neither stops the loop nor redraws, so the next step draws from
	 * 0.5.
	 */
	public void resetRotateAnim()
	{
		mRoundAngle = 0.0f;
	}

	/**
	 * Runs the animator with only showView set, fading the container from 0 to 1, and hides the
	 * animated text.
	 */
	public void restorePanelStateUseAnim()
	{
		if (viewStatusContainer.getAlpha() == 0.0f)
		{
			mAlphaAnim.start(viewStatusContainer);
			txtvAnimTxt.setAlpha(0);
		}
	}

	/**
	 * The header colour and the shader must change together, or the dot and ring would show
	 * different colours.
	 */
	public void setAnimColor(int color)
	{
		mAnimShaderColor = color;
		mAnimHeaderPaint.setColor(color);
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		invalidate();
	}

	public void setAnimColorInterceptor(AnimColorInterceptor interceptor)
	{
		mAnimColorInterceptor = interceptor;
	}

	/**
	 * While a text swap runs, the new text also becomes the pending text, because the second half
	 * of the fade would otherwise write the old one back.
	 */
	public void setAnimViewText(String text)
	{
		if (text == null)
			text = "Null";

		if (mAlphaAnim.valueAnimator.isRunning())
			mAlphaAnim.text = text;

		txtvAnimTxt.setText(text);
	}

	/**修改绘制的背景色*/
	@Override
	public void setBackgroundColor(int color)
	{
		mBackgroudColor = color;
		invalidate();
	}

	/**修改底部Image的颜色filter*/
	public void setBottomImageColorFilter(int color)
	{
		if (color == 0)
			imgvTimerOn.clearColorFilter();
		else {
			mBottomViewColor = color;
			imgvTimerOn.setColorFilter(color);
		}
	}

	/**底部img显示level,用来控制img显示样式*/
	public void setBottomImageLevel(int level)
	{
		imgvTimerOn.setImageLevel(level);
	}

	public void setBottomImageRes(int drawableId)
	{
		imgvTimerOn.setImageResource(drawableId);
	}

	/**
	 * Stored only; it takes effect the next time setElementsSize runs.
	 */
	public void setBottomImageScale(float iconScale)
	{
		mPanelBottomIcScale = iconScale;
	}

	public void setCenterLayoutPaddingTop(int topPadding)
	{
		mCenterViewGroup.setPadding(0, topPadding, 0, 0);
	}

	/**
	 * Stored only; applied to the centre texts at the next size recomputation, and it is also the
	 * size short temperatures return to.
	 */
	public void setCenterTextSizeScale(float scale)
	{
		mTempTextScale = scale;
	}

	public void setContentIconRes(int drawableId, int position)
	{
		switch (position)
		{
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			imgvTimerOn.setImageResource(drawableId);
			break;

		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			imgvTimerOff.setImageResource(drawableId);
			break;

		case SF_CONTENT_POSTION_TOP_LEFT:
			imgvHumPercent.setImageResource(drawableId);
			break;

		case SF_CONTENT_POSTION_TOP_RIGHT:
			imgvRTemp.setImageResource(drawableId);
			break;

		default:
			break;
		}

	}

	/**
	 * Full alpha on either bottom slot is lowered to mBottomImgAlpha. Below Honeycomb the call
	 * does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setContentStatusEnable(float alpha, int postion)
	{
		if (( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)) {
			if ((postion == SF_CONTENT_POSTION_BOTTOM_LEFT || postion == SF_CONTENT_POSTION_BOTTOM_RIGHT) && alpha == 1.0f)
				alpha = mBottomImgAlpha;

			View v = getContentView(postion);
			if (v != null)
				v.setAlpha(alpha);
		}
	}

	/**
	 * Example: enabling the bottom-right slot passes 1.0, which the float overload lowers to 0.6;
	 * disabling any slot gives 0.3.
	 */
	public void setContentStatusEnable(boolean enable, int postion) {
		final float alpha =  enable ? 1.0f : mUnableStatusAlpha;
		setContentStatusEnable(alpha, postion);
	}

	/**
	 * text must not be null; it is read for line breaks and length before being set.
	 */
	public void setContentText(@NonNull String text, int postion)
	{
		switch (postion)
		{
		case SF_CONTENT_POSTION_MODE:
			if (text.contains("\n")) {
				isClearModePadding = true;
				txtvMode.setPadding((int) (mPanelModeTxtMarginTopScale * mDrawChildAreaDia), 0, 0, 0);
			}
			else {
				isClearModePadding = false;
				txtvMode.setPadding(0, (int) (mPanelModeTxtMarginTopScale * mDrawChildAreaDia), 0, 0);
			}
			txtvMode.setText(text);
			break;

		case SF_CONTENT_POSTION_TEMP:
			// Three or more characters use the smaller size: with a child side of 892, "100" gets
			// 272 px instead of 290 px.
			if (3 <= text.length())
				txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScaleAdjust * mDrawChildAreaDia);
			else
				txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScale * mDrawChildAreaDia);

			txtvTemp.setText(text);
			break;

		case SF_CONTENT_POSTION_TEMP_UNIT:
			txtvTempUnit.setText(text);
			break;

		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			txtvTimerOn.setText(text);
			break;

		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			txtvTimerOff.setText(text);
			break;

		case SF_CONTENT_POSTION_TOP_LEFT:
			txtvHumPercent.setText(text);
			break;

		case SF_CONTENT_POSTION_TOP_RIGHT:
			txtvRTemp.setText(text);
			break;

		default:
			break;
		}
	}

	/**
	 * false uses GONE rather than INVISIBLE, so the slot gives up its space in the layout.
	 */
	public void setContentVisibility(boolean visibility, int postion)
	{
		final int visible = visibility ? View.VISIBLE : View.GONE;
		View v = getContentView(postion);

		if (v != null)
			v.setVisibility(visible);
	}

	/** 设置圆形背景色的颜色过渡区间 */
	public void setCourlorColors(int[][] colorsArray) {
		circlePanelCourlorView.setColors(colorsArray);
	}

	/** 设置滚动的最大偏移量 */
	public void setMaxOffset(int maxOffset) {
		circlePanelCourlorView.setMaxOffset(maxOffset);
	}

	/** 设置所滚动的偏移量 */
	public void setCurOffset(int fraction) {
		circlePanelCourlorView.setCurOffset(fraction);
	}

	/** 开始过渡动画 */
	public void startTransAnim(int position) {
		circlePanelCourlorView.startTrans(position);
	}

	/** 开始过渡动画 */
	public void startTransAnim(int position, int transTime) {
		circlePanelCourlorView.startTrans(position, transTime);
	}

	/** 设置过渡颜色 */
	public void setTransColor(int color, int transAnchor) {
		circlePanelCourlorView.setTransColor(color, transAnchor);
	}

	/** 设置是否显示旋转光环 */
	public void setShowAnim(boolean show) {
		mShowAnim = show;
		int color = circlePanelCourlorView.getTopColor();
		if (mAnimColorInterceptor != null && mAnimColorInterceptor.interceptColor(color)) {
			color = mAnimColorInterceptor.getDesiredColor(color);
		}
		setAnimColor(color);
		invalidate();
	}

	/** 设置温度单位和模式文本是否显示 */
	public void setShowCenterTxtOnly(boolean isOnlyCenterTxt) {
		int showVisibility = isOnlyCenterTxt ? View.VISIBLE : View.GONE;
		txtvTempUnit.setVisibility(showVisibility);
		txtvMode.setVisibility(showVisibility);
	}

	public void setTxtAnimDuration(int durationInMills)
	{
		mAlphaAnim.valueAnimator.setDuration(durationInMills);
	}

	/**
	 * Both sizes are taken as given without capping; a later onMeasure with different specs
	 * overwrites them.
	 */
	public void setViewLayoutSize(int width, int height)
	{
		mWidth  = width;
		mHeight = height;

		requestLayout();

		initViewSizeParam();
	}

	/** 隐藏左上角内容区 */
	public void setOnlyOneTopLayout() {
		if (viewHum.getVisibility() != View.GONE) {
			setContentVisibility(false, CirclePanel.SF_CONTENT_POSTION_TOP_LEFT);
		}
	}

	/** 恢复显示左上角内容区 */
	public void setRestoreTopLayout() {
		if (viewHum.getVisibility() != View.VISIBLE) {
			setContentVisibility(true, CirclePanel.SF_CONTENT_POSTION_TOP_LEFT);
		}
	}


	/**
	 * Removing any pending run first prevents two loops that would double the rotation speed.
	 */
	public void startRotateAnim()
	{
		stopRotateAnim();
		postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
	}

	public void stopRotateAnim()
	{
		removeCallbacks(mRoundAnimRunnable);
	}

	public void switchTextUseAnim(String text)
	{
		mAlphaAnim.start(txtvAnimTxt, text);
	}

	/**
	 * One 0 to 1 animator whose effect depends on which fields are set: a cross-fade when showView
	 * and hideView are both set, a fade-out-then-in text swap when textView is set, or a plain
	 * fade-in when only showView is set. onAnimationEnd clears the targets.
	 */
	private class AlphaAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener
	{
		ValueAnimator valueAnimator;

		String    text;
		TextView  textView;

		View      showView;
		View      hideView;

		AlphaAnimator() {
			initAnimator();
		}

		void initAnimator()
		{
			valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			valueAnimator.setDuration(SF_ANIM_DURATION);
			valueAnimator.addUpdateListener(this);
			valueAnimator.addListener(this);
		}

		@Override
		public void onAnimationCancel(Animator arg0)
		{
		}

		@Override
		public void onAnimationEnd(Animator arg0)
		{
			showView = null;
			hideView = null;
			textView = null;
		}

		@Override
		public void onAnimationRepeat(Animator arg0)
		{

		}

		@Override
		public void onAnimationStart(Animator arg0)
		{

		}

		/**
		 * Text swap example: at 0.25 the old text has alpha 0.5; at 0.75 the new text has been set
		 * and has alpha 0.5. The text is set again on every frame past the midpoint.
		 */
		@Override
		public void onAnimationUpdate(ValueAnimator arg0)
		{
			float value = (Float) (arg0.getAnimatedValue());
			if (showView != null && hideView != null)
			{
				showView.setAlpha(value);
				hideView.setAlpha(1.0f-value);
			}
			else if (textView != null)
			{
				// 前半段淡出旧文本，后半段换成新文本并淡入
				if (value > 0.5f)
				{
					textView.setText(text);
					textView.setAlpha(2*value - 1);
				}
				else
				{
					textView.setAlpha(1-2*value);
				}
			}
			else if (showView != null)
			{
				showView.setAlpha(value);
			}
		}

		void start(View v)
		{
			showView = v;
			valueAnimator.start();
		}

		/**
		 * If a run is in progress, its targets are first snapped to their end state so the restart
		 * does not leave them half faded.
		 */
		void start(View v1, View v2)
		{
			if (valueAnimator.isRunning())
			{
				if (textView != null)
				{
					textView.setText(text);
					textView.setAlpha(1.0f);
				}
				else if (v1 != null && v2 != null)
				{
					v1.setAlpha(1.0f);
					v2.setAlpha(0.0f);
				}
			}

			showView = v1;
			hideView = v2;
			valueAnimator.start();
		}

		/**
		 * A running text swap is finished at once by writing its pending text, and a running
		 * cross-fade has its views' alphas set directly, before the new swap starts.
		 */
		void start(TextView v, String text)
		{
			if (valueAnimator.isRunning())
			{
				if (textView != null)
				{
					textView.setText(this.text);
					if (textView != showView)
						textView.setAlpha(1.0f);
				}
				else if (showView != null && hideView != null)
				{
					showView.setAlpha(0.0f);
					hideView.setAlpha(1.0f);
				}
			}

			if (text == null)
				text = "Null";

			textView = v;
			this.text     = text;
			valueAnimator.start();
		}

	}

	/**
	 * Built by a field initializer, which runs before the constructor body, so the animator exists
	 * before any public method can use it.
	 */
	private AlphaAnimator mAlphaAnim = new AlphaAnimator();

}
