/*
 * Draws an RF lamp's control panel and turns touches on it into listener calls. All geometry comes
 * from the view's present size through the get… helpers, so drawing and hit testing agree on where
 * each part lies. A touch picks its target once on ACTION_DOWN through findTarget and keeps it in
 * mTouchTarget until the finger lifts. Ring and arc drags update the view's own fields and report
 * each step, while keys report only on ACTION_UP. onDraw reads the same fields with one shared
 * Paint and RectF, so each draw step sets the style, colour and shader it needs.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * RF 灯的控制面板. From top to bottom:
 * <ul>
 * <li>a ring: the colour wheel in RGB mode (1); in white mode (2) the colour-temperature scale
 * (warm to cold), or a plain ring in single-colour mode;</li>
 * <li>inside it the brightness arc (the RGB brightness in RGB mode, the white brightness in white
 * mode), which can be hidden;</li>
 * <li>the power key in the centre;</li>
 * <li>a row of keys: the left mode key, the left centre key and the right mode key, each shown
 * only when it has an icon;</li>
 * <li>the quick keys, one per text given to setQuickCtrlDesc.</li>
 * </ul>
 * The view reports what the user does and changes only what the user drags; the page sets the
 * lamp's state and calls refreshView. The wheel, the arc and the quick keys answer only while the
 * power is on.
 */
public class RFLightPanelView extends View {
    /** 彩光模式 */
    public static final int MODE_RGB = 1;
    /** 白光模式 */
    public static final int MODE_WHITE = 2;

    /** 亮度的拖动 */
    public interface OnLightValueChangeListener {
        /**
         * @param refresh true when the finger is lifted, so the value is the final one
         */
        void onRGBLightValueChange(RFLightPanelView panelView, int rgbLightValue, boolean refresh);

        /**
         * Called for arc drags whenever the mode is anything other than MODE_RGB, with the same
         * clamped 0 to 100 value that onLightValueChange also receives.
         */
        void onColdLightValueChange(RFLightPanelView panelView, int coldLightValue, boolean refresh);
    }

    /** 按键点击与颜色选择 */
    public interface LightPanelClickListener {
        /** The right mode key; panelStyle is the mode it asks for. */
        void onClickSwitchPanel(RFLightPanelView panelView, int panelStyle);

        /** The left mode key. */
        void onClickPowerLeft(RFLightPanelView panelView);

        void onClickRightCenter(RFLightPanelView panelView);

        /** The power key; powerStatus is the asked state, 1 on and 0 off. */
        void onClickPower(RFLightPanelView panelView, int powerStatus);

        /** A quick key; lightMode is its bit (1, 2, 4, and 1 << 9 for the fourth). */
        void onClickLightMode(RFLightPanelView panelView, int lightMode);

        /** The left centre key. */
        void onClickLeftCenter(RFLightPanelView panelView);

        /** The colour-temperature scale, 0 (warm) to 100 (cold). */
        void onChangeCtrlColdValue(RFLightPanelView panelView, int coldLightValue, boolean refresh);

        /** The colour wheel. */
        void onCtrlRGBColor(RFLightPanelView panelView, int rgbValue, boolean refresh);

        /** Any brightness drag, in either mode. */
        void onLightValueChange(RFLightPanelView panelView, int lightValue, boolean refresh);
    }

    /** The right mode key is drawn in the highlight colour. */
    public boolean isModeRightHighLight = false;
    /**
     * With 2, the right mode key switches between the two modes and reports the other mode; with
     * anything else it reports the present mode.
     */
    public int supportExtraMode = 0;

    /**
     * What the finger went down on; onTouchEvent keeps one of these for the whole gesture, so a
     * drag that leaves the ring still steers the ring.
     */
    private static final int TARGET_NONE = 0;
    private static final int TARGET_POWER = 1;
    private static final int TARGET_RING = 2;
    private static final int TARGET_ARC = 3;
    private static final int TARGET_LEFT_MODE = 4;
    private static final int TARGET_LEFT_CENTER = 5;
    private static final int TARGET_RIGHT_MODE = 6;
    private static final int TARGET_QUICK = 7;
    /** The brightness arc starts at the lower left and runs clockwise for 270 degrees. */
    private static final float ARC_START = 135f;
    private static final float ARC_SWEEP = 270f;
    /**
     * Fill of the right mode key when isModeRightHighLight is set, and of each selected quick key.
     */
    private static final int HIGHLIGHT_COLOR = 0xFF00A0E9;
    /**
     * Seven stops spread evenly, red at both ends so the sweep closes on itself; after drawRing's
     * -90 rotation a point at clockwise angle a from the top shows hue a, the same hue that
     * onRingTouch picks there.
     */
    private static final int[] HUE_COLORS = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    /**
     * Warm, white and cold spread evenly around the ring from the top; onRingTouch maps the angle
     * straight to 0 to 100, so the bottom (180 degrees) is 50.
     */
    private static final int[] TEMP_COLORS = {0xFFFFB74D, 0xFFFFFFFF, 0xFFB3E5FC};

    /**
     * Off greys the ring, arc and quick keys and makes findTarget ignore everything inside the
     * ring except the power key, and the quick keys too.
     */
    protected boolean mPower;
    protected int mModeStatus = MODE_RGB;
    /**
     * Kept with full alpha, so it can fill the power key and be compared by colorToHSV;
     * getRgbValue strips the alpha again.
     */
    protected int mRgbValue = Color.WHITE;
    /**
     * Both brightness values run from mMinLightValueOffset to 100; the arc shows the RGB one in
     * MODE_RGB and the cold one in every other mode.
     */
    protected int mRgbLightValue = 100;
    protected int mColdLightValue = 100;
    protected int mColourTempValue = 50;
    /**
     * Bit mask of selected quick keys, tested against getQuickKeyMask in drawQuickKeys.
     */
    protected int mColourTempSelected;
    /**
     * Controls both whether the arc is drawn and whether findTarget lets it be touched.
     */
    protected boolean mInnerProgressVisible = true;
    protected boolean mInnerProgressAutoDismiss = true;
    protected int mMinLightValueOffset;
    protected boolean mSingleCMode;
    protected boolean mFullScreen;
    protected Drawable mLeftModeDrawable;
    protected Drawable mRightModeDrawable;
    protected Drawable mLeftCenterDrawable;
    /**
     * Never null, so the quick-key code can read its length directly.
     */
    protected String[] mQuickDescs = new String[0];

    private OnLightValueChangeListener mValueListener;
    private LightPanelClickListener mClickListener;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    /**
     * Set on ACTION_DOWN and reset to TARGET_NONE on ACTION_UP and ACTION_CANCEL.
     */
    private int mTouchTarget = TARGET_NONE;
    /**
     * The quick key under ACTION_DOWN; onKeyClick reports a quick key only when the finger lifts
     * on this same index.
     */
    private int mTouchQuickIndex = -1;

    /**
     * Posted 3 s after an arc drag ends; removed when a new arc drag starts or when the page sets
     * the visibility itself, so a stale hide cannot undo that choice.
     */
    private final Runnable mDismissInnerProgress = new Runnable() {
        @Override
        public void run() {
            mInnerProgressVisible = false;
            invalidate();
        }
    };

    public RFLightPanelView(Context context) {
        this(context, null);
    }

    public RFLightPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns the dp sizes used throughout (key size, strokes, bands) into pixels.
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setTextAlign(Paint.Align.CENTER);
        // One paint serves the percentage text and the quick-key labels, both centred on their x.
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        setBackgroundColor(0xFF191919);
    }

    public void setOnLightValueChangeListener(OnLightValueChangeListener listener) {
        mValueListener = listener;
    }

    public void setPanelClickListener(LightPanelClickListener listener) {
        mClickListener = listener;
    }

    /** Leaves room for the page's title over the top of the panel. */
    public void setFullScreenEnable(boolean fullScreen) {
        mFullScreen = fullScreen;
        invalidate();
    }

    public void setPowerStatus(boolean power) {
        mPower = power;
    }

    /** 1 is on, 0 is off. */
    public void setPowerStatus(int powerStatus) {
        // Any nonzero value counts as on.
        mPower = powerStatus != 0;
    }

    public boolean getOnoffStatus() {
        return mPower;
    }

    public void setModeStatus(int modeStatus) {
        mModeStatus = modeStatus;
    }

    public int getModeStatus() {
        return mModeStatus;
    }

    public void setRgbValue(int rgbValue) {
        // The lamp's colour comes without alpha.
        mRgbValue = 0xFF000000 | rgbValue;
    }

    /**
     * Example: Color.RED, 0xFFFF0000, comes back as 0xFF0000, the form the listeners receive.
     */
    public int getRgbValue() {
        return mRgbValue & 0x00FFFFFF;
    }

    public void setRGBLightValue(int value) {
        // Example with an offset of 10: 5 is stored as 10 and 150 as 100.
        mRgbLightValue = clampLight(value);
    }

    public int getRGBLightValue() {
        return mRgbLightValue;
    }

    public void setColdLightValue(int value) {
        mColdLightValue = clampLight(value);
    }

    public int getColdLightValue() {
        return mColdLightValue;
    }

    /** 0 is warm, 100 cold. */
    public int getColourTempValue() {
        return mColourTempValue;
    }

    /**
     * The quick keys whose bits are set in mask are drawn selected (see onClickLightMode).
     */
    public void setColourTempValueSelected(int mask) {
        // Example: a mask of 1 | 4 = 5 selects the first and third quick keys.
        mColourTempSelected = mask;
        invalidate();
    }

    public void setInnerProgressVisible(boolean visible) {
        // Dropping the pending hide first keeps an earlier drag's timer from hiding the arc again
        // right after the page shows it.
        removeCallbacks(mDismissInnerProgress);
        mInnerProgressVisible = visible;
        invalidate();
    }

    /** When enabled, the brightness arc hides itself 3 s after a drag ends. */
    public void setInnerProgressAutoDismissEnable(boolean enable) {
        mInnerProgressAutoDismiss = enable;
        if (!enable) {
            removeCallbacks(mDismissInnerProgress);
        }
    }

    /** The lowest brightness the arc gives. */
    public void setMinLightValueOffset(int offset) {
        // Held between 0 and 100; brightness values already stored are not raised, only those set
        // or dragged from now on.
        mMinLightValueOffset = Math.max(0, Math.min(100, offset));
    }

    /** In white mode the ring is a plain ring instead of the colour-temperature scale. */
    public void setSingleCMode(boolean singleCMode) {
        mSingleCMode = singleCMode;
        invalidate();
    }

    public void setLeftModeDrawable(Drawable drawable) {
        // The key setters do not redraw; the page calls refreshView after changing them.
        mLeftModeDrawable = drawable;
    }

    public void setRightModeDrawable(Drawable drawable) {
        mRightModeDrawable = drawable;
    }

    public void setLeftCenterDrawable(Drawable drawable) {
        mLeftCenterDrawable = drawable;
    }

    /** One quick key per text, left to right. */
    public void setQuickCtrlDesc(String... descs) {
        // A null list gives no quick keys, so the row is neither drawn nor touchable.
        mQuickDescs = descs == null ? new String[0] : descs;
        invalidate();
    }

    public void refreshView() {
        invalidate();
    }

    private int clampLight(int value) {
        // Raises to mMinLightValueOffset and caps at 100, in that order, so the floor wins only
        // when it is at most 100, which its setter keeps.
        return Math.max(mMinLightValueOffset, Math.min(100, value));
    }

    /** The bit a quick key reports: 1, 2, 4, and for the fourth 1 << 9 (full brightness). */
    protected int getQuickKeyMask(int index) {
        // Index 0 gives 1, 1 gives 2, 2 gives 4 and 3 gives 512; any fifth key would give 16.
        return index == 3 ? 1 << 9 : 1 << index;
    }

    /* ---------------- geometry ---------------- */

    private float getTopOffset() {
        // A 56 dp band at the top when the page's title lies over the panel; every vertical
        // position starts below it.
        return mFullScreen ? 56 * mDensity : 0;
    }

    private float getWheelAreaHeight() {
        // The wheel takes 62% of the height below the band; the two key rows share the remaining
        // 38%.
        return (getHeight() - getTopOffset()) * 0.62f;
    }

    private float getCx() {
        return getWidth() / 2f;
    }

    private float getCy() {
        return getTopOffset() + getWheelAreaHeight() / 2f;
    }

    private float getRadius() {
        // The smaller limit wins so the ring fits both ways: with width 1080 and wheel area 1200,
        // min(453.6, 540) gives 453.6.
        return Math.min(getWidth() * 0.42f, getWheelAreaHeight() * 0.45f);
    }

    private float getKeyRowY() {
        float rest = getHeight() - getTopOffset() - getWheelAreaHeight();
        // The key row sits a quarter of the way down the space under the wheel, the quick row at
        // 70% of it.
        return getTopOffset() + getWheelAreaHeight() + rest * 0.25f;
    }

    private float getQuickRowY() {
        float rest = getHeight() - getTopOffset() - getWheelAreaHeight();
        return getTopOffset() + getWheelAreaHeight() + rest * 0.7f;
    }

    private float getKeySize() {
        return 40 * mDensity;
    }

    private float getKeyX(int target) {
        if (target == TARGET_LEFT_MODE) {
            // Key centres at 15%, 38% and 85% of the width; any other target falls to the right
            // mode key's 85%.
            return getWidth() * 0.15f;
        } else if (target == TARGET_LEFT_CENTER) {
            return getWidth() * 0.38f;
        }
        return getWidth() * 0.85f;
    }

    /** The clockwise angle from the top, 0 to 360. */
    private float getAngle(float x, float y) {
        // Swapping atan2's arguments and flipping y puts 0 at the top and grows clockwise: a point
        // right of centre gives 90, below 180, left -90, which the modulo makes 270.
        double degree = Math.toDegrees(Math.atan2(x - getCx(), getCy() - y));
        return (float) ((degree + 360) % 360);
    }

    /** The brightness for a touch on the arc. */
    private int getArcValue(float x, float y) {
        // Angles on the canvas start at 3 o'clock; the arc runs from ARC_START for ARC_SWEEP.
        double canvasDegree = (Math.toDegrees(Math.atan2(y - getCy(), x - getCx())) + 360) % 360;
        // Straight up is canvas 270, so fromStart is 135 and the value 50; straight down is canvas
        // 90, giving 315, which is inside the gap.
        double fromStart = (canvasDegree - ARC_START + 360) % 360;
        // The gap is split at 315: a touch just left of the bottom (say canvas 100, fromStart 325)
        // gives 0, while exactly at the bottom or just right of it gives the full sweep and so
        // 100.
        if (fromStart > ARC_SWEEP) {
            // In the gap at the bottom: the nearer end.
            fromStart = fromStart > (ARC_SWEEP + 360) / 2 ? 0 : ARC_SWEEP;
        }
        // Example: fromStart 135 gives round(135 * 100 / 270) = 50, then the minimum-brightness
        // floor applies.
        return clampLight((int) Math.round(fromStart * 100 / ARC_SWEEP));
    }

    private int findQuickKey(float x, float y) {
        int count = mQuickDescs.length;
        // Only a band 24 dp above and below the quick row's centre counts.
        if (count == 0 || Math.abs(y - getQuickRowY()) > 24 * mDensity) {
            return -1;
        }
        // Keys share the width equally: with width 1080 and four keys, x = 600 gives 600 * 4 /
        // 1080 = 2.
        int index = (int) (x * count / getWidth());
        // A point left or right of the view, which ACTION_UP can give, is no key.
        return index >= 0 && index < count ? index : -1;
    }

    private boolean inKey(int target, Drawable drawable, float x, float y) {
        // A square hit box the size of the key, and none at all for a key without an icon.
        return drawable != null && Math.abs(x - getKeyX(target)) <= getKeySize() / 2
                && Math.abs(y - getKeyRowY()) <= getKeySize() / 2;
    }

    private int findTarget(float x, float y) {
        // Zones are tested from the centre out: power within 40% of the radius whatever the power
        // state, ring from 78% to 100%, arc between them, and the keys below only outside the
        // circle.
        float distance = (float) Math.hypot(x - getCx(), y - getCy());
        float radius = getRadius();
        if (distance <= radius * 0.4f) {
            return TARGET_POWER;
        }
        if (distance <= radius) {
            if (!mPower) {
                return TARGET_NONE;
            }
            if (distance >= radius * 0.78f) {
                // In single-colour white mode the ring is a plain ring with no marker, so it takes
                // no drags.
                return (mModeStatus == MODE_WHITE && mSingleCMode) ? TARGET_NONE : TARGET_RING;
            }
            // A hidden arc leaves its zone dead rather than passing the touch to the ring.
            return mInnerProgressVisible ? TARGET_ARC : TARGET_NONE;
        }
        if (inKey(TARGET_LEFT_MODE, mLeftModeDrawable, x, y)) {
            return TARGET_LEFT_MODE;
        }
        if (inKey(TARGET_LEFT_CENTER, mLeftCenterDrawable, x, y)) {
            return TARGET_LEFT_CENTER;
        }
        if (inKey(TARGET_RIGHT_MODE, mRightModeDrawable, x, y)) {
            return TARGET_RIGHT_MODE;
        }
        // The mode keys answer while off; the quick keys need the power on.
        if (mPower && findQuickKey(x, y) >= 0) {
            return TARGET_QUICK;
        }
        return TARGET_NONE;
    }

    /* ---------------- touch ---------------- */

    private void onRingTouch(float x, float y, boolean finish) {
        float angle = getAngle(x, y);
        if (mModeStatus == MODE_RGB) {
            // Full saturation and value, so the ring gives only pure hues: angle 120 gives green,
            // 0x00FF00.
            mRgbValue = Color.HSVToColor(new float[]{angle, 1f, 1f});
            invalidate();
            if (mClickListener != null) {
                mClickListener.onCtrlRGBColor(this, getRgbValue(), finish);
            }
        } else {
            // Example: angle 90 gives round(25.0) = 25.
            mColourTempValue = Math.round(angle * 100 / 360);
            invalidate();
            if (mClickListener != null) {
                mClickListener.onChangeCtrlColdValue(this, mColourTempValue, finish);
            }
        }
    }

    private void onArcTouch(float x, float y, boolean finish) {
        // getArcValue already clamps, so the stored and reported value never falls below the
        // minimum offset.
        int value = getArcValue(x, y);
        if (mModeStatus == MODE_RGB) {
            mRgbLightValue = value;
        } else {
            mColdLightValue = value;
        }
        invalidate();
        // Each step reaches the mode's own method on the value listener and then
        // onLightValueChange on the click listener, so a page with both listeners hears every step
        // twice.
        if (mValueListener != null) {
            if (mModeStatus == MODE_RGB) {
                mValueListener.onRGBLightValueChange(this, value, finish);
            } else {
                mValueListener.onColdLightValueChange(this, value, finish);
            }
        }
        if (mClickListener != null) {
            mClickListener.onLightValueChange(this, value, finish);
        }
        // Only the final step restarts the 3 s hide, so the arc stays while the finger keeps
        // dragging.
        if (finish && mInnerProgressAutoDismiss) {
            removeCallbacks(mDismissInnerProgress);
            postDelayed(mDismissInnerProgress, 3000);
        }
    }

    private void onKeyClick(int target, float x, float y) {
        // The target is checked again where the finger lifts: sliding off a key, or the power
        // turning off meanwhile, drops the click.
        if (mClickListener == null || findTarget(x, y) != target) {
            return;
        }
        switch (target) {
            case TARGET_POWER:
                // Reports the opposite of the present state without changing mPower; the page sets
                // it through setPowerStatus.
                mClickListener.onClickPower(this, mPower ? 0 : 1);
                break;
            case TARGET_LEFT_MODE:
                mClickListener.onClickPowerLeft(this);
                break;
            case TARGET_LEFT_CENTER:
                mClickListener.onClickLeftCenter(this);
                break;
            case TARGET_RIGHT_MODE:
                // Example with supportExtraMode 2 in MODE_RGB: the key reports MODE_WHITE; with
                // any other value it reports MODE_RGB again.
                int style = mModeStatus;
                if (supportExtraMode == 2) {
                    style = mModeStatus == MODE_RGB ? MODE_WHITE : MODE_RGB;
                }
                mClickListener.onClickSwitchPanel(this, style);
                break;
            case TARGET_QUICK:
                int index = findQuickKey(x, y);
                // Lifting on a different quick key than the one pressed reports nothing.
                if (index >= 0 && index == mTouchQuickIndex) {
                    mClickListener.onClickLightMode(this, getQuickKeyMask(index));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchTarget = findTarget(x, y);
                mTouchQuickIndex = mTouchTarget == TARGET_QUICK ? findQuickKey(x, y) : -1;
                // Returning false passes the touch on, and this view then gets no more events of
                // that gesture.
                if (mTouchTarget == TARGET_NONE) {
                    return false;
                }
                if (getParent() != null) {
                    // Keeps a parent such as a scrolling container from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mTouchTarget == TARGET_RING) {
                    onRingTouch(x, y, false);
                } else if (mTouchTarget == TARGET_ARC) {
                    // Stops a pending hide so the arc stays visible while it is being dragged.
                    removeCallbacks(mDismissInnerProgress);
                    onArcTouch(x, y, false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouchTarget == TARGET_RING) {
                    onRingTouch(x, y, false);
                } else if (mTouchTarget == TARGET_ARC) {
                    onArcTouch(x, y, false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mTouchTarget == TARGET_RING) {
                    onRingTouch(x, y, true);
                } else if (mTouchTarget == TARGET_ARC) {
                    onArcTouch(x, y, true);
                } else {
                    // Keys act only here, on ACTION_UP, and only through onKeyClick's recheck.
                    onKeyClick(mTouchTarget, x, y);
                }
                mTouchTarget = TARGET_NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag sends no final report, so its last step went out with refresh
                // false.
                mTouchTarget = TARGET_NONE;
                return true;
            default:
                return true;
        }
    }

    /* ---------------- drawing ---------------- */

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getCx();
        float cy = getCy();
        float radius = getRadius();
        // Before layout the size is zero, so nothing is drawn.
        if (radius <= 0) {
            return;
        }
        // Drawn in this order so the power key covers the ring's centre and the arc lies over the
        // ring's inner space.
        drawRing(canvas, cx, cy, radius);
        if (mInnerProgressVisible) {
            drawArc(canvas, cx, cy, radius);
        }
        drawPower(canvas, cx, cy, radius);
        drawKey(canvas, TARGET_LEFT_MODE, mLeftModeDrawable, false);
        drawKey(canvas, TARGET_LEFT_CENTER, mLeftCenterDrawable, false);
        drawKey(canvas, TARGET_RIGHT_MODE, mRightModeDrawable, isModeRightHighLight);
        drawQuickKeys(canvas);
    }

    private void drawRing(Canvas canvas, float cx, float cy, float radius) {
        float width = radius * 0.22f;
        float ringRadius = radius - width / 2;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(width);
        // Gradient ring except in single-colour white mode, which gets a plain grey ring instead.
        if (mModeStatus == MODE_RGB || !mSingleCMode) {
            SweepGradient gradient = new SweepGradient(cx, cy,
                    mModeStatus == MODE_RGB ? HUE_COLORS : TEMP_COLORS, null);
            // The gradient starts at 3 o'clock; the wheel's 0 is at the top.
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setRotate(-90, cx, cy);
            gradient.setLocalMatrix(matrix);
            mPaint.setShader(gradient);
        } else {
            mPaint.setColor(0xFF5A5A5A);
        }
        // The alpha also dims the shader's colours, so the ring shows faded while the power is
        // off.
        mPaint.setAlpha(mPower ? 255 : 90);
        canvas.drawCircle(cx, cy, ringRadius, mPaint);
        // The paint is shared, so the shader must go before later steps draw with plain colours.
        mPaint.setShader(null);

        // The present colour or colour temperature.
        if (mModeStatus == MODE_RGB || !mSingleCMode) {
            float angle;
            if (mModeStatus == MODE_RGB) {
                float[] hsv = new float[3];
                Color.colorToHSV(mRgbValue, hsv);
                // The marker follows the stored colour's hue, so the page's setRgbValue moves it
                // as a drag would.
                angle = hsv[0];
            } else {
                // Example: a value of 25 puts the marker at 90 degrees, on the right side.
                angle = mColourTempValue * 360f / 100;
            }
            double rad = Math.toRadians(angle);
            // sin for x and minus cos for y match getAngle's clockwise-from-top angles: 90 gives
            // cx + ringRadius, cy.
            float px = (float) (cx + ringRadius * Math.sin(rad));
            float py = (float) (cy - ringRadius * Math.cos(rad));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3 * mDensity);
            mPaint.setColor(Color.WHITE);
            // Its radius is half the ring's width, so the marker ring spans the coloured band.
            canvas.drawCircle(px, py, width / 2, mPaint);
        }
    }

    private void drawArc(Canvas canvas, float cx, float cy, float radius) {
        // At 62% of the radius, inside the ring's inner edge at 78%; a faint full-length track is
        // drawn first, then the lit part.
        float arcRadius = radius * 0.62f;
        mRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(radius * 0.08f);
        mPaint.setColor(0x40FFFFFF);
        canvas.drawArc(mRect, ARC_START, ARC_SWEEP, false, mPaint);
        int value = mModeStatus == MODE_RGB ? mRgbLightValue : mColdLightValue;
        mPaint.setColor(mPower ? Color.WHITE : 0x80FFFFFF);
        // Example: a value of 50 lights 135 of the 270 degrees.
        canvas.drawArc(mRect, ARC_START, ARC_SWEEP * value / 100f, false, mPaint);
        mPaint.setStrokeCap(Paint.Cap.BUTT);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        // The percentage sits in the gap at the bottom of the arc, its baseline on the arc's
        // lowest point.
        canvas.drawText(value + "%", cx, cy + arcRadius, mPaint);
    }

    private void drawPower(Canvas canvas, float cx, float cy, float radius) {
        float powerRadius = radius * 0.38f;
        mPaint.setStyle(Paint.Style.FILL);
        if (mPower) {
            // A lit key shows the present colour in RGB mode and a warm white in any other mode.
            mPaint.setColor(mModeStatus == MODE_RGB ? mRgbValue : 0xFFFFF3E0);
        } else {
            mPaint.setColor(0xFF3C3C3C);
        }
        canvas.drawCircle(cx, cy, powerRadius, mPaint);
        // The power sign: a broken circle and a bar, dark on a lit key and light on a dark one.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * mDensity);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mPower ? 0xFF191919 : Color.WHITE);
        float sign = powerRadius * 0.45f;
        mRect.set(cx - sign, cy - sign, cx + sign, cy + sign);
        // Starting at -60 and sweeping 300 leaves a 60 degree opening centred at the top, where
        // the bar stands.
        canvas.drawArc(mRect, -60, 300, false, mPaint);
        canvas.drawLine(cx, cy - sign * 1.2f, cx, cy - sign * 0.2f, mPaint);
        mPaint.setStrokeCap(Paint.Cap.BUTT);
    }

    private void drawKey(Canvas canvas, int target, Drawable drawable, boolean highLight) {
        if (drawable == null) {
            return;
        }
        float x = getKeyX(target);
        float y = getKeyRowY();
        float half = getKeySize() / 2;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(highLight ? HIGHLIGHT_COLOR : 0x33FFFFFF);
        canvas.drawCircle(x, y, half, mPaint);
        // The icon is a square 60% of the key's size, centred on the key.
        int inner = (int) (half * 0.6f);
        drawable.setBounds((int) x - inner, (int) y - inner, (int) x + inner, (int) y + inner);
        drawable.draw(canvas);
    }

    private void drawQuickKeys(Canvas canvas) {
        int count = mQuickDescs.length;
        if (count == 0) {
            return;
        }
        float cellWidth = getWidth() / (float) count;
        float y = getQuickRowY();
        float halfHeight = 18 * mDensity;
        for (int i = 0; i < count; i++) {
            // Selection comes only from the bits set by setColourTempValueSelected; a press here
            // changes nothing until the page updates the mask.
            boolean selected = (mColourTempSelected & getQuickKeyMask(i)) != 0;
            // Each pill keeps 8 dp away from its cell's edges, so neighbouring keys do not touch.
            mRect.set(cellWidth * i + 8 * mDensity, y - halfHeight,
                    cellWidth * (i + 1) - 8 * mDensity, y + halfHeight);
            mPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setStrokeWidth(mDensity);
            mPaint.setColor(selected ? HIGHLIGHT_COLOR : (mPower ? Color.WHITE : 0x80FFFFFF));
            canvas.drawRoundRect(mRect, halfHeight, halfHeight, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mPower ? Color.WHITE : 0x80FFFFFF);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            String desc = mQuickDescs[i] == null ? "" : mQuickDescs[i];
            // Shifting the baseline by half of ascent plus descent centres the label vertically on
            // the pill's middle.
            canvas.drawText(desc, mRect.centerX(), y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }
}
