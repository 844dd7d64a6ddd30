/*
 * Draws a smoothed line chart that does not scroll, with a gradient-filled area under the curve,
 * dashed horizontal grid lines and text labels on both axes. prepareDotData turns the values
 * passed to setData into pixel Dots, and onMeasure runs it again once the size is known. Optional
 * extension dots at both ends carry the curve to the left and right edges of the view. onDraw
 * reads mDotList to stroke the curve and fill the shadow, and places labels and grid lines from
 * the same margins and text sizes, so dots, labels and grid line up. init builds the paints once,
 * and the setters change them in place.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义波浪曲线图
 */
public class CustomNoScrollChartView extends View {
    /** 默认折线的颜色 */
    private static final int DF_CHART_LINE_COLOR = 0xff80cbc4;

    /** 默认阴影的颜色 */
    private static final int DF_SHADOW_COLOR = 0xff80cbc4;
    /** 默认X轴描述文字的颜色 */
    private static final int DF_X_TEXT_COLOR = 0x66000000;
    /** 默认Y轴描述文字的颜色 */
    private static final int DF_Y_TEXT_COLOR = 0x66000000;

    /** 默认X轴描述文字的大小(dp) */
    private static final int DF_X_TEXT_SIZE = 12;
    /** 默认Y轴描述文字的大小(dp) */
    private static final int DF_Y_TEXT_SIZE = 12;
    /** 默认折线的宽度(dp) */
    private static final int DF_CHART_LINE_WIDTH = 1;
    /** 默认Y轴直径的颜色 */
    private static final int DF_Y_TEXT_LINE_COLOR = 0x08000000;
    /** 默认Y轴直径的宽度 */
    private static final int DF_Y_TEXT_LINE_WIDTH = 1;

    /** 默认X轴描述文字的左边距 */
    private static final int DF_X_DESC_MARGIN_LEFT = 10;
    /** 默认X轴描述文字的右边距 */
    private static final int DF_X_DESC_MARGIN_RIGHT = 10;
    /** 默认X轴描述文字的下边距 */
    private static final int DF_X_DESC_MARGIN_BOTTOM = 10;
    /** 默认Y轴描述文字的左边距 */
    private static final int DF_Y_DESC_MARGIN_LEFT = 10;

    /** X轴描述文字 */
    private List<String> mXDescList;
    /** Y轴描述文字 */
    private List<String> mYDescList;

    /** X轴描述文字的画笔 */
    private Paint mXDescPaint;
    /** Y轴描述文字的画笔 */
    private Paint mYDescPaint;
    /** 折线的画笔 */
    private Paint mChartLinePaint;
    /** Y轴直径的画笔 */
    private Paint mYDescLinePaint;

    /** 渐变色的阴影画笔 */
    private Paint mShadowPaint;

    /** 阴影的渐变颜色 */
    private int mShadowColorArray[];

    /** View的宽度 */
    private int mViewWidth;
    /** View的高度 */
    private int mViewHeight;

    /** X轴描述文字距离底边的高度 */
    private int mXDescMarginBottom = dip2px(DF_X_DESC_MARGIN_BOTTOM);
    /** X轴描述文字距离左边距 */
    private int mXDescMarginLeft = dip2px(DF_X_DESC_MARGIN_LEFT);
    /** X轴描述文字距离右边距 */
    private int mXDescMarginRight = dip2px(DF_X_DESC_MARGIN_RIGHT);
    /** Y轴描述文字距离左边距 */
    private int mYDescMarginLeft = dip2px(DF_Y_DESC_MARGIN_LEFT);

    /** Y轴的最大值，决定了图形的比例大小 */
    private int mYMaxValue;
    /** Y轴起始值 */
    private int mYMinValue = 0;

    /** X轴的最大值（该值参与最终的提点计算） */
    private int mXMaxValue;

    /** 要填充的数据（该集合的size需要和mXDescList一致才能对的上等份） */
    private List<Float> mDataList;

    /** 提点的集合 */
    private List<Dot> mDotList;

    /** 左侧是否自动平滑延伸 */
    private boolean mIsLeftDrawSpread = true;
    /** 右侧是否自动平滑延伸 */
    private boolean mIsRightDrawSpread = true;




    /** 点 */
    private class Dot {

        /**
         * x and y are pixel coordinates in the view; the no-argument constructor leaves them at 0,
         * so the left extension dot sits at x = 0.
         */
        float x;
        float y;
        /**
         * Value in data units that the point was computed from; for extension dots it is the
         * average of the neighbouring values.
         */
        float data;

    private Dot() {

    }
    private Dot(float x, float y) {
        this.x = x;
        this.y = y;
    }
    private Dot(float x, float y, float data) {
        this.x = x;
        this.y = y;
        this.data = data;
    }
    }

    public CustomNoScrollChartView(Context context) {
        super(context);
        // Each constructor calls init, so paints and default labels exist before any measure or
        // draw pass.
        init();
    }

    public CustomNoScrollChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomNoScrollChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // X轴描述文字的画笔
        mXDescPaint = new Paint();
        mXDescPaint.setAntiAlias(true);
        mXDescPaint.setTextSize(dip2px(DF_X_TEXT_SIZE));
        mXDescPaint.setColor(DF_X_TEXT_COLOR);
        // Y轴描述文字的画笔
        mYDescPaint = new Paint();
        mYDescPaint.setAntiAlias(true);
        mYDescPaint.setTextSize(dip2px(DF_Y_TEXT_SIZE));
        mYDescPaint.setColor(DF_Y_TEXT_COLOR);
        // Y轴直径的画笔
        mYDescLinePaint = new Paint();
        mYDescLinePaint.setAntiAlias(true);
        mYDescLinePaint.setColor(DF_Y_TEXT_LINE_COLOR);
        mYDescLinePaint.setStyle(Paint.Style.STROKE);
        mYDescLinePaint.setStrokeWidth(dip2px(DF_Y_TEXT_LINE_WIDTH));
        // Dashes of 15 px drawn and 15 px skipped, repeating, with the pattern started 5 px in;
        // used for the horizontal grid lines.
        mYDescLinePaint.setPathEffect(new DashPathEffect(new float[] {15, 15, 15, 15}, 5));
        // 折线的画笔
        mChartLinePaint = new Paint();
        mChartLinePaint.setAntiAlias(true);
        mChartLinePaint.setColor(DF_CHART_LINE_COLOR);
        mChartLinePaint.setStyle(Paint.Style.STROKE);
        mChartLinePaint.setStrokeWidth(dip2px(DF_CHART_LINE_WIDTH));
        // 拿到渐变阴影的画笔
        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.FILL);

        // initData must run before drawing, and the shadow colours are set here so that drawShadow
        // has a gradient array from the start.
        initData();
        // 初始化阴影的渐变颜色，6个值
        setShadowColor(DF_SHADOW_COLOR);
    }

    /** 初始化默认数据 */
    private void initData() {
        // These default labels and ranges are drawn even if setData is never called; only the
        // curve and the shadow need data.
        mXDescList = new ArrayList<>();
        mXDescList.add("00:00");
        mXDescList.add("04:00");
        mXDescList.add("08:00");
        mXDescList.add("12:00");
        mXDescList.add("16:00");
        mXDescList.add("20:00");
        mXDescList.add("24:00");

        mYDescList = new ArrayList<>();
        mYDescList.add("8");
        mYDescList.add("16");
        mYDescList.add("24");
        mYDescList.add("32°C");

        // mXMaxValue sets how many evenly spaced X slots the data is spread over: with 25 slots
        // the gap between dots is the plot width divided by 24, whatever the number of values.
        // mYMaxValue and mYMinValue map values onto the plot height.
        mXMaxValue = 25;
        mYMaxValue = 32;

        mDataList = new ArrayList<>();

        mDotList = new ArrayList<>();
    }

    /**
     * Scales dp by the display density and rounds to the nearest pixel: 12 dp at density 2.75
     * gives 33 + 0.5 = 33.5, truncated to 33.
     */
    private int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Outside EXACTLY the view takes the size offered by the measure spec, so it fills the
        // space available to it.
        if (widthMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSize;
        } else {
            mViewWidth = widthSize;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mViewHeight = heightSize;
        } else {
            mViewHeight = heightSize;
        }


        // Dot positions depend on the view size, so they are rebuilt on every measure pass; data
        // set before the first layout, when the size is still 0, is placed again here.
        initView(mViewWidth, mViewHeight);

        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /** 初始化View */
    private void initView(int viewWidth, int viewHeight) {
        // A zero or negative size leaves mDotList as it was.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // 计算点坐标并进行封装
        prepareDotData();

        invalidate();
    }

    /** 计算点坐标并进行封装 */
    private void prepareDotData() {
        // With no data or no X labels the previous mDotList is kept; X labels are needed because
        // the widths of the first and last label set the horizontal extent of the plot.
        if (mDataList == null || mDataList.isEmpty()) {
            return;
        }

        if (mXDescList == null || mXDescList.isEmpty()) {
            return;
        }

        // 清除原来旧的数据
        mDotList.clear();

        // Y轴起始像素Y坐标 = 控件高度 - X轴下边的边距 - X轴描述文字的高度 - Y轴文字高度的一半
        float startDotY = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize() / 2;
        // Y轴终点像素Y坐标，Y轴文字高度的一半
        float endDotY = mYDescPaint.getTextSize() / 2;

        // 使用哪个最大值计算
        float xMaxValue = mXMaxValue > mDataList.size() ? mXMaxValue : mDataList.size();
        // 计算值会使用到 size - 1
        float xDescCount = xMaxValue - 1;

        // 起点X轴起始像素值 = X轴起始文字的一半 + X轴起始文字的偏移量
        float startDotX = mXDescPaint.measureText(mXDescList.get(0)) / 2 + mXDescMarginLeft;
        // 终点X轴起始像素值 = 控件宽度 - X轴结尾文字的一半 - X轴右边的边距
        float endDotX = mViewWidth - mXDescPaint.measureText(mXDescList.get(mXDescList.size() - 1)) / 2 - mXDescMarginRight;
        // 两点间的像素间隔
        float xDotDistance = (endDotX - startDotX) / xDescCount;

        // 计算所有数据点的像素点
        for (int i = 0; i < mDataList.size(); i++) {
            // X轴的像素坐标 = X轴起点像素坐标 + 像素点的间隔值
            float dotX = startDotX + xDotDistance * i;
            // Y轴的像素坐标 = Y轴起点像素坐标 - (Y轴起点像素坐标 - Y轴终点像素坐标) * (Y轴像素点数据值 - Y轴最小值) / (Y轴最大值 - Y轴最小值)
            float dotY = startDotY - (startDotY - endDotY) * (mDataList.get(i) - mYMinValue) / (mYMaxValue - mYMinValue);

            // y maps each value linearly between the bottom line (mYMinValue) and the top line
            // (mYMaxValue), each half a Y text height in from the plot edges. At density 1, a 228
            // px tall view gives a bottom of 228 - 10 - 12 - 6 = 200 and a top of 6, so 16 in
            // 0..32 lands at 200 - 194 * 16 / 32 = 103. x steps from the first X label's centre by
            // the span divided by max(mXMaxValue, size) - 1, so 7 values with 25 slots fill only
            // the first 7 of 25 positions.
            Dot dot = new Dot(dotX, dotY, mDataList.get(i));
            // 添加到集合中
            mDotList.add(dot);
        }

        // 左侧是否自动平滑延伸
        if (!mDotList.isEmpty() && mIsLeftDrawSpread) {
            // The left extension is computed before it is inserted, so it averages y and value
            // over up to the first three data dots and keeps x = 0, running the curve out flat to
            // the left edge.
            mDotList.add(0, getLeftSpreadDot());
        }

        // 右侧是否自动平滑延伸
        if (!mDotList.isEmpty() && mIsRightDrawSpread) {
            // The right extension is computed after the left one is inserted, so with one or two
            // data points the left extension is among the up to three trailing dots averaged; its
            // x is the full view width.
            mDotList.add(getRightSpreadDot());
        }
    }

    /** 自动计算出左侧延伸点 */
    private Dot getLeftSpreadDot() {
        // Averages one, two or three leading dots depending on the list size; leading y values of
        // 100, 120 and 140 give an extension y of 120.
        Dot dot = new Dot();
        if (mDotList.isEmpty()) {
            return dot;
        } else if (mDotList.size() == 1) {
            Dot before = mDotList.get(0);

            dot.y = before.y;
            dot.data = before.data;
        } else if (mDotList.size() == 2) {
            Dot before1 = mDotList.get(0);
            Dot before2 = mDotList.get(1);

            dot.y = (before1.y + before2.y) / 2;
            dot.data = (before1.data + before2.data) / 2;
        } else {
            Dot before1 = mDotList.get(0);
            Dot before2 = mDotList.get(1);
            Dot before3 = mDotList.get(2);

            dot.y = (before1.y + before2.y + before3.y) / 3;
            dot.data = (before1.data + before2.data + before3.data) / 3;
        }

        return dot;
    }

    /** 自动计算出右侧延伸点 */
    private Dot getRightSpreadDot() {
        // Uses the same averaging as the left side but over the last one to three dots, with x set
        // to mViewWidth so the curve reaches the right edge.
        Dot dot = new Dot();
        if (mDotList.isEmpty()) {
            return dot;
        } else {
            // 最终填充的X轴坐标
            dot.x = mViewWidth;
        }

        if (mDotList.size() == 1) {
            Dot before = mDotList.get(mDotList.size() - 1);

            dot.y = before.y;
            dot.data = before.data;
        } else if (mDotList.size() == 2) {
            Dot before1 = mDotList.get(mDotList.size() - 1);
            Dot before2 = mDotList.get(mDotList.size() - 2);

            dot.y = (before1.y + before2.y) / 2;
            dot.data = (before1.data + before2.data) / 2;
        } else {
            Dot before1 = mDotList.get(mDotList.size() - 1);
            Dot before2 = mDotList.get(mDotList.size() - 2);
            Dot before3 = mDotList.get(mDotList.size() - 3);

            dot.y = (before1.y + before2.y + before3.y) / 3;
            dot.data = (before1.data + before2.data + before3.data) / 3;
        }

        return dot;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Order matters: the translucent shadow fill is painted after the curve and lies over the
        // stroke, and the grid lines are drawn last, over everything.
        canvas.save();
        // 画线
        drawChartLine(canvas);
        // 描下阴影
        drawShadow(canvas);
        // 画X轴的描述文字
        drawXDesc(canvas);
        // 画Y轴的描述文字
        drawYDesc(canvas);

        // 画Y直径线
        drawYDescLine(canvas);

        canvas.restore();
    }

    /** 画线 */
    private void drawChartLine(Canvas canvas) {
        if (mDotList == null || mDotList.isEmpty()) {
            return;
        }

        canvas.save();

        // 创建path
        Path path = new Path();
        // The path starts at the first dot, which is the left extension when that is enabled.
        path.moveTo(mDotList.get(0).x, mDotList.get(0).y);

        // 画线条
        for (int i = 0; i < mDotList.size() - 1; i++) {
            // 取出前后两点的X Y坐标
            Dot dotBefore = mDotList.get(i);
            Dot dotAfter = mDotList.get(i + 1);
            // 拿中间点的X坐标
            float dotMiddleX = (dotBefore.x + dotAfter.x) / 2;
            // Both control points sit at the horizontal midpoint, one at each end's height. The
            // curve therefore leaves and enters each dot horizontally and stays within the two
            // dots' y range; from (0, 100) to (40, 60) the controls are (20, 100) and (20, 60).
            Dot dotControlOne = new Dot(dotMiddleX, dotBefore.y);
            Dot dotControlTwo = new Dot(dotMiddleX, dotAfter.y);

            // moveTo、lineTo代表折线两点间最基础的路径
            // cubicTo表示的是两点间的贝塞尔曲线的路径，有两个控制点
            path.lineTo(dotBefore.x, dotBefore.y);
            path.cubicTo(dotControlOne.x, dotControlOne.y, dotControlTwo.x, dotControlTwo.y, dotAfter.x, dotAfter.y);
        }
        path.lineTo(mDotList.get(mDotList.size() - 1).x, mDotList.get(mDotList.size() - 1).y);

        canvas.drawPath(path, mChartLinePaint);

        canvas.restore();
    }

    /** 描下阴影 */
    private void drawShadow(Canvas canvas) {
        if (mDotList == null || mDotList.isEmpty()) {
            return;
        }

        canvas.save();

        // 用于计算出最高点（Y坐标最小）
        float startDotY = mDotList.get(0).y;

        // 画线条
        Path path = new Path();
        path.moveTo(mDotList.get(0).x, mDotList.get(0).y);

        // Builds the same curve as drawChartLine while tracking the smallest y, the highest point
        // on screen, so the gradient starts exactly at the curve's peak.
        for (int i = 0; i < mDotList.size() - 1; i++) {
            Dot dotBefore = mDotList.get(i);
            Dot dotAfter = mDotList.get(i + 1);
            // 计算最高点
            if (startDotY > dotAfter.y) {
                startDotY = dotAfter.y;
            }

            // 拿中间点的X坐标
            float dotMiddleX = (dotBefore.x + dotAfter.x) / 2;
            Dot dotControlOne = new Dot(dotMiddleX, dotBefore.y);
            Dot dotControlTwo = new Dot(dotMiddleX, dotAfter.y);

            // moveTo、lineTo代表折线两点间最基础的路径
            // cubicTo表示的是两点间的贝塞尔曲线
            path.lineTo(dotBefore.x, dotBefore.y);
            path.cubicTo(dotControlOne.x, dotControlOne.y, dotControlTwo.x, dotControlTwo.y, dotAfter.x, dotAfter.y);
        }

        // Y轴结束的坐标位置
        float endDotY = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize() / 2;
        // 追加底部的点
        path.lineTo(mDotList.get(mDotList.size() - 1).x, mDotList.get(mDotList.size() - 1).y);
        // Drops from the last dot to the baseline, the y that prepareDotData gives mYMinValue,
        // then runs back under the first dot; close() joins the outline so the fill covers the
        // area between the curve and the baseline.
        path.lineTo(mDotList.get(mDotList.size() - 1).x, endDotY);
        path.lineTo(mDotList.get(0).x, endDotY);
        path.close();

        // 玩阴影填充
        LinearGradient linearGradient = new LinearGradient(mViewWidth / 2, startDotY, mViewWidth / 2, endDotY, mShadowColorArray, null, Shader.TileMode.MIRROR);
        // The gradient runs vertically from the peak to the baseline. With null positions the
        // colours are spread evenly, six colours at steps of one fifth of that height, and MIRROR
        // reflects them outside that span. It is rebuilt on each draw because the peak moves with
        // the data.
        mShadowPaint.setShader(linearGradient);

        canvas.drawPath(path, mShadowPaint);

        canvas.restore();
    }

    /** 画X轴的描述文字 */
    private void drawXDesc(Canvas canvas) {
        if (null == mXDescList || mXDescList.isEmpty()) {
            return;
        }

        canvas.save();

        // 头尾文字宽度
        float startDescWidth = mXDescPaint.measureText(mXDescList.get(0));
        // Label centres are spaced evenly between the first label's centre and the last one's, the
        // same span prepareDotData uses for dots. With 7 labels and 25 X slots, label k lines up
        // with dot 4k, since k/6 = 4k/24.
        float endDescWidth = mXDescPaint.measureText(mXDescList.get(mXDescList.size() - 1));
        // 两点间的像素间隔
        float xDescDistance = (mViewWidth - startDescWidth / 2 - endDescWidth / 2 - mXDescMarginLeft - mXDescMarginRight) / (mXDescList.size() - 1);

        // 计算所有点的像素点
        for (int i = 0; i < mXDescList.size(); i++) {
            // X轴的像素坐标 = X轴起点像素坐标 + 像素点的间隔值
            float dotX = startDescWidth / 2 + mXDescMarginLeft + xDescDistance * i;
            // Y轴的像素坐标
            float dotY= mViewHeight - mXDescMarginBottom;

            // 将文字填充中间，减去文字宽度的一半
            dotX = dotX - mXDescPaint.measureText(mXDescList.get(i)) / 2;

            // dotX was moved left by half this label's width to centre the text; dotY is the text
            // baseline, mXDescMarginBottom above the bottom edge.
            canvas.drawText(mXDescList.get(i), dotX, dotY, mXDescPaint);
        }

        canvas.restore();
    }

    /** 画Y轴的描述文字 */
    private void drawYDesc(Canvas canvas) {
        if (null == mYDescList || mYDescList.isEmpty()) {
            return;
        }

        canvas.save();

        // 两点间的像素间隔
        float yDescDistance = (mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize()) / mYDescList.size();

        // Y轴起始高度
        float startDotY = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize();

        // 计算所有点的像素点
        for (int i = 0; i < mYDescList.size(); i++) {
            // X轴的像素坐标 = mYDescMarginLeft
            float dotX = mYDescMarginLeft;
            // Y轴的像素坐标 需要逐步递减
            float dotY = startDotY - yDescDistance * (i + 1);

            // The gap splits the height above the X labels, less one Y text height, into n steps,
            // and label i sits i + 1 steps above the X labels. The top baseline therefore lands
            // one Y text height from the top. With 4 labels in a 228 px view at density 1 the gap
            // is 194 / 4 = 48.5, and the baselines are 157.5, 109, 60.5 and 12.
            canvas.drawText(mYDescList.get(i), dotX, dotY, mYDescPaint);
        }

        canvas.restore();
    }

    /** 画Y轴直径线 */
    private void drawYDescLine(Canvas canvas) {
        if (null == mYDescList || mYDescList.isEmpty()) {
            return;
        }

        canvas.save();

        // 注意需要计算出当前Y轴描述文字集合中最长的那个文字
        float yMaxDescWidth = 0;

        // 计算文字
        for (String text : mYDescList) {
            float yTempDescWidth = mYDescPaint.measureText(text);

            // Finds the widest Y label, so that every grid line starts to the right of all the
            // labels.
            if (yMaxDescWidth < yTempDescWidth) {
                yMaxDescWidth = yTempDescWidth;
            }
        }

        // 两点间的像素间隔
        float yDescDistance = (mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize()) / mYDescList.size();

        // Y轴起始高度，再减去Y轴文字高度的一半
        float startDotY = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize() / 2;

        // 真实起始点
        float dotStartX = mXDescMarginLeft > mYDescMarginLeft + yMaxDescWidth ? mXDescMarginLeft : mYDescMarginLeft + yMaxDescWidth;

        // 计算所有点的像素点
        for (int i = 0; i < mYDescList.size(); i++) {
            // Y轴的像素坐标 需要逐步递减
            float dotStartY = startDotY - yDescDistance * (i + 1);

            // Each line sits half a Y text height above its label's baseline, which is exactly the
            // y that prepareDotData gives mYMinValue + (i + 1) * (mYMaxValue - mYMinValue) / n;
            // with the defaults the lines fall at 8, 16, 24 and 32. Each line starts at the larger
            // of mXDescMarginLeft and the right edge of the widest label, and runs to the right
            // edge of the view.
            Path path = new Path();
            path.moveTo(dotStartX, dotStartY);
            path.lineTo(mViewWidth, dotStartY);

            canvas.drawPath(path, mYDescLinePaint);
        }

        canvas.restore();
    }


    /** 设置X轴的数据介绍集合 */
    public void setXDescList(List<String> xDescList) {
        // The caller's list itself is kept, so later changes to it show on the next draw. This
        // setter and the other layout setters do not invalidate or rebuild mDotList, so positions
        // change only after the next measure pass or setData call.
        this.mXDescList = xDescList;
    }

    /** 设置Y轴的数据介绍集合 */
    public void setYDescList(List<String> yDescList) {
        this.mYDescList = yDescList;
    }

    /**
     * 设置要填充的数据（该集合的size需要和mXDescList一致才能对的上等份）
     * 也有可能出现不一致的，比如mXDescList有24个值，分24份，而传递的值只有7个数据
     *
     */
    public void setData(List<Float> dataList) {
        // Null or empty input is ignored and the previous data kept; otherwise the values are
        // copied into mDataList, so later changes to the caller's list do not affect the chart.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        this.mDataList.clear();
        this.mDataList.addAll(dataList);

        // 计算点坐标并进行封装
        prepareDotData();

        invalidate();
    }

    /** 设置X轴描述文字距离底边的高度 */
    public void setXDescMarginBottom(int xDescMarginBottom) {
        // Margins and widths given to setters are in pixels, while the defaults are converted from
        // dp.
        this.mXDescMarginBottom = xDescMarginBottom;
    }

    /** 设置X轴描述文字距离左边距 */
    public void setXDescMarginLeft(int xDescMarginLeft) {
        this.mXDescMarginLeft = xDescMarginLeft;
    }

    /** 设置X轴描述文字距离右边距 */
    public void setXDescMarginRight(int xDescMarginRight) {
        this.mXDescMarginRight = xDescMarginRight;
    }

    /** 设置Y轴描述文字距离左边距 */
    public void setYDescMarginLeft(int yDescMarginLeft) {
        this.mYDescMarginLeft = yDescMarginLeft;
    }

    /** 设置折线的颜色 */
    public void setChartLineColor(int color) {
        this.mChartLinePaint.setColor(color);
    }

    /** 设置折线的宽度 */
    public void setChartLineWidth(int width) {
        this.mChartLinePaint.setStrokeWidth(width);
    }

    /**
     * 设置阴影的颜色（6个渐变）
     *
     * @param color 色值
     */
    public void setShadowColor(int color) {
        // 计算出6个渐变的颜色
        int colorAlphaZero = color & 0xFEFFFFFF;
        // Each mask keeps the RGB bits and ANDs the alpha byte, so an opaque colour gets alphas
        // 0xFE, 0xCC, 0x88, 0x44 and 0x2A, with a last stop of 0; 0xff80cbc4 & 0xCCFFFFFF gives
        // 0xCC80cbc4.
        int colorAlphaFifth = color & 0xCCFFFFFF;
        int colorAlphaTen = color & 0x88FFFFFF;
        int colorAlphaTwentyFour = color & 0x44FFFFFF;
        int colorAlphaTwentyEight = color & 0x2AFFFFFF;
        int colorAlphaThirtyFour = 0;

        int shadowColorArray[] = {colorAlphaZero, colorAlphaFifth, colorAlphaTen, colorAlphaTwentyFour, colorAlphaTwentyEight, colorAlphaThirtyFour};

        // These six colours become the gradient stops from the curve's peak down to the baseline
        // in drawShadow.
        setShadowColor(shadowColorArray);
    }

    /** 设置阴影的渐变颜色 */
    public void setShadowColor(int colorArray[]) {
        // The array is stored as given and its colours are spread evenly by drawShadow;
        // LinearGradient needs at least two colours.
        this.mShadowColorArray = colorArray;
    }

    /** 设置Y轴直径的颜色 */
    public void setYDescLineColor(int color) {
        this.mYDescLinePaint.setColor(color);
    }

    /** 设置Y轴直径的宽度 */
    public void setYDescLineWidth(int width) {
        this.mYDescLinePaint.setStrokeWidth(width);
    }


    /** 设置X轴描述文字的颜色 */
    public void setXDescColor(int color) {
        this.mXDescPaint.setColor(color);
    }

    /** 设置Y轴描述文字的颜色 */
    public void setYDescColor(int color) {
        this.mYDescPaint.setColor(color);
    }

    /** 设置Y轴的最大值 */
    public void setYMaxValue(int yMaxValue) {
        // mYMaxValue - mYMinValue is the divisor in prepareDotData, so the two must differ; a new
        // value applies when the dots are next rebuilt.
        this.mYMaxValue = yMaxValue;
    }

    /** 设置Y轴的最小值 */
    public void setYMinValue(int yMinValue) {
        this.mYMinValue = yMinValue;
    }

    /** 设置X轴的最大值 */
    public void setXMaxValue(int xMaxValue) {
        // A value above the data size spreads the dots over only part of the width; a smaller
        // value has no effect, because the larger of the two is used.
        this.mXMaxValue = xMaxValue;
    }

    /** 设置左侧是否自动平滑延伸 */
    public void setLeftDrawSpread(boolean isLeftDrawSpread) {
        // The extension flags apply the next time mDotList is rebuilt.
        this.mIsLeftDrawSpread = isLeftDrawSpread;
    }

    /** 设置右侧是否自动平滑延伸 */
    public void setRightDrawSpread(boolean isRightDrawSpread) {
        this.mIsRightDrawSpread = isRightDrawSpread;
    }
}
