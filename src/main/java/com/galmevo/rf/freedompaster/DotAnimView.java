/*
 * Draws a waiting animation as a row of 13 dots spread across the view's width, with one dot in
 * the highlight colour and the rest dimmed. onSizeChanged works out the spacing from the width.
 * onDraw moves the highlight one step when at least 180 ms have passed and wraps it back to the
 * first dot. A runnable that reposts itself keeps invalidating the view until it is detached.
 */
package com.galmevo.rf.freedompaster;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

//使用View直接绘制等待动画
public class DotAnimView extends View {
    private static final float DEF_RADIUS = 2.0f; // 点默认的单位像素
    private static final int DEF_POINT_SIZE = 13; //默认13个点占满宽度
    private static final int animInterval = 180; // 每次切换的间隔ms

    private Paint mPaint;
    private int mCurColor, mDefColor;
    /**
     * Scaled by screen density in init, so at density 2 the radius becomes 4 px.
     */
    private float mRadius = DEF_RADIUS;
    private int mMargin, mDotSpace;

    private int mCursor;
    private long mLastDrawTime = 0;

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
        final Resources res = context.getResources();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mCurColor = res.getColor(R.color.white);
        mDefColor = res.getColor(R.color.white_30);
        mRadius *= res.getDisplayMetrics().density;
        mCursor = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending redraw so the runnable stops reposting once the view is gone.
        removeCallbacks(mAnimRunnale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //刷新游标
        long curTime = System.currentTimeMillis();
        // Redraws that come sooner than the interval, for example from layout, repaint the same
        // dot instead of advancing it.
        if (curTime - mLastDrawTime >= animInterval) {
            mCursor ++;
            mCursor = (mCursor >= DEF_POINT_SIZE) ? 0 : mCursor;
            mLastDrawTime = curTime;
        }
        int height = getHeight();
        for (int i=0; i<DEF_POINT_SIZE; ++i) {
            mPaint.setColor(i == mCursor ? mCurColor : mDefColor);
            canvas.drawCircle(
                    mMargin + mRadius + i * (mDotSpace + mRadius * 2),
                    height / 2, mRadius, mPaint);
        }
        // 只保留一个待执行的刷新任务
        removeCallbacks(mAnimRunnale);
        postDelayed(mAnimRunnale, animInterval);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division gives each dot a slot of w/13 px. For example, w=260 with a 4 px radius
        // gives 20-8 = 12 px gaps and a 6 px margin, so dot centres fall at 10, 30 and so on up to
        // 250.
        mDotSpace = (int) (w / DEF_POINT_SIZE - mRadius * 2);
        mMargin = mDotSpace / 2;
    }

    /**
     * Each run invalidates the view and posts itself again; onDraw then replaces that post, so the
     * loop lasts until the callbacks are removed.
     */
    private Runnable mAnimRunnale = new Runnable() {
        @Override
        public void run() {
            DotAnimView.this.invalidate();
            postDelayed(this, animInterval);
        }
    };
}
