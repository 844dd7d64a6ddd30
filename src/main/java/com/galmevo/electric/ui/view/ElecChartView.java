/*
 * Draws a row of rounded, bottom-aligned bars centred horizontally in the view. It takes either
 * fractional values, scaled by the maximum height when drawn, or ready pixel heights. Each setter
 * clears the other array and invalidates, so onDraw uses only the most recently set source. Each
 * bar is mChartWidth wide, bars are separated by gaps of the same width, and each bar gets the
 * minimum height added on top of its value.
 */
package com.galmevo.electric.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.R;

/**
 * 用来绘制逐月逐周视图的统计图表控件
 * 通过传入每根柱子的高低值，绘制统计图表
 */

public class ElecChartView extends View {
    /** 最大高度 */
    private int mChartMaxHeight;
    /** 最小高度 */
    private int mChartMinHeight;
    /** chart图表的宽度 */
    private int mChartWidth;
    /** 高度的按静态值计算，不用缓存每根柱子的高度 */
    private float[] mChartValues;
    /** 高度直接是柱子的真实高度 */
    private int[] mChartHeightValues;
    /** 绘制图表的图形 */
    private GradientDrawable mDrawable;

    public ElecChartView(Context context) {
        this(context, null);
    }

    public ElecChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElecChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /** 初始化 */
    private void init() {
        mDrawable = new GradientDrawable();
        // A single GradientDrawable, with its corner radius and colour set once here, is reused
        // for every bar.
        mDrawable.setCornerRadius(ThemeManager.getDimens(R.dimen.fmwk_dimen_1));
        mDrawable.setColor(ThemeManager.getColor(R.color.elec_item_chart));

        mChartWidth = ThemeManager.getDimens(R.dimen.fmwk_dimen_5);
        mChartMaxHeight = ThemeManager.getDimens(R.dimen.elec_item_chart_max_h);
        // The minimum height defaults to a tenth of the maximum; a later setChartMaxHeight does
        // not recompute it.
        mChartMinHeight = mChartMaxHeight / 10;
    }

    /**
     * 设置图表的高度值
     * @param chartHeights 图表高度
     */
    public void setChartHeightValues(int[] chartHeights) {
        this.mChartHeightValues = chartHeights;
        // Clearing the other array matters because onDraw checks mChartValues first and would
        // otherwise keep drawing stale values.
        this.mChartValues = null;
        invalidate();
    }

    /**
     * 设置图表的数值
     * @param chartValues 图表数据对应值，绘图时会换算成高度
     */
    public void setChartValues(float[] chartValues) {
        this.mChartValues = chartValues;
        this.mChartHeightValues = null;
        invalidate();
    }

    /**
     * 设置图表的最大高度；
     * 如果按多表统计的图表来说，所有图表的高度都应该传入相同的值.
     * @param chartMaxHeight 最大高度
     */
    public void setChartMaxHeight(int chartMaxHeight) {
        this.mChartMaxHeight = chartMaxHeight;
        invalidate();
    }

    /**
     * 设置图表的最小高度(默认1/10最大高度的值);
     * 如果按多表统计的图表来说，所有图表的最小高度都应该传入相同的值.
     * @param chartMinHeight 最小高度
     */
    public void setChartMinHeight(int chartMinHeight) {
        this.mChartMinHeight = chartMinHeight;
        invalidate();
    }

    /** 获取需要绘制的图表个数 */
    private int getChartNum() {
        // An empty float array falls through to the height array, which is null after
        // setChartValues, so nothing is drawn.
        if (mChartValues != null && mChartValues.length > 0) {
            return mChartValues.length;

        } else if (mChartHeightValues != null) {
            return mChartHeightValues.length;
        }

        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0) {
            return;
        }

        // 算出需要绘制的图表个数
        int chartNum = getChartNum();
        if (chartNum == 0) {
            return;
        }

        // 算出空余位置，均布分摊空余位置
        int spaceSum = (width - (2 * chartNum - 1) * mChartWidth) / 2;
        int startPos = spaceSum;
        if (mChartValues != null) {
            for (float value : mChartValues) {
                drawChart(canvas, startPos,
                        (int)(height - value * mChartMaxHeight - mChartMinHeight), startPos + mChartWidth, height);
                startPos += 2 * mChartWidth;
            }

        } else if (mChartHeightValues != null) {
            for (int value : mChartHeightValues) {
                // Here the value is already in pixels, so the bar is that height plus the minimum.
                drawChart(canvas, startPos, height - mChartMinHeight - value, startPos + mChartWidth, height);
                startPos += 2 * mChartWidth;
            }

        }
    }

    /** 绘制图表 */
    private void drawChart(Canvas canvas, int left, int top, int right ,int bottom) {
        // Moving the bounds of the shared drawable before each draw lets one drawable paint every
        // bar.
        mDrawable.setBounds(left, top, right, bottom);
        mDrawable.draw(canvas);
    }
}
