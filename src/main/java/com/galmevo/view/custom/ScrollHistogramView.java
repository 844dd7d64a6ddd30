/*
 * Draws a bar chart with a fixed Y scale on the left and bars the user drags sideways. The setters
 * only store values, so changes show at the next redraw. Each onDraw recomputes the layout from
 * the current view size, then paints the background, grid lines, X labels, Y labels and bars in
 * that order with one shared Paint. Because the Paint is shared, each step sets the style and
 * color it needs. Touch moves build up a scaled offset in horizontalDistance, which drawing clamps
 * between maxHorizontalDistance and zero and applies to both bars and X labels.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 可横向滚动的柱状图控件
 */
public class ScrollHistogramView extends View {
    /** 默认背景颜色 */
    private static final int        DEF_BACKGROUND_COLOR    = 0XFFFFFFFF;
    /** 默认文字颜色 */
    private static final int        DEF_TEXT_COLOR          = 0XFF000000;
    /** 默认水平线颜色 */
    private static final int        DEF_LINE_COLOR          = 0XFFE6E6E6;
    /** 默认柱子间隔的比率 */
    private static final float      DEF_HISTO_SPACE_RATE    = 0.1f;
    /** 默认柱子的个数 */
    private static final int        DEF_HISTO_NUM           = 6;
    /** 默认Y轴刻度的个数 */
    private static final int        DEF_Y_SCALE_NUM         = 10;
    /** 默认柱子最小高度的占比 */
    private static final float      DEF_MIN_HISTO_HEIGHT    = 0.001f;
    /** 默认滚动因子 */
    private static final float      DEF_SCROLL_FACTOR       = 2f;
    /** 快速滚动因子 */
    private static final float      QUICK_SCROLL_FACTOR     = 3f;
    /** 表头柱子与Y轴的距离 */
    private static final int        FISRT_HISTO_SPACE       = 12;
    /** 默认X轴坐标显示的跨度 */
    private static final int        DEF_X_UNIT_SPACE        = 5;
    /** 默认Y坐标单位文字的尺寸 */
    private static final float      DEF_Y_UNIT_TEXT_SIZE    = 50f;
    /** Y坐标单位文字的宽度 */
    private static final int        Y_UNIT_WIDTH            = 24;
    /** 单位文字的最小尺寸 */
    private static final float      MIN_Y_UNIT_TEXT_SIZE    = 4f;

    /** 滑动是否结束 */
    private boolean                 moveEnd                 = true;
    /** 柱子的颜色 */
    private int                     histoColor;
    /** 标题的数据源 */
    private String[]                histoLabel;
    /** 柱子数据源 */
    private float[]                 histoData;
    /** 默认文字颜色 */
    private int                     textColor               = DEF_TEXT_COLOR;
    /** 背景颜色 */
    private int                     backgroundColor         = DEF_BACKGROUND_COLOR;
    /** Y轴单位 */
    private String                  yUnit;
    /** 柱子最大高度值 */
    private float                   maxHistoHeightValue;
    /** Y轴间距高度 */
    private float                   yUnitHeight             = 0f;
    /** Y轴刻度的数量 */
    private int                     yScaleNum               = DEF_Y_SCALE_NUM + 2;
    /** 控件的高度 */
    private int                     height;
    /** 控件的宽度 */
    private int                     width;
    /** 上次滑动的起始横坐标 */
    private float                   moveStartX;
    /** 滚动的距离 */
    private float                   horizontalDistance;
    /** 移动的点 */
    private float                   moveX;
    /** 移动的最大距离 */
    private int                     maxHorizontalDistance;
    /** 最多显示的柱子个数 */
    private int                     histoNum                = DEF_HISTO_NUM;
    /** 第一根柱子与Y轴的间距 */
    private int                     horizontalSapce;
    /** 柱子的宽度 */
    private int                     xUnitWidth              = 0;
    /** 柱子间间距 Unit的占比 */
    private float                   histoSpaceRate          = DEF_HISTO_SPACE_RATE;
    /** 坐标轴的填充尺寸 */
    private int                     paddingWidth            = 0;
    /** 滚动因子 */
    private float                   scrollFactor            = DEF_SCROLL_FACTOR;
    /** X轴坐标显示的跨度 */
    private int                     xUnitSpace              = DEF_X_UNIT_SPACE;
    /** 单位文字的尺寸 */
    private float                   unitTextSize;
    /** Y轴单位文字的尺寸上限 */
    private float                   yUnitTextSize           = DEF_Y_UNIT_TEXT_SIZE;

    /**
     * None of the constructors read XML attributes, so styling comes only from the field defaults
     * and the setters.
     */
    public ScrollHistogramView(Context context) {
        super(context);
    }

    public ScrollHistogramView(Context context, AttributeSet attri) {
        super(context, attri);
    }

    public ScrollHistogramView(Context context, AttributeSet attri,
                               int defStyleAttr) {
        super(context, attri, defStyleAttr);
    }

    /** 根据宽度适当调整文字的大小 */
    private void adjustTextSizeByWidth(Paint paint, String string, float wid) {
        // Scales the text size down in proportion until the string fits in wid, and never enlarges
        // it: a 60 px string with a 48 px limit at size 30 becomes size 24.
        float textWid = paint.measureText(string);

        if (textWid > wid) {
            paint.setTextSize(wid / textWid * paint.getTextSize());
        }
    }

    /**
     * 计算柱子的最大值
     */
    private float calcHistoMaxValue(float maxValue) {
        // Rounds the largest value up to the next leading digit at its magnitude, which gives the
        // scale top.
        float scale = 1;
        float value = maxValue;
        int valueTemp = 0;

        // For 37 the loop runs twice, leaving scale at 100 and valueTemp at the leading digit 3.
        if (value > 1) {
            // 取最高位数字及对应的数量级
            while (value > 1) {
                scale *= 10;
                if (value < 10) {
                    valueTemp = (int) value;
                }
                value /= 10;
            }
        }

        // valueTemp stays 0 only for exact powers of ten, which come back unchanged, and for
        // values of at most 1, which give 1, so the result is never zero.
        if (valueTemp == 0) {
            if (maxValue > 1) {
                return scale;
            } else if (maxValue > 0) {
                return 1;
            } else {
                return scale;
            }
        } else if (maxValue > 1) {
            // 100 * (3 + 1) * 0.1 = 40 for a maximum of 37, and a maximum of 1.5 gives 2.
            return scale * ((valueTemp + 1) * 0.1f);
        } else {
            return 1;
        }
    }

    /**
     * 计算当前水平移动的像素
     */
    private float calcHorizontalDistance() {
        // Clamps the offset to the range from maxHorizontalDistance to 0 and stores it back, so an
        // overscroll does not carry into later drags. Zero puts the first bar at the left edge.
        if (horizontalDistance > 0) {
            horizontalDistance = 0;
        } else if (horizontalDistance < maxHorizontalDistance) {
            horizontalDistance = maxHorizontalDistance;
        }
        return horizontalDistance;
    }

    /**
     * 执行滚动
     */
    private void doScroll() {
        // 记录相对移动坐标
        horizontalDistance += ((moveX - moveStartX) * scrollFactor);
        // 设置初始坐标
        moveStartX = moveX;
        // Each move adds the finger's travel times scrollFactor and then resets the start point.
        // Dragging 10 px left at factor 2 lowers the offset by 20.
        invalidate();
    }

    /**
     * 绘制X和Y轴,水平线
     *
     */
    private void drawAxis(Canvas canvas, Paint paint) {
        // Draws yScaleNum + 1 lines, one on every row boundary from top to bottom, starting right
        // of the Y label column.
        int unitWidth = SysUtils.Dimen.dp2px(getContext(), Y_UNIT_WIDTH);
        paint.setColor(DEF_LINE_COLOR);
        paint.setStrokeWidth(1);
        // 绘制横轴
        for (int i = 0; i < yScaleNum + 1; i++) {
            canvas.drawLine(unitWidth, i * yUnitHeight, width, i * yUnitHeight,
                    paint);
        }
    }

    /**
     * 绘制背景
     */
    private void drawBackground(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        canvas.drawRect(0, 0, width, height, paint);
    }

    /**
     * 绘制所有的柱子
     */
    private void drawHistos(Canvas canvas, Paint paint) {
        // setHistoData also sets maxHistoHeightValue to a nonzero value, which the height division
        // below relies on.
        if (histoData == null || histoData.length == 0) {
            return;
        }

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(histoColor);

        float offSet = paddingWidth + horizontalSapce + calcHorizontalDistance();
        float histoWid = xUnitWidth;
        float histoTop;
        for (int i = 0; i < histoData.length; i++) {
            boolean showHisto = true;
            // 柱子的横向偏移
            float horizontalOffset = offSet + xUnitWidth * i * (1 + histoSpaceRate);
            histoWid = xUnitWidth;
            // Bars are clipped by hand to the plot area. With the left boundary at 100, a 50 px
            // bar starting at 80 is drawn from 100 with width 30. A bar crossing the right edge is
            // cut off at width, and bars wholly outside are skipped.
            if (horizontalOffset < paddingWidth + horizontalSapce
                     && horizontalOffset + histoWid > paddingWidth + horizontalSapce) {
                // 当在左边界时宽度
                histoWid -= paddingWidth + horizontalSapce - horizontalOffset;
                horizontalOffset = paddingWidth + horizontalSapce;
            } else if (horizontalOffset < width
                    && horizontalOffset + histoWid > width) {
                histoWid -= horizontalOffset + histoWid - width;
            }else {
                if (horizontalOffset + histoWid < paddingWidth + horizontalSapce || horizontalOffset > width) {
                    showHisto = false;
                }
            }

            // 当柱子不在显示区域直接跳过
            if (!showHisto) {
                continue;
            }

            // Rows 1 to 11 map values from maxHistoHeightValue down to 0. With 100 px rows and a
            // top of 40, a value of 20 gives 0.5 * 1000 + 100 = 600.
            histoTop = ( (1 -
                            (histoData[i] / maxHistoHeightValue)
                    ) * yUnitHeight * (DEF_Y_SCALE_NUM)
            ) + yUnitHeight;

            // Keeps a sliver of 0.1% of the scale height, rounded up to whole pixels, so zero and
            // tiny values stay visible.
            int minHeight = (int) Math.ceil(yUnitHeight * DEF_Y_SCALE_NUM * DEF_MIN_HISTO_HEIGHT);
            // 如果柱子小于最小高度
            if (histoTop > (yScaleNum - 1) * yUnitHeight - minHeight) {
                histoTop = (yScaleNum - 1)
                        * yUnitHeight - minHeight;
            }
            canvas.drawRect(horizontalOffset, histoTop, horizontalOffset
                            + histoWid, (yScaleNum - 1) * yUnitHeight, paint);
        }
    }

    /**
     * 绘制X单位坐标
     */
    private void drawXUnit(Canvas canvas, Paint paint) {
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        float offSet = paddingWidth + horizontalSapce + calcHorizontalDistance();
        paint.setTextSize(unitTextSize);
        // The baseline sits one text height below the top of the bottom row.
        float textOffsetY = height - yUnitHeight;
        Paint.FontMetrics fm = paint.getFontMetrics();
        textOffsetY += (float) Math.ceil(fm.descent - fm.ascent);
        // Only labels whose integer value is a multiple of xUnitSpace are drawn, so labels 0 to 23
        // show 0, 5, 10, 15 and 20. Each label must parse as a decimal integer.
        for (int i = 0; i < histoLabel.length; i++) {
            if (Integer.valueOf(histoLabel[i]) % xUnitSpace != 0) {
                continue;
            }
            float horizontalOffset = offSet + xUnitWidth * (.5f  + i * (1 + histoSpaceRate));
            canvas.drawText(histoLabel[i], horizontalOffset, textOffsetY, paint);
        }

        // Fills the bottom-left corner with the theme white to hide labels scrolled under the Y
        // column. The Y labels are drawn after this fill, so they stay visible.
        textOffsetY = height - yUnitHeight + (float) Math.ceil(fm.descent - fm.ascent) * 0.1f;
        // 绘制遮挡背景
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(ThemeManager.getColor(R.color.comm_white));
        // 遮掉左下角
        canvas.drawRect(0, textOffsetY, paddingWidth + horizontalSapce, height, paint);
    }

    /**
     * 绘制Y轴单位坐标
     */
    private void drawYUnit(Canvas canvas, Paint paint) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextSize(unitTextSize / 2);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.RIGHT);
        int wid = SysUtils.Dimen.dp2px(getContext(), Y_UNIT_WIDTH);
        // 绘制Y轴unit
        canvas.drawText(yUnit, wid, unitTextSize / 2, paint);
        String value;
        float step;
        // 高度数据的显示范围大于100适当缩小文字尺寸
        paint.setTextSize(maxHistoHeightValue >= 100 ?
                unitTextSize * 0.66f : unitTextSize);
        // Draws eleven labels, from 0 at row 11 up to the scale top at row 1, in steps of a tenth
        // of the top.
        for (int i = 1; i < yScaleNum; i++) {
            step = maxHistoHeightValue / (yScaleNum - 2);
            // 处理过小的情况
            if(maxHistoHeightValue >= (yScaleNum - 2)) {
                value = (i - 1) * (int)step + "";
            }else {
                value = (i - 1) * maxHistoHeightValue / (yScaleNum - 2) + "";
            }
            // 对文字的大小再做一次适当的调整
            adjustTextSizeByWidth(paint, value, wid);
            canvas.drawText(value, wid, (yScaleNum - i) * yUnitHeight, paint);
        }
    }

    /**
     * 计算控件的宽和高;
     */
    private void getViewSize() {
        // Runs on every draw, so rows, bar width and scroll range always follow the current size
        // and settings.
        height = getHeight();
        width = getWidth();
        yUnitHeight = (float) height / yScaleNum;

        // Y坐标占用的宽度
        paddingWidth = SysUtils.Dimen.dp2px(getContext(), Y_UNIT_WIDTH);
        // 第一根柱子与Y轴的间距
        horizontalSapce = SysUtils.Dimen.dp2px(getContext(), FISRT_HISTO_SPACE);
        // 可用宽度要减去Y坐标的宽度及第一根柱子的偏移再除以占达到个数
        // 因为最后一次柱子再加一次间隔
        float availWid = width - paddingWidth - horizontalSapce * 2;
        // The result is truncated to whole pixels. With 6 bars and a rate of 0.1, the divisor is
        // 6.5, so an available width of 650 px gives 100 px.
        xUnitWidth = (int) (availWid / (histoNum * (1 + histoSpaceRate) - histoSpaceRate));

        // Sets how far the bars beyond the first histoNum can move left. For example, 10 bars with
        // 6 shown, 100 px bars and rate 0.1 give -440, and the value stays 0 when every bar fits.
        if (histoData != null) {
            maxHorizontalDistance = -(int) (Math.max(histoData.length - histoNum, 0)
                    * xUnitWidth * (1 + histoSpaceRate));
        }

    }

    private float getYUnitTextSize(Paint paint) {
        // Steps down by 1 from yUnitTextSize until this size's line height, plus the line height
        // at unitTextSize, fits in one row. The loop stops at MIN_Y_UNIT_TEXT_SIZE, so the
        // defaults give a result from 4 to 50.
        int unitTextSizeTemp = (int) yUnitTextSize + 1;
        paint.setTextSize(SysUtils.Dimen.px2sp(getContext(), unitTextSize));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
        float textHeightTemp = 0;

        do {
            unitTextSizeTemp--;
            paint.setTextSize(SysUtils.Dimen.px2sp(getContext(), unitTextSizeTemp));
            Paint.FontMetrics fmTemp = paint.getFontMetrics();
            textHeightTemp = textHeight + (float) Math.ceil(fmTemp.descent - fmTemp.ascent);
        } while (textHeightTemp >= yUnitHeight && unitTextSizeTemp > MIN_Y_UNIT_TEXT_SIZE);
        return unitTextSizeTemp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draw order matters here: the corner mask in drawXUnit must come before the Y labels, and
        // the bars go last.
        Paint paint = new Paint();
        getViewSize();
        // 先绘制背景
        drawBackground(canvas, paint);
        // 绘制轴,水平线
        drawAxis(canvas, paint);
        // 绘制X单位
        drawXUnit(canvas, paint);
        // 绘制Y单位
        drawYUnit(canvas, paint);
        // 绘制柱子
        drawHistos(canvas, paint);
    }


    @Override
    public boolean onTouchEvent (MotionEvent event){
        // Consumes every event so the whole drag arrives here. The start point from ACTION_DOWN
        // makes each move relative, and release reports a click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moveEnd = false;
                moveStartX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                doScroll();
                break;
            case MotionEvent.ACTION_UP:
                moveEnd = true;
                performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setBackgroundColor(int backGroundColor) {
        this.backgroundColor = backGroundColor;
    }

    public void setHistoColor(int histoColor) {
        this.histoColor = histoColor;
    }

    public void setHistoData(float[] data) {
        histoData = data;
        if (histoData == null) {
            return;
        }

        // The maximum starts at 0, so empty or all-negative data gives a scale top of 1.
        float maxValue = 0;
        for (int i = 0; i < histoData.length; i++) {
            if (histoData[i] > maxValue) {
                maxValue = histoData[i];
            }
        }
        // 最大高度
        maxHistoHeightValue = calcHistoMaxValue(maxValue);
    }

    public void setHistoLabel(String[] label) {
        histoLabel = label;
    }

    public void setHistoShowNum(int histoNum) {
        this.histoNum = histoNum;
    }

    public void setHistoSpaceRate(float histoSpaceRate) {
        this.histoSpaceRate = histoSpaceRate;
    }

    public void setScrollQuick() {
        this.scrollFactor = QUICK_SCROLL_FACTOR;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**设置单位文字的尺寸*/
    public void setUnitTextSize (float unitTextSize){
        this.unitTextSize = unitTextSize;
    }

    public void setXUnitShowSpace(int xUnitSpace) {
        this.xUnitSpace = xUnitSpace;
    }

    public void setYUint(String yUnit) {
        this.yUnit = yUnit;
    }

}
