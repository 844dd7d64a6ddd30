/*
 * Describes one kind of RF multi-sensor device to the app, reading its state from
 * RFMultiSensorInfo looked up by handle or DevInfo. Static getters tolerate a null info and return
 * 0 or false; some scale raw values (temperature and humidity ÷10, CH2O and TVOC ÷1000). Static
 * setters forward to the info object and return -1 when it is null. Description helpers turn
 * readings into localized strings or drawable ids through fixed thresholds. Instance overrides
 * supply list text, colour, alarm level, icons, history types and navigation. The info object's
 * sensor-type support checks decide which history types, alarms and list fields apply, and
 * hw_info_valid gates most of them.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.imageSpan.SpannableStringUtils;
import com.ixnezo.utils.imageSpan.VerticalImageSpan;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.history.HistoryType;
import com.galmevo.rf.sensor6in1.Sensor6in1TabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields of its own; every value is read fresh from RFMultiSensorInfo on each call, and
 * the rest of the device behaviour is inherited from RFSlaveDev.
 */
public class RFSensor6in1Dev extends RFSlaveDev {
    /**
     * Both constructors only pass their arguments to the superclass unchanged.
     */
    public RFSensor6in1Dev(int[] types, ArrayList<String> headers) {
        super(types, headers);
    }

    public RFSensor6in1Dev(int[] types, int[][] extTypes, ArrayList<String> headers) {
        super(types, extTypes, headers);
    }


    /**
     * Adds nothing to the superclass check; the result is exactly RFSlaveDev's.
     */
    @Override
    protected boolean slaveDataIsValid(int dev_handle) {

        return super.slaveDataIsValid(dev_handle);
    }

    /**
     * Large icon for this device type, independent of any device state.
     */
    @Override
    public int getDevBigIconNewRid() {
        return R.drawable.dev_icon_6in1_1;

    }

    /**
     * Never returns null: when no info exists for the handle, or its hardware info is not yet
     * valid, the list is empty. Once hardware info is valid, pipe types 1, 3 and 4 are always
     * present and the rest depend on which sensor types the device supports, in the order added.
     * Example: a device supporting only sensor types 0 and 3 yields [1, 3, 4, 8, 10].
     */
    @Override
    public List<Integer> getHisFromServerValidPipeType(int handle) {
        List<Integer> validPipeTypes = new ArrayList<Integer>();
        RFMultiSensorInfo rfMultiSensorInfo = RFMultiSensorInfo.getDevInfo(handle);
        // Without valid hardware info the support checks below cannot be relied on, so no type is
        // offered at all.
        if (rfMultiSensorInfo != null && rfMultiSensorInfo.hw_info_valid) {
            validPipeTypes.add(1);
            validPipeTypes.add(3);
            validPipeTypes.add(4);
            // 燃气
            if (rfMultiSensorInfo.isTypeSupport(5)) {
                validPipeTypes.add(13);
                validPipeTypes.add(14);
                validPipeTypes.add(17);
            }
            // 甲醛
            if (rfMultiSensorInfo.isTypeSupport(2)) {
                validPipeTypes.add(6);
            }
            // PM2.5
            if (rfMultiSensorInfo.isTypeSupport(0)) {
                validPipeTypes.add(8);
            }
            // CO2
            if (rfMultiSensorInfo.isTypeSupport(3)) {
                validPipeTypes.add(10);
            }
            // TVOC
            if (rfMultiSensorInfo.isTypeSupport(1)) {
                validPipeTypes.add(12);
            }
            // 噪音
            if (rfMultiSensorInfo.isTypeSupport(4)) {
                validPipeTypes.add(16);
            }
        }
        return validPipeTypes;
    }

    /**
     * A null item is rejected. Types 1 and 2 are rejected only when their value is zero, type 3 is
     * always accepted, and types 4 to 11 are accepted only when info exists and supports the
     * sensor type checked in that case. Any other type is rejected. Example: an item of type 9 on
     * a device without sensor type 5 returns false.
     */
    @Override
    public boolean isValidHisInfo(int handle,RfCommHistoryItem rchi) {
        boolean ret = true;
        if(null == rchi){
            ret = false;
        }else{
            // Fetched before the switch even though cases 1 to 3 ignore it; a null result only
            // rejects types 4 to 11.
            RFMultiSensorInfo rfMultiSensorInfo = RFMultiSensorInfo.getDevInfo(handle);
            switch (rchi.type){
                case 1:
                    if(0 == rchi.value){
                        ret = false;
                    }
                    break;
                case 2:
                    if(0 == rchi.value){
                        ret = false;
                    }
                    break;
                case 3:
                    break;
                case 4:
                      // History type 4 depends on sensor type 2, the same id that adds pipe type 6
                      // in the list above.
                      ret = rfMultiSensorInfo != null && rfMultiSensorInfo.isTypeSupport(2);
                    break;
                case 5:
                    ret = rfMultiSensorInfo != null && rfMultiSensorInfo.isTypeSupport(0);
                    break;
                case 6:
                    ret = rfMultiSensorInfo != null && rfMultiSensorInfo.isTypeSupport(3);
                    break;
                case 7:
                    ret = rfMultiSensorInfo != null && rfMultiSensorInfo.isTypeSupport(1);
                    break;
                case 8:
                // Types 8, 9 and 11 all depend on sensor type 5, as do the gas, smoke and CO alarm
                // readers further down.
                case 9:
                case 11:
                    ret = rfMultiSensorInfo != null && rfMultiSensorInfo.isTypeSupport(5);
                    break;
                case 10:
                    ret = rfMultiSensorInfo != null && rfMultiSensorInfo.isTypeSupport(4);
                    break;
                    // Unknown history types are never accepted.
                    default:
                        ret = false;
            }
        }
        return ret;
    }

    /**
     * Server history is reported for every handle, with or without info.
     */
    @Override
    public boolean supportHisFromServer(int handle) {
        return true;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    @Override
    public List<HistoryType> supportMultiHistory(int handle) {
        return null;
    }

    /**
     * 获取温度值，单位:℃
     *
     * @param info
     * @return
     */
    public static int getRoomTemp(RFMultiSensorInfo info) {
        // Integer division truncates toward zero: a raw 235 gives 23, a raw -15 gives -1. Unlike
        // humidity, negative values pass through.
        return info != null ? info.temp / 10 : 0;
    }

    /**
     * 获取湿度值，百分比
     *
     * @param info
     * @return
     */
    public static int getRoomHumidity(RFMultiSensorInfo info) {
        // Non-positive raw values read as 0; a raw 456 gives 45.
        return info != null && info.humi > 0 ? info.humi / 10 : 0;
    }

    /**
     * 获取光照强度值
     *
     * @param info
     * @return
     */
    public static int getLightValue(RFMultiSensorInfo info) {
        // No scaling here; negative raw values are clamped to 0.
        return info != null && info.light_detetor > 0 ? info.light_detetor : 0;
    }

    /**
     * 获取光照强度等级
     *
     * @param info
     * @return
     */
    public static int getLightLevel(RFMultiSensorInfo info) {
        // The level itself is computed inside RFMultiSensorInfo; getLightLevelDesc buckets it.
        return info != null ? info.getLightLevel() : 0;
    }

    /**
     * 是否支持该感应器
     *
     * @param info
     * @param type 感应器类型
     * @return
     */
    public static boolean isTypeSupport(RFMultiSensorInfo info, byte type) {
        // A null info counts as not supporting any type.
        return info != null && info.isTypeSupport(type);
    }

    /**
     * 是否有报警
     *
     * @param info
     * @return
     */
    public static boolean isAlarm(RFMultiSensorInfo info) {
        // Overall alarm flag from the info object; the per-sensor readers below add their own
        // support checks.
        return info != null && info.isAlarm();
    }

    /**
     * 获取PM2.5的阈值
     * 该值单位为ug/m3
     *
     * @param info
     * @return
     */
    public static int getPM25Valve(RFMultiSensorInfo info) {
        // Returned raw, with no scaling, unlike the CH2O and TVOC thresholds.
        return info != null ? info.pm25_thr : 0;
    }

    /**
     * 获取甲醛的阈值，为原始值的千分之一
     *
     * @param info
     * @return
     */
    public static float getCh2oValve(RFMultiSensorInfo info) {
        // Float division keeps the fraction: a raw 80 gives 0.08f, where integer division would
        // give 0. setAlarmCh2oValve applies the reverse ×1000.
        return info != null ? info.ch2o_thr / 1000f : 0;
    }

    /**
     * 获取tvoc的阈值，为原始值的千分之一
     *
     * @param info
     * @return
     */
    public static float getTvocValve(RFMultiSensorInfo info) {
        return info != null ? info.tvoc_thr / 1000f : 0;
    }

    /**
     * 获取CO2的阈值
     * 该值单位为ppm
     *
     * @param info
     * @return
     */
    public static int getCO2Valve(RFMultiSensorInfo info) {
        return info != null ? info.co2_thr : 0;
    }

    /**
     * 获取噪音的阈值
     * 该值单位为dB
     *
     * @param info
     * @return
     */
    public static int getNoiseValve(RFMultiSensorInfo info) {
        return info != null ? info.noise_thr : 0;
    }

    /**
     * 获取pm2.5的实时值
     * 单位ug/m3
     *
     * @param info
     * @return
     */
    public static int getPM25Value(RFMultiSensorInfo info) {
        return info != null ? info.pm25_value : 0;
    }

    /**
     * 获取甲醛的实时值，为原始值的千分之一
     *
     * @param info
     * @return
     */
    public static float getCh2oValue(RFMultiSensorInfo info) {
        // Same ÷1000 scaling as the threshold, so a reading and its threshold can be compared
        // directly.
        return info != null ? info.ch2o_value / 1000f : 0;
    }

    /**
     * 获取tvoc的实时值，为原始值的千分之一
     *
     * @param info
     * @return
     */
    public static float getTvocValue(RFMultiSensorInfo info) {
        return info != null ? info.tvoc_value / 1000f : 0;
    }

    /**
     * 获取CO2的实时值
     * 单位ppm
     *
     * @param info
     * @return
     */
    public static int getCO2Value(RFMultiSensorInfo info) {
        return info != null ? info.co2_value : 0;
    }

    /**
     * 获取噪音的实时值
     * 单位dB
     *
     * @param info
     * @return
     */
    public static int getNoiseValue(RFMultiSensorInfo info) {
        return info != null ? info.noise_value : 0;
    }


    /**
     * 获取硬件版本号
     *
     * @param info
     * @return
     */
    public static int getHwVersion(RFMultiSensorInfo info) {
        return info != null ? info.hw_ver : 0;
    }

    // 实时状态
    /**
     * 获取天气状态
     *
     * @param info
     * @return      0 晴
     *              1 多云
     *              2 阴
     *              3 雨
     */
    public static int getWeather(RFMultiSensorInfo info) {
        // A null info gives 0, which the javadoc lists as sunny.
        return null != info ? info.getWeatherLevel():0;
    }

    /**
     * 获取户外温度值，单位:℃
     *
     * @param info
     * @return
     */
    public static int getOuterTemp(RFMultiSensorInfo info) {
        // Same truncating ÷10 as room temperature.
        return info != null ? info.out_temp / 10 : 0;
    }
    /**
     * 获取穿衣建议
     *
     * @param info
     * @return 0 穿长袖
     *         1 穿短袖
     *         2 穿风衣
     */
    public static int getClothLevel(RFMultiSensorInfo info) {
        // Raw advice code; getClothLevelIconRid maps it to an icon.
        return null != info ? info.dress_advice : 0;
    }
    /**
     * 获取风力
     *
     * @param info
     * @return
     *      0 微风
     *      1 大风
     *      2 强风
     */
    public static int getWindValue(RFMultiSensorInfo info) {
        return null != info ? info.wind_level : 0;
    }

    /**
     * 获取灯模式
     *
     * @param info
     * @return 0 智能
     *          1 开启
     *          2 关闭
     */
    public static int getLedValue(RFMultiSensorInfo info) {
        // A null info gives 0, which is the smart mode.
        return info != null ? info.night_led_mode : 0;
    }

    /**
     * 获取感应内容的开关状态
     *
     * @param info
     * @return
     */
    public static boolean isInductionEnable(RFMultiSensorInfo info) {
        // Backed by the is_defense field of the info object.
        return info != null && info.is_defense;
    }

    /**
     * 获取上报频率
     *
     * @param info
     * @return
     */
    public static int getInductionFreq(RFMultiSensorInfo info) {
        return info != null ? info.report_freq : 0;
    }

    /**
     * 获取详细的硬件类型信息
     *
     * @param info
     * @return
     */
    @Deprecated
    public static int getHwType(RFMultiSensorInfo info) {
        // Still used by getHwTypeDesc below.
        return info != null ? info.hw_type : 0;
    }

    /**
     * Gates getDevMoreDesc, getDevDescText and, through the same field, the history pipe list;
     * until it is true the device shows as connecting.
     */
    public static boolean isHwTypeValid(RFMultiSensorInfo info) {
        return info != null && info.hw_info_valid;
    }

    /**
     * 获取检测到人体的次数
     *
     * @param info
     * @return
     */
    public static int getInductionNum(RFMultiSensorInfo info) {
        // Negative counts are clamped to 0.
        return info != null && info.body_detecor_num > 0 ? info.body_detecor_num : 0;
    }

    /**
     * 获取报警开始时间
     *
     * @param info
     * @return
     */
    public static int getAlarmStartTime(RFMultiSensorInfo info) {
        return info != null ? info.alarm_start_time : 0;
    }

    /**
     * 获取电量
     *
     * @param info
     * @return
     */
    public static int getBattery(RFMultiSensorInfo info) {
        // Raw value from the battary field, with no scaling.
        return info != null ? info.battary : 0;
    }


    /**
     * 获取光照强度等级
     *
     * @param context
     * @param info
     * @return 暗、适中、明亮
     */
    @NonNull
    public static String getLightLevelDesc(Context context, RFMultiSensorInfo info) {
        // Level 4 or below is dark, 5 to 7 is moderate, 8 and above is bright. Example: level 6
        // gives the moderate string. A null info gives level 0, which reads as dark.
        int level = getLightLevel(info);
        if (4 >= level) {
            return context.getString(R.string.rf_6in1_panel_light_dark);
        } else if (7 >= level) {
            return context.getString(R.string.rf_6in1_panel_light_well);
        } else {
            return context.getString(R.string.rf_6in1_panel_light_bright);
        }
    }

    /**
     * 获取舒适度
     *
     * @param context
     * @param info
     * @return 闷热、干热、暖、干、舒适、湿冷、干冷、冷
     */
    @NonNull
    public static String getDryColdDesc(Context context, RFMultiSensorInfo info) {
        // Both readings are truncated whole numbers widened to float, so the bands fall on whole
        // units. Temperature 18 or below is cold, 19 to 26 is warm, above 26 is hot. Humidity 30
        // or below is dry, 31 to 80 is moderate, above 80 is wet. Example: raw temp 265 and raw
        // humidity 555 give 26 and 55, which is the comfortable string. A null info gives 0 and 0,
        // which is dry cold.
        float temp = getRoomTemp(info);
        float humi = getRoomHumidity(info);
        if (18f >= temp) { //冷
            if (30f >= humi) { // 干
                return context.getString(R.string.rf_6in1_panel_body_feel_dry_cold);
            } else if (80f >= humi) { // 适中
                return context.getString(R.string.rf_6in1_panel_body_feel_cold);
            } else { // 高
                return context.getString(R.string.rf_6in1_panel_body_feel_wet_cold);
            }
        } else if (26f >= temp) { //温暖
            if (30f >= humi) { // 干
                return context.getString(R.string.rf_6in1_panel_body_feel_dry);
            } else if (80f >= humi) { // 适中
                return context.getString(R.string.rf_6in1_panel_body_feel_good);
            } else {
                return context.getString(R.string.rf_6in1_panel_body_feel_damp);
            }
        } else { // 热
            if (30f >= humi) { // 干
                return context.getString(R.string.rf_6in1_panel_body_feel_dry_hot);
            } else if (80f >= humi) { // 适中
                return context.getString(R.string.rf_6in1_panel_body_feel_hot);
            } else { // 高
                return context.getString(R.string.rf_6in1_panel_body_feel_wet_hot);
            }
        }
    }

    /**
     * 获取风力等级
     *
     * @param context
     * @param info
     * @return 微风、大风、强风
     */
    @NonNull
    public static String getWindLevelDesc(Context context, RFMultiSensorInfo info) {
        // Any code other than 1 or 2 shows as a breeze, the same as 0.
        int windLevel = getWindValue(info);
        switch (windLevel) {
            case 0:
                return context.getString(R.string.rf_6in1_panel_breeze);
            case 1:
                return context.getString(R.string.rf_6in1_panel_big);
            case 2:
                return context.getString(R.string.rf_6in1_panel_fierce);
            default:
                return context.getString(R.string.rf_6in1_panel_breeze);
        }
    }


    /**
     * 获取空气质量值
     *
     * @param info
     * @return
     */
    public static int getAirValue(RFMultiSensorInfo info) {
        // Raw aqi value, shown unscaled by getAirLevelDesc.
        return info != null ? info.aqi : 0;
    }

    /**
     * 获取空气等级
     *
     * @param context
     * @param info
     * @return 好、一般、不好、较不好、污浊
     */
    @NonNull
    public static String getAirLevelDesc(Context context, RFMultiSensorInfo info) {
        // Bands are 0–50, 51–100, 101–150, 151–200 and above 200, with the number appended after a
        // space. Example: aqi 120 gives the third label followed by " 120". A null info gives the
        // best label with " 0".
        int airValue = getAirValue(info);
        if (50 >= airValue) {
            return context.getString(R.string.rf_6in1_panel_air_nice) + " " + airValue;
        } else if (100 >= airValue) {
            return context.getString(R.string.rf_6in1_panel_air_good) + " " + airValue;
        } else if (150 >= airValue) {
            return context.getString(R.string.rf_6in1_panel_air_bad) + " " + airValue;
        } else if (200 >= airValue) {
            return context.getString(R.string.rf_6in1_panel_air_bad_more) + " " + airValue;
        } else {
            return context.getString(R.string.rf_6in1_panel_air_bad_most) + " " + airValue;
        }
    }

    /**
     * 获取灯模式描述
     *
     * @param context
     * @param info
     * @return 智能、开启、关闭
     */
    @NonNull
    public static String getLedModeDesc(Context context, RFMultiSensorInfo info) {
        // Values outside 0 to 2 show as smart, the same as 0.
        int led = getLedValue(info);
        switch (led) {
            case 0:
                return context.getString(R.string.rf_6in1_setting_night_light_smart);
            case 1:
                return context.getString(R.string.rf_6in1_setting_night_light_on);
            case 2:
                return context.getString(R.string.rf_6in1_setting_night_light_off);
            default:
                return context.getString(R.string.rf_6in1_setting_night_light_smart);
        }
    }

    /**
     * Unknown weather codes fall back to the cloudy icon, while a null info reaches case 0 through
     * getWeather and shows sunny.
     */
    @DrawableRes
    public static int getWeatherLevelIconRid(RFMultiSensorInfo info){
        switch (getWeather(info)) {
            case 0: return R.drawable.rf_sensor_6in1_panel_weather_sunny;
            case 1: return R.drawable.rf_sensor_6in1_panel_weather_cloudy;
            case 2: return R.drawable.rf_sensor_6in1_panel_weather_overcast;
            case 3: return R.drawable.rf_sensor_6in1_panel_weather_rain;
            default: return R.drawable.rf_sensor_6in1_panel_weather_cloudy;
        }
    }

    @DrawableRes
    public static int getClothLevelIconRid(RFMultiSensorInfo info){
        // Unknown clothing codes fall back to the short-sleeve icon, the same as code 1.
        switch (getClothLevel(info)) {
            case 0: return R.drawable.rf_sensor_6in1_panel_cloth_long_sleeve;
            case 1: return R.drawable.rf_sensor_6in1_panel_cloth_short_sleeve;
            case 2: return R.drawable.rf_sensor_6in1_panel_cloth_coat;
            default: return R.drawable.rf_sensor_6in1_panel_cloth_short_sleeve;
        }
    }

    @DrawableRes
    public static int getWindLevelIconRid(RFMultiSensorInfo info){
        // Unknown wind codes fall back to the breeze icon, matching getWindLevelDesc.
        switch (getWindValue(info)) {
            case 0:
                return R.drawable.rf_sensor_6in1_panel_wind_breeze;
            case 1:
                return R.drawable.rf_sensor_6in1_panel_wind_big;
            case 2:
                return R.drawable.rf_sensor_6in1_panel_wind_fierce;
            default:
                return R.drawable.rf_sensor_6in1_panel_wind_breeze;
        }
    }


    /**
     * Each per-sensor alarm needs both its alarm flag and support for its sensor type, so a flag
     * set for an unsupported sensor reads as no alarm.
     */
    public static boolean isAlarmPM25(RFMultiSensorInfo info) {
        return info != null && info.pm25_is_alarm && info.isTypeSupport(0);
    }

    public static boolean isAlarmCh2o(RFMultiSensorInfo info) {
        return info != null && info.ch2o_is_alarm && info.isTypeSupport(2);
    }

    public static boolean isAlarmCO2(RFMultiSensorInfo info) {
        return info != null && info.co2_is_alarm && info.isTypeSupport(3);
    }

    public static boolean isAlarmTvoc(RFMultiSensorInfo info) {
        return info != null && info.tvoc_is_alarm && info.isTypeSupport(1);
    }

    public static boolean isAlarmNoise(RFMultiSensorInfo info) {
        return info != null && info.noise_is_alarm && info.isTypeSupport(4);
    }

    public static boolean isAlarmGas(RFMultiSensorInfo info) {
        return info != null && info.gas_detetor_is_alarm && info.isTypeSupport(5);
    }

    /**
     * Smoke and CO share sensor type 5 with gas; one support bit governs all three.
     */
    public static boolean isAlarmSmoke(RFMultiSensorInfo info) {
        return info != null && info.smoke_detecor_is_alarm && info.isTypeSupport(5);
    }


    public static boolean isAlarmCo(RFMultiSensorInfo info) {
        return info != null && info.co_detetor_is_alarm && info.isTypeSupport(5);
    }

    /**
     * Water and vibration alarms have no sensor-type check and depend on the flag alone.
     */
    public static boolean isAlarmWater(RFMultiSensorInfo info) {
        return info != null && info.water_detetor_is_alarm;
    }

    public static boolean isAlarmVibrate(RFMultiSensorInfo info) {
        return info != null && info.shock_detector_is_alarm;
    }

    /**
     * 获取是否暂停了报警
     *
     * @param info
     * @return
     */
    public static boolean isAlarmPause(RFMultiSensorInfo info) {
        // Reads the pause flag only; it does not change what isAlarm or the per-sensor readers
        // return.
        return info != null && info.alarm_pause;
    }

    /**
     * 获取各种警报的具体开关状态
     *
     * @param info
     * @return
     */
    public static boolean isAlarmPm25Enable(RFMultiSensorInfo info) {
        // The on/off readers report the raw switch field, with no check of sensor-type support.
        return info != null && info.pm25_alarm_onoff;
    }

    public static boolean isAlarmCh2oEnable(RFMultiSensorInfo info) {
        return info != null && info.ch2o_alarm_onoff;
    }

    public static boolean isAlarmTvocEnable(RFMultiSensorInfo info) {
        return info != null && info.tvoc_alarm_onoff;
    }

    public static boolean isAlarmCo2Enable(RFMultiSensorInfo info) {
        return info != null && info.co2_alarm_onoff;
    }

    public static boolean isAlarmNoiseEnable(RFMultiSensorInfo info) {
        return info != null && info.noise_alarm_onoff;
    }

    public static boolean isAlarmBurningGasEnable(RFMultiSensorInfo info) {
        return info != null && info.gas_detetor_alarm_onoff;
    }

    public static boolean isAlarmSmokeEnable(RFMultiSensorInfo info) {
        return info != null && info.smoke_detetor_alarm_onoff;
    }

    public static boolean isAlarmCoEnable(RFMultiSensorInfo info) {
        return info != null && info.co_detetor_alarm_onoff;
    }

    public static boolean isAlarmVibrateEnable(RFMultiSensorInfo info) {
        return info != null && info.shock_detector_alarm_onoff;
    }

    /**
     * 设置暂停报警
     *
     * @param info
     * @param minutes 暂停的时间
     */
    public static int pauseAlarm(RFMultiSensorInfo info, int operator, int minutes) {
        // Every setter below returns -1 when info is null and otherwise returns whatever the info
        // object's call returns. The operator argument is passed through untouched.
        return info != null ? info.pauseAlarm(operator, minutes) : -1;
    }

    /**
     * 设置灯模式
     *
     * @param ledMode 0 智能、1 开启、2 关闭
     * @return
     */
    public static int setLedValue(RFMultiSensorInfo info, int operator, byte ledMode) {
        return info != null ? info.setLedValue(operator, ledMode) : -1;
    }

    /**
     * 设置天气
     *
     * @param weather 0 晴
     *              1 多云
     *              2 阴
     *              3 雨
     * @return
     */
    public static int updateWeather(RFMultiSensorInfo info, int weather) {
        return info != null ? info.updateWeather(weather) : -1;
    }

    /**
     * 设置pm2.5的阈值
     *
     * @param value 单位ug/m3
     * @return
     */
    public static int setAlarmPM25Valve(RFMultiSensorInfo info, int operator, float value) {
        // The float is truncated by the int cast: 35.9 becomes 35.
        return info != null ? info.setAlarmPM25Valve(operator, (int) value) : -1;
    }

    /**
     * 设置甲醛的阈值
     *
     * @param value 内部乘以1000处理
     * @return
     */
    public static int setAlarmCh2oValve(RFMultiSensorInfo info, int operator, float value) {
        // Converts to the raw unit read back by getCh2oValve, truncating rather than rounding:
        // 0.1234 becomes 123.
        return info != null ? info.setAlarmCh2oValve(operator, (int) (value * 1000)) : -1;
    }

    /**
     * 设置tvoc的阈值
     *
     * @param value 内部乘以1000处理
     * @return
     */
    public static int setAlarmTvocValve(RFMultiSensorInfo info, int operator, float value) {
        // Same ×1000 truncating conversion as the CH2O threshold, matching getTvocValve.
        return info != null ? info.setAlarmTvocValve(operator, (int) (value * 1000)) : -1;
    }

    /**
     * 设置CO2的阈值
     *
     * @param value 单位ppm
     * @return
     */
    public static int setAlarmCO2Valve(RFMultiSensorInfo info, int operator, float value) {
        // Truncated to whole ppm, as for PM2.5.
        return info != null ? info.setAlarmCO2Valve(operator, (int) value) : -1;
    }

    /**
     * 设置噪音的阈值
     *
     * @param value 单位dB
     * @return
     */
    public static int setAlarmNoiseValve(RFMultiSensorInfo info, int operator, int value) {
        // Already an int, so the value is passed through unchanged.
        return info != null ? info.setAlarmNoiseValve(operator, value) : -1;
    }

    /**
     * 设置pm2.5的警报开关
     *
     * @param enable 开关状态
     * @return
     */
    public static int setAlarmPM25Enable(RFMultiSensorInfo info, int operator, boolean enable) {
        return info != null ? info.setAlarmPM25Enable(operator, enable) : -1;
    }

    /**
     * 设置甲醛的警报开关
     *
     * @param enable 开关状态
     * @return
     */
    public static int setAlarmCh2oEnable(RFMultiSensorInfo info, int operator, boolean enable) {
        return info != null ? info.setAlarmCh2oEnable(operator, enable) : -1;
    }

    /**
     * 设置CO2的警报开关
     *
     * @param enable 开关状态
     * @return
     */
    public static int setAlarmCO2Enable(RFMultiSensorInfo info, int operator, boolean enable) {
        return info != null ? info.setAlarmCO2Enable(operator, enable) : -1;
    }

    /**
     * 设置TVOC的警报开关
     *
     * @param enable 开关状态
     * @return
     */
    public static int setAlarmTvocEnable(RFMultiSensorInfo info, int operator, boolean enable) {
        return info != null ? info.setAlarmTvocEnable(operator, enable) : -1;
    }

    /**
     * 设置噪音的报警开关
     *
     * @param enable 开关状态
     * @return
     */
    public static int setAlarmNoiseEnable(RFMultiSensorInfo info, int operator, boolean enable) {
        return info != null ? info.setAlarmNoiseEnable(operator, enable) : -1;
    }

    /**
     * 设置可燃气体的报警开关
     *
     * @param enable 开关状态
     * @return
     */
    public static int setAlarmGasEnable(RFMultiSensorInfo info, int operator, boolean enable) {
        return info != null ? info.setAlarmGasEnable(operator, enable) : -1;
    }

    /**
     * 设置烟雾的报警开关
     *
     * @param enable 开关状态
     * @return
     */
    public static int setAlarmSmokeEnable(RFMultiSensorInfo info, int operator, boolean enable) {
        return info != null ? info.setAlarmSmokeEnable(operator, enable) : -1;
    }

    /**
     * 设置CO的报警开关
     *
     * @param enable 开关状态
     * @return
     */
    public static int setAlarmCoEnable(RFMultiSensorInfo info, int operator, boolean enable) {
        return info != null ? info.setAlarmCoEnable(operator, enable) : -1;
    }

    /**
     * 设置水浸的报警开关
     *
     * @param enable 开关状态
     * @return
     */
    @Deprecated
    public static int setAlarmWaterEnable(RFMultiSensorInfo info, int operator, boolean enable) {
        // Still forwards to the info object despite the deprecation.
        return info != null ? info.setAlarmWaterEnable(operator, enable) : -1;
    }

    /**
     * 设置 震动 的报警开关
     *
     * @param enable 开关状态
     * @return
     */
    public static int setAlarmVibrateEnable(RFMultiSensorInfo info, int operator, boolean enable) {
        return info != null ? info.setAlarmVibrateEnable(operator, enable) : -1;
    }

    /**
     * 设置感应开关
     *
     * @param enable 智能感应开关
     * @return
     */
    public static int setInductionEnable(RFMultiSensorInfo info, int operator, boolean enable) {
        return info != null ? info.setInductionEnable(operator, enable) : -1;
    }

    /**
     * 设置上报频率
     *
     * @param value 上报频率
     * @return
     */
    public static int setInductionFreq(RFMultiSensorInfo info, int operator, int value) {
        // The frequency value is forwarded unchanged, with no range check here.
        return info != null ? info.setInductionFreq(operator, value) : -1;
    }


    /**
     * 根据阈值获取数值等级
     *
     * @param context
     * @param value
     * @param lowValue
     * @param midValue
     * @param highValue
     * @return 低、中、高，低于最低阈值时为空
     */
    @NonNull
    public static String getValueLevelDesc(Context context, float value, float lowValue, float midValue, float highValue) {
        // Checks run from high down, so a value at or above several thresholds gets the highest
        // label that fits. Example: thresholds 35, 75 and 115 with value 80 give the mid label. A
        // value below lowValue returns an empty string, not null.
        if (highValue <= value) {
            return context.getString(R.string.rf_6in1_panel_value_level_high);
        } else if (midValue <= value) {
            return context.getString(R.string.rf_6in1_panel_value_level_mid);
        } else if (lowValue <= value) {
            return context.getString(R.string.rf_6in1_panel_value_level_low);
        } else {
            return "";
        }
    }

    @Override
    public SpannableString getDevMoreDesc(DevInfo devinfo) {
        // A null devinfo, or info without valid hardware data, gives an empty spannable rather
        // than null.
        if (null != devinfo) {
            RFMultiSensorInfo info = RFMultiSensorInfo.getDevInfo(devinfo);
            if (isHwTypeValid(info)) {
                // Uses the application context because this method receives none.
                Context app = CLibApplication.getAppContext();
                int iconColor = app.getResources().getColor(R.color.black_20);
                int iconSize = MyUtils.dip2px(app, 14);
                StringBuilder builder = new StringBuilder();
                // Plain placeholder words such as tempIc mark where each icon goes; they are
                // replaced by image spans once the text is complete. The whole-degree room
                // temperature goes through MyUtils.getDisplayTemp before the unit string.
                builder.append("tempIc").append(MyUtils.getDisplayTemp(app, getRoomTemp(info)))
                        .append(MyUtils.getTempUintString(app));
                VerticalImageSpan vis1 = SpannableStringUtils.buildImageSpan(app, iconSize,
                        R.drawable.list_roomteper_icon, iconColor);
                builder.append("  ").append("humidityIc").append(getRoomHumidity(info)).append("%");
                VerticalImageSpan vis2 = SpannableStringUtils.buildImageSpan(app, iconSize,
                        R.drawable.list_hum_icon, iconColor);
                builder.append("  ").append("lightIc").append("Lv").append(getLightLevel(info));
                VerticalImageSpan vis3 = SpannableStringUtils.buildImageSpan(app, iconSize,
                        R.drawable.list_light_icon, iconColor);
                // When sensor type 0 is unsupported, vis4 stays null and no pm25Ic token is
                // written, yet checkSetSpan is still called with it below.
                VerticalImageSpan vis4 = null;
                if (isTypeSupport(info, (byte) 0)) {
                    builder.append("  ").append("pm25Ic").append(getPM25Value(info))
                            .append("ug/m³");
                    vis4 = SpannableStringUtils.buildImageSpan(app, iconSize,
                            R.drawable.list_pm25_icon, iconColor);
                }
                // Spans are attached only after all text is appended, so each token's position is
                // final when it is looked up.
                SpannableString spanStr = new SpannableString(builder);
                SpannableStringUtils.checkSetSpan(spanStr, vis1, "tempIc");
                SpannableStringUtils.checkSetSpan(spanStr, vis2, "humidityIc");
                SpannableStringUtils.checkSetSpan(spanStr, vis3, "lightIc");
                SpannableStringUtils.checkSetSpan(spanStr, vis4, "pm25Ic");
                return spanStr;
            }
        }
        return new SpannableString("");
    }


    @Override
    public int getDevDescColor(Context context, DevInfo devinfo) {
        RFMultiSensorInfo info = RFMultiSensorInfo.getDevInfo(devinfo);
        // Red whenever the info reports an alarm, with no online check, unlike hasAlarm; otherwise
        // the superclass colour.
        return info != null && info.isAlarm() ? context.getResources().getColor(R.color.red)
                : super.getDevDescColor(context, devinfo);
    }

    @Override
    public String getDevDescText(Context context, DevInfo devinfo) {
        // The superclass text wins whenever it is non-null; this class composes its own only when
        // the superclass returns null.
        String rValue = super.getDevDescText(context, devinfo);
        if (null == rValue) {
            if (null != devinfo) {
                RFMultiSensorInfo info = RFMultiSensorInfo.getDevInfo(devinfo);
                if (isHwTypeValid(info)) {
                    // Collects active alarm groups separated by "|" in a fixed order: vibration,
                    // water, noise, the air-quality group, then the gas group. Example: water and
                    // CO2 alarms together give the water label, "|", then the CO2 label followed
                    // by the exceeded suffix.
                    StringBuilder builder = new StringBuilder();
                    if (isAlarm(info)) {
                        if (isAlarmVibrate(info)) {
                            // 震动
                            String substr = context.getString(R.string.rf_6in1_panel_alarm_vibrate);
                            builder.append(substr);
                        }
                        if (isAlarmWater(info)) {
                            // 水浸
                            if (!TextUtils.isEmpty(builder.toString())) {
                                builder.append("|");
                            }
                            builder.append(context.getString(R.string.rf_6in1_panel_alarm_water));
                        }
                        if (isAlarmNoise(info)) {
                            // 噪音
                            if (!TextUtils.isEmpty(builder.toString())) {
                                builder.append("|");
                            }
                            builder.append(context.getString(R.string.rf_6in1_panel_alarm_noise));
                        }
                        // Within this group the names are joined with "、" and the exceeded suffix
                        // follows once after all of them.
                        if (isAlarmCh2o(info) || isAlarmCO2(info) || isAlarmTvoc(info)
                                || isAlarmPM25(info)) {
                            // ch2o、Co2、Tvoc、PM25超标
                            if (!TextUtils.isEmpty(builder.toString())) {
                                builder.append("|");
                            }
                            StringBuilder itemBuilder = new StringBuilder();
                            if (isAlarmCh2o(info)) {
                                // Unlike the lines above, this uses the inherited getString, not
                                // context.getString.
                                itemBuilder.append(getString(R.string.rf_6in1_panel_alarm_ch2o));
                            }
                            if (isAlarmCO2(info)) {
                                if (!itemBuilder.toString().isEmpty()) {
                                    itemBuilder.append("、");
                                }
                                itemBuilder.append(getString(R.string.rf_6in1_panel_alarm_co2));
                            }
                            if (isAlarmTvoc(info)) {
                                if (!itemBuilder.toString().isEmpty()) {
                                    itemBuilder.append("、");
                                }
                                itemBuilder.append(getString(R.string.rf_6in1_panel_alarm_tvoc));
                            }
                            if (isAlarmPM25(info)) {
                                if (!itemBuilder.toString().isEmpty()) {
                                    itemBuilder.append("、");
                                }
                                itemBuilder.append(getString(R.string.rf_6in1_panel_alarm_pm25));
                            }
                            // Only when the current language is not "zh" is a space put between
                            // the names and the suffix.
                            if (!LanguageManager.getInstance().getCurLanguage().equals("zh")) {
                                itemBuilder.append(" ");
                            }
                            itemBuilder
                                    .append(getString(R.string.rf_6in1_panel_alarm_overproof));
                            builder.append(itemBuilder);
                        }
                        // In this group the detected prefix goes before the names, and the
                        // language-dependent space goes into builder ahead of that prefix.
                        if (isAlarmSmoke(info) || isAlarmGas(info) || isAlarmCo(info)) {
                            if (!TextUtils.isEmpty(builder.toString())) {
                                builder.append("|");
                            }
                            StringBuilder itemBuilder = new StringBuilder();
                            if (isAlarmSmoke(info)) {
                                itemBuilder.append(getString(R.string.rf_6in1_panel_alarm_smoke));
                            }
                            if (isAlarmGas(info)) {
                                if (!itemBuilder.toString().isEmpty()) {
                                    itemBuilder.append("、");
                                }
                                itemBuilder.append(getString(R.string.rf_6in1_panel_alarm_gas));
                            }
                            if (isAlarmCo(info)) {
                                if (!itemBuilder.toString().isEmpty()) {
                                    itemBuilder.append("、");
                                }
                                itemBuilder.append(getString(R.string.rf_6in1_panel_alarm_co));
                            }
                            if (!LanguageManager.getInstance().getCurLanguage().equals("zh")) {
                                builder.append(" ");
                            }
                            builder.append(getString(R.string.rf_6in1_panel_alarm_detected));
                            builder.append(itemBuilder);
                        }
                    }
                    // When no group matched, including when isAlarm is true but no single flag
                    // passed its check, the device reads as online.
                    if (!TextUtils.isEmpty(builder.toString())) {
                        rValue = builder.toString();
                    } else {
                        rValue = context.getString(R.string.sys_dev_state_online);
                    }
                } else {
                    // Invalid hardware info or a null devinfo both show the connecting string.
                    rValue = context.getString(R.string.sys_connecting);
                }
            } else {
                rValue = context.getString(R.string.sys_connecting);
            }
        }
        return rValue;
    }

    @Override
    public int hasAlarm(DevInfo devinfo) {
        // Returns 5 only when info exists, obj_status equals 2 and the info reports an alarm; any
        // other case, a null devinfo included, returns 0.
        if (null != devinfo) {
            RFMultiSensorInfo info = RFMultiSensorInfo.getDevInfo(devinfo);
            // 在线且有报警
            if (null != info
                    && 2 == devinfo.obj_status
                    && info.isAlarm()) {
                return 5;
            }
        }
        return 0;
    }

    @Override
    public boolean isDevOpen(DevInfo devinfo) {
        // Open simply means online for this device.
        return null != devinfo && devinfo.isDevOnline();
    }

    @Override
    public boolean setDevOpen(DevInfo devinfo, boolean open) {
        // The open argument is ignored; the result only reports whether the device is online.
        return null != devinfo && devinfo.isDevOnline();
    }

    @Override
    public boolean setPower(DevInfo devinfo, boolean isopen) {
        // Power cannot be switched: setPower always fails and getPowerStat always reports 0.
        return false;
    }

    @Override
    public int getPowerStat(DevInfo devinfo) {
        return 0;
    }

    @Override
    public int getLnkgType() {
        // The linkage type, linkage module type, attribute and appliance type are fixed constants
        // for this class and do not depend on the device.
        return 1;
    }

    @Override
    public int getLnkgModuleType() {
        return 1;
    }

    @Override
    public int getDevAttribute() {
        return 0;
    }

    @Override
    public int getAppliType() {
        return 1;
    }

    @Override
    public int getCategoryColor(Context context) {
        // Category colour is the app's main colour, not a per-device colour.
        return context.getResources().getColor(R.color.main_color);
    }

    @Override
    public int getGroupIconRid() {
        // Group, list and RF-page icons and titles are fixed resources, the same for every device
        // of this type.
        return R.drawable.group_icon_6in1;
    }

    @Override
    public int getGroupTitleRid() {
        return R.string.rf_6in1;
    }

    @Override
    public int getGroupNameRid() {
        return R.string.rf_6in1;
    }

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_6in1;
    }

    @Override
    public int getDevIconNewRid() {
        return R.drawable.dev_icon_6in1;
    }

    @Override
    public int getDevInRFPageIconRid() {
        return R.drawable.img_new_rfgwd_6in1;
    }

    @Override
    public WuGroup getDevGroup() {
        // Places every device of this type in the GROUP_SENSOR_6IN1 group.
        return WuGroup.GROUP_SENSOR_6IN1;
    }

    @Override
    public boolean isSupportGroup() {
        // Grouping is supported, yet gotoGroupControlPage below opens nothing and returns false.
        return true;
    }

    @Override
    public boolean gotoGroupControlPage(BaseActivity activity,
                                        DevInfo groupinfo,
                                        Bundle data) {
        return false;
    }

    @Override
    public void gotoControlPage(BaseActivity activity, Bundle data) {
        // The analytics call comes before navigation. data must be non-null; a missing "handle"
        // key reads as 0 through Bundle.getInt's default.
        UserAnalysisAgent.Dev.mcb6in1(activity);
        Intent intent = new Intent(activity, Sensor6in1TabActivity.class);
        // The control page is opened with history hidden; the same activity also serves as the
        // history page below.
        intent.putExtra("isShowHistory", false);
        intent.putExtra("handle", data.getInt("handle"));
        activity.startActivity(intent);
    }


    @Override
    public int exttype2DtType(int extType) {
        // Extended type 125 and device type 69 map to each other here and in dttype2Exttype; both
        // overrides must be kept in step, and any other value is passed to the superclass.
        return (extType == 125)? 69 : super.exttype2DtType(extType);
    }

    @Override
    public int dttype2Exttype(int dttype) {
        return (dttype == 69)? 125 : super.dttype2Exttype(dttype);
    }

    @Override
    public int getLauncherDrawableRes(int devuid) {
        // Same launcher drawable for every devuid.
        return R.drawable.ic_launcher_6in1_drawable;
    }

    @Override
    public Class<?> getHistoryActivity() {
        return Sensor6in1TabActivity.class;
    }

    @Deprecated
    @NonNull
    public static String getHwTypeDesc(Context context, RFMultiSensorInfo info) {
        String string;
        // Codes 1 to 3 get their own labels; 0 and any other code, including the 0 given for a
        // null info, get the standard label.
        switch (getHwType(info)) {
            case 1:
                string = context.getString(R.string.rf_6in1_hw_type_enhanced_dangerous_gas);
                break;
            case 2:
                string = context.getString(R.string.rf_6in1_hw_type_enhanced_harmful_gas);
                break;
            case 3:
                string = context.getString(R.string.rf_6in1_hw_type_supreme);
                break;
            case 0:
            default:
                string = context.getString(R.string.rf_6in1_hw_type_standard);
                break;
        }
        return string;
    }
}
