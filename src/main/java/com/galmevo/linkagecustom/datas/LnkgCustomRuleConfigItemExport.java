/*
 * Editable, display-side form of a rule config item: it pairs the value with the manifest config
 * it belongs to, looked up first among the device's own configs and then among the common ones.
 * For timer UI types, time lists are kept in local time here, converted from UTC on creation and
 * back to UTC in getConvertConfigValue. Getters fall back to the config's defaults when no value
 * of the expected shape is set. A static counter hands out decreasing order indexes for mutex
 * priority.
 */
package com.galmevo.linkagecustom.datas;

import android.text.TextUtils;

import com.galmevo.linkage.datas.LnkgEditException;
import com.galmevo.linkage.datas.LnkgUpdateExcption;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;
import java.util.Arrays;

public class LnkgCustomRuleConfigItemExport implements ILnkgCustomSerializable {

    /**
     * Static and decremented by each modifyConfigItemOrder call on any instance, so it acts as a
     * shared counter rather than a constant.
     */
    private static long DEF_MUTEX_ORDER = Long.MAX_VALUE;
    public LnkgCustomConfigItemExport config_name;
    /**
     * Holds an Integer, an ArrayList of Integer, or null when unset; the setters ignore any other
     * type.
     */
    private Object set_value;
    public boolean nextDay;
    public boolean checked = true;
    public boolean isPrimeConfig = false;
    /**
     * 优先级id
     */
    private long orderMutexIndex = DEF_MUTEX_ORDER;

    public LnkgCustomRuleConfigItemExport() {
    }

    LnkgCustomRuleConfigItemExport(LnkgCustomRuleConfigItem inner, String deviceName, LnkgCustomManifest manifest) throws LnkgEditException {
        if (inner == null || manifest == null || TextUtils.isEmpty(deviceName)) {
            throw new LnkgCustomInValidParamException("create LnkgCustomRuleConfigItemExport fail,inner = " + inner + ",manifest = " + manifest);
        }
        // setConfigValueOrg stores a one-element list as a plain Integer, and an empty list leaves
        // the value unset.
        if (inner.set_value instanceof Integer) {
            setConfigValueOrg((Integer) inner.set_value);
        } else if (inner.set_value instanceof ArrayList<?>) {
            ArrayList<Integer> values = (ArrayList<Integer>) inner.set_value;
            setConfigValueOrg(values.toArray(new Integer[values.size()]));
        }
        //局部配置或全局配置
        LnkgCustomConfigItem configItem = manifest.findDeviceConfig(deviceName, inner.config_name);
        if (configItem == null) {
            configItem = manifest.findCommConfig(inner.config_name);
        }
        if (configItem == null) {
            throw new LnkgUpdateExcption("LnkgCustomRuleConfigItemExport find config_name in manifest is faled.deviceName = "
                    + deviceName + ",config_name = " + inner.config_name);
        }
        // config_name is set before the time conversion below because needToHandleTime reads its
        // ui_type.
        config_name = new LnkgCustomConfigItemExport(configItem, manifest, deviceName);
        //列表配置项，时间值由UTC转换为本地时间
        if (set_value instanceof ArrayList<?>) {
            convertUtcToLocal((ArrayList<Integer>) set_value);
        }
    }

    /**
     * Converts in place, so callers pass a copy when the stored value must stay unchanged.
     */
    private void convertLocalToUtc(ArrayList<Integer> list) {
        if (needToHandleTime()
                && list.size() >= 2) { //只针对长度不小于2的列表进行处理
            LnkgCustomUtils.convertLocalToUtc(config_name.ui_type, list);
        }
    }

    private void convertUtcToLocal(ArrayList<Integer> list) {
        if (needToHandleTime()
                && list != null && list.size() >= 2) { //只针对长度不小于2的列表进行处理
            LnkgCustomUtils.convertUtcToLocal(config_name.ui_type, list);
        }
    }

    private ArrayList<Integer> getArraySetValueOrg() {
        if (set_value instanceof ArrayList<?>) {
            return (ArrayList<Integer>) set_value;
        } else if (config_name != null) {
            return config_name.getDefArraySetValue();
        }
        return null;
    }

    /**
     * True only for a valid ui_type equal to one of the three timer view types.
     */
    private boolean needToHandleTime() {
        return config_name != null
                && ViewType.checkUiID(config_name.ui_type)
                && (config_name.ui_type == ViewType.VIEW_TYPE_TIMER.ordinal()
                || config_name.ui_type == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal()
                || config_name.ui_type == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal());
    }

    public long currentOrderIndex() {
        return this.orderMutexIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        LnkgCustomRuleConfigItemExport that = (LnkgCustomRuleConfigItemExport) o;
        // nextDay and orderMutexIndex are left out of equality, matching hashCode.
        if (checked != that.checked
                || isPrimeConfig != that.isPrimeConfig
                || (config_name != null ? !config_name.equals(that.config_name) :
                that.config_name != null)) {
            return false;
        }

        return set_value != null ? set_value.equals(that.set_value) : that.set_value == null;
    }

    /**
     * 获取设置值，用于显示，如果设置过，就用设置的值，否则获取默认值
     */
    public ArrayList<Integer> getArraySetValue() {
        // A non-empty value is returned as a copy, so callers can edit it without touching the
        // stored list or the config default; an empty or null result is returned as is.
        ArrayList<Integer> values = getArraySetValueOrg();
        if (!LnkgCustomUtils.isEmpty(values)) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            list.addAll(values);
            return list;
        }
        return values;
    }

    public Object getConfigValue() {
        if (set_value instanceof Integer) {
            // Returns copies without time conversion, so list values stay in local time.
            return new Integer((Integer) set_value);
        } else if (set_value instanceof ArrayList<?>) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            list.addAll((ArrayList<Integer>) set_value);
            return list;
        } else {
            return null;
        }
    }

    /**
     * 获取配置值的副本，列表配置项的时间值由本地时间转换为UTC
     */
    Object getConvertConfigValue() {
        if (set_value instanceof Integer) {
            return new Integer((Integer) set_value);
        } else if (set_value instanceof ArrayList<?>) {
            ArrayList<Integer> list = new ArrayList<>();
            list.addAll((ArrayList<Integer>) set_value);
            // Only the copy is converted, so the stored local-time list is unchanged.
            convertLocalToUtc(list);
            return list;
        }
        return null;
    }

    public Integer getIntSetValue() {
        if (set_value instanceof Integer) {
            return new Integer((Integer) set_value);
        } else if (config_name != null) {
            return config_name.getDefIntSetValue();
        }
        return null;
    }

    public Integer getSecondValue() {
        // Reads the stored list or, failing that, the config default; e.g. [8, 30] gives 30, while
        // a list shorter than two or no list gives 0.
        ArrayList<Integer> list = getArraySetValue();
        if (list != null && list.size() >= 2) {
            return list.get(1);
        }
        return 0;
    }

    public int getSetValueIndex() {
        return getSetValueIndex(set_value);
    }

    /**
     * For an Integer and a non-empty range_value, returns its position, e.g. 50 in [0, 50, 100]
     * gives 1, and a value missing from the range gives 0; otherwise the config's own index is
     * used.
     */
    public int getSetValueIndex(Object object) {
        if (object instanceof Integer && config_name != null
                && !LnkgCustomUtils.isEmpty(config_name.range_value)) {
            int index = config_name.range_value.indexOf(object);
            return index >= 0 ? index : 0;
        } else if (config_name != null) {
            return config_name.getSetValueIndex();
        }
        return 0;
    }

    @Override
    public int hashCode() {
        int result = config_name != null ? config_name.hashCode() : 0;
        result = 31 * result + (set_value != null ? set_value.hashCode() : 0);
        result = 31 * result + (checked ? 1 : 0);
        result = 31 * result + (isPrimeConfig ? 1 : 0);
        return result;
    }

    public boolean isSameConfig(String configName) {
        if (config_name == null || config_name.config_name == null) {
            return false;
        } else {
            return config_name.config_name.equals(configName);
        }
    }

    boolean lightFading() {
        return config_name != null
                && ViewType.VIEW_TYPE_MACBEE_DELAY_ONOFF.ordinal() == config_name.ui_type;
    }

    /**
     * 每项配置在MAX值的基础上再-1，用于优先级比较
     */
    public void modifyConfigItemOrder() {
        // Pre-decrements the shared counter, so successive calls on any instances give MAX_VALUE -
        // 1, then MAX_VALUE - 2, and a later call always gets a smaller index.
        orderMutexIndex = -- DEF_MUTEX_ORDER;
    }

    public boolean modifyConfigValue(int index, Integer value) {
        if (set_value instanceof ArrayList<?>) {
            ArrayList<Integer> list = (ArrayList<Integer>) set_value;
            // Edits the stored list in place; returns false when the value is not a list or the
            // index is out of range.
            if (index >= 0 && index < list.size()) {
                list.set(index, value);
                return true;
            }
        }
        return false;
    }

    /**
     * Each of these checks compares config_name.ui_type with one view type and is false when
     * config_name is null.
     */
    boolean needCheckCustomKey() {
        return config_name != null &&
                ViewType.VIEW_TYPE_IRTDEV.ordinal() == config_name.ui_type;
    }

    boolean needCheckCustomStbKey() {
        return config_name != null &&
                ViewType.VIEW_TYPE_WUKONGBSD_KEY.ordinal() == config_name.ui_type;
    }

    boolean needCheckLearnIrKey() {
        return config_name != null &&
                ViewType.VIEW_TYPE_WUKONG_KEY.ordinal() == config_name.ui_type;
    }

    boolean needCheckStb() {
        return config_name != null &&
                ViewType.VIEW_TYPE_STB_KEY.ordinal() == config_name.ui_type;
    }

    boolean needCheckTv() {
        return config_name != null &&
                ViewType.VIEW_TYPE_TV_KEY.ordinal() == config_name.ui_type;
    }

    boolean needCheckWifiWcKey() {
        return config_name != null &&
                ViewType.VIEW_TYPE_WC_WIFI.ordinal() == config_name.ui_type;
    }

    public void resetMutexOrder() {
        // Resets only this item's index; the shared counter keeps counting down.
        orderMutexIndex = Long.MAX_VALUE;
    }

    void setConfigValue(Object value) {
        // Other types, null included, are ignored, so this cannot clear the value.
        if (value instanceof Integer || value instanceof ArrayList<?>) {
            set_value = value;
        }
    }

    public void setConfigValue(Integer... values) {
        if (values != null && values.length > 0) {
            // A single value is stored as an Integer and several as a new list; a null or empty
            // argument leaves the value unchanged.
            if (values.length == 1) {
                set_value = new Integer(values[0]);
            } else {
                ArrayList<Integer> list = new ArrayList<>(values.length);
                list.addAll(Arrays.asList(values));
                set_value = list;
            }
        }
    }

    /**
     * Follows the same storage rule as setConfigValue(Integer...) and is used while building from
     * a rule item.
     */
    void setConfigValueOrg(Integer... values) {
        if (values != null && values.length > 0) {
            if (values.length == 1) {
                set_value = new Integer(values[0]);
            } else {
                ArrayList<Integer> list = new ArrayList<>(values.length);
                list.addAll(Arrays.asList(values));
                set_value = list;
            }
        }
    }
}
