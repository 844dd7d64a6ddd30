/*
 * Binds one timer row of a swipeable list. TimerListData carries the row's text, flags, tint color
 * and switch listener, and its getLayoutId names the row layout. The nested TimerListHolder finds
 * the row's views once, then fills them on each onBindView. setStyle switches the row between a
 * white palette (styles 0 and 1) and a black one (style 2); it writes some colors straight to
 * views and stores others in fields that onBindView reads later. Because holders are reused across
 * rows, onBindView sets every view in both branches of each check.
 */
package com.galmevo.timer.ui.data;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.timer.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

public class TimerListData extends BaseHolderData {

    /**
     * Shown as the main time text; when null or empty the time view turns INVISIBLE, so it still
     * keeps its space in the row.
     */
    public String time;

    /**
     * Drives both the switch's checked state and the row's colors: when false, the icon and time
     * use the style's disabled colors instead of the enabled ones.
     */
    public boolean enable;

    public String weekRepeat;

    public String action;

    /**
     * Tint for the color marker, where 0 means no marker; any nonzero value also keeps the action
     * container visible even with no action text and no extra description.
     */
    public int color_2;

    public boolean nextDay;

    /**
     * Chooses between two variants: true gives the period icon, smaller time text, the period
     * enable color and a visible "to" label; false gives the on/off icon and bigger time text.
     */
    public boolean timerTo;

    /**
     * Shown in the light text view, which turns GONE when this is null or empty.
     */
    public String extraDesc;

    /**
     * Optional; when null, the switch is left with no click listener at all.
     */
    public View.OnClickListener checkListener = null;

    @Override
    public int getLayoutId() {
        return R.layout.cmtm_list_item;
    }

    static class TimerListHolder extends BaseSwipeHolder<TimerListData> {

        private ImageView timerIcon;
        private TextView timerTime;
        private TextView timerNextDay;
        private TextView timerTimeTo;
        private TextView timerWeekRepeat;
        private TextView timerAction;
        private ImageView timerColor;
        private TextView timerLight;
        private CheckBox timerEnable;
        private View timerLine;
        private View timerBottomLine;
        private LinearLayout timerActionContainer;

        /**
         * Start values equal the white palette in setStyle, so rows bound before any style is set
         * still get colors. Only onBindView reads these three fields, so a change made by setStyle
         * shows on the next bind.
         */
        private int timerTimeColorDisable = ThemeManager.getColor(R.color.cmtm_white_item_time_disable);
        private int timerTimeColorAble = ThemeManager.getColor(R.color.cmtm_white_item_time);
        private int timerIconColorDisable = ThemeManager.getColor(R.color.cmtm_white_item_icon);

        public TimerListHolder(View itemView) {
            super(itemView);
            // 加载定时图标
            timerIcon = findViewById(R.id.timer_item_icon);
            // 加载定时时间
            timerTime = findViewById(R.id.timer_item_time);
            timerNextDay = findViewById(R.id.timer_item_next_day);
            timerTimeTo = findViewById(R.id.timer_item_time_to);
            // 加载定时重复星期
            timerWeekRepeat = findViewById(R.id.timer_item_week_repeat);
            // 加载定时动作
            timerAction = findViewById(R.id.timer_item_action);
            timerColor = findViewById(R.id.timer_item_color);
            timerLight = findViewById(R.id.timer_item_light);
            // 加载定时使能
            timerEnable = findViewById(R.id.timer_item_enable);
            // 加载底线
            timerLine = findViewById(R.id.timer_item_seperator);
            timerBottomLine = findViewById(R.id.timer_item_bootom_line);
            timerActionContainer = findViewById(R.id.timer_item_action_container);
        }

        @Override
        public void onBindView(final TimerListData data, int position) {
            super.onBindView(data, position);
            if (TextUtils.isEmpty(data.time)) {
                timerTime.setVisibility(View.INVISIBLE);
            } else {
                timerTime.setVisibility(View.VISIBLE);
                timerTime.setText(data.time);
            }
            // GONE, unlike the time view's INVISIBLE, lets the remaining texts close up the empty
            // space.
            if (TextUtils.isEmpty(data.weekRepeat)) {
                timerWeekRepeat.setVisibility(View.GONE);
            } else {
                timerWeekRepeat.setVisibility(View.VISIBLE);
                timerWeekRepeat.setText(data.weekRepeat);
            }
            if (TextUtils.isEmpty(data.action)) {
                timerAction.setVisibility(View.GONE);
            } else {
                timerAction.setVisibility(View.VISIBLE);
                timerAction.setText(data.action);
            }
            if (TextUtils.isEmpty(data.extraDesc)) {
                timerLight.setVisibility(View.GONE);
            } else {

                timerLight.setVisibility(View.VISIBLE);
                timerLight.setText(data.extraDesc);
            }
            // Hides the whole action area only when all three of its parts are absent; e.g. action
            // "On" with no extra description and color 0 keeps it visible.
            if (TextUtils.isEmpty(data.action) && TextUtils.isEmpty(data.extraDesc) && data.color_2 == 0) {
                timerActionContainer.setVisibility(View.GONE);
            } else {
                timerActionContainer.setVisibility(View.VISIBLE);
            }
            if (data.nextDay) {
                timerNextDay.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so the time does not shift
                // from row to row.
                timerNextDay.setVisibility(View.INVISIBLE);
            }
            // The theme dimensions are read as pixels and turned into sp, because setTextSize with
            // a single value treats it as sp.
            int textSize = 0;
            if (data.timerTo) {
                timerTimeTo.setVisibility(View.VISIBLE);
                textSize = SysUtils.Dimen.px2sp(ThemeManager.getDimens(R.dimen.cmtm_item_time_small));
                timerIcon.setImageResource(R.drawable.cmtm_item_period);
            } else {
                timerTimeTo.setVisibility(View.INVISIBLE);
                textSize = SysUtils.Dimen.px2sp(ThemeManager.getDimens(R.dimen.cmtm_item_time_big));
                timerIcon.setImageResource(R.drawable.cmtm_item_onoff);
            }
            // The enabled icon tint also depends on timerTo, so it is looked up per bind rather
            // than stored in a field.
            if (data.enable) {
                int id = data.timerTo ? R.color.cmtm_period_enable : R.color.cmtm_onoff_enable;
                // SRC_IN replaces the icon's colors with the tint but keeps its shape from the
                // drawable's alpha.
                timerIcon.setColorFilter(ThemeManager.getColor(id), PorterDuff.Mode.SRC_IN);
                timerTime.setTextColor(timerTimeColorAble);
            } else {
                timerIcon.setColorFilter(timerIconColorDisable, PorterDuff.Mode.SRC_IN);
                timerTime.setTextColor(timerTimeColorDisable);
            }
            timerTime.setTextSize(textSize);

            if (data.color_2 != 0) {
                timerColor.setVisibility(View.VISIBLE);
                // The one-argument setColorFilter blends with SRC_ATOP, drawing the tint over the
                // image's opaque pixels.
                timerColor.setColorFilter(data.color_2);
            } else {
                timerColor.setVisibility(View.GONE);
            }

            // 设置定时使能
            timerEnable.setChecked(data.enable);
            if (null != data.checkListener) {
                // The click goes through OnSwipeClickListener, which forwards it via onCompatClick
                // to the row's own listener.
                timerEnable.setOnClickListener(new OnSwipeClickListener() {
                    @Override
                    public void onCompatClick(View v) {
                        data.checkListener.onClick(v);
                    }
                });
            } else {
                // Clearing is needed because a recycled holder would otherwise keep the previous
                // row's listener.
                timerEnable.setOnClickListener(null);
            }
        }

        @Override
        public void setStyle(byte style) {
            super.setStyle(style);
            // Styles 0 and 1 share the white palette and style 2 uses the black one; any other
            // value leaves every color as it was.
            switch (style) {
                case 0:
                case 1:
                    itemView.setBackgroundColor(ThemeManager.getColor(R.color.comm_item_white));
                    timerTimeColorAble = ThemeManager.getColor(R.color.cmtm_white_item_time);
                    timerTimeColorDisable = ThemeManager.getColor(R.color.cmtm_white_item_time_disable);
                    timerNextDay.setTextColor(ThemeManager.getColor(R.color.cmtm_white_item_text));
                    timerTimeTo.setTextColor(ThemeManager.getColor(R.color.cmtm_white_item_text));
                    timerLine.setBackgroundColor(ThemeManager.getColor(R.color.cmtm_white_item_seperator));
                    timerBottomLine.setBackgroundColor(ThemeManager.getColor(R.color.cmtm_white_item_line));
                    timerWeekRepeat.setTextColor(ThemeManager.getColor(R.color.cmtm_white_item_text));
                    timerAction.setTextColor(ThemeManager.getColor(R.color.cmtm_white_item_text));
                    timerLight.setTextColor(ThemeManager.getColor(R.color.cmtm_white_item_text));
                    timerEnable.setButtonDrawable(ThemeManager.getDrawable(R.drawable.bsvw_selector_checkbox_switch));
                    timerEnable.setBackgroundColor(ThemeManager.getColor(R.color.cmtm_white_item_bg));
                    // Stored, not applied, because the icon's tint also depends on the row's
                    // enable flag, which only onBindView knows.
                    timerIconColorDisable = ThemeManager.getColor(R.color.cmtm_white_item_icon);
                    break;
                case 2:
                    itemView.setBackgroundColor(ThemeManager.getColor(R.color.comm_item_black));
                    timerTimeColorAble = ThemeManager.getColor(R.color.cmtm_black_item_time);
                    timerTimeColorDisable = ThemeManager.getColor(R.color.cmtm_black_item_time_disable);
                    timerNextDay.setTextColor(ThemeManager.getColor(R.color.cmtm_black_item_text));
                    timerTimeTo.setTextColor(ThemeManager.getColor(R.color.cmtm_black_item_text));
                    timerLine.setBackgroundColor(ThemeManager.getColor(R.color.cmtm_black_item_seperator));
                    timerBottomLine.setBackgroundColor(ThemeManager.getColor(R.color.cmtm_black_item_line));
                    timerWeekRepeat.setTextColor(ThemeManager.getColor(R.color.cmtm_black_item_text));
                    timerAction.setTextColor(ThemeManager.getColor(R.color.cmtm_black_item_text));
                    timerLight.setTextColor(ThemeManager.getColor(R.color.cmtm_black_item_text));
                    timerEnable.setButtonDrawable(ThemeManager.getDrawable(R.drawable.bsvw_selector_checkbox_switch_black));
                    timerEnable.setBackgroundColor(ThemeManager.getColor(R.color.cmtm_black_item_bg));
                    timerIconColorDisable = ThemeManager.getColor(R.color.cmtm_black_item_icon);
                    break;
                default:
                    break;
            }
        }
    }
}
