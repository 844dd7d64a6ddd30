/*
 * Shows a bottom dialog with seven weekday toggle buttons and an all button, and keeps the
 * selection in a seven-bit mask, with bit 0 for Sunday through bit 6 for Saturday. initArguments
 * loads the mask from the arguments, and getContentView builds the buttons and marks them from it.
 * On each tap, onClick updates both the button states and the mask, which getWeekValue returns.
 */
package com.galmevo.view.dialog.fragment;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

public class WeekChoseDialogFragment extends BaseDialogFragment implements View.OnClickListener{
    private static final String KEY_WEEK_VALUE = "k.wcdf.week_value";
    /**
     * All seven day bits set, 0b1111111; setWeekValue also uses it as a mask that keeps only the
     * day bits.
     */
    private static final int WEEK_VALUE_ALL = 0x7f;

    @DrawableRes private int mBtnSelectorRid = 0;
    @ColorRes private int mBtnColorRid = 0;

    private int mWeekValue = 0;
    /**
     * One slot per WeekBtTags value, eight in all; the last slot gets the all button, the same
     * view as mBtnAll.
     */
    private Button[] mButtons = new Button[WeekBtTags.values().length];
    private Button mBtnAll;

    public WeekChoseDialogFragment() {
        setContentGravity(Gravity.BOTTOM);
        setAutoHandleLayout(true);
        setAutoPadding(false);

        setTouchCancelEnable(false);
    }

    static WeekChoseDialogFragment buildInstance(int weekValue) {
        WeekChoseDialogFragment fragment = new WeekChoseDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_WEEK_VALUE, weekValue);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Selects the all button only when every one of the seven day bits is set.
     */
    private void checkWeekAllDay() {
        if (mWeekValue == WEEK_VALUE_ALL) {
            mBtnAll.setSelected(true);
        } else {
            mBtnAll.setSelected(false);
        }
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.bsvw_dialog_fragment_week_chose,container,false);
        // mColorBgRid is assigned by initSelfStyle for the current style.
        layout.setBackgroundColor(ThemeManager.getColor(mColorBgRid));

        mBtnAll = (Button) layout.findViewById(R.id.bsvw_btn_dialog_all);
        int[] btIds = {R.id.bsvw_btn_dialog_sun, R.id.bsvw_btn_dialog_mon,
                R.id.bsvw_btn_dialog_tue, R.id.bsvw_btn_dialog_wed,
                R.id.bsvw_btn_dialog_thu, R.id.bsvw_btn_dialog_fri,
                R.id.bsvw_btn_dialog_sat, R.id.bsvw_btn_dialog_all};
        // The id order must match the WeekBtTags ordinals, because each button is tagged with the
        // value at its index and that ordinal is its bit.
        for (int i = 0; i < mButtons.length && i < btIds.length; i++) {
            mButtons[i] = (Button) layout.findViewById(btIds[i]);
            mButtons[i].setBackgroundResource(mBtnSelectorRid);
            mButtons[i].setTextColor(ThemeManager.getColorStateList(mBtnColorRid));
            mButtons[i].setOnClickListener(this);
            mButtons[i].setTag(WeekBtTags.values()[i]);
            // At index 7, the all button, bit 1 << 7 is never set once setWeekValue has masked the
            // value, so that button is synced after the loop.
            if ((mWeekValue & (1 << i)) != 0) {
                mButtons[i].setSelected(true);
            } else {
                mButtons[i].setSelected(false);
            }
        }
        checkWeekAllDay();
        return layout;
    }

    public int getWeekValue() {
        return mWeekValue;
    }

    @Override
    protected boolean initArguments(@NonNull Bundle bundle) {
        // A missing key gives 0, meaning no day is selected.
        setWeekValue(bundle.getInt(KEY_WEEK_VALUE, 0));
        return true;
    }

    @Override
    protected void initSelfStyle(){
        super.initSelfStyle();
        switch (getStyle()) {
            case 0:
            case 1:
                mBtnSelectorRid = R.drawable.bsvw_selector_week_chose_white_bt;
                mBtnColorRid = R.color.bsvw_color_state_black_or_white;

                mColorBgRid = R.color.comm_white;
                break;

            case 2:
                mBtnSelectorRid = R.drawable.bsvw_selector_week_chose_black_bt;
                mBtnColorRid = R.color.bsvw_color_week_chose_btn_text;

                mColorBgRid = R.color.bsvw_week_chose_bg;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Object tags = v.getTag();
        if(!(tags instanceof WeekBtTags)){
            return;
        }
        WeekBtTags checkTag = (WeekBtTags) tags;
        switch (checkTag) {
            // If not every day is set, selects every button, this one included, and sets the mask
            // to 0x7f; otherwise deselects all of them and sets the mask to 0.
            case WEEK_ALL: {
                for(Button btn : mButtons){
                    btn.setSelected(mWeekValue != WEEK_VALUE_ALL);
                }
                mWeekValue = mWeekValue != WEEK_VALUE_ALL ? WEEK_VALUE_ALL : 0;
            }break;

            default: {
                v.setSelected(!v.isSelected());
                // Sets the day bit if the button is now selected, or clears it by masking with
                // 0x7f minus that bit. For example, Tuesday has ordinal 2, so 0x7f becomes 0x7f &
                // 0x7b = 0x7b and the all button is deselected.
                mWeekValue = v.isSelected() ?
                        (mWeekValue | (1 << checkTag.ordinal())) :
                        mWeekValue & (WEEK_VALUE_ALL - (1 << checkTag.ordinal()));
                checkWeekAllDay();
            }break;
        }
    }

    /**
     * 设置七天天数
     * @param week 星期位值, 仅保留低7位
     */
    public void setWeekValue(int week) {
        // Any bits above bit 6 are dropped; for example, 0xff becomes 0x7f.
        this.mWeekValue = WEEK_VALUE_ALL & week;
    }

    /**
     * Ordinals 0 to 6 are the bit positions of the days in the mask; the last value tags the all
     * button and has no bit.
     */
    public static enum WeekBtTags{
        WEEK_SUN,
        WEEK_MON,
        WEEK_TUE,
        WEEK_WED,
        WEEK_THU,
        WEEK_FIR,
        WEEK_STA,
        WEEK_ALL,
    }
}
