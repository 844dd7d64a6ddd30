/*
 * Draws a row of 13 small dots and highlights one at a time, moving the highlight every 180 ms to
 * form a running light. onSizeChanged derives the dot spacing from the width. onDraw advances the
 * cursor once enough time has passed and paints every dot. A reposting runnable keeps invalidating
 * the view until it is detached.
 */
package com.galmevo.commonaircon.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.R;

public class DotAnimView extends View {

    private static final int DEF_POINT_SIZE = 13;
    private static final float DEF_RADIUS = 2;
    private static final int animInterval = 180;

    private Paint mPaint;
    // 点之间的间隔
    private int mDotSpace;
    // 第一个点和左边的间隔
    private int mMargin;
    // 当前使用颜色值
    private int mCurColor;
    // 默认颜色值
    private int mDefColor;
    // 半径
    private float mRadius = DEF_RADIUS;

    // 游标
    private int mCursor;
    // 上次绘制时间
    private long mLastDrawTime = 0;

    private Runnable mAnimRunnale = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, animInterval);
        }
    };

    public DotAnimView(Context context) {
        super(context);
        init(context);
    }

    public DotAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DotAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Resources res = context.getResources();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mCurColor = ThemeManager.getColor(R.color.comm_white);
        mDefColor = ThemeManager.getColor(R.color.comm_white_30);
        // The radius is 2 dp converted to pixels, e.g. 6 px at density 3.
        mRadius *= res.getDisplayMetrics().density;
        mCursor = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the reposting loop so no invalidations stay queued for a view that is no longer
        // attached.
        removeCallbacks(mAnimRunnale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The cursor advances by elapsed time, not per draw, so extra redraws between ticks do not
        // speed it up. Since mLastDrawTime starts at 0, the first draw moves the highlight from
        // dot 0 to dot 1, and after dot 12 it wraps to 0.
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastDrawTime >= animInterval) {
            mCursor++;
            mCursor = mCursor < DEF_POINT_SIZE ? mCursor : 0;
            mLastDrawTime = currentTime;
        }

        int cy = getHeight() / 2;
        for (int i = 0; i < DEF_POINT_SIZE; i++) {
            mPaint.setColor(i == mCursor ? mCurColor : mDefColor);
            // Dot centers sit at margin + radius + i * (space + diameter). With width 390 and
            // radius 6, space is 390/13 - 12 = 18 and margin is 9, so centers run 15, 45, … 375.
            canvas.drawCircle(mMargin + mRadius + i * (mDotSpace + 2 * mRadius), cy, mRadius, mPaint);
        }
        postDelayed(mAnimRunnale, animInterval);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Integer division happens before the diameter is subtracted, so each dot gets a slot of
        // w/13 pixels and any remainder of w is left unused.
        mDotSpace = (int) (w / DEF_POINT_SIZE - 2 * mRadius);
        mMargin = mDotSpace / 2;
    }
}
