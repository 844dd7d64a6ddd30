/*
 * An abstract horizontal time ruler whose position, mCurScale, is a count of seconds kept within
 * 0..TOTAL_RECORED_TIME, with mCurTime as the clock second the far end stands for. Touch drags
 * turn finger movement in pixels into seconds through mSecondsPerPx and send every change through
 * setCurScale, which clamps, tells OnScrollListener and redraws. Lifting the finger reports the
 * final position to OnTouchScrollListener. Subclasses draw the ruler from these protected fields.
 */
package com.galmevo.camera2.ui.view.timescale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.camera2.ui.utils.RecordTimeFormatUtil;

/**
 * <p>录像时间标尺</p>
 * 刻度为秒数, 0 到 {@link RecordTimeFormatUtil#TOTAL_RECORED_TIME} (当前时间之前的48小时),
 * 当前刻度在中间. 拖动时报告经过的刻度, 松手时报告选中的刻度.
 */
public abstract class BaseScaleView extends View {
    /** 每个像素(dp)代表的秒数 */
    protected static final int SECONDS_PER_DP = RecordTimeFormatUtil.SMALL_SCALE_CNT / 10;

    /** 当前时间(秒), 即标尺终点的时刻 */
    protected int mCurTime;
    /** 当前刻度 */
    protected int mCurScale;
    /** 每个像素代表的秒数 */
    protected float mSecondsPerPx;
    private float mLastX;
    private OnScrollListener mScrollListener;
    private OnTouchScrollListener mTouchScrollListener;

    public BaseScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns the dp rate into a pixel rate; at density 2.0 each pixel covers SECONDS_PER_DP / 2
        // seconds, computed in float because density is a float.
        mSecondsPerPx = SECONDS_PER_DP / context.getResources().getDisplayMetrics().density;
    }

    public void setCurTime(int curTime) {
        mCurTime = curTime;
        invalidate();
    }

    /** 移到该刻度(限制在标尺范围内) */
    public void setCurScale(int pos) {
        // A drag past either end pins the position to 0 or TOTAL_RECORED_TIME, and the listener
        // still fires on every call with the pinned value, even when it is unchanged.
        mCurScale = Math.max(0, Math.min(RecordTimeFormatUtil.TOTAL_RECORED_TIME, pos));
        if (mScrollListener != null) {
            mScrollListener.onScaleScroll(mCurScale);
        }
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void setTouchOnScrollListener(OnTouchScrollListener listener) {
        mTouchScrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Records where the finger landed so that the first MOVE measures from it.
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // 向左拖动, 刻度变大
                setCurScale(mCurScale + (int) ((mLastX - event.getX()) * mSecondsPerPx));
                // Each MOVE is measured from the previous one; with mSecondsPerPx 1.5, a 3 px
                // leftward move adds (int) 4.5 = 4 seconds, and the cut-off half second is not
                // carried into the next move.
                mLastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Only the lift reports to the touch listener, so it hears the settled position
                // once per gesture rather than at every step.
                if (mTouchScrollListener != null) {
                    mTouchScrollListener.onTouchScaleScroll(mCurScale);
                }
                break;
            default:
                break;
        }
        // Returning true for every action, DOWN included, keeps this view receiving the rest of
        // the gesture.
        return true;
    }

    /** 刻度变化 */
    public interface OnScrollListener {
        void onScaleScroll(int pos);
    }

    /** 用户拖动标尺后松手 */
    public interface OnTouchScrollListener {
        void onTouchScaleScroll(int pos);
    }
}
