/*
 * Shows and edits a device's alarm limits in a list screen, then sends them back to the device.
 * There are four quantities: power, voltage, temperature and humidity. Each has a max and a min
 * limit with an enable flag and a value. initDatas looks up the device by handle, keeps its alarm
 * limit object in mAlarmLimit and converts the temperature limits into the user's display unit.
 * refreshPageUi turns that object into list rows. Checkbox rows write the enable flags straight
 * into mAlarmLimit, and value rows open a wheel dialog that checks the choice against the opposite
 * bound before storing it. Temperatures stay in the display-unit fields mUiTempMaxValue and
 * mUiTempMinValue until the save button converts them back to Celsius and calls ctrlAlarmLimit;
 * nothing reaches the device before that.
 */
package com.galmevo.wuneng.ui;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.dev.WunengS8Dev;

import java.util.ArrayList;
import java.util.List;

public class WunengAlarmLimitFragment extends BaseListFragment {
    /**
     * Bounds used to build the wheel ranges in showChoseDialog and to clamp the text in the desc
     * helpers. The temperature bounds are in Celsius and pass through getDisplayTemp wherever they
     * meet display-unit values.
     */
    public static final short LIMIT_MIN = 0;
    public static final short LIMIT_STEP = 1;
    public static final short LIMIT_MAX_HUMI = 100;
    public static final short LIMIT_MAX_TEMP = 120;
    public static final short LIMIT_MIN_TEMP = -40;
    public static final short LIMIT_STEP_VOLT = 10;
    public static final short LIMIT_MAX_VOLT = 500;
    public static final short LIMIT_STEP_POWER = 100;
    public static final short LIMIT_MAX_POWER = 5000;

    /**
     * Limit type ids shared by LimitOnClickListener and showChoseDialog. Each id picks exactly one
     * enable flag or one value in mAlarmLimit, so a row built with one id only ever touches that
     * one limit.
     */
    private static final int TYPE_POWER_MAX = 1;
    private static final int TYPE_POWER_MIN = 2;
    private static final int TYPE_VOLT_MAX = 3;
    private static final int TYPE_VOLT_MIN = 4;
    private static final int TYPE_TEMP_MAX = 5;
    private static final int TYPE_TEMP_MIN = 6;
    private static final int TYPE_HUMI_MAX = 7;
    private static final int TYPE_HUMI_MIN = 8;

    private WunengS8Dev mWunengS8Dev;
    private ClibWunengAlarmLimit mAlarmLimit;

    /**
     * Value row that also carries which limit it edits (extraType) and the number it currently
     * shows (value). For temperature rows the number is in the display unit, not Celsius, and it
     * presets the wheel when the dialog opens.
     */
    private static class EnhSimpleNextData extends SimpleNextData {
        private int extraType;
        private int value;
    }

    /**
     * One listener serves all eight value rows. The row's own extraType decides inside
     * showChoseDialog which limit the dialog edits.
     */
    private IItemClickListener<EnhSimpleNextData> mNextItemClickListener = new IItemClickListener<EnhSimpleNextData>() {
        @Override
        public void onItemClick(View v, EnhSimpleNextData itemData) {
            showChoseDialog(itemData);
        }
    };

    /**
     * Holds the limit type for one checkbox row and writes that enable flag into mAlarmLimit on
     * every click. The flag is only sent to the device when the page is saved.
     */
    private class LimitOnClickListener implements View.OnClickListener {
        private int mLimitType;

        private LimitOnClickListener(int limitType) {
            this.mLimitType = limitType;
        }

        /**
         * A click from any view that is not a CheckBox counts as unchecked, so the matching flag
         * would be cleared.
         */
        private boolean isViewChecked(View v) {
            return v instanceof CheckBox && ((CheckBox) v).isChecked();
        }

        @Override
        public void onClick(View v) {
            boolean isChecked = isViewChecked(v);
            switch (mLimitType) {
                case TYPE_POWER_MAX:
                    mAlarmLimit.setPowerMaxEnable(isChecked);
                    break;
                case TYPE_POWER_MIN:
                    mAlarmLimit.setPowerMinEnable(isChecked);
                    break;
                case TYPE_VOLT_MAX:
                    mAlarmLimit.setVoltMaxEnable(isChecked);
                    break;
                case TYPE_VOLT_MIN:
                    mAlarmLimit.setVoltMinEnable(isChecked);
                    break;
                case TYPE_TEMP_MAX:
                    mAlarmLimit.setTempMaxEnable(isChecked);
                    break;
                case TYPE_TEMP_MIN:
                    mAlarmLimit.setTempMinEnable(isChecked);
                    break;
                case TYPE_HUMI_MAX:
                    mAlarmLimit.setHumiMaxEnable(isChecked);
                    break;
                case TYPE_HUMI_MIN:
                    mAlarmLimit.setHumiMinEnable(isChecked);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens this fragment in a SimpleActivity, passing the device handle and a boolean flag in the
     * arguments bundle.
     */
    public static void showThisPage(BaseFragment parent, int handle) {
        Bundle data = new Bundle();
        data.putInt("bf.k.handle", handle);
        data.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(parent.getContext(), WunengAlarmLimitFragment.class, data);
    }

    /**
     * 转换显示界面上的温度单位，转摄氏度/华氏度
     *
     * @param isCentToDis true：传进来的数据是摄氏度，需要转为配置单位；
     *                    false：传进来的数据是配置单位，需要转为摄氏度
     */
    @SuppressWarnings("all")
    private void transferTempByUnit(boolean isCentToDis) {
        // Nothing to convert when the device lookup in initDatas found no alarm limit.
        if(mAlarmLimit == null) {
            return;
        }
        // Celsius to display unit: only the mUi fields are filled, and the Celsius values in the
        // object stay as they were.
        if(isCentToDis) {
            mAlarmLimit.mUiTempMaxValue = UiUtils.TempHum.getDisplayTemp(mAlarmLimit.getTempMaxValue());
            mAlarmLimit.mUiTempMinValue = UiUtils.TempHum.getDisplayTemp(mAlarmLimit.getTempMinValue());
        }
        else {
            // Display unit back to Celsius. The wheels keep temperatures within -40..120 °C, so
            // the result fits the byte cast.
            mAlarmLimit.setTempMaxValue((byte)UiUtils.TempHum.getCentTempValue(mAlarmLimit.mUiTempMaxValue));
            mAlarmLimit.setTempMinValue((byte)UiUtils.TempHum.getCentTempValue(mAlarmLimit.mUiTempMinValue));
        }
    }

    @Override
    protected boolean initDatas() {
        // If the handle does not resolve to a WunengS8Dev, mAlarmLimit stays null and returning
        // false tells the base class the data is missing.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof WunengS8Dev) {
            mWunengS8Dev = (WunengS8Dev) baseDev;
            mAlarmLimit = mWunengS8Dev.getAlarmLimit();
            // Converting once here means every row and dialog after this works in display units
            // until save.
            transferTempByUnit(true);
        }
        return mAlarmLimit != null;
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wung_alarm_limit_title));

        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        // Left padding comes from a theme dimension. isSameHolder returns false whenever either
        // side is a text holder, so only pairs of non-text rows count as the same holder.
        setItemDecoration(new PaddingItemDecoration(getContext()) {
            @Override
            protected int getLPadding() {
                return ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            }

            @Override
            protected boolean isSameHolder(BaseHolder<?> baseHolder, RecyclerView.ViewHolder holder) {
                return !(baseHolder instanceof SimpleTextData.SimpleTextHolder)
                        && !(holder instanceof SimpleTextData.SimpleTextHolder);
            }
        });

        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without admin permission the save button does nothing and the edited values stay
                // only in mAlarmLimit.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                handleAlarmLimitSave();
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Raw list because it mixes divider, checkbox and value rows. The order is: a divider,
        // then for power, voltage, temperature and humidity a max checkbox, max value, min
        // checkbox and min value, with a divider before each later group. That makes 20 items.
        List params = new ArrayList<>();
        params.add(buildDivideData());
        // Power max
        params.add(buildCheckData(R.string.wung_limit_power_max, mAlarmLimit.isPowerMaxEnable(), TYPE_POWER_MAX));
        EnhSimpleNextData simpleNextData = buildNextData(R.string.wung_limit_max_value, getPowerDesc(mAlarmLimit.getPowerMaxValue()), TYPE_POWER_MAX);
        // The raw value is copied into the row so the wheel can preset it; the row text is the
        // clamped desc string.
        simpleNextData.value = mAlarmLimit.getPowerMaxValue();
        params.add(simpleNextData);
        // Power min
        params.add(buildCheckData(R.string.wung_limit_power_min, mAlarmLimit.isPowerMinEnable(), TYPE_POWER_MIN));
        simpleNextData = buildNextData(R.string.wung_limit_min_value, getPowerDesc(mAlarmLimit.getPowerMinValue()), TYPE_POWER_MIN);
        simpleNextData.value = mAlarmLimit.getPowerMinValue();
        params.add(simpleNextData);
        // Volt divide
        params.add(buildDivideData());
        // Volt max
        params.add(buildCheckData(R.string.wung_limit_volt_max, mAlarmLimit.isVoltMaxEnable(), TYPE_VOLT_MAX));
        simpleNextData = buildNextData(R.string.wung_limit_max_value, getVoltDesc(mAlarmLimit.getVoltMaxValue()), TYPE_VOLT_MAX);
        simpleNextData.value = mAlarmLimit.getVoltMaxValue();
        params.add(simpleNextData);
        // Volt min
        params.add(buildCheckData(R.string.wung_limit_volt_min, mAlarmLimit.isVoltMinEnable(), TYPE_VOLT_MIN));
        simpleNextData = buildNextData(R.string.wung_limit_min_value, getVoltDesc(mAlarmLimit.getVoltMinValue()), TYPE_VOLT_MIN);
        simpleNextData.value = mAlarmLimit.getVoltMinValue();
        params.add(simpleNextData);
        // Temp divide
        params.add(buildDivideData());
        // Temp max
        params.add(buildCheckData(R.string.wung_limit_temp_max, mAlarmLimit.isTempMaxEnable(), TYPE_TEMP_MAX));
        // Temperature rows read the display-unit mUi fields, not getTempMaxValue, so the text and
        // the wheel preset match the user's unit.
        simpleNextData = buildNextData(R.string.wung_limit_max_value, getTempDesc(mAlarmLimit.mUiTempMaxValue), TYPE_TEMP_MAX);
        simpleNextData.value = mAlarmLimit.mUiTempMaxValue;
        params.add(simpleNextData);
        // Temp min
        params.add(buildCheckData(R.string.wung_limit_temp_min, mAlarmLimit.isTempMinEnable(), TYPE_TEMP_MIN));
        simpleNextData = buildNextData(R.string.wung_limit_min_value, getTempDesc(mAlarmLimit.mUiTempMinValue), TYPE_TEMP_MIN);
        simpleNextData.value = mAlarmLimit.mUiTempMinValue;
        params.add(simpleNextData);
        // Humi divide
        params.add(buildDivideData());
        // Humi max
        params.add(buildCheckData(R.string.wung_limit_humi_max, mAlarmLimit.isHumiMaxEnable(), TYPE_HUMI_MAX));
        simpleNextData = buildNextData(R.string.wung_limit_max_value, getHumiDesc(mAlarmLimit.getHumiMaxValue()), TYPE_HUMI_MAX);
        simpleNextData.value = mAlarmLimit.getHumiMaxValue();
        params.add(simpleNextData);
        // Humi min
        params.add(buildCheckData(R.string.wung_limit_humi_min, mAlarmLimit.isHumiMinEnable(), TYPE_HUMI_MIN));
        simpleNextData = buildNextData(R.string.wung_limit_min_value, getHumiDesc(mAlarmLimit.getHumiMinValue()), TYPE_HUMI_MIN);
        simpleNextData.value = mAlarmLimit.getHumiMinValue();
        params.add(simpleNextData);
        updateListDatas(params);
    }

    /**
     * Grey spacer row that separates the limit groups.
     */
    private SimpleLineData buildDivideData() {
        SimpleLineData lineData = new SimpleLineData();
        lineData.setLineHeightPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_20));
        lineData.setBgColorRid(R.color.comm_grayest);
        return lineData;
    }

    private SimpleCheckData buildCheckData(@StringRes int title, boolean isChecked, int limitType) {
        SimpleCheckData data = new SimpleCheckData();
        data.title = ThemeManager.getString(title);
        data.checked = isChecked;
        // A new listener per row binds that checkbox to its own limit type.
        data.checkListener = new LimitOnClickListener(limitType);
        return data;
    }

    /**
     * Every value row shares mNextItemClickListener; extraType is what tells the rows apart.
     */
    private EnhSimpleNextData buildNextData(@StringRes int title, String desc, int extraType) {
        EnhSimpleNextData simpleNextData = new EnhSimpleNextData();
        simpleNextData.title = ThemeManager.getString(title);
        simpleNextData.rightDesc = desc;
        simpleNextData.extraType = extraType;
        simpleNextData.mItemClickListener = mNextItemClickListener;
        return simpleNextData;
    }

    private void showChoseDialog(final EnhSimpleNextData nextData) {
        // The wheel item uses id 2, and the OK handler reads the choice back with
        // getSelectedValue(2), so the two must stay equal.
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(String.valueOf(nextData.title), "");
        WheelDialogFragment.Item wheel = WheelDialogFragment.buildItem(2);
        // The preset is the row's value as text, so it can only land on an entry when the number
        // appears in the data source.
        wheel.currentValue(String.valueOf(nextData.value));
        switch (nextData.extraType) {
            case TYPE_POWER_MAX:
                // Power max offers 100..5000 W and min offers 0..4900 W, both in steps of 100.
                // With the strict checks in the OK handler, min stays below max. For example, a
                // max of 100 W leaves 0 W as the only valid min.
                wheel.setDataSource(SysUtils.Arrays.getNumValues(100, LIMIT_MAX_POWER, 100));
                wheel.label("W");
                break;
            case TYPE_POWER_MIN:
                wheel.setDataSource(SysUtils.Arrays.getNumValues(0, LIMIT_MAX_POWER - 100, 100));
                wheel.label("W");
                break;
            case TYPE_VOLT_MAX:
                // Voltage works the same way in steps of 10: max offers 10..500 V and min offers
                // 0..490 V.
                wheel.setDataSource(SysUtils.Arrays.getNumValues(10, LIMIT_MAX_VOLT, 10));
                wheel.label("V");
                break;
            case TYPE_VOLT_MIN:
                wheel.setDataSource(SysUtils.Arrays.getNumValues(0, LIMIT_MAX_VOLT - 10, 10));
                wheel.label("V");
                break;
            case TYPE_TEMP_MAX:
                // Both temperature ends go through getDisplayTemp, so the list covers -39..120 °C
                // for max and -40..119 °C for min, expressed in the user's unit.
                wheel.setDataSource(UiUtils.TempHum.getCentTempList(UiUtils.TempHum.getDisplayTemp(LIMIT_MIN_TEMP + 1), UiUtils.TempHum.getDisplayTemp(LIMIT_MAX_TEMP)));
                wheel.label(UiUtils.TempHum.getTempUnit());
                break;
            case TYPE_TEMP_MIN:
                wheel.setDataSource(UiUtils.TempHum.getCentTempList(UiUtils.TempHum.getDisplayTemp(LIMIT_MIN_TEMP), UiUtils.TempHum.getDisplayTemp(LIMIT_MAX_TEMP - 1)));
                wheel.label(UiUtils.TempHum.getTempUnit());
                break;
            case TYPE_HUMI_MAX:
                // Humidity max offers 1..100 and min offers 0..99, in steps of 1.
                wheel.setDataSource(SysUtils.Arrays.getNumValues(0 + 1, LIMIT_MAX_HUMI, 1));
                wheel.label(UiUtils.TempHum.getHumUnit());
                break;
            case TYPE_HUMI_MIN:
                wheel.setDataSource(SysUtils.Arrays.getNumValues(0, LIMIT_MAX_HUMI - 1, 1));
                wheel.label(UiUtils.TempHum.getHumUnit());
                break;
            default:
                break;
        }
        dialog.addItems(wheel);
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = dialog.getSelectedValue(2);
                // An empty selection leaves everything unchanged.
                if (!SysUtils.Text.isEmpty(msg)) {
                    // Every wheel entry is numeric text, which Short.valueOf parses. Values up to
                    // 5000 fit a short.
                    short value = Short.valueOf(msg);
                    String desc = null;
                    switch (nextData.extraType) {
                        case TYPE_POWER_MAX:
                            // The new max must be strictly above the current min. With min at 200
                            // W, choosing 200 W shows the invalid alert and writes nothing. The
                            // same rule, mirrored, applies to every case below.
                            if (value <= mAlarmLimit.getPowerMinValue()) {
                                showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                                return;
                            }
                            mAlarmLimit.setPowerMaxValue(value);
                            desc = getPowerDesc(value);
                            break;
                        case TYPE_POWER_MIN:
                            if (value >= mAlarmLimit.getPowerMaxValue()) {
                                showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                                return;
                            }
                            mAlarmLimit.setPowerMinValue(value);
                            desc = getPowerDesc(value);
                            break;
                        case TYPE_VOLT_MAX:
                            if (value <= mAlarmLimit.getVoltMinValue()) {
                                showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                                return;
                            }
                            mAlarmLimit.setVoltMaxValue(value);
                            desc = getVoltDesc(value);
                            break;
                        case TYPE_VOLT_MIN:
                            if (value >= mAlarmLimit.getVoltMaxValue()) {
                                showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                                return;
                            }
                            mAlarmLimit.setVoltMinValue(value);
                            desc = getVoltDesc(value);
                            break;
                        case TYPE_TEMP_MAX:
                            // Temperature is checked and stored only in the display-unit fields.
                            // The Celsius values in mAlarmLimit change only at save.
                            if (value <= mAlarmLimit.mUiTempMinValue) {
                                showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                                return;
                            }
                            mAlarmLimit.mUiTempMaxValue = value;
                            // 临时保存界面显示的值，用于显示
                            desc = getTempDesc(value);
                            break;
                        case TYPE_TEMP_MIN:
                            if (value >= mAlarmLimit.mUiTempMaxValue) {
                                showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                                return;
                            }
                            mAlarmLimit.mUiTempMinValue = value;
                            // 临时保存界面显示的值，用于显示
                            desc = getTempDesc(value);
                            break;
                        case TYPE_HUMI_MAX:
                            if (value <= mAlarmLimit.getHumiMinValue()) {
                                showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                                return;
                            }
                            // Humidity values are at most 100, so the byte cast keeps them
                            // unchanged.
                            mAlarmLimit.setHumiMaxValue((byte) value);
                            desc = getHumiDesc(value);
                            break;
                        case TYPE_HUMI_MIN:
                            if (value >= mAlarmLimit.getHumiMaxValue()) {
                                showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                                return;
                            }
                            mAlarmLimit.setHumiMinValue((byte) value);
                            desc = getHumiDesc(value);
                            break;
                        default:
                            break;
                    }
                    // desc stays null only for an unknown type, and in that case the row is not
                    // touched.
                    if (!SysUtils.Text.isEmpty(desc)) {
                        nextData.rightDesc = desc;
                        nextData.value = value;
                        // Updates just this row in place instead of rebuilding the list through
                        // refreshPageUi.
                        nextData.notifyDataChanged();
                    }
                }
            }
        });
        dialog.show(this);
    }

    /**
     * Clamps only the displayed text to 0..5000; the stored value is not changed. A stored 6000
     * shows as "5000W".
     */
    private String getPowerDesc(short value) {
        return String.valueOf(BsLogicUtils.Business.limitValue(LIMIT_MIN, LIMIT_MAX_POWER, value)) + "W";
    }

    private String getVoltDesc(short value) {
        return String.valueOf(BsLogicUtils.Business.limitValue(LIMIT_MIN, LIMIT_MAX_VOLT, value)) + "V";
    }

    /**
     * The bounds are converted to the display unit first, so clamping happens in the same unit as
     * value. The method is public and static, so any caller must pass a display-unit value.
     */
    public static String getTempDesc(int value) {
        int minTemp = UiUtils.TempHum.getDisplayTemp(LIMIT_MIN_TEMP);
        int maxTemp = UiUtils.TempHum.getDisplayTemp(LIMIT_MAX_TEMP);
        return String.valueOf(BsLogicUtils.Business.limitValue(minTemp, maxTemp, value)) + UiUtils.TempHum.getTempUnit();
    }

    /**
     * Clamps the displayed humidity to 0..100 and appends the humidity unit.
     */
    public static String getHumiDesc(short value) {
        return String.valueOf(BsLogicUtils.Business.limitValue(LIMIT_MIN, LIMIT_MAX_HUMI, value)) + UiUtils.TempHum.getHumUnit();
    }

    private void handleAlarmLimitSave() {
        // Writes the display-unit temperatures back as Celsius before sending. Because the
        // conversion reads the mUi fields, saving again after a failure sends the same values.
        transferTempByUnit(false);
        int result = mWunengS8Dev.ctrlAlarmLimit(mAlarmLimit);
        // A result of 0 closes the page. Any other result shows a failure toast, and the edits
        // remain for another try.
        if (result == 0) {
            finish();
            return;
        }
        AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_fail));
    }
}
