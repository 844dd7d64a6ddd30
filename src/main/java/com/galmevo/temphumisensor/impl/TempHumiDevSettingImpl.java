/*
 * Builds the alarm section of a temperature and humidity device's settings screen and sends edited
 * alarm settings back to the device. initData takes the alarm range object from the device, fills
 * the period list and converts the stored Celsius limits into display temperatures.
 * provideItemData then builds rows whose click listeners open dialogs or flip toggles, and each
 * edit changes that one shared range object. Each edit is reported through mCmdHandler.onHappened
 * with one of the same type codes that doCmdAction handles; doCmdAction converts the limits back
 * to Celsius and sends the whole range. initData must run before the row or dialog methods,
 * because they read the fields it sets.
 */
package com.galmevo.temphumisensor.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.temphumisensor.R;
import com.galmevo.temphumisensor.data.ClibAlarmRange;
import com.galmevo.temphumisensor.dev.TempHumiSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds alarm rows to the default device settings. The TYPE_ITEM_* codes do two jobs: they pick the
 * branch in each row listener, and they are the command codes passed to onHappened and handled in
 * doCmdAction.
 */
public class TempHumiDevSettingImpl extends DefaultDevSettingImpl {
    // 设置项类型
    private static final int TYPE_ITEM_TEMP = 1;
    private static final int TYPE_ITEM_TEMP_ENABLE = 2;
    private static final int TYPE_ITEM_HUMI = 3;
    private static final int TYPE_ITEM_HUMI_ENABLE = 4;
    private static final int TYPE_ITEM_PERIOD = 5;

    // 报警周期定义(单位:分钟)
    private static final int PERIOD_5_MIN = 5;
    /**
     * Alarm periods in minutes. Their order in mPeriodValues must match the order of the labels in
     * R.array.tmhm_alarm_items, because the period dialog maps the picked wheel index straight
     * into that list.
     */
    private static final int PERIOD_1_HOUR = 60;
    private static final int PERIOD_3_HOUR = 180;
    private static final int PERIOD_1_DAY = 1440;

    /**
     * Set in initData only when the device is a TempHumiSlave; it stays null otherwise.
     */
    private TempHumiSlave mTempHumiSlave;
    /**
     * The range returned by the device's getAlarmRange. Every toggle and dialog writes into this
     * one object, and doCmdAction sends it as a whole.
     */
    private ClibAlarmRange mClibAlarmRange;
    /**
     * Filled with the four period constants in initData, guarded so repeated calls do not add
     * duplicates.
     */
    private List<Integer> mPeriodValues = new ArrayList<>(4);

    /**
     * One instance per row, with the row's type fixed at construction. The dialog rows open a
     * dialog; the toggle rows write the new checked state into the range at once.
     */
    private class PeriodOnClickListener implements View.OnClickListener {
        private int mType;

        private PeriodOnClickListener(int type) {
            mType = type;
        }

        @Override
        public void onClick(View v) {
            switch (mType) {
                case TYPE_ITEM_TEMP:
                    showChoseTempDialog();
                    break;
                case TYPE_ITEM_TEMP_ENABLE:
                    // Without admin permission the new state is not stored and a refresh is
                    // requested instead.
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        break;
                    }
                    // A click from a view that is not a CheckBox counts as disabled.
                    boolean enable = (v instanceof CheckBox) ? ((CheckBox ) v).isChecked() : false;
                    mClibAlarmRange.setAlarmTempEnable(enable);
                    mCmdHandler.onHappened(TYPE_ITEM_TEMP_ENABLE, enable);
                    break;
                case TYPE_ITEM_HUMI:
                    showChoseHumiDialog();
                    break;
                case TYPE_ITEM_HUMI_ENABLE:
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        break;
                    }
                    boolean humEnable = (v instanceof CheckBox && ((CheckBox) v).isChecked());
                    mClibAlarmRange.setAlarmHumiEnable(humEnable);
                    mCmdHandler.onHappened(TYPE_ITEM_HUMI_ENABLE, humEnable);
                    break;
                case TYPE_ITEM_PERIOD:
                    showChosePeriodDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取报警间隔描述
     */
    private String getAlarmPeriodDesc() {
        // An invalid period gives an empty string. doCmdAction reads an empty result as "no valid
        // period" and then resets the period to five minutes.
        if (!mClibAlarmRange.isAlarmPeriodValid()) {
            return "";
        }

        StringBuilder desc = new StringBuilder();
        int period = mClibAlarmRange.getAlarmPeriod();
        // Only the four known values get a label. For example, period 180 becomes "3" followed by
        // the full hours unit, and any other value falls to the empty result.
        if (period == PERIOD_5_MIN) {
            desc.append(5).append(ThemeManager.getString(R.string.fmwk_timeformat_mins_full));
        } else if (period == PERIOD_1_HOUR) {
            desc.append(1).append(ThemeManager.getString(R.string.fmwk_timeformat_hours_full));
        } else if (period == PERIOD_3_HOUR) {
            desc.append(3).append(ThemeManager.getString(R.string.fmwk_timeformat_hours_full));
        } else if (period == PERIOD_1_DAY) {
            desc.append(1).append(ThemeManager.getString(R.string.fmwk_timeformat_days));
        } else {
            // 其他值认为无效
            return "";
        }

        return desc.toString();
    }

    /**
     * 获取湿度报警描述
     */
    private String getHumiDesc() {
        StringBuilder desc = new StringBuilder();
        // Both limits set gives "min ~ max". Exactly one set gives a max or min label followed by
        // that value. Neither set gives an empty string, so the row shows no description.
        if (mClibAlarmRange.hasSetHumiMax() && mClibAlarmRange.hasSetHumiMin()) {
            desc.append(UiUtils.TempHum.getHumDesc(mClibAlarmRange.getAlarmHumiMin()))
                .append(" ~ ")
                .append(UiUtils.TempHum.getHumDesc(mClibAlarmRange.getAlarmHumiMax()));
        } else if (mClibAlarmRange.hasSetHumiMax()){
            desc.append(ThemeManager.getString(R.string.tmhm_alarm_setting_max))
                .append(": ")
                .append(UiUtils.TempHum.getHumDesc(mClibAlarmRange.getAlarmHumiMax()));
        } else if (mClibAlarmRange.hasSetHumiMin()) {
            desc.append(ThemeManager.getString(R.string.tmhm_alarm_setting_min))
                .append(": ")
                .append(UiUtils.TempHum.getHumDesc(mClibAlarmRange.getAlarmHumiMin()));
        }

        return desc.toString();
    }

    /**
     * 获取温度报警描述
     */
    private String getTempDesc() {
        StringBuilder desc = new StringBuilder();
        // Reads the mUiTemp fields, which are display temperatures filled by
        // transferAlarmTemp(true), not the raw Celsius limits.
        if (mClibAlarmRange.hasSetTempMax() && mClibAlarmRange.hasSetTempMin()) {
            desc.append(mClibAlarmRange.mUiTempMin).append(UiUtils.TempHum.getTempUnit())
                .append(" ~ ")
                .append(mClibAlarmRange.mUiTempMax).append(UiUtils.TempHum.getTempUnit());
        } else if (mClibAlarmRange.hasSetTempMax()){
            desc.append(ThemeManager.getString(R.string.tmhm_alarm_setting_max))
                    .append(": ")
                    .append(mClibAlarmRange.mUiTempMax)
                    .append(UiUtils.TempHum.getTempUnit());
        } else if (mClibAlarmRange.hasSetTempMin()) {
            desc.append(ThemeManager.getString(R.string.tmhm_alarm_setting_min))
                .append(": ")
                .append(mClibAlarmRange.mUiTempMin).append(UiUtils.TempHum.getTempUnit());
        }

        return desc.toString();
    }

    /**
     * 显示湿度报警选择对话框
     */
    private void showChoseHumiDialog() {
        // Two wheels with ids 1 (minimum) and 3 (maximum). Both the scroll listener and the OK
        // handler read values by these ids.
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.tmhm_hum_alarm_setting),null);

        // 滚轮id: 1为最小值, 3为最大值
        WheelDialogFragment.Item humiMin = WheelDialogFragment.buildItem(1);
        humiMin.label(UiUtils.TempHum.getHumUnit());
        humiMin.setDataSource(UiUtils.TempHum.getHumidityList());
        // The stored humidity value itself is used as the wheel index, not looked up in the list.
        humiMin.currentIndex(mClibAlarmRange.getAlarmHumiMin());
        humiMin.wheelDesc(ThemeManager.getString(R.string.tmhm_alarm_setting_min));

        WheelDialogFragment.Item humiMax = WheelDialogFragment.buildItem(3);
        humiMax.label(UiUtils.TempHum.getHumUnit());
        humiMax.setDataSource(UiUtils.TempHum.getHumidityList());
        humiMax.currentIndex(mClibAlarmRange.getAlarmHumiMax());
        humiMax.wheelDesc(ThemeManager.getString(R.string.tmhm_alarm_setting_max));

        dialogFragment.addItems(humiMin, humiMax);
        dialogFragment.setWheelListener(new WheelDialogFragment.OnDefaultWheelListener() {
            @Override
            public void onScrollFinish(int itemId, String selectedValue, int currentSelIndex) {
                // Keeps the minimum below the maximum after the min wheel stops. For example, with
                // max 50 and min scrolled to 50, max moves to 51. If min reaches 100, min is
                // pushed back to 99 and max is set to 100. When min is already below max, nothing
                // changes.
                if (itemId == 1) {
                    int max = Integer.valueOf(dialogFragment.getSelectedValue(3));
                    int value = Integer.valueOf(selectedValue);
                    if (value >= 100) {
                        dialogFragment.notifyDataChanged(itemId, String.valueOf(value - 1));
                        max = value;
                    } else if (value >= max) {
                        max = value + 1;
                    } else {
                        return;
                    }
                    dialogFragment.notifyDataChanged(3, String.valueOf(max));
                } else if (itemId == 3) {
                    // Mirror rule for the max wheel. With min 40 and max scrolled to 40, min moves
                    // to 39. If max reaches 0, max is pushed up to 1 and min is set to 0.
                    int min = Integer.valueOf(dialogFragment.getSelectedValue(1));
                    int value = Integer.valueOf(selectedValue);
                    if (value <= 0) {
                        dialogFragment.notifyDataChanged(itemId, String.valueOf(value + 1));
                        min = value;
                    } else if (value <= min) {
                        min = value - 1;
                    } else {
                        return;
                    }
                    dialogFragment.notifyDataChanged(1, String.valueOf(min));
                }
            }
        });
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The permission check happens on confirm, not when the dialog opens, so a
                    // user without admin rights can browse values but only triggers a refresh.
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return;
                    }

                    // Both values are parsed before either setter runs, so a parse exception,
                    // caught below, leaves both limits unchanged. Each value is narrowed to a
                    // byte.
                    int min = Integer.valueOf(dialogFragment.getSelectedValue(1));
                    int max = Integer.valueOf(dialogFragment.getSelectedValue(3));

                    mClibAlarmRange.setAlarmHumiMin((byte) min);
                    mClibAlarmRange.setAlarmHumiMax((byte) max);

                    // Reports the change first and then rebuilds this section's rows so the new
                    // description shows.
                    mCmdHandler.onHappened(TYPE_ITEM_HUMI, null);
                    refreshThisDataUi();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * 显示报警周期选择对话框
     */
    private void showChosePeriodDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.tmhm_time_alarm_setting), null);
        // A single wheel with id 2 that lists the localized period labels.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(SysUtils.Arrays.asList(ThemeManager.getStringArray(R.array.tmhm_alarm_items)));
        // indexOf gives -1 when the stored period is not one of the four listed values.
        item.currentIndex(mPeriodValues.indexOf(mClibAlarmRange.getAlarmPeriod()));
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return;
                }

                int index = dialogFragment.getSelectedIndex(2);
                // The index is checked against the list bounds before use, so an index outside the
                // list changes nothing and sends no event.
                if (index >= 0 && index < mPeriodValues.size()) {
                    mClibAlarmRange.setAlarmPeriod(mPeriodValues.get(index));
                    mCmdHandler.onHappened(TYPE_ITEM_PERIOD, null);
                    refreshThisDataUi();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * 显示温度报警选择对话框
     */
    private void showChoseTempDialog() {
        // The wheel range comes from the device's Celsius bounds converted to display units.
        // Values step by one display degree, so the list may hold Fahrenheit values.
        final int minVal = UiUtils.TempHum.getDisplayTemp(ClibAlarmRange.TEMP_CENT_MIN);
        final int maxVal = UiUtils.TempHum.getDisplayTemp(ClibAlarmRange.TEMP_CENT_MAX);
        final List<String> values = SysUtils.Arrays.getNumValues(minVal, maxVal, 1);
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.tmhm_temp_alarm_setting), null);
        // 滚轮id: 1为最小值, 3为最大值
        WheelDialogFragment.Item tempMin = WheelDialogFragment.buildItem(1);
        tempMin.label(UiUtils.TempHum.getTempUnit())
                .wheelDesc(ThemeManager.getString(R.string.tmhm_alarm_setting_min));
        tempMin.setDataSource(values);
        // Preselected by value string from the display temperatures, unlike the humidity dialog,
        // which selects by index.
        tempMin.currentValue(String.valueOf(mClibAlarmRange.mUiTempMin));
        WheelDialogFragment.Item tempMax = WheelDialogFragment.buildItem(3);
        tempMax.label(UiUtils.TempHum.getTempUnit())
                .wheelDesc(ThemeManager.getString(R.string.tmhm_alarm_setting_max));
        tempMax.setDataSource(values);
        tempMax.currentValue(String.valueOf(mClibAlarmRange.mUiTempMax));

        dialogFragment.addItems(tempMin, tempMax);
        dialogFragment.setWheelListener(new WheelDialogFragment.OnDefaultWheelListener() {
            @Override
            public void onScrollFinish(int itemId, String selectedValue, int currentSelIndex) {
                // Same ordering rule as the humidity dialog, but clamped to this list's own ends.
                // If min reaches maxVal, min drops to maxVal-1 and max is set to maxVal. If min
                // reaches or passes the current max, max becomes min+1.
                if (itemId == 1) {
                    int value = Integer.valueOf(selectedValue);
                    int max = Integer.valueOf(dialogFragment.getSelectedValue(3));
                    if (value >= maxVal) {
                        dialogFragment.notifyDataChanged(itemId, String.valueOf(value - 1));
                        max = value;
                    } else if (value >= max) {
                        max = value + 1;
                    } else {
                        return;
                    }
                    dialogFragment.notifyDataChanged(3, String.valueOf(max));
                } else if (itemId == 3) {
                    int min = Integer.valueOf(dialogFragment.getSelectedValue(1));
                    int value = Integer.valueOf(selectedValue);
                    // If max falls to minVal, it rises to minVal+1 and min is set to minVal.
                    // Otherwise a max at or below min pulls min down to max-1.
                    if (value <= minVal) {
                        dialogFragment.notifyDataChanged(itemId, String.valueOf(value + 1));
                        min = value;
                    } else if (value <= min) {
                        min = value - 1;
                    } else {
                        return;
                    }
                    dialogFragment.notifyDataChanged(1, String.valueOf(min));
                }
            }
        });
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return;
                    }

                    // Each limit is stored twice: the display value for the UI and its Celsius
                    // value, narrowed to a byte, for the device. Max is written before min, so if
                    // parsing min fails, only max has been updated.
                    int max = Integer.valueOf(dialogFragment.getSelectedValue(3));
                    mClibAlarmRange.mUiTempMax = max;
                    mClibAlarmRange.setAlarmTempMax((byte)UiUtils.TempHum.getCentTempValue(max));

                    int min = Integer.valueOf(dialogFragment.getSelectedValue(1));
                    mClibAlarmRange.mUiTempMin = min;
                    mClibAlarmRange.setAlarmTempMin((byte)UiUtils.TempHum.getCentTempValue(min));

                    mCmdHandler.onHappened(TYPE_ITEM_TEMP, null);
                    refreshThisDataUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * 温度在设备的摄氏度和ui显示温度（根据设置可能是华氏度）之间转换
     * @param isToDisplay true转换为显示温度， false转换为摄氏度返回到设备
     */
    private boolean transferAlarmTemp(boolean isToDisplay) {
        // 这里要做一下转换, 将摄氏度转成华氏度显示
        if (isToDisplay) {
            // Display direction converts only the limits that are set. Reverse direction converts
            // both limits from the mUiTemp fields with no such check. It always returns true so
            // initData can chain it inside its boolean expression.
            if (mClibAlarmRange.hasSetTempMax()) {
                mClibAlarmRange.mUiTempMax = UiUtils.TempHum.getDisplayTemp(mClibAlarmRange.getAlarmTempMax());
            }
            if (mClibAlarmRange.hasSetTempMin()) {
                mClibAlarmRange.mUiTempMin = UiUtils.TempHum.getDisplayTemp(mClibAlarmRange.getAlarmTempMin());
            }
        } else {
            // Rebuilds the Celsius limits from the display values, overwriting whatever the
            // setters last held.
            mClibAlarmRange.setAlarmTempMax((byte)UiUtils.TempHum.getCentTempValue(mClibAlarmRange.mUiTempMax));
            mClibAlarmRange.setAlarmTempMin((byte)UiUtils.TempHum.getCentTempValue(mClibAlarmRange.mUiTempMin));
        }
        return true;
    }

    @Override
    public boolean doCmdAction(int cmd, Object value) {
        switch (cmd) {
            // All five alarm codes share one path: any single edit sends the complete range,
            // including the toggles and the period.
            case TYPE_ITEM_TEMP:
            case TYPE_ITEM_TEMP_ENABLE:
            case TYPE_ITEM_HUMI:
            case TYPE_ITEM_HUMI_ENABLE:
            case TYPE_ITEM_PERIOD:
                String desc = getAlarmPeriodDesc();
                // An empty period description means the stored period is invalid, so five minutes
                // is written before sending.
                if (SysUtils.Text.isEmpty(desc)) {
                    // 报警间隔无效时, 这里设置一个默认值
                    mClibAlarmRange.setAlarmPeriod(PERIOD_5_MIN);
                }
                // Converts back to Celsius right before sending, so the device gets Celsius even
                // when the UI shows another unit.
                transferAlarmTemp(false);
                // 设置报警
                Log.Fragment.i(mClibAlarmRange.toString());
                // A return code of 0 from configAlarmRange counts as success. Any other code shows
                // a failure toast, and false is returned to the caller.
                boolean ret = mTempHumiSlave.configAlarmRange(mClibAlarmRange) == 0;
                if (!ret) {
                    AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.bsvw_comm_fail));
                }
                return ret;
            default:
                // Non-alarm commands go to the default settings handling.
                return super.doCmdAction(cmd, value);
        }
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // The base class sets mBaseDev and mBaseFragment, which the code below and the dialogs
        // use.
        super.initData(fragment);

        // For any other device type both fields stay null, and the null check below makes initData
        // return false.
        if (mBaseDev instanceof TempHumiSlave) {
            mTempHumiSlave = (TempHumiSlave) mBaseDev;
            mClibAlarmRange = mTempHumiSlave.getAlarmRange();
            // The guard keeps the period list at four entries even if initData runs again on the
            // same instance.
            if (mPeriodValues.isEmpty()) {
                mPeriodValues.add(PERIOD_5_MIN);
                mPeriodValues.add(PERIOD_1_HOUR);
                mPeriodValues.add(PERIOD_3_HOUR);
                mPeriodValues.add(PERIOD_1_DAY);
            }
        }

        // The order of these checks matters: the null check short-circuits before mClibAlarmRange
        // or mTempHumiSlave is used. The temperature conversion runs next, and the section is
        // usable only if the device also reports alarm range support.
        return mClibAlarmRange != null && transferAlarmTemp(true) && mTempHumiSlave.supportAlarmRange();
    }

    @Override
    public List<BaseHolderData> provideItemData(Void v) {
        // The rows, in order, are: a title, the temperature toggle and range, the humidity toggle
        // and range, then the period. Each row has a listener built with its type code. The shared
        // device information rows follow.
        List<BaseHolderData> items = new ArrayList<>();

        // 报警设置
        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_alarm),
                null, null));
        // 温度报警开关
        items.add(buildCheckItem(ThemeManager.getString(R.string.tmhm_temp_alarm_enable),
                null, mClibAlarmRange.isAlarmTempEnable(),
                new PeriodOnClickListener(TYPE_ITEM_TEMP_ENABLE)));
        // 温度报警设置
        items.add(buildNextItem(ThemeManager.getString(R.string.tmhm_temp_alarm_setting),
                getTempDesc(), new PeriodOnClickListener(TYPE_ITEM_TEMP)));
        // 湿度报警开关
        items.add(buildCheckItem(ThemeManager.getString(R.string.tmhm_hum_alarm_enable),
                null, mClibAlarmRange.isAlarmHumiEnable(), new PeriodOnClickListener(TYPE_ITEM_HUMI_ENABLE)));
        // 湿度报警设置
        items.add(buildNextItem(ThemeManager.getString(R.string.tmhm_hum_alarm_setting),
                getHumiDesc(), new PeriodOnClickListener(TYPE_ITEM_HUMI)));
        // 报警周期设置
        items.add(buildNextItem(ThemeManager.getString(R.string.tmhm_time_alarm_setting),
                getAlarmPeriodDesc(), new PeriodOnClickListener(TYPE_ITEM_PERIOD)));

        // 设备信息项
        items.addAll(buildCommDevInfoItems(mBaseDev));
        // Rebuilt on each call, so descriptions reflect the current state of mClibAlarmRange.
        return items;
    }
}
