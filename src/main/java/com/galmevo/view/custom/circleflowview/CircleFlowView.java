/*
 * Draws a circular sensor dial: a disc filled with a vertical gradient, a ring with a sweep
 * gradient and a shadow, an outer band, and an animation over the disc chosen by sensor type.
 * initFlowView scales the given bitmap and sets up the state for that type, such as particle
 * arrays, a start offset or a speed. setFlowStatus starts or stops a runnable that invalidates the
 * view about every 8 ms, and each onDraw moves the animation one step. setStatus swaps the
 * gradients between the on and off color rows. All sizes come from display density times a scale
 * factor, which the first draw refits to the measured height.
 */
package com.galmevo.view.custom.circleflowview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galmevo.base.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CircleFlowView extends View implements IStatusView {
    private static final String TAG = CircleFlowView.class.getSimpleName();
    /**
     * Sensor type codes, passed to initFlowView and checked in onDraw to pick the animation;
     * SENSOR_SOS also switches both gradients to the third color row while the status is on.
     */
    public static final int SENSOR_CO = 0;
    public static final int SENSOR_SMOKE = 1;
    public static final int SENSOR_GAS = 2;
    public static final int SENSOR_SOS = 3;
    public static final int SENSOR_HCHO = 4;

    /**
     * Bounds that setCh2oFlowNum clamps the formaldehyde particle count to.
     */
    private static final int MIN_CH2O_FLOW_CNT = 5;
    private static final int MAX_CH2O_FLOW_CNT = 30;
    /**
     * Lower bound for the random draw scale of a Ch2oFlower; nextFloat values below it are raised
     * to it.
     */
    private static final float MIN_SCALE = 0.5F;
    /**
     * Status codes are also the row index into mInnerColors and mOuterColors: on uses row 0 and
     * off uses row 1.
     */
    private static int S_STATUS_ON = 0x00;
    private static int S_STATUS_OFF = 0x01;

    /**
     * A Ch2oFlower moves at most once per this many milliseconds, however often the view redraws.
     */
    private static final int MIN_UPDATE_MILLIS = 40;

    /** 绘制区域的大小 */
    private int mDrawAreaSize = 264;
    /** 内圆的半径 */
    private int mCircleRadius = 85;
    /** 描边宽度 */
    private int mStrokeSize = 20;
    /** 阴影宽度 */
    private int mShadowWidth = 6;
    /**
     * These defaults are dp values; initOrRefreshSize replaces each one with a pixel size.
     */
    private int mPointRadius = 2;

    private Bitmap mBitmap;
    private Paint mPaint = new Paint();
    private Paint mOutSidePaint;
    private Paint mOuterPaint;
    private Paint mWavePaint;
    private Paint mShadowPaint;
    private Paint mInnerPaint;
    private Paint mInnerAlpPaint;
    private Paint mWhitePaint;

    /**
     * Centre radius of the outer band; it is only correct once mWidth has been measured.
     */
    private int mOutSideRadius;
    private float density = 1;            //外部可见区域像素密度
    /**
     * Multiplies the display density: it is 0.8 when hasSmartBar is true, and initIfNecessary can
     * shrink it further so the view fits its height.
     */
    private float sizeScale = 1;
    private int mWidth;
    private int mHeight;

    /**
     * Radius of the filled disc, which is the inner radius plus one stroke; it is also where the
     * ring's inner edge lies.
     */
    private int mDrawCircleRadius;
    /**
     * Radius of the ring stroke's centre line, half a stroke beyond the disc edge.
     */
    private int mDrawOuterStrokeSize;

    private int mShadowColor = 0x20000000;
    /**
     * One row per status: the start and end colors of the disc's vertical gradient. Row 2 is used
     * for SOS while on.
     */
    private int[][] mInnerColors = {{0xFFFE0970, 0xFFFF5667}, {0xFF684FE9, 0xFF4373FB}, {0xFFFF0100, 0xFFFF0100}};
    /**
     * One row per status: centre, middle and side colors, mirrored around the ring's sweep
     * gradient.
     */
    private int[][] mOuterColors = {{0xFFFFFE01, 0xFFF2FC43, 0xFFE3FA88}, {0XFF2AEDFF, 0XFF9FF1C3, 0XFFFFF391}, {0xFFFF8451, 0xFFFD645C, 0xFFFF396A}};

    Matrix m = new Matrix();
    private RefreshWaveRunnable mRefreshWaveRun;
    private IStatusChange listener;
    private int mStatus = S_STATUS_OFF;
    private boolean mFlowEnable = false;

    /**
     * The particles of the CO animation, created in initFlowView.
     */
    private MyFlower[] flowers;
    private Random mRandom;

    /**
     * Horizontal offset of the scrolling bitmap for the smoke and gas animations, in pixels from
     * the view centre.
     */
    private int startX;
    private int mSensorType;        //  0—CO 1-烟雾 2-可燃气 3-紧急呼救 ,4-csh2o
    private float flowSpeed;

    @DrawableRes private int mBmInnerGridResId = 0;
    private Bitmap mBmInnerGrid = null;

    /**
     * Alpha of the gas pulse layer. It runs up to 255 and back down to 0, one step per draw, with
     * aplUp giving the direction.
     */
    private int alpGas = 0;     //可燃气渐变背景
    private boolean aplUp = true;

    boolean change = false;

    private int innerBgColor = Color.parseColor("#fff200");

    private int alpha = 255;
    /**
     * Alpha of the SOS pulse layer. It cycles from 50 to 140 in steps of 2.
     */
    private int alphaBg = 50;

    private int mCh2oFlowCnt = MIN_CH2O_FLOW_CNT;
    private Ch2oFlower[] mCh2oFlows;
    /**
     * Number of particles ever placed in each of the eight regions, indexed by the Ch2oFlower
     * LOCATE_ constants. New particles go to the least-filled region. The counts are never reset,
     * so a rebuild also balances against earlier placements.
     */
    private int[] mCh2oHit = new int[8];

    public CircleFlowView(Context context) {
        this(context, null);
    }

    public CircleFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Creates the paints with their fixed styles and colors. The sizes and shaders are computed
     * last, in initOrRefreshSize.
     */
    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;

        if(hasSmartBar()){
            sizeScale = 0.8f ;
        }

        mOutSidePaint = new Paint();
        mOuterPaint = new Paint();
        mInnerPaint = new Paint();
        mInnerAlpPaint = new Paint();
        mWavePaint = new Paint();
        mShadowPaint = new Paint();
        mShadowPaint.setColor(mShadowColor);
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mWhitePaint = new Paint();
        mWhitePaint.setColor(0xFFFFFFFF);
        mWhitePaint.setAntiAlias(true);
        mWhitePaint.setStyle(Paint.Style.STROKE);

        mOuterPaint.setAntiAlias(true);
        mOuterPaint.setStyle(Paint.Style.STROKE);

        mInnerPaint.setAntiAlias(true);
        mInnerPaint.setStyle(Paint.Style.FILL);

        mInnerAlpPaint.setAntiAlias(true);
        mInnerAlpPaint.setStyle(Paint.Style.FILL);
        mInnerAlpPaint.setColor(mInnerColors[1][1]);

        mWavePaint.setAntiAlias(true);

        mOutSidePaint.setColor(mContext.getResources().getColor(R.color.comm_main));
        mOutSidePaint.setAntiAlias(true);
        mOutSidePaint.setStyle(Paint.Style.STROKE);

        // mWidth is still 0 at this point, so the outer band values computed now are replaced once
        // initIfNecessary sees the measured size.
        initOrRefreshSize();
    }

    /**
     * Turns the dp constants into pixels using density times sizeScale. For example, with density
     * 2 and sizeScale 1: area 528, circle radius 170, stroke 40, shadow 12, disc radius 210, ring
     * centre 230 and shadow stroke 64.
     */
    private void initOrRefreshSize() {
        density = getResources().getDisplayMetrics().density * sizeScale;

        mDrawAreaSize = Math.round(density * 264.0F);
        mCircleRadius = Math.round(density * 85.0F);
        mStrokeSize = Math.round(density * 20.0F);
        mShadowWidth = Math.round(density * 6.0F);
        mPointRadius = Math.round(density * 2.0F);

        mDrawCircleRadius = mCircleRadius + mStrokeSize;
        mDrawOuterStrokeSize = mCircleRadius + 3 * mStrokeSize / 2;

        mShadowPaint.setStrokeWidth(mStrokeSize + mShadowWidth * 2);
        mWhitePaint.setStrokeWidth(mShadowWidth);
        mOuterPaint.setStrokeWidth(mStrokeSize);
        mInnerPaint.setStrokeWidth(mStrokeSize);


        // The band starts at the ring centre and reaches mWidth from the centre, which is past the
        // view edge, so it fills the corners. With width 600 and ring centre 230, the stroke is
        // 370 at radius 415, covering 230 to 600.
        mOutSideRadius = mDrawOuterStrokeSize + ((mWidth - mDrawOuterStrokeSize) / 2);
        mOutSidePaint.setStrokeWidth(mWidth - mDrawOuterStrokeSize);

        // The shaders are rebuilt because the inner gradient's end points depend on the new
        // radius.
        mOuterPaint.setShader(buildOuterShader(mStatus));
        mInnerPaint.setShader(buildInnerShader(mStatus));
    }

    private void initIfNecessary() {
        // Measuring happens only while a measured size is still zero; once both are non-zero the
        // sizes stay fixed.
        if (0 != mWidth && 0 != mHeight) {
            return;
        }

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // Shrinks the scale so the whole draw area fits the measured height less one point radius.
        // With density 2 and height 404, the area is 528 and the point radius is 4, so sizeScale =
        // 400 / 528 ≈ 0.758 and the area becomes 400. The new sizeScale multiplies the previous one
        // rather than replacing it.
        if(mDrawAreaSize > mHeight){
            sizeScale=sizeScale*(mHeight-mPointRadius)/(1f*mDrawAreaSize);
        }

        // Recomputes every pixel size and the outer band with the measured width and any reduced
        // scale.
        initOrRefreshSize();
        Log.d(TAG, "init view size, mWidth=" + mWidth + ", mHeight=" + mHeight + ", mDrawAreaSize=" + mDrawAreaSize);
    }

    /**
     * Removes any pending post before posting again, so only one redraw chain runs at a time.
     */
    private void startFlower() {
        if (mRefreshWaveRun == null) {
            mRefreshWaveRun = new RefreshWaveRunnable();
        } else {
            removeCallbacks(mRefreshWaveRun);
        }
        post(mRefreshWaveRun);
    }

    private void stopFlower() {
        if (mRefreshWaveRun != null) {
            removeCallbacks(mRefreshWaveRun);
        }
    }

    /**
     * A formaldehyde particle. It spawns in one of eight regions around the centre and moves
     * diagonally inside a small box around its spawn point, reversing when it reaches the box
     * edge. Each constant names the signs of x and y and whether y is a short or long distance
     * from the centre.
     */
    private class Ch2oFlower {
        public static final int LOCATE_POS_POS_S = 0; // 正, 正, 短
        public static final int LOCATE_POS_POS_L = 1; // 正, 正, 长
        public static final int LOCATE_POS_NEG_S = 2; // 正, 负, 短
        public static final int LOCATE_POS_NEG_L = 3; // 正, 负, 长
        public static final int LOCATE_NEG_POS_S = 4; // 负, 正, 短
        public static final int LOCATE_NEG_POS_L = 5; // 负, 正, 长
        public static final int LOCATE_NEG_NEG_S = 6; // 负, 负, 短
        public static final int LOCATE_NEG_NEG_L = 7; // 负, 负, 长

        /**
         * The box is centred on the spawn point, with half-sizes of one third of the scaled
         * bitmap's width and height.
         */
        private Rect area;  // 移动范围
        private int x;
        private int y;
        private int step = 0;
        private long refreshTime = 0;
        private int alpha;
        /**
         * The values come in pairs, 0/1, 2/3, 4/5 and 6/7, and each pair maps to one diagonal in
         * toNextPosition.
         */
        private int moveDir = 0;
        private float scale;

        public Ch2oFlower() {
            init();
        }

        /**
         * Reverses both axes of the current diagonal. For example, x+ y+ (0 or 1) becomes x- y-
         * (6), and x+ y- (2 or 3) becomes x- y+ (4).
         */
        private void changeDir() {
            switch (moveDir) {
                case 0:
                case 1:
                    moveDir = 6;
                    break;
                case 2:
                case 3:
                    moveDir = 4;
                    break;
                case 4:
                case 5:
                    moveDir = 2;
                    break;
                case 6:
                case 7:
                    moveDir = 0;
                    break;
                default:
                    break;
            }
        }

        /**
         * Finds the smallest region count, then picks at random among all regions that share it.
         * For counts {2,1,1,3,…} the minimum is 1, and region 1 or 2 is chosen with equal odds.
         */
        private int getMinArea() {
            int minArea = 255;
            int minAreaIdx = 0;

            for (int idx = 0; idx < mCh2oHit.length; ++idx) {
                if (minArea >= mCh2oHit[idx]) {
                    minArea = mCh2oHit[idx];
                    minAreaIdx = idx;
                }
            }

            // 去除重复最小值
            List<Integer> ints = new ArrayList<>();
            for (int idx = 0; idx < mCh2oHit.length; ++idx) {
                if (mCh2oHit[idx] == minArea) {
                    ints.add(idx);
                }
            }
            if (!ints.isEmpty()) {
                // When every count is above 255 the tie list is empty, and region 0 is returned.
                minAreaIdx = ints.get(mRandom.nextInt(ints.size()));
            }

            return minAreaIdx;
        }


        /** 初始化流星 */
        public void init() {
            // nextInt(radius / 2) needs a disc radius of at least 2 pixels, or it throws.
            final int radius = mDrawCircleRadius;

            switch (getMinArea()) {
                case LOCATE_POS_POS_S:
                    // Only this region limits x to half the radius; the other regions draw x
                    // across the full radius.
                    x = mRandom.nextInt(radius / 2);
                    y = mRandom.nextInt(radius / 2);
                    mCh2oHit[LOCATE_POS_POS_S] += 1;
                    break;
                case LOCATE_POS_POS_L:
                    x = mRandom.nextInt(radius);
                    y = radius / 2 + mRandom.nextInt(radius / 2);
                    mCh2oHit[LOCATE_POS_POS_L] += 1;
                    break;
                case LOCATE_POS_NEG_S:
                    x = mRandom.nextInt(radius);
                    y = -mRandom.nextInt(radius / 2);
                    mCh2oHit[LOCATE_POS_NEG_S] += 1;
                    break;
                case LOCATE_POS_NEG_L:
                    x = mRandom.nextInt(radius);
                    y = -(radius / 2 + mRandom.nextInt(radius / 2));
                    mCh2oHit[LOCATE_POS_NEG_L] += 1;
                    break;
                case LOCATE_NEG_POS_S:
                    x = -mRandom.nextInt(radius);
                    y = mRandom.nextInt(radius / 2);
                    mCh2oHit[LOCATE_NEG_POS_S] += 1;
                    break;
                case LOCATE_NEG_POS_L:
                    x = -mRandom.nextInt(radius);
                    y = radius / 2 + mRandom.nextInt(radius / 2);
                    mCh2oHit[LOCATE_NEG_POS_L] += 1;
                    break;
                case LOCATE_NEG_NEG_S:
                    x = -mRandom.nextInt(radius);
                    y = -mRandom.nextInt(radius / 2);
                    mCh2oHit[LOCATE_NEG_NEG_S] += 1;
                    break;
                case LOCATE_NEG_NEG_L:
                    x = -mRandom.nextInt(radius);
                    y = -(radius / 2 + mRandom.nextInt(radius / 2));
                    mCh2oHit[LOCATE_NEG_NEG_L] += 1;
                    break;

                default:
                    x = mRandom.nextBoolean() ? mRandom.nextInt(radius) : -mRandom.nextInt(radius);
                    y = mRandom.nextBoolean() ? mRandom.nextInt(radius) : -mRandom.nextInt(radius);
                    break;
            }

            // nextInt needs round(density) to be at least 1. The result, 0 to round(density) minus
            // 1, is raised to at least 1; at density 3 the step is 1, 1 or 2.
            step = mRandom.nextInt(Math.round(1 * density));
            step = step < 1 ? 1 : step;

            alpha = mRandom.nextInt(25) + 25;
            scale = mRandom.nextFloat();
            scale = scale < MIN_SCALE ? MIN_SCALE : scale;

            // Needs mBitmap; initFlowView assigns it before the particles are built. For example,
            // a 60-pixel-wide bitmap at scale 0.6 gives an x half-size of 12.
            int xRadius = (int) (mBitmap.getWidth() * scale / 3);
            int yRadius = (int) (mBitmap.getHeight() * scale / 3);
            area = new Rect(x - xRadius, y - yRadius, x + xRadius, y + yRadius);

            refreshTime = System.currentTimeMillis();
            // Starts only in directions 0 to 3, so every particle first moves toward +x; only
            // changeDir turns it toward -x.
            moveDir = mRandom.nextInt(4);
        }

        /** 移动到下一个位置 */
        public void toNextPosition() {
            long nowMillis = System.currentTimeMillis();
            // This throttle ties the particle speed to time instead of to the draw rate.
            if (nowMillis - refreshTime < MIN_UPDATE_MILLIS) {
                return;
            }
            refreshTime = nowMillis;

            switch (moveDir) {
                case 0:
                case 1:
                    x += step;
                    y += step;
                    break;
                case 2:
                case 3:
                    x += step;
                    y -= step;
                    break;
                case 4:
                case 5:
                    x -= step;
                    y += step;
                    break;
                case 6:
                case 7:
                    x -= step;
                    y -= step;
                    break;
            }

            // Edges count as outside, so a particle reverses on the step that touches the box, and
            // the next step moves it back inward.
            if (x >= area.right || x <= area.left || y >= area.bottom || y <= area.top) {
                changeDir();
            }
        }
    }

    /**
     * A CO particle that rises from the bottom of the disc, zigzagging sideways, and respawns once
     * it leaves the top or the sides.
     */
    private class MyFlower {
        private int x;
        private int y;
        private int alpha;
        private int xOffset;
        private int yOffset;
        private float scale;
        private int rotateDegrees;

        public MyFlower() {
            init();
        }

        /** 初始化流星 */
        public void init() {
            // x falls between minus and plus the disc radius, and y starts at the bottom of the
            // disc, since canvas y points down.
            x = -mDrawCircleRadius + mRandom.nextInt(mDrawCircleRadius * 2);
            y = mDrawCircleRadius;
            alpha = mRandom.nextInt(100) + 100;
            // xOffset falls between -round(density) and -1, and yOffset between round(density) and
            // 2·round(density) minus 1. At density 2 these are -2..-1 and 2..3.
            xOffset = mRandom.nextInt(Math.round(1 * density)) - Math.round(1 * density);
            yOffset = mRandom.nextInt(Math.round(1 * density)) + Math.round(1 * density);
            Log.d("DEBUG", "--- density" + density);
            float ran = mRandom.nextFloat();

            // Four scale buckets: a draw above 0.8 gives 1, above 0.6 gives 0.9, above 0.4 gives
            // 0.8, and anything else gives 0.6.
            if (ran > 0.8) {
                scale = 1;
            } else if(ran > 0.6 && ran <= 0.8){
                scale = 0.9F;
            }else if(ran > 0.4 && ran <= 0.6){
                scale = 0.8F;
            }else {
                scale = 0.6F;
            }

            // Positions are divided by the scale because drawCoFlower draws inside canvas.scale,
            // which maps them back to screen space. Offsets are truncated after scaling, so -1 at
            // scale 0.6 becomes 0, which means no sideways drift.
            x = (int) (x / scale);
            y = (int) (y / scale);
            xOffset = (int) (xOffset * scale);
            yOffset = (int) (yOffset * scale);

            // Tilt of -29 to 29 degrees, applied about the view centre.
            rotateDegrees = mRandom.nextBoolean() ? mRandom.nextInt(30) : -mRandom.nextInt(30);
        }
    }

    private Context mContext;

    /**
     * While on and set to SOS, row 2 is used whatever status is passed in, because the check reads
     * mStatus. The mirrored colors make the sweep symmetric. The sweep starts at 3 o'clock, and
     * the -90 degree rotation moves the centre color to the top and the side color to the bottom.
     */
    private Shader buildOuterShader(int status) {
        if (mStatus == S_STATUS_ON && mSensorType == SENSOR_SOS) {
            status = 2;
        }
        int centerColor = mOuterColors[status][0];
        int midColor = mOuterColors[status][1];
        int sideColor = mOuterColors[status][2];

        int[] colors = {centerColor, midColor, sideColor, sideColor, midColor, centerColor};
        Shader shader = new SweepGradient(0, 0, colors, null);
        Matrix matrix = new Matrix();
        matrix.postRotate(-90, 0, 0);
        shader.setLocalMatrix(matrix);
        return shader;
    }

    /**
     * The vertical gradient runs from the top of the disc to its bottom, centred on the translated
     * origin, and clamps beyond those points.
     */
    private Shader buildInnerShader(int status) {
        if (mStatus == S_STATUS_ON && mSensorType == SENSOR_SOS) {
            status =2;
        }
        int startColor = mInnerColors[status][0];
        int endColor = mInnerColors[status][1];

        Shader shader = new LinearGradient(
                0, -mCircleRadius - mStrokeSize,
                0, mCircleRadius + mStrokeSize,
                startColor, endColor,
                Shader.TileMode.CLAMP);
        return shader;
    }

    @Override
    public void setOnStatusChangeListener(IStatusChange listener) {
        this.listener = listener;
    }

    @Override
    public boolean getStatus() {
        return mStatus == S_STATUS_ON;
    }

    @Override
    public IStatusChange getStatusChangeListener() {
        return listener;
    }

    @Override
    public void setStatus(boolean enable) {
        mStatus = enable ? S_STATUS_ON : S_STATUS_OFF;
        mOuterPaint.setShader(buildOuterShader(enable ? S_STATUS_ON : S_STATUS_OFF));
        mInnerPaint.setShader(buildInnerShader(enable ? S_STATUS_ON : S_STATUS_OFF));
        // postInvalidate lets this be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initIfNecessary();

        canvas.save();
        // Every later coordinate is relative to the view centre.
        canvas.translate(mWidth / 2, mHeight / 2);

        drawInnerCircle(canvas); //内部圆

        if (mSensorType == SENSOR_CO) {
            drawCoFlower(canvas);        // CO
        } else if (mSensorType == SENSOR_SMOKE) {
            drawSmokeFlower(canvas);    // 烟雾
        } else if (mSensorType == SENSOR_GAS) {
            drawGasFlower(canvas);        // 可燃气
        } else if (mSensorType == SENSOR_SOS) { //紧急呼救
            drawSosFlower(canvas);
        } else if (mSensorType == SENSOR_HCHO) {    //甲醛
            drawCh2oFlower(canvas);
        }
        // The band and ring are drawn after the animation, so they cover any part of an animation
        // bitmap past the disc edge, because the ring's inner edge is the disc radius.
        drawOutSideStroke(canvas);  //外部描边
        drawOuterStroke(canvas);    //内部描边

        canvas.restore();
    }

    /**
     * Also draws the gas pulse layer, which does anything only for SENSOR_GAS.
     */
    private void drawInnerCircle(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerPaint);
        drawGasInner(canvas);
    }

    private void drawOuterStroke(Canvas canvas) {
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mShadowPaint);
        if (mStatus == S_STATUS_ON && mSensorType == SENSOR_SOS) {
            // The white ring spans from one shadow width inside the disc edge out to the edge
            // itself. The outer shader is rebuilt with row 2 on every SOS frame.
            canvas.drawCircle(0, 0, mDrawCircleRadius - mShadowWidth / 2, mWhitePaint);
            mOuterPaint.setShader(buildOuterShader(2));

        }
        canvas.drawCircle(0, 0, mDrawOuterStrokeSize, mOuterPaint);
    }

    private void drawOutSideStroke(Canvas canvas) {
        canvas.drawCircle(0, 0, mOutSideRadius, mOutSidePaint);
    }

    private void drawCoFlower(Canvas canvas) {
        if (mFlowEnable && mBitmap != null) {
            for (int i = 0; i < flowers.length; i++) {
                MyFlower flower = flowers[i];
                // The drift direction alternates by vertical band: right in (R/2, R), left in (0,
                // R/2), right in (-R/2, 0) and left in (-R, -R/2), because xOffset is not
                // positive. Exactly on a band boundary there is no drift for that frame.
                if (mDrawCircleRadius > flower.y && mDrawCircleRadius / 2 < flower.y) {
                    flower.x = flower.x - flower.xOffset;
                } else if (mDrawCircleRadius / 2 > flower.y && flower.y > 0) {
                    flower.x = flower.x + flower.xOffset;
                }

                if (flower.y < 0 && -mDrawCircleRadius / 2 < flower.y) {
                    flower.x = flower.x - flower.xOffset;
                } else if (-mDrawCircleRadius / 2 > flower.y && -mDrawCircleRadius < flower.y) {
                    flower.x = flower.x + flower.xOffset;
                }
                flower.y = flower.y - flower.yOffset;

                canvas.save();
                mPaint.setAlpha(flower.alpha);
                // Scale and rotation apply about the view centre, so the tilt also swings the
                // particle's position.
                canvas.scale(flower.scale, flower.scale);
                canvas.rotate(flower.rotateDegrees);
                canvas.drawBitmap(mBitmap, flower.x, flower.y, mPaint);
                canvas.restore();
                // The bounds are divided by the scale because x and y are in scaled coordinates.
                if (flower.y <= -mDrawCircleRadius / flower.scale || flower.x >= mDrawCircleRadius / flower.scale
                        || flower.x <= -mDrawCircleRadius / flower.scale) {
                    flower.init();
                }
                flowers[i] = flower;
            }
        }
    }

    /** 绘制甲醛污染 */
    private void drawCh2oFlower(Canvas canvas) {
        if (!mFlowEnable || (mBitmap == null) || (mCh2oFlows == null)) {
            return;
        }

        for (int idx = 0; idx < mCh2oFlows.length; ++idx) {
            Ch2oFlower flower = mCh2oFlows[idx];
            flower.toNextPosition();

            canvas.save();
            mPaint.setAlpha(flower.alpha);
            mPaint.setAntiAlias(true);
            canvas.scale(flower.scale, flower.scale);
            // The position is divided by the scale, and half the bitmap is subtracted, so the
            // bitmap is centred on the particle. For x 50, scale 0.5 and a bitmap 40 wide, it is
            // drawn at 80 in scaled space, which is 40 to 60 on screen, centred on 50.
            canvas.drawBitmap(mBitmap, flower.x / flower.scale - (mBitmap.getWidth() / 2f), flower.y / flower.scale - (mBitmap.getHeight() / 2f), mPaint);
            canvas.restore();
        }

    }

    private void drawSmokeFlower(Canvas canvas) {
        if (mFlowEnable && mBitmap != null) {
            canvas.save();
            // The top is aligned with the disc top, and initFlowView made the height 2R. The
            // bitmap scrolls right until its left edge reaches -R, then jumps back so its right
            // edge is at R. If it is no wider than 2R, it resets every frame and stays put.
            canvas.drawBitmap(mBitmap, startX, -mDrawCircleRadius, mPaint);
            canvas.restore();
            // The compound assignment truncates the float sum toward zero each frame, so a speed
            // of 6.3 moves -500 to -493.
            startX += flowSpeed;
            if (startX >= -mDrawCircleRadius) {
                startX = mDrawCircleRadius - mBitmap.getWidth();
            }
        }
    }

    private void drawGasFlower(Canvas canvas) {
        if (mFlowEnable && mBitmap != null) {
            canvas.save();
            // The same scroll as smoke, but bounded by the inner radius mCircleRadius and drawn
            // from -2·mCircleRadius vertically.
            canvas.drawBitmap(mBitmap, startX, -mCircleRadius * 2, mPaint);
            canvas.restore();
            startX += flowSpeed;
            if (startX >= -mCircleRadius) {
                startX = mCircleRadius - mBitmap.getWidth();
            }
        }
    }

    /**
     * 绘制可燃气（渐变形）
     * @param canvas
     */
    private void drawGasInner(Canvas canvas) {
        // Alpha rises one step per draw up to 255, then falls to 0, making a triangle wave of 510
        // draws.
        if (mSensorType == SENSOR_GAS) {
            if (aplUp) {
                alpGas++;
                if (alpGas == 255) {
                    aplUp = false;
                }
            } else {
                alpGas--;
                if (alpGas == 0) {
                    aplUp = true;
                }
            }
            mInnerAlpPaint.setAlpha(alpGas);
            canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerAlpPaint);
            if (this.mBmInnerGrid == null) {
                // The grid image is decoded lazily; while the decode yields null it is tried again
                // on each draw. It is scaled to a square of 2R plus the ring radius, for example
                // 650 pixels for R 210 and ring 230, and drawn centred.
                this.mBmInnerGrid = BitmapFactory.decodeResource(mContext.getResources(), this.mBmInnerGridResId);
                if (this.mBmInnerGrid != null) {
                    this.mBmInnerGrid = zoomImageBitmap(this.mBmInnerGrid, this.mDrawCircleRadius * 2 + this.mDrawOuterStrokeSize, this.mDrawCircleRadius * 2 + this.mDrawOuterStrokeSize);
                }
            }
            if (this.mBmInnerGrid != null) {
                canvas.drawBitmap(this.mBmInnerGrid, -this.mBmInnerGrid.getWidth()/2, -this.mBmInnerGrid.getHeight()/2, mPaint);
            }
        }
    }

    /**
     * 绘制紧急呼救
     * @param canvas
     */
    private void drawSosFlower(Canvas canvas) {
        if (mFlowEnable && mBitmap != null) {
            //紧急呼救
            drawSosInner(canvas);
            canvas.drawBitmap(mBitmap, -mDrawCircleRadius, -mDrawCircleRadius, mPaint);
        }
    }

    /**
     * 绘制紧急呼救背景
     * @param canvas
     */
    private void drawSosInner(Canvas canvas) {
        // Sets alphas 50, 52, … 140, then wraps back to 50: a sawtooth of 46 frames. The paint
        // color was set to innerBgColor in initFlowView.
        mInnerAlpPaint.setAlpha(alphaBg);
        alphaBg += 2;
        if (alphaBg > 140) {
            alphaBg = 50;
        }
        canvas.drawCircle(0, 0, mDrawCircleRadius, mInnerAlpPaint);
    }

    /**
     * Enabling needs mBitmap, since it reads the bitmap's width. For every type it resets startX
     * to the disc radius minus that width, which restarts the scroll.
     */
    public void setFlowStatus(boolean status) {
        mFlowEnable = status;
        if (status) {
            startX = mDrawCircleRadius - mBitmap.getWidth();
            startFlower();
        } else {
            stopFlower();
        }
        postInvalidate();
    }

    public boolean getFlowStatus() {
        return mFlowEnable;
    }


    /**
     * Each outer row needs three colors and each inner row two, with rows 0 and 1 for status and
     * row 2 for SOS. They take effect only when a shader is next built, for example by setStatus.
     */
    public void setOuterColors(int[][] outerColors) {
        this.mOuterColors = outerColors;
    }

    public void setInnerColors(int[][] innerColors) {
        this.mInnerColors = innerColors;
    }


    /**
     * Invalidates on the UI thread, then reposts itself after 8 ms. The chain keeps going until
     * removeCallbacks cancels it.
     */
    private class RefreshWaveRunnable implements Runnable {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, 8);
        }
    }

    /**
     * Replaces every CO particle with a new one; it needs flowers and mRandom, which initFlowView
     * sets for SENSOR_CO.
     */
    public void addRect() {
        for (int i = 0; i < flowers.length; i++) {
            flowers[i] = new MyFlower();
        }
    }

    /**
     * Scales both axes by the same factor so the bitmap reaches the given height. A 100x50 bitmap
     * at height 42 becomes 84x42. The locals hold the source width and height.
     */
    public Bitmap zoomImageByHeight(Bitmap bitmap, double height) {
        //获取这个图片的宽和高
        float width = bitmap.getWidth();
        float wantedHeight = bitmap.getHeight();
        //创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        //计算宽高缩放率
        float heightScale = ((float) height) / wantedHeight;
        //缩放图片动作
        matrix.setScale(heightScale, heightScale);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) wantedHeight, matrix, true);
        return bitmap;
    }

    /**
     * Scales each axis on its own, so the aspect ratio changes when the two ratios differ.
     */
    public static Bitmap zoomImageBitmap(final Bitmap bitmap, final double width, final double height) {
        final float sourceWidth = bitmap.getWidth();
        final float sourceHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();

        float scaleWidth = ((float) width) / sourceWidth;
        float scaleHeight = ((float) height) / sourceHeight;

        matrix.postScale(scaleWidth, scaleHeight);

        final Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) sourceWidth, (int) sourceHeight, matrix, true);

        return resizedBitmap;
    }



    /**
     * Stores the type and scales the bitmap against the current disc radius, which is the unfitted
     * one if this runs before the first draw. With R 210, a CO bitmap is 42 pixels tall and the
     * smoke speed is 6.3 pixels per frame.
     */
    public void initFlowView(Bitmap bitmap, int sensorType) {
        mBitmap = bitmap;
        mSensorType = sensorType;
        if (sensorType == SENSOR_CO) {
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 0.2);
            flowers = new MyFlower[20];
            mRandom = new Random();
            addRect();
        } else if (sensorType == SENSOR_SMOKE) {
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 2);
            startX = mDrawCircleRadius - mBitmap.getWidth();
            flowSpeed = mDrawCircleRadius * 0.03F;
        } else if (sensorType == SENSOR_GAS) {
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 1.5);
            // The gas scroll starts from the inner radius, matching the bounds in drawGasFlower.
            startX = mCircleRadius - mBitmap.getWidth();
            flowSpeed = mDrawCircleRadius * 0.01F;
        } else if (sensorType == SENSOR_SOS) {
            mInnerAlpPaint.setColor(innerBgColor);
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 2);
        } else if (sensorType == SENSOR_HCHO) {
            mBitmap = zoomImageByHeight(mBitmap, mDrawCircleRadius * 0.4);
            mRandom = new Random();
            initCh2oFlowers();
        }
    }

    /**
     * Only stores the id. The image is decoded on the first gas draw, and a later id is used only
     * after recly clears the decoded image.
     */
    public void initGasInnerImg(@DrawableRes int resId) {
        this.mBmInnerGridResId = resId;
    }

    /**
     * mBmInnerGrid is set to null so it can be decoded again, while mBitmap keeps its reference.
     */
    public void recly() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        if (this.mBmInnerGrid != null && !this.mBmInnerGrid.isRecycled()) {
            this.mBmInnerGrid.recycle();
            this.mBmInnerGrid = null;
        }
    }

    /**
     * If the reflective call throws for any reason, the check falls back to the device name, and
     * only "mx2" returns true.
     */
    private boolean hasSmartBar() {
        try {
            // 新型号可用反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            return ((Boolean) method.invoke(null)).booleanValue();
        } catch (Exception e) {
        }
        // 反射不到Build.hasSmartBar()，则用Build.DEVICE判断
        if (Build.DEVICE.equals("mx2")) {
            return true;
        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
            return false;
        }
        return false;
    }

    /**
     * Each new particle calls init, which adds to mCh2oHit, so the regions fill evenly across the
     * array.
     */
    private void initCh2oFlowers() {
        mCh2oFlows = new Ch2oFlower[mCh2oFlowCnt];
        for (int idx = 0; idx < mCh2oFlows.length; ++idx) {
            mCh2oFlows[idx] = new Ch2oFlower();
        }
    }

    /**
     * The count is num times 5, clamped to 5..30: 3 gives 15, 0 gives 5, and 10 gives 30. The
     * early return compares the unclamped product, so repeating 10 rebuilds again. A rebuild needs
     * mRandom and mBitmap from an HCHO initFlowView.
     */
    public void setCh2oFlowNum(int num) {
        int flowNum = num * MIN_CH2O_FLOW_CNT;

        if (flowNum == mCh2oFlowCnt) {
            return;
        }

        mCh2oFlowCnt = flowNum;
        mCh2oFlowCnt = mCh2oFlowCnt < MIN_CH2O_FLOW_CNT ? MIN_CH2O_FLOW_CNT : mCh2oFlowCnt;
        mCh2oFlowCnt = mCh2oFlowCnt > MAX_CH2O_FLOW_CNT ? MAX_CH2O_FLOW_CNT : mCh2oFlowCnt;

        initCh2oFlowers();
    }
}
