/*
 * Edits one heating-valve timer (the days of the week, a start and end hour, and a minimum and
 * maximum temperature) and saves it enabled. initDatas gets the device's timer interface and
 * stores a clone of either a newly generated timer (timer id 0) or the existing timer with the
 * given id. initView, refreshPageUi and the two wheel dialogs all read and write that one object
 * in mClibTimer. Nothing reaches the device until the save button, after an admin permission
 * check, passes it to timerSet. A result of 0 closes the page and any other result shows a failure
 * alert.
 */
package com.galmevo.heatvalve.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 智能控温页面
 *
 */
public class McbHeatValueSmartTempFragment extends BaseFragment {
    /** 定时器ID */
    private static final String KEY_TIMER_ID = "sf.k.timer_id";

    /** 智能控温温度添加VIEW */
    private LinearLayout mLlTemp;
    /** 智能控温时间段添加VIEW */
    private LinearLayout mLlPeriod;
    /** 智能控温温度VIEW */
    private TextView mTxtTemp;
    /** 智能控温时间段VIEW */
    private TextView mTxtPeriod;
    /** 保存按钮 */
    private Button mBtnSave;

    /** 定时器ID */
    private short mTimerId = 0;
    /** 定时器接口 */
    private TimerInterface mTimerInterface = null;
    /** 温控定时器操作实例 */
    private ClibHeatValveTimer mClibTimer = null;
    /** 最小温度临时变量 */
    private float mTempMin;
    /** 最大温度临时变量 */
    private float mTempMax;

    /**
     * 显示本页面
     *
     * @param base 当前页面
     * @param handle 句柄
     * @param timerId 定时器ID
     */
    public static void showThisPage(BaseFragment base, int handle, short timerId) {
        // The timer id travels in the bundle under KEY_TIMER_ID; passing 0 makes initDatas
        // generate a new timer instead of loading an existing one.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putShort(KEY_TIMER_ID, timerId);
        SimpleActivity.startFragment(base.getContext(), McbHeatValueSmartTempFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // The id is read once here and later decides the branch in initDatas: 0 creates a new
        // timer, any other value loads that timer.
        mTimerId = mExtra.getShort(KEY_TIMER_ID);
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_smart_temp));
    }

    @Override
    protected void initView() {
        mLlTemp = (LinearLayout) findViewById(R.id.ll_smart_temp_temp);
        mLlPeriod = (LinearLayout) findViewById(R.id.ll_smart_temp_period);
        mTxtTemp = (TextView) findViewById(R.id.txt_smart_temp_temp);
        mTxtPeriod = (TextView) findViewById(R.id.txt_smart_temp_period);
        LinearLayout weekLayout = (LinearLayout) findViewById(R.id.lil_week_kit_layout);
        mBtnSave = (Button) findViewById(R.id.btn_smart_temp_save);
        View modeView = findViewById(R.id.ll_smart_temp_mode_item);
        if (modeView != null) {
            modeView.setVisibility(View.GONE);
        }

        // mClibTimer must already be set by initDatas at this point, because the week attacher is
        // seeded from its week value.
        CommWeekSetAttacher attacher = new CommWeekSetAttacher(weekLayout);
        attacher.setWeek(mClibTimer.getWeek());
        attacher.setStyle(CommWeekSetAttacher.WeekLayoutStyle.WHITE);
        attacher.setWeekItemClickListener(new CommWeekSetAttacher.OnWeekItemClickListener() {
            @Override
            public void itemClick(int week) {
                // The tapped week value is written straight into the local timer object and only
                // reaches the device when the save button is pressed.
                mClibTimer.setWeek((byte) week);
            }
        });
        attacher.buildAttacher();

        setOnClickListener(mLlTemp, mLlPeriod, mBtnSave);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        float tempMin = mClibTimer.getMinTemp();
        float tempMax = mClibTimer.getMaxTemp();
        // When both limits are equal, one value is shown, e.g. 22.0 and 22.0 give a single text;
        // otherwise the two getCentTempDesc texts are joined with "~".
        if (tempMin == tempMax) {
            mTxtTemp.setText(UiUtils.TempHum.getCentTempDesc(tempMin, 1));
        } else {
            String strTempMin = UiUtils.TempHum.getCentTempDesc(tempMin, 1);
            String strTempMax = UiUtils.TempHum.getCentTempDesc(tempMax, 1);
            mTxtTemp.setText(strTempMin + "~" + strTempMax);
        }

        byte hour = mClibTimer.getHour();
        // The end hour is cast to byte so it can be compared with the start hour, which is already
        // a byte.
        byte offHour = (byte) mClibTimer.getOffHour();
        StringBuilder builder = new StringBuilder();
        builder.append(SysUtils.Text.format("%02d", hour)).append(":00~");
        // An end hour at or before the start hour means the period runs past midnight, so the
        // next-day label goes before the end time. For example, start 22 and end 6 give "22:00~",
        // then the label, then "06:00". Equal hours also get the label.
        if (hour >= offHour) {
            builder.append(ThemeManager.getString(R.string.cmac_next_day));
        }
        builder.append(SysUtils.Text.format("%02d", offHour)).append(":00");
        mTxtPeriod.setText(builder.toString());
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Only a device that implements TimerDev can supply a timer interface; any other device,
        // or none, makes this method return false.
        if (null == baseDev || !(baseDev instanceof TimerDev)) {
            return false;
        }
        mTimerInterface = ((TimerDev) baseDev).getTimerInterface();
        if (null == mTimerInterface) {
            return false;
        }

        // Once a timer object exists it is kept, so repeated calls do not throw away edits made on
        // this page.
        if (null != mClibTimer) {
            return true;
        }

        ClibTimer clibTimer;
        // Timer id 0 means a new timer: type 3 is converted by the interface and a blank timer of
        // the converted type is generated. Any other id fetches that stored timer.
        if (0 == mTimerId) {
            short webTimeType = mTimerInterface.convertTimerType(3);
            Log.Tools.d("timer style convert type from %d to %d.", 3, webTimeType);
            clibTimer = mTimerInterface.generateTimer(webTimeType);
        } else {
            clibTimer = mTimerInterface.getTimer(mTimerId);
        }

        // 克隆一份本地缓存
        try {
            // If the fetched timer is null or not a ClibHeatValveTimer, mClibTimer stays null and
            // the method returns false.
            if (clibTimer instanceof ClibHeatValveTimer) {
                mClibTimer = (ClibHeatValveTimer) clibTimer.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            mClibTimer = null;
        }

        return null != mClibTimer;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mLlTemp) {
            showTempDialog();
        } else if (v == mLlPeriod) {
            showPeriodDialog();
        } else if (v == mBtnSave) {
            // Changing values needs no permission; only saving is gated on admin level, and a
            // failed check leaves the page as it is.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            onClickSave();
        }
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_smart_temp);
    }

    private void onClickSave() {
        if (null == mTimerInterface) {
            return;
        }

        // The timer is always sent enabled. timerSet returning 0 closes the page, while any other
        // code keeps the page open with the edits and shows a failure alert.
        mClibTimer.setEnable(true);
        if (0 != mTimerInterface.timerSet(mClibTimer)) {
            showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
        } else {
            finish();
        }
    }

    /**
     * 显示时间段对话框
     */
    private void showPeriodDialog() {
        // Both wheels list hours and are positioned by index, so a stored hour is used directly as
        // the wheel index. Wheel id 1 is the start hour and wheel id 3 the end hour.
        WheelDialogFragment.Item dataTimeHours = WheelDialogFragment.buildItem(1);
        dataTimeHours.setDataSource(UiUtils.TimeEnh.getHours(true));
        dataTimeHours.currentIndex(mClibTimer.getHour())
                .label(ThemeManager.getString(R.string.fmwk_timeformat_hours));
        WheelDialogFragment.Item dateTimeTempMinute = WheelDialogFragment.buildItem(3);
        dateTimeTempMinute.setDataSource(UiUtils.TimeEnh.getHours(true));
        dateTimeTempMinute.currentIndex(mClibTimer.getOffHour())
                .label(ThemeManager.getString(R.string.fmwk_timeformat_hours));

        final WheelDialogFragment dialogFragment =
                DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.cmac_period_setting), null);
        dialogFragment.addItems(dataTimeHours, dateTimeTempMinute);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = dialogFragment.getSelectedIndex(1);
                int offHour = dialogFragment.getSelectedIndex(3);
                mClibTimer.setHour((byte) hour);
                // Only the start hour and a duration in minutes are stored, computed as ((end -
                // start + 24) % 24) * 60. For example, start 22 and end 6 give (6 - 22 + 24) % 24
                // = 8, so 480 minutes; equal hours give 0.
                mClibTimer.setDuration((short) ((offHour - hour + 24) % 24 * 60));
                refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     * 显示温度对话框
     */
    private void showTempDialog() {
        // The stored limits are cached before the wheels are built, so each wheel opens on the
        // current value.
        mTempMin = mClibTimer.getMinTemp();
        mTempMax = mClibTimer.getMaxTemp();

        WheelDialogFragment.Item dataTimeTempMax = WheelDialogFragment.buildItem(1);
        // Both wheels use the same list from 5.0 to 30.5 in 0.5 steps. Wheel 1 opens on the stored
        // minimum and wheel 3 on the stored maximum. Each value is converted to the display unit
        // and formatted to one decimal so it matches a list entry.
        dataTimeTempMax.setDataSource(UiUtils.TempHum.getCentTempList(5.0f, 30.5f, 0.5f, 1));
        dataTimeTempMax.label(UiUtils.TempHum.getTempUnit()).currentValue(String.valueOf(SysUtils.Format.formatFloat(
                                UiUtils.TempHum.getDisplayTemp(mTempMin), 1)));
        WheelDialogFragment.Item dateTimeTempMin = WheelDialogFragment.buildItem(3);
        dateTimeTempMin.setDataSource(UiUtils.TempHum.getCentTempList(5.0f, 30.5f, 0.5f, 1));
        dateTimeTempMin.label(UiUtils.TempHum.getTempUnit()).currentValue(String.valueOf(SysUtils.Format.formatFloat(
                        UiUtils.TempHum.getDisplayTemp(mTempMax), 1)));

        final WheelDialogFragment dialogFragment = DialogFactory
                .buildWheelDialog(ThemeManager.getString(R.string.cmac_temp_keep_in), null);
        dialogFragment.addItems(dataTimeTempMax, dateTimeTempMin);
        dialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {

            @Override
            public void onScrollFinish(int id, String currentValue, int index) {
                // The wheels keep the minimum at or below the maximum. When wheel 1 stops above
                // wheel 3, wheel 3 is moved to the same value: for example, 24.0 against 20.0
                // moves wheel 3 to 24.0.
                if (1 == id) {
                    float wheelTempMin = SysUtils.Format.formatFloat(currentValue);
                    float wheelTempMax = SysUtils.Format.formatFloat(
                            dialogFragment.getSelectedValue(3));
                    if (wheelTempMin > wheelTempMax) {
                        dialogFragment.notifyDataChanged(3, currentValue);
                    }
                } else if (3 == id) {
                    float wheelTempMin = SysUtils.Format.formatFloat(currentValue);
                    float wheelTempMax = SysUtils.Format.formatFloat(
                            dialogFragment.getSelectedValue(1));
                    if (wheelTempMin < wheelTempMax) {
                        dialogFragment.notifyDataChanged(1, currentValue);
                    }
                }
            }

            @Override
            public void onScrolling(int id, String currentValue, String realValue) {
            }
        });
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values come from the selected indexes of wheels 1 and 3 (5.0 in 0.5 steps),
                // since the shown strings are in the display unit.
                float tempMin = 5.0f + 0.5f * dialogFragment.getSelectedIndex(1);
                // For example, index 30 on wheel 3 gives 5.0 + 0.5 * 30 = 20.0.
                float tempMax = 5.0f + 0.5f * dialogFragment.getSelectedIndex(3);
                mClibTimer.setMaxTemp(tempMax);
                mClibTimer.setMinTemp(tempMin);
                refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

}
