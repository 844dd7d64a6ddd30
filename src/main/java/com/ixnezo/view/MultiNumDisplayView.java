/*
 * Draws a horizontal row of filled circles numbered 1 to mNumCnt, each highlighted or grey
 * according to a boolean array. init sets sizes, colours and paints from resources, initSmallSize
 * swaps in the smaller dimensions and text size, onMeasure sizes the view to fit the row exactly,
 * and onDraw lays out and labels each circle. Setters only store values, which take effect on the
 * next measure or draw.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

public class MultiNumDisplayView extends View {
    private Resources mRes;

    private int mViewH;
    private int mCircleSpace;
    /**
     * Replaced in init by the main_color resource, so this literal only matters until init runs.
     */
    private int mHighLightColor = 0xFF28AAE5;
    private int mNormalColor = 0xFFBBBBBB;
    private int mRadius;
    private int mNumCnt = 4;
    private Paint mPaint;
    private TextPaint mTxtPaint;
    private boolean[] state;

    public MultiNumDisplayView(Context context) {
        super(context);
        init(context);
    }

    public MultiNumDisplayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MultiNumDisplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        mRes = context.getResources();
        mViewH = mRes.getDimensionPixelSize(R.dimen.line_display_view_h);
        mCircleSpace = mRes.getDimensionPixelSize(R.dimen.line_display_view_circle_space);
        // Each circle fills the view height, so its diameter equals mViewH.
        mRadius = mViewH / 2;
        mHighLightColor = mRes.getColor(R.color.main_color);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mTxtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTxtPaint.setColor(Color.WHITE);
        mTxtPaint.setTextSize(mRes.getDimensionPixelSize(R.dimen.text_size_big));
    }

    /**
     * Overwrites every size and paint that init set up, so colours set earlier through
     * setHighLightColor are replaced by main_color again.
     */
    public void initSmallSize() {
        mViewH = mRes.getDimensionPixelSize(R.dimen.line_display_view_h_small);
        mCircleSpace = mRes.getDimensionPixelSize(R.dimen.line_display_view_circle_space_small);
        mRadius = mViewH / 2;
        mHighLightColor = mRes.getColor(R.color.main_color);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mTxtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTxtPaint.setColor(Color.WHITE);
        mTxtPaint.setTextSize(mRes.getDimensionPixelSize(R.dimen.text_size_smaller));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int yCenter = mViewH / 2;
        int xCenterFirst = mRadius;
        for (int i = 0; i < mNumCnt; i++) {
            // A null or short state array leaves the remaining circles in the normal colour, so
            // state and mNumCnt may differ in length.
            if (state == null || i >= state.length) {
                mPaint.setColor(mNormalColor);
            } else {
                mPaint.setColor(state[i] ? mHighLightColor : mNormalColor);
            }
            // Example: with radius 20 and spacing 10, the centres fall at 20, 70, 120 and 170.
            int xCenter = xCenterFirst + (2 * mRadius + mCircleSpace)*i;
            canvas.drawCircle(xCenter, yCenter, mRadius, mPaint);
            String numStr = "" + (i+1);
            Rect circleRect = new Rect(xCenter - mRadius, 0, xCenter + mRadius, mViewH);
            Paint.FontMetricsInt fm = mTxtPaint.getFontMetricsInt();
            float txtWidth = mTxtPaint.measureText(numStr);
            // fm.top is negative, so this baseline puts the middle of the text's font box on the
            // circle's vertical centre.
            int baseLine = (circleRect.bottom + circleRect.top - fm.bottom - fm.top) / 2;
            canvas.drawText(numStr, circleRect.centerX() - txtWidth / 2f, baseLine, mTxtPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs. With 4 circles, radius 20 and spacing 10, the width
        // is 4*40 + 3*10 = 190.
        int w = mNumCnt * 2 * mRadius + (mNumCnt - 1) * mCircleSpace;

        setMeasuredDimension(w, mViewH);
    }

    public void setHighLightColor(int hightlightColor) {
        mHighLightColor = hightlightColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }

    public void setNumCnt(int numCnt) {
        mNumCnt = numCnt;
    }

    /**
     * Keeps the caller's array itself, so later changes to it appear on the next draw.
     */
    public void setState(boolean[] state) {
        this.state = state;
    }
}
