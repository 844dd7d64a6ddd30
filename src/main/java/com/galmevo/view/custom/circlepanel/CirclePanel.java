/*
 * Draws a round panel: a solid background, a translucent disc and image, an optional rotating
 * gradient ring with a dot at its head, and two child views on top. Both children, a
 * CirclePanelColorView and an inflated content layout, are laid out in the same centred square.
 * Every size is a fixed fraction of the measured height, so onMeasure works out the geometry once
 * per size change and pushes pixel sizes into the inflated views. Callers reach the corner blocks,
 * the temperature, its unit and the mode text through the SF_CONTENT_POSTION constants. The ring
 * is driven by a Runnable that reposts itself, and the colour-view calls are passed straight
 * through.
 */
package com.galmevo.view.custom.circlepanel;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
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

import com.galmevo.base.R;

public class CirclePanel extends ViewGroup {

	// 定时/周期/无限循环/全天的转换循环的频率
	private final int POST_REFRESH_DELAY       = 10;
	// 全天动画循环的停止时间(时间轴转到今天对应的位置，进行停留三秒后再继续循环)
	private final int POST_REFRESH_STOP_SPACE  = 3000;
	// 每次循环递增加角度值
	private final float ROTATE_ANGLE_SPACE     = 0.5f;
	
	// 不带时间轴，未设置状态时的默认颜色
	private int mBackgroudColor = 0xFF28AAE5;
	// 底板的透明色背景颜色
	private int mAlphaColor     = 0x1A000000;
	/**
	 * Base colour of the ring gradient and of its head dot; setAnimColor replaces it.
	 */
	private int mAnimShaderColor= Color.RED;
	/**
	 * Measured size. The height is capped at the width, and every radius and text size below is
	 * derived from mHeight.
	 */
	private int mWidth, mHeight;

	// 是否显示时间轴动画
	private boolean mShowAnim = true;

	// 中间可操作区域的内容
	private CirclePanelColorView circlePanelCourlorView;
	private ViewGroup               vgPanelDisplay;
	private ImageView               imgvHumPercent;
	private TextView                txtvHumPercent;
	private ImageView               imgvRTemp;
	private TextView                txtvRTemp;
	private TextView                txtvTemp;
	private TextView                txtvTempUnit;
	private TextView                txtvMode;
	private ImageView               imgvTimerOn;
	private TextView                txtvTimerOn;
	private ImageView               imgvTimerOff;
	private TextView                txtvTimerOff;
	// 左上角湿度模块
    private View                    viewHum;
    // 右上角数显模块
    private View                    viewRTemp;
    // 左下角上次开机模块
    private View                    viewTimerOn;
    // 右下角定时关机模块
    private View                    viewTimerOff;
	// 圆环底板的透明填充样式
	private Paint mBgPaint;
	/**
	 * Stroke paint for the ring; its SweepGradient shader is rebuilt on every colour change.
	 */
	private Paint mAnimPaint;
	// 时间轴圆点头部的画笔
	private Paint mAnimHeaderPaint;
	/**
	 * Translucent image drawn over the flat disc; its bounds use mDrawableAlphaRaius, which is
	 * larger than the disc radius.
	 */
	private Drawable mPanelAlpha;
	/**
	 * Matrix reused by buildAnimShader and reset on each call, so it must exist before the first
	 * shader is built.
	 */
	private Matrix mShaderMatrix;
	// 中间可操作圆形的大小
	private int mDrawChildAreaDia;
	/**
	 * Pixel radii of the flat translucent disc and of the alpha image, derived from the two scales
	 * below.
	 */
	private int mAlphaBackgroudRadius;
	private int mDrawableAlphaRaius;
	// 时间轴动画半径
	private int mAnimRaius;
	
	// 中间可操作区域的大小，占整个区域大小的百分比
	private float mDrawChildAreaScale     = 0.8921f;
	/**
	 * Fractions of the height: 0.424 gives the flat disc radius and 0.4793 the image radius, for
	 * example 169 px and 191 px at a height of 400.
	 */
	private float mAlphaBackgroudRadiusScale = 0.424f;
	private float mDrawableAlphaRadiusScale = 0.4793f;
	// 时间轴动画圆半径
	private float mAnimRadiusScale = 0.495f;
	// 中间可操作区域的文本显示位置，占整体大小的top的位置
	private float mPanelModeTxtMarginTopScale = 0.06f;
	// 时间轴画笔大小,时间轴圆点半径
	private int mAnimStrokeWidth = 2;
	/**
	 * Given in dp and converted once to pixels in init; a density of 3 turns 2 into 6 px.
	 */
	private int mAnimStrokeHeaderRadius = 2;

	// 用以调节元素间的空间间隔,相对于中间可操作区域大小的百分比
	private float mContentWidthScale  = 0.195f;
	/**
	 * Fractions of mDrawChildAreaDia; setElementsSize multiplies them out, for example 0.195 × 357
	 * = 69 px for a top block width.
	 */
	private float mPanelTopTextScale  = 0.056f;
	private float mPanelIcScale       = 0.065f;
	private float mPanelTxtMarginImg   = 0.012f;
	private float mPanelBottomIcScale = 0.070f;
	private float mTempTextScaleAdjust= 0.305f;
	private float mTempTextScale      = 0.325f;
	private float mTempTextUnitScale  = 0.139f;
	private float mModeTextScale      = 0.056f;
	// 模式文本行间距，默认不足一个
	private float mModeTextLinesSpaceScale = 0.9f;


	// 时间轴循环角度
	private float mRoundAngle = 0;
	/**
	 * Eases the linear angle so the ring speeds up and slows down within each turn.
	 */
	private Interpolator mInterpolator;
	
	// 循环定时运行
        private Runnable mRoundAnimRunnable = new Runnable() {
            @Override
            public void run() {
                // Each tick adds 0.5°; at one tick per 10 ms a full turn takes 720 ticks, roughly
                // 7.2 s plus the time each tick takes to run.
                mRoundAngle += ROTATE_ANGLE_SPACE;
                invalidate();
                // A full turn waits 3000 ms before the next tick and starts again from 0.
                // Reposting from inside run keeps the loop going until stopRotateAnim removes it.
                if(mRoundAngle >= 360) {
                    postDelayed(this,POST_REFRESH_STOP_SPACE);
                    mRoundAngle = 0;
                } else {
                    postDelayed(this, POST_REFRESH_DELAY);
                }
            }
        };
        // 未启用中间区域的透明度
        private float mUnableStatusAlpha = 0.3f;
        // 异常值时的图片Alpha&&定时文本颜色
        private float mBottomImgAlpha = 0.6f;
        /**
         * Remembers whether the mode text held a line break, so setElementsSize keeps its top
         * padding cleared after a resize.
         */
        private boolean isClearModePadding = false;
        /**
         * Black with alpha 0x99 (153 of 255, about 60%) for the timer-on text.
         */
        private int mBottomViewColor = 0x99000000;
	
	/**左上角内容布局，适用于一拖N机型，显示当前湿度**/
        public static final int SF_CONTENT_POSTION_TOP_LEFT     = 1;
	/**右上角内容布局**/
	public static final int SF_CONTENT_POSTION_TOP_RIGHT    = 2;
	/**左下角内容布局**/
	public static final int SF_CONTENT_POSTION_BOTTOM_LEFT  = 3;
	/**右下角内容布局**/
	public static final int SF_CONTENT_POSTION_BOTTOM_RIGHT = 4;
	/**
	 * Temperature and unit positions are handled only by setContentText; getContentView and
	 * setContentIconRes ignore them.
	 */
	public static final int SF_CONTENT_POSTION_TEMP         = 5;
	public static final int SF_CONTENT_POSTION_TEMP_UNIT    = 6;
	/**模式布局**/
        public static final int SF_CONTENT_POSTION_MODE         = 7;

	public CirclePanel(Context context) {
		// Delegates with no attributes, so the code and XML paths share one init.
		this(context, null);
	}
	
	public CirclePanel(Context context, AttributeSet attr) {
		super(context, attr);
		
		init(context);
	}
	
	/**
	 * 创建扇形渐变梯度
	 * @param color
	 * @return
	 */
	private Shader buildAnimShader(int color){
		// SweepGradient starts at the positive x axis; rotating by -90° moves the start to the
		// top, where drawRoundAnim draws the head dot.
		mShaderMatrix.reset();
		mShaderMatrix.setRotate(-90);
		// With null positions the four colours sit evenly at 0, 1/3, 2/3 and 1 of the sweep.
		// 0xffffff has zero alpha, so the first third is invisible and the trail then brightens to
		// the full colour at the top.
		int[] colors = new int[4];
		colors[3] = color;
		// ANDing keeps the RGB and limits the alpha to the bits of 0x88: 0xFFFF0000 becomes
		// 0x88FF0000.
		colors[2] = color & 0x88ffffff;
		colors[1] = 0xffffff;
		colors[0] = 0xffffff;
		SweepGradient sweepGradient = new SweepGradient(0, 0,colors,null);
		sweepGradient.setLocalMatrix(mShaderMatrix);
		return sweepGradient;
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private void init(Context context){
		// Replaces the field's default with the theme colour resource.
		mBackgroudColor = context.getResources().getColor(R.color.comm_main);

		mInterpolator = new AccelerateDecelerateInterpolator();
		// Must precede buildAnimShader on the next lines, which resets and rotates this matrix.
		mShaderMatrix = new Matrix();
		
		mPanelAlpha = getResources().getDrawable(R.drawable.bsvw_tcm_circle_panel_alpha);
		mAnimPaint = new Paint();
		mAnimPaint.setAntiAlias(true);
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		mAnimPaint.setStyle(Paint.Style.STROKE);
		// 时间轴圆点
		mAnimHeaderPaint = new Paint();
		mAnimHeaderPaint.setAntiAlias(true);
		mAnimHeaderPaint.setStyle(Paint.Style.FILL);
		mAnimHeaderPaint.setColor(mAnimShaderColor);
		
		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);
		
		float dip = getResources().getDisplayMetrics().density;
		// Stroke width and dot radius are scaled from dp here, before initViewSizeParam subtracts
		// half the stroke from the ring radius.
		mAnimStrokeWidth = Math.round(mAnimStrokeWidth * dip);
		mAnimStrokeHeaderRadius = Math.round(mAnimStrokeHeaderRadius * dip);
		mAnimPaint.setStrokeWidth(mAnimStrokeWidth);

		circlePanelCourlorView = new CirclePanelColorView(context);
		// Inflated without a parent, so the layout parameters come from the addView call below.
		vgPanelDisplay = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.bsvw_circle_view_contents,
		        null);

		// 初始化view
		addView(circlePanelCourlorView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Added second, so the content layout draws over the colour view; both fill the centred
		// square set in onLayout.
		addView(vgPanelDisplay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// 初始化子view的成员
		initSubView();
	}
	
	/**
	 * 初始化子view的控件 
	 */
	private void initSubView() {
		// Caches every child looked up by id. The text views later passed to
		// setContentViewMarginTop, and txtvTimerOn, must sit in a LinearLayout, because their
		// layout parameters are cast to that type.
		viewHum = vgPanelDisplay.findViewById(R.id.bsvw_lil_cp_percent);
		imgvHumPercent = (ImageView) vgPanelDisplay
				.findViewById(R.id.bsvw_imgv_cp_percent);
		txtvHumPercent = (TextView) vgPanelDisplay
				.findViewById(R.id.bsvw_txtv_cp_percent);
		viewRTemp = vgPanelDisplay.findViewById(R.id.bsvw_lil_cp_rtemp);
		imgvRTemp = (ImageView) vgPanelDisplay
				.findViewById(R.id.bsvw_imgv_cp_rtemp);
		txtvRTemp = (TextView) vgPanelDisplay
				.findViewById(R.id.bsvw_txtv_cp_rtemp);
		txtvTemp = (TextView) vgPanelDisplay.findViewById(R.id.bsvw_txtv_cp_temp);
		txtvTempUnit = (TextView) vgPanelDisplay.findViewById(R.id.bsvw_txtv_cp_unit);
		txtvMode = (TextView) vgPanelDisplay.findViewById(R.id.bsvw_txtv_cp_mode);
		viewTimerOn = vgPanelDisplay.findViewById(R.id.bsvw_lil_cp_timer_on);
		imgvTimerOn = (ImageView) vgPanelDisplay
				.findViewById(R.id.bsvw_imgv_cp_timer_on);
		txtvTimerOn = (TextView) vgPanelDisplay
				.findViewById(R.id.bsvw_txtv_cp_timer_on);
		viewTimerOff = vgPanelDisplay.findViewById(R.id.bsvw_lil_cp_timer_off);
		imgvTimerOff = (ImageView) vgPanelDisplay
				.findViewById(R.id.bsvw_imgv_cp_timer_off);
		txtvTimerOff = (TextView) vgPanelDisplay
				.findViewById(R.id.bsvw_txtv_cp_timer_off);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The order sets the layers: background fill, translucent disc, optional ring, then the
		// children on top.
		canvas.drawColor(mBackgroudColor);
		drawBackgroud(canvas);
		// 绘制动画
		if (mShowAnim) {
		    drawRoundAnim(canvas);
		}
		
		// 绘制子view
		super.dispatchDraw(canvas);
	}
	
	//绘制底板背景
	private void drawBackgroud(Canvas canvas){
		// Drawing at the centre lets the disc and image bounds be symmetric around 0; restore
		// undoes the translation for the later layers.
		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);
		//绘制圆形透明背景板
		mBgPaint.setColor(mAlphaColor);
		mPanelAlpha.setBounds(-mDrawableAlphaRaius, -mDrawableAlphaRaius, mDrawableAlphaRaius, mDrawableAlphaRaius);
		canvas.drawCircle(0, 0, mAlphaBackgroudRadius,mBgPaint);
		// 使用alpha图片绘制透明底板
                mPanelAlpha.draw(canvas);
		canvas.restore();
	}
	
	// 绘制角度线
	private void drawRoundAnim(Canvas canvas){
		// Normalises the angle to 0–1 and maps it through the interpolator. At 90° the fraction is
		// 0.25, which eases to about 0.146, so the ring is drawn at about 52.7°.
		float angle = mRoundAngle / 360;
		float percent = mInterpolator.getInterpolation(angle);
		angle = percent * 360;
		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);
		// Rotating the canvas turns both the gradient and the head dot, which always sits at the
		// top of the rotated frame.
		canvas.rotate(angle);
        canvas.drawCircle(0, 0, mAnimRaius, mAnimPaint);
		// 渲染头部内容
		canvas.drawCircle(0, -mAnimRaius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);
		canvas.restore();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 所有子view居中摆放在中间可操作区域内
		final int count = getChildCount();
		// Each child is measured EXACTLY to the square diameter and centred. With a diameter of
		// 357 the half-size is 178, so at 400 × 400 the bounds run from 22 to 378.
		final int cx = mWidth / 2;
		final int cy = mHeight / 2;
		final int radius = mDrawChildAreaDia / 2;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child
					.measure(
							MeasureSpec.makeMeasureSpec(mDrawChildAreaDia,
									MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(mDrawChildAreaDia,
									MeasureSpec.EXACTLY));
			child.layout(cx - radius, cy - radius, cx + radius, cy + radius);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Width is kept as given and the height is capped at the width: a spec of 400 ×
                // 600 gives 400 × 400, while 400 × 300 stays 400 × 300.
                int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// 保证宽高相同
		if (mWidth == 0 || mHeight == 0 || mWidth != w || mHeight != h) {
			mWidth = w;
			if(h > w){
				mHeight = w;
			}else{
				mHeight = h;
			}
			// 初始化view的宽高配置信息，必须放在setMeasuredDimension前
			initViewSizeParam();
		}
		
		// Reports the possibly capped size, so the parent lays the panel out at that size.
		setMeasuredDimension(mWidth, mHeight);
	}
	
	/**
	 * Maps a position constant to the block view it controls, or to null for the temperature, unit
	 * and unknown positions.
	 */
	private View getContentView(int position){
		View conentView = null;
		switch (position) {
    	case SF_CONTENT_POSTION_TOP_LEFT:
			conentView = viewHum;
			break;
			
		case SF_CONTENT_POSTION_TOP_RIGHT:
			conentView = viewRTemp;
			break;
			
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			conentView = viewTimerOn;
			break;
			
		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			conentView = viewTimerOff;
			break;
			
		case SF_CONTENT_POSTION_MODE:
			conentView = txtvMode;
			break;

		default:
			break;
		}
		
		return conentView;
	}
	
	@TargetApi(11)
	public void setContentStatusEnable(float alpha, int position){
	    // View.setAlpha needs API 11, so older platforms leave the alpha unchanged.
	    if(Build.VERSION.SDK_INT < 11) {
	        return;
	    }
	    
	    // 底部视图的透明度为1时就使用mBottomImgAlpha
        if((SF_CONTENT_POSTION_BOTTOM_LEFT == position || SF_CONTENT_POSTION_BOTTOM_RIGHT == position) && (alpha == 1.0f)) {
            alpha = mBottomImgAlpha;
        }
        
        View childView = getContentView(position);
        if(childView != null) {
            childView.setAlpha(alpha);
        }
	}
	
	public void setContentStatusEnable(boolean isEnable, int position){
	    float alpha = isEnable ? 1.0f:mUnableStatusAlpha;
	    setContentStatusEnable(alpha, position);
	}
	
	/**
	 * Stores the colour used by dispatchDraw's full-canvas fill and redraws.
	 */
	public void setBackgroundColor(int bgcolr) {
		mBackgroudColor = bgcolr;
		
		invalidate();
	}
	
	/**
	 * Sets the size directly and recomputes the geometry; the next onMeasure replaces these values
	 * if its spec sizes differ.
	 */
	public void setViewLayoutSize(int px,int py){
		mWidth = px;
		mHeight = py;
		
		requestLayout();
		initViewSizeParam();
	}
	
	/**
	 * 初始话view配置的大小参数
	 */
	private void initViewSizeParam() {
		// A zero dimension would make every size zero, so it waits for a real measure.
		if(mWidth == 0 || mHeight == 0){
			return;
		}
		
	    // 中间可操作区域的大小
		mDrawChildAreaDia = Math.round(mDrawChildAreaScale * mHeight);
		// 动画的半径
		mAnimRaius = (int)(mAnimRadiusScale * mHeight) - mAnimStrokeWidth/2;
		mAlphaBackgroudRadius = (int)(mAlphaBackgroudRadiusScale * mHeight);
		mDrawableAlphaRaius = (int)(mDrawableAlphaRadiusScale * mHeight);
		
		// 根据缩放比,设置画布上的界面内容
		setElementsSize();
	}
	
	/**
	 * 设置界面元素的大小
	 */
	private void setElementsSize(){
		// At a diameter of 357: block width 69 px, top icon 23 px, text margin 4 px, text size
		// about 20 px, bottom icon 24 px.
		int perWidth = (int)(mContentWidthScale * mDrawChildAreaDia);
		int panelIcSize = (int)(mPanelIcScale * mDrawChildAreaDia);
		int panelTxtMargin = (int)(mPanelTxtMarginImg * mDrawChildAreaDia);
		float panelTextSize = mPanelTopTextScale * mDrawChildAreaDia;
		int panelBottomIcSize = (int)(mPanelBottomIcScale * mDrawChildAreaDia);
		// 本方法会请求一次布局
		setContentViewSize(viewHum, perWidth, LayoutParams.WRAP_CONTENT);
		setContentViewSize(viewRTemp, perWidth, LayoutParams.WRAP_CONTENT);
		
		setContentViewSize(imgvHumPercent, panelIcSize, panelIcSize);
		setContentViewSize(imgvRTemp, panelIcSize, panelIcSize);
		
		setContentViewSize(imgvTimerOn, panelBottomIcSize, panelBottomIcSize);
		setContentViewSize(imgvTimerOff, panelBottomIcSize, panelBottomIcSize);
		
		txtvHumPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, panelTextSize);
		txtvRTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, panelTextSize);
		
		txtvTimerOn.setTextSize(TypedValue.COMPLEX_UNIT_PX, panelTextSize);
		txtvTimerOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, panelTextSize);
		
		txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScale * mDrawChildAreaDia);
		txtvTempUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextUnitScale * mDrawChildAreaDia);
		txtvMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, mModeTextScale * mDrawChildAreaDia);
		// 容错无多行模式
		if(isClearModePadding) {
			txtvMode.setPadding(0, 0, 0, 0);
		}else {
			txtvMode.setPadding(0, (int)(mDrawChildAreaDia * mPanelModeTxtMarginTopScale), 0, 0);
		}
		// 设置行间间距，默认不足一个单位，使紧凑显示
		txtvMode.setLineSpacing(0, mModeTextLinesSpaceScale);
		
		setContentViewMarginTop(txtvHumPercent, panelTxtMargin);
		setContentViewMarginTop(txtvRTemp, panelTxtMargin);
		// Changes the existing parameters in place and reapplies them so the new margin is picked
		// up.
		LinearLayout.LayoutParams lpm = (LinearLayout.LayoutParams) txtvTimerOn.getLayoutParams();
		lpm.leftMargin = panelTxtMargin;
		txtvTimerOn.setLayoutParams(lpm);
		
		// 底部布局透明度设置，默认不用刷新界面的状态
		imgvTimerOn.setColorFilter(Color.BLACK);
		// Applied on every resize: the timer-on block is set to 0.6 alpha and its icon is tinted
		// black.
		setContentStatusEnable(mBottomImgAlpha, SF_CONTENT_POSTION_BOTTOM_LEFT);
		txtvTimerOn.setTextColor(mBottomViewColor);
		
		// The content layout measures again with the new child sizes.
		vgPanelDisplay.requestLayout();
	}
	
	/**
	 * 设置布局的大小，默认需要布局请求
	 * 
	 * @param view
	 * @param width 布局宽
	 * @param height 布局高
	 */
	private void setContentViewSize(View view, int width, int height){
		// Changes the view's own parameters in place, so the view must already have parameters;
		// setLayoutParams requests a layout.
		LayoutParams lp = view.getLayoutParams();
		lp.width = width;
		lp.height = height;
		view.setLayoutParams(lp);
	}
	
	/**
	 * 设置布局与上方视图的间隔
	 * 
	 * @param view
	 * @param margin 上方间隔
	 */
	private void setContentViewMarginTop(View view, int margin){
		LinearLayout.LayoutParams lpm = (LinearLayout.LayoutParams) view.getLayoutParams();
		lpm.topMargin = margin;
		view.setLayoutParams(lpm);
	}
	
	public void setShowAnim(boolean isShowAnim) {
		mShowAnim = isShowAnim;
		
		// 设置对应的颜色
		setAnimColor(circlePanelCourlorView.getTopColor());
		invalidate();
	}
	
	/**
	 * Only resets the angle; the view shows the change at its next redraw.
	 */
	public void resetRotateAnim() {
        mRoundAngle = 0;
    }
	
	public void setAnimColor(int color) {
        mAnimShaderColor = color;
        mAnimHeaderPaint.setColor(color);
        mAnimPaint.setShader(buildAnimShader(color));
        invalidate();
    }
	
	/**
     * 开始循环转动动画
     */
    public void startRotateAnim(){
        // Removing any pending tick first keeps a single tick chain, so repeated starts do not
        // speed up the rotation.
        stopRotateAnim();
        postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
    }
    
    /**
     * 停止动画的循环
     */
    public void stopRotateAnim(){
        removeCallbacks(mRoundAnimRunnable);
    }

	/**
	 * 恢复显示左上角布局
	 */
	public void setRestoreTopLayout() {
		// Skips the call when the block is already visible; any other state, including INVISIBLE,
		// is made visible.
		if(viewHum.getVisibility() == View.VISIBLE) {
			return;
		}
		setContentVisibility(true, SF_CONTENT_POSTION_TOP_LEFT);
	}
	
	/**
	 * 隐藏左上角布局，顶部只显示一个布局
	 */
	public void setOnlyOneTopLayout() {
		// Only a block that is not already GONE is hidden, which lets the remaining top block
		// stand alone.
		if(viewHum.getVisibility() == View.GONE) {
			return;
		}
		setContentVisibility(false, SF_CONTENT_POSTION_TOP_LEFT);
	}
	
	/**
	 * 设置中间文字部分可见性
	 * 
	 * @param isShowTxtOnly true:显示温度单位和模式，false:隐藏温度单位和模式
	 */
	public void setShowCenterTxtOnly(boolean isShowTxtOnly) {
		// false hides both the unit and the mode text (GONE), leaving only the temperature in the
		// centre.
		int visibale = isShowTxtOnly ? View.VISIBLE:View.GONE;
		txtvTempUnit.setVisibility(visibale);
		txtvMode.setVisibility(visibale);
	}
	
	/**
	 * 设置内容部分的可见性
	 * 
	 * @param isUseful
	 * @param position
	 */
	public void setContentVisibility(boolean isUseful, int position){
		int visibility = View.GONE;
		View conentView = null;
		if(isUseful) {
			visibility = View.VISIBLE;
		}
		
		// Unknown or temperature positions give null and change nothing.
		conentView = getContentView(position);
		if(conentView != null) {
			conentView.setVisibility(visibility);
		}
	}
	
	/**
	 * 设置相应布局的图片展示
	 * 
	 * @param resId 图片资源id
	 * @param position 布局标志
	 */
	public void setContentIconRes(int resId, int position) {
		ImageView imageView = null;
		
		// Only the four corner blocks have icons; any other position ignores the resource.
		switch (position) {
    	case SF_CONTENT_POSTION_TOP_LEFT:
    	    imageView = this.imgvHumPercent;
			break;
			
		case SF_CONTENT_POSTION_TOP_RIGHT:
			imageView = this.imgvRTemp;
			break;
			
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			imageView = this.imgvTimerOn;
			break;
			
		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			imageView = this.imgvTimerOff;
			break;

		default:
			break;
		}
		
		if(imageView != null) {
			imageView.setImageResource(resId);
		}
	}
	
	/**
	 * 设置对应布局的文本内容
	 * 
	 * @param info 文本内容
	 * @param position 布局标志
	 */
	public void setContentText(@NonNull String info, int position) {
		TextView textView = null;
		
		switch (position) {
    	case SF_CONTENT_POSTION_TOP_LEFT:
			textView = this.txtvHumPercent;
			break;
			
		case SF_CONTENT_POSTION_TOP_RIGHT:
			textView = this.txtvRTemp;
			break;
			
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			textView = this.txtvTimerOn;
			break;
			
		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			textView = this.txtvTimerOff;
			break;
		
		case SF_CONTENT_POSTION_TEMP:
			// Three or more characters shrink the number to 0.305 of the area. Shorter text
			// restores the normal size of 0.325.
			int textLeng = 3;
			if(textLeng <= info.length()) {
				txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScaleAdjust * mDrawChildAreaDia);
			} else {
				txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScale * mDrawChildAreaDia);
			}
			textView = this.txtvTemp;
			break;
		
		case SF_CONTENT_POSTION_TEMP_UNIT:
			textView = this.txtvTempUnit;
			break;
			
		case SF_CONTENT_POSTION_MODE:
		    // A line break clears the top padding so both lines fit; the flag keeps that choice
		    // for later resizes.
		    if(info.contains("\n")) {
		    	isClearModePadding = true;
				txtvMode.setPadding(0, 0, 0, 0);
		    }else {
		    	isClearModePadding = false;
				txtvMode.setPadding(0, (int)(mDrawChildAreaDia * mPanelModeTxtMarginTopScale), 0, 0);
		    }
			textView = this.txtvMode;
			break;

		default:
			break;
		}
		
		if(textView != null) {
			textView.setText(info);
		}
	}
	
	/**
	 * 设置色盘当前的偏移值
	 * 
	 * @param offset
	 */
	public void setCurOffset(int offset) {
	    // Passed straight to the colour view; this panel keeps no offset state of its own.
	    circlePanelCourlorView.setCurOffset(offset);
	}
	
	public void setCourlorColors(int[][] colorInts) {
	    circlePanelCourlorView.setColors(colorInts);
        }
	
	public void setMaxOffset(int offset) {
	    circlePanelCourlorView.setMaxOffset(offset);
	}
	
	/**
	 * 开启渐变动画
	 * 
	 * @param type 
	 */
	public void startTransAnim(int type) {
	    // Passed to the colour view; the ring colour is not updated here, so callers use
	    // setShowAnim or setAnimColor to match it.
	    circlePanelCourlorView.startTrans(type);
	}
	
	public void startTransAnim(int type, int delayHide) {
	    circlePanelCourlorView.startTrans(type, delayHide);
	}
	
	public void setTransColor(int toColor, int fromColor) {
	    circlePanelCourlorView.setTransColor(toColor, fromColor);
	}
}
