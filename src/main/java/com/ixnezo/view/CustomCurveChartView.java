/*
 * Draws a single data series as a smoothed, gradient-filled area chart, with optional text labels
 * along the left and bottom edges. Callers set data, labels and styling through the setters, then
 * call prepareToDraw to request a redraw. Each onDraw pass reads the current view size and sizes
 * the axis margins from the widest y label and the tallest x label. It then fills the data area
 * first, so the axis labels are drawn over it. The values are mapped to pixels through
 * getRealDataY, with mDataBaseValue at the top of the plot and 0 at the baseline.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;
import com.ixnezo.utils.MyUtils;

import java.util.List;

/**
 * 定制的折线图，只支持一组数据
 * <p>1.绘制折线图下方渐变填充区域显示</p>
 *
 */

public class CustomCurveChartView extends View {
    private static final int DEF_X_AXIS_HEIGHT = 2;
    private static final int DEF_Y_AXIS_WIDTH = 2;

    private String mXAxis[] = null;
    private String mYAxis[] = null;
    /**
     * Raw values to plot. Each one is scaled against mDataBaseValue, so a value above the base is
     * drawn above the plot's top edge.
     */
    private float mData[] = null;

    private Paint mPaint = null;
    private TextPaint mTextPaint = null;

    private int mBackgroundColor = 0;

    private int mViewHeight = 0;
    private int mViewWidth = 0;

    private int mXAxisHeight = DEF_X_AXIS_HEIGHT;
    private int mYAxisWidth = DEF_Y_AXIS_WIDTH;
    private float mDataBaseValue = 100;
    /**
     * Fraction of the neighbour-to-neighbour difference used to offset each cubic control point; 0
     * gives straight segments.
     */
    private float mDataLineSmoothness = 0.2f;
    private int mXAxisTextSize = 12;
    private int mYAxisTextSize = 12;
    private String mYAxisUnit = null;
    private int mLineColor = Color.BLACK;
    private int mViewPadding = 2;
    /**
     * Gradient colours from the highest point down to the baseline. init replaces them with the
     * main colour at lower alphas.
     */
    private int[] mShadowsColor = new int[]{0x2628aae5, 0x2628aae5, 0x0028aae5};

    public CustomCurveChartView(Context context) {
        this(context, null);
    }

    public CustomCurveChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Builds one closed path: up from the bottom-left corner to the first point, along the curve,
     * then down to the baseline at the last point, so the fill covers the area under the line.
     */
    private void drawDataChart(Canvas canvas) {
        if (null != mData && mData.length > 1) {
            // Horizontal step between points. For example, width 300, y axis 40, padding 4 and 5
            // points give 252 / 4 = 63 px.
            float divRet = (mViewWidth - mYAxisWidth - mViewPadding * 2) * 1.0f / (mData.length - 1);
            Path tmpPath = new Path();
            // Tracks the smallest y, which is the highest point on screen; the gradient starts
            // there.
            float maxY = Float.MAX_VALUE;

            PointF prevPrevPoint = null;
            PointF prevPoint = null;
            PointF currentPoint = null;
            PointF nextPoint = null;
            int count = 0;
            for (; count < mData.length; count++) {
                if (null == currentPoint) {
                    currentPoint = new PointF(count * divRet + mYAxisWidth + mViewPadding, getRealDataY(mData[count]));
                }

                maxY = currentPoint.y < maxY ? currentPoint.y : maxY;
                if (null == prevPoint) {
                    if (count > 0) {
                        prevPoint = new PointF((count - 1) * divRet + mYAxisWidth + mViewPadding, getRealDataY(mData[count - 1]));
                    } else {
                        prevPoint = new PointF(currentPoint.x, currentPoint.y);
                    }
                }

                if (null == prevPrevPoint) {
                    if (count > 1) {
                        prevPrevPoint = new PointF((count - 2) * divRet + mYAxisWidth + mViewPadding,
                                getRealDataY(mData[count - 2]));
                    } else {
                        prevPrevPoint = new PointF(prevPoint.x, prevPoint.y);
                    }
                }

                if (count < mData.length - 1) {
                    nextPoint = new PointF((count + 1) * divRet + mYAxisWidth + mViewPadding,
                            getRealDataY(mData[count + 1]));

                    // A segment with a zero at either end is a quadTo whose control point equals
                    // its start, which makes a straight line to this point.
                    if (count > 0 && (mData[count + 1] == 0 || mData[count] == 0)) {
                        tmpPath.quadTo(prevPoint.x, prevPoint.y, currentPoint.x, currentPoint.y);
                        prevPrevPoint.x = prevPoint.x;
                        prevPrevPoint.y = prevPoint.y;
                        prevPoint.x = currentPoint.x;
                        prevPoint.y = currentPoint.y;
                        currentPoint.x = nextPoint.x;
                        currentPoint.y = nextPoint.y;
                        continue;
                    }

                    if (0 == count) {
                        // The path starts on the baseline at the plot's left edge and rises to the
                        // first point, so close() later seals the shape along the baseline.
                        tmpPath.moveTo(mYAxisWidth + mViewPadding, mViewHeight - mXAxisHeight - mViewPadding);
                        tmpPath.lineTo(mYAxisWidth + mViewPadding, currentPoint.y);
                    } else {
                        // The control points follow a Catmull-Rom style. The first leaves
                        // prevPoint along the direction prevPrev→current, and the second enters
                        // currentPoint against the direction prev→next, each scaled by
                        // mDataLineSmoothness.
                        float prevPrevDiffX = currentPoint.x - prevPrevPoint.x;
                        float prevPrevDiffY = currentPoint.y - prevPrevPoint.y;

                        float prevNextDiffX = nextPoint.x - prevPoint.x;
                        float prevNextDiffY = nextPoint.y - prevPoint.y;

                        tmpPath.cubicTo(prevPoint.x + prevPrevDiffX * mDataLineSmoothness,//两个控制点
                                prevPoint.y + prevPrevDiffY * mDataLineSmoothness,
                                currentPoint.x - prevNextDiffX * mDataLineSmoothness,
                                currentPoint.y - prevNextDiffY * mDataLineSmoothness,
                                currentPoint.x, currentPoint.y);//目标终点
                    }

                    // Slides the four-point window one step right, reusing the same PointF objects
                    // instead of allocating new ones.
                    prevPrevPoint.x = prevPoint.x;
                    prevPrevPoint.y = prevPoint.y;
                    prevPoint.x = currentPoint.x;
                    prevPoint.y = currentPoint.y;
                    currentPoint.x = nextPoint.x;
                    currentPoint.y = nextPoint.y;
                    continue;
                } else {
                    // At the last point the control equals the path's current position, which is
                    // the previous point, so the final segment is a straight line.
                    tmpPath.quadTo(prevPoint.x, prevPoint.y, currentPoint.x, currentPoint.y);
                }
            }

            currentPoint = (null == currentPoint) ?
                    new PointF((count - 1) * divRet + mYAxisWidth + mViewPadding, getRealDataY(mData[count - 1]))
                    : currentPoint;
            // Drops to the baseline under the last point; close() then runs back along the
            // baseline to the starting corner.
            tmpPath.lineTo(currentPoint.x, mViewHeight - mXAxisHeight - mViewPadding);

            tmpPath.close();

            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mLineColor);
            float cx = (mViewWidth - mYAxisWidth) / 2 + mYAxisWidth;


            // A vertical gradient, since both ends share cx. With null positions the colours are
            // spread evenly between maxY and the top of the x axis.
            LinearGradient linearGradient = new LinearGradient(
                    cx, maxY,
                    cx,
                    (mViewHeight - mXAxisHeight),
                    mShadowsColor, null, Shader.TileMode.MIRROR);

            mPaint.setShader(linearGradient);
            canvas.drawPath(tmpPath, mPaint);
        } else if (null != mData && mData.length == 1) {
            // A single value can't form an area, so it is drawn as a 5 px vertical stroke from the
            // top of the view to the x axis.
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mLineColor);
            mPaint.setStrokeWidth(5);
            canvas.drawLine((mViewWidth - mYAxisWidth) / 2, 0, (mViewWidth - mYAxisWidth) / 2, (mViewHeight - mXAxisHeight), mPaint);
        }
    }

    /**
     * The first label is left-aligned at the plot start, the last is right-aligned at the view's
     * right edge, and the ones between are centred on their data column.
     */
    private void drawXAxis(Canvas canvas) {
        if (null != mXAxis && mXAxis.length > 0) {
            mTextPaint.setTextSize(mXAxisTextSize);

            // With one label this divides by zero, which yields an infinite float rather than an
            // exception. Only the first-label branch runs in that case, so the value is never
            // used.
            float divRet = (mViewWidth - mYAxisWidth - mViewPadding * 2) * 1.0f / (mXAxis.length - 1);

            for (int count = 0; count < mXAxis.length; count++) {
                float xPixel = 0;
                if (0 == count) {
                    xPixel = mYAxisWidth;
                } else if (count == mXAxis.length - 1) {
                    float width = mTextPaint.measureText(mXAxis[count]);
                    xPixel = mViewWidth - width - mViewPadding * 2;
                } else {
                    xPixel = count * divRet - mTextPaint.measureText(mXAxis[count]) / 2 + mYAxisWidth;
                }

                // The baseline sits half the x axis height above the bottom padding.
                canvas.drawText(mXAxis[count], xPixel + mViewPadding, mViewHeight - mXAxisHeight / 2 - mViewPadding,
                        mTextPaint);
            }
        }
    }

    /**
     * Spaces the labels evenly from the top down; a higher index is drawn higher up.
     */
    private void drawYAxis(Canvas canvas) {
        if (null != mYAxis && mYAxis.length > 1) {
            mTextPaint.setTextSize(mYAxisTextSize);

            float divRet = (mViewHeight - mXAxisHeight - mViewPadding * 2) * 1.0f / (mYAxis.length - 1);

            Rect rect = new Rect();
            // Walks from the last label down to index 1. The offset (length - 1 - count) * divRet
            // is 0 for the last label, which puts it at the top.
            for (int count = mYAxis.length - 1; count > 0; count--) {
                float yPixel = 0;
                String yAxisLable = mYAxis[count];
                if (count == mYAxis.length - 1) {
                    if (!TextUtils.isEmpty(mYAxisUnit)) {
                        yAxisLable += mYAxisUnit;
                    }
                    mTextPaint.getTextBounds(yAxisLable, 0, yAxisLable.length(), rect);
                    // The top label is pushed down by its full text height, so its glyphs stay
                    // inside the view.
                    yPixel = (rect.bottom - rect.top + (mYAxis.length - 1 - count) * divRet); //修正最后一个数值 到描地线的距离
                } else {
                    mTextPaint.getTextBounds(yAxisLable, 0, yAxisLable.length(), rect);
                    // The other labels add 30% of their text height to the row offset. For
                    // example, with 3 labels and a plot height of 200, index 1 sits at 100 + 0.3 ×
                    // its height.
                    yPixel = (rect.bottom - rect.top) * 0.3f + (mYAxis.length - 1 - count) * divRet;
                }

                canvas.drawText(yAxisLable, mYAxisWidth * 0.2f + mViewPadding, yPixel + mViewPadding, mTextPaint);
            }
        } else if (null != mYAxis && mYAxis.length == 1) {
            mTextPaint.setTextSize(mYAxisTextSize);
            // Widens the y axis by this label's width for the rest of this pass; onDraw recomputes
            // it on the next pass.
            mYAxisWidth = (int) (mYAxisWidth + mTextPaint.measureText(mYAxis[0]));
            canvas.drawText(mYAxis[0], mYAxisWidth * 0.2f, (mViewHeight - mXAxisHeight) / 2, mTextPaint);
        }
    }

    /**
     * Maps mDataBaseValue to the top and 0 to the baseline. For example, view height 220, x axis
     * 20, padding 4, base 100 and value 50 give 200 - 4 - 192 / 2 = 100.
     */
    private float getRealDataY(float y) {
        float chartHeight = mViewHeight - mXAxisHeight - mViewPadding * 2;
        // A base value of 0 makes this float division return infinity or NaN rather than throw.
        return mViewHeight - mXAxisHeight - mViewPadding - (y / mDataBaseValue * chartHeight);
    }

    /**
     * Returns the tallest bounding-box height among the x labels, or 0 when there are none.
     */
    private float getXAxisMaxHeight() {
        float maxHeight = 0;
        if (null != mXAxis && mXAxis.length > 0) {
            mTextPaint.setTextSize(mXAxisTextSize);
            Rect rect = new Rect();
            for (String string : mXAxis) {
                mTextPaint.getTextBounds(string, 0, string.length(), rect);
                float height = rect.bottom - rect.top;
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }
        }

        return maxHeight;
    }

    /**
     * Returns the widest advance width among the y labels, or 0 when there are none.
     */
    private float getYAxisMaxWidth() {
        float maxWidth = 0;
        if (null != mYAxis && mYAxis.length > 0) {
            mTextPaint.setTextSize(mYAxisTextSize);
            for (String string : mYAxis) {
                float width = mTextPaint.measureText(string);
                if (width > maxWidth) {
                    maxWidth = width;
                }
            }
        }

        return maxWidth;
    }

    private void init(Context context) {
        mBackgroundColor = context.getResources().getColor(R.color.main_color);
        // The fill fades from the main colour at alpha 51 to alpha 12, reading from the top of the
        // curve down to the baseline.
        mShadowsColor[0] = Color.argb(51, Color.red(mBackgroundColor), Color.green(mBackgroundColor),
                Color.blue(mBackgroundColor));

        mShadowsColor[1] = Color.argb(51, Color.red(mBackgroundColor), Color.green(mBackgroundColor),
                Color.blue(mBackgroundColor));

        mShadowsColor[2] = Color.argb(12, Color.red(mBackgroundColor), Color.green(mBackgroundColor),
                Color.blue(mBackgroundColor));

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);

        float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to px, rounding to the nearest pixel. For example, 12 at density 3 gives
        // (int)(36.5) = 36.
        mXAxisTextSize = (int) (mXAxisTextSize * scale + 0.5f);//默认字体12
        mYAxisTextSize = (int) (mYAxisTextSize * scale + 0.5f);
        mViewPadding = (int) (mViewPadding * scale + 0.5f);//默认边距2
        mXAxisHeight = (int) (2 * scale + 0.5f);//默认高度2
        mYAxisWidth = (int) (2 * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // The size is read on every draw, so the layout follows size changes without an
        // onSizeChanged hook.
        mViewHeight = getHeight();
        mViewWidth = getWidth();

        canvas.drawColor(mBackgroundColor);

        // Adds the widest label to the base axis sizes, so every pass starts from the same base.
        int base = MyUtils.dip2px(getContext(), 2);
        mYAxisWidth = (int) (base + getYAxisMaxWidth());
        mXAxisHeight = (int) (base + getXAxisMaxHeight());

        // drawDataChart uses the margins computed above, and drawYAxis may widen mYAxisWidth
        // afterwards, so it runs after the chart.
        drawDataChart(canvas);

        drawYAxis(canvas);
        drawXAxis(canvas);

        canvas.restore();
    }

    /**
     * 重置坐标轴尺寸并请求重绘，可在任意线程调用
     */
    public void prepareToDraw() {
        // Restores the base axis sizes, as onDraw does. invalidate is only legal on the UI
        // thread; other threads use postInvalidate.
        float scale = getResources().getDisplayMetrics().density;
        mXAxisHeight = (int) (2 * scale + 0.5f);
        mYAxisWidth = (int) (2 * scale + 0.5f);

        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    @Override
    public void setBackgroundColor(@ColorInt int bgColor) {
        // Super is not called, so the View's own background is left alone; the colour is only used
        // by the canvas fill in onDraw.
        mBackgroundColor = bgColor;
    }

    /**
     * Null or empty input returns false and keeps the previous data. A null element throws
     * NullPointerException on unboxing. Nothing is redrawn until prepareToDraw or invalidate.
     */
    public boolean setChartData(List<Float> data) {
        if (null == data || data.isEmpty()) {
            return false;
        }

        mData = new float[data.size()];
        for (int count = 0; count < mData.length; count++) {
            mData[count] = data.get(count);
        }

        return true;
    }

    /**
     * Copies the array, so later changes to the caller's array don't affect the chart.
     */
    public boolean setChartData(float[] data) {
        if (null == data || data.length <= 0) {
            return false;
        }

        mData = new float[data.length];
        System.arraycopy(data, 0, mData, 0, data.length);

        return true;
    }

    public void setDataBaseValue(float baseValue) {
        // The value that maps to the top of the plot; 0 maps to the baseline.
        mDataBaseValue = baseValue;
    }

    public void setViewPadding(int padding) {
        // Taken as raw pixels, unlike the default padding, which init scales by density.
        mViewPadding = padding;
    }

    /**
     * Null or empty input keeps the current colours; otherwise the colours are copied.
     */
    public void setViewShaw(int[] colors) {
        if (null == colors || colors.length <= 0) {
            return;
        }
        mShadowsColor = new int[colors.length];
        System.arraycopy(colors, 0, mShadowsColor, 0, colors.length);
    }

    /**
     * Null or empty input returns false and keeps the previous labels.
     */
    public boolean setXAxis(String[] xAxis) {
        if (null == xAxis || xAxis.length <= 0) {
            return false;
        }

        mXAxis = new String[xAxis.length];
        System.arraycopy(xAxis, 0, mXAxis, 0, xAxis.length);
        return true;
    }

    public boolean setYAxis(String[] yAxis) {
        if (null == yAxis || yAxis.length <= 0) {
            return false;
        }

        mYAxis = new String[yAxis.length];
        System.arraycopy(yAxis, 0, mYAxis, 0, yAxis.length);
        return true;
    }

    public void setYAxisUnit(String unit) {
        mYAxisUnit = unit;
    }
}
