/*
 * Draws a filled circle of a chosen color centred in the image view, and scales the whole view by
 * how far the pager's scroll position is from the position stored for this view. When the color is
 * pure white, a circle in the stroke color is drawn underneath so that a thin ring stays visible.
 * The pager drives scaling through onPageTransform, which works only after setNormalPosition has
 * stored a non-zero position.
 */
package com.galmevo.view.custom.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.galmevo.view.widget.ITransformNormalPosition;

/**
 * 通过传入ViewPager当前的滑动位置来
 * 计算是否进行放大和确定放大的倍数
 */
public class LightCircleScaleView extends AppCompatImageView implements ITransformNormalPosition {
    /** 绘制的颜色 */
    private int mColor;
    /** 描边颜色 */
    private int mStrokeColor = 0xff808080;
    /** 描边宽度 */
    private int mStrokeWidth;
    /**
     * One anti-aliased paint is reused for both the ring and the fill; onDraw switches its color
     * between the two draws.
     */
    private Paint mPaint;
    /** viewpager的默认位置, 即初始时的滑动位置 */
    private float mPosition;
    /** 缩放的最小倍数 */
    private float mMinScale = 0.8f;

    @Override
    public void setNormalPosition(float position) {
        // While this stays 0, onPageTransform returns early, so a view whose normal position is 0
        // never scales.
        mPosition = position;
    }

    public float getNormalPosition() {
        return mPosition;
    }

    public void setCircleColor(int color) {
        this.mColor = color;
    }

    public void setStrokeColor(int color) {
        this.mStrokeColor = color;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.mStrokeWidth = strokeWidth;
    }

    public void setMinScale(float minScale) {
        this.mMinScale = minScale;
    }

    public int getCircleColor() {
        return mColor;
    }

    public LightCircleScaleView(Context context) {
        this(context, null);
    }

    public LightCircleScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The default ring width is 1dp in pixels: at density 3 this is 3px, and at density 1.5 it
        // rounds to 2px.
        mStrokeWidth = Math.round(1.0f * getResources().getDisplayMetrics().density);
    }

    @Override
    public void onPageTransform(float position) {
        if (mPosition == 0) {
            return;
        }
        // The offset from this view's own position is rounded first, so scaling depends only on
        // the distance between pages.
        position = formatPos(position - mPosition);
        actionScale(position, mMinScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With color 0, only the image drawn by the superclass shows.
        if (mColor == 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        int centerX = width / 2;
        int centerY = height / 2;
        // The radius is the smaller half-dimension minus left or top padding; a 40x30 view with
        // padding 2 gives min(18, 13) = 13.
        int radious = Math.min(centerX - getPaddingLeft(), centerY - getPaddingTop());

        mPaint.setColor(mColor);
        // For white, a full-radius disc in the stroke color is drawn first, and the white disc
        // drawn below it is mStrokeWidth smaller, which leaves a ring; other colors get the same
        // smaller radius and no ring.
        if (mColor == 0xFFFFFFFF) {
            // 白色的圆点单独处理一下描边
            mPaint.setColor(mStrokeColor);
            canvas.drawCircle(centerX, centerY, radious, mPaint);
            mPaint.setColor(mColor);
        }
        canvas.drawCircle(centerX, centerY, radious - mStrokeWidth, mPaint);
    }

    /**
     * 保留四位小数
     */
    private float formatPos(float position) {
        // Rounds to four decimals, e.g. 0.123456 -> 1234.56 -> 1235 -> 0.1235.
        long pos = Math.round(position * 10000);
        return pos / 10000f;
    }

    /**
     * 执行缩放动画
     */
    private void actionScale(float position, float minScale) {
        // The scale is 1 at offset 0 and falls linearly to minScale at offsets of -1 and 1,
        // staying at minScale beyond them; with minScale 0.8, an offset of -0.5 gives 0.9 and an
        // offset of 0.25 gives 0.95.
        if (position < -1) {
            // 若不在屏幕内侧, 则最小放大倍数
            position = minScale;
        } else if (position >= -1 && position <= 0) {
            // 若在屏幕内侧, 逐步放大
            position = 1 + (1 - minScale) * position;
        } else if (position > 0 && position < 1) {
            // 若当前页在内侧, 下一页在外侧
            // 当前页逐步缩小到最小值, 下一页逐步放大到原始值
            position = 1 - (1 - minScale) * position;
        } else {
            // 若不在内侧, 则为最小放大位置
            position = minScale;
        }
        setScaleX(position);
        setScaleY(position);
    }
}
