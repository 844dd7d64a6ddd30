/*
 * Draws the BaseScaleView ruler horizontally with the current position fixed at the centre:
 * recorded spans as bars in the lower half, ticks rising from the bottom edge, time labels along
 * the top, and a centre marker drawn over them. toX maps any scale value to a pixel column
 * relative to mCurScale, so dragging slides everything except the marker. setTapeInfo supplies the
 * spans, and mCurTime is needed to turn their absolute times into scale values.
 */
package com.galmevo.camera2.ui.view.timescale;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.galmevo.camera2.data.ClibVideoTapeInfo;
import com.galmevo.camera2.ui.utils.RecordTimeFormatUtil;

/**
 * <p>水平录像时间标尺</p>
 * 画出刻度、时间文字、有录像的时间段和中间的当前位置.
 */
public class HorizontalScaleScrollView extends BaseScaleView {
    private static final int COLOR_SCALE = Color.WHITE;
    private static final int COLOR_TAPE = 0xFF3FA9F5;
    private static final int COLOR_CURRENT = 0xFFFF4040;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /** 有录像的时间段 */
    private ClibVideoTapeInfo[] mTapeInfos;

    public HorizontalScaleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(10 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTapeInfo(ClibVideoTapeInfo[] tapeInfos) {
        mTapeInfos = tapeInfos;
        invalidate();
    }

    /** 刻度在视图中的横坐标 */
    private float toX(int scale) {
        // Offset from the centre in seconds, divided by seconds per pixel; with width 400 and
        // mSecondsPerPx 3, a scale 60 s past mCurScale lands at 200 + 20 = 220.
        return getWidth() / 2f + (scale - mCurScale) / mSecondsPerPx;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        // 录像时间段: 录像的时刻换算成刻度 (刻度0为当前时间之前48小时)
        mPaint.setColor(COLOR_TAPE);
        // Scale 0 lies TOTAL_RECORED_TIME seconds before mCurTime, so subtracting start turns an
        // absolute begin time into a scale value.
        int start = mCurTime - RecordTimeFormatUtil.TOTAL_RECORED_TIME;
        if (mTapeInfos != null) {
            for (ClibVideoTapeInfo info : mTapeInfos) {
                if (info != null) {
                    int begin = info.getBeginTime() - start;
                    // Spans are not clipped to the visible range; a span outside it becomes a
                    // rectangle off the canvas.
                    canvas.drawRect(toX(begin), height / 2f, toX(begin + info.getDuration()), height, mPaint);
                }
            }
        }

        // 刻度与时间
        mPaint.setColor(COLOR_SCALE);
        // half is the number of seconds that half the width covers, so the loop below only visits
        // ticks near the visible window.
        int half = (int) (getWidth() / 2f * mSecondsPerPx);
        // Clamped at 0 and then rounded down to a multiple of SMALL_SCALE_CNT so ticks sit on the
        // grid; with a step of 60, a left edge at 1000 starts at 960, just off-screen.
        int first = Math.max(0, mCurScale - half) / RecordTimeFormatUtil.SMALL_SCALE_CNT * RecordTimeFormatUtil.SMALL_SCALE_CNT;
        int last = Math.min(RecordTimeFormatUtil.TOTAL_RECORED_TIME, mCurScale + half);
        for (int scale = first; scale <= last; scale += RecordTimeFormatUtil.SMALL_SCALE_CNT) {
            float x = toX(scale);
            // Ticks on a BIG_SCALE_CNT multiple are 16 dp tall and the others 8 dp, both measured
            // up from the bottom edge.
            float len = (scale % RecordTimeFormatUtil.BIG_SCALE_CNT == 0 ? 16 : 8) * mDensity;
            canvas.drawLine(x, height - len, x, height, mPaint);
            // The text size serves as the baseline y, so labels sit along the top edge;
            // getShortTime receives both mCurTime and the scale.
            if (scale % RecordTimeFormatUtil.TXT_SCALE_CNT == 0) {
                canvas.drawText(RecordTimeFormatUtil.getShortTime(mCurTime, scale), x, mPaint.getTextSize(), mPaint);
            }
        }

        // 当前位置
        mPaint.setColor(COLOR_CURRENT);
        // A 2 dp wide bar, one dp each side of the centre, drawn last so it covers the bars and
        // ticks beneath it.
        canvas.drawRect(getWidth() / 2f - mDensity, 0, getWidth() / 2f + mDensity, height, mPaint);
    }
}
