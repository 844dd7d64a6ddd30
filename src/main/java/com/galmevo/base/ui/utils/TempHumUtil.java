/*
 * Converts between Celsius and Fahrenheit and formats temperatures and humidity as display text
 * and picker lists. The temperature methods that depend on the unit read the user's setting from
 * ShareData.sUserConfigHelper on each call, so their results follow the current setting. Celsius
 * inputs go through cent2Fah when the unit is Fahrenheit, and Fahrenheit inputs go through
 * fah2Cent when it is Celsius. Numbers are formatted by SysUtils.Format.formatBigDecimal with a
 * digit count, and unit suffixes come from ThemeManager string resources. Humidity helpers ignore
 * the unit and only clamp or list percentages.
 */
package com.galmevo.base.ui.utils;

import android.text.TextUtils;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.storage.helper.UserConfigHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The constructor is private, so instances come only from the package-private newInstance; the
 * class keeps no fields of its own.
 */
public final class TempHumUtil {

    /**
     * Inclusive bounds of the default humidity list, which therefore has 101 entries.
     */
    public static final int HUMIDITY_MIN_VALUE = 0;
    public static final int HUMIDITY_MAX_VALUE = 100;

    static TempHumUtil newInstance() {
        return new TempHumUtil();
    }

    private TempHumUtil() {
    }

    /**
     * Linear conversion: 25 C gives 25 * 1.8 + 32 = 77 F, and fah2Cent undoes it, turning 77 F
     * back into 25 C.
     */
    private float cent2Fah(float cent) {
        return cent * 1.8f + 32;
    }

    private float fah2Cent(float fah) {
        return (fah - 32) / 1.8f;
    }

    /**
     * 根据不同单位 获取单位对应的字符
     *
     * @return 表示单位的字符串
     */
    public String getTempUnit() {
        // Any unit other than TEMP_UNIT_CEN is shown with the Fahrenheit suffix.
        return ThemeManager.getString(ShareData.sUserConfigHelper.getTempUnit() ==
                UserConfigHelper.TempUnit.TEMP_UNIT_CEN ?
                R.string.common_unit_cent : R.string.common_unit_fah);
    }


    /**
     * 根据当前温度单位得到 温度对应单位后的显示数值
     *
     * @param temp 摄氏度
     * @return 返回最终的温度数值
     */
    public float getDisplayTemp(float temp) {
        return ShareData.sUserConfigHelper.getTempUnit() ==
                UserConfigHelper.TempUnit.TEMP_UNIT_CEN ?
                temp : cent2Fah(temp);
    }

    /**
     * 根据当前的温度单位得到 温度对应单位后的显示数值
     *
     * @param temp 摄氏度
     * @return 返回最终的温度数值
     */
    public int getDisplayTemp(int temp) {
        // Rounds the Fahrenheit value with Math.round; 21 C is 69.8 F and shows as
        // 70.
        return ShareData.sUserConfigHelper.getTempUnit() ==
                UserConfigHelper.TempUnit.TEMP_UNIT_CEN ?
                temp : Math.round(cent2Fah(temp));
    }

    /**
     * 将摄氏度换算为华氏度（四舍五入），与当前温度单位无关
     */
    public int getCent4Fah(int fah) {
        // Treats its argument as Celsius and ignores the current unit, so 20 gives 68.
        return Math.round(cent2Fah(fah));
    }

    /**
     * 将华氏度换算为摄氏度（四舍五入），与当前温度单位无关
     */
    public int getFah4Cent(int cent) {
        // Treats its argument as Fahrenheit, so 100 gives 37.78, which rounds to 38.
        return Math.round(fah2Cent(cent));
    }

    /**
     * 获取摄氏度列表
     *
     * @param start 起始的值
     * @param end   终止的值
     * @return 对应的列表
     */
    public List<String> getCentTempList(int start, int end) {
        return getCentTempList(start, end, 1.0f, 0);
    }

    /**
     * 获取摄氏度列表
     */
    public List<String> getCentTempList(float start, float end, float step, int digit) {
        // An end equal to start is allowed; the step must be positive because the loop only stops
        // once start passes end.
        if (end < start || step <= 0) {
            throw new IllegalArgumentException("the max over the min or step invalid.");
        }
        List<String> valueList = new ArrayList<>();
        // The do-while always adds the start value first, so start 16, end 17 and step 0.5 give
        // three entries, for 16, 16.5 and 17 C, each shown in the current unit.
        do {
            valueList.add(SysUtils.Format.formatBigDecimal(getDisplayTemp(start), digit));
            start += step;
        } while (start <= end);
        return valueList;
    }

    /**
     * 返回摄氏的值
     *
     * @param value 当前温度单位下的数值
     * @return 摄氏的值
     */
    public int getCentTempValue(int value) {
        // Rounds with Math.round; 70 F is 21.1 C and gives 21.
        return ShareData.sUserConfigHelper.getTempUnit() == UserConfigHelper.TempUnit.TEMP_UNIT_CEN
                ? value : Math.round(fah2Cent(value));
    }

    /**
     * 将华氏度转换为当前温度单位下的文字数值
     */
    public String getFahTemp(float value) {
        return getFahTemp(value, 0);
    }

    /**
     * 将华氏度转换为当前温度单位下的文字数值
     */
    public String getFahTemp(float value, int digit) {
        // The input is Fahrenheit and only Celsius mode converts it, so 77 with digit 0 gives "25"
        // in Celsius mode and "77" otherwise.
        return SysUtils.Format.formatBigDecimal(
                ShareData.sUserConfigHelper.getTempUnit() == UserConfigHelper.TempUnit.TEMP_UNIT_CEN
                        ? fah2Cent(value) : value, digit);
    }

    public String getFahTempDesc(float temp) {
        return getFahTempDesc(temp, 0);
    }

    public String getFahTempDesc(float temp, int digit) {
        // The unit suffix from getTempUnit is appended with no separator.
        return getFahTemp(temp, digit) + getTempUnit();
    }

    /**
     * 获取摄氏度在当前温度单位下的文字表示
     */
    public String getCentTempDesc(float value) {
        return getCentTempDesc(value, 0);
    }

    /**
     * 获取摄氏度在当前温度单位下的文字表示
     */
    public String getCentTempDesc(float value, int digit) {
        // Both the number and the suffix are chosen by a single read of the unit, so they always
        // match.
        if (ShareData.sUserConfigHelper.getTempUnit() == UserConfigHelper.TempUnit.TEMP_UNIT_CEN) {
            return SysUtils.Format.formatBigDecimal(value, digit) + ThemeManager.getString(R.string.common_unit_cent);
        } else {
            return SysUtils.Format.formatBigDecimal(cent2Fah(value), digit) + ThemeManager.getString(R.string.common_unit_fah);
        }
    }

    /***************************************湿度*********************************************/

    public String getHumDesc(float value) {
        return getHumDesc(value, 0);
    }

    public String getHumDesc(float value, int digit) {
        // Negative readings are clamped to 0; values above 100 pass through unchanged.
        return SysUtils.Format.formatBigDecimal(value < 0 ? 0 : value , digit) +
                ThemeManager.getString(R.string.common_unit_percent);
    }

    public String getHumUnit(){
        return ThemeManager.getString(R.string.common_unit_percent);
    }

    /**
     * 得到湿度列表, [0,100]
     */
    public List<String> getHumidityList() {
        return getHumidityList(HUMIDITY_MIN_VALUE, HUMIDITY_MAX_VALUE, "%d");
    }

    /**
     * 获取湿度列表
     */
    public List<String> getHumidityList(int start, int end, String format) {
        // The format must be non-empty and must take one int argument, as "%d" does.
        if (end < start || TextUtils.isEmpty(format)) {
            throw new IllegalArgumentException("the max over the min or format is empty.");
        }

        List<String> valueList = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            valueList.add(String.format(Locale.getDefault(), format, i));
        }
        return valueList;
    }
}
