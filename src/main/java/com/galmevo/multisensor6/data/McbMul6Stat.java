/*
 * Detail state of the six-in-one sensor, holding raw readings and thresholds for humidity,
 * temperatures, light, CH2O, CO2, TVOC, PM2.5 and noise. It also holds weather, battery,
 * per-sensor alarm switches, alarm flags and a bit mask of supported sensors. Getters convert raw
 * units: tenths become whole degrees or percent, thousandths become mg/m3, and raw light becomes a
 * 0–10 level. getWeatherLevel folds weather codes into four display groups. isAlarm combines the
 * alarm flags and gates most of them by the support mask.
 */
package com.galmevo.multisensor6.data;

/**
 * 多功能六合一探测器灯，单品详细状态
 *
 */
@SuppressWarnings({"WeakerAccess", "PointlessBooleanExpression"})
public class McbMul6Stat implements Cloneable {

    public static final byte TEMP_LEVEL_GOOD = (byte) 26, TEMP_LEVEL_COLD = (byte) 18, TEMP_LEVEL_HOT = (byte) 60;
    public static final byte WET_LEVEL_DRY = (byte) 30, WET_LEVEL_GOOD = (byte) 80, WET_LEVEL_WET = (byte) 100;
    public static final byte WIND_LEVEL_BREEZE = 0, WIND_LEVEL_BIG = 1, WIND_LEVEL_FIERCE = 2; 
    // Codes compared against mWeatherB in getWeatherLevel; 0x20 through 0x34 have no constant and
    // reach that method's default branch.
    public static final byte WEATHER_QING = (byte) 0x00, WEATHER_DUO_YUN = (byte) 0x01, WEATHER_YUN = (byte) 0x02,
    WEATHER_ZHEN_YU = (byte) 0x03, WEATHER_LEI_ZHEN_YU = (byte) 0x04, WEATHER_LEI_ZHEN_YU_BAN_YOU_BIN_GBAO = (byte) 0x05,
    WEATHER_YU_JIAX_UE = (byte) 0x06, WEATHER_XIAO_YU = (byte) 0x07, WEATHER_ZHONG_YU = (byte) 0x08,
    WEATHER_DA_YU = (byte) 0x09, WEATHER_BAO_YU = (byte) 0x0A, WEATHER_DA_BAO_YU = (byte) 0x0B,
    WEATHER_TE_DA_BAO_YU = (byte) 0x0C, WEATHER_ZHEN_XUE = (byte) 0x0D, WEATHER_XIAO_XUE = (byte) 0x0E,
    WEATHER_ZHONG_XUE = (byte) 0x0F, WEATHER_DA_XUE = (byte) 0x10, WEATHER_BAO_XUE = (byte) 0x11,
    WEATHER_WU = (byte) 0x12, WEATHER_DONG_YU = (byte) 0x13, WEATHER_SHA_CHEN_BAO = (byte) 0x14,

    WEATHER_XIAO_YU_ZHONG_YU = (byte) 0x15,
    WEATHER_ZHONG_YU_DA_YU = (byte) 0x16,
    WEATHER_DA_YU_BAO_YU = (byte) 0x17,
    WEATHER_BAO_YU_DA_BAO_YU = (byte) 0x18,
    WEATHER_DA_BAO_YU_TE_DA_BAO_YU = (byte) 0x19,
    WEATHER_XIAO_XUE_ZHONG_XUE = (byte) 0x1A,
    WEATHER_ZHONG_XUE_DA_YU = (byte) 0x1B,
    WEATHER_DA_XUE_BAO_XUE = (byte) 0x1C,

    WEATHER_FU_CHENG = (byte) 0x1D, WEATHER_YANG_SHA = (byte) 0x1E, WEATHER_QIANG_SHA_CHEN_BAO = (byte) 0x1F,
    WEATHER_MAI = (byte) 0x35;  // 天气值
    public static final byte CLOTH_LEVEL_LONG_SLEEVE = 0;
    public static final byte CLOTH_LEVEL_SHORT_SLEEVE = 1;
    public static final byte CLOTH_LEVEL_COAT = 2;      // 穿衣建议 （长袖 短袖 外套）
    public static final byte WEATHER_LEVEL_SUNNY = 0;
    public static final byte WEATHER_LEVEL_CLOUDY = 1;
    public static final byte WEATHER_LEVEL_OVERCAST = 2;
    public static final byte WEATHER_LEVEL_RAIN = 3;    //天气值 晴天 多云  阴天 雨天

    // The TVOC and CH2O defaults are on the scale of getTvocThr and getCh2oThr (raw value divided
    // by 1000), not on the scale of the raw int threshold fields.
    public static final int DF_PM25_THR = 35;           // 默认PM2.5报警阈值
    public static final float DF_TVOC_THR = 0.6f;       // 默认TVOC报警阈值
    public static final float DF_CH2O_THR = 0.06f;      // 默认CH2O报警阈值
    public static final int DF_CO2_THR = 350;            // 默认CO2报警阈值
    public static final int DF_NOISE_THR = 50;           // 默认噪声报警阈值

    public static final int AIR_LEVEL_NICE = 50;
    public static final int AIR_LEVEL_GOOD = 100;
    public static final int AIR_LEVEL_BAD = 150; 
    public static final int AIR_LEVEL_BAD_MORE = 200; 
    public static final int AIR_LEVEL_BAD_MOST = -1;            // 空气质量

    // LIGHT_LEVEL_n is the raw reading that must be exceeded, not just reached, for getLightLevel
    // to return n.
    public static final int LIGHT_LEVEL_1 = 0;
    public static final int LIGHT_LEVEL_2 = 30;
    public static final int LIGHT_LEVEL_3 = 60;
    public static final int LIGHT_LEVEL_4 = 100;
    public static final int LIGHT_LEVEL_5 = 300;
    public static final int LIGHT_LEVEL_6 = 500;
    public static final int LIGHT_LEVEL_7 = 1000;
    public static final int LIGHT_LEVEL_8 = 3000;
    public static final int LIGHT_LEVEL_9 = 6000;
    public static final int LIGHT_LEVEL_10 = 30000;             // 光照强度档位

    // These are levels on the 0–10 scale returned by getLightLevel, not raw light readings.
    public static final byte LIGHT_LEVEL_GOOD = (byte) 7;       // 光照足够的档位
    public static final byte LIGHT_LEVEL_BRIGHT = (byte) 10;     // 光照强的档位
    public static final byte LIGHT_LEVEL_DARK = (byte) 4;       // 黑暗档位
    public static final byte LED_VALUE_SMART = 0;
    public static final byte LED_VALUE_ON = 1;
    public static final byte LED_VALUE_OFF = 2;                 // LED 灯的模式

    // These are bit positions in mSupportFlag, not masks: isTypeSupport shifts by them, so PM2.5
    // is bit 0 and dangerous gas is bit 5.
    public static final byte SUPPORT_FLAG_PM25 = (byte) 0x0;            // PM 2.5
    public static final byte SUPPORT_FLAG_TVOC = (byte) 0x1;            // TVOC
    public static final byte SUPPORT_FLAG_CH2O = (byte) 0x2;            // CH2O
    public static final byte SUPPORT_FLAG_CO2 = (byte) 0x3;             // CO2
    public static final byte SUPPORT_FLAG_NOISE = (byte) 0x4;           // 噪声
    public static final byte SUPPORT_FLAG_DANGER_GAS = (byte) 0x5;      // 易爆气体
    // 传感器 支持标志


    public short mHumi;                     // 湿度，单位0.1%
    public short mTemp;                     // 探测器温度，单位0.1摄氏度
    public short mOutTemp;                  // 缓存的室外温度，单位0.1摄氏度
    public int mBodyReportFreq;             // 人体探测上报频率
    public int mBodyDetectorNum;            // 人体探测器使用哪个
    public short mLightDetector;            // 光照强度
    public int mCh2oThreshold;              // 甲醛阈值 mh2o_set_threshold
    public int mCh2oValue;                  // 甲醛值 mh2o_value; /* 实际值 */
    public int mCo2Threshold;               // 二氧化碳阈值 mco2_set_threshold /*  配置值 */
    public int mCo2Value;                   // 二氧化碳实测值  mco2_value; /* 实际值 */
    public int mTvocThreshold;              // 有机可挥发的气体阈值 mvoc_set_threshold /*  配置值 */
    public int mTvocValue;                  // TVOCvalue mvoc_value; /* 实际值 */
    public int mPm25Threshold;              // PM2.5的阈值 mpm_set_threshold /*  配置值 */
    public int mPm25Value;                  // PM2.5的值  mpm_value; /* 实际值 */
    public int mNoiseThreshold;             // 噪音阈值 mnoise_set_threshold /*  配置值 */
    public int mNoiseValue;                 // 噪音值  mnoise_value; /* 实际值 */
    public int mAlarmStartTime;             // 报警开始时间
    public byte mBattery;                   // 只读，表示探测器电池电量
    public byte mWeatherA;                  // 天气信息，和mWeatherB一起构成天气意义
    public byte mWeatherB;                  // 天气信息，和mWeatherA一起构成天气意义
    public byte mDressAdvice;               // 穿衣小建议，用 CLOTH_LEVEL_LONG_SLEEVE 等常量
    public byte mWindLevel;                 // 风力档位，用 WIND_LEVEL 系列常量表示
    public byte mLightLedMode;              // 背板灯的模式
    public byte mSupportFlag;               // 支持标志
    public byte mHwType;                    // 六合一的硬件类型
    public byte mHwVer;                     // 硬件版本

    // Deprecated, but still named in memberSequence, so it keeps its place in that list.
    @Deprecated public boolean mHwInfoValid;            // 硬件信息是否有效

    public boolean mBodyDefence;            // 人体布防/撤防
    public boolean mAlarmPause;             // 非设置值，只读

    public boolean mCo2IsAlarm;             // CO2 超过阈值就会一直报警
    public boolean mCh2oIsAlarm;            // CH2O 超过阈值就会一直报警
    public boolean mTvocIsAlarm;            // TVOC 超过阈值就会一直报警
    public boolean mNoiseIsAlarm;           // 噪音 分贝会一直叫
    public boolean mPm25IsAlarm;            // PM25 超过阈值就会一直报警
    public boolean mGasIsAlarm;             // 可燃气体
    public boolean mCoIsAlarm;              // 一氧化碳
    public boolean mSmokeIsAlarm;           // 烟雾
    public boolean mWaterIsAlarm;           // 水浸
    public boolean mShockIsAlarm;           // 震动
    public boolean mCo2AlarmOnOff;          // CO2 预警
    public boolean mCh2oAlarmOnOff;         // CH2O 预警
    public boolean mTvocAlarmOnOff;         // TVOC 预警
    public boolean mNoiseAlarmOnOff;        // 声音 预警
    public boolean mPm25AlarmOnOff;         // PM 2.5 预警

    public boolean mGasAlarmOnOff;          // 可燃气体预警
    public boolean mCoAlarmOnOff;           // 一氧化碳预警
    public boolean mSmokeAlarmOnOff;        // 烟雾预警
    public boolean mWaterAlarmOnOff;        // 水浸预警
    public boolean mShockAlarmOnOff;        // 震动预警

    public short mAQI;                      // 空气质量

    // Names all 50 instance fields once each, in an order of its own rather than declaration
    // order, with weather and outdoor data first and hardware info last.
    public static String[] memberSequence() {
        return new String[] {
                "mWeatherA", "mWeatherB", "mOutTemp", "mDressAdvice",
                "mWindLevel", "mAQI", "mBattery", "mTemp", "mHumi",
                "mBodyDetectorNum", "mBodyReportFreq", "mBodyDefence",
                "mLightDetector",  "mLightLedMode",
                "mGasAlarmOnOff", "mGasIsAlarm", "mCoAlarmOnOff", "mCoIsAlarm",
                "mSmokeAlarmOnOff", "mSmokeIsAlarm", "mWaterAlarmOnOff", "mWaterIsAlarm",
                "mShockAlarmOnOff", "mShockIsAlarm", "mNoiseAlarmOnOff", "mNoiseIsAlarm",
                "mNoiseValue", "mNoiseThreshold", "mCh2oAlarmOnOff", "mCh2oIsAlarm",
                "mCh2oValue", "mCh2oThreshold", "mCo2AlarmOnOff", "mCo2IsAlarm", 
                "mCo2Value", "mCo2Threshold", "mTvocAlarmOnOff", "mTvocIsAlarm", 
                "mTvocValue", "mTvocThreshold", "mPm25AlarmOnOff", "mPm25IsAlarm", 
                "mPm25Value", "mPm25Threshold", "mAlarmPause", "mAlarmStartTime",
                "mSupportFlag", "mHwInfoValid", "mHwType", "mHwVer"
        };
    }

    // A shallow copy is a full copy here because every instance field is primitive.
    @Override
    protected McbMul6Stat clone() throws CloneNotSupportedException {
        return (McbMul6Stat) super.clone();
    }

    // Example: with mSupportFlag 0x22, bits 1 and 5 are set, so TVOC and dangerous gas are
    // supported. For CO2 (3), 0x22 >> 3 is 4, and 4 & 1 is 0, so the result is false. The sign
    // extension of the byte shift is harmless because only the lowest bit is kept.
    public boolean isTypeSupport(int flag) {
        return 0x1 == (((mSupportFlag >> flag) & 0x1));
    }

    /**
     * 获取湿度值
     * @return 湿度值
     */
    public int getHumi() {
        // Rounds tenths to whole percent, for example 456 becomes 45.6 and then 46; zero or
        // negative raw values return 0.
        return mHumi > 0 ? Math.round((float)mHumi / 10f) : 0;
    }

    /**
     * 获取探测器温度
     * @return 探测器温度
     */
    public int getTemp() {
        // Math.round rounds halves upward, so 235 gives 24 while -25 (-2.5) gives -2.
        return Math.round((float)mTemp / 10f);
    }

    /**
     * 获取室外温度
     * @return 室外温度
     */
    public int getOutTemp() {
        // Rounds the same way as getTemp, and unlike getHumi it does not clamp negative values to
        // 0.
        return Math.round((float)mOutTemp / 10f);
    }

    /**
     * 获取电池电量
     * @return 电量
     */
    public byte getBattery() {
        return mBattery;
    }

    /**
     * 获取报警开始时间
     */
    public int getAlarmStartTime() {
        return mAlarmStartTime;
    }

    /**
     * 获取气象种类
     *
     * @return {@link #WEATHER_LEVEL_SUNNY}，{@link #WEATHER_LEVEL_CLOUDY}，
     * {@link #WEATHER_LEVEL_OVERCAST}，{@link #WEATHER_LEVEL_RAIN}
     */
    public int getWeatherLevel() {
        // Only mWeatherB is read, so mWeatherA never affects the group. Unknown codes such as 0x20
        // return WEATHER_LEVEL_SUNNY, and WEATHER_MAI has its own case that also gives overcast.
        switch (mWeatherB) {
            case WEATHER_QING:
                return WEATHER_LEVEL_SUNNY;
            case WEATHER_DUO_YUN:
                return WEATHER_LEVEL_CLOUDY;
            case WEATHER_YUN:
            case WEATHER_WU:
            case WEATHER_SHA_CHEN_BAO:
            case WEATHER_FU_CHENG:
            case WEATHER_YANG_SHA:
            case WEATHER_QIANG_SHA_CHEN_BAO:
                return WEATHER_LEVEL_OVERCAST;
            case WEATHER_ZHEN_YU:
            case WEATHER_LEI_ZHEN_YU:
            case WEATHER_LEI_ZHEN_YU_BAN_YOU_BIN_GBAO:
            case WEATHER_YU_JIAX_UE:
            case WEATHER_XIAO_YU:
            case WEATHER_ZHONG_YU:
            case WEATHER_DA_YU:
            case WEATHER_BAO_YU:
            case WEATHER_DA_BAO_YU:
            case WEATHER_TE_DA_BAO_YU:
            case WEATHER_ZHEN_XUE:
            case WEATHER_XIAO_XUE:
            case WEATHER_ZHONG_XUE:
            case WEATHER_DA_XUE:
            case WEATHER_BAO_XUE:
            case WEATHER_DONG_YU:
            case WEATHER_XIAO_YU_ZHONG_YU:
            case WEATHER_ZHONG_YU_DA_YU:
            case WEATHER_DA_YU_BAO_YU:
            case WEATHER_BAO_YU_DA_BAO_YU:
            case WEATHER_DA_BAO_YU_TE_DA_BAO_YU:
            case WEATHER_XIAO_XUE_ZHONG_XUE:
            case WEATHER_ZHONG_XUE_DA_YU:
            case WEATHER_DA_XUE_BAO_XUE:
                return WEATHER_LEVEL_RAIN;
            case WEATHER_MAI:
                return WEATHER_LEVEL_OVERCAST;
            default:
                return WEATHER_LEVEL_SUNNY;
        }
    }
    
    /**
     * 获取甲醛值
     * 单位mg/m3
     * @return 甲醛值
     */
    public float getCh2oValue() {
        // Raw value in thousandths, for example 60 gives 0.06, the same as DF_CH2O_THR.
        return (float) mCh2oValue / 1000;
    }
    
    /**
     * 获取甲醛阈值
     * 单位mg/m3
     * @return 甲醛阈值
     */
    public float getCh2oThr() {
        return (float)mCh2oThreshold / 1000;
    }
    
    /**
     * 获取二氧化碳值
     * 单位默认为 ppm
     * @return 二氧化碳值
     */
    public int getCo2Value() {
        // CO2, PM2.5 and noise getters return the raw ints unscaled, unlike CH2O and TVOC.
        return mCo2Value;
    }
    
    /**
     * 获取二氧化碳阈值
     * 单位默认为 ppm
     * @return 二氧化碳阈值
     */
    public int getCo2Thr() {
        return mCo2Threshold;
    }
    
    /**
     * 获取TVOC值
     * 单位为mg/m3
     * @return TVOC值
     */
    public float getTvocValue() {
        // Raw value in thousandths, for example 600 gives 0.6, the same as DF_TVOC_THR.
        return (float)mTvocValue / 1000;
    }
    
    /**
     * 获取TVOC阈值
     * 单位为mg/m3
     * @return TVOC阈值
     */
    public float getTvocThr() {
        return (float)mTvocThreshold / 1000;
    }
    
    /**
     * 获取PM2.5值
     * 单位为ug/m3
     * @return PM2.5值
     */
    public int getPm25Value() {
        return mPm25Value;
    }
    
    /**
     * 获取PM2.5阈值
     * 单位为ug/m3
     * @return PM2.5阈值
     */
    public int getPm25Thr() {
        return mPm25Threshold;
    }
    
    /**
     * 获取噪音值
     * 单位为dBa
     * @return 噪音值
     */
    public int getNoiseValue() {
        return mNoiseValue;
    }
    
    /**
     * 获取噪音阈值
     * 单位为dBa
     * @return 噪音阈值
     */
    public int getNoiseThr() {
        return mNoiseThreshold;
    }
    
    /**
     * 获取光照强度档位值<br/> 
     * @return 光照强度值0-10 级
     */
    public int getLightLevel() {
        // Checks run from the highest bound down, and each uses a strict greater-than: 300 gives 4
        // and 301 gives 5. Zero or negative readings give 0, and because the field is a short,
        // readings above 30000 up to 32767 give 10.
        if (mLightDetector > LIGHT_LEVEL_10) {
            return 10;
        } else if (mLightDetector > LIGHT_LEVEL_9) {
            return 9;
        } else if (mLightDetector > LIGHT_LEVEL_8) {
            return 8;
        } else if (mLightDetector > LIGHT_LEVEL_7) {
            return 7;
        } else if (mLightDetector > LIGHT_LEVEL_6) {
            return 6;
        } else if (mLightDetector > LIGHT_LEVEL_5) {
            return 5;
        } else if (mLightDetector > LIGHT_LEVEL_4) {
            return 4;
        } else if (mLightDetector > LIGHT_LEVEL_3) {
            return 3;
        } else if (mLightDetector > LIGHT_LEVEL_2) {
            return 2;
        } else if (mLightDetector > LIGHT_LEVEL_1) {
            return 1;
        } else {
            return 0;
        }
    }
    
    /**
     * 光照传感器的光强值
     * @return 强度值
     */
    public int getLightValue() {
        // The raw reading, not limited to the 0–10 scale.
        return mLightDetector;
    }

    /**
     * 报警标志
     */
    public boolean isAlarm() {
        // Water and shock alarms count regardless of the support mask; smoke, gas and CO all need
        // bit 5, and each air-quality flag needs its own bit. For example, mSmokeIsAlarm alone
        // with mSupportFlag 0x02 gives false. mAlarmPause and the alarm on/off switches are not
        // checked here.
        return mWaterIsAlarm || mShockIsAlarm ||
                (mSmokeIsAlarm && isTypeSupport(SUPPORT_FLAG_DANGER_GAS)) ||
                (mGasIsAlarm && isTypeSupport(SUPPORT_FLAG_DANGER_GAS)) ||
                (mCoIsAlarm && isTypeSupport(SUPPORT_FLAG_DANGER_GAS)) ||
                (mCh2oIsAlarm && isTypeSupport(SUPPORT_FLAG_CH2O)) ||
                (mCo2IsAlarm && isTypeSupport(SUPPORT_FLAG_CO2)) ||
                (mTvocIsAlarm && isTypeSupport(SUPPORT_FLAG_TVOC)) ||
                (mPm25IsAlarm && isTypeSupport(SUPPORT_FLAG_PM25)) ||
                (mNoiseIsAlarm && isTypeSupport(SUPPORT_FLAG_NOISE));
    }

}
