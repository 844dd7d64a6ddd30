package com.ixnezo.clib;

public class  CommDetectorStat {


    public static   final    int ALARM_NONE = 0; ///< 无警报
    public static   final    int ALARM_LOW_BATTERY = 1; ///< 低电量
    public static   final    int ALARM_CH2O = 2; ///< ch2o 报警
    public static   final    int ALARM_OTHER = 3;
    public static   final    int ALARM_OTHER_PAUSE = 4;
    public static   final    int ALARM_NORMAL = 5;

    /**
     * Uses its own value, outside the ALARM_ range of 0 to 5.
     */
    public static final   int  SLAVE_LOW_BATTERY = 15; ///< 从模块低电量

   ///状态机定义
    public static   final    int SF_FLAG_NORMAL_BATTERY = 102;
    public static   final    int SF_FLAG_LOW_BATTERY = 103;
    /**
     * Declared as byte unlike the int flags above. 104 and 105 fit in a signed byte, so
     * comparisons with int values still match.
     */
    public static   final    byte  SF_FLAG_BATTERY_CHARGING = 104;
    public static   final    byte SF_FLAG_BATTERY_CHARGE_FUL = 105;


    public   boolean is_pause_alarm; ///< for if is pause the alarm
    public boolean is_alarm; ///< for alarm, if is successful  sync, if is alarm
    public boolean is_low_battery; ///< for alarm, if is successful  sync, if is alarm

    public boolean is_alarm_once;///< for alarm, if already alam once

    public int svn; 	///< for svn


    public byte hw_ver; ///< hw version
    public byte soft_ver_mar; ///< soft_ver_mar，每个主版本算一波
    public byte soft_ver_min; ///< soft_ver_min,每次有修改就做一次自增
    public  byte soft_ver_rev;  ///< for soft_ver_rev


    public boolean is_defence; ///< is_defence
    public boolean is_support_new_history;///< 这个是指模块是否支持新的历史字段

    /**
     * A signed byte, so any reading above 127 appears negative.
     */
    public byte abc_battery; ///< 剩余电量

}
