/*
 * Draws up to four line series on a plotting area derived from the view size, padding and label
 * text size. appendData adds one value per active curve. In dynamic mode each series is trimmed to
 * the points that fit the x range, so older points scroll off the left; static mode keeps every
 * point. onDraw draws horizontal grid lines with optional left labels for the y range, seven
 * vertical grid lines, start and end labels for x, and then each non-empty curve as a stroked path
 * over a filled area down to the baseline. Appearance setters invalidate at once, while
 * setCurveStatic, setCurveCount and setDynamicXAxisDesp take effect on the next append or redraw.
 */
package com.ixnezo.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 曲线图: 每条曲线按追加的顺序画出数据点, x轴为点的序号(范围内的最新若干点), y轴为数据范围;
 * 可画左侧刻度、网格线和曲线下方的填充。
 */
public class CurveChartView extends View {
    private static final int MAX_CURVES = 4;

    private final Paint mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mGridPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    /**
     * One list per possible curve is made up front, so setCurveCount can raise the count later
     * without missing lists.
     */
    private final List<List<Float>> mData = new ArrayList<>();
    private int mCurveCount = 1;
    private boolean mStatic = true;
    private boolean mCalibrationLeft = true;
    private int mMaxHorizonLines = 5;
    private boolean mShowHGrid = true;
    private boolean mShowVGrid = true;
    private boolean mDynamicXAxisDesp = false;
    private float mMinY = 0;
    private float mMaxY = 100;
    private int mMinX = 0;
    private int mMaxX = 60;
    private String mXUnit = "";
    private String mYUnit = "";
    /** 已追加的点数, 动态x轴描述从这里往前数 */
    private int mAppended = 0;

    public CurveChartView(Context context) {
        this(context, null);
    }

    public CurveChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mCurvePaint.setStyle(Paint.Style.STROKE);
        mCurvePaint.setStrokeWidth(2 * density);
        mCurvePaint.setColor(Color.BLUE);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0x332196F3);
        mGridPaint.setColor(Color.LTGRAY);
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        for (int i = 0; i < MAX_CURVES; i++) {
            mData.add(new ArrayList<Float>());
        }
    }

    /** 静态曲线只显示已有数据, 动态曲线随追加向左滚动 */
    public void setCurveStatic(boolean isStatic) {
        mStatic = isStatic;
    }

    public void setCurveCount(int count) {
        // Clamped to the range 1 to 4: 0 gives 1 and 7 gives 4.
        mCurveCount = Math.max(1, Math.min(MAX_CURVES, count));
    }

    /** 是否在左侧画刻度 */
    public void setCalibrationLeft(boolean left) {
        mCalibrationLeft = left;
        invalidate();
    }

    public void setMaxHarizonLineCount(int count) {
        mMaxHorizonLines = Math.max(1, count);
        invalidate();
    }

    public void setCurveColor(int color) {
        mCurvePaint.setColor(color);
        invalidate();
    }

    public void setFilledColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setGridColor(int color) {
        mGridPaint.setColor(color);
        invalidate();
    }

    public void setShowHorizontalGridLine(boolean show) {
        mShowHGrid = show;
        invalidate();
    }

    public void setShowVerticalGridLine(boolean show) {
        mShowVGrid = show;
        invalidate();
    }

    /** x轴描述是否随追加的点移动 */
    public void setDynamicXAxisDesp(boolean dynamic) {
        mDynamicXAxisDesp = dynamic;
    }

    public void setDataScope(float min, float max) {
        mMinY = min;
        // A max that is not above min becomes min + 1, which keeps the y range positive, so onDraw
        // never divides by zero.
        mMaxY = max > min ? max : min + 1;
        invalidate();
    }

    /** x轴显示的点的范围, 最多显示max - min + 1个点 */
    public void setXAxisDataScope(int min, int max) {
        mMinX = min;
        mMaxX = max > min ? max : min + 1;
        invalidate();
    }

    public void setXAxisUnit(String unit) {
        mXUnit = unit != null ? unit : "";
        invalidate();
    }

    public void setYAxisUnit(String unit) {
        mYUnit = unit != null ? unit : "";
        invalidate();
    }

    /** 每条曲线追加一个点, values[i]为第i条曲线的值 */
    public void appendData(float[] values) {
        if (values == null) {
            return;
        }
        // The default range 0 to 60 holds 61 points; capacity limits only dynamic curves.
        int capacity = mMaxX - mMinX + 1;
        // Only the first mCurveCount values are used: a shorter array updates fewer curves, and
        // extra values are ignored.
        for (int i = 0; i < mCurveCount && i < values.length; i++) {
            List<Float> curve = mData.get(i);
            curve.add(values[i]);
            while (!mStatic && curve.size() > capacity) {
                curve.remove(0);
            }
        }
        // Counted once per call, whatever the number of curves, for the dynamic x labels.
        mAppended++;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textH = mTextPaint.getTextSize();
        // When labels are on, the left margin is the width of five digits of label text.
        float left = getPaddingLeft() + (mCalibrationLeft ? mTextPaint.measureText("00000") : 0);
        float top = getPaddingTop() + textH * 1.5f;
        float right = getWidth() - getPaddingRight() - textH;
        float bottom = getHeight() - getPaddingBottom() - textH * 1.5f;
        // Nothing is drawn when padding and margins leave no plotting area.
        if (right <= left || bottom <= top) {
            return;
        }
        // 水平网格与左侧刻度
        for (int i = 0; i <= mMaxHorizonLines; i++) {
            // Line i sits i/mMaxHorizonLines of the way up, so with 5 lines and the range 0 to 100
            // the labels read 0, 20, 40, 60, 80 and 100.
            float y = bottom - (bottom - top) * i / mMaxHorizonLines;
            // The bottom line, i == 0, is drawn even when horizontal grid lines are off and serves
            // as the x axis.
            if (mShowHGrid || i == 0) {
                canvas.drawLine(left, y, right, y, mGridPaint);
            }
            if (mCalibrationLeft) {
                float v = mMinY + (mMaxY - mMinY) * i / mMaxHorizonLines;
                // Adding a third of the text size lowers the baseline, so the label sits roughly
                // centred on its line.
                canvas.drawText(format(v), getPaddingLeft(), y + textH / 3, mTextPaint);
            }
        }
        canvas.drawText(mYUnit, getPaddingLeft(), getPaddingTop() + textH, mTextPaint);
        int points = mMaxX - mMinX;
        if (mShowVGrid) {
            // There are always six equal columns, whatever the number of points.
            for (int i = 0; i <= 6; i++) {
                float x = left + (right - left) * i / 6;
                canvas.drawLine(x, top, x, bottom, mGridPaint);
            }
        }
        // x轴描述: 起点、终点和单位
        int start = mDynamicXAxisDesp ? Math.max(0, mAppended - points - 1) + mMinX : mMinX;
        canvas.drawText(String.valueOf(start), left, bottom + textH * 1.2f, mTextPaint);
        String end = (start + points) + mXUnit;
        canvas.drawText(end, right - mTextPaint.measureText(end), bottom + textH * 1.2f, mTextPaint);
        // 曲线与填充
        for (int c = 0; c < mCurveCount; c++) {
            List<Float> curve = mData.get(c);
            if (curve.isEmpty()) {
                continue;
            }
            mPath.reset();
            float x0 = left;
            for (int i = 0; i < curve.size(); i++) {
                // Point i sits i/points of the way across, so index points lands on the right
                // edge.
                float x = left + (right - left) * i / Math.max(1, points);
                float ratio = (curve.get(i) - mMinY) / (mMaxY - mMinY);
                // Values outside the y range are clamped to the top or bottom edge.
                float y = bottom - (bottom - top) * Math.max(0, Math.min(1, ratio));
                if (i == 0) {
                    mPath.moveTo(x, y);
                    x0 = x;
                } else {
                    mPath.lineTo(x, y);
                }
            }
            // The stroke is drawn before the path is extended, so the closing edges along the
            // baseline are filled but not outlined.
            canvas.drawPath(mPath, mCurvePaint);
            float xEnd = left + (right - left) * (curve.size() - 1) / Math.max(1, points);
            // The path drops from the last point to the baseline and runs back to the first
            // point's x, which closes the area under the curve.
            mPath.lineTo(xEnd, bottom);
            mPath.lineTo(x0, bottom);
            mPath.close();
            canvas.drawPath(mPath, mFillPaint);
        }
    }

    private static String format(float v) {
        // Whole values print without decimals and others with one: 20.0 gives "20" and 12.5 gives
        // "12.5".
        return v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
    }
}
