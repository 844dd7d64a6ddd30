package com.galmevo.airplug;

/**
 * 定时器编辑页(单次开、单次关、周期)，参数"handle"、"id"(新建为0)、"style"，
 * 即{@link AirPlugPeriodExtTimerEditActivity}；设备类型没有自己的定时编辑页时打开此页
 */
public class PeriodTimerEditActivity extends AirPlugPeriodExtTimerEditActivity {
}
