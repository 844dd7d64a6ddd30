package com.ixnezo.clib;

/**
 * One alarm record. The meaning of type depends on the device kind, because the groups below reuse
 * the same numbers.
 */
public class RfCommAlarmInfo{
    public short type;
    public int value;
    public int record_time;

    //(type) record_time(s) value
    //0:sos_key
    //1:lowpower
    //2:tampe
    //3:waterleak
    //4:pir
    //5:magnet
    //6:smog
    //7:gas
    //8:uop
    //9:opc
    public static final int COM_ALERM_UNEXPECT_VIBRATE = 8;
    /**
     * 9 to 12 here overlap with the 6in1 and 2in1 values below, so the device kind has to be known
     * before matching.
     */
    public static final int COM_ALERM_FORCE_OPEN_LOCK = 9;
    public static final int COM_ALERM_LOWER_BATTERY = 10;
    public static final int COM_ALARM_OPEN_DOOR = 11;
    public static final int COM_ALARM_CLOSE_DOOR = 12;


    // sensor 6in1 ,定长 4 字节
    public static final int SENSOR_6IN1_INDUCTION = 9;           //  感应 报警
    /**
     * 20 also means TEMP_HUM_LOW_HUMI_AND_HIGH_TEMP and HTL_ALARM_OPENDOOR, and 14 also means
     * SOS_ALARM_PUSH.
     */
    public static final int SENSOR_6IN1_TEMP_HUM = 10;     //  温湿度 报警
    public static final int SENSOR_6IN1_WATER = 11;               //  水浸 报警
    public static final int SENSOR_6IN1_VIBRATE = 12;         //  震动 报警
    public static final int SENSOR_6IN1_CH2O = 13;               //  甲醛 报警
    public static final int SENSOR_6IN1_PM25 = 14;             //  PM2.5 报警
    public static final int SENSOR_6IN1_CO2 = 15;               //  二氧化碳 报警
    public static final int SENSOR_6IN1_TVOC = 16;             //  挥发性有机物 报警
    public static final int SENSOR_6IN1_NOISE = 17;             //  噪音报警. 目前定长也只有 4 字节
    public static final int SENSOR_6IN1_LOW_BATTERY = 18;      // 电池电量低 , 只有 6in1 上报过, 定长 4 字节
    public static final int SENSOR_6IN1_BURNING_GAS = 19;      // 可燃气体 报警
    public static final int SENSOR_6IN1_SMOKE = 20;                // 浓烟 报警
    public static final int SENSOR_6IN1_CO = 21;                      // CO 报警

    // 温湿度
    public static final int TEMP_HUM_HIGH_TEMP = 17;                     // 闪电报警，温度过高
    /**
     * These values are not in ascending order, and they overlap the 6in1 range 16 to 21.
     */
    public static final int TEMP_HUM_LOW_HUMI = 18;            // 凳形报警，湿度过低
    public static final int TEMP_HUM_LOW_TEMP = 16;                      // 圆桌报警，温度过低
    public static final int TEMP_HUM_LOW_HUMI_AND_LOW_TEMP = 19;        // 龙卷风,湿度过低+温度过低
    public static final int TEMP_HUM_HIGH_HUMI = 21;            // 雨滴形报警，湿度过高
    public static final int TEMP_HUM_LOW_HUMI_AND_HIGH_TEMP = 20;      // 火焰形报警，湿度过低+温度过高
    public static final int TEMP_HUM_HIGH_HUMI_AND_LOW_TEMP = 22;               // 雪花形报警，湿度过高+温度过低
    public static final int TEMP_HUM_HIGH_HUMI_AND_HIGH_TEMP = 23;    // 热浪形报警，湿度过高+温度过高


    // 门锁
    public static final int HTL_ALARM_OPENDOOR   = 20;                 // 门被撬开
    /**
     * 20 to 23 overlap the temperature and humidity codes, and 26 and 27 are unique to the lock.
     */
    public static final int HTL_ALARM_CLOSEDOOR  = 21;               // 门被关闭
    public static final int HTL_ALARM_NOT_LOCK   = 22;                 // 门未上锁
    public static final int HTL_ALARM_ERROR_PWD  = 23;              // 密码输入连续 3 次错误
    public static final int HTL_ALARM_ROB        = 24;                  // 挟持密码 报警
    public static final int HTL_ALARM_MECH_LOCK  = 25;            // 机械锁 报警；强制人员进入到门锁点，“滴滴”语音提示，并开启 RFID 功能；同时也有呼叫告警
    public static final int HTL_ALARM_ERROR_FINGER    = 26;       // 指纹输入连续3次错误
    public static final int HTL_ALARM_ERROR_CARD      = 27;       // 卡输入连续 3 次错误


    // 甲醛
    public static final int CH2O_ALARM_EXCEED = 29;                // 甲醛含量超标
    public static final int CH2O_ALARM_SAFE  = 30;                 // 甲醛含量正常

    // 人体门磁二合一
    public static final int INFRMAGNET_2IN1_TYPE_BATTARY = 10;  // 电池电量低
    /**
     * 14 is shared with SENSOR_6IN1_PM25 and SOS_ALARM_PUSH.
     */
    public static final int INFRMAGNET_2IN1_TYPE_MENGET = 11;   // 门磁报警
    public static final int INFRMAGNET_2IN1_TYPE_BODY = 14;     // 人体移动报警

    // 三合一
    public static final int JD3IN1_SENSOR_GAS_ALARM      = 100;    // 可燃气体报警
    /**
     * 100 to 114 do not collide with the other groups.
     */
    public static final int JD3IN1_SENSOR_SMOKE_ALARM    = 101;    //  烟雾报警
    public static final int JD3IN1_SENSOR_CO_ALARM       = 102;    //  一氧化碳报警
    public static final int JD3IN1_SENSOR_MORE_LARM      = 103;    //  多个报警事件同时发生
    public static final int JD3IN1_SENSOR_GAS_FAULT      = 104;    //  可燃气体故障报警
    public static final int JD3IN1_SENSOR_SMOKE_FAULT    = 105;    //  烟雾故障报警
    public static final int JD3IN1_SENSOR_CO_FAULT       = 106;    //  一氧化碳故障报警
    public static final int JD3IN1_SENSOR_MORE_FAULT     = 107;    //  多个故障报警事件同时发生

    // 四合一 报警上报
    public static final int JD4IN1_PUSH_ALARM_CO2       = 108;  // 二氧化碳超标推送
    public static final int JD4IN1_PUSH_ALARM_NOISE     = 109;  // 噪音超标推送
    public static final int JD4IN1_PUSH_ALARM_TEMP_LOW  = 110;  // 温度低于设置值推送
    public static final int JD4IN1_PUSH_ALARM_TEMP_HIGH = 111;  // 温度高于设置值推送
    public static final int JD4IN1_PUSH_ALARM_WET_LOW   = 112;  // 湿度低于设置值推送
    public static final int JD4IN1_PUSH_ALARM_WET_HIGH  = 113;  // 湿度高于设置值推送
    public static final int JD4IN1_PUSH_ALARM           = 114;

    // 五能
    public static final int YT_ALARM_DOORBELL = 28;

    /**
     * 13 is also SENSOR_6IN1_CH2O.
     */
    public static final int LOCK_ALARM_UNLOCK_TIMEOUT = 13;
    public static final int SOS_ALARM_PUSH = 14;
}
