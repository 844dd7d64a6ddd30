package com.galmevo.airplug;

/**
 * 车载悟空的消息通知记录，参数"handle"，即其历史记录页{@link AirPlugHistoryActivity}
 */
public class AirPlugForCarMsgActivity extends AirPlugHistoryActivity {
}
