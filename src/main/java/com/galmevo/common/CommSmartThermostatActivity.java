/*
 * An abstract Android screen that edits a device's smart thermostat schedule: a temperature band,
 * an hour period, a week value and a mode. These are held in fields and written back into an
 * AcTempCtrl on save. onCreate reads a "handle" extra and calls refreshData, which fetches the
 * control from refreshTempCtrl and either copies its values or falls back to subclass defaults;
 * initSubView then renders the fields. Wheel dialogs, the mode toggle and the week view change the
 * fields, and the save button copies them into the control and hands it to sendCmd. Subclasses
 * supply the ranges, defaults, control and send, and must call setModeStringList before
 * initSubView, since the mode display reads its lists and flag.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <功能描述>公共的智能恒温设置Activity
 */
public abstract class CommSmartThermostatActivity extends BaseActivity
{
    /**
     * Read from the "handle" intent extra in onCreate; when it is 0, save writes into the control
     * but never calls sendCmd.
     */
    protected int               handle;
    /**
     * The control from refreshTempCtrl; it is both the source of the initial values and the object
     * that save writes into before sendCmd.
     */
    protected AcTempCtrl        acTempCtrl;
    /**
     * These initial values come from subclass methods; onCreate sets them again before
     * refreshData, which replaces them with the control's values or the defaults.
     */
    private int                 minTemp    = getTempDefaultMin();
    private int                 maxTemp    = getTempDefaultMax();
    private int                 startTime  = getTimeDefaultStart();
    private int                 endTime    = getTempDefaultEnd();
    private int                 week       = getWeekDefault();

    private TextView            txtvMode;
    private View                viewModeArrow;
    private ToggleButton        modeSwich;
    /**
     * In list mode this should be one of the bytes in mModeByteList; any other byte is shown as
     * the first entry.
     */
    private byte                mode;

    private View                temperatureRl;
    private View                periodRl;
    private TextView            minTempTv;
    private TextView            maxTempTv;
    private TextView            startTimeTv;
    private TextView            endTimeTv;

    private WeekSelectView      weekSelectView;

    private Button              saveBtn;

    // 在setModeStringList()中设置
    private ArrayList<String>   mModeStringList;
    /**
     * Parallel to mModeStringList by index, so entry i of one is the label or byte for entry i of
     * the other.
     */
    private ArrayList<Byte>     mModeByteList;
    /**
     * True shows the two-state toggle and hides the mode label and arrow; false shows the label
     * that opens the mode wheel.
     */
    private boolean             isUseBooleanMode;

    /**
     * Returns the upper bound when isMax is true and the lower bound otherwise; the lower bound is
     * also the offset between a temperature and its wheel position.
     */
    protected abstract int getTempRangValue(boolean isMax);
    protected abstract int getTempDefaultMin();
    protected abstract int getTempDefaultMax();
    protected abstract int getTimeDefaultStart();
    protected abstract int getTempDefaultEnd();

    protected abstract byte getModeIdByRoomtemp();

    /**
     * 设置String和Byte值
     */
    protected void setModeStringList(ArrayList<String> modeStringList, ArrayList<Byte> modeByteList, boolean isUseBooleanMode) {
        mModeStringList = modeStringList;
        mModeByteList = modeByteList;
        this.isUseBooleanMode = isUseBooleanMode;
    }

    /**
     * Linear search comparing the unboxed Byte by value. With bytes [2, 5], mode 5 gives 1, while
     * an unknown mode 7 falls back to 0, so it shows and preselects the first entry.
     */
    private int getIdxOfModeArr(byte currentMode) {
        for (int i = 0; i < mModeByteList.size(); i++) {
            if (mModeByteList.get(i) == currentMode) {
                return i;
            }
        }
        return 0;
    }

    private String getStringByteMode(byte currentMode) {
        return mModeStringList.get(getIdxOfModeArr(currentMode));
    }

    /**
     * Only temp_min is range-checked, yet one failure resets all six fields, mode included. With a
     * range of 16..30, a stored temp_min of 0 loads every default. A null control closes the
     * screen.
     */
    private void refreshData()
    {
        acTempCtrl = refreshTempCtrl();
        if (acTempCtrl == null) {
            finish();
        } else {
            if (acTempCtrl.temp_min < getTempRangValue(false)
                    || acTempCtrl.temp_min > getTempRangValue(true))
            {
                minTemp = getTempDefaultMin();
                maxTemp = getTempDefaultMax();
                startTime = getTimeDefaultStart();
                endTime = getTempDefaultEnd();
                week = getWeekDefault();
                mode = getDefaultMode();
            }
            else
            {
                minTemp = acTempCtrl.temp_min;
                maxTemp = acTempCtrl.temp_max;
                startTime = acTempCtrl.begin_hour;
                endTime = acTempCtrl.end_hour;
                week = acTempCtrl.week;
                mode = acTempCtrl.mode;
            }
        }
    }

    protected abstract int getWeekDefault();

    protected abstract byte getDefaultMode();

    protected abstract AcTempCtrl refreshTempCtrl();

    protected abstract int sendCmd(AcTempCtrl ctrl);

    /**
     * Default maps the toggle state back to the unchanged current mode; toggle-based subclasses
     * override this and isFirstMode to turn the state into a mode byte.
     */
    protected byte getModeByIsFirstMode(boolean isFirstMode) {
        return mode;
    }

    protected boolean isFirstMode(byte viewMode) {
        return false;
    }

    /**
     * Shows the mode on whichever control isUseBooleanMode selects: the toggle's checked state or
     * the text label.
     */
    private void setMode(byte mode) {
        if (isUseBooleanMode) {
            modeSwich.setChecked(isFirstMode(mode));
        } else {
            txtvMode.setText(getStringByteMode(mode));
        }
    }

    private void showChooseModeWheel() {
        showModeDialog(txtvMode);
    }

    private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener listener, String title) {
        UIHelper.showDefualtDialog(this, attach, listener, title);
    }

    /**
     * Opens a one-wheel dialog over the mode labels, preselected at the current mode's index.
     */
    private void showModeDialog(final TextView textView) {

        CustomWheelViewHelper.CustomWheelItem modeItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(mModeStringList)
                .currentValue(getIdxOfModeArr(mode));

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        items.add(modeItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            private byte selMode = mode;
            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int index, String desc, int position) {
                // The scrolled mode is kept aside; only onSure makes it the mode that gets saved,
                // so a dialog dismissed after scrolling leaves the mode as it was.
                selMode = mModeByteList.get(position);
            }

            @Override
            public void onSure(String... result) {
                // Only a result of exactly three strings updates the mode and its label. Anything
                // else leaves them unchanged.
                if (result != null && result.length == 3) {
                    mode = selMode;
                    textView.setText(getStringByteMode(mode));
                }
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.v3_layout_mode), items, listener);
    }


    /**
     * Both wheels list the same range of temperatures, so a value's position is its offset from
     * the lower bound: with a range starting at 16, a minTemp of 20 opens at position 4.
     */
    private void showTempDialog() {

        CustomWheelViewHelper.CustomWheelItem minTempItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(MyUtils.getTempDescs(this, getTempRangValue(false), getTempRangValue(true)))
                .label(MyUtils.getTempUintString(this))
                .currentValue(minTemp - getTempRangValue(false))
                .wheelIndex(0);

        CustomWheelViewHelper.CustomWheelItem maxTempItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(MyUtils.getTempDescs(this, getTempRangValue(false), getTempRangValue(true)))
                .label(MyUtils.getTempUintString(this))
                .currentValue(maxTemp - getTempRangValue(false))
                .wheelIndex(1);

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        items.add(minTempItem);
        items.add(maxTempItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            // Start from the current bounds so a scroll on one wheel is compared against the other
            // wheel's present value.
            private int selMin = minTemp, selMax = maxTemp;

            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int index, String desc, int position) {
                // These checks keep the wheels at min <= max. With a range of 16..30, scrolling
                // the min wheel to 30 moves the max wheel to index 14 (30 - 16). Scrolling min
                // above max moves the max wheel one step above the min position. The scrolled
                // bounds are kept aside; only onSure makes them the bounds that get saved.
                if (index == 0) {
                    selMin = LnkgCustomUtils.parseIntTemp(desc);
                    if (selMin >= getTempRangValue(true)) {
                        attach.notifyDataChanged(1, getTempRangValue(true) - getTempRangValue(false));
                    } else if (selMax < selMin) {
                        attach.notifyDataChanged(1, position + 1);
                    }
                } else if (index == 1) {
                    // This mirrors the min-wheel case. Only the other wheel's position moves, not
                    // its kept value, so onSure reads both values again from the result.
                    selMax = LnkgCustomUtils.parseIntTemp(desc);
                    if (selMax <= getTempRangValue(false)) {
                        attach.notifyDataChanged(0, 0);
                    } else if (selMin > selMax) {
                        attach.notifyDataChanged(0, position - 1);
                    }
                }
            }

            @Override
            public void onSure(String... result) {
                // Both bounds are parsed again from the first two wheel texts, so they reflect the
                // wheels' final positions.
                if (result != null && result.length == 3) {
                    minTemp = LnkgCustomUtils.parseIntTemp(result[0]);
                    maxTemp = LnkgCustomUtils.parseIntTemp(result[1]);
                    // Equal bounds show as a single value with the unit, and the min text is
                    // emptied; otherwise min and "-max" plus unit read together as a band such as
                    // 20-26.
                    if (minTemp == maxTemp) {
                        minTempTv.setText("");
                        maxTempTv.setText(MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
                    } else {
                        minTempTv.setText("" + MyUtils.getDisplayTemp(getApplicationContext(), minTemp));
                        maxTempTv.setText("-" + MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
                    }
                }
            }
        };

        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.temperature_keep_in), items, listener);
    }

    /**
     * Each wheel opens at the position equal to the stored hour. There is no scroll listener, so
     * any start and end pair can be confirmed.
     */
    private void showTimeDialog()
    {
        CustomWheelViewHelper.CustomWheelItem minTempItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getHourDescs()).
                currentValue(startTime)
                .wheelIndex(0);

        CustomWheelViewHelper.CustomWheelItem maxTempItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(TimeUtils.getHourDescs())
                .currentValue(endTime)
                .wheelIndex(1);

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        items.add(minTempItem);
        items.add(maxTempItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... result) {
                if (result != null && result.length == 3) {
                    startTime = LnkgCustomUtils.parseInt(result[0]);
                    endTime = LnkgCustomUtils.parseInt(result[1]);
                    startTimeTv.setText(startTime + ":00");
                    // A start at or after the end is shown as ending the next day: 22 to 6 gives
                    // "22:00" and "-" plus the next-day text plus "6:00"; equal hours are shown
                    // the same way.
                    if (startTime >= endTime){
                        endTimeTv.setText("-" + getString(R.string.intell_temp_nextday) + endTime + ":00");
                    } else {
                        endTimeTv.setText("-" + endTime + ":00");
                    }
                }
            }
        };

        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.period_setting), items, listener);
    }

    /**
     * Routes clicks by view id to the temperature dialog, the time dialog, the mode control or
     * save; unknown ids only reach the superclass.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        if (id == R.id.temperatureRl) {
            showTempDialog();
        } else if (id == R.id.periodRl) {
            showTimeDialog();
        } else if (id == R.id.modeSwich || id == R.id.modeRl) {
            if (isUseBooleanMode) {
                // Negating isFirstMode and mapping back through getModeByIsFirstMode flips between
                // the two modes a toggle subclass defines.
                mode = getModeByIsFirstMode(!isFirstMode(mode));
                setMode(mode);
            } else {
                showChooseModeWheel();
            }
        } else if (id == R.id.saveBtn) {
            if (acTempCtrl == null) {
                finish();
            } else {
                // Saving always sets enable to true and narrows each temperature and hour to a
                // byte before the command is built.
                acTempCtrl.mode = mode;
                acTempCtrl.enable = true;
                acTempCtrl.temp_min = (byte) minTemp;
                acTempCtrl.temp_max = (byte) maxTemp;
                acTempCtrl.week = (byte) week;
                acTempCtrl.begin_hour = (byte) startTime;
                acTempCtrl.end_hour = (byte) endTime;
                if (handle != 0) {
                    int iret = sendCmd(acTempCtrl);
                    // A non-zero result from sendCmd shows an error message, but the screen still
                    // closes either way.
                    if (iret != 0) {
                        CLib.showRSErro(getBaseContext(), iret);
                    }
                    finish();
                } else {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Fields are reset here before super.onCreate, and refreshData later overwrites them with
        // loaded or default values.
        minTemp = getTempDefaultMin();
        maxTemp = getTempDefaultMax();
        startTime = getTimeDefaultStart();
        endTime = getTimeDefaultStart();
        week = getWeekDefault();

        super.onCreate(savedInstanceState);

        handle = getIntent().getIntExtra("handle", 0);

        // Runs before setContentView so the views built afterwards render the loaded values; it
        // may finish the activity if no control is returned.
        refreshData();

        setContentView(R.layout.activity_smart_thermostate);
        setTitleVisibility(true);
        setTitle(R.string.smart_tempe);
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        txtvMode = (TextView) findViewById(R.id.txt_temperset_mode);
        viewModeArrow = findViewById(R.id.img_item_mode_arrow);
        temperatureRl = findViewById(R.id.temperatureRl);
        periodRl = findViewById(R.id.periodRl);
        minTempTv = (TextView) findViewById(R.id.minTempTv);
        maxTempTv = (TextView) findViewById(R.id.maxTempTv);
        // Same display rule as the temperature dialog's confirm step: equal bounds show one value
        // with the unit.
        if (minTemp == maxTemp) {
            minTempTv.setText("");
            maxTempTv.setText(MyUtils.getDisplayTemp(this, maxTemp) + MyUtils.getTempUintString(this) );
        } else {
            minTempTv.setText("" + MyUtils.getDisplayTemp(this, minTemp));
            maxTempTv.setText("-" + MyUtils.getDisplayTemp(this, maxTemp) + MyUtils.getTempUintString(this));
        }
        startTimeTv = (TextView) findViewById(R.id.startTimeTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        startTimeTv.setText(startTime + ":00");
        // Same next-day rule as the time dialog, applied to the initial values.
        if (startTime >= endTime){
            endTimeTv.setText("-" + getString(R.string.intell_temp_nextday) + endTime + ":00");
        } else {
            endTimeTv.setText("-" + endTime + ":00");
        }

        modeSwich = (ToggleButton) findViewById(R.id.modeSwich);
        // The listener only restyles the toggle: checked shifts the text left in red, unchecked
        // shifts it right in blue. It does not change the mode.
        modeSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @SuppressLint("RtlHardcoded")
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    modeSwich.setGravity(Gravity.LEFT | Gravity.CENTER);
                    modeSwich.setTextColor(getResources().getColor(R.color.red_font_color));
                } else {
                    modeSwich.setGravity(Gravity.RIGHT | Gravity.CENTER);
                    modeSwich.setTextColor(getResources().getColor(R.color.blue_font_color));
                }
            }
        });

        // Called after the listener is attached, so a change to the checked state here also
        // applies the matching style.
        setMode(mode);

        weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
        weekSelectView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {

            @Override
            public void weekChangeLister(WeekSelectView weekView, int newWeekSet) {
                // Only the field changes; the control receives the new week value when save is
                // pressed.
                week = newWeekSet;
                Log.Activity.e("week=" + week);
            }
        });

        weekSelectView.setWeek(week);

        saveBtn = (Button) findViewById(R.id.saveBtn);

        setOnClickListner(temperatureRl, periodRl, modeSwich, saveBtn);
        // Shows one mode control and hides the other, matching the flag set through
        // setModeStringList.
        if (isUseBooleanMode) {
            modeSwich.setVisibility(View.VISIBLE);
            txtvMode.setVisibility(View.GONE);
            viewModeArrow.setVisibility(View.GONE);
        } else {
            modeSwich.setVisibility(View.GONE);
            txtvMode.setVisibility(View.VISIBLE);
            viewModeArrow.setVisibility(View.VISIBLE);
        }

        setSubViewOnClickListener(findViewById(R.id.modeRl));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After leaving, the temperature and hour fields are copied back from the control,
        // dropping edits that were never saved.
        minTemp = acTempCtrl.temp_min;
        maxTemp = acTempCtrl.temp_max;
        startTime = acTempCtrl.begin_hour;
        endTime = acTempCtrl.end_hour;
    }
}
