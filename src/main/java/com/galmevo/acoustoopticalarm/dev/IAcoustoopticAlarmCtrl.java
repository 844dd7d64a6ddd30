package com.galmevo.acoustoopticalarm.dev;

import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;

/**
 * Implementations return 0 on success. Any other value is an error code mapped by KitRs.
 */
public interface IAcoustoopticAlarmCtrl {

    // 定义子设备控制类型
    byte ACTION_MODE = 1;    // 模式:0-声控灯;1-警报器
    byte ACTION_SOUND = 2;   // 打开-关闭声音
    byte ACTION_ALARM_DURATION = 3;// 报警时长

    /**
     * 报警器设置
     *
     * @param clibAtpAlarmCfg 报警设置参数
     * @return 操作结果
     */
    int ctrlAtpAlarm(ClibAtpAlarmCfg clibAtpAlarmCfg);

    /**
     * 灯设置
     *
     * @param flag            灯模式
     * @param clibAtpLightStat 模式参数
     * @return 操作结果
     */
    int ctrlAtpLight(byte flag, CLibAtpLightStat clibAtpLightStat);

    /**
     * 定义控制指令
     *
     * @param mode 0=声控灯,1=警报器
     * @return 操作结果
     */
    int ctrlAtpMode(byte mode);

    /**
     * 定义控制声音
     *
     * @param alarm  指令值
     * @return 操作结果
     */
    int ctrlAtpSound(boolean alarm);
}
