/*
 * Draws two thin wave lines across the view and scrolls them sideways. The path, paint and waves
 * are built lazily on the first draw that sees a non-zero measured size. Until then, start only
 * records the request, and init starts both waves once they exist. Each Wave owns a fixed
 * repeating path plus a looping animator; every frame invalidates the view, and onDraw strokes
 * each shifted path through one shared Path.
 */
package com.galmevo.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmevo.wukit.tools.system.SysUtils;

public class WaveLineView extends View {
    /**
     * These are ARGB white at two alphas; the second wave is more opaque and is drawn over the
     * first.
     */
    private static final int WAVE_COLOR_1 = 0x45FFFFFF;
    private static final int WAVE_COLOR_2 = 0xA5FFFFFF;

    private Path mWavePath;
    private Wave mWave1;
    private Wave mWave2;

    private Paint mWavePaint;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Set by start and cleared by stop, so a start made before the waves exist is honoured when
     * init builds them.
     */
    private boolean mStartRequested = false;

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private void init() {
        // Runs once: after a non-zero width is stored, later calls return at once and the waves
        // keep the size measured then.
        if (mWidth != 0) {
            return;
        }
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // A zero width leaves mWidth at 0, so the next draw tries again.
        if (mWidth == 0) {
             return;
        }
        mWavePath = new Path();
        mWave1 = new Wave(mWidth, mHeight);
        mWave2 = new Wave(mWidth, mHeight);

        mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(SysUtils.Dimen.dp2px(1.0f));

        mWave1.setDuration(Wave.SF_DURATION);
        // Puts the second line a third of a wavelength out of phase; this rewrites the base path,
        // so it must run before any getPath call.
        mWave2.offsetX(-mWave2.mWaveWidth / 3);
        mWave2.setDuration(Wave.SF_DURATION);
        if (mStartRequested) {
            mWave1.start();
            mWave2.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        init();
        if (mWidth == 0) {
            return;
        }

        // Both waves share mWavePath and each getPath overwrites it, so each wave is drawn before
        // the next one is copied in.
        mWave1.getPath(mWavePath);
        mWavePaint.setColor(WAVE_COLOR_1);
        canvas.drawPath(mWavePath, mWavePaint);

        mWave2.getPath(mWavePath);
        mWavePaint.setColor(WAVE_COLOR_2);
        canvas.drawPath(mWavePath, mWavePaint);
    }

    public void start() {
        // Waves exist only after the first sized draw. If start runs earlier, the request is kept
        // and init starts both waves once they exist.
        mStartRequested = true;
        // Posted so the animators start on the UI thread; waves still null here are started later
        // by init.
        post(new Runnable() {
            @Override
            public void run() {
                if (mWave1 != null) {
                    mWave1.start();
                }
                if (mWave2 != null) {
                    mWave2.start();
                }
            }
        });
    }

    public void stop() {
        // Cancel leaves the last offset in mCurAnimValue, so the lines freeze where they are.
        mStartRequested = false;
        if (mWave1 != null) {
            mWave1.stop();
        }
        if (mWave2 != null) {
            mWave2.stop();
        }
    }

    private class Wave {
        private static final int SF_NUM_OF_WIDTH = 4;
        private static final int SF_NUM_OF_HEIGHT = 4;

        private static final int SF_DURATION = 2000;

        private float mWaveWidth;
        private float mWaveHeight;
        private Path mPath;
        private Matrix mMatrix;

        private ValueAnimator mAnim;

        private float mCurAnimValue;

        public Wave(int maxWidth, int maxHeight) {
            // Integer division happens before the float store: a 402 px wide view gives a
            // wavelength of 100, and an 80 px height gives a control offset of 20.
            mWaveWidth = maxWidth / SF_NUM_OF_WIDTH;
            mWaveHeight = maxHeight / SF_NUM_OF_HEIGHT;

            mPath = new Path();
            mMatrix = new Matrix();

            // Each rQuadTo pair spans 4 × tmpWidth, one full wavelength, and the loop runs 8
            // times. A 400 px view thus gets an 800 px path, still covering the view when shifted
            // by up to one wavelength. The crest lies half the control offset from the centre
            // line, 10 px for an 80 px height.
            float tmpWidth = mWaveWidth / 4;
            int halfHeight = maxHeight / 2;
            mPath.moveTo(0, halfHeight);
            //draw a wave path.
            for (int i = 0; i < SF_NUM_OF_WIDTH * 2; i++) {
                mPath.rQuadTo(tmpWidth, mWaveHeight, tmpWidth * 2, 0);
                mPath.rQuadTo(tmpWidth, -mWaveHeight, tmpWidth * 2, 0);
            }

            //use animation make it move.
            mAnim = ValueAnimator.ofFloat(0, mWaveWidth);
            mAnim.setInterpolator(new LinearInterpolator());
            // Restarting from 0 after reaching mWaveWidth is seamless because the path repeats
            // every mWaveWidth; the offset is negated below so the line moves left.
            mAnim.setRepeatCount(ValueAnimator.INFINITE);
            mAnim.setRepeatMode(ValueAnimator.RESTART);
            mAnim.setDuration(SF_DURATION);
            mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurAnimValue = -(float)animation.getAnimatedValue();
                    WaveLineView.this.invalidate();
                }
            });
        }

        public void getPath(Path dst) {
            //translate the origin path by the animated offset and copy the result to dst,
            //so the origin path mPath is not modified.
            mMatrix.setTranslate(mCurAnimValue, 0);
            mPath.transform(mMatrix, dst);
        }

        //warning, call this method can destroy your origin path mPath, so if you want to use getPath
        //you should do offsetX before it.
        public void offsetX(float offsetX) {
            mMatrix.setTranslate(offsetX, 0);
            mPath.transform(mMatrix);
        }

        public void setDuration(int duration) {
            mAnim.setDuration(duration);
        }

        public void start() {
            mAnim.start();
        }

        public void stop() {
            mAnim.cancel();
        }
    }
}
