/*
 * Shows seven round day toggles, Monday first, and keeps the selection as a 7-bit mask in mWeek.
 * DAY_BITS maps each display slot to its bit. A tap flips that bit, redraws every day through
 * refresh and reports the new mask to the listener. setWeek and setStrokeColor also redraw but do
 * not notify.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.utils.ViewUtils;

/**
 * 一周的选择: 周一到周日七个圆, 点击切换该天。星期以位表示, 第0位为周日, 第6位为周六。
 */
public class WeekSelectView extends LinearLayout {

    public interface WeekSetChangeListener {
        void weekChangeLister(WeekSelectView view, int week);
    }

    /** 从周一排到周日的位号 */
    private static final int[] DAY_BITS = {1, 2, 3, 4, 5, 6, 0};
    private static final int[] DAY_NAMES = {R.string.timer_week_mon, R.string.timer_week_tues,
            R.string.timer_week_wed, R.string.timer_week_thur, R.string.timer_week_fri,
            R.string.timer_week_sat, R.string.timer_week_sun};

    private final TextView[] mDays = new TextView[7];
    /**
     * Bit n set means that day is selected. For example, 0b0000011 selects Sunday and Monday.
     */
    private int mWeek = 0;
    private int mStrokeColor;
    private WeekSetChangeListener mListener;

    public WeekSelectView(Context context) {
        this(context, null);
    }

    public WeekSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mStrokeColor = context.getResources().getColor(R.color.main_color);
        // Circles are 36dp and margins 4dp, truncated to whole pixels rather than rounded.
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < 7; i++) {
            final int bit = DAY_BITS[i];
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            day.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            day.setText(DAY_NAMES[i]);
            day.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // XOR flips only this day. Tapping Monday (bit 1) on a mask of 2 gives 0.
                    mWeek ^= 1 << bit;
                    refresh();
                    if (mListener != null) {
                        mListener.weekChangeLister(WeekSelectView.this, mWeek);
                    }
                }
            });
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            addView(day, lp);
            mDays[i] = day;
        }
        // Runs after the loop because refresh reads all seven entries of mDays, which are only
        // filled by then.
        refresh();
    }

    private void refresh() {
        // The stroke is 1dp, passed as a float pixel width.
        float stroke = getResources().getDisplayMetrics().density;
        for (int i = 0; i < 7; i++) {
            boolean on = (mWeek & (1 << DAY_BITS[i])) != 0;
            // Selected days pass the stroke color as the second color and unselected ones pass
            // transparent. Text turns white only when selected.
            mDays[i].setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor,
                    on ? mStrokeColor : Color.TRANSPARENT, stroke));
            mDays[i].setTextColor(on ? Color.WHITE : mStrokeColor);
        }
    }

    public void setWeek(int week) {
        // Keeps only bits 0..6, so 0xFF becomes 0x7F, all seven days.
        mWeek = week & 0x7F;
        refresh();
    }

    public int getWeek() {
        return mWeek;
    }

    public void setStrokeColor(int color) {
        mStrokeColor = color;
        refresh();
    }

    public void setWeekChangeListener(WeekSetChangeListener listener) {
        mListener = listener;
    }
}
