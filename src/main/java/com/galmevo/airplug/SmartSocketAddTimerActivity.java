package com.galmevo.airplug;

/**
 * 插座添加定时器的页面，参数"handle"、"id"、"style"，即{@link PeriodTimerEditActivity}
 */
public class SmartSocketAddTimerActivity extends PeriodTimerEditActivity {
}
