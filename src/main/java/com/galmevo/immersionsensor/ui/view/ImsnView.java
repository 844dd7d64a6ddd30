/*
 * Draws the immersion sensor's status dial: a gradient-filled inner disc, a two-layer water wave
 * clipped to that disc, and a shadowed sweep-gradient outer ring. Sizes come from display density,
 * scaled down on smart-bar devices and again on first draw if the measured height is too small.
 * setStatus swaps both gradients between the on and off palettes. setWaveStatus starts or stops a
 * runnable that advances the wave phases, rebuilds the paths and invalidates every 8 ms. Drawing
 * happens around the view centre, while wave paths are built in view coordinates and translated
 * back.
 */
package com.galmevo.immersionsensor.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;

import com.galmevo.view.custom.circleflowview.CircleFlowView;

import java.lang.reflect.Method;

public class ImsnView extends CircleFlowView implements com.galmevo.view.custom.circleflowview.IStatusView {

    private static final String TAG = "ImsnView";
    // 状态标识
    private static int S_STATUS_ON = 0;
    private static int S_STATUS_OFF = 1;

    /**
     * These starting sizes are replaced from density by initOrRefreshSize before any drawing.
     */
    private int mDrawAreaSize = 245 + 19;
    private int mCircleRadius = 72 + 13;
    private int mDrawCircleRadius;
    private int mDrawOuterStrokeSize;
    private int mStrokeSize = 13 + 7; // 持边框宽度(外圆环路)
    private int mShadowWidth = 6;
    private int mPointRadius = 2;
    /**
     * Multiplies density for every size: 0.8 on smart-bar devices, and shrunk further by
     * initIfNecessary when the view is too short.
     */
    private float sizeScale = 1f;
    private int mShadowColor = 0x20000000;
    private Paint mOuterPaint;
    private Paint mInnerPaint;
    private Paint mWavePaint;
    private Paint mShadowPaint;

    // 内圆环路渐变色集合: [0]->正常启动; [1]->正常关闭
    private int[][] mInnerColors = {{0xfffe0970, 0xffff5667},// 开启
                                    {0xff684fe9, 0xff4373fb}// 关闭
                                    };
    // 外圆环路渐变色集合: [0]->正常启动; [1]->正常关闭
    private int[][] mOuterColors = {{0xfffffe01, 0xfff2fc43, 0xffe3fa88},// 开启
                                    {0xff2aedff, 0xff9ff1c3, 0xfffff391}// 关闭
                                    };
    /**
     * Vertical gradient across the filled disc, from y = -(radius + stroke) to +(radius + stroke),
     * since the canvas origin is the view centre when it is used.
     */
    private Shader buildInnerShader(int status) {
        int startColor = mInnerColors[status][0];
        int endColor = mInnerColors[status][1];
        Shader shader = new LinearGradient(0, -mCircleRadius - mStrokeSize,
                0, mCircleRadius + mStrokeSize, startColor, endColor, TileMode.CLAMP);
        return shader;
    }

    private Shader buildOuterShader(int status) {
        int startColor = mOuterColors[status][0];
        int centerColor = mOuterColors[status][1];
        int endColor = mOuterColors[status][2];
        // The colour list is mirrored, so the last colour equals the first and the sweep has no
        // seam where it wraps.
        int[] colors = new int[] {startColor, centerColor, endColor, endColor, centerColor, startColor};
        Shader shader = new SweepGradient(0, 0, colors, null);
        Matrix matrix = new Matrix();
        // Rotating -90 degrees moves the sweep start from the 3 o'clock axis to 12 o'clock.
        matrix.postRotate(-90f, 0, 0);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    private int mStatus = S_STATUS_OFF;
    private int mWidth, mHeight;
    private boolean mWaveEnable = false;
    private RectF rectF = new RectF();
    private Path mCutPath = new Path();
    private int left;
    private int right;
    private int bottom;

    private final static int WAVE_HEIGHT_LARGE = 20;
    private final static float WAVE_LENGTH_MULTIPLE_LARGE = 0.5F;
    private final static float WAVE_HZ_NORMAL = 0.04f;
    private final static float X_SPACE = 20f;
    private final static double PI2 = 2.0D * 3.141592653589793D;
    private final static int POST_REFRESH_DELAY = 8;

    private int mWaveHeight;
    private float mWaveLength;
    private float mWaveMultiple;
    private int mWaveOffset;
    private float mMaxRight;

    private float mWaveHz;
    private float mBlowOffset;
    private float mAboveOffset;

    private double omega;
    private Path mAboveWavePath = new Path();
    private Path mBlowWavePath = new Path();
    private Path mCirclePath = new Path();
    private Paint mAboveWavePaint = new Paint();
    private Paint mBlowWavePaint = new Paint();
    private int mAboveWaveColor = 0xff5bd6ff;
    private int mBlowWaveColor = 0xff2fb8ff;
    private int mWaveStrokeSize =  5 + 5;


    /**
     * Asks a reflective Build.hasSmartBar method first; any reflection failure falls through to
     * the device-name check.
     */
    private boolean hasSmartBar() {
        try {
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
            // 错误的不用管
        }
        if (Build.DEVICE.equals("mx2")) { // 魅族 2
            return true;
        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) { // 魅族
                                                                            // 1，2,
                                                                            // note
            return false;
        }
        return false;
    }

    public ImsnView(Context context) {
        this(context, null);
    }

    public ImsnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (hasSmartBar()) {
            sizeScale = 0.8f;
        }

        mOuterPaint = new Paint();
        mInnerPaint = new Paint();
        mWavePaint = new Paint();
        mShadowPaint = new Paint();
        mShadowPaint.setColor(mShadowColor);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Style.STROKE);

        mOuterPaint.setAntiAlias(true);
        mOuterPaint.setStyle(Style.STROKE);
        mInnerPaint.setAntiAlias(true);
        mInnerPaint.setStyle(Style.FILL);

        mWavePaint.setAntiAlias(true);
        initOrRefreshSize();
        initializeWaveSize();
        initializePainters();
    }

    private void initOrRefreshSize() {
        // Example: density 2 and scale 1 give an area of 528, a radius of 170 and a stroke of 40,
        // so the disc radius is 210 and the ring centre line is 170 + 60 = 230.
        float density = getResources().getDisplayMetrics().density * sizeScale;
        mDrawAreaSize = Math.round(264f * density);
        mCircleRadius = Math.round(85f * density);
        mStrokeSize = Math.round(20f * density);
        mShadowWidth = Math.round(6f * density);
        mPointRadius = Math.round(2f * density);
        mWaveStrokeSize = Math.round(density * 5f);
        
        // The ring's centre line sits half a stroke beyond the disc edge, so the ring covers 210
        // to 250 in the example and just meets the disc.
        mDrawCircleRadius = mCircleRadius + mStrokeSize;
        mDrawOuterStrokeSize = mCircleRadius + mStrokeSize * 3 / 2;

        // The shadow is the ring width plus shadowWidth on each side and is drawn under the ring,
        // so it shows as a faint halo.
        mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);
        mOuterPaint.setStrokeWidth(mStrokeSize);
        mInnerPaint.setStrokeWidth(mStrokeSize);

        // Shaders are rebuilt here because their geometry depends on the sizes just recomputed.
        mOuterPaint.setShader(buildOuterShader(mStatus));
        mInnerPaint.setShader(buildInnerShader(mStatus));
    }

    private void initIfNecessary() {
        // Runs on the first draw after measuring. If the area is taller than the view, the scale
        // is shrunk so the area equals height minus the point radius. Example: height 400, area
        // 528 and point radius 4 give a scale of 396/528 = 0.75.
        if (mWidth == 0 || mHeight == 0) {
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            if (mDrawAreaSize > mHeight) {
                sizeScale = sizeScale * (mHeight - mPointRadius * 1.0f) / mDrawAreaSize;
                initOrRefreshSize();
            }
            initWave();
            Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight + ", mDrawAreaSize=" + mDrawAreaSize);
        }
    }

    private void initWave() {
        // A non-zero mWaveLength marks the wave as initialised, and RefreshWaveRunnable skips
        // frames until it is set.
        if (mWaveLength != 0) {
            return;
        }

        if (mWidth != 0) {
            // mWaveMultiple is 0.5, so each period is half the width and two periods span the
            // view.
            mWaveLength = mWidth * mWaveMultiple;
            left = 0;
            right = mWidth;
            bottom = mHeight;
            // Example: height 600 and radius 170 put the wave baseline at 300 + 42 = 342, below
            // the centre.
            mWaveOffset = mHeight / 2 + mCircleRadius / 4; // 显示坐标中间的偏下的位置
            // The wave runs 20 px, one sample step, past the right edge so the curve never stops
            // short of it.
            mMaxRight = right + 20f;

            omega = PI2 / mWaveLength;

            int L = mWidth / 2 - mDrawOuterStrokeSize;
            int T = mHeight / 2 - mDrawOuterStrokeSize;
            int R = mWidth / 2 + mDrawOuterStrokeSize;
            int B = mHeight / 2 + mDrawOuterStrokeSize;
            rectF.set(L, T, R, B);
            // The ring circle's lower arc, from 30 to 150 degrees, is used only as the pre-KitKat
            // start of each wave path.
            mCutPath.addArc(rectF, 30f, 120f);

            // 内阴影圆路径
            mCirclePath.addCircle(mWidth / 2
                    , mHeight / 2
                    , mDrawCircleRadius
                    , Direction.CCW);
        }
    }

    private boolean needCompatClipPathApi() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    /**
     * Each wave is a sine curve sampled every 20 px: y = h*sin(omega*x + phase) + h + stroke +
     * offset. With h 20, stroke 10 and offset 342, y stays between 352 and 392. On KitKat and
     * later, both ends are joined to the bottom corners so the fill covers everything below the
     * crest.
     */
    private void calculatePath() {
        mAboveWavePath.reset();
        mBlowWavePath.reset();
        // Advancing the phases once per rebuild moves the waves. The upper wave gains 0.01 rad
        // more per frame, so the two drift apart.
        getWaveOffset(); // 波浪进行偏移
        if (needCompatClipPathApi()) {
            // API 19 以下以裁剪弧线作为水波路径起点
            mAboveWavePath.addPath(mCutPath);
        } else {
            mAboveWavePath.moveTo(left, bottom); // 上一个水波的左下方
        }

        // 波峰路径计算
        for (float aboveX = 0f; aboveX <= mMaxRight; aboveX += X_SPACE) {
            double aboveY = mWaveHeight * Math.sin(omega * aboveX + mAboveOffset) + mWaveHeight;
            mAboveWavePath.lineTo(aboveX, (float) aboveY + mWaveStrokeSize + mWaveOffset);
        }

        if (needCompatClipPathApi()) {
            mAboveWavePath.close(); // 为了Path裁剪部分不影响后续水波路径
            mBlowWavePath.addPath(mCutPath); // API 19 以下以裁剪弧线作为水波路径起点
        } else {
            mAboveWavePath.lineTo(right, bottom); // 当前水波的右下方
            mBlowWavePath.moveTo(left, bottom); // 下一个水波的左下
        }

        // 波谷路径计算
        for (float blowX = 0f; blowX <= mMaxRight; blowX += X_SPACE) {
            double blowY = mWaveHeight * Math.sin(omega * blowX + mBlowOffset) + mWaveHeight;
            mBlowWavePath.lineTo(blowX, (float) blowY + mWaveStrokeSize + mWaveOffset);
        }

        if (needCompatClipPathApi()) {
            mBlowWavePath.close();
        } else {
            mBlowWavePath.lineTo(right, bottom); // 下一个水波的右下方
        }
    }

    private void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerPaint);
    }

    /**
     * 执行真正的水波效果
     * @param canvas
     */
    private void drawWaterWave(Canvas canvas) {
        if (!mWaveEnable ) {
            return;
        }
        canvas.save();
        // This cancels onDraw's move to the centre so the view-coordinate paths and clip line up.
        canvas.translate(-mWidth / 2, -mHeight / 2); // 中点偏移
        canvas.clipPath(mCirclePath);
        // 下层
        mBlowWavePaint.setStyle(Style.STROKE);
        mBlowWavePaint.setColor(0xffffffff);
        canvas.drawPath(mBlowWavePath, mBlowWavePaint);
        mBlowWavePaint.setColor(mBlowWaveColor);
        mBlowWavePaint.setStyle(Style.FILL);
        canvas.drawPath(mBlowWavePath, mBlowWavePaint);
        // 上层
        mAboveWavePaint.setStyle(Style.STROKE);
        mAboveWavePaint.setColor(0xffffffff);
        canvas.drawPath(mAboveWavePath, mAboveWavePaint);
        mAboveWavePaint.setColor(mAboveWaveColor);
        mAboveWavePaint.setStyle(Style.FILL);
        canvas.drawPath(mAboveWavePath, mAboveWavePaint);
        canvas.restore();
    }

    /**
     * 动态移动波峰和波谷的位置
     */
    private void getWaveOffset() {
        if (mBlowOffset > Float.MAX_VALUE) {
            mBlowOffset = 0;
        } else {
            mBlowOffset += mWaveHz;
        }

        if (mAboveOffset > Float.MAX_VALUE) {
            mAboveOffset = 0;
        } else {
            mAboveOffset += mWaveHz + 0.01f;
        }
    }

    private void drawOuterStroke(Canvas canvas) {
        // Shadow first, then the ring on top, both centred on the origin set by onDraw.
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mShadowPaint);
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mOuterPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Sizes depend on the measured size, which exists only after layout, so setup is deferred
        // to the first draw.
        initIfNecessary();
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);

        // The call order sets the layering: disc, then waves clipped to it, then the ring over
        // both.
        drawInnerCircle(canvas);
        drawWaterWave(canvas);
        drawOuterStroke(canvas);
        canvas.restore();
    }

    private class RefreshWaveRunnable implements Runnable {
        @Override
        public void run() {
            // Even when paths aren't ready, it reschedules itself, so the loop runs until stopWave
            // removes it.
            if (mWaveLength != 0) {
                calculatePath();
                invalidate();
            }
            postDelayed(this, POST_REFRESH_DELAY);
        }
    }
    private RefreshWaveRunnable mRefreshWaveRun;

    private void startWave() {
        // Removing any pending post first keeps a single instance queued, so repeated starts don't
        // multiply the refresh rate.
        if (mRefreshWaveRun == null) {
            mRefreshWaveRun = new RefreshWaveRunnable();
        } else {
            removeCallbacks(mRefreshWaveRun);
        }
        post(mRefreshWaveRun);
    }

    private void stopWave() {
        if (mRefreshWaveRun != null) {
            removeCallbacks(mRefreshWaveRun);
        }
    }

    @Override
    public boolean getStatus() {
        return mStatus == S_STATUS_ON;
    }

    private com.galmevo.view.custom.circleflowview.IStatusChange listener;

    @Override
    public com.galmevo.view.custom.circleflowview.IStatusChange getStatusChangeListener() {
        return listener;
    }

    /**
     * 初始化绘图画笔, 初始化波浪画笔样式
     */
    public void initializePainters() {
        mAboveWavePaint.setColor(mAboveWaveColor);
        mAboveWavePaint.setStyle(Style.FILL);
        mAboveWavePaint.setAntiAlias(true);

        mBlowWavePaint.setColor(mBlowWaveColor);
        mBlowWavePaint.setStyle(Style.FILL);
        mBlowWavePaint.setAntiAlias(true);
        // The lower wave's white outline is half as thick as the upper wave's.
        mBlowWavePaint.setStrokeWidth(mWaveStrokeSize / 2);
        mAboveWavePaint.setStrokeWidth(mWaveStrokeSize);
    }

    /**
     * 初始化波浪、波谷的相关参数
     */
    public void initializeWaveSize() {
        mWaveMultiple = WAVE_LENGTH_MULTIPLE_LARGE;
        mWaveHeight = WAVE_HEIGHT_LARGE;
        mWaveHz = WAVE_HZ_NORMAL;
        // The lower phase starts at 20 * 0.1 = 2 rad, so the two waves are out of step from the
        // first frame.
        mBlowOffset = mWaveHeight * 0.1f;
    }

    @Override
    public void recly() {
        super.recly();
    }

    /**
     * This takes effect on the next frame, because drawWaterWave reapplies the field colour on
     * every draw.
     */
    public void setAboveWaveColor(int color) {
        mAboveWaveColor = color;
    }

    public void setBlowWaveColor(int color) {
        mBlowWaveColor = color;
    }

    @Override
    public void setFlowStatus(boolean isRuning) {
        setWaveStatus(isRuning);
    }

    @Override
    public void setOnStatusChangeListener(com.galmevo.view.custom.circleflowview.IStatusChange listener) {
        this.listener = listener;
    }

    @Override
    public void setStatus(boolean isOn) {
        // Both shaders are rebuilt so the ring and disc colours follow mStatus. postInvalidate
        // lets this be called off the UI thread.
        mStatus = isOn ? S_STATUS_ON : S_STATUS_OFF;
        mOuterPaint.setShader(buildOuterShader(isOn ? S_STATUS_ON : S_STATUS_OFF));
        mInnerPaint.setShader(buildInnerShader(isOn ? S_STATUS_ON : S_STATUS_OFF));
        postInvalidate();
    }

    public void setWaveStatus(boolean runing) {
        // Turning the wave off ends the refresh loop, and the next draw skips the waves, leaving a
        // static disc and ring.
        mWaveEnable = runing;
        if (mWaveEnable) {
            startWave();
        } else {
            stopWave();
        }
        postInvalidate();
    }
}
