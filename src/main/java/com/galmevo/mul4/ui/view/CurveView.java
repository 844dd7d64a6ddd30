/*
 * Draws a gradient-filled curve over labelled axes from the bound CurveAdapter, which is a
 * SimpleCurveAdapter with random points by default. onDraw stops early while the adapter is
 * missing or invalid, or while the view has no measured size. Whenever the refresh flag is set,
 * initOrRefreshLayout rebuilds the gradient shader and refits the y label size. drawCurveLine then
 * fills each run of consecutive valid points, and drawAxis paints the axis line, labels, ticks and
 * ring markers on top. Text, lines and circles share one Paint, so the draw helpers set the style,
 * colour and size they need before drawing.
 */
package com.galmevo.mul4.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Description：可重复使用的曲线视图
 */

public class CurveView extends View {

    private final static boolean DEBUG = false;

    /**
     * May be null; onDraw then draws nothing.
     */
    private CurveAdapter mAdapter;

    /**
     * These six sizes are declared in dp, and init overwrites each one with its pixel value, so
     * all later code works in pixels.
     */
    private int mXAxisPosRad = 4;//x轴上的小圆的半径
    private int mXAxisPosStrokeWidth = 2;//x轴上的小圆的边框宽度
    /**
     * initOrRefreshLayout later replaces this with a size fitted to the longest y label. The same
     * value is also the top margin of the plot area in getYPointCoor and drawAxis.
     */
    private int mAxisYTextSize = 12;//y轴文字大小
    private int mAxisXTextSize = 14;//x轴文字大小
    private int mXAxisOffsetBottom = 36;//x轴偏移底部
    private int mXAxisTextOffset = 20;//x轴文字往上偏移的大小
    private int mStrokeColor = 0xFFFFFFFF;//圆环颜色
    private int mAxisLineColor = 0xFFFFFFFF;//坐标轴线颜色

    //坐标点颜色
    private int mCircleColor = 0xFFFE9362;
    //曲线上方颜色
    private int mLineTopColor = 0xFFFE9362;
    //曲线下方颜色
    private int mLineBottomColor = 0x00FFB05B;

    private int mShortLineColor;   //主要用来画靠近底部的小刻度

    private Paint mTextAndLinePaint;  //坐标轴文字与分割线画笔
    private Paint mCurvePaint;        //渐变色涂料
    private Path mCurvePath;          //曲线路径

    //用来标记刷新布局
    private boolean mNeedRefreshLayout = true;

    /**
     * Delegates to the two-argument constructor, so init runs on both paths.
     */
    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化,设置默认值
     *
     * @param context
     */
    private void init(Context context) {
        // 适配不同机型,将dp转px
        mXAxisPosRad = dp2Px(mXAxisPosRad);
        mXAxisPosStrokeWidth = dp2Px(mXAxisPosStrokeWidth);
        mAxisYTextSize = dp2Px(mAxisYTextSize);
        mAxisXTextSize = dp2Px(mAxisXTextSize);
        mXAxisOffsetBottom = dp2Px(mXAxisOffsetBottom);
        mXAxisTextOffset = dp2Px(mXAxisTextOffset);


        // Shared by axis text, lines and circles; its size, colour, style and alignment are
        // changed by each draw step that uses it.
        mTextAndLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextAndLinePaint.setTextSize(mAxisYTextSize);
        mTextAndLinePaint.setColor(Color.BLACK);
        mTextAndLinePaint.setTextAlign(Paint.Align.RIGHT);
        mTextAndLinePaint.setStyle(Paint.Style.FILL);

        // 短线的颜色默认为半透明白色
        // 与 mLineBottomColor 的区别，mShortLineColor只画很短一段线段，属于一个刻度。曲线则画很下方
        mShortLineColor = 0x66FFFFFF;

        // Used only for the area under the curve; its shader is set in initOrRefreshLayout, once
        // the height is known.
        mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurvePaint.setStyle(Paint.Style.FILL);
        mCurvePaint.setStrokeWidth(1);
        mCurvePath = new Path();
        // Binds sample data so the view has something to draw before the caller supplies its own
        // adapter.
        setCurveAdapter(new SimpleCurveAdapter());
    }

    /***
     * 绑定adapter
     * @param adapter
     */
    public void setCurveAdapter(CurveAdapter adapter) {
        // The old adapter is unbound first, so its notifyDataChanged no longer refreshes this
        // view.
        if (mAdapter != null) {
            mAdapter.detach();
        }
        mAdapter = adapter;
        // New labels can change the fitted y text size, so the layout is rebuilt on the next draw.
        setRefreshEnable(true);
        invalidate();
        if (mAdapter != null) {
            mAdapter.attach(this);
        }
    }

    /***
     * 设置坐标轴线颜色
     * @param color
     */
    public void setTextAndLineColor(int color) {
        // drawAxis reads this colour on the next draw; this setter does not request a draw.
        mAxisLineColor = color;
    }

    /***
     * 设置曲线上方的颜色
     * @param color
     */
    public void setLineTopColor(int color) {
        mLineTopColor = color;
        // The gradient is rebuilt only when the refresh flag is set, so the flag must be set
        // before invalidating.
        setRefreshEnable(true);
        invalidate();
    }

    /***
     * 设置曲线下方的颜色
     * @param color
     */
    public void setLineBottomColor(int color) {
        mLineBottomColor = color;
        setRefreshEnable(true);
        invalidate();
    }

    /**
     * 设置坐标点的颜色
     *
     * @param color
     */
    public void setCirclePointColor(int color) {
        // drawPointCircle and drawRingCircle pick this up on the next draw; nothing is invalidated
        // here.
        mCircleColor = color;
    }

    /***
     * dp转化为px
     *
     * @param dp
     * @return
     */
    private int dp2Px(int dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Rounds half up; for example, 12 dp at density 2.625 is 31.5 + 0.5, which casts to 32 px.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An invalid adapter would make the scaling below divide by zero.
        if (mAdapter == null || mAdapter.isInvalidAdapter()) {
            return;
        }
        // 视图尚未测量时不绘制
        if(!initOrRefreshLayout()){
            return;
        }
        // The curve goes first so that the axis line, labels and markers are painted over the
        // fill.
        drawCurveLine(canvas);
        drawAxis(canvas);
    }

    /***
     * 绘制曲线及其下方的渐变填充, 连续的有效点成为一组
     *
     * @param canvas
     */
    private void drawCurveLine(Canvas canvas) {
        //标记第一个点绘制前
        boolean isFirstPoint = true;
        //有效点的个数
        int validPointNum = 0;
        //X轴两端各留出半格的位置来适应x轴的字长
        float halfTextOff = getMeasuredWidth() * 0.5f / mAdapter.getXAxisText().size();
        // Example: width 600 with 6 x labels gives halfTextOff 50 and a usable width of 500. With
        // an x maximum of 6, xPointDist is about 83.3, so x=0 lands at 50 and x=6 at 550.
        float xAxisAllPos = getMeasuredWidth() - halfTextOff * 2;
        //相邻两个坐标轴的点的距离
        float xPointDist = xAxisAllPos / mAdapter.getXAxisPosNum();

        List<CurvePoint> coordinate = mAdapter.getCoordinate();
        // Each run of consecutive valid points becomes its own filled shape. For validity T,T,F,T:
        // i=0 opens a group and curves to point 1, i=1 sees an invalid next point and fills group
        // {0,1}, i=2 is skipped, and i=3 is last and alone, so it becomes a circle.
        for (int i = 0; i < coordinate.size(); i++) {
            CurvePoint curPoint = coordinate.get(i);
            // An invalid point was already treated as a group break by the look-ahead at the
            // previous index.
            if (!curPoint.valid) {
                continue;
            }
            // 当前点的x坐标
            float curPointX = curPoint.x * xPointDist + halfTextOff;
            validPointNum++;
            //第一个点，生成曲线的底部点
            if (isFirstPoint) {
                //曲线路径重置
                mCurvePath.reset();
                // A group starts on the bottom edge under its first point, so closing the path
                // encloses the area down to the bottom.
                mCurvePath.moveTo(curPointX, getMeasuredHeight());
                //是否是第一个点
                isFirstPoint = false;
                //画出第一个点
                mCurvePath.lineTo(curPointX, getYPointCoor(curPoint));
            }

            //最后一个点, 结束当前组
            if (i == coordinate.size() - 1) {
                //画线或点
                if (validPointNum == 1) {
                    // A single valid point encloses no area, so it is drawn as a solid circle
                    // instead.
                    drawPointCircle(canvas, curPointX, getYPointCoor(curPoint));
                } else {
                    // Drops to the bottom edge under the last point; close() then joins back to
                    // the starting bottom point.
                    mCurvePath.lineTo(curPointX, getMeasuredHeight());
                    mCurvePath.close();
                    canvas.drawPath(mCurvePath, mCurvePaint);
                }

                //新点未开始前,关键点的个数为0
                validPointNum = 0;
                //新一轮的点使用
                isFirstPoint = true;
            } else {
                // 后一个点无效, 有效的点单独成组
                if (!coordinate.get(i + 1).valid) {
                    //画线或点
                    if (validPointNum == 1) {
                        // Same group ending as the last-point case, triggered here by an invalid
                        // next point.
                        drawPointCircle(canvas, curPointX, getYPointCoor(curPoint));
                    } else {
                        mCurvePath.lineTo(curPointX, getMeasuredHeight());
                        mCurvePath.close();
                        canvas.drawPath(mCurvePath, mCurvePaint);
                    }

                    // 当前组结束
                    validPointNum = 0;
                    isFirstPoint = true;
                } else {
                    CurvePoint nextPoint = coordinate.get(i + 1);
                    // 如果下一个点有效则进行画点
                    if (nextPoint.valid) {
                        // 拟合中间点的坐标
                        float nextPointX = nextPoint.x * xPointDist + halfTextOff;
                        // Both control points sit at the horizontal midpoint, one at the current y
                        // and one at the next y, so each segment leaves and arrives level. For
                        // example, a segment from x 100 to x 200 puts both controls at x 150.
                        float nPointx = (nextPointX - curPointX) / 2.0f + curPointX;
                        mCurvePath.cubicTo(nPointx, getYPointCoor(curPoint),
                                nPointx, getYPointCoor(nextPoint), nextPointX, getYPointCoor(nextPoint));
                    }
                }
            }
        }
    }

    /**
     * 根据point坐标值得到坐标轴所对应的坐标点y值
     *
     * @param curPoint
     * @return
     */
    private float getYPointCoor(CurvePoint curPoint) {
        //y轴的所有距离,刚好一屏
        int yAxisAllPos = getMeasuredHeight() - mXAxisOffsetBottom - mAxisYTextSize;
        // Maps y from 0..maximum so that 0 falls on the x axis line and the maximum falls
        // mAxisYTextSize below the top. Example: height 400, bottom offset 54 and text size 18
        // give a plot height of 328. With maximum 5, y=5 maps to 18 and y=0 maps to 346, the x
        // axis line in drawAxis.
        return yAxisAllPos * (mAdapter.getYAxisPosNum() - curPoint.y) / mAdapter.getYAxisPosNum() + mAxisYTextSize;

    }

    /***
     * 单个有效点画成实心圆
     */
    private void drawPointCircle(Canvas canvas, float x, float y) {
        // Uses the same radius as the ring markers on the x axis.
        mTextAndLinePaint.setColor(mCircleColor);
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, mXAxisPosRad, mTextAndLinePaint);
    }

    /**
     * 绘制坐标轴
     *
     * @param canvas
     */
    private void drawAxis(Canvas canvas) {
        // y轴的所有距离,刚好一屏
        int yAxisAllPos = getMeasuredHeight() - mXAxisOffsetBottom - mAxisYTextSize;

        // x轴坐标线所要画的位置(x轴颜色)
        int xAxisPos = yAxisAllPos + mAxisYTextSize;

        //x轴坐标线刻度所要画的位置(靠近底部的短线条)
        int xAxisLinePos = getMeasuredHeight() - mXAxisOffsetBottom + mAxisXTextSize;

        //获取每个坐标轴文字中心所在的位置（包括x轴和y轴）
        mTextAndLinePaint.setTextSize(mAxisXTextSize);
        // getTextLine returns a baseline, so the x labels are vertically centred on the same line
        // as the short ticks.
        int xTextcenter = getTextLine(getMeasuredHeight() - mXAxisOffsetBottom + mAxisXTextSize, mTextAndLinePaint);
        // The font metrics depend on text size, so the size is set before each getTextLine call.
        mTextAndLinePaint.setTextSize(mAxisYTextSize);
        int yTextcenter = getTextLine(mAxisYTextSize, mTextAndLinePaint);

        //画x坐标轴线
        mTextAndLinePaint.setColor(mAxisLineColor);
        mTextAndLinePaint.setStrokeWidth(1);
        canvas.drawLine(0, xAxisPos, getMeasuredWidth(), xAxisPos, mTextAndLinePaint);

        //X轴字的个数
        int xTuxtSize = mAdapter.getXAxisText().size();
        // Integer division: width 605 with 6 labels gives 100, so label centres sit at 50, 150 and
        // so on up to 550. The ticks below use the unrounded 100.83.
        int xTextDist = getMeasuredWidth() / xTuxtSize;
        //左右缓冲半格的位置
        int xTextOff = xTextDist / 2;
        float xRindexDist = getMeasuredWidth() * 1.0f / xTuxtSize;
        // Y轴字的个数
        int yTextSize = mAdapter.getYAxisText().size();
        //y坐标轴点上的y间隔
        int ypointDist = yAxisAllPos / yTextSize;

        List<String> yAxisText = mAdapter.getYAxisText();
        //从下往上所画的y刻度
        for (int i = yTextSize - 1; i >= 0; i--) {
            // i counts down while the label index counts up, so the first y label is drawn lowest
            // and the last at the top. Each label is right-aligned to end just left of the first
            // ring marker.
            drawAlignYAxisText(canvas, xTextOff - mXAxisPosRad - mXAxisPosStrokeWidth,
                    ypointDist * i + yTextcenter,
                    yAxisText.get(yTextSize - 1 - i));
        }
        //画x轴刻度和底部字
        List<String> xAxisText = mAdapter.getXAxisText();
        for (int i = 0; i < xTuxtSize; i++) {
            //两边各留半格, 使文字居中于各自的格子
            int pointxOff = xTextOff + xTextDist * i;
            //画文字
            drawAlignXAxisText(canvas, pointxOff, xTextcenter, xAxisText.get(i));
            //画中间点
            drawRingCircle(canvas, pointxOff, xAxisPos);


            //画坐标线短的刻度
            if (i != (mAdapter.getXAxisText().size() - 1)) {
                // Ticks fall on the borders between label cells, so there is one fewer tick than
                // labels. Each tick spans mAxisXTextSize, centred on the x label line.
                mTextAndLinePaint.setStyle(Paint.Style.FILL);
                mTextAndLinePaint.setColor(mShortLineColor);
                // Truncated to a whole pixel; for example, 100.83 × 2 draws at x 201.
                float x = (int) (xRindexDist * (i + 1));
                canvas.drawLine(x, xAxisLinePos - mAxisXTextSize / 2,
                        x, xAxisLinePos + mAxisXTextSize / 2, mTextAndLinePaint);
            }
        }
    }

    /***
     * 画外圆与内圆
     * @param canvas
     * @param x
     * @param y
     */
    private void drawRingCircle(Canvas canvas, int x, int y) {
        // Filling and stroking covers the radius plus half the stroke width. The plain fill at the
        // radius then paints the inner disc over it, leaving a ring of mStrokeColor.
        mTextAndLinePaint.setColor(mStrokeColor);
        mTextAndLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTextAndLinePaint.setStrokeWidth(mXAxisPosStrokeWidth);
        canvas.drawCircle(x, y, mXAxisPosRad, mTextAndLinePaint);
        mTextAndLinePaint.setColor(mCircleColor);
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, mXAxisPosRad, mTextAndLinePaint);
    }

    /**
     * 得到文字所在的中心线Position
     *
     * @param position
     * @param paint
     */
    private int getTextLine(int position, Paint paint) {
        // Font metrics top is negative and bottom is positive, so subtracting their average pushes
        // the baseline down to centre the glyphs. For example, top -20 and bottom 5 give position
        // + 7, because -15 / 2 is -7 in integer division.
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        int baseline = position -
                (fontMetricsInt.bottom + fontMetricsInt.top) / 2;
        return baseline;
    }

    /***
     * 设置刷新
     * @param refresh
     */
    public void setRefreshEnable(boolean refresh) {
        // Only sets the flag; the caller must invalidate for it to take effect.
        mNeedRefreshLayout = refresh;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the height and the label fit depends on the width, so both must be
        // rebuilt.
        setRefreshEnable(true);
    }


    /**
     * 根据文字所占位置反推其字体的大小
     *
     * @param text         要测量的文字
     * @param defaultSize  当前文字大小
     * @param writtenAreas 可写入的宽度
     */
    private int adjustTextSize(String text, int defaultSize, int writtenAreas) {
        // A non-positive width returns defaultSize unchanged.
        if (writtenAreas <= 0) {
            return defaultSize;
        }
        float textWidth;
        int textSize;
        textSize = defaultSize;
        // Measures with a fresh default Paint and lowers the size one pixel at a time until the
        // text is strictly narrower than writtenAreas.
        Paint pt = new Paint();
        while (true) {
            pt.setTextSize(textSize);
            textWidth = pt.measureText(text);
            if (textWidth < writtenAreas) {
                return textSize;
            }
            textSize--;
        }
    }

    /**
     * 视图尺寸有效时按需刷新渐变和y轴字号
     * 返回是否可以绘制
     */
    private boolean initOrRefreshLayout() {
        int Width = getMeasuredWidth(), Height = getMeasuredHeight();
        // Before measurement there is no height for the gradient or width for the label fit.
        if (Width == 0 || Height == 0) {
            return false;
        }

        // 初始化内部元素
        if (!mNeedRefreshLayout) {
            // The layout is still current, so the previous shader and text size are kept.
            return true;
        }
        // 刷新控件,防止多次刷新
        mNeedRefreshLayout = false;

        // 根据控件大小获取渐变点
        LinearGradient shader = new LinearGradient(
                0, 0, 0, Height,
                new int[]{mLineTopColor, mLineBottomColor}, null,
                Shader.TileMode.CLAMP);
        // Vertical gradient over the full view height, from the top colour at y 0 to the bottom
        // colour at the bottom edge, clamped outside that range.
        mCurvePaint.setShader(shader);

        mCurvePaint.setColor(mLineTopColor);


        //y轴最长的文字
        String maxText = getMaxYAxisText();
        //X轴半格的宽度
        float xAxisAllPos = getMeasuredWidth() / mAdapter.getXAxisText().size() * 0.5f;
        // Example: width 600 with 6 labels gives a half cell of 50. Radius 6 and stroke 3 are
        // subtracted here and again below, leaving 32 px for the widest y label.
        int xTextSize = (int) (xAxisAllPos - mXAxisPosRad - mXAxisPosStrokeWidth);
        //剩余宽度
        xTextSize = xTextSize - mXAxisPosRad - mXAxisPosStrokeWidth;
        // Each refresh starts again from the default size. It also moves the top of the y axis.
        mAxisYTextSize = adjustTextSize(maxText, dp2Px(12), xTextSize);

        return true;
    }

    /**
     * 从文字集合中,获取长度最长的文字
     *
     * @return
     */
    private String getMaxYAxisText() {
        // Compares by character count, not drawn width; the first of several equal lengths is
        // kept.
        String maxString = "";
        List<String> yAxis = mAdapter.getYAxisText();
        for (String s : yAxis) {
            if (s.length() > maxString.length()) {
                maxString = s;
            }
        }
        return maxString;
    }

    /***
     * 画对齐y轴文字坐标
     * @param x
     * @param y
     * @param text
     */
    private void drawAlignYAxisText(Canvas canvas, int x, int y, String text) {
        // Right-aligned, so x is where the label ends.
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        mTextAndLinePaint.setTextSize(mAxisYTextSize);
        mTextAndLinePaint.setColor(Color.WHITE);
        mTextAndLinePaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, x, y, mTextAndLinePaint);
    }

    /***
     * 画对齐x轴文字坐标
     * @param x
     * @param y
     * @param text
     */
    private void drawAlignXAxisText(Canvas canvas, int x, int y, String text) {
        // Centred, so x is the middle of the label.
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        mTextAndLinePaint.setTextSize(mAxisXTextSize);
        mTextAndLinePaint.setColor(Color.WHITE);
        mTextAndLinePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, mTextAndLinePaint);
    }
}
