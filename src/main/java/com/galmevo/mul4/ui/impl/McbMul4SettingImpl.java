/*
 * Drives the alarm-threshold settings page of the four-in-one sensor. initData binds to an
 * McbMul4Slave and loads its thresholds, provideItemData lists one row per threshold plus common
 * device rows, and a row click opens a wheel of allowed values. The confirmed wheel index comes
 * back through doCmdAction, which turns it into a value, sends the new threshold to the device and
 * refreshes the page. Temperatures are kept in the display unit and converted only when sent.
 */
package com.galmevo.mul4.ui.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mul4.R;
import com.galmevo.mul4.data.ClibMcbMul4Threshold;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.dev.McbMul4Slave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 四合一UI设置界面
 *
 */
public class McbMul4SettingImpl extends DefaultDevSettingImpl {
    public static final int MIN_WET = 0;
    public static final int MAX_WET = 100;
    public static final int MIN_NOISE = 10;
    public static final int MAX_NOISE = 160;
    public static final int MIN_CO2 = 0;
    public static final int MAX_CO2 = 10000;
    /**
     * Wheel spacing for every threshold except CO2, which moves in 100 ppm steps.
     */
    private static final int DEF_MIN_STEP = 1;
    private static final int DEF_CO2_MIN_STEP = 100;

    /**
     * These are instance fields because initData sets them to the sensor's range, -40 to 85 °C, in
     * the display temperature unit.
     */
    private int MIN_TEMP = -40;
    private int MAX_TEMP = 85;
    private static final int KEY_CMD_LOW_TEMP     = 1;
    private static final int KEY_CMD_HIGH_TEMP    = 2;
    private static final int KEY_CMD_LOW_WET      = 3;
    private static final int KEY_CMD_HIGH_WET     = 4;
    private static final int KEY_CMD_NOISE        = 5;
    private static final int KEY_CMD_CO2          = 6;

    /**
     * Defaults shown until refreshData finds a valid threshold on the device; temperatures are in
     * the display unit.
     */
    private int mLowTemp = 0;
    private int mHighTemp = 33;
    private int mLowWet = 30;
    private int mHighWet = 90;
    private int mNoiseValue = 80;
    private int mCo2Value = 1000;

    private McbMul4Slave mMul4Slave;
    /**
     * True only between a local threshold change and the next initData.
     */
    private boolean mLocalRefersh;

    @Override
    public boolean doCmdAction(int id, Object value) {
        // value is the wheel index chosen in showValuePickDialog; each case adds back that wheel's
        // minimum, e.g. low temperature with MIN_TEMP -40 and index 35 gives -5.
        int intValue = (Integer) value;
        switch (id) {
            case KEY_CMD_LOW_TEMP:
                // 低温
                mLowTemp = intValue + MIN_TEMP;
                // Both temperature bounds are sent together, each converted out of the display
                // unit with getCentTempValue.
                mMul4Slave.tempDetectSetThreshold(UiUtils.TempHum.getCentTempValue(mHighTemp),
                        UiUtils.TempHum.getCentTempValue(mLowTemp));
                break;
            case KEY_CMD_HIGH_TEMP:
                // 高温
                mHighTemp = intValue + mLowTemp;
                mMul4Slave.tempDetectSetThreshold(UiUtils.TempHum.getCentTempValue(mHighTemp),
                        UiUtils.TempHum.getCentTempValue(mLowTemp));
                break;
            case KEY_CMD_LOW_WET:
                // 低湿度
                mLowWet = intValue + MIN_WET;
                mMul4Slave.humDetectSetThreshold(mHighWet, mLowWet);
                break;
            case KEY_CMD_HIGH_WET:
                // 高湿度
                mHighWet = intValue + mLowWet;
                mMul4Slave.humDetectSetThreshold(mHighWet, mLowWet);
                break;
            case KEY_CMD_NOISE:
                // 噪音
                mNoiseValue = intValue + MIN_NOISE;
                mMul4Slave.noiseDetectSetThreshold(mNoiseValue);
                break;
            case KEY_CMD_CO2:
                // co2
                mCo2Value = intValue * DEF_CO2_MIN_STEP + MIN_CO2;
                mMul4Slave.co2DetectSetThreshold(mCo2Value);
                break;
        }
        // Set before refreshPageUi, so that if the refresh runs initData again, the values just
        // set are not reloaded from the device info.
        mLocalRefersh = true;
        if (mBaseFragment != null) {
            mBaseFragment.refreshPageUi();
        }
        return true;
    }

    @Override
    public boolean initData(@NonNull BaseFragment mBaseFragment) {
        super.initData(mBaseFragment);
        // Recomputed on every init so the temperature wheel bounds follow the current display
        // unit.
        MIN_TEMP = UiUtils.TempHum.getDisplayTemp(-40);
        MAX_TEMP = UiUtils.TempHum.getDisplayTemp(85);
        // Returns false before mMul4Slave is assigned when the device is not an McbMul4Slave.
        if (mBaseDev == null || !(mBaseDev instanceof McbMul4Slave)) {
            return false;
        }

        mMul4Slave = (McbMul4Slave)mBaseDev;
        if (!mLocalRefersh) {
            refreshData();
        }
        mLocalRefersh = false;
        return true;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void extra) {
        // Row order is fixed: section title, the six threshold rows in key order, then the common
        // device rows.
        List<BaseHolderData> items = new ArrayList<>();
        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_alarm), null, null));
        buildListItem(items, KEY_CMD_LOW_TEMP);
        buildListItem(items, KEY_CMD_HIGH_TEMP);
        buildListItem(items, KEY_CMD_LOW_WET);
        buildListItem(items, KEY_CMD_HIGH_WET);
        buildListItem(items, KEY_CMD_NOISE);
        buildListItem(items, KEY_CMD_CO2);
        items.addAll(buildCommDevInfoItems(mMul4Slave));
        return items;
    }

    private void buildListItem(List<BaseHolderData> items, final int key) {
        String title = getListItemTitle(key);
        // The description text is built once here from the current field value and its unit.
        String desc = getListItemDesc(key);

        // The listener captures key, so each row opens the wheel for its own threshold.
        items.add(buildNextItem(title, desc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListItemClick(key);
            }
        }));
    }

    private String getListItemTitle(int key) {
        int titleId = 0;
        switch (key) {
            case KEY_CMD_LOW_TEMP:
                titleId = R.string.mul4_temp_low;
                break;
            case KEY_CMD_HIGH_TEMP:
                titleId = R.string.mul4_temp_high;
                break;
            case KEY_CMD_LOW_WET:
                titleId = R.string.mul4_hum_low;
                break;
            case KEY_CMD_HIGH_WET:
                titleId = R.string.mul4_hum_high;
                break;
            case KEY_CMD_NOISE:
                titleId = R.string.mul4_noise_high;
                break;
            case KEY_CMD_CO2:
                titleId = R.string.mul4_co2_high;
                break;
            default:
                return "";
        }
        return ThemeManager.getString(titleId);
    }

    private String getListItemDesc(int key) {
        int value = 0;
        switch (key) {
            case KEY_CMD_LOW_TEMP:
                value = mLowTemp;
                break;
            case KEY_CMD_HIGH_TEMP:
                value = mHighTemp;
                break;
            case KEY_CMD_LOW_WET:
                value = mLowWet;
                break;
            case KEY_CMD_HIGH_WET:
                value = mHighWet;
                break;
            case KEY_CMD_NOISE:
                value = mNoiseValue;
                break;
            case KEY_CMD_CO2:
                value = mCo2Value;
                break;
        }

        // An unknown key yields "0" with no unit.
        return value + getListItemUnit(key);
    }

    private String getListItemUnit(int key) {
        String unit = "";
        switch (key) {
            case KEY_CMD_LOW_TEMP:
            case KEY_CMD_HIGH_TEMP:
                unit = UiUtils.TempHum.getTempUnit();
                break;
            case KEY_CMD_LOW_WET:
            case KEY_CMD_HIGH_WET:
                unit = "%";
                break;
            case KEY_CMD_NOISE:
                unit = "dB";
                break;
            case KEY_CMD_CO2:
                unit = "ppm";
                break;
        }

        return unit;
    }

    private void onListItemClick(int key) {
        // wheel min value
        int min = 0;
        // wheel max value
        int max = 0;
        int currentValue = 0;
        int step = DEF_MIN_STEP;
        // Low and high bounds limit each other: the low wheel ends at the current high value and
        // the high wheel starts at the current low value, so the wheel cannot pick a low above the
        // high. Example: with high temperature 33 the low wheel runs from MIN_TEMP to 33.
        switch (key) {
            case KEY_CMD_LOW_TEMP:
                // 低温
                min = MIN_TEMP;
                max = mHighTemp;
                currentValue = mLowTemp;
                break;
            case KEY_CMD_HIGH_TEMP:
                // 高温
                min = mLowTemp;
                max = MAX_TEMP;
                currentValue = mHighTemp;
                break;
            case KEY_CMD_LOW_WET:
                // 低湿度
                min = MIN_WET;
                max = mHighWet;
                currentValue = mLowWet;
                break;
            case KEY_CMD_HIGH_WET:
                min = mLowWet;
                max = MAX_WET;
                currentValue = mHighWet;
                // 高湿度
                break;
            case KEY_CMD_NOISE:
                // 噪音
                min = MIN_NOISE;
                max = MAX_NOISE;
                currentValue = mNoiseValue;
                break;
            case KEY_CMD_CO2:
                // co2
                min = MIN_CO2;
                max = MAX_CO2;
                step = DEF_CO2_MIN_STEP;
                currentValue = mCo2Value;
                break;
            default:
                return;
        }
        showWheel(min, max, step, currentValue, key);
    }

    /**
     * 刷新各参数data
     */
    private void refreshData() {
        // Thresholds are read by type id, 0 temperature, 2 humidity, 1 noise, 3 CO2; noise and CO2
        // use only the maximum, and a missing or invalid entry keeps the previous field value.
        McbMul4Info mul4Info = mMul4Slave.getMul4Info();
        ClibMcbMul4Threshold tempThreshold = mul4Info.findThresholdByType(0);
        if (tempThreshold!=null && tempThreshold.isValid()) {
            mLowTemp = UiUtils.TempHum.getDisplayTemp(tempThreshold.getThresholdMin());
            mHighTemp = UiUtils.TempHum.getDisplayTemp(tempThreshold.getThresholdMax());
        }

        ClibMcbMul4Threshold humThreshold = mul4Info.findThresholdByType(2);
        if (humThreshold!=null && humThreshold.isValid()) {
            mLowWet = humThreshold.getThresholdMin();
            mHighWet = humThreshold.getThresholdMax();
        }

        ClibMcbMul4Threshold noiseThreshold = mul4Info.findThresholdByType(1);
        if (noiseThreshold!=null && noiseThreshold.isValid()) {
            mNoiseValue = noiseThreshold.getThresholdMax();
        }

        ClibMcbMul4Threshold co2Threshold = mul4Info.findThresholdByType(3);
        if (co2Threshold!=null && co2Threshold.isValid()) {
            mCo2Value = co2Threshold.getThresholdMax();
        }
    }

    private void showWheel(int min, int max, int step, int currentValue, int keyCmd) {
        // Rounds the current value down to the step so it can match a wheel entry, e.g. 1050 ppm
        // becomes 1000.
        currentValue = (currentValue / step) * step;
        ArrayList<String> values = new ArrayList<>();
        int currentIndex = 0;
        // Bounds are inclusive: CO2 from 0 to 10000 in steps of 100 gives 101 entries.
        for (int value = min; value <= max; value += step) {
            values.add(String.valueOf(value) + getListItemUnit(keyCmd));
            if (value == currentValue) {
                // Index of the matching entry; with step 1 this is value minus min, e.g. 20 on a
                // wheel starting at -40 gives 60. If nothing matches, the wheel opens at index 0.
                currentIndex = (value / step) - min;
            }
        }
        // An empty list means min was above max, and no dialog opens.
        if (values.size() == 0) {
            Log.Activity.e("wheel minvalue > maxvalue");
            return;
        }
        showValuePickDialog(values, currentIndex, keyCmd);
    }

    /**
     * 指示框
     *
     * @param values 数据是字符串数组
     * @param curIndex 第几个数据
     * @param keyCmd 命令key
     */
    private void showValuePickDialog(ArrayList<String> values, int curIndex, final int keyCmd) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                getListItemTitle(keyCmd), null);

        // The same column id 2 is used to read the selection back on confirm.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(values);
        item.currentIndex(curIndex);

        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a user holding ADMIN permission passes the choice on; otherwise confirming
                // does nothing here.
                if (PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    int pos = dialogFragment.getSelectedIndex(2);
                    // The position, not the value, is forwarded with the key; doCmdAction's
                    // arithmetic expects such an index.
                    mCmdHandler.onHappened(keyCmd, pos);
                }
            }
        });

        dialogFragment.show(mBaseFragment);
    }
}
