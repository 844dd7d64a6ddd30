/*
 * Holds a temperature and humidity sensor's readings, battery and alarm settings, and pushes alarm
 * changes to the device through CLib.ClHmSetAlarmRange. That call carries the period, all four
 * thresholds and both enable flags together, so setAlarmRange sends new limits with the stored
 * flags and setAlarmEnable sends new flags with the stored limits. Either method updates its local
 * fields only when the call returns 0, keeping them in step with what the device accepted.
 */
package com.ixnezo.clib;

public class HmTempHumInfo {

	private static final byte ALARM_DISABLE = 0;
	private static final byte ALARM_ENABLE = 1;

    public static final byte BATTARY_CHARGE_FUL = 105;
    public static final byte BATTARY_CHARGING = 104;
    public static final byte BATTARY_LOW = 103;
    public static final byte BATTARY_FULL = 102;
    public static final byte BATTARY_UNKOWN = 101;
	
    public static final byte TEMP_MIN = -60;
    /**
     * THRESHOLD_NOT_SET is (byte)0x80, that is -128, below TEMP_MIN and HUM_MIN, so it cannot
     * match a real limit.
     */
    public static final byte THRESHOLD_NOT_SET = (byte) 0x80;
	public static final byte TEMP_MAX = 100;

    public static final byte HUM_MIN = 0;
    public static final byte HUM_MAX = 100;

    public static final int ALARM_PERIOD_MIN = 1;
    public static final int ALARM_PERIOD_MAX = 0xffff;

    public byte cur_temp;
    public byte cur_hum;
    public byte battary;
    public boolean is_low_battary_warn;
    
    public boolean support_alarm_range;
    public boolean support_temp100;
    
    public int alarm_period;
    public byte alarm_temp_min; 
    public byte alarm_temp_max;
    public byte alarm_hm_min;
    public byte alarm_hm_max;
    public boolean alarm_temp_enable;
    public boolean alarm_humi_enable;
    
    public byte history_hour;
    public int    cur_temp100;
	public HmHistory[] his_data;	
    public boolean is_history_data_valid;

    public boolean isDataValid()
    {
        // Counts as valid unless both cur_temp and cur_hum equal 127; just one of them being 127
        // still returns true.
        return (cur_temp != 127) || (cur_hum != 127);
    }
    public boolean hasSetTempMax()
    {
        // Each hasSet check needs support_alarm_range as well as a threshold other than
        // THRESHOLD_NOT_SET; without range support it returns false even when a value is stored.
        return support_alarm_range && (alarm_temp_max != THRESHOLD_NOT_SET);
    }
    public boolean hasSetTempMin()
    {
        return support_alarm_range && (alarm_temp_min != THRESHOLD_NOT_SET);
    }
    public boolean hasSetHumMax()
    {
        return support_alarm_range && (alarm_hm_max != THRESHOLD_NOT_SET);
    }
    public boolean hasSetHumMin()
    {
        return support_alarm_range && (alarm_hm_min != THRESHOLD_NOT_SET);
    }
    public boolean hasSetTempThreshold()
    {
        return hasSetTempMin() || hasSetTempMax();
    }
    public boolean hasSetHumThreshold()
    {
        return hasSetHumMin() || hasSetHumMax();
    }

    public boolean isTempAlarmEnable()
    {
        return alarm_temp_enable;
    }
    public boolean isHumAlarmEnable()
    {
        return alarm_humi_enable;
    }
    public boolean isAlarmPeriodValid()
    {
        // A valid period is 1 to 65535 inclusive; 0 fails.
        return alarm_period >= ALARM_PERIOD_MIN && alarm_period <= ALARM_PERIOD_MAX;
    }
    public int getAlarmPeriod()
    {
        return alarm_period;
    }

    /**
     * Values are sent as given with no range check here, along with the current enable flags
     * unchanged.
     */
    public int setAlarmRange(int handle, int period, byte temp_min, byte temp_max, byte hum_min, byte hum_max)
    {
        int ret = CLib.ClHmSetAlarmRange(handle, period, temp_min, temp_max, hum_min, hum_max, 
                                alarm_temp_enable ? ALARM_ENABLE : ALARM_DISABLE, 
                                    alarm_humi_enable ? ALARM_ENABLE : ALARM_DISABLE);
        // On a nonzero result nothing local changes and the code goes back to the caller.
        if(ret == 0){
            alarm_period = period;
            alarm_temp_min = temp_min;
            alarm_temp_max = temp_max;
            alarm_hm_min = hum_min;
            alarm_hm_max = hum_max;
        }
        return ret;
    }
    
    public int setAlarmEnable(int handle, boolean enable_temp_alarm, boolean enable_hum_alarm)
    {   // 温度和湿度的告警开关同时设置
    	int ret = CLib.ClHmSetAlarmRange(handle, alarm_period, alarm_temp_min, 
                                alarm_temp_max, alarm_hm_min, alarm_hm_max, enable_temp_alarm ? ALARM_ENABLE : ALARM_DISABLE, 
                                	enable_hum_alarm ? ALARM_ENABLE : ALARM_DISABLE);
    	if (ret == 0)
    	{
    		alarm_temp_enable = enable_temp_alarm;
    		alarm_humi_enable = enable_hum_alarm;
    	}
    	return ret;
    }
    
    @Override
    public String toString()
    {
        // Leaves out cur_temp100, support_temp100 and the history fields.
        return "HmTempHumInfo{" +
                "cur_temp=" + cur_temp +
                ", cur_hum=" + cur_hum +
                ", battary=" + battary +
                ", support_alarm_range=" + support_alarm_range +
                ", alarm_period=" + alarm_period +
                ", alarm_temp_min=" + alarm_temp_min +
                ", alarm_temp_max=" + alarm_temp_max +
                ", alarm_hm_min=" + alarm_hm_min +
                ", alarm_hm_max=" + alarm_hm_max +
                ", alarm_temp_enable=" + alarm_temp_enable +
                ", alarm_humi_enable=" + alarm_humi_enable +
                '}';
    }

}
