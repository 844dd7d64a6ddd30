package com.galmevo.airplug;

/**
 * 插座的排行页，即排行分享页{@link AirPlugShareActivity}，作为悟空设备的标签页或由排行入口打开
 */
public class AirPlugRankActivity extends AirPlugShareActivity {
}
