/*
 * Edits a list of minute-of-day integers and a weekday bitmask passed in through the intent
 * extras, and returns the edited list when the user saves. onCreate reads the extras, sets the
 * layout and wires the two lists. onStart calls refreshUi, which rebuilds the row models from the
 * shared value list and notifies both adapters. Tapping a row opens either a time wheel dialog or
 * the weekday grid dialog, chosen by the row's title; both write into value in place. curWeek
 * keeps the last confirmed weekday mask so that cancelling the grid can restore it, and Save
 * writes value back and finishes.
 */
package com.galmevo.linkagecustom.uis.uiTypes;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class SetTimeActivity extends BaseActivity{
    /**
     * In both period styles the slots differ from this one: value.get(0) is the start time and
     * value.get(1) is the end time, both in minutes.
     */
    public static final int STYLE_TIMER = 0; // value.get(0) == timer time value.get(value.size()-1) week bits(0-6)
    public static final int STYLE_PERIOD = 1; // 周期性选择器:选择一个时间段,并可设置重复属性
    public static final int STYLE_PERIOD_NOREPEAT = 2; //非周期性选择器:选择一个时间段
    /**
     * Holds the bundle from the launching intent; Save writes the edited list back into this same
     * bundle, so every other extra the caller sent is returned with the result.
     */
    private Bundle Extras;


    /**
     * Each constant's ordinal is the position of its view in the weekBtArr array in
     * showWeekDialog. For the seven day constants it is also that day's bit index, from Sunday at
     * bit 0 to Saturday at bit 6, so WEEK_BT_TUES (ordinal 2) maps to 0x04.
     */
    private enum WeekBtTags {
        WEEK_BT_SUN,WEEK_BT_MON, WEEK_BT_TUES, WEEK_BT_WED, WEEK_BT_THUR, WEEK_BT_FRI, WEEK_BT_SAT
        , WEEK_BT_ALL_DAY, WEEK_BT_OK, WEEK_BT_CANCEL
    }
    /**
     * These constants pick which slot of value a time dialog reads and writes: TYPE_ONOFF and
     * TYPE_PERIOD_START use index 0, TYPE_PERIOD_END uses index 1.
     */
    private static final int TYPE_ONOFF = 0;
    private static final int TYPE_PERIOD_START = 1;
    private static final int TYPE_PERIOD_END = 2;

    /**
     * Set from the extras at start, replaced when the week dialog's OK is pressed, and copied back
     * into the mask on Cancel.
     */
    private int curWeek;//调整日期之前的值
    /**
     * If "key.style" is absent, getInt falls back to this field's current value, which is 0, so
     * the page then behaves as STYLE_TIMER.
     */
    private int style;

    //timer: value.get(0) is the time in minutes, value.get(value.size()-1) holds the week bits
    //period: start/end mins (style = STYLE_PERIOD 需要 value.get(value.size()-1) 来获取周界)
    private ArrayList<Integer> value;
    /**
     * listTime shows the time rows; listDetail shows the period repeat row, if there is one.
     */
    private ListView listTime, listDetail;
    private ArrayList<TimerEditItem> timeItems = new ArrayList<TimerEditItem>();
    private ArrayList<TimerEditItem> detailItems = new ArrayList<TimerEditItem>();
    private TimerEditAdapter timeAdpater = new TimerEditAdapter();
    private TimerEditAdapter detailAdpater = new TimerEditAdapter();

    /**
     * This field is never reassigned, so the white-style branches are always the ones taken.
     */
    private boolean styleWhite = true;


    /**
     * Requires extras that hold a non-empty "key.arr" list; the last element is read at once as
     * the starting weekday mask.
     */
    private void getIntentData() {
        Extras = getIntent().getExtras();
        style = Extras.getInt("key.style", style);
        value = Extras.getIntegerArrayList("key.arr");
        curWeek = value.get(value.size()-1);
    }


    @Override
    protected void initSubView() {
        super.initSubView();

        listTime = (ListView) findViewById(R.id.timer_edit_time_list);
        listDetail = (ListView) findViewById(R.id.timer_edit_detail_list);
        // The base layout's top bar is hidden, and the title bar set up in initUi is used in its
        // place.
        findViewById(R.id.view_top_bar).setVisibility(View.GONE);
    }


    /**
     * Uses listTime and listDetail, so it relies on initSubView having already found them.
     */
    private void initUi() {
        setTitleVisibility(true);
        setTimerPageStyle();
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The same Extras bundle goes back to the caller with its "key.arr" entry replaced
                // by the edited list; 10002 is the result code the caller receives.
                Extras.putIntegerArrayList("key.arr", value);
                intent.putExtras(Extras);
                setResult(10002, intent);
                finish();
            }
        });
        if (style == STYLE_PERIOD || style == STYLE_PERIOD_NOREPEAT) {
            setTitle(R.string.timer_edit_period);
        } else {
            setTitle(R.string.time_edit_set);
        }

        // The adapters start with a null list, so they report zero rows until refreshUi supplies
        // data in onStart.
        listTime.setAdapter(timeAdpater);
        listDetail.setAdapter(detailAdpater);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.timer_edit_page);
        initUi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rows are rebuilt every time the screen becomes visible, so they match whatever value
        // holds at that point.
        refreshUi();
    }

    // all time stored as minites
    public int getHour(int time) {
        // 615 minutes gives 10.
        return time / 60;
    }

    public int getMin(int time) {
        // 615 minutes gives 15.
        return time % 60;
    }

    /**
     * Formats as zero-padded HH:mm: 615 gives "10:15" and 65 gives "01:05". The hour is not
     * wrapped, so 1500 gives "25:00".
     */
    public String getTimeDesc(int time) {
        int hour = getHour(time);
        int min = getMin(time);
        return String.format("%02d", hour) + ":" + String.format("%02d", min);
    }

    // 返回周字符串描述
    private String getRepeatDescV2(int week) {
        String desc;
        String[] ss = new String[]{
                getString(R.string.timer_week_sun),
                getString(R.string.timer_week_mon),
                getString(R.string.timer_week_tues),
                getString(R.string.timer_week_wed),
                getString(R.string.timer_week_thur),
                getString(R.string.timer_week_fri),
                getString(R.string.timer_week_sat)};

        if (week == 0) {
            desc = getString(R.string.timer_desp_no_repeat);
        } else if (week == 127) {
            desc = getString(R.string.timer_week_every_day);
        } else if (week == 0x3E) {
            desc = getString(R.string.timer_week_workday);
        } else if (week == 0x41) {
            desc = getString(R.string.timer_week_weekend);
        } else {
            desc = getString(R.string.week);
            // The loop visits Monday to Saturday first and then maps i == 6 to index 0, so Sunday
            // is listed last. For example, mask 0x05 lists Tue and then Sun.
            for (int i = 0; i < 7; ++i) {
                int index = i + 1;
                if (index == 7) {
                    index = 0;
                }
                if ((week & (0x0001 << index)) > 0) {
                    desc += ss[index] + " ";
                }
            }
            // Drops the space left after the last appended day name.
            desc = desc.substring(0, desc.length() - 1);
        }
        return desc;
    }


    /**
     * Builds zero-padded labels "00" to "23", one for each hour.
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> hourList = new ArrayList<String>();
        for (int i = 0; i < 24; ++i) {
            hourList.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(hourList, 0);
    }

    /**
     * Builds zero-padded labels "00" to "59", one for each minute.
     */
    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> minList = new ArrayList<String>();
        for (int i = 0; i < 60; ++i) {
            minList.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(minList, 0);
    }

    // 设置定时器 快速设置
    private void showTimeSelecDialog(final int type) {
        // If the list is null or empty, the method returns without opening any dialog.
        if (value == null || value.size() == 0) return;

        String title = "";
        // The same index sets the wheels' starting position here and, through finalType, the slot
        // written in onSure.
        int index = 0;

        switch (type) {
            case TYPE_ONOFF:
                title = getString(R.string.time_set);
                index = 0;
                break;
            case TYPE_PERIOD_START:
                title = getString(R.string.v3_electric_begin_time);
                index = 0;
                break;
            case TYPE_PERIOD_END:
                title = getString(R.string.v3_electric_end_time);
                index = 1;
                break;
            default:
                break;
        }

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        // For 615 minutes the hour wheel starts at 615 / 60 % 60 = 10 and the minute wheel at 615
        // % 60 = 15.
        CustomWheelViewHelper.CustomWheelItem itemHour = CustomWheelViewHelper.buildWheelItem()
                .label(getString(R.string.timeformat_hour))
                .addDataSource(TimeUtils.getHourDescs()).wheelIndex(0)
                .currentValue(value.get(index) / 60 % 60);
        CustomWheelViewHelper.CustomWheelItem itemMin = CustomWheelViewHelper.buildWheelItem()
                .label(getString(R.string.timeformat_min))
                .addDataSource(TimeUtils.getMinDescs()).wheelIndex(1)
                .currentValue(value.get(index) % 60);
        // A wheel whose data source is empty is left out of the dialog.
        if (!LnkgCustomUtils.isEmpty(itemHour.dataSource))
            items.add(itemHour);
        if (!LnkgCustomUtils.isEmpty(itemMin.dataSource))
            items.add(itemMin);

        final int finalType = type;
        CustomWheelViewHelper.showCustomWheelDialog(this, title, items,
                new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                    @Override
                    public void onSure(String... selectedValue) {
                        try {
                            // The listener acts only when it gets exactly three strings; it reads
                            // the first two as hour and minute and ignores any other length.
                            if (selectedValue != null && selectedValue.length == 3) {
                                // This local value hides the field of the same name, which is why
                                // the writes below go through SetTimeActivity.this.value. For
                                // example, "08" and "30" give 8 * 60 + 30 = 510.
                                int value = LnkgCustomUtils.parseInt(selectedValue[0]) * 60 + LnkgCustomUtils.parseInt(selectedValue[1]);
                                switch (finalType) {
                                    case TYPE_ONOFF:
                                    case TYPE_PERIOD_START:
                                        // 设定的时间使用分钟表示
                                        SetTimeActivity.this.value.set(0, value);
                                        break;
                                    case TYPE_PERIOD_END:
                                        SetTimeActivity.this.value.set(1, value);
                                        break;
                                }
                                refreshUi();
                            }
                        } catch (Exception e) {
                            Log.Activity.e("selectedValue to integer err: " + e);
                        }
                    }
                });
    }

    // 设置定时器 快速设置
    private void showTimeSelecDialog1(final int type) {
        String title = "";

        CustomWheelViewHelper.CustomWheelItem hourItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getHourDescs())
                .label(getString(R.string.timeformat_hour))
                .wheelIndex(0);
        CustomWheelViewHelper.CustomWheelItem minItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getMinDescs())
                .label(getString(R.string.timeformat_min))
                .wheelIndex(1);

        switch (type) {
            case TYPE_ONOFF:
                title = getString(R.string.time_set);
                hourItem.currentValue(getHour(value.get(0)));
                minItem.currentValue(getMin(value.get(0)));
                break;
            case TYPE_PERIOD_START:
                title = getString(R.string.v3_electric_begin_time);
                hourItem.currentValue(getHour(value.get(0)));
                minItem.currentValue(getMin(value.get(0)));
                break;
            case TYPE_PERIOD_END:
                title = getString(R.string.v3_electric_end_time);
                hourItem.currentValue(getHour(value.get(1)));
                minItem.currentValue(getMin(value.get(1)));
                break;
            default:
                break;
        }

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        items.add(hourItem);
        items.add(minItem);

        final int finalType = type;
        CustomWheelViewHelper.showCustomWheelDialog(this, title, items,
                new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
                    @Override
                    public void onSure(final String... selectedValue) {
                        // Selections with a length other than three are ignored; the first two
                        // strings are hour and minute, converted to total minutes.
                        if (selectedValue != null && selectedValue.length == 3) {
                            switch (finalType) {
                                case TYPE_ONOFF:
                                    // 设定的时间使用分钟表示
                                    value.set(0, LnkgCustomUtils.parseInt(selectedValue[0]) * 60
                                            + LnkgCustomUtils.parseInt(selectedValue[1]));
                                    break;
                                case TYPE_PERIOD_START:
                                    value.set(0, LnkgCustomUtils.parseInt(selectedValue[0]) * 60
                                            + LnkgCustomUtils.parseInt(selectedValue[1]));
                                    break;
                                case TYPE_PERIOD_END:
                                    value.set(1, LnkgCustomUtils.parseInt(selectedValue[0]) * 60
                                            + LnkgCustomUtils.parseInt(selectedValue[1]));
                                    break;
                            }
                            refreshUi();
                        }
                    }
                });
    }

    /**
     * Passes its arguments straight to UIHelper.showDefualtDialog with this activity.
     */
    private void showWheelDialog(CustomSlidDialog.WheelViewDialogAttach adp, View.OnClickListener listener, String title) {

        UIHelper.showDefualtDialog(SetTimeActivity.this, adp, listener, title);
    }

    // 设置定时器 快速设置
    private void showWeekDialog() {
        // The day buttons edit the mask in value as soon as they are tapped. OK makes that mask
        // the new curWeek and refreshes the rows, while Cancel writes curWeek back into value.
        final CustomSlidDialog wheelDialog = CustomSlidDialog.weekSelectDialog(this);
        wheelDialog.setTitleTextColor(getResources().getColor(R.color.main_color));
        wheelDialog.setTitleLineColor(getResources().getColor(R.color.main_color));
        wheelDialog.setTitleBackgroundColor(getResources().getColor(R.color.background_light_10));
        final View view;
        view  = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
        setWeekSelectorWhiteStyle(view);
        wheelDialog.setContentViewOnly(view);

        // The order must match WeekBtTags, because each view is tagged with WeekBtTags.values()[i]
        // and looked up by ordinal later.
        int[] weekBtArr = new int[]{
                R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed,
                R.id.bt_thur, R.id.bt_fri, R.id.bt_sat,
                R.id.bt_all_day, R.id.ok_container, R.id.cancel_container};
        final ArrayList<View> weekDialogViews = new ArrayList<View>();

        for (int i = 0; i < weekBtArr.length; ++i) {
            View btVIew = view.findViewById(weekBtArr[i]);
            weekDialogViews.add(btVIew);
            btVIew.setTag(WeekBtTags.values()[i]);
        	// When the app language is Polish, the all-day button text is set to 8sp.
        	if (weekBtArr[i] == R.id.bt_all_day) {
                if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
                    ((Button) btVIew).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                }
            }
            // each bit of value.get(value.size() - 1) indicates a weekday
            if (i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
                // Only the seven day buttons take their starting selection from the mask, using
                // bit i; for example, mask 0x3E selects Mon to Fri.
                if ((value.get(value.size() - 1) & (0x0001 << i)) > 0) {
                    btVIew.setSelected(true);
                } else {
                    btVIew.setSelected(false);
                }
            }
            // 点击事件
            btVIew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeekBtTags weekBtTag = (WeekBtTags) v.getTag();
                    switch (weekBtTag) {
                        case WEEK_BT_ALL_DAY:
                            for (int j = 0; j <= WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); ++j) {
                                // 如果not all day,则设置为全选, 否则all day selected 时, 设置为全不选
                                weekDialogViews.get(j).setSelected(value.get(value.size() - 1) != 127);
                            }
                            value.set(value.size() - 1, value.get(value.size() - 1) == 127 ? 0 : 127);
                            break;
                        case WEEK_BT_OK:
                            // Accepts the edited mask as the confirmed one.
                            curWeek = value.get(value.size() - 1);
                            wheelDialog.dismiss();
                            refreshUi();
                            break;
                        case WEEK_BT_CANCEL:
                            // Puts back the last confirmed mask. No refresh is needed, because the
                            // rows were last built from that mask.
                            value.set(value.size() - 1, curWeek);
                            wheelDialog.dismiss();
                            break;
                        default:
                            // The day buttons land here. They flip their own selection and then
                            // set or clear the bit at their ordinal.
                            v.setSelected(!v.isSelected());
                            if (v.isSelected()) {
                                value.set(value.size() - 1, value.get(value.size() - 1) | (0x0001 << weekBtTag.ordinal()));
                            } else {
                                // 0x7F minus the day's bit keeps only the other six day bits. For
                                // example, clearing Monday from 0x0B gives 0x0B & 0x7D = 0x09, and
                                // any bits above 6 are cleared as well.
                                value.set(value.size() - 1, value.get(value.size() - 1) & (0x007F - (0x0001 << weekBtTag.ordinal())));
                            }
                            // Keeps the all-day button's state matched to the mask after each
                            // single-day change.
                            checkSelectWeekAllDay(weekDialogViews);
                            break;
                    }
                }
            });
        }
        // Sets the all-day button's starting state from the mask before the dialog appears.
        checkSelectWeekAllDay(weekDialogViews);
        wheelDialog.show();
    }


    /**
     * The size check makes sure index 7, the all-day view, exists. That button is selected only
     * when the mask equals exactly 127.
     */
    private void checkSelectWeekAllDay(ArrayList<View> viewList) {
        if (viewList != null && viewList.size() > WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
            if (value.get(value.size() - 1) == 127) {
                viewList.get(WeekBtTags.WEEK_BT_ALL_DAY.ordinal()).setSelected(true);
            } else {
                viewList.get(WeekBtTags.WEEK_BT_ALL_DAY.ordinal()).setSelected(false);
            }
        }
    }

    private void refreshUi() {
        getListItems();
        // The separator is only ever hidden, never shown again. For STYLE_PERIOD_NOREPEAT and
        // STYLE_TIMER the detail list stays empty, so it is hidden on the first refresh.
        if (detailItems.size() == 0) {
            findViewById(R.id.block1_seperator).setVisibility(View.GONE);
        }
        timeAdpater.notifyDataSetChanged();
        detailAdpater.notifyDataSetChanged();
    }

    /**
     * Both lists are cleared and refilled in place, and the adapters are handed the same list
     * objects again before being notified.
     */
    private void getListItems() {
        timeItems.clear();
        detailItems.clear();
        getTimeListItems();
        getDetailListItem();
        timeAdpater.setListData(timeItems);
        detailAdpater.setListData(detailItems);
    }

    private void getTimeListItems() {
        // The period styles get a start row and an end row. STYLE_TIMER gets a time row and a
        // repeat row. Any other style value produces no rows.
        if (style == STYLE_PERIOD || style == STYLE_PERIOD_NOREPEAT) {
            TimerEditItem timeItem = new TimerEditItem();
            timeItem.title = getString(R.string.v3_electric_begin_time);
            timeItem.time = getTimeDesc(value.get(0));
            timeItem.week = null;
            timeItems.add(timeItem);

            timeItem = new TimerEditItem();
            timeItem.title = getString(R.string.v3_electric_end_time);
            timeItem.time = getTimeDesc(value.get(1));
            timeItem.week = null;
            timeItems.add(timeItem);

        } else if (style == STYLE_TIMER) {
            TimerEditItem timeItem = new TimerEditItem();
            timeItem.title = getString(R.string.time_set);
            timeItem.time = getTimeDesc(value.get(0));
            timeItem.week = null;
            timeItems.add(timeItem);

            timeItem = new TimerEditItem();
            timeItem.title = getString(R.string.time_repeat);
            timeItem.time = null;
            timeItem.week = getRepeatDescV2(value.get(value.size() - 1));
            timeItems.add(timeItem);
        }
    }

    private void getDetailListItem() {
        // Only STYLE_PERIOD gets the repeat row, and it goes in the lower list;
        // STYLE_PERIOD_NOREPEAT has no weekday editing at all.
        if (style == STYLE_PERIOD) {
            TimerEditItem item = new TimerEditItem();
            item.title = getString(R.string.time_repeat);
            item.time = null;
            item.week = getRepeatDescV2(value.get(value.size() - 1));
            detailItems.add(item);
        }
    }

    /**
     * Both lists use this adapter; each one shows the TimerEditItem list it was last given through
     * setListData.
     */
    class TimerEditAdapter extends BaseAdapter {
        private ArrayList<TimerEditItem> list;

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public TimerEditItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused. Every visible property below is set on each call, so
            // a recycled row does not keep stale text or visibility.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_style_timer_edit, null);
            }
            RelativeLayout relayout = (RelativeLayout)convertView.findViewById(R.id.rel_normal_style);
            RelativeLayout.LayoutParams relParam = (RelativeLayout.LayoutParams) relayout.getLayoutParams();
            // Every row gets the same fixed height from R.dimen.height_60.
            relParam.height = parent.getContext().getResources().getDimensionPixelSize(R.dimen.height_60);
            relayout.setLayoutParams(relParam);
            TimerEditItem item = getItem(position);
            TextView txtTitle = (TextView)convertView.findViewById(R.id.timer_edit_title);
            TextView txtTime = (TextView)convertView.findViewById(R.id.timer_edit_time);
            TextView txtWeek = (TextView)convertView.findViewById(R.id.timer_edit_week);
            ImageView imgColor = (ImageView)convertView.findViewById(R.id.timer_edit_color);
            CheckBox chkEnable = (CheckBox)convertView.findViewById(R.id.timer_edit_enable);
            ImageView imgRightArrow  = (ImageView)convertView.findViewById(R.id.timer_edit_right_arrow);
            TextView txlight = (TextView)convertView.findViewById(R.id.timer_edit_light);
            if(styleWhite){
            	convertView.findViewById(R.id.rl_timer_edit_bar).setBackgroundColor(Color.WHITE);
            	// The title is drawn in near-opaque black, while the time, week and arrow use a
            	// lighter translucent black.
            	txtTitle.setTextColor(0xDA000000);
            	txtTime.setTextColor(0x9A000000);
            	txtWeek.setTextColor(0x9A000000);
            	imgRightArrow.setColorFilter(0x9A000000, PorterDuff.Mode.MULTIPLY);
            }
            
            txlight.setVisibility(View.GONE);
            txtTitle.setText(item.title);
            if(item.time != null) {
                txtTime.setVisibility(View.VISIBLE);
                txtTime.setText(item.time);
            } else {
                txtTime.setVisibility(View.GONE);
            }

            if(item.week != null){
                txtWeek.setVisibility(View.VISIBLE);
                txtWeek.setText(item.week);
            } else {
                txtWeek.setVisibility(View.GONE);
            }

            imgColor.setVisibility(View.GONE);
            chkEnable.setVisibility(View.GONE);
            imgRightArrow.setVisibility(View.VISIBLE);

            // Which dialog opens is decided by comparing the row title with the same localized
            // strings used to build the rows, so the titles and these checks must stay in step. A
            // title that matches none of them does nothing.
            convertView.findViewById(R.id.rl_timer_edit_bar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TimerEditItem ti = getItem(position);
                    String title = ti.title;
                    if (title.equals(getString(R.string.v3_electric_begin_time))) {
                        showTimeSelecDialog(TYPE_PERIOD_START);
                    } else if (title.equals(getString(R.string.v3_electric_end_time))) {
                        showTimeSelecDialog(TYPE_PERIOD_END);
                    } else if (title.equals(getString(R.string.time_set))) {
                        showTimeSelecDialog(TYPE_ONOFF);
                    } else if (title.equals(getString(R.string.time_repeat))) {
                        showWeekDialog();
                    }
                }
            });
            return convertView;
        }

        public void setListData(ArrayList<TimerEditItem> l) {
            list = l;
        }
    }


    /**
     * When time is null the time text is hidden, and when week is null the week text is hidden.
     */
    class TimerEditItem {
        String title;
        String time;
        String week;
    }


    /**
     * Reads listTime and listDetail, so it must run after initSubView has assigned them. The dark
     * branch only recolours the title bar.
     */
    private void setTimerPageStyle() {
        if (styleWhite) {
        	((LinearLayout)findViewById(R.id.ll_timer_edit_page)).setBackgroundColor(Color.WHITE);
        	listTime.setBackgroundColor(Color.WHITE);
        	listTime.setDivider(new ColorDrawable(getResources().getColor(R.color.grey)));
        	listTime.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.timer_edit_top_line));
        	listDetail.setBackgroundColor(Color.WHITE);
        	listDetail.setDivider(new ColorDrawable(getResources().getColor(R.color.gray)));
        	listDetail.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.timer_edit_top_line));
        	findViewById(R.id.view_top).setBackgroundColor(0x1A000000);
        	findViewById(R.id.view_time_list_top).setBackgroundColor(0x1A000000);
        	findViewById(R.id.view_time_list_bottom).setBackgroundColor(0x1A000000);
        	findViewById(R.id.view_detail_list_top).setBackgroundColor(0x1A000000);
        	findViewById(R.id.view_detail_list_bottom).setBackgroundColor(0x1A000000);
        	
        }else {
        	setTitleBackgroudColor(getResources().getColor(R.color.dark));
        }
	}
    /**
     * Gives the week grid a white background, grey pressed-state backgrounds for OK and Cancel,
     * and a colour state list for the eight toggle buttons; it also applies the Polish small-text
     * rule to the all-day button.
     */
    private void setWeekSelectorWhiteStyle(View view) {
    	view.setBackgroundColor(getResources().getColor(R.color.white));
    	((RelativeLayout)view.findViewById(R.id.cancel_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
    	((TextView)view.findViewById(R.id.bt_cancel)).setTextColor(getResources().getColor(R.color.main_color));
    	((RelativeLayout)view.findViewById(R.id.ok_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
    	((TextView)view.findViewById(R.id.bt_ok)).setTextColor(getResources().getColor(R.color.main_color));
    	int [] weekBtArr = new int[]{
                R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed,
                R.id.bt_thur, R.id.bt_fri, R.id.bt_sat,
                R.id.bt_all_day};
    	for(int weekBtId : weekBtArr) {
    		((Button)view.findViewById(weekBtId)).setBackgroundResource(R.drawable.week_bt_bg_gray);
    		ColorStateList csl = getResources().getColorStateList(R.color.color_state_white_or_black);
    		((Button)view.findViewById(weekBtId)).setTextColor(csl);
    		if(weekBtId == R.id.bt_all_day){
    			if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_PL)) {
    				((Button)view.findViewById(R.id.bt_all_day)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
    			}
    		}
    	}
	}

}
