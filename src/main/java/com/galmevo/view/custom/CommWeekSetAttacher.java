/*
 * Binds the eight day buttons of a week-picker layout and keeps them in sync with the weekday mask
 * mWeek. Each button's tag is its bit index: tv_sun has 0, tv_mon to tv_sat have 1–6, and tv_all
 * has -1. A tap flips one bit, or switches the whole mask between 0 and 127, then repaints the
 * selected states and reports the new mask to the listener. Colors given to setStyle or
 * setStyleColor only take effect when buildAttacher builds the backgrounds. The call order is
 * therefore: construct, optionally restyle, buildAttacher, then setWeek.
 */
package com.galmevo.view.custom;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.base.ui.utils.ViewUtil;

public class CommWeekSetAttacher implements android.view.View.OnClickListener{
    public enum WeekLayoutStyle{
        WHITE,
        BLACK
    }

    private ViewGroup mRootContainer;
    private float mStrokeSize = 0.5f;
    private int mMainColor;
    private int mStrokeColor;
    private int mBackgroudColor;
    /**
     * Mask of chosen days; 127 has all seven bits set, and negative values are treated as all
     * selected.
     */
    private int mWeek = 0;
    /**
     * Gets the new mask after each tap; setWeek does not notify it.
     */
    private OnWeekItemClickListener listener;


    private View mViewMon;
    private View mViewTues;
    private View mViewWend;
    private View mViewThur;
    private View mViewFri;
    private View mViewSat;
    private View mViewSun;
    private View mViewAll;


    public CommWeekSetAttacher(ViewGroup root) {
        this.mRootContainer = root;
        // Only a root with this exact id is accepted; any other id throws.
        if (mRootContainer.getId() != R.id.lil_week_kit_layout) {
            throw new IllegalArgumentException("need layout_timer_week_kit xml");
        }
        initView();
        // Stores the WHITE colors without drawing anything, so buildAttacher is still required.
        setStyle(WeekLayoutStyle.WHITE);
    }

    private View bindOnClickEvent(int viewRes, int weekPos) {
        // If the id is missing, findViewById gives null and the next call throws
        // NullPointerException.
        View view = mRootContainer.findViewById(viewRes);
        view.setOnClickListener(this);
        // The tag is the bit index that setWeekDayStatus and onClick read back.
        view.setTag(weekPos);
        return view;
    }

    private void initView(){
        mViewMon = bindOnClickEvent(R.id.tv_mon, 1);
        mViewTues = bindOnClickEvent(R.id.tv_tues, 2);
        mViewWend = bindOnClickEvent(R.id.tv_wedn, 3);
        mViewThur = bindOnClickEvent(R.id.tv_thur, 4);
        mViewFri = bindOnClickEvent(R.id.tv_fri, 5);
        mViewSat = bindOnClickEvent(R.id.tv_sat, 6);
        mViewSun = bindOnClickEvent(R.id.tv_sun, 0);
        // 全选
        mViewAll = bindOnClickEvent(R.id.tv_all, -1);

    }

    private void refreshAllView(){
        // The all button shows selected for 127, anything above it, or any negative mask. For
        // example, setWeek(-1) sets every bit, so all seven days show selected as well.
        mViewAll.setSelected(mWeek >= 127 || mWeek < 0);
        setWeekDayStatus(mViewMon);
        setWeekDayStatus(mViewTues);
        setWeekDayStatus(mViewWend);
        setWeekDayStatus(mViewThur);
        setWeekDayStatus(mViewFri);
        setWeekDayStatus(mViewSat);
        setWeekDayStatus(mViewSun);
    }

    private void setWeekDayStatus(View view){
        int pos = (int) view.getTag();
        // Selected when the day's bit is set. For example, mWeek 10 (binary 1010) selects tags 1
        // and 3.
        view.setSelected((mWeek & (1 << pos)) == (1 << pos));
    }

    private void setItemBackgroundDrawable(View view) {
        ViewUtil viewUtil = UiUtils.View;
        // Three circle drawables built from different color pairs feed one state list;
        // buildStateListDrawable decides which state each one serves.
        GradientDrawable white = viewUtil.buildShapeStrokeCircleDrawable(mMainColor, mMainColor, mStrokeSize);
        GradientDrawable mainBack = viewUtil.buildShapeStrokeCircleDrawable(mStrokeColor, mMainColor, mStrokeSize);
        GradientDrawable stroke = viewUtil.buildShapeStrokeCircleDrawable(mStrokeColor, mBackgroudColor, mStrokeSize);
        Drawable backgound = viewUtil.buildStateListDrawable(null, white, mainBack, stroke);

        ThemeManager.setBackground(view, backgound);
    }

    /**
     * Must run again after any color change, because setStyle and setStyleColor only store values.
     */
    public void buildAttacher(){
        setItemBackgroundDrawable(mViewMon);
        setItemBackgroundDrawable(mViewTues);
        setItemBackgroundDrawable(mViewWend);
        setItemBackgroundDrawable(mViewThur);
        setItemBackgroundDrawable(mViewFri);
        setItemBackgroundDrawable(mViewSat);
        setItemBackgroundDrawable(mViewSun);
        setItemBackgroundDrawable(mViewAll);
    }

    public void setStyleColor(int mainColor, int strokeColor, int backgroud){
        this.mMainColor = mainColor;
        this.mStrokeColor = strokeColor;
        this.mBackgroudColor = backgroud;
    }

    public void setStyle(WeekLayoutStyle style){
        int mainColor;
        int strokeColor;
        int backgroud;
        switch (style){
            case WHITE:
                // Both styles share comm_main as main color and differ only in stroke and
                // background.
                mainColor = ThemeManager.getColor(R.color.comm_main);
                strokeColor = ThemeManager.getColor(R.color.comm_black_15);
                backgroud = ThemeManager.getColor(R.color.comm_black_10);
                break;
            case BLACK:
                mainColor = ThemeManager.getColor(R.color.comm_main);
                strokeColor = ThemeManager.getColor(R.color.comm_week_set_stroke);
                backgroud = ThemeManager.getColor(R.color.comm_week_set_bg);
                break;
            default:
                return;
        }
        setStyleColor(mainColor, strokeColor, backgroud);
    }

    public void setWeek(int week){
        this.mWeek = week;
        refreshAllView();
    }

    public void setWeekItemClickListener(OnWeekItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_all) {
            // A full or negative mask clears to 0; any other mask becomes 127.
            mWeek = mWeek >= 127 || mWeek < 0 ? 0 : 127;
        } else {
            int pos = (Integer) v.getTag();
            pos = 1 << pos;
            // The view's selection is flipped first and then read back to choose between setting
            // and clearing the bit. Starting from 0, tapping tv_wedn (tag 3) gives 8.
            v.setSelected(!v.isSelected());
            mWeek = v.isSelected() ? (mWeek | pos) : (mWeek & ~pos);
        }
        // Repaints before notifying, so the listener sees views that already match the mask.
        refreshAllView();
        if (listener != null){
            listener.itemClick(mWeek);
        }
    }

    public interface OnWeekItemClickListener{
        void itemClick(int week);
    }
}
