/*
 * Draws a circular status dial: a gradient disc in the center, two ring tracks around it, an outer
 * gradient arc with a gap at the top, an optional thin ring at the disc's edge, and centered
 * action text with a status or alert line below it. Public setters only store state (color-row
 * indices, gap angles, strings, colors) and rebuild paths or text widths. None of them invalidates
 * the view, except the runnable that clears the alert, so callers redraw through refreshView or
 * postRefreshView. Sizes are fixed values scaled by density, and they are computed again on the
 * first draw if the measured height is smaller than the drawing area. All drawing happens with the
 * canvas origin moved to the view center.
 */
package com.galmevo.view.custom.circleflowview;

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
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

import java.lang.reflect.Method;

public class CircleMagnetLockView extends View {
    private static final boolean DEBUG = false;
    private static final String TAG = "CircleMagnetLockView";
    /**
     * Milliseconds the alert stays on after setAlertStroke(true, ...) before the posted runnable
     * clears it.
     */
    private static final int SF_ALERT_MS_TIME = 10000;

    ////////////////////////    Config    ////////////////////////

    /** 整个绘制区域的大小 **/
    private int mDrawAreaSize = 264;
    /** 中间的圆区域半径（不包括边框） **/
    private int mCircleRadius = 85;
    /** 边框大小 **/
    private int mStrokeSize = 20;
    /** 阴影的宽度 **/
    private int mShadowWidth = 6;
    /** 动作文字大小 **/
    private int mActionTextSize = 30;
    /** 状态文字大小 **/
    private int mStatusTextSize = 15;
    /** 弧线端点的半径 **/
    private int mPointRadius = 2;
    /** 状态文字与圆心的距离 **/
    private int mBottomTxtMarginCenter = 24;
    /** 屏幕按比例缩放 **/
    private float sizeScale = 1.f;
    /** 整个控件的背景颜色色值 **/
    @ColorInt
    private int mBackgroudColor = 0xFF28AAE4;
    /** 内环的背景颜色 **/
    @ColorInt
    private int mInnerBgColor = 0xFF6A93D1;
    /** 外环的背景颜色 **/
    @ColorInt
    private int mOuterBgColor = 0xFF2CBFEA;
    /** 内球打开状态的颜色 **/
    @ColorInt
    private int mInnerOpenColor = 0xFFFF5EA2;
    /** 内球关闭状态的颜色 **/
    @ColorInt
    private int mInnerCloseColor = 0xFF684FE9;
    /** 内环状态颜色 **/
    @ColorInt
    private int mInnerStatusColor = mInnerCloseColor;
    /** 中间边框的颜色 **/
    @ColorInt
    private int mCenterStrokeColor = 0xFFFFDAEB;
    // 渐变色
    /** 内球的渐变颜色，第一维：0-关 ；1-开 **/
    private int[][] mInnerColors =
                     {{0xFF684FE9, 0xFF4373FB},
                      {0xFFFE0970, 0xFFFF5667}};
    /** 外环的渐变色，第一维：0-关门； 1-2关门开锁；2-开门；3-2开门关锁；4-二合一锁关面板开
     *  第二维：从中间的颜色开始，到顶上结束的渐变颜色
     */
    private int[][] mOuterColors =
                     {{0xFFBFF79E, 0xFFF8FE38, 0xFFFFE228},
                      {0xFF29ECFE, 0xFF99F0C5, 0xFFFFF38F},
                      {0xFF28EDFF, 0xFFFDFF80, 0xFFFF71C7},
                      {0xFFFF8451, 0xFFFD645C, 0xFFFF396A},
                      {0xFF28EDFF, 0xFFFFFF7F, 0xFFFF70C7}};
    /** 取决于外环渐变色的顶端颜色值 **/
    @ColorInt
    private int mOuterTopColor = 0xFF28EDFF;
    /** 取决于外环渐变色的中心颜色值 **/
    @ColorInt
    private int mOuterCenterColor = 0xFFFFFF7F;
    /** 取决于外环渐变色的底端颜色值 **/
    @ColorInt
    private int mOuterBottomColor = 0xFFFF70C7;
    /** 边框阴影颜色 **/
    @ColorInt
    private int mShadowColor = 0x20000000;
    /** 外环最大绘制角度 **/
    private float maxOutSweepAngle = 74;
    /** 内球最大接触绘制角度 **/
    private float maxInnerSweepAngle = 90;
    /** 最小绘制角度 **/
    private float minSweepAngle = 0.1f;

    ////////////////////////    Dynamic    ////////////////////////
    private int mWidth;
    /**
     * Measured size cached on the first draw by initIfNecessary. Both values stay 0 until then,
     * and once both are nonzero, later size changes are not read again.
     */
    private int mHeight;
    /** 内球断开状态 **/
    private boolean isInnerClosed;
    /** 围栏断开状态 **/
    private boolean isOuterClosed;
    /** 是否检测中间边框 **/
    private boolean isCheckCenterStroke = true;
    /** 动作文字内容 **/
    private String mActionStr;
    /** 动作文字宽度 **/
    private float mActionStrWidth;
    /** 状态文字内容 **/
    private String mStatusStr;
    /** 状态文字宽度（用于手动居中） **/
    private float mStatusStrWidth;
    /** 警告文字内容 **/
    private String mAlertMsg;
    /** 警告文字宽度 **/
    private float mAlertMsgWidth;
    /** 显示警告边框 **/
    private boolean mShowAlertStroke;

    /**
     * Created lazily by setAlertStroke and then reused, so removeCallbacks can cancel the single
     * pending clear.
     */
    private Runnable mAlertClear;
    /**
     * Row index into mInnerColors (0 or 1), set by setPanelShowStatus or set2in1PanelShowStatus;
     * it starts at 0.
     */
    private int mInnerWhich;
    /**
     * Row index into mOuterColors. The status setters produce 1 to 4, and drawOuterStroke uses 0
     * instead while the alert is shown. It starts at 0.
     */
    private int mOuterWhich;

    /**
     * Stroke paint for the two full background tracks; each draw switches its color between the
     * inner and the outer track color.
     */
    private Paint mFixCirclePaint;
    private Paint mOuterCirclePaint;
    private Paint mInnerCirclePaint;
    private Paint mCenterShadowPaint;
    private Paint mCenterStrokePaint;
    /**
     * Shared by the action, status and alert text and by the arc end points, so each user sets the
     * size and alignment it needs before drawing.
     */
    private TextPaint mTextPaint;
    private Paint mShadowPaint;

    /**
     * Bounds of the outer arc, centered on the origin because onDraw translates the canvas to the
     * view center.
     */
    private RectF mOuterStrokeRect;
    private Path mOuterStrokePath;
    private PathMeasure mOutPathMeasure;

    private RectF mInnerStrokeRect;
    private Path mInnerStrokePath;
    private PathMeasure mInnerPathMeasure;

    /**
     * Reused two-element buffer that receives x and y from PathMeasure.getPosTan.
     */
    private float[] mPointPosition;

    /** 默认构造函数 **/
    public CircleMagnetLockView(Context context) {
        this(context, null);
    }

    /** XML布局构造函数 **/
    public CircleMagnetLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Looks up a static Build.hasSmartBar method by reflection. If that lookup or call fails, it
     * falls back to a check of the device name, which returns true for one name and false
     * otherwise.
     */
    private boolean hasSmartBar() {
        try {
            // 反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {}
        // 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
        if (Build.DEVICE.equals("mx2")) {
            return true;
        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
            return false;
        }
        return false;
    }

    /** 初始化布局 **/
    private void init(Context context, AttributeSet attrs) {
        // A smart bar shrinks every size computed in initOrRefreshSize to 80%.
        if (hasSmartBar()) {
            // 如果有底部Smartbar
            sizeScale = 0.8f;
        }

        mFixCirclePaint = new Paint();
        mFixCirclePaint.setAntiAlias(true);
        mFixCirclePaint.setStyle(Paint.Style.STROKE);
        mCenterShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // These three paints share the round-capped stroke setup; the shadow paint gets the
        // translucent shadow color once, here.
        mOuterCirclePaint = getStrokePaint();
        mInnerCirclePaint = getStrokePaint();
        mShadowPaint = getStrokePaint();
        mShadowPaint.setColor(mShadowColor);

        mCenterStrokePaint.setStyle(Paint.Style.STROKE);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setStyle(Paint.Style.FILL);

        mOuterStrokeRect = new RectF();
        mOuterStrokePath = new Path();
        mInnerStrokeRect = new RectF();
        mInnerStrokePath = new Path();
        mOutPathMeasure = new PathMeasure();
        mInnerPathMeasure = new PathMeasure();
        mPointPosition = new float[2];

        // This must run after the paints, rects and paths above exist, because it sets stroke
        // widths and rebuilds both arcs.
        initOrRefreshSize();

        // Colors from ThemeManager replace the field defaults for the view background and both
        // tracks.
        mBackgroudColor = ThemeManager.getColor(R.color.comm_main);
        mOuterBgColor = ThemeManager.getColor(R.color.comm_main);
        mInnerBgColor = ThemeManager.getColor(R.color.comm_main_light);
    }

    private Paint getStrokePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    /**
     * Runs from onDraw rather than from a size callback, so the first draw uses the measured size.
     */
    private void initIfNecessary() {
        if (mWidth != 0 && mHeight != 0) {
            // 已初始化
            return;
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        if (mDrawAreaSize > mHeight) {
            // Shrinks the scale so the drawing area fits the height minus one point radius. With
            // density 2 the area is 528 px; for a 400 px height and a point radius of 4, sizeScale
            // becomes 396/528 = 0.75 and the rebuilt area is 396 px.
            sizeScale *= (mHeight - mPointRadius) / (mDrawAreaSize * 1.f);
            initOrRefreshSize();
        }

        Log.d(TAG, "init view size, mWidth=" + mWidth
                + ", mHeight=" + mHeight
                + ", mDrawAreaSize=" + mDrawAreaSize);
    }

    /** 核实刷新控件尺寸 **/
    private void initOrRefreshSize() {
        // Each size is a base value times density times sizeScale, rounded. With density 3 and
        // sizeScale 0.8, the circle radius is round(85 × 2.4) = 204 and the stroke is round(20 ×
        // 2.4) = 48.
        final float density = getResources().getDisplayMetrics().density * sizeScale;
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
        // The shadow stroke is one shadow width wider on each side than the colored stroke drawn
        // over it on the same path.
        mShadowPaint.setStrokeWidth(mStrokeSize + 2 * mShadowWidth);

        // The inner arc runs through the middle of the first stroke band outside the circle, and
        // the outer arc through the next band. At density 1 the circle radius is 85, the inner
        // band spans 85 to 105 with arc radius 95, and the outer band spans 105 to 125 with arc
        // radius 115.
        final int arcRadius = mCircleRadius + mStrokeSize / 2;
        mInnerStrokeRect.set(-arcRadius, -arcRadius,
                arcRadius, arcRadius);
        final int outerArcRadius = arcRadius + mStrokeSize;
        mOuterStrokeRect.set(-outerArcRadius, -outerArcRadius,
                outerArcRadius, outerArcRadius);

        // Rebuilds both arcs with the minimum gap, which replaces any gap set earlier by
        // setInnerClosed or setOuterClosed.
        setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, minSweepAngle);
        setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, minSweepAngle);
    }

    /** 测量文字宽度 **/
    private float measureTxtWidth(String txt, int fontSize) {
        // Null or empty text measures 0; otherwise the shared text paint is left at fontSize.
        if (TextUtils.isEmpty(txt)) {
            return 0;
        }

        mTextPaint.setTextSize(fontSize);
        return mTextPaint.measureText(txt);
    }

    /**
     * Re size the font so the specified text fits in the text box
     * assuming the text box is the specified width.
     * @param maxWidth 可用的最大宽度
     */
    private void refitText(String str, int maxWidth) {
        // Binary search between 10 and mActionTextSize. A midpoint whose text width reaches the
        // target becomes the new upper bound; otherwise it becomes the new lower bound, until the
        // two bounds are within 0.5. Starting from 30 and 10, the first probe is 20. The paint
        // ends at the lower bound, which is the largest probed size that fit, or 10 if none did.
        float minTextSize = 10;
        float textSize = mActionTextSize;
        // With nothing to fit, the paint keeps whatever size it had.
        if (maxWidth <= 0 || str == null || str.length() == 0) {
            return;
        }
        TextPaint paint = mTextPaint;
        // Padding is subtracted from the width passed in, which is twice the circle radius.
        int targetWidth = maxWidth - getPaddingLeft() - getPaddingRight();

        while ((textSize - minTextSize) > 0.5f) {
            float threshold = (textSize + minTextSize) / 2;
            paint.setTextSize(threshold);
            if (paint.measureText(str) >= targetWidth) {
                textSize = threshold;
            } else {
                minTextSize = threshold;
            }
        }
        paint.setTextSize(minTextSize);
    }

    /** 绘制内外环的背景 **/
    private void drawBackgroudStroke(Canvas canvas) {
        // Full circles on the same radii as the inner and outer arcs, so the arcs are drawn over a
        // visible track.
        int radius = mCircleRadius + mStrokeSize / 2;
        mFixCirclePaint.setColor(mInnerBgColor);
        canvas.drawCircle(0, 0, radius, mFixCirclePaint);

        radius += mStrokeSize;
        mFixCirclePaint.setColor(mOuterBgColor);
        canvas.drawCircle(0, 0, radius, mFixCirclePaint);
    }

    /** 内层渐变色实心圆 **/
    private void drawInnerCircle(Canvas canvas) {
        mInnerCirclePaint.setShader(buildInnerShader(mInnerWhich));
        // This leaves mInnerCirclePaint in fill mode. The disc's radius is the circle radius plus
        // the stroke, so the disc covers the inner track band.
        mInnerCirclePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(0, 0, mCircleRadius + mStrokeSize, mInnerCirclePaint);
    }

    /** 内层圆下的黑色阴影 **/
    private void drawInnerShadow(Canvas canvas) {
        mCenterShadowPaint.setShader(buildCenterStrokeShader());
        mCenterShadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Must stay before drawInnerCircle in onDraw: the disc hides the solid black center and
        // leaves only the fading rim.
        canvas.drawPaint(mCenterShadowPaint);
    }

    /** 内环边框，先画阴影再画状态颜色 **/
    private void drawInnerStroke(Canvas canvas) {
        mInnerCirclePaint.setColor(mInnerStatusColor);
        canvas.drawPath(mInnerStrokePath, mShadowPaint);
        canvas.drawPath(mInnerStrokePath, mInnerCirclePaint);
    }

    /** 绘制弧线两端的点 **/
    private void drawArcPoint(Canvas canvas, PathMeasure measure) {
        // Positions at distance 0 and at the full length give the arc's start and end points; the
        // dots use the shared text paint's current color.
        measure.getPosTan(0, mPointPosition, null);
        canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);
        measure.getPosTan(measure.getLength(), mPointPosition, null);
        canvas.drawCircle(mPointPosition[0], mPointPosition[1], mPointRadius, mTextPaint);
    }

    /** 外环边框，告警时使用第0组渐变色，否则按当前状态取渐变色 **/
    private void drawOuterStroke(Canvas canvas) {
        // While the alert is on, row 0 of the outer colors replaces the state's row.
        int which = mShowAlertStroke ? 0 : mOuterWhich;
        mOuterCirclePaint.setShader(buildOuterShader(which));
        // The shadow is drawn first so the colored stroke covers its middle and only the wider
        // edges remain visible.
        canvas.drawPath(mOuterStrokePath, mShadowPaint);
        canvas.drawPath(mOuterStrokePath, mOuterCirclePaint);
    }

    /** 中间的圆环 **/
    private void drawCenterStroke(Canvas canvas) {
        // With checking on, the ring shows only for outer row 3 with inner row 1, which both
        // status setters produce when the lock and the panel are both open.
        if (!isCheckCenterStroke
                || (mOuterWhich == 3 && mInnerWhich == 1)) {
            // 不检测或外环为状态3且内球为状态1时才画
            mCenterStrokePaint.setColor(mCenterStrokeColor);
            mCenterStrokePaint.setStrokeWidth(mShadowWidth);
            // A ring one shadow width wide whose outer edge sits 1 px outside the disc. At density
            // 1 it is centered on radius 103 and spans 100 to 106, against a disc of radius 105.
            canvas.drawCircle(0, 0, mCircleRadius + mStrokeSize - mShadowWidth / 2 + 1,
                    mCenterStrokePaint);
        }
    }

    /** 文字：如果是告警状态显示告警文字，否则显示动作状态 **/
    private void drawCenterTxt(Canvas canvas) {
        if (!TextUtils.isEmpty(mActionStr)) {
            // 文字有缩放的可能，所以每次绘制前需重置字体大小并最终居中绘制
            final Paint.Align align = mTextPaint.getTextAlign();
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            // Fits the text into the circle's diameter, draws it centered on the origin, then
            // restores the previous alignment for the other text.
            refitText(mActionStr, mCircleRadius * 2);
            canvas.drawText(mActionStr, 0, 0, mTextPaint);
            mTextPaint.setTextAlign(align);
        }

        if (mShowAlertStroke) {
            if (!TextUtils.isEmpty(mAlertMsg)) {
                mTextPaint.setTextSize(mStatusTextSize);
                // Uses the alert width measured in setAlertStroke. With the paint's default left
                // alignment, subtracting half the width centers the text, and the baseline sits
                // one text size plus the margin below the center.
                canvas.drawText(mAlertMsg, -mAlertMsgWidth / 2, mStatusTextSize + mBottomTxtMarginCenter, mTextPaint);
            }

        } else {
            if (!TextUtils.isEmpty(mStatusStr)) {
                mTextPaint.setTextSize(mStatusTextSize);
                // Measured again here at the status size, because earlier drawing has changed the
                // shared paint's size.
                mStatusStrWidth = mTextPaint.measureText(mStatusStr);
                canvas.drawText(mStatusStr, -mStatusStrWidth / 2, mStatusTextSize + mBottomTxtMarginCenter, mTextPaint);
            }
        }
    }

    /**
     * @param which 0-关门； 1-2关门开锁；2-开门；3-2开门关锁；4-二合一锁关面板开
     */
    private Shader buildOuterShader(int which) {
        // which must be a valid row of mOuterColors; the default table has rows 0 to 4.
        final int centerColor = mOuterColors[which][0];
        final int midColor = mOuterColors[which][1];
        final int endColor = mOuterColors[which][2];

        // Six colors spaced evenly around the circle and mirrored, so the start and end colors
        // match. The -90 rotation moves the gradient's start from the right side to the top. This
        // puts the first color at the top, the third color across the bottom, and identical halves
        // on the left and right.
        Shader shader = new SweepGradient(0, 0, new int[]{
                centerColor, midColor, endColor, endColor, midColor, centerColor
        }, null);
        Matrix matrix = new Matrix();
        matrix.postRotate(-90, 0, 0);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    /**
     * @param which 0-关门； 1-开门
     */
    private Shader buildInnerShader(int which) {
        final int topColor = mInnerColors[which][0];
        final int bottomColor = mInnerColors[which][1];
        // inner and outer are equal, so the gradient spans the disc's full height, with the first
        // color at the top and the second at the bottom.
        final int inner = mCircleRadius + mStrokeSize;
        final int outer = mCircleRadius + mStrokeSize;

        return new LinearGradient(0, -inner, 0, outer, topColor, bottomColor, Shader.TileMode.CLAMP);
    }

    /** 中间的阴影 **/
    private Shader buildCenterStrokeShader() {
        // The four colors are spaced evenly, so the gradient is solid black out to two thirds of
        // this radius, fades to transparent at the radius, and stays transparent beyond it
        // (CLAMP). At density 1 the radius is 111 and the fade starts at 74, so only the rim from
        // 105 to 111 shows around the disc.
        final int offset = mCircleRadius + mStrokeSize + mShadowWidth;
        return new RadialGradient(0, 0, offset,
                new int[]{Color.BLACK, Color.BLACK, Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);
    }

    /** 按比例计算两种颜色之间的过渡色 **/
    private int evaluate(float fraction, int startInt, int endInt) {
        // Splits both ARGB colors into channels and interpolates each one linearly, truncating the
        // result; at fraction 0.5, a channel going from 0x00 to 0xFF gives 127. The callers here
        // pass only 0 or 1, which yields exactly the start or the end color.
        final int startA = (startInt >> 24) & 0xff;
        final int startR = (startInt >> 16) & 0xff;
        final int startG = (startInt >> 8) & 0xff;
        final int startB = startInt & 0xff;

        final int endA = (endInt >> 24) & 0xff;
        final int endR = (endInt >> 16) & 0xff;
        final int endG = (endInt >> 8) & 0xff;
        final int endB = endInt & 0xff;

        return ((startA + (int) (fraction * (endA - startA))) << 24)
                | ((startR + (int) (fraction * (endR - startR))) << 16)
                | ((startG + (int) (fraction * (endG - startG))) << 8)
                | (startB + (int) (fraction * (endB - startB)));
    }

    /** 设置路径的角度并保存到变量里 **/
    private void setArcPathSweepAngle(Path path, RectF rectF, float sweepAngle) {
        path.reset();
        // Angle 0 is the right side and angles grow clockwise. Starting at -90 + gap/2 and
        // sweeping 360 - gap therefore leaves the gap centered at the top: a 74 degree gap starts
        // at -53 and ends at 233, the same point as -127.
        path.addArc(rectF, -90 + sweepAngle / 2, 360 - sweepAngle);
        // The matching measure is chosen by identity, and any other path gets none. forceClosed
        // false keeps the measured length to the open arc.
        PathMeasure measure = path == mOuterStrokePath ? mOutPathMeasure :
                path == mInnerStrokePath ? mInnerPathMeasure : null;
        if (measure != null) {
            measure.setPath(path, false);
        }
    }

    // 圆圈的外环是一个渐变色的环绕圈，内环是一个实心的但是渐变色的圆，中间可以
    // 随时填充动作或者状态字

    /** 设置动作文字 **/
    public void setActionStr(String actionStr) {
        // Nothing is redrawn here; the new text appears on the next draw.
        mActionStr = actionStr;
        // 重新计算文字宽度
        mActionStrWidth = measureTxtWidth(actionStr, mActionTextSize);
    }

    /** 设置状态文字 **/
    public void setStatusStr(String statusStr) {
        mStatusStr = statusStr;
        // 重新计算文字宽度
        mStatusStrWidth = measureTxtWidth(statusStr, mStatusTextSize);
    }

    /** 设置是否显示告警；显示时外环使用告警颜色并显示告警文字，一段时间后自动清除 **/
    public void setAlertStroke(boolean show, String msg) {
        // Cancels any pending clear first, so each call restarts the 10 second timer, or stops it
        // when show is false.
        removeCallbacks(mAlertClear);
        mShowAlertStroke = show;
        mAlertMsg = msg;
        mAlertMsgWidth = measureTxtWidth(msg, mStatusTextSize);
        if (mAlertClear == null) {
            mAlertClear = new Runnable() {
                @Override
                public void run() {
                    // Clears the flag and requests a redraw; setAlertStroke itself does not
                    // invalidate.
                    mShowAlertStroke = false;
                    postInvalidate();
                }
            };
        }

        if (show) {
            postDelayed(mAlertClear, SF_ALERT_MS_TIME);
        }
    }

    /** 获取动作文字 **/
    public String getActionStr() {
        return mActionStr;
    }

    public String getStatusStr() {
        return mStatusStr;
    }

    /**
     * 设置是否检测中间的边框
     *
     * @param isCheckCenterStroke true 检测中间边框
     */
    public void setIsCheckCenterStroke(boolean isCheckCenterStroke) {
        this.isCheckCenterStroke = isCheckCenterStroke;
    }

    /** 告警状态：true-显示 **/
    public boolean getAlertStrokeEnable() {
        return mShowAlertStroke;
    }

    /**
     * The new table is indexed by mInnerWhich, so it needs rows 0 and 1, each with at least two
     * colors.
     */
    public void setmInnerColors(int[][] mInnerColors) {
        this.mInnerColors = mInnerColors;
    }

    /**
     * The new table is indexed by the outer row in use, with at least three colors in each row.
     */
    public void setmOuterColors(int[][] mOuterColors) {
        this.mOuterColors = mOuterColors;
    }

    public int[][] getmInnerColors() {
        return mInnerColors;
    }

    public int[][] getmOuterColors() {
        return mOuterColors;
    }

    /** 设置两开启物件的状态 **/
    public void set2in1PanelShowStatus(boolean lockOpend, boolean panelOpend) {
        // Lock and panel both open select outer row 3; lock open alone selects row 1; panel open
        // alone selects row 4; neither open selects row 1.
        mInnerWhich = lockOpend ? 1 : 0;
        mOuterWhich = lockOpend ? (panelOpend ? 3 : 1)
                : (panelOpend ? 4 : 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes may depend on the measured height, so this runs before anything is drawn.
        initIfNecessary();
        canvas.drawColor(mBackgroudColor);

        canvas.save();
        // All the geometry below is relative to the view center, and restore undoes the
        // translation.
        canvas.translate(mWidth / 2, mHeight / 2);

        // Drawn from back to front: tracks, outer arc, shadow, disc, center ring, then text.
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

    /**
     * 计算内差角
     *
     * @param fraction 0-1, 传入0时绘制关闭状态；传入1时绘制开启状态
     */
    private void calculateInnerStroke(float fraction) {

        // Any nonzero fraction counts as 1, so only two end states exist. Open gives the open
        // color and a 90 degree gap; closed gives the close color and a 0.1 degree gap.
        fraction = fraction == 0f ? 0 : 1f;

        mInnerStatusColor = evaluate(fraction, mInnerCloseColor, mInnerOpenColor);
        float sweepAngle = fraction == 1f ? maxInnerSweepAngle : minSweepAngle;
        setArcPathSweepAngle(mInnerStrokePath, mInnerStrokeRect, sweepAngle);
    }

    /**
     * 计算外差角, 画门打开或关闭状态
     * @param fraction 0-1, 传入0时绘制关闭状态；传入1时绘制开启状态
     */
    private void calculateOuterStroke(float fraction) {

        // Uses the same snapping: nonzero gives the 74 degree open gap, and zero gives the 0.1
        // degree gap, an almost full ring.
        float step = fraction == 0f ? 0 : 1f;

        float sweepAngle = step == 1f ? maxOutSweepAngle : minSweepAngle;
        setArcPathSweepAngle(mOuterStrokePath, mOuterStrokeRect, sweepAngle);
    }


    /**
     * 设置内球状态
     *
     * @param isClosed true：关闭状态
     */
    public void setInnerClosed(boolean isClosed) {
        this.isInnerClosed = isClosed;
        // Closed maps to fraction 0. The path changes, but nothing is redrawn until refreshView
        // runs.
        calculateInnerStroke(isClosed ? 0f : 1f);
    }

    /** 内球状态：true-断开 **/
    public boolean isInnerClosed() {
        return isInnerClosed;
    }

    /**
     * 设置围栏状态
     *
     * @param isClosed true：关闭状态
     */
    public void setOuterClosed(boolean isClosed) {
        this.isOuterClosed = isClosed;
        calculateOuterStroke(isClosed ? 0f : 1f);
    }

    /** 围栏状态：true-断开 **/
    public boolean isOuterClosed() {
        return isOuterClosed;
    }

    public void setPanelShowStatus(boolean lockOpend, boolean panelOpend) {
        // Same mapping as set2in1PanelShowStatus, except that panel open with the lock closed
        // selects outer row 2 instead of 4.
        mInnerWhich = lockOpend ? 1 : 0;
        mOuterWhich = lockOpend ? (panelOpend ? 3 : 1)
                : (panelOpend ? 2 : 1);
    }

    /**
     * 设置中间边框的颜色
     *
     * @param color 边框颜色
     */
    public void setCenterStrokeColor(@ColorInt int color) {
        this.mCenterStrokeColor = color;
    }

    public void postRefreshView() {
        // Posting runs invalidate on the view's message queue, so this method can be called from
        // another thread.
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

    public void release() {
        // Cancels a pending alert clear so it does not run after release.
        removeCallbacks(mAlertClear);
    }
}
