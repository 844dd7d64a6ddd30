package com.galmevo.airplug;

/**
 * 窗机(面板型)空调的控制页：与{@link WuKongActivity}相同的开关、模式与温度控制
 */
public class AirPlugPanelActivity extends WuKongActivity {
}
