/*
 * Draws the image through ImageView, then fills a rounded rectangle over the whole canvas in one
 * paint colour. Unless that colour has transparency, it covers the image. The style picks the
 * corner radius: half the height, half the width, or half the smaller side.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmevo.airplug.R;

/**
 * 圆角矩形ImageView
 */

public class RoundRectImgView extends ImageView {

    /**
     * As an ARGB int, -1 is opaque white.
     */
    private static final int DEF_COLOR = -1;
    public static final int STYLE_HORIZONTAL = 1;
    public static final int STYLE_VERTICAL = 2;
    public static final int STYLE_JUSTSIZE = 3;

    private int color = DEF_COLOR;
    private Paint mPaint;
    private int style = STYLE_HORIZONTAL;
    private RectF rectF;
    private boolean isStroken;

    /**
     * Example, a 200x80 canvas: horizontal gives 80 / 2 = 40, vertical gives 100, size-based gives
     * 40. An unknown style falls back to the height.
     */
    private float getRadiu(int width, int hight) {

        float result = hight;
        switch (style) {
            case STYLE_HORIZONTAL:
                break;
            case STYLE_VERTICAL:
                result = width;
                break;
            case STYLE_JUSTSIZE:
                result = Math.min(width, hight);
                break;
        }
        return result / 2.0f;

    }

    public RoundRectImgView(Context context) {
        super(context);
        initView(context, null);
    }

    public RoundRectImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public int getRectImgStyle() {
        return style;
    }

    /**
     * Does not invalidate; the new radius shows on the next draw.
     */
    public void setRectImgStyle(int style) {
        this.style = style;
    }

    public void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImgView);
            color = a.getColor(R.styleable.RoundRectImgView_roundColor, DEF_COLOR);
            style = a.getInt(R.styleable.RoundRectImgView_style, STYLE_HORIZONTAL);
            a.recycle();
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        rectF = new RectF();
    }

    public int getColor() {
        return color;
    }

    /**
     * Also does not invalidate.
     */
    public void setColor(int color) {
        mPaint.setColor(color);
        this.color = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int hight = canvas.getHeight();
        float radiu = getRadiu(width, hight);
        // left and top stay 0 from construction, so the rectangle always spans the whole canvas.
        rectF.bottom = hight;
        rectF.right = width;
        canvas.drawRoundRect(rectF, radiu, radiu, mPaint);
    }
}
