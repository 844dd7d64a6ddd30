package com.galmevo.mcbgw;

/**
 * Declaration order fixes each constant's ordinal(). Appending new constants at the end keeps the
 * existing ordinals unchanged.
 */
public enum McbSlaveType {
    NONE,
    BODY_SENSOR,//人体感应
    BODY_SENSOR_S6,//人体感应S6
    DOOR_MAGNET,//门磁
    HTL_LOCK,//门锁
    GAS_SENSOR,//可燃气感应
    SMOKE_SENSOR,//烟雾感应
    CO_SENSOR,//一氧化碳感应
    SOS,//SOS
    /**
     * Shares its description with CO_SENSOR but is a separate constant, as are the several lock
     * and panel entries.
     */
    CO_WUAN_SENSOR,//一氧化碳感应
    MCB_WUNENG,//五路控制面板
    MCB_WUNENG_86,//五路控制面板
    SWITCH_PANEL,//面板开关
    SMART_BOX,//电气盒
    MCB_LIGHT,//灯
    MCB_BOLT,//门锁
    YT_LOCK,//门锁
    TEMP_HUMI,//温湿度感应
    MCB_LUMIN,//面板
    HEAT_VALVE,//智能暖气阀
    MCB_CURTAIN,// 窗帘控制器
    IMMERSION_SENSOR,//浸水感应
    MCB_CH2O,//甲醛感应
    ACOUSTOOPTIC_ALARM,//声光报警器
    MCB_3IN1_SENSOR,//三合一传感器(PM2.5+CH2O+TVOC)

    // S0协调器子设备
    MCB_WK,             // 入门空调
    MCB_IRT,            // 红外转发器
    MCB_MUL4,           // 四合一智能面板
    SCENE_REMOTER,      // 遥控器(场景遥控器，智能遥控器)
    SCENE_PANEL,        // 入门智能面板(三键、六键)
    SCENE_PANEL_T10,          // 面板
    MCB_IFMT,           // 风地温
    MCB_MUL6,           // 智能触屏六路控制器

    // S0协调器网关的子设备
    MCB_HE_AIRCON,      // 高端空调
    MCB_HM_LOCK,        // 智能锁
    MCB_WNF1_PDX,       // 六路面板
    MCB_HLS_LOCK,       // 智能锁S0
    MCB_BATH_HEATER,    // 浴霸
    MCB_LH_AIRCON,      // 空调
    MCB_SR_LIGHT,       // E27大白光灯
    MCB_BOARD_LIGHT,    // 大白光面板灯
    MCB_AC_CTRL,        // 快装空调控制器
    MCB_BLD_IRT,        // 网关的红外转发器
    MCB_WATER_VALVE,    // 智能阀门
    MCB_RCU_LAMP,       // 灯
    MCB_RCU_PANEL,      // 面板
    MCB_CTRL_BOX,       //  网关控制盒
    MCB_BLD_LOCK,        // 网关智能锁
}
