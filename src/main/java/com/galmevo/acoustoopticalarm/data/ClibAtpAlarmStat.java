/*
 * Holds alarm status: light or sound type, whether an alarm is active, static or dynamic style,
 * and a nested timing config.
 */
package com.galmevo.acoustoopticalarm.data;

/*
 * 支持的子设备:声光报警器
 */
public class ClibAtpAlarmStat implements Cloneable {

    /*
     * 报警类型: 
     * 灯报警。 
     * 蜂鸣器报警
     */
    public static final byte MODE_LIGHT = 0;
    public static final byte MODE_SOUND = 1;

    // 报警状态 -- 报警类型
    public byte mMode;
    // 报警状态 -- 是否正在报警
    public boolean mIsAlarm;
    // 报警状态 -- 报警方式，静态或动态
    public boolean mIsDynamic;
    // 报警配置结构体
    public ClibAtpAlarmCfg mAlarmCfg;

    public static String[] memberSequence() {
        return new String[] { "mMode", "mIsAlarm", "mIsDynamic", "mAlarmCfg" };
    }

    @Override
    protected ClibAtpAlarmStat clone() throws CloneNotSupportedException {
        // Shallow: the copy shares the same mAlarmCfg object. Being protected, it is callable from
        // AcoustoopticAlarmInfo only because both classes are in the same package.
        return (ClibAtpAlarmStat) super.clone();
    }
}
