/*
 * Draws a formaldehyde concentration chart as a custom Android View: a legend strip at the top,
 * dashed reference lines for either the EU and national limits or one custom limit, a smoothed
 * data curve with a gradient fill, and axis labels. Callers pass values through setData, which
 * rescales the Y axis and invalidates. Optional full X labels come through setFullXAxisDesc, and
 * the custom line through setCustomLineVisible and setCustomStandard. Each draw moves the origin
 * to the bottom edge, so upward is negative y, calls prepareDraw, then paints legend, reference
 * lines with label backgrounds, data curve and axis text in that order, so the text ends up on
 * top. mPaint and mTxtPaint are shared by all steps, so each step sets the style, color, effect or
 * shader it needs and clears effect and shader afterwards.
 */
package com.galmevo.ch2o.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.NumberFormat;
import java.util.Calendar;

/**
 * 甲醛浓度图
 */
public class Ch2oDensityChartView extends View {
    /** 数据点总量为30个 */
    public static final int MAX_DATA_SIZE = 30;

    /** 欧盟标准, 0.05mg/m³ */
    private static final float EU_STANDARD = 0.05f;
    /** 国标标准, 0.08mg/m³ */
    private static final float CN_STANDARD = 0.08f;

    /** Y轴将分割成五份 */
    private static final int Y_AXIS_CNT = 5;
    /** 每7天为一个X单位 */
    private static final int X_UNIT_DAYS = 7;

    /** 注释图标宽度 */
    private static final int COMMENT_LINE_W = 34;
    /** 颜色 #FFFFF391 */
    private static final int COLOR_CN = 0xFFFFF391;
    /** 颜色 #FFA0FFAB */
    private static final int COLOR_EU = 0xFFA0FFAB;
    /** 颜色 #66000000 */
    private static final int COLOR_CUSTOM = 0x66000000;
    /** 轴文字的颜色 */
    private static final int COLOR_AXIS_TEXT = 0x66000000;
    /** 阴影的颜色 */
    private static final int[] SHADOWS_COLORS = {
            0xCCFC3556, 0xB3FFF391, 0x99A0FFAB, 0x992FBEFF, 0x7F28AAE5,
    };
    /** 默认欧盟标准间隔虚线的线长 */
    private static final int DASH_ON_EU = 10;
    /** 默认欧盟标准间隔虚线的线空隙 */
    private static final int DASH_OFF_EU = 2;
    /** 默认国标标准间隔虚线的线长 */
    private static final int DASH_ON_CN = 4;
    /** 默认国标标准间隔虚线的线空隙 */
    private static final int DASH_OFF_CN = 3;
    /** 默认自定义标准间隔虚线的线长 */
    private static final int DASH_ON_CUSTOM = 6;
    /** 默认自定义标准间隔虚线的线空隙 */
    private static final int DASH_OFF_CUSTOM = 6;

    /**
     * One label per day, with the newest at the last index. When this is null or empty,
     * prepareDraw fills in 30 day-of-month labels ending with the "today" string, and it picks the
     * shown labels from this array by index.
     */
    private String[] mFullXAxis;

    /**
     * Labels actually drawn, a subset of mFullXAxis chosen by prepareDraw on every frame; drawAxis
     * and drawStandardLine both space them evenly across the width.
     */
    private String[] mShownXAxis;

    /**
     * Five Y labels from bottom to top; entry i is the concentration at (i + 1) unit heights above
     * the baseline. The default mYUnitValue of about 0.016 equals CN_STANDARD / Y_AXIS_CNT, the
     * scale prepareDraw uses when there is no data and no custom line.
     */
    private String[] mYAxis = new String[Y_AXIS_CNT];
    /** 每一个单位Y轴代表的浓度值 */
    private float mYUnitValue = 0.015999999F;
    /** 每一个单位Y轴的高度(相对于界面的像素高度) */
    private int mYUnitH;
    /** 注释区域的高度(相对于界面的像素高度) */
    private int mCommentAreaH;
    /** 绘制文字使用的Paint */
    private TextPaint mTxtPaint;
    /** 画笔Paint */
    private Paint mPaint;
    /** 文字相关信息 */
    private Paint.FontMetricsInt mFontMetrics;
    /** 与屏幕左边的间隙 */
    private int mXStartPadding;
    /** 与屏幕下边的间隙 */
    private int mYStartPadding;

    /**
     * Right-side space in pixels (16dp) kept free when spacing data points and X labels; the last
     * X label is also pulled left by a quarter of it.
     */
    private int mDataLineRightMargin = 0;
    /** 个性化颜色 */
    private int mMainColor;

    /**
     * Dash effects built once in init from the pixel on/off lengths below; drawStandardDash
     * applies one to the shared paint for a single path and then clears it.
     */
    private PathEffect mCnEffect;
    private PathEffect mEuEffect;
    /**
     * Dash on/off lengths in pixels, converted from the DASH_* dp constants for the current
     * display.
     */
    private int euDashOn;
    private int euDashOff;
    private int cnDashOn;
    private int cnDashOff;
    private int customDashOn;
    private int customDashOff;

    /**
     * Legend texts read in init; drawComment measures their widths to right-align them.
     */
    private String mCusStandard ;
    private String mCnStandard ;
    private String mEuStandard ;
    /** 是否显示自定义的标准线 */
    private boolean showCustomStandard = false;
    /** 自定义标准, 单位 mg/m3 */
    private float mCustomStandard = 0.1f;
    /** 自定义标准虚线效果 */
    private PathEffect mCustomEffect;

    /**
     * Concentration values, compared against the mg/m³ standards; the last index is drawn
     * rightmost and gets the marker circle. Only non-empty arrays are ever stored here.
     */
    private float[] mData;

    public Ch2oDensityChartView(Context context) {
        this(context, null);
    }

    public Ch2oDensityChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors reach this one, so init runs once per instance before any draw.
     */
    public Ch2oDensityChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Resolves the theme color and strings, converts dp sizes to pixels, and builds the paints and
     * dash effects reused by every draw.
     */
    private void init(Context context) {
        mMainColor = ThemeManager.getColor(R.color.comm_main);
        mCnStandard = ThemeManager.getString(R.string.ch2o_chart_cn_desc);
        mEuStandard = ThemeManager.getString(R.string.ch2o_chart_eu_desc);
        mCusStandard = ThemeManager.getString(R.string.ch2o_standard_custom);
        mXStartPadding = SysUtils.Dimen.dp2px(context, 16);
        mYStartPadding = SysUtils.Dimen.dp2px(context, 10);
        euDashOn = SysUtils.Dimen.dp2px(context, DASH_ON_EU);
        euDashOff = SysUtils.Dimen.dp2px(context, DASH_OFF_EU);
        cnDashOn = SysUtils.Dimen.dp2px(context, DASH_ON_CN);
        cnDashOff = SysUtils.Dimen.dp2px(context, DASH_OFF_CN);
        customDashOn = SysUtils.Dimen.dp2px(context, DASH_ON_CUSTOM);
        customDashOff = SysUtils.Dimen.dp2px(context, DASH_OFF_CUSTOM);
        mDataLineRightMargin = SysUtils.Dimen.dp2px(context, 16);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mTxtPaint = new TextPaint();
        mTxtPaint.setAntiAlias(true);

        // Each pattern lists its on/off pair twice; the phase of 1 shifts where the first dash
        // starts.
        mCnEffect = new DashPathEffect(
                new float[]{cnDashOn, cnDashOff, cnDashOn, cnDashOff,}, 1f);
        mEuEffect = new DashPathEffect(
                new float[]{euDashOn, euDashOff, euDashOn, euDashOff}, 1);
        mCustomEffect = new DashPathEffect(
                new float[]{customDashOn, customDashOff, customDashOn, customDashOff}, 1);
    }

    /**
     * 设置显示的x轴坐标描述(日期)
     * @param uDesc desc
     */
    private void setXAxisDesc(String[] uDesc) {
        mShownXAxis = uDesc;
    }

    /**
     * 绘制背景的轴
     */
    private void drawAxis(Canvas canvas) {
        if (mShownXAxis == null || mYAxis == null) {
            return ;
        }

        mTxtPaint.setColor(COLOR_AXIS_TEXT);
        mTxtPaint.setTextSize(SysUtils.Dimen.sp2px(getContext(), 12));

        // 依次绘制X轴的字符串
        float perUnitW;
        // With n labels the width minus the right margin is split into n - 1 gaps, e.g. 1000px
        // wide, a 48px margin and 5 labels give 238px; a single label has no gap, so the whole
        // usable width is used instead.
        if (mShownXAxis.length == 1) {
            perUnitW = getWidth() - mDataLineRightMargin;
        } else {
            perUnitW = (getWidth() - mDataLineRightMargin *1.0f) / (mShownXAxis.length - 1);
        }
        for (int i = 0; i < mShownXAxis.length; ++i) {
            int itemW = (int) (mTxtPaint.measureText(mShownXAxis[i]));
            // 计算绘制坐标, 以及边缘字符的偏移值矫正
            int start = (int) (mXStartPadding + i * perUnitW);
            int xOffSet = mDataLineRightMargin / 4;
            // Every label after the first is shifted left by its own width so it ends at its tick
            // position rather than starting there; the last one moves a further quarter margin
            // left so it stays inside the view.
            if (i != 0) {
                start -= itemW;
            }
            if (i == mShownXAxis.length - 1) {
                start -= xOffSet;
            }
            // A lone label overrides the offsets above and starts at the width minus twice the
            // right margin.
            if (mShownXAxis.length == 1) {
                start = (int) (perUnitW - mDataLineRightMargin);
            }
            // The baseline sits mYStartPadding above the bottom edge, since y = 0 is the bottom
            // after the translate in draw.
            canvas.drawText(mShownXAxis[i], start,
                    -mYStartPadding, mTxtPaint);
        }

        // Full text height from the font metrics, used to center each Y label on its unit height.
        int fontH = mFontMetrics.bottom - mFontMetrics.top;
        // 依次绘制Y轴的字符串
        for (int i = 0; i < mYAxis.length; ++i) {
            int itemW = (int) (mTxtPaint.measureText(mYAxis[i]));
            // 计算坐标
            Rect rect = new Rect(
                    mXStartPadding,
                    -(mYUnitH * (i + 1) + fontH / 2),
                    mXStartPadding + itemW,
                    -(mYUnitH * (i + 1) - fontH / 2)
            );
            // Baseline that vertically centers the text in rect, e.g. rect from -110 to -70 with
            // font top -32 and bottom 8 gives (-70 - 110 - 8 + 32) / 2 = -78, so the glyphs span
            // -110 to -70.
            int startY = (rect.bottom + rect.top - mFontMetrics.bottom - mFontMetrics.top) / 2 ;
            // Short tick from the left edge to half the left padding at the label's height, drawn
            // with the text paint so it shares the axis text color.
            canvas.drawLine(0, -(mYUnitH * (i + 1) ), mXStartPadding / 2, -(mYUnitH * (i + 1) ), mTxtPaint);
            canvas.drawText(mYAxis[i], mXStartPadding, startY, mTxtPaint);
        }
    }

    /**
     * Fills bounds with the theme main color to hide the dashed reference lines behind a label,
     * then sets the shared paint back to STROKE, which the following dash drawing relies on.
     */
    private void drawBgRect(Canvas canvas, Rect bounds) {
        mPaint.setColor(mMainColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bounds, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 绘制注释部分
     */
    private void drawComment(Canvas canvas) {
        // Font metrics come from prepareDraw; without them the legend cannot be centered in its
        // strip.
        if (mFontMetrics == null) {
            return ;
        }
        // dp变为px值映射
        int lineW = SysUtils.Dimen.dp2px(getContext(), COMMENT_LINE_W);
        int gap = SysUtils.Dimen.dp2px(getContext(), 6);

        // With the custom line on, only its legend is drawn and the method returns early, so the
        // national and EU entries are skipped.
        if (showCustomStandard) {
            mTxtPaint.setColor(COLOR_AXIS_TEXT);
            int gapW = SysUtils.Dimen.dp2px(getContext(), 16);
            int cusTextW = (int) mTxtPaint.measureText(mCusStandard);
            // Only the top and bottom of this rect are used: they span the top mCommentAreaH
            // pixels of the view and give the vertical center for both text and sample dash.
            Rect cusRect = new Rect(
                    getWidth() - lineW - cusTextW - gapW - gap,
                    -getHeight(),
                    getWidth() ,
                    -(getHeight() - mCommentAreaH));
            int startY = (cusRect.bottom + cusRect.top - mFontMetrics.bottom
                    - mFontMetrics.top) / 2 ;
            // The text ends 16dp before the right edge; the 34dp sample dash ends a further 6dp to
            // its left.
            canvas.drawText(mCusStandard, getWidth() - cusTextW - gapW, startY, mTxtPaint);
            drawStandardDash(canvas, COLOR_CUSTOM, mCustomEffect, getWidth() - lineW - cusTextW - gapW - gap,
                    cusRect.exactCenterY(), getWidth() - cusTextW - gapW - gap, cusRect.exactCenterY());
            return ;
        }
        // 绘制国标注释
        mTxtPaint.setColor(COLOR_CN);
        int cnTextW = (int) mTxtPaint.measureText(mCnStandard);
        int gapW = SysUtils.Dimen.dp2px(getContext(), 16);
        // As with the custom entry, only the vertical span of cnRect affects drawing.
        Rect cnRect = new Rect(
                getWidth() - lineW - cnTextW  - gapW - (gapW + cnTextW + lineW + gap) ,
                -getHeight(),
                getWidth() ,
                -(getHeight() - mCommentAreaH));
        int startY = (cnRect.bottom + cnRect.top - mFontMetrics.bottom - mFontMetrics.top) / 2 ;
        canvas.drawText(mCnStandard, getWidth() - cnTextW  - gapW, startY, mTxtPaint);

        drawStandardDash(canvas, COLOR_CN, mCnEffect, getWidth() - lineW - cnTextW  - gapW - gap,
                cnRect.exactCenterY(), getWidth() - cnTextW  - gapW - gap, cnRect.exactCenterY());

        // 绘制欧标注释, 位于国标注释的左侧
        mTxtPaint.setColor(COLOR_EU);
        // The EU entry is laid out like the national one but with a 10dp text gap, then shifted
        // left by the national entry's full width (gapW + cnTextW + lineW + gap), so EU sits to
        // the left of the national entry.
        int euTextW = (int) mTxtPaint.measureText(mEuStandard);
        int gapW2 = SysUtils.Dimen.dp2px(getContext(), 10);
        canvas.drawText(mEuStandard, getWidth() - euTextW - gapW2 - (gapW + cnTextW + lineW + gap), startY, mTxtPaint);

        drawStandardDash(canvas, COLOR_EU, mEuEffect, getWidth() - lineW - euTextW - gapW2 - gap - (gapW + cnTextW + lineW + gap),
                cnRect.exactCenterY(), getWidth() - euTextW - gapW2 - gap - (gapW + cnTextW + lineW + gap), cnRect.exactCenterY());
    }

    /**
     * Draws one straight dashed segment with the shared paint at whatever stroke width it
     * currently holds, then clears the effect so later solid strokes are unaffected.
     */
    private void drawStandardDash(Canvas canvas ,int color, PathEffect effect, float startX, float startY, float stopX, float stopY) {
        mPaint.setStyle(Paint.Style.STROKE);
        Path path = new Path();
        mPaint.setColor(color);
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        mPaint.setPathEffect(effect);
        canvas.drawPath(path, mPaint);
        mPaint.setPathEffect(null);
    }


    /**
     * 绘制标准线的折线图
     */
    private void drawStandardLine(Canvas canvas) {
	    // 欧盟[0.05], 国标[0.08]或自定义标准使用虚线
        float cnY;
        if (showCustomStandard) {
            // A concentration maps to canvas y as value / mYUnitValue * mYUnitH, negated because
            // up is negative. With mYUnitValue 0.016, CN_STANDARD 0.08 lands at -5 units, the top
            // label, and EU_STANDARD 0.05 at -3.125 units.
            cnY = -mCustomStandard / mYUnitValue * mYUnitH;
            drawStandardDash(canvas, COLOR_CUSTOM, mCustomEffect, 0, cnY, getWidth(), cnY);
        } else {
            float euY = -EU_STANDARD / mYUnitValue * mYUnitH;
            drawStandardDash(canvas, COLOR_EU, mEuEffect, 0, euY, getWidth(), euY);
            cnY = -CN_STANDARD / mYUnitValue * mYUnitH;
            drawStandardDash(canvas, COLOR_CN, mCnEffect, 0, cnY, getWidth(), cnY);
        }
    
        // 首先将背景画好
        if (mFontMetrics == null || mYAxis == null || mYAxis.length == 0) {
            return ;
        }

        // Label backgrounds are painted after the reference lines so the dashes are hidden behind
        // label areas; the rect geometry repeats drawAxis exactly, so any change to label
        // placement there must be mirrored here.
        int fontH = mFontMetrics.bottom - mFontMetrics.top;
        // 依次绘制Y轴字符串的背景
        for (int i = 0; i < mYAxis.length; ++i) {
            int itemW = (int) (mTxtPaint.measureText(mYAxis[i]));
            // 计算坐标
            Rect rect = new Rect(
                    mXStartPadding,
                    -(mYUnitH * (i + 1) + fontH / 2),
                    mXStartPadding + itemW,
                    -(mYUnitH * (i + 1) - fontH / 2)
            );
            drawBgRect(canvas, rect);
        }

        // 依次绘制X轴字符串的背景
        float perUnitW;
        if (mShownXAxis.length == 1) {
            perUnitW = getWidth() - mDataLineRightMargin;
        } else {
            perUnitW = (getWidth() - mDataLineRightMargin * 1.0f) / (mShownXAxis.length - 1);
        }
        for (int i = 0; i < mShownXAxis.length; ++i) {
            int itemW = (int) (mTxtPaint.measureText(mShownXAxis[i]));
            // 计算绘制坐标, 以及边缘字符的偏移值矫正
            int start = (int) (mXStartPadding + i * perUnitW);
            int xOffSet = mDataLineRightMargin / 4;
            if (i != 0) {
                start -= itemW;
            }
            if (i == mShownXAxis.length - 1) {
                start -= xOffSet;
            }
            if (mShownXAxis.length == 1) {
                start = (int) (perUnitW - mDataLineRightMargin);
            }
            
            // Each box is one font height tall, centered on the X-label baseline height.
            drawBgRect(canvas, new Rect(start,
                    -mYStartPadding - fontH / 2,
                    start + itemW,
                    -mYStartPadding + fontH / 2));
        }
    }

    /**
     * 绘制数据的折线
     */
    private void drawDataLine(Canvas canvas) {
        // With no data only the legend, standard lines and axes appear.
        if (mData == null || mData.length == 0) {
            return ;
        }

        Path mPath = new Path();
        Path mFillPath = new Path();
        // 每个数据点的X间距
        float perUnitW;
        // With 30 or more points the width minus the right margin is split into n - 1 gaps; with
        // fewer, the left padding is removed too and each x is shifted right by it. E.g. width
        // 1000px and both paddings 48px: 30 points give 952 / 29 ≈ 32.8px, 10 points give 904 / 9
        // ≈ 100.4px starting at x = 48.
        if (mData.length == 1) {
            perUnitW = getWidth() - mDataLineRightMargin;
        } else {
            perUnitW = (getWidth() - mDataLineRightMargin * 1.0f) / (mData.length - 1);
            if (mData.length < Ch2oDensityChartView.MAX_DATA_SIZE) {
                perUnitW = (getWidth() - (mXStartPadding + mDataLineRightMargin) * 1.0f) / (mData.length - 1);
            }
        }
        // The curve and the ring set their own stroke widths on the shared paint, so the original
        // is restored at the end.
        float tempStrokeW = mPaint.getStrokeWidth();
        Point pointStart;
        if (mData.length == 1) {
            // A single value gets no curve, only the marker circle at the width minus the right
            // margin.
            pointStart = new Point((int) perUnitW, (int) (-mData[0] / mYUnitValue * mYUnitH));
        } else {
            pointStart = null;
            Point pointEnd = null;
            float maxAbsValue = 0;
            // Walks from the last point down to index 1, each pass adding the segment from point i
            // to point i - 1, so both paths are built right to left.
            for (int i = mData.length - 1; i > 0; --i) {
	            // 除 mYUnitValue求得在表格中的单位, 然后*mYUnitH就算得出在界面上的画笔坐标

	            Point point = new Point((int) (i * perUnitW), (int) (-mData[i] / mYUnitValue * mYUnitH));
                if (mData.length < Ch2oDensityChartView.MAX_DATA_SIZE) {
                    point.x += mXStartPadding;
                }
	            Point prePoint;
	            Point preCenterPoint;
	            Point centerPoint;
                // 第一个作为起始点
                if (i == mData.length - 1) {
                    mPath.moveTo(point.x, point.y);
                    mFillPath.moveTo(point.x, 0);
                    mFillPath.lineTo(point.x, point.y);
                    pointStart = point;
                }

                prePoint = new Point((int) ((i - 1) * perUnitW), (int) (-mData[i - 1] / mYUnitValue * mYUnitH));
                if (mData.length < Ch2oDensityChartView.MAX_DATA_SIZE) {
                    prePoint.x += mXStartPadding;
                }
                preCenterPoint = new Point();
                centerPoint = new Point();
                // 中点作为两个控制点
                preCenterPoint.x = (point.x + prePoint.x) / 2;
                preCenterPoint.y = point.y;
                centerPoint.x = (point.x + prePoint.x) / 2;
                centerPoint.y = prePoint.y;

                mPath.cubicTo(preCenterPoint.x, preCenterPoint.y,
                        centerPoint.x, centerPoint.y, prePoint.x, prePoint.y);
                mFillPath.cubicTo(preCenterPoint.x, preCenterPoint.y,
                        centerPoint.x, centerPoint.y, prePoint.x, prePoint.y);

				// 查找绝对值的最大值
                maxAbsValue = maxAbsValue < (Math.abs(point.y)) ? Math.abs(point.y) : maxAbsValue;

                // 最后一个点
                if (i == 1) {
                    // On the last pass the fill drops from point 0 back to the baseline and
                    // closes, and pointEnd keeps point 0 for the gradient's x.
                    mPath.lineTo(prePoint.x, prePoint.y);

                    mFillPath.lineTo(prePoint.x, prePoint.y);
                    maxAbsValue = maxAbsValue < (Math.abs(prePoint.y)) ? Math.abs(prePoint.y) : maxAbsValue;
                    // 需要增加一小段
                    mFillPath.lineTo(prePoint.x, 0);
                    mFillPath.close();
                    pointEnd = prePoint;
                }
            }

            // The fill is drawn before the stroke so the 6dp white line lies over the gradient.
            drawShadow(canvas, mFillPath, pointStart, pointEnd, maxAbsValue);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(SysUtils.Dimen.dp2px(getContext(), 6));
            mPaint.setColor(0xffffffff);
            canvas.drawPath(mPath, mPaint);
        }

        // 绘制起点大点的圈
        mPaint.setColor(0xffffffff);
        mPaint.setStyle(Paint.Style.FILL);
        // Marker on the rightmost value: a filled white dot of 5dp radius inside a translucent
        // white ring of 10dp radius and 4dp width.
        canvas.drawCircle(pointStart.x, pointStart.y, SysUtils.Dimen.dp2px(getContext(), 5), mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(0x66ffffff);
        mPaint.setStrokeWidth(SysUtils.Dimen.dp2px(getContext(), 4));
        canvas.drawCircle(pointStart.x, pointStart.y, SysUtils.Dimen.dp2px(getContext(), 10), mPaint);
        mPaint.setStrokeWidth(tempStrokeW);
    }

    private void drawShadow(Canvas canvas, Path mFillPath, Point pointStart, Point pointEnd, float maxAbsValue) {
        float centerX = (Math.abs(pointStart.x) + Math.abs(pointEnd.x)) / 2;
        // The gradient runs from the curve's highest point down to the baseline, spreading the
        // five SHADOWS_COLORS evenly from top to bottom; both ends share x, so color changes only
        // with height, and MIRROR reflects it beyond that span.
        LinearGradient lg = new LinearGradient(centerX, -maxAbsValue, centerX, 0f,
                SHADOWS_COLORS, null, Shader.TileMode.MIRROR);
        mPaint.setShader(lg);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mFillPath, mPaint);
        // Cleared right after filling so the stroke and circles that follow use plain colors.
        mPaint.setShader(null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        canvas.save();
        // Every helper works in this space where y is 0 at the bottom edge and negative above;
        // restore at the end undoes it.
        canvas.translate(0, getHeight());

        // Must run before the steps below: it sets mFontMetrics, mYUnitH and mShownXAxis, which
        // they all read.
        prepareDraw();

        // 绘制注释
        drawComment(canvas);
        // 绘制标准线
        drawStandardLine(canvas);
        // 绘制图形
        drawDataLine(canvas);
        // 绘制侧边轴线
        drawAxis(canvas);

        canvas.restore();
    }

    /**
     * 是否自定义标准线
     */
    public void setCustomLineVisible(boolean visible) {
        // Only the flag is stored, with no invalidate; the Y scale follows it on the next setData,
        // or on the next draw when there is no data.
        showCustomStandard = visible;
    }

    /**
     * 自定义标准的值
     * @param standard standard
     */
    public void setCustomStandard(float standard) {
        // Like the flag setter, this neither redraws nor rescales the Y axis by itself.
        mCustomStandard = standard;
    }

    private void prepareDraw() {
        mTxtPaint.setTextSize(SysUtils.Dimen.sp2px(getContext(), 12));
        mFontMetrics = mTxtPaint.getFontMetricsInt();
        mCommentAreaH = mFontMetrics.bottom - mFontMetrics.top ;
        // Two legend-strip heights are reserved from the view height and the rest is split into
        // five units, e.g. height 600px and font height 40px give (600 - 80) / 5 = 104px per unit.
        mYUnitH = (getHeight() - 2 * mCommentAreaH) / Y_AXIS_CNT;
        // 若未设置, 则使用默认轴值
        if (mFullXAxis == null || mFullXAxis.length == 0) {
            // Index 29 gets the "today" string and each earlier index steps back one calendar day,
            // holding the day of month as text.
            Calendar ca = Calendar.getInstance();
            mFullXAxis = new String[MAX_DATA_SIZE];
            mFullXAxis[mFullXAxis.length - 1] = ThemeManager.getString(R.string.fmwk_time_day_today);
            for (int i = mFullXAxis.length - 2; i >= 0; --i) {
                ca.add(Calendar.DAY_OF_MONTH, -1);
                mFullXAxis[i] = ca.get(Calendar.DAY_OF_MONTH) + "";
            }
        }

        // 无数据时, 使用默认的Y轴值
        if (mData == null || mData.length == 0) {
            // With no data the scale tops out at the custom standard when shown and positive,
            // otherwise at CN_STANDARD.
            float maxValue = 0f;
            if (showCustomStandard) {
                if (0f < mCustomStandard) {
                    maxValue = mCustomStandard;
                }
            } else {
                maxValue = CN_STANDARD;
            }
            mYUnitValue = maxValue / Y_AXIS_CNT;
            NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setMaximumFractionDigits(3);
            for (int i = 0; i < Y_AXIS_CNT; ++i) {
                mYAxis[i] = numberFormat.format(mYUnitValue * (i + 1));
            }
        }

        // (数据个数)X轴字符的选取:
        //				1) 若小于7, 全部显示
        //				2) 若不为30且无法被7整除，则只显示最两边的
        //				3) 否则每7天一个点
        // 显示的X轴数据(这里表示,有几个点)
        final int xDataSize = (mData == null || mData.length == 0) ? 30 : mData.length;
        // This local shadows the field of the same name; setXAxisDesc below stores it into the
        // field. With no data xDataSize counts as 30, so 30 gives 30 / 7 + 1 = 5 labels at indices
        // 0, 7, 14, 21 and the last; 14 gives 0, 7 and the last; 10 gives first and last; 5 shows
        // all of mFullXAxis.
        String[] mShownXAxis;
        if (xDataSize < X_UNIT_DAYS) {
            mShownXAxis = mFullXAxis;
        } else if (xDataSize == MAX_DATA_SIZE || xDataSize % X_UNIT_DAYS == 0) {
            mShownXAxis = new String[xDataSize / X_UNIT_DAYS + 1];
            mShownXAxis[mShownXAxis.length - 1] = mFullXAxis[mFullXAxis.length - 1];
            for (int i = mShownXAxis.length - 2; i >= 0; --i) {
                mShownXAxis[i] = mFullXAxis[i * X_UNIT_DAYS];
            }
        } else {
            mShownXAxis = new String[] {mFullXAxis[0], mFullXAxis[mFullXAxis.length - 1]};
        }
        setXAxisDesc(mShownXAxis);
    }

    /**
     * The top label is the larger of the data maximum and the active standard, split into five
     * equal steps. E.g. maximum 0.12 with the national standard gives 0.024, 0.048, 0.072, 0.096,
     * 0.12; data all below 0.08 gives 0.016 up to 0.08. The maximum starts at 0, so negative
     * values never raise it.
     */
    private void prepareYAxis() {
        float maxValue = 0f;
        // 取得数据点中的最大值, 然后定义为y轴的最大值
        for (int i = 0; i < mData.length; ++i) {
            if (maxValue < mData[i]) {
                maxValue = mData[i];
            }
        }
        if (showCustomStandard) {
        	// 如果最大值大于自定义的标准线,就按照最大值为上限,不然使用标准值
        	maxValue = maxValue < mCustomStandard ? mCustomStandard : maxValue;
        } else {
        	// 如果最大值大于国标标准线,就按照最大值为上限,不然使用标准值
        	maxValue = maxValue < CN_STANDARD ? CN_STANDARD : maxValue;
        }

        mYUnitValue = maxValue / Y_AXIS_CNT;
        // Locale number format with at most three fraction digits, using the locale's decimal
        // separator.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(3);
        for (int i = 0; i < mYAxis.length; ++i) {
            mYAxis[i] = numberFormat.format(mYUnitValue * (i + 1));
        }
    }

    /**
     * prepareDraw reads this on the next draw; a null or empty array makes it generate the default
     * day labels.
     */
    public void setFullXAxisDesc(String[] fullDesc) {
        mFullXAxis = fullDesc;
    }

    public void setData(float[] datas) {
    	// Null or empty input is ignored, keeping the previous data and scale.
    	if (datas == null || datas.length == 0) {
    		return ;
	    }
        mData = datas;

        // The Y axis is rescaled before invalidate so the next draw already uses the new scale.
        prepareYAxis();

        invalidate();
    }
}
