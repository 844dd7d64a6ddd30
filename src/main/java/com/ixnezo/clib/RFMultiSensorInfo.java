/*
 * Holds the state of one multi-sensor RF device, meaning indoor readings, outdoor weather, alarm
 * flags and thresholds, and turns user changes into CLib control calls. Callers reach the live
 * object through getDevInfo, which returns the private data attached to a bound, online Slave
 * after merging its support_flag with a copy persisted per serial number in LocalInfoStoreUtils.
 * Each setter sends one action code through CLib and copies the new value into the matching field
 * only when the call returns 0, so the fields mirror only accepted changes. Level helpers reduce
 * raw readings to small level numbers, and isAlarm combines alarm flags gated by support_flag
 * bits.
 */
package com.ixnezo.clib;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.galmevo.airplug.CLibApplication;

import java.util.Random;

/**
 * 智能传感器(室内,室外信息)
 */

public class RFMultiSensorInfo {
    /**
     * Codes matched against weather_b in getWeatherLevel, which folds them into the four
     * WEATHER_LEVEL_* values; the sequence jumps from 0x1f to 0x35 for WEATHER_MAI.
     */
    public static final byte WEATHER_QING = 0x00;
    public static final byte WEATHER_DUO_YUN = 0x01;
    public static final byte WEATHER_YUN = 0x02;
    public static final byte WEATHER_ZHEN_YU = 0x03;
    public static final byte WEATHER_LEI_ZHEN_YU = 0x04;
    public static final byte WEATHER_LEI_ZHEN_YU_BAN_YOU_BIN_GBAO = 0x05;
    public static final byte WEATHER_YU_JIAX_UE = 0x06;
    public static final byte WEATHER_XIAO_YU = 0x07;
    public static final byte WEATHER_ZHONG_YU = 0x08;
    public static final byte WEATHER_DA_YU = 0x09;
    public static final byte WEATHER_BAO_YU = 0x0a;
    public static final byte WEATHER_DA_BAO_YU = 0x0b;
    public static final byte WEATHER_TE_DA_BAO_YU = 0x0c;
    public static final byte WEATHER_ZHEN_XUE = 0x0d;
    public static final byte WEATHER_XIAO_XUE = 0x0e;
    public static final byte WEATHER_ZHONG_XUE = 0x0f;
    public static final byte WEATHER_DA_XUE = 0x10;
    public static final byte WEATHER_BAO_XUE = 0x11;
    public static final byte WEATHER_WU = 0x12;
    public static final byte WEATHER_DONG_YU = 0x13;
    public static final byte WEATHER_SHA_CHEN_BAO = 0x14;
    public static final byte WEATHER_XIAO_YU_ZHONG_YU = 0x15;
    public static final byte WEATHER_ZHONG_YU_DA_YU = 0x16;
    public static final byte WEATHER_DA_YU_BAO_YU = 0x17;
    public static final byte WEATHER_BAO_YU_DA_BAO_YU = 0x18;
    public static final byte WEATHER_DA_BAO_YU_TE_DA_BAO_YU = 0x19;
    public static final byte WEATHER_XIAO_XUE_ZHONG_XUE = 0x1a;
    public static final byte WEATHER_ZHONG_XUE_DA_YU = 0x1b;
    public static final byte WEATHER_DA_XUE_BAO_XUE = 0x1c;
    public static final byte WEATHER_FU_CHENG = 0x1d;
    public static final byte WEATHER_YANG_SHA = 0x1e;
    public static final byte WEATHER_QIANG_SHA_CHEN_BAO = 0x1f;
    public static final byte WEATHER_MAI = 0x35;
    /**
     * Lower bounds for getLightLevel: a light_detetor reading strictly above LIGHT_LEVEL_n yields
     * level n, so a reading equal to a bound lands one level lower.
     */
    public static final int LIGHT_LEVEL_1 = 0;
    public static final int LIGHT_LEVEL_2 = 30;
    public static final int LIGHT_LEVEL_3 = 60;
    public static final int LIGHT_LEVEL_4 = 100;
    public static final int LIGHT_LEVEL_5 = 300;
    public static final int LIGHT_LEVEL_6 = 500;
    public static final int LIGHT_LEVEL_7 = 1000;
    public static final int LIGHT_LEVEL_8 = 3000;
    public static final int LIGHT_LEVEL_9 = 6000;
    public static final int LIGHT_LEVEL_10 = 30000;
    public static final byte LIGHT_LEVEL_DARK = 4;
    public static final byte LIGHT_LEVEL_GOOD = 7;
    public static final byte LIGHT_LEVEL_BRIGHT = 10;

    public static final byte WIND_LEVEL_BREEZE = 0;
    public static final byte WIND_LEVEL_BIG = 1;
    public static final byte WIND_LEVEL_FIERCE = 2;

    public static final byte TEMP_LEVEL_COLD = 18;
    public static final byte TEMP_LEVEL_GOOD = 26;
    public static final byte TEMP_LEVEL_HOT = 60;

    public static final byte CLOTH_LEVEL_LONG_SLEEVE = 0;
    public static final byte CLOTH_LEVEL_SHORT_SLEEVE = 1;
    public static final byte CLOTH_LEVEL_COAT = 2;

    public static final byte WET_LEVEL_DRY = 30;//干燥
    public static final byte WET_LEVEL_GOOD = 80;//适中
    public static final byte WET_LEVEL_WET = 100;   //湿润

    public static final byte WEATHER_LEVEL_SUNNY = 0;//晴
    public static final byte WEATHER_LEVEL_CLOUDY = 1;//多云
    public static final byte WEATHER_LEVEL_OVERCAST = 2;//阴天
    public static final byte WEATHER_LEVEL_RAIN = 3;  //下雨

    public static final byte LED_VALUE_SMART = 0;//智能
    public static final byte LED_VALUE_ON = 1;//开
    public static final byte LED_VALUE_OFF = 2;//关

    /**
     * Bit positions inside support_flag read by isTypeSupport; bit 5 also gates the smoke, gas and
     * CO alarms in isAlarm.
     */
    public static final byte SUPPORT_FLAG_PM25 = 0;
    public static final byte SUPPORT_FLAG_TVOC = 1;
    public static final byte SUPPORT_FLAG_CH2O = 2;
    public static final byte SUPPORT_FLAG_CO2 = 3;
    public static final byte SUPPORT_FLAG_NOISE = 4;
    public static final byte SUPPORT_FLAG_DANGER_GAS = 5;


    public static final int AIR_LEVEL_NICE = 50;
    public static final int AIR_LEVEL_GOOD = 100;
    public static final int AIR_LEVEL_BAD = 150;
    public static final int AIR_LEVEL_BAD_MORE = 200;
    public static final int AIR_LEVEL_BAD_MOST = -1;
    /**
     * The only hardware type values isHwTypeValid accepts.
     */
    @Deprecated
    public final static byte HW_TYPE_STANDARD = 0x00;//标准版
    @Deprecated
    public final static byte HW_TYPE_ENHANCED_DANGEROUS_GAS = 0x01;//增强可燃气版
    @Deprecated
    public final static byte HW_TYPE_ENHANCED_HARMFUL_GAS = 0x02;//增强有害气版
    @Deprecated
    public final static byte HW_TYPE_SUPREME = 0x03;//至尊版

    public static final float VALUE_LEVEL_PM25_LOW = 35;
    public static final float VALUE_LEVEL_PM25_MID   =75;
    public static final float VALUE_LEVEL_PM25_HIGH  =150;

    public static final float VALUE_LEVEL_CO2_LOW    =1000;
    public static final float VALUE_LEVEL_CO2_MID    =2000;
    public static final float VALUE_LEVEL_CO2_HIGH   =3000;

    public static final float VALUE_LEVEL_CH2O_LOW   =0.06f;
    public static final float VALUE_LEVEL_CH2O_MID   =0.15f;
    public static final float VALUE_LEVEL_CH2O_HIGH  =0.37f;

    public static final float VALUE_LEVEL_TVOC_LOW   =0.6f;
    public static final float VALUE_LEVEL_TVOC_MID   =1.0f;
    public static final float VALUE_LEVEL_TVOC_HIGH  =1.5f;

    public static final float VALUE_LEVEL_NOISE_LOW = 50;
    public static final float VALUE_LEVEL_NOISE_MID = 60;
    public static final float VALUE_LEVEL_NOISE_HIGH = 74;

    /**
     * Action codes passed to CLib.ClRfMultiSensorCtrlSimple; each setter below pairs one code with
     * one cached field.
     */
    public static final byte ACT_MT_SENSOR_SMOKE_ALARM = -42;
    public static final byte ACT_MT_SENSOR_GAS_ALARM = -41;
    public static final byte ACT_MT_SENSOR_CO_ALARM = -39;
    public static final byte ACT_MT_SENSOR_WATER_ALARM = -53;
    public static final byte ACT_MT_SENSOR_SHOCK_ALARM = -52;
    public static final byte ACT_MT_SENSOR_UPDATE_WEATHER = -40;
    public static final byte ACT_MT_SENSOR_BODY_DEFENSE = -55;
    public static final byte ACT_MT_SENSOR_REPORT_FREQ = -54;
    public static final byte ACT_MT_SENSOR_LED_MODE = -56;

    public static final byte ACT_MT_SENSOR_TVOC_ALARM = -46;
    public static final byte ACT_MT_SENSOR_CO2_ALARM = -48;
    public static final byte ACT_MT_SENSOR_CH2O_ALARM = -50;
    public static final byte ACT_MT_SENSOR_PM25_ALARM = -44;
    public static final byte ACT_MT_SENSOR_NOISE_ALARM = -51;
    public static final byte ACT_MT_SENSOR_TVOC_THR = -45;
    public static final byte ACT_MT_SENSOR_CO2_THR = -47;
    public static final byte ACT_MT_SENSOR_CH2O_THR = -49;
    public static final byte ACT_MT_SENSOR_PM25_THR = -43;
    public static final byte ACT_MT_SENSOR_NOISE_THR = -38;



    /**
     * Shared test object created by newInstance and returned by getTest; it is separate from the
     * per-device objects returned by getDevInfo.
     */
    private static RFMultiSensorInfo instance;
    /**
     * Set by pauseAlarm to the current epoch time in seconds plus the pause length, which is the
     * moment the pause ends.
     */
    public int alarm_start_time;
    /**
     * True after a successful pauseAlarm with a positive duration; a duration of 0 clears it.
     */
    public boolean alarm_pause;
    public short body_detecor_num;//人体总检测个数
    public boolean is_defense;// 布防
    public int report_freq;//上报频率
    public byte night_led_mode;
    public byte battary;
    public short humi;//湿度
    public short temp;//温度
    public byte weather_a;
    /**
     * Only this weather code feeds getWeatherLevel.
     */
    public byte weather_b;
    public int pm25_value;
    public int pm25_thr;
    public boolean pm25_is_alarm;
    public boolean pm25_alarm_onoff;

    public short aqi;//空气质量
    public boolean water_detetor_is_alarm;//水浸检测
    @Deprecated
    public boolean water_detetor_alarm_onoff;
    public boolean smoke_detecor_is_alarm;//烟雾浓度检测仪
    public boolean smoke_detetor_alarm_onoff;
    @Deprecated
    public byte smoke_detetor;

    public boolean gas_detetor_is_alarm;//气体检测仪
    public boolean gas_detetor_alarm_onoff;

    public boolean co_detetor_is_alarm;//一氧化碳检测仪
    public boolean co_detetor_alarm_onoff;

    public boolean shock_detector_is_alarm;//震动检测
    public boolean shock_detector_alarm_onoff;

    public short light_detetor;//光敏
    /**
     * Set by newInstance, and by checkSupportFlag when a nonzero support flag is found in storage;
     * isHwTypeValid requires it.
     */
    public boolean hw_info_valid;
    public byte dress_advice;//0长袖 1短袖 2大衣
    public byte wind_level; //风的等级

    @Deprecated
    public byte hw_type;//硬件类型
    @Deprecated
    public short weather;
    public short out_temp;//户外空气温度

    public int co2_value;
    public int co2_thr;
    public boolean co2_is_alarm;
    public boolean co2_alarm_onoff;

    public int ch2o_value;
    public int ch2o_thr;
    public boolean ch2o_is_alarm;
    public boolean ch2o_alarm_onoff;

    public int tvoc_value;
    public int tvoc_thr;
    public boolean tvoc_is_alarm;
    public boolean tvoc_alarm_onoff;

    public int noise_value;
    public int noise_thr;
    public boolean noise_is_alarm;
    public boolean noise_alarm_onoff;

    public byte hw_ver;
    public RFIrtState irt_key_info;
    public RfWukongStat ir_stat;
    public byte support_flag; // b0:PM2.5 b1:TVOC b2:formaldehyde b3:CO2 b4:noise b5:fire protection

    /**
     * Resolves the handle through UserManager, passing Config's phone-user flag, casts the result
     * to Slave and hands it to the Slave overload for the online and type checks.
     */
    public static RFMultiSensorInfo getDevInfo(int handle){
        Slave s = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        return getDevInfo(s);
    }

    /**
     * Goes through the handle overload so the DevInfo is resolved to its Slave again; a null
     * argument gives null.
     */
    public static RFMultiSensorInfo getDevInfo(DevInfo dev){
        if(dev != null){
            return getDevInfo(dev.handle);
        }
        return null;
    }
    /**
     * Returns the object held as the device's private data rather than a new one, so setter
     * updates are seen by every caller of that device. Returns null when the device is null, not
     * bound online, has no rfdev, or carries other private data.
     */
    public static RFMultiSensorInfo getDevInfo(Slave dev){
        RFMultiSensorInfo info = null;
        if(dev != null && dev.isBindingOnline() && dev.rfdev != null && dev.isBindingOnline() && dev.rfdev.dev_priv_data instanceof RFMultiSensorInfo){
            info = (RFMultiSensorInfo) dev.rfdev.dev_priv_data;
            // Runs on every lookup, so a support bit once stored for this serial number stays set
            // in the returned object.
            info.checkSupportFlag(dev);
        }
        return info;
    }

    /**
     * Creates the shared test object on first use; later calls return the same object until
     * newInstance replaces it.
     */
    public static RFMultiSensorInfo getTest(){
        if(instance == null){
            instance = newInstance();
        }
        return instance;
    }

    /**
     * Builds a test object with hw_info_valid set and bits 0 to 5 of support_flag each set or
     * cleared at random, while bits 6 and 7 stay set from the 0xff start. It also replaces the
     * shared instance that getTest returns.
     */
    public static RFMultiSensorInfo newInstance(){
        instance = new RFMultiSensorInfo();
        instance.hw_info_valid = true;
        instance.support_flag = (byte) 0xff;
        Random r = new Random();
        // Each line decides one bit: a true draw clears it, a false draw sets it. For example,
        // draws true then false for bits 0 and 1, starting from 0xff, give 0xfe.
        instance.support_flag = r.nextBoolean() ? (byte) (instance.support_flag & ~(1 << 0)) : (byte) (instance.support_flag | (1 << 0));
        instance.support_flag = r.nextBoolean() ? (byte) (instance.support_flag & ~(1 << 1)) : (byte) (instance.support_flag | (1 << 1));
        instance.support_flag = r.nextBoolean() ? (byte) (instance.support_flag & ~(1 << 2)) : (byte) (instance.support_flag | (1 << 2));
        instance.support_flag = r.nextBoolean() ? (byte) (instance.support_flag & ~(1 << 3)) : (byte) (instance.support_flag | (1 << 3));
        instance.support_flag = r.nextBoolean() ? (byte) (instance.support_flag & ~(1 << 4)) : (byte) (instance.support_flag | (1 << 4));
        instance.support_flag = r.nextBoolean() ? (byte) (instance.support_flag & ~(1 << 5)) : (byte) (instance.support_flag | (1 << 5));
        return instance;
    }

    /**
     * Keeps support_flag consistent across sessions with two per-serial-number keys in
     * LocalInfoStoreUtils: the last seen device reset count and the last support flag. When the
     * device reports a reset count different from the stored one, the current flag replaces the
     * stored one unmerged. Otherwise the stored flag is ORed into the current one, so bits only
     * accumulate; for example, stored 0x05 and current 0x03 give 0x07, which is written back.
     */
    public void checkSupportFlag(Slave dev){
        if(dev != null){
            String reset_num_key = dev.sn + "_reset_num_key";
            int rest_num_key = LocalInfoStoreUtils.getInstance().restoreInt(reset_num_key, 0);
            // -1 marks the reset count as unknown, because CommStatInfo is missing or its
            // reset_num is not flagged valid. The reset comparison is then skipped and the merge
            // below runs.
            short rest_num = -1;
            final CommStatInfo commStatInfo = CommStatInfo.getCommStatInfo(dev.handle);
            if(commStatInfo != null){
                if(commStatInfo.reset_num_valid){
                    rest_num = commStatInfo.reset_num;
                }
            }

            String support_flag_key = dev.sn + "_support_flag_key";
            if(-1 != rest_num ){
                // A changed count records the new count and the current flag, then returns without
                // merging, so bits stored before the reset are dropped. This includes the first
                // call, where nothing stored reads as 0 and the device reports a nonzero count.
                if(rest_num_key != rest_num){
                    LocalInfoStoreUtils.getInstance().storeInt(reset_num_key,rest_num);
                    LocalInfoStoreUtils.getInstance().storeInt(support_flag_key,support_flag);
                    return;
                }
            }

            // A stored 0 cannot be told apart from no stored value, so it leaves support_flag and
            // hw_info_valid unchanged.
            int temp = LocalInfoStoreUtils.getInstance().restoreInt(support_flag_key, 0);
            if(temp != 0){
                this.hw_info_valid = true;
                // Both sides use the sign-extended byte, so flag 0xff is stored as -1 and compares
                // equal to its stored copy, which is then not rewritten.
                if(support_flag != temp){
                    support_flag = (byte) (temp | support_flag);
                    LocalInfoStoreUtils.getInstance().storeInt(support_flag_key, support_flag);
                }
            }
        }
    }

    /**
     * Sends the pause length in seconds through ClRfSetAlarmTime and, only on a return of 0,
     * records when the pause ends. Example: day_sec 3600 at epoch second 1000 sets
     * alarm_start_time to 4600 and alarm_pause to true, while day_sec 0 clears alarm_pause.
     */
    public int pauseAlarm(int handle, int day_sec){

        int ret = CLib.ClRfSetAlarmTime(handle, (byte)0x01, day_sec);
        if(0 == ret){
            alarm_start_time = (int) (day_sec + System.currentTimeMillis() / 1000);
            alarm_pause = day_sec > 0;
        }
        return ret;
    }

    /**
     * Sends 1 or 0 under the smoke alarm action and updates smoke_detetor_alarm_onoff only on a 0
     * return. The enable setters below follow the same pattern, each with its own action code and
     * field.
     */
    public int setAlarmSmokeEnable(int handle, boolean flag) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_SMOKE_ALARM, flag ? 1 : 0);
        if(0 == ret){
            smoke_detetor_alarm_onoff = flag;
        }
        return ret;
    }

    public int setAlarmGasEnable(int handle, boolean flag) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_GAS_ALARM, flag ? 1 : 0);
        if(0 == ret){
            gas_detetor_alarm_onoff = flag;
        }
        return ret;
    }

    public int setAlarmCoEnable(int handle, boolean flag) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_CO_ALARM, flag ? 1 : 0);
        if(0 == ret){
            co_detetor_alarm_onoff = flag;
        }
        return ret;
    }

    public int setAlarmWaterEnable(int handle, boolean flag) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_WATER_ALARM, flag ? 1 : 0);
        if(0 == ret){
            water_detetor_alarm_onoff = flag;
        }
        return ret;
    }

    public int setAlarmVibrateEnable(int handle, boolean flag) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_SHOCK_ALARM, flag ? 1 : 0);
        if(0 == ret){
            shock_detector_alarm_onoff = flag;
        }
        return ret;
    }

    public int setAlarmTvocEnable(int handle, boolean flag) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_TVOC_ALARM, flag ? 1 : 0);
        if(0 == ret){
            tvoc_alarm_onoff = flag;
        }
        return ret;
    }

    public int setAlarmCO2Enable(int handle, boolean flag) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_CO2_ALARM, flag ? 1 : 0);
        if(0 == ret){
            co2_alarm_onoff = flag;
        }
        return ret;
    }

    public int setAlarmCh2oEnable(int handle, boolean flag) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_CH2O_ALARM, flag ? 1 : 0);
        if(0 == ret){
            ch2o_alarm_onoff = flag;
        }
        return ret;
    }

    public int setAlarmPM25Enable(int handle, boolean flag) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_PM25_ALARM, flag ? 1 : 0);
        if(0 == ret){
            pm25_alarm_onoff = flag;
        }
        return ret;
    }

    public int setAlarmNoiseEnable(int handle, boolean flag) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_NOISE_ALARM, flag ? 1 : 0);
        if(0 == ret){
            noise_alarm_onoff = flag;
        }
        return ret;
    }

    /**
     * Sends the threshold value unchanged under the TVOC threshold action and caches it in
     * tvoc_thr on success. The other threshold setters differ only in action code and field.
     */
    public int setAlarmTvocValve(int handle, int value) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_TVOC_THR, value);
        if(0 == ret){
            tvoc_thr = value;
        }
        return ret;
    }

    public int setAlarmCO2Valve(int handle, int value) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_CO2_THR, value);
        if(0 == ret){
            co2_thr = value;
        }
        return ret;
    }

    public int setAlarmCh2oValve(int handle, int value) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_CH2O_THR, value);
        if(0 == ret){
            ch2o_thr = value;
        }
        return ret;
    }

    public int setAlarmPM25Valve(int handle, int value) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_PM25_THR, value);
        if(0 == ret){
            pm25_thr = value;
        }
        return ret;
    }

    public int setAlarmNoiseValve(int handle, int value) {
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_NOISE_THR, value);
        if(0 == ret){
            noise_thr = value;
        }
        return ret;
    }

    /**
     * Sends a fixed argument of 0x01 under the weather-update action and changes no field here.
     */
    public int updateWeather(int handle){
        return CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_UPDATE_WEATHER, 0x01);
    }

    /**
     * Sends the body-defense switch as 1 or 0 and mirrors it into is_defense on success.
     */
    public int setInductionEnable(int handle, boolean flag){
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_BODY_DEFENSE, flag ? 1 : 0);
        if(0 == ret){
            is_defense = flag;
        }
        return ret;
    }

    /**
     * Passes the report frequency unchanged and caches it in report_freq only when CLib returns 0.
     */
    public int setInductionFreq(int handle, int value){
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_REPORT_FREQ, value);
        if(0 == ret){
            report_freq = value;
        }
        return ret;
    }

    /**
     * LED_VALUE_SMART, LED_VALUE_ON and LED_VALUE_OFF are the values defined for this mode. The
     * byte is widened to int for CLib and stored in night_led_mode on success.
     */
    public int setLedValue(int handle, byte value){
        int ret = CLib.ClRfMultiSensorCtrlSimple(handle, ACT_MT_SENSOR_LED_MODE, (int)value);
        if(0 == ret){
            night_led_mode = value;
        }
        return ret;
    }

    /**
     * Maps light_detetor to a level from 0 to 10 by testing the thresholds from the highest down
     * and stopping at the first one exceeded; do-while(false) only gives the breaks a block to
     * leave. Example: 250 exceeds 100 but not 300, giving 4; exactly 30 gives 1; 0 or a negative
     * reading gives 0.
     */
    public int getLightLevel(){
        int lv = LIGHT_LEVEL_1;
        do{
            if(light_detetor > LIGHT_LEVEL_10){
                lv = 10;
                break;
            }
            if(light_detetor > LIGHT_LEVEL_9){
                lv = 9;
                break;
            }
            if(light_detetor > LIGHT_LEVEL_8){
                lv = 8;
                break;
            }
            if(light_detetor > LIGHT_LEVEL_7){
                lv = 7;
                break;
            }
            if(light_detetor > LIGHT_LEVEL_6){
                lv = 6;
                break;
            }
            if(light_detetor > LIGHT_LEVEL_5){
                lv = 5;
                break;
            }
            if(light_detetor > LIGHT_LEVEL_4){
                lv = 4;
                break;
            }
            if(light_detetor > LIGHT_LEVEL_3){
                lv = 3;
                break;
            }
            if(light_detetor > LIGHT_LEVEL_2){
                lv = 2;
                break;
            }
            if(light_detetor > LIGHT_LEVEL_1){
                lv = 1;
                break;
            }
        }while (false);
        return lv;
    }

    /**
     * The long first group maps to WEATHER_LEVEL_RAIN. WEATHER_YUN and the group from WEATHER_WU
     * to WEATHER_MAI map to OVERCAST, and WEATHER_DUO_YUN maps to CLOUDY. WEATHER_QING and any
     * unlisted code give SUNNY, so 0x35 gives OVERCAST while 0x20 gives SUNNY.
     */
    public int getWeatherLevel(){
        int lv = 0;
        switch (weather_b){
            case WEATHER_BAO_XUE:
            case WEATHER_BAO_YU_DA_BAO_YU:
            case WEATHER_BAO_YU:
            case WEATHER_DA_BAO_YU:
            case WEATHER_DA_BAO_YU_TE_DA_BAO_YU:
            case WEATHER_DA_XUE:
            case WEATHER_DA_XUE_BAO_XUE:
            case WEATHER_DA_YU:
            case WEATHER_DA_YU_BAO_YU:
            case WEATHER_DONG_YU:
            case WEATHER_LEI_ZHEN_YU:
            case WEATHER_LEI_ZHEN_YU_BAN_YOU_BIN_GBAO:
            case WEATHER_TE_DA_BAO_YU:
            case WEATHER_XIAO_XUE:
            case WEATHER_XIAO_XUE_ZHONG_XUE:
            case WEATHER_XIAO_YU:
            case WEATHER_XIAO_YU_ZHONG_YU:
            case WEATHER_YU_JIAX_UE:
            case WEATHER_ZHEN_XUE:
            case WEATHER_ZHEN_YU:
            case WEATHER_ZHONG_XUE:
            case WEATHER_ZHONG_XUE_DA_YU:
            case WEATHER_ZHONG_YU:
            case WEATHER_ZHONG_YU_DA_YU:
                lv = WEATHER_LEVEL_RAIN;
                break;
            case WEATHER_QING:
                lv = WEATHER_LEVEL_SUNNY;
                break;
            case WEATHER_YUN:
                lv = WEATHER_LEVEL_OVERCAST;
                break;
            case WEATHER_WU:
            case WEATHER_FU_CHENG:
            case WEATHER_SHA_CHEN_BAO:
            case WEATHER_QIANG_SHA_CHEN_BAO:
            case WEATHER_YANG_SHA:
            case WEATHER_MAI:
                lv = WEATHER_LEVEL_OVERCAST;
                break;
            case WEATHER_DUO_YUN:
                lv = WEATHER_LEVEL_CLOUDY;
                break;
            default:
                lv = WEATHER_LEVEL_SUNNY;
                break;
        }
        return lv;
    }

    /**
     * Water and shock alarms count whatever support_flag holds. Smoke, gas and CO alarms count
     * only with the SUPPORT_FLAG_DANGER_GAS bit set, and each air-quality or noise alarm only with
     * its own bit. Example: support_flag 0x08 with co2_is_alarm and pm25_is_alarm true returns
     * true because of CO2 alone.
     */
    public boolean isAlarm(){
        return water_detetor_is_alarm
                || shock_detector_is_alarm
                || (smoke_detecor_is_alarm && isTypeSupport(SUPPORT_FLAG_DANGER_GAS))
                || (gas_detetor_is_alarm && isTypeSupport(SUPPORT_FLAG_DANGER_GAS))
                || (co_detetor_is_alarm && isTypeSupport(SUPPORT_FLAG_DANGER_GAS))
                || (ch2o_is_alarm && isTypeSupport(SUPPORT_FLAG_CH2O))
                || (co2_is_alarm && isTypeSupport(SUPPORT_FLAG_CO2))
                || (tvoc_is_alarm && isTypeSupport(SUPPORT_FLAG_TVOC))
                || (pm25_is_alarm && isTypeSupport(SUPPORT_FLAG_PM25))
                || (noise_is_alarm && isTypeSupport(SUPPORT_FLAG_NOISE));
    }

    @Deprecated
    public boolean isHwTypeValid(){
        // Requires hw_info_valid and an hw_type equal to one of the four HW_TYPE constants, 0x00
        // being HW_TYPE_STANDARD.
        return hw_info_valid && (this.hw_type == 0x00 || HW_TYPE_ENHANCED_DANGEROUS_GAS == this.hw_type || HW_TYPE_ENHANCED_HARMFUL_GAS == this.hw_type || HW_TYPE_SUPREME == this.hw_type);
    }

    /**
     * @return true if sensor is support the type.
     */
    public boolean isTypeSupport(int type) {
        // Shifts support_flag right by the SUPPORT_FLAG_* position and tests the lowest bit.
        // Example: support_flag 0x0A with type 3 gives 0x0A >> 3 = 1, so true; with type 0 the bit
        // is 0, so false.
        return 0x01 == ((this.support_flag >> type) & 0x01);
    }
}
