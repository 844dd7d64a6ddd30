/*
 * Custom View that draws a round status panel in layers: a fixed two-ring background, an outer
 * gradient arc with a gap at the top, a dark fade, a filled gradient disc, a thin light ring, and
 * centered action and status text. Callers set state through the public setters, then call
 * refreshView or postRefreshView, because the setters do not invalidate. All sizes are design
 * values multiplied by screen density and sizeScale. The first onDraw reads the measured size and
 * shrinks sizeScale when the drawing is taller than the view.
 */
package com.galmevo.rf.InfraredMagnetic2in1;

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

import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.DoorsensorPanel;

import java.lang.reflect.Method;

/**
 * 门磁控制面板
 */
public class InfrMagnetPanel extends View {
	
	private static final String TAG = DoorsensorPanel.class.getSimpleName();
	
	private static final int SF_ALERT_MS_TIME = 10000;
	
	private Path mInnerStrokePath, mOuterStrokePath;
	
	private RectF mOuterStrokeRect, mInnerStrokeRect;
	
	private PathMeasure mInnerPathMeasure, mOutPathMeasure;
	
	private Paint mOuterCirclePaint, mInnerCirclePaint, mCenterShadowPaint, mFixCirclePaint,mCenterStrokePaint, mShadowPaint;
	
	private TextPaint mTextPaint;

	private int mBackgroudColor = 0xff28aae4;
	
	private int mWidth, mHeight, mStrokeSize = 20, mDrawAreaSize = 264, 
					mCircleRadius = 85, mPointRadius = 2, mActionTextSize = 30, mStatusTextSize = 15, mBottomTxtMarginCenter = 24;
	
	/**
	 * Gap widths in degrees cut out of a ring: the max values apply when open, and minSweepAngle,
	 * a near-invisible gap, applies when closed.
	 */
	private float maxOutSweepAngle = 74.0f, maxInnerSweepAngle = 90.0f, minSweepAngle = 0.1f;

	private int mInnerBgColor = 0xff6a93d1, mOuterBgColor = 0xff2cbfea, mInnerOpenColor = 0xffff5ea2, mShadowColor = 0x20000000;
	private int mInnerCloseColor = 0xff684fe9;
	
	private boolean isOuterClosed, isInnerClosed;
	private boolean mShowAlertStroke;
	
	private int mOuterTopColor = 0xff28edff, mOuterCenterColor = 0xffffff7f, mOuterBottomColor = 0xffff70c7, mOuterWhich = 4;
	
	private int mShadowWidth = 6, mInnerStatusColor = 0xff684fe9;
	
	private float[] mPointPosition;
	
	private String mActionStr, mStatusStr;
	
	private float sizeScale = 1.0f, mActionStrWidth, mStatusStrWidth;

	private int mCenterStrokeColor = 0xd9ffffff;

	// 内圈渐变色 {起始色, 结束色}
	private int[][] mInnerColors = {
			{0xfffe0970, 0xffff5667},
			{0xff4a29a8, 0xff8e1dff},
	};

	// 外圈渐变色 {两端色, 中间色, 顶端色}
	private int[][] mOuterColors = {
			{0xffbff79e, 0xfff8fe38, 0xffffe228},
			{0xff29ecfe, 0xff99f0c5, 0xfffff38f},
			{0xff28edff, 0xfffdff80, 0xffff71c7},
			{0xffff8451, 0xfffd645c, 0xffff396a},
			{0xff28edff, 0xffffff7f, 0xffff70c7},
	};

	private Runnable mAlertClear;

	/**
	 * Row of mInnerColors for the center disc; only rows 0 and 1 exist, so any other value throws
	 * when drawing.
	 */
	private int mInnerWhich;

	private String mAlertMsg;

	private float mAlertMsgWidth;

	public InfrMagnetPanel(Context context) {
		super(context);
		init(context, null);
	}

	public InfrMagnetPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private Shader buildCenterStrokeShader() {
		// Positions are null, so the stops are evenly spaced: black holds to two thirds of this
		// radius, then fades to transparent at it, and CLAMP keeps everything beyond transparent.
		// At density 1 the radius is 111, solid to 74.
		int centerR = mCircleRadius + mStrokeSize + mShadowWidth;
		Shader shader = new RadialGradient(0, 0,
				centerR , new int[] { 0xff000000, 0xff000000, 0xff000000, 0x00000000 },
				null, Shader.TileMode.CLAMP);
		return shader;
	}
	
	private Shader buildInnerShader(int which) {
		int startColor = mInnerColors[which][0];
		int endColor = mInnerColors[which][1];
		
		// Vertical gradient across the disc's diameter, from the start color at the top to the end
		// color at the bottom.
		return new LinearGradient(0, -mCircleRadius - mStrokeSize, 0, mCircleRadius + mStrokeSize,
                startColor, endColor, Shader.TileMode.CLAMP);
	}

	private Shader buildOuterShader(int index) {
		int firstCol = mOuterColors[index] [0];
		int cenCol = mOuterColors[index] [1];
		int endCol = mOuterColors[index] [2];
		// Symmetric stops, evenly spaced; rotating by -90 moves the gradient's start to the top.
		// The first color therefore meets the arc's gap at the top, the middle color lies at the
		// sides and the last color at the bottom.
		int[] colors = { firstCol, cenCol, endCol, cenCol, firstCol };
		SweepGradient sweepGradient = new SweepGradient(0, 0, colors, null);
		Matrix matrix = new Matrix();
		matrix.postRotate(-90, 0, 0);
		sweepGradient.setLocalMatrix(matrix);
		return sweepGradient;
	}

	/**
	 * 根据开合状态计算内圈颜色和缺口角度
	 * @param fraction 0为关闭，其它为打开
	 */
	private void calculateInnerStroke(float fraction) {
		// Any non-zero fraction snaps to 1, so color and gap are either fully closed or fully
		// open, never in between.
		if (fraction!=0) {
			fraction = 1;
		}
		mInnerStatusColor = evaluate(fraction, mInnerCloseColor, mInnerOpenColor);
		
		float sweepAngle = minSweepAngle;
		if (fraction == 1) {
			sweepAngle = maxInnerSweepAngle;
		}
		
		setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, sweepAngle);
		
	}

	private void calculateOuterStroke(float fraction) {
		if (fraction!=0) {
			fraction = 1;
		}
		
		float sweepAngle = minSweepAngle;
		if (fraction == 1) {
			sweepAngle = maxOutSweepAngle;
		}
		
		setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, sweepAngle);
	}

	private void drawArcPoint(Canvas canvas, PathMeasure pathMeasure) {
		pathMeasure.getPosTan(0, mPointPosition, null);
		canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);
		pathMeasure.getPosTan(pathMeasure.getLength(), mPointPosition, null);
		canvas.drawCircle(mPointPosition[0], mPointPosition[1],mPointRadius, mTextPaint);
	}

	private void drawBackgroudStroke(Canvas canvas) {
		// Both rings share the radii of the arc rectangles. At density 1 the inner ring is
		// centered at 95 (85 to 105) and the outer one at 115 (105 to 125), so the outer arc is
		// drawn over the outer ring.
		int radius = mCircleRadius + mStrokeSize / 2;
		mFixCirclePaint.setColor(mInnerBgColor);
		canvas.drawCircle(0, 0, radius, mFixCirclePaint);
		
		radius += mStrokeSize;
		mFixCirclePaint.setColor(mOuterBgColor);
		canvas.drawCircle(0, 0, radius, mFixCirclePaint);
	}

	private void drawCenterStroke(Canvas canvas) {
		mCenterStrokePaint.setColor(mCenterStrokeColor);
		mCenterStrokePaint.setStrokeWidth(mShadowWidth);
		// At density 1 the radius is 85 + 20 - 3 + 1 = 103, so the 6-wide ring covers about 100 to
		// 106, its outer edge just past the disc's edge at 105.
		canvas.drawCircle(0, 0, mCircleRadius + mStrokeSize - mShadowWidth / 2 + 1, mCenterStrokePaint);
	}
	
	private void drawCenterTxt(Canvas canvas) {
		if (!TextUtils.isEmpty(mActionStr)) {
			Paint.Align oldAlign = mTextPaint.getTextAlign();
			// Center alignment lets x = 0 center the action text; the old alignment is restored
			// for the status text, which centers itself by subtracting half its width.
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			refitText(mActionStr, mCircleRadius * 2);
			canvas.drawText(mActionStr, 0, 0, mTextPaint);
			mTextPaint.setTextAlign(oldAlign);
		}
		
		if (mShowAlertStroke) {
			if (!TextUtils.isEmpty(mStatusStr)) {
				mTextPaint.setTextSize(mStatusTextSize);
				// With the alert flag set, mAlertMsg is drawn in the status slot, provided
				// mStatusStr is non-empty.
				canvas.drawText(mAlertMsg, -mAlertMsgWidth/2f, mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
			}
		}else {
			if (!TextUtils.isEmpty(mStatusStr)) {
				mTextPaint.setTextSize(mStatusTextSize);
				mStatusStrWidth = mTextPaint.measureText(mStatusStr);
				// The baseline sits margin plus text size below the center: 24 + 15 = 39 at
				// density 1.
				canvas.drawText(mStatusStr, -mStatusStrWidth/2f, mBottomTxtMarginCenter + mStatusTextSize, mTextPaint);
			}
		}
	}

	private void drawInnerCircle(Canvas canvas) {
		Shader shader = buildInnerShader(mInnerWhich);
		mInnerCirclePaint.setShader(shader);
		mInnerCirclePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(0, 0, mCircleRadius + mStrokeSize, mInnerCirclePaint);
	}

	private void drawInnerShadow(Canvas canvas) {
		Shader shader = buildCenterStrokeShader();
		mCenterShadowPaint.setShader(shader);
		mCenterShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// drawPaint covers the whole canvas, and the disc drawn next hides the inside. The fade
		// therefore shows only in a band around the disc, 105 to 111 at density 1, over the outer
		// ring's inner edge.
		canvas.drawPaint(mCenterShadowPaint);
	}

	private void drawInnerStroke(Canvas canvas) {
		mInnerCirclePaint.setColor(mInnerStatusColor);
		canvas.drawPath(mInnerStrokePath, mShadowPaint);
		canvas.drawPath(mInnerStrokePath, mInnerCirclePaint);
	}

	private void drawOuterStroke(Canvas canvas) {
		Shader shader = buildOuterShader(mOuterWhich);
		mOuterCirclePaint.setShader(shader);
		canvas.drawPath(mOuterStrokePath, mShadowPaint);
		canvas.drawPath(mOuterStrokePath, mOuterCirclePaint);
	}

	private int evaluate(float fraction, int startValue, int endValue) {
		int startA = (startValue >> 24) & 0xff;
		int startR = (startValue >> 16) & 0xff;
		int startG = (startValue >> 8) & 0xff;
		int startB = (startValue >> 0) & 0xff;

		int endA = (endValue >> 24) & 0xff;
		int endR = (endValue >> 16) & 0xff;
		int endG = (endValue >> 8) & 0xff;
		int endB = (endValue >> 0) & 0xff;

		// Each channel is blended linearly and truncated: halfway from red 0x68 (104) to 0xff
		// (255) gives 104 + (int)(0.5 * 151) = 179.
		startA += (int) (fraction * (endA - startA));
		startR += (int) (fraction * (endR - startR));
		startG += (int) (fraction * (endG - startG));
		startB += (int) (fraction * (endB - startB));

		return startB << 0 | startG << 8 | startR << 16 | startA << 24;
	}

	private Paint getStrokePaint() {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}

	private boolean hasSmartBar() {
		try {
			// 通过反射调用Build.hasSmartBar()
			Method method = Class.forName("android.os.Build")
					.getMethod("hasSmartBar");
			// Any reflection failure, including a missing method, falls through to the device-name
			// check, where only one listed name gives true.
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
		if (hasSmartBar()) {
			sizeScale = 0.8f;
		}
		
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
		
		// The paints, rectangles and paths must already exist here, because initOrRefreshSize sets
		// stroke widths and rebuilds the arcs.
		initOrRefreshSize();
		mBackgroudColor = context.getResources().getColor(R.color.main_blue);
	}

	private void initIfNecessary() {
		// The body runs once the measured size is known; while either dimension is still 0 it
		// retries on the next draw.
		if (mWidth != 0 && mHeight != 0) {
			return;
		}
		
		mWidth = getMeasuredWidth();
		mHeight = getMeasuredHeight();
		
		if (mDrawAreaSize > mHeight) {
			// Shrinks the draw area to fit the height, on top of any earlier 0.8 scale.
			// For example, height 400, point 4 and area 528 give 396/528 = 0.75.
			sizeScale = sizeScale * (mHeight - mPointRadius) / (mDrawAreaSize * 1f);
			initOrRefreshSize();
		}
		
		Log.d(TAG, "init view size, mWidth=" + mWidth
										+ ", mHeight=" + mHeight
										+ ", mDrawAreaSize=" + mDrawAreaSize);
		
	}
	private void initOrRefreshSize() {
		// At density 2 and scale 1 this gives draw area 528, disc radius 170, stroke 40, shadow
		// 12, inner arc radius 190 and outer arc radius 230.
		float density = getResources().getDisplayMetrics().density * sizeScale;
		mDrawAreaSize = Math.round(264.0f * density);
		mCircleRadius = Math.round(85.0f * density);
		mStrokeSize = Math.round(20.0f * density);
		mShadowWidth = Math.round(6.0f * density);
		mActionTextSize = Math.round(30.0f * density);
		mStatusTextSize = Math.round(15.0f * density);
		mPointRadius = Math.round(2.0f * density);
		mBottomTxtMarginCenter = Math.round(24 * density);
		
		mFixCirclePaint.setStrokeWidth(mStrokeSize);
		mOuterCirclePaint.setStrokeWidth(mStrokeSize);
		mInnerCirclePaint.setStrokeWidth(mStrokeSize );
		// The shadow stroke is wider by one shadow width on each side of the arc it sits under.
		mShadowPaint.setStrokeWidth(mStrokeSize + 2 * mShadowWidth);
		
		// 内圈
		int radius = mCircleRadius + mStrokeSize / 2;
		mInnerStrokeRect.set(-radius, -radius, radius, radius);
		// 外圈
		radius += mStrokeSize;
		mOuterStrokeRect.set(-radius, -radius, radius, radius);

		// 设置初识角度
		setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect,
				isOuterClosed ? minSweepAngle : maxOutSweepAngle);
		setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect,
				isInnerClosed ? minSweepAngle : maxInnerSweepAngle);
	}

	private float measureTxtWidth(String str, int textSize) {
		float width = 0.0f;
		
		if (TextUtils.isEmpty(str)) {
			return width;
		}
		
		mTextPaint.setTextSize(textSize);
		width = mTextPaint.measureText(str);
		
		return width;
	}
	private void refitText(String text, int textWidth) {
		if (textWidth <= 0 || text == null || 0 == text.length()) {
			return;
		}
		// Padding is taken off the target; if padding exceeds the disc's diameter the target is
		// non-positive, and the loop settles on the floor of 10.
		int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();
		float high = mActionTextSize;
		float low = 10;

		// 二分查找能放下文字的最大字号
		while ((high - low) > 0.5f) {
			float middle = (high + low) / 2;
			mTextPaint.setTextSize(middle);
			if (mTextPaint.measureText(text) >= targetWidth) {
				high = middle;
			} else {
				low = middle;
			}
		}

		mTextPaint.setTextSize(low);
	}

	private void setArcPathSweepAngle(Path path, RectF roundRect,
			float sweepAngle) {
		path.reset();
		// The arc starts half a gap clockwise from the top and sweeps the rest of the circle,
		// leaving a gap centered at 12 o'clock: for 90 degrees it starts at -45 and sweeps 270.
		path.addArc(roundRect, -90 + sweepAngle / 2.0f, 360 - sweepAngle);
		if (path == mOuterStrokePath) {
			mOutPathMeasure.setPath(mOuterStrokePath, false);
		} else if (path == mInnerStrokePath) {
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
		// After the translate, all drawing uses the view's center as origin; the order matters
		// because each layer covers part of the one before.
		canvas.save();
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

	public void set2in1PanelInnerIndex(int index) {
		mInnerWhich = index;
	}
	
	public void set2in1PanelShowStatus(boolean isVibrationAlert, boolean isAlertmsg) {
		// Both branches use inner row 1; the outer arc takes row 3 only when both flags are true,
		// otherwise row 4.
		if (isVibrationAlert) {
			mInnerWhich = 1;
			mOuterWhich = 4;
			if (isAlertmsg) {
				mOuterWhich = 3;
			}
		}else {
			mInnerWhich = 1;
			mOuterWhich = 4;
		}
	}
	
	public void setActionStr(String mActionStr) {
		this.mActionStr = mActionStr;
		mActionStrWidth = measureTxtWidth(mActionStr, mActionTextSize);
	}

	public void setInnerClosed(boolean isClosed) {
		this.isInnerClosed = isClosed;
		// Closed maps to fraction 0, a near-full ring; the path is rebuilt, but nothing is redrawn
		// until refreshView.
		calculateInnerStroke(isInnerClosed ? 0 : 1.0f);
	}

	public void setOuterClosed(boolean isClosed) {
		this.isOuterClosed = isClosed;
		// Closed shows the outer arc as a near-full ring, while open cuts a 74-degree gap at the
		// top.
		calculateOuterStroke(isOuterClosed ? 0 : 1.0f);
	}

	public void setStatusStr(String status) {
		this.mStatusStr = status;
		mStatusStrWidth = measureTxtWidth(status, mStatusTextSize);
	}
}
