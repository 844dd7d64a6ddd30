package com.galmevo.common;

/**
 * 通用定时器(射频子设备等)的编辑页，参数"handle"、"id"、"style"，即{@link TimerEditActivity}
 */
public class CommTimerEditActivity extends TimerEditActivity {
}
