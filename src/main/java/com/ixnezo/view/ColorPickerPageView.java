/*
 * Shows a colour wheel where the angle picks the hue and the distance from the centre picks the
 * saturation, with brightness fixed at full. onSizeChanged places the disc and builds its shader.
 * onDraw paints the disc and a ring marker at the chosen colour. onTouchEvent turns each touch
 * point back into hue and saturation and notifies the listener, passing fromUser as true and
 * whether the gesture has ended.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 彩色取色盘: 圆盘的角度为色相, 离圆心的距离为饱和度; 点按或拖动取色。
 */
public class ColorPickerPageView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(ColorPickerPageView view, boolean fromUser, boolean isEnd);
    }

    private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds hue in degrees, saturation and value; the picker starts at pure red with the marker on
     * the rim.
     */
    private final float[] mHsv = {0f, 1f, 1f};
    private OnColorChangedListener mListener;
    private float mCx;
    private float mCy;
    private float mRadius;

    public ColorPickerPageView(Context context) {
        this(context, null);
    }

    public ColorPickerPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setColor(Color.WHITE);
        mMarkerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /** 当前颜色(不含透明度) */
    public int getColor() {
        // Masks off the alpha byte and leaves 0xRRGGBB; pure red gives 0xFF0000.
        return Color.HSVToColor(mHsv) & 0xFFFFFF;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int cw = w - getPaddingLeft() - getPaddingRight();
        int ch = h - getPaddingTop() - getPaddingBottom();
        mCx = getPaddingLeft() + cw / 2f;
        mCy = getPaddingTop() + ch / 2f;
        // Using 85% of the half-size leaves room for the marker ring at the rim. The minimum of 1
        // keeps the touch code from dividing by zero.
        mRadius = Math.max(1, Math.min(cw, ch) / 2f * 0.85f);
        // The sweep stops run red, magenta, blue, cyan, green and yellow clockwise, which is the
        // reverse of hue order; onDraw and onTouchEvent negate the angle to match.
        Shader sweep = new SweepGradient(mCx, mCy, new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN,
                Color.GREEN, Color.YELLOW, Color.RED}, null);
        // White fading to transparent across the radius, drawn over the hue sweep, lowers the
        // saturation toward the centre.
        Shader radial = new RadialGradient(mCx, mCy, mRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        mDiscPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCx, mCy, mRadius, mDiscPaint);
        // Hue runs counter-clockwise on screen, so it is negated for the clockwise canvas; hue 90,
        // yellow-green, puts the marker straight up.
        double angle = Math.toRadians(-mHsv[0]);
        float r = mHsv[1] * mRadius;
        canvas.drawCircle(mCx + (float) (r * Math.cos(angle)), mCy + (float) (r * Math.sin(angle)),
                mMarkerPaint.getStrokeWidth() * 3, mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        float dx = event.getX() - mCx;
        float dy = event.getY() - mCy;
        if (action == MotionEvent.ACTION_DOWN) {
            // A press outside the disc is declined so the whole gesture goes elsewhere. Later
            // moves outside the disc are clamped to the rim by the min below.
            if (Math.hypot(dx, dy) > mRadius) {
                return false;
            }
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // y is negated so hue grows counter-clockwise, matching the negation in onDraw.
        float hue = (float) Math.toDegrees(Math.atan2(-dy, dx));
        mHsv[0] = hue < 0 ? hue + 360 : hue;
        mHsv[1] = (float) Math.min(1, Math.hypot(dx, dy) / mRadius);
        invalidate();
        // UP and CANCEL report isEnd as true; DOWN and MOVE report false.
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (mListener != null) {
            mListener.onColorChanged(this, true, end);
        }
        return true;
    }
}
