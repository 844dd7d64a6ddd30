/*
 * Draws a vertical rounded bar whose fill rises from the bottom, lets the user drag it, and
 * reports 0–100 values where 100 is full. Internally mCurrentValue counts from the top, so every
 * public getter, setter and callback converts it with MAX_VALUE minus the value. onLayout supplies
 * the size, radius and padding that drawing and dragging rely on.
 */
package com.galmevo.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * <p>
 * Description : 垂直圆角 ProgressBar 进度条
 * </p>
 *
 */

public class CustomVerRoundProgressBar extends View {

    private static final int MAX_VALUE = 100;

    /** 背景画笔与背景区域 */
    private Paint mBgPaint = null;
    private RectF mBgRect = new RectF();

    /** 进度画笔与进度区域 */
    private Paint mPrgPaint = null;
    private RectF mPrgRect = new RectF();

    /** 当前值区域 */
    private RectF mCurRect = new RectF();

    /** 过渡圆角与内边距 */
    private float mRadius = 40F;
    private float mPadding = 10F;

    /** 宽与高 */
    private float mWidth;
    private float mHeight;

    /** 当前值与跟随手指拖动时使用的变量 */
    private int mCurrentValue = 50;
    /**
     * The finger y and stored value captured at ACTION_DOWN; each move is measured from these, not
     * from the previous move.
     */
    private float mTouchY = 0F;
    private int mLastValue = 0;

    /** 拖动时的监听 */
    private OnProgChangedListener mListener = null;

    @ColorInt
    private int mColorBg = Color.WHITE;
    @ColorInt
    private int mColorPrg = Color.LTGRAY;
    @ColorInt
    private int mColorValue = Color.BLACK;

    /**
     * True between ACTION_DOWN and ACTION_UP or CANCEL, so updateCurrentValue cannot overwrite a
     * value the user is dragging.
     */
    private boolean mDragProgNow = false;
    private PorterDuffXfermode mPorterDuffXfermode;

    public CustomVerRoundProgressBar(Context context) {
        super(context);
        init();
    }

    public CustomVerRoundProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setColor(-1);  // Color.WHITE
        mBgPaint.setStrokeWidth(1.5f);
        mBgPaint.setStyle(Paint.Style.FILL);


        mPrgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPrgPaint.setColor(-7829368);    // Color.GRAY
        mPrgPaint.setStyle(Paint.Style.FILL);

        // SRC_ATOP paints the value fill only where the inner track already has pixels in the
        // offscreen layer, so the fill takes the track's rounded outline.
        mPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    }

    private void invokeProgressChanged(int value) {
        if (mListener != null) {
            // Converts the top-based stored value back to the public scale, e.g. stored 30 reports
            // 70.
            mListener.onProgChanged(MAX_VALUE - value);
        }
    }

    /** 返回当前值 */
    public int getCurrentValue() {
        return MAX_VALUE - mCurrentValue;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制ProgressBar背景
        mBgRect.set(0F, 0F, mWidth, mHeight);
        mBgPaint.setColor(mColorBg);
        canvas.drawRoundRect(mBgRect, mRadius, mRadius, mBgPaint);

        /*
         * 离屏图层, 使当前值只绘制在进度圆角区域内
         */
        int saved = canvas.saveLayer(0F, 0F, mWidth, mHeight, null,
                Canvas.ALL_SAVE_FLAG);

        // 绘制背景
        mPrgPaint.setColor(mColorPrg);
        // Inner track inset by mPadding on all sides, drawn first so SRC_ATOP has a shape to paint
        // onto.
        mPrgRect.set(mPadding, mPadding, mWidth - mPadding, mHeight - mPadding);
        canvas.drawRoundRect(mPrgRect, mRadius, mRadius, mPrgPaint);

        // 绘制当前值
        mPrgPaint.setColor(mColorValue);
        mPrgPaint.setXfermode(mPorterDuffXfermode);
        // The fill top is a fraction of the inner height, offset by mPadding. Example: height 200,
        // padding 6, stored 70 → top at 137.6.
        mCurRect.set(mPadding, mCurrentValue * (mHeight - 2 * mPadding) / MAX_VALUE + mPadding, mWidth - mPadding, mHeight - mPadding);
        canvas.drawRoundRect(mCurRect, 0, mRadius, mPrgPaint);
        // Clearing the mode keeps the next frame's track drawing normal before the layer is
        // composited back.
        mPrgPaint.setXfermode(null);
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 以下设置与View的宽高、位置有关, 故放在onLayout()中进行
        mWidth = getWidth();
        mHeight = getHeight();
        mRadius = mWidth * (1F / 2F);       // The corner radius is half of the width
        // Example: width 40 gives radius 20 and padding 6. Before the first layout, mWidth and
        // mHeight are 0.
        mPadding =  mWidth * 0.15F;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 根据Touch事件控制拖动范围, 抬起时回调监听
        switch (event.getAction()) {
            // 开始滑动
            case MotionEvent.ACTION_DOWN:
                mTouchY = event.getY();
                // Baseline for ACTION_MOVE, so the fill follows the finger relative to where it
                // was pressed rather than jumping to it.
                mLastValue = mCurrentValue;
                mDragProgNow = true;
                break;

            // 结束滑动
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The listener fires once per gesture, on release or cancel, never during moves.
                invokeProgressChanged(mCurrentValue);
                mDragProgNow = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float eventY = event.getY();
                if (mTouchY > eventY) {
                    // Both branches add the finger's travel scaled so the full view height equals
                    // MAX_VALUE; the int cast truncates toward zero. Example: height 200, stored
                    // 50, finger up 50 px gives stored 25, public 75.
                    mCurrentValue = (int) (mLastValue - (mTouchY - eventY) * MAX_VALUE / mHeight);
                } else {
                    mCurrentValue = (int) (mLastValue + (eventY - mTouchY) * MAX_VALUE / mHeight);
                }

                if (mCurrentValue > MAX_VALUE) {
                    mCurrentValue = MAX_VALUE;
                } else if (mCurrentValue < 0) {
                    mCurrentValue = 0;
                }

                postInvalidate();
                break;

            default:
                // Other actions get View's default handling; handled ones return true to keep
                // receiving the gesture.
                return super.onTouchEvent(event);
        }

        return true;
    }

    /** 设置背景颜色 */
    public void setColorBackground(@ColorInt int color) {
        mColorBg = color;
    }

    /** 设置 Progress 颜色 */
    public void setColorPrg(@ColorInt int color) {
        mColorPrg = color;
    }

    /** 设置当前值颜色 */
    public void setColorValue(@ColorInt int color) {
        mColorValue = color;
    }

    /** 设置当前值 */
    public void setCurrentValue(int currentValue) {
        if (currentValue > MAX_VALUE) {
            currentValue = MAX_VALUE;
        } else if (currentValue < 0) {
            currentValue = 0;
        }
        // Stored from the top: setCurrentValue(30) stores 70. No redraw happens here;
        // updateCurrentValue or the next draw shows it.
        mCurrentValue = MAX_VALUE - currentValue;
    }

    /** 设置变换监听器 */
    public void setOnProgChangedListener(OnProgChangedListener listener) {
        mListener = listener;
    }

    /** 根据外部状态刷新, 不监听用户拖动后的值 */
    public void updateCurrentValue(int currentValue) {
        // 拖动时不接受外部数据
        if(!mDragProgNow) {
            // External updates apply and redraw only when no drag is in progress; while dragging
            // they are dropped, not queued.
            setCurrentValue(currentValue);
            invalidate();
        }
    }

    /** 滑动监听接口 */
    public interface OnProgChangedListener {
        /**
         * @param progress 当前滑动值
         */
        void onProgChanged(int progress);
    }
}
