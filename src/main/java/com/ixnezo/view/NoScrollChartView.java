/*
 * Draws a fixed, non-scrolling line chart: X labels spaced evenly along the bottom, Y labels
 * stacked up the left with a dashed grid line for each, and a smoothed curve through the data with
 * a gradient-filled area under it. setData stores raw values and onMeasure stores the view size,
 * and both feed prepareDotData, which maps each value to a pixel Dot in mDotList. prepareDotData
 * can also pad the list with averaged edge dots at x 0 and at the view width. onDraw only reads
 * mDotList and the label lists, so most setters change the picture only after the next setData or
 * measure pass and a redraw.
 */
package com.ixnezo.view;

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
 * 曲线图控件（无滚动）
 */
public class NoScrollChartView extends View {
    private final static int DF_X_TEXT_COLOR = 0x66000000;//X描述文本颜色（半透明黑）
    private final static int DF_X_TEXT_SIZE = 12;//X描述文本大小（dp）
    private final static int DF_X_DESC_MARGIN_BOTTOM = 10;//X描述文本外边距：下（dp）
    private final static int DF_X_DESC_MARGIN_LEFT = 10;//X描述文本外边距：左（dp）
    private final static int DF_X_DESC_MARGIN_RIGHT = 10;//X描述文本外边距：右（dp）

    private final static int DF_Y_TEXT_COLOR = 0x66000000;//Y描述文本颜色（半透明黑）
    private final static int DF_Y_TEXT_SIZE = 12;//Y描述文本大小（dp）
    private final static int DF_Y_DESC_MARGIN_LEFT = 10;//Y描述文本外边距：左（dp）

    private final static int DF_CHART_LINE_COLOR = 0xff80cbc4;//图表线颜色（青绿）
    private final static int DF_CHART_LINE_WIDTH = 1;//图表线宽度（dp）

    private final static int DF_Y_TEXT_LINE_COLOR = 0x08000000;//Y描述线颜色（半透明黑）
    private final static int DF_Y_TEXT_LINE_WIDTH = 1;//Y描述线宽度（dp）

    private final static int DF_SHADOW_COLOR = 0xff80cbc4;//阴影默认颜色（青绿）

    /**
     * Margins start as dp defaults converted here, but the margin setters below store whatever
     * they receive as pixels.
     */
    private int mXDescMarginBottom = dip2px(DF_X_DESC_MARGIN_BOTTOM);//X描述文本外边距：下（像素）
    private int mXDescMarginLeft = dip2px(DF_X_DESC_MARGIN_LEFT);//X描述文本外边距：左（像素）
    private int mXDescMarginRight = dip2px(DF_X_DESC_MARGIN_RIGHT);//X描述文本外边距：右（像素）
    private int mYDescMarginLeft = dip2px(DF_Y_DESC_MARGIN_LEFT);//Y描述文本外边距：左（像素）
    /**
     * Values from mYMinValue to mYMaxValue map linearly from the zero line up to the top grid
     * line; the two must differ, since prepareDotData divides by their difference.
     */
    private int mYMaxValue;//Y轴描述最大值
    private int mYMinValue = 0;//Y轴描述最小值
    /**
     * Sets how many X slots the width is split into when there are fewer data values than this;
     * see prepareDotData.
     */
    private int mXMaxValue;//X轴最大值
    private int mViewWidth;//控件宽度（像素）
    private int mViewHeight;//控件高度（像素）
    private Paint mYDescPaint;//Y描述文本画笔
    private Paint mXDescPaint;//X描述文本画笔
    private Paint mYDescLinePaint;//Y描述线画笔
    private Paint mChartLinePaint;//曲线图画笔
    private Paint mShadowPaint;//阴影画笔

    private List<String> mXDescList;//X描述集合
    private List<String> mYDescList;//Y描述集合
    private List<Float> mDataList;//数据集合
    /**
     * Pixel positions built by prepareDotData, ordered left to right and including any edge spread
     * dots; drawChartLine and drawShadow both walk it.
     */
    private List<Dot> mDotList;//坐标点集合
    /**
     * Gradient colors for the filled area, spread evenly from the curve's highest point down to
     * the zero line.
     */
    private int[] mShadowColorArray;//阴影颜色数组
    /**
     * When set, prepareDotData adds an extra dot at x 0, so the curve starts at the left edge
     * instead of at the first data point.
     */
    private boolean mIsLeftDrawSpread = true;//左侧是否绘制扩散（默认开启）
    private boolean mIsRightDrawSpread = true;//右侧是否绘制扩散（默认开启）

    public NoScrollChartView(Context context) {
        super(context);
        init();
    }

    public NoScrollChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoScrollChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * dp转像素
     */
    private int dip2px(float dipValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10dp
        // at density 2.75 gives 27.5 + 0.5 = 28.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 绘制曲线图
     */
    private void drawChartLine(Canvas canvas) {
        if (mDotList == null || mDotList.isEmpty()) {
            return;
        }
        canvas.save();
        Path path = new Path();
        //路径起点
        path.moveTo(mDotList.get(0).x, mDotList.get(0).y);

        // Each segment is a cubic whose two control points sit at the horizontal midpoint, one at
        // the start's height and one at the end's, so the curve leaves and enters every dot level
        // and stays between the two dots' heights.
        for (int i = 0; i < mDotList.size() - 1; i++) {
            Dot start = mDotList.get(i);
            Dot end = mDotList.get(i + 1);
            float xMiddle = (start.x + end.x) / 2;
            Dot dot1 = new Dot(xMiddle, start.y);
            Dot dot2 = new Dot(xMiddle, end.y);

            path.lineTo(start.x, start.y);
            path.cubicTo(dot1.x, dot1.y, dot2.x, dot2.y, end.x, end.y);
        }

        //路径终点
        path.lineTo(mDotList.get(mDotList.size() - 1).x, mDotList.get(mDotList.size() - 1).y);

        // This is drawn before the shadow in onDraw, so the fill is painted over the stroke.
        canvas.drawPath(path, mChartLinePaint);

        canvas.restore();
    }

    /**
     * 绘制阴影
     */
    private void drawShadow(Canvas canvas) {
        if (mDotList == null || mDotList.isEmpty()) {
            return;
        }
        canvas.save();
        //阴影顶点y
        float shaderTopY = mDotList.get(0).y;
        Path path = new Path();
        //路径起点
        path.moveTo(mDotList.get(0).x, mDotList.get(0).y);

        // Builds the same curve as drawChartLine so it can be closed into an area; the loop also
        // records the smallest y, the curve's highest point on screen, as the gradient's top.
        for (int i = 0; i < mDotList.size() - 1; i++) {
            Dot start = mDotList.get(i);
            Dot end = mDotList.get(i + 1);
            shaderTopY = shaderTopY > end.y ? end.y : shaderTopY;
            float xMiddle = (start.x + end.x) / 2;
            Dot dot1 = new Dot(xMiddle, start.y);
            Dot dot2 = new Dot(xMiddle, end.y);

            path.lineTo(start.x, start.y);
            path.cubicTo(dot1.x, dot1.y, dot2.x, dot2.y, end.x, end.y);
        }

        //阴影底部y
        float shadowBottomY = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize() / 2;
        //路径终点
        path.lineTo(mDotList.get(mDotList.size() - 1).x, mDotList.get(mDotList.size() - 1).y);
        // This bottom equals the y that prepareDotData gives the minimum Y value, so the area runs
        // down the right end, along the zero line, and close() brings it back up to the first dot.
        path.lineTo(mDotList.get(mDotList.size() - 1).x, shadowBottomY);
        //路径终点
        path.lineTo(mDotList.get(0).x, shadowBottomY);
        //闭合路径
        path.close();
        //着色器
        LinearGradient shader = new LinearGradient(mViewWidth / 2, shaderTopY, mViewWidth / 2, shadowBottomY, mShadowColorArray, null, Shader.TileMode.MIRROR);
        // A new gradient is built on each draw because its top depends on the current dots; with
        // null positions the colors are spaced evenly between that top and the zero line.
        mShadowPaint.setShader(shader);

        canvas.drawPath(path, mShadowPaint);

        canvas.restore();
    }

    /**
     * 绘制X描述
     */
    private void drawXDesc(Canvas canvas) {
        if (mXDescList == null || mXDescList.isEmpty()) {
            return;
        }
        canvas.save();

        float firstDescWidth = mXDescPaint.measureText(mXDescList.get(0));
        float lastDescWidth = mXDescPaint.measureText(mXDescList.get(mXDescList.size() - 1));
        // Labels are centered on evenly spaced points running from the first label's center to the
        // last label's center, which sit inside the left and right margins. Example: width 1080,
        // margins 30 and every label 90 wide give (1080 - 45 - 45 - 60) / 6 = 155, so the centers
        // fall at 75, 230, ..., 1005.
        float xStep = (mViewWidth - firstDescWidth / 2 - lastDescWidth / 2 - mXDescMarginLeft - mXDescMarginRight) / (mXDescList.size() - 1);
        //X轴描述底部=控件高度-描述外边距
        float xDescY = mViewHeight - mXDescMarginBottom;

        for (int i = 0; i < mXDescList.size(); i++) {
            //x轴描述起始中心位置=外边距+第一个描述文本宽度/2
            float startX = mXDescMarginLeft + firstDescWidth / 2;
            // Subtracting half of this label's own width centers it, since drawText takes the left
            // edge.
            float xDescX = startX + i * xStep - mXDescPaint.measureText(mXDescList.get(i)) / 2;
            canvas.drawText(mXDescList.get(i), xDescX, xDescY, mXDescPaint);
        }

        canvas.restore();
    }

    /**
     * 绘制Y描述
     */
    private void drawYDesc(Canvas canvas) {
        if (mYDescList == null || mYDescList.isEmpty()) {
            return;
        }
        canvas.save();

        //Y轴描述步进
        float yStep = (mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize()) / mYDescList.size();

        //Y轴描述底部=控件高度-描述外边距-描述文本大小
        float yDescY = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize();

        // The height between the X labels and one Y text size from the top is split into one band
        // per label, and label i sits at the top of band i, so the last baseline lands one text
        // size below the view's top. Example: a bottom of 234, text size 36 and 4 labels give a
        // step of 49.5 and baselines at 184.5, 135, 85.5 and 36.
        for (int i = 0; i < mYDescList.size(); i++) {
            canvas.drawText(mYDescList.get(i), mYDescMarginLeft, yDescY - (i + 1) * yStep, mYDescPaint);
        }

        canvas.restore();
    }

    /**
     * 绘制Y轴描述线
     */
    private void drawYDescLine(Canvas canvas) {
        if (mYDescList == null || mYDescList.isEmpty()) {
            return;
        }
        canvas.save();

        // The dashed lines start right of the widest Y label, or at the X left margin if that is
        // further right, so they do not cross the label text.
        float yDescMaxWidth = 0;
        for (String yDesc : mYDescList) {
            float width = mYDescPaint.measureText(yDesc);
            if (yDescMaxWidth < width) {
                yDescMaxWidth = width;
            }
        }

        //Y轴描述步进
        float yStep = (mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize()) / mYDescList.size();

        //Y轴描述线基准y=控件高度-描述外边距-描述文本大小-YTextSize/2
        float yDescLineY = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize() / 2;

        //Y轴描述线开始位置x
        float startX = (mXDescMarginLeft > (mYDescMarginLeft + yDescMaxWidth)) ? mXDescMarginLeft : (mYDescMarginLeft + yDescMaxWidth);

        // Line i uses the same step as drawYDesc but sits half a text size higher, roughly at
        // mid-height of label i. It lies where prepareDotData puts the value mYMinValue + (i + 1)
        // * (mYMaxValue - mYMinValue) / count, so with the defaults 0 to 32 and four labels the
        // lines mark 8, 16, 24 and 32.
        for (int i = 0; i < mYDescList.size(); i++) {
            float lineY = yDescLineY - (i + 1) * yStep;

            Path path = new Path();
            path.moveTo(startX, lineY);
            path.lineTo(mViewWidth, lineY);
            canvas.drawPath(path, mYDescLinePaint);
        }

        canvas.restore();
    }

    /**
     * 获取左侧扩散点
     */
    private Dot getLeftSpreadDot() {
        // The returned dot keeps x at 0, the left edge, and takes the mean y and value of the
        // first three dots, or of as many as exist; on an empty list all its fields stay zero.
        Dot dot = new Dot();
        if (!mDotList.isEmpty()) {
            if (1 == mDotList.size()) {
                dot.y = mDotList.get(0).y;
                dot.data = mDotList.get(0).data;

            } else if (2 == mDotList.size()) {
                dot.y = (mDotList.get(0).y + mDotList.get(1).y) / 2;
                dot.data = (mDotList.get(0).data + mDotList.get(1).data) / 2;

            } else {
                dot.y = (mDotList.get(0).y + mDotList.get(1).y + mDotList.get(2).y) / 3;
                dot.data = (mDotList.get(0).data + mDotList.get(1).data + mDotList.get(2).data) / 3;
            }
        }
        return dot;
    }

    /**
     * 获取右侧扩散点
     */
    private Dot getRightSpreadDot() {
        // Works like getLeftSpreadDot but sits at x = view width and averages the last dots.
        // prepareDotData calls it after inserting the left dot, so with two data points the left
        // dot joins the average: data dots at y 100 and 200 give a left dot at 150 and a right dot
        // at (200 + 100 + 150) / 3 = 150.
        Dot dot = new Dot();
        if (!mDotList.isEmpty()) {
            dot.x = mViewWidth;
            if (1 == mDotList.size()) {
                dot.y = mDotList.get(mDotList.size() - 1).y;
                dot.data = mDotList.get(mDotList.size() - 1).data;

            } else if (2 == mDotList.size()) {
                dot.y = (mDotList.get(mDotList.size() - 1).y + mDotList.get(mDotList.size() - 2).y) / 2;
                dot.data = (mDotList.get(mDotList.size() - 1).data + mDotList.get(mDotList.size() - 2).data) / 2;

            } else {
                dot.y = (mDotList.get(mDotList.size() - 1).y + mDotList.get(mDotList.size() - 2).y + mDotList.get(mDotList.size() - 3).y) / 3;
                dot.data = (mDotList.get(mDotList.size() - 1).data + mDotList.get(mDotList.size() - 2).data + mDotList.get(mDotList.size() - 3).data) / 3;
            }
        }
        return dot;
    }

    /**
     * Builds all paints from the dp defaults, then fills in default labels and the shadow
     * gradient; each constructor calls it, so the paints exist before any setter or draw.
     */
    private void init() {
        //X描述文本画笔
        mXDescPaint = new Paint();
        mXDescPaint.setAntiAlias(true);
        mXDescPaint.setTextSize(dip2px(DF_X_TEXT_SIZE));
        mXDescPaint.setColor(DF_X_TEXT_COLOR);

        //Y描述文本画笔
        mYDescPaint = new Paint();
        mYDescPaint.setAntiAlias(true);
        mYDescPaint.setTextSize(dip2px(DF_Y_TEXT_SIZE));
        mYDescPaint.setColor(DF_Y_TEXT_COLOR);

        //Y描述线画笔
        mYDescLinePaint = new Paint();
        mYDescLinePaint.setAntiAlias(true);
        mYDescLinePaint.setColor(DF_Y_TEXT_LINE_COLOR);
        mYDescLinePaint.setStyle(Paint.Style.STROKE);
        mYDescLinePaint.setStrokeWidth(dip2px(DF_Y_TEXT_LINE_WIDTH));
        //虚线
        mYDescLinePaint.setPathEffect(new DashPathEffect(new float[]{15, 15, 15, 15}, 5));

        //曲线图画笔
        mChartLinePaint = new Paint();
        mChartLinePaint.setAntiAlias(true);
        mChartLinePaint.setColor(DF_CHART_LINE_COLOR);
        mChartLinePaint.setStyle(Paint.Style.STROKE);
        mChartLinePaint.setStrokeWidth(dip2px(DF_CHART_LINE_WIDTH));

        //阴影画笔
        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.FILL);

        initData();
        // Runs after initData and the paint setup, and derives the fill gradient from the default
        // color.
        setShadowColor(DF_SHADOW_COLOR);
    }

    /**
     * 初始化默认数据
     */
    private void initData() {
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

        // With these defaults, 25 data values span the seven labels exactly, the last landing
        // under the last label; fewer values leave the curve short of the right side.
        mXMaxValue = 25;
        mYMaxValue = 32;

        mDataList = new ArrayList<>();
        // mDotList is created once here and afterwards only cleared and refilled.
        mDotList = new ArrayList<>();
    }

    /**
     * 加载视图
     */
    private void initView(int width, int height) {
        // Dots depend on the view size, so they are rebuilt whenever a measure pass supplies a
        // non-zero size.
        if (width > 0 && height > 0) {
            //准备坐标点数据
            prepareDotData();

            invalidate();
        }
    }

    /**
     * 准备坐标点数据
     */
    private void prepareDotData() {
        // Nothing is rebuilt when the data or X labels are missing, so mDotList then keeps its
        // previous dots.
        if (mDataList == null || mDataList.isEmpty() || mXDescList == null || mXDescList.isEmpty()) {
            return;
        }

        mDotList.clear();
        //Y轴最小值对应的y=控件高度-描述外边距-描述文本大小-YTextSize/2
        float yMax = mViewHeight - mXDescMarginBottom - mXDescPaint.getTextSize() - mYDescPaint.getTextSize() / 2;
        //Y轴最大值对应的y=YTextSize/2
        float yMin = mYDescPaint.getTextSize() / 2;
        // The width is split into mXMaxValue - 1 intervals when that gives more slots than the
        // data needs, and otherwise into one interval per gap between values. Example: 10 values
        // with mXMaxValue 25 use 24 intervals and end 9/24 of the way across, while 30 values use
        // 29 and reach the last label.
        float xSplit = mXMaxValue > mDataList.size() ? mXMaxValue - 1 : mDataList.size() - 1;
        float firstDescWidth = mXDescPaint.measureText(mXDescList.get(0));
        float lastDescWidth = mXDescPaint.measureText(mXDescList.get(mXDescList.size() - 1));
        float xStep = (mViewWidth - firstDescWidth / 2 - lastDescWidth / 2 - mXDescMarginLeft - mXDescMarginRight) / xSplit;
        for (int i = 0; i < mDataList.size(); i++) {
            float startX = mXDescMarginLeft + firstDescWidth / 2;
            float x = startX + i * xStep;
            // Screen y grows downward, so yMax is the pixel row of the minimum value and yMin that
            // of the maximum. Example: height 300, bottom margin 30 and both text sizes 36 give
            // yMax 216 and yMin 18; with a range of 0 to 32, a value of 16 maps to 216 - 0.5 * 198
            // = 117.
            float y = yMax - (mDataList.get(i) - mYMinValue) / (mYMaxValue - mYMinValue) * (yMax - yMin);
            mDotList.add(new Dot(x, y, mDataList.get(i)));
        }

        // Edge dots are added only after the data dots exist, since they average them; the left
        // one is inserted first, at index 0.
        if (!mDotList.isEmpty()) {
            if (mIsLeftDrawSpread) {
                //做起点扩散作为起点
                mDotList.add(0, getLeftSpreadDot());
            }

            if (mIsRightDrawSpread) {
                //做终点扩散作为终点
                mDotList.add(getRightSpreadDot());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The call order sets the layering: curve, then its fill over it, then labels and grid
        // lines on top.
        canvas.save();

        //绘制曲线图（正面）
        drawChartLine(canvas);

        //绘制阴影
        drawShadow(canvas);

        //X描述
        drawXDesc(canvas);

        //Y描述
        drawYDesc(canvas);

        //绘制Y轴描述线
        drawYDescLine(canvas);

        canvas.restore();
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

        // Dots are rebuilt here, before the size is reported, because their positions come from
        // mViewWidth and mViewHeight.
        initView(mViewWidth, mViewHeight);

        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /**
     * 设置曲线图颜色
     */
    public void setChartLineColor(int color) {
        mChartLinePaint.setColor(color);
    }

    /**
     * 设置曲线图线宽度
     */
    public void setChartLineWidth(int width) {
        // The width is used as pixels, unlike the dp default set in init.
        mChartLinePaint.setStrokeWidth(width);
    }

    /**
     * 设置数据
     */
    public void setData(List<Float> dataList) {
        // Null or empty input is ignored and the previous data is kept. If this is called before
        // the first measure, the dots are built against a zero size and then rebuilt once
        // onMeasure runs.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        // The values are copied into the view's own list, so later changes to the caller's list do
        // not affect the chart.
        mDataList.clear();
        mDataList.addAll(dataList);

        //准备坐标点数据
        prepareDotData();

        invalidate();
    }

    /**
     * 设置左侧是否绘制扩散
     */
    public void setLeftDrawSpread(boolean isLeftDrawSpread) {
        // This takes effect at the next dot rebuild (setData or a measure pass), not immediately.
        this.mIsLeftDrawSpread = isLeftDrawSpread;
    }

    /**
     * 设置右侧是否绘制扩散
     */
    public void setRightDrawSpread(boolean isRightDrawSpread) {
        this.mIsRightDrawSpread = isRightDrawSpread;
    }

    /**
     * 设置阴影颜色
     */
    public void setShadowColor(int alphaColor) {
        // Each mask keeps the color's RGB and ANDs its alpha byte with a falling value, and the
        // last entry is 0, fully transparent; the default 0xff80cbc4 yields alphas 0xfe, 0xcc,
        // 0x88, 0x44 and 0x2a, then 0.
        setShadowColor(new int[]{alphaColor & 0xfeffffff, alphaColor & 0xccffffff, alphaColor & 0x88ffffff, alphaColor & 0x44ffffff, alphaColor & 0x2affffff, alphaColor & 0});
    }

    /**
     * 设置阴影颜色数组
     */
    public void setShadowColor(int[] shadowColorArray) {
        // The array itself is stored and read again on each drawShadow.
        this.mShadowColorArray = shadowColorArray;
    }

    /**
     * 设置X描述颜色
     */
    public void setXDescColor(int color) {
        mXDescPaint.setColor(color);
    }

    /**
     * 设置X描述List
     * 其数量将会决定绘制X轴描述的个数
     */
    public void setXDescList(List<String> xDescList) {
        // The list is kept by reference; its size sets the label count, and drawXDesc divides by
        // size - 1, so the spacing needs at least two labels.
        this.mXDescList = xDescList;
    }

    /**
     * 设置X描述外边距：下
     */
    public void setXDescMarginBottom(int marginBottom) {
        // Pixels, not dp.
        this.mXDescMarginBottom = marginBottom;
    }

    /**
     * 设置X描述外边距：左
     */
    public void setXDescMarginLeft(int marginLeft) {
        this.mXDescMarginLeft = marginLeft;
    }

    /**
     * 设置X描述外边距：右
     */
    public void setXDescMarginRight(int marginRight) {
        this.mXDescMarginRight = marginRight;
    }

    /**
     * 设置X轴最大值
     */
    public void setXMaxValue(int xMaxValue) {
        // Read only by prepareDotData.
        this.mXMaxValue = xMaxValue;
    }

    /**
     * 设置Y描述颜色
     */
    public void setYDescColor(int color) {
        mYDescPaint.setColor(color);
    }

    /**
     * 设置Y描述线颜色
     */
    public void setYDescLineColor(int color) {
        mYDescLinePaint.setColor(color);
    }

    /**
     * 设置Y描述线宽度
     */
    public void setYDescLineWidth(int width) {
        // The width is used as pixels.
        mYDescLinePaint.setStrokeWidth(width);
    }

    /**
     * 设置Y描述List
     * 其数量将会决定绘制Y轴描述的个数
     */
    public void setYDescList(List<String> yDescList) {
        // Kept by reference; the labels and grid lines use its size, but the data mapping still
        // follows mYMinValue and mYMaxValue.
        this.mYDescList = yDescList;
    }

    /**
     * 设置Y描述外边距：左
     */
    public void setYDescMarginLeft(int marginLeft) {
        this.mYDescMarginLeft = marginLeft;
    }

    /**
     * 设置Y轴最大值
     */
    public void setYMaxValue(int yMaxValue) {
        // Like the other range setters, this changes dot positions only at the next rebuild.
        this.mYMaxValue = yMaxValue;
    }

    /**
     * 设置Y轴最小值
     */
    public void setYMinValue(int yMinValue) {
        this.mYMinValue = yMinValue;
    }

    /**
     * 坐标点
     */
    private class Dot {
        /**
         * x and y are pixel coordinates; data is the raw value, zero for dots made with the
         * no-argument or two-argument constructor.
         */
        float x;
        float y;
        float data;

        public Dot() {
        }

        public Dot(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public Dot(float x, float y, float data) {
            this.x = x;
            this.y = y;
            this.data = data;
        }
    }
}
