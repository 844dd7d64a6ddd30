/*
 * Colour wheel with three modes that share the mValues array, indexed by mode: a hue ring whose
 * value is a colour, a warm-to-cold ring whose value is 0 to 100, and a plain white disc. onDraw
 * turns the current value into an angle with getCurrentAngle to place the thumb. onTouchEvent
 * turns the touch angle back into a value with angleToValue, stores it, and calls the listener
 * registered for that mode. The -90 and +90 offsets convert between Android's 3 o'clock zero angle
 * and the top-based angles used here.
 */
package com.galmevo.view.custom.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

/**
 * 灯控色盘: 彩光模式为色相环, 值为颜色; 冷暖模式为暖到冷的色环, 值为冷光比例0到100; 白光模式只显示白色圆盘.
 * 色环上的角度从正上方顺时针计算. 代码设置值不回调监听.
 */
public class LightPanelView extends View {
    /** 彩光 */
    public static final int IDX_RGB = 0;
    /** 冷暖光 */
    public static final int IDX_WARM = 1;
    /** 白光 */
    public static final int IDX_WHITE = 2;
    private static final int WARM_COLOR = 0xFFFFB74D;
    private static final int COLD_COLOR = 0xFFE3F2FD;
    private static final int MAX_WARM_VALUE = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One listener per mode index; a later put for the same index replaces the earlier one.
     */
    private final SparseArray<ValueChangeListener> mListeners = new SparseArray<>();
    /**
     * Starting values: red for colour mode and 50 for warm mode. The white slot is never read when
     * drawing.
     */
    private final int[] mValues = {Color.RED, MAX_WARM_VALUE / 2, 0};
    private int mCurrentIdx = IDX_RGB;
    private boolean mPickVisible = true;
    private boolean mCirclePickOnly;
    private boolean mIndicatorEnable;
    private boolean mTouching;

    public LightPanelView(Context context) {
        this(context, null);
    }

    public LightPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getCurrentIdx() {
        return mCurrentIdx;
    }

    /**
     * @param idx {@link #IDX_RGB}, {@link #IDX_WARM} 或 {@link #IDX_WHITE}
     */
    public void setCurrentIdx(int idx) {
        // Out-of-range indexes are ignored, so mValues[mCurrentIdx] always stays in bounds.
        if (idx >= IDX_RGB && idx <= IDX_WHITE) {
            mCurrentIdx = idx;
            invalidate();
        }
    }

    public int getCurrentValue() {
        return mValues[mCurrentIdx];
    }

    public void setCurrentValue(int value) {
        // Only the warm value is clamped; colour mode stores any int as a colour.
        mValues[mCurrentIdx] = mCurrentIdx == IDX_WARM
                ? Math.max(0, Math.min(MAX_WARM_VALUE, value)) : value;
        invalidate();
    }

    /**
     * 设置某个模式的值变化监听
     */
    public void onValueChangeListener(int idx, ValueChangeListener listener) {
        mListeners.put(idx, listener);
    }

    /**
     * @param visible 是否在色环上显示选色滑块
     */
    public void setCircleColorPickVisible(boolean visible) {
        mPickVisible = visible;
        invalidate();
    }

    /**
     * @param circleOnly true 只有触摸色环才选色
     */
    public void setCircleColorPick(boolean circleOnly) {
        mCirclePickOnly = circleOnly;
    }

    /**
     * @param enable 是否在中心显示当前颜色
     */
    public void setCirclIndictEnable(boolean enable) {
        mIndicatorEnable = enable;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    private float getCenterX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /**
     * Radius is 40% of the smaller padded side; e.g. 300x200 content gives 80. If padding exceeds
     * the size, the result is 0, and onDraw then draws nothing.
     */
    private float getRadius() {
        return Math.max(0, Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) * 0.4f);
    }

    /**
     * Interpolates each channel linearly and returns an opaque colour; e.g. red channels 0 and 200
     * at ratio 0.25 give 50.
     */
    private static int blend(int from, int to, float ratio) {
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio));
    }

    /**
     * 当前模式的显示颜色
     */
    private int getCurrentColor() {
        switch (mCurrentIdx) {
            case IDX_RGB:
                // Forces full alpha because setCurrentValue accepts any int as the colour.
                return mValues[IDX_RGB] | 0xFF000000;
            case IDX_WARM:
                return blend(WARM_COLOR, COLD_COLOR, mValues[IDX_WARM] / (float) MAX_WARM_VALUE);
            default:
                return Color.WHITE;
        }
    }

    /**
     * 当前值在色环上的角度
     */
    private float getCurrentAngle() {
        if (mCurrentIdx == IDX_RGB) {
            float[] hsv = new float[3];
            Color.colorToHSV(mValues[IDX_RGB], hsv);
            return hsv[0];
        }
        // Warm values 0 to 100 map to 0 to 180 degrees, so the thumb stays on the right half; e.g.
        // 50 gives 90, the 3 o'clock point.
        return mValues[IDX_WARM] * 180f / MAX_WARM_VALUE;
    }

    private int angleToValue(float angle) {
        if (mCurrentIdx == IDX_RGB) {
            // Saturation and brightness are fixed at 1, so any colour set in code becomes a pure
            // hue after a touch.
            return Color.HSVToColor(new float[]{angle, 1f, 1f});
        }
        // The warm ring is mirrored, with warm at the top and cold at the bottom, so both halves
        // give the same value; e.g. 270 degrees folds to 90 and gives 50, and 180 gives 100.
        float half = angle <= 180 ? angle : 360 - angle;
        return Math.round(half * MAX_WARM_VALUE / 180f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getCenterX();
        float cy = getCenterY();
        float radius = getRadius();
        if (radius <= 0) {
            return;
        }
        float ringWidth = radius / 4;
        mPaint.setAlpha(255);
        if (mCurrentIdx == IDX_WHITE) {
            mPaint.setShader(null);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            // Disabled mode dims the disc to alpha 100 of 255; this is the only case the white
            // mode draws.
            mPaint.setAlpha(isEnabled() ? 255 : 100);
            canvas.drawCircle(cx, cy, radius, mPaint);
            return;
        }

        int[] colors;
        if (mCurrentIdx == IDX_RGB) {
            // Red is repeated at the end so the sweep wraps without a seam. The six hues are 60
            // degrees apart, matching HSV hue, so the thumb angle lines up with the ring colour.
            colors = new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
        } else {
            colors = new int[]{WARM_COLOR, COLD_COLOR, WARM_COLOR};
        }
        SweepGradient gradient = new SweepGradient(cx, cy, colors, null);
        // 渐变从3点钟方向开始, 转到从正上方开始
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setRotate(-90, cx, cy);
        gradient.setLocalMatrix(matrix);
        mPaint.setShader(gradient);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ringWidth);
        mPaint.setAlpha(isEnabled() ? 255 : 100);
        // The stroke is centred on the circle, so subtracting half the ring width keeps the ring
        // inside the radius.
        canvas.drawCircle(cx, cy, radius - ringWidth / 2, mPaint);
        mPaint.setShader(null);

        if (mIndicatorEnable) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(getCurrentColor());
            canvas.drawCircle(cx, cy, radius / 2, mPaint);
        }
        if (mPickVisible && isEnabled()) {
            // Minus 90 because cos/sin place angle 0 at 3 o'clock; e.g. hue 0 gives -90 degrees,
            // directly above the centre.
            double angle = Math.toRadians(getCurrentAngle() - 90);
            float px = cx + (float) ((radius - ringWidth / 2) * Math.cos(angle));
            float py = cy + (float) ((radius - ringWidth / 2) * Math.sin(angle));
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(getCurrentColor());
            canvas.drawCircle(px, py, ringWidth * 0.6f, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(ringWidth / 6);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(px, py, ringWidth * 0.6f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In white mode, or while disabled, touches are not consumed, so they pass to other views.
        if (!isEnabled() || mCurrentIdx == IDX_WHITE) {
            return false;
        }
        float dx = event.getX() - getCenterX();
        float dy = event.getY() - getCenterY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float distance = (float) Math.hypot(dx, dy);
            float radius = getRadius();
            // Only DOWN decides whether the gesture picks. With circleOnly, it must land between
            // 60% and 100% of the radius; e.g. radius 80 accepts 48 to 80. Later events follow
            // that decision even outside the band.
            mTouching = mCirclePickOnly ? distance <= radius && distance >= radius * 0.6f
                    : distance <= radius;
            if (mTouching && getParent() != null) {
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        if (!mTouching) {
            return false;
        }
        // atan2 gives -180 to 180 with 0 at 3 o'clock, increasing clockwise because y grows
        // downward. Adding 90 puts 0 at the top, and the range becomes -90 to 270; e.g. a point
        // straight left gives 180+90 = 270.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90;
        if (angle < 0) {
            angle += 360;
        }
        boolean finish = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // Every event of an accepted gesture, DOWN and UP included, stores and reports a value;
        // only UP or CANCEL reports finish as true.
        mValues[mCurrentIdx] = angleToValue(angle);
        invalidate();
        ValueChangeListener listener = mListeners.get(mCurrentIdx);
        if (listener != null) {
            listener.onValueChange(mCurrentIdx, mValues[mCurrentIdx], finish);
        }
        if (finish) {
            // Cleared so the next gesture checks the hit area again on its DOWN.
            mTouching = false;
        }
        return true;
    }

    /**
     * 色盘值变化监听
     */
    public interface ValueChangeListener {
        /**
         * @param idx      模式
         * @param value    彩光为颜色, 冷暖为冷光比例
         * @param isFinish 用户拖动是否结束(手指抬起)
         */
        void onValueChange(int idx, int value, boolean isFinish);
    }
}
