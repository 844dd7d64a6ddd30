/*
 * Edits one period timer of an air-plug device as a list of tappable rows, either an existing
 * timer picked by id or a newly generated one. onCreate reads the handle, id and style extras,
 * finds the device and its TimerApi, and keeps a working copy in taskTimer. It then builds one
 * Bundle per row in data for the inner adapter. Row taps open wheel dialogs that write straight
 * into taskTimer, and the week picker does the same for week. Switching between simple and advance
 * mode resets taskTimer's values and rebuilds the rows. Save sends taskTimer with modify and, on
 * success, patches the cached timer array and finishes with result 1.
 */
package com.galmevo.airplug;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirplugPeriodTimer;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class AirPlugPeriodExtTimerEditActivity extends BaseActivity {
    /**
     * Chooses which rows initListItemData builds: true gives time rows only, false adds a mode row
     * and, when supportTempSet allows, a temperature row.
     */
    private boolean isSimepleTimer = true;
    private View btnSimpleMode;
    private View btnAdvanceMode;
    private Button btnSave;
    private ViewGroup viewGroupTimerMode;
    private ListView sigleList;
    private TimeEditItemAdapter adapter;
    /**
     * Device handle, timer id and row style, all read from the intent extras; a timerId of 0 means
     * a timer is being added.
     */
    private int handle;
    private int timerId;
    private int style;
    private TimerApi timerObj;
    private AirPlug aPlug;
    /**
     * Timers returned by timerObj.getPeriodTimers(); searched by findTimerById and patched by
     * setTimerData after a successful save.
     */
    private AirplugPeriodTimer[] aPlugPeriodTimer;
    /**
     * Working timer that every dialog and the week picker write into; its values reach the device
     * only through modify on save.
     */
    private AirplugPeriodTimer taskTimer;
    /**
     * Wheel entries for the mode dialog; a position in this list becomes taskTimer.mode, so the
     * order here is what maps text to mode values.
     */
    private ArrayList<String> modeList;
    /**
     * One Bundle per visible row with keys title, desc, show_right_ic, show_ext and ext_data; the
     * last slot is always the week row.
     */
    private Bundle[] data;

    /**
     * Codes routed from a row tap to showWheelDialog; a tap on a row whose title matches none of
     * them carries 0 and opens nothing.
     */
    private static final int ACTION_SET_MODE = 0x10;
    private static final int ACTION_SET_TEMP = 0x20;
    private static final int ACTION_SET_TIME_ON = 0x30;
    private static final int ACTION_SET_TIME_OFF = 0x40;

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.btn_sigle_list_page_bottom) { // save
            // The save is dropped silently when this permission check fails.
            if (!PermissionManager.checkPermission(704)) {
                return;
            }
            // modify returns 0 on success; -5 gets a message with the on and off descriptions put
            // in place of X and Y, and any other non-zero value gets the generic failure text.
            int result = taskTimer.modify(handle);
            if (result == -5) { // on and off time conflict
                String on = taskTimer.getOnDesc(this).trim();
                String off = taskTimer.getOffDesc(this).trim();
                AlertToast.showAlert(this, getString(R.string.select_on_or_off_time).replace("X", on).replace("Y", off));
            } else if (result != 0) {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            } else {
                // Keeps the cached array in step with what was just saved before closing.
                setTimerData(taskTimer);
                setResult(1);
                finish();
            }
        } else if (id == R.id.air_plug_ext_timer_simple) {
            // The selection guard matters because onClickSimple and onClickAdvance overwrite the
            // timer's values, so tapping the active mode again would throw away the user's edits.
            if (!btnSimpleMode.isSelected()) {
                onClickSimple();
            }
        } else if (id == R.id.air_plug_ext_timer_advance) {
            if (!btnAdvanceMode.isSelected()) {
                onClickAdvance();
            }
        }
    }

    @Override
    protected void initSubView() {
        // Reads timerId and taskTimer, so initTimerData must already have succeeded or the
        // taskTimer calls below throw.
        super.initSubView();
        viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
        btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
        btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);

        sigleList = (ListView) findViewById(R.id.listview_sigle);
        btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);

        setSubViewOnClickListener(btnSave);
        setSubViewOnClickListener(btnSimpleMode);
        setSubViewOnClickListener(btnAdvanceMode);

        modeList = new ArrayList<>();
        modeList.add(getString(R.string.eq_air_btn_auto));
        modeList.add(getString(R.string.eq_air_btn_cold));
        modeList.add(getString(R.string.eq_air_btn_hum));
        modeList.add(getString(R.string.eq_air_btn_wind));
        modeList.add(getString(R.string.eq_air_btn_hot));

        // An existing timer hides the mode switch and keeps its own simple or advance kind. A new
        // timer starts in simple mode with simple values, and style 2 also hides the switch.
        if (timerId != 0) {
            viewGroupTimerMode.setVisibility(View.GONE);
            isSimepleTimer = taskTimer.isSimpleTimer();
        } else {
            if (style == 2) {
                isSimepleTimer = true;
                viewGroupTimerMode.setVisibility(View.GONE);
            }
            btnSimpleMode.setSelected(true);
            taskTimer.setSimpleTimerValues();
        }
        // A transparent selector lets each row show its own pressed background from
        // buildBgSeletorDrawable.
        sigleList.setSelector(new ColorDrawable(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: the extras supply the handle and id that initTimerData needs, and a
        // failed lookup finishes the activity before any layout is set.
        getExtraData();
        if (!initTimerData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("error param!");
            finish();
            return;
        }
        setContentView(R.layout.activity_sigle_listview_);
        // data must be filled before the adapter is attached, because getCount reads data.length.
        initListItemData();
        adapter = new TimeEditItemAdapter();
        sigleList.setAdapter(adapter);
        if (timerId == 0) {
            setTitle(getString(R.string.plug_time_add));
        } else {
            setTitle(getString(R.string.plug_time_edit));
        }
    }

    private void getExtraData() {
        // Without extras, handle, timerId and style all stay 0, which means add mode with both on
        // and off rows.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            timerId = bundle.getInt("id");
            style = bundle.getInt("style");
        }
    }

    /**
     * 初始化列表条目数据
     */
    private void initListItemData() {
        // Sizes data first; each branch below then fills exactly the slots that initDataArray
        // counted. Example: style 0, advance mode, temperature supported gives mode, temperature,
        // begin, end and week at index 4.
        initDataArray();

        if (style == 1) { // 仅开
            if (isSimepleTimer) {
                setItemData(0, getString(R.string.v3_electric_begin_time), taskTimer.getOnTime(), true, false);
            } else {
                if (supportTempSet()) {
                    setItemData(0, getString(R.string.v3_layout_mode), taskTimer.getModeName(this), true, false);
                    setItemData(1, getString(R.string.appli_aircleaner_temper_desp), taskTimer.getTempStr(this), true, false);
                    setItemData(2, getString(R.string.v3_electric_begin_time), taskTimer.getOnTime(), true, false);
                } else {
                    setItemData(0, getString(R.string.v3_layout_mode), taskTimer.getModeName(this), true, false);
                    setItemData(1, getString(R.string.v3_electric_begin_time), taskTimer.getOnTime(), true, false);
                }
            }
            // Style 1 pins offHour to 24 every time the rows are rebuilt.
            taskTimer.offHour = 24;
        } else if (style == 2) { // 仅关
            // Style 2 pins onHour to 24 before applying simple values, and only an end-time row is
            // shown.
            taskTimer.onHour = 24;
            taskTimer.setSimpleTimerValues();
            setItemData(0, getString(R.string.v3_electric_end_time), taskTimer.getOffTime(), true, false);
        } else { // 开 + 关
            if (isSimepleTimer) {
                setItemData(0, getString(R.string.v3_electric_begin_time), taskTimer.getOnTime(), true, false);
                setItemData(1, getString(R.string.v3_electric_end_time), taskTimer.getOffTime(), true, false);
            } else {
                if (supportTempSet()) {
                    setItemData(0, getString(R.string.v3_layout_mode), taskTimer.getModeName(this), true, false);
                    setItemData(1, getString(R.string.appli_aircleaner_temper_desp), taskTimer.getTempStr(this), true, false);
                    setItemData(2, getString(R.string.v3_electric_begin_time), taskTimer.getOnTime(), true, false);
                    setItemData(3, getString(R.string.v3_electric_end_time), taskTimer.getOffTime(), true, false);
                } else {
                    setItemData(0, getString(R.string.v3_layout_mode), taskTimer.getModeName(this), true, false);
                    setItemData(1, getString(R.string.v3_electric_begin_time), taskTimer.getOnTime(), true, false);
                    setItemData(2, getString(R.string.v3_electric_end_time), taskTimer.getOffTime(), true, false);
                }
            }
        }
        // The week row is always last, has no right icon and takes its days from taskTimer.week.
        setItemData(data.length - 1, getString(R.string.timer_desp_repeat), "", false, true); // 周期选择
    }

    /**
     * 初始化数据
     */
    private void initDataArray() {
        // Length is rows plus one week row, e.g. style 1 simple is 1 + 1 = 2 and style 0 advance
        // without temperature is 3 + 1 = 4. A size that disagrees with initListItemData leaves a
        // null Bundle for getView or overruns the array.
        if (style == 1) { // 仅开启
            if (isSimepleTimer) {
                data = new Bundle[2];
            } else {
                if (supportTempSet()) {
                    data = new Bundle[4];
                } else {
                    data = new Bundle[3];
                }
            }
        } else if (style == 2) { // 仅关闭
            data = new Bundle[2];
        } else {
            if (isSimepleTimer) {
                data = new Bundle[3];
            } else {
                if (supportTempSet()) {
                    data = new Bundle[5];
                } else {
                    data = new Bundle[4];
                }
            }
        }
    }

    /**
     * 设置项目数据
     */
    private void setItemData(int idx, String title, String desc, boolean showRightIc, boolean showExt) {
        // A fresh Bundle replaces whatever the slot held from an earlier build.
        data[idx] = new Bundle();
        data[idx].putString("title", title);
        data[idx].putString("desc", desc);
        data[idx].putBoolean("show_right_ic", showRightIc);
        data[idx].putBoolean("show_ext", showExt);
        if (showExt) {
            // ext_data is written only for the week row; getView reads it only when show_ext is
            // true.
            data[idx].putInt("ext_data", taskTimer.week);
        }
    }

    private boolean supportTempSet() {
        // False when there is no timer or when mode is 3. Because the mode dialog rebuilds the
        // list, changing mode can add or remove the temperature row.
        boolean canSetTemp = (taskTimer != null && taskTimer.mode != 3);
        return canSetTemp;
    }

    private void showDefualtDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener listener, String title) {
        UIHelper.showDefualtDialog(this, attach, listener, title);
    }

    private void showWheelDialog(int what, final TextView desc) {
        // Any code other than the four actions, including 0, opens no dialog.
        if (what == ACTION_SET_MODE) {
            showModeDialog(desc);
        } else if (what == ACTION_SET_TEMP) {
            showTempDialog(desc);
        } else if (what == ACTION_SET_TIME_ON) {
            showTimeDialog(desc, true);
        } else if (what == ACTION_SET_TIME_OFF) {
            showTimeDialog(desc, false);
        }
    }

    private void onClickSimple() {
        // Simple mode takes values from setSimpleTimerValues; advance mode takes them from aPlug
        // through setTimerValues.
        taskTimer.setSimpleTimerValues();
        refreshAddTimerList(true);
    }

    private void onClickAdvance() {
        taskTimer.setTimerValues(aPlug);
        refreshAddTimerList(false);
    }

    private void refreshAddTimerList(boolean isSimpleTimer) {
        // Updates the flag and both buttons' selection, then rebuilds data, whose length may
        // change, before asking the list to redraw.
        isSimepleTimer = isSimpleTimer;
        btnSimpleMode.setSelected(isSimepleTimer);
        btnAdvanceMode.setSelected(!isSimepleTimer);
        initListItemData();
        adapter.notifyDataSetChanged();
    }

    private AirplugPeriodTimer findTimerById(int id) {
        // Linear scan that returns the first timer with a matching id, or null when the array is
        // missing or has no match.
        AirplugPeriodTimer timer = null;
        if (aPlugPeriodTimer != null) {
            for (AirplugPeriodTimer timerItem : aPlugPeriodTimer) {
                if (id == timerItem.id) {
                    timer = timerItem;
                    break;
                }
            }
        }
        return timer;
    }

    private StringWheelAdapter getHourAdapter() {
        // Gives 24 labels "00" to "23"; getMinAdapter below gives 60 labels "00" to "59".
        ArrayList<String> hourDescs = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            hourDescs.add(String.format("%02d", i));
        }
        StringWheelAdapter adapter = new StringWheelAdapter(hourDescs, 0);
        return adapter;
    }

    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> minDescs = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            minDescs.add(String.format("%02d", i));
        }
        StringWheelAdapter adapter = new StringWheelAdapter(minDescs, 0);
        return adapter;
    }

    private boolean initTimerData() {
        boolean isCreateNew = false;
        DevInfo device = null;
        // A phone user looks the device up by handle directly; otherwise the device is the master
        // device of the user found by that handle.
        if (isPhoneUser) {
            device = CLib.DevLookup(handle);
        } else {
            UserInfo userInfo = UserManager.sharedUserManager().findUserByHandle(handle);
            if (userInfo != null) {
                device = userInfo.getMasterDeviceInfo();
            }
        }
        if (device != null) {
            aPlug = device.airPlug;
        }
        // Without a device or its airPlug there is nothing to edit, and onCreate then shows the
        // offline message.
        if (device == null || aPlug == null) {
            return false;
        }
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(device);
        if (wuDev != null) {
            timerObj = wuDev.getTimerApi(device);
            if (timerObj != null) {
                // getPeriodTimers must return an AirplugPeriodTimer array, or this cast throws.
                aPlugPeriodTimer = (AirplugPeriodTimer[]) timerObj.getPeriodTimers();
                if (timerId != 0) {
                    AirplugPeriodTimer timer = findTimerById(timerId);
                    if (timer != null) {
                        // Edits go to a copy made with the copy constructor, so the cached entry
                        // changes only when setTimerData runs after a save.
                        taskTimer = new AirplugPeriodTimer(timer);
                        taskTimer.resetTimeData();
                        return true;
                    }
                }
                // unknown timer id falls back to a new timer
                taskTimer = (AirplugPeriodTimer) timerObj.generatePeriodTimer();
                isCreateNew = true;
            }
        }
        // Also false when no device-type class or no TimerApi is found.
        return isCreateNew;
    }


    private void setTimerData(@NonNull AirplugPeriodTimer timer) {
        if (aPlugPeriodTimer != null) {
            // Every entry with a matching id is replaced, since the loop has no break; if no entry
            // shares timer.id, the array stays as it is.
            for (int i = 0; i < aPlugPeriodTimer.length; i++) {
                if (aPlugPeriodTimer[i].id == timer.id) {
                    aPlugPeriodTimer[i] = timer;
                }
            }
        }
    }

    private class TimeEditItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Count and items come straight from data, so rebuilding data and calling
            // notifyDataSetChanged is enough to refresh the list.
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is inflated on every call and convertView is not used, so each row
            // starts with an empty ext area.
            final TimeItemHodler hodler = new TimeItemHodler(parent);
            View layout = hodler.itemRoot;
            layout.setTag(hodler);
            final Bundle itemData = data[position];
            hodler.title.setText(itemData.getString("title"));
            hodler.desc.setText(itemData.getString("desc"));
            if (itemData.getBoolean("show_right_ic")) {
                // Rows marked with a right icon have it tinted with main_color; other rows have
                // the image cleared.
                hodler.itemIc.setColorFilter(main_color);
            } else {
                hodler.itemIc.setImageDrawable(null);
            }

            if (itemData.getBoolean("show_ext")) { // 星期设置控件
                WeekSelectView view = new WeekSelectView(parent.getContext());
                view.setWeek(itemData.getInt("ext_data"));
                view.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
                    @Override
                    public void weekChangeLister(WeekSelectView weekSelView, int weekSet) {
                        // Week edits go straight into taskTimer; data's ext_data is refreshed only
                        // on the next rebuild through setItemData.
                        taskTimer.week = weekSet;
                    }
                });
                hodler.addExtraContent(view);
            } else {
                hodler.resetItemExt();
            }
            setOnItemClickListener(hodler, itemData.getString("title"));
            return layout;
        }

        private void setOnItemClickListener(final TimeItemHodler hodler, String title) {
            // Rows are routed by comparing their title with the localized strings, so the week row
            // matches none and keeps action 0.
            int action = 0;
            if (getString(R.string.v3_layout_mode).equals(title)) {
                action = ACTION_SET_MODE;
            } else if (getString(R.string.appli_aircleaner_temper_desp).equals(title)) {
                action = ACTION_SET_TEMP;
            } else if (getString(R.string.v3_electric_begin_time).equals(title)) {
                action = ACTION_SET_TIME_ON;
            } else if (getString(R.string.v3_electric_end_time).equals(title)) {
                action = ACTION_SET_TIME_OFF;
            }

            final int finalAction = action;
            hodler.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's own desc view is passed along, so the dialog can update that row's
                    // text in place.
                    showWheelDialog(finalAction, hodler.desc);
                }

            });
        }

    }

    private class TimeItemHodler {
        private View itemRoot; // 总布局
        private TextView title; // 标题
        private TextView desc; // 描述
        private ImageView itemIc; // 图标
        private FrameLayout itemExt; // 扩展内容
        private View bar; // 点击空间
        /**
         * Pixel height for a row's empty ext area, taken from 16dp.
         */
        private int extItemDefHeight;

        @SuppressWarnings("deprecation")
        public TimeItemHodler(ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            desc = (TextView) itemRoot.findViewById(R.id.item_desc);
            itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
            extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16.0F);
            bar.setBackgroundDrawable(buildBgSeletorDrawable());
            itemExt.setBackgroundDrawable(new ColorDrawable(0));
        }

        public void addExtraContent(View view) {
            // When the ext area already has a positive height, that height becomes its top margin
            // and it takes the bar's height. For example, the 16dp default becomes a 16dp top
            // margin. The picker is added only while the area is empty.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
            if (layoutParams.height > 0) {
                layoutParams.topMargin = layoutParams.height;
                layoutParams.height = bar.getLayoutParams().height;
                itemExt.setLayoutParams(layoutParams);
            }
            if (itemExt.getChildCount() == 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                itemExt.addView(view, params);
            }
        }

        public void resetItemExt() {
            // Removes any picker and gives the ext area back its fixed 16dp height, so rows
            // without a picker keep a blank gap.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, extItemDefHeight);
            itemExt.removeAllViews();
            itemExt.setLayoutParams(params);
        }
    }

    private Drawable buildBgSeletorDrawable() {
        // StateListDrawable picks the first matching state, so the pressed state must come before
        // the empty catch-all set. Both states draw deep-gray lines, on light gray when pressed
        // and on white otherwise.
        StateListDrawable drawable = new StateListDrawable();
        Drawable pressed = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
                getResources().getColor(R.color.light_gray));
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);

        Drawable normal = new LineDrawable(getResources().getColor(R.color.deep_gray_line),
                getResources().getColor(R.color.white));
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    /**
     * Fills its background color, then draws 2px lines along the top and bottom edges; alpha and
     * color filter calls are ignored.
     */
    private class LineDrawable extends Drawable {
        private int lineColor;
        private int bgColor;
        private Paint mPaint;

        public LineDrawable(int lineColor, int bgColor) {
            this.lineColor = lineColor;
            this.bgColor = bgColor;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(this.lineColor);
        }

        @Override
        public void draw(Canvas canvas) {
            // Sizes come from the canvas, not from getBounds.
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            canvas.drawColor(bgColor);
            canvas.drawLine(0, 0, width, 0, mPaint);
            canvas.drawLine(0, height, width, height, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }

    }


    private void showModeDialog(final TextView modeDes) {
        // The stored mode is used as the wheel's starting position within modeList.
        CustomWheelViewHelper.CustomWheelItem item = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(modeList).currentValue(taskTimer.mode);

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        items.add(item);
        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... values) {
                // Only a result with exactly three values is applied; anything else leaves
                // taskTimer unchanged.
                if (values != null && values.length == 3) {
                    // The chosen text's position in modeList becomes the mode; the list is then
                    // rebuilt because the temperature row depends on the mode.
                    taskTimer.mode = (byte) modeList.indexOf(values[0]);
                    modeDes.setText(taskTimer.getModeName(getBaseContext()));
                    refreshAddTimerList(isSimepleTimer);
                }
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.v3_layout_mode), items, listener);
    }

    private void showTempDialog(final TextView tempDes) {
        // The wheel lists temperatures from 16 to 30, so the stored value is shifted by 16 to get
        // a position, e.g. 26 becomes position 10.
        CustomWheelViewHelper.CustomWheelItem item = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(MyUtils.getTempDescs(this, 16, 30))
                .currentValue(taskTimer.temp - 16)
                .label(MyUtils.getTempUintString(this));

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        items.add(item);
        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... values) {
                if (values != null && values.length == 3) {
                    // The chosen label is parsed back into a temperature rather than derived from
                    // its wheel position.
                    taskTimer.temp = (byte)LnkgCustomUtils.parseIntTemp(values[0]);
                    tempDes.setText(taskTimer.getTempStr(getBaseContext()));
                }
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.appli_aircleaner_temper_desp), items, listener);
    }

    private void showTimeDialog(final TextView timeDes, final boolean isOnTime) {
        // The dialog title is the end-time string unless the on time is being edited.
        int stringId = R.string.v3_electric_end_time;
        if(isOnTime){
            stringId = R.string.v3_electric_begin_time;
        }

        CustomWheelViewHelper.CustomWheelItem item1 = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getHourDescs());
        CustomWheelViewHelper.CustomWheelItem item2 = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getMinDescs());

        // Both wheels start at the stored hour and minute of whichever end is being edited.
        if(isOnTime){
            item1.currentValue(taskTimer.onHour);
            item2.currentValue(taskTimer.onMinutes);
        }else{
            item1.currentValue(taskTimer.offHour);
            item2.currentValue(taskTimer.offMinutes);
        }

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<CustomWheelViewHelper.CustomWheelItem>();
        items.add(item1);
        items.add(item2);
        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... values) {
                // values[0] is read as the hour and values[1] as the minute, then the row text is
                // refreshed from taskTimer.
                if (values != null && values.length == 3) {
                    if(isOnTime){
                        taskTimer.onHour = LnkgCustomUtils.parseInt(values[0]);
                        taskTimer.onMinutes = LnkgCustomUtils.parseInt(values[1]);
                        timeDes.setText(taskTimer.getOnTime());
                    }else{
                        taskTimer.offHour = LnkgCustomUtils.parseInt(values[0]);
                        taskTimer.offMinutes = LnkgCustomUtils.parseInt(values[1]);
                        timeDes.setText(taskTimer.getOffTime());
                    }

                }
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(stringId), items, listener);
    }
}
