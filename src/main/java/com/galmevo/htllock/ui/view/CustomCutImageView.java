/*
 * Crop view for a picture. The frame is a centred square sized from the view. fitFrame scales the
 * drawable so it covers the frame and centres it there, and touch drags move the same matrix.
 * onDraw dims everything outside the frame, and doImageClip draws the drawable through that matrix
 * into a frame-sized bitmap, so the cut matches what is shown. fitFrame runs when a bitmap is set
 * and when the size changes, and returns early until both a drawable and a frame exist.
 */
package com.galmevo.htllock.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 裁剪图片控件: the picture is dragged under a square frame in the middle, which
 * {@link #doImageClip()} cuts out.
 */
public class CustomCutImageView extends ImageView {
    /** The frame's side, as a part of the view's shorter side. */
    private static final float FRAME_RATIO = 0.8f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();
    private final Matrix mMatrix = new Matrix();
    /**
     * Last touch point, so each move shifts the picture by the distance since the previous event.
     */
    private float mLastX;
    private float mLastY;

    public CustomCutImageView(Context context) {
        this(context, null);
    }

    public CustomCutImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX makes ImageView draw the picture through setImageMatrix, which fitting and
        // dragging both use.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A new bitmap is fitted again, which drops any earlier drag offset.
        fitFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int side = (int) (Math.min(w, h) * FRAME_RATIO);
        // Example: a 1000x600 view gives a side of 480 and a frame from 260,60 to 740,540.
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        fitFrame();
    }

    /** The picture covers the frame, centred on it. */
    private void fitFrame() {
        Drawable drawable = getDrawable();
        if (drawable == null || mFrame.isEmpty()) {
            return;
        }
        int dw = drawable.getIntrinsicWidth();
        int dh = drawable.getIntrinsicHeight();
        // The larger ratio makes the picture cover the frame in both directions: a 2000x1000
        // picture in a 480x480 frame gets max(0.24, 0.48) = 0.48, which makes it 960x480.
        float scale = Math.max((float) mFrame.width() / dw, (float) mFrame.height() / dh);
        mMatrix.setScale(scale, scale);
        // Centres the scaled picture on the frame: with the frame centre at 500,300, the 960x480
        // picture moves to 20,60 and spans 20 to 980, covering the frame's 260 to 740.
        mMatrix.postTranslate(mFrame.centerX() - dw * scale / 2, mFrame.centerY() - dh * scale / 2);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The drag has no bounds. Parts of the frame left uncovered stay transparent in
                // the cut, since a new ARGB_8888 bitmap starts transparent.
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                setImageMatrix(mMatrix);
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            // DOWN returns true so MOVE events keep arriving; UP, CANCEL and all other actions go
            // to ImageView.
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // dim all but the frame, then outline it
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        // Four rectangles: above the frame, below it, then left and right within the frame's rows,
        // so none overlap and the dimming stays even.
        canvas.drawRect(0, 0, getWidth(), mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, getWidth(), mFrame.bottom, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(mFrame, mPaint);
    }

    /**
     * 裁剪图片
     *
     * @return the part of the picture inside the frame, null without a picture or size
     */
    public Bitmap doImageClip() {
        Drawable drawable = getDrawable();
        if (drawable == null || mFrame.isEmpty()) {
            return null;
        }
        // The bitmap has the frame's size in view pixels, not the picture's own resolution.
        Bitmap bitmap = Bitmap.createBitmap(mFrame.width(), mFrame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Moves the frame's top-left corner to the bitmap's origin, then applies the view's own
        // matrix, so the bitmap gets exactly the framed pixels.
        canvas.translate(-mFrame.left, -mFrame.top);
        canvas.concat(mMatrix);
        drawable.draw(canvas);
        return bitmap;
    }
}
