/*
 * An ImageView that draws its picture inside a circle. onDraw fills an optional background disc,
 * clips to a smaller circle while the ImageView draws, and then strokes a border ring on top. Each
 * setter invalidates so the change shows on the next draw.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片: 图片裁成圆形, 可设背景色、边框和图片到边缘的间距
 */
public class CustomCircleImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    @ColorInt
    private int mCircleBgColor = Color.TRANSPARENT;
    @ColorInt
    private int mBorderColor = Color.TRANSPARENT;
    private int mBorderWidth;

    public CustomCircleImageView(Context context) {
        this(context, null);
    }

    public CustomCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Center crop fills the whole clip circle instead of leaving empty corners.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setCircleBgColor(@ColorInt int color) {
        mCircleBgColor = color;
        invalidate();
    }

    public void setBorderColor(@ColorInt int color) {
        mBorderColor = color;
        invalidate();
    }

    /**
     * @param width 边框宽度, 单位px
     */
    public void setBorderWidth(int width) {
        mBorderWidth = width;
        invalidate();
    }

    /**
     * @param padding 图片到圆边的距离, 单位px
     */
    public void setPaddings(int padding) {
        // Sets equal padding on all sides, and onDraw reads only the left padding for the image
        // inset.
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The smaller half-dimension is used, so a non-square view gets a centered circle.
        float radius = Math.min(cx, cy);
        if (mCircleBgColor != Color.TRANSPARENT) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mCircleBgColor);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }

        // The image is inset by the larger of the border width and the left padding, not their
        // sum: radius 50, border 4 and padding 6 give 44. The result is clamped at 0.
        float imageRadius = radius - Math.max(mBorderWidth, getPaddingLeft());
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, Math.max(0, imageRadius), Path.Direction.CW);
        // Save and restore confine the clip to the image, so the border drawn afterwards is not
        // cut.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();

        if (mBorderWidth > 0 && mBorderColor != Color.TRANSPARENT) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(mBorderColor);
            // A stroke straddles its path, so a radius of radius − width/2 keeps the whole ring
            // inside the view.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mPaint);
        }
    }
}
