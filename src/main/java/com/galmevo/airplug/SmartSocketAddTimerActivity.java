package com.galmevo.airplug;

import com.galmevo.common.TimerEditActivity;

/**
 * 插座添加定时器的页面，参数"handle"、"id"、"style"，即{@link TimerEditActivity}
 */
public class SmartSocketAddTimerActivity extends TimerEditActivity {
}
