/*
 * Draws a filled background and three concentric outlined circles, and places its children around
 * the circles' centre instead of using RelativeLayout's own placement. onMeasure stores the
 * shorter side as size, the centre x at half the width and the centre y at 0.58 of the height.
 * onLayout and dispatchDraw read those fields, so they depend on a measure pass having run first.
 * The first child is pinned to the top-left corner. Every later child that is not GONE is resized
 * to a square of 0.63 times size and centred on the circles.
 */
package com.galmevo.linkagecustom.uis.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmevo.airplug.R;

public class CustomLnkgVideoControlView extends RelativeLayout {

    private Paint mPaint;
    private int mColor;
    private int mCircalColor;
    private Context mContext;
    private static final double SIZE_180 = 0.63;
    private static final double CENTER_SIZE = 0.63;
    private static final double CENTER_T = 0.266;
    private static final double CENTER_Y = 0.58;
    private static final double SIZE_30 = 0.105;
    private static final double SIZE_20 = 0.07;
    private float mWidth, mHight;
    private float size;

    public CustomLnkgVideoControlView(Context context) {
        this(context,null);
    }

    public CustomLnkgVideoControlView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CustomLnkgVideoControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){
        mPaint = new Paint();
        mColor = mContext.getResources().getColor(R.color.gate_text_black);
        mCircalColor = mContext.getResources().getColor(R.color.custom_video_def_circal);

    }

    float centerx, centerY;
    @Override
    protected void dispatchDraw(Canvas canvas) {
        setBackgroundColor(mColor);
        // Radii scale with the shorter side: with size 400 the outer circle is 0.63*400/2 = 126,
        // the middle one 0.105*400 = 42 and the inner one 0.07*400 = 28.
        float r3 = (float) (SIZE_180 * size / 2);
        float r2 = (float) (SIZE_30 * size);
        float r1 = (float) (SIZE_20 * size);
        mPaint.setColor(mCircalColor);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerx, centerY, r3, mPaint );
        canvas.drawCircle(centerx, centerY, r2, mPaint );
        canvas.drawCircle(centerx, centerY, r1, mPaint );
        // Circles are drawn before the children, so the children paint over them.
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childHight = (int) (size * CENTER_T);
        int bodyHight = (int) (size * CENTER_SIZE);
        int bodyWidth = bodyHight;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            // The first child keeps its measured width, but its height is size*CENTER_T, e.g. 106
            // for size 400.
            if (i == 0){
                if (child.getVisibility() != GONE) {
                    child.layout(0, 0, childWidth, childHight);
                }
            }else {
                if (child.getVisibility() != GONE) {
                    LayoutParams params = (LayoutParams) child.getLayoutParams();
                    params.width = bodyWidth;
                    params.height = bodyHight;
                    child.setLayoutParams(params);
                    // With a 600x500 view, size is 500, the centre is (300, 290) and the square
                    // side is 315. Integer division gives 315/2 = 157, so the bounds are 143, 133,
                    // 457, 447.
                    child.layout((int) (centerx - bodyWidth/2),(int) (centerY - bodyHight/2),
                            (int)(centerx + bodyWidth/2), (int)( centerY + bodyHight/2));
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHight = getMeasuredHeight();
        size = mWidth > mHight ? mHight : mWidth;
        centerx = mWidth / 2;
        centerY = (float) (mHight * CENTER_Y);
    }
}
