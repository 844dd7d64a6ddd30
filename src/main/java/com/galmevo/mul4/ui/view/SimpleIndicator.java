/*
 * Draws a centred row of dots for a ViewPager, with the current page's dot in selectedColor and
 * the other dots in normalColor. setViewPager registers this view as a page listener and adds an
 * observer on the pager's adapter. Page selection then moves the highlight, and adapter count
 * changes resize the row. Nothing is drawn for fewer than two dots. The colour and size setters
 * only store values, so they show on the next redraw.
 */
package com.galmevo.mul4.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Description:
 * ViewPager 的指示器 View
 */

public class SimpleIndicator extends View implements ViewPager.OnPageChangeListener {

    private Paint mPaint;
    private Paint mStrokePaint;
    /**
     * Used as vh * (1 - positionY), so the default 0.9 places the dots at 10% of the height.
     */
    private float positionY = 0.9f; // 总位置 高度的比例 使用 LayoutY 修改
    private int selectedColor = 0xFF0080FF; // 选中的点的颜色
    private int normalStrokeColor = 0xFF808080; // 未选中的点的外框颜色
    private int normalColor = 0xFFFFFFFF;   // 未选中的点的内部颜色

    private int strokeSize = 2; // 点的外框大小 px
    private int pointSize = 4;  // 点的半径 px
    private int spaceSize = 6;  // 点之间的空格 px
    private int pointNum = 0;   // 点的个数
    private int curSelected = 0; // 当前选中的点

    private ViewPager mViewPager;

    public SimpleIndicator(Context context) {
        super(context);
        init(context);
    }

    public SimpleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // These sizes start in dp and are converted once here; the public size setters later store
        // raw pixel values.
        strokeSize = Math.round(strokeSize * dm.density);
        pointSize = Math.round(pointSize * dm.density);
        spaceSize = Math.round(spaceSize * dm.density);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(selectedColor);

        mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // drawPoints switches this paint to FILL before each use, so unselected dots are filled
        // rather than outlined.
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(strokeSize);
        mStrokePaint.setColor(normalColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // Zero or one page needs no indicator, and a stale selection index draws nothing.
        if (pointNum <= 1 || curSelected >= pointNum) {
            return;
        }

        // 所有点
        canvas.save();
        canvas.translate(0, getPositionTransY(height));
        drawPoints(canvas, width);
        canvas.restore();
    }

    private float getPositionTransY(final int vh) {
        float tarPos = vh * (1.0f - positionY);
        // If the offset is too close to the top for a full dot, the row moves to the bottom
        // instead. For example, height 60 and pointSize 8: 6 < 8, so the row sits at 52.
        if (tarPos < pointSize) {
            tarPos = vh - pointSize;
        }
        return tarPos;
    }

    private void drawPoints(Canvas canvas, final int width) {
        final int allPonintNum = pointNum;
        final int curSelect = curSelected;
        final int startPointX = pointSize;
        final int itemW = pointSize * 2;
        final int itemSpace = spaceSize;
        final int realItemW = itemW + itemSpace;

        // 计算起始坐标 （居中）
        final int allWidth = allPonintNum * itemW + itemSpace * (allPonintNum - 1);
        // Example: 3 dots, pointSize 8, spaceSize 12 and width 200 give a total width of 72, so
        // dot centres fall at 72, 100 and 128.
        final int startX = (width - allWidth) / 2 + startPointX;

        // 绘制起点
        canvas.save();
        canvas.translate(startX, 0);
        for (int i = 0; i < allPonintNum; ++i) {
            if (i == curSelect) {
                mPaint.setColor(selectedColor);
                canvas.drawCircle(0, 0, pointSize, mPaint);
            } else {
                mStrokePaint.setStyle(Paint.Style.FILL);
                mStrokePaint.setColor(normalColor);
                canvas.drawCircle(0, 0, pointSize, mStrokePaint);
            }
            // Each step moves one dot width plus one gap to the next centre.
            canvas.translate(realItemW, 0);
        }
        canvas.restore();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelectedPoint(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 设置坐标
     *      取值范围 {0,1.0}
     * @param delta
     */
    public void setLayoutY(float delta) {
        // delta is the fraction of the height measured from the top; this setter does not
        // invalidate.
        this.positionY = 1.0f - delta;
    }

    public void setSelectedPoint(int position) {
        // Indices outside the current count are ignored, so the count must be set first.
        if (position < 0 || position >= pointNum) {
            return;
        }
        curSelected = position;
        invalidate();
    }

    /**
     * 调用此方法来设置点的总个数
     * @param num
     */
    public void setTotalPointNum(int num) {
        // A negative count is ignored, and a selection beyond the new count resets to the first
        // dot.
        if (num >= 0) {
            pointNum = num;
        }
        if (curSelected >= pointNum) {
            curSelected = 0;
        }
        invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);

        // Reads the adapter directly, so the pager needs an adapter before this call.
        setTotalPointNum(mViewPager.getAdapter().getCount());
        // Keeps the dot count in step whenever the pager's adapter reports a data change.
        mViewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                setTotalPointNum(mViewPager.getAdapter().getCount());
            }
        });

        // Runs after the count is set, so the range check in setSelectedPoint accepts the current
        // page.
        setSelectedPoint(mViewPager.getCurrentItem());
    }

    /**
     * 设置选中的颜色
     * @param color
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    /**
     * 取消选中的描边颜色
     * @param color
     */
    public void setNormalStrokeColor(int color) {
        normalStrokeColor = color;
    }
    /**
     * 取消选中的内部颜色
     * @param color
     */
    public void setNormalColor(int color) {
        normalColor = color;
    }

    /**
     * 点大小
     * @param size
     */
    public void setPointSize(int size) {
        pointSize = size;
    }

    /**
     * 两点之间的间距
     * @param size
     */
    public void setSpaceSize(int size) {
        spaceSize = size;
    }

    /**
     * 取消选中的描边大小
     * @param size
     */
    public void setStrokeSize(int size) {
        strokeSize = size;
    }
}
