/*
 * Paints a themed background with three outlined concentric circles behind its children. The first
 * child goes in a band at the top and every other visible child in a square centered on the
 * circles. onMeasure derives the shared size and center, which onLayout and dispatchDraw both
 * read, so measuring must run first.
 */
package com.galmevo.camera2.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;

public class LnkgCameraAngleView extends RelativeLayout {

    private Paint mPaint;
    private int mColor;

    private int mCircalColor;
    private float size;
    float centerx;
    float centerY;

    /**
     * Fractions of size, the smaller of the measured width and height. They set the circle sizes,
     * the centered child's side and the top band's height; CENTER_Y is instead a fraction of the
     * height.
     */
    private static final double SIZE_180 = 0.63;
    private static final double SIZE_20 = 0.07;
    private static final double SIZE_30 = 0.105;

    private static final double CENTER_SIZE = 0.63;
    private static final double CENTER_T = 0.266;
    private static final double CENTER_Y = 0.58;


    public LnkgCameraAngleView(Context context) {
        this(context, null);

    }

    public LnkgCameraAngleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LnkgCameraAngleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mPaint = new Paint();
        mColor = ThemeManager.getColor(R.color.camr2_angle_text);
        mCircalColor = ThemeManager.getColor(R.color.camr2_circal_angle);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        setBackgroundColor(mColor);
        // With a size of 300 px the circles have radii 94.5, 31.5 and 21 px.
        double w180 = size * SIZE_180;
        double w20 = size * SIZE_20;
        double w30 = size * SIZE_30;

        mPaint.setColor(mCircalColor);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerx, centerY, (float)(w180 / 2), mPaint);
        canvas.drawCircle(centerx, centerY, (float) w30, mPaint);
        canvas.drawCircle(centerx, centerY, (float) w20, mPaint);

        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Child 0 gets its measured width and a height of size * 0.266. Every other child is
        // forced to a size * 0.63 square, 189 px for a 300 px size, centered on the circles.
        int itemTop = (int) (size * CENTER_T);
        int itemw = (int) (size * CENTER_SIZE);
        int itemh = (int) (size * CENTER_SIZE);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childwith = child.getMeasuredWidth();
            if (i == 0) {
                if (child.getVisibility() != GONE) {
                    child.layout(0, 0, childwith, itemTop);
                }
            } else {
                if (child.getVisibility() != GONE) {
                    LayoutParams params = (LayoutParams) child.getLayoutParams();
                    params.width = itemw;
                    params.height = itemh;
                    child.setLayoutParams(params);
                    child.layout((int) (centerx-itemw/2), (int) (centerY - itemh/2), (int) (centerx+itemw/2), (int) (centerY + itemh/2));
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float width = getMeasuredWidth();
        float height = getMeasuredHeight();

        // The smaller side sets the scale so the circles fit; the center is halfway across and at
        // 58% of the height.
        size = width > height ? height : width;
        centerx = width / 2;
        centerY = (float) (height * CENTER_Y);
    }
}
