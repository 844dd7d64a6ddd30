/*
 * Fills its bounds with the main color, then paints the sub color over the same rectangle, so the
 * result is the sub color laid over the main one according to the sub color's alpha.
 */
package com.galmevo.view.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 将主色和副色依次叠加绘制的drawable
 */
public class MixColorDrawable extends Drawable {
    private int mMainColor;
    private int mSubColor;
    private Paint mPaint;
    public MixColorDrawable(int mainColor,int subColor){
        mMainColor=mainColor;
        mSubColor=subColor;
        mPaint = new Paint();

    }
    @Override
    public void draw(@NonNull Canvas canvas) {
        mPaint.setColor(mMainColor);
        canvas.drawRect(getBounds(), mPaint);
        // With the default paint blending, an opaque sub color hides the main color entirely,
        // while a half-transparent sub color over an opaque main color shows an even mix of the
        // two.
        mPaint.setColor(mSubColor);
        canvas.drawRect(getBounds(), mPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
