/*
 * Draws a filled center circle showing either a tinted bitmap or a text label, an optional small
 * circle with an image in the top-right corner, and optional horizontal lines from the center
 * circle to the left and right edges, and reports taps on either circle to a listener. onMeasure
 * stores the size, and initView derives the radii and the text size from the smaller side. onDraw
 * moves the canvas origin to the view center, so each draw helper works in center-relative
 * coordinates. Bitmaps are decoded and scaled on first draw and then cached. Of the setters, only
 * the two selection setters call invalidate.
 */
package com.ixnezo.view;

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

import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.InputStream;

public class CircleDoubleSelectView extends View {
    public interface OnDoubleSelectClickListener {
        /**
         * 被点击, 返回 true 表示内部处理了, false 外部处理 (模拟事件传递)
         */
        boolean onCenterClick(View v);

        /**
         * Called for a release in the top-right area; that area is tested before the center, so it
         * wins where the two overlap, and the returned value becomes onTouchEvent's result.
         */
        boolean onTopRightClick(View v);
    }


    private Paint mLinePaint;
    private Paint mCenterPaint;
    private Paint mCenterTextPaint;
    private Paint mTopRightPaint;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Set by initView to 0.38 of the smaller view side; 0.10 for the top-right radius.
     */
    private float mCenterCircleRadius;
    private float mTopRightCircleRadius;
    private int mTopRightNormalImg;
    private int mTopRightSelectedImg;
    /**
     * Color fields default to 0, which is fully transparent, and the draw helpers apply them on
     * every draw, so unset colors draw nothing visible.
     */
    private int mTopRightNormalColor;
    private int mTopRightSelectedColor;
    private String mCenterText;
    private float mCenterTextSize;
    public boolean mIsShowLeftLine;
    public boolean mIsShowRightLine;
    private boolean mIsShowTopRight;
    private boolean mIsCenterSelected;
    private boolean mIsTopRightSelected;
    private int mLineColor;
    private int mCenterNormalColor;
    private int mCenterSelectedColor;
    @DrawableRes private int mCenterBitmapRes;

    /**
     * Built only while null, then reused on every later draw.
     */
    private Bitmap mCenterBitmap = null;

    private Bitmap mTopRightSelectedBitmap;
    private Bitmap mTopRightNormalBitmap;

    @ColorInt private int mCenterTextColor;

    private OnDoubleSelectClickListener mOnSelAddClickListener;

    public CircleDoubleSelectView(Context context) {
        super(context);
        init();
    }

    public CircleDoubleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleDoubleSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void drawCenterCircle(Canvas canvas) {
        canvas.save();
        if (mIsCenterSelected) {
            mCenterPaint.setColor(mCenterSelectedColor);
        } else {
            mCenterPaint.setColor(mCenterNormalColor);
        }
        // The origin is the view center because onDraw translates the canvas first.
        canvas.drawCircle(0F, 0F, mCenterCircleRadius, mCenterPaint);

        // 是否为图片
        if (mCenterBitmapRes != 0 && mCenterBitmap == null) {
            // With a 200 px smaller side the radius is 76, so newSize is (int) 60.8 = 60 and the
            // icon is scaled to 60x60.
            int newSize = (int) (0.8F * mCenterCircleRadius);
            mCenterBitmap = zoomImage(readBitmap(getContext(), mCenterBitmapRes) , newSize , newSize);
        }

        if (mCenterBitmapRes != 0 && mCenterBitmap != null) {
            int size = (int) (0.8F * mCenterCircleRadius);
            // SRC_ATOP paints the text color over the bitmap's own pixels, so the icon takes the
            // text color.
            mCenterTextPaint.setColorFilter(new PorterDuffColorFilter(mCenterTextColor, PorterDuff.Mode.SRC_ATOP));
            // Integer division centers the bitmap on the origin, e.g. size 60 draws it from (-30,
            // -30).
            canvas.drawBitmap(mCenterBitmap, -size / 2, -size / 2, mCenterTextPaint);

        } else {
            mCenterTextPaint.setColor(mCenterTextColor);
            mCenterTextPaint.setTextSize(mCenterTextSize);
            float dx = mCenterTextPaint.measureText(mCenterText);
            // Shifting the baseline down by half the text size roughly centers the glyphs
            // vertically on the circle.
            canvas.drawText(mCenterText, -dx / 2F, mCenterTextPaint.getTextSize() / 2F, mCenterTextPaint);
        }

        canvas.restore();
    }

    private void drawLeftLine(Canvas canvas) {
        canvas.save();
        mLinePaint.setColor(mLineColor);
        // Runs along the horizontal center line from the circle's left edge to the view's left
        // edge.
        canvas.drawLine(-mCenterCircleRadius, 0, -mViewWidth / 2, 0, mLinePaint);
        canvas.restore();
    }

    private void drawRightLine(Canvas canvas) {
        canvas.save();
        mLinePaint.setColor(mLineColor);
        canvas.drawLine(mCenterCircleRadius, 0, mViewWidth / 2, 0, mLinePaint);
        canvas.restore();
    }

    private void drawTopRightCircle(Canvas canvas) {
        canvas.save();
        if (mIsTopRightSelected) {
            mTopRightPaint.setColor(mTopRightSelectedColor);
        } else {
            mTopRightPaint.setColor(mTopRightNormalColor);
        }
        // The center is inset by one radius from the right and top edges, so the circle touches
        // the corner; in a 200x200 view with r = 20 it sits at (80, -80).
        canvas.drawCircle(mViewWidth / 2 - mTopRightCircleRadius
                , -mViewHeight / 2 + mTopRightCircleRadius
                , mTopRightCircleRadius, mTopRightPaint);
        // 图片
        if (mIsTopRightSelected) {
            if (mTopRightSelectedBitmap == null && mTopRightSelectedImg != 0) {
                // Scaled to the circle's diameter so it fills the circle's bounding square.
                mTopRightSelectedBitmap = zoomImage(readBitmap(getContext(), mTopRightSelectedImg)
                        , (int) (2F * mTopRightCircleRadius)
                        , (int) (2F * mTopRightCircleRadius));
            }
            if (mTopRightSelectedBitmap != null) {
                // (w/2 - 2r, -h/2) is the top-left of that bounding square, so the image lies over
                // the circle.
                canvas.drawBitmap(mTopRightSelectedBitmap, mViewWidth / 2 - 2F * mTopRightCircleRadius
                        , -mViewHeight / 2, mTopRightPaint);
            }
        } else {
            if (mTopRightNormalBitmap == null && mTopRightNormalImg != 0) {
                mTopRightNormalBitmap = zoomImage(readBitmap (getContext(), mTopRightNormalImg)
                        ,(int) (2F * mTopRightCircleRadius)
                        , (int) (2F * mTopRightCircleRadius));
            }
            if (mTopRightNormalBitmap != null) {
                canvas.drawBitmap(mTopRightNormalBitmap, mViewWidth / 2 - 2F * mTopRightCircleRadius
                        , -mViewHeight / 2, mTopRightPaint);
            }
        }

        canvas.restore();
    }

    /**
     * Only creates the paints; colors are reassigned from the fields at draw time and sizes in
     * initView.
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

    private void initView(int w, int h) {
        // Skips zero sizes, which occur before the first layout, so the previous values are kept.
        if (w > 0 && h > 0) {
            int size = Math.min(w, h);
            mCenterCircleRadius = 0.38F * size;
            float mMainTextScale;
            // Polish uses half the text scale: on a 200 px side the text is 24 px instead of 48
            // px.
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
                mMainTextScale = 0.12F;
            } else {
                mMainTextScale = 0.24F;
            }
            mCenterTextSize = mMainTextScale * size;
            mTopRightCircleRadius = 0.10F * size;

            mLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.line_thickness_crude));
        }
    }

    /**
     * Tests the circle's bounding square rather than the circle, so taps in the square's corners
     * also count; with r = 76, a tap 70 px right and 70 px up is accepted.
     */
    private boolean isClickCenter(int x, int y) {
        int dx = x - mViewWidth / 2;
        int dy = y - mViewHeight / 2;
        if (dx > -mCenterCircleRadius && dx < mCenterCircleRadius
                && dy > -mCenterCircleRadius && dy < mCenterCircleRadius) {
            return true;
        }
        return false;
    }

    /**
     * Accepts points outside the center circle that lie within 4r of both the right and top edges;
     * in a 200x200 view with r = 20 that is x > 120 and y < 80.
     */
    private boolean isClickTopRight(int x, int y) {
        if (mIsShowTopRight) {
            int dx = x - mViewWidth / 2;
            int dy = y - mViewHeight / 2;
            double distance = Math.sqrt(dx * dx + dy * dy);
            if (distance > mCenterCircleRadius && dx > mViewWidth / 2 - 4F * mTopRightCircleRadius
                    && dy < -mViewHeight / 2 + 4F * mTopRightCircleRadius) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no listener every release returns false; otherwise the top-right test runs first.
     */
    private boolean onTouchUp(int x, int y) {
        if (mOnSelAddClickListener != null && isClickTopRight(x, y)) {
            return mOnSelAddClickListener.onTopRightClick(this);

        } else if (mOnSelAddClickListener != null && isClickCenter(x, y)) {
            return mOnSelAddClickListener.onCenterClick(this);
        }
        return false;
    }

    /**
     * Decodes at two bytes per pixel with no alpha channel, and returns null when resId is 0.
     */
    private Bitmap readBitmap(Context context, int resId) {
        Bitmap bm = null;
        if (resId != 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            InputStream is = context.getResources().openRawResource(resId);
            try {
                bm = BitmapFactory.decodeStream(is, null, opt);
            } finally {
                // Runs even if decoding throws, so the resource stream is always released.
                SysUtils.Close.closeIO(is);
            }
        }
        return bm;
    }

    /**
     * Each axis is scaled separately, so the aspect ratio is not kept: a 100x50 source stretched
     * to 60x60 uses scales 0.6 and 1.2. It returns null for a null or empty source or a
     * non-positive height.
     */
    private Bitmap zoomImage(Bitmap bitmap, int newWidth, int newHeight) {
        Bitmap newbmp = null;
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0 && newHeight > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleWidht = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            matrix.setScale(scaleWidht, scaleHeight);
            // The filter flag smooths the resampled pixels.
            newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        return newbmp;
    }

    public boolean isCeneterSelected() {
        return mIsCenterSelected;
    }

    public boolean isTopRightSelected() {
        return mIsTopRightSelected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The helpers rely on this translation; each saves and restores around its own drawing.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);
        drawCenterCircle(canvas);
        // The lines are drawn last, so they paint over anything they cross.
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
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // In EXACTLY mode the parent-given size is used as is.
        if (widthMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSize;
        } else {
            // An AT_MOST spec (wrap_content) takes the available size. With an UNSPECIFIED spec
            // the current width is reused, which is 0 before the first layout.
            mViewWidth = widthMode == MeasureSpec.AT_MOST ? widthSize : getWidth();
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            mViewHeight = heightSize;
        } else {
            mViewHeight = heightMode == MeasureSpec.AT_MOST ? heightSize : getHeight();
        }
        setMeasuredDimension(mViewWidth, mViewHeight);

        // Runs on every measure pass, so a text size given through setCenterTextSize is replaced
        // whenever the measured size is positive.
        initView(mViewWidth, mViewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Touch coordinates are truncated to whole pixels for the hit tests.
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean flag = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Only a release triggers a callback; down and move events return false.
                flag = onTouchUp(x, y);
                break;
            default:
                break;
        }
        return flag;
    }

    public void setCenterBitmapRes(@DrawableRes int resID) {
        mCenterBitmapRes = resID;
    }

    public void setCenterNormalColor(int color) {
        mCenterNormalColor = color;
    }

    public void setCenterSelected(boolean isSelected) {
        mIsCenterSelected = isSelected;
        // The selection setters redraw at once; the other setters take effect on the next draw.
        invalidate();
    }

    public void setCenterSelectedColor(int color) {
        mCenterSelectedColor = color;
    }

    public void setCenterText(String text) {
        mCenterText = text;
    }

    public void setCenterTextColor(@ColorInt int color) {
        mCenterTextColor = color;
    }

    public void setCenterTextSize(float size) {
        mCenterTextSize = size;
    }

    public void setLeftLineVisible(boolean visible) {
        mIsShowLeftLine = visible;
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setOnDoubleSelectClickListener(OnDoubleSelectClickListener lis) {
        mOnSelAddClickListener = lis;
    }

    public void setRightLineVisible(boolean visible) {
        mIsShowRightLine = visible;
    }

    public void setTopRightNormalColor(@ColorInt int color) {
        mTopRightNormalColor = color;
    }

    public void setTopRightNormalImg(@DrawableRes int resID) {
        mTopRightNormalImg = resID;
    }

    public void setTopRightSelected(boolean isSelected) {
        mIsTopRightSelected = isSelected;
        invalidate();
    }

    public void setTopRightSelectedColor(@ColorInt int color) {
        mTopRightSelectedColor = color;
    }

    public void setTopRightSelectedImg(@DrawableRes int resID) {
        mTopRightSelectedImg = resID;
    }

    public void setTopRightVisible(boolean visible) {
        mIsShowTopRight = visible;
    }
}
