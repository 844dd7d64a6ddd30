package com.galmevo.airplug;

/**
 * 支持分组时带标签的设备列表，即{@link WujiaListActivity}
 */
public class WujiaListTabActivity extends WujiaListActivity {
}
