package com.galmevo.airplug;

/**
 * 摄像头的定时列表，参数"handle"，即设备定时列表{@link SmartSocketTimerListActivity}
 */
public class VideoTimerListActivity extends SmartSocketTimerListActivity {
}
