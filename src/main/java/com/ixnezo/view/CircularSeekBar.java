/*
 * Draws a dial with a 270-degree track arc, a thumb circle at the angle of the current value, the
 * value as an integer in the centre, and minus and plus labels below. Pressing near the thumb
 * starts a drag that moves the value along the arc and reports it once, on release. A tap in the
 * lower part of the view calls the minus or plus listener, depending on which half it lands in.
 * The min and max setters only store and redraw, so set the range before the value, because
 * setCirProcess clamps against the range in force at that moment.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 圆弧调节盘: 270度的圆弧, 拖动弧上的小圆调节数值, 松手时回调; 弧下方左右两侧为减、加按钮。
 */
public class CircularSeekBar extends View {
    /**
     * Angles follow Canvas convention: 0 points right and angles grow clockwise. So 135 is
     * lower-left, and the 270 sweep ends at 405, which is lower-right, leaving a 90-degree gap at
     * the bottom.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    public interface FinishProgressListener {
        void finishProgressListener(float process);
    }

    public interface ClickMinusListener {
        void clickMinusListener();
    }

    public interface ClickPlusListener {
        void clickPlusListener();
    }

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private float mMin = 0;
    private float mMax = 100;
    private float mProcess = 0;
    private float mSmallCircleR;
    private boolean mAllEnable = true;
    private boolean mDragging = false;

    private FinishProgressListener mFinishListener;
    private ClickMinusListener mMinusListener;
    private ClickPlusListener mPlusListener;

    public CircularSeekBar(Context context) {
        this(context, null);
    }

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(4 * density);
        // The track is semi-transparent white.
        mArcPaint.setColor(0x66FFFFFF);
        mCirclePaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(28 * density);
        mSmallCircleR = 10 * density;
    }

    public void setCirMinProcess(float min) {
        mMin = min;
        invalidate();
    }

    public void setCirMaxProcess(float max) {
        mMax = max;
        invalidate();
    }

    public void setCirProcess(float process) {
        // Clamped against the current min and max; a later range change does not re-clamp a value
        // set earlier.
        mProcess = Math.max(mMin, Math.min(mMax, process));
        invalidate();
    }

    public void setSmallCircleColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    public void setSmallCircleR(float r) {
        mSmallCircleR = r;
        invalidate();
    }

    /** 是否可以拖动和点击加减 */
    public void setAllEnable(boolean enable) {
        mAllEnable = enable;
        // Half alpha marks the disabled state; onTouchEvent then refuses all touches.
        setAlpha(enable ? 1f : 0.5f);
    }

    public void setProgressChangeFinishListener(FinishProgressListener listener) {
        mFinishListener = listener;
    }

    public void setClickMinusListener(ClickMinusListener listener) {
        mMinusListener = listener;
    }

    public void setClickPlusListener(ClickPlusListener listener) {
        mPlusListener = listener;
    }

    private float radius() {
        // Inset by the thumb radius and the stroke width so the thumb and the round-capped track
        // stay inside the view; a 300 px view at density 2 gives 150 - 20 - 8 = 122.
        return Math.min(getWidth(), getHeight()) / 2f - mSmallCircleR - mArcPaint.getStrokeWidth();
    }

    private float angleOf(float process) {
        float range = mMax - mMin;
        // Maps the value linearly onto 135..405 degrees; with min 0, max 100 and value 50 this
        // gives 135 + 135 = 270, straight up. An empty or inverted range puts the thumb at the
        // start of the arc.
        return START_ANGLE + (range <= 0 ? 0 : (process - mMin) / range * SWEEP_ANGLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        mArcRect.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawArc(mArcRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        double a = Math.toRadians(angleOf(mProcess));
        canvas.drawCircle(cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), mSmallCircleR, mCirclePaint);
        // drawText's y is the baseline, so subtracting the mean of descent and ascent centres the
        // text vertically on cy.
        canvas.drawText(String.valueOf((int) mProcess), cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2,
                mTextPaint);
        // The minus and plus labels sit 0.8 r below the centre, inside the arc's bottom gap, half
        // a radius to the left and right.
        float by = cy + r * 0.8f;
        canvas.drawText("-", cx - r * 0.5f, by, mTextPaint);
        canvas.drawText("+", cx + r * 0.5f, by, mTextPaint);
    }

    /** 触点对应的数值, 不在弧上时返回NaN */
    private float processAt(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // atan2 with screen y gives degrees clockwise from the right, the same as the drawing
        // angles; negative results are shifted into 0..360.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        // This is the offset from the arc start, wrapped into 0..360; anything past 270 lies in
        // the bottom gap. A touch straight down is 90 degrees, so its offset is 315 and it returns
        // NaN.
        float off = angle - START_ANGLE;
        if (off < 0) {
            off += 360;
        }
        if (off > SWEEP_ANGLE) {
            return Float.NaN;
        }
        // With range 0..100, an offset of 135 gives 50.
        return mMin + off / SWEEP_ANGLE * (mMax - mMin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mAllEnable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                double a = Math.toRadians(angleOf(mProcess));
                float tx = cx + (float) (r * Math.cos(a));
                float ty = cy + (float) (r * Math.sin(a));
                // A drag starts only if the press lands within 2.5 thumb radii of the thumb
                // centre; otherwise the gesture may end as a button tap.
                mDragging = Math.hypot(x - tx, y - ty) < mSmallCircleR * 2.5f;
                if (mDragging && getParent() != null) {
                    // Stops scrolling parents from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // DOWN is always consumed so that MOVE and UP are delivered here.
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    float p = processAt(x, y);
                    // Moves into the gap are ignored, so the value stays at its last point on the
                    // arc instead of jumping.
                    if (!Float.isNaN(p)) {
                        mProcess = p;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    if (mFinishListener != null) {
                        // The listener gets the value only on release, never during the drag.
                        mFinishListener.finishProgressListener(mProcess);
                    }
                } else if (y > cy + r * 0.5f) {
                    if (x < cx && mMinusListener != null) {
                        mMinusListener.clickMinusListener();
                    } else if (x >= cx && mPlusListener != null) {
                        mPlusListener.clickPlusListener();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends the drag without calling the finish listener, so a value moved
                // during the drag is kept but not reported.
                mDragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
