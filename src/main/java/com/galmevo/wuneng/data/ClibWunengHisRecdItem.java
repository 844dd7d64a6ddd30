/*
 * One history record for a plug, stored in the SQLite table named in the Table annotation. mType
 * holds a type code. Codes 11–23 say what switched the plug, and codes above 50 are alarms. The
 * low alarms 51–54 and high alarms 61–64 share a last digit per quantity (1 power, 2 voltage, 3
 * humidity, 4 temperature), and 65–67 cover over-power, overload and over-current. memberSequence
 * places the inherited fields before this class's four.
 */
package com.galmevo.wuneng.data;

import com.ixnezo.xutils.annotation.Table;
import com.galmevo.history.api.BaseHisRecdItem;

/**
 * 物能历史记录项目.
 * 注意本数据类是存储在SQLite数据库中的!
 */
@Table(name = "t_his_recd_wuneng")
public class ClibWunengHisRecdItem extends BaseHisRecdItem {

    //动作类型
    public byte mType;
    //条件数据
    public byte mCondition;
    //实施的动作
    public byte mAction;
    //开关状态
    public boolean mOnOff;

    /**
     * The type codes are ints, but every one of them is at most 67, so each fits in the signed
     * byte mType without turning negative.
     */
    public static final int TYPE_TIMER = 11;
    public static final int TYPE_SYNC_CONTROLLER = 12;
    public static final int TYPE_SMART_TEMP = 13;         //智能温控模式开启的
    public static final int TYPE_TEMP_CURVE = 14;         //温度曲线模式开启的
    public static final int TYPE_SMART_SLEEP = 15;        //智能休眠
    public static final int TYPE_SMART_ONOFF = 16;        //智能开关
    public static final int TYPE_RECOVER_STATE = 17;      //接通电源后恢复状态
    public static final int TYPE_CLIENT = 18;             //客户端控制开关
    public static final int TYPE_LINKAGE = 19;            //联动触发开关
    public static final int TYPE_CURRENT = 20;            //电流控制开关
    public static final int TYPE_CLOUD = 21;              //云端控制开
    public static final int TYPE_HARDWARE = 22;           //硬件按键上电导致开
    public static final int TYPE_LAN_LINKAGE = 23;        //局域网联动控制开关
    //报警更新历史类型
    public static final int TYPE_ALARM_MIN = 50;
    public static final int TYPE_ALARM_POWER_LOW = 51;
    public static final int TYPE_ALARM_VOLT_LOW = 52;
    public static final int TYPE_ALARM_HUMI_LOW = 53;
    public static final int TYPE_ALARM_TEMP_LOW = 54;
    public static final int TYPE_ALARM_POWER_HIGH = 61;
    public static final int TYPE_ALARM_VOLT_HIGH = 62;
    public static final int TYPE_ALARM_HUMI_HIGH = 63;
    public static final int TYPE_ALARM_TEMP_HIGH = 64;
    public static final int TYPE_ALARM_OVER_POWER = 65;
    public static final int TYPE_ALARM_OVER_LOAD = 66;
    public static final int TYPE_ALARM_OVER_CURRENT = 67;

    /**
     * These are byte constants, matching the type of mAction.
     */
    public static final byte ACTION_DISABLE = 0;
    public static final byte ACTION_ENABLE = 1;

    /**
     * mSn, mIndex, mTimeStamp and mValid are inherited and come first.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mSn",
                "mIndex",
                "mTimeStamp",
                "mValid",
                "mType",
                "mCondition",
                "mAction",
                "mOnOff"
        };
    }

    @Override
    protected ClibWunengHisRecdItem clone() throws CloneNotSupportedException {
        // The fields this class adds are all primitive, so at this level the shallow copy is
        // enough.
        return (ClibWunengHisRecdItem) super.clone();
    }

}
