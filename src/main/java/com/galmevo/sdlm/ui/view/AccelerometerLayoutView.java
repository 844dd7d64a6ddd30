/*
 * Draws a square board of mLightCount by mLightCount cells and moves its single CardView child
 * across it like a particle, driven by accelerometer tilt or, when touch is enabled, by dragging.
 * Each frame, dispatchDraw paints the dashed grid, advances the particle from the last sensor
 * reading, places the child and, while the simulation runs, invalidates again to keep the frame
 * loop going. The cell under the child goes to the PositionListener whenever it changes.
 * startSimulation registers the sensor and takes the wake lock; stopSimulation undoes both.
 */
package com.galmevo.sdlm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 加速度布局，可响应加速度等引起的重力位置变化.
 */
public class AccelerometerLayoutView extends ViewGroup implements SensorEventListener {

    /**
     * Default cells per board side.
     */
    private static final int DEF_COUNT   = 16;
    private static final int DEF_CHILD_SZ = 3;
    /**
     * Deceleration, in pixels per second squared, applied on an axis whose input is zero.
     */
    private static final int DEF_HINDER_G = 200;
    /**
     * Dead zone: readings strictly between -2 and 2 become 0, so 1.5 is dropped but 2.0 is kept.
     */
    private static final int DEF_SENSOR_VAL_G = 2;
    private PositionListener mListener;

    /**
     * Gravity and impulsion variables.
     */
    private long mLastT;
    private float mSensorX;
    private float mSensorY;

    /**
     * Collision parameters.
     */
    private int mParticleSize;
    /**
     * Largest allowed particle position per axis: board side minus child side, so the child stays
     * inside the board.
     */
    private float mHorizontalBound;
    private float mVerticalBound;

    private boolean mStarting;
    private Particle mParticle;

    /**
     * Sensor and physics.
     */
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private PowerManager.WakeLock mWakeLock;

    private int mLightCount = DEF_COUNT;
    private int mBgLineSpace;
    private int mBgLineColor = 0xFF808080;
    private int mChildSz = DEF_CHILD_SZ;

    /**
     * Touch parameters.
     */
    private int mLastChangedX;
    private int mLastChangedY;
    private boolean mTouchable;
    /**
     * True while a drag that began on the child is in progress; dispatchDraw skips physics
     * meanwhile.
     */
    private boolean mTouchDown;

    private Paint mPaint;

    private boolean mStyleBall = false;

    public AccelerometerLayoutView(@NonNull Context context) {
        this(context, null);
    }

    public AccelerometerLayoutView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccelerometerLayoutView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Rounds the position to the nearest cell and adds mChildSz / 2 for the child's middle cell:
     * with 40 px cells and a 3-cell child, x = 70 gives 1 + 1 (remainder 30 ≥ 20) + 1 = 3.
     */
    private void doLayoutChild() {
        final View ball = getChildAt(0);
        int width = ball.getMeasuredWidth();
        int height = ball.getMeasuredHeight();
        int posX = (int) mParticle.mPosX;
        int posY = (int) mParticle.mPosY;

        int cellSz = getMeasuredWidth() / mLightCount;
        int cellHSz = cellSz / 2;
        int cellX = posX / cellSz + ((posX % cellSz) >= cellHSz ? 1 : 0) + mChildSz / 2;
        int cellY = posY / cellSz + ((posY % cellSz) >= cellHSz ? 1 : 0) + mChildSz / 2;

        if (mLastChangedX != cellX || mLastChangedY != cellY) {
            mLastChangedX = cellX;
            mLastChangedY = cellY;
            if (null != mListener) {
                mListener.onPositionChanged(mLastChangedX, mLastChangedY);
            }
        }

        ball.layout(posX, posY, posX + width, posY + height);
    }

    private void drawBg(Canvas canvas) {
        canvas.drawColor(0xFFAAAAAA);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (0 == width || 0 == height) {
            return;
        }

        int sz = width / mLightCount;
        int hsz = sz;
        // Each pass draws one dashed horizontal and one dashed vertical line at hsz, one cell
        // further each time: 40, 80 … 640 for a 640 px board of 16 cells.
        for (int i = 0; i < mLightCount; ++i) {

            for (int x = mBgLineSpace, xc = 0; x < width; x += mBgLineSpace, ++xc) {
                if (xc % 2 == 0) {
                    canvas.drawLine(x, hsz, x + mBgLineSpace, hsz, mPaint);
                }
            }

            for (int y = mBgLineSpace, yc = 0; y < height; y += mBgLineSpace, ++yc) {
                if (yc % 2 == 0) {
                    canvas.drawLine(hsz, y, hsz, y + mBgLineSpace, mPaint);
                }
            }

            hsz += sz;
        }
    }

    private void init() {
        mBgLineSpace = (int) (getResources().getDisplayMetrics().density * 4 + 0.5f);
        mPaint = new Paint();
        mPaint.setColor(mBgLineColor);

        mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        // Keeps the screen bright while the simulation runs; acquired and released by
        // startSimulation and stopSimulation.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName());
        mParticle = new Particle();
    }

    private void refreshLocalSize(int sz) {
        // Multiplies before dividing to keep precision: a 640 px board, 3-cell child and 16 cells
        // give 120 px and a bound of 520.
        mParticleSize = mChildSz * sz / mLightCount;
        mHorizontalBound = sz - mParticleSize;
        mVerticalBound   = sz - mParticleSize;
    }

    private void update(float sx, float sy, long now) {

        // Scales the reading by 100 into the board's pixel units; a reading of 4 becomes 400.
        final float nx = sx * 100;
        final float ny = sy * 100;

        updatePositions(nx, ny, now);
    }

    private void updatePositions(float sx, float sy, long now) {
        final long t = mLastT;

        // With mLastT at 0, after a start or a drag, no step runs and only the time is recorded,
        // so the first dT is not measured from time 0.
        if (t != 0) {
            final float dT = (float) (now - t) / 1000.0f;
            mParticle.computePhysics(sx, sy, dT);
        }
        mLastT = now;

        mParticle.resolveCollisionWithBounds();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        drawBg(canvas);

        // Dragging sets the position directly, so physics pauses and mLastT is reset to keep the
        // release frame from integrating the whole drag time.
        if (!mTouchDown) {
            update(mSensorX, mSensorY, System.currentTimeMillis());
        } else {
            mLastT = 0;
        }
        // The child is laid out before super draws it, so it appears at this frame's position.
        doLayoutChild();

        super.dispatchDraw(canvas);

        // Invalidating from inside the draw keeps redrawing every frame until stopSimulation
        // clears mStarting.
        if (mStarting) {
            invalidate();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When touchable, all touches are taken from the child and handled by onTouchEvent here.
        return mTouchable;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        doLayoutChild();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int min = Math.min(width, height);
        // Rounds the square down to a whole number of cells: 1080 x 1500 with 16 cells gives 1072
        // (67 per cell).
        min = min / mLightCount * mLightCount;

        int minSpec = MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY);
        setMeasuredDimension(minSpec, minSpec);

        if (getChildCount() == 0) {
            return;
        }

        // Child side is mChildSz cells, 3 * 1072 / 16 = 201 px; a radius of half that side makes
        // the card round.
        int sizeSpec = MeasureSpec.makeMeasureSpec(mChildSz * min / mLightCount, MeasureSpec.EXACTLY);
        CardView cv = (CardView) getChildAt(0);
        cv.measure(sizeSpec, sizeSpec);
        cv.setRadius((mChildSz * min / 2.0f) / mLightCount);

        refreshLocalSize(min);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        mSensorX = -event.values[0];
        mSensorY = event.values[1];

        if (mSensorX > -DEF_SENSOR_VAL_G && mSensorX < DEF_SENSOR_VAL_G) {
            mSensorX = 0;
        }
        if (mSensorY > -DEF_SENSOR_VAL_G && mSensorY < DEF_SENSOR_VAL_G) {
            mSensorY = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!mTouchable) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();

        float posX = event.getX();
        float posY = event.getY();

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the press lands inside the child's square; its velocity
                // is cleared so it is at rest on release.
                if (posX >= mParticle.mPosX && posX <= mParticle.mPosX +
                        mParticleSize && posY >= mParticle.mPosY && posY <= mParticle.mPosY + mParticleSize) {
                    mTouchDown = true;
                    mParticle.clearPhysics();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchDown = false;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mTouchDown) {
                    // Centers the child under the finger, then clamps it inside the board.
                    mParticle.mPosX = posX - mParticleSize / 2.0f;
                    mParticle.mPosY = posY - mParticleSize / 2.0f;
                    mParticle.resolveCollisionWithBounds();
                }
                break;
        }

        return true;
    }

    public void setChildSize(int childSize) {
        if (childSize < 3) {
            return;
        }
        mChildSz = childSize;
        requestLayout();
    }

    public void setLightCount(int lightCount) {
        if (lightCount <= 0) {
            return;
        }
        mLightCount = lightCount;
        requestLayout();
    }

    public void setPositionListener(PositionListener listener) {
        mListener = listener;
    }

    public void setStyleBall(boolean styleBall) {
        if (mStyleBall != styleBall) {
            mStyleBall = styleBall;
            requestLayout();
        }
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
        if (!mTouchable) {
            mTouchDown = false;
        }
    }

    public void startSimulation() {
        mWakeLock.acquire();
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        // Resetting mLastT makes the first frame only record time; invalidate starts the frame
        // loop.
        mLastT = 0;
        mStarting = true;
        invalidate();
    }

    public void stopSimulation() {
        mSensorManager.unregisterListener(this);
        mWakeLock.release();
        mStarting = false;
    }

    /**
     * 位置变化监听器
     */
    public interface PositionListener {
        /**
         * 子视图所在格子位置变化时回调
         *
         * @param x X坐标
         * @param y Y坐标
         */
        void onPositionChanged(int x, int y);
    }

    private class Particle {
        /**
         * Current position.
         */
        private float mPosX;
        private float mPosY;

        /**
         * X velocity.
         */
        private float mVelX;

        /**
         * Y velocity.
         */
        private float mVelY;

        private void clearPhysics() {
            mVelX = 0.0f;
            mVelY = 0.0f;
        }

        private void computePhysics(float sx, float sy, float dT) {
            final float ax = sx;
            final float ay = sy;

            // Constant-acceleration step: with velocity 0, acceleration 400 and dT 0.016 s,
            // position moves 0.0512 px and velocity becomes 6.4.
            mPosX += mVelX * dT + ax * dT * dT / 2;
            mPosY += mVelY * dT + ay * dT * dT / 2;
            mVelX += ax * dT;
            mVelY += ay * dT;

            // With no input on an axis, speed drops by DEF_HINDER_G * dT and stops at zero instead
            // of reversing: with dT 0.02, velocity 10 becomes 6 and velocity 3 becomes 0.
            if (sx == 0 && mVelX != 0) {
                /*
                 * 当X轴加速度为0时，反方向上加速度 DEF_HINDER_G，让状态不停变化，
                 * 达到使动画尽可能慢下来的效果.
                 */
                float hX = DEF_HINDER_G * dT * (mVelX / Math.abs(mVelX));
                mVelX = Math.abs(mVelX) > Math.abs(hX) ? mVelX - hX : 0;
            }
            if (sy == 0 && mVelY != 0) {
                /*
                 * 当Y轴加速度为0时，反方向上加速度 DEF_HINDER_G，让状态不停变化，
                 * 达到使动画尽可能慢下来的效果.
                 */
                float hY = DEF_HINDER_G * dT * (mVelY / Math.abs(mVelY));
                mVelY = Math.abs(mVelY) > Math.abs(hY) ? mVelY - hY : 0;
            }
        }

        /**
         * Clamps each axis to 0..bound and zeroes that axis's velocity, so the child stops at an
         * edge without bouncing.
         */
        private void resolveCollisionWithBounds() {
            final float xMax = mHorizontalBound;
            final float yMax = mVerticalBound;
            final float posX = mPosX;
            final float posY = mPosY;
            if (posX > xMax) {
                mPosX = xMax;
                mVelX = 0;
            } else if (posX < 0) {
                mPosX = 0;
                mVelX = 0;
            }
            if (posY > yMax) {
                mPosY = yMax;
                mVelY = 0;
            } else if (posY < 0) {
                mPosY = 0;
                mVelY = 0;
            }
        }
    }
}
