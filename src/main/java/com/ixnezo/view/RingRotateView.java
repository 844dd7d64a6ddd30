/*
 * Draws a circle outline centred in the view and a square bitmap that orbits that centre, turned
 * by an angle that a timer advances. XML attributes are read first. init() then copies the ring
 * colour and width into the paints. Each measure pass records the view size and calls
 * initViewSize, which works out the per-tick step, the ring radius, the source and destination
 * rects, and rescales the bitmap. startRotate posts mRotateRunnable every 20 ms; the runnable
 * moves mRotateAngle by the step, keeps it within one turn, invalidates and reposts itself until
 * stopRotate removes it. onDraw moves the origin to the view centre, then draws the ring and then
 * the rotated bitmap.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

/**
 * 启用此类实现转动圆环View<br>
 * <br>在布局xml中设置属性如下<br>
 * <com.ixnezo.view.RingRotateView<br>
 * android:layout_centerInParent="true" <br>
 * android:layout_width="wrap_content"<br>
 * android:layout_height="wrap_content"<br>
 * ringRotate:rotate_image_size="40dp"<br>
 * ringRotate:ring_color="#ff0000"<br>
 * ringRotate:ring_width="10dp"<br>
 * ringRotate:clockwise="true"<br>
 * /><br>
 */
public class RingRotateView extends View {

    private static final int DEFAULT_ROTATE_PERIOD      = 3000;
    private static final int DEFAULT_RING_COLOR         = Color.GRAY;
    /**
     * This and DEFAULT_IMAGE_SIZE are converted as dp through dip2px when attributes are read, but
     * the field initialisers use them as raw pixels when the one-argument constructor is used.
     */
    private static final int DEFAULT_RING_WIDTH         = 10;
    private static final boolean DEFAULT_RING_ENABLE    = true;
    private static final boolean DEFAULT_CLOCKWISE      = true;
    private static final int DEFAULT_IMAGE_SIZE         = 40;
    /**
     * Tick interval in ms. With the default 3000 ms period each tick turns 360 / 3000 * 20 = 2.4
     * degrees, so 150 ticks make one turn.
     */
    private static final int POST_REFRESH_DELAY         = 20;

    private Paint mPaint;
    private Paint mRingPaint;

    private int mRotatePeriod = DEFAULT_ROTATE_PERIOD;      // 旋转一周的时间
    private Drawable mImageDrawable;                        // 将要旋转的图片
    private float mImageSize = DEFAULT_IMAGE_SIZE;          // 旋转图片的实际长宽(是正方形的)
    private int mViewWidth;                                 // 控件的宽度
    private int mViewHeight;                                // 控件的高度
    private int mRingColor = DEFAULT_RING_COLOR;            // 圆环线条的颜色
    private int mRingWidth = DEFAULT_RING_WIDTH;            // 圆环线条的宽度(线的粗细)
    private float mRingRadius;                              // 圆环的半径（线的中心到View中心点的距离）
    private boolean mIsRotating;                            // 标记是否正在旋转
    private boolean mRingEnable = DEFAULT_RING_ENABLE;      // 标记是否画圆环
    private boolean mIsClockwise = DEFAULT_CLOCKWISE;       // 标记是否是顺时针旋转
    /**
     * Set in initViewSize and setRotatePeriod; the runnable adds it to or subtracts it from
     * mRotateAngle.
     */
    private float mRotateSpace;                             // 每个刷新时间点需要转动的度数
    /**
     * The runnable keeps this within one turn, and drawRotateDrawable applies it.
     */
    private float mRotateAngle = 0;                         // 当前点旋转到的角度
    private Bitmap mImageBitmap;                            // 旋转圆点图片，由mImageDrawable转成bitmap
    private Rect mRotateSrcRect;                            // 旋转微粒动画当前源矩形
    private Rect mRotateDestRect;                           // 旋转微粒动画当前目标矩形
    /**
     * Starts at 0 and is only compared and updated in setColorFilter.
     */
    private int mImageColor;                                // 图片染色

    public RingRotateView(Context context) {
        super(context);
        init();
    }

    public RingRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttrs must run before init, because init copies mRingColor and mRingWidth into
        // mRingPaint; in the other order the paint would keep the defaults.
        initAttrs(context, attrs, 0);
        init();
    }

    public RingRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 10 dp at
     * density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * onDraw has already moved the origin to the view centre. mRingRadius measures to the middle
     * of the stroke, so the stroke covers radius ± mRingWidth / 2.
     */
    private void drawRing(Canvas canvas) {
        canvas.save();
        canvas.drawCircle(0, 0, mRingRadius, mRingPaint);
        canvas.restore();
    }

    /**
     * The destination rect sits on the positive x axis, so rotating the canvas about the centre
     * carries the image around the ring. With no bitmap only the save and restore happen.
     */
    private void drawRotateDrawable(Canvas canvas) {
        canvas.save();
        canvas.rotate(mRotateAngle);
        if (mImageBitmap != null) {
            canvas.drawBitmap(mImageBitmap, mRotateSrcRect, mRotateDestRect, mPaint);
        }
        canvas.restore();
    }

    /**
     * Expects a BitmapDrawable; any other drawable type fails the cast.
     */
    private Bitmap drawable2Bitmap(Drawable drawable){
        return ((BitmapDrawable) drawable).getBitmap();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Bitmap filtering smooths the stretch, since an mImageSize square of the bitmap is drawn
        // into a destination twice that size.
        mPaint.setFilterBitmap(true);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);

        mRotateSrcRect = new Rect();
        mRotateDestRect = new Rect();
    }

    /**
     * No default style resource is passed, so attributes that are not set fall back to the
     * constants given to each getter.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RingRotateView, defStyleAttr, 0);

        mRotatePeriod = a.getInt(R.styleable.RingRotateView_rotate_period, DEFAULT_ROTATE_PERIOD);
        mImageDrawable = a.getDrawable(R.styleable.RingRotateView_rotate_image_src);
        mImageSize = a.getDimensionPixelSize(R.styleable.RingRotateView_rotate_image_size, dip2px(context, DEFAULT_IMAGE_SIZE));
        mRingEnable = a.getBoolean(R.styleable.RingRotateView_ring_enable, DEFAULT_RING_ENABLE);
        mRingColor = a.getColor(R.styleable.RingRotateView_ring_color, DEFAULT_RING_COLOR);
        mRingWidth = a.getDimensionPixelSize(R.styleable.RingRotateView_ring_width, dip2px(context, DEFAULT_RING_WIDTH));
        mIsClockwise = a.getBoolean(R.styleable.RingRotateView_clockwise, DEFAULT_CLOCKWISE);

        a.recycle();
    }

    private void initViewSize(int width, int height) {
        // Before the first layout, an UNSPECIFIED spec yields 0 here, so nothing is derived and no
        // bitmap is made until a later measure pass.
        if (width > 0 && height > 0) {
            mRotateSpace = 360f / mRotatePeriod * POST_REFRESH_DELAY;

            int maxLen = Math.min(width, height);

            // Example: a 200x300 view with a 40 px image gives maxLen 200 and radius 100 - 40 =
            // 60.
            mRingRadius = maxLen * 0.5f - mImageSize;

            mRotateSrcRect.top = 0;
            mRotateSrcRect.bottom = (int) mImageSize;
            mRotateSrcRect.left = 0;
            mRotateSrcRect.right = (int) mImageSize;

            // Same example: top -40, bottom 40, left 100 - 80 = 20, right 100, an 80x80 square on
            // the positive x axis.
            mRotateDestRect.top = (int) -mImageSize;
            mRotateDestRect.bottom = (int) mImageSize;
            mRotateDestRect.left = (int) (maxLen / 2 - mImageSize * 2);
            mRotateDestRect.right = (int) (mRotateDestRect.left + mImageSize * 2);

            // Rescales the stored drawable to the current mImageSize on every measure pass. A null
            // drawable leaves mImageBitmap unchanged.
            setRotateDrawable(mImageDrawable);
        }
    }

    /**
     * Each axis is scaled on its own, so the aspect ratio is not kept. The height comes before the
     * width here. A null bitmap returns null.
     */
    private Bitmap zoomImage(Bitmap bitmap, float reqHeight, float reqWidth) {
        if (bitmap == null) {
            return null;
        }

        // 图片源
        int srcwidth = bitmap.getWidth();
        int srcbiheight = bitmap.getHeight();

        // 缩放的比例
        float scalewidth = reqWidth / srcwidth;
        float scalebiheight = reqHeight / srcbiheight;

        // 计算出这次要缩放的比例
        Matrix matrix = new Matrix();
        matrix.setScale(scalewidth, scalebiheight);

        // 产生缩放后的Bitmap对象
        return Bitmap.createBitmap(bitmap, 0, 0, srcwidth, srcbiheight, matrix, true);
    }

    public boolean isIsRotating() {
        return mIsRotating;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        {
            // Integer halves put the origin on the view centre, so the ring and the image orbit
            // share it.
            canvas.translate(mViewWidth / 2, mViewHeight / 2);

            // 画环
            if (mRingEnable) {
                drawRing(canvas);
            }

            // 画动画微粒
            drawRotateDrawable(canvas);
        }
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSize;
        } else {
            // An AT_MOST spec (wrap_content) takes the available size. With an UNSPECIFIED spec the
            // size is whatever the last layout gave, which is 0 before the first layout.
            mViewWidth = widthMode == MeasureSpec.AT_MOST ? widthSize : getWidth();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mViewHeight = heightSize;
        } else {
            mViewHeight = heightMode == MeasureSpec.AT_MOST ? heightSize : getHeight();
        }

        // Runs on every measure, so each layout pass recomputes geometry and rebuilds the scaled
        // bitmap.
        initViewSize(mViewWidth, mViewHeight);

        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    /**
     * Only the angle is reset. A running timer keeps going from 0.
     */
    public void resetRotate() {
        mRotateAngle = 0;
        invalidate();
    }

    /**
     * SRC_ATOP tints the bitmap's opaque pixels and keeps its alpha. Because mImageColor starts at
     * 0, a first call with color 0 is skipped.
     */
    public void setColorFilter(@ColorInt int color){
        if (mImageColor != color){
            mImageColor = color;
            mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            invalidate();
        }
    }

    public void setRingColor(@ColorInt int color) {
        mRingColor = color;
        mRingPaint.setColor(mRingColor);
        invalidate();
    }

    public void setRingEnable(boolean enable) {
        mRingEnable = enable;
        invalidate();
    }

    /**
     * The radius is recomputed from the last measured size and mImageSize. The stroke width does
     * not enter it.
     */
    public void setRingWidth(int width) {
        mRingWidth = width;
        mRingPaint.setStrokeWidth(mRingWidth);
        mRingRadius = Math.min(mViewWidth, mViewHeight) * 0.5f - mImageSize;
        invalidate();
    }

    /**
     * Nulls are ignored. The bitmap is scaled to an mImageSize square and appears on the next
     * draw, since nothing is invalidated here.
     */
    public void setRotateBitmap(Bitmap bm) {
        if (bm != null) {
            mImageBitmap = zoomImage(bm, mImageSize, mImageSize);
        }
    }

    public void setRotateDrawable(Drawable rotateDrawable) {
        if (rotateDrawable != null) {
            mImageDrawable = rotateDrawable;
            setRotateBitmap(drawable2Bitmap(mImageDrawable));
        }
    }

    /**
     * A running timer picks up the new step on its next tick. A period of 0 gives a float step of
     * Infinity rather than an exception.
     */
    public void setRotatePeriod(int rotatePeriod) {
        mRotatePeriod = rotatePeriod;
        mRotateSpace = 360f / mRotatePeriod * POST_REFRESH_DELAY;
    }

    public void startRotate() {
        // Cancelling first means repeated calls never leave two runnables queued, which would
        // double the speed.
        stopRotate();
        postDelayed(mRotateRunnable, POST_REFRESH_DELAY);
        mIsRotating = true;
    }

    public void stopRotate() {
        removeCallbacks(mRotateRunnable);
        mIsRotating = false;
    }

    // 刷新角度的Runnable
    private Runnable mRotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsClockwise) {
                mRotateAngle += mRotateSpace;
                // Example: 358.8 + 2.4 = 361.2 becomes 1.2.
                if (mRotateAngle >= 360) {
                    mRotateAngle = mRotateAngle % 360;  // 当转动已经超过一周后，回到一周之内
                }
            } else {
                mRotateAngle -= mRotateSpace;
                // Example: 1.2 - 2.4 = -1.2 becomes 358.8. An angle of exactly 0 becomes 360.
                if (mRotateAngle <= 0) {
                    mRotateAngle = mRotateAngle + 360;  // 当转动已经超过一周后，回到一周之内
                }
            }
            invalidate();

            postDelayed(this, POST_REFRESH_DELAY);
        }
    };
}
