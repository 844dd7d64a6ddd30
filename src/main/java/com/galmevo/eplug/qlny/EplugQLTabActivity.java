package com.galmevo.eplug.qlny;

import com.galmevo.eplug.WunengTabActivity;

/**
 * QL插座的控制页(控制、电量、定时、设置等标签)，即{@link WunengTabActivity}
 */
public class EplugQLTabActivity extends WunengTabActivity {
}
