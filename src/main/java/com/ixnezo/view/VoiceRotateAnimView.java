/*
 * Draws two bitmaps spinning in opposite directions around the center of the first one. Two
 * infinite linear animators each sweep an angle from 0 to 360. Their listeners each rebuild one
 * matrix and invalidate, and onDraw paints both bitmaps through those matrices. startAnim and
 * stopAnim run or cancel both animators together. releaseData recycles the bitmaps, after which
 * the next draw rebuilds everything through init.
 */
package com.ixnezo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmevo.airplug.R;

public class VoiceRotateAnimView extends View {
    private static final int ANGLE_START = 0;
    private static final int ANGLE_END = 360;
    /**
     * Milliseconds per full turn: the clockwise image turns once every 8 seconds and the other
     * once every 6, so the two drift out of step.
     */
    private static final int ANIM_DURATION = 8000;
    private static final int ANIM_DURATION_ANTI = 6000;

    private Paint mPaint;
    private Bitmap mImage;
    private Bitmap mImageLess;
    private Context mContext;
    private Matrix mMatrixCW, mMatrixAntiCW;
    private ValueAnimator mAnimator;
    private ValueAnimator mAnimatorAnti;
    private ValueAnimator.AnimatorUpdateListener mUpdateListener =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ofInt makes the animated value an Integer from 0 to 360, so the cast is
                    // exact.
                    int value = (int) animation.getAnimatedValue();
                    mMatrixCW.reset();
                    rotateMatrix(mMatrixCW, value);
                    invalidate();
                }
            };
    private ValueAnimator.AnimatorUpdateListener mUpdateListenerAnti =
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    mMatrixAntiCW.reset();
                    // Mirroring the angle (90 becomes 270) turns this matrix the other way at the
                    // same rate.
                    rotateMatrix(mMatrixAntiCW, ANGLE_END - value);
                    invalidate();
                }
            };

    boolean start = false;
    public VoiceRotateAnimView(Context context) {
        super(context);
        init(context);
    }

    public VoiceRotateAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceRotateAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Check inited data, otherwise may be released data, if found that, new again.
     */
    private void checkInit() {
        // releaseData nulls the bitmaps but keeps the animators, so a draw after a release lands
        // here and decodes the bitmaps again; the new animators do not run until startAnim is
        // called.
        if (mImage == null || mImageLess == null
                || mAnimator == null || mAnimatorAnti == null
                || mMatrixCW == null || mMatrixAntiCW == null) {
            releaseData();
            init(mContext);
        }
    }

    private void init(Context context) {
        mContext = context;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mAnimator = ValueAnimator.ofInt(ANGLE_START, ANGLE_END);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.addUpdateListener(mUpdateListener);

        mAnimatorAnti = ValueAnimator.ofInt(ANGLE_START, ANGLE_END);
        mAnimatorAnti.setDuration(ANIM_DURATION_ANTI);
        mAnimatorAnti.setInterpolator(new LinearInterpolator());
        mAnimatorAnti.setRepeatCount(ValueAnimator.INFINITE);
        mAnimatorAnti.setRepeatMode(ValueAnimator.RESTART);
        mAnimatorAnti.addUpdateListener(mUpdateListenerAnti);

        Resources res =  context.getResources();
        mImage = BitmapFactory.decodeResource(res, R.drawable.image_rotate_view);
        mImageLess = BitmapFactory.decodeResource(res, R.drawable.image_rotate_view_less);

        mMatrixCW = new Matrix();
        mMatrixAntiCW = new Matrix();
    }

    /**
     * if wanna start rotate from the center of image, you must pre translate image to
     * center original in view and after rotate done, you must post translate image
     * to center original in view too.
     */
    private void rotateMatrix(Matrix matrix, int angle) {
        // Both matrices pivot on the center of mImage, also when drawing mImageLess. For a 100x100
        // image the center (50,50) is shifted to (0,0), rotated in place, then shifted back, so it
        // stays fixed while the rest turns.
        matrix.setRotate(angle);
        matrix.preTranslate(-mImage.getWidth() / 2, -mImage.getHeight() / 2);
        matrix.postTranslate(mImage.getWidth() / 2, mImage.getHeight() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        checkInit();

        // mImageLess is drawn second, so it sits on top of mImage.
        canvas.drawBitmap(mImage, mMatrixCW, mPaint);
        canvas.drawBitmap(mImageLess, mMatrixAntiCW, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view always takes the size of mImage and ignores the measure specs passed in.
        setMeasuredDimension(mImage.getWidth(), mImage.getHeight());
    }

    public void releaseData() {
        if (mImage != null && !mImage.isRecycled()) {
            mImage.recycle();
            mImage = null;
        }
        if (mImageLess != null && !mImageLess.isRecycled()) {
            mImageLess.recycle();
            mImageLess = null;
        }
        // Cancelling stops the update callbacks, and once the listeners are removed these
        // animators no longer move the matrices, even if they are started again.
        mAnimator.cancel();
        mAnimator.removeAllUpdateListeners();

        mAnimatorAnti.cancel();
        mAnimatorAnti.removeAllUpdateListeners();
    }

    public void startAnim() {
        mAnimator.start();
        mAnimatorAnti.start();
    }

    public void stopAnim() {
        // cancel leaves each matrix at its last angle, so the images stay where they stopped until
        // the next start.
        mAnimator.cancel();
        mAnimatorAnti.cancel();
    }
}
