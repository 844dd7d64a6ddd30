/*
 * Draws a horizontal line through the middle of the view and a filled wedge bitmap that slides
 * across it, back and forth. onSizeChanged builds the bitmap and two ValueAnimators from the
 * measured size, then parks the bitmap past the right edge. Each animator's update listener calls
 * redraw, which sets iconMatrix to the animated x offset. The right-to-left sweep first flips the
 * bitmap 180 degrees. When one sweep ends, its listener starts the other sweep unless stopped is
 * set, giving an endless ping-pong. The start methods need the animators, so they must run after
 * onSizeChanged.
 */
package com.ixnezo.view;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.R;

public class RocketView extends View {

    private Paint mPaint;
    /**
     * Rebuilt from scratch on every animation frame by redraw.
     */
    Matrix iconMatrix;
    Bitmap iconBm;

    private int iconColor;
    private int lineColor;

    private int width;
    private int height;
    /**
     * Length of one one-way sweep in ms.
     */
    private long duration = 1000;
    private TimeInterpolator interpolator;
    ValueAnimator l2rAnimator;
    ValueAnimator r2lAnimator;
    /**
     * Checked by both end listeners. ValueAnimator.cancel() also calls onAnimationEnd, so this
     * must be true before any cancel or the other sweep would start.
     */
    private boolean stopped;

    /**
     * Half the height: the radius of the wedge's round end and the bitmap's vertical centre.
     */
    float raduis;
    /**
     * The view width, where a sweep ends on the right with the bitmap just off screen.
     */
    float dis;
    /**
     * Current x offset, copied from the animator's Integer value.
     */
    float ranDis;

    public RocketView(Context context) {
        super(context);
        init(context);
    }

    public RocketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RocketView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void drawIcon(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(iconColor);
        canvas.drawBitmap(iconBm, iconMatrix, mPaint);
    }

    private void drawLine(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(lineColor);
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, mPaint);
    }

    /**
     * width and height here are provisional; onSizeChanged replaces them with the measured size.
     */
    private void init(Context context) {
        Log.Activity.d("--debug init");
        iconColor = context.getResources().getColor(R.color.speech_recognize_view);
        lineColor = context.getResources().getColor(R.color.speech_recognize_view_line);
        height = context.getResources().getDimensionPixelSize(R.dimen.speech_rocket_view_h);
        width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(iconColor);
        interpolator = new AccelerateDecelerateInterpolator();
    }

    private void initIcon() {
        // Example: width 1000, height 40, radius 20. The path runs from (0,20) to (480,0), then
        // along a half circle in (460,0,500,40) from top to bottom, then closes back to (0,20): a
        // point at the left, a round end at the right.
        Path path = new Path();
        path.moveTo(0, raduis);
        path.lineTo(width / 2 - raduis, 0);
        path.arcTo(new RectF(width / 2 - raduis * 2, 0, width / 2, height), -90, 180);
        path.close();

        // Half the view width and the full height. It is filled in the paint's current colour,
        // which is iconColor because init sets it and every onDraw ends with drawIcon.
        iconBm = Bitmap.createBitmap(width / 2, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(iconBm);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, mPaint);

        iconMatrix = new Matrix();
    }

    private void initLeftToRightAnim() {
        if (l2rAnimator != null) {
            l2rAnimator.removeAllListeners();
            l2rAnimator.removeAllUpdateListeners();
            l2rAnimator.cancel();
        }
        // From -width/2, bitmap fully off the left, to width, bitmap fully off the right.
        l2rAnimator = ValueAnimator.ofInt(-width / 2, (int)dis);
        l2rAnimator.setDuration(duration);
        l2rAnimator.setInterpolator(interpolator);
        l2rAnimator.setRepeatCount(0);
        l2rAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                redraw(animation, false);
            }
        });
        l2rAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The ping-pong: the end of this sweep starts the other one unless stopped.
                if (!stopped) {
                    r2lAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void initRightToLeftAnim() {
        if (r2lAnimator != null) {
            r2lAnimator.removeAllListeners();
            r2lAnimator.removeAllUpdateListeners();
            r2lAnimator.cancel();
        }
        // The same range reversed. Frames from this animator flip the bitmap in redraw.
        r2lAnimator = ValueAnimator.ofInt((int)dis, -width / 2);
        r2lAnimator.setDuration(duration);
        r2lAnimator.setInterpolator(interpolator);
        r2lAnimator.setRepeatCount(0);
        r2lAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                redraw(animation, true);
            }
        });
        r2lAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!stopped) {
                    l2rAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void readyToRight() {
        // Parks the bitmap at x = width, entirely past the right edge, so it is hidden until a
        // sweep starts.
        iconMatrix.setTranslate(dis, 0);
    }

    private void redraw(ValueAnimator animation, boolean reverse) {
        ranDis = (int) animation.getAnimatedValue();
        // The order matters. Reset, then the optional flip, then a post-translate, so the x offset
        // applies after the flip and moves the flipped bitmap.
        iconMatrix.reset();
        if (reverse) {
            reverseDir();
        }
        iconMatrix.postTranslate(ranDis, 0);
        invalidate();
    }

    /**
     * Rotates about the bitmap centre: preTranslate moves the centre (width/4, radius), e.g.
     * (250,20), to the origin, rotates 180, then moves it back.
     */
    private void reverseDir() {
        iconMatrix.setRotate(180f);
        iconMatrix.preTranslate(-width / 4, -raduis);
        iconMatrix.postTranslate(width / 4, raduis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fallback for a draw that comes before onSizeChanged has built the bitmap.
        if (iconBm == null) {
            initIcon();
        }
        drawLine(canvas);
        drawIcon(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Set before cancelling so the end callbacks that cancel triggers do not start the
        // opposite sweep.
        stopped = true;
        // Both animators are created together in onSizeChanged, so checking one covers both.
        if (l2rAnimator != null) {
            l2rAnimator.cancel();
            r2lAnimator.cancel();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        raduis = height / 2;
        dis = width;

        // A size change rebuilds the bitmap and both animators for the new width.
        initIcon();
        initLeftToRightAnim();
        initRightToLeftAnim();
        readyToRight();
    }

    public void setDuration(long duration) {
        this.duration = duration;
        // Listeners are removed before each old animator is cancelled, so a running sweep stops
        // without starting the next. stopped is left as it was.
        initRightToLeftAnim();
        initLeftToRightAnim();
        invalidate();
    }

    public void startAnimFromLeft() {
        stopAnim();
        stopped = false;
        // Throws if onSizeChanged has not yet created the animators.
        l2rAnimator.start();
    }

    public void startAnimFromRight() {
        stopAnim();
        stopped = false;
        r2lAnimator.start();
    }

    public void stopAnim() {
        // Must be set before the cancel calls, which fire end listeners.
        stopped = true;
        l2rAnimator.cancel();
        r2lAnimator.cancel();
        readyToRight();
    }
}
