/*
 * Draws a circular button: a filled centre circle holding either a scaled image or a line of text,
 * an optional small circle pinned to the top-right corner with its own normal and selected images,
 * and optional horizontal lines running from the centre circle out to the left and right edges.
 * onMeasure fixes the view size and derives every radius and the text size from the shorter side.
 * onDraw moves the origin to the view centre and calls the draw helpers, which decode images the
 * first time they need them and then cache them. A finger lift is hit-tested against the top-right
 * area first and then the centre, and the matching listener callback decides whether the event
 * counts as handled; selection state changes only through the setters.
 */
package com.galmevo.view.widget;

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

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.InputStream;

/**
 * 圆形双选按钮对象
 */
public class CircleDoubleSelectView extends View {
    /**
     * Stroke paint shared by both side lines; its width is set in initView and its colour is taken
     * from mLineColor on each draw.
     */
    private Paint mLinePaint;
    /** 直线颜色 */
    private int mLineColor;

    /**
     * Fill paint for the centre circle, recoloured on every draw from the selected or normal
     * colour.
     */
    private Paint mCenterPaint;
    /**
     * Used both for the centre text and, with a tint filter, for drawing the centre image.
     */
    private Paint mCenterTextPaint;
    /**
     * Scaled centre image, built on the first draw that has a resource and then kept; later
     * changes to mCenterBitmapRes or to the radius do not rebuild it.
     */
    private Bitmap mCenterBitmap = null;
    /** 居中文字 */
    private String mCenterText;
    /**
     * Colour of the centre text and tint of the centre image; like the other colour fields it
     * stays 0, a fully transparent colour int, until its setter is called.
     */
    private @ColorInt int mCenterTextColor;
    /** 居中文字大小 */
    private float mCenterTextSize;
    /** 居中图片 */
    private @DrawableRes int mCenterBitmapRes;
    /** 居中圆形半径 */
    private float mCenterCircleRadius;
    /** 居中圆形选中颜色 */
    private int mCenterSelectedColor;
    /** 居中圆形未选中颜色 */
    private int mCenterNormalColor;
    /** 居中圆形是否被选中 */
    private boolean mIsCenterSelected;

    /**
     * Fill paint for the top-right circle, also passed when drawing its image.
     */
    private Paint mTopRightPaint;
    /** 右上圆形选中颜色 */
    private int mTopRightSelectedColor;
    /** 右上圆形未选中颜色 */
    private int mTopRightNormalColor;

    /**
     * Cached top-right image for the selected state, scaled to the small circle's diameter when
     * first needed.
     */
    private Bitmap mTopRightSelectedBitmap;
    /** 右上选中图片 */
    private @DrawableRes int mTopRightSelectedImg;
    /** 右上未选中图片 */
    private @DrawableRes int mTopRightNormalImg;
    /**
     * Cached top-right image for the normal state, built the same way as the selected one.
     */
    private Bitmap mTopRightNormalBitmap;
    /** 右上圆形半径 */
    private float mTopRightCircleRadius;

    /** 右上圆形是否被选中 */
    private boolean mIsTopRightSelected;
    /** 是否显示右上角的View */
    private boolean mIsShowTopRight;
    public boolean mIsShowLeftLine;
    public boolean mIsShowRightLine;

    /**
     * Receives centre and top-right clicks; while null, no lift is ever reported as handled.
     */
    private OnDoubleSelectClickListener mOnSelAddClickListener;
    /**
     * Size stored by onMeasure; drawing and hit tests use half of each side as the view centre.
     */
    private int mViewWidth;
    private int mViewHeight;

    /**
     * Each callback's return value becomes the return value of onTouchEvent for that lift.
     */
    public interface OnDoubleSelectClickListener {
        boolean onCenterClick(View v);
        boolean onTopRightClick(View v);
    }

    /**
     * 设置按钮点击监听器
     *
     * @param listener 按钮点击监听器
     */
    public void setOnDoubleSelectClickListener(OnDoubleSelectClickListener listener) {
        this.mOnSelAddClickListener = listener;
    }

    /**
     * The colour, text and image setters only store the value; the change appears at the next
     * redraw, unlike the two selection setters, which invalidate.
     */
    public void setCenterNormalColor(int centerNormalColor) {
        this.mCenterNormalColor = centerNormalColor;
    }

    public void setCenterTextColor(@ColorInt int centerTextColor) {
        this.mCenterTextColor = centerTextColor;
    }

    public void setLineColor(int lineColor) {
        this.mLineColor = lineColor;
    }


    public void setCenterSelectedColor(int centerSelectedColor) {
        this.mCenterSelectedColor = centerSelectedColor;
    }

    public void setCenterText(String centerText) {
        this.mCenterText = centerText;
    }

    /**
     * Has an effect only while the matching cached bitmap has not been built yet.
     */
    public void setTopRightNormalImg(@DrawableRes int topRightNormalImg) {
        this.mTopRightNormalImg = topRightNormalImg;
    }

    public void setTopRightSelectedImg(@DrawableRes int topRightSelectedImg) {
        this.mTopRightSelectedImg = topRightSelectedImg;
    }

    public void setTopRightNormalColor(@ColorInt int topRightNormalColor) {
        this.mTopRightNormalColor = topRightNormalColor;
    }

    public void setCenterBitmapRes(@DrawableRes int centerBitmapRes) {
        this.mCenterBitmapRes = centerBitmapRes;
    }

    public void setTopRightSelectedColor(@ColorInt int topRightSelectedColor) {
        this.mTopRightSelectedColor = topRightSelectedColor;
    }

    /**
     * 设置中心圆项是否选中
     *
     * @param isCenterSelected true - 设置选中; false - 没有被选中
     */
    public void setCenterSelected(boolean isCenterSelected) {
        this.mIsCenterSelected = isCenterSelected;
        invalidate();
    }

    /**
     * 设置右上圆项是否选中
     *
     * @param isTopRightSelected true - 设置选中; false - 没有被选中
     */
    public void setTopRightSelected(boolean isTopRightSelected) {
        this.mIsTopRightSelected = isTopRightSelected;
        invalidate();
    }

    /**
     * 设置是否显示右上角的View
     *
     * @param isShowTopRight true - 显示; false - 隐藏
     */
    public void setTopRightVisible(boolean isShowTopRight) {
        // Does not invalidate; it also decides whether the top-right area can be hit at all.
        this.mIsShowTopRight = isShowTopRight;
    }

    public void setLeftLineVisible(boolean isShowLeftLine) {
        this.mIsShowLeftLine = isShowLeftLine;
    }

    public void setRightLineVisible(boolean isShowRightLine) {
        this.mIsShowRightLine = isShowRightLine;
    }

    /**
     * 询问居中圆项是否被选中
     *
     * @return true - 被选中; false - 没有被选中
     */
    public boolean isCeneterSelected() {
        return mIsCenterSelected;
    }

    /**
     * 询问右上圆项是否被选中
     *
     * @return true - 被选中; false - 没有被选中
     */
    public boolean isTopRightSelected() {
        return mIsTopRightSelected;
    }

    public CircleDoubleSelectView(Context context) {
        super(context);
        init();
    }

    public CircleDoubleSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleDoubleSelectView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Creates the paints once; the grey colours set here are overwritten in every draw call before
     * they are used.
     */
    private void init() {
        mLinePaint = new Paint();
        // 设置抗锯齿
        mLinePaint.setAntiAlias(true);
        // 设置为描边模式
        mLinePaint.setStyle(Paint.Style.STROKE);
        // 默认为灰色
        mLinePaint.setColor(Color.GRAY);

        mCenterPaint = new Paint();
        // 设置抗锯齿
        mCenterPaint.setAntiAlias(true);
        // 设置为填充模式
        mCenterPaint.setStyle(Paint.Style.FILL);
        // 默认为灰色
        mCenterPaint.setColor(Color.GRAY);

        mCenterTextPaint = new Paint();
        // 设置抗锯齿
        mCenterTextPaint.setAntiAlias(true);

        mTopRightPaint = new Paint();
        // 设置抗锯齿
        mTopRightPaint.setAntiAlias(true);
        // 设置为填充模式
        mTopRightPaint.setStyle(Paint.Style.FILL);
        // 默认为灰色
        mTopRightPaint.setColor(Color.GRAY);
    }

    /**
     * Derives all sizes from the shorter side; for a 100 x 80 view, min is 80, giving a centre
     * radius of 30.4, a text size of 19.2 and a top-right radius of 8. A zero or negative side
     * leaves the previous sizes in place.
     */
    private void initView(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }

        int min = Math.min(w, h);

        mCenterCircleRadius = min * 0.38f;
        mCenterTextSize = min * 0.24f;

        mTopRightCircleRadius = min * 0.1f;

        mLinePaint.setStrokeWidth(ThemeManager.getDimens(R.dimen.fmwk_dimen_2));
    }

    /**
     * 画中间圆形
     *
     * @param canvas
     */
    private void drawCenterCircle(Canvas canvas) {
        canvas.save();

        mCenterPaint.setColor(
                (mIsCenterSelected ? mCenterSelectedColor : mCenterNormalColor));
        canvas.drawCircle(0, 0, mCenterCircleRadius, mCenterPaint);

        // Decodes and scales the image to 80% of the radius once; with radius 30.4 that is a 24 x
        // 24 bitmap. If decoding fails the field stays null, the text branch is drawn, and
        // decoding is tried again on the next frame.
        if(mCenterBitmapRes != 0 && mCenterBitmap == null){
            int Width = (int) (mCenterCircleRadius * 0.8f);
            int Height = (int) (mCenterCircleRadius * 0.8f);

            mCenterBitmap = zoomImage(readBitmap(getContext(), mCenterBitmapRes), Width, Height);
        }
        if(mCenterBitmapRes != 0 && mCenterBitmap != null) {

            int Width = (int) (mCenterCircleRadius * 0.8f);
            int Height = (int) (mCenterCircleRadius * 0.8f);

            // SRC_ATOP paints the text colour over the image's opaque pixels only, so the image
            // takes the same colour the text would.
            mCenterTextPaint.setColorFilter(new PorterDuffColorFilter(mCenterTextColor,
                    PorterDuff.Mode.SRC_ATOP));
            // Offsets by half the size so the image is centred on the origin.
            canvas.drawBitmap(mCenterBitmap, -Width / 2, -Height / 2, mCenterTextPaint);
        }else{
            // Needs mCenterText set whenever no image is shown, since it goes straight to
            // measureText and drawText.
            mCenterTextPaint.setColor(mCenterTextColor);
            mCenterTextPaint.setTextSize(mCenterTextSize);

            float textWidth = mCenterTextPaint.measureText(mCenterText);
            // Starts half the measured width left of centre and puts the baseline half the text
            // size below it, which roughly centres the glyphs vertically.
            canvas.drawText(mCenterText, -textWidth / 2,
                    (mCenterTextPaint.getTextSize() / 2), mCenterTextPaint);
        }

        canvas.restore();

    }

    /**
     * 画右上小圆
     *
     * @param canvas
     */
    private void drawTopRightCircle(Canvas canvas) {
        canvas.save();

        mTopRightPaint.setColor((mIsTopRightSelected ? mTopRightSelectedColor :
                mTopRightNormalColor));
        // The small circle's centre sits one radius in from the right and top edges, so it touches
        // both; for 100 x 80 with radius 8 that is (42, -32) from the view centre.
        canvas.drawCircle(mViewWidth / 2 - mTopRightCircleRadius,
                -mViewHeight / 2 + mTopRightCircleRadius,
                mTopRightCircleRadius, mTopRightPaint);

        Bitmap bitmapRes;
        // Picks the image for the current state, building it at the circle's diameter (16 x 16 in
        // the example) the first time that state is drawn.
        if(mIsTopRightSelected) {
            if(mTopRightSelectedBitmap == null && mTopRightSelectedImg != 0) {
                mTopRightSelectedBitmap = zoomImage(readBitmap(getContext(), mTopRightSelectedImg),
                        (int) (mTopRightCircleRadius * 2), (int) (mTopRightCircleRadius * 2));
            }

            bitmapRes = mTopRightSelectedBitmap;
        } else {
            if(mTopRightNormalBitmap == null && mTopRightNormalImg != 0) {
                mTopRightNormalBitmap = zoomImage(readBitmap(getContext(), mTopRightNormalImg),
                        (int) (mTopRightCircleRadius * 2), (int) (mTopRightCircleRadius * 2));
            }

            bitmapRes = mTopRightNormalBitmap;
        }

        if(bitmapRes != null) {
            // The image's top-left is the top-left of the small circle's bounding square, (34,
            // -40) in the example.
            canvas.drawBitmap(bitmapRes, mViewWidth / 2 - mTopRightCircleRadius * 2,
                    -mViewHeight / 2, mTopRightPaint);
        }

        canvas.restore();
    }

    /**
     * 画左侧直线
     *
     * @param canvas
     */
    private void drawLeftLine(Canvas canvas) {
        canvas.save();

        mLinePaint.setColor(mLineColor);
        // Runs along the horizontal centre line from the centre circle's left edge to the view's
        // left edge.
        canvas.drawLine(-mCenterCircleRadius, 0, -mViewWidth / 2, 0, mLinePaint);

        canvas.restore();
    }

    /**
     * 画右侧直线
     *
     * @param canvas
     */
    private void drawRightLine(Canvas canvas) {
        canvas.save();

        mLinePaint.setColor(mLineColor);
        canvas.drawLine(mCenterCircleRadius, 0, mViewWidth / 2, 0, mLinePaint);

        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Every draw helper works in coordinates centred on the view, so this translate must come
        // before them.
        canvas.translate(mViewWidth / 2, mViewHeight / 2);

        drawCenterCircle(canvas);

        if(mIsShowTopRight) {
            drawTopRightCircle(canvas);
        }

        if(mIsShowLeftLine) {
            drawLeftLine(canvas);
        }

        if(mIsShowRightLine) {
            drawRightLine(canvas);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // 得到的测量模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // 得到高的模式和尺寸
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 宽度处理
        if (widthMode == MeasureSpec.EXACTLY) {
            mViewWidth = widthSize;
        } else {
            // An AT_MOST spec (wrap_content) takes the available size. With an UNSPECIFIED spec
            // this falls back to the current laid-out size, which is 0 before the first layout.
            // In that case initView skips and the radii stay 0.
            mViewWidth = widthMode == MeasureSpec.AT_MOST ? widthSize : getWidth();
        }

        // 高度处理
        if (heightMode == MeasureSpec.EXACTLY) {
            mViewHeight = heightSize;
        } else {
            mViewHeight = heightMode == MeasureSpec.AT_MOST ? heightSize : getHeight();
        }

        // 设置view的尺寸
        setMeasuredDimension(mViewWidth, mViewHeight);

        // Sizes are recomputed on every measure pass from the size just stored.
        initView(mViewWidth, mViewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Only the finger lift is acted on; down, move and cancel leave handled false.
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                handled = onTouchUp(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:

                break;
            default:
                break;
        }

        return handled;
    }

    /**
     * 判断是否点击了按钮，如果点击了按钮，则回调
     *
     * @param x 点击点X坐标
     * @param y 点击点Y坐标
     * @return 是否处理了按键事件
     */
    private boolean onTouchUp(int x, int y) {
        // The top-right area is tested first, so a point inside both areas goes to
        // onTopRightClick.
        if (mOnSelAddClickListener != null && isClickTopRight(x, y)) {
            return mOnSelAddClickListener.onTopRightClick(this);
        } else if (mOnSelAddClickListener != null && isClickCenter(x, y)) {
            return mOnSelAddClickListener.onCenterClick(this);
        } else {
            return false;
        }
    }

    private boolean isClickTopRight(int x, int y) {
        if (!mIsShowTopRight) {
            // 未显示右上角的view， 则不会被点中
            return false;
        }

        // Measured from the view centre, matching the drawing origin.
        int deltaX = x - mViewWidth / 2;
        int deltaY = y - mViewHeight / 2;

        double r = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

        // Accepts points outside the centre circle that lie in a square four small radii wide in
        // the top-right corner, twice the small circle's size. For 100 x 80 with radii 30.4 and 8,
        // a touch at (90, 5) gives deltas (40, -35): the distance 53.1 exceeds 30.4, 40 > 18 and
        // -35 < -8, so it hits.
        if(r > mCenterCircleRadius
                && deltaX > mViewWidth / 2 - mTopRightCircleRadius * 4
                && deltaY < -mViewHeight / 2 + mTopRightCircleRadius * 4) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isClickCenter(int x, int y) {
        int deltaX = x - mViewWidth / 2;
        int deltaY = y - mViewHeight / 2;

        // Tests the square that bounds the centre circle, so points in its corners just outside
        // the circle also count; points on the edges do not.
        if(deltaX > -mCenterCircleRadius && deltaX < mCenterCircleRadius
                && deltaY > -mCenterCircleRadius && deltaY < mCenterCircleRadius) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 以省内存的方式读取本地资源的图片
     */
    private Bitmap readBitmap(Context context, int resId){
        // Resource id 0 means no image and yields null, which callers treat as nothing to draw.
        if(resId == 0) {
            return null;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            // Closes the stream even when decoding throws.
            SysUtils.Close.closeIO(is);
        }
    }

    //缩放图片
    private Bitmap zoomImage(Bitmap bgimage, int newWidth,int newHeight) {

        // Returns null for a missing or empty source or a non-positive target height.
        if(bgimage == null || bgimage.getWidth() <= 0 || bgimage.getHeight() <= 0 || newHeight <= 0) {
            return null;
        }

        // 获取这个图片的宽和高
        int width = bgimage.getWidth();
        int height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) newWidth) / width;
        // Each axis is scaled on its own, so the aspect ratio is not kept; a 48 x 32 source scaled
        // to 24 x 24 uses 0.5 and 0.75.
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.setScale(scaleWidth, scaleHeight);
        // Filtering is turned on, which smooths the result when shrinking.
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, width, height,
                matrix, true);
        return bitmap;
    }
}
