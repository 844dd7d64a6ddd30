/*
 * A custom View that draws an optional centered ring and a bitmap that orbits the view center.
 * Constructors read XML attributes and then create the paints, in that order, because init copies
 * the ring color and width that initAttrs set. Each measure pass stores the size and calls
 * initViewSize, which computes the per-tick angle, ring radius and source/destination rects and
 * rescales the stored drawable. startRotate posts a self-reposting runnable that advances
 * mRotateAngle every 20 ms and invalidates. onDraw moves the origin to the center and draws the
 * ring and then the rotated bitmap.
 */
package com.galmevo.multisensor6.view;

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

import com.galmevo.multisensor6.R;

public class RingRotateView extends View
{

    /** 图片矩形方框大小 */
    private              float   mImageSize          = DEFAULT_IMAGE_SIZE;
    /** 旋转一周所花费的时间(单位ms) */
    private              int     mRotatePeriod       = DEFAULT_ROTATE_PERIOD;
    /** 图片色值 */
    private              int     mImageColor;
    /** 外环颜色 */
    private              int     mRingColor          = DEFAULT_RING_COLOR;
    /** 外环宽度 */
    private              int     mRingWidth          = DEFAULT_RING_WIDTH;
    /** 外环绘制半径 */
    private              float   mRingRadius;
    // 外环使能
    private              boolean mRingEnable         = DEFAULT_RING_ENABLE;
    /** 时钟顺序旋转 */
    private              boolean mIsClockwise        = DEFAULT_CLOCKWISE;
    /** View的宽 */
    private              int     mViewWidth;
    /** View的高 */
    private              int     mViewHeight;
    /** 旋转动画改变的角度 如果为停止时的角度 */
    private              float   mRotateAngle        = 0f;
    /** 每次刷新旋转的角度 */
    private              float   mRotateSpace;
    /** 图片绘制画笔 */
    private              Paint   mPaint;
    /** 外环绘制画笔 */
    private              Paint   mRingPaint;
    /** 要旋转的bitmap */
    private              Bitmap  mImageBitmap;
    /**
     * Kept so that each measure pass can rescale it. It must be a BitmapDrawable, or
     * drawable2Bitmap throws ClassCastException.
     */
    private              Drawable mImageDrawable;
    /** 以下是图片所允许的大小区域 */
    private Rect mRotateSrcRect;
    /**
     * Expressed in center-origin coordinates, which is why its top is negative.
     */
    private Rect mRotateDestRect;
    /** 旋转动画执行Runnable */
    private Runnable mRotateRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Clockwise wraps by modulo, so with a 2.4° step 358.8 goes to 361.2 and then to 1.2.
            // Counter-clockwise adds 360 once the angle reaches 0, so the angle stays in (0, 360].
            if (mIsClockwise)
            {
                mRotateAngle += mRotateSpace;
                if (mRotateAngle >= 360)
                {
                    mRotateAngle %= 360;
                }
            }
            else
            {
                mRotateAngle -= mRotateSpace;
                if (mRotateAngle <= 0)
                {
                    mRotateAngle += 360;
                }
            }
            invalidate();
            // Re-posting keeps the loop alive until stopRotate removes the callback.
            postDelayed(this, POST_REFRESH_DELAY);
        }
    };
    private boolean mIsRotating;
    private static final int     DEFAULT_IMAGE_SIZE   = 40;
    /**
     * Also the tick length used to turn the period into a per-tick angle.
     */
    private static final int     POST_REFRESH_DELAY   = 20;
    /**
     * With these defaults the step is 360 / 3000 * 20 = 2.4° per tick.
     */
    private static final int     DEFAULT_ROTATE_PERIOD     = 3000;
    private static final int     DEFAULT_RING_COLOR        = Color.GRAY;
    private static final int     DEFAULT_RING_WIDTH        = 10;
    private static final boolean DEFAULT_RING_ENABLE       = true;
    private static final boolean DEFAULT_CLOCKWISE         = true;

    /**
     * Rounds half up: 10 dp at density 1.75 is 17.5 + 0.5, which gives 18 px.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * initAttrs is skipped here, so the image size stays 40 and the ring width 10 as raw pixels,
     * with no drawable until one is set.
     */
    public RingRotateView(Context context)
    {
        super(context);
        init();
    }

    public RingRotateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initAttrs(context, attrs, 0);
        init();
    }

    public RingRotateView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initAttrs(context, attrs, defStyle);
        init();
    }

    public boolean isIsRotating()
    {
        return mIsRotating;
    }

    private Bitmap drawable2Bitmap(Drawable drawable)
    {
        // Only BitmapDrawable is supported; any other Drawable type fails this cast.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        return bd.getBitmap();
    }

    /** 属性读取 */
    private void initAttrs(Context context, AttributeSet attrs, int defStyle)
    {
        // The TypedArray must be recycled once all values are read, as is done below.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingRotateView, defStyle, 0);
        mRotatePeriod = typedArray.getInt(R.styleable.RingRotateView_rotate_period, DEFAULT_ROTATE_PERIOD);
        mImageDrawable = typedArray.getDrawable(R.styleable.RingRotateView_rotate_image_src);
        // The fallback is already converted to pixels, so the field always holds pixels when
        // attributes are read.
        mImageSize = typedArray.getDimensionPixelSize(R.styleable.RingRotateView_rotate_image_size, dip2px(context, DEFAULT_IMAGE_SIZE));
        mRingEnable = typedArray.getBoolean(R.styleable.RingRotateView_ring_enable, DEFAULT_RING_ENABLE);
        mRingColor = typedArray.getColor(R.styleable.RingRotateView_ring_color, DEFAULT_RING_COLOR);
        mRingWidth = typedArray.getDimensionPixelSize(R.styleable.RingRotateView_ring_width, dip2px(context, DEFAULT_RING_WIDTH));
        mIsClockwise = typedArray.getBoolean(R.styleable.RingRotateView_clockwise, DEFAULT_CLOCKWISE);

        typedArray.recycle();
    }

    /** 初始化view数据 */
    private void init()
    {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Filtering smooths the bitmap when it is scaled into the larger destination rect and
        // rotated.
        mPaint.setFilterBitmap(true);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);

        mRotateSrcRect = new Rect();
        mRotateDestRect = new Rect();
    }

    /** 拉伸Bitmap到指定宽高 */
    private Bitmap zoomImage(Bitmap origin, float newHeight, float newWidth)
    {
        // Scale factors are per axis, so aspect ratio is not kept: a 200×100 bitmap scaled to 60
        // uses 0.3 × 0.6.
        if (origin == null)
        {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = newWidth / width;
        float scaleHeight = newHeight / height;
        matrix.setScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);

        return newBM;
    }

    /** 绘制环 */
    private void drawRing(Canvas canvas)
    {
        canvas.save();
        // The origin is already at the view center because onDraw translated the canvas.
        canvas.drawCircle(0, 0, mRingRadius, mRingPaint);
        canvas.restore();
    }

    /** 绘制可以旋转的Bitmap (Canvas原点在中心) */
    private void drawRotateDrawable(Canvas canvas)
    {
        canvas.save();
        // Rotation is about the view center, and the destination rect sits off-center, so the
        // bitmap orbits rather than spins in place.
        canvas.rotate(mRotateAngle);

        // Stays null until a drawable or bitmap has been supplied.
        if (mImageBitmap != null)
        {
            canvas.drawBitmap(mImageBitmap, mRotateSrcRect, mRotateDestRect, mPaint);
        }

        canvas.restore();
    }

    /** 初始化view尺寸数据 */
    private void initViewSize(int viewWidth, int viewHeight)
    {
        // A zero or negative size, as in an UNSPECIFIED measure before the first layout, leaves
        // all geometry unchanged.
        if (viewWidth <= 0 || viewHeight <= 0)
        {
            return;
        }

        // A 3000 ms period gives 360 / 3000 * 20 = 2.4° each tick.
        mRotateSpace = (360 * 1.0f) / mRotatePeriod * POST_REFRESH_DELAY;

        int squareWidth = Math.min(viewWidth, viewHeight);
        // Square side 400 with image size 60 gives radius 140.
        mRingRadius = 0.5f * squareWidth - mImageSize;

        // Matches the mImageSize × mImageSize bitmap that zoomImage produces, so the whole bitmap
        // is the source.
        mRotateSrcRect.top = 0;
        mRotateSrcRect.bottom = (int) mImageSize;
        mRotateSrcRect.left = 0;
        mRotateSrcRect.right = (int) mImageSize;

        // Square 400 and size 60 give left 80, right 200, top −60 and bottom 60. The 120 px box is
        // centered at x = 140, which equals the ring radius, so the ring passes through the image
        // center. The 60 px bitmap is drawn at twice its size.
        mRotateDestRect.top = (int) -mImageSize;
        mRotateDestRect.bottom = (int) mImageSize;
        mRotateDestRect.left = (int) (squareWidth / 2 - mImageSize * 2);
        mRotateDestRect.right = (int) (mRotateDestRect.left + mImageSize * 2);

        // Rebuilds the scaled bitmap from the stored drawable on every measure pass, so it tracks
        // the current mImageSize.
        setRotateDrawable(mImageDrawable);
    }

    /** 重置旋转角度 */
    public void resetRotate()
    {
        mRotateAngle = 0f;
        invalidate();
    }

    /** 设置图片色值 */
    public void setColorFilter(@ColorInt int color)
    {
        // mImageColor starts at 0, so a first call with color 0 is ignored.
        if (mImageColor == color)
        {
            return;
        }
        mImageColor = color;
        // SRC_ATOP paints the color only over the bitmap's non-transparent pixels, keeping its
        // shape.
        mPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        invalidate();
    }

    /** 设置外环颜色 */
    public void setRingColor(@ColorInt int ringColor)
    {
        mRingColor = ringColor;
        mRingPaint.setColor(mRingColor);
        invalidate();
    }

    /** 设置外环使能 */
    public void setRingEnable(boolean enable)
    {
        mRingEnable = enable;
        invalidate();
    }

    /** 设置外环宽度并重算绘制半径 */
    public void setRingWidth(int ringWidth)
    {
        mRingWidth = ringWidth;
        mRingPaint.setStrokeWidth(mRingWidth);

        // Uses the size from the last measure pass; before any measure this yields −mImageSize.
        // The ring width does not enter the radius.
        int squareSize = Math.min(mViewWidth, mViewHeight);
        mRingRadius = 0.5f * squareSize - mImageSize;
        invalidate();
    }

    /** 设置要旋转的bitmap */
    public void setRotateBitmap(Bitmap rotateBitmap)
    {
        if (rotateBitmap == null)
        {
            return;
        }
        // Nothing is invalidated here. If a drawable is stored, the next measure pass replaces
        // this bitmap with one made from that drawable.
        mImageBitmap = zoomImage(rotateBitmap, mImageSize, mImageSize);
    }

    /** 设置要旋转的drawable */
    public void setRotateDrawable(Drawable rotateDrawable)
    {
        if (rotateDrawable == null)
        {
            return;
        }

        mImageDrawable = rotateDrawable;
        setRotateBitmap(drawable2Bitmap(mImageDrawable));
    }

    /** 设置动画旋转一周所需的时间(单位ms) */
    public void setRotatePeriod(int period)
    {
        mRotatePeriod = period;
        // Takes effect on the next tick of a running rotation.
        mRotateSpace = (360 * 1.0f) / mRotatePeriod * POST_REFRESH_DELAY;
    }

    /** 开始旋转 */
    public void startRotate()
    {
        // Clearing any pending callback first keeps one runnable in flight, so repeated starts do
        // not speed up the rotation.
        stopRotate();
        postDelayed(mRotateRunnable, POST_REFRESH_DELAY);
        mIsRotating = true;
    }

    /** 停止旋转 */
    public void stopRotate()
    {
        removeCallbacks(mRotateRunnable);
        mIsRotating = false;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // 画布平移到中心坐标
        canvas.save();
        // Integer halving: an odd size puts the center half a pixel toward the top-left.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        if (mRingEnable)
        {
            drawRing(canvas);
        }

        drawRotateDrawable(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width;
        int height;

        int widthSpecMod = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMod = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthSpecMod == MeasureSpec.EXACTLY)
        {
            width = widthSpecSize;
        }
        else
        {
            // An AT_MOST spec (wrap_content) takes the available size. With an UNSPECIFIED spec the
            // current laid-out size is reused, which is 0 before the first layout.
            width = widthSpecMod == MeasureSpec.AT_MOST ? widthSpecSize : getWidth();
        }

        if (heightSpecMod == MeasureSpec.EXACTLY)
        {
            height = heightSpecSize;
        }
        else
        {
            height = heightSpecMod == MeasureSpec.AT_MOST ? heightSpecSize : getHeight();
        }

        // The view is not forced square; geometry uses the shorter side, and the size is stored
        // for onDraw and setRingWidth.
        mViewWidth = width;
        mViewHeight = height;
        initViewSize(mViewWidth, mViewHeight);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

}
