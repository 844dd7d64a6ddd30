/*
 * Draws a small 3x3 grid of dots numbered 1 to 9, row by row from the top left. Any dot whose
 * number appears in the answer array is filled; the rest are drawn as grey outlines. Only
 * membership counts, so the order of the answer is not shown. setAnswer and setmDotColor both
 * trigger a redraw.
 */
package com.galmevo.view.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 手势密码缩略图: 3x3个点, 答案中的点(编号1到9)用指定颜色填充
 */
public class GestureLockThumbView extends View {
    private static final int COUNT = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] mAnswer = new int[0];
    @ColorInt
    private int mDotColor;

    public GestureLockThumbView(Context context) {
        this(context, null);
    }

    public GestureLockThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotColor = ThemeManager.getColor(R.color.comm_main);
    }

    public void setAnswer(int[] answer) {
        // A null answer becomes an empty array, so inAnswer can loop without a null check and
        // every dot is drawn as an outline.
        mAnswer = answer == null ? new int[0] : answer;
        invalidate();
    }

    public void setmDotColor(@ColorInt int color) {
        mDotColor = color;
        invalidate();
    }

    private boolean inAnswer(int id) {
        for (int value : mAnswer) {
            if (value == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The grid is a square centred in the view. At 300x240 the cell is 80, left is (300-240)/2
        // = 30 and top is 0.
        float size = Math.min(getWidth(), getHeight()) / (float) COUNT;
        float left = (getWidth() - size * COUNT) / 2;
        float top = (getHeight() - size * COUNT) / 2;
        mPaint.setStrokeWidth(Math.max(1, size / 12));
        for (int id = 1; id <= COUNT * COUNT; id++) {
            boolean selected = inAnswer(id);
            mPaint.setStyle(selected ? Paint.Style.FILL : Paint.Style.STROKE);
            mPaint.setColor(selected ? mDotColor : ThemeManager.getColor(R.color.comm_black_20));
            // For id 5, the column is (5-1)%3 = 1 and the row is (5-1)/3 = 1, giving the centre
            // cell. The dot radius is a quarter of the cell.
            canvas.drawCircle(left + ((id - 1) % COUNT) * size + size / 2,
                    top + ((id - 1) / COUNT) * size + size / 2, size / 4, mPaint);
        }
    }
}
