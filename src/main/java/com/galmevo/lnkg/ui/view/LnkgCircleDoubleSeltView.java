/*
 * Draws a control made of a filled center circle holding either a tinted image or a text label, an
 * optional small circle in the top-right corner with its own image, and optional horizontal lines
 * from the circle's edge to the left and right borders. It reports taps on the two circles to a
 * listener. onMeasure stores the view size and derives every radius and the text size from the
 * smaller side. onDraw then moves the origin to the view center, so each drawing helper works in
 * center-relative coordinates. Selection flags only pick the colors and images that are drawn, and
 * only the setters change them; images are decoded and scaled on the first draw that needs them
 * and cached in fields.
 */
package com.galmevo.lnkg.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 双选按钮
 */
public class LnkgCircleDoubleSeltView extends View {

    /**
     * Paints are created once in init and recolored on every draw, so colors set through the
     * setters take effect at the next redraw.
     */
    private Paint mLinePaint;
    private Paint mCenterPaint;
    private Paint mCenterTextPaint;
    private Paint mTopRightPaint;

    private @ColorInt   int     mLineColor;
    private @ColorInt   int     mCenterSelectedColor;
    private @ColorInt   int     mCenterNormalColor;
    private @ColorInt   int     mCenterTextColor;
    private @ColorInt   int     mTopRightSelectedColor;
    private @ColorInt   int     mTopRightNormalColor;
    private             String  mCenterText;
    /**
     * Set by initView from the measured size; they stay 0 until the first measure with a positive
     * width and height.
     */
    private             float   mCenterCircleRadius;
    private             float   mCenterTextSize;
    private             float   mTopRightCircleRadius;
    private @DrawableRes  int mCenterBitmapRes;
    private @DrawableRes  int mTopRightSelectedImg;
    private @DrawableRes  int mTopRightNormalImg;


    /**
     * Scaled bitmaps are cached after the first decode; they are built at the radii known at that
     * moment and are not rebuilt when the size changes later.
     */
    private Bitmap mCenterBitmap = null;
    private Bitmap mTopRightSelectedBitmap;
    private Bitmap mTopRightNormalBitmap;
    public boolean mIsShowLeftLine;
    public boolean mIsShowRightLine;
    private boolean mIsShowTopRight;
    private boolean mIsCenterSelected;
    private boolean mIsTopRightSelected;
    /**
     * Receives taps on ACTION_UP; its return value becomes the result of onTouchEvent.
     */
    private OnDoubleSelectClickListener mOnSelAddClickListener;

    /**
     * View size recorded in onMeasure, used both for drawing around the translated center and for
     * hit testing in view coordinates.
     */
    private int mViewWidth;
    private int mViewHeight;

    public LnkgCircleDoubleSeltView(Context context) {
        super(context);
        init();
    }


    public LnkgCircleDoubleSeltView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LnkgCircleDoubleSeltView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** 绘制中心圆形 */
    private void drawCenterCircle(Canvas canvas) {
        // Each helper saves and restores the canvas so any change it makes does not leak into the
        // next helper called by onDraw.
        canvas.save();
        mCenterPaint.setColor(mIsCenterSelected ? mCenterSelectedColor : mCenterNormalColor);
        canvas.drawCircle(0, 0, mCenterCircleRadius, mCenterPaint);

        // If the resource cannot be decoded, mCenterBitmap stays null, the decode is retried on
        // every draw and the text is drawn instead.
        if (mCenterBitmapRes != 0 && mCenterBitmap == null) {
            // 设置中心图片
            int srcSize = (int) (mCenterCircleRadius * 0.8f);
            // The image side is 0.8 of the radius, not of the diameter: with a radius of 38 it is
            // 30 pixels square inside the 76-pixel circle.
            mCenterBitmap = zoomImage(readBitmap(mCenterBitmapRes), srcSize, srcSize);
        }
        if (mCenterBitmapRes != 0 && mCenterBitmap != null) {
            int srcSize = (int) (mCenterCircleRadius * 0.8f);
            mCenterTextPaint.setColorFilter(new PorterDuffColorFilter(mCenterTextColor, PorterDuff.Mode.SRC_ATOP));
            // SRC_ATOP paints the text color over every non-transparent image pixel, so the image
            // is tinted like the label; a 30-pixel image is drawn from (-15, -15), centering it on
            // the origin.
            canvas.drawBitmap(mCenterBitmap, -srcSize / 2, -srcSize / 2, mCenterTextPaint);
        } else {
            // 设置中心文字
            mCenterTextPaint.setColor(mCenterTextColor);
            mCenterTextPaint.setTextSize(mCenterTextSize);
            float textWidth = mCenterTextPaint.measureText(mCenterText);
            // Shifting left by half the measured width centers the text horizontally; a baseline
            // half the text size below the center roughly centers it vertically, e.g. y = 12 for
            // size 24.
            canvas.drawText(mCenterText, -textWidth / 2, mCenterTextPaint.getTextSize() / 2, mCenterTextPaint);
        }

        canvas.restore();
    }

    /** 绘制左侧线段 */
    private void drawLeftLine(Canvas canvas) {
        canvas.save();
        mLinePaint.setColor(mLineColor);
        canvas.drawLine(-mCenterCircleRadius, 0, -mViewWidth / 2, 0, mLinePaint);
        canvas.restore();
    }

    /** 绘制右边线段 */
    private void drawRightLine(Canvas canvas) {
        canvas.save();
        mLinePaint.setColor(mLineColor);
        canvas.drawLine(mCenterCircleRadius, 0, mViewWidth / 2, 0, mLinePaint);
        canvas.restore();
    }

    /** 绘制+圆形 */
    private void drawTopRightCircle(Canvas canvas) {
        canvas.save();
        // 绘制圆形背景
        mTopRightPaint.setColor(mIsTopRightSelected ? mTopRightSelectedColor : mTopRightNormalColor);
        // Centering at (width/2 - r, -height/2 + r) makes the small circle touch the top and right
        // borders; a 200 by 100 view gives r = 10 and a center at (90, -40).
        canvas.drawCircle(mViewWidth / 2 - mTopRightCircleRadius,
                -mViewHeight / 2 + mTopRightCircleRadius, mTopRightCircleRadius, mTopRightPaint);


        // 绘制+的图片
        Bitmap srcBitmap;
        if (mIsTopRightSelected) {
            // 选中态
            if (mTopRightSelectedBitmap == null && mTopRightSelectedImg != 0) {
                Bitmap bitmap = readBitmap(mTopRightSelectedImg);
                mTopRightSelectedBitmap = zoomImage(bitmap,
                        (int) (mTopRightCircleRadius * 2), (int) (mTopRightCircleRadius * 2));
            }
            srcBitmap = mTopRightSelectedBitmap;
            // With no image the colored circle stays without an icon; restore keeps save and
            // restore balanced on this early return.
            if (srcBitmap == null) {
                canvas.restore();
                return;
            }
        } else {
            // 未选中态
            if (mTopRightNormalBitmap == null && mTopRightNormalImg != 0) {
                Bitmap bitmap = readBitmap(mTopRightNormalImg);
                mTopRightNormalBitmap = zoomImage(bitmap,
                        (int) (mTopRightCircleRadius * 2), (int) (mTopRightCircleRadius * 2));
            }
            srcBitmap = mTopRightNormalBitmap;
            if (srcBitmap == null) {
                canvas.restore();
                return;
            }
        }

        // The 2r by 2r bitmap fills the circle's bounding square; in the 200 by 100 example its
        // top-left is (80, -50).
        canvas.drawBitmap(srcBitmap,
                mViewWidth / 2 - mTopRightCircleRadius * 2, -mViewHeight / 2, mTopRightPaint);
        canvas.restore();
    }

    /**
     * Only fixed paint settings are made here; sizes depend on measurement and colors on the
     * setters, so both are applied later.
     */
    private void init() {
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setColor(Color.GRAY);

        mCenterPaint = new Paint();
        mCenterPaint.setAntiAlias(true);
        mCenterPaint.setStyle(Paint.Style.FILL);
        mCenterPaint.setColor(Color.GRAY);

        mCenterTextPaint = new Paint();
        mCenterTextPaint.setAntiAlias(true);

        mTopRightPaint = new Paint();
        mTopRightPaint.setAntiAlias(true);
        mTopRightPaint.setStyle(Paint.Style.FILL);
        mTopRightPaint.setColor(Color.GRAY);
    }

    /**
     * A zero or negative size is skipped so the earlier radii are kept. For a 200 by 100 view the
     * shorter side 100 gives a center radius of 38, a text size of 24 and a top-right radius of
     * 10; the line stroke width comes from a theme dimension and does not scale.
     */
    private void initView(int viewWidth, int viewHeight) {
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        int minSize = Math.min(viewWidth, viewHeight);

        // 中心圆形半径
        mCenterCircleRadius = minSize * 0.38f;
        // 中心圆形文字大小
        mCenterTextSize = minSize * 0.24f;
        // 右上角加号圆半径
        mTopRightCircleRadius = minSize * 0.1f;
        mLinePaint.setStrokeWidth(ThemeManager.getDimens(R.dimen.fmwk_dimen_2));
    }

    /**
     * Tests the square around the center circle, not the circle itself: with radius 38, a tap 30
     * pixels right of and 30 below the center is about 42 away, outside the circle, yet still
     * counts.
     */
    private boolean isClickCenter(int x, int y) {
        x -= mViewWidth / 2;
        y -= mViewHeight / 2;
        boolean isClick = x > -mCenterCircleRadius && x < mCenterCircleRadius;
        isClick = isClick && y > -mCenterCircleRadius && y < mCenterCircleRadius;
        return isClick;
    }

    private boolean isClickTopRight(int x, int y) {
        if (!mIsShowTopRight) {
            return false;
        }
        x -= mViewWidth / 2;
        y -= mViewHeight / 2;
        // A tap within the center circle's radius never counts here; otherwise it must fall within
        // 4r of the top and right borders. For a 200 by 100 view with r = 10 that means x above 60
        // and y below -10 relative to the center.
        boolean isClick = Math.sqrt(x * x + y * y) > mCenterCircleRadius;
        isClick = isClick && x > mViewWidth / 2 - mTopRightCircleRadius * 4;
        isClick = isClick && y < -mViewHeight / 2 + mTopRightCircleRadius * 4;

        return isClick;
    }

    /**
     * The top-right test runs first, so a tap inside both the center square and the top-right area
     * goes to onTopRightClick. Without a listener every tap returns false.
     */
    private boolean onTouchUp(int x, int y) {
        if (mOnSelAddClickListener != null && isClickTopRight(x, y)) {
            return mOnSelAddClickListener.onTopRightClick(this);
        }

        if (mOnSelAddClickListener != null && isClickCenter(x, y)) {
            return mOnSelAddClickListener.onCenterClick(this);
        }

        return false;
    }

    /**
     * Returns null for id 0 and whatever decodeStream returns otherwise, which is null for
     * undecodable data; the stream is closed in finally even when decoding throws, and a failing
     * close is ignored.
     */
    private Bitmap readBitmap(int resId) {
        if (resId == 0) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // ARGB_8888 keeps the alpha channel, so transparent areas of the resource stay transparent.
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = ThemeManager.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, opt);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns null for a missing or empty source or a non-positive target height, which the draw
     * helpers treat as having no image. Width and height scale independently, so a 48 by 24 source
     * sized to 20 by 20 uses factors of about 0.42 and 0.83 and is stretched; the final true
     * enables filtering for smoother scaling.
     */
    private Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {
        if (bgimage == null || bgimage.getWidth() <= 0 || bgimage.getHeight() <= 0 || newHeight <= 0) {
            return null;
        }

        // 获取这个图片的宽和高
        int width = bgimage.getWidth();
        int height = bgimage.getHeight();

        // 创建操作图片用的 matrix 对象
        Matrix matrix = new Matrix();

        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // 缩放图片动作
        matrix.setScale(scaleWidth, scaleHeight);

        return Bitmap.createBitmap(bgimage, 0, 0, width, height, matrix, true);
    }

    public boolean isCenterSelected() {
        return mIsCenterSelected;
    }

    public boolean isTopRightSelected() {
        return mIsTopRightSelected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Moving the origin to the center is why each helper draws around (0, 0) and uses half the
        // width and height to reach the borders.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);

        drawCenterCircle(canvas);

        if (mIsShowTopRight) {
            drawTopRightCircle(canvas);
        }

        if (mIsShowLeftLine) {
            drawLeftLine(canvas);
        }

        if (mIsShowRightLine) {
            drawRightLine(canvas);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // EXACTLY and AT_MOST (wrap_content) sizes are used. With an UNSPECIFIED spec the last
        // laid-out size is kept, which is 0 before the first layout.
        mViewWidth = modeWidth != MeasureSpec.UNSPECIFIED ? sizeWidth : getWidth();
        mViewHeight = modeHeight != MeasureSpec.UNSPECIFIED ? sizeHeight : getHeight();

        // initView runs after each measure so the radii follow each new size.
        setMeasuredDimension(mViewWidth, mViewHeight);
        initView(mViewWidth, mViewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Claiming ACTION_DOWN lets the view receive the rest of the gesture, including
                // the ACTION_UP that decides the click.
                return true;

            case MotionEvent.ACTION_UP:
                // Only the release position is tested, so a press that starts elsewhere and is
                // released on a circle still counts.
                return onTouchUp(x, y);

            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }

        return false;
    }

    /**
     * Unlike the two selection setters, this and the other property setters do not call
     * invalidate, so changes show at the next redraw; a new non-zero id set after the image is
     * cached keeps showing the old image.
     */
    public void setCenterBitmapRes(@DrawableRes int centerBitmapId) {
        this.mCenterBitmapRes = centerBitmapId;
    }

    public void setCenterNormalColor(int normalColor) {
        this.mCenterNormalColor = normalColor;
    }

    /**
     * Redraws at once so the selected or normal color shows; no listener is called from here.
     */
    public void setCenterSelected(boolean isSelected) {
        mIsCenterSelected = isSelected;
        invalidate();
    }

    public void setCenterSelectedColor(int selectedColor) {
        this.mCenterSelectedColor = selectedColor;
    }

    public void setCenterText(String centerText) {
        this.mCenterText = centerText;
    }

    public void setCenterTextColor(@ColorInt int textColor) {
        this.mCenterTextColor = textColor;
    }

    public void setLeftLineVisible(boolean visible) {
        mIsShowLeftLine = visible;
    }

    public void setLineColor(int lineColor) {
        this.mLineColor = lineColor;
    }

    public void setOnDoubleSelectClickListener(OnDoubleSelectClickListener onSelAddClickListener) {
        this.mOnSelAddClickListener = onSelAddClickListener;
    }

    public void setRightLineVisible(boolean visible) {
        mIsShowRightLine = visible;
    }

    public void setTopRightNormalColor(@ColorInt int normalColor) {
        this.mTopRightNormalColor = normalColor;
    }

    /**
     * Each state's scaled bitmap is cached on its first draw, so a later id change is not picked
     * up once that state has been drawn.
     */
    public void setTopRightNormalImg(@DrawableRes int normalImg) {
        this.mTopRightNormalImg = normalImg;
    }

    public void setTopRightSelected(boolean isSelected) {
        mIsTopRightSelected = isSelected;
        invalidate();
    }

    public void setTopRightSelectedColor(@ColorInt int selectedColor) {
        this.mTopRightSelectedColor = selectedColor;
    }

    public void setTopRightSelectedImg(@DrawableRes int selectedImg) {
        this.mTopRightSelectedImg = selectedImg;
    }

    /**
     * Also governs hit testing: while it is off, isClickTopRight rejects every tap. No redraw is
     * requested.
     */
    public void setTopRightVisible(boolean visible) {
        mIsShowTopRight = visible;
    }

    /**
     * Both methods receive this view; their boolean becomes the onTouchEvent result for the
     * release event.
     */
    public interface OnDoubleSelectClickListener {
        boolean onCenterClick(View view);
        boolean onTopRightClick(View view);
    }
}
