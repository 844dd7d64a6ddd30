/*
 * Draws a door-magnet status panel: two concentric ring tracks, a gap-cut gradient outer arc with
 * a shadow, a radially shaded gradient disc, a white rim and centred action and status text.
 * Setters only change fields and rebuild arc paths, so callers must then call refreshView or
 * postRefreshView to repaint. Every size is a dp value times display density and sizeScale,
 * computed in init and again on the first draw if the view is shorter than the drawing area.
 * onDraw moves the origin to the view centre, so every helper draws around (0,0) and the paint
 * order sets which layer covers which.
 */
package com.galmevo.ifmt.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifmt.R;

/**
 * 对象门磁面板
 */
public class InfrMagnetPanel extends View {
	private static final String TAG = "InfrMagnetPanel";
	/** 警报后恢复正常的时间(毫秒) */
	private static final int SF_ALERT_MS_TIME = 10 * 1000;

	/** 绘制区域大小 */
	private int mDrawAreaSize = 264;
	/** 中圆半径 */
	private int mCircleRadius = 85;
	/** 线条宽度 */
	private int mStrokeSize = 20;
	/** 阴影宽度 */
	private int mShadowWidth = 6;

	/** 动作文本尺寸 */
	private int mActionTextSize = 30;
	/** 状态文本尺寸 */
	private int mStatusTextSize = 15;
	/** 滑动点的半径  */
	private int mPointRadius = 2;
	/** 状态文字距离中心的距离 */
	private int mBottomTxtMarginCenter = 24;

	/** 尺寸系数 */
	private float sizeScale = 1.0f;

	/** 视图背景色 */
	private int mBackgroudColor = 0xFF28AAE4;

	/** 内层的静态色 */
	private int mInnerBgColor = 0xFF6A93D1;
	/** 外层的静态色 */
	private int mOuterBgColor = 0xFF2CBFEA;
	/** 内层打开时的颜色 */
	private int mInnerOpenColor = 0xFFFF5EA2;
	/** 内层关闭时的颜色 */
	private int mInnerCloseColor = 0xFF684FE9;
	/** 内层状态颜色 */
	private int mInnerStatusColor = 0xFF684FE9;
	/** 内圆中间白色边框颜色 */
	private int mCenterStrokeColor = 0xD9FFFFFF;

	/** 内层的主色调 */
	private int[][] mInnerColors = {{0xFFFE0970, 0xFFFF5667},
			{0xFF4A29A8, 0xFF8E1DFF}};

	/** 外层surface拥有的颜色 */
	private int[][] mOuterColors = {{0xFFBFF79E, 0xFFF8FE38, 0xFFFFE228},
			{0xFF29ECFE, 0xFF99F0C5, 0XFFFFF38F},
			{0xFF28EDFF, 0xFFFDFF80, 0xFFFF71C7},
			{0xFFFF8451, 0xFFFD645C, 0xFFFF396A},
			{0xFF28EDFF, 0xFFFFFF7F, 0xFFFF70C7}};
	/** 当前使用的色调 */
	private int mOuterWhich = 4;
	/** 圆顶部到中心的颜色 */
	private int mOuterTopColor = 0XFF28EDFF;
	/** 中心的颜色 */
	private int mOuterCenterColor = 0XFFFFFF7F;
	/** 底部到中心的颜色 */
	private int mOuterBottomColor = 0XFFFF70C7;
	/** 内层绘图的阴影的颜色 */
    private int mShadowColor = 0x20000000;
	/** 外层的最大扫描角度 */
	private float maxOutSweepAngle = 74.0f;
	/** 内层的最大扫描角度* */
	private float maxInnerSweepAngle = 90.0f;
	/** 最小扫描角度 */
	private float minSweepAngle = 0.1f;

	/** 宽度 */
	private int mWidth;
	/** 高度 */
	private int mHeight;

	/** 内层是否关闭 */
	private boolean isInnerClosed;
	/** 外层是否关闭 */
	private boolean isOuterClosed;

	/** 内层滑动拾取点的值 */
	private float[] mPointPosition;

	/** 中圆中开线条画笔 */
	private Paint mCenterStrokePaint;
	/** 带线条的圆画笔 */
	private Paint mFixCirclePaint;
	/** 内圆填充画笔 */
	private Paint mInnerCirclePaint;
	/** 外层圆画笔 */
	private Paint mOuterCirclePaint;
	/** 外层圆绘制的阴影画笔 */
	private Paint mShadowPaint;
	/** 中心的阴影画笔 */
	private Paint mCenterShadowPaint;
	/** 文本画笔 */
	private TextPaint mTextPaint;

	/** 外层的运动画笔的轨迹，即一个圆 */
	private RectF mOuterStrokeRect;
	/** 外层圆弧路径 */
	private Path mOuterStrokePath;
	/** 外层轨迹的路径测量器 */
	private PathMeasure mOutPathMeasure;

	/** 内层的运动画笔的轨迹，即一个圆 */
	private RectF mInnerStrokeRect;
	/** 内层圆弧路径 */
	private Path mInnerStrokePath;
	/** 内层轨迹的路径测量器 */
	private PathMeasure mInnerPathMeasure;

	/** 是否显示告警 */
	private boolean mShowAlertStroke;
	/** 动作文本 */
	private String mActionStr;
	/** 实时的状态 */
	private String mStatusStr;
	/** 恢复正常状态的runnable */
	private Runnable mAlertClear;
	/** 告警消息 */
	private String mAlertMsg;

	/** 动作文字的宽度 */
	private float mActionStrWidth;
	/** 状态文字的宽度 */
	private float mStatusStrWidth;
	/** 告警消息的宽度 */
	private float mAlertMsgWidth;
	/** 内层颜色索引 */
	private int mInnerWhich;

	public InfrMagnetPanel(Context context) {
		super(context);
		init(context, null);
	}

	public InfrMagnetPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * With null positions the four colours spread evenly over radius R = mCircleRadius +
	 * mStrokeSize + mShadowWidth, so it is solid black to 2R/3 and fades to clear at R. At density
	 * 1 that is 111, black to 74; the disc covers up to 105, leaving a soft band from 105 to 111.
	 */
	private Shader buildCenterStrokeShader() {
		Shader radialGradient = new RadialGradient(0, 0,
				mCircleRadius + mStrokeSize + mShadowWidth,
				new int[] {0xFF000000, 0xFF000000, 0xFF000000, 0x00000000},
				null, Shader.TileMode.CLAMP);
		return radialGradient;
	}

	/**
	 * 构建内层圆的shader
	 */
	private Shader buildInnerShader(int which) {
		// Vertical gradient from the top to the bottom of the filled disc, whose radius is
		// mCircleRadius + mStrokeSize; which must be 0 or 1.
		Shader linearGradient = new LinearGradient(0, -mCircleRadius - mStrokeSize,
				0, mCircleRadius + mStrokeSize,
				mInnerColors[which][0], mInnerColors[which][1], Shader.TileMode.CLAMP);
		return linearGradient;
	}

	/**
	 * 构建外层圆的shader
	 * @param which 要构建的shader的颜色
	 * @return 构建完成的shader
	 */
	private Shader buildOuterShader(int which) {
		// The palette is mirrored as c0,c1,c2,c1,c0 so both sides of the ring match. A
		// SweepGradient starts at 3 o'clock, so the -90 degree rotation puts c0 at the top and c2
		// at the bottom.
		Shader outer_shader = new SweepGradient(0, 0, new int[]{mOuterColors[which][0],
				mOuterColors[which][1],  mOuterColors[which][2], mOuterColors[which][1],
				mOuterColors[which][0]}, null);
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.postRotate(-90.0F, 0, 0);
		outer_shader.setLocalMatrix(rotateMatrix);

		return outer_shader;
	}

	/**
	 * 根据开关状态计算内层弧线和状态颜色
	 */
	private void calculateInnerStroke(float fraction) {
		// Any non-zero fraction counts as open, so the color and the gap are only ever one of two
		// states.
		if(fraction != 0.0f) {
			fraction = 1.0f;
		}
		mInnerStatusColor = evaluate(fraction, mInnerCloseColor, mInnerOpenColor);
		float strip = fraction == 1.0f ? maxInnerSweepAngle : minSweepAngle;
		setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, strip);
	}

	/**
	 * 根据开关状态计算外层弧线
	 */
	private void calculateOuterStroke(float fraction) {
		if(fraction != 0.0f) {
			fraction = 1.0f;
		}
		float strip = fraction == 1.0f ? maxOutSweepAngle : minSweepAngle;
		setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, strip);
	}

	/**
	 * Puts dots at both ends of the arc, at distance 0 and at the full measured length; the
	 * PathMeasure must already hold the path, which setArcPathSweepAngle keeps true.
	 */
	private void drawArcPoint(Canvas canvas, PathMeasure measure) {
		measure.getPosTan(0, mPointPosition, null);
		canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);

		measure.getPosTan(measure.getLength(), mPointPosition, null);
		canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);
	}

	/**
	 * 绘制背景的静态线条
	 */
	private void drawBackgroudStroke(Canvas canvas) {
		// Track at radius 85 + 20/2 = 95 with width 20 covers 85 to 105 at density 1; the outer
		// one at 115 covers 105 to 125, the same circles as the stroke rects in initOrRefreshSize.
		int innerCircleRadius = (mCircleRadius + mStrokeSize / 2);
		mFixCirclePaint.setColor(mInnerBgColor);
        canvas.drawCircle(0, 0, innerCircleRadius, mFixCirclePaint);

        int outerCircleRadius = innerCircleRadius + mStrokeSize;
        mFixCirclePaint.setColor(mOuterBgColor);
        canvas.drawCircle(0, 0, outerCircleRadius, mFixCirclePaint);
	}

	/**
	 * 绘制中圆的白色线条
	 */
	private void drawCenterStroke(Canvas canvas) {
		mCenterStrokePaint.setColor(mCenterStrokeColor);
		mCenterStrokePaint.setStrokeWidth(mShadowWidth);
		// At density 1 the radius is 85 + 20 - 3 + 1 = 103 with width 6, so the rim spans 100 to
		// 106 and covers the disc edge at 105.
		canvas.drawCircle(0, 0, (mCircleRadius + mStrokeSize - mShadowWidth / 2) + 1, mCenterStrokePaint);
	}

	/**
	 * 绘制中间的文字
	 * 优先绘制动作文本
	 */
	private void drawCenterTxt(Canvas canvas) {
		// The action text's baseline sits on the centre and its size is fitted to the inner
		// circle's diameter; refitText leaves that size on mTextPaint, so the status branches must
		// reset it.
		if(!TextUtils.isEmpty(mActionStr)) {
			Paint.Align oldAlign = mTextPaint.getTextAlign();
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			refitText(mActionStr, mCircleRadius * 2);
			canvas.drawText(mActionStr, 0, 0, mTextPaint);
			mTextPaint.setTextAlign(oldAlign);
		}

		if(mShowAlertStroke) {
			// Even in alert mode nothing is drawn below unless a status string is set.
			if(TextUtils.isEmpty(mStatusStr)) {
				return;
			}
			mTextPaint.setTextSize(mStatusTextSize);
			canvas.drawText(mAlertMsg, -mAlertMsgWidth / 2, mStatusTextSize +
					mBottomTxtMarginCenter, mTextPaint);
		} else {
			if(TextUtils.isEmpty(mStatusStr)) {
				return;
			}
			mTextPaint.setTextSize(mStatusTextSize);
			// Measured again at mStatusTextSize, which the first draw may shrink, so the offset
			// centres the text. The baseline sits below the centre.
			mStatusStrWidth = mTextPaint.measureText(mStatusStr);
			canvas.drawText(mStatusStr, -mStatusStrWidth / 2, mStatusTextSize +
					mBottomTxtMarginCenter, mTextPaint);
		}
	}

	/**
	 * 绘制内层的填充圆
	 */
	private void drawInnerCircle(Canvas canvas) {
		// A new shader is built on every draw so a changed mInnerWhich shows on the next
		// invalidate.
		mInnerCirclePaint.setShader(buildInnerShader(mInnerWhich));
		mInnerCirclePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(0, 0, (mCircleRadius + mStrokeSize), mInnerCirclePaint);
	}

	/**
	 * 绘制内层填充圆的阴影
	 */
	private void drawInnerShadow(Canvas canvas) {
		mCenterShadowPaint.setShader(buildCenterStrokeShader());
		mCenterShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// drawPaint covers the whole canvas, but the clamped gradient is transparent beyond its
		// radius, so only the disc area darkens.
		canvas.drawPaint(mCenterShadowPaint);
	}

	/**
	 * 绘制内层圆
	 */
	private void drawInnerStroke(Canvas canvas) {
		// Shares mInnerCirclePaint with drawInnerCircle, which leaves a shader and FILL style on
		// it; the shadow path goes first so the coloured arc lies on top.
		mInnerCirclePaint.setColor(mInnerStatusColor);
		canvas.drawPath(mInnerStrokePath, mShadowPaint);
		canvas.drawPath(mInnerStrokePath, mInnerCirclePaint);
	}

	/**
	 * 绘制外圆
	 */
	private void drawOuterStroke(Canvas canvas) {
		mOuterCirclePaint.setShader(buildOuterShader(mOuterWhich));
		canvas.drawPath(mOuterStrokePath, mShadowPaint);
		canvas.drawPath(mOuterStrokePath, mOuterCirclePaint);
	}

	/**
	 * Linear interpolation of each ARGB channel. With fraction 0 or 1, the only values
	 * calculateInnerStroke passes, the result is exactly startColor or endColor; with 0.5 between
	 * alphas 0x00 and 0xFF the alpha is 0 + (int)127.5 = 127.
	 */
	private int evaluate(float fraction, int startColor, int endColor) {
		int starta = (startColor >> 24) & 0xff;
		int startr = (startColor >> 16) & 0xff;
		int startg = (startColor >> 8) & 0xff;
		int startb = startColor & 0xff;

		int enda = (endColor >> 24) & 0xff;
		int endr = (endColor >> 16) & 0xff;
		int endg = (endColor >> 8) & 0xff;
		int endb = endColor & 0xff;

		int result = (starta + (int)(fraction * (enda - starta))) << 24
				| (startr + (int)(fraction * (endr - startr))) << 16
				| (startg + (int)(fraction * (endg - startg))) << 8
				| startb + (int)(fraction * (endb - startb));
		return result;
	}

	private Paint getStrokePaint() {
		Paint myPaint = new Paint();
		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.STROKE);
		myPaint.setStrokeCap(Paint.Cap.ROUND);
		return myPaint;
	}

	/**
	 * Reflection failure of any kind is swallowed and the Build.DEVICE checks decide instead; only
	 * "mx2" gives true.
	 */
	private boolean hasSmartBar() {
		try {
			// 通过反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build").getMethod(
					"hasSmartBar");
			return ((Boolean) method.invoke(null)).booleanValue();
		} catch (Exception e) {
		}

		// 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
		if (Build.DEVICE.equals("mx2")) {
			return true;
		} else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
			return false;
		}

		return false;
	}

	private void init(Context context, AttributeSet attrs) {
		// Must run before initOrRefreshSize, which reads sizeScale.
		if (hasSmartBar()) {
			sizeScale = 0.8f;
		}
		// Every paint, rect and path must exist before initOrRefreshSize, which sets stroke
		// widths, rects and arcs on them.
		mFixCirclePaint = new Paint();
		mFixCirclePaint.setAntiAlias(true);
        mFixCirclePaint.setStyle(Paint.Style.STROKE);

		mCenterShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mOuterCirclePaint = getStrokePaint();
		mInnerCirclePaint = getStrokePaint();
		mShadowPaint = getStrokePaint();
		mShadowPaint.setColor(mShadowColor);
		mCenterStrokePaint.setStyle(Paint.Style.STROKE);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setStyle(Paint.Style.FILL);

		mOuterStrokeRect = new RectF();
		mOuterStrokePath = new Path();

		mInnerStrokeRect = new RectF();
		mInnerStrokePath = new Path();

		mOutPathMeasure = new PathMeasure();
		mInnerPathMeasure = new PathMeasure();
		mPointPosition = new float[2];

		initOrRefreshSize();

		// The theme colours overwrite the hard-coded defaults, so those defaults are never drawn.
		mBackgroudColor = context.getResources().getColor(R.color.comm_main);
		mOuterBgColor = ThemeManager.getColor(R.color.comm_main);
		mInnerBgColor = ThemeManager.getColor(R.color.comm_main_light);

	}

	/**
	 * 首次绘制时获取视图尺寸
	 */
	private void initIfNecessary() {
		// Measured size is read only on the first draw where it is non-zero; after that both
		// values stay cached.
		if(mWidth != 0 && mHeight != 0) {
			return;
		}
		
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		// 控件高度太小用自适应
		if(mDrawAreaSize > mHeight) {
			// Shrinks the scale so the drawing area fits the height less the dot radius. At
			// density 2 and scale 1 the area is 528; with height 400 and radius 4 the scale
			// becomes 396/528 = 0.75 and the area is recomputed as 264 * 1.5 = 396.
			sizeScale = sizeScale * (mHeight - mPointRadius) / (mDrawAreaSize * 1.0f);
			initOrRefreshSize();
		}

		Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight + ", mDrawAreaSize=" + mDrawAreaSize);
	}

	private void initOrRefreshSize() {
		// Each size is its dp value times density times scale, rounded; at density 2 and scale 0.8
		// the circle radius is round(85 * 1.6) = 136.
		float density = getResources().getDisplayMetrics().density * sizeScale;
		mDrawAreaSize = Math.round(264 * density);

		mCircleRadius = Math.round(85 * density);
		mStrokeSize = Math.round(20 * density);
		mShadowWidth = Math.round(6 * density);

		mActionTextSize = Math.round(30 * density);
		mStatusTextSize = Math.round(15 * density);
		mPointRadius = Math.round(2 * density);
		mBottomTxtMarginCenter = Math.round(24 * density);

		mFixCirclePaint.setStrokeWidth(mStrokeSize);
		mOuterCirclePaint.setStrokeWidth(mStrokeSize);
        mInnerCirclePaint.setStrokeWidth(mStrokeSize);
		// The shadow stroke is mShadowWidth wider on each side of the ring stroke, so it shows as
		// a halo around the arcs.
		mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);

		int innerRadius = (mCircleRadius + mStrokeSize / 2);
        mInnerStrokeRect.set(-innerRadius, -innerRadius, innerRadius, innerRadius);

        int outerRadius = innerRadius + mStrokeSize;
        mOuterStrokeRect.set(-outerRadius, -outerRadius, outerRadius, outerRadius);

        // This rebuilds both arcs to match isInnerClosed and isOuterClosed.
        setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, isOuterClosed ? minSweepAngle : maxOutSweepAngle);
        setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, isInnerClosed ? minSweepAngle : maxInnerSweepAngle);
	}

	/**
	 * 测量文字的宽度
	 * @param txt 要测量的文字
	 * @param textSize 文字的尺寸
	 * @return 文字的宽度
	 */
	private float measureTxtWidth(String txt, int textSize) {
		if(TextUtils.isEmpty(txt)) {
			return 0;
		}

		// Leaves textSize on the shared mTextPaint as a side effect.
		mTextPaint.setTextSize(textSize);
		return mTextPaint.measureText(txt);
	}

	/**
	 * 重置文字尺寸以适应包围圆
	 */
	private void refitText(String text, int width) {
		if (width > 0
				&& text != null
				&& text.length() != 0) {
			// Binary search between 10 and mActionTextSize for the largest size whose width stays
			// under the space left after padding, stopping once the bracket is under 0.5. Text too
			// wide even at 10 keeps 10; text that fits at full size ends within 0.5 below it.
			int availableWidth = width - getPaddingLeft() - getPaddingRight();
			float trySize = mActionTextSize;
			float low = 10;
			while ((trySize - low) > 0.5f) {
				float mid = (trySize + low) / 2;
				mTextPaint.setTextSize(mid);
				if (mTextPaint.measureText(text) >= availableWidth) {
					trySize = mid;
				} else {
					low = mid;
				}
			}
			mTextPaint.setTextSize(low);
		}
	}

	private void setArcPathSweepAngle(Path path, RectF rect, float sweepAngle) {
		path.reset();
		// The arc starts half the gap right of the top and runs 360 minus the gap, leaving the gap
		// centred at 12 o'clock. With 74 it starts at -53 and sweeps 286 to -127.
		path.addArc(rect, -90.0f + (sweepAngle / 2), 360 - sweepAngle);
		// Paths are matched by identity so the matching PathMeasure follows the rebuilt path.
		if(path == mOuterStrokePath) {
			mOutPathMeasure.setPath(mOuterStrokePath, false);
		} else if(path == mInnerStrokePath) {
			mInnerPathMeasure.setPath(mInnerStrokePath, false);
		}
	}

	public String getActionStr() {
		return mActionStr;
	}

	public boolean isInnerClosed() {
		return isInnerClosed;
	}

	public boolean isOuterClosed() {
		return isOuterClosed;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		initIfNecessary();

		canvas.drawColor(mBackgroudColor);

		canvas.save();
		// Integer division can leave the centre half a pixel off for odd sizes.
		canvas.translate(mWidth / 2, mHeight / 2);

		drawBackgroudStroke(canvas);
		drawOuterStroke(canvas);
		drawInnerShadow(canvas);
		drawInnerCircle(canvas);

		drawCenterStroke(canvas);
		drawCenterTxt(canvas);

		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void postRefreshView() {
		// Posting to the view's queue runs invalidate on the UI thread, so this can be called from
		// other threads.
		post(new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		});
	}

	public void refreshView() {
		invalidate();
	}



	/**
	 * index must be 0 or 1, because each draw reads mInnerColors with it.
	 */
	public void set2in1PanelInnerIndex(int index) {
		mInnerWhich = index;
	}

	public void set2in1PanelShowStatus(boolean open, boolean alert) {
		// The inner palette is 1 either way; only open together with alert picks outer palette 3.
		mInnerWhich = (open? 1 : 1);
		mOuterWhich = (open && alert) ? 3 : 4;
	}

	public void setActionStr(String actionStr) {
		mActionStr = actionStr;
		// The cached width uses the full action size, while drawing refits the size to the circle.
		mActionStrWidth = measureTxtWidth(actionStr, mActionTextSize);
	}

	public void setInnerClosed(boolean isInnerClosed) {
		this.isInnerClosed = isInnerClosed;
		// Closed maps to fraction 0, the near-full ring and the closed colour; open maps to the 90
		// degree gap.
		calculateInnerStroke(isInnerClosed ? 0.0f : 1.0f);
	}

	public void setOuterClosed(boolean isOuterClosed) {
		this.isOuterClosed = isOuterClosed;
		// Closed gives the 0.1 degree gap, open gives the 74 degree gap.
		calculateOuterStroke(isOuterClosed ? 0.0f : 1.0f);
	}

	public void setStatusStr(String statusStr) {
		mStatusStr = statusStr;
		// Measured at the current status text size; drawCenterTxt measures again before drawing.
		mStatusStrWidth = measureTxtWidth(mStatusStr, mStatusTextSize);
	}
}
