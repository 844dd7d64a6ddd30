/*
 * Draws a round status badge: a thin circle outline with either a check mark or a cross inside,
 * where the mark appears stroke by stroke as a progress value grows. Construction reads stroke
 * widths, the circle color and which mark to show from XML attributes, then posts a call 100 ms
 * later that shows the chosen mark. onMeasure makes the view square, onLayout turns its width into
 * every point, radius, cap rectangle and full mark length, and onDraw combines those with
 * mCurOffset. A ValueAnimator moves mCurOffset from 0 to the full length over 500 ms and
 * invalidates on each frame; mPaint is shared by the circle and the mark, so each draw sets it up
 * again.
 */
package com.galmevo.view.dialog.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galmevo.base.R;

public class AnimStatusView extends View {
    public static final String TAG = "AnimStatusView";
    /**
     * Size in dp that onMeasure uses when both dimensions are AT_MOST; it is converted with dip
     * before use.
     */
    private final int defaultSize = 120;

    /**
     * Progress along the mark in pixels, measured along x from the mark's start point; 0 draws
     * only the circle, and the full value is mHookSize or mCrossSize.
     */
    private float mCurOffset = 0;
    /**
     * Milliseconds, passed to ValueAnimator.setDuration for both the show and the hide animation.
     */
    private final int mDuration = 500;
    private int mStrokeColor, mHookColor, mCrossColor;
    /**
     * Both widths hold dp here and pixels once init has run, so they must not be converted twice.
     */
    private int mStrokeWidth = 2;
    private int mInsideStrokeWidth = 6;

    /**
     * Start as dp, converted in init, then replaced in onLayout by pixel spans taken from the
     * computed geometry.
     */
    private float mHookSize = 75;
    private float mCrossSize = 77;

    private Paint mPaint, mArcPaint;
    private Path mPath;
    private float mHookStartX, mHookStartY;
    private float mHookMid1X, mHookMid1Y;
    private float mHookMid2X, mHookMid2Y;
    /**
     * Control point of the quadratic curve that rounds the bottom of the check mark between the
     * two middle points.
     */
    private float mqureX, mqureY;

    private float mHookEndX, mHookEndY;

    private float mCrossStartX, mCrossStartY;
    private float mCrossEndX, mCrossEndY;
    private float mCrossRightStartX, mCrossRightStartY;
    private float mCrossRightEndX, mCrossRightEndY;

    private int size;
    private int radius;

    /**
     * Squares the size of the inner stroke width, centred on a stroke end, used as bounds for the
     * small filled arcs that serve as round caps.
     */
    RectF leftStart = new RectF();
    RectF leftEnd = new RectF();

    RectF rightStart = new RectF();
    RectF rightEnd = new RectF();

    RectF mhookleft = new RectF();
    RectF mhookright = new RectF();

    /**
     * True draws the check mark and false draws the cross; it also chooses which full length the
     * animation runs to.
     */
    private boolean ishook = true;
    private boolean isAnim = true;



    /**
     * Multiplies by screen density and truncates toward zero, e.g. 6 dp at density 2.75 gives 16.5
     * and returns 16 px.
     */
    private int dip(int dipValue) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (scale * dipValue);
    }

    public AnimStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public AnimStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AnimStatusView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.AnimStatusView);
            // getDimension already returns pixels, so only the fallback value goes through dip.
            mStrokeWidth = (int) attributes.getDimension(R.styleable.AnimStatusView_status_stroke_width, dip(mStrokeWidth));
            // Without this attribute the circle color keeps the field default 0, which draws as
            // fully transparent.
            mStrokeColor = attributes.getColor(R.styleable.AnimStatusView_status_stroke_color, mStrokeColor);
            ishook = attributes.getBoolean(R.styleable.AnimStatusView_Status, ishook);
            mInsideStrokeWidth = (int) attributes.getDimension(R.styleable.AnimStatusView_status_width, dip(mInsideStrokeWidth));
            attributes.recycle();
        } else {
            mStrokeWidth = dip(mStrokeWidth);
            mInsideStrokeWidth = dip(mInsideStrokeWidth);
        }
        // The two mark colors are fixed here and cannot be set from XML.
        mHookColor = Color.parseColor("#28aae4");
        mCrossColor = Color.parseColor("#FF0000");

        mPaint = new Paint();
        mArcPaint = new Paint();
        // Only the cap paint is anti-aliased; mPaint, used for the circle and the strokes, is not.
        mArcPaint.setAntiAlias(true);
        mPath = new Path();

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mStrokeColor);
        mHookSize = dip((int) mHookSize);
        mCrossSize = dip((int) mCrossSize);
        // A Handler built without a Looper binds to the constructing thread. The delayed call
        // reads mHookSize or mCrossSize when it runs, so if layout has not happened yet the
        // animation ends at the dip-based size set above, not the span from onLayout.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSatuts(ishook);
            }
        }, 100);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // All geometry comes from the width alone; onMeasure keeps the view square, so the height
        // matches.
        size = getWidth();
        // Insets the circle so its outline stays inside the view, e.g. width 300 with stroke 6
        // gives (300 - 12) / 2 = 144.
        radius = (size - mStrokeWidth * 2) / 2;

        // Hook points are fixed fractions of the width; at width 300 the start is about (87.5,
        // 147.5) and the end about (217.6, 116.4).
        mHookStartX = (float) (size * 0.29156);
        mHookStartY = (float) (size * 0.49156);
        mHookMid1X = (float) (size * 0.40361);
        mHookMid1Y = (float) (size * 0.61687);
        mqureX = (float) (size * 0.45301);
        mqureY = (float) (size * 0.64096);
        mHookMid2X = (float) (size * 0.48916);
        mHookMid2Y = (float) (size * 0.61687);
        mHookEndX = (float) (size * 0.7253);
        mHookEndY = (float) (size * 0.38795);


        // Cross ends lie half a radius from the centre at 45 degrees. size / 2 and radius / 2 use
        // integer division, so with size 300 and radius 144 this gives 150 - 72 * 0.7071, about
        // 99.1, and the opposite corner is about 200.9.
        mCrossStartX = (float) (size / 2 - (radius / 2 * Math.sin(Math.toRadians(45))));
        mCrossStartY = (float) (size / 2 - (radius / 2 * Math.cos(Math.toRadians(45))));
        mCrossEndX = (float) (size / 2 - (radius / 2 * Math.sin(Math.toRadians(45))));
        mCrossEndY = (float) (size / 2 + (radius / 2 * Math.cos(Math.toRadians(45))));

        mCrossRightStartX = (float) (size / 2 + (radius / 2 * Math.sin(Math.toRadians(45))));
        mCrossRightStartY = (float) (size / 2 - (radius / 2 * Math.cos(Math.toRadians(45))));
        mCrossRightEndX = (float) (size / 2 + (radius / 2 * Math.sin(Math.toRadians(45))));
        mCrossRightEndY = (float) (size / 2 + (radius / 2 * Math.cos(Math.toRadians(45))));

        // mInsideStrokeWidth / 2 is integer division, so each cap square has the stroke width as
        // its side only when that width is even.
        mhookleft.set(mHookStartX - mInsideStrokeWidth / 2, mHookStartY - mInsideStrokeWidth / 2, mHookStartX + mInsideStrokeWidth / 2, mHookStartY + mInsideStrokeWidth / 2);

        leftStart.set(mCrossStartX - mInsideStrokeWidth / 2, mCrossStartY - mInsideStrokeWidth / 2, mCrossStartX + mInsideStrokeWidth / 2, mCrossStartY + mInsideStrokeWidth / 2);
        leftEnd.set(mCrossEndX - mInsideStrokeWidth / 2, mCrossEndY - mInsideStrokeWidth / 2, mCrossEndX + mInsideStrokeWidth / 2, mCrossEndY + mInsideStrokeWidth / 2);

        rightStart.set(mCrossRightStartX - mInsideStrokeWidth / 2, mCrossRightStartY - mInsideStrokeWidth / 2, mCrossRightStartX + mInsideStrokeWidth / 2, mCrossRightStartY + mInsideStrokeWidth / 2);
        mhookright.set(mHookEndX - mInsideStrokeWidth / 2, mHookEndY - mInsideStrokeWidth / 2, mHookEndX + mInsideStrokeWidth / 2, mHookEndY + mInsideStrokeWidth / 2);
        rightEnd.set(mCrossRightEndX - mInsideStrokeWidth / 2, mCrossRightEndY - mInsideStrokeWidth / 2, mCrossRightEndX + mInsideStrokeWidth / 2, mCrossRightEndY + mInsideStrokeWidth / 2);

        // With width 300 this is about 217.6 - 87.5 = 130.1, the offset at which the whole hook is
        // shown.
        mHookSize = mHookEndX - mHookStartX;
        // Twice one diagonal's x-span, one half for each diagonal; with the numbers above, 2 *
        // (200.9 - 99.1) is about 203.6.
        mCrossSize = 2 * (mCrossRightEndX - mCrossStartX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Both AT_MOST means wrap_content in both directions, so the default size minus margins is
        // used. The cast needs layout params of type MarginLayoutParams, e.g. 120 dp at density 2
        // with 10 px side margins gives 220.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int minWidth = dip(defaultSize) - margin.leftMargin - margin.rightMargin;
            int minHeight = dip(defaultSize) - margin.bottomMargin - margin.topMargin;

            width = Math.min(minWidth, minHeight);
            height = width;
        }

        // Padding is taken off the measured size itself, and the smaller side sets both dimensions
        // so the view is square.
        width = width - getPaddingLeft() - getPaddingRight();
        height = height - getPaddingBottom() - getPaddingTop();
        width = Math.min(width, height);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawHook and drawCross leave mPaint set to mark settings, so the circle settings are
        // restored before every frame.
        initDrawStrokeCirclePaint();
        canvas.drawCircle(size / 2, size / 2, radius, mPaint);
        if (ishook) {
            drawHook(canvas);
        } else {
            drawCross(canvas);
        }
    }

    private void initDrawHookPaint() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mInsideStrokeWidth);
        mPaint.setColor(mHookColor);

        mArcPaint.setStyle(Paint.Style.FILL);
        mArcPaint.setColor(mHookColor);
    }

    private void initDrawCrossPaint() {
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(mInsideStrokeWidth);
        mPaint.setColor(mCrossColor);

        mArcPaint.setStyle(Paint.Style.FILL);
        mArcPaint.setStrokeWidth(1);
        mArcPaint.setColor(mCrossColor);
    }

    /*
     * Draws the check mark up to mCurOffset: the short stroke down to the first
     * middle point, then the curve, then the long stroke up to the end point.
     * Round caps are drawn as small filled arcs at the ends.
     */
    private void drawHook(Canvas canvas) {
        // At zero offset only the circle is drawn, which is also how a hide animation ends.
        if (mCurOffset == 0) {
            return;
        }
        initDrawHookPaint();
        mPath.reset();
        // First stroke only: it grows at 45 degrees down and right by the offset, e.g. offset 20
        // at width 300 runs from (87.5, 147.5) to (107.5, 167.5).
        if (mCurOffset < mHookMid1X - mHookStartX) {
            canvas.drawArc(mhookleft, 135, 185, false, mArcPaint);
            mPath.moveTo(mHookStartX, mHookStartY);
            mPath.lineTo(mHookStartX + mCurOffset, mHookStartY + mCurOffset);
        } else if (mCurOffset == mHookMid1X - mHookStartX) {
            canvas.drawArc(mhookleft, 135, 185, false, mArcPaint);
            mPath.moveTo(mHookStartX, mHookStartY);
            mPath.lineTo(mHookStartX + mCurOffset, mHookStartY + mCurOffset);
            mPath.quadTo(mqureX,mqureY ,mHookMid2X,mHookMid2Y);
        } else if (mCurOffset < mHookEndX - mHookStartX) {
            canvas.drawArc(mhookleft, 135, 185, false, mArcPaint);
            mPath.moveTo(mHookStartX, mHookStartY);
            mPath.lineTo(mHookMid1X, mHookMid1Y);
            mPath.quadTo(mqureX,mqureY ,mHookMid2X,mHookMid2Y);

            if (mCurOffset > mHookMid2X - mHookStartX) {
                mPath.lineTo( mCurOffset-mHookMid2X+  mHookStartX+mHookMid2X,  mHookMid2Y -(mCurOffset-mHookMid2X+  mHookStartX)*1);
            }
        } else {
            canvas.drawArc(mhookleft, 135, 185, false, mArcPaint);
            mPath.moveTo(mHookStartX, mHookStartY);
            mPath.lineTo(mHookMid1X, mHookMid1Y);
            mPath.quadTo(mqureX,mqureY ,mHookMid2X,mHookMid2Y);
            mPath.lineTo(mHookEndX, mHookEndY);
            canvas.drawArc(mhookright, -135, 185, false, mArcPaint);
        }
        canvas.drawPath(mPath, mPaint);
    }

    /*
     * Draws the cross up to mCurOffset: the first half draws the diagonal from
     * the top left to the bottom right, the second half the diagonal from the
     * top right towards the bottom left. Ends get small filled arcs as caps.
     */
    private void drawCross(Canvas canvas) {
        // At zero offset the cross is hidden and only the circle is drawn.
        if (mCurOffset == 0) {
            return;
        }
        initDrawCrossPaint();
        mPath.reset();
        // First half: the diagonal from top left grows by the offset in both x and y toward bottom
        // right.
        if (mCurOffset < mCrossSize / 2) {
            canvas.drawArc(leftStart, 135, 180, true, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossStartX + mCurOffset, mCrossStartY + mCurOffset);
        } else if (mCurOffset == mCrossSize / 2) {
            canvas.drawArc(leftStart, 135, 180, false, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossRightEndX, mCrossRightEndY);
            canvas.drawArc(rightEnd, -45, 180, false, mArcPaint);
        } else if (mCurOffset < mCrossSize) {
            canvas.drawArc(leftStart, 135, 180, false, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossRightEndX, mCrossRightEndY);
            canvas.drawArc(rightEnd, -45, 180, false, mArcPaint);
            canvas.drawArc(rightStart, 225, 180, false, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossRightEndX, mCrossRightEndY);
            mPath.moveTo(mCrossRightStartX, mCrossStartY);
            mPath.lineTo(mCrossRightStartX - mCurOffset + mCrossSize / 2, mCrossRightStartY + mCurOffset - mCrossSize / 2);
        } else {
            canvas.drawArc(leftStart, 135, 180, false, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossRightEndX, mCrossRightEndY);
            canvas.drawArc(rightEnd, -45, 180, false, mArcPaint);
            canvas.drawArc(rightStart, 225, 180, false, mArcPaint);
            mPath.moveTo(mCrossStartX, mCrossStartY);
            mPath.lineTo(mCrossRightEndX, mCrossRightEndY);
            mPath.moveTo(mCrossRightStartX, mCrossStartY);
            mPath.lineTo(mCrossRightStartX - mCurOffset + mCrossSize / 2, mCrossRightStartY + mCurOffset - mCrossSize / 2);
            canvas.drawArc(leftEnd, 45, 180, false, mArcPaint);
        }
        canvas.drawPath(mPath, mPaint);
    }

    private void initDrawStrokeCirclePaint() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mStrokeColor);
    }

    public boolean getStatus() {
        return ishook;
    }

    /**
     * Only affects the next setSatuts call; the redraw here uses the current offset.
     */
    public void isAnim(boolean isanim) {
        isAnim = isanim;
        invalidate();
    }

    /**
     * Public entry for switching the mark; with animation the offset restarts from 0, and without
     * it the mark appears complete at once.
     */
    public void setSatuts(boolean ishook) {
        this.ishook = ishook;
        if (isAnim) {
            showStatusAnim();
        } else {
            mCurOffset = getMaxOffset();
            invalidate();
        }
    }

    /**
     * Each frame sets the offset to the interpolated fraction times the full length, e.g. fraction
     * 0.5 gives about 65 px for a 130.1 px hook. The length is read once when this starts.
     */
    private void showStatusAnim() {
        ValueAnimator va = new ValueAnimator();
        va.setFloatValues(0, 1);
        if (ishook) {
            final float maxValue = mHookSize;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = animation.getAnimatedFraction();
                    mCurOffset = percent * maxValue;
                    invalidate();
                }
            });
        } else {
            final float maxValue = mCrossSize;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = animation.getAnimatedFraction();
                    mCurOffset = percent * maxValue;
                    invalidate();
                }
            });
        }
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(mDuration).start();
    }

    /**
     * The mirror of showStatusAnim: 1 minus the fraction takes the offset from full down to 0, so
     * the mark is withdrawn and only the circle is left.
     */
    private void dissmissAnim() {
        ValueAnimator va = new ValueAnimator();
        va.setFloatValues(0, 1);
        if (ishook) {
            final float maxValue = mHookSize;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = 1 - animation.getAnimatedFraction();
                    mCurOffset = percent * maxValue;
                    invalidate();
                }
            });
        } else {
            final float maxValue = mCrossSize;
            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float percent = 1 - animation.getAnimatedFraction();
                    mCurOffset = percent * maxValue;
                    invalidate();
                }
            });
        }
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(mDuration).start();
    }

    /**
     * The offset at which the current mark is fully drawn.
     */
    private float getMaxOffset() {
        return ishook ? mHookSize : mCrossSize;
    }

}
