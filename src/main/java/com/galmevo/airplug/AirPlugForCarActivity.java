package com.galmevo.airplug;

/**
 * 车载悟空的详情(控制)页，参数"handle"，即{@link WuKongActivity}
 */
public class AirPlugForCarActivity extends WuKongActivity {
}
