/*
 * Edits or creates one heating-valve timer (CommTimerExtHv) of the RF slave given by the intent's
 * handle, shown as a list of tappable rows. onCreate reads the extras, and initTimerData either
 * copies the timer with the given id into the activity's fields or fills in defaults for the
 * style. The style (1, 3 or 6) and the simple or advanced mode decide which rows initListItemData
 * builds. A tapped row's title picks a wheel dialog whose confirm handler writes back into those
 * shared fields and into the row text. Saving copies the fields into the timer through
 * setCommTimer and sends it with modify.
 */
package com.galmevo.rf.heating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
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

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtHv;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HeatingValveStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class HeatingTimerEditActivity extends BaseActivity {
    /**
     * Timer being edited: the stored entry found by id, or a new object for a new timer.
     * setCommTimer fills it and the save button sends it.
     */
    private CommTimerExtHv commTimerExtHv;

    /**
     * Id from the intent. 0 means a new timer; any other value is looked up in the slave's timer
     * list.
     */
    private int timerId;
    /**
     * Length of the timer in minutes from the start time hour:min. The end time shown in rows is
     * derived from it by getOffHour and getOffMin.
     */
    private short duration;
    /**
     * Taken from the intent for new timers and from the timer itself when editing. An off timer of
     * style 1 shows only the start time and repeat rows and holds the minimum temperature.
     */
    private boolean isOff;
    /**
     * Simple or advanced mode. It decides the row layout for styles 1 and 3 and is switched by the
     * two mode buttons.
     */
    private boolean isSimepleTimer = true;

    // 时钟控制栏
    private ViewGroup viewGroupTimerMode;
    private View btnSimpleMode;
    private View btnAdvanceMode;

    /**
     * Timer style from the intent. The values 1, 3 and 6 choose the rows, the defaults and the
     * title, and setCommTimer writes the style into the timer's type.
     */
    private int style; // 定时器的类型
    /**
     * Device handle from the intent, used both to look up the slave in UserManager and as the
     * target of modify.
     */
    private int handle;

    private ListView sigleList;
    private Button btnSave;

    private TimeEditItemAdapter adapter;
    /**
     * Row models, one Bundle per row with title, desc, show_right_ic and show_ext, plus ext_data
     * for the week row. initListItemData rebuilds the whole array.
     */
    private Bundle[] data;

    /**
     * The slave's timer list, kept so findTimerById can search it.
     */
    private ArrayList<CommTimer> commTimers;

    /**
     * Row actions. setOnItemClickListener picks one from a row's title, and showWheelDialog
     * dispatches on it.
     */
    private static final int ACTION_TEMP_PERIOD = 0;
    private static final int ACTION_START_TEMP = 1;
    private static final int ACTION_END_TEMP = 2;
    private static final int ACTION_SET_TEMP = 3;
    private static final int ACTION_SET_TIME_ON = 4;
    private static final int ACTION_SET_TIME_OFF = 5;
    private static final int ACTION_TIME_PERIOD = 6;

    /**
     * Whole-degree part used for the advanced-mode defaults in setTimerValues, paired with the
     * tenths digit of the first wheel entry.
     */
    private static final int TEMP_INTERVAL = 16;

    /**
     * Minutes added to the current time to give the default start of a new off timer.
     */
    private static final int DEF_OFF_INTERVAL = 30;

    // 智能温控时段时间默认值
    private static final int INTELL_TEMP_TIME_DEFAULT_START = 7;
    /**
     * Default smart-control period, 07:00 to 22:00. initTimerData turns it into hour 7 and a
     * duration of 60*(22-7) = 900 minutes.
     */
    private static final int INTELL_TEMP_TIME_DEFAULT_END = 22;

    /**
     * Start time. Together with duration it gives the end time.
     */
    private byte hour;
    private byte min;
    /**
     * Repeat days, in the form WeekSelectView shows and reports. The week row's listener writes it
     * back directly.
     */
    private byte week;
    /**
     * Each temperature is kept as a whole part and a tenths digit, the same split the timer object
     * uses. The set temperature belongs to style 1 advanced, start and end to style 3 advanced,
     * and min and max to style 6.
     */
    private byte tmp_int;
    private byte tmp_dec;
    private byte start_tmp_int;
    private byte start_tmp_dec;
    private byte end_tmp_int;
    private byte end_tmp_dec;
    private byte max_tmp_int;
    private byte max_tmp_dec;
    private byte min_tmp_int;
    private byte min_tmp_dec;

    /**
     * Scratch selection shared by the dialogs. It is a wheel index in the temperature dialogs and
     * an hour in the period dialog, and it is set from the stored values when those dialogs open.
     */
    private int mSelIndex; // 选中的index
    private int mSelIndex2; // 选中的index
    /**
     * Default smart-control range in whole degrees, written into min_tmp_int and max_tmp_int with
     * zero tenths.
     */
    private static final int TEMP_MIN = 15;
    private static final int TEMP_MAX = 18;
    /**
     * Wheel temperatures built by initTempValue. getHeatTempInt, getHeatTempDec and the
     * temperature wheels read it, so it must be filled before any dialog or setTimerValues runs.
     */
    private float[] tempValues;

    @Override
    public void CallbackHandler(int event_id, int parama, int paramb) {
        super.CallbackHandler(event_id, parama, paramb);
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event_id, parama, paramb));

        switch (event_id) {
            case 1297:
                finish();
                break;
            case 2004:
                AlertToast.showAlert(HeatingTimerEditActivity.this, getString(R.string.common_timer_conflict));
                break;
            case 1298:
            case 2002:
            case 2003:
                AlertToast.showAlert(HeatingTimerEditActivity.this, getString(R.string.common_fail));
                break;
            default:
                break;
        }

    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        switch (view.getId()) {
            case R.id.air_plug_ext_timer_advance:
                if (!btnAdvanceMode.isSelected()) {
                    onClickAdvance();
                }
                break;
            case R.id.air_plug_ext_timer_simple:
                if (!btnSimpleMode.isSelected()) {
                    onClickSimple();
                }
                break;
            case R.id.btn_sigle_list_page_bottom:
                if (!PermissionManager.checkPermission(1901)) {
                    return;
                }
                setCommTimer();
                int ret = commTimerExtHv.modify(handle, 0);
                if (ret != 0) {
                    AlertToast.showAlert(this, getString(R.string.common_fail));
                } else {
                    this.setResult(1);
                    finish();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Switching to advanced mode first sets the advanced default temperatures, then rebuilds the
     * rows so they show them.
     */
    private void onClickAdvance() {
        setTimerValues();
        refreshAddTimerList(false);
    }

    /**
     * Switching to simple mode resets the temperatures to the simple values before the rows are
     * rebuilt.
     */
    private void onClickSimple() {
        setSimpleTimerValues();
        refreshAddTimerList(true);
    }

    /**
     * 刷新Listview界面
     *
     * @param bSimple
     */
    private void refreshAddTimerList(boolean bSimple) {
        // The flag must change before initListItemData, which sizes and fills the rows from it.
        isSimepleTimer = bSimple;
        btnSimpleMode.setSelected(isSimepleTimer);
        btnAdvanceMode.setSelected(!isSimepleTimer);
        initListItemData();
        adapter.notifyDataSetChanged();
    }

    /**
     * Advanced defaults: the set, start and end temperatures each get whole part TEMP_INTERVAL and
     * the tenths digit of the first wheel entry. This needs tempValues to be built.
     */
    public void setTimerValues() {
        tmp_int = TEMP_INTERVAL;
        tmp_dec = getHeatTempDec(0);
        start_tmp_int = TEMP_INTERVAL;
        start_tmp_dec = getHeatTempDec(0);
        end_tmp_int = TEMP_INTERVAL;
        end_tmp_dec = getHeatTempDec(0);
    }

    /**
     * Simple mode stores -1 for the set and start temperatures and the minimum heating temperature
     * as the end one, split into whole part and tenths. For example, a float value like 5.5 splits
     * into 5 and (55 % 10) = 5.
     */
    private void setSimpleTimerValues() {
        tmp_int = -1;
        tmp_dec = -1;
        start_tmp_int = -1;
        start_tmp_dec = -1;
        end_tmp_int = (byte)HeatingValveStat.HEATING_TEMP_MIN;
        end_tmp_dec = (byte) ((HeatingValveStat.HEATING_TEMP_MIN * 10) % 10);
    }

    /**
     * Off timers hold the minimum heating temperature as their set temperature, split the same way
     * as in setSimpleTimerValues.
     */
    private void setTimerOff() {
        tmp_int = (byte)HeatingValveStat.HEATING_TEMP_MIN;
        tmp_dec = (byte) ((HeatingValveStat.HEATING_TEMP_MIN * 10) % 10);
    }

    /**
     * Returns false when the slave or its timer list is missing, when the device is offline (after
     * closing the screen), or when the id is not found. Editing copies every field of the found
     * timer. A new timer starts at the current time, with style-specific defaults.
     */
    private boolean initTimerData() {
        Slave slave = (Slave) UserManager.getObjByHandle(handle, this.isPhoneUser);
        if (slave != null && slave.comm_timer != null) {
            if (slave != null) {
                DevInfo devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
                // The offline check runs before any field is touched.
                if (devInfo != null && !devInfo.is_online) {// 离线淡出
                    AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
                    HeatingTimerEditActivity.this.finish();
                    return false;
                }
            }
            commTimers = slave.comm_timer.timers;
            if (timerId != 0) {
                // A missing id returns false here, which makes onCreate close the screen.
                commTimerExtHv = (CommTimerExtHv) findTimerById(timerId);
                if (commTimerExtHv == null) {
                    return false;
                }

                hour = commTimerExtHv.hour;
                min = commTimerExtHv.min;
                week = commTimerExtHv.week;
                duration = commTimerExtHv.duration;
                tmp_int = commTimerExtHv.tmp_int;
                tmp_dec = commTimerExtHv.tmp_dec;
                start_tmp_int = commTimerExtHv.start_tmp_int;
                start_tmp_dec = commTimerExtHv.start_tmp_dec;
                end_tmp_int = commTimerExtHv.end_tmp_int;
                end_tmp_dec = commTimerExtHv.end_tmp_dec;
                max_tmp_int = commTimerExtHv.max_tmp_int;
                max_tmp_dec = commTimerExtHv.max_tmp_dec;
                min_tmp_int = commTimerExtHv.min_tmp_int;
                min_tmp_dec = commTimerExtHv.min_tmp_dec;
            } else {
                commTimerExtHv = new CommTimerExtHv();
                Calendar nowTime;
                nowTime = Calendar.getInstance();
                hour = (byte) nowTime.get(Calendar.HOUR_OF_DAY);
                min = (byte) nowTime.get(Calendar.MINUTE);

                // Defaults by style: a new off timer of style 1 starts 30 minutes from now, style
                // 3 runs for 30 minutes, and style 6 covers the default period with the default
                // temperature range.
                if (style == 1 && isOff) {
                    // Carries the extra minutes into the hour and wraps at midnight. At 23:45,
                    // (45+30)/60 = 1, so hour becomes (23+1)%24 = 0 and min becomes 75%60 = 15,
                    // giving 00:15.
                    hour = (byte) ((hour + (min + DEF_OFF_INTERVAL) / 60) % 24);
                    min = (byte) ((min + DEF_OFF_INTERVAL) % 60);
                } else if (style == 3) {
                    duration = (short) (30);
                } else if (style == 6) {
                    hour = INTELL_TEMP_TIME_DEFAULT_START;
                    min = 0;
                    duration = 60 * (INTELL_TEMP_TIME_DEFAULT_END - INTELL_TEMP_TIME_DEFAULT_START);
                    min_tmp_int = TEMP_MIN;
                    min_tmp_dec = 0;
                    max_tmp_int = TEMP_MAX;
                    max_tmp_dec = 0;
                    week = (byte) 0x3e;
                }
            }
            return true;
        } else {
            return false;
        }

    }

    /**
     * Linear search by id. It returns null when the list is missing or no entry matches, and the
     * first match if ids repeat.
     */
    private CommTimer findTimerById(int id) {
        if (commTimers != null) {
            Iterator<CommTimer> iterator = commTimers.iterator();
            while (iterator.hasNext()) {
                CommTimer timer = iterator.next();
                if (id == timer.id) {
                    return timer;
                }
            }
        }
        return null;
    }

    /** 设置commTime中的值 */
    private void setCommTimer() {
        commTimerExtHv.type = (byte) style;
        commTimerExtHv.enable = true;
        commTimerExtHv.hour = hour;
        commTimerExtHv.min = min;
        commTimerExtHv.week = week;
        commTimerExtHv.duration = duration;
        commTimerExtHv.tmp_int = tmp_int;
        commTimerExtHv.tmp_dec = tmp_dec;
        commTimerExtHv.start_tmp_int = start_tmp_int;
        commTimerExtHv.start_tmp_dec = start_tmp_dec;
        commTimerExtHv.end_tmp_int = end_tmp_int;
        commTimerExtHv.end_tmp_dec = end_tmp_dec;
        commTimerExtHv.max_tmp_int = max_tmp_int;
        commTimerExtHv.max_tmp_dec = max_tmp_dec;
        commTimerExtHv.min_tmp_int = min_tmp_int;
        commTimerExtHv.min_tmp_dec = min_tmp_dec;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The extras give handle, id and style; initTimerData needs them; and
        // the temperature table must exist before the rows or dialogs use it.
        super.onCreate(savedInstanceState);
        getExtraData();
        if (!initTimerData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("error param!");
            finish();
            return;
        }
        tempValues = initTempValue();

        setContentView(R.layout.activity_sigle_listview_);
        // The rows are built before the adapter is created, because the adapter reads data
        // directly.
        initListItemData();
        adapter = new TimeEditItemAdapter();
        sigleList.setAdapter(adapter);

        // Style 6 gets its own title whether the timer is new or existing.
        if (style == 6) {
            setTitle(R.string.smart_tempe);
        } else if (timerId == 0) {
            setTitle(getString(R.string.plug_time_add));
        } else {
            setTitle(getString(R.string.plug_time_edit));
        }
    }

    /**
     * Without extras the fields keep their defaults, and id 0 makes initTimerData treat the timer
     * as new.
     */
    private void getExtraData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle");
            timerId = bundle.getInt("id");
            style = bundle.getInt("style");
            isOff = bundle.getBoolean("isOff");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
        btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
        btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);
        sigleList = (ListView) findViewById(R.id.listview_sigle);
        btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);
        setSubViewOnClickListener(btnSave);
        setSubViewOnClickListener(btnSimpleMode);
        setSubViewOnClickListener(btnAdvanceMode);

        if (style == 6) {
            viewGroupTimerMode.setVisibility(View.GONE);
        } else if (timerId != 0) {
            viewGroupTimerMode.setVisibility(View.GONE);
            isSimepleTimer = commTimerExtHv.isSimpleTimer();
            isOff = commTimerExtHv.isTimerOff();
        } else {
            btnSimpleMode.setSelected(true);
            setSimpleTimerValues();
            if (isOff) {
                viewGroupTimerMode.setVisibility(View.GONE);
                setTimerOff();
            }
        }

        // A transparent selector, so the pressed background that shows is the one each row gets
        // from buildBgSeletorDrawable.
        sigleList.setSelector(new ColorDrawable(0));
    }


    /**
     * The row count depends on style and mode, and the last row is the repeat row. Style 1 has 2
     * rows when off or simple and 3 when advanced; style 3 has 3 when simple and 5 when advanced;
     * style 6 has 3.
     */
    private void initListItemData() {
        if (style == 1) {
            if (isOff) {
                data = new Bundle[2];
            } else if (isSimepleTimer) {
                data = new Bundle[2];
            } else {
                data = new Bundle[3];
            }
        } else if (style == 3) {
            if (isSimepleTimer) {
                data = new Bundle[3];
            } else {
                data = new Bundle[5];
            }
        } else if (style == 6) {
            data = new Bundle[3];
        }

        // Row titles double as identifiers: setOnItemClickListener chooses each row's dialog by
        // comparing its title with these same strings.
        if (style == 1) {
            if (isOff) {
                // 开始时间
                setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
            } else if (isSimepleTimer) {
                // 开始时间
                setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
            } else {
                // 设置温度
                setItemData(0, getString(R.string.appli_aircleaner_temper_desp), getTempStr(this), true, false);
                // 开始时间
                setItemData(1, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
            }

        } else if (style == 3) {
            if (isSimepleTimer) {
                // 开始时间
                setItemData(0, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
                // 结束时间
                setItemData(1, getString(R.string.v3_electric_end_time), getOffTimeDesc(this), true, false);
            } else {
                // 周期性中最高温
                setItemData(0, getString(R.string.heating_start_temp), getPeridStartTemp(this), true, false);
                // 周期性中最低温
                setItemData(1, getString(R.string.heating_end_temp), getPeridEndTemp(this), true, false);
                // 开始时间
                setItemData(2, getString(R.string.v3_electric_begin_time), getTimerDesc(this), true, false);
                // 结束时间
                setItemData(3, getString(R.string.v3_electric_end_time), getOffTimeDesc(this), true, false);
            }

        } else if (style == 6) {
            // 智能控温
            setItemData(0, getString(R.string.temperature_keep_in), getSmartTemp(this), true, false);
            // 时段设置
            setItemData(1, getString(R.string.period_setting), getPeriodTimeDesc(this), true, false);
        }

        // The repeat row has no description and no arrow. Its week picker starts from the week
        // field as it is when the row is built.
        setItemData(data.length - 1, getString(R.string.timer_desp_repeat), "", false, true);

    }

    /**
     * Zero-padded wheel labels from 00 to 23.
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> wheelDatas = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            String s = String.format("%02d", i);
            wheelDatas.add(s);
        }
        return new StringWheelAdapter(wheelDatas, 0);
    }

    /**
     * Zero-padded wheel labels from 00 to 59.
     */
    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> wheelDatas = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            String s = String.format("%02d", i);
            wheelDatas.add(s);
        }
        return new StringWheelAdapter(wheelDatas, 0);
    }

    /**
     * 当前温度温度
     *
     * @param context
     * @return
     */
    public String getTempStr(Context context) {
        // Joins the whole part and the tenths, so 20 and 5 give 20.5. The value is then limited by
        // MyUtils.limitalue to the span from the first wheel temperature (MIN plus one STUP) up to
        // MAX, converted with getDisplayTemp, and printed with one decimal followed by the unit
        // string.
        float displayTemp = tmp_int + (float) tmp_dec / 10;
        displayTemp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, displayTemp);
        displayTemp = MyUtils.getDisplayTemp(context, displayTemp);
        return MyUtils.getFormat(displayTemp,1).toString() + MyUtils.getTempUintString(context);
    }

    /**
     * 获取周期性-最高温期望温度字符串
     *
     * @param context
     * @return
     */
    public String getPeridStartTemp(Context context) {
        // Same conversion as getTempStr, applied to the start temperature.
        float displayTemp = start_tmp_int + (float) start_tmp_dec / 10;
        displayTemp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, displayTemp);
        displayTemp = MyUtils.getDisplayTemp(context, displayTemp);
        return MyUtils.getFormat(displayTemp,1).toString() + MyUtils.getTempUintString(context);
    }

    /**
     * 获取周期性-最低期望温度字符串
     *
     * @param context
     * @return
     */
    public String getPeridEndTemp(Context context) {

        // Same conversion as getTempStr, applied to the end temperature.
        float displayTemp = end_tmp_int + (float) end_tmp_dec / 10;
        displayTemp = MyUtils.limitalue(HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP, HeatingValveStat.HEATING_TEMP_MAX, displayTemp);
        displayTemp = MyUtils.getDisplayTemp(context, displayTemp);
        return MyUtils.getFormat(displayTemp,1).toString() + MyUtils.getTempUintString(context);
    }

    /**
     * 获取智能调温温度范围字符串
     *
     * @param context
     *            应用上下文
     * @return 格式化后的温度字符串
     */
    private String getSmartTemp(Context context) {
        // Both ends are limited the same way as the other temperatures. When they come out equal,
        // only one value is shown; otherwise the text is min-max, for example 15.0 and 18.0 give
        // 15.0-18.0 with the unit after each.
        float valueMin = min_tmp_int + (float) min_tmp_dec / 10;
        float valueMax = max_tmp_int + (float) max_tmp_dec / 10;
        valueMin = MyUtils.limitalue(
                HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                HeatingValveStat.HEATING_TEMP_MAX, valueMin);
        valueMax = MyUtils.limitalue(
                HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP,
                HeatingValveStat.HEATING_TEMP_MAX, valueMax);
        String strMin = MyUtils
                .getFormat(MyUtils.getDisplayTemp(context, valueMin), 1)
                .toString() + MyUtils.getTempUintString(context);
        String strMax = MyUtils
                .getFormat(MyUtils.getDisplayTemp(context, valueMax), 1)
                .toString() + MyUtils.getTempUintString(context);
        if (valueMax != valueMin) {
            strMin += "-" + strMax;
        }
        return strMin;
    }

    /**
     * 时段设置一天(从一个小时到下一天的这个时间)
     *
     * @param context
     *            应用上下文
     * @return 格式化后的时间字符串
     */
    private String getPeriodTimeDesc(Context context) {
        // Minutes always show as 00, and the end hour comes from getOffHour. When the end hour is
        // not after the start, the next-day text goes before it: start 22 with duration 480 gives
        // end (22+480/60)%24 = 6, shown as 22:00-, then the next-day text, then 06:00.
        String dayDesc = "";
        int m = 0;
        // 时段只按整点显示，分钟固定为0
        dayDesc = String.format("%02d:%02d", hour, m) + "-";
        if (hour >= getOffHour()) {
            dayDesc += context.getResources().getString(R.string.intell_temp_nextday);
        }
        dayDesc += String.format("%02d:%02d", getOffHour(), m);
        return dayDesc;
    }

    /**
     * 获取时间
     *
     * @return 格式化后的时间字符串
     */
    private String getTimerDesc(Context context) {
        return String.format("%02d:%02d", hour, min);
    }


    /**
     * Both wheels are hour pickers, seeded with the start hour and the end hour. onScrollFinish
     * tracks the picks in mSelIndex and mSelIndex2, and onSure turns them into a whole-hour
     * duration.
     */
    private void showTimePeriodDialog(final TextView descView) {
        mSelIndex = hour;
        mSelIndex2 = getOffHour();

        CustomWheelViewHelper.CustomWheelItem item1 = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getHourDescs())
                .label(getString(R.string.timeformat_hour))
                .currentValue(hour)
                .wheelIndex(0);

        CustomWheelViewHelper.CustomWheelItem item2 = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getHourDescs())
                .label(getString(R.string.timeformat_hour))
                .currentValue(getOffHour())
                .wheelIndex(1);

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... values) {
                // Only acts when the dialog passes exactly three values. min is set to zero so the
                // period starts on the hour.
                if (values != null && values.length == 3) {
                    min = 0;
                    hour = (byte) LnkgCustomUtils.parseInt(values[0]);
                    // An end at or before the start wraps to the next day: 22 to 6 gives
                    // (24-22+6)*60 = 480 minutes, and 8 to 8 gives a full day of 1440. Otherwise 8
                    // to 17 gives 540.
                    if (mSelIndex2 <= mSelIndex) {
                        duration = (short) ((24 - mSelIndex + mSelIndex2) * 60);
                    } else {
                        duration = (short) ((mSelIndex2 - mSelIndex) * 60);
                    }
                    descView.setText(getPeriodTimeDesc(HeatingTimerEditActivity.this));
                }
            }

            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelIndex, String currentText, int currentIndex) {
                if (wheelIndex == 0) {
                    mSelIndex = currentIndex;
                } else if (wheelIndex == 1) {
                    mSelIndex2 = currentIndex;
                }
            }
        };

        CustomWheelViewHelper.showCustomWheelDialog(
                HeatingTimerEditActivity.this,
                getString(R.string.period_setting),
                items,
                listener);
    }

    /**
     * One dialog serves both start and end time, and its wheels open on either the start time or
     * the derived end time. Confirming a start changes only hour and min and keeps duration, so
     * the end moves by the same amount. Confirming an end recomputes duration against the current
     * start.
     */
    private void showTimeDialog(final TextView descView, final boolean timerOn) {
        final int title = timerOn ? R.string.v3_electric_begin_time
                : R.string.v3_electric_end_time;

        CustomWheelViewHelper.CustomWheelItem hourWheel = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getHourDescs())
                .label(getString(R.string.timeformat_hour));
        CustomWheelViewHelper.CustomWheelItem minWheel = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getMinDescs())
                .label(getString(R.string.timeformat_min));

        if (timerOn) {
            hourWheel.currentValue(hour);
            minWheel.currentValue(min);
        } else {
            hourWheel.currentValue(getOffHour());
            minWheel.currentValue(getOffMin());
        }

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        items.add(hourWheel);
        items.add(minWheel);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... values) {
                if (values != null && values.length == 3) {
                    if (timerOn) {
                        hour = (byte) LnkgCustomUtils.parseInt(values[0]);
                        min = (byte) LnkgCustomUtils.parseInt(values[1]);
                        descView.setText(getTimerDesc(HeatingTimerEditActivity.this));
                    } else {
                        int endHour = LnkgCustomUtils.parseInt(values[0]);
                        int endMin = LnkgCustomUtils.parseInt(values[1]);
                        // The duration is the picked end minus the current start, in minutes. For
                        // example, start 08:30 and end 10:00 give 600 - 510 = 90. The start must
                        // already be set, since it is read here. An end before the start wraps
                        // past midnight.
                        duration = (short) (((endHour * 60) + endMin - hour * 60 - min + 24 * 60) % (24 * 60));
                        descView.setText(getOffTimeDesc(HeatingTimerEditActivity.this));
                    }
                }
            }
        };

        CustomWheelViewHelper.showCustomWheelDialog(
                HeatingTimerEditActivity.this,
                getString(title),
                items,
                listener);
    }

    /**
     * The end hour is the start hour plus the whole hours in min+duration, wrapped at 24. For
     * example, 08:30 with 90 minutes gives (8+120/60)%24 = 10.
     */
    private int getOffHour() {
        return (hour + (duration + min) / 60) % 24;
    }

    /**
     * With the same 08:30 and 90 minutes, (30+90)%60 = 0, so that timer ends at 10:00.
     */
    private int getOffMin() {
        return (min + duration) % 60;
    }

    private String getOffTimeDesc(Context context) {
        return String.format("%02d:%02d", getOffHour(), getOffMin());
    }

    /**
     * Two temperature wheels for the low and high ends of the smart range, opened on the stored
     * values converted to wheel indexes.
     */
    private void showTempPeriodDialog(final TextView descView) {
        mSelIndex = getHeatTempId(min_tmp_int, min_tmp_dec);
        mSelIndex2 = getHeatTempId(max_tmp_int, max_tmp_dec);

        CustomWheelViewHelper.CustomWheelItem item1 = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(getTempDescs())
                .currentValue(mSelIndex)
                .wheelIndex(0);

        CustomWheelViewHelper.CustomWheelItem item2 = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(getTempDescs())
                .currentValue(mSelIndex2)
                .wheelIndex(1);

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener
                = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... values) {
                if (values != null && values.length == 3) {
                    // A reversed range is refused: the indexes go back to the stored values and
                    // nothing is saved.
                    if (mSelIndex > mSelIndex2) {
                        mSelIndex = getHeatTempId(min_tmp_int, min_tmp_dec);
                        mSelIndex2 = getHeatTempId(max_tmp_int, max_tmp_dec);
                        return;
                    }
                    min_tmp_int = getHeatTempInt(mSelIndex);
                    min_tmp_dec = getHeatTempDec(mSelIndex);
                    max_tmp_int = getHeatTempInt(mSelIndex2);
                    max_tmp_dec = getHeatTempDec(mSelIndex2);
                    descView.setText(getSmartTemp(HeatingTimerEditActivity.this));
                }
            }

            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelIndex, String currentText, int currentIndex) {
                // Moving the low wheel above the high one pushes the high wheel to one step above
                // it, or to the last entry when the low pick is not below MAX. For example, with
                // low 4 and high 5, scrolling low to 8 makes high jump to 9.
                if (wheelIndex == 0) {
                    mSelIndex = currentIndex;
                    if ((((mSelIndex + 1) * HeatingValveStat.HEATING_TEMP_STUP)
                            + HeatingValveStat.HEATING_TEMP_MIN) < HeatingValveStat.HEATING_TEMP_MAX) {
                        if (mSelIndex2 < mSelIndex) {
                            attach.notifyDataChanged(1, (currentIndex + 1));
                            mSelIndex2 = currentIndex + 1;
                        }
                    } else {
                        attach.notifyDataChanged(1, (tempValues.length - 1));
                        mSelIndex2 = tempValues.length - 1;
                    }
                } else if (wheelIndex == 1) {
                    mSelIndex2 = currentIndex;
                    if ((((mSelIndex2 + 1) * HeatingValveStat.HEATING_TEMP_STUP)
                            + HeatingValveStat.HEATING_TEMP_MIN) > (HeatingValveStat.HEATING_TEMP_MIN + HeatingValveStat.HEATING_TEMP_STUP)) {
                        if (mSelIndex2 < mSelIndex) {
                            attach.notifyDataChanged(0, currentIndex - 1);
                            mSelIndex = currentIndex - 1;
                        }
                    } else {
                        attach.notifyDataChanged(0, 0);
                        mSelIndex = 0;
                    }
                }
            }
        };

        CustomWheelViewHelper.showCustomWheelDialog(
                HeatingTimerEditActivity.this,
                getString(R.string.temperature_keep_in),
                items,
                listener);
    }

    /**
     * One single-wheel dialog for the set, start or end temperature. action decides which field
     * pair seeds the wheel and which pair is written on confirm, where the chosen index is split
     * by getHeatTempInt and getHeatTempDec.
     */
    private void showTempDialog(final TextView descView, final int action) {
        CustomWheelViewHelper.CustomWheelItem item = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(getTempDescs())
                .label(MyUtils.getTempUintString(this));

        if (action == ACTION_SET_TEMP) {
            mSelIndex = getHeatTempId(tmp_int, tmp_dec);
            item.currentValue(mSelIndex);
        } else if (action == ACTION_START_TEMP) {
            mSelIndex = getHeatTempId(start_tmp_int, start_tmp_dec);
            item.currentValue(mSelIndex);
        } else if (action == ACTION_END_TEMP) {
            mSelIndex = getHeatTempId(end_tmp_int, end_tmp_dec);
            item.currentValue(mSelIndex);
        }

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        items.add(item);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... values) {
                if (action == ACTION_SET_TEMP) {
                    tmp_int = getHeatTempInt(mSelIndex);
                    tmp_dec = getHeatTempDec(mSelIndex);
                    descView.setText(getTempStr(HeatingTimerEditActivity.this.getBaseContext()));
                } else if (action == ACTION_START_TEMP) {
                    start_tmp_int = getHeatTempInt(mSelIndex);
                    start_tmp_dec = getHeatTempDec(mSelIndex);
                    descView.setText(getPeridStartTemp(HeatingTimerEditActivity.this.getBaseContext()));
                } else if (action == ACTION_END_TEMP) {
                    end_tmp_int = getHeatTempInt(mSelIndex);
                    end_tmp_dec = getHeatTempDec(mSelIndex);
                    descView.setText(getPeridEndTemp(HeatingTimerEditActivity.this.getBaseContext()));
                }
            }

            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelIndex, String currentText, int currentIndex) {
                // Holds the latest scrolled index. onSure reads it, so confirming without
                // scrolling keeps the seeded index.
                mSelIndex = currentIndex;
            }
        };

        CustomWheelViewHelper.showCustomWheelDialog(
                HeatingTimerEditActivity.this,
                getString(R.string.appli_aircleaner_temper_desp),
                items,
                listener);
    }

    private void showDialog(
            CustomSlidDialog.WheelViewDialogAttach wheelViewDialogAttach,
            View.OnClickListener onSureListener, String title) {
        UIHelper.showDefualtDialog(this,
                wheelViewDialogAttach, onSureListener, title);
    }

    /**
     * Dispatch by row action. Any other action, which here means the set, start and end
     * temperature actions, goes to showTempDialog.
     */
    private void showWheelDialog(int action, TextView descView) {
        if (action == ACTION_TEMP_PERIOD) { // 温度时段
        	showTempPeriodDialog(descView);
        } else if (action == ACTION_TIME_PERIOD) {
        	showTimePeriodDialog(descView);
        } else if (action == ACTION_SET_TIME_ON) {
        	showTimeDialog(descView, true);
        } else if (action == ACTION_SET_TIME_OFF) {
        	showTimeDialog(descView, false);
        } else { // 设定温度 散热器定时独有
        	showTempDialog(descView, action);
        }
    }

    /**
     * Builds (MAX-MIN)/STUP entries, truncated to an int, starting one step above the minimum.
     * Index i holds MIN+(i+1)*STUP rounded to one decimal, so MIN itself is not on the wheel and
     * the last entry is MIN+size*STUP.
     */
    private float[] initTempValue() {
        float def = HeatingValveStat.HEATING_TEMP_MIN;
        int size = (int) ((HeatingValveStat.HEATING_TEMP_MAX - HeatingValveStat.HEATING_TEMP_MIN) / HeatingValveStat.HEATING_TEMP_STUP);
        float[] values = new float[size];
        for (int i = 0; i < values.length; i++) {
            values[i] = MyUtils.getFormat(def + ((i + 1) * HeatingValveStat.HEATING_TEMP_STUP), 1).floatValue();
        }
        return values;
    }



    /**
     * Wheel labels in display units, one per tempValues entry and in the same order, so a label's
     * index equals its tempValues index.
     */
    private ArrayList<String> getTempDescs() {
        ArrayList<String> tmpStrs = new ArrayList<String>();
        for (int i = 0; i < tempValues.length; i++) {
            tmpStrs.add(MyUtils.getDisplayTemp(this, tempValues[i]) + "");
        }
        return tmpStrs;
    }

    private StringWheelAdapter getTempAdapter() {
        ArrayList<String> values = new ArrayList<String>();
        for (int i = 0; i < tempValues.length; i++) {
            values.add(MyUtils.getDisplayTemp(this, tempValues[i]) + "");
        }
        return new StringWheelAdapter(values, 0);
    }

    /**
     * Whole-degree part of a wheel entry, taken by a truncating cast.
     */
    private byte getHeatTempInt(int index) {
        return (byte) tempValues[index];
    }

    /**
     * Inverse of initTempValue's formula: a value of MIN+3*STUP gives (3*STUP-STUP)/STUP = 2, the
     * index that holds it. The result is truncated, so a value between entries maps to the lower
     * one.
     */
    private int getHeatTempId(int tmpInt, int tmpDec) {
        return (int) ((tmpInt
                + ((float) tmpDec / 10.0f)
                - HeatingValveStat.HEATING_TEMP_MIN
                - HeatingValveStat.HEATING_TEMP_STUP) / HeatingValveStat.HEATING_TEMP_STUP);
    }

    /**
     * Tenths digit of a wheel entry: 20.5 gives 205%10 = 5.
     */
    private byte getHeatTempDec(int index) {
        return (byte) ((tempValues[index] * 10) % 10);
    }

    /**
     * Adapter over data. getView wires each row's click target and, for the repeat row, the week
     * picker.
     */
    private class TimeEditItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            // A new holder and layout are inflated on every call, so no extra content or listener
            // from an earlier row carries over.
            TimeItemHodler hodler = new TimeItemHodler(parent);
            convertView = hodler.itemRoot;
            convertView.setTag(hodler);

            Bundle itemData = data[position];

            hodler.title.setText(itemData.getString("title"));
            hodler.desc.setText(itemData.getString("desc"));

            // Rows with an arrow have it tinted with main_color; the others drop the image.
            if (itemData.getBoolean("show_right_ic")) {
                hodler.itemIc.setColorFilter(main_color);
            } else {
                hodler.itemIc.setImageDrawable(null);
            }

            if (itemData.getBoolean("show_ext")) {
                WeekSelectView w = new WeekSelectView(parent.getContext());
                w.setWeek(itemData.getInt("ext_data"));
                // Week changes go straight into the week field, which setCommTimer later sends.
                w.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
                    @Override
                    public void weekChangeLister(WeekSelectView view, int newWeek) {
                        week = (byte)newWeek;
                    }
                });
                hodler.addExtraContent(w);
            } else {
                hodler.resetItemExt();
            }
            // The click action is looked up from the title text each time the row is built.
            setOnItemClickListener(hodler, itemData.getString("title"));

            return convertView;
        }

        /**
         * A title with no matching string leaves action at -1, and such rows, like the repeat row,
         * ignore clicks. The dialog writes its result into holder.desc, the row's description
         * view.
         */
        private void setOnItemClickListener(final TimeItemHodler holder, String title) {
            int action = -1;

            if (getString(R.string.temperature_keep_in)
                    .equals(title)) {
                action = ACTION_TEMP_PERIOD;
            } else if (getString(R.string.heating_start_temp)
                    .equals(title)) {
                action = ACTION_START_TEMP;
            } else if (getString(R.string.heating_end_temp)
                    .equals(title)) {
                action = ACTION_END_TEMP;
            } else if (getString(R.string.appli_aircleaner_temper_desp)
                    .equals(title)) {
                action = ACTION_SET_TEMP;
            } else if (getString(R.string.v3_electric_begin_time)
                    .equals(title)) {
                action = ACTION_SET_TIME_ON;
            } else if (getString(R.string.v3_electric_end_time)
                    .equals(title)) {
                action = ACTION_SET_TIME_OFF;
            } else if (getString(R.string.period_setting).equals(title)) {
                action = ACTION_TIME_PERIOD;
            }

            final int finalAction = action;
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalAction >= 0) {
                        showWheelDialog(finalAction, holder.desc);
                    }
                }
            });
        }
    }

    /**
     * Writes one row model at index. ext_data is stored only for rows that show the week picker.
     */
    private void setItemData(int index, String title, String desc, boolean isShowRight, boolean isShowExt) {
        data[index] = new Bundle();
        data[index].putString("title", title);
        data[index].putString("desc", desc);
        data[index].putBoolean("show_right_ic", isShowRight);
        data[index].putBoolean("show_ext", isShowExt);
        if (isShowExt) {
            data[index].putInt("ext_data", week);
        }
    }

    /**
     * Holds the views of one inflated row: the clickable bar with its title, description and
     * arrow, and a frame below it for extra content such as the week picker.
     */
    private class TimeItemHodler {

        private View itemRoot;
        private View bar;
        private TextView title;
        private TextView desc;
        private ImageView itemIc;
        private FrameLayout itemExt;

        /**
         * 16dp in pixels, the height the extra frame gets back when resetItemExt empties it.
         */
        private int extItemDefHeight;

        public TimeItemHodler(ViewGroup parent) {
            itemRoot =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            desc = (TextView) itemRoot.findViewById(R.id.item_desc);
            itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);

            extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16.0f);

            // Each row gets its own selector from buildBgSeletorDrawable, so a pressed row changes
            // its background.
            bar.setBackgroundDrawable(buildBgSeletorDrawable());
            itemExt.setBackgroundDrawable(new ColorDrawable(0));
        }

        /**
         * When the frame has a set height, it is pushed down by that height as a top margin and
         * resized to the bar's height. The picker is added only if the frame is empty, so repeated
         * calls keep one child.
         */
        public void addExtraContent(View extEdit) {
            LinearLayout.LayoutParams des = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
            if (des.height > 0) {
                des.topMargin = des.height;
                des.height = bar.getLayoutParams().height;
                itemExt.setLayoutParams(des);
            }

            if (itemExt.getChildCount() == 0) {
                itemExt.addView(extEdit,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Clears the extra content and restores the frame to full width and the default height.
         */
        public void resetItemExt() {
            LinearLayout.LayoutParams des =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, extItemDefHeight);
            itemExt.removeAllViews();
            itemExt.setLayoutParams(des);
        }

    }

    /**
     * Pressed rows draw light gray and all other states white, both with deep gray lines. The
     * pressed state is added first because StateListDrawable uses the first matching state, and
     * the empty state set matches every state.
     */
    private Drawable buildBgSeletorDrawable() {
        StateListDrawable selector = new StateListDrawable();

        LineDrawable pressedState =
                new LineDrawable(getResources().getColor(R.color.deep_gray_line), getResources().getColor(R.color.light_gray));
        selector.addState(new int[] {android.R.attr.state_pressed}, pressedState);

        LineDrawable normalState =
                new LineDrawable(getResources().getColor(R.color.deep_gray_line), getResources().getColor(R.color.white));
        selector.addState(new int[] {}, normalState);
        return selector;
    }

    /**
     * Fills its canvas with one color and draws a line along the top and bottom edges, giving each
     * row its background and dividers.
     */
    private class LineDrawable extends Drawable {

        private int lineColor;
        private int bgColor;
        private Paint mPaint;

        public LineDrawable(int topLine, int bg) {
            lineColor = topLine;
            bgColor = bg;

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // Stroke width of 2 pixels, used for both divider lines.
            mPaint.setStrokeWidth(2);
            mPaint.setColor(lineColor);
        }

        @Override
        public void draw(Canvas canvas) {
            // The lines are placed from the canvas size rather than from the drawable's bounds.
            int w = canvas.getWidth();
            int h = canvas.getHeight();

            canvas.drawColor(bgColor);

            canvas.drawLine(0, 0, w, 0, mPaint);
            canvas.drawLine(0, h, w, h, mPaint);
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
}
