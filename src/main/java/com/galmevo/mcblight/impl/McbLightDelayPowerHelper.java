/*
 * Singleton store for delayed-power settings kept in the preference file named by PREF_NAME, plus
 * the mapping between slider indices and delay values. Values are saved per device, group or
 * remote under keys built by buildKey. The two parallel arrays turn a slider index 0..3 into a
 * stored value and a display string, and valueToIndex maps a stored value back to its index.
 */
package com.galmevo.mcblight.impl;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcblight.R;
import com.galmevo.wukit.storage.helper.AbsConfigHelper;

/**
 * 支持延时开关的设备选项处理类
 */
public class McbLightDelayPowerHelper extends AbsConfigHelper {

    private static final String PREF_NAME = "rf_light_delay";
    /**
     * 默认的延时时间
     */
    private static final byte DF_DELAY_VALUE = 0x08;
    /**
     * 延时时间
     */
    private int[] delaySectionValue = {0, 8, 12, 20};
    /**
     * timer的描述位
     */
    private String[] delaySectionDesc = {
            ThemeManager.getString(R.string.cmlt_power_switch_delay_close),
            ThemeManager.getString(R.string.cmlt_power_switch_delay_low),
            ThemeManager.getString(R.string.cmlt_power_switch_delay_mid),
            ThemeManager.getString(R.string.cmlt_power_switch_delay_high)};

    private static McbLightDelayPowerHelper instance;

    public enum TYPE
    {
        DEVICE,
        GROUP,
        REMOTER;
    }

    private McbLightDelayPowerHelper() {
        super(PREF_NAME);
    }

    public static McbLightDelayPowerHelper getInstance() {
        if (null == instance) {
            instance = new McbLightDelayPowerHelper();
        }
        return instance;
    }

    /**
     * The key uses the enum ordinal, so reordering TYPE would orphan saved values. For DEVICE
     * (ordinal 0), sn 1234 and state 0 the key is type0_1234_0; REMOTER ignores sn, so state 5
     * gives type2_5 for every serial.
     */
    private String buildKey(long sn, TYPE type, int state) {
        if (TYPE.REMOTER == type)
        {
            return "type" + type.ordinal() + "_" + state;
        }
        return "type" + type.ordinal() + "_" + sn + "_" + state;
    }

    /**
     * 获取持久化的设置值
     * @param sn        设备sn
     * @return
     */
    public int getDelayValue(long sn) {
        // Uses the same key as the DEVICE overload with state 0, passing DF_DELAY_VALUE (8) as the
        // default; 8 maps to slider index 1.
        return mSharedPrfHelper.take(buildKey(sn, TYPE.DEVICE, 0), Byte.valueOf(DF_DELAY_VALUE));
    }

    /**
     * 获取持久化的设置值
     * @param sn        设备sn
     * @param type
     * @param state
     * @return
     */
    public int getDelayValue(long sn, TYPE type, int state) {
        return mSharedPrfHelper.take(buildKey(sn, type, state), Byte.valueOf(DF_DELAY_VALUE));
    }

    /**
     * 持久化设置的值
     * @param sn        设备sn
     * @param value     延时时间
     */
    public void saveDelayValue(long sn, int value) {
        mSharedPrfHelper.save(buildKey(sn, TYPE.DEVICE, 0), Integer.valueOf(value));
    }

    /**
     * 持久化设置的值
     * @param sn        设备sn
     * @param type
     * @param state
     * @param value     延时时间
     */
    public void saveDelayValue(long sn, TYPE type, int state, int value) {
        mSharedPrfHelper.save(buildKey(sn, type, state), Integer.valueOf(value));
    }

    /**
     * 获取timer的描述
     *
     * @param index 坐标
     * @return
     */
    public String getDelayValueDesc(int index) {
        if (index < 0 || index >= delaySectionDesc.length) {
            return "";
        }
        return delaySectionDesc[index];
    }

    /**
     * 获取延时选项的个数
     *
     * @return
     */
    public int getMaxDelayLength() {
        return delaySectionDesc.length;
    }

    /**
     * 获取延时时间
     *
     * @param index 坐标值
     * @return
     */
    public int indexToValue(int index) {
        if (index < 0 || index >= delaySectionValue.length) {
            return 0;
        }
        return delaySectionValue[index];
    }

    /**
     * 通过延时时间获取坐标值
     *
     * @param value 延时值
     * @return
     */
    public int valueToIndex(int value) {
        // Linear search; a value not in the table, such as 10, yields index 0, the same as a
        // stored 0.
        for (int i = 0; i < delaySectionValue.length; ++i) {
            if (delaySectionValue[i] == value) {
                return i;
            }
        }
        return 0;
    }
}
