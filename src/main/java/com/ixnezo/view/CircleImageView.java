/*
 * Draws an image view as a disc in three layers: a background circle, then the image clipped to a
 * smaller circle inset by the border width, then a ring stroke on top. Background and border stay
 * transparent until their setters give them a colour, and each setter redraws the view.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆形图片: 图片裁成圆形, 下面衬底色圆, 外围一圈描边。
 */
public class CircleImageView extends AppCompatImageView {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private int mBorderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBgPaint.setColor(Color.TRANSPARENT);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(Color.TRANSPARENT);
        // The default border is 2dp, which is 6 px at density 3. The width is kept in a field
        // because onDraw also uses it for the clip inset.
        mBorderWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    /** 圆形底色 */
    public void setCirclrBgColor(int color) {
        mBgPaint.setColor(color);
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, r, mBgPaint);
        mClipPath.reset();
        // The clip radius shrinks by the full border width so the image stays inside the ring. It
        // is clamped at 0 when the border is wider than the radius.
        mClipPath.addCircle(cx, cy, Math.max(0, r - mBorderWidth), Path.Direction.CW);
        // save and restore confine the clip to the image, so the ring drawn afterwards is not
        // clipped away.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            // A stroke is centred on its path, so the radius moves in by half the width to keep
            // the ring's outer edge on r; with r=50 and width 4 the stroke covers 46 to 50.
            canvas.drawCircle(cx, cy, r - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
