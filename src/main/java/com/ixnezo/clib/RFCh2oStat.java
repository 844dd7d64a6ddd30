/*
 * Holds a CH2O reading in thousandths of mg per cubic metre, together with a battery code and the
 * chosen limit standard. It derives display strings, how many times the limit is exceeded, and
 * whether to alarm. Readings are compared after being cut to two decimals and parsed back, while a
 * custom limit is used unrounded.
 */
package com.ixnezo.clib;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class RFCh2oStat {
    public static final byte STD_EU = 1;	//欧标
    public static final byte STD_CN = 0; //国标
    public static final byte STD_CUSTOM = 2;	//custom
    public static final float STD_EU_V = 0.05f;	//欧标
    public static final float STD_CN_V = 0.08f; //国标

    public static final byte BATTERY_LOW = 103; //电压低
    public static final byte BATTERY_NORMAL = 102; //电压正常
    public static final byte BATTERY_NORMAL_MAX = 100;		//正向电量范围
    public static final byte BATTERY_NORMAL_MIN = 0;
    public static final byte BATTERY_UNKNOWN = 101; //电压未知
    public static final byte BATTERY_CHARGING = 104;//充电状态
    public static final byte BATTERY_CHARGE_FUL = 105; //充满电状态

    public boolean valid;
    public boolean support_ch2o_hisotry;
    public short cur_ch2o;
    public int last_time;
    public byte battery;
    public byte std;
    public short thr_ch2o; //自定义标准
    public int period;

    //返回密度 单位mg/立方米
    public static String getDensityMgPerStere(int density)
    {
        float nPressure=density/1000.0f;
        String sPressure=new DecimalFormat("0.000",new DecimalFormatSymbols(Locale.CHINA)).format(nPressure);
        sPressure=sPressure.substring(0,sPressure.length()-1);
        return sPressure;
    }

    public static float getDensityMgPerStereF(int density)
    {
        return Float.valueOf(getDensityMgPerStere(density));
    }

    public String getCusStdMgPerStere()
    {
        float nPressure=getCusStdMgPerStereF();

        String sPressure=new DecimalFormat("0.000",new DecimalFormatSymbols(Locale.CHINA)).format(nPressure);
        sPressure=sPressure.substring(0,sPressure.length()-1);
        return sPressure;
    }

    public float getCusStdMgPerStereF()
    {
        // Unlike the reading, the custom limit is not cut to two decimals; for example, thr_ch2o
        // 75 gives 0.075.
        return thr_ch2o /1000.0f;
    }

    public float getDensityMgPerStereF()
    {
        return Float.valueOf(getDensityMgPerStere(cur_ch2o));
    }

    //检测的数值超过配置标准的倍数
    public int getExceedTimesInt()
    {
        float curMg=getDensityMgPerStereF();
        int times = 0;
        switch(std) {
            case STD_CN: //国标
                times =(int) (curMg/ STD_CN_V);
                break;
            case STD_EU: //欧标
                times =(int) (curMg/STD_EU_V);
                break;
            case STD_CUSTOM:
                float custom = getCusStdMgPerStereF();
                if (custom > 0)
                {
                    times =(int) (curMg/custom);
                }
                break;
            default:
                break;
        }

        return times;
    }

    public boolean isDataValid()
    {
        return valid;
    }

    public boolean isAlarm()
    {
        boolean isAlarm = false;
        // Alarms when the reading reaches the limit. Under STD_CUSTOM a zero limit alarms on any
        // non-negative reading, and an unknown std never alarms.
        float curMg=getDensityMgPerStereF();
        switch(std) {
            case STD_CN: //国标
                isAlarm = curMg>= STD_CN_V;
                break;
            case STD_EU: //欧标
                isAlarm = curMg>=STD_EU_V;
                break;
            case STD_CUSTOM:
                float custom = getCusStdMgPerStereF();
                isAlarm = curMg>=custom;
                break;
        }
        return isAlarm;
    }

    public boolean needToCollectNow() {
        return (last_time==0)&&(cur_ch2o==0);
    }

    public boolean isLastRecordTimeValid() {
        boolean isValid = false;
        if (last_time > 0) {
            // The cast to long comes before the multiply, so large second counts do not overflow
            // int. The record counts as recent if it is under 48 hours old, and timestamps ahead
            // of the clock also count.
            long timestamp = (long) last_time *1000;
            if ((System.currentTimeMillis() - timestamp) < 48*1000*3600) {
                isValid = true;
            }
        }
        return isValid;
    }

    public boolean isSupportCurve() {
        return support_ch2o_hisotry;
    }

    @Override
    public String toString() {
        return "RFCh2oStat{" +
                "valid=" + valid +
                ", support_ch2o_hisotry=" + support_ch2o_hisotry +
                ", cur_ch2o=" + cur_ch2o +
                ", last_time=" + last_time +
                ", battery=" + battery +
                ", std=" + std +
                ", thr_ch2o=" + thr_ch2o +
                ", period=" + period +
                '}';
    }
}
