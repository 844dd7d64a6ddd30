/*
 * Draws a circle centred in its bounds whose diameter is the shorter side: first a filled disc,
 * then, when the stroke size is non-zero, a ring of that width around its outside. The setters
 * only store values and do not invalidate, so a change shows up on the next draw.
 */
package com.galmevo.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * 用于绘制带外圈的圆形drawaable
 */
public class StrokeDrawable extends Drawable {
    private int mSolidColor;  //填充颜色
    private int mStrokeColor;  //圈颜色
    private int mStrokeSize;  //圈大小
    private Paint mPaint;
    public StrokeDrawable(int strokeColor,int strokeSize,int solidColor){
        mSolidColor=solidColor;
        mStrokeColor=strokeColor;
        mStrokeSize=strokeSize;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Translating to the centre lets both circles be drawn at the origin; restore() undoes the
        // shift for later drawing on the same canvas.
        canvas.save();
        canvas.translate(bounds.centerX(), bounds.centerY());
        // Bounds of 100 x 80 with a stroke of 6 give a radius of 40, a fill radius of 34, and a
        // ring centred at 37 that covers 34 to 40.
        int radius = Math.min(bounds.width(), bounds.height()) / 2 ;
        //先画填充
        mPaint.setColor(mSolidColor);
        mPaint.setStyle(Paint.Style.FILL);
        // The width has no effect on the FILL pass but carries over to the STROKE pass below.
        mPaint.setStrokeWidth(mStrokeSize);
        canvas.drawCircle(0, 0, radius - mStrokeSize, mPaint);
        //再画外圈
        if(mStrokeSize!=0) {
            mPaint.setColor(mStrokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(0, 0, radius - mStrokeSize * 0.5f, mPaint);
        }
        canvas.restore();
    }

    public void setStrokeSize(int strokeSize){
        mStrokeSize=strokeSize;
    }
    public void setStrokeColor(int strokeColor){
        mStrokeColor=strokeColor;
    }
    public void setSolidColor(int solidColor){
        mSolidColor=solidColor;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }
}
