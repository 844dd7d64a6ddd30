/*
 * Draws a filled, smoothed line chart from a CurveAdapter. onDraw first checks that the view has a
 * size, and when the refresh flag is set it rebuilds the gradient and shrinks the Y text to fit.
 * It then fills each run of valid points and paints the axis line, labels, rings and ticks on top.
 * A new adapter, a size change or notifyDataChanged sets the flag, and the recompute clears it.
 * After init the size fields hold pixels, and every axis helper reconfigures one shared Paint
 * before it draws.
 */
package com.ixnezo.view.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

import java.util.List;

public class CurveView extends View {

    private static final boolean DEBUG = false;

    /**
     * X轴点的半径(dp), 在装载 {@link android.util.DisplayMetrics} 之前会转化为px
     */
    private int mXAxisPosRad = 4;

    /**
     * X轴白色圆环线的宽度(dp), 在装载 {@link android.util.DisplayMetrics} 之前会转化为px
     */
    private int mXAxisPosStrokeWidth = 2;

    /**
     * y轴坐标文字的大小(dp), 在装载 {@link android.util.DisplayMetrics} 之前会转化为px
     */
    private int mAxisYTextSize = 12;

    /**
     * x轴坐标文字的大小(dp), 在装载 {@link android.util.DisplayMetrics} 之前会转化为px
     */
    private int mAxisXTextSize = 14;

    /**
     * x轴,坐标底部偏移量(dp),为了控件所在父窗口布局显示好看, 在装载 {@link android.util.DisplayMetrics} 之前会转化为px
     */
    private int mXAxisOffsetBottom = 36;

    /**
     * x轴坐标文字往下的偏移量(dp), 在装载 {@link android.util.DisplayMetrics} 之前会转化为px
     */
    private int mXAxisTextOffset = 20;


    /**
     * X轴或者Y轴上白色圆的填充色
     */
    private int mStrokeColor = 0xffffffff;

    /**
     * X轴或者Y轴画线的颜色
     */
    private int mAxisLineColor = 0xffffffff;

    /**
     * 红色
     */
    private int mCircleColor = 0xfffe9362;

    /**
     * 顶部红色
     */
    private int mLineTopColor = 0xfffe9362;

    /**
     * 底部颜色(透明),渐变
     */
    private int mLineBottomColor = 0x00ffb05b;

    /**
     * 较短的线段需要画线时候的颜色
     */
    private int mShortLineColor;

    /**
     * Shared by every axis, text and circle helper, so each one sets its own style, colour and
     * size first instead of relying on what the previous helper left.
     */
    private Paint mTextAndLinePaint;
    private Paint mCurvePaint;
    /**
     * Reused for every run of valid points and reset when each run starts.
     */
    private Path mCurvePath;

    /**
     * Layout 参数是否需要刷新
     */
    private boolean mNeedRefreshLayout = true;

    /**
     * init installs a SimpleCurveAdapter; with null, onDraw draws nothing.
     */
    private CurveAdapter mAdapter;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Rounds to the nearest pixel for positive values, e.g. 12 dp at density 2.75 gives (int) 33.5
     * = 33.
     */
    private int dp2Px(int dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 使字符串符合View显示的宽度
     *
     * @param text     要显示的字符串
     * @param textSize 字符串的显示大小
     * @param width    最大的显示宽度
     * @return 最适合宽度的字符串大小
     */
    private int adjustTextSize(String text, int textSize, int width) {
        // With a width of zero or less the size is returned as given; otherwise it drops one pixel
        // at a time until the measured text is narrower than width.
        if (width > 0) {
            int count = textSize;
            Paint paint = new Paint();
            paint.setTextSize(count);
            float paintTextWidth = paint.measureText(text);
            while (paintTextWidth >= width) {
                count--;
                paint.setTextSize(count);
                paintTextWidth = paint.measureText(text);
            }
            return count;
        } else {
            return textSize;
        }
    }

    /**
     * x轴左右对齐居中
     *
     * @param canvas 画板
     * @param x      x坐标
     * @param y      y坐标
     * @param text   要画的文字
     */
    private void drawAlignXAxisText(Canvas canvas, int x, int y, String text) {
        // 坐标关联 text align , 这里都使用居中
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        mTextAndLinePaint.setTextSize(mAxisXTextSize);
        mTextAndLinePaint.setColor(0xffffffff);
        mTextAndLinePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, mTextAndLinePaint);
    }

    /**
     * y轴文字右对齐
     *
     * @param canvas 画板
     * @param x      x坐标
     * @param y      y坐标
     * @param text   要画的文字
     */
    private void drawAlignYAxisText(Canvas canvas, int x, int y, String text) {
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        mTextAndLinePaint.setTextSize(mAxisYTextSize);
        mTextAndLinePaint.setColor(0xffffffff);
        mTextAndLinePaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, x, y, mTextAndLinePaint);
    }

    /**
     * 画X轴,Y轴
     *
     * @param canvas 画板
     */
    private void drawAxis(Canvas canvas) {
        // The two mAxisYTextSize terms cancel, so the axis line sits at height minus
        // mXAxisOffsetBottom, where getYPointCoor places a y of 0.
        int startLinePointY = (getMeasuredHeight() - mXAxisOffsetBottom - mAxisYTextSize) + mAxisYTextSize;    // 起始x轴高度, 为了兼容Y轴文字过大的显示
        int axisLineStartPointY = getMeasuredHeight() - mXAxisOffsetBottom + mAxisXTextSize;

        mTextAndLinePaint.setTextSize(mAxisXTextSize);
        int xTextLineBaseLine = getMeasuredHeight() - mXAxisOffsetBottom + mAxisXTextSize;
        int xTextLine = getTextLine(xTextLineBaseLine, mTextAndLinePaint);

        mTextAndLinePaint.setTextSize(mAxisYTextSize);
        // Baseline that centres Y text on mAxisYTextSize, the plot top where getYPointCoor puts
        // the Y maximum.
        int yTextLine = getTextLine(mAxisYTextSize, mTextAndLinePaint);


        mTextAndLinePaint.setColor(mAxisLineColor);
        mTextAndLinePaint.setStrokeWidth(1);
        canvas.drawLine(0, startLinePointY, getMeasuredWidth(), startLinePointY, mTextAndLinePaint);    // 画x轴,起点为Y轴最低值

        int XAxisTextNum = mAdapter.getXAxisText().size();                                                // x 轴的成员数量(或者点数)
        // Integer column width; with width 1080 and six labels the gap is 180, so labels sit at
        // 90, 270 up to 990, each centred in its column.
        int axisXPointGap = getMeasuredWidth() / XAxisTextNum;                                            // 默认两个点间的间隔, 两边空象限点间的间隔只有这个的一半
        int axisXFirstPointX = axisXPointGap / 2;                                                        // 最左边第一个的点X轴的坐标
        // The float width puts ticks on exact column borders (180, 360 ... 900 here) without
        // axisXPointGap's truncation.
        float shortLineGap = (getMeasuredWidth() * 1.0f / XAxisTextNum);

        int yAxisNum = mAdapter.getYAxisText().size();                                                    // Y轴显示数据
        // The plot is split into one step per Y label, so the lowest label is one step above the
        // axis; with five labels and a maximum of 5, label k lines up with value k + 1.
        int axisYPointGap = (startLinePointY - mAxisYTextSize) / yAxisNum;


        // 画Y轴上的文字
        int yAxisPosNum = yAxisNum - 1;
        List<String> yAxisPointText = mAdapter.getYAxisText();
        // Row i gets label yAxisPosNum - i, so the first list entry is the lowest and the last is
        // at the top.
        for (int i = yAxisPosNum; i >= 0; --i) {
            // Right-aligned text ends just left of the first ring, which is the room
            // initOrRefreshLayout fits the Y labels into.
            int textX = axisXFirstPointX - mXAxisPosRad - mXAxisPosStrokeWidth;
            int textY = yTextLine + i * axisYPointGap;
            drawAlignYAxisText(canvas, textX, textY, yAxisPointText.get(yAxisPosNum - i));
        }

        // 画X轴上的文字
        List<String> xAxisPointText = mAdapter.getXAxisText();
        for (int i = 0; i < XAxisTextNum; ++i) {
            int textX = axisXFirstPointX + i * axisXPointGap;
            drawAlignXAxisText(canvas, textX, xTextLine, xAxisPointText.get(i));
            drawRingCircle(canvas, textX, startLinePointY);

            // 短线
            if (i != (XAxisTextNum - 1)) {
                // A tick follows each column except the last, one X text size tall and centred on
                // the X label line.
                int shortLineShowPointX = (int) (shortLineGap * (i + 1));
                int offset = mAxisXTextSize / 2;
                mTextAndLinePaint.setStyle(Paint.Style.FILL);
                mTextAndLinePaint.setColor(mShortLineColor);
                canvas.drawLine(shortLineShowPointX, axisLineStartPointY - offset, shortLineShowPointX, axisLineStartPointY + offset, mTextAndLinePaint);
            }
        }
    }

    /**
     * 获取文字居于的Line
     *
     * @return 需绘线条的Y坐标
     */
    private int getTextLine(int lineY, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Font top is negative and bottom positive, so this centres the glyphs on lineY; top -40
        // and bottom 10 give a baseline of lineY + 15.
        return lineY - (fm.top + fm.bottom) / 2;
    }

    /**
     * 画X点和Y轴的交点,并且顶部带个圈
     *
     * @param canvas 要画在的画板
     * @param x      圆心x坐标
     * @param y      圆心Y坐标
     */
    private void drawRingCircle(Canvas canvas, int x, int y) {
        mTextAndLinePaint.setColor(mStrokeColor);
        // Stroking as well as filling makes this circle reach half the stroke width past the
        // radius; the inner fill below leaves only that band in mStrokeColor.
        mTextAndLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);    // 圆点大小改变
        mTextAndLinePaint.setStrokeWidth(mXAxisPosStrokeWidth);
        canvas.drawCircle(x, y, mXAxisPosRad, mTextAndLinePaint);

        mTextAndLinePaint.setColor(mCircleColor);
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, y, mXAxisPosRad, mTextAndLinePaint);
    }

    /**
     * 画点连线
     *
     * @param canvas 画布
     */
    private void drawCurveLine(Canvas canvas) {
        // Half a column is left at each side and the rest is split into getXAxisPosNum steps;
        // width 1080, six labels and six steps map x to x * 150 + 90.
        float xAxisPosEdgeSpace = getMeasuredWidth() * 0.5f / mAdapter.getXAxisText().size();    // X轴象限边缘空余空间
        float xAxisGap = (getMeasuredWidth() - 2 * xAxisPosEdgeSpace) / mAdapter.getXAxisPosNum();    // X轴间隔
        float xMaxPosEdge = getMeasuredWidth() - xAxisPosEdgeSpace;    // 响应的坐标值

        // Points are joined in list order. Each run of consecutive valid points becomes its own
        // filled shape, and invalid points end a run without being drawn.
        List<CurvePoint> datas = mAdapter.getCoordinate();
        boolean isStartPoint = false;
        int validPointNum = 0;
        for (int i = 0; i < datas.size(); i++) {
            CurvePoint curPoint = datas.get(i);

            if (curPoint.valid) {
                float xPointX = curPoint.x * xAxisGap + xAxisPosEdgeSpace;
                validPointNum ++;

                if (!isStartPoint) {
                    // 初始化path
                    mCurvePath.reset();
                    // Starting at the view bottom makes the closed path fill everything under the
                    // curve down to the bottom edge.
                    mCurvePath.moveTo(xPointX, getMeasuredHeight());
                    mCurvePath.lineTo(xPointX, getYPointCoor(curPoint));
                    isStartPoint = true;
                }

                // A run ends at the last point or before an invalid one: a one-point run becomes a
                // dot, and a longer run drops back to the bottom and is filled with the gradient.
                if (i == datas.size() - 1 || !datas.get(i + 1).valid) {
                    if (validPointNum == 1) {
                        drawPointCircle(canvas, xPointX, getYPointCoor(curPoint));  // 如果只有一个点,那么就绘制为一个圆点
                    } else {
                        mCurvePath.lineTo(xPointX, getMeasuredHeight());    // 封闭Path
                        mCurvePath.close();
                        canvas.drawPath(mCurvePath, mCurvePaint);
                    }
                    isStartPoint = false;
                    validPointNum = 0;
                } else {
                    // Y轴曲线根据 下一个的值来算
                    CurvePoint nextCurPoint = datas.get(i + 1);
                    if (nextCurPoint.valid) {
                        float nextXPointX = nextCurPoint.x * xAxisGap + xAxisPosEdgeSpace;
                        float midXPointX = (nextXPointX - xPointX) / 2 + xPointX;
                        float midYPointY = getYPointCoor(curPoint);
                        float nextYPointY = getYPointCoor(nextCurPoint);
                        // Both control points sit halfway along x, at the current and then the
                        // next height, so each segment leaves and enters its points level.
                        mCurvePath.cubicTo(midXPointX, midYPointY, midXPointX, nextYPointY, nextXPointX, getYPointCoor(nextCurPoint));
                    }
                }
            }
        }
    }

    private float getYPointCoor(CurvePoint curPoint) {
        // Maps y linearly from the axis line (0) to mAxisYTextSize (the maximum); height 900,
        // bottom offset 108, text size 36 and maximum 5 put y = 2 at 756 * 3 / 5 + 36 = 489.6.
        return (getMeasuredHeight() - mXAxisOffsetBottom - mAxisYTextSize) * (mAdapter.getYAxisPosNum() - curPoint.y) / mAdapter.getYAxisPosNum() + mAxisYTextSize;    // y轴的坐标点
    }

    /**
     * 画数据点(一个实心的圆点)
     *
     * @param canvas  画布
     * @param centerX 中心点X坐标
     * @param centerY 中心点Y坐标
     */
    private void drawPointCircle(Canvas canvas, float centerX, float centerY) {
        mTextAndLinePaint.setColor(mCircleColor);
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, mXAxisPosRad, mTextAndLinePaint);
    }

    /**
     * 设置X轴圆环上的颜色
     *
     * @param circleColor 颜色
     */
    public void setCirclePointColor(int circleColor) {
        mCircleColor = circleColor;
    }

    /**
     * 设置X轴线的颜色
     *
     * @param color 颜色
     */
    public void setTextAndLineColor(int color) {
        // Only the axis line uses this; axis text is drawn white.
        mAxisLineColor = color;
    }

    /**
     * 设置顶部数据线的颜色
     *
     * @param color 颜色值
     */
    public void setLineTopColor(int color) {
        // Read only when the gradient is rebuilt, so it takes effect at the next refresh, such as
        // a size change or notifyDataChanged.
        mLineTopColor = color;
    }

    /**
     * 设置底部的数据线的颜色(这里用的是渐变色)
     *
     * @param color 颜色值
     */
    public void setLineBottomColor(int color) {
        mLineBottomColor = color;
    }

    /**
     * 设置 Adapter
     *
     * @param adapter 要设置到 View 的 适配器
     */
    public void setCurveAdapter(CurveAdapter adapter) {
        // Detaching stops the old adapter's notifyDataChanged from touching this view.
        if (mAdapter != null) {
            mAdapter.detach();
        }
        mAdapter = adapter;
        setRefreshEnable(true);
        invalidate();
        if (mAdapter != null) {
            mAdapter.attach(this);
        }
    }

    /**
     * 设置Layout 参数是否需要刷新
     *
     * @param enable true is refresh, false not.
     */
    public void setRefreshEnable(boolean enable) {
        mNeedRefreshLayout = enable;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient spans the view height and the Y text fits the column width, so both are
        // rebuilt after a resize.
        setRefreshEnable(true);
    }

    /**
     * 初始化外部
     */
    private void init(Context context) {
        // dp转化为px
        mXAxisPosRad = dp2Px(mXAxisPosRad);
        mXAxisPosStrokeWidth = dp2Px(mXAxisPosStrokeWidth);
        mAxisYTextSize = dp2Px(mAxisYTextSize);
        mAxisXTextSize = dp2Px(mAxisXTextSize);
        mXAxisOffsetBottom = dp2Px(mXAxisOffsetBottom);
        mXAxisTextOffset = dp2Px(mXAxisTextOffset);

        mTextAndLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextAndLinePaint.setTextSize(mAxisYTextSize);
        mTextAndLinePaint.setColor(0xff000000);
        mTextAndLinePaint.setTextAlign(Paint.Align.RIGHT);
        mTextAndLinePaint.setStyle(Paint.Style.FILL);
        mShortLineColor = context.getResources().getColor(R.color.white_40);

        mCurvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCurvePaint.setStyle(Paint.Style.FILL);
        mCurvePaint.setStrokeWidth(1);

        mCurvePath = new Path();

        // Sample data shows until a caller sets its own adapter.
        setCurveAdapter(new SimpleCurveAdapter());
    }

    /**
     * 初始化,或者刷新Layout参数
     */
    private boolean initOrRefreshLayout() {
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        // Before measurement the size is zero and the column widths would be zero, so nothing is
        // drawn.
        if (viewWidth == 0 || viewHeight == 0) {
            return false;
        }

        if (!mNeedRefreshLayout) return true;

        mNeedRefreshLayout = false;
        // 1.重新设置着色器(主要高度变换时需要处理)
        LinearGradient lg = new LinearGradient(0, 0, 0, viewHeight,
                new int[]{mLineTopColor, mLineBottomColor}, null, Shader.TileMode.CLAMP);

        // The gradient runs from mLineTopColor at the view top to mLineBottomColor at its bottom,
        // so it must match the current height.
        mCurvePaint.setShader(lg);
        mCurvePaint.setColor(mLineTopColor);

        // 2.适应Y坐标文字大小
        int minWidth = (int) (getMeasuredWidth() / mAdapter.getXAxisText().size() * 0.5f - mXAxisPosRad - mXAxisPosStrokeWidth) - mXAxisPosRad - mXAxisPosStrokeWidth;    // 两边象限第一点左右两边至少空余的位置
        // Each refresh starts again from the default size.
        mAxisYTextSize = adjustTextSize(getMaxYAxisText(), dp2Px(12), minWidth);

        // The Y text size was reset to 12 dp and shrunk to half a column less a ring on each side:
        // width 1080, six labels, radius 12 and stroke 6 give 90 - 18 - 18 = 54 px.
        return true;
    }

    /**
     * 获取Y轴坐标文字中宽度最大的文本(一般为数值最大的文本)
     *
     * @return 宽度最大的文本
     */
    private String getMaxYAxisText() {
        List<String> allTextAxisY = mAdapter.getYAxisText();
        String maxTextAxis = "";
        for (String textAxisY : allTextAxisY) {
            // Compares character counts, not measured widths, and keeps the first label on ties.
            if (textAxisY.length() > maxTextAxis.length()) {
                maxTextAxis = textAxisY;
            }
        }
        return maxTextAxis;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // An adapter with no labels or a zero axis maximum draws nothing, which also avoids
        // dividing by those values below.
        if (mAdapter == null || mAdapter.isInvalidAdapter()) return;
        if (initOrRefreshLayout()) {
            // The fill goes first so the axis, labels and rings appear on top.
            drawCurveLine(canvas);
            drawAxis(canvas);
        }
    }
}
