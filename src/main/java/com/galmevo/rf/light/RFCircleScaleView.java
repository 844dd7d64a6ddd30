/*
 * Draws a filled circle in a chosen colour and shrinks it as a pager moves it from its resting
 * position. onPageTransform takes the pager position relative to the value from setNormalPosition,
 * rounds it, and maps it linearly to a scale between 1 and the minimum. White circles are drawn
 * with a rim in the stroke colour.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnezo.viewpager.impl.ITransformNormalAddr;

/**
 * @ClassName RFCircleScaleView
 * @Brief 带缩放效果的圆形指针 View
 */

public class RFCircleScaleView extends ImageView implements ITransformNormalAddr {

    private int mColor;
    private float mPosition;
    private int mStrokeColor = 0xFF808080;
    private float mMinScale = 0.8f;

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The default rim width is 1dp rounded to whole pixels.
     */
    private int mStrokeWidth = Math
            .round(1.0f * getResources().getDisplayMetrics().density);

    public RFCircleScaleView(Context context) {
        this(context, null);
    }

    public RFCircleScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void actionScale(float viewX, float scaleMin) {
        float newScale = scaleMin;
        // Offsets at or beyond ±1 get scaleMin and 0 gets full size; with scaleMin 0.8, -0.5 gives
        // 0.9 and 0.25 gives 0.95.
        if (viewX < -1) {
            // 超出范围时采用最小缩放比例
            newScale = scaleMin;
        } else if (viewX >= -1 && viewX <= 0) {
            // 左右滑动都采用线性函数
            newScale = 1 + (1 - scaleMin) * viewX;
        } else if (viewX > 0 && viewX < 1) {
            newScale = 1 - (1 - scaleMin) * viewX;
        }
        setScaleX(newScale);
        setScaleY(newScale);
    }

    /**
     * 格式化位置信息，保留4位小数
     * @param position  需要被格式化的位置信息
     * @return 格式化的位置信息
     */
    private float formatPos(float position) {
        // Rounds to four decimals, so 0.123456 becomes 0.1235.
        int iPos = Math.round(position * 10000);
        return iPos / 10000f;
    }

    public int getCircleColor() {
        return mColor;
    }

    public float getNormalPosition() {
        return mPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // While mColor is 0, its initial value, only the ImageView content is drawn.
        if (mColor != 0) {
            final int width = getWidth();
            final int height = getHeight();

            // The radius fits the smaller half-dimension minus padding; the fill is then inset by
            // the stroke width.
            final int radius = Math.min(width / 2 - getPaddingLeft(), height / 2 - getPaddingTop());
            mPaint.setColor(mColor);
            if (mColor == Color.WHITE) {
                mPaint.setColor(mStrokeColor);
                // For white, a full-radius circle in the stroke colour goes down first, and the
                // smaller white circle on top leaves a ring mStrokeWidth wide.
                canvas.drawCircle(width / 2, height / 2, radius, mPaint);
                mPaint.setColor(mColor);
            }
            canvas.drawCircle(width / 2, height / 2, radius - mStrokeWidth, mPaint);
        }
    }

    @Override
    public void onPageTransform(float position) {
        // 位置精度校准
        if (this.mPosition != 0) {
            position = formatPos(position - mPosition);
            actionScale(position, mMinScale);
        }
    }

    /**
     * 设置 View 的颜色
     * @param color            颜色
     */
    public void setCircleColor(int color) {
        mColor = color;
    }

    /**
     * 设置最小缩放位置比例，默认最小为80%
     * @param scaleMin         缩放比例
     */
    public void setMinScale(float scaleMin) {
        this.mMinScale = scaleMin;
    }

    @Override
    public void setNormalPosition(float position) {
        mPosition = position;
    }

    /**
     * 设置 View 的边框颜色
     * @param color            边框颜色
     */
    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    /**
     * 设置 View 的边框宽度
     * @param strokeWidth  边框大小
     */
    public void setStrokeWidth(int strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

}
