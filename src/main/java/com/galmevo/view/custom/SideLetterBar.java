/*
 * Vertical letter index: the letters given to setLetterDesc are spread over equal slots in the
 * padded height, and touching selects the slot under the finger. The selection is highlighted and
 * reported to the listener. mChoose holds the highlighted index or -1; onDraw reads it for colour,
 * onTouchEvent updates it, and setLetterDesc resets it.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 侧边字母索引栏: 竖排字母, 触摸或滑过时回调所在字母
 */
public class SideLetterBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mLetters = new String[0];
    private int mChoose = -1;
    private IOnLetterChangedListener mListener;

    public SideLetterBar(Context context) {
        this(context, null);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(ThemeManager.getDimens(R.dimen.bsvw_font_small));
    }

    public void setLetterDesc(String[] letters) {
        // Null becomes an empty array, so onDraw and onTouchEvent can test the length before
        // dividing by it.
        mLetters = letters == null ? new String[0] : letters;
        // The old index could be past the end of the new array, so the highlight is cleared.
        mChoose = -1;
        invalidate();
    }

    /**
     * @param size 文字大小, 单位px
     */
    public void setTextSise(int size) {
        mPaint.setTextSize(size);
        invalidate();
    }

    public void setOnLetterChangedListener(IOnLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLetters.length == 0) {
            return;
        }
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mLetters.length;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mLetters.length; i++) {
            mPaint.setColor(ThemeManager.getColor(i == mChoose ? R.color.comm_main : R.color.comm_black_60));
            // Centres the glyph in its slot: ascent is negative, so subtracting (ascent+descent)/2
            // moves the baseline down by about half the text height.
            float y = getPaddingTop() + itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mLetters[i], getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLetters.length == 0) {
            return false;
        }
        int action = event.getActionMasked();
        // DOWN and MOVE count as touching; only UP or CANCEL ends the selection.
        boolean touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mLetters.length;
        int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
        // Clamped so dragging past either end selects the first or last letter; e.g. 10 letters
        // over 200 px give itemHeight 20, and y=250 gives 12, clamped to 9.
        index = Math.max(0, Math.min(mLetters.length - 1, index));
        // Reports with true only when the slot changes, so moving inside one letter does not
        // repeat the callback.
        if (touching && index != mChoose) {
            mChoose = index;
            if (mListener != null) {
                mListener.onLetterChanged(mLetters[index], true);
            }
        } else if (!touching) {
            // On release, the last letter is reported with false, and then the highlight is
            // cleared. With no selection (-1), nothing is reported.
            if (mListener != null && mChoose >= 0) {
                mListener.onLetterChanged(mLetters[mChoose], false);
            }
            mChoose = -1;
        }
        invalidate();
        // Consuming DOWN is what makes the later MOVE and UP events arrive here.
        return true;
    }

    /**
     * 选中字母变化
     */
    public interface IOnLetterChangedListener {
        /**
         * @param letter     当前字母
         * @param isTouching 是否仍在触摸
         */
        void onLetterChanged(String letter, boolean isTouching);
    }
}
